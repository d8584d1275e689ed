// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// a latitude/longitude pair.
package com.mapbox.mapboxsdk.geometry;

public class LatLng {
    private double latitude, longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    @Override
    public String toString() {
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
