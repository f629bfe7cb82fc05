// Stand-in for Google Maps (a map renderer; the served play-services-maps needs androidx): a marker's options.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
