package br.com.bribevia.convesion;

import java.math.BigDecimal;

/**
 * Converte um valor monetario em texto para o tipo numerico indicado,
 * tratando os dois ultimos digitos como casas decimais.
 */

public class ConvertCurrency implements IConvert{
    public ConvertCurrency() {
    }

    public Object getAsObject(String value, String type) {
        value = value.replaceAll("\\D", "");
        // a field with no digits has no value
        if (value.length() == 0)
            return null;
        BigDecimal bd = new BigDecimal(value).movePointLeft(2);
        if("Short".equalsIgnoreCase(type))
            return bd.shortValue();
        else if("Integer".equalsIgnoreCase(type))
            return bd.intValue();
        if("Long".equalsIgnoreCase(type))
            return bd.longValue();
        else if("Float".equalsIgnoreCase(type))
            return bd.floatValue();
        if("Double".equalsIgnoreCase(type))
            return bd.doubleValue();
        else return 0;
    }

    public String getAsString(Object object, String type) {
        return object+"";
    }
}
