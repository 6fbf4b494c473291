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
        value = value.replaceAll("(\\d)(\\d{2})$", "$1.$2");
        BigDecimal bd = new BigDecimal(value);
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
