package com.quavelin.listeners;

import com.quavelin.QUAVELIN;

/** Result of QUAVELIN.initialize. */
public interface SdkInitializeCallback {
    void OnSuccess(QUAVELIN sdk);

    void onFailure(String msg);
}
