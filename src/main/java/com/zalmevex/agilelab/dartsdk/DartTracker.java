package com.zalmevex.agilelab.dartsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalmevex.agilelab.dartsdk.device.CallStateMonitor;
import com.zalmevex.agilelab.dartsdk.device.PowerInfo;
import com.zalmevex.agilelab.dartsdk.device.WifiScanner;
import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.logging.SpeedDatabase;
import com.zalmevex.agilelab.dartsdk.main.Permissions;
import com.zalmevex.agilelab.dartsdk.radio.RadioTracker;
import com.zalmevex.agilelab.dartsdk.radio2.CellInfoProvider;
import com.zalmevex.agilelab.dartsdk.radio2.NetworkSettings;
import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.velnelor.express.network.dart.codec.types.ConnectionState;
import com.velnelor.express.network.dart.codec.types.LocationProvider;

/**
 * Passive collector run by BackgroundService. While the SDK is active (config "isActive", not
 * disabled by the user, background service enabled) it writes a run to the DART log: start, the
 * radio (RADIO records on each change, via RadioTracker), call states, location fixes at the
 * configured interval and distance, and every tracklogs interval a sample of battery, Wi-Fi and
 * time per radio technology, as the settings switch each on. stop() ends the run.
 */
public class DartTracker implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private final Context context;
    private final String appVersion;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DartLogger logger = DartLogger.getInstance();
    private SdkPreferences settings;
    private CallStateMonitor callMonitor;
    private GoogleApiClient apiClient;
    private WifiScanner wifiScanner;
    private boolean running;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, settings.getTracklogsTime());
        }
    };

    public DartTracker(Context context, String appVersion) {
        this.context = context;
        this.appVersion = appVersion;
    }

    private boolean enabled() {
        SharedPreferences prefs = context.getSharedPreferences("com.zalmevex.agilelab.dartsdk", Context.MODE_PRIVATE);
        return prefs.getBoolean("isActive", true) && settings.isUserEnabled() && settings.isBgServiceEnabled();
    }

    public void startIfEnabled() {
        settings = SdkPreferences.getInstance(context);
        if (!enabled()) {
            stop();
            return;
        }
        if (running) {
            sample();
            return;
        }
        running = true;
        logger.logStart();
        // the collection period that ConfigurationService uploads after 12 hours starts now
        if (settings.getDataUploadTime() == 0) {
            settings.setDataUploadTime(System.currentTimeMillis());
        }
        if (settings.isRadioTest()) {
            RadioTracker.getInstance(context, logger, CellInfoProvider.getInstance(context),
                    NetworkSettings.getInstance(context)).start();
            callMonitor = new CallStateMonitor(context, logger);
            callMonitor.register();
        }
        if (settings.isLocationTest() && Permissions.hasLocationPermission(context)) {
            apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            apiClient.connect();
        }
        handler.post(sampleTask);
    }

    private void sample() {
        if (settings.isBatteryTest()) {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int plugged = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
            PowerInfo power = PowerInfo.getInstance(context);
            logger.logNetworkState(power.getBatteryLevel(), power.isPluggedIn(), plugged == BatteryManager.BATTERY_PLUGGED_USB);
        }
        if (settings.isWifiTest()) {
            if (wifiScanner == null) wifiScanner = new WifiScanner(context);
            ConnectionState state = wifiScanner.getWifiState();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            int supplicant = info != null && info.getSupplicantState() != null ? info.getSupplicantState().ordinal() : 0;
            logger.logMessage(state, state == ConnectionState.CONNECTED ? wifiScanner.getCurrentNetwork() : null,
                    wifiScanner.getScanCount(), wifiScanner.getNearbyNetworks(), supplicant);
        }
        if (settings.isRadioTest()) {
            SpeedDatabase.getInstance(context).checkNetwork();
        }
    }

    public void stop() {
        handler.removeCallbacks(sampleTask);
        if (!running) return;
        running = false;
        if (callMonitor != null) {
            callMonitor.unregister();
            callMonitor = null;
            RadioTracker.getInstance(context, logger, CellInfoProvider.getInstance(context),
                    NetworkSettings.getInstance(context)).stop();
        }
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
            apiClient = null;
        }
        logger.logStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (apiClient == null) return;
        LocationRequest request = new LocationRequest()
                .setPriority(settings.getLocPriority())
                .setInterval(settings.getTracklogsTime())
                .setSmallestDisplacement(settings.getDistance());
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.logSpeedTest(location.getLatitude(), location.getLongitude(), (int) location.getAccuracy(),
                (int) location.getAltitude(), (int) location.getBearing(), location.getSpeed(),
                LocationProvider.fromString(location.getProvider()));
    }
}
