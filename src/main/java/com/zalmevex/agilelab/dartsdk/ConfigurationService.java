package com.zalmevex.agilelab.dartsdk;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.upload.UploadManager;
import com.zalmevex.agilelab.dartsdk.upload.UploadCallback;
import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ConfigurationService extends IntentService implements UploadCallback {
    private long collectionInterval;
    private long fileSize;
    private long alarmInterval;
    private boolean wifiActive;
    private boolean batteryActive;
    private boolean locationActive;
    private boolean radioActive;
    private long sampleInterval;
    private SdkPreferences settings;
    boolean active;
    private UploadManager uploader;
    private DartLogger sensorMonitor;
    private String deviceId;
    private String appVersion;
    private SharedPreferences prefs;
    private AlarmManager alarmManager;
    private ReportManager reportManager;


    public ConfigurationService() {
        super("ConfigurationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        settings = SdkPreferences.getInstance(getApplicationContext());
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        prefs = getApplicationContext().getSharedPreferences("com.zalmevex.agilelab.dartsdk", Context.MODE_PRIVATE);
        deviceId = settings.getTesterId();
        sensorMonitor = DartLogger.getInstance();
        sensorMonitor.init(this);
        sensorMonitor.setMaxFileSize(1000000L);
        sensorMonitor.setApiKey(settings.getAppId());

        uploader = UploadManager.getInstance();
        uploader.setLogger(sensorMonitor);
        uploader.setReportId(deviceId);
        uploader.setReportType(deviceId);
        uploader.setSessionId(appVersion);
        uploader.setReportSource(deviceId);
        uploader.setUploadCallback(this);

        reportManager = ReportManager.getInstance();
        reportManager.setPreferences(prefs);
        reportManager.setContext(this);
        reportManager.setSettings(settings);

        if (settings.isNetworkConnected(getApplicationContext())) {
            long tempCurrentTime = System.currentTimeMillis();
            long tempUploadTime = settings.getDataUploadTime();

            // upload pending data if the last upload is more than 12 hours old
            if ((tempCurrentTime - tempUploadTime) > 43200000L && tempUploadTime != 0) {
                if (Config.debugEnabled) {
                    Log.d("Dartsdk", "configservice upload");
                }
                uploader.startUpload(1, "", 0);
                uploader.uploadRecords();
            }
            long configUpdateTempTime = settings.getConfigUpdatedTime();
            // refresh the configuration every 4 hours
            if ((tempCurrentTime - configUpdateTempTime) > 14400000L || configUpdateTempTime == 0) {
                if (Config.debugEnabled) {
                    Log.d("Dartsdk", " configuration serverConnection" + configUpdateTempTime);
                }
                fetchConfiguration(System.getProperty("konnect.dartConfig", "http://config.example:8081/leap/konnectapp.json"));
            }
        } else {
            getApplication().registerReceiver(new StartupReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    private void fetchConfiguration(String urlString) {
        try {
            CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);
            URL url = new URL(urlString);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(60000);
            urlConn.setConnectTimeout(60000);
            urlConn.setRequestMethod("GET");
            urlConn.connect();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConn.getInputStream();
                StringBuilder builder = new StringBuilder();
                BufferedReader buf = new BufferedReader(new InputStreamReader(is));
                String content;
                while ((content = buf.readLine()) != null) {
                    builder.append(content);
                }
                if (Config.debugEnabled) {
                    Log.d("Dartsdk", " configuration result" + builder);
                }
                settings.setConfigUpdatedTime(System.currentTimeMillis());
                JSONObject config = new JSONObject(builder.toString());
                if (config.has("isActive")) {
                    active = config.getBoolean("isActive");
                    if (Config.debugEnabled) {
                        Log.d("Dartsdk", "isActive " + active);
                    }
                    if (!active) {
                        setActive(active);
                    } else {
                        fileSize = config.getLong("fileSize");
                        collectionInterval = config.getLong("collectionInterval");
                        alarmInterval = config.getLong("alarmInterval");
                        locationActive = config.getBoolean("isLocationActive");
                        batteryActive = config.getBoolean("isBatteryActive");
                        radioActive = config.getBoolean("isRadioActive");
                        wifiActive = config.getBoolean("isWifiActive");
                        applySettings();
                    }
                }
            }
        } catch (Exception e) {
        }
        if (settings.getConfigUpdatedTime() == 0) {
            settings.setConfigUpdatedTime(System.currentTimeMillis());
        }
        long currentTime = System.currentTimeMillis();
        // deactivate when no configuration could be fetched for 12 hours
        if ((currentTime - settings.getConfigUpdatedTime()) > 43200000L) {
            setActive(false);
        }
    }

    private void setActive(boolean isActive) {
        prefs.edit().putBoolean("isActive", isActive).apply();
        settings.stopService(false);
    }

    private void applySettings() {
        settings.setFileSize(fileSize);
        settings.setBatteryTest(batteryActive);
        settings.setTracklogsTime(collectionInterval);
        settings.setConfigServiceInterval(sampleInterval);
        settings.setRadioTest(radioActive);
        settings.setWifiTest(wifiActive);
        settings.setLocationTest(locationActive);
        if (settings.getIntervalTime() != alarmInterval || !prefs.getBoolean("isActive", false)) {
            settings.setIntervalTime(alarmInterval);
            prefs.edit().putBoolean("isActive", true).apply();

            startAlarm();
        }
    }

    private void startAlarm() {
        if (Config.debugEnabled) {
            Log.d("Dartsdk", "configservice startService ");
        }
        if (settings.isUserEnabled()) {
            alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            Intent i = new Intent(getApplicationContext(), BackgroundService.class);
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), settings.getIntervalTime(), pi);
        }
    }

    @Override
    public void onUploadFailed(int i) {

    }

    @Override
    public void onUploadComplete(int i, String response) {
        long currenttime = System.currentTimeMillis();
        settings.setDataUploadTime(currenttime);
        settings.setConfigUpdatedTime(currenttime);
        if (response != null) {
            reportManager.parseConfig(response);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
