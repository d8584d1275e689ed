package com.mitalor.sdk.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * consumeSpoApi's answer for role sales: the gateway's status and the GetMobilityData sites.
 */
public class MainSalesResult {

    private BaseResponse.Status status;
    private Result result;

    public BaseResponse.Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("GetMobilityDataResultResult")
        private List<GetMobilityDataResultResult> getMobilityDataResultResult;

        public List<GetMobilityDataResultResult> getGetMobilityDataResultResult() {
            return getMobilityDataResultResult;
        }
    }
}
