// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// the location engine its LocationComponent uses, on mapbox-android-core's LocationEngine: it passes
// the device's location updates (LocationManager, GPS provider) to its listeners, each new listener
// first getting the last known fix; a listener or the enabled component starts the updates.
package com.mapbox.mapboxsdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;

final class DeviceLocationEngine extends LocationEngine implements LocationListener {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected, requesting;

    DeviceLocationEngine(Context context) {
        locationManager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void activate() {
        connected = true;
        for (LocationEngineListener l : locationListeners) l.onConnected();
    }

    @Override
    public void deactivate() {
        removeLocationUpdates();
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLastLocation() {
        if (locationManager == null) return null;
        Location last = null;
        try {
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = locationManager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider
        }
        return last;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestLocationUpdates() {
        if (locationManager == null || requesting) return;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, fastestInterval == null ? 1000 : fastestInterval, 0, this, Looper.getMainLooper());
            requesting = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: no updates
        }
    }

    @Override
    public void removeLocationUpdates() {
        if (locationManager != null && requesting) locationManager.removeUpdates(this);
        requesting = false;
    }

    @Override
    public Type obtainType() {
        return Type.ANDROID;
    }

    /** A new listener is told it is connected and gets the last known fix, then the updates. */
    @Override
    public void addLocationEngineListener(final LocationEngineListener listener) {
        super.addLocationEngineListener(listener);
        requestLocationUpdates();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!locationListeners.contains(listener)) return;
                listener.onConnected();
                Location last = getLastLocation();
                if (last != null) listener.onLocationChanged(last);
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        for (LocationEngineListener l : locationListeners) l.onLocationChanged(location);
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
}
