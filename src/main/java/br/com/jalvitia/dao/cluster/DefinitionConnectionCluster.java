package br.com.jalvitia.dao.cluster;

/**
 * One cluster member as read from the XML. typeDatabase holds the numeric code produced by
 * I9Cluster.getTypeDatabase.
 */
public class DefinitionConnectionCluster {

	private String name;
	// 1 = Postgresql
	private int typeDatabase = 1;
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
