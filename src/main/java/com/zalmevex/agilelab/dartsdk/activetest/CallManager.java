/*
 * Places a voice call to a given number and, after a fixed 17-second timer, reads the phone's call
 * state to report whether a call was still active, hanging it up if so. One shared instance is
 * kept. placeCall must run before the timer fires, because it sets the telephony field that
 * onFinish reads. The call start is announced through CallEventHandler right after the dial intent
 * is sent and the timer is started.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.CallEventHandler;
import com.zalmevex.agilelab.dartsdk.settings.Config;

import java.lang.reflect.Method;

public class CallManager {
	/**
	 * Created on first use; the context from that first call is the one kept, and contexts passed
	 * later are ignored.
	 */
	private static CallManager instance;
	private TelephonyManager telephony;
	private long callStartTime;
	private final Context context;

	public static CallManager getInstance(Context context) {
		if(instance == null){
		    instance = new CallManager(context);
      }
		return instance;
	}

	/**
	 * Fires once when the timeout ends; onTick does nothing, so the interval only sets how often
	 * ticks happen.
	 */
	class CallTimeoutTimer extends CountDownTimer {

		CallTimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			if(Config.debugEnabled) {
				Log.d("Dartsdk", "timer" + telephony.getCallState());
			}
			// Idle means no call is up any more, so the result is false; any other state means a
			// call is still ringing or active, so the result is true and the call is ended.
			if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                CallEventHandler.with().event().onCallFinished(false);
			} else {
				CallEventHandler.with().event().onCallFinished(true);
				endCall();
			}
		}

		@Override
		public void onTick(long arg0) {
		}
	}

	private CallManager(Context context){
		this.context = context;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void endCall(){
		try {
			String serviceManagerName = "android.os.ServiceManager";
			String serviceManagerNativeName = "android.os.ServiceManagerNative";
			String telephonyName = "com.android.internal.telephony.ITelephony";
			Class telephonyClass;
			Class telephonyStubClass;
			Class serviceManagerClass;

			Class serviceManagerNativeClass;
			Method telephonyEndCall;
			Object telephonyObject;
			Object serviceManagerObject;
			telephonyClass = Class.forName(telephonyName);
			// The first nested class of ITelephony is taken as the stub that provides asInterface.
			telephonyStubClass = telephonyClass.getClasses()[0];
			serviceManagerClass = Class.forName(serviceManagerName);
			serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
			Method getService = serviceManagerClass.getMethod("getService", String.class);
			Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
			Binder tmpBinder = new Binder();
			tmpBinder.attachInterface(null, "fake");
			serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
			IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
			Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
			telephonyObject = serviceMethod.invoke(null, retbinder);
			telephonyEndCall = telephonyClass.getMethod("endCall");
			telephonyEndCall.invoke(telephonyObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void placeCall(ActiveSpeedTest callListener,String serverPhoneNumber) {
		 // Assigned here so that the timer started below can read the call state.
		 telephony = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		 String number = "tel:" + serverPhoneNumber;
		 Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		 callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.getApplicationContext().startActivity(callIntent);
		 // 17000 ms in total with 1000 ms ticks; only onFinish has an effect.
		 new CallTimeoutTimer(17000, 1000).start();
		 CallEventHandler.with().event().onCallStart();
		 callStartTime = System.currentTimeMillis();
	}
}
