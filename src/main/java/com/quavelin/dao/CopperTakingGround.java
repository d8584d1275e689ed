/*
 * Holds two int values, issueInCopper and lowIR, both 0 until set; being package-private, they are
 * also reachable without the accessors.
 */
package com.quavelin.dao;

public class CopperTakingGround {
    int issueInCopper;
    int lowIR;

    public int getIssueInCopper() {
        return issueInCopper;
    }

    public void setIssueInCopper(int issueInCopper) {
        this.issueInCopper = issueInCopper;
    }

    public int getLowIR() {
        return lowIR;
    }

    public void setLowIR(int lowIR) {
        this.lowIR = lowIR;
    }


}
