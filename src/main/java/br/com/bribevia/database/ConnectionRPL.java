/*
 * Wraps one JDBC Connection as a member of a replicated set and keeps a file log of statements
 * that failed on it, so they can be replayed later. saveLog writes each failed statement under
 * pathLog/nome as <id>.sql, plus <id>.bin holding the serialized parameter list when there are
 * parameters. recoverLog replays those files in id order through readLog and executeLog, and
 * deletes each pair once it runs. While a transaction is open, saved ids are recorded: rollback
 * deletes their files, and commit forgets them so the files stay for replay. nome names the
 * member's log folder, so it must be set before logging or recovery.
 */
package br.com.bribevia.database;

import br.com.bribevia.debug.DebugMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ConnectionRPL {

    /**
     * The member's live connection, used for commit, rollback, close and replay. A null or closed
     * one counts as down.
     */
    private Connection con;
    /**
     * True between setBeginTransaction(true) and setBeginTransaction(false). While true, saveLog
     * records each log id in listIdTransactions.
     */
    private boolean beginTransaction = false;
    private String nome;
    private long idTransaction;
    public static final String DIRECTORY_LOG_DEFAULT = "pathLog/log.sql";
    public static final String FILE_LOG_DEFAULT = "pathLog";
    public static final String PATH_LOG_DEFAULT = "pathLog";
    /**
     * Root folder of the log. Each member writes under pathLog/nome, so each name gets its own
     * folder.
     */
    private String pathLog = PATH_LOG_DEFAULT;
    /**
     * Lock for recoverLog. The field is static, so at most one replay runs at a time across all
     * instances.
     */
    private static String sinal_recouver = "SINAL_RECOUVER";
    /**
     * Ids of logs saved during the open transaction. rollback deletes their files, and both commit
     * and rollback empty the list.
     */
    private List<Long> listIdTransactions = new ArrayList<Long>();
    private int typeDatabase;
    /**
     * Static, so ids are unique within the JVM across all members, not only within one.
     */
    private static final AtomicLong lastLogId = new AtomicLong();

    public boolean isBeginTransaction() {
        return beginTransaction;
    }

    /**
     * Starting a transaction switches auto-commit off on con, and ending one switches it back on.
     * A failing setAutoCommit is ignored, and with no connection only the flag changes.
     */
    public void setBeginTransaction(boolean beginTransaction) {
        this.beginTransaction = beginTransaction;
        if (con != null) {
            try {
                con.setAutoCommit(!beginTransaction);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Commits con and then forgets the recorded ids, so logs saved in this transaction are kept
     * for recoverLog instead of deleted. A live member whose commit fails throws before the ids
     * are cleared.
     */
    public void commit() {
        DebugMessage.message("Commit");
        try {
            con.commit();
        } catch (Exception e) {
            // A member that is down keeps this transaction's failed writes in its log for
            // recoverLog; a live one that fails to commit has lost them, so the caller is told.
            if (!isDown()) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        try {
            listIdTransactions.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Undoes the transaction on con, deletes the log files saved during it, then clears the ids.
     * Each step swallows its own errors so the later steps still run.
     */
    public void rollback() {
        DebugMessage.message("Rollback");
        try {
            con.rollback();
        } catch (Exception e) {
        }
        try {
            rollbackLog();
        } catch (Exception e) {
        }
        try {
            listIdTransactions.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Down means no connection, a closed one, or an error while asking. Any of these makes commit
     * keep quiet about a failed commit.
     */
    private boolean isDown() {
        try {
            return con == null || con.isClosed();
        } catch (Exception e) {
            return true;
        }
    }

    public void close() {
        try {
            con.close();
        } catch (Exception e) {
        }
    }

    public long getIdTransaction() {
        return idTransaction;
    }

    public void setIdTransaction(long idTransaction) {
        this.idTransaction = idTransaction;
    }

    public int getTypeDatabase() {
        return typeDatabase;
    }

    public void setTypeDatabase(int typeDatabase) {
        this.typeDatabase = typeDatabase;
    }

    /**
     * Keeps only names ending in .sql, so the .bin parameter files are never replayed on their
     * own.
     */
    private class OnlyExt implements FilenameFilter {

        String ext = ".sql";

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(ext);
        }
    }

    /**
     * Replays this member's pending logs. Each file is handled alone by readLog, so one that fails
     * stays on disk for a later call while the rest still run. Without the folder nothing happens.
     */
    public void recoverLog() {
        try {
            synchronized (sinal_recouver) {
                File file = new File(getPathLog() + "/" + nome);
                if (file.exists()) {
                    OnlyExt fileSql = new OnlyExt();
                    // Names are ids that grow as logs are saved (13 digits while the clock has
                    // them), so name order is saved order.
                    File[] files = file.listFiles(fileSql);
                    Arrays.sort(files);
                    if (files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            File fl = files[i];
                            String pathParam = fl.getName();
                            // parameter file sits beside the sql file with a ".bin" extension
                            File fileParam = new File(fl.getParent() + "/" + pathParam.substring(0, pathParam.length() - 3) + "bin");
                            readLog(fl, fileParam);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the SQL text, joining its lines with a newline, and runs it with the parameters from
     * the .bin file if that file exists. Both files are deleted only when executeLog reports
     * success. Any other error is printed and the files stay.
     */
    private void readLog(File fileSql, File fileParam) {
        try {
            if (fileSql.exists()) {
                FileReader fr;
                BufferedReader br;
                StringBuffer sqlSB = new StringBuffer();
                if (fileSql.getName().contains(".sql")) {
                    fr = new FileReader(fileSql);
                    br = new BufferedReader(fr);
                    while (br.ready()) {
                        String str = br.readLine();
                        sqlSB.append(sqlSB.length() > 0 ? "\n" : "").append(str);
                    }
                    br.close();
                }
                if (fileParam == null || !fileParam.exists()) {
                    if (executeLog(sqlSB.toString(), null)) {
                        fileSql.delete();
                        if (fileParam != null) {
                            fileParam.delete();
                        }
                    }
                } else {
                    FileInputStream fisObj = new FileInputStream(fileParam);
                    try {
                        ObjectInputStream oos = new ObjectInputStream(fisObj);
                        // The list comes back in the order saveLog wrote it, which is the bind
                        // order 1..n.
                        List<Object> listObj = (List) oos.readObject();
                        if (executeLog(sqlSB.toString(), listObj)) {
                            fileSql.delete();
                            fileParam.delete();
                        }
                        oos.close();
                    } finally {
                        fisObj.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the values 1-based in list order and runs one update. It returns false on any error,
     * so readLog keeps the files.
     */
    private boolean executeLog(String sql, List<Object> listObj) {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(sql);
            if (listObj != null) {
                for (int i = 0; i < listObj.size(); i++) {
                    pstmt.setObject(i + 1, listObj.get(i));
                }
            }
            pstmt.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Stores one statement that failed on this member, creating the member's folder on first use.
     */
    public void saveLog(String sql, List<Object> param) {
        try {
            File file = new File(getPathLog() + "/" + nome);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Each log takes its own id, later than any before, so files sort in saved order.
            long id = lastLogId.updateAndGet(last -> Math.max(System.currentTimeMillis(), last + 1));
            if (beginTransaction) {
                listIdTransactions.add(id);
            }
            file = new File(file.getPath() + "/" + id + ".sql");
            FileOutputStream fos;
            fos = new FileOutputStream(file, false);
            try {
                // Written in the platform default charset, the same one FileReader uses when
                // readLog reads the file back.
                fos.write(sql.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
            // With no parameters only the .sql file exists, and readLog then runs it without
            // binding.
            if (param.size() > 0) {
                file = new File(getPathLog() + "/" + nome + "/" + id + ".bin");
                FileOutputStream fosObj = new FileOutputStream(file);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fosObj);
                    oos.writeObject(param);
                    oos.flush();
                } finally {
                    fosObj.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the .sql and .bin files of each id recorded during the transaction. The id list is
     * left for the caller to clear, as rollback does.
     */
    public void rollbackLog() {
        try {
            File file = new File(getPathLog() + "/" + nome);
            if (!file.exists()) {
                file.mkdirs();
            }
            for (int i = 0; i < listIdTransactions.size(); i++) {
                long id = listIdTransactions.get(i);
                try {
                    File fileSql = new File(file.getPath() + "/" + id + ".sql");
                    if (fileSql.exists()) {
                        fileSql.delete();
                    }
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
                try {
                    File fileBin = new File(file.getPath() + "/" + id + ".bin");
                    if (fileBin.exists()) {
                        fileBin.delete();
                    }
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
                DebugMessage.message("removendo " + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Connection getCon() {
        return con;
    }

    public void setCon(Connection con) {
        this.con = con;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getPathLog() {
        return pathLog;
    }

    public void setPathLog(String pathLog) {
        this.pathLog = pathLog;
    }
}
