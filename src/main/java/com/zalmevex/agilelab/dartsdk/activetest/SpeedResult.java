/*
 * Plain holder for one speed summary: per-network percentages (going by the setter names),
 * flight-mode and no-coverage values, and maximum and average speed. Nothing is computed here.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

public class SpeedResult {
    private double network2G;
    private double network3G;
    private double network4G;
    private double networkWifi;
    private double flightMode;
    private double noCoverage;
    /**
     * Speeds are stored as float but their getters return double, so a stored value is widened and
     * keeps only float precision.
     */
    private float maxSpeed;
    private float avgSpeed;

    public double getAvgSpeed() {
        return this.avgSpeed;
    }

    public double getFlightMode() {
        return this.flightMode;
    }

    public double getMaxSpeed() {
        return this.maxSpeed;
    }

    public double getNetwork2G() {
        return this.network2G;
    }

    public double getNetwork3G() {
        return this.network3G;
    }

    public double getNetwork4G() {
        return this.network4G;
    }

    public double getNetworkWifi() {
        return this.networkWifi;
    }

    public double getNoCoverage() {
        return this.noCoverage;
    }

    /**
     * Setter names differ from the getters: set2Gpercent pairs with getNetwork2G, and
     * setWifipercent with getNetworkWifi.
     */
    public void set2Gpercent(double network2G) {
        this.network2G = network2G;
    }

    public void set3Gpercent(double network3G) {
        this.network3G = network3G;
    }

    public void set4Gpercent(double network4G) {
        this.network4G = network4G;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setFlightMode(double flightMode) {
        this.flightMode = flightMode;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setNoCoverage(double noCoverage) {
        this.noCoverage = noCoverage;
    }

    public void setWifipercent(double wifipecent) {
        this.networkWifi = wifipecent;
    }
}
