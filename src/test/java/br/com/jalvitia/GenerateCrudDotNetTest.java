/*
 * Drives the .NET generator end to end against a real PostgreSQL schema. It creates two tables
 * linked by a foreign key, reads them back through DatabasePostgreSql, writes each table's DAO and
 * transfer classes, and runs GenerateCrudDotNet for SystemBase.cs. It then checks that exactly
 * five files exist with no marker left, and spot-checks the mapped types, SQL, reader code and
 * connection string. clean deletes the output folder and drops the schema after the test, whether
 * it passed or failed.
 */
package br.com.jalvitia;

import static org.junit.Assert.*;

import br.com.jalvitia.dao.DatabasePostgreSql;
import br.com.jalvitia.dao.Util;
import br.com.jalvitia.dao.table.Table;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/** "Dot Net" + "Generate" in FrmConfigGeracao on two related PostgreSQL tables. */
public class GenerateCrudDotNetTest {

	/**
	 * Matches the folder that GenerateCrudDotNet writes SystemBase.cs to, so all output lands
	 * under a single root.
	 */
	private static final File OUT = new File("generateFiles/csharp");

	@After
	public void clean() throws Exception {
		TestDb.delete(OUT);
		TestDb.run(TestDb.pg(), "DROP SCHEMA IF EXISTS gentest CASCADE");
	}

	@Test
	public void generatesDaoTransferAndSystemBase() throws Exception {
		// cliente covers a serial key, a foreign key and numeric, date, timestamp and bytea
		// columns.
		TestDb.run(TestDb.pg(), "DROP SCHEMA IF EXISTS gentest CASCADE",
				"CREATE SCHEMA gentest",
				"CREATE TABLE gentest.cidade (id serial PRIMARY KEY, nome text)",
				"CREATE TABLE gentest.cliente (id serial PRIMARY KEY, cidade_id integer REFERENCES gentest.cidade,"
				+ " nome text, saldo numeric(10,2), nascimento date, criado timestamp, foto bytea)");
		DatabasePostgreSql db = new DatabasePostgreSql(TestDb.PG_USER, TestDb.PG_PASS, "org.postgresql.Driver", TestDb.PG_URL);
		List<Table> tables = db.getTables("gentest");
		assertEquals(2, tables.size());

		// what FrmConfigGeracao.generateDotNet does, with the package "com.acme."
		String pacote = "com.acme.";
		// The package passed to setPackages has no trailing dot, while pacote has one. Both forms
		// are passed as the form passes them.
		for (Table table : tables) {
			table.setPackages("com.acme");
			String name = Util.getFirstCharUpper(table.getNewName());
			write(new File(OUT, "com/acme/dao/" + name + "DAO.cs"), table.getClasseDAODotNet(pacote, tables));
			write(new File(OUT, "com/acme/transfer/" + name + "T.cs"), table.getClasseTransferDotNet(pacote));
		}
		GenerateCrudBase gc = new GenerateCrudDotNet();
		gc.setProcedures(db.getProcedures("gentest"));
		gc.setTables(tables);
		gc.setDb(db);
		// execute is called after the tables, procedures and database have been set. The
		// connection is closed only afterwards, because execute reads the database settings.
		gc.execute();
		db.close();

		TreeSet<String> files = new TreeSet<String>();
		Pattern marker = Pattern.compile("\\|[A-Z_]+\\|");
		for (File f : GenerateCrudBaseTest.list(OUT, new TreeSet<File>())) {
			// Paths are made relative to OUT and use forward slashes, so the list compares the
			// same way on Windows.
			files.add(OUT.toPath().relativize(f.toPath()).toString().replace('\\', '/'));
			assertFalse(f.toString(), marker.matcher(read(f)).find());
		}
		assertEquals("[SystemBase.cs, com/acme/dao/CidadeDAO.cs, com/acme/dao/ClienteDAO.cs, "
				+ "com/acme/transfer/CidadeT.cs, com/acme/transfer/ClienteT.cs]", files.toString());

		String transfer = read(new File(OUT, "com/acme/transfer/ClienteT.cs"));
		assertTrue(transfer.contains("namespace com.acme.transfer"));
		// numeric(10,2) maps to double, date and timestamp to DateTime, and bytea to byte[] with a
		// Foto property.
		for (String s : new String[] { "private int cidade_id;", "private string nome;", "private double saldo;",
				"private DateTime nascimento;", "private DateTime criado;", "private byte[] foto;", "public byte[] Foto" }) {
			assertTrue(s, transfer.contains(s));
		}
		String dao = read(new File(OUT, "com/acme/dao/ClienteDAO.cs"));
		assertTrue(dao.contains("namespace com.acme.dao"));
		assertTrue(dao.contains("using com.acme.transfer;"));
		// the serial key is left to the database
		assertTrue(dao.contains("insert into gentest.cliente (cidade_id, nome, saldo, nascimento, criado, foto) values (?, ?, ?, ?, ?, ?)"));
		assertTrue(dao.contains("public ClienteT Find(int id)"));
		// The update's parameters are the non-key columns followed by the key id.
		assertTrue(dao.contains("where id = ?\",\n                new object[] { t.Cidade_id, t.Nome, t.Saldo, t.Nascimento, t.Criado, t.Foto, t.Id }"));
		// Reader indexes are zero-based in column order: id 0, cidade_id 1, nome 2, saldo 3,
		// nascimento 4, criado 5, so foto is 6.
		assertTrue(dao.contains("t.Foto = reader.IsDBNull(6) ? default(byte[]) : (byte[]) reader.GetValue(6);"));
		assertTrue(dao.contains("SystemBase.GetConnection()"));

		String base = read(new File(OUT, "SystemBase.cs"));
		assertTrue(base.contains("new Npgsql.NpgsqlConnection(ConnectionString)"));
		// The user and password come from TestDb and are written straight into the connection
		// string.
		assertTrue(base.contains(";Username=" + TestDb.PG_USER + ";Password=" + TestDb.PG_PASS + "\""));
		assertTrue(base.contains("public static IDbCommand CreateCommand("));
	}

	/**
	 * Creates the missing folders first, because the package subfolders do not exist after clean.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Also used by GenerateCrudBaseTest to read SystemBase.cs.
	 */
	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
