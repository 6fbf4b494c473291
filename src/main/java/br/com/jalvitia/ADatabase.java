/*
 * Reads a schema's structure through JDBC metadata over one cached connection: getTables builds
 * Table objects with their Fields, marks primary and foreign keys and links references inside the
 * same schema, and getProcedures lists procedures with their parameters. Subclasses supply the
 * SQL-to-Java type names and the auto-increment test, which getTables calls per column. close
 * drops the connection, and the next getCon opens a new one.
 */
package br.com.jalvitia;

import br.com.jalvitia.dao.table.Field;
import br.com.jalvitia.dao.table.Procedure;
import br.com.jalvitia.dao.table.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A database the wizard reads: connection settings, and the tables and procedures of a schema
 * read from the JDBC metadata. Subclasses map column types and tell auto-increment columns.
 */
public abstract class ADatabase {

	private String username;
	private String password;
	private String driver;
	private String url;
	/**
	 * Database kind code, compared with DAOFactory constants by the generators.
	 */
	private int typeDao;
	/**
	 * Cached by getCon and cleared by close.
	 */
	private Connection con;

	public ADatabase() {
	}

	public ADatabase(String username, String password, String driver, String url) {
		this.username = username;
		this.password = password;
		this.driver = driver;
		this.url = url;
	}

	/**
	 * Opens the connection on first use and reuses it while it is open. A failed connection throws
	 * the driver's exception, whose message tells why.
	 */
	public Connection getCon() throws Exception {
		// A connection closed elsewhere is reopened here as well.
		if (con == null || con.isClosed()) {
			Class.forName(driver);
			con = DriverManager.getConnection(url, username, password);
		}
		return con;
	}

	/**
	 * The schema's tables with their fields, keys and references. Where the database has no
	 * schemas (MySQL), the catalog of that name is read.
	 */
	public List<Table> getTables(String schema) throws Exception {
		DatabaseMetaData md = getCon().getMetaData();
		// When the driver says schemas aren't used in table definitions, the schema text goes into
		// the catalog argument and the schema argument is null; every metadata call below uses
		// this same pair.
		boolean catalog = !md.supportsSchemasInTableDefinitions();
		String cat = catalog ? schema : null;
		String sch = catalog ? null : schema;
		List<Table> tables = new ArrayList<Table>();
		// Only base tables are listed, not views.
		ResultSet rs = md.getTables(cat, sch, "%", new String[] { "TABLE" });
		while (rs.next())
			tables.add(new Table(rs.getString("TABLE_NAME"), schema));
		rs.close();
		// All tables are collected before any foreign key is read, so the reference pass below can
		// find a target table that appears later in the list.
		for (Table table : tables) {
			rs = md.getColumns(cat, sch, table.getName(), "%");
			while (rs.next()) {
				// JDBC gives 0 for a NULL DECIMAL_DIGITS; for a NUMERIC(10,2) column it is 2,
				// passed to both type mappers.
				int precision = rs.getInt("DECIMAL_DIGITS");
				int type = rs.getInt("DATA_TYPE");
				Field field = new Field(rs.getString("COLUMN_NAME"), getJavaType(precision, type));
				field.setTable(table);
				field.setTypeDataBase(rs.getString("TYPE_NAME"));
				field.setSize(rs.getInt("COLUMN_SIZE"));
				field.setPrecision(precision);
				field.setTypeReport(getJavaTypeReport(precision, type));
				table.getFields().add(field);
			}
			rs.close();
			rs = md.getPrimaryKeys(cat, sch, table.getName());
			while (rs.next())
				getField(table, rs.getString("COLUMN_NAME")).setPk(true);
			rs.close();
		}
		for (Table table : tables) {
			rs = md.getImportedKeys(cat, sch, table.getName());
			while (rs.next()) {
				Field field = getField(table, rs.getString("FKCOLUMN_NAME"));
				field.setFk(true);
				field.setTableRef(rs.getString("PKTABLE_NAME"));
				field.setFieldTableRef(rs.getString("PKCOLUMN_NAME"));
				// A referenced table in another schema or catalog keeps only its names, with no
				// Table link.
				if (schema.equals(rs.getString(catalog ? "PKTABLE_CAT" : "PKTABLE_SCHEM")))
					for (Table ref : tables)
						if (ref.getName().equals(field.getTableRef()))
							field.setTableReference(ref);
			}
			rs.close();
			// Runs once the pk and fk flags of the table are set.
			for (Field field : table.getFields())
				field.setGenerateId(verifyFieldAutoIncrement(field));
		}
		return tables;
	}

	/**
	 * Matches the database column name; null when no field has it.
	 */
	private Field getField(Table table, String name) {
		for (Field field : table.getFields())
			if (field.getNameDb().equals(name))
				return field;
		return null;
	}

	/**
	 * The schema's stored procedures, each with its parameters (not its results) as Fields.
	 */
	public List<Procedure> getProcedures(String schema) throws Exception {
		DatabaseMetaData md = getCon().getMetaData();
		boolean catalog = !md.supportsSchemasInTableDefinitions();
		String cat = catalog ? schema : null;
		String sch = catalog ? null : schema;
		List<Procedure> procedures = new ArrayList<Procedure>();
		ResultSet rs = md.getProcedures(cat, sch, "%");
		while (rs.next())
			procedures.add(new Procedure(rs.getString("PROCEDURE_NAME")));
		rs.close();
		for (Procedure procedure : procedures) {
			rs = md.getProcedureColumns(cat, sch, procedure.getName(), "%");
			while (rs.next()) {
				// Return values and result-set columns are dropped, leaving in, out, in-out and
				// unknown parameters.
				short kind = rs.getShort("COLUMN_TYPE");
				if (kind == DatabaseMetaData.procedureColumnReturn || kind == DatabaseMetaData.procedureColumnResult)
					continue;
				// SCALE is the procedure metadata's counterpart of DECIMAL_DIGITS.
				int precision = rs.getInt("SCALE");
				Field field = new Field(rs.getString("COLUMN_NAME"), getJavaType(precision, rs.getInt("DATA_TYPE")));
				field.setTypeDataBase(rs.getString("TYPE_NAME"));
				field.setPrecision(precision);
				procedure.getParameters().add(field);
			}
			rs.close();
		}
		return procedures;
	}

	/**
	 * Errors on close are ignored; con is cleared either way.
	 */
	public void close() {
		try {
			if (con != null)
				con.close();
		} catch (Exception e) {
		}
		con = null;
	}

	protected abstract boolean verifyFieldAutoIncrement(Field field);

	protected abstract String getJavaType(int precision, int codigoTipo);

	protected abstract String getJavaTypeReport(int precision, int codigoTipo);

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public int getTypeDao() {
		return typeDao;
	}

	public void setTypeDao(int typeDao) {
		this.typeDao = typeDao;
	}
}
