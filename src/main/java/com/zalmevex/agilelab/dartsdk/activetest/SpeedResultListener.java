/*
 * Single-method callback through which a SpeedResult is handed back.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

public interface SpeedResultListener {
    void speedResult(SpeedResult bestSpeed);
}
