/*
 * Checks the helper rules of GenerateCrudBase through a GenerateCrudDotNet instance: marker
 * replacement, the upload-form flag, the key query strings, the download-image method, and the
 * Java DAO and transfer text produced from a Table. pedido builds an in-memory table with a
 * two-column key, a generated ID and an optional binary column, so each rule can be seen with and
 * without a key or binary field. Only dotNetConnectionPerDatabase runs the whole generator, which
 * writes under generateFiles/csharp; clean removes that folder after every test. list is a
 * recursive file walk that GenerateCrudDotNetTest also uses.
 */
package br.com.jalvitia;

import static org.junit.Assert.*;

import br.com.jalvitia.dao.DatabaseMySQL;
import br.com.jalvitia.dao.DatabaseOracle;
import br.com.jalvitia.dao.DatabaseSQLServer;
import br.com.jalvitia.dao.table.Field;
import br.com.jalvitia.dao.table.Table;

import java.io.File;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** The rules the generators rest on: markers, upload forms, key queries, DAO text and .NET types. */
public class GenerateCrudBaseTest {

	private final GenerateCrudBase gc = new GenerateCrudDotNet();

	@After
	public void clean() {
		// Removes the files that execute writes, so other tests that list generateFiles/csharp do
		// not see them.
		TestDb.delete(new File("generateFiles/csharp"));
	}

	/** pedido(id generated, item, data, foto): a two-field key with a date and a binary field. */
	private static Table pedido(boolean withImage) {
		// The second argument ends up in front of the table name in the generated SQL, as in
		// vendas.PEDIDO.
		Table table = new Table("PEDIDO", "vendas");
		Field id = new Field("ID", "int");
		id.setPk(true);
		// A generated ID stays in the key and in find, but the insert leaves it out.
		id.setGenerateId(true);
		Field item = new Field("ITEM", "long");
		item.setPk(true);
		table.getFields().add(id);
		table.getFields().add(item);
		table.getFields().add(new Field("DATA", "java.util.Date"));
		if (withImage) {
			// The binary column is what turns on the upload form and the downloadImage method.
			table.getFields().add(new Field("FOTO", "byte[]"));
		}
		return table;
	}

	@Test
	public void replaceFillsEveryMarkerAndNullAsObject() {
		// Holds two occurrences of the same marker, to show that replace changes every one of them
		// and not just the first.
		StringBuffer sb = new StringBuffer("<field class=\"|TYPE|\"/><text class=\"|TYPE|\"/>");
		// a BINARY column has no report type
		gc.replace(sb, "|TYPE|", null);
		assertEquals("<field class=\"java.lang.Object\"/><text class=\"java.lang.Object\"/>", sb.toString());
	}

	@Test
	public void uploadFormAndKeyQueryFollowEachTable() {
		// The flag reflects only the last table checked. A binary table followed by a table
		// without one leaves it false.
		gc.verifyFormType(pedido(true));
		assertTrue(gc.isIsFormUpload());
		gc.verifyFormType(pedido(false));
		assertFalse(gc.isIsFormUpload());

		Table table = pedido(true);
		// Key fields appear in the order they were added, as lowercase names with the pedidoT
		// prefix, joined by &.
		assertEquals("pedidoT.id=${item.id}&pedidoT.item=${item.item}", gc.getFieldsPK(table));
		assertEquals("pedidoT.id=${pedidoJB.pedidoT.id}&pedidoT.item=${pedidoJB.pedidoT.item}", gc.getFieldsPKTable(table));
		// With no key field left, getFieldsPK returns an empty string.
		table.getFields().get(0).setPk(false);
		table.getFields().get(1).setPk(false);
		assertEquals("", gc.getFieldsPK(table));
	}

	@Test
	public void downloadImageOnlyForBinaryTables() throws Exception {
		StringBuffer sb = new StringBuffer("class {|DOWNLOADIMAGE|}");
		gc.insertMetodoDownloadImage(sb, pedido(true));
		String text = sb.toString();
		assertTrue(text.contains("public void downloadImage() throws Exception {"));
		assertTrue(text.contains("fill(t, \"pedidoT.\");"));
		// find receives one argument for each key field, in the order of the fields.
		assertTrue(text.contains("t = dao.find(t.getId(), t.getItem());"));
		assertTrue(text.contains("request.setAttribute(br.com.bribevia.jb.EasyDownloadJB.DATA, t.getFoto());"));
		// (?s) lets the dot cross line breaks, so any |UPPER| marker anywhere in the text fails
		// the test.
		assertFalse(text.matches("(?s).*\\|[A-Z]+\\|.*"));

		sb = new StringBuffer("class {|DOWNLOADIMAGE|}");
		gc.insertMetodoDownloadImage(sb, pedido(false));
		// Without a binary field, the marker is removed and nothing is put in its place.
		assertEquals("class {}", sb.toString());
	}

	@Test
	public void javaDaoBindsKeysAndSkipsGeneratedId() {
		// Passes null for the list of tables, so this DAO is built from PEDIDO alone.
		String dao = pedido(true).getClasseDAO("com.acme", "com/acme/client", "Loja", null);
		assertTrue(dao.contains("package com.acme.server.dao;"));
		assertTrue(dao.contains("public class PedidoDAO extends ObjectDAO {"));
		assertTrue(dao.contains("public PedidoT find(int id, long item) throws Exception {"));
		// The insert omits the generated ID and turns the java.util.Date into a java.sql.Date,
		// while a null date stays null.
		assertTrue(dao.contains("\"insert into vendas.PEDIDO (ITEM, DATA, FOTO) values (?, ?, ?)\",\n\t\t\t\tnew Object[] { t.getItem(), "
				+ "t.getData() == null ? null : new java.sql.Date(t.getData().getTime()), t.getFoto() }"));
		// The update sets only columns outside the key, and the where clause binds the key columns
		// in field order.
		assertTrue(dao.contains("\"update vendas.PEDIDO set DATA = ?, FOTO = ? where ID = ? and ITEM = ?\""));
		assertTrue(dao.contains("\"delete from vendas.PEDIDO where ID = ? and ITEM = ?\", new Object[] { id, item }"));
		// A null read into a primitive long becomes 0.
		assertTrue(dao.contains("t.setItem(v == null ? 0 : ((Number) v).longValue());"));
		// the key is what a form's combo of the table sends
		assertTrue(pedido(true).getClasseTransfer("com.acme").contains("return \"\" + id + \",\" + item;"));
	}

	@Test
	public void dotNetTypes() {
		// Pairs of a Java type and the .NET type expected for it. Both date types map to DateTime,
		// Time maps to TimeSpan, and a null type maps to object.
		String[][] types = { { "int", "int" }, { "long", "long" }, { "double", "double" }, { "float", "float" },
				{ "boolean", "bool" }, { "char", "char" }, { "String", "string" }, { "java.util.Date", "DateTime" },
				{ "java.sql.Timestamp", "DateTime" }, { "java.sql.Time", "TimeSpan" }, { "byte[]", "byte[]" },
				{ "Object", "object" }, { null, "object" } };
		for (String[] type : types) {
			// The Java type is used as the failure message, so the message names the pair that
			// failed.
			assertEquals(type[0], type[1], Table.getTipoResultSetDotNet(type[0]));
		}
	}

	@Test
	public void dotNetConnectionPerDatabase() throws Exception {
		String[][] cases = {
				{ "jdbc:sqlserver://db.local:1433;databaseName=loja", "System.Data.SqlClient.SqlConnection",
						"Server=db.local,1433;Database=loja;User Id=u;Password=p" },
				{ "jdbc:oracle:thin:@db.local:1521:orcl", "Oracle.ManagedDataAccess.Client.OracleConnection",
						"Data Source=db.local:1521/orcl;User Id=u;Password=p" },
				{ "jdbc:mysql://localhost/loja", "MySql.Data.MySqlClient.MySqlConnection",
						"Server=localhost;Database=loja;User Id=u;Password=p" } };
		ADatabase[] dbs = { new DatabaseSQLServer("u", "p", "d", cases[0][0]), new DatabaseOracle("u", "p", "d", cases[1][0]),
				new DatabaseMySQL("u", "p", "d", cases[2][0]) };
		for (int i = 0; i < dbs.length; i++) {
			gc.setDb(dbs[i]);
			// No tables are set, yet execute still writes SystemBase.cs. Each run overwrites that
			// file, so it is read right after each execute.
			gc.execute();
			String text = GenerateCrudDotNetTest.read(new File("generateFiles/csharp/SystemBase.cs"));
			assertTrue(text, text.contains("new " + cases[i][1] + "(ConnectionString)"));
			assertTrue(text, text.contains("ConnectionString = \"" + cases[i][2] + "\";"));
			// Oracle binds :name, the others @name
			assertTrue(text.contains("ParameterPrefix = \"" + (i == 1 ? ":" : "@") + "\";"));
		}
	}

	/**
	 * Adds every file below dir to files and returns the same set, so passing a TreeSet gives
	 * sorted order. A missing folder makes listFiles return null and leaves the set unchanged.
	 */
	static Set<File> list(File dir, Set<File> files) {
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].isDirectory()) {
				list(children[i], files);
			} else {
				files.add(children[i]);
			}
		}
		return files;
	}
}
