package br.com.jalvitia.dao;

import br.com.bribevia.database.DataSet;
import br.com.jalvitia.dao.cluster.ObjectDAOCluster;

import java.sql.PreparedStatement;

/**
 * Runs statements and transaction steps on the connection of one DAOFactory, which must be set
 * before use. The generated DAO classes extend it.
 */
public class ObjectDAO {

	private DAOFactory dAOFactory;

	public PreparedStatement createPrepareStatment(String sql) throws Exception {
		return getDAOFactory().getConnection().prepareStatement(sql);
	}

	/**
	 * Parameters bind by position from 1; null binds nothing. All rows are read before return.
	 */
	public DataSet executeQuery(String sql, Object[] parameter) throws Exception {
		PreparedStatement pStmt = createPrepareStatment(sql);
		try {
			setParameters(pStmt, parameter);
			return ObjectDAOCluster.readData(pStmt.executeQuery());
		} finally {
			pStmt.close();
		}
	}

	/**
	 * Returns the number of rows changed.
	 */
	public int executeUpdate(String sql, Object[] parameter) throws Exception {
		PreparedStatement pStmt = createPrepareStatment(sql);
		try {
			setParameters(pStmt, parameter);
			return pStmt.executeUpdate();
		} finally {
			pStmt.close();
		}
	}

	private void setParameters(PreparedStatement pStmt, Object[] parameter) throws Exception {
		if (parameter != null) {
			for (int i = 0; i < parameter.length; i++) {
				pStmt.setObject(i + 1, parameter[i]);
			}
		}
	}

	public void beginTransaction() {
		getDAOFactory().beginTransaction();
	}

	public void commit() {
		getDAOFactory().commitTransaction();
	}

	public void rollback() {
		getDAOFactory().rollbackTransaction();
	}

	public void close() {
		getDAOFactory().close();
	}

	public DAOFactory getDAOFactory() {
		return dAOFactory;
	}

	public void setDAOFactory(DAOFactory dAOFactory) {
		this.dAOFactory = dAOFactory;
	}
}
