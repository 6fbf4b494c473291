/*
 * Supplies the MySQL-specific parts of ADatabase: the DAO type code, the auto-increment check, and
 * two mappings from java.sql.Types codes to Java type names returned as strings. Both constructors
 * set the type code to DAOFactory.MYSQL after calling the superclass constructor, so that value
 * replaces whatever the superclass may set. Unlisted codes fall back to String for fields and to
 * java.lang.Object for reports.
 */
package br.com.jalvitia.dao;

import br.com.jalvitia.ADatabase;
import br.com.jalvitia.dao.table.Field;

import java.sql.Types;

public class DatabaseMySQL extends ADatabase {

	public DatabaseMySQL() {
		super();
		setTypeDao(DAOFactory.MYSQL);
	}

	public DatabaseMySQL(String username, String password, String driver,
			String url) {
		super(username, password, driver, url);
		setTypeDao(DAOFactory.MYSQL);
	}

	@Override
	protected boolean verifyFieldAutoIncrement(Field field) {
		// No metadata lookup is made, so MySQL fields are never flagged as auto-increment.
		return false;
	}

	@Override
	protected String getJavaType(int precision, int codigoTipo) {
		// precision is not consulted; the result depends only on the type code.
		switch (codigoTipo) {
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		// LONGVARBINARY is grouped with the text types, so long binary columns become String.
		case Types.LONGVARBINARY:
			return "String";
		case Types.BIT:
			return "char";
		case Types.BIGINT:
			return "long";
		// VARBINARY maps to long, the same as BIGINT.
		case Types.VARBINARY:
			return "long";
		case Types.BINARY:
			return "byte[]";
		case Types.CHAR:
			return "String";
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
			return "double";
		case Types.INTEGER:
		case Types.SMALLINT:
			return "int";
		case Types.DOUBLE:
			return "double";
		case Types.BOOLEAN:
			return "boolean";
		case Types.DATE:
			return "java.util.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BLOB:
			return "Object";
		case Types.CLOB:
			return "Object";
		default:
			return "String";
		}
	}

	@Override
	protected String getJavaTypeReport(int precision, int codigoTipo) {
		switch (codigoTipo) {
		// BIT is a char field but a String in reports.
		case Types.BIT:
			return "java.lang.String";
		case Types.VARCHAR:
		case Types.CHAR:
			return "java.lang.String";
		case Types.NUMERIC:
		case Types.FLOAT:
			return "java.lang.Double";
		case Types.INTEGER:
		case Types.SMALLINT:
			return "java.lang.Integer";
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.DATE:
			return "java.util.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.BINARY:
			// BINARY has no report type: null is returned, not the java.lang.Object default.
			return null;
		case Types.BIGINT:
		case Types.VARBINARY:
			return "java.lang.Long";
		case Types.BLOB:
			return "java.lang.Object";
		case Types.CLOB:
			return "java.lang.Object";
		case Types.DECIMAL:
			return "java.lang.Double";
		case Types.REAL:
			return "java.lang.Double";
		default:
			return "java.lang.Object";
		}
	}
}
