package br.com.jalvitia.dao;

import java.sql.Connection;

public class SQLServerDAOFactory extends JDBCDAOFactory {

	public static final String DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	/** Used by the no-argument constructor. */
	public static final String DEFAULT_URL = "jdbc:sqlserver://localhost:1433";

	public SQLServerDAOFactory() {
		this(DEFAULT_URL, null, null);
	}

	/** SQLSERVER2005: the driver class given, url, user and password set afterwards. */
	public SQLServerDAOFactory(String driver) {
		super(driver, DEFAULT_URL, null, null);
	}

	public SQLServerDAOFactory(String url, String user, String pass) {
		super(DRIVER, url, user, pass);
	}

	public SQLServerDAOFactory(Connection con) {
		super(con);
	}
}
