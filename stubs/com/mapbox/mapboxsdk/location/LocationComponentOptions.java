// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// the look of the device-location puck.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {
    private final boolean trackingGesturesManagement;
    private final int accuracyColor;

    LocationComponentOptions(boolean trackingGesturesManagement, int accuracyColor) {
        this.trackingGesturesManagement = trackingGesturesManagement;
        this.accuracyColor = accuracyColor;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public boolean trackingGesturesManagement() { return trackingGesturesManagement; }

    public int accuracyColor() { return accuracyColor; }

    public static class Builder {
        private boolean trackingGesturesManagement;
        private int accuracyColor;

        public Builder trackingGesturesManagement(boolean value) {
            trackingGesturesManagement = value;
            return this;
        }

        public Builder accuracyColor(int color) {
            accuracyColor = color;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(trackingGesturesManagement, accuracyColor);
        }
    }
}
