package br.com.jalvitia;

import br.com.jalvitia.dao.DAOFactory;
import br.com.jalvitia.dao.table.Table;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the C# class that the .NET DAO files written by FrmConfigGeracao rely on.
 */
public class GenerateCrudDotNet extends GenerateCrudBase {

	@Override
	public void execute() throws Exception {
		createClassSystemBase(getTables());
	}

	/**
	 * Writes generateFiles/csharp/SystemBase.cs: the ADO.NET connection of getDb()'s database and
	 * the command builder the DAO classes use. It is in the global namespace, so the DAOs find it
	 * whatever package was given.
	 */
	@Override
	public void createClassSystemBase(List<Table> tables) throws Exception {
		StringBuffer sb = new StringBuffer(readFile("dotnet/systembase.txt"));

		// ADO.NET connection string keys: server, port separator, database separator, user
		String connectionClass = "Npgsql.NpgsqlConnection";
		String[] keys = { "Host=", ";Port=", ";Database=", ";Username=" };
		String paramPrefix = "@";
		switch (getDb().getTypeDao()) {
			case DAOFactory.SQLSERVER:
			case DAOFactory.SQLSERVER2005:
				connectionClass = "System.Data.SqlClient.SqlConnection";
				keys = new String[] { "Server=", ",", ";Database=", ";User Id=" };
				break;
			case DAOFactory.ORACLE:
				connectionClass = "Oracle.ManagedDataAccess.Client.OracleConnection";
				keys = new String[] { "Data Source=", ":", "/", ";User Id=" };
				paramPrefix = ":";
				break;
			case DAOFactory.MYSQL:
				connectionClass = "MySql.Data.MySqlClient.MySqlConnection";
				keys = new String[] { "Server=", ";Port=", ";Database=", ";User Id=" };
				break;
			default:
				break;
		}

		// host, port and database of a JDBC URL: //host:port/db, @host:port:sid, ...;databaseName=db
		String url = getDb().getUrl();
		String host = url;
		String port = null;
		String database = "";
		Matcher m = Pattern.compile("(?:@|//)(?://)?([^:/;?]+)(?::(\\d+))?(?:[:/]([^;?]+))?").matcher(url);
		if (m.find()) {
			host = m.group(1);
			port = m.group(2);
			database = m.group(3) == null ? "" : m.group(3);
		}
		Matcher name = Pattern.compile("databaseName=([^;]+)").matcher(url);
		if (name.find()) {
			database = name.group(1);
		}
		String connection = keys[0] + host + (port == null ? "" : keys[1] + port) + keys[2] + database + keys[3]
				+ getDb().getUsername() + ";Password=" + getDb().getPassword();

		replace(sb, "|CONNECTIONCLASS|", connectionClass);
		replace(sb, "|CONNECTIONSTRING|", connection);
		replace(sb, "|PARAMPREFIX|", paramPrefix);

		saveFile("generateFiles/csharp", "SystemBase.cs", sb.toString());
	}
}
