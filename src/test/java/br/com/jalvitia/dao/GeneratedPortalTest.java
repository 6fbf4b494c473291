/*
 * Writes the wiztest portal through the real wizard, compiles the generated Java and serves the
 * generated web folder from an embedded Jetty on a free port. It then drives the JSP pages over
 * HTTP and reads the rows back with plain SQL. The order in start is required: the schema must
 * exist before generation, generation before compiling, and compiling before Jetty loads the
 * classes. The static jetty and base fields are set once in start and are read by every request.
 * stop undoes all of it, including the generated folder and the compiled classes.
 */
package br.com.jalvitia.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.jalvitia.TestDb;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal pages the wizard writes for wiztest, with their classes compiled here, served by
 * an embedded Jetty and used as a browser posts their forms; each write checked in the database.
 */
public class GeneratedPortalTest {

    /**
     * The generated classes are compiled here and added to the web app's class path; stop deletes
     * the folder.
     */
    private static final File CLASSES = new File("target/portal-classes");
    /**
     * Pages sit under the project name and the schema, relative to the context root; base joins
     * this path to the server's address.
     */
    private static final String WEB = "/loja/wiztest/";
    /**
     * Two different byte arrays, so the test can tell a kept photo from a replaced one.
     */
    private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
    private static final byte[] PHOTO2 = { 'G', 'I', 'F', 0, (byte) 0xff };
    /**
     * Set in start and left null if start fails before the server is built; stop checks for that.
     */
    private static Server jetty;
    /**
     * Ends with a slash, so callers append page paths such as "cliente/clienteInsert.jsp"
     * directly.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // These are called as plain static methods; WizardTest's own JUnit annotations do not run
        // them for this class.
        WizardTest.createSchema();
        WizardTest.generate();
        // Generation leaves the wizard's windows open; they are disposed on the Swing event
        // thread, where Swing state must be touched.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        WizardTest.compile(CLASSES);
        // Port 0 lets the system choose a free port; the real one is read back only after start.
        jetty = new Server(new InetSocketAddress("localhost", 0));
        // Adds annotation scanning ahead of the jetty-web.xml step, so annotated classes of the
        // web app are configured.
        Configuration.ClassList.setServerDefault(jetty).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
        // The generated web folder is the resource base, mounted at "/".
        WebAppContext context = new WebAppContext("generateFiles/java/cliente/web", "/");
        context.setExtraClasspath(CLASSES.getPath());
        // the JSTL tags come from the test's class path, as from WEB-INF/lib in a deployment
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/jstl-[^/]*\\.jar$");
        jetty.setHandler(context);
        jetty.start();
        // The connector built from the InetSocketAddress is the first one, and its local port is
        // known only once the server has started.
        base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + WEB;
    }

    @AfterClass
    public static void stop() throws Exception {
        if (jetty != null) {
            jetty.stop();
        }
        WizardTest.dropSchema();
        TestDb.delete(new File("generateFiles"));
        TestDb.delete(CLASSES);
    }

    @Test
    public void formsInsertListUpdateAndDeleteRows() throws Exception {
        String insert = "cliente/clienteInsert.jsp";
        // Bia is posted with an empty email and ativo and a file input with nothing chosen, as a
        // browser sends a blank form.
        multipart(insert, "op", "insert", "clienteT.nome", "Bia", "clienteT.email", "", "clienteT.ativo", "", "clienteT.foto", new byte[0]);
        // Dates go in day-first: "02/03/1990" is checked below to be stored as 1990-03-02.
        multipart(insert, "op", "insert", "clienteT.nome", "Ana", "clienteT.email", "ana@x.br", "clienteT.saldo", "10.5",
                "clienteT.nascimento", "02/03/1990", "clienteT.criado", "04/05/2020 10:30", "clienteT.ativo", "true",
                "clienteT.foto", PHOTO);
        // The ids are serial, so they are looked up by name rather than assumed.
        String ana = value("select id from wiztest.cliente where nome = 'Ana'");
        String bia = value("select id from wiztest.cliente where nome = 'Bia'");
        // PostgreSQL renders a boolean as "t" or "f" through getString.
        assertEquals("t", value("select ativo from wiztest.cliente where id = " + ana));
        assertEquals("1990-03-02", value("select nascimento from wiztest.cliente where id = " + ana));
        assertArrayEquals(PHOTO, photo(ana));

        // the consult page lists both, and its photo link answers the photo
        String consult = request("cliente/clienteConsult.jsp", null, null);
        assertTrue(consult, consult.contains(">Ana<") && consult.contains(">Bia<"));
        // Captures the img src of the download link that ends with Ana's id. It is relative to the
        // cliente folder, hence the prefix when it is fetched.
        Matcher link = Pattern.compile("src=\"([^\"]*downloadImage[^\"]*clienteT.id=" + ana + ")\"").matcher(consult);
        assertTrue(consult, link.find());
        assertArrayEquals(PHOTO, exchange("cliente/" + link.group(1), null, null));

        // update: a blank field stores null, a post with no file keeps the photo, a new file replaces it
        String update = "cliente/clienteUpdateDelete.jsp";
        // The email of one space is checked below to be stored as null. The last entry is the file
        // slot, which is swapped at the second post.
        Object[] fields = { "op", "update", "clienteT.id", ana, "clienteT.nome", "Ana", "clienteT.email", " ", "clienteT.saldo", "10.5",
                "clienteT.nascimento", "02/03/1990", "clienteT.criado", "04/05/2020 10:30", "clienteT.ativo", "false",
                "clienteT.foto", new byte[0] };
        multipart(update, fields);
        assertNull(value("select email from wiztest.cliente where id = " + ana));
        assertEquals("f", value("select ativo from wiztest.cliente where id = " + ana));
        assertArrayEquals(PHOTO, photo(ana));
        // Reloading the form shows the stored false as the checkbox's value.
        assertTrue(request(update + "?clienteT.id=" + ana, null, null).contains("name=\"clienteT.ativo\" value=\"false\""));
        fields[fields.length - 1] = PHOTO2;
        multipart(update, fields);
        assertArrayEquals(PHOTO2, photo(ana));

        // a pedido of Ana, the second option of its lookup, keeps her when only quantidade changes
        request("pedido/pedidoInsert.jsp", "application/x-www-form-urlencoded",
                form("op", "insert", "pedidoT.cliente_id", ana, "pedidoT.quantidade", "2", "pedidoT.descricao", "caixa"));
        // Ana has exactly one pedido, so a single row comes back.
        String pedido = value("select id from wiztest.pedido where cliente_id = " + ana);
        String page = request("pedido/pedidoUpdateDelete.jsp?pedidoT.id=" + pedido, null, null);
        // Matches each option of the cliente lookup, with the selected mark captured when present.
        Matcher option = Pattern.compile("<option value=\"(\\d+)\"( selected)?>").matcher(page);
        String sent = null;
        while (option.find()) {
            // a browser sends the selected option, or the first one
            sent = option.group(2) != null || sent == null ? option.group(1) : sent;
        }
        request("pedido/pedidoUpdateDelete.jsp", "application/x-www-form-urlencoded", form("op", "update", "pedidoT.id", pedido,
                "pedidoT.cliente_id", sent, "pedidoT.quantidade", "5", "pedidoT.descricao", "caixa"));
        // The SQL concatenation gives "id quantidade", for example "7 5" when Ana's id is 7.
        assertEquals(ana + " 5", value("select cliente_id || ' ' || quantidade from wiztest.pedido where id = " + pedido));

        // Bia is the one deleted because she has no pedido; Ana's pedido references her, and the
        // foreign key would refuse deleting Ana.
        multipart(update, "op", "delete", "clienteT.id", bia, "clienteT.nome", "Bia", "clienteT.foto", new byte[0]);
        assertEquals("0", value("select count(*) from wiztest.cliente where id = " + bia));
        assertFalse(request("cliente/clienteConsult.jsp", null, null).contains(">Bia<"));
    }

    /**
     * Opens a new connection per call and returns the first column of the first row as text, or
     * null when there is no row or the value is SQL null.
     */
    private static String value(String sql) throws Exception {
        try (Connection con = TestDb.pg(); ResultSet rs = con.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Reads the bytea column as raw bytes; the row must exist.
     */
    private static byte[] photo(String id) throws Exception {
        try (Connection con = TestDb.pg();
                ResultSet rs = con.createStatement().executeQuery("select foto from wiztest.cliente where id = " + id)) {
            rs.next();
            return rs.getBytes(1);
        }
    }

    /**
     * Takes name/value pairs, so the array length must be even. Each name and value is URL-encoded
     * as UTF-8: ("op","insert","a b","x") gives "op=insert&a+b=x".
     */
    private static byte[] form(String... fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            sb.append(i > 0 ? "&" : "").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    /** Posts the fields as a form with a file input does; a byte[] value is a file, none chosen when empty. */
    private static String multipart(String page, Object... fields) throws Exception {
        // Each part is the boundary line, a Content-Disposition header, a blank line and then the
        // value. A file part also has a filename ("f.png", or empty for none) and an octet-stream
        // type. Non-file values go in through toString, so ids and strings both work.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            boolean file = fields[i + 1] instanceof byte[];
            body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\""
                    + (file ? "; filename=\"" + (((byte[]) fields[i + 1]).length > 0 ? "f.png" : "") + "\"\r\n"
                            + "Content-Type: application/octet-stream" : "")
                    + "\r\n\r\n").getBytes("UTF-8"));
            body.write(file ? (byte[]) fields[i + 1] : fields[i + 1].toString().getBytes("UTF-8"));
            body.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary carries the trailing "--"; the values must not contain "--XyZ".
        body.write("--XyZ--\r\n".getBytes("UTF-8"));
        return request(page, "multipart/form-data; boundary=XyZ", body.toByteArray());
    }

    /** GETs the page, or POSTs the body with the given type; the answer must be 200. */
    private static String request(String page, String type, byte[] body) throws Exception {
        // The page is decoded as UTF-8.
        return new String(exchange(page, type, body), "UTF-8");
    }

    private static byte[] exchange(String page, String type, byte[] body) throws Exception {
        // page may carry a query string, as the update pages do with their id.
        HttpURLConnection con = (HttpURLConnection) new URL(base + page).openConnection();
        if (body != null) {
            // With output enabled and no method set, HttpURLConnection sends a POST; without a
            // body it stays a GET.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", type);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
        }
        // The status is checked first, with the page as the message. For an error status
        // getInputStream would throw instead of answering.
        assertEquals(page, 200, con.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            for (int b; (b = in.read()) >= 0;) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }
}
