/*
 * Gson target for an OTP reply, reading the keys opt and success as public strings.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenerateOtpModel {
    @SerializedName("opt")
    @Expose
    public String opt;
    @SerializedName("success")
    @Expose
    public String success;
}
