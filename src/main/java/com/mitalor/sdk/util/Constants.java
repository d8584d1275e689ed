/*
 * Public mutable static strings; all start empty except USER_AGENT, so readers see empty values
 * until something assigns them.
 */
package com.mitalor.sdk.util;

public class Constants {

    public static String TOKEN = "";
    public static String APPLICATION = "";
    public static String USER_AGENT = "android";
    public static String APP_VERSION = "";
    public static String USER_IDENTIFIER = "";


}
