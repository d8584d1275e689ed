package com.zalmevex.agilelab.dartsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.zalmevex.agilelab.dartsdk.activetest.FusedLocationListener;
import com.zalmevex.agilelab.dartsdk.activetest.SpeedTestListener;
import com.zalmevex.agilelab.dartsdk.activetest.VoiceCallEvent;
import com.zalmevex.agilelab.dartsdk.settings.ClientSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActiveTestTest {

    /** Job 1: server choice, ping, download, upload, the voice call; the listener hears each step, the log holds the records. */
    @Test
    public void speedTestRunsAllStepsAndLogsThem() throws Exception {
        Dart.setUp();
        Application app = (Application) Dart.app();
        List<String> steps = new ArrayList<>();
        double[] speeds = new double[3];
        ClientSettings cs = ClientSettings.getClientSettings(app);
        CallEventHandler.init();
        CallEventHandler.with().register(new VoiceCallEvent() {
            public void onCallStart() { steps.add("callStart"); }
            public void onCallFinished(boolean connected) { steps.add("callFinished " + connected); }
            public void onError() { steps.add("callError"); }
        });
        cs.startSpeedTest(new SpeedTestListener() {
            public void onError(String test, String msg) { steps.add("error " + test + " " + msg); }
            public void onDownloadComplete(double s) { speeds[1] = s; steps.add("downloaded"); }
            public void onDownloadUpdate(double s) { }
            public void onUploadFinished(double s) { speeds[2] = s; steps.add("uploaded"); }
            public void onUploadUpdate(double s) { }
            public void onDownloadStart(boolean b) { steps.add("download"); }
            public void onUploadStart(boolean b) { steps.add("upload"); }
            public void onActiveStop(boolean b) { steps.add("stopped"); }
            public void onPingUpdate(long ms) { }
            public void findNearestServer(boolean b) { steps.add("find"); }
            public void onPingStart(boolean b) { steps.add("ping"); }
            public void onPingFinished(long ms) { speeds[0] = ms; steps.add("pinged"); }
        }, model -> { }, new FusedLocationListener() {
            public void getLocation(Location l) { steps.add("location"); }
            public void onError(String e, String d) { }
        });
        // a fix during the test is logged
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        cs.radioInfoObj().requestLocation();
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6139);
        fix.setLongitude(77.209);
        shadowOf(lm).simulateLocation(fix);

        Dart.until(40, () -> steps.contains("uploaded") || steps.stream().anyMatch(s -> s.startsWith("error")));
        assertTrue(steps.remove("location"));
        assertEquals(List.of("find", "ping", "pinged", "download", "downloaded", "upload", "uploaded"), steps);
        assertTrue(speeds[1] > 0 && speeds[2] > 0);

        // a second later the test call is dialled; the phone says it is off-hook when the 17 s are up
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:121", dial.getDataString());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS);
        assertEquals(List.of("callStart", "callFinished true"), steps.subList(7, steps.size()));

        // HTTP events of the ping (3), download (1) and upload (2), the location and the network state
        List<byte[]> log = Dart.log();
        assertEquals(1, Dart.count(log, 0x1D, 3));
        assertEquals(1, Dart.count(log, 0x1D, 1));
        assertEquals(1, Dart.count(log, 0x1D, 2));
        assertEquals(1, Dart.count(log, 0x02, -1));
        assertTrue(Dart.count(log, 0x1B, -1) > 0 && Dart.count(log, 0x01, -1) > 0);
    }

    private static SpeedTestListener errors(List<String> out) {
        return new SpeedTestListener() {
            public void onError(String test, String msg) { out.add(test + ": " + msg); }
            public void onDownloadComplete(double s) { }
            public void onDownloadUpdate(double s) { }
            public void onUploadFinished(double s) { }
            public void onUploadUpdate(double s) { }
            public void onDownloadStart(boolean b) { out.add("download"); }
            public void onUploadStart(boolean b) { }
            public void onActiveStop(boolean b) { }
            public void onPingUpdate(long ms) { }
            public void findNearestServer(boolean b) { }
            public void onPingStart(boolean b) { }
            public void onPingFinished(long ms) { }
        };
    }

    /** No node answers: one ping error; the data network type is unknown: the download doesn't start. */
    @Test
    public void failuresReachTheListener() throws Exception {
        Dart.setUp();
        for (int i = 1; i <= 3; i++) System.setProperty("konnect.dartNode" + i, "http://127.0.0.1:1/speedtest/");
        List<String> out = new ArrayList<>();
        ClientSettings.getClientSettings(Dart.app()).startSpeedTest(errors(out), model -> { }, null);
        Dart.until(10, () -> !out.isEmpty());
        assertEquals(List.of("PING: Ping Test Failed Try aggain Later"), out);

        Dart.setUp();
        shadowOf(Dart.app().getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        shadowOf(Dart.app().getSystemService(TelephonyManager.class)).setAllCellInfo(List.of());
        List<String> out2 = new ArrayList<>();
        ClientSettings.getClientSettings(Dart.app()).startSpeedTest(errors(out2), model -> { }, null);
        Dart.until(10, () -> !out2.isEmpty());
        assertEquals(List.of("PING: " + Dart.app().getString(R.string.unknownnetwork)), out2);
    }
}
