/*
 * Generates a CRUD web layer from table metadata by filling text templates with per-table names
 * and saving the results under generateFiles. execute first builds the shared classes (stored
 * procedure, SystemBase, business and report bases). It then makes, for each table, insert,
 * update/delete and consult JSPs, the business class, three JB classes, and a JasperReports layout
 * with its report class and page. Last, it writes a SQL script that registers the system and its
 * operations in portal tables. Each generator reads a template, swaps |TOKEN| markers through the
 * inherited replace, and calls saveFile. insertAttributeClassJB, createMethodsOperation,
 * createMetodoLookup and insertFields only fill markers in a buffer their caller later saves.
 */
package br.com.jalvitia;

import br.com.jalvitia.dao.DAOFactory;
import br.com.jalvitia.dao.Util;
import br.com.jalvitia.dao.table.Field;
import br.com.jalvitia.dao.table.Table;

import java.util.List;
import java.util.Vector;

/**
 * Builds on GenerateCrudBase, which supplies getTables, getProjeto, getDb, readFile, saveFile,
 * replace, isIsFormUpload and the PK query helpers used here.
 */
public class GenerateCrudCanal extends GenerateCrudBase {

	/**
	 * The shared base classes are generated once, before the per-table loop. createClassSystemBase
	 * reads tables.get(0), so an empty table list fails here before any per-table file is written.
	 */
	@Override
	public void execute() throws Exception {
		createClassStoreProcedure();
		createClassSystemBase(getTables());
		createClassBusinessBase(getTables());
		createClassReportBase(getTables());

		StringBuffer menuIndex = new StringBuffer();
		menuIndex.append("<b>Menu</b><br/>");

		for (Table table : getTables()) {

			// Runs first in each pass, so any form-type state it records for this table is in
			// place before createJSPInsert and createJSPUpdateDelete query isIsFormUpload.
			super.verifyFormType(table);

			createJSPInsert(table);
			createJSPUpdateDelete(table);
			createJSPConsult(table);

			createClassBusiness(table);
			createClassJBInsert(table);
			createClassJBUpdateDelete(table);
			createClassJBConsult(table);

			createJRXMLReportConsult(table);
			createReportJBConsult(table);
			createReportJSPConsult(table);

			menuIndex.append("<a href=\"").append(getProjeto()).append("/")
					.append(table.getNewName()).append("/")
					.append(Util.getFirstCharLower(table.getNewName()))
					.append("Consult.jsp\"> ")
					.append(Util.getFirstCharUpper(table.getNewName()))
					.append("</a><br/>");
		}

		// Runs after the loop and walks getTables again on its own, so the script covers the same
		// tables in the same order as the generated pages.
		createInsertsPortal();
	}
	
	/**
	 * The script holds one portal.sis_sistema row, using the project name as both name and
	 * description with status 'A'. It then holds three portal.ope_operacao rows per table
	 * (Consultar, Cadastrar, Alterar ou Excluir), each pointing at a generated page and its JB
	 * class. sis_nr_id is written as a bare ?, and every value is concatenated straight into a
	 * quoted literal.
	 */
	public void createInsertsPortal() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into portal.sis_sistema (sis_tx_nome, sis_tx_descricao, sis_tx_status) values (").append("'").append(getProjeto()).append("', ").append("'").append(getProjeto()).append("',").append("'A');").append("\n\n");
		for (Table table : getTables()) {
			// The URL uses newName exactly as createJSPConsult names its file. For example, a
			// table named pedido in package com.app gives 'pedidoConsult.jsp', and the class
			// column ends in .jb. plus the ConsultJB class name.
			sb.append("insert into portal.ope_operacao (sis_nr_id, ope_tx_nome, ope_tx_status, ope_tx_url, ope_tx_descricao, ope_tx_classe) values (").append("?,").append("'Consultar ").append(table.getNewName()).append("',").append("'A', ").append("'").append(table.getNewName()).append("Consult.jsp',").append("'").append(table.getNewName()).append("',").append("'").append(table.getPackages()).append(".jb.").append(Util.getFirstCharUpper(table.getNewName())).append("ConsultJB');").append("\n");
			sb.append("insert into portal.ope_operacao (sis_nr_id, ope_tx_nome, ope_tx_status, ope_tx_url, ope_tx_descricao, ope_tx_classe) values (").append("?,").append("'Cadastrar ").append(table.getNewName()).append("',").append("'A', ").append("'").append(table.getNewName()).append("Insert.jsp',").append("'").append(table.getNewName()).append("',").append("'").append(table.getPackages()).append(".jb.").append(Util.getFirstCharUpper(table.getNewName())).append("InsertJB');").append("\n");
			sb.append("insert into portal.ope_operacao (sis_nr_id, ope_tx_nome, ope_tx_status, ope_tx_url, ope_tx_descricao, ope_tx_classe) values (").append("?,").append("'Alterar ou Excluir ").append(table.getNewName()).append("',").append("'A', ").append("'").append(table.getNewName()).append("UpdateDelete.jsp',").append("'").append(table.getNewName()).append("',").append("'").append(table.getPackages()).append(".jb.").append(Util.getFirstCharUpper(table.getNewName())).append("UpdateDeleteJB');").append("\n");
		}
		
		// The whole script is written in one saveFile call as <projeto>.sql under
		// generateFiles/java/script/.
		saveFile("generateFiles/java/script/", this.getProjeto() + ".sql", sb.toString());
	}

	/**
	 * Produces one SystemBase class for all tables. The package and output folder come from the
	 * first table, and the connection settings come from getDb. The |METHODSDAO| and |METHODSFIND|
	 * blocks are built by appending one filled copy of methodsdao.txt and methodsfind.txt per
	 * table, in table order.
	 */
	@Override
	public void createClassSystemBase(List<Table> tables) throws Exception {
		String contextName = "portal/systembase.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));

		// Only the first table contributes its package, both here and in the save path below. The
		// other tables contribute only their names to the method blocks.
		Table table = tables.get(0);
		this.replace(sb, "|PACKAGE|", table.getPackages());

		String newName = "SystemBase";
		this.replace(sb, "|CLASSNAME|", newName);
		
		String typeSGBD = "";
		// Only POSTGRESQL, SQLSERVER, ORACLE and MYSQL map to a factory name. Any other code replaces
		// |FACTORY| with an empty string.
		switch (this.getDb().getTypeDao())
		{
			case DAOFactory.POSTGRESQL:
				typeSGBD = "POSTGRESQL";
				break;
			case DAOFactory.SQLSERVER:
				typeSGBD = "SQLSERVER";
				break;
			case DAOFactory.ORACLE:
				typeSGBD = "ORACLE";
				break;
			case DAOFactory.MYSQL:
				typeSGBD = "MYSQL";
				break;
			default:
				break;
		}
		
		this.replace(sb, "|FACTORY|", typeSGBD);
		this.replace(sb, "|URL|", this.getDb().getUrl());
		this.replace(sb, "|USER|", this.getDb().getUsername());
		this.replace(sb, "|PASS|", this.getDb().getPassword());
		
		StringBuffer sbMethodsDao = new StringBuffer();
		StringBuffer sbMethodsFind = new StringBuffer();
		for (Table table1 : tables) {
			// Both method templates are re-read for each table, so every copy starts with its
			// markers intact before this table's names go in.
			StringBuffer sbMethod = new StringBuffer(readFile("methodsdao.txt"));
			this.replace(sbMethod, "|CLASSDAO|", Util.getFirstCharUpper(table1.getNewName()));
			StringBuffer sbMethodFind = new StringBuffer(readFile("methodsfind.txt"));
			this.replace(sbMethodFind, "|CLASSNAME|", Util.getFirstCharUpper(table1.getNewName()));
			this.replace(sbMethodFind, "|VAR|", Util.getFirstCharLower(table1.getNewName()));
			sbMethodsDao.append(sbMethod);
			sbMethodsFind.append(sbMethodFind);
		}
		this.replace(sb, "|METHODSDAO|", sbMethodsDao.toString());
		this.replace(sb, "|METHODSFIND|", sbMethodsFind.toString());

		String pack = table.getPackages();
		// String.replace turns the dotted package into a folder path. For example, br.com.app
		// becomes br/com/app, so the class lands in
		// generateFiles/java/cliente/src/br/com/app/jb/SystemBase.java.
		pack = pack.replace('.', '/');

		saveFile("generateFiles/java/cliente/src/" + pack + "/jb",
				newName + ".java", sb.toString());
	}

	/**
	 * Builds the listing page for one table. After filling the page markers, it appends one header
	 * cell (columnshead.txt) and one data cell (columnsdata.txt) per field, in field order. Each
	 * data cell renders the row value according to the field's Java type. The page is saved as
	 * <newName>Consult.jsp under web/<projeto>/<schema>/<newName>.
	 */
	private void createJSPConsult(Table table) throws Exception {
		String contextName = "portal/jsp_consult.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));

		String newName = table.getNewName();
		this.replace(sb, "|ID|", newName + "JB");
		this.replace(sb, "|CLASSNAME|", table.getPackages() + ".jb."
				+ Util.getFirstCharUpper(newName) + "ConsultJB");
		this.replace(sb, "|PAGENAME|", newName);
		this.replace(sb, "|PROJETO|", this.getProjeto());

		String modelHead = "portal/columnshead.txt";
		StringBuffer sbModelHead = new StringBuffer(readFile(modelHead));

		String modelData = "portal/columnsdata.txt";
		StringBuffer sbModelData = new StringBuffer(readFile(modelData));

		List<Field> fields = table.getFields();
		StringBuffer sbAcumulateHead = new StringBuffer();
		StringBuffer sbAcumulateData = new StringBuffer();

		// Each PK field adds a "<newName>T.<field>=${item.<field>}&" pair. For a table pedido with
		// PK fields id and item, this gives "pedidoT.id=${item.id}&pedidoT.item=${item.item}&",
		// with a trailing &. fieldId ends as the last PK field, and it stays null when the table
		// has no PK, which leaves fieldsPK empty.
		Field fieldId = null;
		String fieldsPK = "";
		for (Field field : fields) {
			if (field.isPk()) {
				fieldId = field;
				fieldsPK += table.getNewName() + "T." + field.getNewName()
						+ "=${item." + field.getNewName() + "}&";
			}
		}

		
		this.replace(sb, "|FIELDSPK|", fieldsPK);

		// page is used only for byte[] fields, as the relative target of the image link.
		String page = Util.getFirstCharLower(table.getNewName()) + "UpdateDelete.jsp";
		String objectValue = table.getName();
		for (Field field : fields) {
			String fieldLabel = Util.getFirstCharUpper(field.getNewName());

			StringBuffer sbTempHead = new StringBuffer(sbModelHead.toString());
			this.replace(sbTempHead, "|FIELDLABEL|", fieldLabel);

			String fieldName = field.getNewName();

			StringBuffer sbTempData = new StringBuffer(sbModelData.toString());

			// Both values are the same for every cell and come from the last PK field. They stay
			// empty strings when the table has no PK.
			String fieldIdName = "";
			String fieldIdValue = "";
			if (fieldId != null) {
				fieldIdName = table.getNewName() + "T." + fieldId.getNewName();
				fieldIdValue = fieldId.getNewName();
			}

			// campos constantes
			this.replace(sbTempData, "|FIELDLABEL|", fieldLabel);
			this.replace(sbTempData, "|FIELDSPK|", fieldsPK);
			this.replace(sbTempData, "|FIELDID|", fieldIdName);
			this.replace(sbTempData, "|FIELDIDVALUE|", fieldIdValue);

			// The branch depends only on the type string from getTipo. Timestamps show day and
			// minutes, java.util.Date shows the day only, byte[] becomes an image, and anything
			// else goes through c:out, which HTML-escapes by default.
			if ("java.sql.Timestamp".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate value=\"${item." + fieldName
						+ "}\" pattern=\"dd/MM/yyyy HH:mm\"/>";
				this.replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("java.util.Date".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate value=\"${item." + fieldName
				+ "}\" pattern=\"dd/MM/yyyy\"/>";
				this.replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("byte[]".equals(field.getTipo())) {
				// The PK parameters for the image come from the inherited getFieldsPK, not from
				// the fieldsPK string built above.
				String pk = getFieldsPK(table);
				// The image URL is relative: it targets the table's UpdateDelete page in the same
				// folder with downloadImage and the PK parameters.
				String img = "<img border=\"0\" src=\"" + page + "?op=downloadImage&" + pk + "\"/>";
				this.replace(sbTempData, "|FIELDVALUE|", img);
			} else {
				String value = "<c:out value=\"${item." + fieldName + "}\"/>";
				this.replace(sbTempData, "|FIELDVALUE|", value);
			}

			// |OBJECTVALUE| gets the table's getName, while every other marker here uses
			// getNewName.
			this.replace(sbTempData, "|OBJECTVALUE|", objectValue);
			this.replace(sbTempData, "|JSPFILE|", table.getNewName());
			sbAcumulateData.append(sbTempData);
			sbAcumulateHead.append(sbTempHead);
		}
		
		// These two markers are substituted once on the accumulated cell text after the loop, not
		// on each cell.
		this.replace(sbAcumulateData, "|PAGENAME|", newName);
		this.replace(sbAcumulateData, "|PROJETO|", this.getProjeto());

		this.replace(sb, "|COLUMNHEAD|", sbAcumulateHead.toString());
		this.replace(sb, "|COLUMNDATA|", sbAcumulateData.toString());
		this.replace(sb, "|SCHEMA|", table.getSchema());
		saveFile("generateFiles/java/cliente/web/"
						+ this.getProjeto() + "/" + table.getSchema() + "/" + newName,
				table.getNewName() + "Consult.jsp", sb.toString());
	}

	/**
	 * The report class goes in relatorios/<newName> under the package path, the same folder where
	 * createJRXMLReportConsult saves the matching .jrxml.
	 */
	private void createReportJBConsult(Table table) throws Exception {
		String contextName = "ireport/report_jb.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));

		String newName = Util.getFirstCharUpper(table.getNewName());
		this.replace(sb, "|PACKAGE|", table.getPackages());
		this.replace(sb, "|CLASSNAME|", newName);
		this.replace(sb, "|TABLENAME|", table.getNewName());

		String pack = table.getPackages();
		pack = pack.replace('.', '/');
		saveFile("generateFiles/java/cliente/src/" + pack + "/relatorios/"
						+ table.getNewName(),
				newName + "Report.java", sb.toString());
	}

	/**
	 * The report page is saved in the same web/<projeto>/<schema>/<newName> folder as the table's
	 * CRUD pages.
	 */
	private void createReportJSPConsult(Table table) throws Exception {
		String contextName = "ireport/report_jsp.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));

		String newName = Util.getFirstCharUpper(table.getNewName());
		this.replace(sb, "|PACKAGE|", table.getPackages());
		this.replace(sb, "|CLASSNAME|", newName);
		this.replace(sb, "|TABLENAME|", table.getNewName());

		saveFile("generateFiles/java/cliente/web/" + this.getProjeto() + "/" + table.getSchema() + "/" + table.getNewName(),
				table.getNewName() + "Report.jsp", sb.toString());
	}

	/**
	 * Fills the consult JB template in this order: name markers, then the attribute through
	 * insertAttributeClassJB, then the DAO and download-image parts through
	 * createMethodsOperation. Unlike the insert and update/delete classes, it gets no FK lookup
	 * members.
	 */
	private void createClassJBConsult(Table table) throws Exception {
		String contextName = "portal/classjb_consult.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));
		this.replace(sb, "|PACKAGE|", table.getPackages());

		String newName = Util.getFirstCharUpper(table.getNewName());
		String pageName = Util.getFirstCharLower(table.getNewName());
		this.replace(sb, "|CLASSNAME|", newName);
		this.replace(sb, "|PAGENAME|", pageName);

		String classT = Util.getFirstCharUpper(table.getNewName());
		this.replace(sb, "|CLASST|", classT);

		String classBL = Util.getFirstCharLower(table.getNewName());
		this.replace(sb, "|CLASSBL|", classBL);

		// insere os atributos
		insertAttributeClassJB(sb, table);

		// insere operacao para obter lista de item
		createMethodsOperation(sb, table);

		String pack = table.getPackages();
		pack = pack.replace('.', '/');

		saveFile("generateFiles/java/cliente/src/" + pack + "/jb",
				newName + "ConsultJB.java", sb.toString());
	}

	/**
	 * Same filling sequence as the consult class, plus createMetodoLookup. The lookup adds the FK
	 * lists that the combo boxes from insertFields read.
	 */
	private void createClassJBUpdateDelete(Table table) throws Exception {
		String contextName = "portal/classjb_updatedelete.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));
		this.replace(sb, "|PACKAGE|", table.getPackages());

		String newName = Util.getFirstCharUpper(table.getNewName());
		String pageName = Util.getFirstCharLower(table.getNewName());
		this.replace(sb, "|CLASSNAME|", newName);
		this.replace(sb, "|PAGENAME|", pageName);

		String classT = Util.getFirstCharUpper(table.getNewName());
		this.replace(sb, "|CLASST|", classT);

		String classBL = Util.getFirstCharLower(table.getNewName());
		this.replace(sb, "|CLASSBL|", classBL);

		// insere os atributos
		insertAttributeClassJB(sb, table);

		// insere operacao para obter lista de item
		createMethodsOperation(sb, table);

		createMetodoLookup(sb, table);

		String pack = table.getPackages();
		pack = pack.replace('.', '/');

		saveFile("generateFiles/java/cliente/src/" + pack + "/jb",
				newName + "UpdateDeleteJB.java", sb.toString());
	}

	/**
	 * Collects the distinct tables referenced by FK fields, in field order. For each one it emits
	 * a List field, a getter and setter, and a consult<Ref>() loader that reads all rows through
	 * that table's DAO getAll. The loader calls are placed in |NOMEMETODOLOOKUP| and the members
	 * in |METODOLOOKUP|. With no FK references, both markers become empty strings.
	 */
	private void createMetodoLookup(StringBuffer sb, Table table)
			throws Exception {
		List<String> ref = new Vector<String>();
		StringBuffer sbNomeMetodo = new StringBuffer();
		
		//1. primeiro irei pegar as referencias de todos os fields
		for (Field field : table.getFields()) {
			if (field.isFk()) {
				Table tableRef = field.getTableReference();
				// The indexOf check keeps one entry per referenced table. Two FK fields pointing
				// at the same table would otherwise emit duplicate member declarations, and the
				// generated class would not compile.
				if (tableRef != null && ref.indexOf(tableRef.getNewName()) == -1) {
					ref.add(tableRef.getNewName());
				}
			}
		}
		
		StringBuffer sbTemp = new StringBuffer();

		//2. percorrer tables
		if (ref.size() > 0) {
		
			for (String tabRef : ref)
			{
				String nomeMetodo = "consult" + Util.getFirstCharUpper(tabRef);
				sbNomeMetodo.append("\n\t\t").append(nomeMetodo).append("();\n");
				
				String tipoList = "List<" + Util.getFirstCharUpper(tabRef) + "T>";
				// The field name uses the referenced name exactly as stored, so a reference
				// cliente gives listcliente with getListcliente. By JavaBeans naming that getter
				// exposes a listcliente property, which is what insertFields reads as
				// <table>JB.list<ref>.
				sbTemp.append("\n\tprivate ").append(tipoList).append(" list").append(tabRef).append(";\n");
				
				sbTemp.append("\tpublic ").append(tipoList).append(" getList").append(tabRef).append("() {\n").append("\t\treturn list").append(tabRef).append(";\n\t}\n\n");
				sbTemp.append("\t public void setList").append(tabRef).append("(").append(tipoList).append(" list) {\n").append("\t\tthis.list").append(tabRef).append("=list;\n\t}\n");
				
				sbTemp.append("\tpublic void ").append(nomeMetodo).append("() throws Exception {\n")
					  .append("\t\ttry {\n\t\t\t")
				      .append(Util.getFirstCharUpper(tabRef)).append("DAO ").append(tabRef).append("DAO = get").append(Util.getFirstCharUpper(tabRef)).append("DAO();")
				      .append("\n\t\t\tlist").append(tabRef).append("=").append(tabRef).append("DAO.getAll();")
				      .append("\n\t\t} catch(Exception e) {\n" + "\t\t\te.printStackTrace();\n" + "\t\t}\n" + "\t\t"
										+ "finally {\n" + "\t\t\tclose();\n" + "\t\t}\n" + "\t}\n");
			}

		}
		
		this.replace(sb, "|NOMEMETODOLOOKUP|", sbNomeMetodo.toString());
		this.replace(sb, "|METODOLOOKUP|", sbTemp.toString());
	}

	private void createClassJBInsert(Table table) throws Exception {
		String contextName = "portal/classjb_insert.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));
		this.replace(sb, "|PACKAGE|", table.getPackages());

		String newName = Util.getFirstCharUpper(table.getNewName());
		String pageName = Util.getFirstCharLower(table.getNewName());
		this.replace(sb, "|CLASSNAME|", newName);
		this.replace(sb, "|PAGENAME|", pageName);

		String classT = Util.getFirstCharLower(table.getNewName());
		this.replace(sb, "|CLASST|", classT);

		// insere os atributos
		insertAttributeClassJB(sb, table);

		// insere operacao para obter lista de item
		createMethodsOperation(sb, table);

		createMetodoLookup(sb, table);

		String pack = table.getPackages();
		pack = pack.replace('.', '/');

		saveFile("generateFiles/java/cliente/src/" + pack + "/jb",
				newName + "InsertJB.java", sb.toString());

	}

	/**
	 * Lays out fixed 100-wide columns from x = 0 while the next column still ends within 555.
	 * Positions 0, 100, 200, 300 and 400 fit (400 + 100 = 500), but 500 + 100 = 600 exceeds 555.
	 * So at most the first five fields appear, and any later fields get no header, data cell or
	 * field declaration.
	 */
	private void createJRXMLReportConsult(Table table) throws Exception {
		String contextName = "ireport/report_consult.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));
		this.replace(sb, "|PACKAGE|", table.getPackages());

		String newName = Util.getFirstCharUpper(table.getNewName());
		this.replace(sb, "|CLASSNAME|", newName);

		StringBuffer sbHeader = new StringBuffer();
		String templateHeader = readFile("ireport/report_columnhead.txt");

		StringBuffer sbData = new StringBuffer();
		String templateData = readFile("ireport/report_columnsdata.txt");

		StringBuffer sbAttribute = new StringBuffer();
		String templateAttribute = readFile("ireport/report_attribute.txt");

		int larg = 100;
		int i = 0;
		// colunas de largura fixa enquanto couberem em 555 de largura util
		for (int posX = 0; i < table.getFields().size()
				&& (posX + larg) <= 555; posX += larg, i++) {
			StringBuffer sbTemp = new StringBuffer(templateHeader);
			Field field = table.getFields().get(i);
			this.replace(sbTemp, "|FIELDLABEL|", Util.getFirstCharLower(field.getNewName()));
			this.replace(sbTemp, "|TYPE|", field.getTypeReport());
			// The same posX goes into the header and the data cell, so each label sits above its
			// value.
			this.replace(sbTemp, "|POSX|", "" + posX);

			sbHeader.append(sbTemp);

			sbTemp = new StringBuffer(templateData);
			this.replace(sbTemp, "|FIELDNAME|", field.getNewName());
			this.replace(sbTemp, "|TYPE|", field.getTypeReport());
			this.replace(sbTemp, "|POSX|", "" + posX);
			sbData.append(sbTemp);

			sbTemp = new StringBuffer(templateAttribute);
			this.replace(sbTemp, "|FIELDNAME|", field.getNewName());
			this.replace(sbTemp, "|TYPE|", field.getTypeReport());

			sbAttribute.append(sbTemp);
		}
		
		this.replace(sb, "|COLUMN_HEADER|", sbHeader.toString());
		this.replace(sb, "|COLUMN_DATA|", sbData.toString());
		this.replace(sb, "|FIELD_ATTRIBUTE|", sbAttribute.toString());

		String pack = table.getPackages();
		pack = pack.replace('.', '/');

		saveFile("generateFiles/java/cliente/src/" + pack + "/relatorios/"
						+ table.getNewName(),
				newName + ".jrxml", sb.toString());
	}

	/**
	 * Inserts the inherited download-image method before doing the replacements. Any of these
	 * markers that the inserted text carries are therefore filled as well. For a table pedido,
	 * varDAO becomes pedidoDAO.
	 */
	private void createMethodsOperation(StringBuffer sb, Table table) throws Exception {
		
		String typeName = Util.getFirstCharUpper(table.getNewName()) + "DAO";
		String varDAO = table.getNewName() + "DAO";

		String attributeName = table.getNewName();
		String typeNameT = Util.getFirstCharUpper(attributeName);
		
		//download de imagens
		insertMetodoDownloadImage(sb, table);
		
		this.replace(sb, "|TYPEDAO|", typeName);
		this.replace(sb, "|ATTRIBUTENAME|", attributeName);
		this.replace(sb, "|VARDAO|", varDAO);
		this.replace(sb, "|ATTRIBUTENAME|", attributeName);
		this.replace(sb, "|TYPE|", typeNameT);
	}

	/**
	 * Adds one attribute, typed after the table and named with its newName, into |FIELDS|. It does
	 * not iterate the table's fields, so the accumulator only ever holds one copy of the template.
	 */
	private void insertAttributeClassJB(StringBuffer sb, Table table) throws Exception {
		String modelAttribute = "portal/attribute.txt";

		StringBuffer sbModel = new StringBuffer(readFile(modelAttribute));
		StringBuffer sbAcumulate = new StringBuffer();

		StringBuffer sbTemp = new StringBuffer(sbModel.toString());

		String typeName = Util.getFirstCharUpper(table.getNewName());
		String attributeName = table.getNewName();

		this.replace(sbTemp, "|TYPE|", typeName);
		this.replace(sbTemp, "|ATTRIBUTENAME|", attributeName);

		sbAcumulate.append(sbTemp);

		this.replace(sb, "|FIELDS|", sbAcumulate.toString());
	}

	/**
	 * Uses a multipart form when isIsFormUpload is set, which the file inputs made for byte[]
	 * fields need. Otherwise |FORMTYPE| becomes a single space. insertFields is called with
	 * isInsert false, so fields with generated IDs stay on the form.
	 */
	private void createJSPUpdateDelete(Table table) throws Exception {
		String contextName = "portal/jsp_updatedelete.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));

		String newName = table.getNewName();
		this.replace(sb, "|ID|", newName + "JB");
		this.replace(sb, "|CLASSNAME|", table.getPackages() + ".jb."
				+ Util.getFirstCharUpper(newName) + "UpdateDeleteJB");
		this.replace(sb, "|PAGENAME|", newName);
		this.replace(sb, "|PROJETO|", this.getProjeto());
		if (isIsFormUpload()) {
			this.replace(sb, "|FORMTYPE|", "enctype=\"multipart/form-data\"");
		} else {
			this.replace(sb, "|FORMTYPE|", " ");
		}

		
		insertFields(sb, table, false);
		this.replace(sb, "|SCHEMA|", table.getSchema());
		
		saveFile("generateFiles/java/cliente/web/"
				+ this.getProjeto() + "/" + table.getSchema() + "/" + newName,
				table.getNewName() + "UpdateDelete.jsp",
				sb.toString());
	}

	/**
	 * Same layout as the update/delete page. insertFields is called with isInsert true, so fields
	 * flagged isGenerateId are left off the insert form.
	 */
	private void createJSPInsert(Table table) throws Exception
	{
		String contextName = "portal/jsp_insert.txt";

		StringBuffer sb = new StringBuffer(readFile(contextName));

		String newName = table.getNewName();
		this.replace(sb, "|ID|", newName + "JB");
		this.replace(sb, "|CLASSNAME|", table.getPackages() + ".jb."
				+ Util.getFirstCharUpper(newName) + "InsertJB");
		this.replace(sb, "|PAGENAME|", newName);
		this.replace(sb, "|PROJETO|", this.getProjeto());
		if (isIsFormUpload()) {
			this.replace(sb, "|FORMTYPE|", "enctype=\"multipart/form-data\"");
		} else {
			this.replace(sb, "|FORMTYPE|", " ");
		}

		insertFields(sb, table, true);
		this.replace(sb, "|SCHEMA|", table.getSchema());
		
		saveFile("generateFiles/java/cliente/web/"
				+ this.getProjeto() + "/" + table.getSchema() + "/" + newName,
				table.getNewName() + "Insert.jsp", sb.toString());
	}

	/**
	 * Builds one form row per field. The type checks run before the FK check, so a Timestamp, Date
	 * or byte[] field that is also an FK still gets a plain input. An FK without a referenced
	 * table falls through to a text input.
	 */
	private void insertFields(StringBuffer sb, Table table, boolean isInsert) throws Exception
	{
		String modelField = "portal/field.txt";
		String modelCombo = "portal/fieldlookup.txt";

		StringBuffer sbModel = new StringBuffer(readFile(modelField));
		StringBuffer sbComboOriginal = new StringBuffer(readFile(modelCombo));

		List<Field> fields = table.getFields();
		String page = Util.getFirstCharLower(table.getNewName()) + "UpdateDelete.jsp";

		StringBuffer sbAcumulate = new StringBuffer();
		for (Field field : fields) {
			// A fresh combo copy is taken each pass, before the generated-ID skip, so every FK
			// field starts from an unfilled template.
			StringBuffer sbCombo = new StringBuffer(sbComboOriginal.toString());

			if (field.isGenerateId() && isInsert)
				continue;

			StringBuffer sbTemp = new StringBuffer(sbModel.toString());

			String fieldName = table.getNewName() + "T." + field.getNewName();
			this.replace(sbTemp, "|FIELDLABEL|", field.getNewName());
			this.replace(sbTemp, "|FIELDNAME|", fieldName);

			String typeInput = "text";
			String img = "";

			if ("java.sql.Timestamp".equals(field.getTipo())) {

				String fmt = "<fmt:formatDate value=\"${"
						+ table.getNewName() + "JB." + fieldName
						+ "}\" pattern=\"dd/MM/yyyy HH:mm\"/>";
				this.replace(sbTemp, "|FIELDVALUE|", fmt);

			} else if ("java.util.Date".equals(field.getTipo())) {

				String fmt = "<fmt:formatDate value=\"${"
						+ table.getNewName() + "JB." + fieldName
						+ "}\" pattern=\"dd/MM/yyyy\"/>";
				this.replace(sbTemp, "|FIELDVALUE|", fmt);

			} else if ("byte[]".equals(field.getTipo())) {

				typeInput = "file";

				// Here the PK parameters come from getFieldsPKTable, a different inherited helper
				// from the getFieldsPK used on the consult page. The value marker is left empty
				// because a file input cannot be pre-filled.
				String pk = getFieldsPKTable(table);
				img = "<img border=\"0\" src=\"" + page
						+ "?op=downloadImage&" + pk + "\"/>";
				this.replace(sbTemp, "|FIELDVALUE|", "");

			} else if (field.isFk() && field.getTableReference() != null) {

				this.replace(sbCombo, "|FIELDLABEL|", field.getNewName());
				this.replace(sbCombo, "|FIELDNAME|", fieldName);
				this.replace(sbCombo, "|LIST|", table.getNewName()
						+ "JB.list" + field.getTableReference().getNewName());
				// the stored value, whose option is marked selected
				this.replace(sbCombo, "|FIELDVALUE|", "${" + table.getNewName() + "JB." + fieldName + "}");
				// The row now uses the combo template, so the |TYPEFIELD| and |IMAGE| replacements
				// below act on the combo text.
				sbTemp = sbCombo;
			} else {
				String value = "${" + table.getNewName() + "JB." + fieldName + "}";
				this.replace(sbTemp, "|FIELDVALUE|", value);
			}

			// Rows keep a text input and no image unless the byte[] branch changed them to a file
			// input with a preview link.
			this.replace(sbTemp, "|TYPEFIELD|", typeInput);
			this.replace(sbTemp, "|IMAGE|", img);

			sbAcumulate.append(sbTemp);
		}

		this.replace(sb, "|FIELDS|", sbAcumulate.toString());
	}
}
