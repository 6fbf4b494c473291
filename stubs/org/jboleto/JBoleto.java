// Stand-in for the boleto (bank slip) library, not the real product: no registry serves it.
// It writes a one-page PDF that only lists the bank code of each added slip.
package org.jboleto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class JBoleto {

    private final List<Integer> bancos = new ArrayList<Integer>();

    public JBoleto() {
    }

    /**
     * The bean is ignored in this stub and only the bank code is kept, whereas the real library
     * lays out each slip from the bean's data.
     */
    public void addBoleto(JBoletoBean bean, int banco) {
        bancos.add(banco);
    }

    public ByteArrayOutputStream writeToByteArray() {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 14 TL");
        for (Integer banco : bancos) {
            text.append(" (Boleto banco ").append(banco).append(") '");
        }
        text.append(" ET");
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                    + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objs.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = pdf.toString().getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
        return out;
    }
}
