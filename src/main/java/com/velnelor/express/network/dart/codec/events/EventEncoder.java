/*
 * Contract for turning one timestamped device or network observation into one encoded String
 * record per call, with a separate method for each record kind. DartEventEncoder implements it by
 * building a binary record led by the record type and timestamp, then returning that record as
 * Base64.
 */
package com.velnelor.express.network.dart.codec.events;

import com.velnelor.express.network.dart.codec.types.ApnType;
import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.ConnectionState;
import com.velnelor.express.network.dart.codec.types.LocationProvider;
import com.velnelor.express.network.dart.codec.types.NetworkTypeCodec;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkMode;
import com.velnelor.express.network.dart.codec.types.RadioState;
import com.velnelor.express.network.dart.codec.types.TestType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;

import java.util.Date;

/**
 * An EventEncoder produces an encoded string representation of event records.
 *
 */
public interface EventEncoder {

    String encodeStartRun(Date timestamp);

    /**
     * Latitude and longitude are given in degrees; the Dart implementation stores them as
     * micro-degrees and stores speed in thousandths.
     */
    String encodeLocation(
            Date timestamp,
            double latitude,
            double longitude,
            int bearing,
            int accuracy,
            int altitude,
            float speed,
            LocationProvider provider);

    String encodeBattery(
            Date timestamp, int remaining, boolean charging, boolean usbCharging);

    String encodeCallState(Date timestamp, CallState callState, boolean testCall);

    /**
     * httpStatus may be null, and ipAddress is encoded only when failed is false.
     */
    String encodeHttpEvent(
            Date timestamp,
            TestType requestType,
            boolean failed,
            int bytesSent,
            int bytesReceived,
            Integer httpStatus,
            float latency,
            String ipAddress);

    /**
     * The Dart implementation returns null instead of a record when apn is null.
     */
    String encodeRadioSettings(Date timestamp, ApnType apn, PreferredNetworkMode networkType);

    String encodeRadio(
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
            int qualRsrq);

    /**
     * numDisplayAps is encoded as given and need not equal displayAps.length. Both displayAps and
     * connectedTo may be null.
     */
    String encodeWifi(
            Date timestamp,
            ConnectionState connectionState,
            WifiAccessPoint connectedTo,
            short numDisplayAps,
            WifiAccessPoint[] displayAps,
            int supplicantState);

    String encodeDebug(Date timestamp, String debugLog);

    /**
     * alternateImsi is parsed as a decimal number, and 0 is sent when parsing fails.
     */
    String encodeRadioState(
            Date timestamp,
            boolean isAirplaneModeOn,
            byte[] disabledSimSlots,
            String alternateImsi,
            boolean isTestIMEIMappingOn);

    String encodeEndRun(Date timestamp);
}
