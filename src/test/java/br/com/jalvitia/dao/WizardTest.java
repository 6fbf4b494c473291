/*
 * Drives the wizard's Swing windows through their components, found by name or by button text,
 * just as a user would. Every Swing read or write runs on the event thread through onEdt. Clicks
 * are queued with invokeLater, and results are awaited by polling waitFor, which also catches
 * JOptionPane dialogs and closes them. The wiztest schema, holding cliente and pedido with pedido
 * referencing cliente, is built before the class runs and dropped after. Each test then closes all
 * windows and deletes the output folder. generate and compile are static so GeneratedPortalTest
 * can reuse them.
 */
package br.com.jalvitia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.jalvitia.TestDb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wizard driven through its real windows (needs a display: xvfb-run in CI): connecting,
 * generating, refusing bad input and going back, on two related tables of schema wiztest.
 */
public class WizardTest {

    /**
     * The wizard's output root; it is deleted after every test so
     * refusesEmptySelectionAndBlankProject can check that nothing was written.
     */
    private static final File OUT = new File("generateFiles");
    /**
     * Generated sources for package com.acme.loja and table cliente land under this path; compile
     * and the tests resolve files from it.
     */
    static final String SRC = "generateFiles/java/cliente/src/com/acme/loja/";

    @BeforeClass
    public static void createSchema() throws Exception {
        // The drop comes first so a schema left over from an earlier run does not break the
        // create. cliente must be created before pedido, which references it.
        TestDb.run(TestDb.pg(), "drop schema if exists wiztest cascade", "create schema wiztest",
                "create table wiztest.cliente (id serial primary key, nome varchar(60) not null, email varchar(60), saldo numeric(10,2),"
                        + " nascimento date, criado timestamp, ativo boolean, foto bytea)",
                "create table wiztest.pedido (id serial primary key, cliente_id int not null references wiztest.cliente(id),"
                        + " quantidade int, descricao text)");
    }

    @AfterClass
    public static void dropSchema() throws Exception {
        TestDb.run(TestDb.pg(), "drop schema if exists wiztest cascade");
    }

    @After
    public void closeWindows() throws Exception {
        // Disposes every window, including dialogs a failed test left open, before the next test
        // opens its own.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
        TestDb.delete(OUT);
    }

    @Test
    public void connectListsTablesAndWrongPasswordShowsMessage() throws Exception {
        FrmTableSelection frm = open();
        connect(frm, "wrong");
        // The failed connection leaves the table list empty.
        assertTrue(dialogMessage().contains("password"));
        assertEquals(0, list(frm).getModel().getSize());
        connect(frm, TestDb.PG_PASS);
        // The connect click is queued, so the list fills later; waitFor polls until both tables
        // appear.
        waitFor(() -> list(frm).getModel().getSize() == 2);
        List<String> names = onEdt(() -> {
            List<String> n = new ArrayList<String>();
            for (int i = 0; i < 2; i++) {
                n.add(list(frm).getModel().getElementAt(i).toString());
            }
            // The names are sorted so the check does not depend on the order the database lists
            // tables.
            Collections.sort(n);
            return n;
        });
        assertEquals(Arrays.asList("cliente", "pedido"), names);
    }

    @Test
    public void nextOpensFinalConfigurationAndBackReturns() throws Exception {
        FrmTableSelection frm = connected();
        FrmConfigGeracao cfg = next(frm, true);
        assertEquals("Final Configuration", cfg.getTitle());
        assertFalse(frm.isVisible());
        // Both tables are carried over, each with the package typed in the first window.
        assertEquals(2, cfg.getTablesSelect().size());
        assertEquals("com.acme.loja", cfg.getTablesSelect().get(0).getPackages());
        click(button(cfg, "Back"));
        waitFor(() -> frm.isShowing() && !cfg.isShowing());
    }

    @Test
    public void refusesEmptySelectionAndBlankProject() throws Exception {
        // Without connecting, the list is empty and nothing is selected.
        click(button(next(open(), false), "Generate"));
        assertEquals("No tables selected!", dialogMessage());
        // Here tables are selected but the project field is left blank.
        click(button(next(connected(), true), "Generate"));
        assertTrue(dialogMessage().contains("projeto"));
        assertFalse(OUT.exists());
    }

    @Test
    public void generatesGwtRpcThroughTheWizard() throws Exception {
        generate();
        assertTrue(new File(SRC + "transfer/ClienteT.java").isFile());
        assertTrue(new File(SRC + "transfer/PedidoT.java").isFile());
        assertTrue(new File(SRC + "client/loja/wiztest/cliente/ClienteInsertGWT.java").isFile());
        // The output folder is target/wiztest-classes; compile clears it first.
        compile(new File("target/wiztest-classes"));
    }

    /** Generates GWT RPC for both tables, package com.acme.loja, project loja, as a user does. */
    static void generate() throws Exception {
        // All tables are selected and the package is typed before this window opens.
        FrmConfigGeracao cfg = next(connected(), true);
        // the project field is the first text field of the window
        onEdt(() -> {
            ((JTextField) find(cfg, c -> c instanceof JTextField)).setText("loja");
            return null;
        });
        click(button(cfg, "Generate"));
        // dialogMessage also closes the success dialog, which lets the wizard's modal call return.
        assertEquals("Arquivos Gerados com Sucesso!", dialogMessage());
    }

    /** Compiles the generated transfer, server/dao, bl and jb Java against this library into classes. */
    static void compile(File classes) throws Exception {
        // The class folder is cleared and recreated so classes from an earlier run are not mixed
        // in.
        TestDb.delete(classes);
        classes.mkdirs();
        List<File> sources = new ArrayList<File>();
        // Only these four folders are compiled; the other generated sources, such as the GWT
        // client ones, are left out.
        for (String dir : new String[] { "transfer", "server/dao", "bl", "jb" }) {
            try (Stream<Path> files = Files.walk(Paths.get(SRC + dir))) {
                sources.addAll(files.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList()));
            }
        }
        // This needs a JDK; on a runtime without a compiler, getSystemJavaCompiler gives null.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> errors = new DiagnosticCollector<JavaFileObject>();
        StandardJavaFileManager manager = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8);
        // The test JVM's own class path lets the generated code compile against this library and
        // its dependencies.
        List<String> options = Arrays.asList("-d", classes.getPath(), "-classpath", System.getProperty("java.class.path"));
        // Compiler errors are collected and shown as the assertion message when compiling fails.
        boolean compiled = javac.getTask(null, manager, errors, options, null, manager.getJavaFileObjectsFromFiles(sources)).call();
        assertTrue(errors.getDiagnostics().toString(), compiled);
    }

    private static FrmTableSelection open() throws Exception {
        // The window is built and shown on the event thread.
        return onEdt(() -> {
            FrmTableSelection frm = new FrmTableSelection();
            frm.setVisible(true);
            return frm;
        });
    }

    private static void connect(FrmTableSelection frm, String password) throws Exception {
        onEdt(() -> {
            ((JComboBox<?>) named(frm, "cmbDatabase")).setSelectedItem("PostgreSQL");
            ((JTextField) named(frm, "jtfUrl")).setText(TestDb.PG_URL);
            ((JTextField) named(frm, "jtfUser")).setText(TestDb.PG_USER);
            ((JTextField) named(frm, "jpfPassword")).setText(password);
            ((JTextField) named(frm, "jtfSchema")).setText("wiztest");
            return null;
        });
        // The click is queued, so this returns before the connection is attempted.
        click((AbstractButton) named(frm, "jbtnConectar"));
    }

    private static FrmTableSelection connected() throws Exception {
        FrmTableSelection frm = open();
        connect(frm, TestDb.PG_PASS);
        waitFor(() -> list(frm).getModel().getSize() == 2);
        return frm;
    }

    /** Selects every table or none, types the package, clicks Next and returns the next window. */
    private static FrmConfigGeracao next(FrmTableSelection frm, boolean all) throws Exception {
        onEdt(() -> {
            if (all) {
                // With all false nothing is selected, so an empty or unconnected list is left as
                // it is.
                list(frm).setSelectionInterval(0, list(frm).getModel().getSize() - 1);
            }
            ((JTextField) named(frm, "jtfPacote")).setText("com.acme.loja");
            return null;
        });
        click((AbstractButton) named(frm, "jbtnProximo"));
        // The new window appears after the queued click, so it is polled for and then fetched
        // again on the event thread.
        waitFor(() -> configOf(frm) != null);
        return onEdt(() -> configOf(frm));
    }

    /**
     * Only a shown FrmConfigGeracao opened from this very table window is taken, so disposed
     * windows from other tests are skipped.
     */
    private static FrmConfigGeracao configOf(FrmTableSelection frm) {
        for (Window w : Window.getWindows()) {
            if (w instanceof FrmConfigGeracao && w.isShowing() && ((FrmConfigGeracao) w).getFrmTableSelection() == frm) {
                return (FrmConfigGeracao) w;
            }
        }
        return null;
    }

    private static JList<?> list(FrmTableSelection frm) {
        return (JList<?>) named(frm, "jlsTables");
    }

    /**
     * Matches Component.getName; the first match in depth-first order wins.
     */
    private static Component named(Container root, String name) {
        return find(root, c -> name.equals(c.getName()));
    }

    private static AbstractButton button(Container root, String text) {
        return (AbstractButton) find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
    }

    /**
     * Depth-first and pre-order: each child is tested before its own children. The root itself is
     * never tested, and null comes back when nothing matches.
     */
    private static Component find(Container root, Predicate<Component> p) {
        for (Component c : root.getComponents()) {
            Component found = p.test(c) ? c : c instanceof Container ? find((Container) c, p) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks later on the EDT: a modal dialog the click opens would block until it is closed. */
    private static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a JOptionPane dialog, closes it and returns its message. */
    private static String dialogMessage() throws Exception {
        // A one-element array lets the lambda hand the message out.
        String[] message = new String[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Only a shown JDialog holding a JOptionPane counts. String.valueOf also turns a
                // non-string message into text.
                Component pane = w instanceof JDialog && w.isShowing() ? find(w, c -> c instanceof JOptionPane) : null;
                if (pane != null) {
                    message[0] = String.valueOf(((JOptionPane) pane).getMessage());
                    // Disposing the dialog ends the modal call that opened it, so the wizard
                    // carries on.
                    w.dispose();
                    return true;
                }
            }
            return false;
        });
        return message[0];
    }

    /** Polls the condition on the EDT for up to a minute. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 polls 100 ms apart give the minute.
        for (int i = 0; i < 600; i++) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    /**
     * Runs the callable on the event thread and waits for it. task.get returns its result or
     * throws an ExecutionException wrapping its failure. It must be called off the event thread,
     * because invokeAndWait throws when called on it.
     */
    private static <T> T onEdt(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<T>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
