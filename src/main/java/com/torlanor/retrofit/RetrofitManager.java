package com.torlanor.retrofit;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.torlanor.R;
import com.torlanor.delegates.MyApplication;
import com.torlanor.delegates.OnRetryCallback;
import com.torlanor.delegates.RetroService;
import com.torlanor.util.Constants;
import com.torlanor.util.Dialogs;
import com.torlanor.util.NetworkUtil;
import com.torlanor.util.NoConnectivityException;
import com.torlanor.util.Type;
import com.torlanor.util.Util;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 * This class will handle all network calling methods, using a single shared retrofit instance.
 * */
public class RetrofitManager implements OnRetryCallback {


    /**
     * These statics are reassigned each time the private constructor runs.
     */
    private static String BASE_URL;
    private static long READ_TIME_OUT;
    private static long CONNECT_TIME_OUT;


    private final String format = "json";

    private String TAG = "RetrofitManager";
    Activity activity = null;
    public static RetroService retroService;
    public static Retrofit retrofit;
    public static RetrofitManager retrofitManager;

    /**
     * Retries are handled by this instance itself.
     */
    private OnRetryCallback mRetryCallback = this;

    /**
     * Shared by all requests, so each apiCall replaces them. OnRetry and cancelRequest act on the
     * latest request only.
     */
    private Call<ResponseBody> call = null;
    private Callback<ResponseBody> mCallback = null;

    private RetrofitManager() {


        BASE_URL = Constants.BASE_URL_LIVE;

        READ_TIME_OUT = Constants.READ_TIME_OUT;
        CONNECT_TIME_OUT = Constants.CONNECT_TIME_OUT;

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies and headers, so it is used only in debuggable builds.
        interceptor.setLevel((MyApplication.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        httpClient.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);
        // No response cache is installed on this client.
        httpClient.cache(null);
        httpClient.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
        // Setting konnect.host.<host> points a host named in the code at another base (see HostInterceptor).
        httpClient.addInterceptor(new HostInterceptor());
        httpClient.addInterceptor(interceptor);

        // Application interceptors run in the order they are added, so this runs after logging.
        httpClient.addInterceptor(new ConnectivityInterceptor(MyApplication.get()));

        // Retrofit rejects a base URL whose path does not end in "/".
        // Callbacks on the main thread, as Retrofit does by itself on a device (also off-device).
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).client(httpClient.build()).callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        retroService = retrofit.create(RetroService.class);
    }

    public static RetrofitManager getInstance() {
        // Built only on the first call. Later calls reuse the same client and base URL.
        if (retrofitManager == null) {
            retrofitManager = new RetrofitManager();
        }

        return retrofitManager;
    }

    /**
     * @param type       GET type or POST type or PUT type
     * @param url        url for api calling
     * @param headers    Header parameter for api calling
     * @param parameters HashMap for parameters
     * @param timeout    timeout of api
     * @param mContext   Context of activity where we are calling api
     */
    public void apiCall(Type type, String url, HashMap<String, String> headers, HashMap<String, Object> parameters, String timeout, final RequestListener mRequestListener, final Context mContext, final int mApiType,
                        boolean mShowProgress) {


        // Otherwise the caller's map is changed, since timeout and Cache-Control entries are added
        // to it.
        if (headers == null) {
            headers = new HashMap<>();
        }

        // The timeout is sent only as request headers. The client's own timeouts are fixed in the
        // constructor.
        if (null != timeout && timeout.length() > 0) {
            headers.put("CONNECT_TIMEOUT", timeout);
            headers.put("READ_TIMEOUT", timeout);
        }

        if (NetworkUtil.isOnline(mContext)) {
            int maxAge = 60; // read from cache for 60 seconds even if there is internet connection
            headers.put("Cache-Control", "public, max-age=" + maxAge);
        } else {
            // 60*60*24*28 = 2,419,200 seconds, which is 28 days.
            int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
            headers.put("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
        }


        if (type.equals(Type.GET)) {
            if (parameters != null) {
                call = retroService.getApiCallQuery(url, headers, parameters);
            } else {
                call = retroService.getApiCall(url, headers);
            }
        } else if (type.equals(Type.POST)) {
            call = retroService.postApiCall(url, headers, parameters);
        } else if (type.equals(Type.POSTFORMURLENCODED)) {
            call = retroService.postApiCallFormUrlEncoded(url, headers, parameters);
        } else if (type.equals(Type.PUT)) {
            call = retroService.putApiCall(url, headers, parameters);
        }
        performCallback(mRequestListener, mContext, mApiType, mShowProgress);
    }

    /**
     * @param type       GET type or POST type or PUT type
     * @param url        url for api calling
     * @param parameters HashMap for parameters
     * @param timeout    timeout of api
     * @param mContext   Context of activity where we are calling api
     */
    public void apiCall(Type type, String url, HashMap<String, Object> parameters, String timeout, final RequestListener mRequestListener, final Context mContext, final int mApiType,
                        boolean mShowProgress) {
        // Null headers make the main overload start from a fresh map.
        apiCall(type, url, null, parameters, timeout, mRequestListener, mContext, mApiType, mShowProgress);
    }

    /**
     * @param mRequestListener requestlistener
     * @param mContext         context
     * @param mApiType         type of api calling
     * @param b                showing of progress dialog boolean
     */
    private void performCallback(final RequestListener mRequestListener, final Context mContext, final int mApiType, boolean b) {
        // The context must be an Activity, or this cast throws. A null context casts to null and
        // is handled below.
        activity = (Activity) mContext;
        // With no context nothing is sent and the listener is never called.
        if (mContext == null) {
            Util.DEBUG_LOG(1, TAG, "context is null");
            return;
        }
        if (b)
            Dialogs.showProgressDialog(mContext, "Please wait..");
        mCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String mResponse = null;
                        // If reading the body or onSuccess throws, the error is passed to the
                        // listener's onApiException.
                        mResponse = response.body().string();
                        mRequestListener.onSuccess(mResponse, mApiType);
                    } catch (Exception e) {
                        mRequestListener.onApiException(e, e.getMessage());
                    }
                } else {

                    mRequestListener.onFailure(response, mApiType);

                }

                // The dialog is hidden only after the listener has run.
                Dialogs.hideProgressDialog(activity);
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                try {
                    Dialogs.hideProgressDialog(activity);
                    String mGeneralMessage = "";
                    // SocketTimeoutException is an IOException, so it must be checked before the
                    // IOException branch. Other throwables get an empty message.
                    if (t instanceof SocketTimeoutException) {
                        mGeneralMessage = mContext.getString(R.string.ERROR_SOCKET);
                    } else if (t instanceof NoConnectivityException) {
                        mGeneralMessage = mContext.getString(R.string.ERROR_INTERNET);
                    } else if (t instanceof NetworkErrorException) {
                        mGeneralMessage = t.getMessage();
                    } else if (t instanceof IOException) {
                        mGeneralMessage = t.getMessage();
                    }

                    mRequestListener.onApiException(t, mGeneralMessage);

                } catch (Exception e) {

                }
            }
        };
        // A Call can run only once. Enqueueing a clone keeps the stored call unused, so OnRetry
        // can clone it again.
        call.clone().enqueue(mCallback);

    }

    @Override
    public void OnRetry(boolean mClick) {
        // A retry re-sends the stored request with the same callback and listener.
        if (mClick) {
            //try again API Call
            call.clone().enqueue(mCallback);
        }
    }

    private void cancelRequest() {
        call.cancel();
    }

}
