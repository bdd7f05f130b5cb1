/*
 * Keeps a cache of one object per class, creating each object by reflection on first use.
 */
package core.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance per service class (the car's DataStore, CatalogRepository,
 * ThumbnailOptions), made on first request with the class's no-argument constructor.
 */
public class ServiceLocator {
    /**
     * Entries are never removed, so each instance lives as long as the process.
     */
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * The method is synchronized, so two threads asking for the same class at once still get a
     * single instance.
     */
    public static synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // A class without an accessible no-argument constructor, or whose constructor
                // throws, ends up here. Nothing is cached then, so the next call tries again.
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }
}
