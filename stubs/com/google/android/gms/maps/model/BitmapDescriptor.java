// Stand-in for the Google Maps BitmapDescriptor: a marker image, kept as its drawable id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
