package com.quavelin.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's one preferences file. */
public class SharedpreferenceUtility {

    private static SharedpreferenceUtility instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SharedpreferenceUtility(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("quavelin", Context.MODE_PRIVATE);
    }

    public static synchronized SharedpreferenceUtility getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SharedpreferenceUtility(app);
        }
        return instance;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
