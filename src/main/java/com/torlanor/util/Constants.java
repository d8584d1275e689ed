/*
 * Shared network settings: read and connect timeouts of 30,000 milliseconds each, and the base URL
 * string.
 */
package com.torlanor.util;

public class Constants {
    public static long READ_TIME_OUT = 30 * 1000L;
    public static long CONNECT_TIME_OUT = 30 * 1000L;
    public static String BASE_URL_LIVE = "https://your.api.url/";
}
