/*
 * Fetches the text at a URL and stores it as result for a page to read. pageLoad first rewrites
 * the URL, then waits up to about ten seconds for the response to become readable and reads all of
 * its lines into one string. A timeout sets a fixed JSON reply, and any exception sets an "ERROR:
 * " text instead.
 */
package br.com.bribevia.jb;

import br.com.bribevia.debug.DebugMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JSONService extends BeanBase {

    private String url;
    private String result = "";

    public static void main(String[] args) {

        try {

            JSONService service = new JSONService();
            String url = "http://maps.googleapis.com/maps/api/geocode/json?address=AVENIDA MODELO,"
                    + "100,BAIRRO EXEMPLO,CIDADE EXEMPLO&sensor=true";

            service.setUrl(url);
            service.pageLoad();

        } catch (Exception ex) {
            Logger.getLogger(JSONService.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Override
    public void pageLoad() {

        if (url != null) {
            // Lets a URL be passed without ? and &: "api|a=1;b=2" becomes "api?a=1&b=2"; the
            // replacement "\\&" yields a plain &.
            url = url.replaceAll("\\|", "?").replaceAll(";", "\\&");
        }

        try {
            // A null url throws NullPointerException here, and the catch turns it into the result
            // "ERROR: null".
            url = url.replaceAll(" ", "%20");

            URL target = new URL(url);
            URLConnection urlCon = target.openConnection();
            urlCon.connect();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
            StringBuffer sb = new StringBuffer();
            boolean ok = false;

            // Polls ten times at one-second intervals; ready() only shows that buffered bytes
            // exist, so a server that replies later than this gets the "vazio" result.
            for (int i = 0; i < 10; i++) {
                Thread.currentThread().sleep(1000);
                if (br.ready()) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                br.close();
                setResult("{\"result\":\"vazio\"}");
                return;
            }

            // reads to the end of the response, waiting for the parts that are still on their way
            for (String line; (line = br.readLine()) != null;) {
                // readLine strips line breaks, so the lines are joined with nothing between them.
                sb.append(line);
            }

            br.close();

            setResult(sb.toString());
            DebugMessage.message(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
            setResult("ERROR: " + e.getMessage());
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
