/*
 * Mutable holder for one snapshot of radio, cell, carrier, position and battery readings, filled
 * field by field through setters and read back through matching getters. No method validates,
 * converts or combines values; each setter stores its argument as given and each getter returns
 * the field. Integer readings default to 0 and text readings to null until set, so an unset
 * integer cannot be told apart from a reading of 0.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import com.velnelor.express.network.dart.codec.types.NeighbourCell;

import java.util.List;

public class RadioModel {
    /**
     * Types are mixed within the same family: lac is an int while threegLac and tac are strings,
     * and lteRsrp and lteRsrq are ints while lteRssnr is a string, so the string fields must be
     * parsed before any numeric comparison.
     */
    private int signalBars;
    private int evdoEcio;
    private int signalStrength;
    private int batteryLevel;
    private String ratType;
    private String carrier;
    private String siteId;
    private String sector;
    private String siteType;
    /**
     * Written by both setLongitude and setCellLongitude; whichever runs last wins.
     */
    private String longitude;
    /**
     * Written by both setLatitude and setCellLatitude; whichever runs last wins.
     */
    private String latitude;
    private String siteName;
    private String carrierName;
    private String cgi;
    private int lac;
    private String mnc;
    private String mcc;
    private int lteRsrp;
    private String tac;
    private String cellId;
    private String connNetwork;
    private String bsc;
    private String threegLac;
    private int rxQuality;
    private String ecno;
    private String lteRssnr;
    private int lteRsrq;
    private String signalInfo;
    private String neighboursCell;
    /**
     * Holds the caller's list reference as is, and the getter returns that same list, so changes
     * made by either side are seen by both. It is kept separately from the neighboursCell string,
     * and neither is derived from the other.
     */
    private List<NeighbourCell> neighCellList;
    private String signalStrengthGuide;
    private String techType;
    private String pci;
    private String rnc;
    private String lastMccMnc;


    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getBsc() {
        return bsc;
    }

    /**
     * The accessor pair uses the upper-case name CGI while the field is cgi.
     */
    public String getCGI() {
        return this.cgi;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getCellId() {
        return cellId;
    }

    public String getConnNetwork() {
        return connNetwork;
    }

    public String getECNO() {
        return ecno;
    }

    public int getEvdoECIO() {
        return evdoEcio;
    }

    public int getLac() {
        return lac;
    }

    public String getLastMccMnc() {
        return lastMccMnc;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getLteRsrp() {
        return lteRsrp;
    }

    public int getLteRsrq() {
        return lteRsrq;
    }

    public String getLteRssnr() {
        return lteRssnr;
    }

    /**
     * Codes are kept as strings; lastMccMnc is a separate value set through setLastMccMnc, not
     * built from mcc and mnc.
     */
    public String getMCC() {
        return mcc;
    }

    public String getMNC() {
        return mnc;
    }

    public List<NeighbourCell> getNeighCellList() {
        return neighCellList;
    }

    public String getNeighboursCell() {
        return neighboursCell;
    }

    public String getPci() {
        return pci;
    }

    public String getRatType() {
        return ratType;
    }

    public String getRnc() {
        return rnc;
    }

    public int getRxQuality() {
        return rxQuality;
    }

    public String getSector() {
        return sector;
    }

    public int getSignalBars() {
        return signalBars;
    }

    public String getSignalInfo() {
        return signalInfo;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public String getSignalStrengthGuide() {
        return signalStrengthGuide;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteType() {
        return siteType;
    }

    public String getTac() {
        return tac;
    }

    public String getTechType() {
        return techType;
    }

    public String getThreegLac() {
        return threegLac;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBsc(String bsc) {
        this.bsc = bsc;
    }

    public void setCGI(String cgi) {
        this.cgi = cgi;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    /**
     * Writes the same latitude field as setLatitude; there is no separate cell position.
     */
    public void setCellLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Writes the same longitude field as setLongitude; there is no separate cell position.
     */
    public void setCellLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The setter is named setConNetwork while the getter is getConnNetwork; both use connNetwork.
     */
    public void setConNetwork(String connNetwork) {
        this.connNetwork = connNetwork;
    }

    public void setECNO(String eCNO) {
        this.ecno = eCNO;
    }

    public void setEvdoECIO(int evdoecio) {
        this.evdoEcio = evdoecio;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setLastLteRsrp(int lastLteRsrp) {
    }

    public void setLastMccMnc(String lastMccMnc) {
        this.lastMccMnc = lastMccMnc;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLteRsrp(int lteRsrp) {
        this.lteRsrp = lteRsrp;
    }

    public void setLteRsrq(int lteRsrq) {
        this.lteRsrq = lteRsrq;
    }

    public void setLteRssnr(String lteRssnr) {
        this.lteRssnr = lteRssnr;
    }

    public void setMCC(String mcc) {
        this.mcc = mcc;
    }

    public void setMNC(String mnc) {
        this.mnc = mnc;
    }

    public void setNeighCellList(List<NeighbourCell> neighCellList) {
        this.neighCellList = neighCellList;
    }

    public void setNeighboursCell(String neighboursCell) {
        this.neighboursCell = neighboursCell;
    }

    public void setPci(String pci) {
        this.pci = pci;
    }

    public void setRatType(String ratType) {
        this.ratType = ratType;
    }

    public void setRnc(String rnc) {
        this.rnc = rnc;
    }

    public void setRxQuality(int rxQuality) {
        this.rxQuality = rxQuality;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public void setSignalBars(int signalBars) {
        this.signalBars = signalBars;
    }

    public void setSignalInfo(String signalInfo) {
        this.signalInfo = signalInfo;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setSignalStrengthGuide(String signalStrengthGuide) {
        this.signalStrengthGuide = signalStrengthGuide;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public void setTechType(String techType) {
        this.techType = techType;
    }

    public void setThreegLac(String threegLac) {
        this.threegLac = threegLac;
    }
}
