/*
 * Holds process-memory values keyed by StorageKey in one static HashMap, so the data lasts only as
 * long as the process. clear and clearAll do the same thing.
 */
package com.obdelia.helper;

import java.util.HashMap;
import java.util.Map;

public class MemoryStore {
    private static Map<HelperConstants.StorageKey, Object> store = new HashMap<>();
    public static void clear() {
        store.clear();
    }

    public static void clearAll() {
        store.clear();
    }

    public static void put(HelperConstants.StorageKey key, Object value) {
        if (store != null) {
            store.put(key, value);
        }
    }

    /**
     * The cast is unchecked. Asking for the wrong type causes a ClassCastException where the
     * caller uses the result, not here. A missing key returns null.
     */
    public static <T> T get(HelperConstants.StorageKey key) {
        if (store.containsKey(key)) {
            return (T) store.get(key);
        }
        return null;
    }

    public static void remove(HelperConstants.StorageKey key) {
        if (store.containsKey(key)) {
            store.remove(key);
        }
    }
}
