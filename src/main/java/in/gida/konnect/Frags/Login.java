/*
 * Runs the login screen, which offers three routes. The first sends a number and password as
 * checkAppLogin. The second takes a number from the activity's input dialog and asks the server
 * for an OTP. The third overlays a WebView whose redirect carrying code= is forwarded as mcLogin.
 * The password and web routes share loginCallback, which maps fixed reply strings to dialogs;
 * otherwise it reconciles the stored user, saves the new one and checks app versions. init must
 * run after the activity has the fragment's views; the routes share handler, ph and the 120 s
 * timeout mcRunnable.
 */
package in.gida.konnect.Frags;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import in.gida.konnect.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Fragment {

	/**
	 * Created in init with no looper argument, so it posts to the thread that ran init; used for
	 * UI changes from dialog callbacks and for the web-login timeout.
	 */
	Handler handler;
	Button loginBtn;
	EditText loginNumber, loginpw;
	SharedPreferences sp;
	/**
	 * Number from the input dialog, shared between the dialog callback and the later network or
	 * web callbacks; reset to null on OTP failures and after it is copied into the number field.
	 */
	String ph;
	Button mc;

	/**
	 * Web-login timeout, posted 120 s after the web view is scheduled and removed on a reported
	 * error or a login reply. It removes the container's last child, which is the web view added
	 * there, restores both buttons and shows an error; exceptions are swallowed, for example when
	 * the fragment is detached.
	 */
	private Runnable mcRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				final RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.loginViewCon);
				rl.removeViewAt(rl.getChildCount()-1);
				loginBtn.setVisibility(View.VISIBLE);
				mc.setVisibility(View.VISIBLE);
				((Main) getActivity()).showDialog(R.string.error, R.string.mcerror, R.string.ok, null);
			} catch (Exception e) {}
		}
	};
	
	/**
	 * Reply handler for password and web logins: null means no network; noApps, fail and locked
	 * each show a dialog and clear both fields; any other text is parsed as user JSON, and a
	 * failure there shows the number-error dialog.
	 */
	private NetworkCallback loginCallback = new NetworkCallback() {

		@Override
		public void onComplete(String result) {			
			try {
				// Cancels a pending web-login timeout so it cannot strip the layout after a reply
				// arrives; nothing is pending for password logins.
				handler.removeCallbacks(mcRunnable);
			} catch (Exception e) {			
			}
			((Main) getActivity()).dismissDialog();
			if (result == null) {
				((Main) getActivity()).showDialog(R.string.checkinternettitle,
						R.string.checkinternetmsg, R.string.ok, null);
			} else if(result.equals("noApps")){
				((Main) getActivity()).showDialog(R.string.noappstit,
						R.string.noappsmsg, R.string.close, null);
				loginNumber.setText("");
				loginpw.setText("");
			} else if(result.equals("fail")){
				((Main) getActivity()).showDialog(R.string.error,
						R.string.loginerrormsg, R.string.ok, null);
				loginNumber.setText("");
				loginpw.setText("");
			} else if(result.equals("locked")){
				((Main) getActivity()).showDialog(R.string.aclock,
						R.string.aclockmsg, R.string.ok, null);
				loginNumber.setText("");
				loginpw.setText("");
			} else{
				try {
					JSONObject json = new JSONObject(result);
					Editor e = sp.edit();
					//detect user data cleanup if last login was really long ago
					String userStr = sp.getString("user", null);
					if (userStr != null && userStr.length() > 0) {
						try {
							JSONObject old = new JSONObject(userStr);
							if(old.has("loginDate")){
								try {
									Date LD = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(old.getString("loginDate"));
									Date today = new Date();
									// The limit is 1000*3600*24*10 = 864,000,000 ms, still within
									// int range. A date 11 days old gives about 950,400,000 ms, so
									// local data and preferences are wiped; a date that fails to
									// parse is ignored and keeps the data.
									if(today.getTime() - LD.getTime() > 1000 * 3600 * 24 * 10){
										//more than 10 days
										G.dbh.deleteAllData(false);
										((Main)getActivity()).clearSharedPreferences();
									}
								} catch (Exception ex) {
								}
							}
							// Old user is loaded first only so its id can be compared with the id
							// in the new reply.
							G.user = new User(old);
							// A different account on this device wipes data with flag true, clears
							// preferences, drops hasPin and reads the registration id, starting
							// background registration when it is null.
							if (!G.user.id.equals(json.getString("id"))) {
								G.dbh.deleteAllData(true);
								((Main) getActivity()).clearSharedPreferences();
								// e was opened before clearSharedPreferences; this removal is
								// applied by the commit below together with the new user.
								e.remove("hasPin");
								G.gcmId = ((Main) getActivity()).bgService.getRegistrationId();
								if (G.gcmId == null) {
									((Main) getActivity()).bgService.registerInBackground();
								}
							}
						} catch (Exception ex) {
						}
					}
					// Exceptions in the reconciliation above are swallowed, so the new user
					// replaces G.user whatever happened there.
					G.user = new User(json);
					((Main) getActivity()).onLogin();
					e.putString("user", G.user.toJSON().toString());
					if (json.has("etoken"))
						e.putString("etoken", json.getString("etoken"));

					// versionAvailable starts at the installed version and takes the highest
					// newVersion entry named in apps. Example: G.version 23, apps ["x","y"],
					// newVersion {"x":24,"y":26} gives 26, which is stored and passed to
					// updateApp. A name missing from newVersion throws into the number-error
					// dialog after onLogin has run.
					int apps = G.version, versionAvailable = G.version;
					JSONObject newVersion = json.getJSONObject("newVersion");
					JSONArray aJ = json.getJSONArray("apps");
					for (int i = 0; i < aJ.length(); i++) {
						apps = newVersion.getInt(aJ.getString(i));
						if (apps > versionAvailable) {
							versionAvailable = apps;
						}
					}
					
					e.putInt("versionAvailable", versionAvailable);
					// One commit persists user, etoken, the hasPin removal and versionAvailable
					// together.
					e.commit();
					if (G.version < versionAvailable) {
						((Main) getActivity()).updateApp(versionAvailable);
					}

				} catch (Exception e) {
					((Main) getActivity()).showDialog(R.string.numbererrortitle,
							R.string.numbererrormsg, R.string.ok, null);
					loginNumber.setText("");
					loginpw.setText("");
				}
			}

		}

	};
	@Override
	public void onCreate(Bundle sis) {
		super.onCreate(sis);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {
		return inflater.inflate(R.layout.frag_login, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle sis) {		
		super.onActivityCreated(sis);
		// init is called here because it finds every view through the activity, which needs the
		// activity's view tree to contain this fragment's layout.
		init();
	}
	
	public void init() {
		handler = new Handler();
		
		sp = getActivity().getSharedPreferences("in.gida.konnect.sferp", 0);

		loginNumber = (EditText) getActivity().findViewById(R.id.loginnumber);
		loginNumber
				.setOnEditorActionListener(new OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Next on the number keyboard moves focus to the password field.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							loginpw.requestFocus();
						}
						// Returning false leaves the event to the default editor handling as well.
						return false;
					}
				});

		loginpw = (EditText) getActivity().findViewById(R.id.loginpw);
		loginpw.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Go on the password keyboard submits like the login button.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					checkLogin();
				}
				return false;
			}
		});

		loginBtn = (Button) getActivity().findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View e) {
				checkLogin();
			}
		});

		// The callback is stored in G.onDialogPositiveCB before showInputDialog opens, and reads
		// the entered number from G.onDialogPositiveCBData.
		getActivity().findViewById(R.id.nopwbtn).setOnClickListener(
			new OnClickListener() {

				@Override
				public void onClick(View v) {
					G.onDialogPositiveCB = new Callable<JSONObject>() {
						@Override
						public JSONObject call() throws Exception {					
							ph = G.onDialogPositiveCBData;				
							// Requires at least 10 characters and valPh, while checkLogin requires
							// exactly 10.
							if(ph == null || ph.length() < 10 || !G.valPh(ph)) {
								((Main) getActivity()).showDialog(R.string.invalidnumbertitle,
										R.string.invalidnumbermsg, R.string.ok, null);
							} else {	
								try {
									JSONObject json = new JSONObject();
									json.put("fun", "generateOTP");
									json.put("number", ph);
									// The wait dialog below is shown right after the request is
									// handed to NetworkHandler; onComplete dismisses it first.
									new NetworkHandler().execute(json, new NetworkCallback() {
										@Override
										public void onComplete(String result) {
											((Main) getActivity()).dismissDialog();
											
											if (result == null) {
												((Main) getActivity()).showDialog(R.string.checkinternettitle,
														R.string.checkinternetmsg, R.string.ok, null);
												ph = null;
											} else if (result.equals("fail")) {
												((Main) getActivity()).showDialog(R.string.numbererrortitle,
														R.string.numbererrormsg, R.string.ok, null);
												ph = null;
											} else if (result.equals("otp5")) {
												((Main) getActivity()).showDialog(R.string.otp5_tit,
														R.string.otp5_msg, R.string.ok, null);
												ph = null;
											} else if (result.equals("wrongDevice")) {
												((Main) getActivity()).showDialog(R.string.otp5_tit,
														R.string.wrongdevice, R.string.ok, null);
												ph = null;
											} else if (result.equals("noApps")) {
												((Main) getActivity()).showDialog(
														R.string.noappstit, R.string.noappsmsg,
														R.string.ok, null);
												ph = null;
											} else {
												// Field update and success dialog go through the
												// handler, so they run on the thread that created
												// it.
												handler.post(new Runnable() {
													@Override
													public void run() {
														try {
															loginNumber.setText(ph);
															ph = null;
															((Main) getActivity()).showDialog(R.string.otp_gen_tit, R.string.otp_gen_msg, R.string.ok, null);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
												// The stored PIN flag is cleared after a generated
												// OTP, as it is when a different account logs in.
												Editor e = sp.edit();
												e.remove("hasPin");
												e.commit();
											}
										}
									});
								} catch (Exception e) {
								}
								((Main) getActivity()).showDialog(R.string.otpwaittitle, R.string.otpwaitmsg, null, null);
							}
							return null;
						}
					};
					((Main) getActivity()).showInputDialog(R.string.nopassword, R.string.loginhint, R.string.done, R.string.cancel, R.string.loginhint, null, "number");
				}
				
			}
		);

		mc = (Button) getActivity().findViewById(R.id.mobileconnect);
		mc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				G.onDialogPositiveCB = new Callable<JSONObject>() {
					@Override
					public JSONObject call() throws Exception {					
						ph = G.onDialogPositiveCBData;				
						if(ph == null || ph.length() < 10 || !G.valPh(ph)) {
							((Main) getActivity()).showDialog(R.string.invalidnumbertitle,
									R.string.invalidnumbermsg, R.string.ok, null);
						} else {
							try {
								// Keyboard and buttons are hidden first; the web view is added 300
								// ms later, and the timeout is armed at the same time.
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(loginNumber.getWindowToken(), 0);
											loginBtn.setVisibility(View.GONE);
											mc.setVisibility(View.GONE);
										} catch (Exception e) {										
										}
									}
								});
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											final RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.loginViewCon);
											// A fresh full-size view per attempt, brought to front
											// as the container's last child, which the index-based
											// removals rely on.
											WebView wv = new WebView(getActivity());											
											wv.setLayoutParams(new RelativeLayout.LayoutParams(
										            LayoutParams.MATCH_PARENT,
										            LayoutParams.MATCH_PARENT));
											rl.addView(wv);
											wv.bringToFront();
											// clearCache(true) also deletes the disk cache shared
											// by the app's web views, so pages from an earlier
											// attempt are not reused.
											wv.clearCache(true);
											wv.clearFormData();
											wv.clearHistory();
											wv.clearMatches();
											wv.clearSslPreferences();
											wv.setClickable(true);
											wv.setFocusable(true);
											wv.getSettings().setJavaScriptEnabled(true);
											wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
											wv.setWebChromeClient(new WebChromeClient());
											wv.setWebViewClient(new WebViewClient() {
												@Override
												public boolean shouldOverrideUrlLoading(WebView v, String url) {
													// A URL containing error= cancels the timeout,
													// removes the overlay and shows an error. One
													// containing code= removes the overlay and sends the
													// full URL with the number as mcLogin to
													// loginCallback, which cancels the timeout. Other
													// URLs load normally.
													if (url != null && url.matches(".*error=.*")) {
														handler.removeCallbacks(mcRunnable);
														rl.removeViewAt(rl.getChildCount()-1);
														loginBtn.setVisibility(View.VISIBLE);
														mc.setVisibility(View.VISIBLE);
														((Main) getActivity()).showDialog(R.string.error, R.string.mcerror, R.string.ok, null);
													} else if (url != null && url.matches(".*code=.*")) {
														rl.removeViewAt(rl.getChildCount()-1);
														loginBtn.setVisibility(View.VISIBLE);
														mc.setVisibility(View.VISIBLE);
														try {
															JSONObject json = new JSONObject();
															json.put("fun", "mcLogin");
															json.put("number", ph);
															json.put("url",  url);
															new NetworkHandler().execute(json, loginCallback);
														} catch (Exception e) {
														}
													}
													// The default WebViewClient returns false, so the
													// web view itself loads every URL, including the
													// matched ones.
													return super.shouldOverrideUrlLoading(v, url);
												}

												@Override
												public void onReceivedError(WebView view,
														int errorCode, String description,
														String failingUrl) {
													final RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.loginViewCon);
													handler.removeCallbacks(mcRunnable);
													// The timeout is cancelled first; if the view is no
													// longer in the container, the method returns
													// without touching the buttons or another child.
													if (view.getParent() != rl) return;
													rl.removeView(view);
													loginBtn.setVisibility(View.VISIBLE);
													mc.setVisibility(View.VISIBLE);
													((Main) getActivity()).showDialog(R.string.error, R.string.mcerror, R.string.ok, null);
													super.onReceivedError(view, errorCode, description, failingUrl);
												}
											});
											// Number and device id are appended to the query
											// without URL encoding.
											wv.loadUrl(G.url2 + "/mobileconnect?userid=" + ph+"&mcDeviceId="+G.deviceId);
										} catch (Exception e) {											
										}
									}
								}, 300);
								// 1000 * 120 = 120,000 ms after the dialog callback runs, counted
								// from the same moment as the 300 ms delay above.
								handler.postDelayed(mcRunnable, 1000 * 120);
							} catch (Exception e) {
							}
						}
						return null;
					}
				};
				((Main) getActivity()).showInputDialog(R.string.nopassword, R.string.loginhint, R.string.done, R.string.cancel, R.string.loginhint, null, "number");				
			}
		});
		
		TextView tv = (TextView)getActivity().findViewById(R.id.loginversion);
		// G.version is stored in tenths: 23 prints "Version: 2.3 ", and %.1f uses the default
		// locale's decimal mark.
		StringBuilder sb = new StringBuilder().append(String.format("Version: %.1f", ((float)G.version / 10))).append(" ");
		// The test-server flag wins over the beta flag; each suffix begins with a space after the
		// trailing one.
		if (G.testServer) {
			sb.append(" TEST 10 Oct");
		} else if (G.butterfly1) {
			sb.append(" BETA");
		}
		tv.setText(sb.toString());
	}

	private void checkLogin() {
		// Keyboard is hidden before validation, so it also closes when the number is rejected.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(loginNumber.getWindowToken(), 0);
		String number = loginNumber.getText().toString();
		// Exactly ten characters that pass valPh.
		if (number == null || number.length() != 10
				|| !G.valPh(number)) {
			((Main) getActivity()).showDialog(R.string.invalidnumbertitle,
					R.string.invalidnumbermsg, R.string.ok, null);
		} else {
			String pw = loginpw.getText().toString();
			// Every space is removed from the password; an empty result is still sent.
			if(pw != null) pw = pw.replace(" ", "");
			if(pw == null) {
				((Main) getActivity()).showDialog(R.string.invalidpw,
						R.string.invalidpwmsg, R.string.ok, null);
				return;
			}
			try {
				JSONObject json = new JSONObject();
				json.put("number", number);
				json.put("pw", pw);
				json.put("fun", "checkAppLogin");
				// imei is sent only when it is neither null nor empty.
				String imei = ((Main) getActivity()).getImeiNumber();
				if (imei != null && !imei.equals("")) {
					json.put("imei", imei);
				}

				((Main) getActivity()).showDialog(R.string.checknumbertitle,
						R.string.checknumbermsg, null, null);
				// The wait dialog has no button; loginCallback dismisses it when the reply
				// arrives.
				new NetworkHandler().execute(json, loginCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
