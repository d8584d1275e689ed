package com.quavelin.dao.Response;

import com.google.gson.annotations.SerializedName;

/** Answer of /dhpApp/client/check: the line parameters as one comma-separated string. */
public class GetDslidDetailResponse {
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("dhpParams")
    private String dhpParams;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDhpParams() {
        return dhpParams;
    }
}
