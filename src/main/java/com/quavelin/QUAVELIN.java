/*
 * Sends field-service and line-diagnostic requests through SdkWrapper's API manager and receives
 * every reply through its own RequestListener callbacks, using one shared instance per set of
 * session values. Each request method stores the caller's SdkCallBack in a shared field, builds a
 * parameter map and tags the call with an ApiTag value. onSuccess and onFailure then branch on
 * that tag to parse the JSON into a model and forward it. Several requests depend on state left by
 * earlier replies: the public IP, the dslid from the DSL ID lookup, and the edtDslid and stepId
 * recorded by diagnostic requests. Diagnostic replies are matched against two rule lists, read
 * from asset JSON files at construction, to attach the next step to show.
 */
package com.quavelin;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.quavelin.base.DhpBaseApplication;
import com.quavelin.dao.CopperHealthCheckModel;
import com.quavelin.dao.DiagnosticsRules;
import com.quavelin.dao.DslidModel;
import com.quavelin.dao.EDTDataModel;
import com.quavelin.dao.FTTHModel;
import com.quavelin.dao.GetRuleList;
import com.quavelin.dao.GetRuleList.DiagnosticsSteps;
import com.quavelin.dao.LoginModel;
import com.quavelin.dao.OpticalPowerModel;
import com.quavelin.dao.Response.DslidDetailModel;
import com.quavelin.dao.Response.GETSSIDResponse;
import com.quavelin.dao.Response.GetDslidDetailResponse;
import com.quavelin.dao.Response.OssBillPlanResponse;
import com.quavelin.dao.Response.ProblemResponse;
import com.quavelin.dao.Response.RTNResponse;
import com.quavelin.dao.Response.RelationResponse;
import com.quavelin.dao.Response.ResolutionResponse;
import com.quavelin.dao.Response.SaveDataResponse;
import com.quavelin.dao.Response.ScrSrHistoryResponse;
import com.quavelin.dao.SrScrSubmitRequestModel;
import com.quavelin.dao.SrSubmitRequestModel;
import com.quavelin.listeners.SdkCallBack;
import com.quavelin.listeners.SdkInitializeCallback;
import com.quavelin.util.ApiTag;
import com.quavelin.util.Constants;
import com.quavelin.util.SharedpreferenceUtility;
import com.quavelin.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanor.delegates.SdkWrapper;
import com.torlanor.retrofit.JsonDataParser;
import com.torlanor.retrofit.RequestListener;
import com.torlanor.util.Type;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Every reply, success or failure, comes back through the three RequestListener methods below,
 * because each request passes this object as the listener.
 */
public class QUAVELIN implements RequestListener {
    /**
     * Holds only the callback of the most recent request; all replies, including those of requests
     * still in flight, are delivered to whatever callback was stored last.
     */
    private SdkCallBack mSdkCallBack;
    private Context mContext;
    /**
     * Empty until the IP lookup reply arrives; getDslid compares it with the empty string to
     * decide whether the lookup must run first, and it stays set for the life of this instance.
     */
    private String systemIp = "";
    private String circleCode;
    private String srNumber;
    private String circleName;
    private String city;
    private String mobNumber;
    /**
     * Filled only by a GET_DSLID reply whose result carries a non-null DSL ID; getResolutionList,
     * getIssuesList and getRelationList read this field, not a parameter, so they need that reply
     * first.
     */
    private String dslid = "";
    /**
     * Overwritten only when a DSL ID detail string has at least 15 fields; otherwise it keeps "0"
     * or the value from an earlier reply.
     */
    private String na_yes_no = "0";
    /**
     * These fields hold the values from the last DSL ID detail reply, taken from fixed positions
     * of its comma separated string.
     */
    private String remarksave = "";
    private String time = "";
    private String date = "";
    private String Attenuation_up = "";
    private String Attenuation_dn = "";
    private String SNR_up = "";
    private String SNR_dn = "";
    private String Attainable_up = "";
    private String Attainable_dn = "";
    private String Profile_up = "";
    private String Profile_dn = "";
    /**
     * Set by getFTTHdata and getEDTData; the optical-power request, the copper rules request and
     * the copper length lookup read it instead of taking a DSL ID argument.
     */
    private String edtDslid = "";
    /**
     * One-based position of the current step in a rule list, where 0 means no step has been taken;
     * requests record it and the reply handlers read it to pick the next rule.
     */
    private int stepId = 0;
    /**
     * Set when the copper rules start a length request on the caller's behalf, so the LENGTH reply
     * or failure is reported under mApiTag; the LENGTH handlers clear it.
     */
    private boolean isModeLengthFromCopper = false;
    private int mApiTag;
    /**
     * The single shared instance; replaced only when initialize is called with different session
     * values.
     */
    private static QUAVELIN mSdk;
    /**
     * Parsed from the ftth.json asset; the FTTH and optical-power reply handlers take their steps
     * from its diagnostic rule list.
     */
    private GetRuleList mGetRuleList;
    /**
     * Parsed from the edt.json asset; supplies the copper, bridge tap, SNR and low data rate step
     * lists.
     */
    private DiagnosticsRules mDiagnosticsRules;
    /**
     * Generated when an FTTH reply reports a NOT OK optical signal and attached to that reply's
     * model.
     */
    private String fibretransactionNum;

    /**
     * Private so instances come only from initialize. The session values are kept in fields and
     * also written to shared preferences. The SR number is stored under two keys, and getWifiSSid
     * reads it back through the login id key. The rule files are loaded last and synchronously, so
     * they are ready before any request can be sent.
     */
    private QUAVELIN(Context context, String circleName, String circleShortCode, String city, String engineerNumber, String srNumber) {
        this.mContext = context;
        this.circleName = circleName;
        this.circleCode = circleShortCode;
        this.city = city;
        this.mobNumber = engineerNumber;
        this.srNumber = srNumber;
        SharedpreferenceUtility.getInstance(mContext).putString(Constants.circle_short_code, circleShortCode);
        SharedpreferenceUtility.getInstance(mContext).putString(Constants.city_name, city);
        SharedpreferenceUtility.getInstance(mContext).putString(Constants.enggmobile_no, engineerNumber);
        SharedpreferenceUtility.getInstance(mContext).putString(Constants.circle_name, circleName);
        SharedpreferenceUtility.getInstance(mContext).putString(Constants.KEY_SERVER_SR_NUMBER_FROM_KONNECT, srNumber);
        SharedpreferenceUtility.getInstance(mContext).putString(Constants.KEYLOGINID, srNumber);
        loadRuleLIst();
    }

    /**
     * Reports the instance through callBack.OnSuccess, or calls onFailure and returns when any
     * value fails validation. Identical values reuse the current instance. Any difference, for
     * example a new SR number with the same circle, city and engineer, builds a fresh instance and
     * drops the old one's state, including systemIp, dslid and stepId.
     */
    public static void initialize(Context context, String circleName, String circleShortCode, String city, String engineerNumber, String srNumber, SdkInitializeCallback callBack) {
        // isValidInitObject has already sent the failure message to the callback when it returns
        // false.
        if (!isValidInitObject(circleName, circleShortCode, city, engineerNumber, srNumber, callBack)) {
            return;
        }

        // The check without the lock lets repeat calls return without waiting on the class lock.
        if (isSameRequest(circleName, circleShortCode, city, engineerNumber, srNumber)) {
            callBack.OnSuccess(mSdk);
            return;
        }
        synchronized (QUAVELIN.class) {
            // Checked again under the lock, so two threads racing with new values build only one
            // instance between them.
            if (!isSameRequest(circleName, circleShortCode, city, engineerNumber, srNumber)) {
                mSdk = new QUAVELIN(context, circleName, circleShortCode, city, engineerNumber, srNumber);
                // The application context is updated only when a new instance is built.
                DhpBaseApplication.setAppContext(context);
            }
            callBack.OnSuccess(mSdk);
        }
    }

    /**
     * False while no instance exists; otherwise all five strings must match the stored ones
     * exactly, case included. It is called only after isValidInitObject has passed.
     */
    private static boolean isSameRequest(String circleName, String circleShortCode, String city, String engineerNumber, String srNumber) {
        return null != mSdk && circleName.equals(mSdk.circleName) && circleShortCode.equals(mSdk.circleCode)
                && city.equals(mSdk.city) && engineerNumber.equals(mSdk.mobNumber) && srNumber.equals(mSdk.srNumber);
    }

    /**
     * All five session strings must pass Utils.isAValidString; the callback itself is not checked
     * and receives the single failure message.
     */
    private static boolean isValidInitObject(String circleName, String circleShortCode, String city, String engineerNumber, String srNumber, SdkInitializeCallback callBack) {
        boolean isValid = (Utils.isAValidString(circleName) && Utils.isAValidString(circleShortCode) && Utils.isAValidString(city)
                && Utils.isAValidString(engineerNumber) && Utils.isAValidString(srNumber));

        if (!isValid) {
            callBack.onFailure("Missing or invalid parameters");
        }

        return isValid;
    }

    /**
     * Returns the shared instance rather than a copy, and never calls super.clone, so cloning
     * cannot produce a second instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return mSdk;
    }

    /**
     * Passes the caller's map unchanged as the GET query of the validate_user request; with the
     * LOGIN tag the reply is parsed as a LoginModel.
     */
    private void login(HashMap<String, Object> sendObj, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://203.0.113.10:80/dhpApp/client/validate_user?", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * The SR number is read back from shared preferences under the login id key written by the
     * constructor, not from the field. A GET_SSID reply then stores the SSID and password and
     * starts the delayed Wi-Fi steps in onSuccess.
     */
    public void getWifiSSid(SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        String srNumber = SharedpreferenceUtility.getInstance(mContext).getString(Constants.KEYLOGINID);
        String secreateKey = Utils.getMd5passSectrete(srNumber);
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("urlkey", secreateKey);
        sendObj.put("srno", srNumber);
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://203.0.113.10:80/dhpApp/client/ssid_passwd?", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * The dslid argument goes only into the query and does not update the dslid field. The urlkey
     * comes from the session SR number, and circle code, circle name and city are added from the
     * session.
     */
    public void getDslIdDetail(String dslid, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        String secreteKey = Utils.getMd5passSectrete(srNumber);
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("secure", "SECURE_CODE_PLACEHOLDER");
        sendObj.put("dslId", dslid);
        sendObj.put("srno", srNumber);
        sendObj.put("circle", circleCode);
        sendObj.put("urlkey", secreteKey);
        sendObj.put("circle_name", circleName);
        sendObj.put("city", city);
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://203.0.113.10:80/dhpApp/client/check?", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * When the IP is not yet known, the caller's destination and apitag are dropped: the lookup
     * reply calls this method again with an empty destination and GET_DSLID. Later calls skip the
     * lookup because systemIp stays set.
     */
    public void getDslid(SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        // The public IP is needed first; its response re-enters this method
        if(systemIp.equalsIgnoreCase("")) {
            getSystemIp(mSdkCallBack, ApiTag.GET_SYSTEM_IP);
            return;
        }
        // The query combines the public IP with circle code and SR number; a reply with a DSL ID
        // stores it in the dslid field for the later list requests.
        String secreateKey = Utils.getMd5passSectrete(srNumber);
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("ip", systemIp);
        sendObj.put("circle", circleCode);
        sendObj.put("srno", srNumber);
        sendObj.put("urlkey", secreateKey);
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://203.0.113.10:80/dhpApp/client/get_data?", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Asks a public IP echo service with no parameters and an empty destination; the whole reply
     * body is taken as the IP text under GET_SYSTEM_IP.
     */
    private void getSystemIp(SdkCallBack sdkCallBack, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://api.ipify.org", null, "", this, mContext, apitag.getValue(), false);
    }

    /**
     * Sends only the SR number and its urlkey; the reply is parsed as an OssBillPlanResponse when
     * the tag is GET_BILL_PLAN.
     */
    public void getBillPlanList(SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        String secreateKey = Utils.getMd5passSectrete(srNumber);
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("srno", srNumber);
        sendObj.put("urlkey", secreateKey);
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://203.0.113.10:80/dhpApp/client/oss_billplan?", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * The model is turned into a map by a Gson round trip, so its serialized field names become
     * the POST keys. Gson reads numbers into an Object map as Double, so an int field of 5 is put
     * in the map as 5.0. If the conversion throws, the empty map made first is sent.
     */
    public void submitSrData(SrSubmitRequestModel sendObjModel, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        HashMap<String, Object> sendObj = new HashMap<>();

        try {
            Gson gson = new Gson();
            String jsonfleets = gson.toJson(sendObjModel);
            sendObj = new Gson().fromJson(jsonfleets, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {

        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/dhpApp/client/save_data", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Same Gson round trip as submitSrData, for the scr_save_data request; SrScrSubmitRequestModel
     * fields become the POST keys.
     */
    public void submitServiceCompletionRequest(SrScrSubmitRequestModel sendObjModel, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        HashMap<String, Object> sendObj = new HashMap<>();

        try {
            Gson gson = new Gson();
            String jsonfleets = gson.toJson(sendObjModel);
            sendObj = new Gson().fromJson(jsonfleets, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {

        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/dhpApp/client/scr_save_data", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Unlike the SR-based requests, the urlkey here is derived from the mobile number passed in,
     * not from the session SR number.
     */
    public void getScrSrHistory(String mobileNumber, String date, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        String secreateKey = Utils.getMd5passSectrete(mobileNumber);
        HashMap<String, Object> sendObj = new HashMap<>();

        try {
            sendObj.put("usermobileno", mobileNumber);
            sendObj.put("urlkey", secreateKey);
            sendObj.put("date", date);
        } catch (Exception e) {

        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/dhpApp/client/scr_sr_history", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * The search text is sent under the srno key, and the urlkey comes from the mobile number;
     * replies share the ScrSrHistoryResponse model with the history request.
     */
    public void searchScrSR(String mobileNumber, String srSearchQuery, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        String secreateKey = Utils.getMd5passSectrete(mobileNumber);
        HashMap<String, Object> sendObj = new HashMap<>();

        try {
            sendObj.put("usermobileno", mobileNumber);
            sendObj.put("urlkey", secreateKey);
            sendObj.put("srno", srSearchQuery);
        } catch (Exception e) {

        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/dhpApp/client/scr_sr_search", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Null or whitespace only input shows a toast and returns false; for example "  " trims to ""
     * and is rejected. Callers then return before storing the callback or sending anything, so
     * their SdkCallBack is never called.
     */
    private boolean isDslIdValid(String dslid) {
        if (dslid == null || dslid.trim().equals("")) {
            Toast toast = Toast.makeText(mContext, "DSL ID is mandatory", Toast.LENGTH_LONG);
            toast.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks and sends the dslid field, so getDslid must have received a DSL ID first; the session
     * SR number is sent both as randomvalue and as SRNO.
     */
    public void getResolutionList(SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        if (!isDslIdValid(dslid)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        HashMap<String, Object> sendObj = new HashMap<>();
        try {
            String secreateKey = Utils.getMd5passSectrete(srNumber);

            sendObj.put("randomvalue", srNumber);
            sendObj.put("SRNO", srNumber);
            sendObj.put("urlkey", secreateKey);
            sendObj.put("dslid", dslid);

        } catch (Exception e) {

        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/dhpApp/client/resolution", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Unlike the resolution, issue and relation requests, the DSL ID comes from the argument and
     * the dslid field is left untouched.
     */
    public void getRtnNumber(String dslid, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        if (!isDslIdValid(dslid)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        HashMap<String, Object> sendObj = new HashMap<>();
        try {
            String secreateKey = Utils.getMd5passSectrete(srNumber);

            sendObj.put("randomvalue", srNumber);
            sendObj.put("SRNO", srNumber);
            sendObj.put("urlkey", secreateKey);
            sendObj.put("dslid", dslid);

        } catch (Exception e) {

        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/dhpApp/client/rtn", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Same parameter set as getResolutionList, built from the dslid field; the reply is parsed as
     * a ProblemResponse under GET_ISSUE.
     */
    public void getIssuesList(SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        if (!isDslIdValid(dslid)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        HashMap<String, Object> sendObj = new HashMap<>();
        try {
            String secreateKey = Utils.getMd5passSectrete(srNumber);

            sendObj.put("randomvalue", srNumber);
            sendObj.put("SRNO", srNumber);
            sendObj.put("urlkey", secreateKey);
            sendObj.put("dslid", dslid);

        } catch (Exception e) {

        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/dhpApp/client/problem", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Same parameter set as getResolutionList, built from the dslid field; the reply is parsed as
     * a RelationResponse under GET_RELATION.
     */
    public void getRelationList(SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        if (!isDslIdValid(dslid)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        HashMap<String, Object> sendObj = new HashMap<>();
        try {
            String secreateKey = Utils.getMd5passSectrete(srNumber);

            sendObj.put("randomvalue", srNumber);
            sendObj.put("SRNO", srNumber);
            sendObj.put("urlkey", secreateKey);
            sendObj.put("dslid", dslid);

        } catch (Exception e) {

        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/dhpApp/client/relation", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Passes the caller's map unchanged as the GET query; no session values are added.
     */
    private void forgotPassword(HashMap<String, Object> sendObj, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://203.0.113.10:80/dhpApp/client/forget_password?", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Passes the caller's map unchanged as the GET query; no session values are added.
     */
    private void genetareOtp(HashMap<String, Object> sendObj, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        mSdkCallBack = sdkCallBack;
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://203.0.113.10:80/dhpApp/client/generate_otp?", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Stores the DSL ID in edtDslid so a following optical-power request reuses it. The urlKey,
     * with a capital K on these requests, is derived from the DSL ID rather than the SR number.
     */
    public void getFTTHdata(String dslid, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        if (!isDslIdValid(dslid)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        edtDslid = dslid;
        String secreateKey = Utils.getMd5passSectrete(edtDslid);
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("dslId", dslid);
        sendObj.put("mode", "ftth");
        sendObj.put("urlKey", secreateKey);
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/edtApp/client/getData", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Needs edtDslid set earlier by getFTTHdata or getEDTData. It records stepId before sending,
     * because the EDT_OPTICAL_POWER reply handler reads it to pick the next rule. The tag and
     * empty destination are fixed here whatever the caller wanted.
     */
    private void getOpticalPowerData(int stepId, SdkCallBack sdkCallBack) {
        if (!isDslIdValid(edtDslid)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        this.stepId = stepId;
        String secreateKey = Utils.getMd5passSectrete(edtDslid);
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("dslId", edtDslid);
        sendObj.put("mode", "opticalpower");
        sendObj.put("urlKey", secreateKey);
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/edtApp/client/getData", sendObj, "", this, mContext, ApiTag.EDT_OPTICAL_POWER.getValue(), false);
    }

    /**
     * Records stepId and edtDslid before sending, since the reply handlers and the copper length
     * lookup read them. A null mode becomes "complete", while an empty string is sent as it is.
     */
    public void getEDTData(int stepId, String mode, String dslId, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        if (!isDslIdValid(dslId)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        this.stepId=stepId;
        if (mode == null) {
            mode = "complete";
        }
        String secretkey = Utils.getMd5passSectrete(dslId);
        edtDslid = dslId;
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("dslId", dslId);
        sendObj.put("mode", mode);
        sendObj.put("urlKey", secretkey);

        // The mode decides which tag the response is routed under
        if (mode.equalsIgnoreCase("bridgetap")) {
            // A known mode replaces the caller's tag, matched without regard to case, so "Copper"
            // still routes to COPPER_RULES. An unknown mode keeps the caller's tag.
            apitag = ApiTag.BRIDGE_TAP;
        } else if (mode.equalsIgnoreCase("copper")) {
            apitag = ApiTag.COPPER_RULES;
        } else if (mode.equalsIgnoreCase("snr_data")) {
            apitag = ApiTag.SNR;
        } else if (mode.equalsIgnoreCase("length")) {
            apitag = ApiTag.LENGTH;
        } else if (mode.equalsIgnoreCase("complete")) {
            apitag = ApiTag.COMPLETE;
        }

        // Only reached with a null tag when the mode matched none of the known values.
        if (apitag == null) {
            apitag = ApiTag.COMPLETE;
        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/edtApp/client/getData", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Unlike getEDTData, it leaves stepId and edtDslid untouched and never remaps the tag, so a
     * COMPLETE_JSON reply is forwarded as the raw string. Null or empty mode both become
     * "complete".
     */
    public void getEDTDataJSON(String mode, String dslId, SdkCallBack sdkCallBack, String destination, ApiTag apitag) {
        if (!isDslIdValid(dslId)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        if (mode == null || mode.equalsIgnoreCase("")) {
            mode = "complete";
        }
        String secretkey = Utils.getMd5passSectrete(dslId);

        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("dslId", dslId);
        sendObj.put("mode", mode);
        sendObj.put("urlKey", secretkey);

        if (apitag == null) {
            apitag = ApiTag.COMPLETE_JSON;
        }
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/edtApp/client/getData", sendObj, destination, this, mContext, apitag.getValue(), false);
    }

    /**
     * Uses the stored edtDslid and records stepId before sending; the reply always goes to
     * checkforCopperRules through the COPPER_RULES tag with an empty destination.
     */
    private void getCopperDiagnosticRules(String mode, int stepId, SdkCallBack sdkCallBack) {
        if (!isDslIdValid(edtDslid)) {
            return;
        }
        mSdkCallBack = sdkCallBack;
        this.stepId = stepId;
        String secreateKey = Utils.getMd5passSectrete(edtDslid);
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("dslId", edtDslid);
        sendObj.put("mode", mode);
        sendObj.put("urlKey", secreateKey);
        SdkWrapper.getApiManager().apiCall(Type.POST, "http://203.0.113.10:80/edtApp/client/getData", sendObj, "", this, mContext, ApiTag.COPPER_RULES.getValue(), false);
    }

    /**
     * Public entry point for the optical-power step request; it only delegates, so the same
     * edtDslid precondition applies.
     */
    public void getOpticalPowerDiagnosticRules(int stepId, SdkCallBack sdkCallBack) {
        getOpticalPowerData(stepId, sdkCallBack);
    }

    /**
     * Sends the two values as GET parameters with no urlkey; the reply is parsed as a
     * CopperHealthCheckModel when the tag is COPPER_HEALTH_CHECK.
     */
    public void getCopperHealthCheckData(String rsu, String exchangeCode, SdkCallBack sdkCallBack, String destination, ApiTag apiTag){
        mSdkCallBack = sdkCallBack;
        HashMap<String, Object> sendObj = new HashMap<>();
        sendObj.put("rsuIpFormat", rsu);
        sendObj.put("lastNE", exchangeCode);
        SdkWrapper.getApiManager().apiCall(Type.GET, "http://203.0.113.10:80/edtApp/copper/get/chc/status", sendObj, destination, this, mContext, apiTag.getValue(), false);
    }

    /**
     * Branches on the integer tag each request was sent with; a tag that matches no branch
     * produces no callback. Most branches parse the JSON into that request's model and forward it
     * under the same tag, while the diagnostic branches first attach the next rule step.
     */
    @Override
    public void onSuccess(String jsonResponse, int apiTag) {
        // On status 200 the model is forwarded first and the first result's password and SSID are
        // then saved. new Handler() binds to the calling thread's Looper, so the Wi-Fi call runs 5
        // seconds later and the network check another 5 seconds after that, 10 seconds after the
        // reply. Other statuses only show a toast and a null parse does nothing, so the caller
        // gets no callback in either case.
        if (apiTag == ApiTag.GET_SSID.getValue()) {
            GETSSIDResponse mGETSSIDResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<GETSSIDResponse>() {
            }.getType());
            if (null != mGETSSIDResponse) {
                if (mGETSSIDResponse.getStatusCode() == 200) {
                    mSdkCallBack.onSdkResponse(mGETSSIDResponse, apiTag);
                    SharedpreferenceUtility.getInstance(mContext).putString(Constants.KEY_PASSWORD, mGETSSIDResponse.getResult().get(0).getPasswd());
                    SharedpreferenceUtility.getInstance(mContext).putString(Constants.KEY_SSID, mGETSSIDResponse.getResult().get(0).getSsid());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.wifi(mContext);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.checkNetworkStatuswithoutmobile(mContext);
                                }
                            }, 5000);

                        }
                    }, 5000);
                } else {
                    Toast.makeText(mContext, mGETSSIDResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (apiTag == ApiTag.LOGIN.getValue()) {
            LoginModel mLoginModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<LoginModel>() {
            }.getType());
            mSdkCallBack.onSdkResponse(mLoginModel, apiTag);
        } else if (apiTag == ApiTag.GET_DSLID.getValue()) {
            // The dslid field changes only when the result carries a DSL ID. Any exception in
            // parsing or reading, such as a null result, is reported as onError with a fixed
            // message instead of a model.
            try {
                DslidModel mDslidModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<DslidModel>() {
                }.getType());
                if (mDslidModel != null) {
                    if (mDslidModel.getResult().getDSLID() != null)
                        dslid = mDslidModel.getResult().getDSLID();
                }
                mSdkCallBack.onSdkResponse(mDslidModel, apiTag);
            } catch (Exception e) {
                mSdkCallBack.onError("Something went wrong", apiTag);
            }

        } else if (apiTag == ApiTag.GET_DSLID_DETAIL.getValue()) {
            // A non-200 status or a failed parse forwards the raw JSON string instead of a model,
            // so the receiver has to check the object's type.
            GetDslidDetailResponse mGetDslidDetailResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<GetDslidDetailResponse>() {
            }.getType());
            if (null != mGetDslidDetailResponse) {
                if (mGetDslidDetailResponse.getStatusCode() == 200) {
                    try {
                        // Line parameters arrive as one comma separated string
                        String str = mGetDslidDetailResponse.getDhpParams();
                        // String.split drops trailing empty fields, so a string ending in empty
                        // values can have fewer than 14 parts; reading index 13 then throws and
                        // the catch below reports onError.
                        String[] dslidDetails = str.split("\\,");
                        // Only the first field is trimmed; the others keep any spaces around the
                        // commas.
                        String messageId = dslidDetails[0].trim();
                        String postDR = dslidDetails[7];
                        String postSNR = dslidDetails[9];
                        String BillPlan = dslidDetails[13];
                        remarksave = dslidDetails[0].trim();
                        String dateInit = dslidDetails[1];
                        time = dslidDetails[2];
                        Profile_dn = dslidDetails[3];
                        Profile_up = dslidDetails[4];
                        Attainable_dn = dslidDetails[5];
                        Attainable_up = dslidDetails[6];
                        SNR_dn = dslidDetails[8];
                        SNR_up = dslidDetails[10];
                        Attenuation_dn = dslidDetails[11];
                        Attenuation_up = dslidDetails[12];
                        // Every non-digit character is removed, so "2x4-7" becomes "247".
                        date = dateInit.replaceAll("[^0-9]", "");
                        if (dslidDetails.length > 14) {
                            na_yes_no = dslidDetails[14];
                        }
                        DslidDetailModel dslidDetailModel = new DslidDetailModel();
                        dslidDetailModel.setNa_yes_no(na_yes_no);
                        dslidDetailModel.setRemarksave(remarksave);
                        dslidDetailModel.setTime(time);
                        dslidDetailModel.setProfile_dn(Profile_dn);
                        dslidDetailModel.setProfile_up(Profile_up);
                        dslidDetailModel.setAttainable_dn(Attainable_dn);
                        dslidDetailModel.setAttainable_up(Attainable_up);
                        dslidDetailModel.setSNR_dn(SNR_dn);
                        dslidDetailModel.setSNR_up(SNR_up);
                        dslidDetailModel.setAttenuation_dn(Attenuation_dn);
                        dslidDetailModel.setAttenuation_up(Attenuation_up);
                        dslidDetailModel.setDate(date);
                        dslidDetailModel.setMessageId(messageId);
                        dslidDetailModel.setPostDR(postDR);
                        dslidDetailModel.setPostSNR(postSNR);
                        dslidDetailModel.setBillPlan(BillPlan);

                        mSdkCallBack.onSdkResponse(dslidDetailModel, apiTag);
                    } catch (Exception e) {
                        mSdkCallBack.onError("Something went wrong", apiTag);
                    }
                } else {
                    mSdkCallBack.onSdkResponse(jsonResponse, apiTag);
                }
            } else {
                mSdkCallBack.onSdkResponse(jsonResponse, apiTag);
            }
        } else if (apiTag == ApiTag.SCR_SUBMIT_DATA.getValue()) {
            SaveDataResponse mSaveDataResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<SaveDataResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(mSaveDataResponse, apiTag);
        } else if (apiTag == ApiTag.SUBMIT_DATA.getValue()) {
            SaveDataResponse mSaveDataResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<SaveDataResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(mSaveDataResponse, apiTag);
        } else if (apiTag == ApiTag.GET_BILL_PLAN.getValue()) {
            OssBillPlanResponse billPlan = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<OssBillPlanResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(billPlan, apiTag);
        } else if (apiTag == ApiTag.GET_SR_SEARCH.getValue()) {
            ScrSrHistoryResponse srHistoryResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<ScrSrHistoryResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(srHistoryResponse, apiTag);
        } else if (apiTag == ApiTag.GET_SR_HISTORY.getValue()) {
            ScrSrHistoryResponse srHistoryResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<ScrSrHistoryResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(srHistoryResponse, apiTag);
        } else if (apiTag == ApiTag.GET_RELATION.getValue()) {
            RelationResponse relationResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<RelationResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(relationResponse, apiTag);
        } else if (apiTag == ApiTag.GET_ISSUE.getValue()) {
            ProblemResponse problemResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<ProblemResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(problemResponse, apiTag);
        } else if (apiTag == ApiTag.GET_RTN.getValue()) {
            RTNResponse rtnResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<RTNResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(rtnResponse, apiTag);
        } else if (apiTag == ApiTag.GET_RESOLUTION.getValue()) {
            ResolutionResponse resolutionResponse = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<ResolutionResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(resolutionResponse, apiTag);
        } else if (apiTag == ApiTag.GET_SYSTEM_IP.getValue()) {
            if(jsonResponse!=null && !jsonResponse.equalsIgnoreCase("")){
                systemIp = jsonResponse.toString();
                getDslid(mSdkCallBack, "", ApiTag.GET_DSLID);
            }

        } else if (apiTag == ApiTag.EDT_FTTH.getValue()) {
            FTTHModel mFTTHSignalModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<FTTHModel>() {
            }.getType());
            if (mFTTHSignalModel != null) {
                if (mFTTHSignalModel.getData() != null) {
                    if (mFTTHSignalModel.getData().getOpticalSignalStatus() != null) {
                        if (mFTTHSignalModel.getData().getOpticalSignalStatus().equalsIgnoreCase("NOT OK")) {
                                fibretransactionNum = Utils.Millstone();
                                mFTTHSignalModel.setFiberTransactionNo(fibretransactionNum);
                                List<GetRuleList.DiagnosticsSteps> filterList = mGetRuleList.getDiagnosticRules();
                                mFTTHSignalModel.setPowerDiagnosticsRules(filterList.get(0));
                            mSdkCallBack.onSdkResponse(mFTTHSignalModel, apiTag);
                        } else {
                            mSdkCallBack.onSdkResponse(mFTTHSignalModel, apiTag);
                        }

                    } else {
                        mSdkCallBack.onSdkResponse(mFTTHSignalModel, apiTag);
                    }
                } else {
                    mSdkCallBack.onSdkResponse(mFTTHSignalModel, apiTag);
                }

            } else {
                mSdkCallBack.onSdkResponse(mFTTHSignalModel, apiTag);
            }

        } else if (apiTag == ApiTag.EDT_OPTICAL_POWER.getValue()) {
            // stepId is one-based, so the current rule sits at index stepId - 1 and a next step id
            // n sits at index n - 1. For example, stepId 2 whose rule has success step 4 attaches
            // the rule at index 3. A success step of 0 shows an "OK" toast and attaches no rule,
            // and a failed lookup is swallowed, leaving the rule null.
            DiagnosticsSteps diagnosticsSteps = null;
            OpticalPowerModel mOpticalPowerModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<OpticalPowerModel>() {
            }.getType());

            if (mOpticalPowerModel != null && mOpticalPowerModel.getData() != null && mOpticalPowerModel.getData().getOpticalSignalStatus() != null) {
                int stpId = stepId;
                if (mOpticalPowerModel.getData().getOpticalSignalStatus().equalsIgnoreCase("OK")) {
                    int nextId = mGetRuleList.getDiagnosticRules().get(stpId-1).getSuccessStepId();
                    try {
                        if(nextId>0)
                        diagnosticsSteps = mGetRuleList.getDiagnosticRules().get(nextId-1);
                        else
                            Toast.makeText(mContext, "OK", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                } else if (mOpticalPowerModel.getData().getOpticalSignalStatus().equalsIgnoreCase("NOT OK")) {
                    try {
                        int nextId = mGetRuleList.getDiagnosticRules().get(stpId-1).getFailureStepId();

                        diagnosticsSteps = mGetRuleList.getDiagnosticRules().get(nextId-1);

                    } catch (Exception e) {

                    }
                }
                // A status that is neither OK nor NOT OK reaches this point with a null rule.
                mOpticalPowerModel.getData().setPowerDiagnosticsRules(diagnosticsSteps);
                    mSdkCallBack.onSdkResponse(mOpticalPowerModel, apiTag);
                }
                else {
                mSdkCallBack.onSdkResponse(mOpticalPowerModel, apiTag);
            }

        } else if (apiTag == ApiTag.COPPER_RULES.getValue()) {
            EDTDataModel mEDTDataModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<EDTDataModel>() {
            }.getType());
            checkforCopperRules(mEDTDataModel, apiTag);

        } else if (apiTag == ApiTag.BRIDGE_TAP.getValue()) {
            EDTDataModel mEDTDataModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<EDTDataModel>() {
            }.getType());

            if (mEDTDataModel != null && mEDTDataModel.getData() != null && mEDTDataModel.getData().getBridgeTap() != null) {
                int stpId =stepId;
                DiagnosticsSteps diagnosticsSteps = null;
               if (mEDTDataModel.getData().getBridgeTap().equalsIgnoreCase("OK")) {
                    try {
                        if(stpId>0) {
                            int nextId = mDiagnosticsRules.getBridgeTap().get(stpId - 1).getSuccessStepId();
                            diagnosticsSteps = mDiagnosticsRules.getBridgeTap().get(nextId - 1);

                        }
                        else
                            Toast.makeText(mContext, "OK", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    mEDTDataModel.getData().setMode("complete");
                } else if (mEDTDataModel.getData().getBridgeTap().equalsIgnoreCase("NOT OK")) {
                    if (stpId == 0) {
                        diagnosticsSteps = mDiagnosticsRules.getBridgeTap().get(stpId);
                    } else if (stpId == 1) {
                        int nextId = mDiagnosticsRules.getBridgeTap().get(stpId - 1).getFailureStepId();
                        diagnosticsSteps = mDiagnosticsRules.getBridgeTap().get(nextId - 1);
                    } else if (stpId >= mDiagnosticsRules.getBridgeTap().size()) {
                        try {
                            if (mDiagnosticsRules.getBridgeTap().get(stpId - 1).getFailureStepId() == 0)
                                diagnosticsSteps = mDiagnosticsRules.getBridgeTap().get(stpId - 1);

                        } catch (Exception e) {

                        }
                    }
                    mEDTDataModel.getData().setMode("bridgetap");
                }
                mEDTDataModel.getData().setDiagnosticsRules(diagnosticsSteps);
            }
            mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
        } else if (apiTag == ApiTag.SNR.getValue()) {
            EDTDataModel mEDTDataModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<EDTDataModel>() {
            }.getType());
            // NOT OK is tested first and either status counts, so an OK SNR with a NOT OK data
            // rate takes the failure path. Both paths read the SNR rule list, using the same step
            // rules as the bridge tap branch.
            if (mEDTDataModel != null && mEDTDataModel.getData() != null) {
                int stpId = stepId;
                DiagnosticsSteps diagnosticsSteps = null;
                if (mEDTDataModel.getData().getSnrParameterStatus().equalsIgnoreCase("NOT OK") || mEDTDataModel.getData().getDataRateStatus().equalsIgnoreCase("NOT OK")) {
                    if (stpId == 0) {
                        diagnosticsSteps = mDiagnosticsRules.getSNR().get(stpId);
                    } else if (stpId == 1) {
                        int nextId = mDiagnosticsRules.getSNR().get(stpId - 1).getFailureStepId();
                        diagnosticsSteps = mDiagnosticsRules.getSNR().get(nextId - 1);
                    } else if (stpId >= mDiagnosticsRules.getSNR().size()) {
                        try {
                            if (mDiagnosticsRules.getSNR().get(stpId - 1).getFailureStepId() == 0)
                                diagnosticsSteps = mDiagnosticsRules.getSNR().get(stpId - 1);

                        } catch (Exception e) {

                        }
                    }
                    // NOT OK replies are marked "snr_data", while OK replies are marked "complete"
                    // below.
                    mEDTDataModel.getData().setMode("snr_data");
                } else if (mEDTDataModel.getData().getSnrParameterStatus().equalsIgnoreCase("OK") || mEDTDataModel.getData().getDataRateStatus().equalsIgnoreCase("OK")) {
                    int nextId;
                    try {
                        if(stpId>0) {
                             nextId = mDiagnosticsRules.getSNR().get(stpId - 1).getSuccessStepId();
                             diagnosticsSteps = mDiagnosticsRules.getSNR().get(nextId - 1);
                        }
                        else
                            Toast.makeText(mContext, "OK", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    mEDTDataModel.getData().setMode("complete");
                }
                mEDTDataModel.getData().setDiagnosticsRules(diagnosticsSteps);

            }
            mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
        } else if (apiTag == ApiTag.DATE_RATE.getValue()) {
            EDTDataModel mEDTDataModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<EDTDataModel>() {
            }.getType());
            // Unlike the other diagnostic branches, the callback sits inside this check, so a
            // reply without data or without a data rate status produces no callback at all.
            if (mEDTDataModel != null && mEDTDataModel.getData() != null && mEDTDataModel.getData().getDataRateStatus() != null) {
                int stpId = stepId;
                DiagnosticsSteps diagnosticsSteps = null;
                // Steps come from the low data rate list with the same indexing as the bridge tap
                // branch, and a NOT OK reply is marked "snr_data".
                if (mEDTDataModel.getData().getDataRateStatus().equalsIgnoreCase("OK")) {
                    try {
                        if(stpId>0) {
                            int nextId = mDiagnosticsRules.getLowDataRate().get(stpId - 1).getSuccessStepId();
                            diagnosticsSteps = mDiagnosticsRules.getLowDataRate().get(nextId - 1);
                        }
                        else
                            Toast.makeText(mContext, "OK", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    mEDTDataModel.getData().setMode("complete");
                } else if (mEDTDataModel.getData().getDataRateStatus().equalsIgnoreCase("NOT OK")) {
                    if (stpId == 0) {
                        diagnosticsSteps = mDiagnosticsRules.getLowDataRate().get(stpId);
                    } else if (stpId == 1) {
                        int nextId = mDiagnosticsRules.getLowDataRate().get(stpId - 1).getFailureStepId();
                        diagnosticsSteps = mDiagnosticsRules.getLowDataRate().get(nextId - 1);
                    } else if (stpId >= mDiagnosticsRules.getLowDataRate().size()) {
                        try {
                            if (mDiagnosticsRules.getLowDataRate().get(stpId - 1).getFailureStepId() == 0)
                                diagnosticsSteps = mDiagnosticsRules.getLowDataRate().get(stpId - 1);

                        } catch (Exception e) {

                        }
                    }

                    mEDTDataModel.getData().setMode("snr_data");
                }
                mEDTDataModel.getData().setDiagnosticsRules(diagnosticsSteps);
                mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
            }

        } else if (apiTag == ApiTag.LENGTH.getValue()) {
            EDTDataModel mEDTDataModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<EDTDataModel>() {
            }.getType());
            // A length lookup started by the copper rules answers under the original tag
            if (isModeLengthFromCopper) {
                // The flag is cleared before forwarding, so a later length request made directly
                // by a caller is reported under LENGTH.
                isModeLengthFromCopper = false;
                mSdkCallBack.onSdkResponse(mEDTDataModel, mApiTag);
            } else {
                mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
            }

        } else if (apiTag == ApiTag.COMPLETE.getValue()) {
            EDTDataModel mEDTDataModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<EDTDataModel>() {
            }.getType());
            // The first NOT OK check decides the route, in the order copper, bridge tap, SNR, then
            // data rate, and the reply keeps the COMPLETE tag. For example, copper OK with bridge
            // tap NOT OK goes to checkforBridgeTapRules. A model with nothing NOT OK, or no data,
            // is forwarded unchanged.
            if (mEDTDataModel != null && mEDTDataModel.getData() != null) {
                if (mEDTDataModel.getData().getCopperConclusion() != null && mEDTDataModel.getData().getCopperStatus().equalsIgnoreCase("NOT OK")) {
                    checkforCopperRules(mEDTDataModel, apiTag);
                } else if (mEDTDataModel.getData().getBridgeTap() != null && mEDTDataModel.getData().getBridgeTap().equalsIgnoreCase("NOT OK")) {
                    checkforBridgeTapRules(mEDTDataModel, apiTag);
                } else if (mEDTDataModel.getData().getSnrParameterStatus() != null && mEDTDataModel.getData().getSnrParameterStatus().equalsIgnoreCase("NOT OK")) {
                    checkforSNRRules(mEDTDataModel, apiTag);
                } else if (mEDTDataModel.getData().getDataRateStatus() != null && mEDTDataModel.getData().getDataRateStatus().equalsIgnoreCase("NOT OK")) {
                    checkforDataRateRules(mEDTDataModel, apiTag);
                } else {
                    mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
                }
            } else {
                mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
            }


        } else if (apiTag == ApiTag.COMPLETE_JSON.getValue()) {
            // The raw JSON string is forwarded without parsing, as requested by getEDTDataJSON.
            mSdkCallBack.onSdkResponse(jsonResponse, apiTag);
        } else if (apiTag == ApiTag.COPPER_HEALTH_CHECK.getValue()) {
            CopperHealthCheckModel mCHCModel = JsonDataParser.getInternalParser(jsonResponse, new TypeToken<CopperHealthCheckModel>() {
            }.getType());
            mSdkCallBack.onSdkResponse(mCHCModel, apiTag);
        }
    }

    /**
     * Each known tag forwards the text of responseError.toString() to onError under the same tag;
     * an unknown tag produces no callback.
     */
    @Override
    public void onFailure(Response<ResponseBody> responseError, int apiTag) {
        if (apiTag == ApiTag.GET_SSID.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.LOGIN.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_DSLID.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_DSLID_DETAIL.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.SCR_SUBMIT_DATA.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.SUBMIT_DATA.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_BILL_PLAN.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_SR_SEARCH.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_SR_HISTORY.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_RELATION.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_RTN.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_ISSUE.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_RESOLUTION.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.GET_SYSTEM_IP.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.EDT_FTTH.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.EDT_OPTICAL_POWER.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.COPPER_RULES.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.BRIDGE_TAP.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.SNR.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.DATE_RATE.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.LENGTH.getValue()) {
            // Mirrors the success path, so a length lookup started by the copper rules fails under
            // the tag the caller started with.
            if (isModeLengthFromCopper) {
                isModeLengthFromCopper = false;
                mSdkCallBack.onError(responseError.toString(), mApiTag);
            } else {
                mSdkCallBack.onError(responseError.toString(), apiTag);
            }

        } else if (apiTag == ApiTag.COMPLETE.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.COMPLETE_JSON.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        } else if (apiTag == ApiTag.COPPER_HEALTH_CHECK.getValue()) {
            mSdkCallBack.onError(responseError.toString(), apiTag);
        }

    }

    /**
     * Forwarded to the current callback without a tag; only the request URL tells which call
     * failed.
     */
    @Override
    public void onApiException(Throwable t, String reqUrl) {
        mSdkCallBack.onApiException(t, reqUrl);
    }

    /**
     * Reads the whole asset with one read sized by available() and decodes it as UTF-8. An
     * IOException during reading leaves the result null.
     */
    private String loadRules(String json) {
        String rules = null;
        InputStream is = null;
        try {
            is = mContext.getAssets().open(json);
        } catch (IOException e) {

        }
        try {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            rules = new String(buffer, "UTF-8");
        } catch (IOException ex) {

        }
        return rules;
    }

    /**
     * Called once from the constructor. ftth.json feeds the FTTH and optical-power steps, and
     * edt.json feeds the copper, bridge tap, SNR and low data rate steps.
     */
    private void loadRuleLIst() {
        mGetRuleList = new Gson().fromJson(loadRules("ftth.json"), GetRuleList.class);
        mDiagnosticsRules = new Gson().fromJson(loadRules("edt.json"), DiagnosticsRules.class);

    }

    /**
     * Attaches the next copper step only when the copper status is NOT OK and a conclusion is
     * present; otherwise the mode becomes "complete". Unlike the other rule methods, several
     * branches write the chosen step id back into stepId. Every path forwards under the given tag,
     * except the step 0 open-pair path, which first requests the line length.
     */
    private void checkforCopperRules(EDTDataModel mEDTDataModel, int apiTag) {
        if (mEDTDataModel != null && mEDTDataModel.getData() != null) {
            int stpId = stepId;
            DiagnosticsSteps diagnosticsSteps = null;
            if (mEDTDataModel.getData().getCopperConclusion() != null && mEDTDataModel.getData().getCopperStatus().equalsIgnoreCase("NOT OK")) {
                // An open pair uses the copper pair short list as well. Steps 1 and 3 take the
                // rule at index stepId, which is the step after the current one. Step 2 follows
                // the second rule's failure id.
                if (mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("Copper Pair Open")) {
                    // The length reply, not this call, produces the callback, and it arrives under
                    // the tag this method was given.
                    if (stpId == 0) {
                        // Fetch the line length first; its response is delivered under this tag
                        isModeLengthFromCopper = true;
                        mApiTag = apiTag;
                        getEDTData(0, "length", edtDslid, mSdkCallBack, "", ApiTag.LENGTH);
                        return;
                    } else if (stpId == 1 || stpId == 3)
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stpId);
                    else if (stpId == 2) {
                        stepId = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stpId - 1).getFailureStepId();
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stepId - 1);
                    } else if (stpId > 3) {
                        try {
                            stepId = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stpId - 1).getFailureStepId();
                            if (stepId > 0) {
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stepId - 1);
                            } else
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stpId - 1);
                        } catch (Exception e) {
                        }


                    }
                } else if (mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("Copper Pair Short")) {
                    // Step 0 shows the first rule. Step 1 follows the first rule's next step id
                    // for a short pair instead of its failure id. Later steps follow failure ids
                    // as in the open-pair case.
                    if (stpId == 0) {
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stpId);
                    } else if (stpId == 1) {
                        stepId = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stpId - 1).getNextStepId().getCopperPairShort();
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stepId - 1);
                    } else if (stpId > 0 && mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("Copper pair Short")) {
                        try {
                            stepId = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stpId - 1).getFailureStepId();
                            if (stepId > 0) {
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stepId - 1);
                            } else
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperPairShort().get(stpId - 1);
                        } catch (Exception e) {
                        }
                    }
                } else if (mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("Low IR")) {
                    // Same pattern as the short pair, using the low IR list and the low IR entry
                    // of the first rule's next step id.
                    if (stpId == 0) {
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stpId);
                    } else if (stpId == 1) {
                        stepId = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stpId - 1).getNextStepId().getLowIR();
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stepId - 1);
                    } else if (stpId > 0 && mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("Low IR")) {
                        try {
                            stepId = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stpId - 1).getFailureStepId();
                            if (stepId > 0) {
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stepId - 1);
                            } else
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stpId - 1);
                        } catch (Exception e) {
                        }
                    }
                } else if (mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("Issue in MDF")) {
                    // The MDF conclusion uses one fixed rule whatever the current step, and stepId
                    // is not changed.
                    diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getIssueInMDF();
                } else if (mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("Copper Taking Ground")) {
                    // Same pattern as the short pair, using the copper taking ground list and the
                    // matching entry of the first rule's next step id.
                    if (stpId == 0) {
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperTakingGround().get(stpId);
                    } else if (stpId == 1) {
                        stepId = mDiagnosticsRules.getCopperDiagnosticRules().getCopperTakingGround().get(stpId - 1).getNextStepId().getCopperTakingGround();
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperTakingGround().get(stepId - 1);
                    } else if (stpId > 0 && mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("Copper Taking Ground")) {
                        try {
                            stepId = mDiagnosticsRules.getCopperDiagnosticRules().getCopperTakingGround().get(stpId - 1).getFailureStepId();
                            if (stepId > 0) {
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperTakingGround().get(stepId - 1);
                            } else
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getCopperTakingGround().get(stpId - 1);
                        } catch (Exception e) {
                        }
                    }
                } else if (mEDTDataModel.getData().getCopperConclusion().equalsIgnoreCase("No issue in Copper")) {
                    // Uses the low IR list. Steps 1 and 3 take the following rule and steps beyond
                    // 3 follow failure ids. Steps 0 and 2 attach no rule.
                    if (stpId == 1 || stpId == 3)
                        diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stpId);
                    else if (stpId > 3) {
                        try {
                            stepId = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stpId - 1).getFailureStepId();
                            if (stepId > 0) {
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stepId - 1);
                            } else
                                diagnosticsSteps = mDiagnosticsRules.getCopperDiagnosticRules().getLowIR().get(stpId - 1);
                        } catch (Exception e) {
                        }
                    }
                }
                // A conclusion matching none of the names above still gets the "copper" mode, with
                // a null rule.
                mEDTDataModel.getData().setMode("copper");
                mEDTDataModel.getData().setDiagnosticsRules(diagnosticsSteps);


            } else
                mEDTDataModel.getData().setMode("complete");
        }
        // Also reached with a null model, which is forwarded as it is.
        mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
    }

    /**
     * Used when a COMPLETE reply has bridge tap NOT OK, with the same step rules as the BRIDGE_TAP
     * branch of onSuccess. It only reads stepId and never changes it.
     */
    private void checkforBridgeTapRules(EDTDataModel mEDTDataModel, int apiTag) {
        if (mEDTDataModel != null && mEDTDataModel.getData() != null && mEDTDataModel.getData().getBridgeTap() != null) {
            int stpId = stepId;
            DiagnosticsSteps diagnosticsSteps = null;
            if (mEDTDataModel.getData().getBridgeTap().equalsIgnoreCase("OK")) {
                try {
                    if(stpId>0) {
                        int nextId = mDiagnosticsRules.getBridgeTap().get(stpId - 1).getSuccessStepId();
                        diagnosticsSteps = mDiagnosticsRules.getBridgeTap().get(nextId - 1);
                    }
                    else { Toast.makeText(mContext, "OK", Toast.LENGTH_SHORT).show();}
                } catch (Exception e) {

                }
                mEDTDataModel.getData().setMode("complete");
            } else if (mEDTDataModel.getData().getBridgeTap().equalsIgnoreCase("NOT OK")) {

                if (stpId == 0) {
                    diagnosticsSteps = mDiagnosticsRules.getBridgeTap().get(stpId);
                } else if (stpId == 1) {
                    int nextId = mDiagnosticsRules.getBridgeTap().get(stpId - 1).getFailureStepId();
                    diagnosticsSteps = mDiagnosticsRules.getBridgeTap().get(nextId - 1);
                } else if (stpId >= mDiagnosticsRules.getBridgeTap().size()) {
                    try {
                        if (mDiagnosticsRules.getBridgeTap().get(stpId - 1).getFailureStepId() == 0)
                            diagnosticsSteps = mDiagnosticsRules.getBridgeTap().get(stpId - 1);

                    } catch (Exception e) {

                    }
                }
                mEDTDataModel.getData().setMode("bridgetap");
            }

            mEDTDataModel.getData().setDiagnosticsRules(diagnosticsSteps);
        }

        mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
    }

    /**
     * Looks only at the SNR status, unlike the SNR reply branch, which also accepts a NOT OK data
     * rate. Failures while looking up the success step are printed rather than silently dropped.
     */
    private void checkforSNRRules(EDTDataModel mEDTDataModel, int apiTag) {
        if (mEDTDataModel != null && mEDTDataModel.getData() != null && mEDTDataModel.getData().getSnrParameterStatus() != null) {
            int stpId = stepId;
            DiagnosticsSteps diagnosticsSteps = null;
            if (mEDTDataModel.getData().getSnrParameterStatus().equalsIgnoreCase("OK")) {
                try {
                    if(stpId>0) {
                        int nextId = mDiagnosticsRules.getSNR().get(stpId - 1).getSuccessStepId();
                        diagnosticsSteps = mDiagnosticsRules.getSNR().get(nextId - 1);
                    }
                    else{
                        Toast.makeText(mContext, "OK", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mEDTDataModel.getData().setMode("complete");
            } else if (mEDTDataModel.getData().getSnrParameterStatus().equalsIgnoreCase("NOT OK")) {

                // Step 0 gives the first rule and step 1 follows the first rule's failure id. A
                // step at or beyond the list size repeats the last rule only when its failure id
                // is 0, and steps in between attach no rule.
                if (stpId == 0) {
                    diagnosticsSteps = mDiagnosticsRules.getSNR().get(stpId);
                } else if (stpId == 1) {
                    int nextId = mDiagnosticsRules.getSNR().get(stpId - 1).getFailureStepId();
                    diagnosticsSteps = mDiagnosticsRules.getSNR().get(nextId - 1);
                } else if (stpId >= mDiagnosticsRules.getSNR().size()) {
                    try {
                        if (mDiagnosticsRules.getSNR().get(stpId - 1).getFailureStepId() == 0)
                            diagnosticsSteps = mDiagnosticsRules.getSNR().get(stpId - 1);

                    } catch (Exception e) {

                    }
                }
                mEDTDataModel.getData().setMode("snr_data");
            }

            mEDTDataModel.getData().setDiagnosticsRules(diagnosticsSteps);
        }

        mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
    }

    /**
     * Used when a COMPLETE reply has only the data rate NOT OK. Steps come from the low data rate
     * list, and NOT OK is marked "snr_data" as in the DATE_RATE branch.
     */
    private void checkforDataRateRules(EDTDataModel mEDTDataModel, int apiTag) {
        if (mEDTDataModel != null && mEDTDataModel.getData() != null && mEDTDataModel.getData().getDataRateStatus() != null) {
            int stpId = stepId;
            DiagnosticsSteps diagnosticsSteps = null;
            if (mEDTDataModel.getData().getDataRateStatus().equalsIgnoreCase("OK")) {
                try {
                    if(stpId>0) {
                        int nextId = mDiagnosticsRules.getLowDataRate().get(stpId - 1).getSuccessStepId();
                        diagnosticsSteps = mDiagnosticsRules.getLowDataRate().get(nextId - 1);
                    }
                    else
                        Toast.makeText(mContext, "OK", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                mEDTDataModel.getData().setMode("complete");
            } else if (mEDTDataModel.getData().getDataRateStatus().equalsIgnoreCase("NOT OK")) {

                if (stpId == 0) {
                    diagnosticsSteps = mDiagnosticsRules.getLowDataRate().get(stpId);
                } else if (stpId == 1) {
                    int nextId = mDiagnosticsRules.getLowDataRate().get(stpId - 1).getFailureStepId();
                    diagnosticsSteps = mDiagnosticsRules.getLowDataRate().get(nextId - 1);
                } else if (stpId >= mDiagnosticsRules.getLowDataRate().size()) {
                    try {
                        if (mDiagnosticsRules.getLowDataRate().get(stpId - 1).getFailureStepId() == 0)
                            diagnosticsSteps = mDiagnosticsRules.getLowDataRate().get(stpId - 1);

                    } catch (Exception e) {

                    }
                }
                mEDTDataModel.getData().setMode("snr_data");
            }

            mEDTDataModel.getData().setDiagnosticsRules(diagnosticsSteps);
        }

        // Forwarded under the caller's tag even when the model or its data rate status is missing,
        // unlike the DATE_RATE branch, which stays silent in that case.
        mSdkCallBack.onSdkResponse(mEDTDataModel, apiTag);
    }

}
