/*
 * Runs both Java GWT generators, RPC and plain, on a PostgreSQL schema with two tables linked by a
 * foreign key and one procedure. generate creates the schema, writes each table's server DAO the
 * way the generation form does, and then configures and runs the given generator. assertFiles
 * compares the full tree under generateFiles with the set of files shared by both variants plus
 * the given ones, and scans every file for a marker left behind. Each test then checks a few
 * type-dependent lines. The output folder is cleared before and after each test.
 */
package br.com.jalvitia;

import static org.junit.Assert.*;

import br.com.jalvitia.dao.DatabasePostgreSql;
import br.com.jalvitia.dao.Util;
import br.com.jalvitia.dao.table.Table;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** "Generate" in FrmConfigGeracao, GWT RPC and plain GWT, on two related tables. */
public class GenerateCrudGWTTest {

	/**
	 * Every expected path is relative to this folder.
	 */
	private static final File OUT = new File("generateFiles");
	private static final String SRC = "java/cliente/src/com/acme/";
	private static final String GWT = SRC + "client/Loja/gwttest/";
	private static final String WEB = "java/cliente/web/Loja/gwttest/";
	/**
	 * Besides |NAME| markers, this also flags the bare text SERVLETS|.
	 */
	private static final Pattern MARKER = Pattern.compile("\\|[A-Z_]+\\||SERVLETS\\|");

	/**
	 * Also runs before each test, so files left by an earlier failed run cannot break the exact
	 * file comparison.
	 */
	@Before
	@After
	public void clean() throws Exception {
		TestDb.delete(OUT);
	}

	/** Loads the tables and runs what FrmConfigGeracao.generateJava runs for GWT. */
	private static void generate(GenerateCrudGWT gc) throws Exception {
		// Categoria is quoted, so PostgreSQL keeps its capital letter. The expected paths still
		// use categoria for folders and Categoria for class names.
		TestDb.run(TestDb.pg(), "DROP SCHEMA IF EXISTS gwttest CASCADE",
				"CREATE SCHEMA gwttest",
				"CREATE TABLE gwttest.\"Categoria\" (id serial PRIMARY KEY, nome varchar(40))",
				"CREATE TABLE gwttest.produto (id serial PRIMARY KEY, categoria_id integer REFERENCES gwttest.\"Categoria\","
				+ " nome text, preco numeric(10,2), validade date, criado timestamp, foto bytea)",
				"CREATE PROCEDURE gwttest.limpa(n integer) LANGUAGE sql AS 'DELETE FROM gwttest.produto WHERE id = n'");
		DatabasePostgreSql db = new DatabasePostgreSql(TestDb.PG_USER, TestDb.PG_PASS, "org.postgresql.Driver", TestDb.PG_URL);
		List<Table> tables = db.getTables("gwttest");
		for (Table table : tables) {
			table.setPackages("com.acme");
			// DAO classes are written before execute, so they are part of the tree that
			// assertFiles compares.
			File dao = new File(OUT, SRC + "server/dao/" + Util.getFirstCharUpper(table.getNewName()) + "DAO.java");
			dao.getParentFile().mkdirs();
			Files.write(dao.toPath(), table.getClasseDAO("com.acme", "com.acme.client", "Loja", tables).getBytes(StandardCharsets.UTF_8));
		}
		// com.acme.client becomes com/acme/client, the path form that setPacoteGWT receives.
		gc.setPacoteGWT("com.acme.client".replaceAll("\\.", "/"));
		gc.setPadraoGeracao("JSP");
		gc.setProjeto("Loja");
		gc.setProcedures(db.getProcedures("gwttest"));
		gc.setTables(tables);
		gc.setDb(db);
		gc.execute();
		db.close();
	}

	/** generateFiles holds exactly the common files plus the given ones, with no marker left. */
	private static void assertFiles(String... own) throws Exception {
		// The expected set is the given files, then seventeen files per table, then six shared
		// files.
		List<String> expected = new ArrayList<String>(Arrays.asList(own));
		for (String t : new String[] { "categoria", "produto" }) {
			String c = Util.getFirstCharUpper(t);
			expected.addAll(Arrays.asList(SRC + "server/dao/" + c + "DAO.java", SRC + "bl/" + t + "/" + c + "BL.java",
					SRC + "jb/" + c + "InsertJB.java", SRC + "jb/" + c + "UpdateDeleteJB.java", SRC + "jb/" + c + "ConsultJB.java",
					SRC + "relatorios/" + t + "/" + c + ".jrxml", SRC + "relatorios/" + t + "/" + c + "Report.java",
					WEB + t + "/" + t + "Insert.jsp", WEB + t + "/" + t + "UpdateDelete.jsp", WEB + t + "/" + t + "Consult.jsp",
					WEB + t + "/" + t + "Report.jsp", WEB + t + "/" + t + "InsertGWT.jsp",
					WEB + t + "/" + t + "UpdateDeleteGWT.jsp", WEB + t + "/" + t + "ConsultGWT.jsp",
					GWT + t + "/" + c + "ConsultGWT.java", GWT + t + "/" + c + "InsertGWT.java",
					GWT + t + "/" + c + "UpdateDeleteGWT.java"));
		}
		expected.addAll(Arrays.asList("java/script/Loja.sql", SRC + "jb/SystemBase.java", SRC + "bl/BusinessBase.java",
				SRC + "relatorios/ReportBase.java", SRC + "server/dao/StoreProcedureDAO.java", SRC + "client/Constantes.java"));
		TreeSet<String> found = new TreeSet<String>();
		list(OUT, "", found);
		// Set equality means that any missing file or any extra file fails the test.
		assertEquals(new TreeSet<String>(expected), found);
		for (String name : found) {
			assertFalse(name, MARKER.matcher(read(name)).find());
		}
	}

	@Test
	public void generatesGwtRpcCrud() throws Exception {
		generate(new GenerateCrudGWTRPC());
		List<String> own = new ArrayList<String>();
		for (String c : new String[] { "Categoria", "Produto" }) {
			own.addAll(Arrays.asList(GWT + "service/" + c + "Service.java", GWT + "service/" + c + "ServiceAsync.java",
					GWT + "transfer/" + c + "T.java", SRC + "server/Loja/gwttest/Service/" + c + "serviceImpl.java"));
		}
		// web.xml is expected only in the RPC variant.
		own.add("java/cliente/src/web.xml");
		assertFiles(own.toArray(new String[0]));
		String transfer = read(GWT + "transfer/ProdutoT.java");
		assertTrue(transfer.contains("PRECO = \"preco\""));
		// preco, a numeric(10,2) column, is stored in the map under PRECO and read back as a
		// Double.
		assertTrue(transfer.contains("((Double)get(PRECO)).doubleValue()"));
		assertTrue(transfer.contains("public void setCategoria_id(int categoria_id)"));
		assertTrue(read(GWT + "produto/ProdutoConsultGWT.java").contains("\"preco\", \"Preco\""));
		String web = read("java/cliente/src/web.xml");
		assertTrue(web.contains("com.acme.server.Loja.gwttest.Service.ProdutoserviceImpl"));
		assertTrue(web.contains("com.acme.server.Loja.gwttest.Service.CategoriaserviceImpl"));
	}

	@Test
	public void generatesGwtCrud() throws Exception {
		generate(new GenerateCrudGWT());
		List<String> own = new ArrayList<String>();
		for (String c : new String[] { "Categoria", "Produto" }) {
			own.add(GWT + "dao/" + c + "DAOGWT.java");
			own.add(GWT + "transfer/" + c + "TGWT.java");
		}
		assertFiles(own.toArray(new String[0]));
		String dao = read(GWT + "dao/ProdutoDAOGWT.java");
		// A timestamp column is parsed from its string form with the date-time formatter.
		assertTrue(dao.contains("Date criado=dtfDateTime.parse(strcriado)"));
		assertTrue(dao.contains("param.put(\"produtoT.preco\" , produtoT.getPreco() + \"\");"));
		assertTrue(read(GWT + "transfer/ProdutoTGWT.java").contains("public Date getValidade()"));
		String jsp = read(WEB + "produto/produtoConsultGWT.jsp");
		assertTrue(jsp.contains("\"preco\":\"${item.preco}\" ,\"validade\""));
		// The binary column is shown as IMAGEM instead of its value.
		assertTrue(jsp.contains("\"foto\":\"IMAGEM\"  }"));
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(OUT, name).toPath()), StandardCharsets.UTF_8);
	}

	private static void list(File dir, String prefix, TreeSet<String> found) {
		// Builds paths with forward slashes from prefix, so they match the expected strings on any
		// OS.
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				list(f, prefix + f.getName() + "/", found);
			else
				found.add(prefix + f.getName());
		}
	}
}
