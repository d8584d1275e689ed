package com.mitalor.sdk.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * consumeSpoApi's answer for role Network: the gateway's status and the GetFeasibilityData sites.
 */
public class ResponseData {

    private BaseResponse.Status status;
    private NetworkUserData networkUserData;

    public BaseResponse.Status getStatus() {
        return status;
    }

    public NetworkUserData getNetworkUserData() {
        return networkUserData;
    }

    public static class NetworkUserData {
        @SerializedName("GetMobilityDataResultResult")
        private List<GetFeasibilityDataResult> getMobilityDataResultResult;

        public List<GetFeasibilityDataResult> getGetMobilityDataResultResult() {
            return getMobilityDataResultResult;
        }
    }
}
