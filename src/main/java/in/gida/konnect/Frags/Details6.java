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
import android.Manifest;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.regex.Pattern;
import org.json.JSONException;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.google.android.gms.common.util.ArrayUtils;
import android.net.Uri;
import android.view.Gravity;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.webkit.JavascriptInterface;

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
	/** The key of the last material row added; a removed row's key is not given again. */
	int materialKey = 0;
	String prevNE = "";
	private LinearLayout serialParentLL;
	WebView wv1;
	MapboxMap map;
	private BroadcastReceiver ztReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				String intentString = intent.getAction();
				if (intentString != null && intentString.equals("in.gida.zerotouchkonnect")) {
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


	// ---- from Details6.2 ----

    private void init() {
        try {
            String app6Role = G.user.app6Role;
            opts.put("pt", new JSONArray("[\"Cash\",\"Cheque\"]"));
            opts.put("cr", new JSONArray("[\"NE tag faulty\",\"NE choked\",\"Closer NE found\",\"Permission issue\",\"NE damaged\"]"));
            opts.put("tcr", new JSONArray("[\"Tag already in use\",\"Tag faulty\"]"));
            opts.put("nec", new JSONArray("[\"Yes\",\"No\"]"));
            opts.put("dslc", new JSONArray("[\"Yes\",\"No\"]"));
            opts.put("tc", new JSONArray("[\"Yes\",\"No\"]"));
            opts.put("poi", new JSONArray("[\"PAN Card\",\"Passport\",\"Voter ID\",\"Driving License\",\"Adhaar Card\"]"));
            opts.put("poa", new JSONArray("[\"Telephone Bill\",\"Electricity Bill\",\"Employer Certificate\",\"Ration Card\",\"Passport\",\"Rent Agreement\",\"Passbook\",\"Adhaar Card\"]"));
            opts.put("ph", new JSONArray("[\"Customer Photograph\"]"));
            opts.put("dslr", new JSONArray("[\"DSL port faulty\",\"DSL port already in use\"]"));
            if (data.has("ontms"))
                opts.put("ontm", data.getJSONArray("ontms"));

            String uType = data.getString("uType");
            String ot = data.has("ot") ? data.getString("ot") : "";
            boolean disconnect = data.has("disconnect");
            boolean staticip = data.has("staticip");
            boolean ftth = data.has("ftth");
            boolean shifting = ot.toLowerCase().matches(".*shifting.*");
            JSONArray catr = new JSONArray(), cadr = new JSONArray(), cancelReasons = new JSONArray();
            String dsl = data.has("dsl") ? data.getString("dsl") : "";
            try {
                for (int i = 0; i < G.user.app6CR.length(); i++) {
                    JSONObject reason = G.user.app6CR.getJSONObject(i);
                    if (uType.equals("r") && reason.getString("t").equals("Runner")) catr.put(reason);
                    if (uType.equals("j") && reason.getString("t").equals("Jumpering"))
                        catr.put(reason);

                    if (uType.equals("w") && reason.getString("t").equals("Configuration") && ftth && !data.has("gont"))
                        catr.put(reason);
                    if (uType.equals("w") && reason.getString("t").equals("Wiring") && reason.getInt("ftth") == 1 && ftth && data.has("gont"))
                        catr.put(reason);
                    if (uType.equals("w") && reason.getString("t").equals("Wiring") && reason.getInt("ftth") == 0 && !ftth)
                        catr.put(reason);
                }
                for (int i = 0; i < catr.length(); i++) {
                    if (staticip && catr.getJSONObject(i).getString("n").matches(".*JT.*")) continue;
                    cadr.put(catr.getJSONObject(i).getString("n"));
                    cancelReasons.put(catr.get(i));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            opts.put("cancelReasons", cancelReasons);
            opts.put("cancelReasonNames", cadr);

                /* Customer Details */
            if (!G.user.app6Role.equals("r76") && !disconnect && !staticip && data.has("cnt1type") && data.has("cnt2type")) {
                stt(R.id.cnt1, null, "sosn", "SOS", "NA", true, null, null);
                gi(R.id.call1btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNumber("sosm");
                    }
                });
                gi(R.id.sms1btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSMS("sosm", null);
                    }
                });
                if (data.has("cnt2mob")) {
                    stt(R.id.cnt2, null, "cnt2", data.has("cnt2type") ? data.getString("cnt2type") : "NA", "NA", true, null, null);
                    gi(R.id.call2btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callNumber("cnt2mob");
                        }
                    });
                    gi(R.id.sms2btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendSMS("cnt2mob", null);
                        }
                    });
                } else sv(R.id.cnt2hold, false, null);
                if (shifting || disconnect || staticip || (ftth && !data.has("cnt1type")))
                    sv(R.id.cnt1hold, false, null);
                if (disconnect || staticip || ftth)
                    sv(R.id.cnt2hold, false, null);
            } else {
                sv(R.id.cntCon, false, null);
            }

            stt(R.id.caf, null, uType.equals("r") ? "caf" : "wo", uType.equals("r") ? "CAF" : "Work order", "NA", true, null, null);
            stt(R.id.cn, null, "cn", "Customer", "NA", true, null, null);
            if (!uType.equals("j")) gi(R.id.cn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callNumber("mob");
                }
            });
            onResume();

            if (uType.equals("j")) sv(R.id.ccust, false, null);

            if (G.user.app6Role.equals("r63")) sv(R.id.mobhold, false, null);

            stt(R.id.apt, null, G.user.app6Role.equals("r76") ? "aptr" : (G.user.app6Role.equals("r62") ? "apt" : "dummy"), "Appointment", "NA", false, null, null);
            stt(R.id.plan, null, "plan", "Plan", "NA", true, null, null);
            stt(R.id.ot, null, "ot", "Order Type", "NA", true, null, null);

                /* Advanced task info  */
            stt(R.id.prod, null, "prod", "Product", " - ", false, null, null);
            stt(R.id.du, null, "du", "DSL ID", " - ", false, null, null);
            stt(R.id.dn, null, "dn", "DEL No", " - ", false, null, null);
            if (data.has("dn") && uType.equals("w"))
                gi(R.id.dn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNumber("dn");
                    }
                });
            stt(R.id.an, null, "an", "Account No", " - ", false, null, null);
            stt(R.id.odt, null, "odt", "Ordered on", " - ", false, null, null);
            stt(R.id.aldt, null, "aldt", "Allocated on", " - ", false, null, null);
            stt(R.id.so, null, "so", "Source", " - ", false, null, null);
            stt(R.id.tt, null, "tt", "Technology", " - ", false, null, null);
            if (data.has("crmr"))
                stt(R.id.crmr, null, "crmr", "CRM Remarks", " - ", false, null, null);
            else sv(R.id.crmrhold, false, null);
            stt(R.id.sic, null, "sic", "Static IP Customer", " - ", false, null, null);
            if (data.has("pin")) stt(R.id.pin, null, "pin", "Pilot Number", " - ", false, null, null);
            else sv(R.id.pinhold, false, null);
            if (data.has("dslcpe"))
                stt(R.id.dslcpe, null, "dslcpe", "DSL CPE", " - ", false, null, null);
            else sv(R.id.dslcphold, false, null);
            if (data.has("vocp"))
                stt(R.id.vocpe, null, "vocp", "Voice CPE", " - ", false, null, null);
            else sv(R.id.vocphold, false, null);
            if (data.has("poiNumber") || data.has("poiType")) {
                sv(R.id.poit, true, null);
                if (data.has("poiType"))
                    ctt(getCon(R.id.poit), "poiType", "POI Type", "", true, null, null, R.drawable.dbbolt, null);
                if (data.has("poiNumber"))
                    ctt(getCon(R.id.poit), "poiNumber", "POI Number", "", true, null, null, R.drawable.dbbolt, null);
            }
            if (data.has("tep")) {
                sv(R.id.tms, true, null);
                addCopyBtn(ctt(getCon(R.id.tms), "tep", "Voice IP Address", "", true, null, null, R.drawable.dbbolt, null), "tep");
            }
            if (data.has("tdg")) {
                sv(R.id.tms, true, null);
                addCopyBtn(ctt(getCon(R.id.tms), "tdg", "Voice Default Gateway", "", true, null, null, R.drawable.dbbolt, null), "tdg");
            }
            if (data.has("tsm")) {
                sv(R.id.tms, true, null);
                addCopyBtn(ctt(getCon(R.id.tms), "tsm", "Voice Subnet Mask", "", true, null, null, R.drawable.dbbolt, null), "tsm");
            }
            if (!data.has("drsuin")) {
                stt(R.id.eqnin, null, "rsuin", "EQN In Port", " - ", false, null, null);
                stt(R.id.eqnout, null, "rsuout", "EQN Out Port", " - ", false, null, null);

                sv(R.id.veqninhold, false, null);
                sv(R.id.veqnouthold, false, null);
                sv(R.id.deqninhold, false, null);
                sv(R.id.deqnouthold, false, null);
            } else {
                sv(R.id.eqninhold, false, null);
                sv(R.id.eqnouthold, false, null);

                stt(R.id.veqnin, null, "vrsuin", "MDF(FLVOICE) In Port", " - ", false, null, null);
                stt(R.id.veqnout, null, "vrsuout", " MDF(FLVOICE) Out Port", " - ", false, null, null);
                stt(R.id.deqnin, null, "drsuin", "MDF(FLDSL) In Port", " - ", false, null, null);
                stt(R.id.deqnout, null, "drsuout", "MDF(FLDSL) Out Port", " - ", false, null, null);
            }
            stt(R.id.dr, null, "dr", "Dispatcher Remarks", " - ", false, null, null);
            stt(R.id.srpc, null, "srpc", "SRP Comments", " - ", false, null, null);

            if (uType.equals("r")) {
                sv(R.id.prodhold, false, null);
                sv(R.id.duhold, false, null);
                sv(R.id.dnhold, false, null);
                sv(R.id.anhold, false, null);
                sv(R.id.eqninhold, false, null);
                sv(R.id.eqnouthold, false, null);

                sv(R.id.veqninhold, false, null);
                sv(R.id.veqnouthold, false, null);
                sv(R.id.deqninhold, false, null);
                sv(R.id.deqnouthold, false, null);
                sv(R.id.drhold, false, null);
            }
            if (uType.equals("w")) {
                sv(R.id.eqninhold, false, null);
                sv(R.id.eqnouthold, false, null);

                sv(R.id.veqninhold, false, null);
                sv(R.id.veqnouthold, false, null);
                sv(R.id.deqninhold, false, null);
                sv(R.id.deqnouthold, false, null);
            }

                /* Show map  */
            if (!d0.mapView.isDestroyed()) {
                d0.mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(MapboxMap m) {
                        d0.map = m;
                        map = m;
                        if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                            LocationComponentOptions options = LocationComponentOptions.builder(getActivity())
                                    .trackingGesturesManagement(true).accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();
                            LocationComponent locationComponent = map.getLocationComponent();
                            locationComponent.activateLocationComponent(getActivity(), options);
                            locationComponent.setLocationComponentEnabled(true);
                            if (data.has("lat")) {
                                LatLng ll = null;
                                try {
                                    ll = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions options1 = new MarkerOptions().position(ll).title(data.getString("cn"));
                                    map.addMarker(options1);
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ll, 15);
                                    map.animateCamera(cameraUpdate);
                                } catch (Exception ex) {
                                }
                            }
                            gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, d0.route);
                                }
                            });
                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(LatLng point) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, d0.route);
                                }
                            });
                            if (G.currentLocation != null) {
                                getGMDirections();
                            } else {
                                G.onLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    getGMDirections();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).getLocation();
                            }
                        }
                    }

                    @Override
                    public void onMapError(int i, String s) {

                    }
                });
            }
            stt(R.id.ad, null, "ad", "Address", "No address available", true, null, null);

            if (uType.equals("r")) {
                sv(R.id.typer, true, null);
                sv(R.id.achold, true, null);
                stt(R.id.vr, null, "vr", "Verification remarks", "NA", false, null, null);
                stt(R.id.ac, null, "ac", "Collection Amount", "NA", true, null, null);
                ste(R.id.pc, null, "pc", "Payment", "Tap to edit", true, "num0-10000");
                stt(R.id.pt, null, "pt", "Payment mode", "Tap to select", true, "pt", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("pt", opts.get("pt").getString(d0.cind));
                        sv(R.id.cqnhold, d0.cind == 1, null);
                        sv(R.id.cqdhold, d0.cind == 1, null);
                        sv(R.id.cqbhold, d0.cind == 1, null);
                        return null;
                    }
                });
                ste(R.id.cqn, null, "cqn", "Cheque No", "Tap to edit", true, "num100000-999999");
                stt(R.id.cqd, null, "cqd", "Cheque Date", "Tap to edit", true, null, null);
                gi(R.id.cqdhold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                String str = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(d0.calendar.getTime());
                                data.put("cqd", str);
                                ((TextView) gi(R.id.cqd)).setText(Html.fromHtml("<b>Cheque Date: </b>" + str));
                                return null;
                            }
                        };
                        hideKeyboard();
                        showDatePicker();
                    }
                });
                ste(R.id.cqb, null, "cqb", "Bank", "Tap to edit", true, "str3-200");
                ste(R.id.rct, null, "rct", "Receipt No", "Tap to edit", true, "str2-25");
                ((RelativeLayout) gi(R.id.poihold)).setTag("poi_POI");
                gi(R.id.poihold).setOnClickListener(d0.individualPhotoClickListener);
                ((TextView) gi(R.id.poi)).setText(Html.fromHtml("<b>POI: </b>Tap to select"));
                ((RelativeLayout) gi(R.id.poahold)).setTag("poa_POA");
                gi(R.id.poahold).setOnClickListener(d0.individualPhotoClickListener);
                ((TextView) gi(R.id.poa)).setText(Html.fromHtml("<b>POA: </b>Tap to select"));
                ((RelativeLayout) gi(R.id.phhold)).setTag("ph_Photograph");
                gi(R.id.phhold).setOnClickListener(d0.individualPhotoClickListener);
                ((TextView) gi(R.id.ph)).setText(Html.fromHtml("<b>Photograph: </b>Tap to select"));
                stt(R.id.rwtm, null, "rwtm", "Wiring apt", "Tap to select", true, null, null);
                gi(R.id.rwtmhold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (d0.calendar.getTime().getTime() < new Date().getTime() + 60000) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg
                                            , R.string.close, null);
                                    return null;
                                }
                                try {
                                    data.put("rwtm", df.format(d0.calendar.getTime()));
                                    ((TextView) gi(R.id.rwtm)).setText(data.getString("rwtm"));
                                } catch (Exception ex) {
                                }
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });
            } else if (uType.equals("j")) {
                sv(R.id.typej, true, null);
                sv(R.id.rsuhold, true, null);
                stt(R.id.rsu, null, "rsu", "RSU", "NA", true, null, null);
                ste(R.id.lne, null, "lne", "Last NE", "NA", true, "str1-11");
                ste(R.id.dsl, null, "dslin", "DSL Port", "NA", true, "str1-11");
                stt(R.id.dslr, null, "dslr", "Reason", "Tap to select", true, "dslr", null);
                stt(R.id.dslc, null, "dslc", "DSL Change", "Tap to select", true, "dslc", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String str = opts.get("dslc").getString(d0.cind);
                                    sv(R.id.dslrhold, str.equals("Yes"), null);
                                    gi(R.id.dsl).setEnabled(d0.cind == 0);
                                    data.put("dslc", str);
                                } catch (Exception ex) {
                                }
                            }
                        });
                        return null;
                    }
                });
                if (disconnect)
                    sv(R.id.dslchold, false, null);
                ste(R.id.plin, null, "plin", "", "NA", true, "str0-10");
                d0.blankKeys.put("plin", "Pillar In Port");
                ste(R.id.plout, null, "plout", "", "NA", true, "str0-10");
                d0.blankKeys.put("plout", "Pillar Out Port");
                ste(R.id.splin, null, "splin", "", "NA", true, "str0-10");
                d0.blankKeys.put("splin", "Sub-pillar In Port");
                ste(R.id.splout, null, "splout", "", "NA", true, "str0-10");
                d0.blankKeys.put("splout", "Sub-pillar Out Port");
                ste(R.id.dpin, null, "dpin", "", "NA", true, "str0-10");
                d0.blankKeys.put("dpin", "DP In Port");
                ste(R.id.dpout, null, "dpout", "", "NA", true, "str0-10");
                d0.blankKeys.put("dpout", "DP Out Port");
                String keys[] = {"pdp1in", "pdp1out", "pdp2in", "pdp2out", "pdp3in", "pdp3out", "pdp4in", "pdp4out", "pdp5in", "pdp5out", "pdp6in", "pdp6out", "pdp7in", "pdp7out", "pdp8in", "pdp8out", "pdp9in", "pdp9out", "pdp10in", "pdp10out"};
                int ids[] = {R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                if (data.has("pdpin")) {
                    ste(R.id.pdpin, null, "pdpin", "", "NA", true, "str0-10");
                    d0.blankKeys.put("pdpin", "PDP In Port");
                    ste(R.id.pdpout, null, "pdpout", "", "NA", true, "str0-10");
                    d0.blankKeys.put("pdpout", "PDP Out Port");
                    for (int i = 0; i < keys.length - 1; i++) {
                        if (!data.has(keys[i]) && !data.has(keys[i + 1])) break;
                        ((LinearLayout) gi(ids[i]).getParent()).setVisibility(View.VISIBLE);
                        ste(ids[i], null, keys[i], "", "NA", true, "str0-10");
                        ste(ids[i + 1], null, keys[i + 1], "", "NA", true, "str0-10");
                        i++;
                    }
                } else {
                    sv(R.id.pdphold, false, null);
                }
                String keys2[] = {"lne", "plin", "plout", "splin", "splout", "dpin", "dpout", "pdpin", "pdpout", "pdp1in", "pdp1out", "pdp2in", "pdp2out", "pdp3in", "pdp3out", "pdp4in", "pdp4out", "pdp5in", "pdp5out", "pdp6in", "pdp6out", "pdp7in", "pdp7out", "pdp8in", "pdp8out", "pdp9in", "pdp9out", "pdp10in", "pdp10out"};
                for (int i = 0; i < keys2.length; i++)
                    if (data.has(keys2[i])) prevNE += data.getString(keys2[i]);
                stt(R.id.cr, null, "cr", "NE Change reason", "Tap to select", true, "cr", null);
                stt(R.id.nec, null, "nec", "NE Change", "Tap to select", true, "nec", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("tc", null);
                        data.put("nec", d0.cind == 0 ? "Yes" : "No");
                        sv(R.id.tchold, d0.cind != 0, null);
                        sv(R.id.tcrhold, d0.cind != 0, null);
                        sv(R.id.crhold, d0.cind == 0, null);
                        int[] ids = {R.id.lne, R.id.plin, R.id.plout, R.id.splin, R.id.splout, R.id.dpin, R.id.dpout, R.id.pdpin, R.id.pdpout, R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                        for (int i = 0; i < ids.length; i++)
                            gi(ids[i]).setEnabled(d0.cind == 0);
                        if (d0.cind == 0)
                            ((Main) getActivity()).showDialog(R.string.updatene, R.string.updatenemsg, R.string.ok, null);
                        return null;
                    }
                });
                if (disconnect) {
                    sv(R.id.nechold, false, null);
                }
                stt(R.id.tcr, null, "tcr", "Tag change reason", "Tap to select", true, "tcr", null);
                stt(R.id.tc, null, "tc", "Tag Change", "Tap to select", true, "tc", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("tc", d0.cind == 0 ? "Yes" : "No");
                        sv(R.id.tcrhold, d0.cind == 0, null);
                        int[] ids = {R.id.plin, R.id.plout, R.id.splin, R.id.splout, R.id.dpin, R.id.dpout, R.id.pdpin, R.id.pdpout, R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                        for (int i = 0; i < ids.length; i++)
                            gi(ids[i]).setEnabled(d0.cind == 0);
                        if (d0.cind == 0)
                            ((Main) getActivity()).showDialog(R.string.updatene, R.string.updatenemsg, R.string.ok, null);
                        return null;
                    }
                });

                    /* Show health check */
                if (data.has("ipa")) {
                    if ((data.has("drsuin") || data.has("vrsuin"))) {
                        //copper details
                        if (data.has("drsuin")) {
                            String arr[] = data.getString("drsuin").split("/");
                            if (arr.length > 2) {
                                r.put("slot", arr[1]);
                                r.put("port", arr[2]);
                            } else {
                                arr = null;
                                if (data.has("vrsuin")) arr = data.getString("vrsuin").split("/");
                                if (arr != null && arr.length > 3) {
                                    r.put("slot", arr[2]);
                                    r.put("port", arr[3]);
                                }
                            }
                        } else if (data.has("vrsuin")) {
                            String arr[] = data.getString("vrsuin").split("/");
                            if (arr.length > 3) {
                                r.put("slot", arr[2]);
                                r.put("port", arr[3]);
                            }
                        }
                        if (r.has("slot")) {
                            data.put("healthCheck", true);
                            View tv = ctt(getCon(R.id.cu), "cuHealth", "Copper Health Check", "Tap to check", true, null, null, R.drawable.dytype, null);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (data.has("hcTime")) {
                                            new Date().getTime();
                                            data.getLong("hcTime");
                                        }
                                        r.put("fun", "app6CopperHealthCheck");
                                        if (data.has("lne")) r.put("lastNE", data.getString("lne"));
                                        r.put("IPAddress", data.getString("ipa"));
                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String res) {
                                                ((Main) getActivity()).dismissDialog();
                                                if (res == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                } else if (res.equals("fail")) {
                                                    try {
                                                        if (data.getInt("healthCount") >= 2) {
                                                            ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>Pending"));
                                                            ((TextView) gi(R.id.cu)).setText(Html.fromHtml("<b>Copper Health Check: </b>Pending"));
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cu, R.string.close, null);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (!res.equals("success")) {
                                                    try {
                                                        data.put("hcTime", new Date().getTime());
                                                        data.put("healthCheckDone", true);
                                                    } catch (JSONException e) {
                                                    }
                                                    ((Main) getActivity()).showDialog(R.string.error, res.replace("\"", ""), R.string.close, null);
                                                    ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>Not OK"));
                                                } else {
                                                    try {
                                                        data.put("hcTime", new Date().getTime());
                                                        data.put("cuHealth", "OK");
                                                        data.put("healthCheckDone", true);
                                                    } catch (JSONException e) {
                                                    }
                                                    ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>OK"));
                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.saving, R.string.waittaskmsg, null, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }

                int[] neIds = {R.id.dsl, R.id.lne, R.id.plin, R.id.plout, R.id.splin, R.id.splout, R.id.dpin, R.id.dpout, R.id.pdpin, R.id.pdpout, R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                for (int i = 0; i < neIds.length; i++)
                    gi(neIds[i]).setEnabled(false);
            } else {
                sv(R.id.typew, true, null);
                sv(R.id.rsuhold, true, null);
                stt(R.id.rsu, null, "rsu", ftth ? "MDF" : "RSU", "NA", true, null, null);
                if (ftth) {
                    sv(R.id.cpethold, false, null);
                    sv(R.id.cpemhold, false, null);
                    sv(R.id.dpwhold, false, null);
                    sv(R.id.dpoutwhold, false, null);

                    sv(R.id.ftthne, true, null);
                    LinearLayout ftthne = (LinearLayout) gi(R.id.ftthne);
                    data.put("tt1", "NE ID");
                    data.put("tt1in", "In-port");
                    data.put("tt1out", "Out-port");
                    String keys[] = {"tt1", "mdf", "psp", "ssp", "dp", "pdp", "otb"};
                    for (int i = 0; i < keys.length; i++) {
                        if (data.has(keys[i])) {
                            LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_3cols, null);
                            ((EditText) ll.getChildAt(0)).setText(Html.fromHtml((i == 0 ? "<b>" : "") + data.getString(keys[i]) + (i == 0 ? "</b>" : "")));
                            ((EditText) ll.getChildAt(1)).setText(Html.fromHtml((i == 0 ? "<b>" : "") + data.getString(keys[i] + "in") + (i == 0 ? "</b>" : "")));
                            ((EditText) ll.getChildAt(2)).setText(Html.fromHtml((i == 0 ? "<b>" : "") + data.getString(keys[i] + "out") + (i == 0 ? "</b>" : "")));
                            ftthne.addView(ll);
                        }
                    }
                } else {
                    stt(R.id.cpet, null, "cpet", "CPE Type", "NA", true, null, null);
                    stt(R.id.cpem, null, "cpem", "CPE Model", "NA", true, null, null);

                    stt(R.id.dpw, null, "lne", "Last NE", "NA", true, null, null);
                    stt(R.id.dpoutw, null, "lnein", "Last NE In", "NA", true, null, null);
                }
                    /* Show static ip */
                if (staticip) {
                    sv(R.id.staticipcon, true, null);
                    LinearLayout cul = (LinearLayout) gi(R.id.staticipcon);
                    stt(R.id.staticiptit, null, "xx", "Static IP Details", " ", true, null, null);
                    JSONArray jarr = data.getJSONArray("ipd");
                    String strings[] = {"IP Address", "IP Mask", "Gateway", "Interface", "Loopback", "Number of static IPs", "BRAS", "BRAS IP"}, keys[] = {"IPAddress", "IPmask", "Gateway", "Share_interface", "Loopback", "Number_of_static_IPs", "BRAS_Name", "BRAS_ip"};
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jo = jarr.getJSONObject(i);
                        for (int j = 0; j < keys.length; j++)
                            if (jo.has(keys[j])) {
                                RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                                ((TextView) rl.getChildAt(0)).setText(Html.fromHtml("<b>" + strings[j] + ": </b>" + jo.getString(keys[j])));
                                cul.addView(rl);
                            }
                        if (i < jarr.length() - 1) {
                            RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                            rl.getChildAt(rl.getChildCount() - 1).setVisibility(View.GONE);
                            cul.addView(rl);
                        }
                    }
                }
                gi(R.id.vucon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("taskId", data.getString("id"));
                            jo.put("fun", "app6DoVectorUpgrade");
                            new NetworkHandler().execute(jo, new NetworkCallback() {
                                @Override
                                public void onComplete(String res) {
                                    try {
                                        ((Main) getActivity()).dismissDialog();
                                        if (res == null)
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                        else if (res.equals("fail"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.vuerror, R.string.close, null);
                                        else {
                                            sv(R.id.ztcon, !data.has("noZT"), null);
                                            sv(R.id.vucon, false, null);
                                            data.put("vu", 1);
                                            JSONArray jarr = new JSONArray();
                                            jarr.put(data);
                                            G.dbh.insertTasks(jarr);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sv(R.id.btncancel1, false, null);
                                                }
                                            });
                                            ((Main) getActivity()).showDialog(R.string.saved, R.string.vusavedmsg, R.string.close, null);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.vuwait, null, null);
                        } catch (Exception ex) {
                        }
                    }
                });
                final boolean staticipf = staticip, ftthf = ftth;
                gi(R.id.zthold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!staticipf && !ftthf && (!data.has("rcdt") || !data.has("jcdt"))) {
                                ((Main) getActivity()).showDialog(R.string.pending, R.string.rwpendingmsg, R.string.close, null);
                                return;
                            }
                            if (data.has("ztComplete")) return;
                            boolean dev = G.devServer;
                            JSONObject jo = new JSONObject();
                            jo.put("id", data.getString("id"));
                            jo.put("accountId", data.getString("du"));
                            jo.put("mob", data.getString("mob"));
                            jo.put("workId", data.getString("wo"));
                            jo.put("dt", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()));
                            jo.put("tt", data.getString("tt"));
                            if (data.has("isHuawei")) jo.put("isHuawei", data.getString("isHuawei"));
                            if (data.has("isZTE")) jo.put("isZTE", data.getString("isZTE"));
                            if (data.has("isNokia")) jo.put("isNokia", data.getString("isNokia"));
                            if (data.has("noVoice")) jo.put("noVoice", data.getString("noVoice"));
                            if (data.has("tmCity")) jo.put("tmCity", data.getString("tmCity"));
                            if (data.has("tdg")) jo.put("tdg", data.getString("tdg"));
                            if (data.has("tsm")) jo.put("tsm", data.getString("tsm"));
                            if (data.has("tep")) jo.put("tep", data.getString("tep"));
                            if (data.has("dn")) jo.put("dn", data.getString("dn"));
                            if (data.has("esbCrmResp")) jo.put("esbCrmResp", data.getJSONObject("esbCrmResp"));

                            if (G.devServer) jo.put("devServer", 1);
                            // Write data to json file in sdcard
                            File ext = new File(Environment.getExternalStorageDirectory() + "/konnect");
                            if (!ext.exists()) ext.mkdir();
                            File file = new File(Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
                            if (file.exists()) file.delete();
                            FileOutputStream mFileOutputStream = new FileOutputStream(file.getPath());
                            mFileOutputStream.write(jo.toString().getBytes("UTF-8"));
                            mFileOutputStream.close();
                            // open zerotouch app
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("in.gida.zerotouch");
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.putExtra("kdata", jo.toString());
                            startActivity(intent);
                        } catch (Exception ex) {
                            ((Main) getActivity()).showDialog(R.string.ztnoinstall, R.string.ztnoinstallmsg, R.string.close, null);
                            return;
                        }
                        try {
                            getActivity().registerReceiver(ztReceiver, new IntentFilter("in.gida.zerotouchkonnect"));
                            ztReceiverRegistered = true;
                        } catch (Exception ee) {
                        }
                    }
                });
                ((TextView) gi(R.id.zt)).setText(Html.fromHtml(data.has("ztComplete") ? "<b>Zerotouch: </b>Complete" : "<b>Zerotouch: </b>Tap to open app"));
                checkZerotouch();
            }

            ste(R.id.rm, null, "rm", "Remarks", "Tap to edit", true, "str1-500");
            String field_accept = app6Role.equals("r76") ? "runnerAccept" : (app6Role.equals("r62") ? ((ftth && !data.has("doWiring")) || !data.has("gont") ? "configurationAccept" : "wiringAccept") : "jumperingAccept");
            String field_onsite = app6Role.equals("r76") ? "runnerOnsite" : (app6Role.equals("r62") ? (ftth && !data.has("gont") ? "configurationOnsite" : "wiringOnsite") : "jumperingOnsite");
            if (app6Role.equals("r63")) {
                data.put(field_accept, df.format(new Date()));
                data.put(field_onsite, df.format(new Date()));
                try {
                    JSONArray jarr = new JSONArray();
                    data.remove("outcome");
                    jarr.put(data);
                    G.dbh.insertTasks(jarr);
                } catch (Exception ee) {
                }
            }
            if (ftth && app6Role.equals("r62")) {
                sv(R.id.btnresched1, false, null);
                if (data.has(field_accept) && data.has(field_onsite)) {
                    if (data.has("rfisp"))
                        showFaultyISPFields();
                    else showInputFields();
                }
            }
            if (!data.has(field_accept)) {
                sv(R.id.typer, false, null);
                sv(R.id.typej, false, null);
                ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.accept));
            } else if (!data.has(field_onsite)) {
                sv(R.id.typer, false, null);
                sv(R.id.typej, false, null);
                if (!data.has("gont") || !data.has("doConfig"))
                    ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                if (data.has("gont") && data.has(field_accept)) {
                    ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                    if (data.has("rfisp"))
                        showFaultyISPFields();
                    else
                        showInputFields();
                }
                if (data.has("ccdt")) data.put("configCompleted", 1);
                if (data.has("wcdt")) data.put("wiringCompleted", 1);
            }
            if (data.has(field_accept) && data.has(field_onsite) && (uType.equals("w") && !data.has("noZT")))
                sv(R.id.ztcon, true, null);

            if (data.has("b2b")) {
                ((LinearLayout) gi(R.id.b2b)).setVisibility(View.VISIBLE);
                ctt((LinearLayout) gi(R.id.b2b), G.randomStr(10), "B2B Inputs", " ", true, null, null, R.drawable.dbbookmark, null).setOnClickListener(hideUnhideListener);
                LinearLayout cul = getCon(R.id.b2b);
                cul.setVisibility(View.GONE);
                JSONArray jarr = data.getJSONArray("b2b");
                for (int i = 0; i < jarr.length(); i++) {
                    LinearLayout cul1 = getScon(cul);
                    JSONObject jo = jarr.getJSONObject(i);
                    String keys[] = {"remarks", "by", "dt"}, strings[] = {"Remarks", "By", "Date"};
                    for (int j = 0; j < keys.length; j++)
                        if (jo.has(keys[j]))
                            if (j == 3)
                                addCallBtn(ctt(cul, "xx", strings[j], jo.getString(keys[j]), true, null, null, R.drawable.dguser, null), jo.getString(keys[j]));
                            else
                                ctt(cul1, "xx", strings[j], jo.getString(keys[j]), true, null, null, R.drawable.dygear2, null);
                }
            }
            if (data.has(field_accept) && data.has(field_onsite) && (uType.equals("w") && ot.equals("Technology Upgrade") && !data.has("vu"))) {
                sv(R.id.vucon, true, null);
                sv(R.id.ztcon, false, null);
            }
            if (data.has(field_accept) && data.has(field_onsite) && ftth) {
                if (data.has("ccdt")) data.put("configCompleted", 1);
                if (data.has("wcdt")) data.put("wiringCompleted", 1);
            }
            // hide remarks for an accepted GPON task that is not yet configured or onsite
            else if (data.has(field_accept) && data.has("gont") && !data.has("configCompleted") && (!data.has(field_accept) || !data.has(field_onsite)))
                sv(R.id.rmcon, false, null);
            if (data.has(field_accept) && data.has(field_onsite) && (app6Role.equals("r62") || app6Role.equals("r63")) && !data.has("ftth"))
                showInputFields();

            gi(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });
            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                    ((Main) getActivity()).resetPager();
                }
            });
            sv(R.id.btnmarkne, G.user.app6Role.equals("r63") || G.user.app6Role.equals("r62"), null);
            if(ftth)
                sv(R.id.btnmarkne, false, null);
            gi(R.id.btnmarkne).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONArray jarr = new JSONArray();
                        if (G.user.app6Role.equals("r63")) {
                            if (data.has("pln"))
                                jarr.put(data.getString("pln"));
                            if (data.has("spln"))
                                jarr.put(data.getString("spln"));
                            if (data.has("dpn"))
                                jarr.put(data.getString("dpn"));
                        } else {
                            if (data.has("lne"))
                                jarr.put(data.getString("lne"));
                        }
                        if (jarr.length() < 1) {
                            return;
                        }
                        final JSONArray tarr = new JSONArray(jarr.toString());
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                try {
                                    String str = tarr.getString(G.onDialogListCBIndex);
                                    String layer = "DP";
                                    if (data.has("pln") && data.getString("pln").equals(str)) {
                                        layer = "Pillar";
                                    } else if (data.has("spln") && data.getString("spln").equals(str)) {
                                        layer = "Sub-pillar";
                                    } else if (data.has("dpn") && data.getString("dpn").equals(str)) {
                                    } else if (data.has("lne") && data.getString("lne").equals(str)) {
                                        layer = data.getString("lnet");
                                    }
                                    JSONObject jo = new JSONObject();
                                    jo.put("neid", str);
                                    jo.put("neType", layer);
                                    jo.put("neCity", data.getJSONObject("city"));
                                    ((Main) getActivity()).hideDetails(jo);
                                } catch (Exception e) {
                                }
                                return null;
                            }
                        };
                        ((Main) getActivity()).showListDialog(R.string.selectne, null, R.string.close, jarr.toString(), null);
                    } catch (Exception e) {
                    }
                }
            });
            sv(R.id.btnresched1, G.user.app6Role.equals("r62") || G.user.app6Role.equals("r76"), null);
            if (uType.equals("w")) {
                sv(R.id.btncancel1, false, null);
                sv(R.id.btnresched1, false, null);
            }
            if (G.user.app6Role.equals("r76") && !data.has("aptr"))
                sv(R.id.typer, false, null);
            ((Button) gi(R.id.btnresched1)).setText((!data.has("apt") && !data.has("aptr")) ? "Schedule" : "Reschedule");
            final String type = uType;
            final boolean ftthf2 = ftth;
            gi(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("w") && !ftthf2) {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                JSONObject jo = new JSONObject();
                                jo.put("fun", "app6SendOTP");
                                jo.put("taskId", data.getString("id"));
                                if (data.has("email")) jo.put("email", data.getString("email"));
                                jo.put("mobile", data.getString("mob"));
                                new NetworkHandler().execute(jo, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String s) {
                                        try {
                                            ((Main) getActivity()).dismissDialog();
                                            if (s == null) {
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            } else if (s.equals("fail")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                            } else if (s.equals("esbFail")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                            } else {
                                                final String otp = s.split("_")[1];
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                if (G.onDialogPositiveCBData.equals(otp)) {
                                                                    reschedule();
                                                                } else {
                                                                    ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                                                }
                                                                return null;
                                                            }
                                                        };
                                                        ((Main) getActivity()).showInputDialog(R.string.sent, R.string.a6otp, R.string.ok, R.string.cancel, R.string.a6otpt, null, null);
                                                    }
                                                }, 1000);

                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                return null;
                            }
                        };
                        ((Main) getActivity()).showDialog(R.string.confirm, "Rescheduling will require OTP verification", R.string.ok, R.string.cancel);
                    } else {
                        reschedule();
                    }
                }
            });
            sv(R.id.btn6con, data.has(field_accept) && (!data.has("gont") || !data.has("doConfig") || data.has("doWiring") || (data.has("ot") && data.getString("ot").equals("PlanUpgrade"))), null);
            if (data.has("gont") && data.has("ot") && data.getString("ot").equals("PlanUpgrade"))
                sv(R.id.btnresched1, false, null);
            sv(R.id.btnreject1, data.has(field_accept) ? false : true, null);
            gi(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {
                                r.put("fun", "app6Reject");
                                r.put("dt", df.format(new Date()));
                                r.put("taskId", data.getString("id"));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        G.onDialogListCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                r.put("reason", G.onDialogListCBData);
                                                saveReject();
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, "[\"Need to Leave the field due to some urgency\",\"Required tools not available\",\"Order belongs to different address/RSU\"]", R.string.app8noreceiverreason);
                                    }
                                }, 100);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, R.string.confirmreject, R.string.reject, R.string.cancel);
                }
            });
            final boolean staticipf2 = staticip;
            gi(R.id.btncancel1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogListCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            final JSONObject jo = opts.get("cancelReasons").getJSONObject(G.onDialogListCBIndex);
                            String reason = jo.getString("n");
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        r.put("reason", jo);
                                        r.put("taskId", data.getString("id"));
                                        if (staticipf2) r.put("staticip", 1);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                    @Override
                                                    public JSONObject call() throws Exception {
                                                        String pc = G.onDialogPositiveCBData;
                                                        if (pc == null || pc.length() < 5)
                                                            ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app8rejectreason, R.string.close, null);
                                                        else {
                                                            r.put("srperpc", pc);
                                                            //get location and cancel
                                                            G.onLocationFound = new Callable() {
                                                                @Override
                                                                public Object call() throws Exception {
                                                                    r.put("lat", G.currentLocation.getLatitude());
                                                                    r.put("lng", G.currentLocation.getLongitude());
                                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                                    onApp6Cancel();
                                                                    return null;
                                                                }
                                                            };
                                                            G.onNoLocationFound = new Callable() {
                                                                @Override
                                                                public Object call() throws Exception {
                                                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                                        ((Main) getActivity()).showGPSSettings(true);
                                                                        return null;
                                                                    }
                                                                    if (G.currentLocation != null) {
                                                                        r.put("lat", G.currentLocation.getLatitude());
                                                                        r.put("lng", G.currentLocation.getLongitude());
                                                                        r.put("acc", G.currentLocation.getAccuracy());
                                                                    }
                                                                    onApp6Cancel();
                                                                    return null;
                                                                }
                                                            };
                                                            isWaitingLocation = true;
                                                            ((Main) getActivity()).getLocation();
                                                            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                                        }
                                                        return null;
                                                    }
                                                };
                                                ((Main) getActivity()).showInputDialog(R.string.comments, R.string.app8rejectreason, R.string.save, R.string.cancel, R.string.app8rejecthint, null, null);
                                            }
                                        }, 100);
                                    } catch (Exception ex) {
                                    }
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.confirm, "Are you sure you want to cancel the task with the following reason: " + reason, R.string.yes, R.string.back);
                            return null;
                        }
                    };
                    ((Main) getActivity()).showListDialog(R.string.cancelreason, null, R.string.close, opts.get("cancelReasonNames").toString(), null);
                }
            });
            if (disconnect) {
                gi(R.id.btncancel1).setVisibility(View.GONE);
                gi(R.id.btnmarkne).setVisibility(View.GONE);
            }
            if (ot.equals("Technology Upgrade") && data.has("vu"))
                sv(R.id.btncancel1, false, null);
            if (ftth && !data.has(field_onsite) && (!data.has("ot") || (data.has("ot") && !data.getString("ot").equals("PlanUpgrade"))))
                sv(R.id.btncancel1, false, null);
            String f_accept = field_accept, f_onsite = field_onsite;
            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (data.has("poiType") && data.has("poiNumber") && poiCondition && !data.has("userOTPVerified")) {
                            if (!data.has("pdfGenerated")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "PDF is not generated. Please generate PDF first.", R.string.cancel, null);
                                return;
                            } else if (!data.has("poiver") || data.getString("poiver").equals("") || data.getString("poiver").equals("No")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "POI verified is selected as \"No\".", R.string.cancel, null);
                                return;
                            } else if (!data.has("addver") || data.getString("addver").equals("") || data.getString("addver").equals("No")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "Address verified is selected as \"No\".", R.string.cancel, null);
                                return;
                            } else {
                                if (!data.has("id")) {
                                    return;
                                }
                                if (!data.has("custOTPTriggered")) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("fun", "app6SendOTP");
                                    jo.put("taskId", data.getString("id"));
                                    jo.put("appId", "app6");
                                    jo.put("safo", 1);
                                    jo.put("type", "customer");
                                    new NetworkHandler().execute(jo, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String s) {
                                            ((Main) getActivity()).dismissDialog();
                                            if (s == null)
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            else if (s.equals("fail"))
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                            else if (s.equals("esbFail"))
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                            else if (s.contains("success")) {
                                                ((Main) getActivity()).showDialog(R.string.app6_success, "OTP has been sent successfully", R.string.close, null);
                                                try {
                                                    data.put("custOTPTriggered", true);
                                                    data.put("custOTPGenTime", df.format(new Date()));
                                                    ((TextView) gi(d0.idMap.get("custotp"))).setText(Html.fromHtml("<b>Customer OTP: </b> Tap to enter"));
                                                    ((Main) getActivity()).showDialog(R.string.a6otpt, R.string.a6otp2, R.string.close, null);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } else if (data.has("custOTPTriggered") && !data.has("custOTPVerified")) {
                                    if (!data.has("custotp") || data.getString("custotp").equals("") || data.getString("custotp").length() != 4) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Customer OTP is mandatory. Please enter the value for Customer OTP to proceed.", R.string.cancel, null);
                                        return;
                                    } else {
                                        JSONObject jo = new JSONObject();
                                        jo.put("fun", "app6VerifyOTP");
                                        jo.put("taskId", data.getString("id"));
                                        jo.put("appId", "app6");
                                        jo.put("type", "customer");
                                        jo.put("otp", data.getString("custotp"));
                                        new NetworkHandler().execute(jo, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String s) {
                                                ((Main) getActivity()).dismissDialog();
                                                if (s == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (s.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                else if (s.equals("invalid"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.app6_invalidotp, R.string.close, null);
                                                else if (s.equals("success")) {
                                                    ((Main) getActivity()).showDialog(R.string.app6_success, "OTP has been send successfully", R.string.close, null);
                                                    try {
                                                        data.put("custOTPVerified", true);
                                                        data.put("custOTPGenTime", df.format(new Date()));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        return;
                                    }
                                } else if (data.has("custOTPVerified") && !data.has("userOTPTriggered")) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("fun", "app6SendOTP");
                                    jo.put("taskId", data.getString("id"));
                                    jo.put("appId", "app6");
                                    jo.put("type", "user");
                                    jo.put("safo", 1);
                                    new NetworkHandler().execute(jo, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String s) {
                                            ((Main) getActivity()).dismissDialog();
                                            if (s == null)
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            else if (s.equals("fail"))
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                            else if (s.equals("esbFail"))
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                            else if (s.equals("success")) {
                                                ((Main) getActivity()).showDialog(R.string.app6_success, "OTP has been send successfully", R.string.close, null);
                                                try {
                                                    data.put("userOTPTriggered", true);
                                                    data.put("userOTPGenTime", df.format(new Date()));
                                                    ((TextView) gi(d0.idMap.get("userotp"))).setText(Html.fromHtml("<b>User OTP: </b> Tap to enter"));
                                                    ((Main) getActivity()).showDialog(R.string.a6otpt, R.string.a6otp2, R.string.close, null);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } else if (data.has("userOTPTriggered") && !data.has("userOTPVerified")) {
                                    if (!data.has("userotp") || data.getString("userotp").equals("") || data.getString("userotp").length() != 4) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "User OTP is mandatory. Please enter the value for User OTP to proceed.", R.string.cancel, null);
                                        return;
                                    } else {
                                        JSONObject jo = new JSONObject();
                                        jo.put("fun", "app6VerifyOTP");
                                        jo.put("taskId", data.getString("id"));
                                        jo.put("appId", "app6");
                                        jo.put("type", "user");
                                        jo.put("otp", data.getString("userotp"));
                                        new NetworkHandler().execute(jo, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String s) {
                                                ((Main) getActivity()).dismissDialog();
                                                if (s == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (s.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                else if (s.equals("invalid"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.app6_invalidotp, R.string.close, null);
                                                else if (s.equals("success")) {
                                                    ((Main) getActivity()).showDialog(R.string.app6_success, "OTP has been send successfully", R.string.close, null);
                                                    try {
                                                        data.put("userOTPVerified", true);
                                                        gi(R.id.btnsave1).performClick();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        } else if (!data.has(f_accept)) {
                            //accept
                            data.put(f_accept, df.format(new Date()));
                            data.remove(f_onsite);
                            r.put(f_accept, data.getString(f_accept));
                            r.put("taskId", data.getString("id"));
                            r.put("fun", "app6Accepted");
                            new NetworkHandler().execute(r, new NetworkCallback() {
                                @Override
                                public void onComplete(String s) {
                                    ((Main) getActivity()).dismissDialog();
                                    if (s == null)
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    else if (s.equals("fail"))
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                    else if (s.equals("noatt")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                                    }
                                    else {
                                        try {
                                            JSONArray jarr = new JSONArray();
                                            jarr.put(data);
                                            G.dbh.insertTasks(jarr);
                                        } catch (Exception ee) {
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                                                    sv(R.id.btnreject1, false, null);
                                                    sv(R.id.btn6con, true, null);
                                                    if (data.has(f_accept) && data.has("gont")) {
                                                        ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                                                        if (data.has("rfisp"))
                                                            showFaultyISPFields();
                                                        else showInputFields();
                                                    }
                                                    if (type.equals("r")) {
                                                        sv(R.id.typer, data.has(f_onsite), null);
                                                    } else if (type.equals("w") && data.has(f_onsite)) {
                                                        if (!data.has("noZT"))
                                                            sv(R.id.ztcon, true, null);
                                                        if (ot.equals("Technology Upgrade") && !data.has("vu")) {
                                                            sv(R.id.vucon, true, null);
                                                            sv(R.id.ztcon, false, null);
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.app6acceptedmsg, R.string.close, null);
                                    }
                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
                        } else if (data.has("fisp") && data.getString("fisp").equals("Yes")) {
                            hideKeyboard();
                            r.put("fisp", data.getString("fisp"));
                            r.put("fispt", data.getString("fispt"));
                            String keys[] = {"asts"};
                            boolean req[] = {true};
                            if (r.getString("fispt").equals("Faulty Copper Pair") || r.getString("fispt").equals("Faulty Splitter")) {
                                keys = new String[]{"asts", "ncode", "nen"};
                                req = new boolean[]{true, true, false};
                                if (data.has("isHuawei")) {
                                    keys = new String[]{"asts", "ncode", "nen"};
                                    req = new boolean[]{true, true, false};
                                }
                                if (!getValue(d0.idMap.get("nech"), true, true))
                                    return;
                                if (data.getString("nech").equals("Yes"))
                                    req = new boolean[]{true, true, true, true};
                            } else if (r.getString("fispt").equals("Faulty ISP")) {
                                if (!data.has("isHuawei")) {
                                    keys = new String[]{"asts", "stype"};
                                    req = new boolean[]{true, true};
                                }
                            } else if (r.getString("fispt").equals("Technology Changed")) {
                                keys = new String[]{"atype", "nen"};
                                req = new boolean[]{true, true};
                            } else if (r.getString("fispt").equals("NE Changed")) {
                                keys = new String[]{"nen"};
                                req = new boolean[]{true};
                            } else if (r.getString("fispt").equals("Plan Changed")) {
                                keys = new String[0];
                                if (data.has("pcOTPRequired")) {
                                    if (!data.has("*otp*")) {
                                        ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                        return;
                                    }
                                    if (!getValue(d0.idMap.get("otph"), true, true))
                                        return;
                                    if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                        ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                        return;
                                    }
                                }
                                if (!data.has("selPlan")) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6noSelPlan, R.string.close, null);
                                    return;
                                }
                                r.put("selPlan", data.getJSONObject("selPlan"));
                                if (!getValue(d0.idMap.get("nen"), true, true) || !getValue(d0.idMap.get("tech"), true, true))
                                    return;
                            }
                            for (int i = 0; i < keys.length; i++) {
                                if (req[i]) {
                                    if (keys[i].equals("nen")) {
                                        if (!data.has("nen")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6noNE, R.string.close, null);
                                            return;
                                        }
                                        r.put("nen", data.getString("nen"));
                                    } else {
                                        if (!getValue(d0.idMap.get(keys[i]), true, true))
                                            return;
                                        r.put(keys[i], data.getString(keys[i]));
                                    }
                                } else if (keys[i].equals("nen")) {
                                    if (data.has("nen")) r.put("nen", data.getString("nen"));
                                } else if (getValue(d0.idMap.get(keys[i]), true, true)) {
                                    r.put(keys[i], data.getString(keys[i]));
                                }
                            }
                            r.put("uType", type);
                            r.put("app", G.app);
                            r.put("taskId", data.getString("id"));
                            r.put("dt", df.format(new Date()));
                            r.put("id", G.user.id);
                            r.put("fun", "saveAppTask");
                            new NetworkHandler().execute(r, new NetworkCallback() {
                                @Override
                                public void onComplete(String s) {
                                    try {
                                        if (s == null)
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                        else if (s.equals("fail"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                        else if (s.equals("noatt")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                                        } else if (s.equals("success")) {
                                            data.put("configCompleted", 1);
                                            data.remove("outcome");
                                            JSONArray jarr = new JSONArray();
                                            jarr.put(data);
                                            G.dbh.insertTasks(jarr);
                                            if (!d0.mapView.isDestroyed())
                                                d0.mapView.onDestroy();
                                            ((Main) getActivity()).resetPager();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sv(R.id.btncancel1, false, null);
                                                }
                                            });
                                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                        } else {
                                            JSONObject jsonObject = new JSONObject(s);
                                            if ((jsonObject.has("action")) && jsonObject.getString("action").equals("delete")) {
                                                G.dbh.deleteTask(data.getLong("id"));
                                                if (!d0.mapView.isDestroyed())
                                                    d0.mapView.onDestroy();
                                                ((Main) getActivity()).resetPager();
                                                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                        } else if (!data.has(f_onsite)
                                && (!ftth
                                || (ftth && data.has("gont") && data.has("doWiring"))
                                || (ftth && !data.has("gont")))) {
                            //onsite
                            if (data.has("gont")) {
                                if (!getValue(d0.idMap.get("outcome"), true, true)) return;
                                if (r.getString("outcome").equals("Complete")) {
                                    if (!isTap) {
                                        if (!getValue(d0.idMap.get("onts"), true, true))
                                            return;
                                        if (!getValue(d0.idMap.get("ontcs"), true, true))
                                            return;
                                    } else {
                                        if (!data.has("onts")) {
                                            return;
                                        }
                                        r.put("onts", data.getString("onts"));
                                    }
                                    if (!getValue(d0.idMap.get("ontm"), true, true)) return;
                                    if (!getValue(d0.idMap.get("cmn"), true, true)) return;
                                    if (!getValue(d0.idMap.get("cmno"), true, true)) return;
                                    if (!getValue(d0.idMap.get("cmr"), true, true)) return;
                                    if (!isTap && !r.getString("ontcs").equals(r.getString("onts"))) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "ONT Serial Number is not same as Confirm ONT Serial Number", R.string.close, null);
                                        return;
                                    }
                                    r.remove("ontcs");
                                    if (data.has("ocped")) {
                                        if (!getValue(d0.idMap.get("cper"), true, true)) return;
                                        if (r.getString("cper").equals("Yes")) {
                                            if (!getValue(d0.idMap.get("cper"), true, true)) return;
                                            if (!getValue(d0.idMap.get("pcMacId"), true, true)) return;
                                            if (!getValue(d0.idMap.get("pcSNo"), true, true)) return;
                                            if (!data.has("cpem")) {
                                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                                return;
                                            }
                                        }
                                    }
                                    saveConfig();
                                } else if (r.getString("outcome").equals("Cancel")) {
                                    if (data.getString("outcome").equals("Cancel")) {
                                        if (!getValue(d0.idMap.get("reason"), true, true))
                                            return;
                                    }
                                    if (data.has("reason") && data.getJSONObject("reason").has("otpr") && data.getJSONObject("reason").getString("otpr").equals("Yes")) {
                                        if (!data.has("*otp*")) {
                                            ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                            return;
                                        }
                                        if (!getValue(d0.idMap.get("otph"), true, true))
                                            return;
                                        if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                            ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                            return;
                                        }
                                        if (!getValue(d0.idMap.get("cmn"), true, true) || !getValue(d0.idMap.get("cmno"), true, true) || !getValue(d0.idMap.get("cmr"), true, true))
                                            return;
                                        if (data.has("reason") && data.getJSONObject("reason").has("n") && data.getJSONObject("reason").getString("n").matches(".*interested.*")) {
                                            if (!getValue(d0.idMap.get("rcan"), true, true))
                                                return;
                                        }
                                    }
                                    G.onLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!isWaitingLocation) return null;
                                            ((Main) getActivity()).dismissDialog();
                                            try {
                                                r.put("lat", G.currentLocation.getLatitude());
                                                r.put("lng", G.currentLocation.getLongitude());
                                                r.put("acc", G.currentLocation.getAccuracy());
                                                onApp6Cancel();
                                            } catch (Exception ex) {
                                            }
                                            return null;
                                        }
                                    };
                                    G.onNoLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!isWaitingLocation) return null;
                                            ((Main) getActivity()).dismissDialog();
                                            ((Main) getActivity()).showGPSSettings(true);
                                            return null;
                                        }
                                    };
                                    isWaitingLocation = true;
                                    ((Main) getActivity()).getLocation();
                                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                } else {
                                    //mark onsite
                                    data.put(f_onsite, df.format(new Date()));
                                    r.put(f_onsite, data.getString(f_onsite));
                                    r.put("taskId", data.getString("id"));
                                    r.put("fun", "app6Onsite");
                                    if (G.user.app6Role.equals("r62")) {
                                        G.onLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                if (!isWaitingLocation) return null;
                                                ((Main) getActivity()).dismissDialog();
                                                isWaitingLocation = false;
                                                try {
                                                    r.put("lat", G.currentLocation.getLatitude());
                                                    r.put("lng", G.currentLocation.getLongitude());
                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                    saveOnsite();
                                                } catch (Exception ex) {
                                                }
                                                return null;
                                            }
                                        };
                                        G.onNoLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                if (!isWaitingLocation) return null;
                                                ((Main) getActivity()).dismissDialog();
                                                isWaitingLocation = false;
                                                ((Main) getActivity()).showGPSSettings(true);
                                                return null;
                                            }
                                        };
                                        isWaitingLocation = true;
                                        ((Main) getActivity()).getLocation();
                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                    }
                                }
                            } else {
                                //mark onsite for tasks without gont
                                data.put(f_onsite, df.format(new Date()));
                                r.put(f_onsite, data.getString(f_onsite));
                                r.put("taskId", data.getString("id"));
                                r.put("fun", "app6Onsite");
                                if (G.user.app6Role.equals("r62")) {
                                    G.onLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!isWaitingLocation) return null;
                                            ((Main) getActivity()).dismissDialog();
                                            isWaitingLocation = false;
                                            try {
                                                r.put("lat", G.currentLocation.getLatitude());
                                                r.put("lng", G.currentLocation.getLongitude());
                                                r.put("acc", G.currentLocation.getAccuracy());
                                                saveOnsite();
                                            } catch (Exception ex) {
                                            }
                                            return null;
                                        }
                                    };
                                    G.onNoLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!isWaitingLocation) return null;
                                            ((Main) getActivity()).dismissDialog();
                                            isWaitingLocation = false;
                                            ((Main) getActivity()).showGPSSettings(true);
                                            return null;
                                        }
                                    };
                                    isWaitingLocation = true;
                                    ((Main) getActivity()).getLocation();
                                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                }
                            }
                        } else {
                            r.put("uType", type);
                            hideKeyboard();
                            if (type.equals("r")) {
                                if (!getValue(R.id.pc, true, true))
                                    return;
                                if (data.has("ac") && r.getDouble("pc") < data.getDouble("ac")) {
                                    ((Main) getActivity()).showDialog(R.string.a6amt_tit, R.string.a6amt_msg, R.string.close, null);
                                    return;
                                }
                                if (!getValue(R.id.pt, true, true))
                                    return;
                                if (r.getString("pt").equals("Cheque")) {
                                    if (!getValue(R.id.cqn, true, true))
                                        return;
                                    if (!data.has("cqd")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please enter the cheque date. This input is mandatory", R.string.ok, null);
                                        return;
                                    }
                                    if (!getValue(R.id.cqb, true, true))
                                        return;
                                }
                                if (!getValue(R.id.rct, true, true))
                                    return;
                                if (data.has("rwtm")) r.put("rwtm", data.getString("rwtm"));

                                if (!data.has("poi") || data.getString("poi") == null || !data.has("poa") || data.getString("poa") == null || !data.has("ph") || data.getString("ph") == null) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please take photos for POI, POA and customer photograph", R.string.ok, null);
                                    return;
                                }
                                d0.saveIndividualPhotos("poi", 0);
                                d0.saveIndividualPhotos("poa", 1);
                                d0.saveIndividualPhotos("ph", 2);
                            } else if (type.equals("j") && !disconnect) {
                                if (!getValue(R.id.dslc, true, true))
                                    return;
                                if (r.getString("dslc").equals("Yes")) {
                                    if (!getValue(R.id.dslr, true, true))
                                        return;
                                    getValue(R.id.dsl, false, false);
                                    if (!r.has("dsl") || !dsl.equals(r.getString("dsl"))) {
                                        if (!getValue(R.id.dsl, true, true))
                                            return;
                                    } else {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app6dslnotchanged, R.string.close, null);
                                        return;
                                    }
                                }
                                if (!getValue(R.id.nec, true, true))
                                    return;
                                if (r.getString("nec").equals("No")) {
                                    if (!getValue(R.id.tc, true, true))
                                        return;
                                }

                                //fisp related changes
                                if (data.has("fisp") && data.getString("fisp").equals("Yes")) {
                                    hideKeyboard();
                                    r.put("fispt", data.getString("fispt"));
                                    String keys[] = {"stype", "asts"};
                                    boolean req[] = {true, true};
                                    if (r.getString("fispt").equals("Faulty Copper Pair") || r.getString("fispt").equals("Faulty Splitter")) {
                                        keys = new String[]{"asts", "ncode", "nen"};
                                        req = new boolean[]{true, true, false};
                                        if (data.has("isHuawei")) {
                                            keys = new String[]{"asts", "ncode", "nen"};
                                            req = new boolean[]{true, true, false};
                                        }
                                    } else if (r.getString("fispt").equals("Faulty Copper Pair")) {
                                        keys = new String[]{"stype", "asts", "ncode", "nen"};
                                        req = new boolean[]{true, true, true, false};
                                        if (data.has("isHuawei")) {
                                            keys = new String[]{"asts", "ncode", "nen"};
                                            req = new boolean[]{true, true, false};
                                        }
                                    } else if (r.getString("fispt").equals("Technology Changed")) {
                                        keys = new String[]{"atype", "nen"};
                                        req = new boolean[]{true, true};
                                    } else if (r.getString("fispt").equals("NE Changed")) {
                                        keys = new String[]{"nen"};
                                        req = new boolean[]{true};
                                    } else if (r.getString("fispt").equals("Plan Changed")) {
                                        keys = new String[0];
                                        if (data.has("pcOTPRequired")) {
                                            if (!data.has("*otp*")) {
                                                ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                                return;
                                            }
                                            if (!getValue(d0.idMap.get("otph"), true, true))
                                                return;
                                            if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                                ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                                return;
                                            }
                                        }
                                        if (!data.has("selPlan")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6noSelPlan, R.string.close, null);
                                            return;
                                        }
                                        r.put("selPlan", data.getJSONObject("selPlan"));
                                        if (!getValue(d0.idMap.get("nen"), true, true) || !getValue(d0.idMap.get("tech"), true, true))
                                            return;
                                    }
                                    for (int i = 0; i < keys.length; i++) {
                                        if (req[i]) {
                                            if (!getValue(d0.idMap.get(keys[i]), true, true))
                                                return;
                                            r.put(keys[i], data.getString(keys[i]));
                                        } else if (getValue(d0.idMap.get(keys[i]), true, true)) {
                                            r.put(keys[i], data.getString(keys[i]));
                                        }
                                    }
                                }
                                if (!data.has("fisp") || data.getString("fisp").equals("No")) {
                                    if (!getValue(d0.idMap.get("dpr"), true, true))
                                        return;
                                    if (r.getString("dpr").equals("Yes")) {
                                        if (!savePhotos())
                                            return;
                                        if (d0.photos.size() < 1) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, "You need to upload atleast 1 photograph ", R.string.close, null);
                                            return;
                                        }
                                        if (!getValue(d0.idMap.get("sne"), true, true))
                                            return;
                                        if (r.getString("sne").equals("No")) {
                                            if (!getValue(d0.idMap.get("dpno"), true, true))
                                                return;
                                        }
                                    }
                                    for (int i = 0; i < 5; i++) {
                                        if (r.has("photo" + i)) {
                                            File file = new File(Environment.getExternalStorageDirectory() + "/konnect", r.getString("photo" + i));
                                            if (file.exists()) {
                                                byte[] b = new byte[(int) file.length()];
                                                FileInputStream fis = new FileInputStream(file.getPath());
                                                fis.read(b);
                                                fis.close();
                                                r.put("photo" + i, Base64.encodeToString(b, Base64.DEFAULT));
                                            }
                                        }
                                    }
                                    String keys[] = {"lne", "plin", "plout", "splin", "splout", "dpin", "dpout", "pdpin", "pdpout", "pdp1in", "pdp1out", "pdp2in", "pdp2out", "pdp3in", "pdp3out", "pdp4in", "pdp4out", "pdp5in", "pdp5out", "pdp6in", "pdp6out", "pdp7in", "pdp7out", "pdp8in", "pdp8out", "pdp9in", "pdp9out", "pdp10in", "pdp10out"};
                                    String allNE = "";
                                    for (int i = 0; i < keys.length; i++)
                                        if (data.has(keys[i])) allNE += data.getString(keys[i]);
                                    if (data.has("nec") && data.getString("nec").equals("Yes")) {
                                        if (prevNE.equals(allNE)) {
                                            ((Main) getActivity()).showDialog(R.string.error, "You have selected NE Changed, so please update the NE change details", R.string.ok, null);
                                            return;
                                        }
                                        if (!getValue(R.id.lne, true, true))
                                            return;
                                    }
                                    if (data.has("tc")) {
                                        if (data.getString("tc").equals("Yes") && prevNE.equals(allNE)) {
                                            ((Main) getActivity()).showDialog(R.string.error, "You have selected Tag Changed, so please update the tag change details", R.string.ok, null);
                                            return;
                                        }
                                    }
                                    if (data.has("nec") && data.getString("nec").equals("Yes") || data.has("tc") && data.getString("tc").equals("Yes")) {
                                        if (data.has("nec") && data.getString("nec").equals("Yes")) {
                                            if (!getValue(R.id.cr, true, true))
                                                return;
                                        } else if (!getValue(R.id.tcr, true, true))
                                            return;
                                        getValue(R.id.plin, false, false);
                                        getValue(R.id.plout, false, false);
                                        getValue(R.id.splin, false, false);
                                        getValue(R.id.splout, false, false);
                                        getValue(R.id.dpin, false, false);
                                        getValue(R.id.dpout, false, false);
                                        if (data.has("pdpin") && G.user.app6Role.equals("r63")) {
                                            String pdp_keys[] = {"pdpin", "pdpout", "pdp1in", "pdp1out", "pdp2in", "pdp2out", "pdp3in", "pdp3out", "pdp4in", "pdp4out", "pdp5in", "pdp5out", "pdp6in", "pdp6out", "pdp7in", "pdp7out", "pdp8in", "pdp8out", "pdp9in", "pdp9out", "pdp10in", "pdp10out"};
                                            int pdp_ids[] = {R.id.pdpin, R.id.pdpout, R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                                            for (int i = 0; i < pdp_ids.length - 1; i++) {
                                                if (!data.has(pdp_keys[i]) && !data.has(pdp_keys[i + 1])) break;
                                                getValue(pdp_ids[i], false, false);
                                                getValue(pdp_ids[++i], false, false);
                                            }
                                        }
                                    }
                                    if (numMaterials <= 0 && data.has("materialMandatory")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a6materr, R.string.close, null);
                                        return;
                                    }
                                    // Rows still shown are sent as "mati0" and "qtyi0" onwards; a removed row's key is passed over.
                                    for (int i = 1, shown = 0; i <= materialKey; i++) {
                                        if (gi(R.id.pinpcon).findViewWithTag("scon" + i) == null) continue;
                                        if (!data.has("mati" + i)) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6materr, R.string.close, null);
                                            return;
                                        }
                                        r.put("mati" + shown, data.getString("mati" + i));
                                        if (!data.has("qtyi" + i)) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6qtyerr, R.string.close, null);
                                            return;
                                        }
                                        r.put("qtyi" + shown++, data.getString("qtyi" + i));
                                    }
                                    r.put("numMaterials", numMaterials);
                                    if (data.has("healthCheck")) {
                                        if (!data.has("healthCheckDone")) {
                                            if (!data.has("healthCount")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr, R.string.close, null);
                                                return;
                                            }
                                            if (data.getInt("healthCount") < 2)
                                                return;
                                        } else {
                                            if (!data.has("cuHealth")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr2, R.string.close, null);
                                                return;
                                            }
                                            if (data.has("cuHealth") && !data.getString("cuHealth").equals("OK")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr2, R.string.close, null);
                                                return;
                                            }
                                            r.put("healthCheckDone", true);
                                        }
                                    }
                                }
                            } else if (type.equals("w")) {
                                if (!getValue(d0.idMap.get("outcome"), true, true))
                                    return;
                                if (data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring")) {
                                    if (!getValue(d0.idMap.get("cmn"), true, true) || !getValue(d0.idMap.get("cmno"), true, true) || !getValue(d0.idMap.get("cmr"), true, true))
                                        return;
                                }
                                if (data.getString("outcome").equals("Complete") && data.has("ot") && data.getString("ot").equals("PlanUpgrade") && data.has("gont")) {
                                    if (!data.has("cpem")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                        return;
                                    }
                                    r.put("cpem", data.getString("cpem"));
                                    if (!getValue(d0.idMap.get("aucp"), true, true))
                                        return;
                                    if (!getValue(d0.idMap.get("carm"), true, true))
                                        return;
                                    if (r.getString("aucp").equals(r.getString("carm"))) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Both Customer Agreed to Return Modem and Already Using Comaptible CPE can't be " + r.getString("aucp"), R.string.close, null);
                                        return;
                                    }
                                    if (r.getString("aucp").equals("No")) {
                                        if (!getValue(d0.idMap.get("pcMacId"), true, true) || !getValue(d0.idMap.get("pcSNo"), true, true))
                                            return;
                                    }
                                    if (data.has("pcMacId")) {
                                        if (!Pattern.compile("^[A-Fa-f0-9]+$").matcher(r.getString("pcMacId")).matches()) {
                                            ((Main) getActivity()).showDialog(R.string.error, "Invalid MAC ID", R.string.close, null);
                                            return;
                                        }
                                    }
                                }
                                if (data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring") || data.getString("outcome").equals("Cancel")) {
                                    if (data.has("dn") && !data.has("gont") && !shifting) {
                                        if ((data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring"))) {
                                            if(!G.devServer)
                                            if (data.has("clRequired") && checkCallLog(data.getString("dn")).getInt("dur") == 0 && !G.devServer && !G.testServer) {
                                                ((Main) getActivity()).showDialog(R.string.error, "You are saving the task without calling the DEL Number.", R.string.ok, null);
                                                return;
                                            }
                                        }
                                    }
                                    if (data.getString("outcome").equals("Cancel")) {
                                        if (!getValue(d0.idMap.get("reason"), true, true))
                                            return;
                                    }
                                    if (data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring") || (data.has("reason") && data.getJSONObject("reason").has("otpr") && data.getJSONObject("reason").getString("otpr").equals("Yes"))) {
                                        if (data.has("aptTime"))
                                            r.put("aptTime", data.getString("aptTime"));
                                        if (!data.has("gont") || (data.has("gont") && !r.getString("outcome").equals("Complete") && !r.getString("outcome").equals("Complete Wiring"))) {
                                            String key = "*hc*";
                                            if (data.getString("outcome").equals("Cancel")) key = "*otp*";
                                            if (!data.has(key)) {
                                                ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                                return;
                                            }
                                            if (!getValue(d0.idMap.get("otph"), true, true))
                                                return;
                                            if (!data.getString("otph").equals(data.getString(key))) {
                                                ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                                return;
                                            }
                                            if (!ot.equals("PlanUpgrade") && !data.getString("outcome").equals("Cancel")) {
                                                if (!data.has("ext") || !data.has("extp")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6noextd, R.string.close, null);
                                                    return;
                                                }
                                                r.put("ext", data.getString("ext"));
                                                r.put("extp", data.getString("extp"));
                                            }
                                        }
                                        if (!getValue(d0.idMap.get("cmn"), true, true) || !getValue(d0.idMap.get("cmno"), true, true))
                                            return;
                                        if (data.has("reason") && data.getJSONObject("reason").has("n") && data.getJSONObject("reason").getString("n").matches(".*interested.*")) {
                                            if (!getValue(d0.idMap.get("rcan"), true, true))
                                                return;
                                        }
                                    }
                                }
                                if (data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring")) {
                                    if (!data.has("ftth")) {
                                        if (!getValue(d0.idMap.get("dpr"), true, true))
                                            return;
                                        if (r.getString("dpr").equals("Yes")) {
                                            if (!savePhotos())
                                                return;
                                            if (d0.photos.size() < 1) {
                                                ((Main) getActivity()).showDialog(R.string.photostit, "You need to upload atleast 1 photograph ", R.string.close, null);
                                                return;
                                            }
                                            if (!getValue(d0.idMap.get("sne"), true, true))
                                                return;
                                            if (r.getString("sne").equals("No")) {
                                                if (!getValue(d0.idMap.get("dpno"), true, true))
                                                    return;
                                            }
                                        }
                                        if (data.has("ocped")) {
                                            if (!getValue(d0.idMap.get("cper"), true, true))
                                                return;
                                            if (r.getString("cper").equals("Yes")) {
                                                if (!getValue(d0.idMap.get("cper"), true, true))
                                                    return;
                                                if (!getValue(d0.idMap.get("pcMacId"), true, true))
                                                    return;
                                                if (!getValue(d0.idMap.get("pcSNo"), true, true))
                                                    return;
                                                if (!data.has("cpem")) {
                                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    if (data.has("pcg")) {
                                        if (!getValue(d0.idMap.get("pcgv"), true, true)) return;
                                    }
                                    if (data.has("irf") && (!data.has("pdfGenerated") && !data.has("gont"))) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please generate the IR form before closing the task", R.string.close, null);
                                        return;
                                    }
                                    if (d0.idMap.containsKey("cmr")) {
                                        if (!getValue(d0.idMap.get("cmr"), true, true)) return;
                                    }
                                    if (d0.idMap.containsKey("cpec")) {
                                        if (!getValue(d0.idMap.get("cpec"), true, true)) return;
                                    }
                                    if (numMaterials <= 0 && data.has("materialMandatory")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a6materr, R.string.close, null);
                                        return;
                                    }
                                    // Rows still shown are sent as "mati0" and "qtyi0" onwards; a removed row's key is passed over.
                                    for (int i = 1, shown = 0; i <= materialKey; i++) {
                                        if (gi(R.id.pinpcon).findViewWithTag("scon" + i) == null) continue;
                                        if (!data.has("mati" + i)) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6materr, R.string.close, null);
                                            return;
                                        }
                                        r.put("mati" + shown, data.getString("mati" + i));
                                        if (!data.has("qtyi" + i)) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6qtyerr, R.string.close, null);
                                            return;
                                        }
                                        r.put("qtyi" + shown++, data.getString("qtyi" + i));
                                    }
                                    r.put("numMaterials", numMaterials);
                                    if (data.has("gont")) {
                                        if (data.getString("outcome").equals("Complete")) {
                                            if (d0.idMap.containsKey("onts") && !data.has("onts"))
                                                return;
                                            if (data.has("onts") && data.getString("onts").equals(""))
                                                return;
                                            if (!getValue(d0.idMap.get("ontm"), true, true))
                                                return;
                                            if (d0.idMap.containsKey("ontcs")) {
                                                if (!getValue(d0.idMap.get("onts"), true, true))
                                                    return;
                                                if (!getValue(d0.idMap.get("ontcs"), true, true))
                                                    return;
                                            }
                                            if (d0.idMap.containsKey("ontcs")) {
                                                if (!r.getString("ontcs").equals(r.getString("onts"))) {
                                                    ((Main) getActivity()).showDialog(R.string.missinginput, "ONT Serial Number is not same as Confirm ONT Serial Number", R.string.close, null);
                                                    return;
                                                }
                                            }
                                            if (data.has("onts"))
                                                r.put("onts", data.getString("onts"));
                                            r.remove("ontcs");
                                            if (data.has("ocped")) {
                                                if (!getValue(d0.idMap.get("cper"), true, true))
                                                    return;
                                                if (r.getString("cper").equals("Yes")) {
                                                    if (!getValue(d0.idMap.get("cper"), true, true))
                                                        return;
                                                    if (!getValue(d0.idMap.get("pcMacId"), true, true))
                                                        return;
                                                    if (!getValue(d0.idMap.get("pcSNo"), true, true))
                                                        return;
                                                    if (!data.has("cpem")) {
                                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                                        return;
                                                    }
                                                }
                                            }
                                            if (r.has("pcMacId")) {
                                                if (!Pattern.compile("^[A-Fa-f0-9]+$").matcher(r.getString("pcMacId")).matches()) {
                                                    ((Main) getActivity()).showDialog(R.string.error, "Invalid MAC ID", R.string.close, null);
                                                    return;
                                                }
                                            }
                                            saveConfig();
                                            return;
                                        } else if (data.getString("outcome").equals("Complete Wiring")) {
                                            saveWiring();
                                            return;
                                        } else if (data.getString("cpec").equals("No") && !getValue(d0.idMap.get("cpecr"), true, true)) {
                                            return;
                                        }
                                    }
                                    if (!data.has("noZT") || !data.getBoolean("noZT")) {
                                        //do check for zerotouch done
                                        if (!data.has("ztComplete") && (!shifting || (ftth && !data.has("noVoice") && !staticip))) {
                                            JSONObject jo = new JSONObject();
                                            jo.put("fun", "app6VerifyZerotouch");
                                            jo.put("taskId", data.getString("id"));
                                            jo.put("appId", "app6");
                                            jo.put("dslId", data.getString("du"));
                                            new NetworkHandler().execute(jo, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String s) {
                                                    try {
                                                        ((Main) getActivity()).dismissDialog();
                                                        if (s == null) {
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                        } else if (s.equals("fail")) {
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                        } else if (s.equals("invalid task")) {
                                                            ((Main) getActivity()).showDialog(R.string.missinginput, R.string.ztrequiredmsg, R.string.close, null);
                                                        } else if (s.equals("pendingInstallation")) {
                                                            ((Main) getActivity()).showDialog(R.string.missinginput, R.string.ztpendingmsg, R.string.close, null);
                                                        } else {
                                                            data.put("ztComplete", "Yes");
                                                            ((Button) gi(R.id.btnsave1)).callOnClick();
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });
                                            ((Main) getActivity()).showDialog(R.string.ztrequired, R.string.ztcheckmsg, null, null);
                                            return;
                                        } else {
                                            r.put("ztComplete", "Yes");
                                        }
                                    }
                                    if (!data.has("jcdt") && !staticip && !ftth) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app6jcdtmsg, R.string.close, null);
                                        return;
                                    }
                                }
                                if (data.getString("outcome").equals("Reschedule")) {
                                    if (!data.has("*otp*")) {
                                        ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                        return;
                                    }
                                    if (!getValue(d0.idMap.get("cmn"), true, true) || !getValue(d0.idMap.get("cmno"), true, true) || !getValue(d0.idMap.get("cmr"), true, true))
                                        return;
                                    if (!data.has("aptTime")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the appointment time", R.string.close, null);
                                        return;
                                    }
                                    r.put("aptTime", data.getString("aptTime"));
                                    if (!getValue(d0.idMap.get("otph"), true, true))
                                        return;
                                    if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                        ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                        return;
                                    }
                                }
                                if (data.getString("outcome").equals("DSL NOC") || data.getString("outcome").equals("Switch NOC")) {
                                    r.put("forward", data.getString("outcome"));
                                }
                            }
                            getValue(R.id.rm, (data.has("noZT") && data.getBoolean("noZT")) || disconnect, false);
                            if (disconnect) r.put("disconnect", disconnect);
                            if (staticip) r.put("staticip", 1);
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (!isWaitingLocation) return null;
                                    ((Main) getActivity()).dismissDialog();
                                    isWaitingLocation = false;
                                    try {
                                        if (G.currentLocation != null) {
                                            r.put("lat", G.currentLocation.getLatitude());
                                            r.put("lng", G.currentLocation.getLongitude());
                                            r.put("acc", G.currentLocation.getAccuracy());
                                        }
                                        r.put("app", G.app);
                                        r.put("taskId", data.getString("id"));
                                        r.put("dt", df.format(new Date()));
                                        r.put("id", G.user.id);
                                        r.put("fun", "saveAppTask");
                                        if (data.has("outcome") && data.getString("outcome").equals("Cancel"))
                                            r.put("fun", "app6Cancel");
                                        if (data.has("outcome") && data.getString("outcome").equals("Reschedule"))
                                            r.put("fun", "app6Reschedule");
                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String s) {
                                                try {
                                                    if (s == null)
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    else if (s.equals("fail"))
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                    else if (s.equals("noatt")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                                                    } else {
                                                        G.dbh.deleteTask(data.getLong("id"));
                                                        if (!d0.mapView.isDestroyed())
                                                            d0.mapView.onDestroy();
                                                        ((Main) getActivity()).resetPager();
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                    }
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (G.testServer) {
                                        G.onLocationFound.call();
                                        return null;
                                    }
                                    if (!isWaitingLocation) return null;
                                    ((Main) getActivity()).dismissDialog();
                                    isWaitingLocation = false;
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }
                            };

                            if (data.has("outcome") && data.getString("outcome").equals("Reschedule")) {
                                try {
                                    if (G.currentLocation != null) {
                                        r.put("lat", G.currentLocation.getLatitude());
                                        r.put("lng", G.currentLocation.getLongitude());
                                        r.put("acc", G.currentLocation.getAccuracy());
                                    }
                                    r.put("app", G.app);
                                    r.put("taskId", data.getString("id"));
                                    r.put("dt", df.format(new Date()));
                                    r.put("id", G.user.id);
                                    r.put("fun", "app6Reschedule");
                                    new NetworkHandler().execute(r, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String s) {
                                            try {
                                                if (s == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (s.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                else {
                                                    G.dbh.deleteTask(data.getLong("id"));
                                                    if (!d0.mapView.isDestroyed())
                                                        d0.mapView.onDestroy();
                                                    ((Main) getActivity()).resetPager();
                                                    ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                }
                            } else {
                                isWaitingLocation = true;
                                ((Main) getActivity()).getLocation();
                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            if (data.has("lat")) getGMDirections();
            initCameraCB();
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).showCam();
                }
            });
        } catch (Exception ex) {
        }
    }


	// ---- from Details6.3 ----
	private void onApp6Cancel()
	{
		try
		{
			if(!isWaitingLocation)return;
			((Main)getActivity()).dismissDialog();
			isWaitingLocation = false;
			r.put("app", G.app);
			r.put("taskId", data.getString("id"));
			G.saveSyncData("app6Cancel",r);
			G.dbh.disableTask(data.getLong("id"));
			if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
			((Main)getActivity()).resetPager();
		}catch(Exception e){}
	}
	public void onBackPressed()
	{
		if(d0.mapView!=null && !d0.mapView.isDestroyed())
		{
			d0.mapView.onLowMemory();
			d0.mapView.onStop();
			d0.mapView.onDestroy();
		}
		try
		{
			if(ztReceiverRegistered)getActivity().unregisterReceiver(ztReceiver);
		}catch (Exception e){}
	}
	private void saveOnsite()
	{
		try
		{
			new NetworkHandler().execute(r, new NetworkCallback()
			{
				@Override
				public void onComplete(String response)
				{
					((Main)getActivity()).dismissDialog();
					Integer i2 = R.string.close;
					if(response==null)
					{
						((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, i2, null);
						return;
					}
					else if(response.equals("fail"))
					{
						((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, i2, null);
						return;
					}
					try
					{
						data.remove("outcome");
						JSONArray jsa = new JSONArray();
						jsa.put(data);
						G.dbh.insertTasks(jsa);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									((Button)gi(R.id.btnsave1)).setText("Save");
									String ut = data.getString("uType");
									if(ut.equals("r"))sv(R.id.typer,true,null);
									else if(ut.equals("w"))
									{
										if(!data.has("noZT"))sv(R.id.ztcon,true,null);
										if(data.has("ot") && data.getString("ot").equals("Technology Upgrade") && !data.has("vu"))
										{
											sv(R.id.vucon,true,null);
											sv(R.id.ztcon,false,null);
										}
										if(data.has("ftth"))
										{
											JSONArray jsa=new JSONArray();
											jsa.put(data);
											G.dbh.insertTasks(jsa);
											if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
											((Main)getActivity()).resetPager();
										}
										else showInputFields();
									}
									sv(R.id.rmcon,true,null);
								}catch(Exception e){}
							}
						});
					}catch(Exception e){}
					((Main)getActivity()).showDialog(R.string.saved, R.string.app6onsitemsg, i2, null);
				}
			});
			((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
		}
		catch(Exception e){}
	}
	private void saveReject()
	{
		try
		{
			new NetworkHandler().execute(r, new NetworkCallback()
			{
				@Override
				public void onComplete(String response)
				{
					((Main)getActivity()).dismissDialog();
					Integer i2=R.string.close;
					if(response==null)
					{
						((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, i2, null);
						return;
					}
					else if(response.equals("fail"))
					{
						((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, i2, null);
						return;
					}
					try
					{
						G.dbh.deleteTask(data.getLong("id"));
						if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
						((Main)getActivity()).resetPager();
						G.tasks=null;
					}catch(Exception e){}
				}
			});
			((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
		}
		catch(Exception e){}
	}
	private void saveConfig()
	{
		try
		{
			getValue(R.id.rm, false, false);
			if(G.currentLocation!=null)
			{
				r.put("lat",G.currentLocation.getLatitude());
				r.put("lng",G.currentLocation.getLongitude());
				r.put("acc",G.currentLocation.getAccuracy());
			}
			r.put("app", G.app);
			r.put("taskId", data.getString("id"));
			r.put("dt", df.format(new Date()));
			r.put("id", G.user.id);
			r.put("fun", "saveAppTask");
			r.put("ONTC",1);
			new NetworkHandler().execute(r, new NetworkCallback()
			{
				@Override
				public void onComplete(String result)
				{
					try
					{
						if(result==null)((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
						else if(result.equals("fail"))
						{
							((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
						}
						else if(result.equals("noatt"))
						{
							((Main)getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
						}
						else if(result.equals("success"))
						{
							data.put("configCompleted",1);
							data.remove("outcome");
							JSONArray jsa=new JSONArray();
							jsa.put(data);
							G.dbh.insertTasks(jsa);
							if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
							((Main)getActivity()).resetPager();
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									sv(R.id.btncancel1,false,null);
								}
							});
							((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
						}
						else
						{
							JSONObject js=new JSONObject(result);
							if(js.has("action") && js.getString("action").equals("delete"))
							{
								G.dbh.deleteTask(data.getLong("id"));
								if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
								((Main)getActivity()).resetPager();
								((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
							}
						}
					}catch(Exception e){}
				}
			});
			((Main)getActivity()).showDialog(R.string.wait, R.string.waitmsg,null, null);
		}
		catch(Exception e)
		{
			((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
		}
	}
	private void saveWiringOnsite(String time)
	{
		try
		{
			data.put(time,df.format(new Date()));
			r.put(time,data.getString(time));
			r.put("taskId", data.getString("id"));
			r.put("fun", "app6Onsite");
			if(G.user.app6Role.equals("r62"))
			{
				G.onLocationFound=new Callable()
				{
					@Override
					public Object call() throws Exception
					{
						if(!isWaitingLocation)return null;
						((Main)getActivity()).dismissDialog();
						isWaitingLocation=false;
						try
						{
							r.put("lat",G.currentLocation.getLatitude());
							r.put("lng",G.currentLocation.getLongitude());
							r.put("acc",G.currentLocation.getAccuracy());
							saveOnsite();
						}catch(Exception e){}
						return null;
					}
				};
				G.onNoLocationFound=new Callable()
				{
					@Override
					public Object call() throws Exception
					{
						if(G.testServer)
						{
							saveOnsite();
							return null;
						}
						if(!isWaitingLocation)return null;
						((Main)getActivity()).dismissDialog();
						isWaitingLocation=false;
						((Main)getActivity()).showGPSSettings(true);
						return null;
					}
				};
				isWaitingLocation = true;
				((Main)getActivity()).getLocation();
				((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg, null, null);
			}
		}
		catch(Exception e)
		{
		}
	}
	private void saveWiring()
	{
		try
		{
			getValue(R.id.rm, false, false);
			if(G.currentLocation!=null)
			{
				r.put("lat",G.currentLocation.getLatitude());
				r.put("lng",G.currentLocation.getLongitude());
				r.put("acc",G.currentLocation.getAccuracy());
			}
			r.put("app", G.app);
			r.put("taskId", data.getString("id"));
			r.put("dt", df.format(new Date()));
			r.put("id", G.user.id);
			r.put("fun", "saveAppTask");
			r.put("ONTW",1);
			new NetworkHandler().execute(r, new NetworkCallback()
			{
				@Override
				public void onComplete(String result)
				{
					try
					{
						if(result==null)((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
						else if(result.equals("fail"))
						{
							((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
						}
						else if(result.equals("noatt"))
						{
							((Main)getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
						}
						else
						{
							if(result.equals("success"))
							{
								data.put("wiringCompleted",1);
								data.remove("outcome");
								JSONArray jsa=new JSONArray();
								jsa.put(data);
								G.dbh.insertTasks(jsa);
								((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
								if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
								((Main)getActivity()).resetPager();
							}
							else
							{
								JSONObject js=new JSONObject(result);
								if(js.has("action") && js.getString("action").equals("delete")) {
									G.dbh.deleteTask(data.getLong("id"));
									if (!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
									((Main) getActivity()).resetPager();
									((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
								}
							}
							((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
						}
					}catch(Exception e){}
				}
			});
			((Main)getActivity()).showDialog(R.string.wait, R.string.waitmsg,null, null);
		}
		catch(Exception e)
		{
			((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
		}
	}
	public void checkZerotouch()
	{
		try
		{
			// Completion comes either from G.zerotouch or from the bridge file on external storage
			boolean sZt=false;
			if(G.zerotouch==null)
			{
				File file=new File(Environment.getExternalStorageDirectory()+ "/konnect","ztkonnectbridge.txt");
				if(file.exists())
				{
					byte[] bytes = new byte[(int)file.length()];
					FileInputStream in=new FileInputStream(file.getPath());
					in.read(bytes);
					in.close();
					if(bytes.length>0)
					{
						String str=new String(bytes,"UTF-8");
						JSONObject js=new JSONObject(str);
						if(js.getString("id").equals(data.getString("id")) && js.has("complete"))sZt=true;
					}
				}
				if(!sZt) return;
			}
			else
			{
				JSONObject zt=G.zerotouch;
				if(zt.getString("id").equals(data.getString("id")) && zt.has("complete"))sZt=true;
			}
			if(sZt)
			{
				try{if(ztReceiverRegistered)getActivity().unregisterReceiver(ztReceiver);}catch(Exception e){}
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							((TextView)gi(R.id.zt)).setText(Html.fromHtml("<b>Zerotouch: </b>Complete"));
							((TextView)gi(d0.idMap.get("outcome"))).setText(Html.fromHtml("<b>Outcome: </b>Complete"));
							RelativeLayout vg=(RelativeLayout)gi(d0.idMap.get("outcome")).getParent();
							ImageView iv=(ImageView)vg.getChildAt(vg.getChildCount()-1);
							iv.setImageResource(R.drawable.tick);
							iv.setTag("tick");
							if(d0.callables.containsKey("outcome"))
							{
								G.onDialogListCBIndex = 0;
								G.onDialogListCBData = "Complete";
								d0.callables.get("outcome").call();
							}
							gi(R.id.btnsave1).setVisibility(View.VISIBLE);
							if(ztReceiverRegistered)getActivity().unregisterReceiver(ztReceiver);
							gi(R.id.btnsave1).setVisibility(View.VISIBLE);
						}catch(Exception e){}
					}
				});
				JSONArray jsa=new JSONArray();
				jsa.put(data);
				G.dbh.insertTasks(jsa);
				G.zerotouch=null;
				File file=new File(Environment.getExternalStorageDirectory()+ "/konnect","ztkonnectbridge.txt");
				if(file.exists())file.delete();
			}
		}catch(Exception e){}
	}


	// ---- from Details6.4 ----    

    /* *********************************** Step 2 Modem Delivery **************************************** */

    private void init2()
    {
        try
        {
            sv(R.id.cntCon, false, null);
            sv(R.id.inscon1, false, null);
            sv(R.id.btnreject1, false, null);

            sv(R.id.mdcon1, true, null);
            sv(R.id.mdcon2, true, null);
            sv(R.id.photocon, true, null);

            stt(R.id.cn2, null, "cn", "Customer", " - ", true, null, null);
            gi(R.id.mob2hold).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                callNumber("mob");
            }});

            stt(R.id.plan2, null, "plan", "Plan", " - ", true, null, null);
            stt(R.id.du2, null, "du", "DSL ID", " - ", true, null, null);
            stt(R.id.dt, null, "vdt", "Deliver by", " - ", true, null, null);
            stt(R.id.wo, null, "wo", "Order ID", " - ", true, null, null);
            stt(R.id.an2, null, "an", "Account No", " - ", true, null, null);
            stt(R.id.sic2, null, "sic", "Static IP Customer", " - ", false, null, null);

            d0.mapView.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(MapboxMap mapboxMap)
                {
                    d0.map = mapboxMap;
                    map = mapboxMap;

                    // Without fine-location permission, none of this block runs. No marker, no
                    // address tap handler, no long-press handler and no directions are set up.
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();

                        LocationComponent locationComponent = map.getLocationComponent();

                        locationComponent.activateLocationComponent(getActivity(), customLocationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);

                        // Only "lat" is checked. If "lng" or "cn" is missing, the getter throws
                        // and both the marker and the camera move are skipped.
                        if (data.has("lat"))
                        {
                            try
                            {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions point = new MarkerOptions().position(latLng).title(data.getString("cn"));
                                map.addMarker(point);

                                // Zoom level 15 centres the camera on the customer point.
                                CameraUpdate position = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                map.animateCamera(position);
                                d0.mapView.onResume();
                            }
                            catch (Exception e) {}
                        }

                        View addressView = gi(R.id.ad);
                        addressView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });

                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener()
                        {
                            @Override
                            public void onMapLongClick(LatLng point)
                            {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });

                        if (G.currentLocation != null)
                            getGMDirections();
                        else
                        {
                            G.onLocationFound = new Callable()
                            {
                                @Override
                                public Object call() throws Exception
                                {
                                    // The directions call is posted to the handler rather than run
                                    // on whichever thread invoked the location callback. Its
                                    // exceptions are swallowed.
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try { getGMDirections(); }
                                            catch (Exception e) {}
                                        }
                                    });
                                    return null;
                                }
                            };

                            ((Main) getActivity()).getLocation();
                        }
                    }
                }

                @Override
                public void onMapError(int statusCode, String errorMessage) {}
            });

            // This runs right after the map request is registered, while the map callback may
            // arrive later. The address text does not depend on the map being ready.
            stt(R.id.ad, null, "ad", "Address", "No address available", true, null, null);

            LinearLayout con = (LinearLayout) gi(R.id.mdcon2);
            cte(con, "mdn", "New Modem Sr.No/MAC ID", "Tap to edit", true, "str10-20", R.drawable.dylines, null);

            ctt(con, "mrt", "Old Modem Returned", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable()
            {
                @Override
                public Object call() throws Exception
                {
                    try
                    {
                        // Index 0 maps to "Yes" and 1 to "No", matching the order of the array
                        // passed in above. Reordering that array without changing this line would
                        // store the wrong answer and show the wrong follow-up row.
                        data.put("mrt", (d0.cind == 0) ? "Yes" : "No");
                        // Show the old modem ID row when returned, the reason row otherwise
                        sv(null, d0.cind == 0, (View)gi (d0.idMap.get("omdn")).getParent());
                        sv(null, d0.cind == 1, (View)gi (d0.idMap.get("omdr")).getParent());
                    }
                    catch (Exception e) {}

                    return null;
                }
            }, R.drawable.dyquestion, null);

            // Both follow-up rows start hidden until an answer to "Old Modem Returned" is chosen.
            cte(con, "omdn", "Old Modem Sr.No/MAC ID", "Tap to edit", true, "str10-20", R.drawable.dylines, null).setVisibility(View.GONE);
            ctt(con, "omdr", "Reason", "Tap to select", true, new JSONArray("[\"Customer declined to return modem\",\"Modem owned by customer\"]"), null, R.drawable.dytype, null).setVisibility(View.GONE);

            ste(R.id.rm, null, "rm", "Remarks", "Tap to edit", true, "str5-500");

            gi(R.id.con1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                }
            });

            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The check keeps onDestroy from being called on a map view that is already
                    // destroyed.
                    if (!d0.mapView.isDestroyed())
                        d0.mapView.onDestroy ();

                    ((Main)getActivity ()).resetPager ();
                }
            });

            // Dialog selections are stored as indices into these arrays, so their order must match
            // what the callbacks expect.
            opts.put ("a6reject", new JSONArray("[\"Customer wants future delivery\",\"Customer not interested\",\"Vectorization not possible\",\"Invalid customer number\"]"));
            opts.put ("a6nextstep", new JSONArray("[\"Retain task in modem delivery\",\"Send to wiring engineer\"]"));

            Button btnCancel = (Button)gi(R.id.btncancel1);
            LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams)btnCancel.getLayoutParams();
            parmas.width = G.dpToPx(120, getActivity());
            btnCancel.setLayoutParams(parmas);

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                    G.onDialogListCB = new Callable<JSONObject>()
                    {
                        @Override
                        public JSONObject call () throws Exception
                        {
                            try
                            {
                                r.put ("reason", opts.get("a6reject").getString(G.onDialogListCBIndex));
                                // The list-dialog callback field is reassigned before the second
                                // dialog opens. The next-step choice then goes to this inner
                                // callback and not back into the reason handler. Both picks read
                                // G.onDialogListCBIndex, so each index must point into the array
                                // whose strings were shown in that dialog.
                                G.onDialogListCB = new Callable<JSONObject>()
                                {
                                    @Override
                                    public JSONObject call () throws Exception
                                    {
                                        try
                                        {
                                            r.put ("nextStep", opts.get("a6nextstep").getString(G.onDialogListCBIndex));
                                            onApp6DeliveryCancel1();
                                        }
                                        catch (Exception e) {}
                                        return null;
                                    }
                                };

                                ((Main)getActivity ()).showListDialog(R.string.a6nextstep, R.string.save, R.string.cancel, opts.get("a6nextstep").toString(), null);
                            }
                            catch (Exception e) {}
                            return null;
                        }
                    };

                    ((Main)getActivity ()).showListDialog(R.string.cancelreason, R.string.save, R.string.cancel, opts.get("a6reject").toString(), null);
                }
            });

            gi(R.id.btnresched1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    G.selDateCB = new Callable()
                    {
                        @Override
                        public Object call() throws Exception
                        {
                            // The chosen time must be at least 60000 ms (one minute) later than
                            // now. For example, a pick made at 10:00:30 must be 10:01:30 or later,
                            // otherwise the invalid-date dialog is shown and nothing is sent.
                            if (d0.calendar.getTime().getTime() < new Date().getTime() + 60000)
                            {
                                ((Main)getActivity ()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                return null;
                            }

                            G.onDialogPositiveCB = new Callable<JSONObject>()
                            {
                                @Override
                                public JSONObject call () throws Exception
                                {
                                    try
                                    {
                                        String reason = G.onDialogPositiveCBData;
                                        // A missing reason or one shorter than 3 characters ends
                                        // the callback without a request or any message.
                                        if (reason == null || reason.length() < 3)
                                            return null;

                                        JSONObject request = new JSONObject();
                                        request.put ("fun", "app6RescheduleModemTask");
                                        request.put ("taskId", data.getString("id"));
                                        request.put ("ndt", df.format(d0.calendar.getTime()));
                                        request.put ("reason", reason);

                                        new NetworkHandler().execute(request, new NetworkCallback()
                                        {
                                            @Override
                                            public void onComplete(String response)
                                            {
                                                ((Main)getActivity ()).dismissDialog ();
                                                // A null response means no reply arrived, and the
                                                // literal "fail" means a server-side error. Any
                                                // other text counts as success.
                                                if (response == null)
                                                    ((Main)getActivity ()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (response.equals("fail"))
                                                    ((Main)getActivity ()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                else
                                                {
                                                    if (!d0.mapView.isDestroyed())
                                                        d0.mapView.onDestroy ();
                                                    ((Main)getActivity ()).resetPager ();
                                                    ((Main)getActivity ()).showDialog(R.string.saved, R.string.app6reschedmsg, R.string.close, null);
                                                    // The task list refresh is best effort, and its
                                                    // failure does not affect the saved result.
                                                    try { G.getAppTasks.call(); }
                                                    catch (Exception e) {}
                                                }
                                            }
                                        });

                                        ((Main)getActivity ()).showDialog(R.string.saving, R.string.waitmsg, null, null);
                                    }
                                    catch (Exception e) {}
                                    return null;
                                }
                            };

                            ((Main)getActivity ()).showInputDialog(R.string.reason, R.string.reschedulereaason, R.string.save, R.string.cancel, R.string.remarks, null, null);
                            return null;
                        }
                    };

                    // This is set before the date picker opens, and the reschedule callback runs
                    // once a date is chosen.
                    d0.tempDisableTimePicker = true;
                    showDatePicker();
                }
            });

            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();

                    try
                    {
                        if (!getValue("mdn", true, true))
                            return;

                        if (!getValue("mrt", true, true))
                            return;

                        // Which follow-up field is required depends on the stored answer. "Yes"
                        // needs the old modem ID and anything else needs the reason. This mirrors
                        // the visibility toggled in the "mrt" callback.
                        if (!getValue(r.getString("mrt").equals("Yes") ? "omdn":"omdr", true, true))
                            return;

                        // The return value is ignored, so empty remarks never block saving.
                        getValue(R.id.rm, false, false);

                        // At least one photo title is required before a location is requested.
                        if (d0.photoTitles.size() < 1)
                        {
                            ((Main)getActivity ()).showDialog(R.string.photostit, R.string.photosmsg, R.string.close, null);
                            return;
                        }

                        // This replaces whatever callback was stored earlier, including the
                        // directions callback set when the map loaded without a location. From
                        // here on, a location fix leads to a save.
                        G.onLocationFound = new Callable()
                        {
                            @Override
                            public Object call() throws Exception
                            {
                                r.put("lat", G.currentLocation.getLatitude());
                                r.put("lng", G.currentLocation.getLongitude());
                                r.put("acc", G.currentLocation.getAccuracy());

                                onApp6ModemSave();
                                return null;
                            }
                        };

                        G.onNoLocationFound = new Callable()
                        {
                            @Override
                            public Object call() throws Exception
                            {
                                // When the reason is "GPS", the user is sent to GPS settings and
                                // nothing is saved. For any other reason, the save goes ahead with
                                // the last known location if there is one, or with no lat/lng/acc
                                // at all.
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                                {
                                    ((Main)getActivity ()).showGPSSettings(true);
                                    return null;
                                }

                                if (G.currentLocation != null)
                                {
                                    r.put("lat", G.currentLocation.getLatitude());
                                    r.put("lng", G.currentLocation.getLongitude());
                                    r.put("acc", G.currentLocation.getAccuracy());
                                }

                                onApp6ModemSave();
                                return null;
                            }
                        };

                        // Unlike the material-used save, these callbacks do not check this flag.
                        isWaitingLocation = true;
                        ((Main)getActivity ()).getLocation();
                        ((Main)getActivity ()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    }
                    catch (Exception e) {}
                }
            });

            initCameraCB();

            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                    ((Main)getActivity ()).showCam();
                }
            });
        }
        catch (Exception e) {}
    }

    /* *************************************Material Used************************************** */

    private void init3()
    {
        try
        {
            sv(R.id.cntCon, false, null);
            sv(R.id.mapCon, false, null);
            sv(R.id.mdcon2, false, null);
            sv(R.id.mdcon1, false, null);
            sv(R.id.inscon1, false, null);
            sv(R.id.rmcon, false, null);
            sv(R.id.btn6con, false, null);
            sv(R.id.btnreject1, false, null);
            sv(R.id.dpr, true, null);

            LinearLayout con = getCon(R.id.dpr);
            ctt(con, "dpn", "DP Number", "", true, null, null, R.drawable.dygear2, null);

            // These rows appear only when the task carries the key, while the DP number row is
            // always added.
            if (data.has("rsu")) ctt(con, "rsu", "RSU", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("pillar")) ctt(con, "pillar", "Pillar", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("tmCity")) ctt(con, "tmCity", "City", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("tmCircle")) ctt(con, "tmCircle", "Circle", "", true, null, null, R.drawable.dygear2, null);
            sv(R.id.photocon, true, null);

            ctt(con, "materialUsed", "Material Used", "Tap to select", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener ()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        r.put("app", true);
                        r.put("fun", "app6GetMaterials");
                        new NetworkHandler().execute(r, new NetworkCallback()
                        {
                            @Override
                            public void onComplete(String response)
                            {
                                if (response == null)
                                    ((Main)getActivity ()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                else if (response.equals("fail"))
                                    ((Main)getActivity ()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                else
                                {
                                    try
                                    {
                                        // Entries that are not objects or lack "name" are skipped.
                                        // An empty array gives an empty list dialog.
                                        JSONArray arr = new JSONArray(response);
                                        JSONArray arr2 = new JSONArray();
                                        for (int i = 0; i < arr.length(); i++)
                                            try { if (arr.getJSONObject(i).has("name"))
                                                arr2.put(arr.getJSONObject(i).getString("name")); } catch (JSONException e) {}

                                        G.onDialogListCB = new Callable<JSONObject>()
                                        {
                                            @Override
                                            public JSONObject call() throws Exception
                                            {
                                                // The chosen item goes into data, which the save
                                                // button checks for "materialUsed".
                                                data.put("materialUsed", G.onDialogListCBData);
                                                ((TextView)gi (d0.idMap.get("materialUsed"))).setText(Html.fromHtml("<b>Material Used: </b>" + G.onDialogListCBData));
                                                return null;
                                            }
                                        };

                                        ((Main)getActivity ()).showListDialog("Item", null, null, arr2.toString(), "Item");
                                    }
                                    catch (JSONException e) {}
                                }
                            }
                        });
                    }
                    catch (Exception e) {}
                }
            });

            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Material and at least one photo are both checked before any location
                    // request, so a failed check never starts location lookup.
                    if(!data.has("materialUsed"))
                    {
                        ((Main)getActivity ()).showDialog (R.string.missinginput, "Please select the material used", R.string.close, null);
                        return;
                    }

                    if (d0.photos.size () < 1)
                    {
                        ((Main)getActivity ()).showDialog (R.string.photostit, R.string.a16photosmsg, R.string.close, null);
                        return;
                    }

                    G.onLocationFound = new Callable ()
                    {
                        @Override
                        public Object call() throws Exception
                        {
                            // Both location callbacks check and clear this flag before doing
                            // anything else. The first to arrive handles the save, and any later
                            // one for the same tap returns at once without submitting again.
                            if (!isWaitingLocation)
                                return null;

                            ((Main)getActivity ()).dismissDialog ();
                            isWaitingLocation = false;

                            try
                            {
                                // If saving the photos fails, this returns after the wait dialog
                                // has already been dismissed and the flag cleared, so the user
                                // must tap save again.
                                if(!savePhotos()) return null;

                                if (G.currentLocation != null)
                                {
                                    r.put ("lat", G.currentLocation.getLatitude ());
                                    r.put ("lng", G.currentLocation.getLongitude ());
                                    r.put ("acc", G.currentLocation.getAccuracy ());
                                }

                                // r still holds keys from earlier requests, such as the materials
                                // lookup. Each key set here overwrites the earlier value,
                                // including "app" and "fun". Keys not set here are sent as they
                                // were.
                                r.put ("app", G.app);
                                r.put ("taskId", data.getString("id"));
                                r.put ("dt", df.format(new Date ()));
                                r.put ("id", G.user.id);
                                r.put ("fun", "saveAppTask");
                                // The selection is held in data by the list callback and only
                                // copied into the request here.
                                r.put ("materialUsed", data.getString("materialUsed"));
                                r.put ("dpR", 1);

                                // Replace each saved photo file name with its Base64 content
                                for (int i = 0; i < 5; i++)
                                if (r.has ("photo" + i))
                                {
                                    File file = new File (Environment.getExternalStorageDirectory () + "/konnect", r.getString ("photo" + i));
                                    if (!file.exists ()) continue;

                                    byte[] bytes = new byte[(int) file.length ()];
                                    FileInputStream fis = new FileInputStream(file.getPath ());

                                    fis.read (bytes);
                                    fis.close ();

                                    // Base64.DEFAULT wraps output with line breaks. The text is
                                    // about 4/3 of the input, so a 300000-byte photo becomes
                                    // roughly 400000 characters plus newlines.
                                    r.put ("photo" + i, Base64.encodeToString (bytes, android.util.Base64.DEFAULT));
                                }

                                new NetworkHandler().execute (r, new NetworkCallback ()
                                {
                                    @Override
                                    public void onComplete(String response)
                                    {
                                        try
                                        {
                                            if (response == null)
                                                ((Main)getActivity ()).showDialog (R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            else if (response.equals ("fail"))
                                                ((Main)getActivity ()).showDialog (R.string.error, R.string.saverrmsg, R.string.close, null);
                                            else
                                            {
                                                // The local task is deleted only after a response
                                                // other than null or "fail".
                                                G.dbh.deleteTask (data.getLong("id"));
                                                if (!d0.mapView.isDestroyed ()) d0.mapView.onDestroy ();
                                                ((Main)getActivity ()).resetPager ();
                                                ((Main)getActivity ()).showDialog (R.string.saved, R.string.savedmsg, R.string.close, null);
                                            }
                                        }
                                        catch (Exception e) {}
                                    }
                                });

                                ((Main)getActivity ()).showDialog (R.string.wait, R.string.waitmsg, null, null);
                            }
                            catch (Exception e)
                            {
                                ((Main)getActivity ()).showDialog (R.string.error, R.string.saverrmsg, R.string.close, null);
                            }

                            return null;
                        }
                    };

                    G.onNoLocationFound = new Callable()
                    {
                        @Override
                        public Object call() throws Exception
                        {
                            if (!isWaitingLocation) return null;

                            ((Main)getActivity ()).dismissDialog ();
                            isWaitingLocation = false;
                            ((Main)getActivity ()).showGPSSettings(true);

                            return null;
                        }
                    };

                    // The flag is raised before the location request starts, so a callback that
                    // fires at once still gets past the guard in the callbacks above.
                    isWaitingLocation = true;
                    ((Main)getActivity ()).getLocation ();
                    ((Main)getActivity ()).showDialog (R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                }
            });

            initCameraCB();

            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                    ((Main)getActivity ()).showCam();
                }
            });
        }
        catch (Exception e) {}
    }


	// ---- from Details6.5 ----


    // Builds the contact, general and tag detail rows, sets up the map, and handles the save and photo actions.
    private void init4() {
        try {
            sv(R.id.cntCon, false, null);
            sv(R.id.mdcon2, false, null);
            sv(R.id.mdcon1, false, null);
            sv(R.id.inscon1, false, null);
            sv(R.id.rmcon, false, null);
            sv(R.id.btn6con, false, null);
            sv(R.id.btnreject1, false, null);
            sv(R.id.b2b, true, null);
            LinearLayout contactinfo = (LinearLayout) gi(R.id.contactinfo);
            JSONArray reasons = new JSONArray();
            JSONArray reasonsNames = new JSONArray();

            JSONArray resn = new JSONArray();
            String uType = data.getString("uType");
            boolean isFTTH=data.has("ftth");
            // A task already holding these timestamps resumes at the matching stage. uType "j"
            // skips accept and onsite and opens on the save stage.
            accepted = data.has("configurationAccept");
            onsite = data.has("configurationOnsite");
            if(uType.equals("j")){
                accepted=true;
                onsite=true;
            }

            // Keeps only the entries of G.user.app6CR that fit this task. "r" keeps Runner and "j"
            // keeps Jumpering. "w" keeps Configuration when FTTH without "gont", Wiring with ftth
            // 1 when FTTH with "gont", and Wiring with ftth 0 when not FTTH. Any other uType
            // yields an empty list.
            for(int i=0; i < G.user.app6CR.length(); i++){
                try {
                    JSONObject resnsn=G.user.app6CR.getJSONObject(i);
                        if(uType.equals("r")){
                            if (resnsn.getString("t").equals("Runner")) {
                                resn.put(resnsn);
                            }
                        }
                        if(uType.equals("j")){
                            if (resnsn.getString("t").equals("Jumpering")) {
                                resn.put(resnsn);
                            }
                        }
                    if(uType.equals("w")){
                        if (resnsn.getString("t").equals("Configuration") && isFTTH && !data.has("gont")) {
                            resn.put(resnsn);
                        }
                    }
                    if(uType.equals("w")){
                        // getInt throws when a Wiring entry lacks "ftth", so for "w" such an entry
                        // ends the collection.
                        if (resnsn.getString("t").equals("Wiring") && resnsn.getInt("ftth")==1 && isFTTH  && data.has("gont")) {
                            resn.put(resnsn);
                        }
                    }
                    if(uType.equals("w")){
                        if (resnsn.getString("t").equals("Wiring")  && resnsn.getInt("ftth")==0 && !isFTTH) {
                            resn.put(resnsn);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // stop collecting reasons at the first unreadable entry
                    break;
                }
            }


            // Names and full entries are appended in the same order, so index i of
            // cancelReasonNames matches index i of cancelReasons.
            for (int i = 0; i < resn.length(); i++) {
                reasonsNames.put(resn.getJSONObject(i).getString("n"));
                reasons.put(resn.get(i));
            }
            opts.put("cancelReasons", reasons);
            opts.put("cancelReasonNames", reasonsNames);

            RelativeLayout contrel=ctt(contactinfo, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
            addCallBtn(contrel, "mob");
            // The location layer, task marker, directions and the map-opening listeners are set up
            // only when fine location permission is granted. Without it the address click and map
            // long click do nothing.
            d0.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    d0.map = mapboxMap;
                    map = mapboxMap;
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        LocationComponentOptions options = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();

                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), options);
                        locationComponent.setLocationComponentEnabled(true);
                        // A missing "lng" or "cn" throws here and is swallowed, so there is no
                        // marker and the camera does not move.
                        if (data.has("lat")) {
                            try {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(data.getString("cn"));
                                map.addMarker(markerOptions);
                                // Zoom 15 frames the street level around the task.
                                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                map.animateCamera(cameraPosition);
                            } catch (Exception e) {
                            }
                        }

                        gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });

                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(@NonNull LatLng point) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });
                        // With no known location, directions wait for the next fix. The callback
                        // goes through handler so getGMDirections runs on the handler's thread.
                        if (G.currentLocation != null) {
                            getGMDirections();
                        } else {
                            // G.onLocationFound holds one callback, so a later save press replaces
                            // this one and directions are then not fetched by it.
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                getGMDirections();
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    return null;
                                }
                            };
                            ((Main) getActivity()).getLocation();
                        }
                    }
                }

                @Override
                public void onMapError(int i, String s) {
                }
            });

            stt(R.id.ad, null, "ad", "Address", "No address available", true, null, null);

            LinearLayout generalinfo = (LinearLayout) gi(R.id.generalinfo);
            generalinfo.setVisibility(View.VISIBLE);
            ctt(generalinfo, "wo", "Work Order", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("pt")) {
                ctt(generalinfo, "pt", "Product", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("spt")) {
                ctt(generalinfo, "spt", "Sub Product", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("media")) {
                ctt(generalinfo, "media", "Media", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("bw")) {
                ctt(generalinfo, "bw", "Bandwidth", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("cid")) {
                ctt(generalinfo, "cid", "Circuit ID", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("pmn")) {
                RelativeLayout row=ctt(generalinfo, "pmn", "PM Name", "", true, null, null, R.drawable.dygear2, null);
                if (data.has("pmcn")) {
                    addCallBtn(row,"pmcn");
                }
            }
            if (data.has("tmCity")) {
                ctt(generalinfo, "tmCity", "City", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("tmCircle")) {
                ctt(generalinfo, "tmCircle", "Circle", "", true, null, null, R.drawable.dygear2, null);
            }

            // Each tag-detail header present under "td" gets its own block with whichever of Name,
            // InPort, OutPort and Location it has. The block list starts hidden and the title row
            // toggles it.
            if(data.has("td")){
                LinearLayout tagdetailscon=(LinearLayout) gi(R.id.tagdetails);
                RelativeLayout row=ctt(tagdetailscon, G.randomStr(10), "Tag Details", " ", true, null, null, R.drawable.dghome, null);
                row.setVisibility(View.VISIBLE);
                row.setOnClickListener(hideUnhideListener);
                LinearLayout b2c=getCon(R.id.tagdetails);
                b2c.setVisibility(View.GONE);

                String[] headers={"MDF", "Pillar", "SubPillar", "FDT", "OTB", "FATBox","PrimarySplitter", "DP", "PDP"};
                String[] suffix={"Name", "InPort", "OutPort", "Location"};
                for(int i=0; i<headers.length;i++){
                    if(!data.getJSONObject("td").has(headers[i])){
                        continue;
                    }

                    LinearLayout con=getScon(b2c);
                    ctt(con,"xx",headers[i],"-", true, null, null, R.drawable.dggear1, null);
                    for(int j=0; j<suffix.length;j++){
                        if(data.getJSONObject("td").has(headers[i]) && data.getJSONObject("td").getJSONObject(headers[i]).has(suffix[j])) {
                            ctt(con, "xx", suffix[j], data.getJSONObject("td").getJSONObject(headers[i]).getString(suffix[j]), true, null, null, R.drawable.dygear2, null);
                        }
                    }
                }


            }


                // Button label follows the stage: Accept, then Onsite, and the input fields once
                // onsite.
                if (onsite) {
                    showInputFields2();
                } else {
                    if (accepted) {
                        ((Button)gi(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                    } else {
                        ((Button)gi(R.id.btnsave1)).setText(getResources().getString(R.string.accept));
                    }
                }


                gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The timestamp goes into data before the server answers. A failed
                            // send still leaves the key set locally.
                            if (!accepted) {
                                data.put("configurationAccept", df.format(new Date()));
                                r.put("action", "accept");
                            } else if (!onsite) {
                                data.put("configurationOnsite", df.format(new Date()));
                                r.put("action", "onsite");
                            } else {


                                    // A non-FTTH task needs "jcdt" before saving unless uType is
                                    // "j". Otherwise a pending dialog is shown and nothing is
                                    // sent.
                                    if(!data.has("ftth") && !data.has("jcdt") && !data.getString("uType").equals("j")) {
                                        ((Main) getActivity()).showDialog(R.string.pending, R.string.app6jcdtmsg, R.string.close, null);
                                        return;
                                    }else{
                                        // A false from getValue stops the save with nothing sent.
                                        if (!getValue(d0.idMap.get("outcome"), true, true)) {
                                            return;
                                        }

                                        // Outcome SRP-ERP makes the srp field mandatory.
                                        if (data.getString("outcome").equals("SRP-ERP")) {
                                            if (!getValue(d0.idMap.get("srp"), true, true)) {
                                                return;
                                            }
                                            r.put("srp", data.getString("srp"));
                                        }
                                            // For jumpering marked Complete, tc is required, and
                                            // tcr too when tc is Yes.
                                            if (data.getString("uType").equals("j") && r.getString("outcome").equals("Complete")){
                                                if (!getValue(d0.idMap.get("tc"), true, true)) {
                                                    return;
                                                }

                                                if (r.getString("tc").equals("Yes")) {
                                                    if (!getValue(d0.idMap.get("tcr"), true, true)){
                                                        return;
                                                    }
                                                }
                                                // Builds five rows, one per header. f2 and f3 take
                                                // the header's InPort and OutPort values from data,
                                                // or false when absent. With only DPInPort set to
                                                // "3", the DP row is
                                                // {"f1":"DP","f2":"3","f3":false}. The local df
                                                // hides the date-format field inside this block.
                                                if (data.has("tcr")) {
                                                    String[] headers={"MDF", "Pillar", "SubPillar", "DP", "PDP"};
                                                    String[] suffix={"InPort", "OutPort"};
                                                    JSONArray df=new JSONArray();
                                                    for(int i=0; i<headers.length;i++){
                                                        JSONObject row= new JSONObject();
                                                        row.put("f1", headers[i]);
                                                        row.put("f2", data.has(headers[i]+suffix[0]) ? data.getString(headers[i]+suffix[0]):false);
                                                        row.put("f3", data.has(headers[i]+suffix[1]) ? data.getString(headers[i]+suffix[1]):false);
                                                        df.put(row);
                                                    }
                                                    r.put("mdf", df);
                                            }
                                        }
                                    // On the save stage the chosen outcome becomes the action, so
                                    // the response handler treats it as a final save.
                                    r.put("action", data.getString("outcome"));
                                    if(data.has("rm")){
                                        r.put("rm", data.getString("rm"));
                                    }
                                }
                            }
                            }catch(JSONException e){
                            e.printStackTrace();
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                            return;
                        }


                        // Every press sends only after a location attempt ends. isWaitingLocation
                        // drops callbacks that arrive when no press is waiting, so one press
                        // yields at most one send.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (!isWaitingLocation) {
                                    return null;
                                }
                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;

                                try {
                                    // Coordinates and accuracy are added only when a fix exists.
                                    // The request is sent either way.
                                    if (G.currentLocation != null) {
                                        r.put("lat", G.currentLocation.getLatitude());
                                        r.put("lng", G.currentLocation.getLongitude());
                                        r.put("acc", G.currentLocation.getAccuracy());
                                    }
                                    r.put("app", G.app);
                                    r.put("taskId", data.getString("id"));
                                    r.put("id", G.user.id);
                                    r.put("fun", "saveAppTask");
                                    r.put("b2b", 1);
                                    r.put("uType", data.getString("uType"));


                                    NetworkHandler handler = new NetworkHandler();
                                    handler.execute(r, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String response) {
                                            try {

                                                // A null response means no connection and "fail"
                                                // means a server error. Any other text counts as
                                                // success.
                                                if (response == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                } else if (response.equals("fail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                } else {
                                                    ((Main) getActivity()).dismissDialog();

                                                    // The stage advances only after success, so a failed
                                                    // accept or onsite press can be repeated.
                                                    if (r.getString("action").equals("accept")) {
                                                        Details6.this.handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                accepted = true;

                                                                    ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                                                            }
                                                        });
                                                    } else if (r.getString("action").equals("onsite")) {
                                                        onsite = true;
                                                        ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                                                        showInputFields2();
                                                    } else {
                                                        // A final save removes the task from the local
                                                        // store, destroys the map view once, and resets the
                                                        // pager.
                                                        G.dbh.deleteTask(data.getLong("id"));
                                                        if (!d0.mapView.isDestroyed()) {
                                                            d0.mapView.onDestroy();
                                                        }
                                                        ((Main) getActivity()).resetPager();
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                    }
                                                }

                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);

                                } catch (Exception e) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                }

                                return null;
                            }
                        };

                        // On the test server a missing fix goes straight to the send.
                        // isWaitingLocation is still true here, so the guard in onLocationFound
                        // lets it through without coordinates.
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (G.testServer) {
                                    G.onLocationFound.call();
                                    return null;
                                }
                                if (!isWaitingLocation) {
                                    return null;
                                }
                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;
                                ((Main) getActivity()).showGPSSettings(true);
                                return null;
                            }
                        };
                        // Set before getLocation so a callback fired during that call passes the
                        // guard.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

                    }
                });
                initCameraCB();

                gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        ((Main) getActivity()).showCam();
                    }
                });

        } catch (Exception e) {
        }
    }


	// ---- from Details6.6 ----

    private void onApp6ModemSave(){
        // Runs only while a location request is pending. The flag is cleared before anything else,
        // so a second location callback cannot send the task twice.
        if(!isWaitingLocation) return;

        isWaitingLocation = false;
        ((Main)getActivity()).dismissDialog();

        try {
            r.put("taskId", data.getString("id"));
            r.put("app", data.getString("a"));
            r.put("uType", data.getString("uType"));

            if(!savePhotos())
                return;

            // Up to five slots, photo0 to photo4. Each holds a file name under "konnect" on
            // external storage and is replaced by the file's Base64 content. If the file does not
            // exist, the file name itself is sent.
            for(int i = 0; i < 5; i++){
                if(r.has("photo" + i)) {
                    File imgFile = new  File(Environment.getExternalStorageDirectory() + "/konnect", r.getString("photo" + i));
                    if (imgFile.exists()) {
                        // The buffer is sized to the whole file, so the full image is read in one
                        // call.
                        byte[] b = new byte[(int) imgFile.length()];
                        FileInputStream fileInputStream = new FileInputStream(imgFile.getPath());
                        fileInputStream.read(b);
                        fileInputStream.close();
                        r.put("photo" + i, Base64.encodeToString(b, Base64.DEFAULT));
                    }
                }
            }

            r.put("fun", "saveAppTask");

            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String r) {
                    try {
                        ((Main) getActivity()).dismissDialog();
                        // Null is tested first because equals on a null reply would throw. Error
                        // replies keep the local task so the user can retry. "completed",
                        // "cancelled" and any unrecognised reply remove the task and reset the
                        // pager.
                        if (r == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (r.equals("fail") || r.equals("noLogin")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else if (r.equals("mdrMismatch")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdrmismatch, R.string.close, null);
                        } else if (r.equals("completed") || r.equals("cancelled")) {
                            ((Main) getActivity()).showDialog(R.string.completed, R.string.completedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            // The map is destroyed only if it is still alive, so it is never
                            // destroyed twice.
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        } else if (r.equals("mdnMissing")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdnmissing, R.string.close, null);
                        } else if (r.equals("mdnMismatch")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdnmismatch, R.string.close, null);
                        } else if (r.equals("tryLater")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6trylater, R.string.close, null);
                        } else {
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        }
                    } catch(Exception e){}
                }
            });

            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
        } catch (Exception e) {}
    }

    /**
     * Unlike the modem and B2B saves, this path does not wait for a location. Every missing input
     * shows a dialog and returns before anything is written or queued.
     */
    private void onApp6PDFSave(){
        try {
            r.put("taskId", data.getString("id"));
            r.put("app", data.getString("a"));
            r.put("uType", data.getString("uType"));

            if(!savePhotos())
                return;

            if(!data.has("esign") || !data.has("csign")) {
                ((Main) getActivity()).showDialog(R.string.missinginput, "Please save the signatures first", R.string.close, null);
                return;
            }

            if(!data.has("mphoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take your photo first", R.string.close, null);
                return;
            }

            if(!data.has("rsfphoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take photo of Rossette/Splitter/Face plate", R.string.close, null);
                return;
            }

            if(!data.has("cpephoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take photo of CPE location first", R.string.close, null);
                return;
            }

            if(!data.has("rsfphoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take photo of Rossette/Splitter/Face plate", R.string.close, null);
                return;
            }

            if(!data.has("cpephoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take photo of CPE location first", R.string.close, null);
                return;
            }

            // Order matters: "aucp" and "cper" come before "pcMacId" and "pcSNo", so their values
            // are already in r when the exemption below reads them. A field is checked only when
            // the form has it in idMap.
            String[] ids = new String[]{"cmn", "cmno", "cmr", "aucp", "cpem", "cper", "pcMacId", "pcSNo", "ontm", "ontc", "pcgv", "carm"};

            for (int i = 0; i < ids.length; i++) {
                if(d0.idMap.containsKey(ids[i])) {
                    // The CPE model is required only when "cper" is "Yes". Its value comes from
                    // the task data, not from a view.
                    if(ids[i].equals("cpem")) {
                        if(data.has("cper") && data.getString("cper").equals("Yes")) {
                            if(data.has("cpem")) {
                                r.put("cpem", data.getString("cpem"));
                            } else {
                                ((Main)getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                return;
                            }
                        }
                    } else if (d0.idMap.containsKey(ids[i]) && !getValue(d0.idMap.get(ids[i]), true, true)) {
                        // PC MAC id and serial number may stay empty when no PC is used or the CPE is not provided
                        if(ArrayUtils.contains(new String[]{"pcMacId", "pcSNo"}, ids[i]) && ((r.has("aucp") && r.getString("aucp").equals("No")) || (r.has("cper") && r.getString("cper").equals("No")))) {

                        } else {
                            return;
                        }
                    }
                }
            }

            if(data.has("cpec"))
                r.put("cpec", data.getString("cpec"));

            if(d0.idMap.containsKey("cpec") && !data.has("cpec")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please select one of the option from CPE at Center Location. This is a mandatory field.", R.string.close, null);
                return;
            }

            // If "cpec" never reached r, getString throws and the catch ends the save, so nothing
            // is queued.
            if (r.getString("cpec").equals("No") && !getValue(d0.idMap.get("cpecr"), true, true))
                return;

            // Photos and signatures are written only after every check above has passed.
            d0.saveIndividualPhotos("esign", 15);
            d0.saveIndividualPhotos("csign", 16);

            // The stored value is replaced with its own key name before saveIndividualPhotos runs
            // for that key.
            if(data.has("mphoto")){
                data.put("mphoto","mphoto");
                d0.saveIndividualPhotos("mphoto", 18);
            }

            if(data.has("rsfphoto")){
                data.put("rsfphoto","rsfphoto");
                d0.saveIndividualPhotos("rsfphoto", 12);
            }

            if(data.has("cpephoto")){
                data.put("cpephoto","cpephoto");
                d0.saveIndividualPhotos("cpephoto", 13);
            }

            // The request is queued under "app6GeneratePDF" instead of being sent here. The dialog
            // that follows confirms only the queueing.
            G.saveSyncData("app6GeneratePDF", r);

            ((Main) getActivity()).showDialog(R.string.saved, R.string.pdfmsg, R.string.close, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same location guard and response handling as the modem save. No photos are sent, and
     * "action" is copied from the task, so the task must have an "action" key or the save ends in
     * the catch.
     */
    private void onApp6B2BSave(){
        if(!isWaitingLocation) return;

        isWaitingLocation = false;
        ((Main)getActivity()).dismissDialog();

        try {
            r.put("taskId", data.getString("id"));
            r.put("app", data.getString("a"));
            r.put("uType", data.getString("uType"));
            r.put("action", data.getString("action"));

            r.put("fun", "saveAppTask");

            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String r) {
                    try {
                        ((Main) getActivity()).dismissDialog();
                        if (r == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (r.equals("fail") || r.equals("noLogin")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else if (r.equals("mdrMismatch")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdrmismatch, R.string.close, null);
                        } else if (r.equals("completed") || r.equals("cancelled")) {
                            ((Main) getActivity()).showDialog(R.string.completed, R.string.completedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        } else if (r.equals("mdnMissing")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdnmissing, R.string.close, null);
                        } else if (r.equals("mdnMismatch")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdnmismatch, R.string.close, null);
                        } else if (r.equals("tryLater")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6trylater, R.string.close, null);
                        } else {
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        }
                    } catch(Exception e){}
                }
            });

            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
        } catch (Exception e) {}
    }

    private void onApp6DeliveryCancel1(){
        try{
            r.put("fun", "app6CancelDelivery");
            r.put("taskId", data.getString("id"));
            r.put("app", "app6");

            G.onLocationFound = new Callable() {
                public Object call() throws Exception {
                    r.put("lat", G.currentLocation.getLatitude());
                    r.put("lng", G.currentLocation.getLongitude());
                    r.put("acc", G.currentLocation.getAccuracy());

                    onApp6DeliveryCancel2();
                    return null;
                }
            };

            G.onNoLocationFound = new Callable() {
                public Object call() throws Exception {
                    // A GPS failure opens the settings screen and sends nothing. The flag stays
                    // set, so a later location callback can still submit.
                    if(G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")){
                        ((Main)getActivity()).showGPSSettings(true);
                        return null;
                    }

                    // Falls back to the last known location if there is one. Otherwise the cancel
                    // is sent without coordinates.
                    if(G.currentLocation != null) {
                        r.put("lat", G.currentLocation.getLatitude());
                        r.put("lng", G.currentLocation.getLongitude());
                        r.put("acc", G.currentLocation.getAccuracy());
                    }

                    onApp6DeliveryCancel2();
                    return null;
                }
            };

            // The flag is set before the location request starts, so a callback that fires
            // straight away still passes the guard in onApp6DeliveryCancel2.
            isWaitingLocation = true;
            ((Main)getActivity()).getLocation();
            ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        } catch (Exception e) {}
    }

    private void onApp6DeliveryCancel2(){
        // Both location callbacks lead here. The flag is cleared on the first call, so only one
        // cancel request is sent for each location request.
        if(!isWaitingLocation) return;

        isWaitingLocation = false;
        ((Main)getActivity()).dismissDialog();

        try {
            // The return value is ignored, so this field never blocks the cancel.
            getValue(R.id.rm, false, false);

            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String r) {
                    try {
                        ((Main) getActivity()).dismissDialog();
                        // Any reply other than null, "fail" or "noLogin" counts as success and
                        // deletes the local task.
                        if (r == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (r.equals("fail") || r.equals("noLogin")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else {
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        }
                    } catch(Exception e){}
                }
            });

            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
        } catch (Exception e) {}
    }

    /**
     * Appends a vertical LinearLayout to the view returned by gi(n). Returns null if any step
     * throws, so callers must check for null.
     */
    private LinearLayout getCon(int n){
        try{
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)gi(n)).addView(ll);
            return ll;
        } catch (Exception e){
            return null;
        }
    }

    private LinearLayout getScon(LinearLayout ll){
        // The view is inflated without a parent, so its layout params are set here: full width,
        // wrapped height, 8dp margins on every side.
        LinearLayout scon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));
        scon.setLayoutParams(lp);
        ll.addView(scon);

        return scon;
    }

    private void addCallBtn(RelativeLayout rl, String id){
        ImageView btn = new ImageView(getActivity());
        btn.setImageResource(R.drawable.callsmall);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()),G.dpToPx(25, getActivity()));
        lp.setMargins(0,0,G.dpToPx(10, getActivity()),0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        btn.setLayoutParams(lp);

        // Inserting at index 2 requires rl to already hold at least two children. Otherwise
        // addView throws.
        rl.addView(btn, 2);
        // The tag carries id to callNumber when the button is tapped.
        btn.setTag(id);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber(view.getTag().toString());
            }
        });
    }
    private void addCopyBtn(RelativeLayout rl, String id){
        ImageView btn = new ImageView(getActivity());
        btn.setImageResource(R.drawable.dbbill);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()),G.dpToPx(25, getActivity()));
        lp.setMargins(0,0,G.dpToPx(10, getActivity()),0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        btn.setLayoutParams(lp);

        rl.addView(btn, 2);
        // The tag is a key into the task data. A tap copies that key's value, and a missing key
        // leaves the clipboard unchanged.
        btn.setTag(id);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) ((Main)getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", data.getString(view.getTag().toString()));
                    clipboard.setPrimaryClip(clip);
                } catch (Exception e){}
            }
        });
    }


	// ---- from Details6.7 ----


    private void showInputFields() {
        try {
            if (((LinearLayout) gi(R.id.comcon)).getChildCount() > 0) {
                ((LinearLayout) gi(R.id.comcon)).removeAllViews();
            }
            sv(R.id.comcon, true, null);
            ctt(getCon(R.id.comcon), "xx", "Update Comments", "", true, null, null,
                    R.drawable.dbbolt, 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        String comm = G.onDialogPositiveCBData;
                                        if (comm.length() < 5) {
                                            ((Main) getActivity()).showDialog(R.string.missinginput, "Comments should be atleast 5 characters long", R.string.close, null);
                                            return null;
                                        }
                                        r.put("fun", "app6UpdateComments");
                                        r.put("taskId", data.getString("id"));
                                        r.put("comments", comm);
                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                ((Main) getActivity()).dismissDialog();
                                                if (result == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                } else if (result.equals("fail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                } else {
                                                    if (result.equals("noir")) {
                                                        ((Main) getActivity()).showDialog(R.string.missinginput, "IR Form is yet to be generated. If you have already gone through the generation process, please check after waiting for 5 minutes.", R.string.close, null);
                                                        return;
                                                    }else{
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                    }
                                                }
                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showInputDialog(R.string.comments, R.string.a6comments, R.string.ok, R.string.cancel, R.string.a6comments, null, null);
                            }
                        }, 1000);
                    }catch(Exception e1){}
                }
            });
            if (data.getString("uType").equals("j")) {
                sv(R.id.inpcon, true, null);
                final LinearLayout inpcon = (LinearLayout) gi(R.id.inpcon);
                if (data.has("rfisp")) {
                    ctt(inpcon, "fisp", "Faulty ISP/Copper Pair/NE/Technology Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            removeReduntantFields(new String[]{"selfisp", "atype", "stype", "ncode", "asts", "nen", "speed", "tech", "gpCon", "selPlanCon", "selSchemeCon", "otph", "notifyCustomerCon"});
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                    @Override
                                                    public JSONObject call() throws Exception {
                                                        removeReduntantFields(new String[]{"selfisp", "atype", "stype", "ncode", "asts", "nen", "speed", "tech", "gpCon", "selPlanCon", "selSchemeCon", "otph", "notifyCustomerCon"});
                                                        data.put("fispt", G.onDialogListCBData);

                                                        fispSelected(inpcon);

                                                        return null;
                                                    }
                                                };
                                                ((Main) getActivity()).showListDialog(R.string.select, null, R.string.cancel, (data.has("rfispopts") ? data.getJSONArray("rfispopts") : new JSONArray("[\"NE Changed\",\"Technology Changed\",\"Faulty ISP\",\"Faulty Copper Pair\",\"Plan Changed\"]")).toString(), null);
                                            } catch (Exception e1) {}
                                        }
                                    });
                                    return null;
                                }
                            };
                            data.put("fisp", G.onDialogListCBData);
                            if (G.onDialogListCBData.equals("Yes")) {
                                ((Main) getActivity()).showDialog(R.string.confirm, R.string.a6confirm, R.string.proceed, R.string.cancel);
                            }
                            return null;
                        }
                    }, R.drawable.dbbolt, 1);
                }

                ctt(inpcon, "dpr", "DP Rehab Required", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("dpr", G.onDialogListCBData);

                        sv(R.id.photocon, G.onDialogListCBData.equals("Yes"), null);

                        if (d0.idMap.containsKey("sne")) {
                            data.remove("sne");
                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                        }
                        if (d0.idMap.containsKey("dpno")) {
                            data.remove("dpno");
                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                        }

                        if (G.onDialogListCBIndex == 0) {
                            ctt(inpcon, "sne", "Same NE as GIS", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("sne", G.onDialogListCBData);

                                            if (d0.idMap.containsKey("dpno")) {
                                                data.remove("dpno");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                            }

                                            if (G.onDialogListCBIndex == 1) {
                                                cte(inpcon, "dpno", "DP Number", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            }

                                            if (G.onDialogListCBIndex == 0 && (!data.has("dpn") || data.getString("dpn").length() < 1)) {
                                                ((Main) getActivity()).showDialog(R.string.error, "You can't select this option", R.string.ok, null);
                                                ((TextView) gi(d0.idMap.get("sne"))).setText(Html.fromHtml("<b>Same NE as GIS: </b>"));
                                            }

                                            return null;
                                        }
                                    },
                                    R.drawable.dbbill, 1);
                        }
                        return null;
                    }
                }, R.drawable.dytype, null);
            } else {
                sv(R.id.inpcon, true, null);
                sv(R.id.ainpcon, true, null);
                sv(R.id.pdfcon, true, null);
                final LinearLayout inpcon = (LinearLayout) gi(R.id.inpcon);
                final LinearLayout ainpcon = (LinearLayout) gi(R.id.ainpcon);
                final LinearLayout pdfcon = (LinearLayout) gi(R.id.pdfcon);

                ctt(pdfcon, "xx", "Generate IR Form", "", true, null, null, R.drawable.dbbolt, 1)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onApp6PDFSave();
                            }
                        });
                final LinearLayout pdfvcon = (LinearLayout) gi(R.id.pdfcon);
                ctt(pdfcon, "xx", "View IR Form", "", true, null, null, R.drawable.dbbolt, 1)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    r.put("fun", "app6ViewPDF");
                                    r.put("taskId", data.getString("id"));

                                    new NetworkHandler().execute(r, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String result) {
                                            ((Main) getActivity()).dismissDialog();
                                            if (result == null) {
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            } else if (result.equals("fail")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                            } else {
                                                if (result.equals("noir")) {
                                                    ((Main) getActivity()).showDialog(R.string.missinginput, "IR Form is yet to be generated. If you have already gone through the generation process, please check after waiting for 5 minutes.", R.string.close, null);
                                                    return;
                                                }
                                                try {
                                                    final JSONObject obj = new JSONObject(result);
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                String url = obj.getString("url");
                                                                data.put("pdfGenerated", true);
                                                                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(G.url2 + url));
                                                                startActivity(intent);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e1) {}
                                            }
                                        }
                                    });
                                } catch (Exception e1){}
                            }
                        });
                pdfcon.setVisibility(View.GONE);
                pdfvcon.setVisibility(View.GONE);
                if (data.has("poiType") && data.has("poiNumber")) {
                    ctt(pdfcon, "poiver", "POI Verified", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dginfo, null);
                    ctt(pdfcon, "addver", "Address Verified", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dginfo, null);
                    ctt(pdfcon, "custotp", "Customer OTP", data.has("custOTPTriggered") ? "Tap to enter" : "Tap to trigger", true, null, null, R.drawable.dginfo, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            safoOTPClicked("customer");
                        }
                    });
                    ctt(pdfcon, "userotp", "User OTP", data.has("userOTPTriggered") ? "Tap to enter" : "Tap to trigger", true, null, null, R.drawable.dginfo, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            safoOTPClicked("user");
                        }
                    });
                }

                if (data.has("ot") && data.getString("ot").equals("PlanUpgrade") && (!data.has("ftth") || (data.has("ftth") && data.has("gont")))) {
                    if (data.has("ftth")) {
                        ctt(inpcon, "outcome", "Outcome", "", true, new JSONArray("[\"Complete\",\"Cancel\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                pdfcon.setVisibility(View.GONE);
                                pdfvcon.setVisibility(View.GONE);

                                data.put("outcome", G.onDialogListCBData);

                                // Clear the inputs left over from a previous outcome
                                String[] tmp = new String[]{"carm", "cpem", "aucp", "carm", "pcMacId", "pcSNo", "rcan", "otph", "otps", "aptTime", "cmn", "cmno", "cmr", "reason", "ontm", "onts", "ontcs"};
                                for (int a = 0; a < tmp.length; a++) {
                                    if (data.has(tmp[a])) {
                                        data.remove(tmp[a]);
                                    }
                                    if (d0.idMap.containsKey(tmp[a])) {
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                    }
                                }

                                if (G.onDialogListCBIndex == 0) {
                                    ctt(ainpcon, "carm", "Customer Agreed To Return Modem", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("carm", G.onDialogListCBData);

                                            String[] tmp = new String[]{"cmn", "cmno", "cmr", "cpem", "aucp", "pcMacId", "pcSNo", "ontm", "onts", "ontcs"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }

                                            cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                            ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                            ctt(ainpcon, "cpem", "Old CPE Model", "", true, (data.has("ontms2") ? data.getJSONArray("ontms2") : data.getJSONArray("ontms")), null, R.drawable.dbbolt, 1);
                                            ctt(ainpcon, "aucp", "Already Using Compatible CPE", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, 1);
                                            cte(ainpcon, "pcMacId", "Old MAC ID", "", true, "str8-20", R.drawable.dytype, null);
                                            cte(ainpcon, "pcSNo", "Old Serial Number", "", true, "str8-20", R.drawable.dytype, null);
                                            ctt(ainpcon, "ontm", (data.has("ot") && data.getString("ot").equals("PlanUpgrade") ? "New ONT Model" : "ONT Model"), "", true, data.getJSONArray("ontms"), new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    setONTSerial(ainpcon);
                                                    return null;
                                                }
                                            }, R.drawable.dytype, null);
                                            return null;
                                        }
                                    }, R.drawable.dbbolt, 1);
                                }
                                if (G.onDialogListCBIndex == 1) {
                                    String[] tmp1 = new String[]{"cmn", "cmno", "cmr", "reason", "rcan", "otph", "otps", "aptTime", "cmn", "cmno", "cmr", "otph", "otps"};
                                    for (int a = 0; a < tmp1.length; a++) {
                                        if (data.has(tmp1[a])) {
                                            data.remove(tmp1[a]);
                                        }
                                        if (d0.idMap.containsKey(tmp1[a])) {
                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp1[a])).getParent());
                                        }
                                    }
                                    ctt(ainpcon, "reason", "SRP/ERP", "", true, opts.get("cancelReasonNames"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            String[] tmp = new String[]{"carm", "cpem", "aucp", "carm", "pcMacId", "pcSNo", "rcan", "otph", "otps", "aptTime", "cmn", "cmno", "cmr", "reason", "ontm", "onts", "ontcs"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }

                                            cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                            ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);

                                            for (int a = 0; a < opts.get("cancelReasons").length(); a++) {
                                                data.put("srperpc", G.onDialogListCBData);
                                                if (opts.get("cancelReasons").getJSONObject(a).getString("n").equals(G.onDialogListCBData)) {
                                                    JSONObject reason = opts.get("cancelReasons").getJSONObject(a);
                                                    data.put("reason", reason);
                                                    if (reason.has("ct") && reason.has("otpr") && reason.getString("otpr").equals("Yes")) {
                                                        cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    JSONObject d = new JSONObject();
                                                                                    d.put("fun", "app6SendOTP");
                                                                                    d.put("reason", reason);
                                                                                    d.put("cancel", 1);
                                                                                    d.put("taskId", data.getString("id"));
                                                                                    if (data.has("an")) {
                                                                                        d.put("an", data.getString("an"));
                                                                                    }
                                                                                    if (G.onDialogListCBData.equals("Yes")) {
                                                                                        d.put("getUpdatedDetails", true);
                                                                                    }
                                                                                    if (data.has("email")) {
                                                                                        d.put("email", data.getString("email"));
                                                                                    }
                                                                                    d.put("mobile", data.getString("mob"));
                                                                                    new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                        @Override
                                                                                        public void onComplete(String result) {
                                                                                            try {
                                                                                                ((Main) getActivity()).dismissDialog();
                                                                                                if (result == null) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                                } else if (result.equals("fail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                                } else if (result.equals("esbFail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                                } else {
                                                                                                    data.put("*otp*", result.split("_")[1]);
                                                                                                    ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                    if (reason.has("n") && reason.getString("n").toLowerCase().matches(".*interested.*")) {
                                                        ctt(ainpcon, "rcan", "Reason for cancellation", "", true, new JSONArray("[\"Requires plan change\",\"Requires choice number\",\"Connection already installed\",\"Booked other operator connection\",\"Wrong commitment by FSE\",\"Customer wants connection at different address\"]"), null, R.drawable.dytype, null);
                                                    } else {
                                                        ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        hideKeyboard();
                                                                        G.selDateCB = new Callable() {
                                                                            @Override
                                                                            public Object call() throws Exception {
                                                                                // Appointment must be at least a minute and at most a week ahead
                                                                                if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                                } else {
                                                                                    data.put("aptTime", df.format(d0.calendar.getTime()));
                                                                                    SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                                    ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                                                    ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                                                                }
                                                                                return null;
                                                                            }
                                                                        };
                                                                        showDatePicker();
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dgbookmark, 1);
                                }
                                return null;
                            }
                        }, R.drawable.dbbolt, 1);
                    } else {
                        sv(R.id.btncancel1, false, null);
                        ctt(inpcon, "outcome", "Outcome", "", true, new JSONArray("[\"Complete\",\"Cancel\",\"Reschedule\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                pdfcon.setVisibility(View.GONE);
                                pdfvcon.setVisibility(View.GONE);

                                data.remove("*otp*");
                                data.put("outcome", G.onDialogListCBData);

                                String[] tmp = new String[]{"cpem", "aucp", "pcMacId", "pcSNo", "cmn", "cmno", "cmr", "otps", "otph", "dpr", "sne", "dpno", "aptTime", "carm", "reason", "cmn", "cmno", "carm", "csign", "esign", "mphoto", "rsfphoto", "cpephoto"};
                                for (int a = 0; a < tmp.length; a++) {
                                    if (data.has(tmp[a])) {
                                        data.remove(tmp[a]);
                                    }
                                    if (d0.idMap.containsKey(tmp[a])) {
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                    }
                                }

                                if (G.onDialogListCBIndex == 1) {
                                    ctt(ainpcon, "reason", "SRP/ERP", "", true, opts.get("cancelReasonNames"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            String[] tmp = new String[]{"otph", "otps", "aptTime", "cmn", "cmno", "cmr", "rcan"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }

                                            cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                            ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);

                                            for (int a = 0; a < opts.get("cancelReasons").length(); a++) {
                                                data.put("srperpc", G.onDialogListCBData);
                                                if (opts.get("cancelReasons").getJSONObject(a).getString("n").equals(G.onDialogListCBData)) {
                                                    JSONObject reason = opts.get("cancelReasons").getJSONObject(a);
                                                    data.put("reason", reason);
                                                    if (reason.has("ct") && reason.has("otpr") && reason.getString("otpr").equals("Yes")) {
                                                        cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    JSONObject d = new JSONObject();
                                                                                    d.put("fun", "app6SendOTP");
                                                                                    d.put("taskId", data.getString("id"));
                                                                                    if (data.has("email")) {
                                                                                        d.put("email", data.getString("email"));
                                                                                    }
                                                                                    if (data.has("an")) {
                                                                                        d.put("an", data.getString("an"));
                                                                                    }
                                                                                    if (G.onDialogListCBData.equals("Yes")) {
                                                                                        d.put("getUpdatedDetails", true);
                                                                                    }
                                                                                    d.put("mobile", data.getString("mob"));
                                                                                    d.put("reason", reason);
                                                                                    d.put("cancel", 1);
                                                                                    new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                        @Override
                                                                                        public void onComplete(String result) {
                                                                                            try {
                                                                                                ((Main) getActivity()).dismissDialog();
                                                                                                if (result == null) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                                } else if (result.equals("fail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                                } else if (result.equals("esbFail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                                } else {
                                                                                                    data.put("*otp*", result.split("_")[1]);
                                                                                                    ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                    if (reason.has("n") && reason.getString("n").toLowerCase().matches(".*interested.*")) {
                                                        ctt(ainpcon, "rcan", "Reason for cancellation", "", true, new JSONArray("[\"Requires change\",\"Requires choice number\",\"Connection already installed\",\"Booked other operator connection\",\"Wrong commitment by FSE\",\"Customer wants connection at different address\"]"), null, R.drawable.dytype, null);
                                                    } else {
                                                        ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        hideKeyboard();
                                                                        G.selDateCB = new Callable() {
                                                                            @Override
                                                                            public Object call() throws Exception {
                                                                                if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                                } else {
                                                                                    data.put("aptTime", df.format(d0.calendar.getTime()));
                                                                                    SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                                    ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                                                    ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                                                                }
                                                                                return null;
                                                                            }
                                                                        };
                                                                        showDatePicker();
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dgbookmark, 1);
                                } else if (G.onDialogListCBIndex == 0) {
                                    ctt(ainpcon, "carm", "Customer Agreed To Return Modem", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("carm", G.onDialogListCBData);

                                            String[] tmp = new String[]{"cpem", "aucp", "pcMacId", "pcSNo", "cmn", "cmno", "cmr", "otps", "otph", "dpr", "sne", "dpno", "csign", "esign", "mphoto", "rsfphoto", "cpephoto", "cpec"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }

                                            r.put("app", true);
                                            r.put("fun", "app6GetModems");
                                            ctt(ainpcon, "cpem", "", "CPE Model", true, null, null, R.drawable.alert, null)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                new NetworkHandler().execute(r, new NetworkCallback() {
                                                                    @Override
                                                                    public void onComplete(String result) {
                                                                        if (result == null) {
                                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                        } else if (result.equals("fail")) {
                                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                        } else {
                                                                            try {
                                                                                JSONArray models = new JSONArray(result);
                                                                                JSONArray list = new JSONArray();
                                                                                for (int a = 0; a < models.length(); a++) {
                                                                                    try {
                                                                                        if (models.getJSONObject(a).has("name")) {
                                                                                            list.put(models.getJSONObject(a).getString("name"));
                                                                                        }
                                                                                    } catch (JSONException e1) {
                                                                                    }
                                                                                }
                                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                                    @Override
                                                                                    public JSONObject call() throws Exception {
                                                                                        data.put("cpem", G.onDialogListCBData);
                                                                                        ((TextView) gi(d0.idMap.get("cpem"))).setText(Html.fromHtml("<b>CPE Model: </b>" + G.onDialogListCBData));
                                                                                        return null;
                                                                                    }
                                                                                };
                                                                                ((Main) getActivity()).showListDialog("Modem", null, null, list.toString(), "Modem");
                                                                            } catch (JSONException ignored) {
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                            ctt(ainpcon, "aucp", "Aready Using Compatible CPE", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, 1);
                                            cte(ainpcon, "pcMacId", "MAC ID", "", true, "str8-20", R.drawable.dytype, null);
                                            cte(ainpcon, "pcSNo", "Serial Number", "", true, "str8-20", R.drawable.dytype, null);
                                            cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                            ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                            ctt(ainpcon, "cpec", "CPE at Center Location", "Tap To Select", true,
                                                    new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                        @Override
                                                        public Object call() throws Exception {
                                                            if (data.has("cpecr")) {
                                                                data.remove("cpecr");
                                                            }
                                                            if (d0.idMap.containsKey("cpecr")) {
                                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                                            }
                                                            data.put("cpec", G.onDialogListCBData);

                                                            if (data.getString("cpec").equals("No")) {
                                                                ctt(ainpcon, "cpecr", "Reason For CPE Not at Center Location", "Tap To Select", true,
                                                                        new JSONArray("[\"Power point not available\",\"Internal wiring not available, Customer refused for open wiring\",\"Customer don’t want CPE at Centre location\",\"Customer will improve coverage with extenders\",\"Customer using only Voice\"]"),
                                                                        null, R.drawable.dgbookmark, 1);
                                                            }
                                                            return null;
                                                        }
                                                    }, R.drawable.dgbolt, 1);
                                            cte(ainpcon, "otph", "Enter Happy Code", "", true, "num3-100000", R.drawable.dytype, null);
                                            ctt(ainpcon, "otps", "", data.has("*hc*") ? "Resend Happy Code" : "Send Happy Code", true, null, null, R.drawable.alert, null)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                    @Override
                                                                    public JSONObject call() throws Exception {
                                                                        final JSONObject d = new JSONObject();
                                                                        d.put("rtr", G.onDialogListCBData);
                                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                                            @Override
                                                                            public JSONObject call() throws Exception {
                                                                                d.put("fun", "app6SendOTP");
                                                                                d.put("taskId", data.getString("id"));
                                                                                if (data.has("email")) {
                                                                                    d.put("email", data.getString("email"));
                                                                                }
                                                                                if (data.has("an")) {
                                                                                    d.put("an", data.getString("an"));
                                                                                }
                                                                                if (G.onDialogListCBData.equals("Yes")) {
                                                                                    d.put("getUpdatedDetails", true);
                                                                                }
                                                                                d.put("mobile", data.getString("mob"));
                                                                                new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                    @Override
                                                                                    public void onComplete(String result) {
                                                                                        try {
                                                                                            ((Main) getActivity()).dismissDialog();
                                                                                            if (result == null) {
                                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                            } else if (result.equals("esbFail")) {
                                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                            } else if (result.equals("fail")) {
                                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                            } else if (result.equals("esbFail")) {
                                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                            } else {
                                                                                                data.put("*hc*", result.split("_")[1]);
                                                                                                ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend Happy Code"));
                                                                                                ((Main) getActivity()).showDialog(R.string.sent, "The Happy Code has been sent to the customer", R.string.close, null);
                                                                                            }
                                                                                        } catch (Exception e) {
                                                                                        }
                                                                                    }
                                                                                });
                                                                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the Happy Code is sent to the customer", null, null);
                                                                                return null;
                                                                            }
                                                                        };
                                                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        return null;
                                                                    }
                                                                };
                                                                if (data.has("exCircle")) {
                                                                    G.onDialogListCBData = "";
                                                                    G.onDialogListCB.call();
                                                                } else {
                                                                    ((Main) getActivity()).showListDialog(R.string.reason, null, R.string.cancel, (new JSONArray("[\"Airtel Thanks app owner is not available\",\"Customer denied to install Airtel Thanks app\",\"Invalid or Wrong RTN number Captured\",\"Customer not using smartphone\"]")).toString(), null);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                            data.remove("pdfGenerated");
                                            data.remove("custOTPTriggered");
                                            data.remove("custOTPVerified");
                                            data.remove("userOTPTriggered");
                                            data.remove("userOTPVerified");

                                            String[] t = {"csign", "esign"};
                                            String[] t1 = {"Customer's Signature", "My Signature"};
                                            for (int a = 0; a < t1.length; a++) {
                                                final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "", true, null, null, R.drawable.dbcamera, 1);
                                                tmpView.setTag(t[a] + "_" + t1[a]);
                                                tmpView.setOnClickListener(d0.signatureClickListener);
                                            }

                                            t = new String[]{"mphoto", "rsfphoto", "cpephoto"};
                                            t1 = new String[]{"My Photo", "Photo of Rossette/Splitter/Face plate", "Photo of CPE location"};
                                            for (int a = 0; a < t1.length; a++) {
                                                poiCondition = true;
                                                final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                                                tmpView.setTag(t[a] + "_" + t1[a]);
                                                tmpView.setOnClickListener(d0.individualPhotoClickListener);
                                            }

                                            if (d0.idMap.containsKey("dpr")) {
                                                data.remove("dpr");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpr")).getParent());
                                            }
                                            if (d0.idMap.containsKey("sne")) {
                                                data.remove("sne");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                                            }
                                            if (d0.idMap.containsKey("dpno")) {
                                                data.remove("dpno");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                            }

                                            if (data.has("irf")) {
                                                pdfcon.setVisibility(View.VISIBLE);
                                                pdfvcon.setVisibility(View.VISIBLE);
                                            }

                                            ctt(ainpcon, "dpr", "DP Rehab Required", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    data.put("dpr", G.onDialogListCBData);

                                                    sv(R.id.photocon, G.onDialogListCBData.equals("Yes"), null);

                                                    if (d0.idMap.containsKey("sne")) {
                                                        data.remove("sne");
                                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                                                    }
                                                    if (d0.idMap.containsKey("dpno")) {
                                                        data.remove("dpno");
                                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                                    }
                                                    if (G.onDialogListCBIndex == 0) {
                                                        ctt(ainpcon, "sne", "Same NE as GIS", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                                    @Override
                                                                    public Object call() throws Exception {
                                                                        data.put("sne", G.onDialogListCBData);

                                                                        if (d0.idMap.containsKey("dpno")) {
                                                                            data.remove("dpno");
                                                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                                                        }

                                                                        if (G.onDialogListCBIndex == 1) {
                                                                            cte(ainpcon, "dpno", "DP Number", "", true, "str3-300", R.drawable.dbbookmark, null);
                                                                        }

                                                                        if (G.onDialogListCBIndex == 0 && (!data.has("dpn") || data.getString("dpn").length() < 1)) {
                                                                            ((Main) getActivity()).showDialog(R.string.error, "You can't select this option", R.string.ok, null);
                                                                            ((TextView) gi(d0.idMap.get("sne"))).setText(Html.fromHtml("<b>Same NE as GIS: </b>"));
                                                                        }

                                                                        return null;
                                                                    }
                                                                },
                                                                R.drawable.dbbill, 1);
                                                    }
                                                    return null;
                                                }
                                            }, R.drawable.dytype, null);
                                            return null;
                                        }
                                    }, R.drawable.dytype, null);
                                } else if (G.onDialogListCBIndex == 2) {
                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideKeyboard();
                                            G.selDateCB = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                    } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                    } else {
                                                        data.put("aptTime", df.format(d0.calendar.getTime()));
                                                        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                        ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                        ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                                    }
                                                    return null;
                                                }
                                            };
                                            showDatePicker();
                                        }
                                    });
                                    cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                    ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                JSONObject d = new JSONObject();
                                                                d.put("fun", "app6SendOTP");
                                                                d.put("taskId", data.getString("id"));
                                                                if (data.has("an")) {
                                                                    d.put("an", data.getString("an"));
                                                                }
                                                                if (G.onDialogListCBData.equals("Yes")) {
                                                                    d.put("getUpdatedDetails", true);
                                                                }
                                                                if (data.has("email")) {
                                                                    d.put("email", data.getString("email"));
                                                                }
                                                                d.put("mobile", data.getString("mob"));
                                                                new NetworkHandler().execute(d, new NetworkCallback() {
                                                                    @Override
                                                                    public void onComplete(String result) {
                                                                        try {
                                                                            ((Main) getActivity()).dismissDialog();
                                                                            if (result == null) {
                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                            } else if (result.equals("fail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                            } else if (result.equals("esbFail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                            } else {
                                                                                data.put("*otp*", result.split("_")[1]);
                                                                                ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                });
                                                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                return null;
                                                            }
                                                        };
                                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                return null;
                            }
                        }, R.drawable.dbbolt, 1);
                    }
                } else {
                    sv(R.id.btncancel1, false, null);

                    if (data.has("ftth")) {
                        // Outcomes offered depend on the task's configuration and wiring state
                        JSONArray outcomes = new JSONArray("[\"Cancel\"]");
                        if (data.has("doConfig") && !data.has("configCompleted")) {
                            outcomes.put("Complete");
                        }
                        if (!data.has("gont") || (data.has("doWiring"))) {
                            outcomes.put("Reschedule");
                        }
                        if (data.has("gont") && data.has("doWiring") && !data.has("wiringCompleted")) {
                            if (data.has("wiringOnsite")) {
                                outcomes.put("Complete Wiring");
                            } else {
                                outcomes.put("Wiring Onsite");
                            }
                        }
                        if (data.has("staticip")) {
                            outcomes.put("Complete");
                        }
                        ctt(inpcon, "outcome", "Outcome", "", true, outcomes, new Callable() {
                            @Override
                            public Object call() throws Exception {
                                pdfcon.setVisibility(View.GONE);
                                pdfvcon.setVisibility(View.GONE);
                                hideExtCon();

                                data.remove("*otp*");
                                data.put("outcome", G.onDialogListCBData);

                                String[] tmp = new String[]{"reason", "cmn", "cmno", "cmr", "rcan", "aptTime", "otph", "otps", "ontm", "onts", "ontcs", "cper", "cpem", "pcMacId", "pcSNo", "pcgv", "cpec", "cpecr", "csign", "esign", "mphoto", "rsfphoto", "cpephoto"};
                                for (int a = 0; a < tmp.length; a++) {
                                    if (data.has(tmp[a])) {
                                        data.remove(tmp[a]);
                                    }
                                    if (d0.idMap.containsKey(tmp[a])) {
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                    }
                                }

                                if (G.onDialogListCBData.equals("Cancel")) {
                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    ctt(ainpcon, "reason", "SRP/ERP", "", true, opts.get("cancelReasonNames"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            String[] tmp = new String[]{"rcan", "otph", "otps", "aptTime"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }
                                            for (int a = 0; a < opts.get("cancelReasons").length(); a++) {
                                                data.put("srperpc", G.onDialogListCBData);
                                                if (opts.get("cancelReasons").getJSONObject(a).getString("n").equals(G.onDialogListCBData)) {
                                                    JSONObject reason = opts.get("cancelReasons").getJSONObject(a);
                                                    data.put("reason", reason);
                                                    if (reason.has("ct") && reason.has("otpr") && reason.getString("otpr").equals("Yes")) {
                                                        cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    JSONObject d = new JSONObject();
                                                                                    d.put("fun", "app6SendOTP");
                                                                                    d.put("taskId", data.getString("id"));
                                                                                    if (data.has("an")) {
                                                                                        d.put("an", data.getString("an"));
                                                                                    }
                                                                                    if (G.onDialogListCBData.equals("Yes")) {
                                                                                        d.put("getUpdatedDetails", true);
                                                                                    }
                                                                                    if (data.has("email")) {
                                                                                        d.put("email", data.getString("email"));
                                                                                    }
                                                                                    d.put("mobile", data.getString("mob"));
                                                                                    d.put("reason", reason);
                                                                                    d.put("cancel", 1);
                                                                                    new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                        @Override
                                                                                        public void onComplete(String result) {
                                                                                            try {
                                                                                                ((Main) getActivity()).dismissDialog();
                                                                                                if (result == null) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                                } else if (result.equals("esbFail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                                } else if (result.equals("fail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                                } else {
                                                                                                    data.put("*otp*", result.split("_")[1]);
                                                                                                    ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                    if (reason.has("n") && reason.getString("n").toLowerCase().matches(".*interested.*")) {
                                                        ctt(ainpcon, "rcan", "Reason for cancellation", "", true, new JSONArray("[\"Requires plan change\",\"Requires choice number\",\"Connection already installed\",\"Booked other operator connection\",\"Wrong commitment by FSE\",\"Customer wants connection at different address\"]"), null, R.drawable.dytype, null);
                                                    } else {
                                                        ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        hideKeyboard();
                                                                        G.selDateCB = new Callable() {
                                                                            @Override
                                                                            public Object call() throws Exception {
                                                                                if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                                } else {
                                                                                    data.put("aptTime", df.format(d0.calendar.getTime()));
                                                                                    SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                                    ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                                                }
                                                                                return null;
                                                                            }
                                                                        };
                                                                        showDatePicker();
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dgbookmark, 1);
                                } else if (G.onDialogListCBData.equals("Complete") || G.onDialogListCBData.equals("Complete Wiring")) {

                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    if (data.has("gont") && !G.onDialogListCBData.equals("Complete Wiring")) {
                                        ctt(ainpcon, "ontm", "ONT Model", "", true, data.getJSONArray("ontms"), new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                setONTSerial(ainpcon);
                                                return null;
                                            }
                                        }, R.drawable.dytype, null);
                                        if (data.has("ocped")) {
                                            ctt(ainpcon, "cper", "Old CPE Recovered", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, 1);

                                            if (data.has("rtech")) {
                                                RelativeLayout x = ctt(ainpcon, "cpem", "", "Old CPE Model", true, null, null, R.drawable.alert, null);
                                                r.put("app", true);
                                                r.put("fun", "app6GetModems");
                                                x.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            new NetworkHandler().execute(r, new NetworkCallback() {
                                                                @Override
                                                                public void onComplete(String result) {
                                                                    if (result == null) {
                                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                    } else if (result.equals("fail")) {
                                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                    } else {
                                                                        try {
                                                                            JSONArray opts = new JSONArray(result);
                                                                            JSONArray list = new JSONArray();
                                                                            for (int a = 0; a < opts.length(); a++) {
                                                                                try {
                                                                                    if (opts.getJSONObject(a).has("name")) {
                                                                                        list.put(opts.getJSONObject(a).getString("name"));
                                                                                    }
                                                                                } catch (JSONException e1) {
                                                                                }
                                                                            }
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    data.put("cpem", G.onDialogListCBData);
                                                                                    ((TextView) gi(d0.idMap.get("cpem"))).setText(Html.fromHtml("<b>Old CPE Model: </b>" + G.onDialogListCBData));
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog("Modem", null, null, list.toString(), "Modem");
                                                                        } catch (JSONException ignored) {
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                            } else {
                                                ctt(ainpcon, "cpem", "Old CPE Model", "", true, data.getJSONArray("ontms"), null, R.drawable.dbbolt, 1);
                                            }

                                            cte(ainpcon, "pcMacId", "Old MAC ID", "", true, "str8-20", R.drawable.dytype, null);
                                            cte(ainpcon, "pcSNo", "Old Serial Number", "", true, "str8-20", R.drawable.dytype, null);
                                        }
                                    }
                                    if (data.has("pcg")) {
                                        ctt(ainpcon, "pcgv", "Parallel Connection Given", "", true, new JSONArray("[\"0\",\"1\",\"2\"]"), null, R.drawable.dbbolt, 1);
                                    }

                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true,
                                            new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"),
                                            null, R.drawable.dytype, null);

                                    if (!data.has("gont")) {
                                        cte(ainpcon, "otph", "Enter Happy Code", "", true, "num3-100000", R.drawable.dytype, null);

                                        ctt(ainpcon, "cpec", "CPE at Center Location", "Tap To Select", true,
                                                new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                    @Override
                                                    public Object call() throws Exception {
                                                        if (data.has("cpecr")) {
                                                            data.remove("cpecr");
                                                        }
                                                        if (d0.idMap.containsKey("cpecr")) {
                                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                                        }
                                                        data.put("cpec", G.onDialogListCBData);

                                                        if (data.getString("cpec").equals("No")) {
                                                            ctt(ainpcon, "cpecr", "Reason For CPE Not at Center Location", "Tap To Select", true,
                                                                    new JSONArray("[\"Power point not available\",\"Internal wiring not available, Customer refused for open wiring\",\"Customer don’t want CPE at Centre location\",\"Customer will improve coverage with extenders\",\"Customer using only Voice\"]"),
                                                                    null, R.drawable.dgbookmark, 1);
                                                        }
                                                        return null;
                                                    }
                                                }, R.drawable.dgbolt, 1);

                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend Happy Code" : "Send Happy Code", true, null, null, R.drawable.alert, null)
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                @Override
                                                                public JSONObject call() throws Exception {
                                                                    final JSONObject d = new JSONObject();
                                                                    d.put("rtr", G.onDialogListCBData);
                                                                    G.onDialogListCB = new Callable<JSONObject>() {
                                                                        @Override
                                                                        public JSONObject call() throws Exception {
                                                                            d.put("fun", "app6SendOTP");
                                                                            d.put("taskId", data.getString("id"));
                                                                            if (data.has("email")) {
                                                                                d.put("email", data.getString("email"));
                                                                            }
                                                                            if (data.has("an")) {
                                                                                d.put("an", data.getString("an"));
                                                                            }
                                                                            if (G.onDialogListCBData.equals("Yes")) {
                                                                                d.put("getUpdatedDetails", true);
                                                                            }
                                                                            d.put("mobile", data.getString("mob"));
                                                                            new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                @Override
                                                                                public void onComplete(String result) {
                                                                                    try {
                                                                                        ((Main) getActivity()).dismissDialog();
                                                                                        if (result == null) {
                                                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                        } else if (result.equals("fail")) {
                                                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                        } else {
                                                                                            data.put("*hc*", result.split("_")[1]);
                                                                                            ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend Happy Code"));
                                                                                            ((Main) getActivity()).showDialog(R.string.sent, "The Happy Code has been sent to the customer", R.string.close, null);
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                    }
                                                                                }
                                                                            });
                                                                            ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the Happy Code is sent to the customer", null, null);
                                                                            return null;
                                                                        }
                                                                    };
                                                                    ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                    return null;
                                                                }
                                                            };
                                                            if (data.has("exCircle")) {
                                                                G.onDialogListCBData = "";
                                                                G.onDialogListCB.call();
                                                            } else {
                                                                ((Main) getActivity()).showListDialog(R.string.reason, null, R.string.cancel, (new JSONArray("[\"Airtel Thanks app owner is not available\",\"Customer denied to install Airtel Thanks app\",\"Invalid or Wrong RTN number Captured\",\"Customer not using smartphone\"]")).toString(), null);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                        data.remove("pdfGenerated");

                                        if (data.has("custOTPTriggered")) {
                                            data.remove("custOTPTriggered");
                                        }
                                        if (data.has("custOTPVerified")) {
                                            data.remove("custOTPVerified");
                                        }
                                        if (data.has("userOTPTriggered")) {
                                            data.remove("userOTPTriggered");
                                        }
                                        if (data.has("userOTPVerified")) {
                                            data.remove("userOTPVerified");
                                        }
                                        String[] t = {"csign", "esign"};
                                        String[] t1 = {"Customer's Signature", "My Signature"};
                                        for (int a = 0; a < t1.length; a++) {
                                            final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "", true, null, null, R.drawable.dbcamera, 1);
                                            tmpView.setTag(t[a] + "_" + t1[a]);
                                            tmpView.setOnClickListener(d0.signatureClickListener);
                                        }

                                        t = new String[]{"mphoto", "rsfphoto", "cpephoto"};
                                        t1 = new String[]{"My Photo", "Photo of Rossette/Splitter/Face plate", "Photo of CPE location"};
                                        for (int a = 0; a < t1.length; a++) {
                                            poiCondition = true;
                                            final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                                            tmpView.setTag(t[a] + "_" + t1[a]);
                                            tmpView.setOnClickListener(d0.individualPhotoClickListener);
                                        }

                                        if (data.has("irf")) {
                                            pdfcon.setVisibility(View.VISIBLE);
                                            pdfvcon.setVisibility(View.VISIBLE);
                                        }

                                        showExtCon();
                                    }
                                } else if (G.onDialogListCBData.equals("Reschedule")) {
                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideKeyboard();
                                            G.selDateCB = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                    } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                    } else {
                                                        data.put("aptTime", df.format(d0.calendar.getTime()));
                                                        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                        ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                    }
                                                    return null;
                                                }
                                            };
                                            showDatePicker();
                                        }
                                    });
                                    cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                    ctt(ainpcon, "otps", "", data.has("*hc*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                JSONObject d = new JSONObject();
                                                                if (data.has("an")) {
                                                                    d.put("an", data.getString("an"));
                                                                }
                                                                if (G.onDialogListCBData.equals("Yes")) {
                                                                    d.put("getUpdatedDetails", true);
                                                                }
                                                                d.put("fun", "app6SendOTP");
                                                                d.put("taskId", data.getString("id"));
                                                                if (data.has("email")) {
                                                                    d.put("email", data.getString("email"));
                                                                }
                                                                d.put("reschedule", 1);
                                                                d.put("mobile", data.getString("mob"));
                                                                new NetworkHandler().execute(d, new NetworkCallback() {
                                                                    @Override
                                                                    public void onComplete(String result) {
                                                                        try {
                                                                            ((Main) getActivity()).dismissDialog();
                                                                            if (result == null) {
                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                            } else if (result.equals("fail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                            } else if (result.equals("esbFail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                            } else {
                                                                                data.put("*hc*", result.split("_")[1]);
                                                                                ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                });
                                                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                return null;
                                                            }
                                                        };
                                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                return null;
                            }
                        }, R.drawable.dgbookmark, 1);
                    } else {

                        ctt(inpcon, "outcome", "Outcome", "", true, new JSONArray("[\"Complete\",\"Cancel\",\"Reschedule\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                pdfcon.setVisibility(View.GONE);
                                pdfvcon.setVisibility(View.GONE);
                                hideExtCon();

                                data.remove("*otp*");
                                data.put("outcome", G.onDialogListCBData);

                                String[] tmp = new String[]{"reason", "cmn", "cmno", "cmr", "rcan", "aptTime", "otph", "otps", "dpr", "sne", "dpno", "pcgv", "pcMacId", "pcSNo", "cpem", "cper", "csign", "esign", "mphoto", "rsfphoto", "cpephoto", "cpec"};
                                for (int a = 0; a < tmp.length; a++) {
                                    if (data.has(tmp[a])) {
                                        data.remove(tmp[a]);
                                    }
                                    if (d0.idMap.containsKey(tmp[a])) {
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                    }
                                }

                                if (G.onDialogListCBIndex == 1) {

                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);

                                    ctt(ainpcon, "reason", "SRP/ERP", "", true, opts.get("cancelReasonNames"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (d0.idMap.containsKey("rcan")) {
                                                data.remove("rcan");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("rcan")).getParent());
                                            }
                                            if (d0.idMap.containsKey("otph")) {
                                                data.remove("otph");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("otph")).getParent());
                                            }
                                            if (d0.idMap.containsKey("otps")) {
                                                data.remove("otps");
                                                data.remove("*otp*");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("otps")).getParent());
                                            }
                                            if (d0.idMap.containsKey("aptTime")) {
                                                data.remove("aptTime");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("aptTime")).getParent());
                                            }
                                            if (d0.idMap.containsKey("csign")) {
                                                poiCondition = false;
                                                data.remove("csign");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("csign")).getParent());
                                            }
                                            if (d0.idMap.containsKey("esign")) {
                                                data.remove("esign");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("esign")).getParent());
                                            }
                                            if (d0.idMap.containsKey("cpec")) {
                                                data.remove("cpec");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpec")).getParent());
                                            }
                                            if (d0.idMap.containsKey("cpecr")) {
                                                data.remove("cpecr");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                            }
                                            if (d0.idMap.containsKey("cpecr")) {
                                                data.remove("cpecr");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                            }
                                            if (d0.idMap.containsKey("mphoto")) {
                                                data.remove("mphoto");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("mphoto")).getParent());
                                            }
                                            if (d0.idMap.containsKey("rsfphoto")) {
                                                data.remove("rsfphoto");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("rsfphoto")).getParent());
                                            }
                                            if (d0.idMap.containsKey("cpephoto")) {
                                                data.remove("cpephoto");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpephoto")).getParent());
                                            }

                                            for (int a = 0; a < opts.get("cancelReasons").length(); a++) {
                                                data.put("srperpc", G.onDialogListCBData);
                                                if (opts.get("cancelReasons").getJSONObject(a).getString("n").equals(G.onDialogListCBData)) {
                                                    JSONObject reason = opts.get("cancelReasons").getJSONObject(a);
                                                    data.put("reason", reason);
                                                    if (reason.has("ct") && reason.has("otpr") && reason.getString("otpr").equals("Yes")) {
                                                        cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    JSONObject d = new JSONObject();
                                                                                    d.put("fun", "app6SendOTP");
                                                                                    d.put("taskId", data.getString("id"));
                                                                                    if (data.has("email")) {
                                                                                        d.put("email", data.getString("email"));
                                                                                    }
                                                                                    d.put("mobile", data.getString("mob"));
                                                                                    d.put("cancel", 1);
                                                                                    d.put("reason", reason);
                                                                                    d.put("name", data.getString("cn"));
                                                                                    if (data.has("an")) {
                                                                                        d.put("an", data.getString("an"));
                                                                                    }
                                                                                    if (G.onDialogListCBData.equals("Yes")) {
                                                                                        d.put("getUpdatedDetails", true);
                                                                                    }
                                                                                    new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                        @Override
                                                                                        public void onComplete(String result) {
                                                                                            try {
                                                                                                ((Main) getActivity()).dismissDialog();
                                                                                                if (result == null) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                                } else if (result.equals("fail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                                } else if (result.equals("esbFail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                                } else {
                                                                                                    data.put("*otp*", result.split("_")[1]);
                                                                                                    ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                    if (reason.has("n") && reason.getString("n").toLowerCase().matches(".*interested.*")) {
                                                        ctt(ainpcon, "rcan", "Reason for cancellation", "", true, new JSONArray("[\"Requires plan change\",\"Requires choice number\",\"Connection already installed\",\"Booked other operator connection\",\"Wrong commitment by FSE\",\"Customer wants connection at different address\"]"), null, R.drawable.dytype, null);
                                                    } else {
                                                        ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                hideKeyboard();
                                                                G.selDateCB = new Callable() {
                                                                    @Override
                                                                    public Object call() throws Exception {
                                                                        if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                        } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                        } else {
                                                                            data.put("aptTime", df.format(d0.calendar.getTime()));
                                                                            SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                            ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                                        }
                                                                        return null;
                                                                    }
                                                                };
                                                                showDatePicker();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dgbookmark, 1);
                                } else if (G.onDialogListCBIndex == 0) {

                                    if (d0.idMap.containsKey("dpr")) {
                                        data.remove("dpr");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpr")).getParent());
                                    }
                                    if (d0.idMap.containsKey("cper")) {
                                        data.remove("cper");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("cper")).getParent());
                                    }
                                    if (d0.idMap.containsKey("cpem")) {
                                        data.remove("cpem");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpem")).getParent());
                                    }
                                    if (d0.idMap.containsKey("pcMacId")) {
                                        data.remove("pcMacId");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("pcMacId")).getParent());
                                    }
                                    if (d0.idMap.containsKey("pcSNo")) {
                                        data.remove("pcSNo");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("pcSNo")).getParent());
                                    }
                                    if (d0.idMap.containsKey("sne")) {
                                        data.remove("sne");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                                    }
                                    if (d0.idMap.containsKey("dpno")) {
                                        data.remove("dpno");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                    }

                                    if (data.has("irf")) {
                                        pdfcon.setVisibility(View.VISIBLE);
                                        pdfvcon.setVisibility(View.VISIBLE);
                                    }
                                    if (d0.idMap.containsKey("pcgv")) {
                                        data.remove("pcgv");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("pcgv")).getParent());
                                    }
                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    if (data.has("pcg")) {
                                        ctt(ainpcon, "pcgv", "Parallel Connection Given", "", true, new JSONArray("[\"0\",\"1\",\"2\"]"), null, R.drawable.dbbolt, 1);
                                    }
                                    ctt(ainpcon, "cpec", "CPE at Center Location", "Tap To Select", true,
                                            new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    if (data.has("cpecr")) {
                                                        data.remove("cpecr");
                                                    }
                                                    if (d0.idMap.containsKey("cpecr")) {
                                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                                    }
                                                    data.put("cpec", G.onDialogListCBData);

                                                    if (data.getString("cpec").equals("No")) {
                                                        ctt(ainpcon, "cpecr", "Reason For CPE Not at Center Location", "Tap To Select", true,
                                                                new JSONArray("[\"Power point not available\",\"Internal wiring not available, Customer refused for open wiring\",\"Customer don’t want CPE at Centre location\",\"Customer will improve coverage with extenders\"]"),
                                                                null, R.drawable.dgbookmark, 1);
                                                    }
                                                    return null;
                                                }
                                            }, R.drawable.dgbolt, 1);
                                    if (data.has("ocped")) {
                                        ctt(ainpcon, "cper", "Old CPE Recovered", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, 1);
                                        cte(ainpcon, "pcMacId", "Old MAC ID", "", true, "str8-20", R.drawable.dytype, null);
                                        cte(ainpcon, "pcSNo", "Old Serial Number", "", true, "str8-20", R.drawable.dytype, null);

                                        if (data.has("rtech")) {
                                            RelativeLayout x = ctt(ainpcon, "cpem", "", "Old CPE Model", true, null, null, R.drawable.alert, null);
                                            r.put("app", true);
                                            r.put("fun", "app6GetModems");
                                            x.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                                            @Override
                                                            public void onComplete(String result) {
                                                                if (result == null) {
                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                } else if (result.equals("fail")) {
                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                } else {
                                                                    try {
                                                                        JSONArray opts = new JSONArray(result);
                                                                        JSONArray list = new JSONArray();
                                                                        for (int a = 0; a < opts.length(); a++) {
                                                                            try {
                                                                                if (opts.getJSONObject(a).has("name")) {
                                                                                    list.put(opts.getJSONObject(a).getString("name"));
                                                                                }
                                                                            } catch (JSONException e1) {
                                                                            }
                                                                        }
                                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                                            @Override
                                                                            public JSONObject call() throws Exception {
                                                                                data.put("cpem", G.onDialogListCBData);
                                                                                ((TextView) gi(d0.idMap.get("cpem"))).setText(Html.fromHtml("<b>Old CPE Model: </b>" + G.onDialogListCBData));
                                                                                return null;
                                                                            }
                                                                        };
                                                                        ((Main) getActivity()).showListDialog("Modem", null, null, list.toString(), "Modem");
                                                                    } catch (JSONException ignored) {
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        } else {
                                            ctt(ainpcon, "ontm", "ONT Model", "", true, data.getJSONArray("ontms"), null, R.drawable.dytype, null);
                                        }
                                    }

                                    cte(ainpcon, "otph", "Enter Happy Code", "", true, "num3-100000", R.drawable.dytype, null);

                                    ctt(ainpcon, "otps", "", data.has("*hc*") ? "Resend Happy Code" : "Send Happy Code", true, null, null, R.drawable.alert, null)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                final JSONObject d = new JSONObject();
                                                                d.put("rtr", G.onDialogListCBData);

                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                    @Override
                                                                    public JSONObject call() throws Exception {
                                                                        d.put("fun", "app6SendOTP");
                                                                        d.put("taskId", data.getString("id"));
                                                                        d.put("mobile", data.getString("mob"));
                                                                        if (data.has("an")) {
                                                                            d.put("an", data.getString("an"));
                                                                        }
                                                                        if (G.onDialogListCBData.equals("Yes")) {
                                                                            d.put("getUpdatedDetails", true);
                                                                        }
                                                                        if (data.has("email")) {
                                                                            d.put("email", data.getString("email"));
                                                                        }
                                                                        new NetworkHandler().execute(d, new NetworkCallback() {
                                                                            @Override
                                                                            public void onComplete(String result) {
                                                                                try {
                                                                                    ((Main) getActivity()).dismissDialog();
                                                                                    if (result == null) {
                                                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                    } else if (result.equals("fail")) {
                                                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                    } else {
                                                                                        data.put("*hc*", result.split("_")[1]);
                                                                                        ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend Happy Code"));
                                                                                        ((Main) getActivity()).showDialog(R.string.sent, "The Happy Code has been sent to the customer", R.string.close, null);
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                }
                                                                            }
                                                                        });
                                                                        ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the Happy Code is sent to the customer", null, null);
                                                                        return null;
                                                                    }
                                                                };
                                                                ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                return null;
                                                            }
                                                        };
                                                        if (data.has("exCircle")) {
                                                            G.onDialogListCBData = "";
                                                            G.onDialogListCB.call();
                                                        } else {
                                                            ((Main) getActivity()).showListDialog(R.string.reason, null, R.string.cancel, (new JSONArray("[\"Airtel Thanks app owner is not available\",\"Customer denied to install Airtel Thanks app\",\"Invalid or Wrong RTN number Captured\",\"Customer not using smartphone\"]")).toString(), null);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                    String[] t = {"csign", "esign"};
                                    String[] t1 = {"Customer's Signature", "My Signature"};
                                    for (int a = 0; a < t1.length; a++) {
                                        final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "", true, null, null, R.drawable.dbcamera, 1);
                                        tmpView.setTag(t[a] + "_" + t1[a]);
                                        tmpView.setOnClickListener(d0.signatureClickListener);
                                    }

                                    t = new String[]{"mphoto", "rsfphoto", "cpephoto"};
                                    t1 = new String[]{"My Photo", "Photo of Rossette/Splitter/Face plate", "Photo of CPE location"};
                                    for (int a = 0; a < t1.length; a++) {
                                        poiCondition = true;
                                        final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                                        tmpView.setTag(t[a] + "_" + t1[a]);
                                        tmpView.setOnClickListener(d0.individualPhotoClickListener);
                                    }

                                    ctt(ainpcon, "dpr", "DP Rehab Required", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("dpr", G.onDialogListCBData);

                                            sv(R.id.photocon, G.onDialogListCBData.equals("Yes"), null);

                                            if (d0.idMap.containsKey("sne")) {
                                                data.remove("sne");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                                            }
                                            if (d0.idMap.containsKey("dpno")) {
                                                data.remove("dpno");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                            }
                                            if (G.onDialogListCBIndex == 0) {
                                                ctt(ainpcon, "sne", "Same NE as GIS", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                data.put("sne", G.onDialogListCBData);

                                                                if (d0.idMap.containsKey("dpno")) {
                                                                    data.remove("dpno");
                                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                                                }

                                                                if (G.onDialogListCBIndex == 1) {
                                                                    cte(ainpcon, "dpno", "DP Number", "", true, "str3-300", R.drawable.dbbookmark, null);
                                                                }


                                                                if (G.onDialogListCBIndex == 0 && (!data.has("dpn") || data.getString("dpn").length() < 1)) {
                                                                    ((Main) getActivity()).showDialog(R.string.error, "You can't select this option", R.string.ok, null);
                                                                    ((TextView) gi(d0.idMap.get("sne"))).setText(Html.fromHtml("<b>Same NE as GIS: </b>"));
                                                                }

                                                                return null;
                                                            }
                                                        },
                                                        R.drawable.dbbill, 1);
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dytype, null);
                                    showExtCon();
                                } else if (G.onDialogListCBIndex == 2) {

                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideKeyboard();
                                            G.selDateCB = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                    } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                    } else {
                                                        data.put("aptTime", df.format(d0.calendar.getTime()));
                                                        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                        ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                    }
                                                    return null;
                                                }
                                            };
                                            showDatePicker();
                                        }
                                    });
                                    cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                    ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                JSONObject d = new JSONObject();
                                                                d.put("fun", "app6SendOTP");
                                                                d.put("taskId", data.getString("id"));
                                                                if (data.has("an")) {
                                                                    d.put("an", data.getString("an"));
                                                                }
                                                                if (G.onDialogListCBData.equals("Yes")) {
                                                                    d.put("getUpdatedDetails", true);
                                                                }
                                                                if (data.has("email")) {
                                                                    d.put("email", data.getString("email"));
                                                                }
                                                                d.put("mobile", data.getString("mob"));
                                                                new NetworkHandler().execute(d, new NetworkCallback() {
                                                                    @Override
                                                                    public void onComplete(String result) {
                                                                        try {
                                                                            ((Main) getActivity()).dismissDialog();
                                                                            if (result == null) {
                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                            } else if (result.equals("fail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                            } else if (result.equals("esbFail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                            } else {
                                                                                data.put("*otp*", result.split("_")[1]);
                                                                                ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                });
                                                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                return null;
                                                            }
                                                        };
                                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                return null;
                            }
                        }, R.drawable.dggear1, 1);

                    }

                }

            }

            gi(R.id.btnaddmaterials).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMaterialInput(++materialKey);
                }
            });
            if (numMaterials == 0) {
                addMaterialInput(++materialKey);
            }
            sv(R.id.addmaterialscon, true, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


	// ---- from Details6.8 ----

    private void showInputFields2()
    {
        try
        {
            LinearLayout con = (LinearLayout) gi(R.id.inpcon);
            con.setVisibility(LinearLayout.VISIBLE);

            ctt(con, "outcome", "Outcome", " ", true, new JSONArray("[\"Complete\",\"SRP-ERP\",\"Dispatcher\"]"), new Callable(){public Object call() throws Exception{
                data.put("outcome", G.onDialogListCBData);
                String[] list = new String[]{"rm","srp","tc","tcr","MDFInPort","MDFOutPort","PillarInPort","PillarOutPort","SubPillarInPort","SubPillarOutPort","FDTInPort","FDTOutPort","OTBInPort","OTBOutPort","FATBoxInPort","FATBoxOutPort","PrimarySplitterInPort","PrimarySplitterOutPort","DPInPort","DPOutPort","PDPInPort","PDPOutPort","xxMDF","xxPillar","xxSubPillar","xxFDT","xxOTB","xxFATBox","xxPrimarySplitter","xxDP","xxPDP"};
                for(int i=0;i<list.length;i++){
                    data.remove(list[i]);
                    if(d0.idMap.containsKey(list[i])){
                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(list[i])).getParent());
                    }
                }

                if (G.onDialogListCBData.equals("Complete"))
                    cte(getCon(R.id.inpcon), "rm", "Remarks", "", true, "str3-1000", R.drawable.dytype, "str3-300");

                if (G.onDialogListCBData.equals("SRP-ERP"))
                    ctt(getCon(R.id.inpcon), "srp", "Reason", "", true, opts.get("cancelReasonNames"), null, R.drawable.dgbolt, null);

                if(data.getString("uType").equals("j") && G.onDialogListCBData.equals("Complete"))
                ctt(getCon(R.id.inpcon), "tc", "Tag Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable(){public Object call() throws Exception{
                    data.put("tc", G.onDialogListCBData);
                    String[] list = new String[]{"tcr","MDFInPort","MDFOutPort","PillarInPort","PillarOutPort","SubPillarInPort","SubPillarOutPort","FDTInPort","FDTOutPort","OTBInPort","OTBOutPort","FATBoxInPort","FATBoxOutPort","PrimarySplitterInPort","PrimarySplitterOutPort","DPInPort","DPOutPort","PDPInPort","PDPOutPort","xxMDF","xxPillar","xxSubPillar","xxFDT","xxOTB","xxFATBox","xxPrimarySplitter","xxDP","xxPDP"};
                    for(int i=0;i<list.length;i++){
                        data.remove(list[i]);
                        if(d0.idMap.containsKey(list[i]))
                            sv(0, false, (RelativeLayout) gi(d0.idMap.get(list[i])).getParent());
                    }

                    if(d0.cind == 0){
                        ctt(getCon(R.id.inpcon), "tcr", "Tag Change Reason", "", true, new JSONArray("[\"Tag already in use\",\"Tag faulty\"]"), null, R.drawable.dytype, 1);
                        String[] list1 = new String[]{"MDF","Pillar","SubPillar","FDT","OTB","FATBox","PrimarySplitter","DP","PDP"};
                        for(int i=0;i<list1.length;i++){
                            ctt(getCon(R.id.inpcon), "xx" + list1[i], list1[i], "-", true, null, null, R.drawable.dggear1, null);
                            String[] list2 = new String[]{"InPort","OutPort"};
                            for(int j=0;j<list2.length;j++){
                                cte(getCon(R.id.inpcon), list1[i]+list2[j], list2[j], data.getJSONObject("td").has(list1[i]) ? data.getJSONObject("td").getJSONObject(list1[i]).getString(list2[j]) : "", true, "str1-10", R.drawable.dygear2, null);
                            }
                        }
                    }
                return null;}}, R.drawable.dytype, 1);
            return null;}}, R.drawable.dbbolt, 1);
        } catch (Exception e){}
    }

    private void reschedule()
    {
        G.selDateCB = new Callable(){public Object call() throws Exception{
            if(d0.calendar.getTime().getTime() < (new Date().getTime() + 60000L))
            {
                ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddatemsg, R.string.close, null);
                return null;
            }

            try
            {
                data.put(G.user.app6Role.equals("r76") ? "aptr": "apt", df.format(d0.calendar.getTime()));
                data.put("vdt", df.format(d0.calendar.getTime()));

                JSONObject obj = new JSONObject();
                obj.put("fun", "app6Reschedule");
                if(G.user.app6Role.equals("r62"))
                    obj.put("apt", data.getString("apt"));
                else if(G.user.app6Role.equals("r76"))
                    obj.put("aptr", data.getString("aptr"));

                obj.put("taskId", data.getString("id"));

                new NetworkHandler().execute(obj, new NetworkCallback(){public void onComplete(String newData){
                    ((Main)getActivity()).dismissDialog();

                    if(newData == null)
                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    else if(newData.equals("fail"))
                        ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                    else
                    {
                        if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                        ((Main)getActivity()).resetPager();
                        ((Main)getActivity()).showDialog(R.string.saved, R.string.app6reschedmsg, R.string.close, null);
                        try{G.dbh.deleteTask(data.getLong("id")); G.getAppTasks.call();}catch(Exception e1){}
                    }
                }});
                ((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
            } catch (Exception e){}
        return null;}};

        showDatePicker();
    }

    private void addMaterialInput(final int index)
    {
        try
        {

            LinearLayout parentCon = (LinearLayout) gi(R.id.pinpcon);
            final LinearLayout con = getScon(parentCon);
            con.setTag("scon"+ index);

            final RelativeLayout rl = ctt(con, "mati"+ index, "Material", "Tap to select", true, null, null, R.drawable.dybox, 1);
            rl.setTag(index);
            rl.setOnClickListener(new View.OnClickListener(){public void onClick(View v){checkMaterials(rl.getTag());}});

            cte(con, "qtyi"+ index, "Quantity", "Tap to edit", true, "num0-100", R.drawable.dylines, null);


            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);


            ImageView img1 = new ImageView(getActivity());
            img1.setImageResource(R.drawable.cross);
            img1.setTag(index);
            RelativeLayout.LayoutParams imgParams1 = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
            imgParams1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            imgParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            imgParams1.setMargins(0,0,G.dpToPx(12, getActivity()),0);
            img1.setLayoutParams(imgParams1);

            img1.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
                try
                {
                    String index = v.getTag().toString();
                    --numMaterials;
                    LinearLayout parentCon = (LinearLayout) gi(R.id.pinpcon);
                    for(int i=0;i<parentCon.getChildCount();i++)
                        if(parentCon.getChildAt(i).getTag().toString().equals("scon"+ index))
                        {
                            parentCon.removeViewAt(i);
                            materials.remove(data.optString("mati"+ index));
                            break;
                        }

                } catch(Exception e){e.printStackTrace();}
            }});
            rl.addView(img1, rl.getChildCount()-1);
            ImageView img2 = (ImageView) rl.getChildAt(rl.getChildCount()-1);
            RelativeLayout.LayoutParams imgParams2 = (RelativeLayout.LayoutParams) img2.getLayoutParams();
            imgParams2.setMargins(0,0,G.dpToPx(44, getActivity()),0);
            img2.setLayoutParams(imgParams2);
            ++numMaterials;
        } catch(Exception e){e.printStackTrace();}
    }

    private void checkMaterials(Object tag)
    {
        final String index = tag.toString();

        handler.post(new Runnable(){public void run(){
            try
            {
                JSONObject object = new JSONObject();
                object.put("materials", new JSONArray(materials));
                object.put("fun", "app6GetMaterials");
                object.put("bin", data.getString("uType"));

                new NetworkHandler().execute(object, new NetworkCallback(){public void onComplete(String newData){
                    ((Main)getActivity()).dismissDialog();

                    if(newData == null)
                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    else if(newData.equals("fail"))
                        ((Main)getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                    else if(newData.equals("[]"))
                        ((Main)getActivity()).showDialog(R.string.error, R.string.a6nomat, R.string.close, null);
                    else
                        try{
                            final JSONArray array = new JSONArray(newData);
                            final JSONArray nArray = new JSONArray();
                            for(int i=0;i<array.length();i++)
                                nArray.put(array.getJSONObject(i).getString("name"));
                            G.onDialogListCB = new Callable<JSONObject>(){public JSONObject call() throws Exception{
                                materials.add(G.onDialogListCBData);

                                data.put("mati"+ index, G.onDialogListCBData);
                                ((TextView)gi(d0.idMap.get("mati"+ index))).setText(Html.fromHtml("<b>Material: </b>"+ G.onDialogListCBData));

                                JSONObject obj = new JSONObject();
                                for(int i=0;i<nArray.length();i++)
                                    if(array.getJSONObject(i).getString("name").equals(G.onDialogListCBData))
                                        obj = array.getJSONObject(i);

                                if(obj.has("info") && obj.getJSONObject("info").has("min"))
                                {
                                    LinearLayout parentCon = (LinearLayout) gi(R.id.pinpcon);
                                    for(int i=0;i<parentCon.getChildCount();i++)
                                        if(parentCon.getChildAt(i).getTag().toString().equals("scon"+ index))
                                        {
                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("qtyi"+ index)).getParent());
                                            cte((LinearLayout) parentCon.getChildAt(i), "qtyi"+ index, "Quantity", "Tap to edit", true, "num"+obj.getJSONObject("info").getInt("min")+"-"+obj.getJSONObject("info").getInt("max"), R.drawable.dylines, null);
                                            break;
                                        }
                                }

                            return null;}};
                            ((Main)getActivity()).showListDialog(R.string.select, null, R.string.cancel, nArray.toString(), null);
                        } catch (Exception e){((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);}
                }});
                ((Main)getActivity()).showDialog(R.string.downloading,R.string.downloadingmsg, null, null);
            } catch(Exception e){e.printStackTrace();}
        }});
    }

    private void initWebView()
    {
        try
        {
            wv1 = getWebView(wv1);

            wv1.addJavascriptInterface(new JSInterface1(), "HTMLOUT");
        } catch(Exception e){((Main) getActivity()).showDialog(R.string.error, "Error generating web views", R.string.ok, null);}
    }

    private WebView getWebView(WebView view)
    {
        WebView view1 = new WebView(getActivity());
        view1.getSettings().setJavaScriptEnabled(true);
        view1.setWebViewClient(wvc);
        ((RelativeLayout) gi(R.id.wvcon)).addView(view1);
        view1.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        return view1;
    }
    private void callWebLink()
    {
        ((Main)getActivity()).showDialog(R.string.downloading,R.string.downloadingmsg, null, null);

        handler.postDelayed(new Runnable(){public void run(){try{
            rError = false;
            linkCount++;
            if(data.has("onts") && !data.getString("onts").equals("")) return;

            if(wv1 != null) switch(linkCount)
            {
                case 0: wv1.setTag(link1); break;
                case 1: wv1.setTag(link2); break;
                case 2: wv1.setTag(link3); break;
                case 3: wv1.setTag(link4); break;
                default: ((Main) getActivity()).showDialog(R.string.error, R.string.readerrormsg10, R.string.cancel, null); wv1.setTag(""); break;
            }

            if(wv1 != null && wv1.getTag() != null && !wv1.getTag().equals(""))
            {
                wv1.loadUrl(wv1.getTag().toString());
            }

            recError = false;
            recSslError = false;
        }catch(JSONException e){e.printStackTrace();}}}, 500);
    }

    private void setONTSerial(final LinearLayout ainpcon)
    {
        if(d0.idMap.containsKey("gzt")) {ainpcon.removeViewAt(ainpcon.getChildCount()-1); d0.idMap.remove("gzt");}
        if(d0.idMap.containsKey("ontcs")) {ainpcon.removeViewAt(ainpcon.getChildCount()-1); d0.idMap.remove("ontcs");}
        if(d0.idMap.containsKey("onts")) {ainpcon.removeViewAt(ainpcon.getChildCount()-1); d0.idMap.remove("onts");}

        try
        {
            data.put("ontm", G.onDialogListCBData);
            if(data.has("ontm") && (data.getString("ontm").equals("Huawei HG 8145 V") || data.getString("ontm").equals("Huawei HG 8145 V5") || data.getString("ontm").equals("Alcatel G140WF") || data.getString("ontm").equals("Dragonpath BDT121") || data.getString("ontm").equals("Alcatel G140WC") || data.getString("ontm").equals("Richerlink RL821GWV-D") || data.getString("ontm").equals("Dasan Networks 2X2 (H660GM-A)") || data.getString("ontm").equals("Dasan Networks 4x4 (H680GM-A)") || data.getString("ontm").equals("Nokia-Alcatel G-2425G-A") || data.getString("ontm").equals("Sercomm Crop AOT-4221SR") || data.getString("ontm").equals("DragonPath 707GR1") || data.getString("ontm").equals("Richerlink RL841GWV-DGB") || data.getString("ontm").equals("Tejas TJ2100N-14B") || data.getString("ontm").equals("ZTE F670LV90")))
            {
                if(data.has("onts")) data.remove("onts");
                ctt(ainpcon, "gzt", "Tap to get Serial Number", "", true, null, null, R.drawable.dytype, null).setOnClickListener(new View.OnClickListener(){public void onClick(View v){
                    ((Main)getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                    if(wv1 != null) wv1.stopLoading();

                    initWebView();
                    if(serialParentLL != null) serialParentLL = null;
                    serialParentLL = ainpcon;

                    try {
                        if(data.getString("ontm").equals("Huawei HG 8145 V") || data.getString("ontm").equals("Huawei HG 8145 V5")) wv1.setTag(link1);
                        else if(data.getString("ontm").equals("Alcatel G140WF") || data.getString("ontm").equals("Alcatel G140WC") || data.getString("ontm").equals("Nokia-Alcatel G-2425G-A")) wv1.setTag(link2);
                        else if(data.getString("ontm").equals("Dragonpath BDT121")) wv1.setTag(link3);
                        else if(data.getString("ontm").equals("Richerlink RL821GWV-D") || data.getString("ontm").equals("Dasan Networks 4x4 (H680GM-A)") || data.getString("ontm").equals("Dasan Networks 2X2 (H660GM-A)") || data.getString("ontm").equals("Sercomm Crop AOT-4221SR") || data.getString("ontm").equals("DragonPath 707GR1") || data.getString("ontm").equals("Richerlink RL841GWV-DGB") || data.getString("ontm").equals("Tejas TJ2100N-14B") || data.getString("ontm").equals("ZTE F670LV90")) wv1.setTag(link4);

                        linkCount = -1;
                        if(wifiReceiver.isOrderedBroadcast() && scanReceiver.isOrderedBroadcast()) bgUnregister();
                        bgRegister();
                        initDHP();
                    } catch (JSONException e){e.printStackTrace();}
                }});
            }
            else
            {
                setSerialNumber("", ainpcon, true);
            }
        } catch (JSONException e){e.printStackTrace();}
    }


	// ---- from Details6.9 ----

    /**
     * serial must be non-null because it is upper-cased before either branch. Stale onts and ontcs
     * keys are dropped first. In edit mode both keys stay absent until entered. In display mode
     * only onts is stored, and it is stored upper-cased.
     */
    private void setSerialNumber(String serial, LinearLayout parent, boolean isEdit) {
        String upperSerial = serial.toUpperCase();
        if (data.has("onts")) {
            data.remove("onts");
        }
        if (data.has("ontcs")) {
            data.remove("ontcs");
        }
        // Wi-Fi is switched off after the fields are built, in both branches.
        try {
            if (isEdit) {
                isTap = false;
                // The labels gain "New" only when ot is exactly "PlanUpgrade".
                cte(parent, "onts", (data.has("ot") && data.getString("ot").equals("PlanUpgrade") ? "New ONT Serial Number" : "ONT Serial Number"), "", true, "str3-300", R.drawable.dbbookmark, null);
                cte(parent, "ontcs", (data.has("ot") && data.getString("ot").equals("PlanUpgrade") ? "Confirm New ONT Serial Number" : "Confirm ONT Serial Number"), "", true, "str3-300", R.drawable.dbbookmark, null);
            } else {
                data.put("onts", upperSerial);
                // isTap is true only in display mode.
                isTap = true;
                ctt(parent, "onts", (data.has("ot") && data.getString("ot").equals("PlanUpgrade") ? "New ONT Serial Number" : "ONT Serial Number"), upperSerial, true, null, null, R.drawable.dbbookmark, null);
            }
            ((WifiManager) ((Main) getActivity()).getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    private void showWifiScanError() {
        ((Main) getActivity()).dismissDialog();
        // The dialog and its callbacks are set up inside a handler post. Both callbacks post their
        // work through the handler again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);

                                waitingForWifi = false;
                                scanWaiting = false;
                                scanComplete = false;
                                configWrite = false;

                                // The four flags are cleared before registering and rerunning
                                // initDHP, so the sequence restarts from the scan step.
                                // waitingForWifiEnable is left as it was.
                                bgRegister();
                                initDHP();
                            }
                        });
                        return null;
                    }
                };
                G.onDialogNegativeCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (wifiReceiver.isOrderedBroadcast() && scanReceiver.isOrderedBroadcast())
                                    bgUnregister();
                            }
                        });
                        return null;
                    }
                };
                ((Main) getActivity()).showDialog(R.string.confirm, "Not able to connect to default router. Proceed with currently connected router?", R.string.proceed, R.string.cancel);
            }
        });
    }

    private void bgUnregister() {
        getActivity().unregisterReceiver(wifiReceiver);
        getActivity().unregisterReceiver(scanReceiver);
        isWifiReceiver = false;
    }

    private void bgRegister() {
        // isWifiReceiver prevents a second registration of the same receivers. bgUnregister clears
        // it, so this method can register them again afterwards.
        if (!isWifiReceiver) {
            IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            getActivity().registerReceiver(wifiReceiver, intentFilter);
            IntentFilter scanIntentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            getActivity().registerReceiver(scanReceiver, scanIntentFilter);
            isWifiReceiver = true;
        }
    }

    // Steps towards the default router: enable Wi-Fi, scan for it, then add and connect to its configuration
    private void initDHP() {
        // Works as a resumable sequence driven by the flags. A call with Wi-Fi off only switches
        // it on. With Wi-Fi on but not on the target network, it either starts a scan or, once
        // scanComplete is true, writes the configuration. scanComplete is never set to true in
        // this method.
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        waitingForWifi = true;

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            waitingForWifiEnable = true;
        } else {
            waitingForWifiEnable = false;
            String wifiSSID = wifiManager.getConnectionInfo().getSSID();
            NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The local wifiSSID is the current connection's name and this.wifiSSID is the target.
            // getSSID returns the name wrapped in double quotes, so the target field keeps its
            // quotes for this comparison to match. The comparison ignores case.
            if (this.wifiSSID.equalsIgnoreCase(wifiSSID) && networkInfo.isConnected()) {
                waitingForWifi = false;
                scanWaiting = false;
                scanComplete = false;
                configWrite = false;

                if (wifiReceiver.isOrderedBroadcast() && scanReceiver.isOrderedBroadcast())
                    bgUnregister();

                // The WebView's tag holds the URL to load once the target network is connected.
                // Nothing is loaded for a null or empty tag.
                if (wv1 != null)
                    if (wv1.getTag() != null && !wv1.getTag().equals(""))
                        wv1.loadUrl(wv1.getTag().toString());
            } else {
                // If scanComplete is false, the method starts another scan on every call. The
                // configuration is only written after something else marks the scan complete.
                if (!scanComplete) {
                    wifiManager.startScan();
                    scanWaiting = true;
                    scanComplete = false;
                } else if (!configWrite) {
                    WifiConfiguration wifiConfiguration = new WifiConfiguration();
                    wifiConfiguration.SSID = this.wifiSSID;
                    // Wrapping the key in double quotes makes WifiManager treat it as an ASCII
                    // passphrase, not a hex key.
                    wifiConfiguration.preSharedKey = "\"" + wifiPassword + "\"";
                    wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                    wifiManager.setWifiEnabled(true);
                    netId = wifiManager.addNetwork(wifiConfiguration);
                    if (netId == -1) {
                        /** Already exists, retrieve the network ID */
                        netId = getExistingNetworkId(wifiConfiguration.SSID);
                    }
                    // Disconnect first, then enableNetwork with true, which disables the other
                    // saved networks so the device attaches only to netId, then reconnect.
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(netId, true);
                    wifiManager.reconnect();
                    // Set after the write so a later call does not add the same configuration
                    // again.
                    configWrite = true;
                }
            }
        }
    }

    /**
     * Looks up the first saved network whose SSID equals the given one exactly, including the
     * surrounding quotes and case. Unlike the check in initDHP, this comparison is case-sensitive.
     * Returns -1 when there is no match, or when getConnectionInfo's sibling getConfiguredNetworks
     * returns null, which it can do while Wi-Fi is off.
     */
    private int getExistingNetworkId(String SSID) {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (existingConfig.SSID.equals(SSID)) {
                    return existingConfig.networkId;
                }
            }
        }
        return -1;
    }

    public void onResume() {
        try {
            // Everything here requires cn to be present and mob to be non-empty. The call-log
            // result must carry both dur and nodur. When nodur is 0, the counter and the
            // not-reachable row are left unchanged.
            if (data.has("cn")) {
                if (data.has("mob") && !data.getString("mob").equals("")) {
                    JSONObject samemob = checkCallLog(data.getString("mob"));
                    if (samemob != null && samemob.has("dur") && samemob.has("nodur")) {
                        if (samemob.getInt("nodur") != 0) {
                            // Shows nodur only while dur is 0, otherwise "0". For example, dur 0
                            // and nodur 4 shows "4"; dur 30 and nodur 4 shows "0".
                            stt(R.id.mobcnt, null, "oiwrpw", "", (samemob.getInt("dur") == 0 ? "" + samemob.getInt("nodur") : "0"), true, null, null);
                            final LinearLayout callNotConnecting = (LinearLayout) gi(R.id.call_not_connecting);
                            // Needs at least 3 entries with dur 0. With nodur 2, or with any dur
                            // above 0, the row is hidden instead.
                            if (samemob.getInt("nodur") >= 3 && samemob.getInt("dur") == 0) {
                                // The row and its click handler are added only once, while
                                // callncnnt is not yet a key in d0.idMap.
                                if (!d0.idMap.containsKey("callncnnt")) {
                                    callNotConnecting.setVisibility(View.VISIBLE);
                                    ctt(callNotConnecting, "callncnnt", "Not Reachable", "Tap to send SMS", true, null, null, R.drawable.dyphone, null);
                                    callNotConnecting.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            JSONObject request = new JSONObject();
                                            try {
                                                request.put("taskId", data.getString("id"));
                                                request.put("appId", data.getString("a"));
                                                request.put("fun", "app6SendNRSMS");
                                                NetworkHandler networkHandler = new NetworkHandler();
                                                networkHandler.execute(request, new NetworkCallback() {
                                                    @Override
                                                    public void onComplete(String response) {
                                                        ((Main) getActivity()).dismissDialog();
                                                        Integer positiveButton = R.string.close;
                                                        // A null response means no reply. Any text
                                                        // containing "Success" or "success" counts as
                                                        // success. Any response other than those listed
                                                        // closes the wait dialog without showing another.
                                                        if (response == null) {
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, positiveButton, null);
                                                        } else if (response.contains("Success") || response.contains("success")) {
                                                            ((Main) getActivity()).showDialog(R.string.app6_success, R.string.app6_success_msg, positiveButton, null);
                                                        } else if (response.equals("rushed")) {
                                                            ((Main) getActivity()).showDialog(R.string.app6_rushed, R.string.app6_rushed_msg, positiveButton, null);
                                                        } else if (response.equals("fail")) {
                                                            ((Main) getActivity()).showDialog(R.string.app6_fail, R.string.app6_fail_msg, positiveButton, null);
                                                        }
                                                    }
                                                });
                                                ((Main) getActivity()).showDialog(R.string.saving, R.string.app6_wait_sms, null, null);
                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            } else {
                                callNotConnecting.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
    
    private void fispSelected(final LinearLayout ptr1) {
        try {
            // Every key this method may add is passed here before anything is added, except nech,
            // so switching fispt does not stack old fields.
            removeReduntantFields(new String[]{"selfisp", "atype", "stype", "ncode", "asts", "nen", "speed", "tech", "gpCon", "selPlanCon", "selSchemeCon", "otph", "notifyCustomerCon", "neni"});
            // FTTH tasks offer three statuses, and other tasks offer the six set below.
            JSONArray actualStatuses = new JSONArray("[\"Occupied\",\"Fault\",\"Others\"]");
            final JSONArray options = new JSONArray();

            // Options list only the network elements whose port value is non-empty. For example,
            // pln present and plin "3" gives "Pillar, Port-3".
            if (data.has("ftth")) {
                if (data.has("psp") && data.has("pspin") && data.getString("pspin").length() > 0) {
                    options.put("Primary Splitter, Port-" + data.getString("pspin"));
                }
                if (data.has("ssp") && data.has("sspin") && data.getString("sspin").length() > 0) {
                    options.put("Secondary Splitter, Port-" + data.getString("sspin"));
                }
            } else {
                actualStatuses = new JSONArray("[\"Occupied\",\"Fault\",\"Disassembling\",\"Others\",\"Low IR\",\"Maintenance\"]");
                if (data.has("pln") && data.has("plin") && data.getString("plin").length() > 0) {
                    options.put("Pillar, Port-" + data.getString("plin"));
                }
                if (data.has("spln") && data.has("splin") && data.getString("splin").length() > 0) {
                    options.put("Sub-Pillar, Port-" + data.getString("splin"));
                }
                if (data.has("dpn") && data.has("dpin") && data.getString("dpin").length() > 0) {
                    options.put("DP, Port-" + data.getString("dpin"));
                }
                if (data.has("pdpn") && data.has("pdpin") && data.getString("pdpin").length() > 0) {
                    options.put("PDP, Port-" + data.getString("pdpin"));
                }
            }

            ctt(ptr1, "selfisp", data.getString("fispt"), "", true, null, null, R.drawable.dggear1, null);
            // "Faulty ISP" is checked on its own, outside the chain below, and adds stype only
            // when isHuawei is absent.
            if (data.getString("fispt").equals("Faulty ISP")) {
                if (!data.has("isHuawei"))
                    ctt(ptr1, "stype", "Service Type", "", true, (data.has("isHuawei") ? new JSONArray("[\"Combo\"]") : new JSONArray("[\"DSL\",\"Voice\"]")), null, R.drawable.dbbolt, null);
                ctt(ptr1, "asts", "Actual Status", "", true, actualStatuses, null, R.drawable.dbbolt, null);

            }
            if (data.getString("fispt").equals("Faulty ONT")) {
                ctt(ptr1, "asts", "Actual Status", "", true, actualStatuses, null, R.drawable.dbbolt, null);
            } else if (data.getString("fispt").equals("Faulty Copper Pair")) {
                if (!data.has("isHuawei"))
                    ctt(ptr1, "stype", "Service Type", "", true, (data.has("isHuawei") ? new JSONArray("[\"Combo\"]") : new JSONArray("[\"DSL\",\"Voice\"]")), null, R.drawable.dbbolt, null);
                ctt(ptr1, "ncode", "Faulty NE(Pillar/SP/DP/PDP)", "", true, options, null, R.drawable.dbbolt, null);
                ctt(ptr1, "asts", "Actual Status", "", true, actualStatuses, null, R.drawable.dbbolt, null);
                ctt(ptr1, "nech", "NE Changed", "Tap To Select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        if (d0.idMap.containsKey("neni"))
                            sv(View.VISIBLE, false, (RelativeLayout) gi(d0.idMap.get("neni")).getParent());
                        // Stores the Yes/No choice in data. Only "Yes" goes on to showNEField.
                        data.put("nech", G.onDialogListCBData);

                        if (G.onDialogListCBData.equals("Yes"))
                            showNEField(ptr1);
                        return null;
                    }
                }, R.drawable.dbbolt, 1);
            } else if (data.getString("fispt").equals("Faulty Splitter")) {
                ctt(ptr1, "ncode", "Faulty NE(Primary/Secondary Splitter)", "", true, options, null, R.drawable.dbbolt, null);
                ctt(ptr1, "asts", "Actual Status", "", true, actualStatuses, null, R.drawable.dbbolt, null);
                ctt(ptr1, "nech", "NE Changed", "Tap To Select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        if (d0.idMap.containsKey("neni"))
                            sv(View.VISIBLE, false, (RelativeLayout) gi(d0.idMap.get("neni")).getParent());
                        data.put("nech", G.onDialogListCBData);

                        if (G.onDialogListCBData.equals("Yes"))
                            showNEField(ptr1);
                        return null;
                    }
                }, R.drawable.dbbolt, 1);
            } else if (data.getString("fispt").equals("NE Changed")) {
                ctt(ptr1, "neni", "New NE Name", "", true, null, null, R.drawable.dbbolt, null).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNENameClicked();
                    }
                });
            } else if (data.getString("fispt").equals("Technology Changed")) {
                // Drops the current technology from the choices. A tt of adsl or vector overrides
                // the FTTH filter because it is checked later. For example, tt "adsl" gives FTTH
                // and VECTOR.
                JSONArray atypes = new JSONArray("[\"FTTH\",\"ADSL\",\"VECTOR\"]");
                if (data.has("ftth")) {
                    atypes = new JSONArray("[\"ADSL\",\"VECTOR\"]");
                }
                if (data.has("tt")) {
                    if (data.getString("tt").equalsIgnoreCase("adsl")) {
                        atypes = new JSONArray("[\"FTTH\",\"VECTOR\"]");
                    }
                    if (data.getString("tt").equalsIgnoreCase("vector")) {
                        atypes = new JSONArray("[\"FTTH\",\"ADSL\"]");
                    }
                }
                ctt(ptr1, "atype", "Access Type", "", true, atypes, null, R.drawable.dbbolt, null);
                ctt(ptr1, "neni", "New NE Name", "", true, null, null, R.drawable.dbbolt, null).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // onNENameClicked runs only after getValue accepts the chosen access
                            // type.
                            if (getValue(d0.idMap.get("atype").intValue(), true, true)) {
                                data.put("atype", r.optString("atype"));
                                onNENameClicked();
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            } else if (data.getString("fispt").equals("Plan Changed")) {
                ctt(ptr1, "tech", "New Technology", "", true, new JSONArray("[\"ADSL\",\"VECTOR\",\"FTTH Own\",\"FTTH Partner\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // Picking a technology again clears speed and gpCon first, so the fields
                        // below are rebuilt for the new choice.
                        removeReduntantFields(new String[]{"speed", "gpCon"});
                        data.put("tech", G.onDialogListCBData);

                        // "1 GBPS" remains the only speed for "FTTH Own". ADSL offers 2 to 16
                        // Mbps, and VECTOR and "FTTH Partner" offer up to 100 Mbps.
                        JSONArray speeds = new JSONArray("[\"1 GBPS\"]");

                        if (G.onDialogListCBData.equals("ADSL"))
                            speeds = new JSONArray("[\"2 Mbps\",\"4 Mbps\",\"8 Mbps\",\"16 Mbps\"]");
                        else if (G.onDialogListCBData.equals("VECTOR") || G.onDialogListCBData.equals("FTTH Partner"))
                            speeds = new JSONArray("[\"2 Mbps\",\"4 Mbps\",\"8 Mbps\",\"16 Mbps\",\"24 Mbps\",\"40 Mbps\",\"100 Mbps\"]");

                        ctt(ptr1, "speed", "New Plan Speed", "", true, speeds, null, R.drawable.dytype, null);

                        ctt(ptr1, "gpCon", "Get Plans", "Tap to select", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The request is sent only when both speed and tech pass getValue.
                                // The plan, scheme and notify fields from an earlier lookup are
                                // cleared first.
                                if (getValue(d0.idMap.get("speed").intValue(), true, true) && getValue(d0.idMap.get("tech").intValue(), true, true)) {
                                    try {
                                        removeReduntantFields(new String[]{"selPlanCon", "selSchemeCon", "notifyCustomerCon"});
                                        JSONObject request = new JSONObject();
                                        request.put("app", true);
                                        request.put("tech", data.getString("tech"));
                                        request.put("fun", "app6GetPlans");
                                        request.put("speed", data.getString("speed"));
                                        request.put("taskId", data.getString("id"));
                                        NetworkHandler networkHandler = new NetworkHandler();
                                        networkHandler.execute(request, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String response) {
                                                Integer positiveButton = R.string.close;
                                                if (response == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, positiveButton, null);
                                                } else if (response.equals("fail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, positiveButton, null);
                                                } else if (response.equals("invalid")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, positiveButton, null);
                                                } else if (response.equals("esbFail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, positiveButton, null);
                                                } else if (response.equals("noPlans")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6noPlanserr, positiveButton, null);
                                                } else
                                                    try {
                                                        // Any response other than the listed status strings
                                                        // must be a JSON array of plan objects. A parse
                                                        // failure leaves no further dialog.
                                                        final JSONArray plans = new JSONArray(response);
                                                        JSONArray planTitles = new JSONArray();
                                                        for (int i = 0; i < plans.length(); i++) {
                                                            try {
                                                                // Plans without a title are left out of the list
                                                                // shown for selection.
                                                                if(plans.getJSONObject(i).has("title")) {
                                                                    planTitles.put(plans.getJSONObject(i).getString("title"));
                                                                }
                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                    @Override
                                                                    public JSONObject call() throws Exception {
                                                                        JSONObject selectedPlan = new JSONObject();

                                                                        // If several plans share the chosen title, the last
                                                                        // one wins. If none matches, selPlan is stored as an
                                                                        // empty object.
                                                                        for (int i = 0; i < plans.length(); i++) {
                                                                            if (plans.getJSONObject(i).getString("title").equals(G.onDialogListCBData))
                                                                                selectedPlan = plans.getJSONObject(i);
                                                                        }

                                                                        data.put("selPlan", selectedPlan);

                                                                        // A plan with schemes asks for a scheme next and
                                                                        // stores it as selScheme. A plan without schemes
                                                                        // goes straight to onPlanSelected.
                                                                        if (selectedPlan.has("schemes")) {
                                                                            final JSONArray schemes = selectedPlan.getJSONArray("schemes");
                                                                            final JSONArray schemeTitles = new JSONArray();
                                                                            for (int i = 0; i < schemes.length(); i++)
                                                                                schemeTitles.put(schemes.getJSONObject(i).getString("title"));

                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    if (G.onDialogListCBData.equals("No scheme"))
                                                                                        onPlanSelected(ptr1);

                                                                                    for (int i = 0; i < schemes.length(); i++) {
                                                                                        if (schemes.getJSONObject(i).getString("title").equals(G.onDialogListCBData))
                                                                                            data.put("selScheme", schemes.getJSONObject(i));
                                                                                    }

                                                                                    onPlanSelected(ptr1);

                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog("Scheme", null, null, schemeTitles.toString(), "Select scheme");
                                                                        } else
                                                                            onPlanSelected(ptr1);

                                                                        return null;
                                                                    }
                                                                };

                                                                ((Main) getActivity()).showListDialog("New Plan", null, null, planTitles.toString(), "Select plan");
                                                            } catch (JSONException je) {

                                                            }
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                            }
                                        });
                                    } catch (Exception e) {
                                    }

                                    ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                                }
                            }
                        });
                        return null;
                    }
                }, R.drawable.dytype, null);
            }
        } catch (Exception ux) {
            ux.printStackTrace();
        }
    }


	// ---- from Details6.10 ----
    private void removeReduntantFields(String[] fields) {
        for (int i = 0; i < fields.length; i++) {
            if (d0.idMap.containsKey(fields[i])) {
                sv(0, false, (RelativeLayout) ((RelativeLayout) gi(((Integer) d0.idMap.get(fields[i]))).getParent()));
                if (data.has(fields[i])) {
                    data.remove(fields[i]);
                }
            }
        }
    }

    private void showFaultyISPFields() {
        if (((LinearLayout) gi(R.id.finpcon)).getChildCount() > 0) {
            ((LinearLayout) gi(R.id.finpcon)).removeAllViews();
        }

        sv(R.id.finpcon, true, null);
        final LinearLayout inpcon = (LinearLayout) gi(R.id.finpcon);

        try {
            hideKeyboard();
            ctt(inpcon, "fisp", "Faulty ONT/Faulty Splitter/NE Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                public Object call() throws Exception {
                    removeReduntantFields(new String[]{"selfisp", "atype", "stype", "ncode", "asts", "nen"});
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        G.onDialogListCB = new Callable<JSONObject>() {
                                            public JSONObject call() throws Exception {
                                                data.put("fispt", G.onDialogListCBData);
                                                fispSelected(inpcon);
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showListDialog(R.string.select, null, R.string.cancel, data.has("rfispopts") ? data.getJSONArray("rfispopts").toString() : data.has("gont") ? new JSONArray("[\"NE Changed\",\"Technology Changed\",\"Faulty Splitter\",\"Plan Changed\"]").toString() : new JSONArray("[\"NE Changed\",\"Technology Changed\",\"Faulty ONT\",\"Faulty Splitter\",\"Plan Changed\"]").toString(), null);
                                    } catch (Exception localException) {
                                    }

                                }
                            });
                            return null;
                        }
                    };
                    data.put("fisp", G.onDialogListCBData);
                    if (G.onDialogListCBData.equals("Yes")) {
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a6confirm, R.string.proceed, R.string.cancel);
                    } else {
                        if (((LinearLayout) gi(R.id.inpcon)).getChildCount() > 0) {
                            ((LinearLayout) gi(R.id.inpcon)).removeAllViews();
                        }
                        showInputFields();
                    }
                    return null;
                }
            }, R.drawable.dbbolt, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void safoOTPClicked(final String flag) {

        try {
            if (flag.equals("customer")) {
                if (data.has("custOTPTriggered")) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            handler.post(new Runnable() {
                                public void run() {
                                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        public JSONObject call() throws Exception {
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        ((TextView) gi(((Integer) d0.idMap.get("custotp")))).setText(Html.fromHtml("<b>Customer OTP: </b> " + G.onDialogPositiveCBData));
                                                        data.put("custotp", G.onDialogPositiveCBData);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showInputDialog(R.string.a6otp, R.string.a6otp, R.string.confirm, R.string.cancel, R.string.a4hcinput, null, null);
                                }
                            });
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, "1. I/We have read and understood the terms and conditions and unconditionally accept them as binding on me/us. <br> 2. I/we have understood the tariffs and related conditions on which services will be provided inside and outside India, as applicable on this date and as amended from time to time.<br> 3. The details on this form have been filled from information provided by me/us and are true and correct in all respects.<br> 4. I/We also undertake to pay the charges for the services subscribed.<br> 5. In order to  ensure compliance with the Government of India Regulation. I/We confirm the genuineness of the documents shared by me/us with this CAF.<br> 6. Terms and conditions apply. For detailed T&C, visit the relevant section in https://www.northwind.example/mobile/terms-conditions<br> 7. OTP which was sent on mobile no: " + data.getString("mob") + " on " + data.getString("custOTPGenTime") + ", verified on: " + df.format(new Date())+ ", be treated as my signature.<br> 8. I/We give my consent to Northwind for sharing my POA/POI details for internal purposes & any Government related mandates.", R.string.confirm, R.string.cancel);
                } else {
                    ((Button) gi(R.id.btnsave1)).callOnClick();
                }
            } else {
                if (data.has("userOTPTriggered")) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            handler.post(new Runnable() {
                                public void run() {
                                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        public JSONObject call() throws Exception {
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        ((TextView) gi(((Integer) d0.idMap.get("userotp")))).setText(Html.fromHtml("<b>User OTP: </b> " + G.onDialogPositiveCBData));
                                                        data.put("userotp", G.onDialogPositiveCBData);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showInputDialog(R.string.a6otp2, R.string.a6otp, R.string.confirm, R.string.cancel, R.string.a4hcinput, null, null);
                                }
                            });
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, "1. I confirm having seen the customer and the OTP was shared by the customer himself/herself.<br>2. I have taken a live photo of the customer and also photo of the POI and POA provided by him/her in Original.<br>3. I have shared the OTP received for completing the CAF. My full name and address as appearing in the CAF is correct.<br>4. OTP which was sent on mobile no: " + G.user.mobile + " on " + data.getString("userOTPGenTime") + ", verified on: " + df.format(new Date())+ ", be treated as my signature & the photograph captured on CAF is my own live photograph<br>5. I confirm that I have not saved the customer photograph & POI/POA photograph while activating the connection.<br>", R.string.confirm, R.string.cancel);
                } else {
                    ((Button) gi(R.id.btnsave1)).callOnClick();
                }
            }
        } catch (Exception e) {
        }
    }

    private void showExtCon() {
        final LinearLayout extcon = (LinearLayout) gi(R.id.extcon);
        extcon.setVisibility(0);
        ctt(extcon, "ext", "Customer's existing product", "Tap to select", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    JSONObject request = new JSONObject();
                    request.put("app", true);
                    request.put("fun", "app6GetProducts");
                    new NetworkHandler().execute(request, new NetworkCallback() {
                        public void onComplete(String downloadData) {
                            if (downloadData == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            } else if (downloadData.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                            } else {
                                try {
                                    final JSONArray products = new JSONArray(downloadData);
                                    JSONArray names = new JSONArray();
                                    for (int i = 0; i < products.length(); i++) {
                                        try {
                                            if (products.getJSONObject(i).has("name")) {
                                                names.put(products.getJSONObject(i).getString("name"));
                                            }
                                        } catch (JSONException e) {

                                        }
                                    }
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        public JSONObject call() throws Exception {
                                            data.put("ext", G.onDialogListCBData);
                                            ((TextView) gi(((Integer) d0.idMap.get("ext")))).setText(Html.fromHtml("<b>Customer's existing product: </b>" + G.onDialogListCBData));
                                            if (d0.idMap.get("extp") != null) {
                                                sv(0, false, (RelativeLayout) ((RelativeLayout) gi(((Integer) d0.idMap.get("extp"))).getParent()));
                                                d0.idMap.remove("extp");
                                            }
                                            JSONObject temp = new JSONObject();
                                            for (int i = 0; i < products.length(); i++) {
                                                if (products.getJSONObject(i).getString("name").equals(G.onDialogListCBData)) {
                                                    temp = products.getJSONObject(i);
                                                }
                                            }
                                            JSONObject request = new JSONObject();
                                            request.put("app", true);
                                            request.put("fun", "app6GetProviders");
                                            request.put("prodId", temp.getString("id"));
                                            new NetworkHandler().execute(request, new NetworkCallback() {
                                                public void onComplete(String downloadData) {
                                                    if (downloadData == null) {
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    } else if (downloadData.equals("fail")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                    } else {
                                                        try {
                                                            JSONArray providers = new JSONArray(downloadData);
                                                            JSONArray names = new JSONArray();
                                                            for (int j = 0; j < providers.length(); j++) {
                                                                try {
                                                                    if (providers.getJSONObject(j).has("name")) {
                                                                        names.put(providers.getJSONObject(j).getString("name"));
                                                                    }
                                                                } catch (JSONException e) {

                                                                }
                                                            }
                                                            names.put("Others");
                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                public JSONObject call() throws Exception {
                                                                    if (G.onDialogListCBData.equals("Others")) {
                                                                        // "Others" lets the user type the provider name
                                                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                            public JSONObject call() throws Exception {
                                                                                handler.post(new Runnable() {
                                                                                    public void run() {
                                                                                        try {
                                                                                            if (G.onDialogPositiveCBData != null && G.onDialogPositiveCBData.length() < 3) {
                                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.app6invalidprovider, R.string.ok, null);
                                                                                                return;
                                                                                            }
                                                                                            data.put("extp", G.onDialogPositiveCBData);
                                                                                            ctt(extcon, "extp", "Existing Product Provider", G.onDialogPositiveCBData, true, null, null, R.drawable.dytime, 1);
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                });
                                                                                return null;
                                                                            }
                                                                        };
                                                                        ((Main) getActivity()).showInputDialog(R.string.a6provider, R.string.a6provider, R.string.confirm, R.string.cancel, R.string.a6providern, null, null);
                                                                        return null;
                                                                    }
                                                                    data.put("extp", G.onDialogListCBData);
                                                                    ctt(extcon, "extp", "Existing Product Provider", G.onDialogListCBData, true, null, null, R.drawable.dytime, 1);
                                                                    return null;
                                                                }
                                                            };
                                                            ((Main) getActivity()).showListDialog("PROVIDER", null, null, names.toString(), "PROVIDER");
                                                        } catch (JSONException e) {

                                                        }

                                                    }
                                                }
                                            });
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showListDialog("PRODUCT", null, null, names.toString(), "PRODUCT");
                                } catch (JSONException e) {

                                }

                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    private void hideExtCon() {
        if (((LinearLayout) gi(R.id.extcon)).getChildCount() > 0) {
            ((LinearLayout) gi(R.id.extcon)).removeAllViews();
        }
        sv(R.id.extcon, false, null);
    }

    private void onPlanSelected(final LinearLayout con) {
        try {
            data.put("pcOTPRequired", 1);
            final JSONObject plan = data.getJSONObject("selPlan");
            removeReduntantFields(new String[]{"selPlanCon", "selPlanCon", "nen", "notifyCustomerCon"});
            ctt(con, "selPlanCon", "Selected Plan(Tap To View Details)", plan.getString("title"), true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        ((Main) getActivity()).showDialog(R.string.planDetails, "<b>Plan: </b>" + data.getJSONObject("selPlan").getString("description") + "<br><b>Price: </b>Rs. " + data.getJSONObject("selPlan").getString("price") + "<br><b>Limit: </b>Rs. " + data.getJSONObject("selPlan").getString("limit"), R.string.close, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (data.has("selScheme")) {
                ctt(con, "selSchemeCon", "Selected Scheme(Tap To View Details)", data.getJSONObject("selScheme").getString("title"), true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            ((Main) getActivity()).showDialog(R.string.schemeDetails, "<b>Type: </b>" + data.getJSONObject("selScheme").getString("type") + "<br><b>Duration: </b>" + data.getJSONObject("selScheme").getString("duration") + "<br><b>Discounted Price: </b>Rs. " + data.getJSONObject("selScheme").getString("discountedPrice") + "<br><b>Discount: </b>" + data.getJSONObject("selScheme").getString("discount"), R.string.close, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            cte(con, "nen", "New NE Name", "Tap to edit", true, "iwan3-20", R.drawable.dylines,null);

            ctt(con, "notifyCustomerCon", "Notify Customer", "Tap To Send SMS", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideKeyboard();
                    removeReduntantFields(new String[]{"otph"});
                    data.remove("pcOTPRequired");
                    if (!getValue(((Integer) d0.idMap.get("nen")), true, true)) {
                        return;
                    }
                    try {
                        JSONObject request = new JSONObject();
                        request.put("taskId", data.getString("id"));
                        request.put("fun", "appCheckNewPlan");
                        request.put("nen", data.getString("nen"));
                        request.put("plan", data.getJSONObject("selPlan"));
                        new NetworkHandler().execute(request, new NetworkCallback() {
                            public void onComplete(String downloadData) {
                                try {
                                    ((Main) getActivity()).dismissDialog();
                                    if (downloadData == null) {
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    } else if (downloadData.equals("fail")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.vuerror, R.string.close, null);
                                    } else {
                                        JSONObject temp = new JSONObject(downloadData);
                                        if (temp.getString("status").equals("otpr")) {
                                            data.put("*otp*", temp.getString("otp"));
                                            data.put("pcOTPRequired", 1);
                                            cte(con, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype,null);
                                            ((Main) getActivity()).showDialog(R.string.confirm, R.string.a6otp, R.string.close, null);
                                        } else {
                                            ((Main) getActivity()).showDialog(R.string.app21_success, R.string.customerNotified, R.string.close, null);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                        ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, R.string.close, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	// ---- from Details6.11 ----

    /**
     * Fetches the NE list for the RSU and lets the user pick and confirm one; a user-chosen selrsu
     * takes priority over the stored rsu.
     */
    private void getNE()
    {
        try
        {
            JSONObject jo = new JSONObject();
            String rsu=(data.has("selrsu")) ? data.getString("selrsu") : data.getString("rsu");
            jo.put("rsu", rsu);
            jo.put("fun", "a6GetNE");
            // send city
            jo.put("city", data.optJSONObject("city"));
            // With "Technology Changed", the ftth flag follows r's atype and is read only after
            // getValue succeeds; if getValue returns false, no request is sent.
            if(data.has("fispt") && data.getString("fispt").equals("Technology Changed"))
            {
                if(!getValue(d0.idMap.get("atype").intValue(),true,true))
                    return;
                if(r.getString("atype").equals("FTTH"))
                    jo.put("ftth",1);
            }
            else if(data.has("ftth"))
                jo.put("ftth",1);
            new NetworkHandler().execute(jo, new NetworkCallback() {
                @Override
                public void onComplete(String response) {
                    try
                    {
                        ((Main) getActivity()).dismissDialog();
                        // null means no response at all; "fail" means no NE was found for this
                        // RSU.
                        if(response==null)
                        {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            return;
                        }
                        else if(response.equals("fail"))
                        {
                            ((Main) getActivity()).showDialog(R.string.a6neNotFound, R.string.a6neNotFoundErr, R.string.close, null);
                            return;
                        }
                        JSONObject jo = new JSONObject(response);
                        JSONArray nes = jo.getJSONArray("nes");
                        JSONArray ja2 = new JSONArray();
                        for(int i=0;i<nes.length();i++)
                        {
                            ja2.put(nes.getJSONObject(i).getString("name"));
                        }
                        // G.onDialogPositiveCB is one shared slot, so it has to be set before the
                        // autocomplete dialog is shown.
                        G.onDialogPositiveCB = new Callable<JSONObject>() {  // for NE name selection
                            @Override
                            public JSONObject call() throws Exception {
                                if(G.onDialogPositiveCBData==null)
                                    return null;
                                JSONObject selNE = new JSONObject();
                                // The pick is matched by exact name; if names repeat, the last
                                // match wins, and an unknown or null pick stores nothing.
                                for(int i=0;i<nes.length();i++)
                                {
                                    if(nes.getJSONObject(i).getString("name").equals(G.onDialogPositiveCBData))
                                    {
                                        selNE=nes.getJSONObject(i);
                                    }
                                }
                                if(!selNE.has("name"))
                                    return null;
                                data.put("selNE",selNE);
                                // pop dialog
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // on confirm, check the selected NE
                                        G.onDialogPositiveCB =new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try
                                                {
                                                    JSONObject sent = new JSONObject();
                                                    sent.put("fun", "app6CheckNE");
                                                    sent.put("selNE", data.getJSONObject("selNE"));
                                                    new NetworkHandler().execute(sent, new NetworkCallback() {
                                                        @Override
                                                        public void onComplete(String response) {
                                                            // Besides null, "fail" and "choked", any other reply
                                                            // counts as success.
                                                            if(response==null)
                                                            {
                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                return;
                                                            }
                                                            else if(response.equals("fail"))
                                                            {
                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                return;
                                                            }
                                                            else if(response.equals("choked"))
                                                            {
                                                                ((Main) getActivity()).showDialog(R.string.a6nechokederr, R.string.a6nechoked, R.string.close, null);
                                                                return;
                                                            }
                                                            try
                                                            {
                                                                ((Main) getActivity()).showDialog(R.string.app6_success,R.string.a6neok , R.string.close, null);
                                                                //and add to NEName field
                                                                data.put("nen",data.optJSONObject("selNE").optString("name"));
                                                                ((TextView)gi(d0.idMap.get("neni").intValue())).setText(Html.fromHtml("<b>New NE Name: </b>"+data.getJSONObject("selNE").getString("name")));
                                                            }
                                                            catch (Exception e){e.printStackTrace();}
                                                        }
                                                    });
                                                    ((Main) getActivity()).showDialog(R.string.waitmsg, R.string.app6_wait_ne, null, null);
                                                }
                                                catch (Exception e){}
                                                return null;
                                            }
                                        };
                                        // show dialog
                                        ((Main) getActivity()).showDialog(R.string.confirm, "NE- "+data.optJSONObject("selNE").optString("name") +". Type- "+data.optJSONObject("selNE").optString("neType"), R.string.confirm, R.string.cancel);
                                    }
                                },1000);
                                return null;
                            }
                        };
                        ((Main) getActivity()).showAutocompleteDialog("NE", null, null, ja2.toString(), "NE");
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
        }
        catch (Exception e) {}
    }

    private void onNENameClicked()
    {
        // Both callbacks are set before the RSU question is shown: Proceed keeps the current RSU,
        // and Change asks for a new one after 1000 ms.
        G.onDialogNegativeCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pop up a dialog for RSU
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                // added new RSU
                                if(G.onDialogPositiveCBData.length()!=3)
                                {
                                    ((Main) getActivity()).showDialog(R.string.error, "RSU has to be of exactly 3 characters", R.string.ok, null);
                                    return null;
                                }
                                // Stored as selrsu so getNE uses it instead of rsu.
                                data.put("selrsu", G.onDialogPositiveCBData);
                                // fetch neslist
                                getNE();
                                return null;
                            }
                        };
                        ((Main) getActivity()).showInputDialog(R.string.a6changeRSU, R.string.a6rsun, R.string.ok, R.string.cancel, R.string.a6changeRSU, null, null);
                    }
                },1000);
                return null;
            }
        };
        G.onDialogPositiveCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // no new rsu
                // proceed with the current one
                getNE();
                return null;
            }
        };
        try
        {
            ((Main) getActivity()).showDialog(R.string.wait, "Do you want to change RSU or proceed with current RSU ("+(String)data.getString("rsu")+") ?", R.string.proceed, R.string.a6changeRSU);
        }
        catch(Exception e){}
    }

    /**
     * Adds the New NE Name row; tapping it starts the RSU question and then the NE selection.
     */
    private void showNEField(LinearLayout ll)
    {
        RelativeLayout rl = ctt(ll,"neni","New NE Name", "", true, null, null,R.drawable.dbbolt, null);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNENameClicked();
            }
        });
    }
    class JSInterface1
    {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(final String html)
        {
            // JavascriptInterface methods run off the UI thread, so all view and dialog work is
            // posted to handler.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String type = "";
                    // The WebView tag must hold the exact string of one of the link fields,
                    // because equals() on it alone decides which parser runs; any other tag skips
                    // every parser and only the ONT model step below runs.
                    String ret = wv1.getTag().toString();
                    if(ret.equals(link4))
                    {
                        try
                        {
                            // Any markup around the body is stripped so only the JSON text is
                            // parsed.
                            String p = html.replaceAll("\\<[^>]*>","");
                            JSONObject jo = new JSONObject(p);

                            // Only these five model strings set type; any other model leaves type
                            // empty, so the ONT model step below changes nothing.
                            if (jo.has("cpeModel") && (jo.getString("cpeModel").equals("RL821GWV-D") || jo.getString("cpeModel").equals("H680RM")|| jo.getString("cpeModel").equals("H680GM")|| jo.getString("cpeModel").equals("H680GM-A")|| jo.getString("cpeModel").equals("H660GM")))
                            {
                                type = jo.getString("cpeModel");
                            }
                            // A non-null serialParentLL means a serial row is waiting to be
                            // replaced; it is reset to null afterwards so a later call cannot
                            // remove another row.
                            if (serialParentLL != null)
                            {
                                // The "gzt" id is dropped together with the last row so idMap does
                                // not point to the removed view.
                                if (d0.idMap.containsKey("gzt"))
                                    d0.idMap.remove("gzt");
                                serialParentLL.removeViewAt(serialParentLL.getChildCount() - 1); // remove the last row
                                if (jo.has("sn"))
                                    setSerialNumber(jo.getString("sn"), serialParentLL, false);
                                serialParentLL = null; // reset
                                ((Main) getActivity()).dismissDialog(); // dismiss
                            }
                        }
                        catch (JSONException e)
                        {

                            e.printStackTrace();
                            ((Main) getActivity()).showDialog(R.string.error, R.string.downloadingmsg, null, null);
                            // Only a 404 body calls callWebLink again; any other parse failure
                            // just shows the error and stops.
                            if(html.contains("404 Not Found"))
                                callWebLink();
                            if(wv1 != null)
                                wv1.stopLoading();
                            ((Main) getActivity()).dismissDialog(); // dismiss
                        }
                    }
                    else
                    {


                        // Lowercasing and removing CR/LF is required because every marker below is
                        // lowercase and matches(".*ont.*") fails if the text has a line break,
                        // since '.' does not match line terminators by default.
                        String h = html.toLowerCase().replaceAll("\n|\r","");
                        try {
                            JSONObject jo = new JSONObject();
                            if (ret.equals(link1))
                            {
                                // Huawei HG8145 V5
                                String h2 = h.replaceAll("\"", "");
                                // "font" and "content" are removed before the test so a page whose
                                // only "ont" is inside those words is not taken for an ONT status
                                // page.
                                if (h2.replace("font", "").replace("content", "").matches(".*ont.*"))
                                {
                                    String[] k = h2.split("oui-sn");
                                    // Fewer than two parts means the serial marker is absent: the
                                    // dialog is closed and, unless rError is set, callWebLink is
                                    // called.
                                    if (k.length < 2)
                                    {
                                        ((Main) getActivity()).dismissDialog();
                                        if (!rError)
                                            callWebLink();
                                        return;
                                    }

                                    // k[0] is everything before the serial marker, which is where
                                    // the model string is looked for.
                                    if (k[0].toLowerCase().contains("hg8145v5"))
                                        type = "HG8145V5";
                                    // The split consumed the "oui-sn" marker, so it is put back
                                    // before cutting the rest into <tr> rows.
                                    h2 = ("oui-sn " + k[1].replaceAll("<\\tr>", ""));
                                    String[] o = h2.split("<tr>");
                                    // p and t are parallel: row i must contain label p[i], and its
                                    // values are stored under t[i] and t[i]+"ref". The first row
                                    // without its label, or without exactly two value cells,
                                    // dismisses the dialog and ends the parse with no serial set. Rows
                                    // past the fourth are not read.
                                    String[] p = new String[]{"oui-sn", "ont registration status", "tx optical power", "rx optical power"};
                                    String[] t = new String[]{"ouisn", "ontstatus", "txpower", "rxpower"};
                                    for (int i = 0; i < o.length && i < p.length; i++) {
                                        if (o[i].matches(".*" + p[i] + ".*")) {
                                            o[i] = p[i] + o[i].split(p[i])[1];
                                            // Because o[i] starts at the label, f[0] is the label
                                            // cell and f[1], f[2] are the two value cells. For "tx
                                            // optical power</td><td>2.1</td><td>0.5 to 5</td>"
                                            // this stores txpower "2.1" and txpowerref "0.5 to 5".
                                            String[] f = o[i].split("<td[^>]*>");
                                            if (f.length == 3) {
                                                // An inline script and its body are dropped first
                                                // (as long as the body holds no '>'), then all
                                                // remaining tags.
                                                jo.put(t[i], f[1].replaceAll("<script[^>]*>[^>]*>", "").replaceAll("<[^>]*>", "").trim());
                                                jo.put(t[i] + "ref", f[2].replaceAll("<script[^>]*>[^>]*>", "").replaceAll("<[^>]*>", "").trim());
                                            } else {
                                                ((Main) getActivity()).dismissDialog();
                                                return;
                                            }
                                        } else {
                                            ((Main) getActivity()).dismissDialog();
                                            return;
                                        }
                                    }
                                    if (serialParentLL != null) {
                                        if (d0.idMap.containsKey("gzt"))
                                            d0.idMap.remove("gzt");
                                        serialParentLL.removeViewAt(serialParentLL.getChildCount() - 1); // remove the last row
                                        // Only the text after the first '-' of the oui-sn value
                                        // becomes the serial, so the value must contain a '-';
                                        // "x-y" gives "y".
                                        setSerialNumber(jo.getString("ouisn").split("-")[1], serialParentLL, false);
                                        serialParentLL = null; // reset
                                        ((Main) getActivity()).dismissDialog(); // dismiss
                                    }
                                }
                            }
                            else if (ret.equals(link2))
                            {
                                String h2 = h.replaceAll("\"","");
                                if(h2.matches(".*ont.*"))
                                {
                                    // Quotes were stripped from h2, so the div id is matched
                                    // without quotes.
                                    String[] k = h2.split("<div id=oui_serialnumber>");
                                    if(k.length<2)
                                    {
                                        ((Main) getActivity()).dismissDialog();
                                        if(!rError)
                                            callWebLink();
                                        return;
                                    }
                                    if(k[0].toLowerCase().contains("g-140w-c"))
                                        type ="G-140W-C";
                                    else if(k[0].toLowerCase().contains("g-140w-f"))
                                        type ="G-140W-F";
                                    // The serial runs up to the next '<'; uppercasing restores the
                                    // case lost when the page was lowercased.
                                    jo.put("ouisn",k[1].substring(0,k[1].indexOf('<')).toUpperCase());
                                    if (serialParentLL != null)
                                    {
                                        if (d0.idMap.containsKey("gzt"))
                                            d0.idMap.remove("gzt");
                                        serialParentLL.removeViewAt(serialParentLL.getChildCount() - 1); // remove the last row
                                        setSerialNumber(jo.getString("ouisn").split("-")[1], serialParentLL, false);
                                        serialParentLL = null; // reset
                                        ((Main) getActivity()).dismissDialog(); // dismiss
                                    }
                                }
                            }
                            else if(ret.equals(link3))
                            {
                                jo.put("router","dragonpath");
                                String h2 = h.replaceAll("\"","");

                                if(h2.matches(".*ont.*"))
                                {
                                    // the serial sits between the end of the script block and the padded closing td
                                    String[] k = h2.split("oui-sn</td>");
                                    if(k.length<2)
                                    {
                                        ((Main) getActivity()).dismissDialog();
                                        if(!rError)
                                            callWebLink();
                                        return;
                                    }

                                    if(k[0].toLowerCase().contains("bdt121"))
                                        type ="BDT121";
                                    // The offset 9 is the length of "</script>", so the serial
                                    // starts right after the script block and runs to the next
                                    // "</td>", its padding trimmed.
                                    jo.put("ouisn",k[1].substring(k[1].indexOf("</script>") + 9, k[1].indexOf("</td>", k[1].indexOf("</script>"))).trim().toUpperCase());
                                    if (serialParentLL != null)
                                    {
                                        if (d0.idMap.containsKey("gzt"))
                                            d0.idMap.remove("gzt");
                                        serialParentLL.removeViewAt(serialParentLL.getChildCount() - 1); // remove the last row
                                        setSerialNumber(jo.getString("ouisn").split("-")[1], serialParentLL, false);
                                        serialParentLL = null; // reset
                                        ((Main) getActivity()).dismissDialog(); // dismiss
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (wv1 != null)
                                wv1.stopLoading();
                            ((Main) getActivity()).dismissDialog(); // dismiss
                        }
                    }
                    // Loading is stopped after every parse, whichever branch ran.
                    if(wv1 != null)
                        wv1.stopLoading();
                    // add ont model
                    try
                    {
                        // ontm is updated only when data already has the key and a model was
                        // found; a type with no case below leaves ontm unchanged, but the field is
                        // still refreshed.
                        if(data.has("ontm"))
                        {
                            if(!type.equals(""))
                            {
                                switch (type)
                                {
                                    case "G-2425G-A":
                                        data.put("ontm" ,"Nokia-Alcatel G-2425G-A");
                                        break;
                                    case "HG8145V5":
                                        data.put("ontm","Huawei HG 8145 V5");
                                        break;
                                    case "RL821GWV-D":
                                        data.put("ontm","Richerlink RL821GWV-D");
                                        break;
                                    case "BDT121":
                                        data.put("ontm","Dragonpath BDT121");
                                        break;
                                    case "H680GM":
                                        data.put("ontm","Dasan Networks 4x4 (H680GM-A)");
                                        break;
                                    case "H680GM-A":
                                        data.put("ontm","Dasan Networks 4x4 (H680GM-A)");
                                        break;
                                    case "H660GM":
                                        data.put("ontm","Dasan Networks 2X2 (H660GM-A)");
                                        break;
                                    case "H680RM":
                                        data.put("ontm","Dasan Networks 4x4 (H680GM-A)");
                                        break;
                                    case "F670LV9.0":
                                        data.put("ontm","ZTE F670LV90");
                                        break;
                                    case "G-140W-C":
                                        data.put("ontm","Alcatel G140WC");
                                        break;
                                    case "G-140W-F":
                                        data.put("ontm","Alcatel G140WF");
                                        break;
                                    case "TJ2100N-14B":
                                        data.put("ontm","Tejas TJ2100N-14B");
                                        break;
                                    case "RL841GWV-DGB":
                                        data.put("ontm","Richerlink RL841GWV-DGB");
                                        break;
                                    case "AOT-4221SR":
                                        data.put("ontm","Sercomm Crop AOT-4221SR");
                                        break;
                                    case "707GR1":
                                        data.put("ontm","DragonPath 707GR1");
                                        break;
                                }
                                // The ONT model field is updated only if it exists in this form.
                                if(d0.idMap.containsKey("ontm"))
                                    ((TextView)gi(d0.idMap.get("ontm").intValue())).setText(Html.fromHtml("<b>ONT Model : </b>"+data.getString("ontm")));
                            }
                        }
                    }
                    catch(Exception e)
                    {e.printStackTrace();}
                }});
        }

    }
}
