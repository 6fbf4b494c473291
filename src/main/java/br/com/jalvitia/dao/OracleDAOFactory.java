/*
 * Fixes the Oracle thin JDBC driver class for JDBCDAOFactory. The no-argument form targets service
 * XE on local port 1521, with user and password null.
 */
package br.com.jalvitia.dao;

import java.sql.Connection;

public class OracleDAOFactory extends JDBCDAOFactory {

	public static final String DRIVER = "oracle.jdbc.OracleDriver";
	/** Used by the no-argument constructor. */
	public static final String DEFAULT_URL = "jdbc:oracle:thin:@//localhost:1521/XE";

	public OracleDAOFactory() {
		this(DEFAULT_URL, null, null);
	}

	public OracleDAOFactory(String url, String user, String pass) {
		super(DRIVER, url, user, pass);
	}

	public OracleDAOFactory(Connection con) {
		super(con);
	}
}
