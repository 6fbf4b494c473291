/*
 * Generates, for each database table, Java client classes and JSP pages for a CRUD screen by
 * filling text templates from the gwt/ resource folder. For each table from getTables, execute
 * runs a fixed series of builders. Each builder reads a template, swaps its |NAME| placeholders
 * for names taken from the table, and builds per-field fragments in loops that branch on the
 * field's Java type name. It then joins those fragments into one placeholder and saves the result
 * under generateFiles/java/cliente. Two forms of the GWT package are shared state: the slash form
 * is used in output paths and the dotted form fills |PACKAGE|. setPacoteGWT sets both together, so
 * it must run before execute.
 */
package br.com.jalvitia;

import br.com.jalvitia.dao.Util;
import br.com.jalvitia.dao.table.Field;
import br.com.jalvitia.dao.table.Table;

import java.util.List;

/**
 * Template reading, placeholder replacement, saving, the project name and the table list all come
 * from inherited methods; this class adds only the GWT-specific outputs and the package fields.
 */
public class GenerateCrudGWT extends GenerateCrudCanal {
	
	/**
	 * Ex.: br/com/example/gwt
	 */
	protected String pacoteGWT;
	/**
	 * Ex.: br.com.example.gwt
	 */
	protected String pacoteGWTPonto;

	public GenerateCrudGWT() {
		super();
	}

	@Override
	public void execute() throws Exception {
		// The parent's generation runs first, and then the GWT files are added for each table.
		super.execute();
		for (Table tabela : getTables()) {
			// public is a Java keyword and cannot be a package segment, while the schema becomes a
			// folder under the generated source tree, so it is renamed to publico. The Table
			// object itself is changed, so every later builder and any later reader of the table
			// sees publico.
			if ("public".equals(tabela.getSchema())) {
				tabela.setSchema("publico");
			}
			super.verifyFormType(tabela);
			createGWTClassDAO(tabela);
			createJSPConsultGWT(tabela);
			createJSPInsertGWT(tabela);
			createJSPUpdateDeleteGWT(tabela);
			// Cria files .java
			createGWTConsult(tabela);
			createGWTClasseT(tabela);
			createCadastroGWT(tabela);
			createUpdateDeleteGWT(tabela);
			// Constantes.java does not depend on the table, so it is rewritten with the same
			// content on every pass; with an empty table list it is never written.
			createConstanteGWT();
		}
	}

	/**
	 * Fills only |PACKAGE| and saves at the root of the GWT package folder, above the per-project
	 * and per-schema folders.
	 */
	private void createConstanteGWT() throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_constante.txt"));
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		saveFile("generateFiles/java/cliente/src/" + pacoteGWT, "Constantes.java", sb.toString());

	}

	/**
	 * Builds the update/delete screen class. The top-level placeholders are filled first and the
	 * field fragments are spliced in afterwards, so each fragment method must fill its own
	 * placeholders; nothing later replaces |CLASST| or |ATTRIBUTENAME| inside spliced text.
	 */
	private void createUpdateDeleteGWT(Table tabela) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_updatedelete.txt"));
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|TABLE_NAME|", tabela.getNewName());
		replace(sb, "|PROJETO|", getProjeto());
		replace(sb, "|SCHEMA|", tabela.getSchema());
		String newName = Util.getFirstCharUpper(tabela.getNewName());
		String pageName = Util.getFirstCharLower(tabela.getNewName());
		replace(sb, "|CLASSNAME|", newName);
		// Lowers the first letter of project and schema and repeats the page name, e.g. project
		// Loja, schema vendas and table Cliente give loja/vendas/cliente/cliente.
		replace(sb, "|PAGENAME|", Util.getFirstCharLower(getProjeto()) + "/" + Util.getFirstCharLower(tabela.getSchema()) + "/" + pageName + "/" + pageName);
		// Name of the transfer object variable in the generated code, e.g. table Cliente gives
		// clienteT.
		String classT = Util.getFirstCharLower(tabela.getNewName()) + "T";
		replace(sb, "|CLASST|", classT);
		replace(sb, "|ATTRIBUTENAME|", tabela.getNewName());
		// One more than the number of fields, e.g. a table with 3 fields gives "4".
		replace(sb, "|FIELD_COUNT|", String.valueOf(tabela.getFields().size() + 1));
		insertAttributeClassGWT(sb, tabela);
		insertAttributeDisplayGWT(sb, tabela);
		insertAttributeHashGWT(sb, tabela);
		readJsonUpdateDelete(sb, tabela);
		insertAttributeLoadGWT(sb, tabela);
		
		// pacoteGWT is joined into a file path here, so it must be in slash form; the file lands
		// in src/<pacoteGWT>/<projeto>/<schema>/<table>.
		saveFile("generateFiles/java/cliente/src/" + pacoteGWT + "/" + getProjeto() + "/" + tabela.getSchema() + "/" + tabela.getNewName(),
				Util.getFirstCharUpper(tabela.getNewName()) + "UpdateDeleteGWT.java", sb.toString());

	}

	/**
	 * Fills |READ_DATA| with one fragment per field, each carrying a declared type and a
	 * conversion call chosen from the field's Java type name.
	 */
	private void readJsonUpdateDelete(StringBuffer sb, Table tabela) throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_readupdatedelete.txt"));

		List<Field> fields = tabela.getFields();

		StringBuffer sbAcumulate = new StringBuffer();
		// cont counts every field, not only dates, so each formatter variable gets a distinct
		// number: in [id long, criado Timestamp] the timestamp uses dtf1. This keeps two date
		// fields in the joined code from declaring the same variable.
		int cont = 0;
		for (Field field : fields) {
			// note that this is simplification without error treatment
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());
			String fieldName = field.getNewName();
			replace(sbTemp, "|FIELDNAME|", fieldName);
			replace(sbTemp, "|FIELDLABEL|", Util.getFirstCharUpper(fieldName));
			replace(sbTemp, "|ATTRIBUTENAME|", tabela.getNewName());
			// Every branch below overwrites both defaults; |TYPE| and |PARSER| are then
			// substituted into the copy of the fragment template.
			String type = "String";
			String parser = " ";

			// Numeric types pair their primitive type with the matching parse method, e.g. int
			// gives type int and parser Integer.parseInt.
			if ("long".equals(field.getTipo())) {
				parser = " Long.parseLong";
				type = "long";
			} else if ("double".equals(field.getTipo())) {
				parser = " Double.parseDouble";
				type = "double";
			} else if ("float".equals(field.getTipo())) {
				parser = " Float.parseFloat";
				type = "float";
			} else if ("int".equals(field.getTipo())) {
				parser = " Integer.parseInt";
				type = "int";
			} else if ("java.sql.Timestamp".equals(field.getTipo())) {
				// Date types put a whole DateTimeFormat declaration into |TYPE|, ending in the
				// java.util.Date type of the field variable, and |PARSER| calls that formatter's
				// parse. Timestamps use the dd/MM/yyyy HH:mm pattern and plain dates use
				// dd/MM/yyyy.
				parser = "dtf" + cont + ".parse";
				type = "DateTimeFormat dtf" + cont + " = DateTimeFormat.getFormat(\"dd/MM/yyyy HH:mm\");\n" + "java.util.Date ";
			} else if ("java.util.Date".equals(field.getTipo())) {
				parser = "dtf" + cont + ".parse";
				type = "DateTimeFormat dtf" + cont + " = DateTimeFormat.getFormat(\"dd/MM/yyyy\");\n" + "java.util.Date ";
			} else if ("byte[]".equals(field.getTipo())) {
				// Blob and unrecognised types get a blank parser, so no conversion call is
				// inserted; blobs are typed Object and everything else String.
				parser = "  ";
				type = "Object ";
			} else {
				parser = "  ";
				type = "String";
			}

			replace(sbTemp, "|TYPE|", type);
			replace(sbTemp, "|PARSER|", parser);

			sbAcumulate.append(sbTemp);

			cont++;
		}

		replace(sb, "|READ_DATA|", sbAcumulate.toString());

	}

	private void createCadastroGWT(Table tabela) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_insert.txt"));
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|TABLE_NAME|", tabela.getNewName());
		String newName = Util.getFirstCharUpper(tabela.getNewName());
		String pageName = Util.getFirstCharLower(tabela.getNewName());
		replace(sb, "|CLASSNAME|", newName);
		replace(sb, "|ATTRIBUTENAME|", tabela.getNewName());
		replace(sb, "|SCHEMA|", tabela.getSchema());
		replace(sb, "|PROJETO|", getProjeto());
		replace(sb, "|PAGENAME|", Util.getFirstCharLower(getProjeto()) + "/" + Util.getFirstCharLower(tabela.getSchema()) + "/" + pageName + "/" + pageName);
		String classT = Util.getFirstCharLower(tabela.getNewName()) + "T";
		replace(sb, "|CLASST|", classT);
		replace(sb, "|FIELD_COUNT|", String.valueOf(tabela.getFields().size() + 1));
		insertAttributeClassGWT(sb, tabela);
		insertAttributeDisplayGWT(sb, tabela);
		insertAttributeHashGWT(sb, tabela);
		saveFile("generateFiles/java/cliente/src/" + pacoteGWT + "/" + getProjeto() + "/" + tabela.getSchema() + "/" + tabela.getNewName(),
				Util.getFirstCharUpper(tabela.getNewName()) + "InsertGWT.java", sb.toString());

	}

	/**
	 * Fills |LOADHASH| with one fragment per field, in table field order.
	 */
	private void insertAttributeLoadGWT(StringBuffer sb, Table tabela) throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_fieldload.txt"));

		List<Field> fields = tabela.getFields();

		StringBuffer sbAcumulate = new StringBuffer();
		for (Field field : fields) {
			// note that this is simplification without error treatment
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());
			String fieldName = field.getNewName();
			String classT = Util.getFirstCharLower(tabela.getNewName()) + "T";
			replace(sbTemp, "|CLASST|", classT);

			replace(sbTemp, "|ATTRIBUTENAME|", tabela.getNewName());

			String value = "";
			// Numeric types get + "" appended, so the generated expression turns the number into a
			// String by concatenation. Dates, blobs and text leave |VALUE| empty.
			if ("long".equals(field.getTipo())) {
				value = " + \"\"";
			} else if ("double".equals(field.getTipo())) {
				value = " + \"\"";
			} else if ("float".equals(field.getTipo())) {
				value = " + \"\"";
			} else if ("int".equals(field.getTipo())) {
				value = " + \"\"";
			}

			replace(sbTemp, "|FIELDNAME|", fieldName);
			replace(sbTemp, "|FIELDLABEL|", Util.getFirstCharUpper(fieldName));
			replace(sbTemp, "|VALUE|", value);

			sbAcumulate.append(sbTemp);
		}

		replace(sb, "|LOADHASH|", sbAcumulate.toString());

	}

	/**
	 * Fills |INSERTHASH| with one fragment per field, wrapping the value in a parse call for
	 * numeric types.
	 */
	private void insertAttributeHashGWT(StringBuffer sb, Table tabela) throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_fieldinsert.txt"));

		List<Field> fields = tabela.getFields();

		StringBuffer sbAcumulate = new StringBuffer();
		int cont = 0;
		for (Field field : fields) {
			// note that this is simplification without error treatment
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());
			String fieldName = field.getNewName();
			String classT = Util.getFirstCharLower(tabela.getNewName()) + "T";
			replace(sbTemp, "|CLASST|", classT);
			replace(sbTemp, "|ATTRIBUTENAME|", tabela.getNewName());
			replace(sbTemp, "|FIELDLABEL|", Util.getFirstCharUpper(fieldName));
			replace(sbTemp, "|FIELDNAME|", fieldName);

			String parser = "";
			String type = "";
			String fimParser = "";
			// |PARSER| and |FIMPARSER| are the two halves of a call around the value, e.g. long
			// gives Long.parseLong( and ). Dates, blobs and other types keep both empty, so the
			// value is left as it is.
			if ("long".equals(field.getTipo())) {
				parser = " Long.parseLong(";
				fimParser = ")";
				type = "long";
			} else if ("double".equals(field.getTipo())) {
				parser = " Double.parseDouble(";
				fimParser = ")";
				type = "double";
			} else if ("float".equals(field.getTipo())) {
				parser = " Float.parseFloat(";
				type = "float";
				fimParser = ")";
			} else if ("int".equals(field.getTipo())) {
				parser = " Integer.parseInt(";
				type = "int";
				fimParser = ")";
			} else if ("java.sql.Timestamp".equals(field.getTipo())) {
				parser = "";
				type = "DateTimeFormat dtf" + cont + " = DateTimeFormat.getFormat(\"dd/MM/yyyy HH:mm\");\n" + "java.util.Date ";
				fimParser = "";
			} else if ("java.util.Date".equals(field.getTipo())) {
				parser = "";
				fimParser = "";
				type = "DateTimeFormat dtf" + cont + " = DateTimeFormat.getFormat(\"dd/MM/yyyy\");\n" + "java.util.Date ";
			} else if ("byte[]".equals(field.getTipo())) {
				type = "Object ";
			} else {
				type = "String";
			}

			replace(sbTemp, "|PARSER|", parser);
			replace(sbTemp, "|FIMPARSER|", fimParser);

			sbAcumulate.append(sbTemp);
		}

		replace(sb, "|INSERTHASH|", sbAcumulate.toString());

	}

	/**
	 * Fills |GRID_COMPONENTS| with one fragment per field, carrying its row index, name and size.
	 */
	private void insertAttributeDisplayGWT(StringBuffer sb, Table tabela) throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_insertdisplay.txt"));

		List<Field> fields = tabela.getFields();

		StringBuffer sbAcumulate = new StringBuffer();
		int cont = 0;
		for (Field field : fields) {
			// note that this is simplification without error treatment
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());
			String fieldName = field.getNewName();
			// The post-increment makes rows start at 0, so the third field gets row 2.
			replace(sbTemp, "|ROW|", String.valueOf(cont++));
			replace(sbTemp, "|FIELDNAME|", fieldName);
			// The field's size is turned into text by concatenating it with an empty string.
			replace(sbTemp, "|FIELDSIZE|", field.getSize() + "");
			sbAcumulate.append(sbTemp);
		}

		replace(sb, "|GRID_COMPONENTS|", sbAcumulate.toString());

	}

	/**
	 * Builds two parallel lists in one pass over the fields: declarations for |ATTRIBUTES| and
	 * reset code for |CLEARFIELDS|. Because both come from the same loop, they list the fields in
	 * the same order.
	 */
	private void insertAttributeClassGWT(StringBuffer sb, Table tabela) throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_attribute.txt"));
		StringBuffer sbModelClear = new StringBuffer(readFile("gwt/gwt_fieldclear.txt"));

		List<Field> fields = tabela.getFields();

		StringBuffer sbAcumulate = new StringBuffer();
		StringBuffer sbClear = new StringBuffer();

		for (Field field : fields) {
			// note that this is simplification without error treatment
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());
			StringBuffer sbTempClear = new StringBuffer(sbModelClear.toString());
			String fieldName = field.getNewName();
			String componente = "EasyTextField<String>";
			replace(sbTemp, "|FIELDNAME|", fieldName);
			replace(sbTempClear, "|FIELDNAME|", fieldName);
			replace(sbTempClear, "|FIELDLABEL|", Util.getFirstCharUpper(fieldName));

			// Text fields use EasyTextField<String> and are cleared to the Java literal "".
			// Timestamp and date fields switch to DateField and are cleared to null.
			String value = "\"\"";

			if ("java.sql.Timestamp".equals(field.getTipo()) || "java.util.Date".equals(field.getTipo())) {
				componente = "DateField";
				value = "null";
			}

			replace(sbTemp, "|COMPONENTE|", componente);
			replace(sbTempClear, "|COMPONENTE|", componente);
			replace(sbTempClear, "|ATTRIBUTENAME|", tabela.getNewName());
			replace(sbTempClear, "|VALUE|", value);

			sbAcumulate.append(sbTemp);
			sbClear.append(sbTempClear);
		}

		replace(sb, "|ATTRIBUTES|", sbAcumulate.toString());
		replace(sb, "|CLEARFIELDS|", sbClear.toString());

	}

	/**
	 * Fills the insert JSP with the bean id and the fully qualified bean class, e.g. table cliente
	 * gives clienteJB and <packages>.jb.ClienteInsertJB. This builder has no per-field work.
	 */
	private void createJSPInsertGWT(Table tabela) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_jsp_insert.txt"));
		String newName = tabela.getNewName();
		replace(sb, "|ID|", newName + "JB");
		replace(sb, "|CLASSNAME|", tabela.getPackages() + ".jb." + Util.getFirstCharUpper(newName) + "InsertJB");
		replace(sb, "|PAGENAME|", newName);
		replace(sb, "|PROJETO|", getProjeto());

		// JSPs go under cliente/web/<projeto>/<schema>/<table>, a path that does not include the
		// GWT package.
		saveFile("generateFiles/java/cliente/web/" + getProjeto() + "/" + tabela.getSchema() + "/" + newName, tabela.getNewName() + "InsertGWT.jsp", sb.toString());

	}

	/**
	 * Fills the update/delete JSP, including one |COLUMNDATA| fragment per field whose value is an
	 * EL path into the bean's transfer object.
	 */
	private void createJSPUpdateDeleteGWT(Table tabela) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_jsp_updatedelete.txt"));
		String newName = tabela.getNewName();
		replace(sb, "|ID|", newName + "JB");
		replace(sb, "|TABLENAME|", newName);
		replace(sb, "|CLASSNAME|", tabela.getPackages() + ".jb." + Util.getFirstCharUpper(newName) + "UpdateDeleteJB");
		replace(sb, "|PAGENAME|", newName);
		replace(sb, "|PROJETO|", getProjeto());

		StringBuffer sbModelData = new StringBuffer(readFile("gwt/gwt_columnsdata.txt"));

		List<Field> fields = tabela.getFields();

		StringBuffer sbAcumulateData = new StringBuffer();

		for (Field field : fields) {

			String fieldName = field.getNewName();

			StringBuffer sbTempData = new StringBuffer(sbModelData.toString());
			replace(sbTempData, "|FIELDNAME|", fieldName);

			// Gives the EL prefix through the bean and its transfer object, e.g. table cliente and
			// field nome give ${clienteJB.clienteT.nome}.
			String idJB = tabela.getNewName() + "JB." + tabela.getNewName() + "T.";

			// Dates are rendered with the JSTL fmt:formatDate tag in the given pattern. Blobs show
			// the fixed text IMAGEM instead of a value.
			if ("java.sql.Timestamp".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate" + " value=\"${" + idJB + fieldName + "}\" pattern=\"dd/MM/yyyy HH:mm\"/>";

				replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("java.util.Date".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate value=\"${" + idJB + fieldName + "}\" pattern=\"dd/MM/yyyy\"/>";

				replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("byte[]".equals(field.getTipo())) {
				replace(sbTempData, "|FIELDVALUE|", "IMAGEM");
			} else {
				String value = "${" + idJB + fieldName + "}";

				replace(sbTempData, "|FIELDVALUE|", value);
			}

			// Each fragment is followed by " ,", so the last comma has to be removed below.
			sbAcumulateData.append(sbTempData).append(" ,");

		}

		// The ;- marker lets the regex strip only the final comma: fragments A and B give "A ,B
		// ,;-", which becomes "A ,B  ". With no fields the text is just ";-", which does not
		// match, so it stays in the output.
		sbAcumulateData.append(";-");

		replace(sb, "|COLUMNDATA|", sbAcumulateData.toString().replaceAll(",;-", " "));

		// |SCHEMA| is replaced after the column data has been spliced in.
		replace(sb, "|SCHEMA|", tabela.getSchema());

		saveFile("generateFiles/java/cliente/web/" + getProjeto() + "/" + tabela.getSchema() + "/" + newName, tabela.getNewName() + "UpdateDeleteGWT.jsp", sb.toString());

	}

	/**
	 * Builds the column list the same way as createJSPUpdateDeleteGWT, but each value is read from
	 * ${item.<field>} and the bean class is the ConsultJB one.
	 */
	private void createJSPConsultGWT(Table tabela) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_jsp_consult.txt"));
		String newName = tabela.getNewName();
		replace(sb, "|ID|", newName + "JB");
		replace(sb, "|CLASSNAME|", tabela.getPackages() + ".jb." + Util.getFirstCharUpper(newName) + "ConsultJB");
		replace(sb, "|PAGENAME|", newName);
		replace(sb, "|PROJETO|", getProjeto());

		StringBuffer sbModelData = new StringBuffer(readFile("gwt/gwt_columnsdata.txt"));
		List<Field> fields = tabela.getFields();
		StringBuffer sbAcumulateData = new StringBuffer();

		for (Field field : fields) {

			String fieldName = field.getNewName();

			StringBuffer sbTempData = new StringBuffer(sbModelData.toString());
			replace(sbTempData, "|FIELDNAME|", fieldName);

			if ("java.sql.Timestamp".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate" + " value=\"${item." + fieldName + "}\" pattern=\"dd/MM/yyyy HH:mm\"/>";

				replace(sbTempData, "|FIELDVALUE|", fmt);

			} else if ("java.util.Date".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate value=\"${item." + fieldName + "}\" pattern=\"dd/MM/yyyy\"/>";
				
				replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("byte[]".equals(field.getTipo())) {
				replace(sbTempData, "|FIELDVALUE|", "IMAGEM");
			} else {
				String value = "${item." + fieldName + "}";
				replace(sbTempData, "|FIELDVALUE|", value);
			}

			sbAcumulateData.append(sbTempData).append(" ,");

		}
		// Uses the same marker step to drop the trailing comma; an empty field list also leaves
		// ";-" here.
		sbAcumulateData.append(";-");
		replace(sb, "|COLUMNDATA|", sbAcumulateData.toString().replaceAll(",;-", " "));
		replace(sb, "|SCHEMA|", tabela.getSchema());

		saveFile("generateFiles/java/cliente/web/" + getProjeto() + "/" + tabela.getSchema() + "/" + newName, tabela.getNewName() + "ConsultGWT.jsp", sb.toString());

	}

	/**
	 * Builds the DAO class. Each field adds a read fragment to |COLUMNDATA| and entries to three
	 * lists of param.put lines, for insert, update and delete. Each param.put line maps
	 * "<attr>T.<field>" to the field value as text.
	 */
	public void createGWTClassDAO(Table tabela) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_classedao.txt"));
		String newName = tabela.getNewName();
		String attribuiteName = Util.getFirstCharLower(newName);
		replace(sb, "|CLASSNAME|", Util.getFirstCharUpper(newName));
		replace(sb, "|ATTRIBUITENAME|", attribuiteName);
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|SCHEMA|", tabela.getSchema());
		replace(sb, "|PROJETO|", getProjeto());
		StringBuffer sbModelData = new StringBuffer(readFile("gwt/gwt_columnsread.txt"));

		List<Field> fields = tabela.getFields();
		StringBuffer sbAcumulateData = new StringBuffer();
		StringBuffer sbAcumulateDataUpdate = new StringBuffer();
		StringBuffer sbAcumulateDataDelete = new StringBuffer();
		StringBuffer sbAcumulateDataInsert = new StringBuffer();

		for (Field field : fields) {
			// nota que isto é uma simplificacao sem error treatment
			String fieldLabel = Util.getFirstCharUpper(field.getNewName());
			String fieldName = field.getNewName();

			StringBuffer type = new StringBuffer();

			// Each param.put prefix is written here and closed by the value expression in the type
			// branches below, so these conditions must stay in step with those branches. Otherwise
			// an unfinished call ends up in the generated code. Delete takes only primary key
			// fields, and insert skips generated ids and blobs.
			if (field.isPk()) {
				sbAcumulateDataDelete.append("param.put(\"").append(attribuiteName).append("T.").append(fieldName).append("\" , ");
			}
			if (!field.isGenerateId() && !"byte[]".equals(field.getTipo())) {
				sbAcumulateDataInsert.append("param.put(\"").append(attribuiteName).append("T.").append(fieldName).append("\" , ");
			}

			StringBuffer sbIf = new StringBuffer("");
			StringBuffer sbEndIf = new StringBuffer("");
			StringBuffer sbTempData = new StringBuffer();
			// Blobs produce no read fragment and no update entry.
			if ("byte[]".equals(field.getTipo())) {
				continue;
			}
			sbTempData.append(sbModelData.toString());
			replace(sbTempData, "|ATTRIBUTENAME|", attribuiteName);
			replace(sbTempData, "|FIELDNAME|", fieldName);
			replace(sbTempData, "|FIELDLABEL|", fieldLabel);
			// Update takes every non-blob field, e.g. long field id of table Cliente gives
			// param.put("clienteT.id" , clienteT.getId() + "");
			sbAcumulateDataUpdate.append("param.put(\"").append(attribuiteName).append("T.").append(fieldName).append("\" , ");

			// Numeric values are sent as text with + "" and are read back from the record's JSON
			// string with the matching parse call.
			if ("long".equals(field.getTipo())) {
				type.append("long ").append(fieldName).append("=Long.parseLong(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
				if (field.isPk()) {
					sbAcumulateDataDelete.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				if (!field.isGenerateId()) {
					sbAcumulateDataInsert.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				sbAcumulateDataUpdate.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
			} else if ("double".equals(field.getTipo())) {
				type.append("double ").append(fieldName).append("=Double.parseDouble(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
				if (field.isPk()) {
					sbAcumulateDataDelete.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				if (!field.isGenerateId()) {
					sbAcumulateDataInsert.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				sbAcumulateDataUpdate.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");

			} else if ("float".equals(field.getTipo())) {
				type.append("float ").append(fieldName).append("=Float.parseFloat(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
				if (field.isPk()) {
					sbAcumulateDataDelete.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				if (!field.isGenerateId()) {
					sbAcumulateDataInsert.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				sbAcumulateDataUpdate.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");

			} else if ("int".equals(field.getTipo())) {
				// int fields are declared as Integer in the generated read code.
				type.append("Integer ").append(fieldName).append("=Integer.parseInt(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
				if (field.isPk()) {
					sbAcumulateDataDelete.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				if (!field.isGenerateId()) {
					sbAcumulateDataInsert.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				sbAcumulateDataUpdate.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
			} else if ("java.sql.Timestamp".equals(field.getTipo())) { // timestamp
				// Date fields first read the string and parse it only when it is non-null and not
				// blank. sbIf opens that guard and sbEndIf closes it around the |TYPE_ATTRIBE|
				// declaration. The generated code uses dtfDateTime, which this method does not
				// declare.
				sbIf.append("String str").append(fieldName).append("=registro.get(\"").append(fieldName).append("\").isString().stringValue();\r\n");
				sbIf.append("\t\tif (str").append(fieldName).append(" != null && str").append(fieldName).append(".trim().length() > 0 ) {\r\n");
				type.append("  Date ").append(fieldName).append("=dtfDateTime.parse(str").append(fieldName).append(")");
				if (field.isPk()) {
					sbAcumulateDataDelete.append("dtfDateTime.format(").append(attribuiteName).append("T.get").append(fieldLabel).append("() ));\n");
				}
				if (!field.isGenerateId()) {
					sbAcumulateDataInsert.append("dtfDateTime.format(").append(attribuiteName).append("T.get").append(fieldLabel).append("() ));\n");
				}
				sbAcumulateDataUpdate.append("  dtfDateTime.format(").append(attribuiteName).append("T.get").append(fieldLabel).append("() ));\r\n");
				sbEndIf.append("}\r\n");
			} else if ("java.util.Date".equals(field.getTipo())) { // Data
				// Plain dates follow the same guarded pattern with dtfDate, also not declared
				// here.
				sbIf.append("String str").append(fieldName).append("=registro.get(\"").append(fieldName).append("\").isString().stringValue();\r\n");
				sbIf.append("\t\tif (str").append(fieldName).append(" != null && str").append(fieldName).append(".trim().length() > 0 ) {\r\n");
				type.append("  Date ").append(fieldName).append("=dtfDate.parse(str").append(fieldName).append(")");
				if (field.isPk()) {
					sbAcumulateDataDelete.append("dtfDate.format(").append(attribuiteName).append("T.get").append(fieldLabel).append("() ));\n");
				}
				if (!field.isGenerateId()) {
					sbAcumulateDataInsert.append("dtfDate.format(").append(attribuiteName).append("T.get").append(fieldLabel).append("() ));\n");
				}
				sbAcumulateDataUpdate.append("  dtfDate.format(").append(attribuiteName).append("T.get").append(fieldLabel).append("() ));\n");
				sbEndIf.append("}\r\n");
			} else if (!"byte[]".equals(field.getTipo())) {
				type.append("String ").append(fieldName).append("= registro.get(\"").append(fieldName).append("\").isString().stringValue()");
				if (field.isPk()) {
					sbAcumulateDataDelete.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				if (!field.isGenerateId()) {
					sbAcumulateDataInsert.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");
				}
				sbAcumulateDataUpdate.append(attribuiteName).append("T.get").append(fieldLabel).append("() + \"\");\n");

			}

			// |IF| and |END_IF| become empty for every type except the two date types.
			replace(sbTempData, "|IF|", sbIf.toString());
			replace(sbTempData, "|TYPE_ATTRIBE|", type.toString());
			replace(sbTempData, "|END_IF|", sbEndIf.toString());

			sbAcumulateData.append(sbTempData);
		}

		replace(sb, "|PARAMINSERT|", sbAcumulateDataInsert.toString());
		replace(sb, "|PARAMUPDATE|", sbAcumulateDataUpdate.toString());
		replace(sb, "|PARAMDELETE|", sbAcumulateDataDelete.toString());
		replace(sb, "|COLUMNDATA|", sbAcumulateData.toString());

		// Saved in a dao subfolder of the schema folder, with the DAOGWT suffix.
		saveFile("generateFiles/java/cliente/src/" + pacoteGWT + "/" + getProjeto() + "/" + tabela.getSchema() + "/dao/", Util.getFirstCharUpper(tabela.getNewName())
				+ "DAOGWT.java", sb.toString());

	}

	/**
	 * Builds the transfer class with one getter fragment per non-blob field. |TYPE| is the return
	 * type and |TYPE_FIELD| the expression that reads the stored value by field name.
	 */
	public void createGWTClasseT(Table tabela) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_classet.txt"));
		String newName = tabela.getNewName();
		String attribuiteName = Util.getFirstCharLower(newName);
		replace(sb, "|CLASSNAME|", Util.getFirstCharUpper(newName));
		replace(sb, "|ATTRIBUITENAME|", attribuiteName);
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|SCHEMA|", tabela.getSchema());
		replace(sb, "|PROJETO|", getProjeto());

		StringBuffer sbModelField = new StringBuffer(readFile("gwt/gwt_metodosclasset.txt"));

		List<Field> fields = tabela.getFields();


		// HEAD

		StringBuffer sbAcumulateHead = new StringBuffer();
		// tipo carries over between iterations, and the blob branch leaves it unchanged. Blobs are
		// skipped below, so that carried-over value is never written.
		String tipo = "String";

		for (Field field : fields) {
			String fieldLabel = Util.getFirstCharUpper(field.getNewName());
			String fieldName = field.getNewName();

			StringBuffer sbTempHead = new StringBuffer(sbModelField.toString());
			StringBuffer type = new StringBuffer();

			if ("long".equals(field.getTipo())) {
				tipo = "long";
				// A missing numeric value reads as 0, e.g. field idade gives get("idade")==null?0:
				// ((Long)get("idade")).longValue().
				type.append("  get(\"").append(fieldName).append("\")==null?0: ((Long)get(\"").append(fieldName).append("\")).longValue()");
			} else if ("double".equals(field.getTipo())) {
				tipo = "double";
				type.append("  get(\"").append(fieldName).append("\")==null?0:((Double)get(\"").append(fieldName).append("\")).doubleValue();");
			} else if ("float".equals(field.getTipo())) {
				tipo = "float";
				type.append("  get(\"").append(fieldName).append("\")==null?0: ((Float)get(\"").append(fieldName).append("\")).floatValue()");
			} else if ("int".equals(field.getTipo())) {
				tipo = "int";
				type.append("  get(\"").append(fieldName).append("\")==null?0: ((Integer)get(\"").append(fieldName).append("\")).intValue()");
			} else if ("java.sql.Timestamp".equals(field.getTipo())) { // timestamp
				tipo = "Date";
				// Dates are cast with no default, so a missing date comes back as null.
				type.append(" (Date)get(\"").append(fieldName).append("\")");
			} else if ("java.util.Date".equals(field.getTipo())) { // Data

				tipo = "Date";
				type.append(" (Date)get(\"").append(fieldName).append("\")");
			} else if ("byte[]".equals(field.getTipo())) {
			} else {

				tipo = "String";
				// A missing text value reads as "".
				type.append("  get(\"").append(fieldName).append("\")==null?\"\": (String)get(\"").append(fieldName).append("\")");

			}

			if (!"byte[]".equals(field.getTipo())) {

				replace(sbTempHead, "|TYPE|", tipo);
				replace(sbTempHead, "|TYPE_FIELD|", type.toString());
				replace(sbTempHead, "|FIELDNAME|", fieldName);
				replace(sbTempHead, "|FIELDLABEL|", fieldLabel);
				sbAcumulateHead.append(sbTempHead);
			}
		}

		replace(sb, "|METODOS|", sbAcumulateHead.toString());

		// Saved in a transfer subfolder of the schema folder, with the TGWT suffix.
		saveFile("generateFiles/java/cliente/src/" + pacoteGWT + "/" + getProjeto() + "/" + tabela.getSchema() + "/transfer/", Util.getFirstCharUpper(tabela.getNewName())
				+ "TGWT.java", sb.toString());

	}

	/**
	 * Builds the list screen class. Its |COLUMNHEAD| comes from one gwt_columns.txt fragment per
	 * field, labelled with the field name with its first letter raised.
	 */
	private void createGWTConsult(Table tabela) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_consult.txt"));
		String newName = tabela.getNewName();
		String attribuiteName = Util.getFirstCharLower(newName);
		replace(sb, "|CLASSNAME|", Util.getFirstCharUpper(newName));
		replace(sb, "|ATTRIBUITENAME|", attribuiteName);
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|TABLE_NAME|", tabela.getNewName());
		replace(sb, "|SCHEMA|", tabela.getSchema());
		// Unlike the other screens, the table name is used here as it stands, without lowering its
		// first letter.
		replace(sb, "|PAGENAME|", Util.getFirstCharLower(getProjeto()) + "/" + Util.getFirstCharLower(tabela.getSchema()) + "/" + newName + "/" + newName);
		replace(sb, "|PROJETO|", getProjeto());

		StringBuffer sbModelHead = new StringBuffer(readFile("gwt/gwt_columns.txt"));
		StringBuffer sbModelData = new StringBuffer(readFile("gwt/gwt_columnsread.txt"));

		List<Field> fields = tabela.getFields();

		// HEAD

		StringBuffer sbAcumulateHead = new StringBuffer();

		// DATA
		StringBuffer sbAcumulateData = new StringBuffer();

		int cont = 0;
		for (Field field : fields) {
			// nota que isto é uma simplificacao sem error treatment
			String fieldLabel = Util.getFirstCharUpper(field.getNewName());
			String fieldName = field.getNewName();

			StringBuffer sbTempHead = new StringBuffer(sbModelHead.toString());
			replace(sbTempHead, "|FIELDNAME|", fieldName);
			replace(sbTempHead, "|FIELDLABEL|", fieldLabel);

			StringBuffer sbTempData = new StringBuffer(sbModelData.toString());
			replace(sbTempData, "|ATTRIBUTENAME|", attribuiteName);
			replace(sbTempData, "|FIELDNAME|", fieldName);
			replace(sbTempData, "|FIELDLABEL|", fieldLabel);

			StringBuffer type = new StringBuffer();

			if ("long".equals(field.getTipo())) {
				type.append("long ").append(fieldName).append("=Long.parseLong(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			} else if ("double".equals(field.getTipo())) {
				type.append("double ").append(fieldName).append("=Double.parseDouble(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			} else if ("float".equals(field.getTipo())) {
				type.append("float ").append(fieldName).append("=Float.parseFloat(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			} else if ("int".equals(field.getTipo())) {
				type.append("Integer ").append(fieldName).append("=Integer.parseInt(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			} else if ("java.sql.Timestamp".equals(field.getTipo())) { // timestamp
				type.append("DateTimeFormat dtf").append(cont).append(" = DateTimeFormat.getFormat(\"dd/MM/yyyy HH:mm:ss\");\n");
				type.append("Date ").append(fieldName).append("=dtf").append(cont).append(".parse(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			} else if ("java.util.Date".equals(field.getTipo())) { // Data
				type.append("DateTimeFormat dtf").append(cont).append(" = DateTimeFormat.getFormat(\"dd/MM/yyyy\");\n");
				type.append("Date ").append(fieldName).append("=dtf").append(cont).append(".parse(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			} else if ("byte[]".equals(field.getTipo())) {
				type.append("Object ").append(fieldName).append("= registro.get(\"").append(fieldName).append("\").isString().stringValue()");
			} else {
				type.append("String ").append(fieldName).append("= registro.get(\"").append(fieldName).append("\").isString().stringValue()");
			}

			replace(sbTempData, "|TYPE_ATTRIBE|", type.toString());

			sbAcumulateData.append(sbTempData);
			sbAcumulateHead.append(sbTempHead);
			cont++;
		}
		replace(sbAcumulateData, "|PAGENAME|", newName);
		replace(sbAcumulateData, "|PROJETO|", getProjeto());
		replace(sb, "|COLUMNHEAD|", sbAcumulateHead.toString());

		// Saved next to the insert and update/delete classes in the table's folder, with the
		// ConsultGWT suffix.
		saveFile("generateFiles/java/cliente/src/" + pacoteGWT + "/" + getProjeto() + "/" + tabela.getSchema() + "/" + newName, Util.getFirstCharUpper(tabela.getNewName())
				+ "ConsultGWT.java", sb.toString());

	}

	public String getPacoteGWT() {
		return pacoteGWT;
	}

	/**
	 * Sets both package forms at once. The slash form is kept for paths, and when the value is not
	 * null the dotted form is derived by turning each slash into a dot, e.g. br/com/example/gwt
	 * gives br.com.example.gwt. A null leaves the earlier dotted value in place.
	 */
	public void setPacoteGWT(String pacoteGWT) {
		this.pacoteGWT = pacoteGWT;
		if (pacoteGWT != null) {
			pacoteGWTPonto = pacoteGWT.replaceAll("/", "\\.").replaceAll(pacoteGWT, pacoteGWT);
		}
	}

}
