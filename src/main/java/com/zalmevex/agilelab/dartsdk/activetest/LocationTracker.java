/*
 * Delivers device location through the Google Play services fused location API to an optional
 * FusedLocationListener and LocationCallback. A caller obtains the shared instance, calls
 * buildClient to create the client and request, and then calls start. start reads the GPS and
 * network provider status and either asks once for the last known location or connects the client,
 * whose onConnected callback requests updates. Each update is forwarded to both receivers, and
 * unless continuous mode is set the first update stops tracking.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevex.agilelab.dartsdk.main.Permissions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationTracker implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Process-wide instance, created lazily on the application context rather than the context the
     * caller passes.
     */
    static LocationTracker instance;
    LocationManager locationManager;
    LocationCallback callback;
    /**
     * Most recent fix from onLocationChanged; lastKnownLocation holds the one from
     * getLastLocation.
     */
    Location lastLocation;
    Context context;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location lastKnownLocation;
    private FusedLocationListener listener;
    private boolean continuous;
    private boolean gpsEnabled;
    private boolean networkEnabled;

    LocationTracker(Context context) {

        this.context = context;

    }

    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context.getApplicationContext());
        }

        return instance;
    }

    private void createRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }

    /**
     * When no cached fix exists, only the listener hears about it, with LOCATION_DISABLED as the
     * test name; the callback receives nothing.
     */
    private void requestLastLocation() {
        lastKnownLocation = LocationServices.FusedLocationApi
                .getLastLocation(apiClient);

        if (lastKnownLocation != null) {
            if (listener != null) {
                listener.getLocation(lastKnownLocation);
            }
            if (callback != null) {
                callback.onLocationUpdate(lastKnownLocation);
            }
        } else {
            // last location not available
            if (listener != null) {
                listener.onError(TestType.LOCATION_DISABLED.toString(), "location not available");
            }
        }
    }

    /**
     * Must run before start, because start does nothing while apiClient is null and uses
     * locationRequest without a null check.
     */
    void buildClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }

        createRequest();
    }

    public void setListener(FusedLocationListener listener) {
        this.listener = listener;
    }

    protected void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Read in start and in onLocationChanged; it must be set before start for the interval
     * settings to be applied.
     */
    public void setContinuous(boolean checkLocationType) {
        this.continuous = checkLocationType;
    }

    public void start() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // getting GPS status
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (apiClient != null) {
            // Fastest interval 1000 ms, normal interval 5 * 60 * 1000 = 300000 ms, and at least 1
            // metre between updates. These values stay on the shared request, so setting
            // continuous back to false later does not undo them.
            if (continuous) {
                locationRequest.setFastestInterval(1000);
                locationRequest.setInterval(5 * 60 * 1000);
                locationRequest.setSmallestDisplacement(1);
            }
            // With both providers off, no updates are requested at all; only the cached fix is
            // tried.
            if (!gpsEnabled && !networkEnabled) {  //check for location type. GPS or network providers
                requestLastLocation();
            } else {
                // request for location service should be made when location service is available
                if (!apiClient.isConnected()) {
                    // Connecting is asynchronous; updates are requested later from onConnected.
                    apiClient.connect();
                } else {
                    requestUpdates();
                }
            }
        }
    }

    /**
     * Without location permission this requests nothing, and no error reaches the listener.
     */
    void requestUpdates() {
        if (Permissions.hasLocationPermission(context)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    public void stop() {
        // A no-op when no client was built or it is not connected; any exception thrown here is
        // ignored.
        try {
            if (apiClient != null) {
                if (apiClient.isConnected()) {
                    apiClient.disconnect();
                    LocationServices.FusedLocationApi.removeLocationUpdates(
                            apiClient, this
                    );
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            if (listener != null) {
                listener.getLocation(lastLocation);
            }
            if (callback != null) {
                callback.onLocationUpdate(lastLocation);
            }
        }
        // In single-shot mode tracking stops after the first update, even a null one.
        if (!continuous) {
            stop();
        }
    }


}
