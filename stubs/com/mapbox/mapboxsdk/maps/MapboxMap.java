// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// the map's state without drawing it: markers, polylines, the camera, the click listeners and the
// location component.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private final LocationComponent locationComponent = new LocationComponent();
    private CameraUpdate camera;
    private long nextId;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    MapboxMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        m.setId(nextId++);
        markers.add(m);
        return m;
    }

    public List<Marker> getMarkers() { return markers; }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        return p;
    }

    public List<Polyline> getPolylines() { return polylines; }

    /** Removes all markers and lines. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /** The last camera move asked for (null before any). */
    public CameraUpdate getCamera() { return camera; }

    public LocationComponent getLocationComponent() { return locationComponent; }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on the map at point: what the renderer would report. */
    public void click(LatLng point) {
        for (OnMapClickListener l : new ArrayList<>(clickListeners))
            l.onMapClick(point);
    }

    /** A long press on the map at point. */
    public void longClick(LatLng point) {
        for (OnMapLongClickListener l : new ArrayList<>(longClickListeners))
            l.onMapLongClick(point);
    }

    /** A tap on a marker; true when the listener handled it. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
