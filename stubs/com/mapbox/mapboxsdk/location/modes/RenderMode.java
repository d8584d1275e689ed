// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// how the device location is drawn.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int NORMAL = 18;
    public static final int COMPASS = 4;

    private RenderMode() {
    }
}
