/*
 * Reads an XML file in which each child element of the root describes one cluster member, and
 * returns those members as DefinitionConnectionCluster objects in document order. getI9Cluster
 * opens the file and readXML parses it. getDefinitionConnection then reads the name, type_database
 * and datasource_name children of each member, and getTypeDatabase turns the type text into a
 * DAOFactory code. The private constructor leaves getI9Cluster as the only way to obtain an
 * instance.
 */
package br.com.jalvitia.dao.cluster;

import br.com.jalvitia.dao.DAOFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class I9Cluster {

	private List<DefinitionConnectionCluster> listConnectionClusters;

	private I9Cluster() {
	}

	/**
	 * Loads a fixed local file path and prints any failure; the parsed result is discarded.
	 */
	public static void main(String[] args) {
		try {
			String path = "/Users/user/projects/BribeVia/EasyPortal/web/WEB-INF/easyportalcluster.xml";
			getI9Cluster(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Document readXML(InputStream is) throws Exception {
		Document doc = null;
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or load external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		doc = builder.build(is);
		return doc;
	}

	private static String getValue(Element element) {
		// Returns the element's text content; a null element, which getChild gives for an absent
		// tag, throws NullPointerException here.
		return element.getValue();
	}

	/**
	 * Case-insensitive name to DAOFactory code mapping. An unknown or null name falls back to
	 * POSTGRESQL.
	 */
	private static int getTypeDatabase(String type) {

		if ("ORACLE".equalsIgnoreCase(type)) {
			return DAOFactory.ORACLE;
		} else if ("Postgresql".equalsIgnoreCase(type)) {
			return DAOFactory.POSTGRESQL;
		} else if ("SqlServer".equalsIgnoreCase(type)) {
			return DAOFactory.SQLSERVER;
		} else if ("SqlServer2005".equalsIgnoreCase(type)) {
			return DAOFactory.SQLSERVER2005;
		} else if ("MySql".equalsIgnoreCase(type)) {
			return DAOFactory.MYSQL;
		}
		return DAOFactory.POSTGRESQL;
	}

	private static DefinitionConnectionCluster getDefinitionConnection(
			Element element) throws Exception {
		// All three child tags are required, because a missing one makes getValue throw and aborts
		// the whole load. Example: a member with type_database "mysql" gets DAOFactory.MYSQL, and
		// one with "db2" gets POSTGRESQL.
		String name = getValue(element.getChild("name"));
		String typeDatabase = getValue(element.getChild("type_database"));
		String datasourceName = getValue(element.getChild("datasource_name"));

		DefinitionConnectionCluster dcc = new DefinitionConnectionCluster();
		dcc.setName(name);
		dcc.setTypeDatabase(getTypeDatabase(typeDatabase));
		dcc.setDatasourceName(datasourceName);

		return dcc;
	}

	public static I9Cluster getI9Cluster(String pathI9ClusterXml)
			throws Exception {

		FileInputStream fis = new FileInputStream(pathI9ClusterXml);
		try {
			Document doc = readXML(fis);

			// Every child element of the root counts as a member, whatever its tag name.
			List list = doc.getRootElement().getChildren();
			List<DefinitionConnectionCluster> listConnectionClusters = new ArrayList<DefinitionConnectionCluster>();
			for (int i = 0; i < list.size(); i++) {
				Object object = list.get(i);
				if (object instanceof Element) {
					DefinitionConnectionCluster dcc = getDefinitionConnection((Element) object);
					listConnectionClusters.add(dcc);
				}
			}
			I9Cluster i9Cluster = new I9Cluster();
			i9Cluster.setListConnectionClusters(listConnectionClusters);
			return i9Cluster;
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Runs on both success and failure, so the file stream is closed before the result or
			// the rethrown exception leaves.
			fis.close();
		}

	}

	public List<DefinitionConnectionCluster> getListConnectionClusters() {
		return listConnectionClusters;
	}

	public void setListConnectionClusters(
			List<DefinitionConnectionCluster> listConnectionClusters) {
		this.listConnectionClusters = listConnectionClusters;
	}

}
