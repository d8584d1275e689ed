// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor), which can't run here.
package com.google.android.gms.maps.model;

/** A marker icon: here just the drawable it was made from. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource of this icon. */
    public int getResourceId() {
        return resourceId;
    }
}
