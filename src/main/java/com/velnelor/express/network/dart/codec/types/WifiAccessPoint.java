/*
 * Describes a Wi-Fi access point by SSID, 6-byte MAC address and signal strength. parseMac turns a
 * text MAC into bytes for the constructor, and getBssid renders the bytes back as hyphen-separated
 * hex, which toString and hashCode use.
 */
package com.velnelor.express.network.dart.codec.types;

import java.util.Arrays;

public class WifiAccessPoint {

    public String ssid;
    public byte[] macAddress = { 0, 0, 0, 0, 0, 0 };
    public int rssi;

    /**
     * @param ssid
     *            The ssid of the WiFi (network name)
     * @param macAddress
     *            The 6-byte mac address; any other value keeps the all-zero default
     * @param rssi
     *            The received signal strength
     */
    public WifiAccessPoint(String ssid, byte[] macAddress, int rssi) {
        this.ssid = ssid;
        if (macAddress != null && macAddress.length == 6) {
            // The caller's array is stored as is, not copied.
            this.macAddress = macAddress;
        }
        this.rssi = rssi;
    }

    public static byte[] parseMac(String mac) {
        // Splits on '-' or ':' and parses each part as hex, so "0a:1B:ff:00:00:01" gives {10, 27,
        // -1, 0, 0, 1}. Fewer than six parts leave zeros at the end; more than six throw
        // ArrayIndexOutOfBoundsException.
        String[] split = mac.split("[-:]");
        byte[] rval = new byte[6];

        int i = 0;
        for (String s : split) {
            rval[i++] = (byte) Integer.parseInt(s, 16);
        }

        return rval;
    }

    public String getBssid() {
        StringBuilder sbr = new StringBuilder();
        for (int i = 0, length = macAddress.length; i < length; i++) {
            // %02X prints a negative byte as its unsigned value, so -1 gives "FF".
            sbr.append(String.format("%02X", macAddress[i]));
            if (i < (length - 1)) {
                sbr.append("-");
            }
        }
        return sbr.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WifiAccessPoint)) {
            return false;
        }

        WifiAccessPoint b = (WifiAccessPoint) obj;

        // Two null SSIDs count as equal, and rssi is ignored, so the same network at different
        // strengths compares equal.
        return (b.ssid != null && this.ssid != null ? b.ssid
                .equals(this.ssid) : b.ssid == null && this.ssid == null)
                && Arrays.equals(b.macAddress, macAddress);
    }

    @Override
    public int hashCode() {
        // Uses the same SSID and MAC that equals compares, so equal objects hash alike; a null
        // SSID contributes "null".
        return (ssid + getBssid()).hashCode();
    }

    @Override
    public String toString() {
        return "WifiAccessPoint [ssid:" + ssid + ", bssid:" + getBssid() + "]";
    }

}
