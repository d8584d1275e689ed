package com.mitalor.sdk.base;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's context holder: SPOSDK sets the host's context here, and Utils reads it to open the
 * public_java.key asset. The same pattern as com.quavelin.base.DhpBaseApplication.
 */
public class SpoBaseApplication extends Application {

    private static Context mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static void setAppContext(Context context) {
        mInstance = context;
    }

    public static Context getContext() {
        return mInstance;
    }

}
