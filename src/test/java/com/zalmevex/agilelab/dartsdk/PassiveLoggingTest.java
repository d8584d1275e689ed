package com.zalmevex.agilelab.dartsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmevex.agilelab.dartsdk.settings.ClientSettings;
import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PassiveLoggingTest {

    private static Intent alarmFor(ShadowAlarmManager alarms, Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    /** Job 3: progress level → alarm → BackgroundService logs; ConfigurationService uploads the log and applies the config; isActive:false stops it. */
    @Test
    public void passiveLoggingUploadsAndObeysTheKillSwitch() throws Exception {
        ReplacementServer s = Dart.setUp();
        Context app = Dart.app();
        ClientSettings cs = ClientSettings.getClientSettings(app);
        cs.setProgressInterval(90);
        cs.startBgService();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Intent bg = alarmFor(alarms, BackgroundService.class);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, bg).create().startCommand(0, 1);
        List<byte[]> log = Dart.log();
        assertEquals(1, Dart.count(log, 0x11, -1));
        assertEquals(1, Dart.count(log, 0x18, -1));
        assertTrue(Dart.count(log, 0x03, -1) > 0);

        // 13 hours later the config service uploads the collected records and fetches the config
        SdkPreferences prefs = SdkPreferences.getInstance(app);
        prefs.setDataUploadTime(System.currentTimeMillis() - 13 * 3600_000L);
        Robolectric.buildIntentService(ConfigurationService.class,
                alarmFor(alarms, ConfigurationService.class)).create().startCommand(0, 1);
        Dart.until(10, () -> s.list("dartRecords").length() == 1 && prefs.isWifiTest());
        JSONObject upload = s.list("dartRecords").getJSONObject(0);
        assertEquals("YOUR_APP_ID", upload.getString("path_apikey"));
        assertEquals("404101234567890", upload.getString("imsi"));
        assertEquals(1, Dart.count(Dart.records(upload.getString("raw")), 0x11, -1));
        Dart.until(10, () -> Dart.log().isEmpty());

        // the next sample logs Wi-Fi too, as the config says
        service.startCommand(0, 2);
        assertEquals(1, Dart.count(Dart.log(), 0x16, -1));

        // kill switch
        s.db.getJSONObject("dartConfig").put("isActive", false);
        prefs.setConfigUpdatedTime(0);
        Robolectric.buildIntentService(ConfigurationService.class, new Intent(app, ConfigurationService.class)).create().startCommand(0, 1);
        Dart.until(10, () -> !app.getSharedPreferences("com.zalmevex.agilelab.dartsdk", 0).getBoolean("isActive", true));
        assertNull(alarmFor(alarms, BackgroundService.class));
        assertFalse(prefs.isBgServiceEnabled());
        service.startCommand(0, 3);
        assertEquals(1, Dart.count(Dart.log(), 0x12, -1));
        // the run has ended: a change of cell adds no RADIO record
        long radio = Dart.count(Dart.log(), 0x03, -1);
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setAllCellInfo(List.of(Dart.lte(26882, 310, -90)));
        assertEquals(radio, Dart.count(Dart.log(), 0x03, -1));
    }

    /** Offline, the config service waits for the network and runs again; a config not fetched for 12 hours switches the SDK off. */
    @Test
    public void offlineRetryAndStaleConfig() throws Exception {
        ReplacementServer s = Dart.setUp();
        Context app = Dart.app();
        SdkPreferences prefs = SdkPreferences.getInstance(app);
        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        Robolectric.buildIntentService(ConfigurationService.class, new Intent(app, ConfigurationService.class)).create().startCommand(0, 1);
        Dart.until(10, () -> shadowOf((android.app.Application) app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof StartupReceiver));
        net.setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(ConfigurationService.class.getName(), shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());

        System.setProperty("konnect.dartConfig", s.base() + "/leap/gone.json");
        prefs.setConfigUpdatedTime(System.currentTimeMillis() - 13 * 3600_000L);
        app.getSharedPreferences("com.zalmevex.agilelab.dartsdk", 0).edit().putBoolean("isActive", true).apply();
        Robolectric.buildIntentService(ConfigurationService.class, new Intent(app, ConfigurationService.class)).create().startCommand(0, 1);
        Dart.until(10, () -> !app.getSharedPreferences("com.zalmevex.agilelab.dartsdk", 0).getBoolean("isActive", true));
    }
}
