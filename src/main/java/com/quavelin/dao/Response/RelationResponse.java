package com.quavelin.dao.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of /dhpApp/client/relation: the relations of the person met to the customer. */
public class RelationResponse {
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
