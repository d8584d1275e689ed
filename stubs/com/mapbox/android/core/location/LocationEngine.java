// Stand-in for mapbox-android-core's location engine (the old listener API the code uses; no
// registry here serves that version): passes the device's location updates (LocationManager,
// GPS and network providers) to its listeners, starting with the last known fix.
package com.mapbox.android.core.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationEngine {
    private final LocationManager locationManager;
    private final List<LocationEngineListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean requesting;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (LocationEngineListener l : new ArrayList<>(listeners))
                l.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationEngine(Context context) {
        locationManager = context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void addLocationEngineListener(final LocationEngineListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
                if (locationManager == null)
                    return;
                try {
                    Location last = null;
                    for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        Location l = locationManager.getLastKnownLocation(p);
                        if (l != null && (last == null || l.getTime() > last.getTime()))
                            last = l;
                    }
                    if (last != null && listeners.contains(listener))
                        listener.onLocationChanged(last);
                    if (!requesting) {
                        requesting = true;
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, deviceListener, Looper.getMainLooper());
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: no updates
                }
            }
        });
    }

    public boolean removeLocationEngineListener(LocationEngineListener listener) {
        boolean removed = listeners.remove(listener);
        if (listeners.isEmpty() && requesting && locationManager != null) {
            locationManager.removeUpdates(deviceListener);
            requesting = false;
        }
        return removed;
    }
}
