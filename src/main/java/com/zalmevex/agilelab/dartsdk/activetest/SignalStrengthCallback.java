/*
 * Declares a single no-argument callback for signal strength updates.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

public interface SignalStrengthCallback {
    void getSignalStrengthUpdates();
}
