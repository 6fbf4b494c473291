package br.com.bribevia.jb;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Base of the JSP beans.
 */
public abstract class BeanBase {

    protected HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession session;
    private ServletContext application;
    private PageContext page;
    private String op;
    private boolean executeAjax;
    private Map<String, String> formFields;
    private Map<String, byte[]> formFiles;

    public abstract void pageLoad() throws Exception;

    /**
     * Loads the request's attributes into the String properties, reads a
     * multipart/form-data post (its op field too), runs pageLoad and then the
     * method named by op; returns "" (a text would be an error).
     */
    public String getExecute() throws Exception {
        Enumeration<String> names = request.getAttributeNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            Object value = request.getAttribute(name);
            if (name.length() == 0 || !(value instanceof String))
                continue;
            try {
                getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class)
                        .invoke(this, value);
            } catch (NoSuchMethodException e) {
                // no such property on this bean
            }
        }
        if (formFields == null && ServletFileUpload.isMultipartContent(request)) {
            readMultipart();
        }
        pageLoad();
        if (op != null && op.length() > 0) {
            Method method = getClass().getMethod(op);
            method.invoke(this);
        }
        return "";
    }

    /**
     * The container leaves a multipart post's fields out of the request's
     * parameters: they and the uploaded files are read here.
     */
    private void readMultipart() throws Exception {
        formFields = new HashMap<String, String>();
        formFiles = new HashMap<String, byte[]>();
        String encoding = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
        for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
            if (item.isFormField()) {
                formFields.putIfAbsent(item.getFieldName(), item.getString(encoding));
            } else if (item.getSize() > 0) {
                formFiles.putIfAbsent(item.getFieldName(), item.get());
            }
            item.delete();
        }
        if (op == null) {
            op = formFields.get("op");
        }
    }

    /**
     * The request parameter name, or the form field name of a multipart post.
     */
    public String getParameter(String name) {
        String value = formFields == null ? null : formFields.get(name);
        return value == null ? request.getParameter(name) : value;
    }

    /**
     * The bytes of the file uploaded as name in a multipart post, or null when
     * none was chosen.
     */
    public byte[] getFile(String name) {
        return formFiles == null ? null : formFiles.get(name);
    }

    public void setPage(PageContext page) {
        this.page = page;
        this.request = (HttpServletRequest) page.getRequest();
        this.response = (HttpServletResponse) page.getResponse();
        this.session = page.getSession();
        this.application = page.getServletContext();
    }

    public PageContext getPage() {
        return page;
    }

    public JspWriter getOut() {
        return page.getOut();
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public HttpSession getSession() {
        return session;
    }

    public void setSession(HttpSession session) {
        this.session = session;
    }

    public ServletContext getApplication() {
        return application;
    }

    public void setApplication(ServletContext application) {
        this.application = application;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public boolean isExecuteAjax() {
        return executeAjax;
    }

    public void setExecuteAjax(boolean executeAjax) {
        this.executeAjax = executeAjax;
    }
}
