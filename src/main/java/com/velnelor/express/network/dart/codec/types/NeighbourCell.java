/*
 * Mutable holder for one neighbouring cell's measurements, filled through setters: a string cell
 * id, LAC, PCI, signal strength, RSRP and RSRQ. Ints that are never set stay 0, and the id stays
 * null.
 */
package com.velnelor.express.network.dart.codec.types;

public class NeighbourCell {
    /**
     * Each int is stored exactly as given; no range or unit is enforced.
     */
    private int lac;
    private int pci;
    private int signalStrength;
    private int rsrp;
    private int rsrq;
    private String cellId;

    public String getCellId() {
        return cellId;
    }

    public int getLac() {
        return lac;
    }

    public int getPci() {
        return pci;
    }

    // No separate PSC is stored; the LAC value is returned.
    public int getPsc() {
        return lac;
    }

    public int getRsrp() {
        return rsrp;
    }

    public int getRsrq() {
        return rsrq;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    // The PSC is not stored.
    public void setPsc(int psc) {
    }

    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }
}
