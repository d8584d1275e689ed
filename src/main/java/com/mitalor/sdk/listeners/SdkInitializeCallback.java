package com.mitalor.sdk.listeners;

import com.mitalor.sdk.SPOSDK;

/**
 * The outcome of SPOSDK.initialize.
 */
public interface SdkInitializeCallback {

    /** The token was validated; the SDK is ready for consumeSpoApi. */
    void OnSuccess(SPOSDK sdk);

    /** Missing parameters, or the gateway's message when it refused the token. */
    void onFailure(String message);
}
