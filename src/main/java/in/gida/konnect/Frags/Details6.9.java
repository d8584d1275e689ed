package in.gida.konnect.Frags;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details6 {

    Details d0;
    public JSONObject data;

    private boolean isTap = false;

    Handler handler;

    JSONObject r;

    String wifiSSID = "\"Example_Zerotouch\"";
    String wifiPassword = "YOUR_WIFI_PASSWORD";
    boolean waitingForWifiEnable = false;
    boolean waitingForWifi = false;
    boolean scanWaiting = false;
    boolean scanComplete = false;
    boolean configWrite = false;
    int netId;
    boolean isWifiReceiver = false;

    WebView wv1;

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
        getActivity().getApplicationContext().unregisterReceiver(wifiReceiver);
        getActivity().getApplicationContext().unregisterReceiver(scanReceiver);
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
}
