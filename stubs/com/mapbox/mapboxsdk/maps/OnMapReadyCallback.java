// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// told when the map is ready, or why it could not load.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);

    void onMapError(int code, String message);
}
