/*
 * Runs SQL against every connection of a DAOFactoryCluster and exposes that cluster's transaction
 * steps. The factory must be set through setdAOFactoryCluster before any other call. executeQuery
 * asks the factory for a statement, binds the parameters, runs the query and converts the rows
 * into a DataSet with readData, and it closes the statement and result set itself.
 * beginTransaction, commit and rollback forward to the factory, and close shuts the factory's
 * connections and drops the reference.
 */
package br.com.jalvitia.dao.cluster;

import br.com.bribevia.database.DataSet;
import br.com.bribevia.database.EasyPrepareStatement;
import br.com.bribevia.database.ItemDS;
import br.com.bribevia.database.RowDS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

public class ObjectDAOCluster {

	/**
	 * Shared by all query and transaction calls; it is null until set and becomes null again after
	 * close.
	 */
	private DAOFactoryCluster dAOFactoryCluster;
	
	public EasyPrepareStatement createPrepareStatment(String sql)
			throws Exception {
		return getdAOFactoryCluster().createPrepareStatment(sql);
	}
	
	public DataSet executeQuery(String sql, Object[] parameter) throws Exception {

		PreparedStatement pStmt = null;
		ResultSet rs = null;
        try {
        	// Assigning the result to a PreparedStatement compiles because EasyPrepareStatement is
        	// a PreparedStatement type.
        	pStmt = this.createPrepareStatment(sql);
        	if(parameter!=null && parameter.length>0){
	        	// Parameters bind by position starting at 1: for {5, "x"}, parameter[0] goes to
	        	// index 1 and parameter[1] to index 2. A null or empty array binds nothing.
	        	for (int i = 0; i < parameter.length; i++) {
					pStmt.setObject(i + 1, parameter[i]);
				}
        	}
            rs = pStmt.executeQuery();
            // The rows are copied into the DataSet before the finally block closes the result set,
            // so the returned data stays usable.
            return readData(rs);
        } catch (Exception ex) {
            throw ex;
        } finally {
            // Each close has its own try, so a null result set or statement, as when preparing or
            // executing failed, is skipped. This neither hides the original exception nor keeps
            // the other object from closing.
            try {
                rs.close();
                rs = null;
            } catch (Exception ex) {
            }
            try {
                pStmt.close();
                pStmt = null;
            } catch (Exception ex) {
            }

        }

    }

	
	/**
	 * Any exception, including one from a null factory, reaches the caller; the same holds for
	 * commit and rollback.
	 */
	public void beginTransaction() {
		this.getdAOFactoryCluster().beginTransaction();
	}
	
	public void commit() {
		this.getdAOFactoryCluster().commitTransaction();
	}
	
	public void rollback() {
		this.getdAOFactoryCluster().rollbackTransaction();
	}
	
    /**
     * Does not close rs, which stays the caller's to close. An empty result set gives an empty
     * DataSet.
     */
    public static DataSet readData(ResultSet rs) throws Exception {
        ResultSetMetaData rsmd = rs.getMetaData();
        DataSet ds = new DataSet();

        while (rs.next()) {
            RowDS row = new RowDS();
            // Each row becomes one RowDS holding one ItemDS per column in column order, with the
            // column name, a Java type name from getJavaType and the raw value from getObject.
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                String name = rsmd.getColumnName(i);
                int type = rsmd.getColumnType(i);
                String typeJava = getJavaType(type);
                Object value = rs.getObject(i);
                ItemDS item = new ItemDS();
                item.setName(name);
                item.setType(typeJava);
                item.setValue(value);
                row.add(item);
            }
            ds.add(row);
        }
        return ds;
    }
    
    /**
     * Maps a java.sql.Types code to a Java type name as text. Example: Types.BIGINT gives "long"
     * and Types.NUMERIC gives "float", while any code not listed, such as Types.NVARCHAR, falls to
     * the default "Object".
     */
    private static String getJavaType(int codigoTipo) {
        String tipo;
        switch (codigoTipo) {
            case Types.BIT: {
                tipo = "char";
                break;
            }
            case Types.BIGINT: {
                tipo = "long";
                break;
            }
            case Types.VARBINARY: {
                tipo = "byte[]";
                break;
            }
            case Types.BINARY: {
                tipo = "byte[]";
                break;
            }
            case Types.CHAR: {
                tipo = "String";
                break;
            }
            case Types.NUMERIC: {
                tipo = "float";
                break;
            }
            case Types.DECIMAL: {
                tipo = "double";
                break;
            }
            case Types.INTEGER: {
                tipo = "int";
                break;
            }
            case Types.SMALLINT: {
                tipo = "int";
                break;
            }
            case Types.FLOAT: {
                tipo = "float";
                break;
            }
            case Types.DOUBLE: {
                tipo = "double";
                break;
            }
            case Types.VARCHAR: {
                tipo = "String";
                break;
            }
            case Types.BOOLEAN: {
                tipo = "boolean";
                break;
            }
            case Types.DATE: {
                tipo = "java.util.Date";
                break;
            }
            case Types.TIME:{
            	tipo = "java.sql.Time";
                break;
            }
            case Types.TIMESTAMP: {
                tipo = "java.sql.Timestamp";
                break;
            }
            case Types.BLOB: {
                tipo = "Object";
                break;
            }
            case Types.CLOB: {
                tipo = "Object";
                break;
            }
            default: {
                tipo = "Object";
            }
        }
        return tipo;
    }

	/**
	 * Afterwards the factory is null. executeQuery and the transaction methods then throw, while a
	 * second close does nothing.
	 */
	public void close() {
		try{
			this.getdAOFactoryCluster().close();
			setdAOFactoryCluster(null);
		}catch(Exception e){
			
		}
	}
	
	public DAOFactoryCluster getdAOFactoryCluster() {
		return dAOFactoryCluster;
	}

	public void setdAOFactoryCluster(DAOFactoryCluster dAOFactoryCluster) {
		this.dAOFactoryCluster = dAOFactoryCluster;
	}

}
