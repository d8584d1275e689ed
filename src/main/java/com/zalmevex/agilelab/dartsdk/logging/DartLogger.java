package com.zalmevex.agilelab.dartsdk.logging;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.main.Permissions;
import com.velnelor.express.network.dart.codec.events.DartEventEncoder;
import com.velnelor.express.network.dart.codec.events.EventEncoder;
import com.velnelor.express.network.dart.codec.types.ApnType;
import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.LocationProvider;
import com.velnelor.express.network.dart.codec.types.NetworkTypeCodec;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkMode;
import com.velnelor.express.network.dart.codec.types.RadioState;
import com.velnelor.express.network.dart.codec.types.TestType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;
import com.velnelor.express.network.dart.codec.types.ConnectionState;

import java.util.Date;
import java.util.TimeZone;

/**
 * Singleton that writes encoded events to DART_record.log and, when debug is set, also to a debug
 * store. init must run before any logging because it creates the encoder and the file store.
 */
public class DartLogger {
    private boolean disabled;
    private int skipCount;
    private String apiKey;
    private long maxFileSize;

    private EventEncoder encoder;
    private FileStore fileStore;
    private TelephonyManager telephony;
    private String deviceId;
    private String imsi;
    private String manufacturer;
    private String model;
    private String osVersion;

    private static DartLogger instance = null;

    public static DartLogger getInstance() {
        if (null == instance) {
            instance = new DartLogger();
        }
        return instance;
    }

    private boolean debug;
    private EventEncoder debugEncoder;
    private FileStore debugFileStore;
    private boolean debugLogged;

    /**
     * While disabled, only flushNow events are written; a note is encoded when skipCount is a
     * multiple of 100.
     */
    private void logToFile(String arg, boolean flushNow) {
        if (disabled && !flushNow) {
            if (0 == skipCount % 100) {
                String message = "In disabled mode - not logging";
                encoder.encodeDebug(new Date(), message);
            }

            return;
        }


        // Keeps the append and the size check on the shared store together across threads.
        synchronized (this) {
            if (null == fileStore)
                return;
            fileStore.writeText(arg + '\n');

            long size = fileStore.getFileSize();
            // Past maxFileSize the files directory is cleared and restarted with the warning.
            // maxFileSize is 0 until set, so any non-empty file exceeds it.
            if (size > maxFileSize) {
                String message = "DART Log file size is too big: " + size + " bytes. Deleting and starting again.";
                String warning = encoder.encodeDebug(new Date(), message);
                fileStore.deleteAll();
                fileStore.writeText(warning);
                if (debug) {
                    // Also clears the whole files directory, because both stores live there.
                    debugFileStore.deleteAll();
                }
            }
        }
    }

    /**
     * The logcat line is written even while disabled. debugLogged is set before the null check.
     */
    private void logToDebug(String arg, boolean flushNow) {
        if (debug) Log.d("DART-DEBUG", "Log:" + arg + '\n');

        if (disabled && !flushNow)
            return;

        synchronized (this) {
            debugLogged = true;

            if (null == debugFileStore)
                return;

            debugFileStore.writeText(arg + '\n');
        }
    }

    private void log(String str) {
        logToFile(str, false);
    }

    private void logDebug(String str) {
        logToDebug(str, false);
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }


    /**
     * Opens the log in append mode so earlier records survive restarts.
     */
    public void init(Context context) {
        this.encoder = new DartEventEncoder();

        this.fileStore = new FileStore(context, "DART_record.log");
        fileStore.openOutput(true);

        this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Device ids are read only with the phone-state permission; otherwise they stay null here.
        if (Permissions.hasReadPhoneStatePermission(context)) {
            this.deviceId = telephony.getDeviceId();
            this.imsi = telephony.getSubscriberId();
        }

        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
    }


    public void logStart() {
        log(encoder.encodeStartRun(new Date()));
        if (debug) logDebug(debugEncoder.encodeStartRun(new Date()));
    }

    public void logStop() {
        log(encoder.encodeEndRun(new Date()));
        if (debug) logDebug(debugEncoder.encodeEndRun(new Date()));
    }

    public void logNetworkState(int state, boolean powerSaveMode, boolean wifiMessage) {
        log(encoder.encodeBattery(new Date(), state, powerSaveMode, wifiMessage));
        if (debug) logDebug(debugEncoder.encodeBattery(new Date(), state, powerSaveMode, wifiMessage));
    }

    /**
     * The serving network (MCC, MNC), the SIM and whether it roams, as a text record; the codec has
     * no record of its own for it.
     */
    public void logNetworkState(String mcc, String mnc, String simId, boolean roaming) {
        String state = "Network " + mcc + "-" + mnc + " SIM " + simId + (roaming ? " roaming" : " home");
        log(encoder.encodeDebug(new Date(), state));
        if (debug) logDebug(debugEncoder.encodeDebug(new Date(), state));
    }

    /**
     * Notes are recorded only in debug mode, and then in both logs.
     */
    public void logNote(String note) {
        if (debug) {
            log(encoder.encodeDebug(new Date(), note));
            logDebug(debugEncoder.encodeDebug(new Date(), note));
        }
    }

    /**
     * No debug copy is written for call state.
     */
    public void logCellInfo(CallState state, boolean uploadNow) {
        log(encoder.encodeCallState(new Date(), state, uploadNow));
    }

    public void logServiceState(final ApnType conn, final PreferredNetworkMode mode) {
        log(encoder.encodeRadioSettings(new Date(), conn, mode));
        if (debug) logDebug(debugEncoder.encodeRadioSettings(new Date(), conn, mode));
    }

    public void logData(boolean success, byte[] data, String info, boolean uploadNow) {
        log(encoder.encodeRadioState(new Date(), success, data, info, uploadNow));
        if (debug) logDebug(debugEncoder.encodeRadioState(new Date(), success, data, info, uploadNow));
    }

    public void logMessage(ConnectionState state, WifiAccessPoint connection, short hideSsidPref, WifiAccessPoint[] wifiScanResults, int noUniqueSsids) {
        log(encoder.encodeWifi(new Date(), state, connection, hideSsidPref, wifiScanResults, noUniqueSsids));
        if (debug) logDebug(debugEncoder.encodeWifi(new Date(), state, connection, hideSsidPref, wifiScanResults, noUniqueSsids));
    }

    /**
     * uploadNow is passed as flushNow, so this event is written even while disabled.
     */
    public void logRadioEvent(final TestType eventType, final boolean success, final int bytes, final int bytesFromCache, final int videoLength, final float videoTime, final String errorReason, boolean uploadNow) {
        logToFile(encoder.encodeHttpEvent(new Date(), eventType, success, bytes, bytesFromCache, videoLength, videoTime, errorReason), uploadNow);
        if (debug) logToDebug(debugEncoder.encodeHttpEvent(new Date(), eventType, success, bytes, bytesFromCache, videoLength, videoTime, errorReason), uploadNow);
    }

    public void logCallResult(final RadioState iden, final int rtt, final int jitter, final int sendLength, final int numResponses, final int bytesRemaining, final int confidence, final int startLat, final int startLon, final NetworkTypeCodec networkType, final int endLat, final int endLon, final int avgDownBytes, final int avgUpBytes, final int speedBytes) {
        // -1 fills the two short arguments; there is no debug copy.
        log(encoder.encodeRadio(new Date(), iden, rtt, jitter, sendLength, numResponses, bytesRemaining, confidence, startLat, startLon, (short) -1, (short) -1, networkType, endLat, endLon, avgDownBytes, avgUpBytes, speedBytes));
    }

    public void setMaxFileSize(long maxSize) {
        this.maxFileSize = maxSize;
    }


    public void logSpeedTest(double latitude, double longitude, int accuracy, int altitude, int heading, float speed, LocationProvider provider) {
        log(encoder.encodeLocation(new Date(), latitude, longitude, accuracy, altitude, heading, speed, provider));
        if (debug)
            logDebug(debugEncoder.encodeLocation(new Date(), latitude, longitude, accuracy, altitude, heading, speed, provider));
    }


    public void closeLog() {
        fileStore.closeOutput();
        if (this.debug)
            this.debugFileStore.closeOutput();
    }

    public long getLogSize() {
        return fileStore.getFileSize();
    }

    public void clearLog() {
        fileStore.deleteAll();
        if (this.debug)
            this.debugFileStore.deleteFile();
    }

    /**
     * Re-reads the device ids on every call. Arguments map positionally: knownServerId to
     * dartVersion, modemLoc to fileType, altSignalStatus to dpdCode, altPingTime to msisdn. raw is
     * the whole log file text.
     */
    public String buildPayload(String modemLoc, String altSignalStatus, String altPingTime, String knownServerId, int pfActionCode) {
        String result = null;
        try {
            try {
                this.deviceId = this.telephony.getDeviceId();
                this.imsi = this.telephony.getSubscriberId();
            } catch (SecurityException se) {
                // Without the phone-state permission the ids read at init are kept.
            }
            RecordPayload rec = new RecordPayload(new JsonBuilder(), "V2", "MR", this.apiKey, TimeZone.getDefault().getID(), knownServerId, "Android", this.manufacturer, this.model, this.osVersion, this.fileStore.readFile(), modemLoc, RecordPayload.firstEightChars(this.deviceId), this.deviceId, RecordPayload.firstFiveChars(this.imsi), this.imsi, altSignalStatus, altPingTime);
            result = rec.encode();


            // Only the last '}', which closes the outer object, receives the action field.
            if (1 == pfActionCode) {
                // Add "emailresults" to command string
                int end = result.lastIndexOf('}');
                if (end >= 0) {
                    result = result.substring(0, end) + ", \"action\":\"emailresults\"" + result.substring(end);
                }
            }

        } catch (Exception e) {
            // Any failure returns a hand-built error object carrying the exception message, imsi
            // and raw file text.
            Log.e("DART", "Error creating payload", e);
            String raw = this.fileStore.readFileAt("DART_record.log", true);
            result = "{\"error\":\"Error encoding payload " + e.getMessage() + "\", \"imsi\":\"" + this.imsi + "\", \"raw\":\"" + raw + "\"}";
        }

        return result;
    }

    public String getImsi() {
        return imsi;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getManufacturer() {
        return manufacturer;
    }

}
