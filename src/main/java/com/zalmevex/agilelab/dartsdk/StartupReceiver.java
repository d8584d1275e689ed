package com.zalmevex.agilelab.dartsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;

/**
 * After boot, schedules the SDK's alarms again (they don't survive a restart). Registered by
 * ConfigurationService while offline: once a network is back, runs the configuration service
 * again and stops listening.
 */
public class StartupReceiver extends BroadcastReceiver {

    public StartupReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        SdkPreferences settings = SdkPreferences.getInstance(app);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (settings.isUserEnabled()) settings.startAllServices();
        } else if (settings.isNetworkConnected(app)) {
            app.unregisterReceiver(this);
            app.startService(new Intent(app, ConfigurationService.class));
        }
    }
}
