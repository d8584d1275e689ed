/*
 * Plain holder of five int values, one for each copper outcome: open pair, short pair, low IR,
 * taking ground and no issue. It has no Gson annotations and no logic, and each value starts at 0
 * until its setter runs.
 */
package com.quavelin.dao;

public class CopperNextStep {
    /**
     * Package-private, so other classes in com.quavelin.dao can read and write these without the
     * setters.
     */
    int copperPairOpen;
    /**
     * The remaining fields share copperPairOpen's package-private access.
     */
    int copperPairShort;
    int lowIR;
    int copperTakingGround;
    int noIssueInCopper;

    public int getCopperPairOpen() {
        return copperPairOpen;
    }

    public void setCopperPairOpen(int copperPairOpen) {
        this.copperPairOpen = copperPairOpen;
    }

    public int getCopperPairShort() {
        return copperPairShort;
    }

    public void setCopperPairShort(int copperPairShort) {
        this.copperPairShort = copperPairShort;
    }

    public int getLowIR() {
        return lowIR;
    }

    public void setLowIR(int lowIR) {
        this.lowIR = lowIR;
    }

    public int getCopperTakingGround() {
        return copperTakingGround;
    }

    public void setCopperTakingGround(int copperTakingGround) {
        this.copperTakingGround = copperTakingGround;
    }

    /**
     * Being an int, an unset value reads as 0, which cannot be told apart from an explicit 0.
     */
    public int getNoIssueInCopper() {
        return noIssueInCopper;
    }

    public void setNoIssueInCopper(int noIssueInCopper) {
        this.noIssueInCopper = noIssueInCopper;
    }
}
