// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// how the camera follows the device location.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE = 8;
    public static final int TRACKING = 24;

    private CameraMode() {
    }
}
