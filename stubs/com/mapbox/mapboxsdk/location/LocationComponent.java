// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// shows the device location on the map; once activated it owns a location engine that reads the
// device's location providers.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.android.core.location.LocationEngine;

public final class LocationComponent {
    private LocationComponentOptions options;
    private LocationEngine locationEngine;
    private boolean enabled;
    private int cameraMode, renderMode;

    public void activateLocationComponent(Context context, LocationComponentOptions options) {
        this.options = options;
        if (locationEngine == null)
            locationEngine = new LocationEngine(context);
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (options == null)
            throw new IllegalStateException("The LocationComponent has to be activated before it is enabled");
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() { return enabled; }

    public LocationEngine getLocationEngine() { return locationEngine; }

    public void setCameraMode(int cameraMode) { this.cameraMode = cameraMode; }

    public int getCameraMode() { return cameraMode; }

    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }

    public int getRenderMode() { return renderMode; }
}
