package com.torlanor.delegates;

import android.app.Application;
import android.content.Context;

/**
 * Holds the context the HTTP layer checks connectivity with. The app sets it at start
 * ({@link #set}); as an Application class it sets itself in onCreate.
 */
public class MyApplication extends Application {

    private static Context mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static void set(Context context) {
        mInstance = context;
    }

    public static Context get() {
        return mInstance;
    }
}
