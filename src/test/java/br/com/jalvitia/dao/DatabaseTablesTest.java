/*
 * Checks how DatabasePostgreSql and DatabaseMySQL read tables, keys and procedures from database
 * metadata, and how each database class maps JDBC types. Both table tests build the same customer
 * and orders pair, with a single-column key, a foreign key and mixed column types, and pass the
 * result to checkTables. Setup and cleanup use TestDb connections, and the finally blocks drop
 * what was created even when an assertion fails. The last two tests need no tables: one expects a
 * clear error for a bad password, the other calls the mapping methods directly.
 */
package br.com.jalvitia.dao;

import static org.junit.Assert.*;

import br.com.jalvitia.ADatabase;
import br.com.jalvitia.TestDb;
import br.com.jalvitia.dao.table.Field;
import br.com.jalvitia.dao.table.Procedure;
import br.com.jalvitia.dao.table.Table;

import java.sql.Types;
import java.util.List;

import org.junit.Test;

/** Tables read from the metadata, and the type mappings. */
public class DatabaseTablesTest {


	/**
	 * Throws AssertionError, so a missing table fails with its name in the message rather than
	 * with a NullPointerException.
	 */
	private static Table table(List<Table> tables, String name) {
		for (Table t : tables)
			if (t.getName().equals(name))
				return t;
		throw new AssertionError("no table " + name);
	}

	private static Field field(Table table, String name) {
		for (Field f : table.getFields())
			if (f.getNameDb().equals(name))
				return f;
		throw new AssertionError("no field " + name);
	}

	/** The two tables as both databases must load them; binary names the binary column. */
	private static void checkTables(List<Table> tables, String prefix, String binary) {
		// prefix is empty for PostgreSQL and dbt_ for MySQL, where the tables share one database.
		Table customer = table(tables, prefix + "customer");
		Table orders = table(tables, prefix + "orders");
		assertTrue(field(customer, "code").isPk());
		Field id = field(orders, "id");
		assertTrue(id.isPk());
		assertEquals("int", id.getTipo());
		Field fk = field(orders, "customer_code");
		assertTrue(fk.isFk());
		assertFalse(fk.isPk());
		// The foreign key is resolved both to names and to the loaded Table object, and that
		// object is the same instance found in the list.
		assertEquals(prefix + "customer", fk.getTableRef());
		assertEquals("code", fk.getFieldTableRef());
		assertSame(customer, fk.getTableReference());
		assertSame(orders, fk.getTable());
		assertEquals("String", field(orders, "note").getTipo());
		Field amount = field(orders, "amount");
		assertEquals("double", amount.getTipo());
		// 2 is the scale from numeric(10,2) and decimal(10,2), stored as the precision.
		assertEquals(2, amount.getPrecision());
		assertEquals("java.lang.Double", amount.getTypeReport());
		assertEquals("java.util.Date", field(orders, "day").getTipo());
		assertEquals("java.sql.Timestamp", field(orders, "at").getTipo());
		assertEquals("byte[]", field(orders, binary).getTipo());
		// 40 comes from varchar(40).
		assertEquals(40, field(customer, "name").getSize());
	}

	@Test
	public void postgresqlTablesKeysAndSerial() throws Exception {
		// The procedure gives getProcedures something to find.
		TestDb.run(TestDb.pg(), "drop schema if exists dbtest cascade", "create schema dbtest",
				"create table dbtest.customer (code integer primary key, name varchar(40))",
				"create table dbtest.orders (id serial primary key, customer_code integer references dbtest.customer(code),"
						+ " note text, amount numeric(10,2), day date, at timestamp, photo bytea)",
				"create procedure dbtest.twice(n integer) language sql as 'select n * 2'");
		ADatabase db = new DatabasePostgreSql(TestDb.PG_USER, TestDb.PG_PASS, "org.postgresql.Driver", TestDb.PG_URL);
		try {
			List<Table> tables = db.getTables("dbtest");
			assertEquals(2, tables.size());
			checkTables(tables, "", "photo");
			// The serial column is marked as generated, while a plain integer foreign key is not.
			assertTrue(field(table(tables, "orders"), "id").isGenerateId());
			assertFalse(field(table(tables, "orders"), "customer_code").isGenerateId());
			// bytea has no report type, matching the BINARY rule in typeMappingRules.
			assertNull(field(table(tables, "orders"), "photo").getTypeReport());
			List<Procedure> procedures = db.getProcedures("dbtest");
			assertEquals(1, procedures.size());
			assertEquals("twice", procedures.get(0).getName());
			assertEquals(1, procedures.get(0).getParameters().size());
			// The parameter declared as integer maps to int.
			assertEquals("int", procedures.get(0).getParameters().get(0).getTipo());
		} finally {
			db.close();
			TestDb.run(TestDb.pg(), "drop schema dbtest cascade");
		}
	}

	@Test
	public void mariadbTablesByCatalog() throws Exception {
		TestDb.run(TestDb.mysql(), "drop table if exists dbt_orders, dbt_customer",
				"create table dbt_customer (code int primary key, name varchar(40)) engine=InnoDB",
				"create table dbt_orders (id int auto_increment primary key, customer_code int, note text,"
						+ " amount decimal(10,2), day date, at timestamp null, hash binary(16),"
						+ " foreign key (customer_code) references dbt_customer(code)) engine=InnoDB");
		ADatabase db = new DatabaseMySQL(TestDb.MYSQL_USER, TestDb.MYSQL_PASS, "com.mysql.cj.jdbc.Driver", TestDb.MYSQL_URL);
		try {
			// The connection's catalog is the database name, which MySQL uses as the schema
			// argument.
			String database = db.getCon().getCatalog();
			checkTables(db.getTables(database), "dbt_", "hash");
		} finally {
			db.close();
			TestDb.run(TestDb.mysql(), "drop table dbt_orders, dbt_customer");
		}
	}

	@Test
	public void wrongPasswordThrowsWithMessage() {
		ADatabase db = new DatabasePostgreSql(TestDb.PG_USER, "wrong", "org.postgresql.Driver", TestDb.PG_URL);
		try {
			db.getTables("public");
			fail("connected with a wrong password");
		} catch (Exception e) {
			// The driver's own message is expected to mention the password, and it is also the
			// failure message.
			assertTrue(e.getMessage(), e.getMessage().contains("password"));
		}
	}

	/** Mapping rules the generators rely on (BINARY has no report type, so callers handle null). */
	@Test
	public void typeMappingRules() {
		DatabaseOracle oracle = new DatabaseOracle();
		// With a first argument of 2, DECIMAL maps to double; with 0 it maps to int.
		assertEquals("double", oracle.getJavaType(2, Types.DECIMAL));
		assertEquals("int", oracle.getJavaType(0, Types.DECIMAL));
		// For Oracle, TIMESTAMP maps to java.util.Date as the field type and to java.sql.Timestamp
		// as the report type.
		assertEquals("java.util.Date", oracle.getJavaType(0, Types.TIMESTAMP));
		assertEquals("java.sql.Timestamp", oracle.getJavaTypeReport(0, Types.TIMESTAMP));
		DatabaseSQLServer sqlServer = new DatabaseSQLServer();
		// OTHER maps to null on SQL Server, Object on PostgreSQL and String on MySQL.
		assertNull(sqlServer.getJavaType(0, Types.OTHER));
		DatabasePostgreSql pg = new DatabasePostgreSql();
		DatabaseMySQL mysql = new DatabaseMySQL();
		assertEquals("Object", pg.getJavaType(0, Types.OTHER));
		assertEquals("String", mysql.getJavaType(0, Types.OTHER));
		assertEquals("byte[]", oracle.getJavaType(0, Types.BINARY));
		assertEquals("byte[]", sqlServer.getJavaType(0, Types.BINARY));
		// None of the four databases gives BINARY a report type, so callers must handle null.
		assertNull(oracle.getJavaTypeReport(0, Types.BINARY));
		assertNull(sqlServer.getJavaTypeReport(0, Types.BINARY));
		assertNull(pg.getJavaTypeReport(0, Types.BINARY));
		assertNull(mysql.getJavaTypeReport(0, Types.BINARY));
	}
}
