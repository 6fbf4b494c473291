/*
 * Fixes the PostgreSQL JDBC driver class for JDBCDAOFactory. The no-argument form gives only local
 * host and port 5432 in its URL, with user and password null until set.
 */
package br.com.jalvitia.dao;

import java.sql.Connection;

public class PostgreSQLDAOFactory extends JDBCDAOFactory {

	public static final String DRIVER = "org.postgresql.Driver";
	/** Used by the no-argument constructor. */
	public static final String DEFAULT_URL = "jdbc:postgresql://localhost:5432/";

	public PostgreSQLDAOFactory() {
		this(DEFAULT_URL, null, null);
	}

	public PostgreSQLDAOFactory(String url, String user, String pass) {
		super(DRIVER, url, user, pass);
	}

	public PostgreSQLDAOFactory(Connection con) {
		super(con);
	}
}
