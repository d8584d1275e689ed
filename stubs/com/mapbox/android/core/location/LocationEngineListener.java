// Stand-in for mapbox-android-core's location engine callback (the old listener API the code uses;
// no registry here serves that version).
package com.mapbox.android.core.location;

import android.location.Location;

public interface LocationEngineListener {
    void onConnected();

    void onLocationChanged(Location location);
}
