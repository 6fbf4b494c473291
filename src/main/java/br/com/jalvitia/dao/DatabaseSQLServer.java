/*
 * Supplies the SQL Server parts of ADatabase: the DAO type code, an auto-increment check that
 * queries the catalog through the inherited connection, and mappings from java.sql.Types codes to
 * Java type names for fields and for reports. Both constructors set the type code to
 * DAOFactory.SQLSERVER after the superclass constructor. verifyFieldAutoIncrement needs getCon()
 * to return an open connection; without one it answers false.
 */
package br.com.jalvitia.dao;

import br.com.jalvitia.ADatabase;
import br.com.jalvitia.dao.table.Field;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * Database SQL Server
 * 
 */
public class DatabaseSQLServer extends ADatabase {

	public DatabaseSQLServer() {
		super();
		setTypeDao(DAOFactory.SQLSERVER);
	}

	public DatabaseSQLServer(String username, String password, String driver,
			String url) {
		super(username, password, driver, url);
		setTypeDao(DAOFactory.SQLSERVER);
	}

	@Override
	protected boolean verifyFieldAutoIncrement(Field field) {
		// Both are declared outside try so that finally can close whatever was opened.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Looks for an identity column with the field's table and column names; OBJECT_NAME
			// gives the bare name without schema, so equally named tables in different schemas
			// cannot be told apart.
			String sql = "" + "SELECT OBJECT_NAME(object_id) AS Tabela, "
					+ "c.name AS Coluna, " + "t.name AS TipoDados "
					+ "FROM sys.COLUMNS c " + "INNER JOIN sys.types t "
					+ "ON t.system_type_id = c.system_type_id "
					+ "WHERE is_identity = 'true' and "
					+ "OBJECT_NAME(object_id)=? and c.name=?";
			stmt = this.getCon().prepareStatement(sql);
			stmt.setString(1, field.getTable().getName());
			stmt.setString(2, field.getNameDb());
			rs = stmt.executeQuery();
			// The join on system_type_id can yield more than one row, but a single row is enough
			// to answer true.
			if (rs.next()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			// Any failure (null connection, SQL error, missing table) is reported as not
			// auto-increment.
			return false;
		} finally {
			// Each close has its own try, so a null rs after a failed prepare does not stop stmt
			// from being closed.
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Convert the type of the database to java
	 * 
	 * @param precision
	 *            Not used.
	 * @param codigoTipo
	 *            Java.sql.types
	 */
	@Override
	protected String getJavaType(int precision, int codigoTipo) {

		// Unlike the report mapping, this switch has no default: unlisted codes such as NVARCHAR
		// or LONGVARCHAR return null.
		switch (codigoTipo) {
		case Types.BOOLEAN:
			return "boolean";
		// BIT becomes char for fields but String in reports.
		case Types.BIT:
			return "char";
		case Types.VARCHAR:
		case Types.CHAR:
			return "String";
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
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
		}
		return null;

	}

	@Override
	protected String getJavaTypeReport(int precision, int codigoTipo) {
		// BINARY returns null, while any unlisted code returns java.lang.Object.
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
