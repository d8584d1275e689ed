/*
 * Plain holder of two int values, both 0 until set; its package-private fields can also be reached
 * directly within com.quavelin.dao.
 */
package com.quavelin.dao;

public class LowIR {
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
