package com.quavelin.dao;

import com.google.gson.annotations.SerializedName;

/** Answer of /dhpApp/client/get_data: the DSL id of the line behind the caller's public IP. */
public class DslidModel {
    @SerializedName("statusCode")
    private Integer statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private Result result;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("DSLID")
        private String DSLID;

        public String getDSLID() {
            return DSLID;
        }
    }
}
