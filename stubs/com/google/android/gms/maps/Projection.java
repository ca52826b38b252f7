// Stand-in for the Google Maps Projection: screen pixels at one fixed scale, north up.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    static final double PIXELS_PER_DEGREE = 100000.0;

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(location.longitude * PIXELS_PER_DEGREE),
                (int) Math.round(-location.latitude * PIXELS_PER_DEGREE));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(-point.y / PIXELS_PER_DEGREE, point.x / PIXELS_PER_DEGREE);
    }
}
