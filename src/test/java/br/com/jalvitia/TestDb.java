package br.com.jalvitia;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Where the tests find their databases: system properties, defaulting to the local servers that
 * .ci/run sets up (see README); and the set-up steps the tests share.
 */
public class TestDb {

    public static final String PG_URL = System.getProperty("test.pg.url", "jdbc:postgresql://localhost:5432/jalvitia_test");
    public static final String PG_URL2 = System.getProperty("test.pg.url2", "jdbc:postgresql://localhost:5432/jalvitia_test2");
    public static final String PG_USER = System.getProperty("test.pg.user", "jalvitia");
    public static final String PG_PASS = System.getProperty("test.pg.password", "jalvitia");
    public static final String MYSQL_URL = System.getProperty("test.mysql.url", "jdbc:mysql://localhost:3306/jalvitia_test");
    public static final String MYSQL_USER = System.getProperty("test.mysql.user", "jalvitia");
    public static final String MYSQL_PASS = System.getProperty("test.mysql.password", "jalvitia");

    public static Connection pg() throws Exception {
        return DriverManager.getConnection(PG_URL, PG_USER, PG_PASS);
    }

    public static Connection pg2() throws Exception {
        return DriverManager.getConnection(PG_URL2, PG_USER, PG_PASS);
    }

    public static Connection mysql() throws Exception {
        return DriverManager.getConnection(MYSQL_URL, MYSQL_USER, MYSQL_PASS);
    }

    /**
     * Runs the statements on con, then closes it.
     */
    public static void run(Connection con, String... sqls) throws Exception {
        try {
            Statement st = con.createStatement();
            for (String sql : sqls) {
                st.execute(sql);
            }
            st.close();
        } finally {
            con.close();
        }
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
