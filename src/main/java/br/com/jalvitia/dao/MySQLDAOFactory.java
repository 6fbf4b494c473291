/*
 * Fixes the MySQL JDBC driver class for JDBCDAOFactory. The no-argument form targets a local
 * server on port 3306 with user and password null until set.
 */
package br.com.jalvitia.dao;

import java.sql.Connection;

public class MySQLDAOFactory extends JDBCDAOFactory {

	public static final String DRIVER = "com.mysql.cj.jdbc.Driver";
	/** Used by the no-argument constructor. */
	public static final String DEFAULT_URL = "jdbc:mysql://localhost:3306/";

	public MySQLDAOFactory() {
		this(DEFAULT_URL, null, null);
	}

	public MySQLDAOFactory(String url, String user, String pass) {
		super(DRIVER, url, user, pass);
	}

	public MySQLDAOFactory(Connection con) {
		super(con);
	}
}
