package com.quavelin.dao.Response;

/** The line parameters of /dhpApp/client/check (its dhpParams), split by QUAVELIN.getDslIdDetail. */
public class DslidDetailModel {
    private String na_yes_no;
    private String remarksave;
    private String time;
    private String date;
    private String messageId;
    private String Profile_dn;
    private String Profile_up;
    private String Attainable_dn;
    private String Attainable_up;
    private String Attenuation_dn;
    private String Attenuation_up;
    private String SNR_dn;
    private String SNR_up;
    private String postDR;
    private String postSNR;
    private String BillPlan;

    public String getNa_yes_no() { return na_yes_no; }
    public void setNa_yes_no(String v) { na_yes_no = v; }
    public String getRemarksave() { return remarksave; }
    public void setRemarksave(String v) { remarksave = v; }
    public String getTime() { return time; }
    public void setTime(String v) { time = v; }
    public String getDate() { return date; }
    public void setDate(String v) { date = v; }
    public String getMessageId() { return messageId; }
    public void setMessageId(String v) { messageId = v; }
    public String getProfile_dn() { return Profile_dn; }
    public void setProfile_dn(String v) { Profile_dn = v; }
    public String getProfile_up() { return Profile_up; }
    public void setProfile_up(String v) { Profile_up = v; }
    public String getAttainable_dn() { return Attainable_dn; }
    public void setAttainable_dn(String v) { Attainable_dn = v; }
    public String getAttainable_up() { return Attainable_up; }
    public void setAttainable_up(String v) { Attainable_up = v; }
    public String getAttenuation_dn() { return Attenuation_dn; }
    public void setAttenuation_dn(String v) { Attenuation_dn = v; }
    public String getAttenuation_up() { return Attenuation_up; }
    public void setAttenuation_up(String v) { Attenuation_up = v; }
    public String getSNR_dn() { return SNR_dn; }
    public void setSNR_dn(String v) { SNR_dn = v; }
    public String getSNR_up() { return SNR_up; }
    public void setSNR_up(String v) { SNR_up = v; }
    public String getPostDR() { return postDR; }
    public void setPostDR(String v) { postDR = v; }
    public String getPostSNR() { return postSNR; }
    public void setPostSNR(String v) { postSNR = v; }
    public String getBillPlan() { return BillPlan; }
    public void setBillPlan(String v) { BillPlan = v; }
}
