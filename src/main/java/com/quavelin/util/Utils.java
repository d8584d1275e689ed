package com.quavelin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {

    public static boolean isAValidString(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** The request key "urlkey": MD5 (lower-case hex) of the value followed by the shared secret. */
    public static String getMd5passSectrete(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((value + Constants.URL_KEY_SECRET).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Joins the Wi-Fi whose SSID and password getWifiSSid stored. */
    public static void wifi(Context context) {
        SharedpreferenceUtility prefs = SharedpreferenceUtility.getInstance(context);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + prefs.getString(Constants.KEY_SSID) + "\"";
        wc.preSharedKey = "\"" + prefs.getString(Constants.KEY_PASSWORD) + "\"";
        wc.status = WifiConfiguration.Status.ENABLED;
        wifi.setWifiEnabled(true);
        int netId = wifi.addNetwork(wc);
        wifi.disconnect();
        wifi.enableNetwork(netId, true);
        wifi.reconnect();
    }

    /** True when the active network is a connected Wi-Fi; otherwise tells the user so. */
    public static boolean checkNetworkStatuswithoutmobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean onWifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        if (!onWifi) {
            Toast.makeText(context, "Not connected to the Wi-Fi", Toast.LENGTH_SHORT).show();
        }
        return onWifi;
    }

    /** A fibre transaction number: the current time in milliseconds. */
    public static String Millstone() {
        return String.valueOf(System.currentTimeMillis());
    }
}
