/*
 * Reports whether the app holds location, phone-state and external-storage write permissions;
 * below API level 23 each check returns true without a runtime lookup, because permissions there
 * are granted at install time.
 */
package com.zalmevex.agilelab.dartsdk.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class Permissions {

    public static boolean hasLocationPermission(Context mContext) {
        // Both fine and coarse location must be granted; if either one is missing the result is
        // false.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadPhoneStatePermission(Context mContext) {
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission(Context mContext) {
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
