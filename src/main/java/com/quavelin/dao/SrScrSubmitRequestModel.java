/*
 * Carries one submission as a flat set of String fields, each bound by a Gson @SerializedName
 * annotation to a fixed JSON key, so Gson can turn an instance into a JSON object or fill one from
 * JSON. Callers fill fields through the setters and read them back through the getters. Nothing
 * links one field to another, so any subset may be set in any order. Every field starts as null
 * and keeps whatever text it is given, with no parsing, trimming or checks.
 */
package com.quavelin.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Has no declared constructor, so callers and Gson both get an empty instance from the implicit
 * no-argument one before any field is assigned.
 */
public class SrScrSubmitRequestModel {
    /**
     * Gson matches JSON keys case-sensitively by the annotation text, not by the field name.
     * Renaming srNumber is therefore harmless, while changing the string "SRNO" changes what is
     * sent or read; here the key is upper-case and the field is not.
     */
    @SerializedName("SRNO")
    private String srNumber;

    @SerializedName("dslid")
    private String dslid;

    @SerializedName("urlkey")
    private String urlkey;

    @SerializedName("Problem")
    private String problem;

    /**
     * The key "Sign" does not match the field name signature, and its getter and setter sit
     * further down beside the consumption accessors rather than in declaration order.
     */
    @SerializedName("Sign")
    private String signature;

    @SerializedName("resolution")
    private String resolution;

    @SerializedName("CustomerFeedBack")
    private String customerFeedBack;

    @SerializedName("usermobileNo")
    private String usermobileNo;

    @SerializedName("other")
    private String other;

    /**
     * RTN keeps the upper-case spelling of its key, so its accessors are getRTN and setRTN;
     * CPEreplace below follows the same pattern.
     */
    @SerializedName("RTN")
    private String RTN;

    @SerializedName("speedtest")
    private String speedtest;

    @SerializedName("noparallel")
    private String noparallel;

    @SerializedName("copperhealth")
    private String copperhealth;

    @SerializedName("subscriber")
    private String subscriber;

    @SerializedName("customeraware")
    private String customeraware;

    @SerializedName("CPEreplace")
    private String CPEreplace;

    /**
     * Key "oldCPED" starts lower-case while the next key "NewCPED" starts upper-case. Both must
     * stay exactly as written, because a case change produces a different JSON member and the
     * value would no longer be matched.
     */
    @SerializedName("oldCPED")
    private String oldCPED;

    @SerializedName("NewCPED")
    private String newCPED;

    @SerializedName("relation")
    private String relation;

    @SerializedName("circle")
    private String circle;

    @SerializedName("city")
    private String city;

    /**
     * From here the snake_case keys person_met, cpe_id and ok_not_status map onto camelCase
     * fields, so the JSON spelling can only be found in the annotations.
     */
    @SerializedName("person_met")
    private String personMet;

    @SerializedName("cpe_id")
    private String cpeId;

    @SerializedName("ok_not_status")
    private String okNotStatus;

    @SerializedName("consumption")
    private String consumption;

    @SerializedName("naapplicable")
    private String naApplicable;

    @SerializedName("rj11linecord")
    private String rj11linecord;

    @SerializedName("resettle")
    private String resettle;

    @SerializedName("splitter")
    private String splitter;

    @SerializedName("instrument")
    private String instrument;

    /**
     * The three adaptor keys differ only in their number, and each is a separate JSON member with
     * its own field and accessor pair.
     */
    @SerializedName("adaptor5v")
    private String adaptor5v;

    @SerializedName("adaptor9v")
    private String adaptor9v;

    @SerializedName("adaptor12v")
    private String adaptor12v;

    @SerializedName("adslwifi")
    private String adslwifi;

    @SerializedName("vectorwifi")
    private String vectorwifi;

    @SerializedName("ftthrg")
    private String ftthrg;

    @SerializedName("ont")
    private String ont;

    @SerializedName("patchcord")
    private String patchcord;

    /**
     * Gson refuses a class in which two fields declare the same serialized name, so any new field
     * must use a key not already listed in this class.
     */
    @SerializedName("opticalconnector")
    private String opticalconnector;

    /**
     * Each getter returns the stored String as is, which is null when the setter was never called
     * or when parsed JSON lacked that key.
     */
    public String getDslid() {
        return dslid;
    }

    /**
     * Each setter stores its argument without checks. With a default Gson instance a field left
     * null is omitted from the output, while an empty string is written as an empty JSON string,
     * so the two are not interchangeable.
     */
    public void setDslid(String dslid) {
        this.dslid = dslid;
    }

    public String getSrNumber() {
        return srNumber;
    }

    public void setSrNumber(String srNumber) {
        this.srNumber = srNumber;
    }

    public String getUrlkey() {
        return urlkey;
    }

    public void setUrlkey(String urlkey) {
        this.urlkey = urlkey;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getCustomerFeedBack() {
        return customerFeedBack;
    }

    public void setCustomerFeedBack(String customerFeedBack) {
        this.customerFeedBack = customerFeedBack;
    }

    public String getUsermobileNo() {
        return usermobileNo;
    }

    public void setUsermobileNo(String usermobileNo) {
        this.usermobileNo = usermobileNo;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getRTN() {
        return RTN;
    }

    public void setRTN(String RTN) {
        this.RTN = RTN;
    }

    public String getSpeedtest() {
        return speedtest;
    }

    public void setSpeedtest(String speedtest) {
        this.speedtest = speedtest;
    }

    public String getNoparallel() {
        return noparallel;
    }

    public void setNoparallel(String noparallel) {
        this.noparallel = noparallel;
    }

    public String getCopperhealth() {
        return copperhealth;
    }

    public void setCopperhealth(String copperhealth) {
        this.copperhealth = copperhealth;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    public String getCustomeraware() {
        return customeraware;
    }

    public void setCustomeraware(String customeraware) {
        this.customeraware = customeraware;
    }

    public String getCPEreplace() {
        return CPEreplace;
    }

    public void setCPEreplace(String CPEreplace) {
        this.CPEreplace = CPEreplace;
    }

    public String getOldCPED() {
        return oldCPED;
    }

    public void setOldCPED(String oldCPED) {
        this.oldCPED = oldCPED;
    }

    public String getNewCPED() {
        return newCPED;
    }

    public void setNewCPED(String newCPED) {
        this.newCPED = newCPED;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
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

    public String getPersonMet() {
        return personMet;
    }

    public void setPersonMet(String personMet) {
        this.personMet = personMet;
    }

    public String getCpeId() {
        return cpeId;
    }

    public void setCpeId(String cpeId) {
        this.cpeId = cpeId;
    }

    public String getOkNotStatus() {
        return okNotStatus;
    }

    public void setOkNotStatus(String okNotStatus) {
        this.okNotStatus = okNotStatus;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNaApplicable() {
        return naApplicable;
    }

    public void setNaApplicable(String naApplicable) {
        this.naApplicable = naApplicable;
    }

    public String getRj11linecord() {
        return rj11linecord;
    }

    public void setRj11linecord(String rj11linecord) {
        this.rj11linecord = rj11linecord;
    }

    public String getResettle() {
        return resettle;
    }

    public void setResettle(String resettle) {
        this.resettle = resettle;
    }

    public String getSplitter() {
        return splitter;
    }

    public void setSplitter(String splitter) {
        this.splitter = splitter;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    /**
     * All values are Strings, so a caller passing a count or flag for the adaptor fields must
     * format it as text first, and Gson then writes it as a JSON string rather than a number.
     */
    public String getAdaptor5v() {
        return adaptor5v;
    }

    public void setAdaptor5v(String adaptor5v) {
        this.adaptor5v = adaptor5v;
    }

    public String getAdaptor9v() {
        return adaptor9v;
    }

    public void setAdaptor9v(String adaptor9v) {
        this.adaptor9v = adaptor9v;
    }

    public String getAdaptor12v() {
        return adaptor12v;
    }

    public void setAdaptor12v(String adaptor12v) {
        this.adaptor12v = adaptor12v;
    }

    public String getAdslwifi() {
        return adslwifi;
    }

    public void setAdslwifi(String adslwifi) {
        this.adslwifi = adslwifi;
    }

    public String getVectorwifi() {
        return vectorwifi;
    }

    public void setVectorwifi(String vectorwifi) {
        this.vectorwifi = vectorwifi;
    }
    public String getFtthrg() {
        return ftthrg;
    }

    public void setFtthrg(String ftthrg) {
        this.ftthrg = ftthrg;
    }

    public String getOnt() {
        return ont;
    }

    public void setOnt(String ont) {
        this.ont = ont;
    }

    public String getPatchcord() {
        return patchcord;
    }

    public void setPatchcord(String patchcord) {
        this.patchcord = patchcord;
    }

    public String getOpticalconnector() {
        return opticalconnector;
    }

    public void setOpticalconnector(String opticalconnector) {
        this.opticalconnector = opticalconnector;
    }
}
