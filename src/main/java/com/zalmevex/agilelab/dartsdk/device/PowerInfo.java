/*
 * Reads battery charge, charger state and screen state on demand from the stored Context. The
 * battery methods register a null receiver for ACTION_BATTERY_CHANGED, which returns the last
 * sticky broadcast without leaving a registration behind. The screen check uses PowerManager.
 * getInstance keeps the first Context it receives and ignores the Contexts passed on later calls.
 */
package com.zalmevex.agilelab.dartsdk.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

public class PowerInfo {
    private final Context context;
    private static PowerInfo instance;
    public PowerInfo(Context context) {
        this.context = context;
    }

    public static PowerInfo getInstance(Context context) {
        if (instance == null) {
            instance = new PowerInfo(context);
        }
        return instance;
    }

    public int getBatteryLevel() {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Scales to a percent with integer division, e.g. level 45 on a scale of 50 gives 4500 /
        // 50 = 90; a missing extra (-1) or a zero scale returns -1.
        if(level >= 0 && scale > 0) {
            return level * 100 / scale;
        }

        return -1;
    }

    public boolean isPluggedIn() {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if(intent == null) return false;
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count as plugged in; any other EXTRA_PLUGGED value, and the -1 default,
        // give false.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    public boolean isScreenOn() {
        boolean screenOn = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 onward; older versions fall back to isScreenOn.
        if (android.os.Build.VERSION.SDK_INT >= 20) { // android.os.Build.VERSION_CODES.KITKAT_WATCH = 20
            screenOn = pm.isInteractive();
        } else {
            //noinspection deprecation
            screenOn = pm.isScreenOn();
        }

        return screenOn;
    }
}
