/*
 * Keeps one static map for the whole process; get and put both lock on the class, so threads see
 * each other's writes, and unknown keys give null.
 */
package com.obdelia.car.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the car screens share while the process lives (see PlayList.CacheKeys).
 */
public class DataCache {
    private static final Map<Object, Object> values = new HashMap<>();

    public static synchronized Object get(Object key) {
        return values.get(key);
    }

    public static synchronized void put(Object key, Object value) {
        values.put(key, value);
    }
}
