/*
 * Finishes code generation in a Swing window. The user picks GWT, JSF or Dot Net output, and
 * Generate writes one DAO and one transfer source file per selected table under generateFiles. It
 * then configures a GenerateCrudBase subclass with the project name, procedures, tables and
 * database and calls execute. The earlier wizard step injects the tables, procedures, database,
 * base package and previous window through setters, and these are read only when a button fires.
 * jbtnGerarActionPerformed dispatches by radio button to generateJava, generateDotNet or
 * generateJSF; generateJSF sets jsfGenerate so that generateJava skips the GWT branch.
 */
package br.com.jalvitia.dao;

import br.com.jalvitia.ADatabase;
import br.com.jalvitia.GenerateCrudBase;
import br.com.jalvitia.GenerateCrudCanal;
import br.com.jalvitia.GenerateCrudDotNet;
import br.com.jalvitia.GenerateCrudGWT;
import br.com.jalvitia.GenerateCrudGWTRPC;
import br.com.jalvitia.JFrameBase;
import br.com.jalvitia.dao.table.Procedure;
import br.com.jalvitia.dao.table.Table;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Last step of the wizard: the user picks an output format, DAO and transfer source files are
 * written for each selected table, and the rest is handed to a GenerateCrudBase subclass.
 * setTablesSelect, setProcedures, setDb, setPacote and setFrmTableSelection must be called before
 * Generate or Back is used.
 */
public class FrmConfigGeracao extends JFrameBase {

    /**
     * Previous wizard window; Back calls setVisible(true) on it, so it must be set before Back is
     * pressed.
     */
    private FrmTableSelection frmTableSelection;
    private List<Procedure> procedures;
    private ADatabase db;
    private List<Table> tablesSelect;
    /**
     * Base package from the earlier step; generateJava appends ".server.dao" and ".transfer" to
     * it, while generateDotNet concatenates "dao" and "transfer" with no separator.
     */
    private String pacote;
    /**
     * Reset to false on every Generate and set true only by generateJSF, which makes generateJava
     * build a GenerateCrudCanal instead of a GWT generator.
     */
    private boolean jsfGenerate = false;
    /**
     * Holds the three format radio buttons so that selecting one clears the others; the buttons
     * are added in the constructor, not in initComponents.
     */
    private ButtonGroup bgrFormato;
    private JCheckBox chkRPCFormat;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JButton jbtnGerar;
    private JButton jbtnVoltar;
    private JLabel jlbBanner;
    private JRadioButton jrbDotNet;
    private JRadioButton jrbGWT;
    private JRadioButton jrbJSF;
    private JTextField jtfPacote;
    private JTextField jtfProjeto;

    /** Creates new form FrmConfigGeracao */
    public FrmConfigGeracao() {
        initComponents();
        // Overrides the size pack() computed in initComponents, so the window is a fixed 300x340
        // before centering.
        this.setSize(300, 340);

        // centraliza o formulário na tela
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        // Clamping to the screen keeps the centering offsets from going negative; on a 1920x1080
        // screen the 300x340 frame lands at (810, 370).
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // Until these adds run, the radio buttons are independent and several could be selected at
        // once.
        bgrFormato.add(jrbGWT);
        bgrFormato.add(jrbJSF);
        bgrFormato.add(jrbDotNet);

        // Icons are loaded from the classpath, so they must be packaged under
        // br/com/jalvitia/icons alongside this class.
        ImageIcon iiBack = new ImageIcon(getClass().getResource("/br/com/jalvitia/icons/back.png"));
        jbtnVoltar.setIcon(iiBack);
        ImageIcon iiFinal = new ImageIcon(getClass().getResource("/br/com/jalvitia/icons/final.png"));
        jbtnGerar.setIcon(iiFinal);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        bgrFormato = new javax.swing.ButtonGroup();
        jbtnGerar = new javax.swing.JButton();
        jbtnVoltar = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jtfProjeto = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jtfPacote = new javax.swing.JTextField();
        jrbGWT = new javax.swing.JRadioButton();
        jrbJSF = new javax.swing.JRadioButton();
        jrbDotNet = new javax.swing.JRadioButton();
        jlbBanner = new javax.swing.JLabel();
        chkRPCFormat = new javax.swing.JCheckBox();

        // Closing this window ends the whole application, not just this wizard step.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Final Configuration");
        // With a null layout every component is placed only by its setBounds call, so moving or
        // resizing one means editing those coordinates.
        getContentPane().setLayout(null);

        jbtnGerar.setText("Generate");
        jbtnGerar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnGerarActionPerformed(evt);
            }
        });
        getContentPane().add(jbtnGerar);
        jbtnGerar.setBounds(150, 240, 120, 29);

        jbtnVoltar.setText("Back");
        jbtnVoltar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnVoltarActionPerformed(evt);
            }
        });
        getContentPane().add(jbtnVoltar);
        jbtnVoltar.setBounds(20, 240, 120, 29);

        jLabel1.setText("Project Name:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(160, 100, 120, 20);
        getContentPane().add(jtfProjeto);
        jtfProjeto.setBounds(160, 120, 120, 28);

        jLabel2.setText("Format:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(10, 100, 70, 16);

        jLabel3.setText("Package GWT:");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(10, 190, 150, 16);

        jtfPacote.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jtfPacoteActionPerformed(evt);
            }
        });
        getContentPane().add(jtfPacote);
        jtfPacote.setBounds(10, 210, 270, 28);

        // GWT starts selected to match the package and project fields, which start enabled; jrbJSF
        // is created disabled and nothing in this class enables it.
        jrbGWT.setSelected(true);
        jrbGWT.setText("GWT");
        jrbGWT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbGWTActionPerformed(evt);
            }
        });
        getContentPane().add(jrbGWT);
        jrbGWT.setBounds(10, 120, 80, 23);

        jrbJSF.setText("JSF");
        jrbJSF.setEnabled(false);
        jrbJSF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbJSFActionPerformed(evt);
            }
        });
        getContentPane().add(jrbJSF);
        jrbJSF.setBounds(10, 140, 80, 23);

        jrbDotNet.setText("Dot Net");
        jrbDotNet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbDotNetActionPerformed(evt);
            }
        });
        getContentPane().add(jrbDotNet);
        jrbDotNet.setBounds(10, 160, 110, 23);

        jlbBanner.setIcon(new javax.swing.ImageIcon(getClass().getResource("/br/com/jalvitia/icons/banner.jpg"))); // NOI18N
        getContentPane().add(jlbBanner);
        jlbBanner.setBounds(0, 0, 330, 70);

        // Read only in generateJava's GWT branch: checked builds GenerateCrudGWTRPC, unchecked
        // builds GenerateCrudGWT.
        chkRPCFormat.setSelected(true);
        chkRPCFormat.setText("RPC Format");
        chkRPCFormat.setName("chkRpcFormat"); // NOI18N
        getContentPane().add(chkRPCFormat);
        chkRPCFormat.setBounds(160, 160, 104, 23);

        pack();
    }

    /**
     * Only visibility changes, so this window keeps its field contents and injected data if the
     * user comes back.
     */
    private void jbtnVoltarActionPerformed(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
        frmTableSelection.setVisible(true);
    }

    /**
     * Writes the text as UTF-8, replacing any existing file; the finally closes the writer chain
     * even when write fails, and the exception travels up to jbtnGerarActionPerformed, which shows
     * its message.
     */
    private void saveClass(String contentClass, File file) throws Exception {

        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        BufferedWriter bw = new BufferedWriter(osw);
        try {
            bw.write(contentClass);
        } finally {
            bw.close();
        }
    }

    /**
     * The flag must be set before generateJava runs, because generateJava reads it to choose the
     * GenerateCrudCanal branch.
     */
    private void generateJSF() throws Exception {
        jsfGenerate = true;
        generateJava();
    }

    private void generateJava() throws Exception {
        // A blank package falls back to br.com.jalvitia; with "acme" the folders are
        // generateFiles/java/cliente/src/acme/server/dao and .../acme/transfer.
        if (pacote.trim().length() == 0) {
            pacote = "br.com.jalvitia";
        }
        //cria os pacotes se ainda não existirem
        String pkDao = pacote + ".server.dao";
        String pkTransfer = pacote + ".transfer";

        String pastaDao = "generateFiles/java/cliente/src/" + pkDao.replace(".", "/");
        String pastaTransfer = "generateFiles/java/cliente/src/" + pkTransfer.replace(".", "/");
        File fileDao = new File(pastaDao);
        File fileTransfer = new File(pastaTransfer);
        // mkdirs also creates any missing parent folders under generateFiles.
        if (!fileDao.exists()) {
            fileDao.mkdirs();
        }
        if (!fileTransfer.exists()) {
            fileTransfer.mkdirs();
        }

        for (int i = 0; i < tablesSelect.size(); i++) {
            // cria e gera o arquivo DAO ================================================================
            File classDao = new File(fileDao.getPath() + "/" + Util.getFirstCharUpper(tablesSelect.get(i).getNewName()) + "DAO.java");
            StringBuffer str = new StringBuffer();

            // Each DAO generator gets the base package, the raw GWT package text, the project name
            // and the whole selection list, not just its own table.
            str.append(tablesSelect.get(i).getClasseDAO(pacote, this.jtfPacote.getText(), this.jtfProjeto.getText(), tablesSelect));
            saveClass(str.toString(), classDao);

            // cria e gera o arquivo de Transfer ================================================================
            File classTransfer = new File(fileTransfer.getPath() + "/" + Util.getFirstCharUpper(tablesSelect.get(i).getNewName()) + "T.java");
            str = new StringBuffer();

            str.append(tablesSelect.get(i).getClasseTransfer(pacote));
            saveClass(str.toString(), classTransfer);
        }

        GenerateCrudBase gc = null;
        // The RPC choice is read once here and used only if the GWT branch below builds a
        // generator.
        boolean rpcOption = chkRPCFormat.isSelected();

        // A blank package or project name returns before any generator is built. The DAO and
        // transfer files written by the loop above stay on disk.
        if (!jsfGenerate && jrbGWT.isSelected()) {

            if (jtfPacote.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(null, "O pacote é obrigatório para a geração em formato GWT!");
                return;
            } else if (jrbGWT.isSelected()) {
                if (jtfProjeto.getText().trim().length() == 0) {
                    JOptionPane.showMessageDialog(null, "O nome do projeto é obrigatório!");
                    return;
                } else {
                    // Dots in the GWT package text become slashes, so "acme.client" becomes
                    // "acme/client"; the dot is escaped because replaceAll takes a regex, where a
                    // bare dot matches any character.
                    if (rpcOption) {
                        gc = new GenerateCrudGWTRPC();
                        ((GenerateCrudGWTRPC) gc).setPacoteGWT(jtfPacote.getText().replaceAll("\\.", "/"));
                    } else {
                        gc = new GenerateCrudGWT();
                        ((GenerateCrudGWT) gc).setPacoteGWT(jtfPacote.getText().replaceAll("\\.", "/"));
                    }

                }
            }
        } else {
            // Reached when generateJSF set the flag or GWT is not selected; no package or project
            // check is made on this path.
            gc = new GenerateCrudCanal();
        }

        // The pattern string, "JSF" when that radio button is selected and "JSP" otherwise, goes
        // to whichever generator was built above.
        if (jrbJSF.isSelected()) {
            gc.setPadraoGeracao("JSF");
        } else {
            gc.setPadraoGeracao("JSP");
        }

        // All setters run before execute, which uses the project, procedures, tables and database
        // they supply.
        gc.setProjeto(jtfProjeto.getText());
        gc.setProcedures(procedures);
        gc.setTables(tablesSelect);
        gc.setDb(db);
        gc.execute();
    }
    
    private void generateDotNet() throws Exception {
        
        // A blank package becomes the empty string, so the names below are plain "dao" and
        // "transfer"; with "acme" they are "acmedao" and "acmetransfer".
        if (pacote.trim().length() == 0) {
            pacote = "";
        }
        //cria os pacotes se ainda não existirem
        String pkDao = pacote + "dao";
        String pkTransfer = pacote + "transfer";

        // Dots in the package become folder levels under generateFiles/csharp.
        String pastaDao      = "generateFiles/csharp/"+pkDao.replace(".", "/");
        String pastaTransfer = "generateFiles/csharp/"+pkTransfer.replace(".", "/");
        File fileDao = new File(pastaDao);
        File fileTransfer = new File(pastaTransfer);
        if(!fileDao.exists())
            fileDao.mkdirs();
        if(!fileTransfer.exists())
            fileTransfer.mkdirs();

        for (int i = 0; i < tablesSelect.size(); i++) {
            // cria e gera o arquivo DAO ================================================================
            File classDao = new File(fileDao.getPath() + "/" + Util.getFirstCharUpper(tablesSelect.get(i).getNewName()) + "DAO.cs");
            StringBuffer str = new StringBuffer();

            // The .NET variants get only the package and the selection list; no project name or
            // GWT package is passed.
            str.append(tablesSelect.get(i).getClasseDAODotNet(pacote, tablesSelect));
            saveClass(str.toString(), classDao);

            // cria e gera o arquivo de Transfer ================================================================
            File classTransfer = new File(fileTransfer.getPath() + "/" + Util.getFirstCharUpper(tablesSelect.get(i).getNewName()) + "T.cs");
            str = new StringBuffer();

            str.append(tablesSelect.get(i).getClasseTransferDotNet(pacote));
            saveClass(str.toString(), classTransfer);
        }

        GenerateCrudBase gc = null;

        // generateDotNet is called only from the Dot Net branch of jbtnGerarActionPerformed, so
        // this selection test matches the branch that reached it.
        if (jrbDotNet.isSelected()) {
            gc = new GenerateCrudDotNet();
        }
        
        gc.setProcedures(procedures);
        gc.setTables(tablesSelect);
        gc.setDb(db);
        
        gc.execute();
    }

    private void jbtnGerarActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            // With no tables selected nothing is written and no generator runs.
            if (tablesSelect.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No tables selected!");
                return;
            }

            // Resetting here keeps an earlier JSF run from sending a later GWT run down the
            // non-GWT path of generateJava.
            jsfGenerate = false;

            if (jrbGWT.isSelected()) {

                // A blank project name or GWT package throws before generateJava runs, so no files
                // are written; the catch below shows the message.
                if (jtfProjeto.getText().trim().length() == 0
                        || jtfPacote.getText().trim().length() == 0) {
                    throw new Exception("O nome do projeto e o pacote são obritórios para a opção GWT.");
                }

                generateJava();

            } else if (jrbDotNet.isSelected()) {

                generateDotNet();
                
            } else if (jrbJSF.isSelected()) {

                generateJSF();
            }

            // Shown after the chosen generate method returns without throwing.
            JOptionPane.showMessageDialog(null, "Arquivos Gerados com Sucesso!");
        } catch (Exception ex) {
            // Any failure while writing files or running a generator ends up here; files written
            // before the failure stay on disk.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }

    }

    /**
     * Empty handler, so pressing Enter in the package field does nothing.
     */
    private void jtfPacoteActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void jrbJSFActionPerformed(java.awt.event.ActionEvent evt) {
        // Disabled fields keep their text, and the JSF path through generateJava still reads
        // jtfPacote and jtfProjeto.
        jtfPacote.setEnabled(false);
        jtfProjeto.setEnabled(false);
    }

    private void jrbDotNetActionPerformed(java.awt.event.ActionEvent evt) {
        // generateDotNet never reads these fields, so disabling them only reflects that they are
        // unused for Dot Net.
        jtfPacote.setEnabled(false);
        jtfProjeto.setEnabled(false);
    }

    private void jrbGWTActionPerformed(java.awt.event.ActionEvent evt) {
        // Re-enables the fields GWT generation requires, after JSF or Dot Net disabled them.
        jtfPacote.setEnabled(true);
        jtfProjeto.setEnabled(true);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Built on the event dispatch thread with no injected data, so the setters must
                // run before Generate or Back is used.
                new FrmConfigGeracao().setVisible(true);
            }
        });
    }

    /**
     * @return the frmTableSelection
     */
    public FrmTableSelection getFrmTableSelection() {
        return frmTableSelection;
    }

    /**
     * @param frmTableSelection the frmTableSelection to set
     */
    public void setFrmTableSelection(FrmTableSelection frmTableSelection) {
        this.frmTableSelection = frmTableSelection;
    }

    /**
     * @return the procedures
     */
    public List<Procedure> getProcedures() {
        return procedures;
    }

    /**
     * @param procedures the procedures to set
     */
    public void setProcedures(List<Procedure> procedures) {
        this.procedures = procedures;
    }

    /**
     * @return the db
     */
    public ADatabase getDb() {
        return db;
    }

    /**
     * @param db the db to set
     */
    public void setDb(ADatabase db) {
        this.db = db;
    }

    /**
     * @return the tablesSelect
     */
    public List<Table> getTablesSelect() {
        return tablesSelect;
    }

    /**
     * @param tablesSelect the tablesSelect to set
     */
    public void setTablesSelect(List<Table> tablesSelect) {
        this.tablesSelect = tablesSelect;
    }

    /**
     * @return the pacote
     */
    public String getPacote() {
        return pacote;
    }

    /**
     * @param pacote the pacote to set
     */
    public void setPacote(String pacote) {
        // Also pre-fills the GWT package field, so "acme" shows "acme.client", which generateJava
        // later turns into "acme/client".
        this.jtfPacote.setText(pacote + ".client");
        this.pacote = pacote;
    }
}
