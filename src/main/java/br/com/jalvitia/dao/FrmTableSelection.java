/*
 * Swing window that opens a connection for the chosen database kind, lists the tables of the typed
 * schema and passes the selection onward. Connect builds an ADatabase subclass from the combo
 * index and reads the tables and procedures into fields; Next stamps the package on each selected
 * Table and hands those, the procedures and the connected database to a new FrmConfigGeracao, then
 * hides this window. The fields db and procedures are written by Connect and read by Next, so Next
 * uses whatever the last Connect left.
 */
package br.com.jalvitia.dao;

import br.com.jalvitia.ADatabase;
import br.com.jalvitia.JFrameBase;
import br.com.jalvitia.dao.table.Procedure;
import br.com.jalvitia.dao.table.Table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * First step of the wizard and the program's start: connects to a database, lists the tables of
 * a schema and hands the chosen ones, the procedures, the database and the package to
 * FrmConfigGeracao.
 */
public class FrmTableSelection extends JFrameBase {

    /**
     * Set only after both reads succeed; null before any Connect and after a failed one.
     */
    private ADatabase db;
    private List<Procedure> procedures;
    /**
     * Model behind jlsTables; the list shows each Table by its toString through the default
     * renderer.
     */
    private DefaultListModel<Table> tables = new DefaultListModel<Table>();
    /**
     * The item order is the index order of the switch in jbtnConectarActionPerformed: 0
     * PostgreSQL, 1 MySQL, 2 Oracle, 3 SQL Server.
     */
    private JComboBox<String> cmbDatabase = new JComboBox<String>(new String[] {"PostgreSQL", "MySQL", "Oracle", "SQL Server"});
    private JTextField jtfSchema = new JTextField();
    private JTextField jtfUrl = new JTextField();
    private JTextField jtfUser = new JTextField();
    private JPasswordField jpfPassword = new JPasswordField();
    private JButton jbtnConectar = new JButton("Connect");
    private JList<Table> jlsTables = new JList<Table>(tables);
    private JTextField jtfPacote = new JTextField();
    private JButton jbtnProximo = new JButton("Next");

    public FrmTableSelection() {
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Table Selection");
        // As in FrmConfigGeracao, every component is placed with absolute pixel bounds.
        getContentPane().setLayout(null);

        place(new JLabel(new ImageIcon(getClass().getResource("/br/com/jalvitia/icons/banner.jpg"))), "jlbBanner", 0, 0, 330, 70);
        place(new JLabel("Database:"), null, 10, 76, 150, 16);
        place(cmbDatabase, "cmbDatabase", 10, 92, 150, 28);
        place(new JLabel("Schema:"), null, 170, 76, 150, 16);
        place(jtfSchema, "jtfSchema", 170, 92, 150, 28);
        place(new JLabel("JDBC URL:"), null, 10, 124, 310, 16);
        place(jtfUrl, "jtfUrl", 10, 140, 310, 28);
        place(new JLabel("User:"), null, 10, 172, 150, 16);
        place(jtfUser, "jtfUser", 10, 188, 150, 28);
        place(new JLabel("Password:"), null, 170, 172, 150, 16);
        place(jpfPassword, "jpfPassword", 170, 188, 150, 28);
        place(new JLabel("Tables:"), null, 10, 228, 150, 16);
        place(jbtnConectar, "jbtnConectar", 200, 220, 120, 29);
        // Named here because place gives its name to the scroll pane, which gets null.
        jlsTables.setName("jlsTables");
        place(new JScrollPane(jlsTables), null, 10, 254, 310, 140);
        place(new JLabel("Package:"), null, 10, 400, 310, 16);
        place(jtfPacote, "jtfPacote", 10, 416, 310, 28);
        place(jbtnProximo, "jbtnProximo", 200, 452, 120, 29);

        jbtnConectar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnConectarActionPerformed(evt);
            }
        });
        jbtnProximo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnProximoActionPerformed(evt);
            }
        });

        // The size must be set before centralize, which reads getSize.
        this.setSize(340, 530);
        centralize();
    }

    /**
     * With the null layout, these bounds are the component's only position and size.
     */
    private void place(JComponent component, String name, int x, int y, int width, int height) {
        component.setName(name);
        getContentPane().add(component);
        component.setBounds(x, y, width, height);
    }

    /**
     * Reads the schema's tables and procedures; a failure leaves the list empty and shows its
     * message.
     */
    private void jbtnConectarActionPerformed(java.awt.event.ActionEvent evt) {
        // Clearing first means a failed Connect shows an empty list rather than the previous
        // schema's tables.
        tables.clear();
        if (db != null) {
            db.close();
            db = null;
        }
        String user = jtfUser.getText();
        String password = new String(jpfPassword.getPassword());
        String url = jtfUrl.getText();
        ADatabase database;
        // Each choice loads its own JDBC driver class; any index other than 1 to 3 falls back to
        // PostgreSQL.
        switch (cmbDatabase.getSelectedIndex()) {
        case 1:
            database = new DatabaseMySQL(user, password, "com.mysql.cj.jdbc.Driver", url);
            break;
        case 2:
            database = new DatabaseOracle(user, password, "oracle.jdbc.OracleDriver", url);
            break;
        case 3:
            database = new DatabaseSQLServer(user, password, "com.microsoft.sqlserver.jdbc.SQLServerDriver", url);
            break;
        default:
            database = new DatabasePostgreSql(user, password, "org.postgresql.Driver", url);
        }
        try {
            // getTables opens the connection; both reads use the same schema text.
            List<Table> list = database.getTables(jtfSchema.getText());
            procedures = database.getProcedures(jtfSchema.getText());
            // db is kept and the list filled only when both reads have succeeded.
            db = database;
            for (Table table : list) {
                tables.addElement(table);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The failed attempt's connection is closed, and the driver's message is shown.
            database.close();
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * An empty selection goes on too: FrmConfigGeracao refuses it on Generate.
     */
    private void jbtnProximoActionPerformed(java.awt.event.ActionEvent evt) {
        // The selected tables in ascending list order.
        List<Table> tablesSelect = new ArrayList<Table>(jlsTables.getSelectedValuesList());
        for (Table table : tablesSelect) {
            // Generators take the output package from each Table's getPackages.
            table.setPackages(jtfPacote.getText());
        }
        FrmConfigGeracao frmConfigGeracao = new FrmConfigGeracao();
        frmConfigGeracao.setTablesSelect(tablesSelect);
        frmConfigGeracao.setProcedures(procedures);
        frmConfigGeracao.setDb(db);
        frmConfigGeracao.setPacote(jtfPacote.getText());
        frmConfigGeracao.setFrmTableSelection(this);
        // Hidden, not disposed, so this window and its state stay available to FrmConfigGeracao,
        // which holds a reference to it.
        this.setVisible(false);
        frmConfigGeracao.setVisible(true);
    }

    public static void main(String args[]) {
        // The window is built on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new FrmTableSelection().setVisible(true);
            }
        });
    }
}
