// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// a camera move: a target with a zoom, or a box with padding.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class CameraUpdate {
    public final LatLng target;
    public final double zoom;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, double zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
