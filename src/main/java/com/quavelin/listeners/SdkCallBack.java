package com.quavelin.listeners;

/** The caller's side of every QUAVELIN request: the parsed result, a server error, or a transport error. */
public interface SdkCallBack {
    void onSdkResponse(Object response, int apiTag);

    void onError(String message, int apiTag);

    void onApiException(Throwable t, String message);
}
