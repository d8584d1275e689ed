/*
 * Holds a parsed line status reply: Gson fills statusCode, message and a nested Data object from
 * the JSON keys statusCode, message and body, and Data maps each snake-case body key onto its own
 * String field. Two top-level fields have no Gson annotations: the power diagnostics step and the
 * fiberTransactionNo value. A Gson built to require @Expose skips both when reading and writing,
 * so code must set them after parsing. Every getter returns null for a key the reply left out, so
 * check getData() and each field before use.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FTTHModel {
    private GetRuleList.DiagnosticsSteps powerDiagnosticsRules;
    /**
     * Public and also wrapped by accessors, so a direct write bypasses setFiberTransactionNo but
     * still changes the value the getter returns.
     */
    public String fiberTransactionNo;
    /**
     * Boxed Integer, so a reply without statusCode leaves null here, and unboxing it into an int
     * without a check throws NullPointerException.
     */
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The reply key is body, not data; if this string and the reply disagree, Gson raises no error
     * and the field simply stays null.
     */
    @SerializedName("body")
    @Expose
    private Data data;

   /**
    * Returns null when the reply had no body object, so guard the result before calling any Data
    * getter.
    */
   public FTTHModel.Data getData() {
        return data;
    }

    public GetRuleList.DiagnosticsSteps getPowerDiagnosticsRules() {
        return powerDiagnosticsRules;
    }

    public void setPowerDiagnosticsRules(GetRuleList.DiagnosticsSteps powerDiagnosticsRules) {
        this.powerDiagnosticsRules = powerDiagnosticsRules;
    }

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

    public void setData(FTTHModel.Data data) {
        this.data = data;
    }

    /**
     * Inner, non-static class: Gson creates it while parsing, but code that builds one by hand
     * needs an enclosing instance, as in model.new Data(). Every field is a String, so readings
     * such as the received optical level arrive as text.
     */
    public class Data {
        /**
         * Gson matches keys exactly, including case and underscores, so a reply key spelled
         * differently from the annotation leaves its field null.
         */
        @SerializedName("ONT_Serial_No")
        @Expose
        private String oNTSerialNo;

        /**
         * Accessor names keep the field's lowercase first letter, as in getcPEFirmwareVersion,
         * getoNTModelNo and getvTAStatus, so callers must use that exact spelling.
         */
        public String getcPEFirmwareVersion() {
            return cPEFirmwareVersion;
        }

        public void setcPEFirmwareVersion(String cPEFirmwareVersion) {
            this.cPEFirmwareVersion = cPEFirmwareVersion;
        }

        public String getoNTFirmwareVersion() {
            return oNTFirmwareVersion;
        }

        public void setoNTFirmwareVersion(String oNTFirmwareVersion) {
            this.oNTFirmwareVersion = oNTFirmwareVersion;
        }

        /**
         * Some fields are declared after their accessors; declaration order has no effect on
         * parsing, since only the annotation strings decide which key fills which field.
         */
        @SerializedName("CPE_Firmware_Version")
        @Expose
        private String cPEFirmwareVersion;

        @SerializedName("ONT_Firmware_Version")
        @Expose
        private String oNTFirmwareVersion;

        public String getvTAStatus() {
            return vTAStatus;
        }

        public void setvTAStatus(String vTAStatus) {
            this.vTAStatus = vTAStatus;
        }


        @SerializedName("Customer_IP")
        @Expose
        private String customerIP;
        @SerializedName("VTA_Status")
        @Expose
        private String vTAStatus;

        public String getcPEType() {
            return cPEType;
        }

        public void setcPEType(String cPEType) {
            this.cPEType = cPEType;
        }

        @SerializedName("CPE_Type")
        @Expose
        private String cPEType;
        /**
         * A JSON number under this key still lands here in its text form, so comparing levels
         * means parsing to a number first and guarding against null or non-numeric text.
         */
        @SerializedName("Optical_Signal_Level_Rx")
        @Expose
        private String opticalSignalLevelRx;

        public String getcPEOnTMS() {
            return cPEOnTMS;
        }

        public void setcPEOnTMS(String cPEOnTMS) {
            this.cPEOnTMS = cPEOnTMS;
        }

        @SerializedName("CPE_On_TMS")
        @Expose
        private String cPEOnTMS;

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
        @SerializedName("Mass_Outage")
        @Expose
        private String massOutage;
        @SerializedName("LDAP_Plan_Remarks")
        @Expose
        private String lDAPPlanRemarks;

        public String getvTARemarks() {
            return vTARemarks;
        }

        public void setvTARemarks(String vTARemarks) {
            this.vTARemarks = vTARemarks;
        }

        @SerializedName("VTA_Remarks")
        @Expose
        private String vTARemarks;
        @SerializedName("CPE_MAC")
        @Expose
        private String cPEMAC;
        @SerializedName("Optical_Signal_Status")
        @Expose
        private String opticalSignalStatus;
        @SerializedName("warning")
        @Expose
        private String warning;
        /**
         * This key uses a lowercase remarks, unlike VTA_Remarks and LDAP_Plan_Remarks, and must
         * match the reply's spelling exactly.
         */
        @SerializedName("Mass_Outage_remarks")
        @Expose
        private String massOutageRemarks;
        @SerializedName("LDAP_Plan")
        @Expose
        private String lDAPPlan;
        @SerializedName("Last_Status_Change")
        @Expose
        private String lastStatusChange;

        /**
         * This key is Cpe_Vendor in mixed case, unlike the CPE_ prefix of the other device keys,
         * and must match the reply exactly.
         */
        @SerializedName("Cpe_Vendor")
        @Expose
        private String cpeVendor;

        public String getCpeVendor() {
            return cpeVendor;
        }

        public void setCpeVendor(String cpeVendor) {
            this.cpeVendor = cpeVendor;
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

        public String getMassOutage() {
            return massOutage;
        }

        public void setMassOutage(String massOutage) {
            this.massOutage = massOutage;
        }

        public String getlDAPPlanRemarks() {
            return lDAPPlanRemarks;
        }

        public void setlDAPPlanRemarks(String lDAPPlanRemarks) {
            this.lDAPPlanRemarks = lDAPPlanRemarks;
        }

        public String getcPEMAC() {
            return cPEMAC;
        }

        public void setcPEMAC(String cPEMAC) {
            this.cPEMAC = cPEMAC;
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

        public String getMassOutageRemarks() {
            return massOutageRemarks;
        }

        public void setMassOutageRemarks(String massOutageRemarks) {
            this.massOutageRemarks = massOutageRemarks;
        }

        public String getlDAPPlan() {
            return lDAPPlan;
        }

        public void setlDAPPlan(String lDAPPlan) {
            this.lDAPPlan = lDAPPlan;
        }

        /**
         * Returns the raw string with no date parsing, so the caller handles whatever format the
         * reply used.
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
