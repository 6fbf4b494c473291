/*
 * Maps an integer database type code to a concrete DAOFactory subclass, and attaches such a
 * factory to DAO objects built by reflection. getObjectDAO creates the class named by classDao
 * through its no-argument constructor and gives it a factory from the one-argument getDAOFactory.
 * The three getDAOFactory overloads differ only in how the factory is configured: default
 * settings, an explicit url/user/password, or an existing Connection. Codes without a matching
 * case yield null instead of an exception, so callers must check the result.
 */
package br.com.jalvitia.dao;

import java.sql.Connection;

public abstract class DAOFactory
{	
	/**
	 * Type codes accepted by getDAOFactory; WS_UNIT has no case in any switch and FIREBIRD yields
	 * null, so both end up as a null factory.
	 */
	public static final int POSTGRESQL=1;
	public static final int SQLSERVER=2;
	public static final int ORACLE=3;
	public static final int WS_UNIT=4;
	public static final int MYSQL=5;
	public static final int SQLSERVER2005=6;
	public static final int FIREBIRD=7;
	
	
	/**
	 * Throws if classDao cannot be loaded, has no accessible no-argument constructor, or is not an
	 * ObjectDAO (ClassCastException); an unmatched tipo passes null to setDAOFactory.
	 */
	public static ObjectDAO getObjectDAO(int tipo, String classDao) throws Exception{

		ObjectDAO objectDAO = (ObjectDAO) Class.forName(classDao).getDeclaredConstructor().newInstance();
		objectDAO.setDAOFactory(getDAOFactory(tipo));
		return objectDAO;
	}
	
	//Cria um novo obj DAO
	public static DAOFactory getDAOFactory(int tipo)throws Exception {
		
		switch(tipo)
		{
			case POSTGRESQL: return new PostgreSQLDAOFactory();
			case SQLSERVER: return new SQLServerDAOFactory();
			case ORACLE: return new OracleDAOFactory();
			case MYSQL: return new MySQLDAOFactory();
			// SQLSERVER2005 reuses SQLServerDAOFactory, but passes the driver class name
			// explicitly.
			case SQLSERVER2005: return new SQLServerDAOFactory("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			
		}
		return null;
	}
	
	//Cria um novo obj DAO
	public static DAOFactory getDAOFactory(int tipo, String url, String user, String pass)throws Exception {
		
		switch(tipo)
		{
			case POSTGRESQL: return new PostgreSQLDAOFactory(url,user,pass);
			case SQLSERVER: return new SQLServerDAOFactory(url,user,pass);
			case ORACLE: return new OracleDAOFactory(url,user,pass);
			case MYSQL: return new MySQLDAOFactory(url,user,pass);
			case FIREBIRD: return null;
			case SQLSERVER2005:  {
				// Credentials are set through setters because the driver-name constructor takes no
				// url, user or password.
				SQLServerDAOFactory sqlServerDaoFactory = new SQLServerDAOFactory("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				sqlServerDaoFactory.setUser(user);
				sqlServerDaoFactory.setPass(pass);
				sqlServerDaoFactory.setUrl(url);
				return sqlServerDaoFactory;
			}
		}
		return null;
	}
	
	//Cria um novo obj DAO
	public static DAOFactory getDAOFactory(int tipo, Connection con)throws Exception {
		
		switch(tipo)
		{
			case POSTGRESQL: return new PostgreSQLDAOFactory(con);
			case SQLSERVER: return new SQLServerDAOFactory(con);
			case ORACLE: return new OracleDAOFactory(con);
			case MYSQL: return new MySQLDAOFactory(con);
			// With an existing connection, SQLSERVER2005 is handled exactly like SQLSERVER.
			case SQLSERVER2005: return new SQLServerDAOFactory(con);
		}
		return null;
	}
	
	public abstract Connection create()throws Exception ;
	public abstract void close();
	public abstract Connection getConnection()throws Exception;
    public abstract void beginTransaction();
    public abstract void commitTransaction();
    public abstract void rollbackTransaction();
	
}
