/*
 * Collects the Wi-Fi connection state, the connected access point, and up to three of the
 * strongest other access points. getWifiState does all the work and fills the fields that the
 * getters only return. Those getters therefore reflect the last getWifiState call, and before the
 * first call they hold their defaults (null and 0). The nearby scan runs only when location
 * permission is present.
 */
package com.zalmevex.agilelab.dartsdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.main.Permissions;
import com.velnelor.express.network.dart.codec.types.ConnectionState;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiScanner {
    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private String ssid = "";
    private WifiInfo connectionInfo;
    /**
     * Only the connected branch assigns this field, so after a later disconnect it keeps the
     * earlier network.
     */
    private WifiAccessPoint currentNetwork = null;
    private int rssi;
    private short scanCount = 0;
    private WifiAccessPoint[] nearbyNetworks = null;

    public WifiScanner(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /**
     * Returns DISABLED when Wi-Fi is off, and otherwise CONNECTED or DISCONNECTED from the Wi-Fi
     * NetworkInfo; an exception is logged, and the state set so far is returned with the earlier
     * scan fields left in place.
     */
    public ConnectionState getWifiState() {
        ConnectionState wifiState = ConnectionState.DISABLED;
        if (wifiManager.isWifiEnabled()) {
            try {
                ConnectivityManager cm = connectivityManager;
                NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo.isConnectedOrConnecting()) {
                    connectionInfo = wifiManager.getConnectionInfo();
                    rssi = connectionInfo.getRssi();
                    currentNetwork = new WifiAccessPoint(
                            connectionInfo.getSSID(),
                            WifiAccessPoint.parseMac(connectionInfo.getBSSID()),
                            connectionInfo.getRssi());
                    wifiState = ConnectionState.CONNECTED;
                } else {
                    wifiState = ConnectionState.DISCONNECTED;
                }
                /* If we have location permission, scan for surrounding wifi APs */
                if (!Permissions.hasLocationPermission(context)) {
                    // Without location permission, nearbyNetworks and scanCount keep their values
                    // from the previous call.
                    return wifiState;
                }
                List<ScanResult> scanResults = wifiManager.getScanResults();
                // Sorts by level in descending order, so a -40 dBm result comes before a -70 dBm
                // one.
                Collections.sort(scanResults, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult s1, ScanResult s2) {
                        return Integer.valueOf(s1.level).compareTo(s2.level)*-1;
                    }
                });
                // Counts every result seen, not only the ones kept in nearbyNetworks.
                scanCount = (short) scanResults.size();
                WifiAccessPoint[] netBuf = new WifiAccessPoint[4];
                int netArrCnt = 0;
                for (int i = 0; i < scanCount; i++) {
                    ScanResult result = scanResults.get(i);
                    // Results whose SSID equals that of the stored current network are skipped;
                    // when no network is stored, none are skipped.
                    if (currentNetwork != null &&
                            (currentNetwork == null || currentNetwork.ssid.equals(result.SSID))) {
                        continue;
                    }
                    netBuf[netArrCnt++] = new WifiAccessPoint(
                            result.SSID, WifiAccessPoint.parseMac(result.BSSID), result.level);
                    // Stops at three even though the buffer holds four, so nearbyNetworks ends up
                    // with zero to three entries.
                    if (netArrCnt >= 3) break;
                }
                // Copied into an array sized to the count, so callers see no empty slots.
                nearbyNetworks = new WifiAccessPoint[netArrCnt];
                for (int i = 0; i < netArrCnt; i++) nearbyNetworks[i] = netBuf[i];
            } catch (Exception ex) {
                Log.e("DART", "Exception in isWifiConnected: ", ex);
            }
        } else {
            wifiState = ConnectionState.DISABLED;
        }

        return wifiState;
    }

    public WifiAccessPoint getCurrentNetwork() {
        return currentNetwork;
    }

    public WifiAccessPoint[] getNearbyNetworks() {
        return nearbyNetworks;
    }

    public int getRssi() {
        return rssi;
    }

    public short getScanCount() {
        return scanCount;
    }
}
