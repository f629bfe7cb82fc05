/*
 * Passes strings between screens through one shared DataManager: putString stores a value under a
 * random UUID key, and consumeString reads it and then removes it.
 */
package com.galrelor.android.util.data;

import java.util.UUID;

/**
 * Intent object wrapper to simplify passing data between Activity pages
 */
public class IntentData {
    private static DataManager INSTANCE;

    /**
     * Must run before any other method, since until then INSTANCE is null and every call throws.
     */
    public static void init(DataManager dataManager) {
        INSTANCE = dataManager;
    }

    public static String putString(String string) {
        String uuid = UUID.randomUUID().toString();
        INSTANCE.putDataString(uuid, string);
        return uuid;
    }

    public static String consumeString(String key) {
        String returnValue = INSTANCE.getDataString(key);
        INSTANCE.removeData(key);
        return returnValue;
    }

    public static void clearData() {
        INSTANCE.clear();
    }
}
