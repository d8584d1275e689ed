package com.quavelin.dao.Response;

import com.google.gson.annotations.SerializedName;

/** Answer of /dhpApp/client/save_data and scr_save_data. */
public class SaveDataResponse {
    @SerializedName("SUCCESS")
    private String success;
    @SerializedName("cpe_id")
    private String cpeId;
    @SerializedName("MESSAGE")
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getCpeId() {
        return cpeId;
    }

    public String getMessage() {
        return message;
    }
}
