/*
 * Keeps a list of named JDBC connections wrapped in ConnectionRPL and applies each transaction
 * step to all of them in list order. Callers add connections, start a transaction, build
 * statements that carry every listed connection, then commit or roll back and close. A statement
 * holds only the connections listed at the moment it was built.
 */
package br.com.jalvitia.dao.cluster;

import br.com.bribevia.database.ConnectionRPL;
import br.com.bribevia.database.EasyPrepareStatement;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class DAOFactoryCluster {

	private List<ConnectionRPL> listCon = new ArrayList<ConnectionRPL>();
	/**
	 * Copied into each ConnectionRPL that the name-and-Connection overload builds; nothing in this
	 * class changes it.
	 */
	private String pathLog = "./";

	public void addConnectionRPL(String name, Connection con) throws Exception {
		if (name == null || name.trim().length() == 0)
			throw new Exception("Connection Cluster Name invalid.");
		if (con == null || con.isClosed())
			throw new Exception("Connection closed or is null.");

		ConnectionRPL connectionRPL = new ConnectionRPL();
		connectionRPL.setNome(name);
		connectionRPL.setCon(con);
		connectionRPL.setPathLog(pathLog);
		this.addConnectionRPL(connectionRPL);
	}

	/**
	 * Adds without the blank-name and open-connection checks that the other overload performs.
	 */
	public void addConnectionRPL(ConnectionRPL connectionRPL) {
		listCon.add(connectionRPL);
	}

	public void beginTransaction() {
		for (int i = 0; i < listCon.size(); i++) {
			ConnectionRPL connectionRPL = listCon.get(i);
			try {
				connectionRPL.setBeginTransaction(true);
			} catch (Exception ex) {
			}
		}
	}

	public EasyPrepareStatement createPrepareStatment(String sql)
			throws Exception {
		EasyPrepareStatement epstmt = new EasyPrepareStatement(sql);
		// One timestamp is shared by every connection of this statement, so they all carry the
		// same transaction id.
		long idTrasaction = System.currentTimeMillis();
		for (int i = 0; i < listCon.size(); i++) {
			ConnectionRPL connectionRPL = listCon.get(i);
			try {
				connectionRPL.setIdTransaction(idTrasaction);
				epstmt.addConnectionRpl(connectionRPL);
			} catch (Exception ex) {
				try {
					System.err.println("erro conexao " + connectionRPL.getNome());
				} catch (Exception ex1) {
				}
				ex.printStackTrace();
			}
		}
		return epstmt;
	}

	public void commitTransaction() {
		for (int i = 0; i < listCon.size(); i++) {
			ConnectionRPL connectionRPL = listCon.get(i);
			// With no catch here, an exception from one connection ends the loop before the later
			// connections are reached.
			connectionRPL.commit();
		}
	}

	public void rollbackTransaction() {
		for (int i = 0; i < listCon.size(); i++) {
			ConnectionRPL connectionRPL = listCon.get(i);
			connectionRPL.rollback();
		}
	}

	public void close() {
		for (int i = 0; i < listCon.size(); i++) {
			try {
				ConnectionRPL connectionRPL = listCon.get(i);
				connectionRPL.close();
			} catch (Exception ex) {
			}
		}
	}

}
