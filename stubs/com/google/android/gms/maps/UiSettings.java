// Stand-in for Google Maps (a map renderer; the served play-services-maps needs androidx): there are no gestures or controls to switch.
package com.google.android.gms.maps;

public class UiSettings {
    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
