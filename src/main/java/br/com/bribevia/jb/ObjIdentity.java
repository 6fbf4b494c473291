package br.com.bribevia.jb;

/**
 * An id kept by ControlIdentitySession and the time it was added.
 */
public class ObjIdentity {

    private String name;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
