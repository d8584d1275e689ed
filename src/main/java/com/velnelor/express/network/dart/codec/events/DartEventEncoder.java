/*
 * Implements EventEncoder by packing each event into a big-endian ByteBuffer whose first byte is a
 * RecordType code and whose next eight bytes are the epoch-millisecond timestamp. Each method then
 * returns the buffer's whole backing array as Base64 without line breaks. Every method sizes its
 * buffer up front from the fields it will write, so adding or widening a field means changing that
 * allocation too; bytes that are never written stay zero. Strings go through writeString as a
 * 16-bit length followed by two-byte chars. The shared FieldSanitizer is the only state kept
 * between calls.
 */
package com.velnelor.express.network.dart.codec.events;

import android.util.Log;

import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.velnelor.express.network.dart.codec.text.Base64Encoder;
import com.velnelor.express.network.dart.codec.text.FieldSanitizer;
import com.velnelor.express.network.dart.codec.types.ApnType;
import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.ConnectionState;
import com.velnelor.express.network.dart.codec.types.LocationProvider;
import com.velnelor.express.network.dart.codec.types.NetworkTypeCodec;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkMode;
import com.velnelor.express.network.dart.codec.types.RadioState;
import com.velnelor.express.network.dart.codec.types.RecordType;
import com.velnelor.express.network.dart.codec.types.TestType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Binary/Base64 encoder for Dart events.
 */

public class DartEventEncoder implements EventEncoder {
    /**
     * Used only by writeString, to replace delimiter characters before a string is written.
     */
    FieldSanitizer sanitizer;

    public DartEventEncoder() {
        sanitizer = new FieldSanitizer();
    }

    /**
     * Writes a 16-bit length and then length chars at two bytes each, so it takes 2 + 2*length
     * bytes, and callers size their buffers from that. The length comes from the caller and is not
     * recomputed after sanitising; this works because sanitize swaps characters one for one. With
     * length 0, value is never read.
     */
    private void writeString(ByteBuffer output, String value, int length, boolean sanitise) {
        if (sanitise) {
            value = sanitizer.sanitize(value);
        }
        output.putShort((short) length);
        for (int i = 0; i < length; i++) {
            output.putChar(value.charAt(i));
        }
    }

    @Override
    public String encodeStartRun(Date timestamp) {
        // Type byte plus 8-byte timestamp makes 9 bytes.
        ByteBuffer output = ByteBuffer.allocate(9);
        output.put((byte) RecordType.START_RUN.getCode());
        output.putLong(timestamp.getTime());
        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeLocation(
            Date timestamp,
            double latitude,
            double longitude,
            int bearing,
            int accuracy,
            int altitude,
            float speed,
            LocationProvider provider) {

        // 26 bytes: type 1, timestamp 8, latitude and longitude 4 each, bearing, accuracy,
        // altitude and speed 2 each, provider 1.
        ByteBuffer output = ByteBuffer.allocate(26);

        output.put((byte) RecordType.LOCATION.getCode());
        output.putLong(timestamp.getTime());
        // Coordinates are sent as integer micro-degrees, truncated toward zero, so latitude 51.5
        // becomes 51500000.
        output.putInt((int) (latitude * 1E6));
        output.putInt((int) (longitude * 1E6));
        // The short casts keep only the low 16 bits, so values outside -32768..32767 wrap around.
        output.putShort((short) bearing);
        output.putShort((short) accuracy);
        output.putShort((short) altitude);
        // Speed is scaled by 1000 before the cast, so 12.5 becomes 12500; values above 32.767 wrap
        // around.
        output.putShort((short) (1000f * speed));
        output.put((byte) provider.getCode());

        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeBattery(
            Date timestamp, int remaining, boolean charging, boolean usbCharging) {

        // 12 bytes: type, timestamp, then one byte each for remaining, charging and usbCharging.
        // Remaining keeps only its low 8 bits.
        ByteBuffer output = ByteBuffer.allocate(12);

        output.put((byte) RecordType.BATTERY_V2.getCode());
        output.putLong(timestamp.getTime());
        output.put((byte) remaining);
        output.put((byte) (charging ? 1 : 0));
        output.put((byte) (usbCharging ? 1 : 0));

        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeCallState(Date timestamp, CallState callState, boolean testCall) {
        // Logging happens only when Config.debugEnabled is set; the encoded record is the same
        // either way.
        if (Config.debugEnabled) {
            Log.d("Dartsdk", "voice" + callState + "val" + callState.getCode() + "testCall" + testCall);
        }
        // 11 bytes: type, timestamp, call-state code and test-call flag.
        ByteBuffer output = ByteBuffer.allocate(11);

        output.put((byte) RecordType.CALL_STATE.getCode());
        output.putLong(timestamp.getTime());
        output.put(callState.getCode());
        output.put((byte) (testCall ? 1 : 0));

        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeHttpEvent(
            Date timestamp,
            TestType requestType,
            boolean failed,
            int bytesSent,
            int bytesReceived,
            Integer httpStatus,
            float latency,
            String ipAddress) {

        // Failed events carry no address field. Successful ones carry at least the 2-byte length
        // that writeString adds.
        int pingLogSize = failed ? 0 : 2;
        int ipAddressLength = 0;
        int finalBytesSent = bytesSent;

        // When an address is present, its chars and length are added and bytesSent is sent as 0.
        // For example, an 8-char address gives 23 + 18 = 41 bytes.
        if (!failed && ipAddress != null) {
            ipAddressLength = ipAddress.length();
            pingLogSize = (ipAddressLength * 2) + 2;
            finalBytesSent = 0;
        }

        // The fixed 23 bytes are type 1, timestamp 8, request type 1, sent 4, received 4, status 1
        // and latency 4.
        ByteBuffer output = ByteBuffer.allocate(23 + pingLogSize);

        output.put((byte) RecordType.HTTP_EVENT_V4.getCode());
        output.putLong(timestamp.getTime());
        output.put(requestType.getCode());
        output.putInt(finalBytesSent);
        output.putInt(bytesReceived);
        // A null status is sent as 0. Any other status keeps only its low 8 bits, so 404 becomes
        // 148.
        if (httpStatus == null) {
            output.put((byte) 0);
        } else {
            output.put((byte) (int) httpStatus);
        }
        output.putFloat(latency);
        if (!failed) {
            // A successful event with no address still writes a zero length, because
            // ipAddressLength stays 0 and sanitising is skipped for null.
            writeString(output, ipAddress, ipAddressLength, ipAddress != null);
        }

        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeRadioSettings(Date timestamp, ApnType apn, PreferredNetworkMode networkType) {
        // The name is sent only for OTHER_APN with a non-null name; every other case sends a zero
        // name length.
        int apnNameLength = 0;

        // A null apn produces no record, and the method returns null.
        if (apn != null) {
            if (apn == ApnType.OTHER_APN && apn.getApnName() != null) {
                apnNameLength = apn.getApnName().length();
            }

            // 12 fixed bytes: type, timestamp, APN code, network mode code and name length, then
            // one byte per name char.
            ByteBuffer output = ByteBuffer.allocate(12 + apnNameLength);

            output.put((byte) RecordType.RADIO_SETTINGS_V2.getCode());
            output.putLong(timestamp.getTime());
            output.put((byte) apn.getCode());
            output.put(networkType.getCode());
            output.put((byte) apnNameLength);

            for (int i = 0; i < apnNameLength; i++) {
                // Each char is narrowed to its low 8 bits, so it takes one byte here instead of
                // writeString's two.
                output.put((byte) (apn.getApnName().charAt(i) & 0xFF));
            }

            return Base64Encoder.encodeToString(output.array(), false);
        }
        return null;
    }

    @Override
    public String encodeRadio(
            Date timestamp,
            RadioState radioState,
            int asu,
            int ber,
            int cellCi,
            int cellLac,
            int cellPsc,
            int cellRnc,
            int cellCid,
            int rssi,
            int rscp,
            int ecno,
            NetworkTypeCodec networkType,
            int qualDb,
            int qualEcno,
            int qualLevel,
            int qualRsrp,
            int qualRsrq) {

        ByteBuffer output = ByteBuffer.allocate(58);

        output.put((byte) RecordType.RADIO.getCode());
        output.putLong(timestamp.getTime());
        output.put((byte) radioState.getCode());
        output.putInt(asu);
        output.putInt(ber);
        output.putInt(cellCi);
        // cellLac, cellRnc and cellCid keep only their low 16 bits, and cellPsc keeps only its low
        // 8 bits.
        output.putShort((short) cellLac);
        output.put((byte) cellPsc);
        output.putShort((short) cellRnc);
        output.putShort((short) cellCid);
        output.putInt(rssi);
        output.put(networkType.getCode());
        output.putInt(qualDb);
        output.putInt(qualEcno);
        output.putInt(qualLevel);
        output.putInt(qualRsrp);
        output.putInt(qualRsrq);

        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeWifi(
            Date timestamp,
            ConnectionState connectionState,
            WifiAccessPoint connectedTo,
            short numDisplayAps,
            WifiAccessPoint[] displayAps,
            int supplicantState) {

        // A null displayAps array is treated as an empty list.
        int numAps = displayAps != null ? displayAps.length : 0;

        ByteBuffer output = ByteBuffer.allocate(29 + (numAps * 13));

        output.put((byte) RecordType.WIFI_V2.getCode());
        output.putLong(timestamp.getTime());
        output.put((byte) connectionState.getCode());
        // numDisplayAps is written from the caller's count, separately from numAps, which is the
        // number of entries actually written. Both keep only their low 8 bits.
        output.put((byte) (numDisplayAps & 0xFF));
        output.put((byte) numAps);

        for (int i = 0; i < numAps; i++) {

            // Each listed access point is sent as its RSSI in 2 bytes, followed by the first six
            // bytes of its MAC address.
            output.putShort((short) displayAps[i].rssi);

            for (int j = 0; j < 6; j++) output.put(displayAps[i].macAddress[j]);
        }

        // A flag byte tells whether a connected access point follows, in the same RSSI-plus-MAC
        // form.
        if (connectedTo == null) {
            output.put((byte) 0);
        } else {
            output.put((byte) 1);
            output.putShort((short) connectedTo.rssi);
            for (int i = 0; i < 6; i++) output.put(connectedTo.macAddress[i]);
        }

        output.putInt(supplicantState);

        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeDebug(Date timestamp, String debugLog) {

        // 11 fixed bytes (type, timestamp and 2-byte length) plus two bytes per char. The log text
        // is written without sanitising.
        ByteBuffer output = ByteBuffer.allocate(11 + (debugLog.length() * 2));

        output.put((byte) RecordType.DEBUG.getCode());
        output.putLong(timestamp.getTime());
        writeString(output, debugLog, debugLog.length(), false);

        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeRadioState(
            Date timestamp,
            boolean isAirplaneModeOn,
            byte[] disabledSimSlots,
            String alternateImsi,
            boolean isTestIMEIMappingOn) {
        // 36 bytes hold the 20 fixed bytes plus at most 16 SIM slot bytes. More slots would run
        // past the buffer, and ByteBuffer.put would throw BufferOverflowException.
        ByteBuffer output = ByteBuffer.allocate(36);

        output.put((byte) RecordType.RADIO_STATE_V2.getCode());
        output.putLong(timestamp.getTime());
        output.put((byte) (isAirplaneModeOn ? 1 : 0));
        output.put((byte) disabledSimSlots.length);
        for (int i = 0; i < disabledSimSlots.length; i++) {
            output.put(disabledSimSlots[i]);
        }
        // A null or non-numeric IMSI makes parseLong throw, and 0 is sent instead.
        long alternateImsiAsLong;
        try {
            alternateImsiAsLong = Long.parseLong(alternateImsi);
        } catch (Exception ex) {
            alternateImsiAsLong = 0;
        }

        output.putLong(alternateImsiAsLong);
        output.put((byte) (isTestIMEIMappingOn ? 1 : 0));

        return Base64Encoder.encodeToString(output.array(), false);
    }

    @Override
    public String encodeEndRun(Date timestamp) {
        // Same 9-byte layout as encodeStartRun; only the record type differs.
        ByteBuffer output = ByteBuffer.allocate(9);
        output.put((byte) RecordType.END_RUN.getCode());
        output.putLong(timestamp.getTime());
        return Base64Encoder.encodeToString(output.array(), false);
    }
}
