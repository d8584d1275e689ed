package com.mitalor.sdk.listeners;

/**
 * Receives the results of SPOSDK's API calls.
 */
public interface SdkCallBack {

    /** A parsed response (ResponseData for role Network, MainSalesResult for sales) under its ApiTag value. */
    void onSdkResponse(Object response, int apiTag);

    /** A non-2xx HTTP answer, as the response's text. */
    void onError(String message, int apiTag);

    /** A transport error (timeout, no connectivity ...) with a message for the user. */
    void onApiException(Throwable throwable, String message);
}
