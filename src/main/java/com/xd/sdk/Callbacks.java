package com.xd.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps callbacks under an id that an Intent can carry to the activity that answers them.
 */
public class Callbacks {
    private static final Map<Integer, Callback> CALLBACKS = new HashMap<>();
    private static int nextId = 1;

    public static synchronized int register(Callback callback) {
        int id = nextId++;
        CALLBACKS.put(id, callback);
        return id;
    }

    /** The callback of this id, which is then forgotten; null for none. */
    public static synchronized Callback take(int id) {
        return CALLBACKS.remove(id);
    }
}
