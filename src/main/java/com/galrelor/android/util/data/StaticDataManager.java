/*
 * Implements DataManager over one static map, so every instance shares the same entries for the
 * life of the process.
 */
package com.galrelor.android.util.data;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class StaticDataManager implements DataManager {

    private static final Map<String, Object> INSTANCE_MAP = new ArrayMap<>();

    @Override
    public void putDataString(String key, String data) {
        INSTANCE_MAP.put(key, data);
    }

    @Override
    public String getDataString(String key) {
        Object object = INSTANCE_MAP.get(key);
        // Returns null both for a missing key and for a value under it that is not a String.
        return object instanceof String ? (String) object : null;
    }

    @Override
    public void removeData(String key) {
        INSTANCE_MAP.remove(key);
    }

    @Override
    public void clear() {
        INSTANCE_MAP.clear();
    }
}
