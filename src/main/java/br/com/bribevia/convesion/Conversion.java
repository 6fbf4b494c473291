package br.com.bribevia.convesion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field of a generated transfer class with the converter class and the text format of its
 * value.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Conversion {

    public String classe();

    public String format();
}
