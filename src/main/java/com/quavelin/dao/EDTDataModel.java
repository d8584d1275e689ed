/*
 * Gson mapping of a diagnostics response: an integer statusCode, a message, and a payload under
 * the JSON key "body" that is held in the field data. Data carries line and device results as
 * strings, mostly in status and remarks pairs: mass outage, copper, modulation, SNR, data rate,
 * profile, version, VTA, expert, DSL link, bridge tap and CPE on TMS. Three members have no
 * @Expose: fiberTransactionNo on the outer class, and mode and diagnosticsRules on Data. A Gson
 * instance that requires @Expose leaves these for callers to set, which lets a caller attach a
 * GetRuleList.DiagnosticsSteps to the parsed result.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EDTDataModel {

    /**
     * Integer so that a missing statusCode stays null rather than 0; auto-unboxing that null
     * throws NullPointerException.
     */
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The JSON key "body" maps to a field named data, so getData() returns what the response calls
     * body. It is null when the key is absent.
     */
    @SerializedName("body")
    @Expose
    private Data data;
    private String fiberTransactionNo;

    public String getFiberTransactionNo() {
        return fiberTransactionNo;
    }

    public void setFiberTransactionNo(String fiberTransactionNo) {
        this.fiberTransactionNo = fiberTransactionNo;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }


    /**
     * Non-static inner class, so constructing one in code needs an EDTDataModel instance, as in
     * model.new Data().
     */
    public class Data {

        @SerializedName("Mass_Outage")
        @Expose
        private String massOutage;

        /**
         * Getters and setters are interleaved with the fields; Gson maps by field and annotation,
         * not by declaration order.
         */
        public String getRemarkCopperRecheck() {
            return remarkCopperRecheck;
        }

        public void setRemarkCopperRecheck(String remarkCopperRecheck) {
            this.remarkCopperRecheck = remarkCopperRecheck;
        }

        @SerializedName("remark_copper_recheck")
        @Expose
        private String remarkCopperRecheck;
        /**
         * The key is the all-lowercase "bridgetap", mapped to the camel-case field bridgeTap.
         */
        @SerializedName("bridgetap")
        @Expose
        private String bridgeTap;

        public String getCopperStatus() {
            return copperStatus;
        }

        public void setCopperStatus(String copperStatus) {
            this.copperStatus = copperStatus;
        }

        @SerializedName("copper_status")
        @Expose
        private String copperStatus;

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        private String mode;

        public String getWarning() {
            return warning;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        @SerializedName("warning")
        @Expose
        private String warning;


        public String getCpeOnTms() {
            return cpeOnTms;
        }

        public void setCpeOnTms(String cpeOnTms) {
            this.cpeOnTms = cpeOnTms;
        }

        /**
         * CPE_On_TMS maps to cpeOnTms, which is accessed through getCpeOnTms and setCpeOnTms.
         */
        @SerializedName("CPE_On_TMS")
        @Expose
        private String cpeOnTms;

        public String getBridgeTap() {
            return bridgeTap;
        }

        public void setBridgeTap(String bridgeTap) {
            this.bridgeTap = bridgeTap;
        }

        /**
         * Rule steps attached to this result rather than read from the response. Like mode it is
         * unannotated, so it stays null until setDiagnosticsRules runs; its accessors sit at the
         * end of the class.
         */
        private GetRuleList.DiagnosticsSteps diagnosticsRules;

        public String getModulationStatus() {
            return modulationStatus;
        }

        public void setModulationStatus(String modulationStatus) {
            this.modulationStatus = modulationStatus;
        }

        /**
         * modulation, modulation_status and modulation_remarks arrive as three separate keys. All
         * are Strings, so any numeric value is kept as text.
         */
        @SerializedName("modulation_status")
        @Expose
        private String modulationStatus;

        public String getDataRate() {
            return dataRate;
        }

        public void setDataRate(String dataRate) {
            this.dataRate = dataRate;
        }

        /**
         * data_rate is held as a String. Comparing it numerically needs parsing, and
         * Integer.parseInt throws NumberFormatException on non-numeric text.
         */
        @SerializedName("data_rate")
        @Expose
        private String dataRate;

        public String getModulation() {
            return modulation;
        }

        public void setModulation(String modulation) {
            this.modulation = modulation;
        }

        @SerializedName("modulation")
        @Expose
        private String modulation;

        public String getModulationRemarks() {
            return modulationRemarks;
        }

        public void setModulationRemarks(String modulationRemarks) {
            this.modulationRemarks = modulationRemarks;
        }

        @SerializedName("modulation_remarks")
        @Expose
        private String modulationRemarks;

        public String getSnrParameter() {
            return snrParameter;
        }

        public void setSnrParameter(String snrParameter) {
            this.snrParameter = snrParameter;
        }

        /**
         * snr_parameter and snr_parameter_status are likewise kept as Strings.
         */
        @SerializedName("snr_parameter")
        @Expose
        private String snrParameter;

        public String getDataRateStatus() {
            return dataRateStatus;
        }

        public void setDataRateStatus(String dataRateStatus) {
            this.dataRateStatus = dataRateStatus;
        }

        public String getSnrParameterStatus() {
            return snrParameterStatus;
        }

        public void setSnrParameterStatus(String snrParameterStatus) {
            this.snrParameterStatus = snrParameterStatus;
        }

        @SerializedName("data_rate_status")
        @Expose
        private String dataRateStatus;
        @SerializedName("snr_parameter_status")
        @Expose
        private String snrParameterStatus;

        public String getCopperConclusion() {
            return copperConclusion;
        }

        public void setCopperConclusion(String copperConclusion) {
            this.copperConclusion = copperConclusion;
        }

        /**
         * copper_conclusion sits beside copper_status and remark_copper_recheck as a third
         * copper-related key.
         */
        @SerializedName("copper_conclusion")
        @Expose
        private String copperConclusion;

        /**
         * The accessor names keep the field's lowercase-v prefix (getvTAStatus and setvTAStatus),
         * matching the field vTAStatus that maps to the key VTA_Status.
         */
        public String getvTAStatus() {
            return vTAStatus;
        }

        public void setvTAStatus(String vTAStatus) {
            this.vTAStatus = vTAStatus;
        }

        @SerializedName("VTA_Status")
        @Expose
        private String vTAStatus;

        public String getResync() {
            return resync;
        }

        public void setResync(String resync) {
            this.resync = resync;
        }

        @SerializedName("resync")
        @Expose
        private String resync;

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        @SerializedName("profile")
        @Expose
        private String profile;

        public String getNewVersion() {
            return newVersion;
        }

        public void setNewVersion(String newVersion) {
            this.newVersion = newVersion;
        }

        /**
         * version, new_version and cpe_fw_version are separate string keys, so comparing them as
         * versions needs parsing; plain String comparison is lexical, and "10" sorts before "9".
         */
        @SerializedName("new_version")
        @Expose
        private String newVersion;

        public String getExpertRemarks() {
            return expertRemarks;
        }

        public void setExpertRemarks(String expertRemarks) {
            this.expertRemarks = expertRemarks;
        }

        @SerializedName("expert_remarks")
        @Expose
        private String expertRemarks;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @SerializedName("version")
        @Expose
        private String version;

        public String getProfileStatus() {
            return profileStatus;
        }

        public void setProfileStatus(String profileStatus) {
            this.profileStatus = profileStatus;
        }

        @SerializedName("profile_status")
        @Expose
        private String profileStatus;

        public String getCpeFwVersion() {
            return cpeFwVersion;
        }

        public void setCpeFwVersion(String cpeFwVersion) {
            this.cpeFwVersion = cpeFwVersion;
        }

        @SerializedName("cpe_fw_version")
        @Expose
        private String cpeFwVersion;

        public String getMassOutage() {
            return massOutage;
        }

        public void setMassOutage(String massOutage) {
            this.massOutage = massOutage;
        }

        public String getExpertStatus() {
            return expertStatus;
        }

        public void setExpertStatus(String expertStatus) {
            this.expertStatus = expertStatus;
        }

        @SerializedName("expert_status")
        @Expose
        private String expertStatus;

        public String getMassOutageRemarks() {
            return massOutageRemarks;
        }

        public void setMassOutageRemarks(String massOutageRemarks) {
            this.massOutageRemarks = massOutageRemarks;
        }

        /**
         * Mass_Outage_remarks pairs with the Mass_Outage value stored in massOutage.
         */
        @SerializedName("Mass_Outage_remarks")
        @Expose
        private String massOutageRemarks;

        public String getvTARemarks() {
            return vTARemarks;
        }

        public void setvTARemarks(String vTARemarks) {
            this.vTARemarks = vTARemarks;
        }

        /**
         * VTA_remarks pairs with VTA_Status and uses the same lowercase-v accessor naming.
         */
        @SerializedName("VTA_remarks")
        @Expose
        private String vTARemarks;

        public String getDslLinksTatus() {
            return dslLinksTatus;
        }

        public void setDslLinksTatus(String dslLinksTatus) {
            this.dslLinksTatus = dslLinksTatus;
        }

        @SerializedName("dsl_links_tatus")
        @Expose
        private String dslLinksTatus;

        /**
         * Returns the steps attached through setDiagnosticsRules, or null if none were attached.
         */
        public GetRuleList.DiagnosticsSteps getDiagnosticsRules() {
            return diagnosticsRules;
        }

        public void setDiagnosticsRules(GetRuleList.DiagnosticsSteps diagnosticsRules) {
            this.diagnosticsRules = diagnosticsRules;
        }
    }

}
