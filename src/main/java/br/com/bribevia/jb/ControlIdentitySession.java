/*
 * Keeps a short-lived registry of string ids, each stamped with the time it was added, so callers
 * can ask whether an id was seen recently. The single instance comes from the synchronized
 * getInstance, whose first call runs the constructor and starts the one static cleanup thread.
 * That thread wakes every two seconds and drops entries older than timeWait.
 */
package br.com.bribevia.jb;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

public class ControlIdentitySession {

    // request threads add and look up while the cleanup thread removes
    private static ConcurrentSkipListMap<String, ObjIdentity> control = new ConcurrentSkipListMap<String, ObjIdentity>();
    private static ControlIdentitySession controlIdentity;
    /**
     * Example: an id added at 0 ms survives the check at 2000 ms (differ -1000) and is removed at
     * 4000 ms (differ 1000), so entries last between 3 and about 5 seconds.
     */
    private static long timeWait = 3000;
    public static final Object SINAL = "sinal";
    private static Thread thread = new Thread() {
        @Override
        public void run() {

            while (true) {
                try {
                    sleep(2000);
                    Set<String> keys = control.keySet();
                    Iterator<String> iter = keys.iterator();
                    while (iter.hasNext()) {
                        String id = iter.next();
                        ObjIdentity identity = control.get(id);
                        long time = System.currentTimeMillis();
                        long differ = time - (identity.getTime() + timeWait);
                        // drop identities older than timeWait
                        if (differ > 0) {
                            iter.remove();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private ControlIdentitySession() {
        thread.start();
    }

    public boolean exist(String id) {
        return control.containsKey(id);
    }

    public void add(String id) {
        ObjIdentity objId = new ObjIdentity();
        objId.setName(id);
        objId.setTime(System.currentTimeMillis());
        // Adding an id that is already present replaces its entry and restarts its clock.
        control.put(id, objId);
    }

    public static synchronized ControlIdentitySession getInstance() {
        if (controlIdentity == null) {
            controlIdentity = new ControlIdentitySession();
        }
        return controlIdentity;
    }

}
