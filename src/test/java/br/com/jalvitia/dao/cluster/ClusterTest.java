/*
 * Exercises the cluster classes against two PostgreSQL databases, each given the same dbtest
 * schema before every test and cleared after. A member whose connection is already closed stands
 * for a down node. The tests expect such a member's writes to be kept as file pairs under a folder
 * named after it in the log path, and recoverLog to replay and then remove them. Other tests cover
 * sending a stream parameter to every member, the item metadata a cluster query returns, and
 * reading member definitions from XML.
 */
package br.com.jalvitia.dao.cluster;

import static org.junit.Assert.*;

import br.com.bribevia.database.ConnectionRPL;
import br.com.bribevia.database.DataSet;
import br.com.bribevia.database.EasyPrepareStatement;
import br.com.bribevia.database.ItemDS;
import br.com.jalvitia.TestDb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Replication and replay, cluster queries, and cluster definitions from XML. */
public class ClusterTest {

	/**
	 * A fresh log folder for each test, removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();


	@Before
	public void createTables() throws Exception {
		// The same statements run on both databases, so every member has the same tables.
		String[] sqls = { "drop schema if exists dbtest cascade", "create schema dbtest",
				"create table dbtest.rpl (id int primary key, name varchar(20))",
				"create table dbtest.bin (id int, data bytea)" };
		TestDb.run(TestDb.pg(), sqls);
		TestDb.run(TestDb.pg2(), sqls);
	}

	@After
	public void dropTables() throws Exception {
		TestDb.run(TestDb.pg(), "drop schema dbtest cascade");
		TestDb.run(TestDb.pg2(), "drop schema dbtest cascade");
	}

	private static ConnectionRPL rpl(String name, Connection con, File pathLog) {
		ConnectionRPL rpl = new ConnectionRPL();
		rpl.setNome(name);
		rpl.setCon(con);
		rpl.setPathLog(pathLog.getPath());
		return rpl;
	}

	/**
	 * JDBC parameters are 1-based; the statement is closed after its single run.
	 */
	private static void update(EasyPrepareStatement st, Object... values) throws Exception {
		for (int i = 0; i < values.length; i++)
			st.setObject(i + 1, values[i]);
		st.executeUpdate();
		st.close();
	}

	@Test
	public void failedWritesReplayInOrderAndRollbackDropsItsLogs() throws Exception {
		File pathLog = tmp.getRoot();
		DAOFactoryCluster cluster = new DAOFactoryCluster();
		cluster.addConnectionRPL(rpl("one", TestDb.pg(), pathLog));
		Connection down = TestDb.pg2();
		cluster.addConnectionRPL(rpl("two", down, pathLog));
		// The connection is closed after being added, so member two is down from the first write.
		down.close();

		// prepared back to back, run one after the other; the update is written over two lines
		EasyPrepareStatement insert = cluster.createPrepareStatment("insert into dbtest.rpl (id, name) values (?, ?)");
		EasyPrepareStatement update = cluster.createPrepareStatment("update dbtest.rpl\nset name = ? where id = ?");
		update(insert, 1, "first");
		update(update, "second", 1);
		cluster.beginTransaction();
		update(cluster.createPrepareStatment("insert into dbtest.rpl (id, name) values (?, ?)"), 2, "dropped");
		cluster.rollbackTransaction();
		cluster.close();
		// Four files give two logged writes, the insert and the update; the rolled-back insert
		// must leave none.
		assertEquals(2, new File(pathLog, "two").list().length / 2);
		// a log whose id is shorter than the clock's 13 digits, with its parameters beside it
		FileOutputStream sql = new FileOutputStream(new File(pathLog, "two/5.sql"));
		sql.write("insert into dbtest.rpl (id, name) values (?, ?)".getBytes("UTF-8"));
		sql.close();
		ObjectOutputStream bin = new ObjectOutputStream(new FileOutputStream(new File(pathLog, "two/5.bin")));
		bin.writeObject(new ArrayList<Object>(Arrays.asList(3, "third")));
		bin.close();

		Connection back = TestDb.pg2();
		// A new live connection under the same name and path replays that member's logs.
		rpl("two", back, pathLog).recoverLog();
		ResultSet rs = back.createStatement().executeQuery("select id, name from dbtest.rpl order by id");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals("second", rs.getString(2));
		assertTrue(rs.next());
		assertEquals("third", rs.getString(2));
		assertFalse(rs.next());
		back.close();
		// Replay is expected to delete every log it applied.
		assertEquals(0, new File(pathLog, "two").list().length);
	}

	@Test
	public void commitFailureOnALiveMemberReachesTheCaller() throws Exception {
		// A deferred unique check lets the duplicate insert pass executeUpdate and fail only at
		// commit.
		TestDb.run(TestDb.pg(), "create table dbtest.once (id int unique deferrable initially deferred)");
		DAOFactoryCluster cluster = new DAOFactoryCluster();
		cluster.addConnectionRPL(rpl("one", TestDb.pg(), tmp.getRoot()));
		Connection down = TestDb.pg2();
		cluster.addConnectionRPL(rpl("two", down, tmp.getRoot()));
		down.close();
		ObjectDAOCluster dao = new ObjectDAOCluster();
		dao.setdAOFactoryCluster(cluster);
		// a member that is down does not fail the commit; its write waits in the log
		dao.beginTransaction();
		update(dao.createPrepareStatment("insert into dbtest.once values (?)"), 1);
		dao.commit();
		dao.beginTransaction();
		update(dao.createPrepareStatment("insert into dbtest.once values (?)"), 1);
		try {
			dao.commit();
			fail("the duplicate was committed");
		} catch (IllegalStateException e) {
		}
		// Ends the failed transaction before closing.
		dao.rollback();
		dao.close();
		// Only the first committed insert is logged for the down member; the failed one leaves no
		// pair.
		assertEquals(1, new File(tmp.getRoot(), "two").list().length / 2);
	}

	@Test
	public void streamParameterReachesEveryMember() throws Exception {
		DAOFactoryCluster cluster = new DAOFactoryCluster();
		cluster.addConnectionRPL("one", TestDb.pg());
		cluster.addConnectionRPL("two", TestDb.pg2());
		EasyPrepareStatement insert = cluster.createPrepareStatment("insert into dbtest.bin (id, data) values (?, ?)");
		insert.setInt(1, 1);
		// A stream can be read only once, so the check is that the second member gets the bytes as
		// well.
		insert.setBinaryStream(2, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		insert.executeUpdate();
		cluster.close();
		for (Connection con : new Connection[] { TestDb.pg(), TestDb.pg2() }) {
			ResultSet rs = con.createStatement().executeQuery("select data from dbtest.bin");
			assertTrue(rs.next());
			assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes(1));
			con.close();
		}
	}

	@Test
	public void clusterQueryGivesRowsAndItems() throws Exception {
		TestDb.run(TestDb.pg(), "insert into dbtest.rpl values (7, 'seven')");
		DAOFactoryCluster cluster = new DAOFactoryCluster();
		cluster.addConnectionRPL("one", TestDb.pg());
		ObjectDAOCluster dao = new ObjectDAOCluster();
		dao.setdAOFactoryCluster(cluster);
		// Parameters are passed as an array bound in order to the question marks.
		DataSet ds = dao.executeQuery("select id, name from dbtest.rpl where id = ?", new Object[] { 7 });
		dao.close();
		assertEquals(1, ds.size());
		ItemDS[] items = ds.getList().get(0).toArray();
		assertEquals("id", items[0].getName());
		// Item types are expected as Java-style names: "int" for the integer column and "String"
		// for varchar.
		assertEquals("int", items[0].getType());
		assertEquals(7, items[0].getValue());
		assertEquals("seven", ds.getList().get(0).getColumn("name"));
		assertEquals("String", items[1].getType());
	}

	@Test
	public void clusterDefinitionsFromXml() throws Exception {
		File xml = tmp.newFile("cluster.xml");
		FileOutputStream out = new FileOutputStream(xml);
		out.write(("<cluster><member><name>main</name><type_database>MySql</type_database>"
				+ "<datasource_name>jdbc/main</datasource_name></member>"
				+ "<member><name>copy</name><type_database>SqlServer2005</type_database>"
				+ "<datasource_name>jdbc/copy</datasource_name></member></cluster>").getBytes("UTF-8"));
		out.close();
		I9Cluster cluster = I9Cluster.getI9Cluster(xml.getPath());
		assertEquals(2, cluster.getListConnectionClusters().size());
		DefinitionConnectionCluster main = cluster.getListConnectionClusters().get(0);
		assertEquals("main", main.getName());
		// The test expects MySql to map to 5 and SqlServer2005 to 6.
		assertEquals(5, main.getTypeDatabase());
		assertEquals("jdbc/main", main.getDatasourceName());
		assertEquals(6, cluster.getListConnectionClusters().get(1).getTypeDatabase());
	}
}
