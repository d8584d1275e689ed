package com.quavelin.dao.Response;

import com.google.gson.annotations.SerializedName;

/** Answer of /dhpApp/client/rtn: the telephone number (RTN) of a DSL id. */
public class RTNResponse {
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("RTN")
    private String rtn;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getRtn() {
        return rtn;
    }
}
