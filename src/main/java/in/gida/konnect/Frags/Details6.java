package in.gida.konnect.Frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details6 {
	Details d0;
	Handler handler;
	JSONObject r;
	public JSONObject data;
	private Boolean onsite, accepted;
	HashMap<String, JSONArray> opts;
	boolean poiCondition = false, isWaitingLocation = false, ztReceiverRegistered = true;
	public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
	ArrayList<String> materials = new ArrayList<>();
	int numMaterials = 0;
	String prevNE = "";
	private LinearLayout serialParentLL;
	WebView wv1;
	MapboxMap map;
	private BroadcastReceiver ztReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				String intentString = intent.getAction();
				if (intentString != null && intentString.equals("zerotouchkonnect")) {
					JSONObject partialData = new JSONObject(intent.getStringExtra("kdata"));
					if (partialData.getString("id").equals(data.getString("id"))) {
						if (partialData.has("complete")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										((TextView) gi(R.id.zt))
												.setText(Html.fromHtml("<b>Zerotouch: </b>Complete"));
										((TextView) gi(d0.idMap.get("outcome")))
												.setText(Html.fromHtml("<b>Outcome: </b>Complete"));
										RelativeLayout parentLayout = (RelativeLayout) gi(d0.idMap.get("outcome")).getParent();
										ImageView iv = (ImageView) parentLayout.getChildAt(parentLayout.getChildCount() - 1);
										iv.setImageResource(R.drawable.tick);
										iv.setTag("tick");
										if (d0.callables.containsKey("outcome")) {
											G.onDialogListCBIndex = 0;
											G.onDialogListCBData = "Complete";
											d0.callables.get("outcome").call();
										}
										gi(R.id.btnsave1).setVisibility(View.VISIBLE);
										if (ztReceiverRegistered) {
											getActivity().unregisterReceiver(ztReceiver);
										}
									} catch (Exception e) {
									}
								}
							});
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};
	private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				hideKeyboard();
				LinearLayout mainLayout = (LinearLayout) v.getParent();
				LinearLayout detLayout = (LinearLayout) mainLayout.getChildAt(1);
				detLayout.setVisibility((detLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	int netId;
	private WebViewClient wvc = new WebViewClient() {
		@Override
		public void onPageFinished(WebView webView, String URL) {
			try {
				// hand the loaded page's HTML over to the JavaScript interface
				webView.loadUrl(
						"javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} catch (Exception e) {
				((Main) getActivity()).showDialog(R.string.error, "Error while fetching html from web view",
						R.string.ok, null);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			recError = true;
			rError = true;
			((Main) getActivity()).dismissDialog();
			if (!recSslError)
				callWebLink();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			recSslError = true;
			((Main) getActivity()).dismissDialog();
			rError = true;
			if (!recError)
				callWebLink();
		}
	};
	private boolean rError = false, recError = false, recSslError = false;
	int linkCount = -1;
	private String link1 = "http://192.168.1.1/huaweidefault.html", link2 = "http://192.168.1.1/airtel.cgi",
			link3 = "http://192.168.1.1/phoneappinfo.htm", link4 = "http://192.168.1.1/zerotouch.json";
	private boolean isTap = false;

	public Details6(Details details, final JSONObject data, final HashMap<String, JSONArray> opts, Handler handler,
			JSONObject request) {
		this.d0 = details;
		this.data = data;
		this.opts = opts;
		this.handler = handler;
		this.r = request;
		if (G.user.app6Role.equals("r202")) {
			init2();
		} else if (data.has("dpr")) {
			init3();
		} else if (data.has("b2bDelivery")) {
			init4();
		} else {
			init();
		}
	}

	private RelativeLayout ctt(ViewGroup layout, String label, String hint, String val, boolean editable,
			final JSONArray options, final Callable cb, int rand, Integer hideOn) {
		return d0.ctt(layout, label, hint, val, editable, options, cb, rand, hideOn);
	}

	private RelativeLayout cte(LinearLayout layout, String label, String hint, String val, boolean line,
			String type, int rand, String def) {
		return d0.cte(layout, label, hint, val, line, type, rand);
	}

	private void stt(int id, View v, String label, String hint, String val, boolean readonly, String type,
			final Callable cb) {
		d0.stt(id, v, label, hint, val, readonly, type, cb);
	}

	private void ste(int id, View v, String label, String hint, String val, boolean readonly, String type) {
		d0.ste(id, v, label, hint, val, readonly, type);
	}

	private View gi(int id) {
		return d0.gi(id);
	}

	private void hideKeyboard() {
		d0.hideKeyboard();
	}

	private void sv(final Integer otid, boolean show, View v) {
		d0.sv(otid, show, v);
	}

	private boolean getValue(int viewid, boolean isStatic, boolean needPass) {
		return d0.getValue(viewid, isStatic, needPass);
	}

	private boolean getValue(String key, boolean isField, boolean needPass) {
		return d0.getValue(key, isField, needPass);
	}

	private AppCompatActivity getActivity() {
		return (AppCompatActivity) d0.getActivity();
	}

	private View getView() {
		return d0.getView();
	}

	private void getGMDirections() {
		d0.getGMDirections();
	}

	public void callNumber(String str) {
		d0.callNumber(str);
	}

	public void sendSMS(String number, String message) {
		d0.sendSMS(number, message);
	}

	public JSONObject checkCallLog(String number) {
		return d0.checkCallLog(number);
	}

	public void showDatePicker() {
		d0.showDatePicker();
	}

	public void showTimePicker() {
		d0.showTimePicker();
	}

	public void initCameraCB() {
		d0.initCameraCB();
	}

	private boolean savePhotos() {
		return d0.savePhotos();
	}

	private Resources getResources() {
		return d0.getResources();
	}

	private void startActivity(Intent intent) {
		d0.startActivity(intent);
	}

	String wifiSSID = "\"Airtel_Zerotouch\"", wifiPassword = "WIFI_PASSWORD_PLACEHOLDER";
	boolean waitingForWifiEnable = false, waitingForWifi = false, scanWaiting = false, scanComplete = false, configWrite =
			false;
	boolean isWifiReceiver = false;
	final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (!waitingForWifi)
				return;
			new Thread(new Runnable() {
				@Override
				public void run() {
					NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

					if (netInfo != null && netInfo.isConnected()
							&& getActivity().getApplicationContext() != null) {
						WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
								.getSystemService(Context.WIFI_SERVICE);
						if (!wifiManager.isWifiEnabled())
							return;
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();

						String ssid = wifiInfo.getSSID();

						if (waitingForWifiEnable || ssid == null || ssid.equals(wifiSSID)) {
							waitingForWifi = false;
							scanWaiting = false;
							scanComplete = true;
							configWrite = false;
							((Main) getActivity()).dismissDialog();
						}
					}
				}
			}).start();
		}
	};
	final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!scanWaiting)
				return;

			WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled())
				return;
			List<ScanResult> wifiScanList = wifiManager.getScanResults();
			int i = 0;
			while (i < wifiScanList.size()) {
				ScanResult scanResult = wifiScanList.get(i);
				String ssid = scanResult.SSID;
				if (wifiSSID.equals(ssid) || wifiSSID.equals("\"" + ssid + "\"")) {
					scanWaiting = false;
					scanComplete = true;
					initDHP();
					return;
				}
				i++;
			}
			scanComplete = true;
			scanWaiting = false;
			showWifiScanError();

		}
	};
}
