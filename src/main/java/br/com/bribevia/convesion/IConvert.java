package br.com.bribevia.convesion;

/**
 * Converts between the text of a form field and the object of the given type.
 */
public interface IConvert {

    public Object getAsObject(String value, String type);

    public String getAsString(Object object, String type);
}
