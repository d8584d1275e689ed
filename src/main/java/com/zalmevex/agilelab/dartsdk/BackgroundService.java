package com.zalmevex.agilelab.dartsdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

public class BackgroundService extends Service {

    private DartTracker collector;

    private String appVersion;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {

        }
        collector = new DartTracker(getApplicationContext(), appVersion);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        collector.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        collector.startIfEnabled();
        return START_STICKY;
    }
}
