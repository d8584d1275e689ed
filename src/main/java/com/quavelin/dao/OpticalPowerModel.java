/*
 * Holds a parsed optical power reply: Gson fills statusCode, message and a nested Data object from
 * the JSON keys statusCode, message and body. Data reads a subset of the same snake-case keys as
 * FTTHModel.Data. Here the power diagnostics step sits inside Data, not at the top level, and has
 * no Gson annotations. Under a Gson that requires @Expose, it stays null until set through
 * Data.setPowerDiagnosticsRules. Getters return null for any key the reply omitted.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpticalPowerModel {
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Bound to the body key; a mismatch between this string and the reply leaves data null with no
     * parsing error.
     */
    @SerializedName("body")
    @Expose
    private Data data;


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

    /**
     * Null when the reply carried no body, so guard it before reading any optical field.
     */
    public OpticalPowerModel.Data getData() {
        return data;
    }

    public void setData(OpticalPowerModel.Data data) {
        this.data = data;
    }

    /**
     * Inner, non-static class, so building one outside parsing needs an enclosing instance, as in
     * model.new Data(); Gson creates it itself while parsing.
     */
    public class Data {
        /**
         * Keys match exactly by case and underscore, so a reply key spelled differently leaves its
         * field null instead of failing.
         */
        @SerializedName("ONT_Serial_No")
        @Expose
        private String oNTSerialNo;

        /**
         * As in FTTHModel.Data, accessor names keep the lowercase first letter, as in
         * getoNTFirmwareVersion and getfTTHLineStatus.
         */
        public String getoNTFirmwareVersion() {
            return oNTFirmwareVersion;
        }

        public void setoNTFirmwareVersion(String oNTFirmwareVersion) {
            this.oNTFirmwareVersion = oNTFirmwareVersion;
        }

        @SerializedName("ONT_Firmware_Version")
        @Expose
        private String oNTFirmwareVersion;

        @SerializedName("Customer_IP")
        @Expose
        private String customerIP;
        /**
         * The received level is kept as text even when the reply sends a JSON number, so numeric
         * checks must parse it and handle null or non-numeric values.
         */
        @SerializedName("Optical_Signal_Level_Rx")
        @Expose
        private String opticalSignalLevelRx;
        @SerializedName("profile")
        @Expose
        private String profile;
        @SerializedName("Connection_type")
        @Expose
        private String connectionType;
        @SerializedName("profile_status")
        @Expose
        private String profileStatus;
        @SerializedName("ONT_Model_No")
        @Expose
        private String oNTModelNo;
        @SerializedName("FTTH_Line_Status")
        @Expose
        private String fTTHLineStatus;
        @SerializedName("LDAP_Plan_Remarks")
        @Expose
        private String lDAPPlanRemarks;
        @SerializedName("Optical_Signal_Status")
        @Expose
        private String opticalSignalStatus;
        @SerializedName("warning")
        @Expose
        private String warning;
        @SerializedName("LDAP_Plan")
        @Expose
        private String lDAPPlan;
        @SerializedName("Last_Status_Change")
        @Expose
        private String lastStatusChange;


        /**
         * Attached to each Data object rather than to the model, so each parsed body carries its
         * own step reference, which is null until set.
         */
        private GetRuleList.DiagnosticsSteps powerDiagnosticsRules;

        public GetRuleList.DiagnosticsSteps getPowerDiagnosticsRules() {
            return powerDiagnosticsRules;
        }
        public void setPowerDiagnosticsRules(GetRuleList.DiagnosticsSteps powerDiagnosticsRules) {
            this.powerDiagnosticsRules = powerDiagnosticsRules;
        }

        public String getCustomerIP() {
            return customerIP;
        }

        public void setCustomerIP(String customerIP) {
            this.customerIP = customerIP;
        }

        public String getOpticalSignalLevelRx() {
            return opticalSignalLevelRx;
        }

        public void setOpticalSignalLevelRx(String opticalSignalLevelRx) {
            this.opticalSignalLevelRx = opticalSignalLevelRx;
        }

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public String getConnectionType() {
            return connectionType;
        }

        public void setConnectionType(String connectionType) {
            this.connectionType = connectionType;
        }

        public String getProfileStatus() {
            return profileStatus;
        }

        public void setProfileStatus(String profileStatus) {
            this.profileStatus = profileStatus;
        }

        public String getoNTModelNo() {
            return oNTModelNo;
        }

        public void setoNTModelNo(String oNTModelNo) {
            this.oNTModelNo = oNTModelNo;
        }

        public String getfTTHLineStatus() {
            return fTTHLineStatus;
        }

        public void setfTTHLineStatus(String fTTHLineStatus) {
            this.fTTHLineStatus = fTTHLineStatus;
        }



        public String getlDAPPlanRemarks() {
            return lDAPPlanRemarks;
        }

        public void setlDAPPlanRemarks(String lDAPPlanRemarks) {
            this.lDAPPlanRemarks = lDAPPlanRemarks;
        }


        public String getOpticalSignalStatus() {
            return opticalSignalStatus;
        }

        public void setOpticalSignalStatus(String opticalSignalStatus) {
            this.opticalSignalStatus = opticalSignalStatus;
        }

        public String getWarning() {
            return warning;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        public String getlDAPPlan() {
            return lDAPPlan;
        }

        public void setlDAPPlan(String lDAPPlan) {
            this.lDAPPlan = lDAPPlan;
        }

        /**
         * Returns the raw string with no date parsing.
         */
        public String getLastStatusChange() {
            return lastStatusChange;
        }

        public void setLastStatusChange(String lastStatusChange) {
            this.lastStatusChange = lastStatusChange;
        }

        public String getoNTSerialNo() {
            return oNTSerialNo;
        }

        public void setoNTSerialNo(String oNTSerialNo) {
            this.oNTSerialNo = oNTSerialNo;
        }

    }
}
