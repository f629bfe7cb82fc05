// Stand-in for Google Analytics' Tracker (an analytics service): hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> hit) {
    }
}
