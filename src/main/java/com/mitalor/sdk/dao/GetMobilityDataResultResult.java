package com.mitalor.sdk.dao;

/**
 * One site of GetMobilityData.
 */
public class GetMobilityDataResultResult {

    private String lat, lon, circle, siteid;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getCircle() {
        return circle;
    }

    public String getSiteid() {
        return siteid;
    }
}
