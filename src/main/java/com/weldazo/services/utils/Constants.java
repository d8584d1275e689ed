/*
 * Static constants for the SDK: a user name, a formatted User-Agent header, a base API URL and two
 * precision values.
 */
package com.weldazo.services.utils;

import java.util.Locale;

/**
 * Class holds all the constants used in the sdk.
 */
public final class Constants {
    /**
     * Private constructor blocks instantiation.
     */
    private Constants() {

    }

    public static final String MAPBOX_USER = "mapmyindia";
    public static final String HEADER_USER_AGENT = String.format(Locale.US, "MapmyIndiaJava/%s (%s)", "1.3.0", "1.3.0");

    public static final String BASE_API_URL = "https://api.mapbox.com";

    public static final int PRECISION_6 = 6;
    public static final int PRECISION_5 = 5;
}
