package com.quavelin.dao;

import java.util.ArrayList;

/** One copper conclusion and its steps (element of CopperDiagnostics). */
public class CopperDiagnosticsRules {
    private String conclusion;
    private ArrayList<GetRuleList.DiagnosticsSteps> steps;

    public String getConclusion() {
        return conclusion;
    }

    public ArrayList<GetRuleList.DiagnosticsSteps> getSteps() {
        return steps;
    }
}
