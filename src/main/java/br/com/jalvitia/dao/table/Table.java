/*
 * Holds a schema table's fields and turns them into source text: Java and C# transfer classes, and
 * Java and C# DAO classes. Both DAO generators build a DaoSql. It walks the fields once for column
 * lists, placeholders and bound values, then walks getFieldsKey for the where clause, so each
 * placeholder and its value come out in the same order. Per-type conversion comes from getValueSql
 * and getValueJava for Java, and from getTipoResultSetDotNet and getValueDotNet for C#. The
 * generated Java DAO reads rows by column name; the C# one reads by position in select-list order.
 */
package br.com.jalvitia.dao.table;

import br.com.jalvitia.dao.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of the schema with its fields. newName starts as the lower-case name, as in Field, and
 * packages is the Java package the user gave for the generated classes.
 */
public class Table implements Serializable {

	private String name;
	private String schema;
	private String newName;
	private String packages;
	private List<Field> fields = new ArrayList<Field>();

	public Table(String name, String schema) {
		this.name = name;
		this.schema = schema;
		// The generators capitalise only the first letter of newName, so a table CLIENTE gives
		// newName cliente and the classes ClienteT and ClienteDAO.
		this.newName = name.toLowerCase();
	}

	public String getName() {
		return name;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getNewName() {
		return newName;
	}

	public String getPackages() {
		return packages;
	}

	public void setPackages(String packages) {
		this.packages = packages;
	}

	public List<Field> getFields() {
		return fields;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The fields that name a row: the primary key, or every field but byte[] ones when the table
	 * has none.
	 */
	public List<Field> getFieldsKey() {
		// Primary-key fields come first. For example, fields id int, foto byte[] and nome String
		// with no key give id and nome. An empty field list, or one of only byte[] fields, gives
		// an empty list.
		List<Field> keys = new ArrayList<Field>();
		for (Field field : fields) {
			if (field.isPk()) {
				keys.add(field);
			}
		}
		if (keys.isEmpty()) {
			for (Field field : fields) {
				if (!"byte[]".equals(field.getTipo())) {
					keys.add(field);
				}
			}
		}
		return keys;
	}

	/**
	 * The table's name in SQL, qualified by its schema when it has one.
	 */
	private String getNameSql() {
		// Schema vendas and name cliente give vendas.cliente. A null or zero-length schema gives
		// cliente alone.
		return schema == null || schema.length() == 0 ? name : schema + "." + name;
	}

	/**
	 * The Java DAO <NewName>DAO in <pacote>.server.dao. pacoteGWT, projeto and tables are not
	 * needed by it.
	 */
	public String getClasseDAO(String pacote, String pacoteGWT, String projeto, List<Table> tables) {
		String className = Util.getFirstCharUpper(newName);
		String classT = className + "T";
		// With false, each bound value is a Java getter expression passed through getValueSql
		// rather than a C# property.
		DaoSql sql = new DaoSql(false);
		StringBuffer read = new StringBuffer();
		for (Field field : fields) {
			// For a String field nome this emits a row.getColumn call on nome's database name,
			// then a setNome call with the conversion from getValueJava.
			read.append("\t\t\tv = row.getColumn(\"").append(field.getNameDb()).append("\");\n");
			read.append("\t\t\tt.set").append(Util.getFirstCharUpper(field.getNewName())).append("(")
					.append(getValueJava(field.getTipo())).append(");\n");
		}

		StringBuffer str = new StringBuffer();
		str.append("package ").append(pacote).append(".server.dao;\n\n");
		str.append("import br.com.bribevia.database.DataSet;\n");
		str.append("import br.com.bribevia.database.RowDS;\n");
		str.append("import br.com.jalvitia.dao.ObjectDAO;\n");
		str.append("import ").append(pacote).append(".transfer.").append(classT).append(";\n\n");
		str.append("import java.util.ArrayList;\n");
		str.append("import java.util.List;\n\n");
		str.append("/**\n * Reads and writes the rows of ").append(getNameSql()).append(".\n */\n");
		str.append("public class ").append(className).append("DAO extends ObjectDAO {\n\n");
		// getAll uses SELECT as it stands, and find appends the key where clause, so both read
		// columns in the same field order.
		str.append("\tprivate static final String SELECT = \"select ").append(sql.columns).append(" from ")
				.append(getNameSql()).append("\";\n\n");
		str.append("\tpublic List<").append(classT).append("> getAll() throws Exception {\n");
		str.append("\t\treturn read(executeQuery(SELECT, null));\n\t}\n\n");
		// The key fields become typed parameters. A single int key id gives find(int id), the
		// clause id = ? and the array { id }.
		str.append("\tpublic ").append(classT).append(" find(").append(sql.keyParameters).append(") throws Exception {\n");
		str.append("\t\tList<").append(classT).append("> list = read(executeQuery(SELECT + \" where ").append(sql.where)
				.append("\", new Object[] { ").append(sql.keyValues).append(" }));\n");
		str.append("\t\treturn list.isEmpty() ? null : list.get(0);\n\t}\n\n");
		str.append("\tpublic int insert(").append(classT).append(" t) throws Exception {\n");
		// Fields with isGenerateId are left out of the columns, the question marks and the values
		// together, so the three lists stay the same length.
		str.append("\t\treturn executeUpdate(\"insert into ").append(getNameSql()).append(" (").append(sql.insertColumns)
				.append(") values (").append(sql.insertMarks).append(")\",\n\t\t\t\tnew Object[] { ").append(sql.insertValues)
				.append(" });\n\t}\n\n");
		str.append("\tpublic int update(").append(classT).append(" t) throws Exception {\n");
		// keyGets already starts with a comma, so it is appended straight after setValues. For
		// fields id (key) and nome, this gives update cliente set nome = ? where id = ?, with
		// nome's value first and id's second.
		str.append("\t\treturn executeUpdate(\"update ").append(getNameSql()).append(" set ").append(sql.sets).append(" where ")
				.append(sql.where).append("\",\n\t\t\t\tnew Object[] { ").append(sql.setValues).append(sql.keyGets)
				.append(" });\n\t}\n\n");
		str.append("\tpublic int delete(").append(sql.keyParameters).append(") throws Exception {\n");
		str.append("\t\treturn executeUpdate(\"delete from ").append(getNameSql()).append(" where ").append(sql.where)
				.append("\", new Object[] { ").append(sql.keyValues).append(" });\n\t}\n\n");
		// The generated read walks every RowDS of the DataSet and fills one transfer object per
		// row, in the order the rows come.
		str.append("\tprivate List<").append(classT).append("> read(DataSet ds) {\n");
		str.append("\t\tList<").append(classT).append("> list = new ArrayList<").append(classT).append(">();\n");
		str.append("\t\tfor (RowDS row : ds.getList()) {\n");
		str.append("\t\t\t").append(classT).append(" t = new ").append(classT).append("();\n");
		str.append("\t\t\tObject v;\n").append(read);
		str.append("\t\t\tlist.add(t);\n\t\t}\n\t\treturn list;\n\t}\n}\n");
		return str.toString();
	}

	/**
	 * The column lists, placeholders and bound values of a DAO over this table: Java values when
	 * dotNet is false, C# ones when it is true. Keys are getFieldsKey().
	 */
	private class DaoSql {
		/**
		 * Each buffer is a comma- or and-joined list built by add, except keyGets, which carries a
		 * leading comma.
		 */
		StringBuffer columns = new StringBuffer();
		StringBuffer insertColumns = new StringBuffer();
		StringBuffer insertMarks = new StringBuffer();
		StringBuffer insertValues = new StringBuffer();
		StringBuffer sets = new StringBuffer();
		StringBuffer setValues = new StringBuffer();
		StringBuffer where = new StringBuffer();
		StringBuffer keyParameters = new StringBuffer();
		StringBuffer keyValues = new StringBuffer();
		StringBuffer keyGets = new StringBuffer();

		DaoSql(boolean dotNet) {
			for (Field field : fields) {
				// Holds the value expression for the field's getter. A java.util.Date field gets
				// the java.sql.Date wrapping from getValueSql.
				String value = dotNet ? "t." + field.getGetAtributoDotNet() : getValueSql(field, "t." + field.getGetAtributo());
				add(columns, ", ", field.getNameDb());
				if (!field.isGenerateId()) {
					add(insertColumns, ", ", field.getNameDb());
					add(insertMarks, ", ", "?");
					add(insertValues, ", ", value);
				}
				// Key fields never appear in the set list; they are bound only in the where
				// clause.
				if (!field.isPk()) {
					add(sets, ", ", field.getNameDb() + " = ?");
					add(setValues, ", ", value);
				}
			}
			// Key parameters use the Java type name, or for C# the type mapped by
			// getTipoResultSetDotNet.
			for (Field field : getFieldsKey()) {
				String tipo = dotNet ? getTipoResultSetDotNet(field.getTipo()) : field.getTipo();
				add(where, " and ", field.getNameDb() + " = ?");
				add(keyParameters, ", ", tipo + " " + field.getNewName());
				add(keyValues, ", ", dotNet ? field.getNewName() : getValueSql(field, field.getNewName()));
				keyGets.append(", ").append(dotNet ? "t." + field.getGetAtributoDotNet() : getValueSql(field, "t." + field.getGetAtributo()));
			}
			// If keys a and b are the only fields, sets becomes a = ?, b = ?. setValues becomes
			// keyGets without its leading comma and space, so update binds the two keys twice.
			if (sets.length() == 0) {
				// every field is a key: update sets the keys to themselves
				sets.append(where.toString().replace(" and ", ", "));
				setValues.append(keyGets.substring(2));
			}
		}

		private void add(StringBuffer list, String separator, String item) {
			// The separator goes only before the second and later items, so a single item has
			// none.
			list.append(list.length() > 0 ? separator : "").append(item);
		}
	}

	/**
	 * The value bound to a placeholder: a java.util.Date goes as java.sql.Date.
	 */
	private static String getValueSql(Field field, String value) {
		// A value x gives x == null ? null : new java.sql.Date(x.getTime()), so the expression
		// appears twice in the generated code.
		if ("java.util.Date".equals(field.getTipo())) {
			return value + " == null ? null : new java.sql.Date(" + value + ".getTime())";
		}
		return value;
	}

	/**
	 * The Java expression that turns the column value v into the field's type.
	 */
	private static String getValueJava(String tipo) {
		// Casting to Number accepts any numeric class the driver returns, such as Integer, Long or
		// BigDecimal; null becomes 0.
		if ("int".equals(tipo)) {
			return "v == null ? 0 : ((Number) v).intValue()";
		} else if ("long".equals(tipo)) {
			return "v == null ? 0 : ((Number) v).longValue()";
		} else if ("double".equals(tipo)) {
			return "v == null ? 0 : ((Number) v).doubleValue()";
		} else if ("float".equals(tipo)) {
			return "v == null ? 0 : ((Number) v).floatValue()";
		} else if ("boolean".equals(tipo)) {
			// Only Boolean.TRUE gives true. Null, or any value that is not a Boolean, gives false.
			return "Boolean.TRUE.equals(v)";
		} else if ("char".equals(tipo)) {
			// Null becomes a space; otherwise the first character of the value's text is used.
			return "v == null ? ' ' : v.toString().charAt(0)";
		} else if ("String".equals(tipo)) {
			return "v == null ? null : v.toString()";
		} else if ("java.sql.Timestamp".equals(tipo)) {
			// MySQL's driver gives DATETIME as LocalDateTime
			return "v instanceof java.time.LocalDateTime ? java.sql.Timestamp.valueOf((java.time.LocalDateTime) v) : (java.sql.Timestamp) v";
		} else if (tipo == null || "Object".equals(tipo)) {
			// A null or Object type is assigned with no cast or conversion.
			return "v";
		}
		// Any other type name is a plain cast, so java.math.BigDecimal gives
		// (java.math.BigDecimal) v.
		return "(" + tipo + ") v";
	}

	/**
	 * The transfer class <NewName>T in <pacote>.transfer.
	 */
	public String getClasseTransfer(String pacote) {
		StringBuffer str = new StringBuffer();
		str.append("package ").append(pacote).append(".transfer;\n\n");
		str.append("import br.com.bribevia.convesion.*;\n\n");
		str.append("import java.io.Serializable;\n\n");
		str.append("public class ").append(Util.getFirstCharUpper(newName)).append("T implements Serializable {\n\n");
		for (Field field : fields) {
			// All field declarations are written first, then all getter and setter pairs, in field
			// order.
			str.append(field.getAtributo());
		}
		str.append("\n");
		for (Field field : fields) {
			str.append(field.getGetSetAtributo()).append("\n");
		}
		// the key, which a form's combo of this table shows and sends
		StringBuffer key = new StringBuffer();
		for (Field field : getFieldsKey()) {
			// Keys id and nome give "" + id + "," + nome, so id 7 and nome x print as 7,x. The
			// leading "" + forces string concatenation even for a single numeric key.
			key.append(key.length() > 0 ? " + \",\" + " : "\"\" + ").append(field.getNewName());
		}
		str.append("\t@Override\n\tpublic String toString() {\n\t\treturn ").append(key).append(";\n\t}\n}\n");
		return str.toString();
	}

	/**
	 * The C# DAO <NewName>DAO in namespace <pacote>dao (the folder FrmConfigGeracao writes it
	 * to). It connects through the SystemBase class GenerateCrudDotNet writes; tables is not
	 * needed.
	 */
	public String getClasseDAODotNet(String pacote, List<Table> tables) {
		String className = Util.getFirstCharUpper(newName);
		String classT = className + "T";
		DaoSql sql = new DaoSql(true);
		StringBuffer read = new StringBuffer();
		// i counts from 0 in field order, which is also the column order of the Select list, so
		// reader position i is the field's own column.
		int i = 0;
		for (Field field : fields) {
			String tipo = getTipoResultSetDotNet(field.getTipo());
			// A database null gives the C# default of the mapped type, for example default(int),
			// which is 0, and default(string), which is null.
			read.append("                    t.").append(field.getGetAtributoDotNet()).append(" = reader.IsDBNull(").append(i)
					.append(") ? default(").append(tipo).append(") : ").append(getValueDotNet(tipo, "reader.GetValue(" + i + ")"))
					.append(";\n");
			i++;
		}

		StringBuffer str = new StringBuffer();
		// pacote is joined with no separator, so pacote Loja. gives using Loja.transfer and
		// namespace Loja.dao.
		str.append("using System;\nusing System.Collections.Generic;\nusing System.Data;\nusing ").append(pacote)
				.append("transfer;\n\n");
		str.append("namespace ").append(pacote).append("dao\n{\n");
		str.append("    /// <summary>Reads and writes the rows of ").append(getNameSql()).append(".</summary>\n");
		str.append("    public class ").append(className).append("DAO\n    {\n");
		str.append("        private const string Select = \"select ").append(sql.columns).append(" from ").append(getNameSql())
				.append("\";\n\n");
		str.append("        public List<").append(classT).append("> GetAll()\n        {\n");
		// An empty value array lets Read run the plain select with no parameters.
		str.append("            return Read(Select, new object[0]);\n        }\n\n");
		str.append("        public ").append(classT).append(" Find(").append(sql.keyParameters).append(")\n        {\n");
		str.append("            List<").append(classT).append("> list = Read(Select + \" where ").append(sql.where)
				.append("\", new object[] { ").append(sql.keyValues).append(" });\n");
		str.append("            return list.Count == 0 ? null : list[0];\n        }\n\n");
		str.append("        public int Insert(").append(classT).append(" t)\n        {\n");
		str.append("            return Execute(\"insert into ").append(getNameSql()).append(" (").append(sql.insertColumns)
				.append(") values (").append(sql.insertMarks).append(")\",\n                new object[] { ")
				.append(sql.insertValues).append(" });\n        }\n\n");
		str.append("        public int Update(").append(classT).append(" t)\n        {\n");
		str.append("            return Execute(\"update ").append(getNameSql()).append(" set ").append(sql.sets).append(" where ")
				.append(sql.where).append("\",\n                new object[] { ").append(sql.setValues).append(sql.keyGets)
				.append(" });\n        }\n\n");
		str.append("        public int Delete(").append(sql.keyParameters).append(")\n        {\n");
		str.append("            return Execute(\"delete from ").append(getNameSql()).append(" where ").append(sql.where)
				.append("\", new object[] { ").append(sql.keyValues).append(" });\n        }\n\n");
		str.append("        private int Execute(string sql, object[] values)\n        {\n");
		// Each Execute and Read call opens its own connection and disposes it, with the command
		// and reader, when the using blocks end.
		str.append("            using (IDbConnection con = SystemBase.GetConnection())\n");
		str.append("            using (IDbCommand cmd = SystemBase.CreateCommand(con, sql, values))\n");
		str.append("            {\n                return cmd.ExecuteNonQuery();\n            }\n        }\n\n");
		str.append("        private List<").append(classT).append("> Read(string sql, object[] values)\n        {\n");
		str.append("            List<").append(classT).append("> list = new List<").append(classT).append(">();\n");
		str.append("            using (IDbConnection con = SystemBase.GetConnection())\n");
		str.append("            using (IDbCommand cmd = SystemBase.CreateCommand(con, sql, values))\n");
		str.append("            using (IDataReader reader = cmd.ExecuteReader())\n            {\n");
		str.append("                while (reader.Read())\n                {\n");
		str.append("                    ").append(classT).append(" t = new ").append(classT).append("();\n").append(read);
		str.append("                    list.Add(t);\n                }\n            }\n            return list;\n        }\n");
		str.append("    }\n}\n");
		return str.toString();
	}

	/**
	 * The C# expression that turns the column value into the C# type.
	 */
	private static String getValueDotNet(String tipo, String value) {
		// tipo here is already a C# name from getTipoResultSetDotNet. byte[] and TimeSpan fall
		// through to a cast such as (byte[]) reader.GetValue(3).
		if ("int".equals(tipo)) {
			return "Convert.ToInt32(" + value + ")";
		} else if ("long".equals(tipo)) {
			return "Convert.ToInt64(" + value + ")";
		} else if ("double".equals(tipo)) {
			return "Convert.ToDouble(" + value + ")";
		} else if ("float".equals(tipo)) {
			return "Convert.ToSingle(" + value + ")";
		} else if ("bool".equals(tipo)) {
			return "Convert.ToBoolean(" + value + ")";
		} else if ("char".equals(tipo)) {
			// Takes the first character of the value's text.
			return "Convert.ToString(" + value + ")[0]";
		} else if ("string".equals(tipo)) {
			return "Convert.ToString(" + value + ")";
		} else if ("DateTime".equals(tipo)) {
			return "Convert.ToDateTime(" + value + ")";
		} else if ("object".equals(tipo)) {
			return value;
		}
		return "(" + tipo + ") " + value;
	}

	/**
	 * The C# transfer class <NewName>T in namespace <pacote>transfer.
	 */
	public String getClasseTransferDotNet(String pacote) {
		StringBuffer str = new StringBuffer();
		str.append("using System;\n\n");
		str.append("namespace ").append(pacote).append("transfer\n{\n");
		str.append("    [Serializable]\n");
		str.append("    public class ").append(Util.getFirstCharUpper(newName)).append("T\n    {\n");
		// Property declarations are written first, then their accessors, in field order; unlike
		// the Java transfer class, no ToString is added.
		for (Field field : fields) {
			str.append(field.getAtributoDotNet());
		}
		str.append("\n");
		for (Field field : fields) {
			str.append(field.getGetSetAtributoDotNet()).append("\n");
		}
		str.append("    }\n}\n");
		return str.toString();
	}

	/**
	 * The C# type for a Java type name; an unknown or null one is object.
	 */
	public static String getTipoResultSetDotNet(String tipo) {
		// These Java type names are also valid C# names, so they pass through unchanged.
		if ("int".equals(tipo) || "long".equals(tipo) || "double".equals(tipo) || "float".equals(tipo)
				|| "char".equals(tipo) || "byte[]".equals(tipo)) {
			return tipo;
		} else if ("boolean".equals(tipo)) {
			return "bool";
		} else if ("String".equals(tipo)) {
			return "string";
		} else if ("java.util.Date".equals(tipo) || "java.sql.Timestamp".equals(tipo)) {
			// Both java.util.Date and java.sql.Timestamp map to DateTime, so date and time columns
			// share one C# type.
			return "DateTime";
		} else if ("java.sql.Time".equals(tipo)) {
			return "TimeSpan";
		}
		return "object";
	}
}
