/*
 * Callbacks for a voice call starting, ending with its connection result, or failing.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

public interface VoiceCallEvent {
    void onCallStart();

    void onCallFinished(boolean callConnected);

    void onError();
}
