// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// a marker on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private long id;
    private LatLng position;
    private String title, snippet;
    private Icon icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public Icon getIcon() { return icon; }

    public void setIcon(Icon icon) { this.icon = icon; }
}
