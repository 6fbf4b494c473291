/*
 * Supplies the PostgreSQL-specific parts of ADatabase: the DAO type code, auto-increment detection
 * by database type name, and mappings from java.sql.Types codes to Java type names for fields and
 * for reports. Both constructors set the type code to DAOFactory.POSTGRESQL after the superclass
 * constructor. Unlisted codes fall back to Object for fields and to java.lang.Object for reports.
 */
package br.com.jalvitia.dao;

import br.com.jalvitia.ADatabase;
import br.com.jalvitia.dao.table.Field;

import java.sql.Types;

public class DatabasePostgreSql extends ADatabase {

	public DatabasePostgreSql() {
		super();
		setTypeDao(DAOFactory.POSTGRESQL);
	}

	public DatabasePostgreSql(String username, String password, String driver,
			String url) {
		super(username, password, driver, url);
		setTypeDao(DAOFactory.POSTGRESQL);
	}

	@Override
	protected boolean verifyFieldAutoIncrement(Field field) {
		// Only a type name of "serial" (in any letter case) counts as auto-increment; other names
		// such as "int4" give false, and because the literal is the receiver, a null type name
		// also gives false rather than throwing.
		if ("serial".equalsIgnoreCase(field.getTypeDataBase())) {
			return true;
		}
		return false;
	}

	@Override
	protected String getJavaType(int precision, int codigoTipo) {
		switch (codigoTipo) {
		case Types.BOOLEAN:
		// The driver reports boolean columns as BIT.
		case Types.BIT:
			return "boolean";
		case Types.VARCHAR:
		case Types.CHAR:
			return "String";
		case Types.NUMERIC:
		case Types.FLOAT:
			return "double";
		case Types.INTEGER:
		case Types.SMALLINT:
			return "int";
		case Types.DOUBLE:
			return "double";
		case Types.DATE:
			return "java.util.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BIGINT:
			return "long";
		case Types.VARBINARY:
			return "long";
		case Types.BINARY:
			return "byte[]";
		case Types.BLOB:
			return "Object";
		case Types.CLOB:
			return "Object";
		// DECIMAL and REAL are listed after the shared cases but also map to double.
		case Types.DECIMAL:
			return "double";
		case Types.REAL:
			return "double";
		default:
			return "Object";
		}
	}

	@Override
	protected String getJavaTypeReport(int precision, int codigoTipo) {
		switch (codigoTipo) {
		// BIT maps to java.lang.Boolean in reports, matching the boolean field type; the other
		// database classes report BIT as String.
		case Types.BIT:
			return "java.lang.Boolean";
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
			// BINARY yields null instead of the java.lang.Object default.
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
