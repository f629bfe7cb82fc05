// Stand-in for Google Maps (a map renderer; the served play-services-maps needs androidx): a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
