// Stand-in for Play services' DataMap: a key-value map of the sensor values a watch sends.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public final class DataMap {

    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloatArray(String key, float[] value) {
        values.put(key, value);
    }

    /** Returns the int under key, or 0 when there is none. */
    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** Returns the long under key, or 0 when there is none. */
    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    /** Returns the float array under key, or null when there is none. */
    public float[] getFloatArray(String key) {
        Object value = values.get(key);
        return value instanceof float[] ? (float[]) value : null;
    }
}
