/*
 * Gson target for a save reply, reading the upper-case keys SUCCESS and MESSAGE and the lower-case
 * cpe_id as strings.
 */
package com.quavelin.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScrSaveModel {
    @SerializedName("SUCCESS")
    @Expose
    public String success;
    @SerializedName("cpe_id")
    @Expose
    public String cpeId;
    @SerializedName("MESSAGE")
    @Expose
    public String message;
}
