/*
 * Callback that receives either a Location fix or an error message with its description.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.location.Location;

public interface FusedLocationListener {
        public void getLocation(Location location);
        public void onError(String errorMessage, String errorDescription);
}
