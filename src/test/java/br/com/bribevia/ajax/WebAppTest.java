/*
 * Starts two local servers once per class, both on free ports: a JDK HttpServer serving fixed
 * JSON, and an embedded Jetty running the webapp with annotation scanning. Tests call the easyajax
 * servlet and easyajax.jsp over HTTP with a bean class name and request parameters, then check the
 * XML answer, where bean data appears escaped. One test uses the Slow bean's latches to hold one
 * request inside bean construction while another completes. Another calls JSONService directly,
 * including a body sent in two parts.
 */
package br.com.bribevia.ajax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.bribevia.jb.BeanBase;
import br.com.bribevia.jb.JSONService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The example webapp (src/main/webapp) in an embedded Jetty, with a JSON file served on localhost. */
public class WebAppTest {

    private static final String JSON = "{\"nome\":\"a&b\",\"n\":1}";
    /**
     * The JSON's quotes and ampersand must come back as entities inside the result element.
     */
    private static final String RESULT = "<result>{&quot;nome&quot;:&quot;a&amp;b&quot;,&quot;n&quot;:1}</result>";
    private static HttpServer files;
    private static Server jetty;
    private static String jsonUrl;
    private static String base;

    /** A bean run by name: takes "name" from the request, "hello" is its op. */
    public static class Echo extends BeanBase {
        private String name;
        private String result;
        /**
         * Static and shared across requests. Echo is used by one test only, so the expected count
         * is 1.
         */
        static int executions;

        public void pageLoad() {
        }

        public String getExecute() throws Exception {
            executions++;
            return super.getExecute();
        }

        public void hello() {
            result = "hi " + name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getResult() {
            return result;
        }
    }

    /** A bean whose construction waits until the test lets it go, so that two requests overlap. */
    public static class Slow extends BeanBase {
        /**
         * entered is counted down once construction starts; release makes the constructor wait up
         * to 10 seconds for the test.
         */
        static final CountDownLatch entered = new CountDownLatch(1);
        static final CountDownLatch release = new CountDownLatch(1);
        private String result;

        public Slow() throws InterruptedException {
            entered.countDown();
            release.await(10, TimeUnit.SECONDS);
        }

        public void pageLoad() {
        }

        public void slow() {
            result = "slow";
        }

        public String getResult() {
            return result;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes any free port, read back from getAddress to build jsonUrl.
        files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        files.createContext("/data.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] b = JSON.getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        // JSON whose second part comes a while after the first
        files.createContext("/late.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // A length of 0 makes the JDK server send the body in chunks with no fixed length.
                // The flush sends the first half before the 1.5-second pause.
                ex.sendResponseHeaders(200, 0);
                OutputStream out = ex.getResponseBody();
                out.write("{\"n\":\n".getBytes("UTF-8"));
                out.flush();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }
                out.write("1}".getBytes("UTF-8"));
                ex.close();
            }
        });
        files.start();
        jsonUrl = "http://localhost:" + files.getAddress().getPort() + "/data.json";

        jetty = new Server(new InetSocketAddress("localhost", 0));
        // Adds annotation scanning before the Jetty web.xml step, so annotated servlets in
        // src/main/webapp are registered.
        Configuration.ClassList.setServerDefault(jetty).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
        jetty.setHandler(new WebAppContext("src/main/webapp", "/"));
        jetty.start();
        // The first connector's local port is the free port Jetty picked.
        base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        files.stop(0);
    }

    private static String get(String path, int status) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        assertEquals(path, status, con.getResponseCode());
        // HttpURLConnection throws from getInputStream on error statuses, so those bodies come
        // from getErrorStream. ISO-8859-1 maps each byte to one character.
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;)
            out.write(b);
        return out.toString("ISO-8859-1");
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void servletRunsTheNamedBeanAndAnswersItsData() throws Exception {
        String xml = get("/easyajax?className=br.com.bribevia.jb.JSONService&url=" + enc(jsonUrl), 200);
        assertTrue(xml, xml.contains("<easyajax>") && xml.contains(RESULT) && xml.contains("</easyajax>"));

        // parameters reach the setters, opName runs, getExecute is not called again for the data
        xml = get("/easyajax?className=" + enc(Echo.class.getName()) + "&opName=hello&name=" + enc("<a&b>"), 200);
        // The name parameter reached setName, and its angle brackets and ampersand are escaped in
        // the answer.
        assertTrue(xml, xml.contains("<result>hi &lt;a&amp;b&gt;</result>"));
        assertEquals(1, Echo.executions);
    }

    @Test
    public void overlappingRequestsRunTheirOwnOperation() throws Exception {
        // Runs the slow request on its own thread so the test can send a second request meanwhile.
        FutureTask<String> slow = new FutureTask<String>(() -> get("/easyajax?className=" + enc(Slow.class.getName()) + "&opName=slow", 200));
        new Thread(slow).start();
        // Once entered has counted down, the slow request is inside the Slow constructor, so the
        // JSONService request below overlaps it.
        assertTrue(Slow.entered.await(10, TimeUnit.SECONDS));
        get("/easyajax?className=br.com.bribevia.jb.JSONService&url=" + enc(jsonUrl), 200);
        // Releasing the constructor lets the slow request finish. Its answer must hold its own
        // result, not the JSONService one.
        Slow.release.countDown();
        String xml = slow.get();
        assertTrue(xml, xml.contains("<result>slow</result>"));
    }

    @Test
    public void jspRunsTheNamedBeanThroughEasyAjax() throws Exception {
        String xml = get("/easyajax.jsp?className=br.com.bribevia.jb.JSONService&url=" + enc(jsonUrl), 200);
        // The JSP answer must begin directly with the easyajax element. The request after it, with
        // no className, must get status 500.
        assertTrue(xml, xml.startsWith("<easyajax>") && xml.contains(RESULT));
        get("/easyajax.jsp?url=" + enc(jsonUrl), 500);
    }

    @Test
    public void jsonServiceFetchesTheUrlIntoResult() {
        JSONService service = new JSONService();
        service.setUrl(jsonUrl);
        // pageLoad fetches the url and stores the body in result before returning.
        service.pageLoad();
        assertEquals(JSON, service.getResult());
        service.setUrl(jsonUrl.replace("data.json", "late.json"));
        // The body arrives as two parts 1.5 seconds apart, with a newline after the colon. The
        // expected text has no newline, so the result joins the parts without line breaks.
        service.pageLoad();
        assertEquals("{\"n\":1}", service.getResult());
    }
}
