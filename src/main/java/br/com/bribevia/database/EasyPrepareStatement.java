/*
 * Acts as a JDBC PreparedStatement that runs one SQL text on a list of ConnectionRPL members.
 * Setter calls only append values to a parameter list. executeUpdate and execute then prepare the
 * SQL on every member in turn and bind that list 1-based. When there are at least two members, a
 * member that fails gets the SQL and values saved to its log. Queries and metadata come from the
 * first member that answers, and most other Statement methods do nothing or return -1, false or
 * null.
 */
package br.com.bribevia.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EasyPrepareStatement implements PreparedStatement {

    /**
     * Prepared again on each member at every execution, since a prepared statement belongs to one
     * connection.
     */
    private String sql;
    /**
     * Bound values in the order the setters were called. This order, not parameterIndex, decides
     * the position each value is bound to.
     */
    private List<Object> param = new ArrayList<Object>();
    /**
     * Members in the order added. Updates go to all of them in this order, and queries go to the
     * first that answers.
     */
    private List<ConnectionRPL> conRpl = new ArrayList<ConnectionRPL>();
    /**
     * Statement behind the last ResultSet from executeQuery, kept open so that result can still be
     * read. close() releases it.
     */
    private PreparedStatement pstmtTemp;

    /**
     * Example wiring: opens three connections and gives each member a name for its log folder. It
     * replays each member's pending log with recoverLog before any new work, then builds a
     * statement over all three and closes it. Each connection is closed in its own try, so one
     * failure does not skip the others.
     */
    public static void main(String arg[]) {
        String driver = "org.postgresql.Driver";
        String url1 = "jdbc:postgresql://localhost:5432/banco1";
        String url2 = "jdbc:postgresql://localhost:5432/banco2";
        String url3 = "jdbc:postgresql://localhost:5432/banco3";
        String user = "postgres";
        String pass = "postgres";
        Connection con1 = null;
        Connection con2 = null;
        Connection con3 = null;
        try {
            Class.forName(driver);
            con1 = DriverManager.getConnection(url1, user, pass);
            con2 = DriverManager.getConnection(url2, user, pass);
            con3 = DriverManager.getConnection(url3, user, pass);
            String sql = "insert into cliente (nome, fone) values (?, ?)";
            con1.prepareStatement(sql);

            ConnectionRPL conRPL1 = new ConnectionRPL();
            conRPL1.setNome("conexao1");
            conRPL1.setCon(con1);
            ConnectionRPL conRPL2 = new ConnectionRPL();
            conRPL2.setNome("conexao2");
            conRPL2.setCon(con2);
            ConnectionRPL conRPL3 = new ConnectionRPL();
            conRPL3.setNome("conexao3");
            conRPL3.setCon(con3);
            conRPL1.recoverLog();
            conRPL2.recoverLog();
            conRPL3.recoverLog();

            EasyPrepareStatement epstmt = new EasyPrepareStatement(sql);
            epstmt.addConnectionRpl(conRPL1);
            epstmt.addConnectionRpl(conRPL2);
            epstmt.addConnectionRpl(conRPL3);
            epstmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                con1.close();
            } catch (Exception e) {
            }
            try {
                con2.close();
            } catch (Exception e) {
            }
            try {
                con3.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only stores the SQL. Nothing is prepared until an execute call, so a bad statement shows up
     * only then.
     */
    public EasyPrepareStatement(String sql) throws Exception {
        setSql(sql);
    }

    /**
     * Members can be added at any time, and each later execution reaches every member present at
     * that moment.
     */
    public void addConnectionRpl(ConnectionRPL con) {
        getConRpl().add(con);
    }

    /**
     * Drains the stream to its end in 8192-byte reads. Example: a 20000-byte stream is read as
     * 8192, 8192 and 3616 bytes. A null stream gives null, so null is added to the parameter list,
     * and an IOException becomes an SQLException.
     */
    private static byte[] read(InputStream in) throws SQLException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Same as the byte version, for characters. A null reader gives null.
     */
    private static String read(Reader reader) throws SQLException {
        if (reader == null) {
            return null;
        }
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) != -1;) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Runs the update on every member in list order, and a member's failure does not stop the
     * others. Example with three members where the second fails: the first returns 1, the second's
     * SQL and values are logged, the third returns 1, and 1 is returned.
     */
    private int executeUpdateRpl() throws SQLException {
        Connection con;
        PreparedStatement pstmtRpl = null;
        int result = -1;
        try {
            for (int c = 0; c < getConRpl().size(); c++) {
                ConnectionRPL cRpl = getConRpl().get(c);
                con = null;
                try {
                    con = cRpl.getCon();
                    pstmtRpl = con.prepareStatement(sql);
                    for (int i = 0; i < param.size(); i++) {
                        pstmtRpl.setObject(i + 1, param.get(i));
                    }
                    // Only a success overwrites result, so it ends as the count from the last
                    // member that succeeded, or -1 if none did.
                    result = pstmtRpl.executeUpdate();
                } catch (Exception e) {
                    // keep the failed statement so it can be replayed on this connection later
                    if (getConRpl() != null && getConRpl().size() > 1) {
                        cRpl.saveLog(sql, param);
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        pstmtRpl.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
        return result;
    }

    /**
     * Tries members in order and returns the ResultSet of the first that prepares and runs the
     * query. If no member answers, null is returned instead of an exception.
     */
    private ResultSet executeQueryRPL() throws SQLException {
        Connection con;
        PreparedStatement pstmtRpl = null;
        ResultSet result = null;
        // a new query closes the statement and ResultSet kept by the one before
        close();
        try {
            for (int c = 0; c < getConRpl().size(); c++) {
                ConnectionRPL cRpl = getConRpl().get(c);
                con = null;
                try {
                    con = cRpl.getCon();
                    pstmtRpl = con.prepareStatement(sql);
                    for (int i = 0; i < param.size(); i++) {
                        pstmtRpl.setObject(i + 1, param.get(i));
                    }
                    pstmtTemp = pstmtRpl;
                    result = pstmtRpl.executeQuery();
                    // Returning here ends the loop, so later members are not queried.
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed member's statement is closed, and the loop moves on to the next
                    // member.
                    try {
                        pstmtRpl.close();
                    } catch (Exception e1) {
                    }
                } finally {
                    try {
                        pstmtTemp = pstmtRpl;
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
        return result;
    }

    /**
     * Prepares the SQL with the current values on the first member and returns its metadata. A
     * failure is rethrown to the outer catch, which prints it and returns null, so later members
     * are not tried. Null is also returned when there are no members.
     */
    private ResultSetMetaData getMetaDataRPL() {
        Connection con;
        PreparedStatement pstmtRpl = null;
        try {
            for (int c = 0; c < getConRpl().size(); c++) {
                ConnectionRPL cRpl = getConRpl().get(c);
                con = null;
                try {
                    con = cRpl.getCon();
                    pstmtRpl = con.prepareStatement(sql);
                    for (int i = 0; i < param.size(); i++) {
                        pstmtRpl.setObject(i + 1, param.get(i));
                    }
                    return pstmtRpl.getMetaData();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    try {
                        pstmtRpl.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return executeQueryRPL();
    }

    @Override
    public int executeUpdate() throws SQLException {
        return executeUpdateRpl();
    }

    @Override
    public boolean execute() throws SQLException {
        // Runs as an update even for a query. It returns true only when the last successful count
        // is above zero, so an update that matches no rows gives false.
        int result = executeUpdateRpl();
        return result > 0;
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // sqlType is dropped. Null goes into the list and is later passed to setObject on each
        // member.
        param.add(null);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean value) throws SQLException {
        // Like every setter here, parameterIndex is ignored and the value is appended. Parameters
        // must therefore be set in order 1, 2, 3 and each only once: setting index 1 twice puts
        // the second value at index 2.
        param.add(value);
    }

    @Override
    public void setByte(int parameterIndex, byte value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setShort(int parameterIndex, short value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setInt(int parameterIndex, int value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setLong(int parameterIndex, long value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setFloat(int parameterIndex, float value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setDouble(int parameterIndex, double value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setString(int parameterIndex, String value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setDate(int parameterIndex, Date value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setTime(int parameterIndex, Time value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException {
        param.add(value);
    }

    /**
     * Streams and readers are read whole here, into bytes or text, so every connection is given
     * the whole value and a logged statement keeps it in its .bin file. The length is dropped.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream in, int length) throws SQLException {
        setAsciiStream(parameterIndex, in);
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream in, int length) throws SQLException {
        // The bytes are decoded as UTF-8 into a String, so a multi-byte character becomes one
        // char.
        param.add(in == null ? null : new String(read(in), StandardCharsets.UTF_8));
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream in, int length) throws SQLException {
        param.add(read(in));
    }

    @Override
    public void clearParameters() throws SQLException {
        // Needed before binding a fresh set of values, since setters only append. Without it the
        // old values stay in front and the new ones follow them.
        param.clear();
    }

    @Override
    public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException {
        // targetSqlType is dropped, so each member's driver picks the SQL type from the Java
        // value.
        param.add(value);
    }

    @Override
    public void setObject(int parameterIndex, Object value) throws SQLException {
        param.add(value);
    }

    /**
     * Batching keeps nothing: addBatch and clearBatch do nothing, and executeBatch returns null.
     */
    @Override
    public void addBatch() throws SQLException {
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public void setRef(int parameterIndex, Ref ref) throws SQLException {
        // Ref, Blob, Clob, Array, NClob, RowId and SQLXML values are stored as given rather than
        // read, and the same object goes to setObject on every member.
        param.add(ref);
    }

    @Override
    public void setBlob(int parameterIndex, Blob blob) throws SQLException {
        param.add(blob);
    }

    @Override
    public void setClob(int parameterIndex, Clob clob) throws SQLException {
        param.add(clob);
    }

    @Override
    public void setArray(int parameterIndex, Array array) throws SQLException {
        param.add(array);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return getMetaDataRPL();
    }

    @Override
    public void setDate(int parameterIndex, Date value, Calendar cal) throws SQLException {
        // The Calendar is dropped, and the value is bound as it is.
        param.add(value);
    }

    @Override
    public void setTime(int parameterIndex, Time value, Calendar cal) throws SQLException {
        param.add(value);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp value, Calendar cal) throws SQLException {
        param.add(value);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        param.add(null);
    }

    @Override
    public void setURL(int parameterIndex, URL url) throws SQLException {
        param.add(url);
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Always null, since no parameter metadata is gathered.
        return null;
    }

    @Override
    public void setRowId(int parameterIndex, RowId rowid) throws SQLException {
        param.add(rowid);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        param.add(value);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public void setNClob(int parameterIndex, NClob nclob) throws SQLException {
        param.add(nclob);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public void setBlob(int parameterIndex, InputStream in, long length) throws SQLException {
        param.add(read(in));
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML sqlxml) throws SQLException {
        param.add(sqlxml);
    }

    @Override
    public void setObject(int parameterIndex, Object value, int targetSqlType, int scaleOrLength) throws SQLException {
        param.add(value);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream in, long length) throws SQLException {
        setAsciiStream(parameterIndex, in);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream in, long length) throws SQLException {
        param.add(read(in));
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream in) throws SQLException {
        // Every setAsciiStream overload ends here. The bytes are decoded as US-ASCII, so any byte
        // above 127 becomes the replacement character U+FFFD.
        param.add(in == null ? null : new String(read(in), StandardCharsets.US_ASCII));
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream in) throws SQLException {
        param.add(read(in));
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public void setBlob(int parameterIndex, InputStream in) throws SQLException {
        param.add(read(in));
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        param.add(read(reader));
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // Methods that take SQL text run nothing. They return null, -1 or false and leave the
        // stored SQL unchanged.
        return null;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return -1;
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return false;
    }

    /**
     * Closes only the statement behind the last query. Update and metadata statements are closed
     * as each finishes, and the members' connections stay open.
     */
    public void close() throws SQLException {
        if (pstmtTemp != null) {
            pstmtTemp.close();
        }
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return -1;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
    }

    @Override
    public int getMaxRows() throws SQLException {
        return -1;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return -1;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
    }

    @Override
    public void cancel() throws SQLException {
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
    }

    @Override
    public void setCursorName(String name) throws SQLException {
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return null;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return -1;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return false;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return -1;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
    }

    @Override
    public int getFetchSize() throws SQLException {
        return -1;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return -1;
    }

    @Override
    public int getResultSetType() throws SQLException {
        return -1;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
    }

    @Override
    public void clearBatch() throws SQLException {
    }

    @Override
    public int[] executeBatch() throws SQLException {
        return null;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return null;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        return false;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return null;
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return -1;
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return -1;
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return -1;
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return false;
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return false;
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return false;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return -1;
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Always false, even after close().
        return false;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> type) throws SQLException {
        // Returns null for any type, and isWrapperFor always returns false.
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> type) throws SQLException {
        return false;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List<ConnectionRPL> getConRpl() {
        // Returns the live list, so changes made through it reach later executions.
        return conRpl;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        // This and isCloseOnCompletion throw the unchecked UnsupportedOperationException rather
        // than an SQLException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
