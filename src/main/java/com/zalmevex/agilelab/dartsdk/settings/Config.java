/*
 * Holds process-wide static values: external storage path, debug-logging flag and voice-test
 * number.
 */
package com.zalmevex.agilelab.dartsdk.settings;

import android.os.Environment;

public class Config {
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    public static  boolean debugEnabled;
    public static String voiceNumber = "121";
}
