// Stand-in for Google Play services' location listener (play-services-location), which needs the
// Play services app; see LocationServices.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
