package br.com.jalvitia.dao;

/**
 * Name helpers for the generated code.
 */
public class Util {

    /**
     * "cliente" gives "Cliente".
     */
    public static String getFirstCharUpper(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * "Cliente" gives "cliente".
     */
    public static String getFirstCharLower(String name) {
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }
}
