/*
 * Redeclares org.json's JSONString so that classes can implement it under this package.
 */
package br.com.bribevia.json;

public interface JSONString extends org.json.JSONString {

    public String toJSONString();
}
