// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// a marker icon (the drawable resource it was made from).
package com.mapbox.mapboxsdk.annotations;

public class Icon {
    private final int resourceId;

    Icon(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() { return resourceId; }
}
