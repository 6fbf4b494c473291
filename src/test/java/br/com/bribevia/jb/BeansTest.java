/*
 * Runs the servlet beans EasyDownloadJB and EasyBoletoJB, and the ControlIdentitySession
 * singleton, without a servlet container. execute backs both the request and the response with one
 * proxy handler over the three fields: getAttribute and removeAttribute use attributes,
 * setContentType and setHeader fill headers, and every byte written to the output stream goes to
 * body. Each test fills attributes, calls execute, then checks headers, body and what remains in
 * attributes. JUnit makes a new instance for each test, so the three fields start empty every
 * time.
 */
package br.com.bribevia.jb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jboleto.JBoletoBean;
import org.junit.Test;

public class BeansTest {

    /**
     * Shared by the request proxy, the response proxy and the assertions. Attributes removed by
     * the bean disappear from this map.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final Map<String, Object> headers = new HashMap<String, Object>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    /** Gives the bean a request holding the attributes and a response recording headers and body. */
    private String execute(BeanBase bean) throws Exception {
        // Forwards each byte to body. isReady returns true and the listener is ignored, so only
        // blocking writes are used.
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        // Matches calls only by method name, and returns null for every name except
        // getOutputStream. A call through either proxy to a method with a primitive return type
        // would therefore throw NullPointerException on unboxing, so the beans may only use
        // methods that return objects or void.
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] a) {
                String name = m.getName();
                if (name.equals("getAttribute"))
                    return attributes.get(a[0]);
                if (name.equals("removeAttribute"))
                    attributes.remove(a[0]);
                if (name.equals("setContentType"))
                    headers.put("Content-Type", a[0]);
                if (name.equals("setHeader"))
                    headers.put((String) a[0], a[1]);
                return name.equals("getOutputStream") ? out : null;
            }
        };
        ClassLoader cl = getClass().getClassLoader();
        // Both proxies share the handler, so attributes set up by the test are visible to the bean
        // whichever object it reads them from.
        bean.setRequest((HttpServletRequest) Proxy.newProxyInstance(cl, new Class<?>[] {HttpServletRequest.class}, handler));
        bean.setResponse((HttpServletResponse) Proxy.newProxyInstance(cl, new Class<?>[] {HttpServletResponse.class}, handler));
        // getExecute is what drives the bean. For the download, the test expects it to return an
        // empty string.
        return bean.getExecute();
    }

    @Test
    public void downloadSendsTheBytesAsAFile() throws Exception {
        attributes.put(EasyDownloadJB.CONTENT_TYPE, "application/zip");
        attributes.put(EasyDownloadJB.FILE_NAME, "dados.zip");
        attributes.put(EasyDownloadJB.DATA, new byte[] {1, 2, 3});
        assertEquals("", execute(new EasyDownloadJB()));
        assertEquals("application/zip", headers.get("Content-Type"));
        assertEquals("attachment; filename=\"dados.zip\"", headers.get("Content-Disposition"));
        assertArrayEquals(new byte[] {1, 2, 3}, body.toByteArray());
        // Every removeAttribute call empties the shared map. An empty map therefore shows that the
        // bean removed each of the three attributes it read.
        assertTrue(attributes.isEmpty());
    }

    @Test
    public void boletoSendsAPdf() throws Exception {
        attributes.put(EasyBoletoJB.BOLETO_BEAN, new JBoletoBean());
        // The same value is later searched for in the PDF text.
        attributes.put(EasyBoletoJB.TIPO_BANCO_BOLETO, 237);
        execute(new EasyBoletoJB());
        assertEquals("application/pdf", headers.get("Content-Type"));
        assertEquals("attachment; filename=\"Boleto.pdf\"", headers.get("Content-Disposition"));
        // ISO-8859-1 maps each byte to exactly one char, so binary PDF content turns into a string
        // with nothing lost. The text markers can then be matched.
        String pdf = body.toString("ISO-8859-1");
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("237") && pdf.trim().endsWith("%%EOF"));
    }

    @Test
    public void controlIdentityForgetsAnIdAfterItsTime() throws Exception {
        // getInstance returns a single shared object, so any id added in another test is still
        // present.
        ControlIdentitySession control = ControlIdentitySession.getInstance();
        control.add("id-1");
        assertTrue(control.exist("id-1"));
        assertFalse(control.exist("id-2"));
        // Waits six seconds, so an id must expire within that time for the last assertion to pass.
        Thread.sleep(6000);
        assertFalse(control.exist("id-1"));
    }
}
