/*
 * Holds one Connection for its subclasses. getConnection reopens it through create whenever it is
 * null or closed. beginTransaction turns auto-commit off, and commit or rollback turns it back on,
 * so each transaction runs begin first, then commit or rollback.
 */
package br.com.jalvitia.dao;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * What the four DAO factories share: one JDBC connection, opened from the driver, URL, user and
 * password on first use, or given ready. Transaction steps that fail throw IllegalStateException.
 */
public abstract class JDBCDAOFactory extends DAOFactory {

	private String driver;
	private String url;
	private String user;
	private String pass;
	/**
	 * Set either by the Connection constructor, which leaves driver, url, user and pass null, or
	 * by create.
	 */
	private Connection connection;

	protected JDBCDAOFactory(String driver, String url, String user, String pass) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.pass = pass;
	}

	protected JDBCDAOFactory(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Loads the driver class and opens a new connection on every call, storing it in the field
	 * that getConnection then reuses.
	 */
	public Connection create() throws Exception {
		Class.forName(driver);
		connection = DriverManager.getConnection(url, user, pass);
		return connection;
	}

	public Connection getConnection() throws Exception {
		if (connection == null || connection.isClosed())
			create();
		return connection;
	}

	/**
	 * Any failure is swallowed and the field keeps the closed connection, so the next
	 * getConnection sees isClosed and opens another.
	 */
	public void close() {
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
		}
	}

	public void beginTransaction() {
		try {
			getConnection().setAutoCommit(false);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void commitTransaction() {
		try {
			// Uses the field directly rather than getConnection, so beginTransaction must have run
			// first; a null field surfaces as IllegalStateException.
			connection.commit();
			connection.setAutoCommit(true);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void rollbackTransaction() {
		try {
			connection.rollback();
			connection.setAutoCommit(true);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
