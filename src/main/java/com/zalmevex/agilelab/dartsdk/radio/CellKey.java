package com.zalmevex.agilelab.dartsdk.radio;

/**
 * One entry of the cell-site history: the site's position, a weight and a label.
 */
public class CellKey {
    private final double latitude;
    private final double longitude;
    private final int weight;
    private final String label;

    public CellKey(double latitude, double longitude, int weight, String label) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.weight = weight;
        this.label = label;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
