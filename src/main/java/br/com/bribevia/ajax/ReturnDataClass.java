/*
 * Serializes a bean into a flat run of XML elements, one per value-returning public instance
 * getter of its own class, each named by the property and holding its escaped text.
 */
package br.com.bribevia.ajax;

import br.com.bribevia.jb.BeanBase;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Gives a bean's data as XML: an element per public no-argument getter its own class declares.
 */
public class ReturnDataClass {

    /**
     * Only the bean's own class is scanned, so BeanBase getters such as getRequest never appear,
     * and element order follows getDeclaredMethods, which is not fixed.
     */
    public String getReturn(BeanBase bean) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Method method : bean.getClass().getDeclaredMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            int mod = method.getModifiers();
            // getExecute would run pageLoad and the op method, and a bridge method would repeat a
            // covariant getter's element.
            if (prefix == 0 || name.length() == prefix || "getExecute".equals(name)
                    || method.isBridge() || !Modifier.isPublic(mod) || Modifier.isStatic(mod)
                    || method.getParameterTypes().length > 0 || method.getReturnType() == void.class)
                continue;
            // getFirstName gives firstName, while getURL keeps URL.
            String tag = Introspector.decapitalize(name.substring(prefix));
            Object value = method.invoke(bean);
            sb.append('<').append(tag).append('>');
            // A null value leaves an empty element.
            if (value != null)
                sb.append(escape(value.toString()));
            sb.append("</").append(tag).append('>');
        }
        return sb.toString();
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added after it are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
