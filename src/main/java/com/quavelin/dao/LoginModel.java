/*
 * Gson target for a login reply, mapping snake-case keys such as city_name and enggmobile_no onto
 * public String fields that stay null when a key is absent.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginModel {
    @SerializedName("error")
    @Expose
    public String error;
    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("city_name")
    @Expose
    public String cityName;
    @SerializedName("circle_short_code")
    @Expose
    public String circleShortCode;
    @SerializedName("circle_name")
    @Expose
    public String circleName;
    @SerializedName("enggmobile_no")
    @Expose
    public String enggmobileNo;
}
