/*
 * Sends bytes prepared earlier as a file download: the content type, file name and data are read
 * from request attributes under the three constant keys, and the response sends the data with an
 * attachment header.
 */
package br.com.bribevia.jb;

import br.com.bribevia.debug.DebugMessage;

public class EasyDownloadJB extends BeanBase {

    public static final String CONTENT_TYPE = "contentType";
    public static final String DATA = "data";
    public static final String FILE_NAME = "filename";

    public static void main(String[] args) {
        String filename = "ok tudo bem.zip";
        // \\W* removes every non-word character, so "ok tudo bem.zip" becomes "oktudobemzip".
        filename = filename.replaceAll("\\W*", "");
        DebugMessage.message(filename);
    }

    @Override
    public void pageLoad() throws Exception {
        try {

            String contentType = (String) getRequest().getAttribute(CONTENT_TYPE);
            String fileName = (String) getRequest().getAttribute(FILE_NAME);
            byte[] data = (byte[]) getRequest().getAttribute(DATA);

            // The attributes are removed once read, so the byte array is no longer held by the
            // request.
            getRequest().removeAttribute(CONTENT_TYPE);
            getRequest().removeAttribute(FILE_NAME);
            getRequest().removeAttribute(DATA);

            // The buffer size has to be set before any content is written, otherwise the container
            // throws IllegalStateException.
            getResponse().setBufferSize(9999999);

            getResponse().setContentType(contentType);
            getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

            getResponse().getOutputStream().write(data);
            getResponse().getOutputStream().close();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public String getExecute() throws Exception {
        pageLoad();
        return "";
    }
}
