/*
 * Holds a list of diagnostic steps that Gson reads from the diagnosticRules key. Each
 * DiagnosticsSteps carries its own stepId plus the ids of the steps to take on success and on
 * failure. Entries therefore link to each other by id value, not by list position.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetRuleList {
    @SerializedName("diagnosticRules")
    @Expose
    private List<DiagnosticsSteps> diagnosticRules = null;

    public List<DiagnosticsSteps> getDiagnosticRules() {
        return diagnosticRules;
    }

    public void setDiagnosticRules(List<DiagnosticsSteps> diagnosticRules) {
        this.diagnosticRules = diagnosticRules;
    }


    public class DiagnosticsSteps {
        @SerializedName("stepId")
        @Expose
        private int stepId;
        @SerializedName("step")
        @Expose
        private String step;
        @SerializedName("successStepId")
        @Expose
        private int successStepId;
        @SerializedName("failureStepId")
        @Expose
        private int failureStepId;
        private CopperNextStep nextStepId;

        public int getStepId() {
            return stepId;
        }

        public void setStepId(int stepId) {
            this.stepId = stepId;
        }

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public int getSuccessStepId() {
            return successStepId;
        }

        public void setSuccessStepId(int successStepId) {
            this.successStepId = successStepId;
        }

        public int getFailureStepId() {
            return failureStepId;
        }

        public void setFailureStepId(int failureStepId) {
            this.failureStepId = failureStepId;
        }

        public CopperNextStep getNextStepId() {
            return nextStepId;
        }

        public void setNextStepId(CopperNextStep nextStepId) {
            this.nextStepId = nextStepId;
        }
    }
}
