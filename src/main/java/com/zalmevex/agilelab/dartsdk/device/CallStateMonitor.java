/*
 * Turns telephony broadcasts into call-state events logged on a DartLogger. register builds an
 * intent filter for phone-state and outgoing-call broadcasts and attaches the anonymous receiver,
 * which maps each broadcast to a CallState. When the phone goes idle, the receiver starts a
 * signal-strength listener whose next reading classifies the ended call as dropped or successful,
 * and then the listener stops itself. The callback and signalListener fields are shared by the
 * receiver, the listener and stopSignalListening. unregister detaches the same receiver, so it
 * must follow register.
 */
package com.zalmevex.agilelab.dartsdk.device;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.velnelor.express.network.dart.codec.types.CallState;

public class CallStateMonitor {
    private final Context context;
    private DartLogger callback;
    private IntentFilter callFilter;
    private SignalStrengthListener signalListener;

    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onReceive(Context context, Intent intent) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // An outgoing-call broadcast is recognised by its action text alone and logged as
                // START without asking the TelephonyManager; any other action falls through to the
                // current call state, read only when the service was returned.
                if (intent.getAction().contains("NEW_OUTGOING_CALL")) {
                    callback.logCellInfo(CallState.START, false);
                    Log.d("STATE_DEBUG", "New Call Placed");
                } else if (manager != null) {
                    switch (manager.getCallState()) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            Log.d("Dartsdk", "RINGING");
                            callback.logCellInfo(CallState.ALERTING, false);
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Log.d("Dartsdk", "Call Active");
                            callback.logCellInfo(CallState.ACTIVE, false );
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            Log.d("Dartsdk", "Call Disconnected");
                            // The listener is created once and reused, so later idle broadcasts
                            // register the same instance and stopSignalListening can detach it
                            // through the shared field.
                            if(signalListener == null) {
                                signalListener = new SignalStrengthListener();
                            }
                            // No end-of-call event is logged here; how the call ended is decided
                            // by the next signal-strength callback.
                            manager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                            break;
                    }
                }
            }
    };

    /**
     * One-shot listener: its first signal-strength update reports how the call ended, then it
     * unregisters itself through stopSignalListening.
     */
    private class SignalStrengthListener extends PhoneStateListener {

            private int dbmLevel;

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);

                // Converts GSM asu to dBm, e.g. an asu of 10 gives -113 + 2 * 10 = -93.
                dbmLevel = -113 + 2 * signalStrength.getGsmSignalStrength();
                if (signalStrength.isGsm()) {
                    // A GSM strength of 0 right after the call ends is logged as a dropped call,
                    // and any other reading as a normal end; non-GSM readings log nothing.
                    if (signalStrength.getGsmSignalStrength() == 0) {
                        /* The call was ended because of a drop or other connection problem */
                        CallStateMonitor.this.callback.logCellInfo(CallState.END_CALL_DROP, false);
                    } else {
                        /* The call was ended successfully */
                        CallStateMonitor.this.callback.logCellInfo(CallState.END_SUCCESSFUL, false);
                    }
                }

                // Runs after every update, including non-GSM ones, so one idle broadcast produces
                // at most one end-of-call event.
                stopSignalListening();
            }

        }

    public CallStateMonitor(Context context, DartLogger callback) {
        this.context = context;
        this.callback = callback;
    }

    private void buildCallFilter() {
        // Built once, so repeated register calls reuse the same filter.
        if (callFilter == null) {
            callFilter = new IntentFilter();
            callFilter.addAction("android.intent.action.PHONE_STATE");
            callFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        }
    }

    /**
     * Passing LISTEN_NONE with the shared listener detaches it from the TelephonyManager.
     */
    private void stopSignalListening() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    public void register() {
        buildCallFilter();
        context.registerReceiver(callReceiver, callFilter);
    }

    public void unregister() {
        context.unregisterReceiver(callReceiver);
    }
}
