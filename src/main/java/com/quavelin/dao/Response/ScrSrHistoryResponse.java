package com.quavelin.dao.Response;

import com.google.gson.annotations.SerializedName;
import com.quavelin.dao.HistoryDetailModel;

import java.util.List;

/** Answer of /dhpApp/client/scr_sr_history and scr_sr_search: the engineer's service completions. */
public class ScrSrHistoryResponse {
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private List<HistoryDetailModel> result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<HistoryDetailModel> getResult() {
        return result;
    }
}
