/*
 * Top-level container of diagnostic step definitions. It holds list-valued groups for bridge tap,
 * low data rate and SNR, plus a CopperData object that carries the copper fault groups. Every
 * element is a GetRuleList.DiagnosticsSteps, and no field carries Gson annotations.
 */
package com.quavelin.dao;

import java.util.ArrayList;

public class DiagnosticsRules {

    private ArrayList<GetRuleList.DiagnosticsSteps> bridgeTap;
    private ArrayList<GetRuleList.DiagnosticsSteps> lowDataRate;
    private ArrayList<GetRuleList.DiagnosticsSteps> SNR;
    /**
     * Copper steps are nested one level down, so they are reached as getCopperDiagnosticRules()
     * followed by, for example, getLowIR(); the field is null until set.
     */
    private CopperData copperDiagnosticRules;

    public ArrayList<GetRuleList.DiagnosticsSteps> getBridgeTap() {
        return bridgeTap;
    }

    public void setBridgeTap(ArrayList<GetRuleList.DiagnosticsSteps> bridgeTap) {
        this.bridgeTap = bridgeTap;
    }

    public ArrayList<GetRuleList.DiagnosticsSteps> getLowDataRate() {
        return lowDataRate;
    }

    public void setLowDataRate(ArrayList<GetRuleList.DiagnosticsSteps> lowDataRate) {
        this.lowDataRate = lowDataRate;
    }

    public ArrayList<GetRuleList.DiagnosticsSteps> getSNR() {
        return SNR;
    }

    public void setSNR(ArrayList<GetRuleList.DiagnosticsSteps> SNR) {
        this.SNR = SNR;
    }

    public CopperData getCopperDiagnosticRules() {
        return copperDiagnosticRules;
    }

    public void setCopperDiagnosticRules(CopperData copperDiagnosticRules) {
        this.copperDiagnosticRules = copperDiagnosticRules;
    }
}
