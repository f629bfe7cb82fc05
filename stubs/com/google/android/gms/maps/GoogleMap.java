// Stand-in for Google Maps (a map renderer; the served play-services-maps needs androidx): draws nothing, so markers and camera moves are dropped.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void animateCamera(CameraUpdate update) {
    }
}
