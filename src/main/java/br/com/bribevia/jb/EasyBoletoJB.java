/*
 * Builds a bank payment slip as a PDF from a JBoletoBean and a bank type that an earlier step left
 * as request attributes, then sends it to the browser as a download named Boleto.pdf.
 */
package br.com.bribevia.jb;

import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;

public class EasyBoletoJB extends BeanBase {

    public static final String TIPO_BANCO_BOLETO = "tipo_boleto";
    public static final String BOLETO_BEAN = "boleto_bean";

    @Override
    public void pageLoad() throws Exception {
        try {

            JBoletoBean jBoletoBean = (JBoletoBean) getRequest().getAttribute(BOLETO_BEAN);
            // A missing bank-type attribute fails when the null Integer is unboxed; the catch
            // prints the stack trace and rethrows the exception to the caller.
            int tipoBanco = (Integer) getRequest().getAttribute(TIPO_BANCO_BOLETO);

            JBoleto jBoleto = new JBoleto();
            jBoleto.addBoleto(jBoletoBean, tipoBanco);

            getResponse().setContentType("application/pdf");
            getResponse().setHeader("Content-Disposition", "attachment; filename=\"Boleto.pdf\"");

            getResponse().getOutputStream().write(jBoleto.writeToByteArray().toByteArray());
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
