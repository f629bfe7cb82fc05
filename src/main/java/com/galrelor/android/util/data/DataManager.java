/*
 * Contract for a keyed string store: put, get, remove or clear.
 */
package com.galrelor.android.util.data;

public interface DataManager {
    void putDataString(String key, String data);

    String getDataString(String key);

    void removeData(String key);

    void clear();
}
