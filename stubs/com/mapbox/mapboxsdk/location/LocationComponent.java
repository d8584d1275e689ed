// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// shows the device location on the map; once activated it owns a location engine (mapbox-android-core's
// LocationEngine) that reads the device's location; enabled, the engine asks for updates.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEnginePriority;

public final class LocationComponent {
    private LocationComponentOptions options;
    private LocationEngine locationEngine;
    private boolean enabled;
    private int cameraMode, renderMode;

    public void activateLocationComponent(Context context, LocationComponentOptions options) {
        this.options = options;
        if (locationEngine == null) {
            locationEngine = new DeviceLocationEngine(context);
            locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
            locationEngine.setFastestInterval(1000);
            locationEngine.activate();
        }
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (options == null)
            throw new IllegalStateException("The LocationComponent has to be activated before it is enabled");
        this.enabled = enabled;
        if (enabled) locationEngine.requestLocationUpdates();
        else locationEngine.removeLocationUpdates();
    }

    public boolean isLocationComponentEnabled() { return enabled; }

    public LocationEngine getLocationEngine() { return locationEngine; }

    public void setCameraMode(int cameraMode) { this.cameraMode = cameraMode; }

    public int getCameraMode() { return cameraMode; }

    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }

    public int getRenderMode() { return renderMode; }
}
