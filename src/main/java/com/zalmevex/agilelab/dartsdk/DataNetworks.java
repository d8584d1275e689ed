package com.zalmevex.agilelab.dartsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Classifies the active data network. The name uses the vocabulary the upload test sizes its
 * payload by ("2G", "3G", "4G", "WIFI", "FlightMode", "NoSIM", "NoCoverage"); the number is 1 for
 * 2G, 2 for 3G, 3 for 4G, 4 for Wi-Fi and 0 when no data network type is known.
 */
public class DataNetworks {

    private static final String[] NAMES = {"", "2G", "3G", "4G", "WIFI"};

    public static int getNetworkType(Context context) {
        String name = getNetworkTypeName(context);
        for (int i = 1; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) return i;
        }
        return 0;
    }

    public static String getNetworkTypeName(Context context) {
        if (isConnected(context)) return "WIFI";
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            return "FlightMode";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) return "NoSIM";
        int type;
        try {
            type = tm.getDataNetworkType();
        } catch (SecurityException e) {
            type = tm.getNetworkType();
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return "4G";
            default:
                return "NoCoverage";
        }
    }

    /** The active network's type and subtype, e.g. "MOBILE LTE" or "WIFI", or "None". */
    public static String getDataNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "None";
        String sub = info.getSubtypeName();
        return sub == null || sub.isEmpty() ? info.getTypeName() : info.getTypeName() + " " + sub;
    }

    /** True when Wi-Fi is the connected network. */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
