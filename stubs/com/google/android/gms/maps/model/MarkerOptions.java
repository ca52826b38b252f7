// Stand-in for the Google Maps MarkerOptions: the map service can't be had here.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;
    public String title;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    // The stand-in draws no marker, so the anchor is not kept.
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
