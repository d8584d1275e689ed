package com.zalmevex.agilelab.dartsdk.logging;

/**
 * Header fields of one upload record; RecordPayload fills and writes them.
 */
class RecordFields {
    protected String formatVersion;
    protected String formatType;
    protected String apiKey;
    protected String timezone;
    protected String dartVersion;
    protected String os;
    protected String manufacturer;
    protected String model;
    protected String osVersion;
    protected String raw;
    protected String fileType;
    protected String tac;
    protected String carrier;
    protected String miscId;
    protected String testerId;
    protected String imei;
    protected String imsi;
}
