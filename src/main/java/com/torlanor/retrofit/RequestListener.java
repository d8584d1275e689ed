/*
 * Receives RetrofitManager results: body text on success, the raw response on a non-2xx status, or
 * a throwable.
 */
package com.torlanor.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface RequestListener {
    public void onSuccess(String response, int mApiType);

    public void onFailure(Response<ResponseBody> response, int mApiType);

    public void onApiException(Throwable t, String message);
}
