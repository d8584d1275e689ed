/*
 * Single-method callback; RetrofitManager re-enqueues its last call when passed true.
 */
package com.torlanor.delegates;

public interface OnRetryCallback
{
    public void OnRetry(boolean button);
}
