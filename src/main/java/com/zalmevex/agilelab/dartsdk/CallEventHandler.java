package com.zalmevex.agilelab.dartsdk;

import com.zalmevex.agilelab.dartsdk.activetest.VoiceCallEvent;

public class CallEventHandler {
    private VoiceCallEvent mEvent;

    private static CallEventHandler mCallEventHandler;

    private CallEventHandler() {
    }

    public static void init() {
        mCallEventHandler = new CallEventHandler();
    }

    public static CallEventHandler with() {
        if (mCallEventHandler != null) {
            return mCallEventHandler;
        } else {
            throw new IllegalStateException("Please initialize with Application context");
        }
    }

    public VoiceCallEvent event() {
        return mEvent;
    }

    public void register(VoiceCallEvent mEvent) {
        this.mEvent = mEvent;
    }


}
