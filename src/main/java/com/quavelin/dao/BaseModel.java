/*
 * Gson response holder whose status may arrive under either a lowercase or an uppercase key,
 * alongside SSID and PASSWORD string values.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseModel {

    @SerializedName("success")
    @Expose
    public String success;

    @SerializedName("SUCCESS")
    @Expose
    public String mSuccess;

    @Expose
    @SerializedName("SSID")
    public String sSID;
    @Expose
    @SerializedName("PASSWORD")
    public String pASSWORD;

    /**
     * Prefers the lowercase "success" value, falls back to "SUCCESS", and returns null when
     * neither key was present in the parsed JSON.
     */
    public String getSuccess() {
        if (success != null) {
            return success;
        } else {
            if (mSuccess != null) {
                return mSuccess;
            }
        }
        return null;
    }
}
