/*
 * Keeps a process-wide static Context: onCreate stores the Application itself, and setAppContext
 * can replace it later.
 */
package com.quavelin.base;

import android.app.Application;
import android.content.Context;

public class DhpBaseApplication extends Application {

    private static Context mInstance;


    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static void setAppContext(Context context) {
        mInstance = context;
    }


    /**
     * Returns whichever Context was stored last, or null before onCreate or setAppContext has run.
     */
    public static Context getContext() {
        return mInstance;
    }

}
