// Stand-in for Google Maps (a map renderer; the served play-services-maps needs androidx): a camera move.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
