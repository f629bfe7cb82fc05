// Stand-in for Google Maps (a map renderer; the served play-services-maps needs androidx): the callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
