package com.zalmevex.agilelab.dartsdk.logging;

import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;
import com.velnelor.express.network.dart.codec.events.PairListener;

/**
 * Holds the header fields of one upload record and writes them through a PairListener.
 */
class RecordPayload extends RecordFields {
    private PairListener encoder;
    public RecordPayload() {
    }

    /**
     * Arguments are positional and several land in differently named fields: custid to tac,
     * networkID to carrier, dpdCode to miscId, msisdn to testerId, deviceID to imei, subscriberID
     * to imsi.
     */
    public RecordPayload(PairListener eventEncoder, String formatVersion, String formatType, String apiKey, String timezone, String dartVersion, String os, String manufacturer, String model, String osVersion, String raw, String fileType, String custid, String deviceID, String networkID, String subscriberID, String dpdCode, String msisdn) {
        this.encoder = eventEncoder;
        this.formatVersion = formatVersion;
        this.formatType = formatType;
        this.apiKey = apiKey;
        this.timezone = timezone;
        this.dartVersion = dartVersion;
        this.os = os;
        this.manufacturer = manufacturer;
        this.model = model;
        this.osVersion = osVersion;
        this.raw = raw;
        this.fileType = fileType;
        this.tac = custid;
        this.carrier = networkID;
        this.miscId = dpdCode;
        this.testerId = msisdn;
        this.imei = deviceID;
        this.imsi = subscriberID;
    }

    /**
     * Returns an empty string for null; a non-null s needs at least eight characters or substring
     * throws.
     */
    public static String firstEightChars(String s) {
        return null != s ? s.substring(0, 8) : "";
    }


    /**
     * Keys are written in a fixed order. Optional ids are written only when non-null. msisdn comes
     * from preferences, not from the fields. The encoder's toString is the result.
     */
    private String buildPayload() {
        this.encoder.accept("formatversion", this.formatVersion);
        this.encoder.accept("formattype", this.formatType);
        this.encoder.accept("apikey", this.apiKey);
        this.encoder.accept("timezone", this.timezone);
        this.encoder.accept("dartversion", this.dartVersion);
        this.encoder.accept("os", this.os);
        this.encoder.accept("manufacturer", this.manufacturer);
        this.encoder.accept("model", this.model);
        this.encoder.accept("osversion", this.osVersion);
        this.encoder.accept("raw", this.raw);
        this.encoder.accept("tac", this.tac);
        this.encoder.accept("carrier", this.carrier);
        if (this.testerId != null) {
            this.encoder.accept("testerid", this.testerId);
        }

        if (this.imsi != null) {
            this.encoder.accept("imsi", this.imsi);
        }

        if (this.imei != null) {
            this.encoder.accept("imei", this.imei);
        }

        if (this.miscId != null) {
            this.encoder.accept("miscId", this.miscId);
        }

        if (SdkPreferences.getMsisdn() != null){
            this.encoder.accept("msisdn", SdkPreferences.getMsisdn());
        }

        return this.encoder.toString();
    }

    /**
     * Returns an empty string for null; a non-null s needs at least five characters or substring
     * throws.
     */
    public static String firstFiveChars(String s) {
        return null != s ? s.substring(0, 5) : "";
    }


    public String encode() {
        return this.buildPayload();
    }
}
