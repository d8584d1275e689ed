package com.mitalor.sdk.dao;

/**
 * The point whose sites consumeSpoApi asks for.
 */
public class LocationCordinate {

    private double lattitude, longitude;

    public double getLattitude() {
        return lattitude;
    }

    public void setLattitude(double lattitude) {
        this.lattitude = lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
