// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptorFactory), which can't run here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
