// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// a line on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private int color;
    private float width;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return points; }

    public void setColor(int color) { this.color = color; }

    public int getColor() { return color; }

    public void setWidth(float width) { this.width = width; }

    public float getWidth() { return width; }
}
