/*
 * Gson mapping of a copper health-check response: an integer statusCode, a message, and a body
 * object. The body holds status and remark strings for the bridge, line-length and copper checks,
 * plus a warning. Outer and inner fields are filled from the JSON keys named in @SerializedName,
 * and callers reach the results through getBody() and then Body's getters.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CopperHealthCheckModel {

    /**
     * Integer rather than int, so a response without statusCode leaves it null instead of 0;
     * unboxing that null into an int throws NullPointerException.
     */
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the JSON has no "body" key, so callers must check it before reading any Body
     * field.
     */
    @SerializedName("body")
    @Expose
    private Body body;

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

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }


    /**
     * Non-static inner class: code that builds a Body by hand needs an enclosing instance, as in
     * model.new Body().
     */
    public class Body {

        @SerializedName("bridgeRemarks")
        @Expose
        private String bridgeRemarks;

        /**
         * These accessors sit above their field; declaration order has no effect on how Gson maps
         * the keys.
         */
        public String getLineLengthStatus() {
            return lineLengthStatus;
        }

        public void setLineLengthStatus(String lineLengthStatus) {
            this.lineLengthStatus = lineLengthStatus;
        }

        @SerializedName("lineLengthStatus")
        @Expose
        private String lineLengthStatus;
        @SerializedName("bridgeStatus")
        @Expose
        private String bridgeStatus;
        @SerializedName("lineLengthRemarks")
        @Expose
        private String lineLengthRemarks;
        @SerializedName("copperRemarks")
        @Expose
        private String copperRemarks;
        /**
         * Warning text kept apart from the three status/remark pairs; it is null when the key is
         * absent.
         */
        @SerializedName("warning")
        @Expose
        private String warning;
        /**
         * Each check arrives as a separate status key and remarks key, for example copperStatus
         * with copperRemarks and bridgeStatus with bridgeRemarks.
         */
        @SerializedName("copperStatus")
        @Expose
        private String copperStatus;

        public String getCopperStatus() {
            return copperStatus;
        }

        public void setCopperStatus(String copperStatus) {
            this.copperStatus = copperStatus;
        }

        public String getCopperRemarks() {
            return copperRemarks;
        }

        public void setCopperRemarks(String copperRemarks) {
            this.copperRemarks = copperRemarks;
        }

        public String getWarning() {
            return warning;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        public String getBridgeRemarks() {
            return bridgeRemarks;
        }

        public void setBridgeRemarks(String bridgeRemarks) {
            this.bridgeRemarks = bridgeRemarks;
        }

        public String getBridgeStatus() {
            return bridgeStatus;
        }

        public void setBridgeStatus(String bridgeStatus) {
            this.bridgeStatus = bridgeStatus;
        }

        public String getLineLengthRemarks() {
            return lineLengthRemarks;
        }

        public void setLineLengthRemarks(String lineLengthRemarks) {
            this.lineLengthRemarks = lineLengthRemarks;
        }

    }

}
