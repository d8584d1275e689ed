package com.zalmevex.agilelab.dartsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;

import org.json.JSONObject;

/**
 * Applies a configuration the records server sends back with an upload (HTTP 200), with the keys
 * of the configuration file: "isActive" false stops the background collection; true sets the file
 * size, the intervals and which measurements run, and restarts the background alarm.
 */
public class ReportManager {
    private static ReportManager instance;
    private SharedPreferences prefs;
    private Context context;
    private SdkPreferences settings;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void setPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSettings(SdkPreferences settings) {
        this.settings = settings;
    }

    public void parseConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            if (!config.has("isActive")) return;
            boolean active = config.getBoolean("isActive");
            prefs.edit().putBoolean("isActive", active).apply();
            if (!active) {
                settings.stopService(false);
                return;
            }
            settings.setFileSize(config.getLong("fileSize"));
            settings.setTracklogsTime(config.getLong("collectionInterval"));
            settings.setIntervalTime(config.getLong("alarmInterval"));
            settings.setLocationTest(config.getBoolean("isLocationActive"));
            settings.setBatteryTest(config.getBoolean("isBatteryActive"));
            settings.setRadioTest(config.getBoolean("isRadioActive"));
            settings.setWifiTest(config.getBoolean("isWifiActive"));
            settings.enableBackground();
        } catch (Exception ignored) {
            // not a configuration: nothing to apply
        }
    }
}
