package br.com.bribevia.json;

public interface JSONString {

    public String toJSONString();
}
