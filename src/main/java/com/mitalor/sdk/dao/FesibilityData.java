package com.mitalor.sdk.dao;

/**
 * The request SPOSDK encrypts for the gateway, serialised by Gson under the field names (fields
 * left null are not sent).
 */
public class FesibilityData {

    private String appVersion, application, deviceId, method, userAgent, userIdentifier, endPointUrl,
            authflag, token, orderId, appId, role, otpToken, otp;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setEndPointUrl(String endPointUrl) {
        this.endPointUrl = endPointUrl;
    }

    public void setAuthflag(String authflag) {
        this.authflag = authflag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setOtpToken(String otpToken) {
        this.otpToken = otpToken;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
