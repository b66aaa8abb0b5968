/*
 * Keeps a single key/value store for the whole process. getInstance creates it on first use, and
 * get and push lock the same instance, so threads see each other's writes. A missing key returns
 * null, and pushing an existing key replaces its value.
 */
package appin.apptweather.forecast.database;

import java.util.HashMap;

/**
 * In-memory cache shared by the whole process.
 */
public class DataCache {
    private static DataCache instance;
    private final HashMap<String, Object> data = new HashMap<>();

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public synchronized Object get(String key) {
        return data.get(key);
    }

    public synchronized void push(String key, Object value) {
        data.put(key, value);
    }
}
