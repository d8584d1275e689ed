package com.zalmevex.agilelab.dartsdk.activetest;

import android.location.Location;

/**
 * Receives location updates.
 */
interface LocationCallback {

	/**
	 * Called when new location updates are available. This is where we get updated {@link Location}s.
	 *
	 * @param location The new location
	 */
	void onLocationUpdate(Location location);
}
