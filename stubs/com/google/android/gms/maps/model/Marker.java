// Stand-in for the Google Maps Marker: a marker on the stand-in map, which holds it until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private static int counter = 0;
    private final String id;
    private final List<Marker> markers;
    public LatLng position;
    public String title;
    public BitmapDescriptor icon;

    public Marker(MarkerOptions options, List<Marker> markers) {
        id = "m" + counter++;
        position = options.position;
        title = options.title;
        icon = options.icon;
        this.markers = markers;
        markers.add(this);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only stores the value, unlike the Google Maps Marker, whose setPosition also moves the
     * marker shown on the map.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void remove() {
        markers.remove(this);
    }
}
