/*
 * Generates GWT RPC CRUD source, JSP and web.xml files from table metadata by filling text
 * templates and writing them under generateFiles. Each generator reads a template with readFile,
 * substitutes its |TOKEN| placeholders with replace, and writes the result with saveFile. The
 * per-field helpers expand a small fragment once per field and splice the joined result into one
 * placeholder of the enclosing file. execute drives the run: it runs the parent generation,
 * renames the schema of each table, produces that table's files, and finally builds one web.xml
 * covering every table. The slash path pacoteGWT and its dotted form pacoteGWTPonto, kept in step
 * by setPacoteGWT, and getProjeto() are shared by every generator.
 */
package br.com.jalvitia;

import br.com.jalvitia.dao.Util;
import br.com.jalvitia.dao.table.Field;
import br.com.jalvitia.dao.table.Table;

import java.util.List;

public class GenerateCrudGWTRPC extends GenerateCrudGWT {
	public GenerateCrudGWTRPC() {

	}

	@Override
	public void execute() throws Exception {
		// The parent's generation runs before any table is touched here, so the per-table steps
		// below act on tables the parent has already processed.
		super.execute();
		for (Table table : this.getTables()) {
			// The rename is written into the Table itself, so every generator in this loop, and
			// createWebXML after it, sees "publico" in both package paths and placeholders.
			if ("public".equals(table.getSchema())) {
				table.setSchema("publico");
			}
			// The form type is checked before any file for the table is written.
			super.verifyFormType(table);
			createGWTClassService(table);
			createGWTClassServiceImpl(table);
			createGWTConsult(table);
			createGWTClasseT(table);
			createCadastroGWT(table);
			createUpdateDeleteGWT(table);
			// Constantes.java takes no table data, so each pass rewrites the same file with the
			// same content; with no tables it is not written at all.
			createConstanteGWT();			
		}
		// Runs after the loop so the servlet list covers every table, with their schemas already
		// renamed.
		createWebXML();
	}
	/**
	 * Drops the last dotted segment and keeps the trailing dot. For example, "br.com.app.client"
	 * splits into four parts, the first three are appended, and the result is "br.com.app.". A
	 * name without dots gives "", and null also gives "".
	 */
	public String getPackageModule(String pack){
		if(pack!=null){
			// split takes a regular expression, so the dot is escaped; a bare "." would match
			// every character and leave no parts.
			String[] p = pack.split("\\.");
			StringBuffer  packageModule = new StringBuffer();
			for (int i = 0; i < p.length-1; i++) {
				packageModule.append(p[i]).append(".");				
			}
			return packageModule.toString();
		}
		return "";
	}
	@Override
	public void createWebXML() throws Exception{
		StringBuffer sbServletAppend = new StringBuffer();
		for (Table table : getTables()) {
			// The servlet template is re-read for every table so each table's placeholders are
			// filled in a fresh copy rather than in text already filled for an earlier table.
			StringBuffer sbServlet = new StringBuffer(readFile("gwtrpc/gwt_webxml_servlet.txt"));
			String packageModule = getPackageModule(pacoteGWTPonto);
			replace(sbServlet, "|PACKAGE|", pacoteGWTPonto);
			replace(sbServlet, "|PACKAGE_MODULE|", packageModule);
			replace(sbServlet, "|TABLE_NAME|", table.getNewName());
			replace(sbServlet, "|PROJETO|", getProjeto());
			replace(sbServlet, "|SCHEMA|", table.getSchema());
			String newName = Util.getFirstCharUpper(table.getNewName());
			String pageName = Util.getFirstCharLower(table.getNewName());
			replace(sbServlet, "|CLASSNAME|", newName);
			// Builds a four-part page path. Project "Loja", schema "publico" and table "cliente"
			// give "loja/publico/cliente/cliente".
			replace(sbServlet, "|PAGENAME|", Util.getFirstCharLower(getProjeto())+"/"+Util.getFirstCharLower(table.getSchema())+"/"+pageName+"/"+pageName);
			String classT = (Util.getFirstCharLower(table.getNewName()) + "T");
			replace(sbServlet, "|CLASST|", classT);				
			replace(sbServlet, "|ATTRIBUTENAME|", table.getNewName());
			// One more than the number of fields: a table with 5 fields gets "6".
			replace(sbServlet, "|FIELD_COUNT|", String.valueOf(table.getFields().size()+1));
			// The filled servlet entries are joined with a line break plus indentation before
			// being placed into |SERVLETS| of the outer template.
			sbServletAppend.append(sbServlet).append("\n\r    ");
		}		
		StringBuffer sb = new StringBuffer(readFile("gwtrpc/gwt_webxml.txt"));
		replace(sb,"|SERVLETS|", sbServletAppend.toString());
		saveFile("generateFiles/java/cliente/src", "web.xml", sb.toString());
	}
	/**
	 * Overridden with an empty body, so calling it on this class writes no DAO file.
	 */
	@Override
	public void createGWTClassDAO(Table table) throws Exception {			
	}
	
	private void createConstanteGWT() throws Exception{
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_constante.txt"));
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		saveFile("generateFiles/java/cliente/src/"+pacoteGWT, "Constantes.java", sb.toString());
	}
	
	/**
	 * Table-wide placeholders are filled first. Then each of the five per-field helpers fills its
	 * own placeholder in the order shown, and the result is saved as <Name>UpdateDeleteGWT.java in
	 * the folder for project, schema and table.
	 */
	private void createUpdateDeleteGWT(Table table) throws Exception{
		StringBuffer sb = new StringBuffer(readFile("gwtrpc/gwt_updatedelete.txt"));
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|TABLE_NAME|", table.getNewName());
		replace(sb, "|PROJETO|", getProjeto());
		replace(sb, "|SCHEMA|", table.getSchema());
		String newName = Util.getFirstCharUpper(table.getNewName());
		String pageName = Util.getFirstCharLower(table.getNewName());
		replace(sb, "|CLASSNAME|", newName);
		replace(sb, "|PAGENAME|", Util.getFirstCharLower(getProjeto())+"/"+Util.getFirstCharLower(table.getSchema())+"/"+pageName+"/"+pageName);
		String classT = (Util.getFirstCharLower(table.getNewName()) + "T");
		replace(sb, "|CLASST|", classT);	
		replace(sb, "|ATTRIBUTENAME|", table.getNewName());
		replace(sb, "|FIELD_COUNT|", String.valueOf(table.getFields().size()+1));		
		insertAttributeClassGWT(sb, table);	
		insertAttributeDisplayGWT(sb, table);
		insertAttributeHashGWT(sb, table);
		readJsonUpdateDelete(sb, table);
		insertAttributeLoadGWT(sb, table);
		
		saveFile("generateFiles/java/cliente/src/"+pacoteGWT+"/"+getProjeto()+"/"+table.getSchema()+"/"+table.getNewName(), Util.getFirstCharUpper(table.getNewName())+"UpdateDeleteGWT.java", sb.toString());
	}
	/**
	 * For each field, fills a read fragment with a declared type and a parser prefix that match
	 * the field's Java type, and places the joined fragments into |READ_DATA|.
	 */
	private void readJsonUpdateDelete(StringBuffer sb, Table table) throws Exception{
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_readupdatedelete.txt"));
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulate = new StringBuffer();
		 
		
		// cont counts every field, not only date fields, which gives each date field a formatter
		// variable with its own name. If the third field is a Timestamp it uses dtf2, and a Date
		// in fifth position uses dtf4.
		int cont = 0;
		for (Field field : fields) {			
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());
			String fieldName =field.getNewName(); 
			replace(sbTemp,"|FIELDNAME|", fieldName);
			replace(sbTemp,"|FIELDLABEL|", Util.getFirstCharUpper(fieldName));
			replace(sbTemp,"|ATTRIBUTENAME|", table.getNewName());
			String type = "String";
			String parser = " ";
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
				// For date fields the "type" text opens with the formatter declaration and a
				// newline, so the |TYPE| slot emits both the formatter and the java.util.Date
				// declaration, and the parser calls that same formatter.
				parser = "dtf"+cont+".parse"; 
				type = "DateTimeFormat dtf"+cont+" = DateTimeFormat.getFormat(\"dd/MM/yyyy HH:mm\");\n"+  
				"java.util.Date ";
			} else if ("java.util.Date".equals(field.getTipo())) {
				parser = "dtf"+cont+".parse"; 
				type =  "DateTimeFormat dtf"+cont+" = DateTimeFormat.getFormat(\"dd/MM/yyyy\");\n"+  
				"java.util.Date ";

			} else if ("byte[]".equals(field.getTipo())) {
				parser = "  ";
				type =  "Object ";				
			} else {
				parser = "  ";
				type =  "String";					
			}
			replace(sbTemp,"|TYPE|", type);
			replace(sbTemp,"|PARSER|", parser);
			
			sbAcumulate.append(sbTemp);
			cont++;
		}
				
		replace(sb,"|READ_DATA|",sbAcumulate.toString());
		
	}
	
	/**
	 * Fills the same table-wide placeholders as the update/delete form and runs only the
	 * declaration, display and hash helpers, then saves <Name>InsertGWT.java.
	 */
	private void createCadastroGWT(Table table) throws Exception{
		StringBuffer sb = new StringBuffer(readFile("gwtrpc/gwt_insert.txt"));
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|TABLE_NAME|", table.getNewName());

		String newName = Util.getFirstCharUpper(table.getNewName());
		String pageName = Util.getFirstCharLower(table.getNewName());
		replace(sb, "|CLASSNAME|", newName);
		replace(sb, "|ATTRIBUTENAME|", table.getNewName());
		replace(sb, "|SCHEMA|", table.getSchema());
		replace(sb, "|PROJETO|", getProjeto());
		replace(sb, "|PAGENAME|", Util.getFirstCharLower(getProjeto())+"/"+Util.getFirstCharLower(table.getSchema())+"/"+pageName+"/"+pageName);
		String classT = (Util.getFirstCharLower(table.getNewName()) + "T");
		replace(sb, "|CLASST|", classT);			
		replace(sb, "|FIELD_COUNT|", String.valueOf(table.getFields().size()+1));
		insertAttributeClassGWT(sb, table);	
		insertAttributeDisplayGWT(sb, table);
		insertAttributeHashGWT(sb, table);
		
		saveFile("generateFiles/java/cliente/src/"+pacoteGWT+"/"+getProjeto()+"/"+table.getSchema()+"/"+table.getNewName(), Util.getFirstCharUpper(table.getNewName())+"InsertGWT.java", sb.toString());
	}
	/**
	 * Builds the fragments that load stored values into the form fields and fills |LOADHASH| with
	 * them.
	 */
	private void insertAttributeLoadGWT(StringBuffer sb, Table table)throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_fieldload.txt"));
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulate = new StringBuffer();
		for (Field field : fields) {
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());			
			String fieldName =field.getNewName();
			String classT = Util.getFirstCharLower(table.getNewName()) + "T";
			replace(sbTemp,"|CLASST|", classT);
			replace(sbTemp,"|ATTRIBUTENAME|", table.getNewName());
			
			String value = "";
			// Numeric types get ` + ""` appended so the loaded value becomes a String; every other
			// type gets an empty suffix and is used as it is.
			if ("long".equals(field.getTipo())) {
				value = " + \"\"";				
			} else if ("double".equals(field.getTipo())) {
				value = " + \"\"";
			} else if ("float".equals(field.getTipo())) {
				value = " + \"\"";
			} else if ("int".equals(field.getTipo())) {
				value = " + \"\""; 
			} 		
			replace(sbTemp,"|FIELDNAME|", fieldName);
			replace(sbTemp,"|FIELDLABEL|", Util.getFirstCharUpper(fieldName));
			replace(sbTemp,"|VALUE|", value);
			sbAcumulate.append(sbTemp);			
		}
		replace(sb,"|LOADHASH|", sbAcumulate.toString());		
	}
	/**
	 * Builds the fragments that put form values into the transfer object and fills |INSERTHASH|
	 * with them.
	 */
	private void insertAttributeHashGWT(StringBuffer sb, Table table)	throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_fieldinsert.txt"));
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulate = new StringBuffer();
		int cont = 0;
		for (Field field : fields) {
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());			
			String fieldName =field.getNewName(); 
			String classT = Util.getFirstCharLower(table.getNewName()) + "T";
			replace(sbTemp,"|CLASST|", classT);
			replace(sbTemp,"|ATTRIBUTENAME|", table.getNewName());
			replace(sbTemp,"|FIELDLABEL|", Util.getFirstCharUpper(fieldName));
			replace(sbTemp,"|FIELDNAME|", fieldName); 
			String parser = "";
			String type = "";
			String fimParser = "";
			// Only |PARSER| and |FIMPARSER| reach the fragment. The four numeric types wrap the
			// value in a parse call, for example " Long.parseLong(" and ")", while every other
			// type leaves both empty so the value passes through unchanged.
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
				type = "DateTimeFormat dtf"+cont+" = DateTimeFormat.getFormat(\"dd/MM/yyyy HH:mm\");\n"+  
				"java.util.Date ";
				fimParser = "";
			} else if ("java.util.Date".equals(field.getTipo())) {
				parser = "";
				fimParser = "";
				type = "DateTimeFormat dtf"+cont+" = DateTimeFormat.getFormat(\"dd/MM/yyyy\");\n"+  
				"java.util.Date ";
			} else if ("byte[]".equals(field.getTipo())) {
				type =  "Object ";
			}else {
				type =  "String";					
			} 
			replace(sbTemp,"|PARSER|", parser);
			replace(sbTemp,"|FIMPARSER|", fimParser);
			sbAcumulate.append(sbTemp);			
		}
		replace(sb,"|INSERTHASH|", sbAcumulate.toString());
	}
	/**
	 * Emits one grid fragment per field and fills |GRID_COMPONENTS| with them.
	 */
	private void insertAttributeDisplayGWT(StringBuffer sb, Table table)throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_insertdisplay.txt"));
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulate = new StringBuffer();
		int cont = 0;
		for (Field field : fields) {
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());			
			String fieldName =field.getNewName(); 			
			// Rows are numbered from 0 in field order; the post-increment makes the first field
			// row 0 and the next row 1.
			replace(sbTemp,"|ROW|", String.valueOf(cont++));
			replace(sbTemp,"|FIELDNAME|", fieldName); 
			// The field's size becomes the widget size in the fragment.
			replace(sbTemp,"|FIELDSIZE|", field.getSize()+"");
			sbAcumulate.append(sbTemp);			
		}
		replace(sb,"|GRID_COMPONENTS|", sbAcumulate.toString());
	}
	
	/**
	 * Builds two fragments per field, a component declaration and a clear statement, and fills
	 * |ATTRIBUTES| and |CLEARFIELDS| respectively.
	 */
	private void insertAttributeClassGWT(StringBuffer sb, Table table) throws Exception {
		StringBuffer sbModel = new StringBuffer(readFile("gwt/gwt_attribute.txt"));
		StringBuffer sbModelClear = new StringBuffer(readFile("gwt/gwt_fieldclear.txt"));
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulate = new StringBuffer();
		StringBuffer sbClear = new StringBuffer();
		for (Field field : fields) {
			StringBuffer sbTemp = new StringBuffer(sbModel.toString());	
			StringBuffer sbTempClear = new StringBuffer(sbModelClear.toString());	
			String fieldName =field.getNewName(); 
			String componente = "EasyTextField<String>";
			replace(sbTemp,"|FIELDNAME|", fieldName);
			replace(sbTempClear,"|FIELDNAME|", fieldName);
			replace(sbTempClear,"|FIELDLABEL|", Util.getFirstCharUpper(fieldName));
			String value = "\"\"";
			// Timestamp and Date fields get a DateField cleared to null. Every other type gets
			// EasyTextField<String> cleared to "".
			if ("java.sql.Timestamp".equals(field.getTipo())||"java.util.Date".equals(field.getTipo())) {
				componente = "DateField";
				value = "null";
			} 		
			replace(sbTemp,"|COMPONENTE|", componente);
			replace(sbTempClear,"|COMPONENTE|", componente);
			replace(sbTempClear,"|ATTRIBUTENAME|",table.getNewName());	
			replace(sbTempClear,"|VALUE|",value);	
			sbAcumulate.append(sbTemp);	
			sbClear.append(sbTempClear);
		}
		replace(sb,"|ATTRIBUTES|", sbAcumulate.toString());
		replace(sb,"|CLEARFIELDS|", sbClear.toString());
	}
	/**
	 * Fills a JSP that binds a bean with id <name>JB to <packages>.jb.<Name>InsertJB, and saves it
	 * under servidor/web/<projeto>/<schema>/<name>.
	 */
	private void createJSPInsertGWT(Table table)throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_jsp_insert.txt"));
		String newName = table.getNewName();
		replace(sb, "|ID|", newName+"JB");
		replace(sb, "|CLASSNAME|", table.getPackages()+".jb."+Util.getFirstCharUpper(newName)+"InsertJB");
		replace(sb, "|PAGENAME|", newName);
		replace(sb, "|PROJETO|", getProjeto());
		
		saveFile("generateFiles/java/servidor/web/"+getProjeto()+"/"+table.getSchema()+"/"+newName, table.getNewName()+"InsertGWT.jsp", sb.toString());
	}
	/**
	 * Fills the update/delete JSP with the bean settings and one data cell per field, then saves
	 * it next to the insert JSP.
	 */
	private void createJSPUpdateDeleteGWT(Table table)throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_jsp_updatedelete.txt"));
		String newName = table.getNewName();
		replace(sb, "|ID|", newName+"JB");
		replace(sb, "|TABLENAME|", newName);
		replace(sb, "|CLASSNAME|", table.getPackages()+".jb."+Util.getFirstCharUpper(newName)+"UpdateDeleteJB");
		replace(sb, "|PAGENAME|", newName);
		replace(sb, "|PROJETO|", getProjeto());
		
		StringBuffer sbModelData = new StringBuffer(readFile("gwt/gwt_columnsdata.txt"));
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulateData = new StringBuffer();
		for (Field field : fields) {
			String fieldName =field.getNewName();
			
			StringBuffer sbTempData = new StringBuffer(sbModelData.toString());
			replace(sbTempData, "|FIELDNAME|", fieldName);
			// Values are read through the bean's transfer object; for table "cliente" and field
			// "nome" the expression is ${clienteJB.clienteT.nome}.
			String idJB = table.getNewName()+"JB."+table.getNewName()+"T.";
			if ("java.sql.Timestamp".equals(field.getTipo())) {
				// Timestamps are shown with fmt:formatDate including hours and minutes, Dates with
				// the day only.
				String fmt = "<fmt:formatDate value=\"${"+idJB+fieldName+"}\" pattern=\"dd/MM/yyyy HH:mm\"/>";
				replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("java.util.Date".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate value=\"${"+idJB+fieldName+"}\" pattern=\"dd/MM/yyyy\"/>";
				replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("byte[]".equals(field.getTipo())) {
				// byte[] columns show the literal text IMAGEM instead of their value.
				replace(sbTempData, "|FIELDVALUE|", "IMAGEM");
			} else {
				String value = "${"+idJB+fieldName+"}";
				replace(sbTempData, "|FIELDVALUE|", value);						
			}  
			sbAcumulateData.append(sbTempData).append(" ,");
		}
		// end marker so the trailing separator can be stripped
		sbAcumulateData.append(";-");
		// With fields A and B the text is "A ,B ,;-", and replacing ",;-" with a space gives "A ,B
		// ". With no fields the text is just ";-", which has no ",;-" and is inserted as it is.
		replace(sb, "|COLUMNDATA|", sbAcumulateData.toString().replaceAll(",;-", " "));
		replace(sb, "|SCHEMA|", table.getSchema());
		
		saveFile("generateFiles/java/servidor/web/"+getProjeto()+"/"+table.getSchema()+"/"+newName, table.getNewName()+"UpdateDeleteGWT.jsp", sb.toString());
	}
	
	/**
	 * Same construction as the update/delete JSP, but each cell reads from ${item.<field>} rather
	 * than from the bean, and the file is saved as <name>ConsultGWT.java's JSP counterpart,
	 * <name>ConsultGWT.jsp.
	 */
	private void createJSPConsultGWT(Table table)throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwt/gwt_jsp_consult.txt"));
		String newName = table.getNewName();
		replace(sb, "|ID|", newName+"JB");
		replace(sb, "|CLASSNAME|", table.getPackages()+".jb."+Util.getFirstCharUpper(newName)+"ConsultJB");
		replace(sb, "|PAGENAME|", newName);
		replace(sb, "|PROJETO|", getProjeto());
		
		StringBuffer sbModelData = new StringBuffer(readFile("gwt/gwt_columnsdata.txt"));
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulateData = new StringBuffer();
		for (Field field : fields) {
			String fieldName =field.getNewName();
			
			StringBuffer sbTempData = new StringBuffer(sbModelData.toString());
			replace(sbTempData, "|FIELDNAME|", fieldName);
			 if ("java.sql.Timestamp".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate value=\"${item."+fieldName+"}\" pattern=\"dd/MM/yyyy HH:mm\"/>";
				replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("java.util.Date".equals(field.getTipo())) {
				String fmt = "<fmt:formatDate value=\"${item."+fieldName+"}\" pattern=\"dd/MM/yyyy\"/>";
				replace(sbTempData, "|FIELDVALUE|", fmt);
			} else if ("byte[]".equals(field.getTipo())) {
				replace(sbTempData, "|FIELDVALUE|", "IMAGEM");
			} else {
				String value = "${item."+fieldName+"}";
				replace(sbTempData, "|FIELDVALUE|", value);						
			}   
			sbAcumulateData.append(sbTempData).append(" ,");
		}
		// end marker so the trailing separator can be stripped
		sbAcumulateData.append(";-");
		replace(sb, "|COLUMNDATA|", sbAcumulateData.toString().replaceAll(",;-", " "));
		replace(sb, "|SCHEMA|", table.getSchema());
		
		saveFile("generateFiles/java/servidor/web/"+getProjeto()+"/"+table.getSchema()+"/"+newName, table.getNewName()+"ConsultGWT.jsp", sb.toString());
	}
	
	/**
	 * Fills the synchronous and async service interface templates with identical values and saves
	 * both under the service folder of the table's project and schema.
	 */
	private void createGWTClassService(Table table)throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwtrpc/gwt_classeservice.txt"));
		StringBuffer sbAsync = new StringBuffer(readFile("gwtrpc/gwt_classeserviceasync.txt"));
		String newName = table.getNewName();
		String attribuiteName = Util.getFirstCharLower(newName);
		replace(sb, "|CLASSNAME|", Util.getFirstCharUpper(newName));
		// These two templates take the |ATTRIBUITENAME| spelling, while createGWTClassServiceImpl
		// fills |ATTRIBUTENAME|; each template is filled only with the spelling passed here.
		replace(sb, "|ATTRIBUITENAME|", attribuiteName);
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|SCHEMA|", table.getSchema());
		replace(sb, "|PROJETO|", getProjeto());
		replace(sbAsync, "|CLASSNAME|", Util.getFirstCharUpper(newName));
		replace(sbAsync, "|ATTRIBUITENAME|", attribuiteName);
		replace(sbAsync, "|PACKAGE|", pacoteGWTPonto);
		replace(sbAsync, "|SCHEMA|", table.getSchema());	
		replace(sbAsync, "|PROJETO|", getProjeto());
		
		saveFile("generateFiles/java/cliente/src/"+pacoteGWT+"/"+getProjeto()+"/"+table.getSchema()+"/service/", Util.getFirstCharUpper(table.getNewName())+"Service.java", 
				sb.toString());
		saveFile("generateFiles/java/cliente/src/"+pacoteGWT+"/"+getProjeto()+"/"+table.getSchema()+"/service/", Util.getFirstCharUpper(table.getNewName())+"ServiceAsync.java", 
				sbAsync.toString());
	}
	
	private void createGWTClassServiceImpl(Table table)throws Exception {
		StringBuffer sbImpl = new StringBuffer(readFile("gwtrpc/gwt_classeserviceimpl.txt"));
		
		String newName = table.getNewName();
		String attribuiteName = Util.getFirstCharLower(newName);
		replace(sbImpl, "|CLASSNAME|", Util.getFirstCharUpper(newName));
		replace(sbImpl, "|ATTRIBUTENAME|", attribuiteName);
		// The implementation's |PACKAGE| gets the parent package with a trailing dot, such as
		// "br.com.app." for "br.com.app.client", not the client package itself.
		String packageModule = getPackageModule(pacoteGWTPonto);
		replace(sbImpl, "|PACKAGE|", packageModule);
		replace(sbImpl, "|SCHEMA|", table.getSchema());
		replace(sbImpl, "|PROJETO|", getProjeto());
		// Removes every "/client" from the path, so "br/com/app/client" becomes "br/com/app" and
		// the file goes under br/com/app/server/<projeto>/<schema>/Service/.
		String pacoteGWTServer = pacoteGWT.replace("/client", "");
		
		saveFile("generateFiles/java/cliente/src/"+pacoteGWTServer+"/server/"+getProjeto()+"/"+table.getSchema()+"/Service/", Util.getFirstCharUpper(table.getNewName())+"serviceImpl.java", 
				sbImpl.toString());
	}
	
	@Override
	public void createGWTClasseT(Table table)throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwtrpc/gwt_classet.txt"));
		String newName = table.getNewName();
		String attribuiteName = Util.getFirstCharLower(newName);
		replace(sb, "|CLASSNAME|", Util.getFirstCharUpper(newName));
		replace(sb, "|ATTRIBUITENAME|", attribuiteName);
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|SCHEMA|", table.getSchema());			
		replace(sb, "|PROJETO|", getProjeto());
		StringBuffer sbNameFieldConst = new StringBuffer(readFile("gwtrpc/gwt_constantesclasset.txt"));
		StringBuffer sbModelField = new StringBuffer(readFile("gwtrpc/gwt_metodosclasset.txt"));
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulateHead = new StringBuffer();
		StringBuffer sbConstants = new StringBuffer();
		String tipo = "String";
		for (Field field : fields) {
			String fieldLabel = Util.getFirstCharUpper(field.getNewName()); 
			// A field named "dataNasc" gives the label "DataNasc" and the constant name
			// "DATANASC".
			String fieldLabelCONST = fieldLabel.toUpperCase(); 
			String fieldName =field.getNewName(); 
			StringBuffer sbTempHead = new StringBuffer(sbModelField.toString());
			StringBuffer type = new StringBuffer();
			
			// The StringBuffer constructor copies the constant template, so each field is filled
			// in its own buffer and the template stays intact.
			StringBuffer strConstant = new StringBuffer(sbNameFieldConst);
			
			replace(strConstant, "|FIELDLABEL|", fieldLabelCONST);
			replace(strConstant, "|FIELDNAME|", fieldName);
			// Constants are emitted for every field, byte[] included, before the type check below.
			sbConstants.append("  ").append(strConstant);
			
			// Numeric getters return 0 when the stored value is null and otherwise unbox the
			// wrapper; String getters return "" on null.
			if ("long".equals(field.getTipo())) {
				tipo = "long";
				type.append("  get("+fieldLabelCONST+")==null?0: ((Long)get("+fieldLabelCONST+")).longValue()");
			} else if ("double".equals(field.getTipo())) {
				tipo = "double";
				type.append("  get("+fieldLabelCONST+")==null?0:((Double)get("+fieldLabelCONST+")).doubleValue();");
			} else if ("float".equals(field.getTipo())) {
				tipo = "float";
				type.append("  get("+fieldLabelCONST+")==null?0: ((Float)get("+fieldLabelCONST+")).floatValue()");
			} else if ("int".equals(field.getTipo())) {
				tipo = "int";
				type.append("  get("+fieldLabelCONST+")==null?0: ((Integer)get("+fieldLabelCONST+")).intValue()");
			}else if ("java.sql.Timestamp".equals(field.getTipo())) {
				tipo = "Date";
				// Date values are cast directly, so a missing value comes back as null.
				type.append(" (Date)get("+fieldLabelCONST+")");
			}else if ("java.util.Date".equals(field.getTipo())) {
				tipo = "Date";
				type.append(" (Date)get("+fieldLabelCONST+")");
			}else if ("byte[]".equals(field.getTipo())) {
			}else {
				tipo = "String";
				type.append("  get("+fieldLabelCONST+")==null?\"\": (String)get("+fieldLabelCONST+")");
			} 
			// byte[] fields get no accessor, and tipo keeps the previous field's value for them,
			// which is never used because this branch skips them.
			if (!"byte[]".equals(field.getTipo())) { 
				replace(sbTempHead, "|TYPE|", tipo); 
				replace(sbTempHead, "|TYPE_FIELD|", type.toString());					
				replace(sbTempHead, "|FIELDNAME|", fieldName);
				replace(sbTempHead, "|FIELDLABEL|", fieldLabel);
				replace(sbTempHead, "|FIELDNAMECONST|", fieldLabelCONST);				
				sbAcumulateHead.append(sbTempHead);
			}
		}
		replace(sb, "|CONSTANTES|", sbConstants.toString());
		replace(sb, "|METODOS|", sbAcumulateHead.toString());
		saveFile("generateFiles/java/cliente/src/"+pacoteGWT+"/"+getProjeto()+"/"+table.getSchema()+"/transfer/", Util.getFirstCharUpper(table.getNewName())+"T.java", sb.toString());
	}
	/**
	 * Builds the consult screen: one column-head fragment and one row-read fragment per field. The
	 * joined heads fill |COLUMNHEAD|, and the file is saved as <Name>ConsultGWT.java.
	 */
	private void createGWTConsult(Table table)throws Exception {
		StringBuffer sb = new StringBuffer(readFile("gwtrpc/gwt_consult.txt"));
		String newName = table.getNewName();
		String attribuiteName = Util.getFirstCharLower(newName);
		replace(sb, "|CLASSNAME|", Util.getFirstCharUpper(newName));
		replace(sb, "|ATTRIBUITENAME|", attribuiteName);
		replace(sb, "|PACKAGE|", pacoteGWTPonto);
		replace(sb, "|TABLE_NAME|", table.getNewName());
		replace(sb, "|SCHEMA|", table.getSchema());
		// Unlike the forms, the last two path parts use the table name unchanged, so table
		// "Cliente" ends in "/Cliente/Cliente".
		replace(sb, "|PAGENAME|", Util.getFirstCharLower(getProjeto())+"/"+Util.getFirstCharLower(table.getSchema())+"/"+newName+"/"+newName);
		replace(sb, "|PROJETO|", getProjeto());
		
		StringBuffer sbModelHead = new StringBuffer(readFile("gwt/gwt_columns.txt"));
		StringBuffer sbModelData = new StringBuffer(readFile("gwt/gwt_columnsread.txt"));
		
		List<Field> fields = table.getFields();
		StringBuffer sbAcumulateHead = new StringBuffer();
		StringBuffer sbAcumulateData = new StringBuffer();
		// cont numbers the formatter variables here as in readJsonUpdateDelete, so each date
		// column declares its own dtfN.
		int cont = 0;
		for (Field field : fields) {
			String fieldLabel = Util.getFirstCharUpper(field.getNewName());
			String fieldName =field.getNewName();
			
			StringBuffer sbTempHead = new StringBuffer(sbModelHead.toString());
			replace(sbTempHead,"|FIELDNAME|", fieldName);
			replace(sbTempHead,"|FIELDLABEL|", fieldLabel);
			
			StringBuffer sbTempData = new StringBuffer(sbModelData.toString());			
			replace(sbTempData, "|ATTRIBUTENAME|", attribuiteName);
			replace(sbTempData, "|FIELDNAME|", fieldName);
			replace(sbTempData, "|FIELDLABEL|", fieldLabel);
			
			
			StringBuffer type = new StringBuffer();
			if ("long".equals(field.getTipo())) {
				// Each row value is read as a JSON string through
				// registro.get(name).isString().stringValue() and then parsed to the field's type;
				// int fields are declared as Integer.
				type.append("long "+fieldName+"=Long.parseLong(registro.get(\"").append(fieldName).append("\").isString().stringValue())"); 
			} else if ("double".equals(field.getTipo())) {
				type.append("double "+fieldName+"=Double.parseDouble(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			} else if ("float".equals(field.getTipo())) {
				type.append("float "+fieldName+"=Float.parseFloat(registro.get(\"").append(fieldName).append("\").isString().stringValue())"); 
			} else if ("int".equals(field.getTipo())) {
				type.append("Integer "+fieldName+"=Integer.parseInt(registro.get(\"").append(fieldName).append("\").isString().stringValue())"); 
			}else if ("java.sql.Timestamp".equals(field.getTipo())) {
				// Timestamp columns here parse with seconds included, "dd/MM/yyyy HH:mm:ss", while
				// the update/delete form uses "dd/MM/yyyy HH:mm".
				type.append("DateTimeFormat dtf"+cont+" = DateTimeFormat.getFormat(\"dd/MM/yyyy HH:mm:ss\");\n");
				type.append("Date ").append(fieldName).append("=dtf"+cont+".parse(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			}else if ("java.util.Date".equals(field.getTipo())) {
				type.append("DateTimeFormat dtf"+cont+" = DateTimeFormat.getFormat(\"dd/MM/yyyy\");\n");
				type.append("Date ").append(fieldName).append("=dtf"+cont+".parse(registro.get(\"").append(fieldName).append("\").isString().stringValue())");
			}else if ("byte[]".equals(field.getTipo())) {
				type.append("Object ").append(fieldName).append("= registro.get(\"").append(fieldName).append("\").isString().stringValue()");
			}else {
				type.append("String ").append(fieldName).append("= registro.get(\"").append(fieldName).append("\").isString().stringValue()");
			}
			replace(sbTempData, "|TYPE_ATTRIBE|", type.toString()); 
			sbAcumulateData.append(sbTempData);
			sbAcumulateHead.append(sbTempHead);
			cont++;
		}
		replace(sbAcumulateData, "|PAGENAME|",newName);
		replace(sbAcumulateData, "|PROJETO|", getProjeto());
		replace(sb,"|COLUMNHEAD|", sbAcumulateHead.toString());
		
		saveFile("generateFiles/java/cliente/src/"+pacoteGWT+"/"+getProjeto()+"/"+table.getSchema()+"/"+newName, 
				Util.getFirstCharUpper(table.getNewName())+"ConsultGWT.java", sb.toString());	
	}
	
	@Override
	public String getPacoteGWT() {
		return pacoteGWT;
	}

	@Override
	public void setPacoteGWT(String pacoteGWT) {
		this.pacoteGWT = pacoteGWT;
		// A null path leaves pacoteGWTPonto at its previous value.
		if(pacoteGWT!=null)
			pacoteGWTPonto = pacoteGWT.replaceAll("/", "\\.").replaceAll(pacoteGWT, pacoteGWT);
	}
}
