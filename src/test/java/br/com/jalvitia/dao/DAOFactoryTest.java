/*
 * Checks DAOFactory against real PostgreSQL and MySQL servers and against unreachable Oracle and
 * SQL Server addresses. commitAndRollback works through the factory's own connection and counts
 * rows from a second, independent connection, so only committed rows are seen. The last test
 * creates an ObjectDAO subclass by name, swaps in a factory around a given connection, and checks
 * the transaction calls and that close closes that connection.
 */
package br.com.jalvitia.dao;

import static org.junit.Assert.*;

import br.com.bribevia.database.DataSet;
import br.com.jalvitia.TestDb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/** A connection per database type with transactions, and DAO objects joined to a factory. */
public class DAOFactoryTest {

	/** A generated DAO class stands on ObjectDAO like this. */
	public static class CustomerDAO extends ObjectDAO {
	}

	/**
	 * count(*) always returns exactly one row, so a single next() reaches the value.
	 */
	private static int count(Connection con, String table) throws Exception {
		ResultSet rs = con.createStatement().executeQuery("select count(*) from " + table);
		rs.next();
		return rs.getInt(1);
	}

	/** Commits and rolls back through the factory, seen from another connection. */
	private static void commitAndRollback(int tipo, String url, String user, String pass, Connection other, String table)
			throws Exception {
		DAOFactory factory = DAOFactory.getDAOFactory(tipo, url, user, pass);
		// Every insert goes through this one statement on the factory's connection, so the begin,
		// rollback and commit calls apply to them.
		Statement st = factory.getConnection().createStatement();
		st.execute("drop table if exists " + table);
		st.execute("create table " + table + " (id int primary key)");
		factory.beginTransaction();
		st.execute("insert into " + table + " values (1)");
		factory.rollbackTransaction();
		// The rolled-back row 1 is not visible.
		assertEquals(0, count(other, table));
		factory.beginTransaction();
		st.execute("insert into " + table + " values (2)");
		// Before the commit, row 2 cannot be seen from the other connection.
		assertEquals(0, count(other, table));
		factory.commitTransaction();
		// One row, because only row 2 was committed.
		assertEquals(1, count(other, table));
		factory.close();
	}

	@Test
	public void postgresqlAndMysqlFactoriesCommitAndRollBack() throws Exception {
		Connection pg = TestDb.pg();
		pg.createStatement().execute("create schema if not exists dbtest");
		commitAndRollback(DAOFactory.POSTGRESQL, TestDb.PG_URL, TestDb.PG_USER, TestDb.PG_PASS, pg, "dbtest.factory");
		pg.createStatement().execute("drop schema dbtest cascade");
		pg.close();
		Connection mysql = TestDb.mysql();
		// MySQL has no schema in this setup, so the table is named with a dbt_ prefix instead.
		commitAndRollback(DAOFactory.MYSQL, TestDb.MYSQL_URL, TestDb.MYSQL_USER, TestDb.MYSQL_PASS, mysql, "dbt_factory");
		mysql.createStatement().execute("drop table dbt_factory");
		mysql.close();
	}

	/** Oracle and SQL Server load their drivers: with no server, the driver itself refuses. */
	@Test
	public void oracleAndSqlServerFactoriesLoadTheirDrivers() throws Exception {
		// Port 1 has no server listening. Both SQL Server types use the same URL.
		String[] urls = { "jdbc:oracle:thin:@//localhost:1/XE", "jdbc:sqlserver://localhost:1", "jdbc:sqlserver://localhost:1" };
		int[] tipos = { DAOFactory.ORACLE, DAOFactory.SQLSERVER, DAOFactory.SQLSERVER2005 };
		for (int i = 0; i < tipos.length; i++) {
			try {
				// Only SQLException is caught. A missing driver class, or any other exception,
				// escapes and fails the test.
				DAOFactory.getDAOFactory(tipos[i], urls[i], "u", "p").getConnection();
				fail("connected to " + urls[i]);
			} catch (SQLException e) {
				assertNotNull(e.getMessage());
			}
		}
	}

	@Test
	public void objectDAOOnAGivenConnection() throws Exception {
		// The DAO is created from its class name and comes with a PostgreSQL factory of its own.
		ObjectDAO dao = DAOFactory.getObjectDAO(DAOFactory.POSTGRESQL, CustomerDAO.class.getName());
		assertTrue(dao instanceof CustomerDAO);
		assertTrue(dao.getDAOFactory() instanceof PostgreSQLDAOFactory);
		Connection con = TestDb.pg();
		dao.setDAOFactory(DAOFactory.getDAOFactory(DAOFactory.POSTGRESQL, con));
		assertSame(con, dao.getDAOFactory().getConnection());
		// A temporary table belongs to this connection alone and disappears with it, so no drop is
		// needed.
		dao.executeUpdate("create temporary table customer (code int, name varchar(20))", null);
		dao.beginTransaction();
		assertEquals(1, dao.executeUpdate("insert into customer values (?, ?)", new Object[] { 1, "Ana" }));
		DataSet ds = dao.executeQuery("select name from customer where code = ?", new Object[] { 1 });
		assertEquals("Ana", ds.getList().get(0).getColumn("name"));
		// Undoes only the insert. The table created before beginTransaction stays.
		dao.rollback();
		assertEquals(0, dao.executeQuery("select name from customer", null).size());
		dao.close();
		// Closing the DAO closes the connection that was handed in.
		assertTrue(con.isClosed());
	}
}
