/*
 * Measures upload speed by repeatedly POSTing a generated payload to baseUrl plus "upload.php"
 * until about 10 seconds have passed, sending speed updates to a SpeedTestListener. It then logs
 * the result and hands over to CallManager to place the voice call. start runs PayloadTask, which
 * builds a payload sized by network type in the background; startUpload then launches UploadTask.
 * Errors are routed through errorHandler so that listener.onError runs on that handler's thread.
 * stop sets flags that the loops and callbacks check.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.DataNetworks;
import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.radio2.NumberUtils;
import com.zalmevex.agilelab.dartsdk.settings.ClientSettings;
import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class UploadTest {
	private final static SecureRandom random = new SecureRandom();
	boolean running;
	AsyncTask task=null;
	boolean stopped = false;
	/**
	 * Running total of megabits the server confirmed, computed as bytes × 8 / 1048576.
	 */
	private double totalMegabits;
	private long startTime;
	private int responseCode = 0;
	private int payloadSize = 0;
	/**
	 * Counts every POST attempt, failed ones included; the logged average time per attempt is
	 * divided by it.
	 */
	private int attempts = 0;
	private long elapsedMs;
	private String baseUrl, postBody,payload;
	private double speed, lastSize;
	/**
	 * Time of the last finished response; 0 means none yet, which forces at least one attempt.
	 */
	private long deadline = 0;
	private String[] splitResponse = new String[2];
	private ArrayList<String> messages = new ArrayList<String>();
	private ActiveSpeedTest callListener;
	private final SdkPreferences settingsManager;
	private final DartLogger resultCallback;
	private SpeedTestListener listener;
	private final Context context;

	public UploadTest(Context context) {
		this.context = context;
		resultCallback = DartLogger.getInstance();
		settingsManager = SdkPreferences.getInstance(this.context);
	}

	/**
	 * Sets the target payload length in characters. Network types not listed keep the previous
	 * value, which starts at 0, meaning no payload.
	 */
	private void applyNetworkLimit(String networkType) {
		switch (networkType) {
			case "2G":
				payloadSize = 5000;
				break;
			case "3G":
			case "4G":
			case "WIFI":
				payloadSize = 100000;
				break;
			case "FlightMode":
			case "NoSIM":
			case "NoCoverage":
				payloadSize = 0;
				break;
			default:
				break;
		}
	}
	private String buildPayload() {
		String networkType = DataNetworks.getNetworkTypeName(context);
		applyNetworkLimit(networkType);
		if (Config.debugEnabled) {
			Log.d("Dartsdk"," upload networkStr" + networkType);
		}
		String input = "012345678912345678012345678912345678012345678912345678";
		// The 54-character seed doubles each pass and overshoots the target. For 100000 it stops
		// at 54 × 2048 = 110592; for 5000 it stops at 54 × 128 = 6912.
		if(payloadSize>0){
			StringBuilder builder = new StringBuilder();
			builder.append(input);
			// doubles the content until the payload size for the network type is reached
			while (builder.length() < payloadSize) {
				builder.append(builder);

				// A stop while building returns null, so startUpload skips the upload.
				if (stopped) {
					return null;
				}
			}
			return builder.toString();
		}
		return null;
	}
	private void reportError(String errorMsg){
			Message msg = errorHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("msg", errorMsg);
			msg.setData(bundle);
		   	errorHandler.sendMessage(msg);
	}
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructs
	 * UploadTest.
	 */
	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle data = message.getData();
			if(data!=null){
				String errorMsg = data.getString("msg");
				if(listener!=null){
					listener.onError(TestType.UPLOAD.toString(),errorMsg);
				}
			}
		}
	};

	void start(String baseURL,ActiveSpeedTest call,SpeedTestListener listener2) {
		// set parameters and start the task
		stopped = false;
		listener = listener2;
		callListener = call;
		baseUrl = baseURL;
		new PayloadTask().execute();
	}

	/**
	 * Resets the per-run totals. A null or empty payload, from a zero-size network or a stop,
	 * skips the upload with no listener callback.
	 */
	private void startUpload(){
		totalMegabits = 0;
		speed = 0;
		lastSize = 0;
		deadline = 0;
		if(payload!=null && payload.length()>0){
			if(settingsManager.isNetworkConnected(context)){
				if(listener!=null) {
					listener.onUploadStart(true);
				}
				task = new UploadTask().execute();
			}else {
				reportError("Internet not available");
			}
		}
	}
	private class PayloadTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Integer... params) {
			payload=buildPayload();
			return payload;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			startUpload();
		}
	}
	class UploadTask extends AsyncTask<Integer, String, Integer> {
		private String errors="";
		private Handler handler = new Handler();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			running = true;
			stopped = false;
		}
		@Override
		protected Integer doInBackground(Integer... params) {
				HttpURLConnection connection = null;
				startTime = System.currentTimeMillis();
			try{
			// keeps uploading until an upload finishes 10 seconds or more after the start
			while(deadline == 0 || (deadline - startTime < 10000)) {
				attempts++;
					URL url = new URL(baseUrl+  "upload.php");
					if (Config.debugEnabled) {
						Log.d("Dartsdk" , "upload test Start " + url);
					}
					postBody = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(payload.toString(), "UTF-8");

					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setUseCaches(false);

					DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
					wr.writeBytes(postBody);
					wr.flush();
					wr.close();

					// The stop flag is checked only after the body is sent; the loop publishes one
					// last update and exits without reading the response.
					if (stopped) {
						publishProgress();
						break;
					}
					responseCode = connection.getResponseCode();
					String responseMessage = connection.getResponseMessage();
					if (responseCode != HttpURLConnection.HTTP_OK) {
						reportError(responseMessage);
						deadline = System.currentTimeMillis();
						continue;
					}
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The response is expected as "key=value" with a byte count as the value;
					// without '=' the index fails and the exception handler ends the loop.
					splitResponse = response.toString().split("=");
					lastSize = Double.parseDouble(splitResponse[1]);
					deadline = System.currentTimeMillis();
					elapsedMs = deadline - startTime;
					if (Config.debugEnabled) {
						Log.d("Dartsdk" , " upload timeinterval" + elapsedMs);
					}
					// Example: 110592 bytes gives 0.84375 Mb; if that is all after 2000 ms, speed
					// is about 0.42 Mb per second, always cumulative since startTime.
					totalMegabits += lastSize * 8.0 / (1048576.0);
					speed = totalMegabits / (elapsedMs * 0.001);
					publishProgress();
				  }
				 }catch (Exception e) {
					if (Config.debugEnabled) {
						e.printStackTrace();
						Log.d("Dartsdk" , " upload exception" + e.toString());
					}
					// The newest exception text is put first, joined with ';'.
					if (errors != null) {
						errors = (errors.length() == 0) ? e.toString() : e.toString() + ";" + errors;
					}
					reportError(e.getMessage());
					running = false;
				 }finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			  return null;
	        }
		@Override
		protected void onProgressUpdate(String... params) {
			super.onProgressUpdate(params);
			if(listener!=null){
				listener.onUploadUpdate(getSpeed());
			}
		}

		@Override
		protected void onPostExecute(Integer code) {
			if (Config.debugEnabled) {
				Log.d("Dartsdk"," upload onPostExecute");
			}
			// The cast applies to elapsedMs before dividing, for example 10500 / 3 = 3500.
			// attempts is at least 1 because it is incremented at the start of the loop.
			if (resultCallback != null) {
				resultCallback.logRadioEvent(com.velnelor.express.network.dart.codec.types.TestType.UPLOAD, true,
						(int) totalMegabits, (int) elapsedMs/attempts,attempts, (float) speed, errors, true);
			}
			task =null;
			if (stopped) {
				if (listener != null) {
					listener.onActiveStop(true);
				}
			} else if (running && listener != null) {
				listener.onUploadFinished(getSpeed());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
                    if (stopped) {
						if (listener != null) {
							listener.onActiveStop(true);
						}
					} else {      
                         CallManager.getInstance(context).placeCall(callListener,ClientSettings.getClientSettings(context).getVoiceNumber()); 
						 }
					}
				},1000);
			}
		}
	}
	private double getSpeed() {
		// Rounds the cumulative speed to two decimals for listeners.
		return NumberUtils.roundTwoDecimals(speed);
	}
	/**
	 * The flags are read by the payload builder, by the upload loop after each send and by
	 * onPostExecute; a request already in progress finishes first.
	 */
	public void stop() {
		running = false;
		stopped = true;
    }
}
