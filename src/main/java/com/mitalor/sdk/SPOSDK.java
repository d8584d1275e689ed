/*
 * Wraps calls to a remote gateway for a client app. initialize checks the supplied UserData and
 * posts its token, order id and app id for validation; the caller gets an SPOSDK instance only
 * when the gateway answers with status "200" and result code "0". That instance then sends
 * location queries, and through private methods OTP requests, whose bodies combine per-call fields
 * with static session values and the Constants globals written by the constructor. Every body goes
 * through getRequestParam, which serialises it to JSON and encrypts it with a fresh per-request
 * key. Replies come back through this object's RequestListener methods, which pick a result type
 * by the numeric api tag and pass it to the most recently supplied SdkCallBack.
 */
package com.mitalor.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanor.delegates.SdkWrapper;
import com.torlanor.retrofit.JsonDataParser;
import com.torlanor.retrofit.RequestListener;
import com.torlanor.util.Type;
import com.mitalor.sdk.base.SpoBaseApplication;
import com.mitalor.sdk.dao.BaseResponse;
import com.mitalor.sdk.dao.FesibilityData;
import com.mitalor.sdk.dao.LocationCordinate;
import com.mitalor.sdk.dao.MainSalesResult;
import com.mitalor.sdk.dao.ResponseData;
import com.mitalor.sdk.dao.UserData;
import com.mitalor.sdk.encryption.SecurityApp;
import com.mitalor.sdk.listeners.SdkCallBack;
import com.mitalor.sdk.listeners.SdkInitializeCallback;
import com.mitalor.sdk.util.ApiTag;
import com.mitalor.sdk.util.Constants;
import com.mitalor.sdk.util.RoleType;
import com.mitalor.sdk.util.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * It will be used to integrate SPO SDK in client application.
 */
public class SPOSDK implements RequestListener {

    /**
     * Shared by every request and overwritten by each call, so a reply goes to the callback of the
     * latest call, not necessarily the call that sent the request.
     */
    private SdkCallBack mSdkCallBack;
    /**
     * Replaced by a new instance whenever a validation reply reaches onSuccess, and set back to
     * null when the gateway refuses the token.
     */
    private static SPOSDK mSdk;
    /**
     * Per-call inputs stored just before the matching request builder reads them; role also
     * decides how CONSUME_API replies are parsed in onSuccess.
     */
    private String mobileNumber, role, userIdentifier, otpToken, otp;
    private static Context mContext;
    /**
     * Set by consumeSpoApi and written into the endpoint URL of the consume request.
     */
    private double lattiude, longitude;
    /**
     * Static, so every instance shares the session of the most recently constructed one; these
     * values go into consume requests.
     */
    private static String token, orderId, appId;
    private UserData mUserData;

    /**
     * Creates the single instance of the SPO Sdk and stores the user's session data
     * @param context ApplicationContext
     * @param mUserData user session data
     */

    private SPOSDK(Context context, UserData mUserData){
        // Besides the static session fields, the constructor writes process-wide Constants that
        // the request builders read. Constants.TOKEN receives the device id, not the session
        // token.
        mContext = context;
        token = mUserData.getToken();
        orderId = mUserData.getOrderId();
        appId = mUserData.getAppId();
        Constants.APP_VERSION = mUserData.getAppVersion();
        Constants.APPLICATION = mUserData.getApplication();
        Constants.USER_IDENTIFIER = mUserData.getUserIdentifier();
        Constants.TOKEN = mUserData.getDeviceId();

        // A missing or invalid user agent leaves Constants.USER_AGENT at its previous value
        // instead of clearing it.
        if(Utils.isAValidString(mUserData.getUserAgent())) {
            Constants.USER_AGENT = mUserData.getUserAgent();
        }

    }

    /**
     * Results arrive only through mCallback. Invalid input fails at once with no network call;
     * otherwise the outcome comes when the validation request completes. An empty domain URL is
     * passed on.
     */
    public static void initialize(Context context, UserData mUserData, SdkInitializeCallback mCallback){

        if(!isValidInitObject(mUserData, mCallback)) return;

        validateUser(context, mUserData, mCallback, "", ApiTag.VALIDATE_TOKEN);
    }

    /**
     *
     * This method validates structure of UserData, i.e. whether the required data is present in it or not
     * @param mUserData
     * @param mCallback
     * @return true or false
     */
    private static boolean isValidInitObject(UserData mUserData, SdkInitializeCallback mCallback) {
        // All seven strings must pass Utils.isAValidString; the user agent is optional and is not
        // checked here.
        boolean isValidated = Utils.isAValidString(mUserData.getAppId()) &&
                Utils.isAValidString(mUserData.getOrderId()) &&
                Utils.isAValidString(mUserData.getToken()) &&
                Utils.isAValidString(mUserData.getApplication()) &&
                Utils.isAValidString(mUserData.getAppVersion()) &&
                Utils.isAValidString(mUserData.getUserIdentifier()) &&
                Utils.isAValidString(mUserData.getDeviceId());

        if(!isValidated){
            mCallback.onFailure("Missing or invalid parameters");
        }
        return isValidated;
    }

    /**
     * This private method is used to validate user based on token, order id and app id given in it
     * @param context ApplicationContext
     * @param mUserData object of UserData type
     * @param mSdkInitializeCallback A call back which holds two method 1. onSucess 2. onFailure
     * @param apiDomainURL url string
     * @param apiTag ApiTag holds value of api
     */
    private static void validateUser( final Context context, UserData mUserData, final SdkInitializeCallback mSdkInitializeCallback, String apiDomainURL, ApiTag apiTag){
        SpoBaseApplication.setAppContext(context);
        // The body holds only the token, order id and app id, encrypted by getRequestParam.
        final HashMap<String, Object> requestParam = SPOSDK.getRequestParam(getValidateTokenRequest(mUserData));
        final UserData mData = mUserData;
        SdkWrapper
                .getApiManager()
                .apiCall(Type.POST, "https://gateway.example/SpoGateway/action/validatetoken?", requestParam, apiDomainURL, new RequestListener() {
                    @Override
                    public void onSuccess(String response, int apiTag) {
                        // The instance is created for any reply that reaches onSuccess;
                        // isUserValid then either hands it to the caller or clears it.
                        final BaseResponse mBaseResponse = JsonDataParser.getInternalParser(response, new TypeToken<BaseResponse>() {}.getType());
                        // Every validation takes this call's user data, whether or not an earlier one succeeded.
                        synchronized (SPOSDK.class) {
                            mSdk = new SPOSDK(context, mData);
                        }
                        isUserValid(mBaseResponse, mSdkInitializeCallback);
                    }

                    @Override
                    public void onFailure(Response<ResponseBody> response, int apiTag) {
                        // Transport or HTTP failures report the response's string form and leave
                        // mSdk as it was.
                        mSdkInitializeCallback.onFailure(String.valueOf(response));
                    }

                    @Override
                    public void onApiException(Throwable throwable, String apiUrl) {
                        mSdkInitializeCallback.onFailure(String.valueOf(throwable));
                    }
                }, context, apiTag.getValue(), true);

    }

    /**
     * Runs after the instance has been built. It accepts only status string "200" together with a
     * result code whose string form is "0". For example, status "200" with code 1 clears mSdk and
     * passes the server's result message to onFailure.
     */
    private static void isUserValid(BaseResponse baseResponse, SdkInitializeCallback mSdkInitializeCallback){

        if(baseResponse.getStatus().getStatus().equals("200")) {
            if(baseResponse.getResult().getResultCode()!=null && baseResponse.getResult().getResultCode().toString().equals("0")) {
                mSdkInitializeCallback.OnSuccess(mSdk);
            } else {
                // a refused token leaves no instance behind, or a later valid call would get its data
                mSdk = null;
                mSdkInitializeCallback.onFailure(baseResponse.getResult().getResultMessage());
            }
        } else {
            mSdk = null;
            mSdkInitializeCallback.onFailure("Token validation failed with status " + baseResponse.getStatus().getStatus());
        }
    }

    /**
     * This method is used to consume api of SPO with latitude and longitude of your location
     * @param feasibilityLocation {Latitude, Longitude} of location
     * @param mRoleType Role of Person
     * @param apiDomainURL An Specific request to call an api
     * @param mSdkCallBack A Response of Api in onSdkResponse method
     * @param moduleApi Tag to identify api call
     */
    public void consumeSpoApi(LocationCordinate feasibilityLocation, RoleType mRoleType, String apiDomainURL, SdkCallBack mSdkCallBack, ApiTag moduleApi){
        // These fields must be set before getConsumeApiRequest runs, because it reads role and the
        // coordinates from them rather than from parameters. Replies come back to this object, and
        // onSuccess parses them as location results only if moduleApi is ApiTag.CONSUME_API.
        this.mSdkCallBack = mSdkCallBack;
        role = mRoleType.toString();
        this.lattiude = feasibilityLocation.getLattitude();
        this.longitude = feasibilityLocation.getLongitude();

        HashMap<String, Object> requestParam = SPOSDK.getRequestParam(getConsumeApiRequest());
        SdkWrapper
                .getApiManager()
                .apiCall(Type.POST, "https://gateway.example/SpoGateway/action/consumeAPISPO?", requestParam, apiDomainURL, this, mContext, moduleApi.getValue(), false);

    }

    /**
     * This method send you Otp to authenticate that you are authorized
     * @param mobileNumber Mobile Number
     * @param mRoleType Role of Person
     * @param mSdkCallBack A Response of Api in onSdkResponse method
     * @param apiDomainURL An Specific request to call an api
     * @param moduleApi Tag to identify api call
     */
    private void sendOTP(String mobileNumber,RoleType mRoleType, SdkCallBack mSdkCallBack, String apiDomainURL, ApiTag moduleApi){
        // Stores the number and role that getFeedBackRequestForSendOtp reads; the request is sent
        // with Type.GET.
        this.mSdkCallBack = mSdkCallBack;
        this.mobileNumber = mobileNumber;
        role = mRoleType.toString();

        HashMap<String, Object> requestParam = SPOSDK.getRequestParam(getFeedBackRequestForSendOtp());
        SdkWrapper
                .getApiManager()
                .apiCall(Type.GET, "https://gateway.example/SpoGateway/action/sendOTP?", requestParam, apiDomainURL, this, mContext, moduleApi.getValue(), false);

    }

    /**
     * Method to verify OTP is authenticated or not.
     * @param msisdn User Mobile Number
     * @param otpToken token to verify OTP
     * @param otp otp sent to you by using sendOTP api
     * @param mSdkCallBack A Response of Api in onSdkResponse method
     * @param apiDomainURL An Specific request to call an api
     * @param moduleApi Tag to identify api call
     */
    private void verifyOTP(String msisdn, String otpToken, String otp, SdkCallBack mSdkCallBack, String apiDomainURL, ApiTag moduleApi){
        // msisdn is kept as userIdentifier, and getFeedBackRequestForVerifyOtp sends it alongside
        // otpToken and otp.
        this.mSdkCallBack = mSdkCallBack;
        this.userIdentifier = msisdn;
        this.otpToken = otpToken;
        this.otp = otp;

        HashMap<String, Object> requestParam = SPOSDK.getRequestParam(getFeedBackRequestForVerifyOtp());
        SdkWrapper
                .getApiManager()
                .apiCall(Type.GET, "https://gateway.example/SpoGateway/action/verifyOTP?", requestParam, apiDomainURL, this, mContext, moduleApi.getValue(), false);

    }

    /**
     * Api Response is handled here
     * @param data Response data
     * @param apiTag Api Tag
     */
    @Override
    public void onSuccess(String data, int apiTag) {

        // Dispatch is by tag value. CONSUME_API replies are parsed as ResponseData when role is
        // "Network" in any case, and as MainSalesResult otherwise. Both OTP replies are parsed as
        // BaseResponse. A tag matching none of the three gets no callback.
        if(apiTag == ApiTag.CONSUME_API.getValue()){
            if(role.equalsIgnoreCase("Network")) {
                ResponseData hiveResponse = JsonDataParser.getInternalParser(data, new TypeToken<ResponseData>() {
                }.getType());

                mSdkCallBack.onSdkResponse(hiveResponse, apiTag);
            } else {

                MainSalesResult hiveResponse = JsonDataParser.getInternalParser(data, new TypeToken<MainSalesResult>() {
                }.getType());
                mSdkCallBack.onSdkResponse(hiveResponse, apiTag);
            }

        } else if (apiTag == ApiTag.SEND_OTP.getValue()){
            BaseResponse baseResponse = JsonDataParser.getInternalParser(data, new TypeToken<BaseResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(baseResponse, apiTag);
        }
        else if (apiTag == ApiTag.VERIFY_OTP.getValue()){
            BaseResponse baseResponse = JsonDataParser.getInternalParser(data, new TypeToken<BaseResponse>() {
            }.getType());
            mSdkCallBack.onSdkResponse(baseResponse, apiTag);
        }

    }


    /**
     * Api error handled here
     * @param response appropriate api response
     * @param apiTag api Tag
     */
    @Override
    public void onFailure(Response<ResponseBody> response, int apiTag) {
        // The three known tags get the same onError with the response's string form; failures for
        // any other tag are dropped without a callback.
        if(apiTag == ApiTag.SEND_OTP.getValue()) {
            mSdkCallBack.onError(response.toString(), apiTag);
        } else if(apiTag == ApiTag.VERIFY_OTP.getValue()) {
            mSdkCallBack.onError(response.toString(), apiTag);
        } else if(apiTag == ApiTag.CONSUME_API.getValue()) {
            mSdkCallBack.onError(response.toString(), apiTag);
        }
    }

    @Override
    public void onApiException(Throwable throwable, String apiUrl) {
        // Forwarded whatever request failed, since no tag is given here; only the URL tells
        // requests apart.
        mSdkCallBack.onApiException(throwable, apiUrl);
    }

    /**
     * Holds the same values as getConsumeApiRequest, as an unencrypted map with the device id
     * under "deviceId" and authflag as the string "true".
     */
    private HashMap<String, Object> getRequestForConsumeData() {
        String API_URL;

        if(role.equalsIgnoreCase("Network")) {
            API_URL = "http://203.0.113.10/UnifiedFeasibility/Service1.svc/GetFeasibilityData?lat="
                    +(String.valueOf(lattiude))+"&lon="+(String.valueOf(longitude));
        } else {
            API_URL = "http://203.0.113.10/SPOMobilityService/Service1.svc/GetMobilityData?lat="
                    +(String.valueOf(lattiude))+"&lon="+(String.valueOf(longitude));
        }

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("appVersion", Constants.APP_VERSION);
        parameter.put("application", Constants.APPLICATION);
        parameter.put("deviceId", Constants.TOKEN);
        parameter.put("method", "get");
        parameter.put("userAgent", Constants.USER_AGENT);
        parameter.put("userIdentifier", Constants.USER_IDENTIFIER);
        parameter.put("authflag", "true");
        parameter.put("endPointUrl", API_URL);
        parameter.put("token", token);
        parameter.put("orderId", orderId);
        parameter.put("appId", appId);
        return parameter;
    }

    /**
     * This method is used to get data to consume Api successfully
     * @return
     */
    private FesibilityData getConsumeApiRequest() {

        // The role picks the backend path: "Network" in any case queries GetFeasibilityData, and
        // everything else queries GetMobilityData. Coordinates are appended with String.valueOf,
        // so lattiude 12.5 and longitude 77.25 give "...?lat=12.5&lon=77.25", sent to the gateway
        // as endPointUrl.
        String API_URL;
        if(role.equalsIgnoreCase("Network")) {
            API_URL = "http://203.0.113.10/UnifiedFeasibility/Service1.svc/GetFeasibilityData?lat="
                    +(String.valueOf(lattiude))+"&lon="+(String.valueOf(longitude));
        }else {
            API_URL = "http://203.0.113.10/SPOMobilityService/Service1.svc/GetMobilityData?lat="
                    +(String.valueOf(lattiude))+"&lon="+(String.valueOf(longitude));
        }

        // Device id, app version, application and identifier come from the Constants set by the
        // constructor; token, orderId and appId come from the static session fields.
        FesibilityData mFesibilityData = new FesibilityData();
        mFesibilityData.setAppVersion(Constants.APP_VERSION);
        mFesibilityData.setApplication(Constants.APPLICATION);
        mFesibilityData.setDeviceId(Constants.TOKEN);
        mFesibilityData.setMethod("get");
        mFesibilityData.setUserAgent(Constants.USER_AGENT);
        mFesibilityData.setUserIdentifier(Constants.USER_IDENTIFIER);
        mFesibilityData.setEndPointUrl(API_URL);
        mFesibilityData.setAuthflag("true");
        mFesibilityData.setToken(token);
        mFesibilityData.setOrderId(orderId);
        mFesibilityData.setAppId(appId);

        return mFesibilityData;
    }

    /**
     * Return FesibilityData Object send OTP
     * @return {@link FesibilityData}
     */
    private FesibilityData getFeedBackRequestForSendOtp() {
        // Unlike the consume request, this body carries no token, order id or device id; the
        // mobile number is sent as userIdentifier together with the role.
        FesibilityData mFesibilityData = new FesibilityData();
        mFesibilityData.setAppVersion(Constants.APP_VERSION);
        mFesibilityData.setApplication(Constants.APPLICATION);
        mFesibilityData.setUserAgent(Constants.USER_AGENT);
        mFesibilityData.setUserIdentifier(mobileNumber);
        mFesibilityData.setRole(role);
        return mFesibilityData;
    }

    /**
     * Reads UserData directly because no instance exists yet while a token is being validated.
     */
    private static FesibilityData getValidateTokenRequest(UserData mUserData){
        FesibilityData mFesibilityData = new FesibilityData();
        mFesibilityData.setToken(mUserData.getToken());
        mFesibilityData.setOrderId(mUserData.getOrderId());
        mFesibilityData.setAppId(mUserData.getAppId());
        return mFesibilityData;
    }

    /**
     * Return FesibilityData Object for verify otp
     * @return
     */
    private FesibilityData getFeedBackRequestForVerifyOtp() {
        // Carries only the app fields, the OTP pair and the identifier; no session token is sent.
        FesibilityData mFesibilityData = new FesibilityData();
        mFesibilityData.setAppVersion(Constants.APP_VERSION);
        mFesibilityData.setApplication(Constants.APPLICATION);
        mFesibilityData.setUserAgent(Constants.USER_AGENT);
        mFesibilityData.setOtpToken(otpToken);
        mFesibilityData.setOtp(otp);
        mFesibilityData.setUserIdentifier(userIdentifier);
        return mFesibilityData;
    }

    /**
     * Each call makes a new 12-character key from the start of a random UUID string: eight hex
     * digits, a hyphen and three more. SecurityApp encrypts both the JSON body and the timestamp
     * under that key, and the key itself is sent after Utils.RSAEncrypt. If any of the listed
     * exceptions is thrown, it is printed and the method returns null instead of a map.
     */
    private static HashMap<String, Object> getRequestParam(FesibilityData model) {
        try {
            String input = new Gson().toJson(model);

            String token = UUID.randomUUID().toString().substring(0, 12);

            SecurityApp aes = new SecurityApp(token);
            // Whole seconds padded back to millisecond width: 12345678 ms becomes 12345, then the
            // string "12345000".
            Long currentTime = System.currentTimeMillis() / 1000;
            String mTimeStamp = currentTime.toString() + "000";
            String encryptedData = aes.encrypt(input);
            String timestamp = aes.encrypt(mTimeStamp);
            String key = Utils.RSAEncrypt(token);
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("data", encryptedData);
            data.put("key", key);
            data.put("dataContentType", "json");
            data.put("timestamp", timestamp);
            return data;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

}
