/*
 * Carries another submission as String fields bound to JSON keys through Gson @SerializedName, so
 * Gson can write an instance to JSON or build one from it. Its keys mix upper-case, lower-case and
 * snake_case spellings. Five of them, SRNO, urlkey, dslid, circle and city, are also used by
 * SrScrSubmitRequestModel. As there, values are stored verbatim and start as null, with setters
 * and getters as the only access.
 */
package com.quavelin.dao;

import com.google.gson.annotations.SerializedName;

public class SrSubmitRequestModel {
    @SerializedName("SRNO")
    private String srNumber;

    /**
     * pre_snr and the other pre_ and post_ keys are separate members from SNR_dn, SNR_up,
     * Attainable_dn and Attainable_up further down; setting one never fills another.
     */
    @SerializedName("pre_snr")
    private String preSnr;

    @SerializedName("pre_attainable")
    private String preAttainable;

    @SerializedName("post_snr")
    private String postSnr;

    @SerializedName("post_attainable")
    private String postAttainable;

    @SerializedName("speed")
    private String speed;

    @SerializedName("billplan")
    private String billplan;

    /**
     * key and urlkey are two distinct JSON members backed by two fields, so setting one leaves the
     * other null.
     */
    @SerializedName("key")
    private String key;

    @SerializedName("urlkey")
    private String urlkey;

    /**
     * date and time are plain Strings with no format enforced here, so whatever text is passed is
     * serialized unchanged.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("time")
    private String time;

    @SerializedName("Profile_dn")
    private String profileDn;

    /**
     * Several fields here start with an upper-case letter to mirror their keys, which is why their
     * setters assign without this, as explained at setProfileUp.
     */
    @SerializedName("Profile_up")
    private String ProfileUp;

    @SerializedName("Attainable_dn")
    private String AttainableDn;

    @SerializedName("Attainable_up")
    private String AttainableUp;

    @SerializedName("Attenuation_dn")
    private String AttenuationDn;

    @SerializedName("Attenuation_up")
    private String AttenuationUp;

    @SerializedName("remark")
    private String remark;

    @SerializedName("SNR_dn")
    private String SNRDn;

    @SerializedName("SNR_up")
    private String SNRUp;

    @SerializedName("datarate_up")
    private String datarateUp;

    @SerializedName("datarate_dn")
    private String datarateDn;

    @SerializedName("na_yes_no")
    private String naYesNo;

    @SerializedName("dslid")
    private String dslid;

    @SerializedName("circle")
    private String circle;

    @SerializedName("city")
    private String city;

    /**
     * Key engg_mobno fills mobileNumber, which differs from the usermobileNo key of
     * SrScrSubmitRequestModel, so each class needs its own key here.
     */
    @SerializedName("engg_mobno")
    private String mobileNumber;

    public String getDslid() {
        return dslid;
    }

    public void setDslid(String dslid) {
        this.dslid = dslid;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSrNumber() {
        return srNumber;
    }

    public void setSrNumber(String srNumber) {
        this.srNumber = srNumber;
    }

    public String getPreSnr() {
        return preSnr;
    }

    public void setPreSnr(String preSnr) {
        this.preSnr = preSnr;
    }

    public String getPreAttainable() {
        return preAttainable;
    }

    public void setPreAttainable(String preAttainable) {
        this.preAttainable = preAttainable;
    }

    public String getPostSnr() {
        return postSnr;
    }

    public void setPostSnr(String postSnr) {
        this.postSnr = postSnr;
    }

    public String getPostAttainable() {
        return postAttainable;
    }

    public void setPostAttainable(String postAttainable) {
        this.postAttainable = postAttainable;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getBillplan() {
        return billplan;
    }

    public void setBillplan(String billplan) {
        this.billplan = billplan;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrlkey() {
        return urlkey;
    }

    public void setUrlkey(String urlkey) {
        this.urlkey = urlkey;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProfileDn() {
        return profileDn;
    }

    public void setProfileDn(String profileDn) {
        this.profileDn = profileDn;
    }

    public String getProfileUp() {
        return ProfileUp;
    }

    /**
     * The parameter profileUp differs from the field ProfileUp only in case, and Java names are
     * case-sensitive, so the bare assignment targets the field. Renaming the parameter to
     * ProfileUp would turn this into a self-assignment that leaves the field null.
     */
    public void setProfileUp(String profileUp) {
        ProfileUp = profileUp;
    }

    public String getAttainableDn() {
        return AttainableDn;
    }

    public void setAttainableDn(String attainableDn) {
        AttainableDn = attainableDn;
    }

    public String getAttainableUp() {
        return AttainableUp;
    }

    public void setAttainableUp(String attainableUp) {
        AttainableUp = attainableUp;
    }

    public String getAttenuationDn() {
        return AttenuationDn;
    }

    public void setAttenuationDn(String attenuationDn) {
        AttenuationDn = attenuationDn;
    }

    public String getAttenuationUp() {
        return AttenuationUp;
    }

    public void setAttenuationUp(String attenuationUp) {
        AttenuationUp = attenuationUp;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSNRDn() {
        return SNRDn;
    }

    /**
     * Here the parameter and the field share the name SNRDn, so this. is what makes the assignment
     * reach the field.
     */
    public void setSNRDn(String SNRDn) {
        this.SNRDn = SNRDn;
    }

    public String getSNRUp() {
        return SNRUp;
    }

    public void setSNRUp(String SNRUp) {
        this.SNRUp = SNRUp;
    }

    public String getDatarateUp() {
        return datarateUp;
    }

    public void setDatarateUp(String datarateUp) {
        this.datarateUp = datarateUp;
    }

    public String getDatarateDn() {
        return datarateDn;
    }

    public void setDatarateDn(String datarateDn) {
        this.datarateDn = datarateDn;
    }

    public String getNaYesNo() {
        return naYesNo;
    }

    public void setNaYesNo(String naYesNo) {
        this.naYesNo = naYesNo;
    }

    /**
     * Returns the value that Gson reads from or writes to engg_mobno, not usermobileNo.
     */
    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
