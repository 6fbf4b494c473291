/*
 * Supplies the Oracle-specific parts of ADatabase: the DAO type code, an auto-increment check that
 * always answers false, and mappings from java.sql.Types codes to Java type names for fields and
 * for reports. Both constructors set the type code to DAOFactory.ORACLE after the superclass
 * constructor runs. It is the only mapping here whose field type depends on precision.
 */
package br.com.jalvitia.dao;

import br.com.jalvitia.ADatabase;
import br.com.jalvitia.dao.table.Field;

import java.sql.Types;

public class DatabaseOracle extends ADatabase {

	public DatabaseOracle() {
		super();
		setTypeDao(DAOFactory.ORACLE);
	}

	public DatabaseOracle(String username, String password, String driver,
			String url) {
		super(username, password, driver, url);
		setTypeDao(DAOFactory.ORACLE);
	}

	@Override
	protected boolean verifyFieldAutoIncrement(Field field) {
		return false;
	}

	@Override
	protected String getJavaType(int precision, int codigoTipo) {
		switch (codigoTipo) {
		case Types.BOOLEAN:
			return "boolean";
		case Types.BIT:
			return "char";
		case Types.VARCHAR:
		// TINYINT is grouped with the character types and becomes String.
		case Types.TINYINT:
		case Types.CHAR:
			return "String";
		case Types.NUMERIC:
		case Types.FLOAT:
			return "double";
		case Types.DECIMAL:
			// DECIMAL with a positive precision becomes double (e.g. 2 gives double); 0 or a
			// negative value gives int.
			if (precision > 0)
				return "double";
			else
				return "int";
		case Types.INTEGER:
		case Types.SMALLINT:
			return "int";
		case Types.DOUBLE:
			return "double";
		case Types.DATE:
			return "java.util.Date";
		// TIMESTAMP maps to java.util.Date for fields, but to java.sql.Timestamp in reports.
		case Types.TIMESTAMP:
			return "java.util.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.BINARY:
			return "byte[]";
		// BLOB becomes byte[] here, while the other database classes map it to Object.
		case Types.BLOB:
			return "byte[]";
		case Types.VARBINARY:
			return "long";
		case Types.BIGINT:
			return "long";
		case Types.CLOB:
			return "Object";
		default:
			return "Object";
		}
	}

	@Override
	protected String getJavaTypeReport(int precision, int codigoTipo) {
		// precision is ignored, so DECIMAL is always java.lang.Double in reports, even when
		// getJavaType chose int.
		switch (codigoTipo) {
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
			// BINARY yields null, not the java.lang.Object default.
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
