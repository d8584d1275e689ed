package com.quavelin.util;

/** Keys of the SDK's stored values (SharedpreferenceUtility). */
public class Constants {
    public static final String circle_short_code = "circle_short_code";
    public static final String city_name = "city_name";
    public static final String enggmobile_no = "enggmobile_no";
    public static final String circle_name = "circle_name";
    public static final String KEY_SERVER_SR_NUMBER_FROM_KONNECT = "KEY_SERVER_SR_NUMBER_FROM_KONNECT";
    public static final String KEYLOGINID = "KEYLOGINID";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_SSID = "KEY_SSID";
    /** The shared secret mixed into every urlkey; the real one is not in these sources. */
    public static final String URL_KEY_SECRET = "URL_KEY_SECRET_PLACEHOLDER";
}
