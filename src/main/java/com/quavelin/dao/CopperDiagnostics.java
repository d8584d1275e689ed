/*
 * Wraps a list of CopperDiagnosticsRules; the list is null until setmCopperDiagnosticsRules is
 * called.
 */
package com.quavelin.dao;

import java.util.ArrayList;

public class CopperDiagnostics {
    ArrayList<CopperDiagnosticsRules> mCopperDiagnosticsRules;

    public ArrayList<CopperDiagnosticsRules> getmCopperDiagnosticsRules() {
        return mCopperDiagnosticsRules;
    }

    public void setmCopperDiagnosticsRules(ArrayList<CopperDiagnosticsRules> mCopperDiagnosticsRules) {
        this.mCopperDiagnosticsRules = mCopperDiagnosticsRules;
    }
}
