package com.quavelin.dao.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of /dhpApp/client/ssid_passwd: the DHP Wi-Fi of the SR. */
public class GETSSIDResponse {
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private List<Wifi> result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Wifi> getResult() {
        return result;
    }

    public static class Wifi {
        @SerializedName("ssid")
        private String ssid;
        @SerializedName("passwd")
        private String passwd;

        public String getSsid() {
            return ssid;
        }

        public String getPasswd() {
            return passwd;
        }
    }
}
