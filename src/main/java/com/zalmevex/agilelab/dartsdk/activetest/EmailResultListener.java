/*
 * Callback pair that reports whether an email operation succeeded or failed.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

public interface EmailResultListener {
    void onSuccess();
    void onFailure();
}
