package com.zalmevex.agilelab.dartsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.gida.konnect.Robo;
import server.ReplacementServer;

/** Test helper for the measurement SDK: server settings, fresh singletons, a phone on an LTE cell, the log's records. */
public final class Dart {
    private Dart() {
    }

    /** The replacement server, the SDK's hosts pointed at it, the SDK's singletons dropped, a phone on cell 26881. */
    public static ReplacementServer setUp() throws Exception {
        ReplacementServer s = Robo.server();
        for (int i = 1; i <= 3; i++) System.setProperty("konnect.dartNode" + i, s.base() + "/speedtest/");
        System.setProperty("konnect.dartConfig", s.base() + "/leap/konnectapp.json");
        System.setProperty("konnect.dartIngress", s.base() + "/Ingress/records/open/mobile/create/");
        System.setProperty("konnect.dartDownloads", s.base().substring("http://".length()));
        String[][] singletons = {{"settings.ClientSettings", "clientSettings"}, {"settings.SdkPreferences", "instance"},
                {"logging.DartLogger", "instance"}, {"logging.SpeedDatabase", "instance"}, {"upload.UploadManager", "instance"},
                {"upload.HttpUploader", "instance"}, {"activetest.ActiveSpeedTest", "instance"},
                {"activetest.RadioInformation", "radioInformation"}, {"activetest.LocationTracker", "instance"},
                {"activetest.CallManager", "instance"}, {"radio.RadioTracker", "instance"}, {"radio2.CellInfoProvider", "instance"},
                {"radio2.NetworkSettings", "instance"}, {"device.PowerInfo", "instance"}, {"ReportManager", "instance"}};
        for (String[] f : singletons) {
            java.lang.reflect.Field field = Class.forName("com.zalmevex.agilelab.dartsdk." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        // the battery state a phone always has as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperator("40410");
        shadowOf(tm).setSubscriberId("404101234567890");
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lte(26881, 310, -95)));
        return s;
    }

    static CellInfo lte(int ci, int tac, int rsrp) {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("404").setMnc("10").setCi(ci).setTac(tac).setPci(101).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10).setRssnr(12).setRssi(-70).build())
                .build();
    }

    /** The records of the DART log (or of an uploaded "raw" text), decoded. */
    static List<byte[]> records(String raw) {
        List<byte[]> out = new ArrayList<>();
        for (String line : raw.split("\n")) if (!line.trim().isEmpty()) out.add(Base64.getDecoder().decode(line.trim()));
        return out;
    }

    static List<byte[]> log() {
        File f = RuntimeEnvironment.getApplication().getFileStreamPath("DART_record.log");
        try {
            return f.exists() ? records(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1")) : new ArrayList<>();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The records of one type; for HTTP events (0x1D) only those of the given test type. */
    static long count(List<byte[]> records, int type, int testType) {
        return records.stream().filter(r -> r[0] == type && (testType < 0 || r[9] == testType)).count();
    }

    /** Like Robo.until, with room for the speed test's ten-second upload. */
    public static void until(long seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
