package br.com.jalvitia;

import br.com.jalvitia.dao.DAOFactory;
import br.com.jalvitia.dao.Util;
import br.com.jalvitia.dao.table.Field;
import br.com.jalvitia.dao.table.Procedure;
import br.com.jalvitia.dao.table.Table;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Base of the generators: the selected tables, procedures and database, the project name, and the
 * template and file helpers they share.
 */
public abstract class GenerateCrudBase {

	private List<Table> tables;
	private List<Procedure> procedures;
	private ADatabase db;
	private String projeto;
	private String padraoGeracao;
	private boolean isFormUpload;

	public abstract void execute() throws Exception;

	public boolean isIsFormUpload() {
		return isFormUpload;
	}

	/**
	 * A table's forms upload (multipart) when it has a byte[] field.
	 */
	public void verifyFormType(Table table) {
		isFormUpload = false;
		for (Field field : table.getFields()) {
			if ("byte[]".equals(field.getTipo())) {
				isFormUpload = true;
			}
		}
	}

	/**
	 * Reads the template /br/com/jalvitia/templates/<name> from the classpath as UTF-8.
	 */
	public String readFile(String name) throws Exception {
		InputStream in = GenerateCrudBase.class.getResourceAsStream("/br/com/jalvitia/templates/" + name);
		if (in == null) {
			throw new FileNotFoundException("Template not found: " + name);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public void saveFile(String dir, String name, String text) throws Exception {
		File folder = new File(dir);
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Replaces every occurrence of key. A null value (a report type Database*.getJavaTypeReport
	 * has none for, e.g. BINARY) is written as java.lang.Object.
	 */
	public void replace(StringBuffer sb, String key, String value) {
		if (value == null) {
			value = "java.lang.Object";
		}
		int pos = sb.indexOf(key);
		while (pos != -1) {
			sb.replace(pos, pos + key.length(), value);
			pos = sb.indexOf(key, pos + value.length());
		}
	}

	/**
	 * The primary key of the consult page's row, e.g. "pedidoT.id=${item.id}&pedidoT.item=${item.item}".
	 */
	public String getFieldsPK(Table table) {
		StringBuffer sb = new StringBuffer();
		for (Field field : table.getFields()) {
			if (field.isPk()) {
				sb.append(sb.length() > 0 ? "&" : "").append(table.getNewName()).append("T.").append(field.getNewName())
						.append("=${item.").append(field.getNewName()).append("}");
			}
		}
		return sb.toString();
	}

	/**
	 * The primary key of the form's bean, e.g. "pedidoT.id=${pedidoJB.pedidoT.id}".
	 */
	public String getFieldsPKTable(Table table) {
		StringBuffer sb = new StringBuffer();
		for (Field field : table.getFields()) {
			if (field.isPk()) {
				sb.append(sb.length() > 0 ? "&" : "").append(table.getNewName()).append("T.").append(field.getNewName())
						.append("=${").append(table.getNewName()).append("JB.").append(table.getNewName()).append("T.")
						.append(field.getNewName()).append("}");
			}
		}
		return sb.toString();
	}

	/**
	 * Fills |DOWNLOADIMAGE| with the bean's downloadImage() (run by op=downloadImage), which sends
	 * the table's first byte[] field; a table without one gets "".
	 */
	public void insertMetodoDownloadImage(StringBuffer sb, Table table) throws Exception {
		Field image = null;
		for (Field field : table.getFields()) {
			if (image == null && "byte[]".equals(field.getTipo())) {
				image = field;
			}
		}
		String method = "";
		if (image != null) {
			StringBuffer sbMethod = new StringBuffer(readFile("portal/downloadimage.txt"));
			replace(sbMethod, "|CLASSNAME|", Util.getFirstCharUpper(table.getNewName()));
			replace(sbMethod, "|ATTRIBUTENAME|", table.getNewName());
			replace(sbMethod, "|KEYS|", getKeys(table, "t."));
			replace(sbMethod, "|GETIMAGE|", image.getGetAtributo());
			replace(sbMethod, "|FIELDNAME|", image.getNewName());
			method = sbMethod.toString();
		}
		replace(sb, "|DOWNLOADIMAGE|", method);
	}

	/**
	 * The key getters of table's DAO find/delete, e.g. "t.getId(), t.getItem()".
	 */
	private String getKeys(Table table, String var) {
		StringBuffer sb = new StringBuffer();
		for (Field field : table.getFieldsKey()) {
			sb.append(sb.length() > 0 ? ", " : "").append(var).append(field.getGetAtributo());
		}
		return sb.toString();
	}

	/**
	 * Writes <package>.server.dao.StoreProcedureDAO with one method per procedure; nothing when
	 * there are no procedures.
	 */
	public void createClassStoreProcedure() throws Exception {
		if (getProcedures() == null || getProcedures().isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer(readFile("portal/storeprocedure.txt"));
		String pack = getTables().get(0).getPackages();
		// the procedures were read from the tables' schema
		String schema = getTables().get(0).getSchema();
		String prefix = schema == null || schema.length() == 0 ? "" : schema + ".";
		// PostgreSQL's driver runs {call} as a function's select; a procedure needs CALL
		boolean escape = getDb().getTypeDao() != DAOFactory.POSTGRESQL;
		replace(sb, "|PACKAGE|", pack);

		StringBuffer sbMethods = new StringBuffer();
		for (Procedure procedure : getProcedures()) {
			StringBuffer sbMethod = new StringBuffer(readFile("portal/storeprocedure_method.txt"));
			StringBuffer parameters = new StringBuffer();
			StringBuffer marks = new StringBuffer();
			StringBuffer sets = new StringBuffer();
			int i = 1;
			for (Field field : procedure.getParameters()) {
				String tipo = field.getTipo() == null ? "Object" : field.getTipo();
				parameters.append(i > 1 ? ", " : "").append(tipo).append(" p").append(i);
				marks.append(i > 1 ? ", " : "").append("?");
				sets.append("\t\t\tps.setObject(").append(i).append(", p").append(i).append(");\n");
				i++;
			}
			replace(sbMethod, "|NAME|", procedure.getName());
			replace(sbMethod, "|PARAMETERS|", parameters.toString());
			String call = "call " + prefix + procedure.getName() + "(" + marks + ")";
			replace(sbMethod, "|CALL|", escape ? "{" + call + "}" : call);
			replace(sbMethod, "|SETPARAMETERS|", sets.toString());
			sbMethods.append(sbMethod);
		}
		replace(sb, "|METHODS|", sbMethods.toString());

		saveFile("generateFiles/java/cliente/src/" + pack.replace('.', '/') + "/server/dao", "StoreProcedureDAO.java",
				sb.toString());
	}

	public void createClassBusinessBase(List<Table> tables) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("portal/businessbase.txt"));
		String pack = tables.get(0).getPackages();
		replace(sb, "|PACKAGE|", pack);
		saveFile("generateFiles/java/cliente/src/" + pack.replace('.', '/') + "/bl", "BusinessBase.java", sb.toString());
	}

	/**
	 * Writes <package>.bl.<newName>.<NewName>BL, the business class the beans name with |CLASSBL|.
	 */
	public void createClassBusiness(Table table) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("portal/classbl.txt"));
		String classBL = Util.getFirstCharLower(table.getNewName());
		replace(sb, "|PACKAGE|", table.getPackages());
		replace(sb, "|CLASSBL|", classBL);
		replace(sb, "|CLASSNAME|", Util.getFirstCharUpper(table.getNewName()));
		replace(sb, "|KEYS|", getKeys(table, "t."));
		saveFile("generateFiles/java/cliente/src/" + table.getPackages().replace('.', '/') + "/bl/" + classBL,
				Util.getFirstCharUpper(table.getNewName()) + "BL.java", sb.toString());
	}

	public void createClassReportBase(List<Table> tables) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("ireport/report_base.txt"));
		String pack = tables.get(0).getPackages();
		replace(sb, "|PACKAGE|", pack);
		saveFile("generateFiles/java/cliente/src/" + pack.replace('.', '/') + "/relatorios", "ReportBase.java",
				sb.toString());
	}

	/**
	 * The generators that have a SystemBase class write it.
	 */
	public void createClassSystemBase(List<Table> tables) throws Exception {
	}

	/**
	 * Only the GWT RPC output has a web.xml.
	 */
	public void createWebXML() throws Exception {
	}

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	public List<Procedure> getProcedures() {
		return procedures;
	}

	public void setProcedures(List<Procedure> procedures) {
		this.procedures = procedures;
	}

	public ADatabase getDb() {
		return db;
	}

	public void setDb(ADatabase db) {
		this.db = db;
	}

	public String getProjeto() {
		return projeto;
	}

	public void setProjeto(String projeto) {
		this.projeto = projeto;
	}

	public String getPadraoGeracao() {
		return padraoGeracao;
	}

	public void setPadraoGeracao(String padraoGeracao) {
		this.padraoGeracao = padraoGeracao;
	}
}
