/*
 * Holds diagnostic step definitions for copper-line faults, grouped by fault type. The MDF issue
 * and open pair each hold a single GetRuleList.DiagnosticsSteps, while low IR, short pair and
 * taking ground each hold a list of them. DiagnosticsRules embeds one of these as its copper rule
 * set.
 */
package com.quavelin.dao;

import java.util.ArrayList;

public class CopperData {

    /**
     * A single step rather than a list, unlike lowIR and the other list-valued groups; it is null
     * until its setter runs.
     */
    private GetRuleList.DiagnosticsSteps issueInMDF;
    private GetRuleList.DiagnosticsSteps copperPairOpen;
    private ArrayList<GetRuleList.DiagnosticsSteps> lowIR;
    private ArrayList<GetRuleList.DiagnosticsSteps> copperPairShort;
    private ArrayList<GetRuleList.DiagnosticsSteps> copperTakingGround;

    public GetRuleList.DiagnosticsSteps getIssueInMDF() {
        return issueInMDF;
    }

    public void setIssueInMDF(GetRuleList.DiagnosticsSteps issueInMDF) {
        this.issueInMDF = issueInMDF;
    }

    public GetRuleList.DiagnosticsSteps getCopperPairOpen() {
        return copperPairOpen;
    }

    public void setCopperPairOpen(GetRuleList.DiagnosticsSteps copperPairOpen) {
        this.copperPairOpen = copperPairOpen;
    }

    public ArrayList<GetRuleList.DiagnosticsSteps> getLowIR() {
        return lowIR;
    }

    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * getLowIR; the same holds for the other list setters.
     */
    public void setLowIR(ArrayList<GetRuleList.DiagnosticsSteps> lowIR) {
        this.lowIR = lowIR;
    }

    public ArrayList<GetRuleList.DiagnosticsSteps> getCopperPairShort() {
        return copperPairShort;
    }

    public void setCopperPairShort(ArrayList<GetRuleList.DiagnosticsSteps> copperPairShort) {
        this.copperPairShort = copperPairShort;
    }

    public ArrayList<GetRuleList.DiagnosticsSteps> getCopperTakingGround() {
        return copperTakingGround;
    }

    public void setCopperTakingGround(ArrayList<GetRuleList.DiagnosticsSteps> copperTakingGround) {
        this.copperTakingGround = copperTakingGround;
    }
}
