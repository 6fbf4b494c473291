package br.com.jalvitia.dao.cluster;

import br.com.jalvitia.dao.DAOFactory;

/**
 * One cluster member as read from the XML. typeDatabase holds the DAOFactory code produced by
 * I9Cluster.getTypeDatabase.
 */
public class DefinitionConnectionCluster {

	private String name;
	private int typeDatabase = DAOFactory.POSTGRESQL;
	private String datasourceName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTypeDatabase() {
		return typeDatabase;
	}

	public void setTypeDatabase(int typeDatabase) {
		this.typeDatabase = typeDatabase;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}

}
