/*
 * Exercises the bribevia library through its public calls: JSON building, the business-class
 * factory, currency and polygon converters, password generation, debug logging and the JSP output
 * buffer. Two helpers let a test see only its own output: one captures System.out, and one reads a
 * file from a byte offset.
 */
package br.com.bribevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.bribevia.bl.BusinessBase;
import br.com.bribevia.bl.BusinessException;
import br.com.bribevia.convesion.ConvertCurrency;
import br.com.bribevia.convesion.ConvertPolygonPostgis;
import br.com.bribevia.criptografia.PasswordGenerate;
import br.com.bribevia.debug.DebugMessage;
import br.com.bribevia.debug.LoggingToFile;
import br.com.bribevia.io.EasyJSPOut;
import br.com.bribevia.json.JSONString;
import br.com.bribevia.json.JSONStringer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import javax.naming.NamingException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.postgis.Polygon;

public class LibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Has a public no-argument constructor so getBusinessFactory can create it from its class
     * name.
     */
    public static class Negocio extends BusinessBase {
        public Negocio() {
        }
    }

    private static String read(File file, long from) throws Exception {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // Reads from offset from to the end of the file, so passing the size taken before a step
        // returns only what that step appended.
        byte[] b = new byte[(int) (f.length() - from)];
        f.seek(from);
        f.readFully(b);
        f.close();
        return new String(b, "UTF-8");
    }

    private static String captureOut(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PrintStream flushes automatically. The finally block restores the old stream even if
        // run throws.
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void jsonStringerBuildsJsonText() {
        JSONStringer js = new JSONStringer();
        js.object().key("n").value(1).key("list").array().value("x").value(new JSONString() {
            public String toJSONString() {
                return "{\"k\":2}";
            }
        }).endArray();
        // The stringer returns null while the object is still open. The JSONString's text is
        // inserted as is, not quoted.
        assertNull(js.toString());
        js.endObject();
        assertEquals("{\"n\":1,\"list\":[\"x\",{\"k\":2}]}", js.toString());
    }

    @Test
    public void businessFactoryCreatesBusinessClassesOnly() throws Exception {
        BusinessBase bl = BusinessBase.getBusinessFactory("maria", Negocio.class.getName());
        assertTrue(bl instanceof Negocio);
        assertEquals("maria", bl.getUserId());
        // Both a name with no class and a class that is not a BusinessBase must throw
        // BusinessException.
        for (String name : new String[] {"br.com.bribevia.bl.Nenhum", "java.lang.String"}) {
            try {
                BusinessBase.getBusinessFactory("maria", name);
                fail(name);
            } catch (BusinessException e) {
            }
        }
        try {
            // No JNDI context exists in a plain unit test, so looking up any data source throws
            // NamingException.
            bl.getDataSource("jdbc/nenhum");
            fail();
        } catch (NamingException e) {
        }
    }

    @Test
    public void convertersTurnTextIntoValuesAndBack() {
        ConvertCurrency currency = new ConvertCurrency();
        // The text uses dots for thousands and a comma for decimals. Integer drops the fraction,
        // giving 1234. getAsString writes a dot decimal with no grouping. ",50" gives 0.5, and
        // empty text gives null.
        assertEquals(1234.56, (Double) currency.getAsObject("R$ 1.234,56", "Double"), 0);
        assertEquals(1234, currency.getAsObject("1.234,56", "Integer"));
        assertEquals("1234.56", currency.getAsString(1234.56, "Double"));
        assertEquals(0.5, (Double) currency.getAsObject(",50", "Double"), 0);
        assertNull(currency.getAsObject("", "Double"));

        ConvertPolygonPostgis polygon = new ConvertPolygonPostgis();
        // Four latitude,longitude pairs separated by semicolons, the first repeated to close the
        // ring. The round trip must give back the same text, and blank text gives null.
        String text = "-23.5,-46.6;-23.6,-46.7;-23.4,-46.8;-23.5,-46.6";
        Object value = polygon.getAsObject(text, "Polygon");
        assertTrue(value instanceof Polygon);
        assertEquals(text, polygon.getAsString(value, "Polygon"));
        assertNull(polygon.getAsObject(" ", "Polygon"));
    }

    @Test
    public void passwordsHaveTheirLengthInCharsOfTheirKinds() {
        String d = "\\d", c = "[A-Za-z]", s = "[!@#$&*(){}?/|_]";
        assertTrue(PasswordGenerate.generateNumber(2).matches(d + "{2}"));
        assertTrue(PasswordGenerate.genereteString(2).matches(c + "{2}"));
        // For length 3 the characters alternate digit, letter, digit, starting with a digit.
        assertTrue(PasswordGenerate.genereteStringNumber(3).matches(d + c + d));
        String main = captureOut(new Runnable() {
            public void run() {
                PasswordGenerate.main(new String[0]);
            }
        }).trim();
        // main must print six characters: digit, letter, symbol, twice over.
        assertTrue(main, main.matches("(" + d + c + s + "){2}"));
    }

    @Test
    public void debugMessagesGoToConsoleOrLogFile() throws Exception {
        File log = tmp.newFile("debug.log");
        // log.txt sits in the working directory and may already hold text, so its size is recorded
        // first.
        File mainLog = new File("log.txt");
        long mainLogSize = mainLog.length();
        try {
            String console = captureOut(new Runnable() {
                public void run() {
                    DebugMessage.setDebug(true);
                    DebugMessage.message("para o console");
                }
            });
            assertTrue(console, console.contains("DEBUG: para o console"));
            // From here, messages go to the given file with a level and the logger's class name.
            DebugMessage.setDebug(true, log.getPath());
            DebugMessage.message(DebugMessage.WARN, "para o arquivo");
            assertTrue(read(log, 0).contains("WARN  br.com.bribevia.debug.DebugMessage - para o arquivo"));
        } finally {
            // DebugMessage keeps static state, so debug is switched off even when an assertion
            // fails.
            DebugMessage.setDebug(false);
        }
        LoggingToFile.main(new String[0]);
        assertTrue(read(mainLog, mainLogSize).contains("ERROR br.com.bribevia.debug.LoggingToFile - teste logando erro"));
    }

    @Test
    public void jspOutCapturesWhatIsWritten() throws Exception {
        EasyJSPOut out = new EasyJSPOut();
        out.print("a");
        out.print(1);
        out.println();
        out.write("<b>");
        out.write('c');
        // write with offset 1 and length 2 takes de from xdex, and println added a single newline.
        out.write("xdex", 1, 2);
        assertEquals("a1\n<b>cde", out.toString());
    }
}
