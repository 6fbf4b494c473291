/*
 * Collects JSP output in memory instead of sending it to a client: every print, println and write
 * call appends to one StringBuffer, and toString returns all text gathered so far. The size and
 * auto-flush values given to JspWriter play no part in storage, so the buffer grows without a
 * limit. flush and close do nothing, which leaves the text readable after a page closes the
 * writer, while clear and clearBuffer start again with an empty buffer.
 */
package br.com.bribevia.io;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspWriter;

public class EasyJSPOut extends JspWriter {

    private StringBuffer sbPage = new StringBuffer();

    public EasyJSPOut() {
        super(1024, true);
    }

    /**
     * newLine appends nothing, unlike println, which appends a single \n.
     */
    @Override
    public void newLine() throws IOException {
    }

    @Override
    public void print(boolean value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void print(char value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void print(int value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void print(long value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void print(float value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void print(double value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void print(char[] value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void print(String value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void print(Object value) throws IOException {
        sbPage.append(value);
    }

    @Override
    public void println() throws IOException {
        sbPage.append("\n");
    }

    @Override
    public void println(boolean value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void println(char value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void println(int value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void println(long value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void println(float value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void println(double value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void println(char[] value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void println(String value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void println(Object value) throws IOException {
        sbPage.append(value).append("\n");
    }

    @Override
    public void clear() throws IOException {
        sbPage = new StringBuffer();
    }

    @Override
    public void clearBuffer() throws IOException {
        clear();
    }

    @Override
    public void flush() throws IOException {
    }

    @Override
    public void close() throws IOException {
    }

    /**
     * Always reports 1 because the buffer has no fixed capacity, so a caller checking for space
     * never finds it full.
     */
    @Override
    public int getRemaining() {
        return 1;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        // Copies only the len characters from off; an offset or length outside cbuf makes
        // arraycopy throw IndexOutOfBoundsException. Example: "abcdef" with off 2 and len 3
        // appends "cde".
        char[] data = new char[len];
        System.arraycopy(cbuf, off, data, 0, len);
        sbPage.append(data);
    }

    public void write(String str) {
        sbPage.append(str);
    }

    @Override
    public String toString() {
        return sbPage.toString();
    }

    @Override
    public void write(char[] cbuf) {
        try {
            // print(char[]) appends the whole array, and any failure is ignored because this
            // override declares no IOException.
            print(cbuf);
        } catch (Exception ex) {
        }
    }

    @Override
    public void write(int c) {
        try {
            // Writer.write(int) writes a single character, not its numeric value
            print((char) c);
        } catch (IOException ex) {
        }
    }

    @Override
    public void write(String str, int off, int len) {

        try {
            // The whole string is converted and then sliced by write(char[], int, int), so off and
            // len index into the string: "hello" with 1 and 3 gives "ell".
            char[] cbuf = str.toCharArray();
            write(cbuf, off, len);
        } catch (IOException ex) {
            Logger.getLogger(EasyJSPOut.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
