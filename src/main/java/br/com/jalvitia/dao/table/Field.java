/*
 * Describes one database column for source generation and builds text snippets from its type name
 * (tipo) and member name (newName). getAtributo, getGetSetAtributo and getGetAtributo write Java
 * declarations, accessors and accessor calls. The DotNet methods write the same shapes, with the
 * type converted by Table.getTipoResultSetDotNet. The remaining fields hold key, reference, size
 * and precision metadata, which this class stores but does not use in any snippet.
 */
package br.com.jalvitia.dao.table;

import br.com.jalvitia.dao.Util;

import java.io.Serializable;

public class Field implements Serializable {

	private String nameDb;
	private String tipo;
	private String newName;
	private boolean pk;
	private boolean fk;
	private boolean generateId;
	/**
	 * tableRef and fieldTableRef hold names as text, while tableReference holds a Table object;
	 * each is set on its own, and nothing here keeps them in step.
	 */
	private String tableRef;
	private String fieldTableRef;
	
	private Table table;
	private Table tableReference;
	
	private int size;
	private int precision;
	
	private String typeDataBase;
	private String typeReport;
	

	public Field(String nameDb, String tipo) {
		this.setTipo(tipo);
		this.setNameDb(nameDb);
		// newName starts as the lowercased column name, so "CUSTOMER_ID" becomes "customer_id". A
		// null nameDb throws here, after tipo and nameDb are already set.
		this.setNewName(nameDb.toLowerCase());
	}
	
	public void setNameDb(String nameDb) {
		this.nameDb = nameDb;
	}

	public String getNameDb() {
		return nameDb;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTipo() {
		return tipo;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getNewName() {
		return newName;
	}

	public void setPk(boolean pk) {
		this.pk = pk;
	}

	public boolean isPk() {
		return pk;
	}

	public void setFk(boolean fk) {
		this.fk = fk;
	}

	public boolean isFk() {
		return fk;
	}

	public void setTableRef(String tableRef) {
		this.tableRef = tableRef;
	}

	public String getTableRef() {
		return tableRef;
	}

	public String getAtributo() {

		StringBuffer str = new StringBuffer();
		// Only these three exact type names get a @Conversion line. For example, tipo
		// "java.util.Date" with newName "birth" yields the date annotation followed by "private
		// java.util.Date birth;".
		if("java.sql.Timestamp".equals(tipo)){
			str.append("\t@Conversion(classe=\"br.com.bribevia.convesion.ConvertTimestamp\", format=\"dd/MM/yyyy HH:mm\")\n");
		}else if("java.util.Date".equals(tipo)){
			str.append("\t@Conversion(classe=\"br.com.bribevia.convesion.ConvertDate\", format=\"dd/MM/yyyy\")\n");
		}else if("java.sql.Time".equals(tipo)){
			str.append("\t@Conversion(classe=\"br.com.bribevia.convesion.ConvertTime\", format=\"HH:mm\")\n");
		}
		str.append("\t private ").append(tipo).append(" ").append(newName).append(";\n");
		return str.toString();
	}
	
	public String getAtributoDotNet() {
		
		String tipoDotNet = Table.getTipoResultSetDotNet(tipo);

		StringBuffer str = new StringBuffer();
		str.append("    private ").append(tipoDotNet).append(" ").append(newName).append(";\n");
		return str.toString();
	}

	public String getGetSetAtributo() {

		StringBuffer str = new StringBuffer();
		String name = Util.getFirstCharUpper(newName);
		str.append("\t public void set").append(name).append("(").append(tipo).append(" ").append(newName).append(") {\n");
		str.append("\t\t this.").append(newName).append("=").append(newName).append(";\n\t}\n \n");

		String prefixo = " get";
		// Only the primitive "boolean" gets the "is" prefix; "Boolean" keeps "get". getGetAtributo
		// relies on the same rule.
		if ("boolean".equals(tipo)) {
			prefixo = " is";
		}

		// The prefix carries its own leading space, which separates the return type from the
		// method name.
		str.append("\t public ").append(tipo).append(prefixo).append(name).append("() {\n").append("\t\t return ").append(newName).append(";\n")
				.append(" \t} \n ");

		return str.toString();
	}
	
	public String getGetSetAtributoDotNet() {

		StringBuffer str = new StringBuffer();
		String tipoDotNet = Table.getTipoResultSetDotNet(tipo);
		String name = Util.getFirstCharUpper(newName);
		str.append("    private void set").append(name).append("(").append(tipoDotNet).append(" ").append(newName).append(") {\n");
		str.append("      this.").append(newName).append("=").append(newName).append(";\n    }\n \n");

		String prefixo = " get";

		str.append("    private ").append(tipoDotNet).append(prefixo).append(name).append("() {\n").append("      return ").append(newName).append(";\n")
				.append("    } \n");
		
		// Uses " get" for every type, boolean included, and adds a public property whose get and
		// set call the private methods above.
		str.append("    public ").append(tipoDotNet).append(" ").append(name).append("\n    {\n");
		str.append("      get { return get").append(name).append("();}\n");
		str.append("      set { set").append(name).append("(value);}\n");
		str.append("    }\n");
		

		return str.toString();
	}

	public String getGetAtributo() {
		String name = Util.getFirstCharUpper(newName);
        StringBuffer str = new StringBuffer();
 
		// Must match the prefix chosen in getGetSetAtributo, so that the call text names the
		// getter that method writes.
		if ("boolean".equals(tipo)) {
			str.append("is").append(name).append("()");
		}else{
			str.append("get").append(name).append("()");
		}
        
        return str.toString();
	}
	
	public String getGetAtributoDotNet() {
		// Has no parentheses because the .NET output is read through the property that
		// getGetSetAtributoDotNet writes.
		return Util.getFirstCharUpper(newName);
	}
	
	
	@Override
	public String toString() {
		// The trailing space is part of the returned text.
		return newName+" ";
	}

	public void setGenerateId(boolean generateId) {
		this.generateId = generateId;
	}

	public boolean isGenerateId() {
		return generateId;
	}

	public String getFieldTableRef() {
		return fieldTableRef;
	}

	public void setFieldTableRef(String fieldTableRef) {
		this.fieldTableRef = fieldTableRef;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Table getTableReference() {
		return tableReference;
	}

	public void setTableReference(Table tableReference) {
		this.tableReference = tableReference;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}
	
	public String getTypeDataBase() {
		return typeDataBase;
	}
	
	public void setTypeDataBase(String typeDataBase) {
		this.typeDataBase = typeDataBase;
	}
	
	public String getTypeReport() {
		return typeReport;
	}
	
	public void setTypeReport(String typeReport) {
		this.typeReport = typeReport;
	}
	

}
