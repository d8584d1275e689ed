package com.quavelin.dao.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of /dhpApp/client/resolution: the resolutions an engineer can record. */
public class ResolutionResponse {
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private List<String> result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getResult() {
        return result;
    }
}
