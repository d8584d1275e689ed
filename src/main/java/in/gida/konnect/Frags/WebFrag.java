/*
 * Hosts a WebView that runs a web app inside the Main activity and exposes native calls to its
 * JavaScript. onActivityCreated calls init, which configures the WebView once, registers
 * JSInterface as "Android" and loads either G.webViewURL or a hash route built from G.url2 and
 * G.app. Page scripts call the bridge to read ids, report pricing results, log a closing message,
 * or hand back a location result. A location result is checked and reshaped, then, through a
 * callback stored in G.onDialogPositiveCB, merged into an account from G.data21Companies and saved
 * with G.dbh.
 */
package in.gida.konnect.Frags;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebFrag extends Fragment {


	/**
	 * Created inside init on the thread running the lifecycle callbacks, so updatePricing can post
	 * to it to reach the UI thread.
	 */
	Handler handler;
	
	/**
	 * Set before any setup step in init, so init's setup runs at most once per fragment instance,
	 * even if it fails partway.
	 */
	boolean isInit = false;
	
	WebView wv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frag_web, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// init reads getView(), which exists only after onCreateView has returned the inflated
		// layout.
		init();
	}
	
	private void init() {

		try {
			if (isInit)
				return;

			isInit = true;

			// The route history is reset each time the web app starts, and onPageFinished adds to
			// it.
			G.webAppNavStack = new ArrayList<>();

			handler = new Handler();

			wv = (WebView) getView().findViewById(R.id.wv);
			wv.setWebViewClient(wvc);
			wv.setWebChromeClient(wcc);
			// Passing true also clears disk-cached files, so pages are fetched again.
			wv.clearCache(true);

			// A download is handed to another app as an ACTION_VIEW intent on its URL. The
			// listener runs later, so init's catch does not cover it.
			wv.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});

			WebSettings webSettings = wv.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setAllowFileAccess(true);
			webSettings.setGeolocationEnabled(true);

			// Each @JavascriptInterface method below becomes callable from page scripts as
			// Android.methodName().
			wv.addJavascriptInterface(new JSInterface(), "Android");

			// setWebContentsDebuggingEnabled exists only from API 19 (KitKat).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			// An explicit URL wins. Otherwise, with G.url2 "base" and G.app "app21", the page
			// loaded is "base/#app21".
			if (G.webViewURL != null)
				wv.loadUrl(G.webViewURL);
			else
				wv.loadUrl(G.url2 + "/#" + G.app);
		} catch (Exception e) {
			// isInit is already true here, so a failed setup is not retried on a later call.
			e.printStackTrace();
		}
	}

	/**
	 * Closes the web app first, then lets Main run its own back handling.
	 */
	public void onBackPressed() {
		((Main)getActivity()).hideWebApp();
		((Main)getActivity()).onBackPressed();
	}

	/**
	 * WebView calls these methods on a background thread of its own, not the UI thread.
	 */
	class JSInterface {
		@JavascriptInterface
		public String getDeviceId() {
			return G.deviceId;
		}

		@JavascriptInterface
		public String getUserId() {
			return G.user.id;
		}

		@JavascriptInterface
		public void showWaitMessage() {
			((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
		}

		@JavascriptInterface
		public void updatePricing(final int success, final String message) {
			// the bridge calls in on its own thread; the pages are moved on the UI thread
			handler.post(new Runnable() {
				@Override
				public void run() {
					((Main)getActivity()).hideWebApp();
					// 0 means success: the pager is reset and moved to page 3 if the role is
					// "r410" or the app is not "app21", otherwise to page 4. For example, app
					// "app21" with no role goes to 4, and app "app17" goes to 3.
					if (success == 0) {
						((Main) getActivity()).resetPager();
						if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21"))
							((Main) getActivity()).pager2.setCurrentItem(3, true);
						else
							((Main) getActivity()).pager2.setCurrentItem(4, true);
					} else if (success == 1) {
						// On failure the error dialog and page move happen only for a message of
						// two or more characters. Any other success value just hides the web app.
						if (message != null && message.length() > 1) {
							((Main) getActivity()).showDialog(R.string.error, "Error : " + message, R.string.close, null);
							if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21"))
								((Main) getActivity()).pager2.setCurrentItem(3, true);
							else
								((Main) getActivity()).pager2.setCurrentItem(4, true);
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void hideWebView(String message) {
			try {
				((Main)getActivity()).hideWebApp();

				JSONObject data = new JSONObject();
				data.put("response", message);
				// "hh" and "a" give a 12-hour clock with an AM/PM marker. Locale.ENGLISH keeps the
				// month names and marker unlocalized.
				String timeStamp = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date());
				data.put("dt", timeStamp);
				data.put("fun", "app17LogS2SWebView");
				// Sends the page's message with its timestamp to the server under the function
				// name "app17LogS2SWebView".
				NetworkHandler nh = new NetworkHandler();
				nh.execute(data, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void updateLocation(String data) {
			try {

				((Main)getActivity()).dismissDialog();

				JSONObject ur = new JSONObject(data);

				// optJSONObject returns null when the key is absent or not an object, so a value
				// such as null or a string is removed and the has() checks below treat it as
				// absent.
				if(ur.optJSONObject("wirelineNetworkElement") == null)
					ur.remove("wirelineNetworkElement");

				if(ur.optJSONObject("wirelessNetworkElement") == null)
					ur.remove("wirelessNetworkElement");

				String error = "";

				// The result is rejected if any required key is missing, or if
				// humanInterventionRequired is not "true" and no network element is present.
				// getString turns a boolean true into "true".
				if (!ur.has("address") || !ur.has("id") || !ur.has("siteId") || !ur.has("siteId")
						|| !ur.has("maxBandwidth") || !ur.has("humanInterventionRequired")
						|| !ur.has("requestId") || (ur.has("humanInterventionRequired") && !ur.getString("humanInterventionRequired").equals("true")
						&& !ur.has("wirelineNetworkElement") && !ur.has("wirelessNetworkElement") && !ur.has("fourGNetworkElement"))){
					if (ur.has("feasibilityStatus") && ur.getString("feasibilityStatus").equals("NOT_FEASIBLE")) {
						error = "The location you have entered is NOT FEASIBLE. Please enter a different location.";
					} else {
						error = "Invalid result. Please correct and check again";
					}
				}

				// NOT_FEASIBLE rejects the result even when every key passed.
				if (ur.has("feasibilityStatus") && ur.getString("feasibilityStatus").equals("NOT_FEASIBLE")) {
					error = "The location you have entered is NOT FEASIBLE. Please enter a different location.";
				}

				if (error.length() > 0) {
					((Main)getActivity()).showDialog(R.string.error, error,R.string.ok, null);
					return;
				}

				final JSONObject obj = new JSONObject();

				String msg = error;

				if (ur.has("address")) {

					// These checks run in order and most overwrite msg, so only the last failing
					// one is shown. For example, with latitude and city both missing, the city
					// message is shown.
					if (!ur.getJSONObject("address").has("addressString")) {
						msg += "Address Missing. Please correct and check again";
					}

					if (!ur.getJSONObject("address").has("latitude")) {
						msg = "Latitude Missing. Please correct and check again";
					}

					if (!ur.getJSONObject("address").has("longitude")) {
						msg = "Longitude Missing. Please correct and check again";
					}

					if (!ur.getJSONObject("address").has("pinCode")) {
						msg = "Pincode Missing. Please correct and check again";
					}

					if (!ur.getJSONObject("address").has("city") ||
							ur.getJSONObject("address").getString("city").length() < 1
							)
						msg = "City Missing. Please correct and check again";

					if (ur.getJSONObject("address").has("pinCode")) {

						// The pincode must have six characters that parse within 100000–999999.
						// "012345" parses to 12345 and is rejected, while "12a456" throws and
						// returns after its own dialog.
						if (ur.getJSONObject("address").getString("pinCode").length() != 6)
							msg = "Invalid pincode. Please correct and check again";
						else {
							try {
								int pin = Integer.valueOf(ur.getJSONObject("address").getString("pinCode"));
								if (pin < 100000 || pin > 999999) {
									msg = "Invalid pincode. Please correct and check again";
								}
							} catch (Exception e) {
								((Main)getActivity()).showDialog(R.string.error, "Invalid pincode. Please correct and check again", R.string.ok, null);
								return;
							}
						}
					}

					// The wireline element needs rsu and m6Code. The wireless element is checked
					// only when there is no wireline element.
					if(ur.has("wirelineNetworkElement")) {
						if(!ur.getJSONObject("wirelineNetworkElement").has("rsu") || !ur.getJSONObject("wirelineNetworkElement").has("m6Code")) {
							((Main) getActivity()).showDialog(R.string.error, "Invalid network element details", R.string.ok, null);
							return;
						}
					}
					else if(ur.has("wirelessNetworkElement")) {
						if(!ur.getJSONObject("wirelessNetworkElement").has("name")) {
							((Main) getActivity()).showDialog(R.string.error, "Invalid network element details", R.string.ok, null);
							return;
						}
					}

					if(ur.has("errorMargin"))
						obj.put("errorMargin", ur.getString("errorMargin"));

					if (msg.length() > 0) {
						((Main)getActivity()).showDialog(R.string.error, msg, R.string.ok, null);
					} else {

						// getBoolean accepts a JSON boolean or the string "true"/"false". The note
						// is put before the address summary.
						if (ur.getBoolean("humanInterventionRequired"))
							msg += "Manual feasibility required. ";

						if (ur.has("interfaces"))
							obj.put("interfaces", ur.getString("interfaces"));

						if (ur.getJSONObject("address").has("addressString")) {
							obj.put("address", ur.getJSONObject("address").getString("addressString"));
							obj.put("lat", ur.getJSONObject("address").getString("latitude"));
							obj.put("lng", ur.getJSONObject("address").getString("longitude"));
							obj.put("pincode", ur.getJSONObject("address").getString("pinCode"));
							obj.put("city", ur.getJSONObject("address").getString("city"));
							obj.put("humanInterventionRequired", ur.getBoolean("humanInterventionRequired"));
							obj.put("maxBandwidth", ur.getString("maxBandwidth"));
							// bandwidth is not among the keys checked above. If it is absent,
							// getString throws and the outer catch ends the call with no dialog.
							obj.put("bandwidth", ur.getString("bandwidth"));
							obj.put("id", ur.getString("id"));
							obj.put("siteId", ur.getString("siteId"));
							obj.put("wirelineNetworkElement", ur.optJSONObject("wirelineNetworkElement"));
							obj.put("wirelessNetworkElement", ur.optJSONObject("wirelessNetworkElement"));
							obj.put("fourGNetworkElement", ur.optJSONObject("fourGNetworkElement"));
							obj.put("feasibilityId", ur.optString("feasibilityId"));

							obj.put("requestId", ur.optString("requestId"));
							obj.put("requestedBandwidth", ur.optString("requestedBandwidth"));

							msg += "Address- " + ur.getJSONObject("address").getString("addressString");
							msg +=  " Lat- " + ur.getJSONObject("address").getString("latitude");
							msg += " Lng- " + ur.getJSONObject("address").getString("longitude");
							msg += " Pincode- " + ur.getJSONObject("address").getString("pinCode");
						}

						// Saving happens only when this stored callback is invoked. The confirm
						// dialog is shown right after it is stored.
						G.onDialogPositiveCB = new Callable<JSONObject>() {
							@Override
							public JSONObject call() throws Exception {
								try {
									((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);

									String id = obj.getString("id");
									int userIndex = -1;
									// An id like "a_123_2" splits into ["a","123","2"]: company
									// key "123", entry 2 of its "ls" array.
									if (obj.getString("id").contains("_")) {
										String x[] = obj.getString("id").split("_");
										id = x[1];
										userIndex = Integer.valueOf(x[2]);
									}

									JSONObject accObj = G.data21Companies.get(id);

									// With an "ls" array and an index, the location goes on that
									// entry, and pid keeps the full underscore id.
									if (accObj.has("ls") && userIndex > -1) {
										accObj = accObj.getJSONArray("ls").getJSONObject(userIndex);
										if (obj.getString("id").contains("_"))
											accObj.put("pid", obj.getString("id"));
									}

									// The selected product is attached to one account only, then
									// cleared.
									if (G.selProduct != null) {
										accObj.put("prod", G.selProduct);
										G.selProduct = null;
									}

									if (accObj.has("locations")) {
										int c = 0;
										// A location with the same requestId is replaced in place.
										// If none matches, the loop ends with c equal to the
										// length, e.g. 3 of 3, and the record is appended.
										for (c = 0; c < accObj.getJSONArray("locations").length(); c++) {
											if (accObj.getJSONArray("locations").getJSONObject(c).getString("requestId").equals(obj.getString("requestId"))) {
												accObj.getJSONArray("locations").put(c, obj);
												break;
											}
										}
										if (c == accObj.getJSONArray("locations").length())
											accObj.getJSONArray("locations").put(obj);
									} else {
										JSONArray locsArr = new JSONArray();
										locsArr.put(obj);
										accObj.put("locations", locsArr);
									}

									// The single account is wrapped in an array for
									// insertApp21Accounts.
									JSONArray appAccArr = new JSONArray();
									appAccArr.put(accObj);
									G.dbh.insertApp21Accounts(appAccArr);

									((Main)getActivity()).hideWebApp();

									((Main)getActivity()).switchDetails(accObj);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
						};

						((Main)getActivity()).showDialog(R.string.confirm, msg, R.string.ok, R.string.cancel);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	WebViewClient wvc = new WebViewClient() {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			// On dev or test servers the page loads despite certificate errors. Otherwise the
			// default handling applies, which cancels the load.
			if (G.devServer || G.testServer) {
				handler.proceed();
			} else {
				super.onReceivedSslError(view, handler, error);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A URL is recorded only for the built-in web app, only when it carries a hash route,
			// and only when it does not contain "apps" in any case.
			if(G.webViewURL == null && url.contains("#") && !url.toLowerCase().contains("apps"))
				G.webAppNavStack.add(url);
			super.onPageFinished(view, url);
		}
	};

	WebChromeClient wcc = new WebChromeClient(){
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
													   GeolocationPermissions.Callback callback) {
			// Every origin is granted location access, and the grant is not retained (false).
			callback.invoke(origin, true, false);
		}

		//For 5.0+
		@Override
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			try {
				// An earlier pending chooser is answered with null before the new callback
				// replaces it, so WebView is not left waiting on it.
				if (G.uploadMessage != null) {
					G.uploadMessage.onReceiveValue(null);
					G.uploadMessage = null;
				}

				G.uploadMessage = filePathCallback;

				// Main receives the picked files under request code 999. G.uploadMessage holds the
				// callback to deliver them to.
				Intent intent = fileChooserParams.createIntent();
				((Main)getActivity()).startActivityForResult(intent, 999);

			} catch (ActivityNotFoundException e) {
				// When no app can handle the chooser intent, the stored callback is dropped.
				// Returning true still tells WebView the request was taken.
				G.uploadMessage = null;
			}
			return true;

		}

	};
}
