package in.gida.konnect.Frags;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavelin.QUAVELIN;
import com.quavelin.dao.DslidModel;
import com.quavelin.dao.OpticalPowerModel;
import com.quavelin.listeners.SdkCallBack;
import com.quavelin.util.ApiTag;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several steps below share this object's flags and the shared G dialog callbacks. Those callbacks
 * are reassigned before each dialog that uses them.
 */
public class Details17 {

    Handler handler;
    JSONObject r;
    public JSONObject data;
    private ViewGroup scon;
    HashMap<String, JSONArray> opts;
    Details d0;

    QUAVELIN quavelin;
    ArrayList<String> materials = new ArrayList<>();
    int numMaterials = 0;
    String wifiSSID = "\"ExampleDHP\"";
    String wifiPassword = "<WIFI_PASSWORD>";
    boolean waitingForWifiEnable = false;
    boolean waitingForWifi = false;
    boolean scanWaiting = false;
    boolean scanComplete = false;
    boolean configWrite = false;
    boolean isWifiReceiver = false;
    int netId;
    String bink;


    /**
     * Always dismisses the current dialog and shows the pending-DHP error. When data has edtCount
     * of 3 or more, the EDT row also shows Pending. If edtCount is missing or below 3, only the
     * dialog appears.
     */
    private void showEdtErrorMessage()
    {
        ((Main) getActivity()).dismissDialog();
        ((Main) getActivity()).showDialog(R.string.error, R.string.a17pendingDHP, R.string.close,
                null);
        try {
            if (data.has("edtCount") && data.getInt("edtCount") >= 3)
            {
                ((TextView) gi(d0.idMap.get("edts"))).setText(Html.fromHtml("<b>EDT: </b>Pending"));
                ((Main) getActivity()).showDialog(R.string.error, R.string.a17pendingDHP, R.string.close,
                        null);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void getFtthDiagnosticRules(int dslId)
    {
        quavelin.getOpticalPowerDiagnosticRules(dslId, new SdkCallBack() {
            @Override
            public void onSdkResponse(Object sdkModel, int requestCode) {
                ((Main) getActivity()).dismissDialog();
                OpticalPowerModel opPower = (OpticalPowerModel) sdkModel;
                if (opPower.getStatusCode() == null)
                    showEdtErrorMessage();

               // The server message is matched case-insensitively against this exact text. On a
               // match, the retry dialog is shown instead of the results, and scon keeps its
               // current visibility.
               if(opPower.getMessage().equalsIgnoreCase("Try After 5 Minutes"))
               {
                   handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           ((Main)getActivity()).dismissDialog();
                           ((Main)getActivity()).showDialog(R.string.retry,R.string.a17edtRushedErrMsg,R.string.close,null);
                       }
                   },301);
               }
               else {
                   scon.setVisibility(View.VISIBLE);
                   showEdtOpticalPowerFields(scon, opPower);
               }
            }

            @Override
            public void onError(String errorMessage, int requestCode) {
                ((Main) getActivity()).dismissDialog();
                // Errors update the screen first, then send the SDK error text to the server
                // through logEDTError.
                showEdtErrorMessage();
                logEDTError(errorMessage);


            }

            @Override
            public void onApiException(Throwable e, String errorMessage) {
                ((Main) getActivity()).dismissDialog();
                showEdtErrorMessage();
                logEDTError(errorMessage);
            }
        });

    }


    /**
     * Runs as a step-by-step state machine over the flags: enable wifi, scan once, write the
     * configuration once, then check DHP. Each call advances by at most one step.
     */
    private void initDHP() {
        WifiManager wifi = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        waitingForWifi = true;
        // First make sure wifi is enabled, or try to enable it
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
            waitingForWifiEnable = true;
            return;
        }
        waitingForWifiEnable = false;

        // We have wifi enabled. Check if already connected
        String ssid = wifi.getConnectionInfo().getSSID();
        ConnectivityManager conMan = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Boolean connectionState = networkInfo.isConnected();
        Boolean ssidState = wifiSSID.equals(ssid);

        // WifiInfo.getSSID returns the name in double quotes, which is why wifiSSID keeps its
        // quotes. A match while connected resets every step flag, so the next attempt starts again
        // with a fresh scan.
        if (wifiSSID.equalsIgnoreCase(ssid) && networkInfo.isConnected()) {
            waitingForWifi = false;
            scanWaiting = false;
            scanComplete = false;
            configWrite = false;
            checkDHP();
            // checkDHP is called before the receivers are unregistered. bgUnregister needs both
            // receivers to be registered at this point.
            bgUnregister();
        } else {
            // We are not using desired SSID. Check if we've already had a scan
            if (!scanComplete) {
                // Scan for WiFi networks
                wifi.startScan();
                scanWaiting = true;
                scanComplete = false;
            } else {
                // configWrite stops the same network from being added and enabled more than once
                // in one attempt.
                if (!configWrite) {
                    // Configure and connect to the desired SSID
                    WifiConfiguration wc = new WifiConfiguration();
                    wc.SSID = wifiSSID;
                    // An ASCII passphrase must be given in quotes. Without them, WifiConfiguration
                    // reads the key as hex.
                    wc.preSharedKey = "\"" + wifiPassword + "\"";
                    wc.status = WifiConfiguration.Status.ENABLED;
                    wifi.setWifiEnabled(true);
                    netId = wifi.addNetwork(wc);
                    // addNetwork returns -1 on failure. The code then falls back to an existing
                    // configuration with the same quoted SSID. If none exists, netId stays -1.
                    if (netId == -1) {
                        netId = getExistingNetworkId(wc.SSID);
                    }
                    // Disconnect first. enableNetwork with true then disables the other saved
                    // networks, so reconnect joins netId.
                    wifi.disconnect();
                    wifi.enableNetwork(netId, true);
                    wifi.reconnect();
                    configWrite = true;
                }
            }
        }

    }
    /**
     * Unregisters both receivers as a pair. unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered. Resetting isWifiReceiver lets bgRegister register them
     * again.
     */
    private void bgUnregister() {
        getActivity().getApplicationContext().unregisterReceiver(wifiReceiver);
        getActivity().getApplicationContext().unregisterReceiver(scanReceiver);
        isWifiReceiver = false;
    }

    /**
     * Compares SSIDs exactly, so the argument must include the surrounding quotes. Returns -1 if
     * the list is null or no entry matches.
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

    /**
     * Compares the task's dsl with the DSL ID read from the router. The match is tested before the
     * empty case. So an empty dsl with an empty router ID shows Done, not NA.
     */
    private void checkDHP()
    {
        quavelin.getDslid(new SdkCallBack() {
            @Override
            public void onSdkResponse(Object dslidModel, int requestCode) {
                DslidModel dslid = (DslidModel) dslidModel;
                ((Main)getActivity()).dismissDialog();
                try {
                    if (data.getString("dsl").equalsIgnoreCase(dslid.getResult().getDSLID())) {

                        ((TextView) gi(d0.idMap.get("dhps"))).setText(Html.fromHtml("<b>DHP: </b>Done"));
                        data.put("dhpDone",true);
                    } else if (data.getString("dsl").equals("")) {
                        ((TextView) gi(d0.idMap.get("dhps"))).setText(Html.fromHtml("<b>DHP: </b>NA"));
                        data.put("dhpDone",true);
                    } else {
                        ((TextView) gi(d0.idMap.get("dhps"))).setText(Html.fromHtml("<b>DHP: </b>Not Ok"));
                        // dhpClicked marks an attempt that did not succeed. Every failure path
                        // below sets it too.
                        data.put("dhpClicked",true);

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        data.put("dhpClicked",true);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMessage, int requestCode) {
                ((Main) getActivity()).dismissDialog();
                try {
                    data.put("dhpClicked",true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showEdtErrorMessage();
                logEDTError(errorMessage);
            }

            @Override
            public void onApiException(Throwable e, String errorMessage) {
                ((Main) getActivity()).dismissDialog();
                try {
                    data.put("dhpClicked",true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                showEdtErrorMessage();
                logEDTError(errorMessage);
            }
        },"15000", ApiTag.GET_DSLID);
    }

    /**
     * Proceed resets the step flags and runs checkDHP against whichever router is connected.
     * Cancel does nothing.
     */
    private void showWifiScanError() {
        // Remove dhps-wait dialog
        ((Main) getActivity()).dismissDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((Main)getActivity()).showDialog(R.string.app17dhp,"DHP invocation is in progress. Please wait",null,null);
                                waitingForWifi = false;
                                scanWaiting = false;
                                scanComplete = false;
                                configWrite = false;
                                checkDHP();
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
                            }
                        });



                        return null;
                    }
                };
                ((Main) getActivity()).showDialog(R.string.a17dhp, "Not able to connect to default router. Proceed with currently connected router?", R.string.proceed, R.string.cancel);
            }
        });
        // Registers the receivers after posting the dialog. The isWifiReceiver guard makes
        // repeated calls harmless.
        bgRegister();
    }

    private void bgRegister() {
        // A single flag covers both receivers, so they are always registered together.
        if (!isWifiReceiver) {
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            getActivity().registerReceiver(wifiReceiver, filter);

            IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            getActivity().registerReceiver(scanReceiver, scanFilter);
            isWifiReceiver = true;
        }
    }

    private void addMaterialInput(int id) {
        try {
            LinearLayout scon = getScon((LinearLayout)(data.has("id") ? gi(R.id.pinpcon) : gi(R.id.c2)));
            // The tag "scon"+id is how the remove handler below finds this row.
            scon.setTag("scon"+id);
            final RelativeLayout rl = ctt(scon, "mati" + id, "Material", "Tap to select", true, null, null, R.drawable.dybox, 1);
            rl.setTag(id);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkMaterials(rl.getTag());
                }
            });
            cte(scon, "qtyi" + id, "Quantity", "", true, "num0-100", R.drawable.dygear2);

            LinearLayout l = new LinearLayout(getActivity());
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.setGravity(Gravity.CENTER);
            ImageView cross = new ImageView(getActivity());
            cross.setImageResource(R.drawable.cross);
            cross.setTag(id);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
            lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            lp.setMargins(0, 0, G.dpToPx(12, getActivity()), 0);
            cross.setLayoutParams(lp);
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String i = view.getTag().toString();
                        LinearLayout sc = (LinearLayout)(data.has("id") ? gi(R.id.pinpcon) : gi(R.id.c2));
                        for (int i1 = 0; i1 < sc.getChildCount(); i1++) {
                            if (sc.getChildAt(i1).getTag().toString().equals("scon"+i)) {
                                sc.removeViewAt(i1);
                                // Removes from materials at the same position as the removed row.
                                // This relies on materials having one entry per child of sc, in
                                // the same order.
                                materials.remove(i1);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Inserts the cross before the current last child.
            rl.addView(cross, rl.getChildCount() - 1);
            // After the insert, the last child is the view that was last before, not the cross.
            // Its right margin becomes 44 dp, which clears the 25 dp cross and its 12 dp margin
            // with 7 dp to spare.
            cross = (ImageView) rl.getChildAt(rl.getChildCount() - 1);
            lp = (RelativeLayout.LayoutParams) cross.getLayoutParams();
            lp.setMargins(0, 0, G.dpToPx(44, getActivity()), 0);
            cross.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index is the row id stored in the tag. The request sends the materials already chosen along
     * with bink. A null, "fail" or "[]" result is reported, and a selection list is shown only for
     * a non-empty array.
     */
    private void checkMaterials(Object index) {
        final String i = index.toString();
        handler.post(new Runnable() {
            public void run() {
                try {
                    JSONObject request = new JSONObject();
                    request.put("materials", new JSONArray(materials));
                    request.put("fun", "app6GetMaterials");
                    request.put("bin", bink);
                    new NetworkHandler().execute(request, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            ((Main) getActivity()).dismissDialog();
                            if (result == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            } else if (result.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                            } else if (result.equals("[]")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                            } else {
                                try {
                                    JSONArray materialDetails = new JSONArray(result);
                                    JSONArray materialNames = new JSONArray();
                                    for (int j = 0; j < materialDetails.length(); j++) {
                                        // Each element must be an object with a name. Otherwise
                                        // the catch below shows the error dialog.
                                        materialNames.put(materialDetails.getJSONObject(j).getString("name"));
                                    }
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            // numMaterials holds the highest row id ever selected.
                                            // For example, choosing in rows 1 and 3 gives 3, and
                                            // it stays 3 if row 3 is later removed.
                                            numMaterials = Math.max(Integer.valueOf(i), numMaterials);
                                            // Each selection appends an entry, so choosing again
                                            // in the same row adds a second entry.
                                            materials.add(G.onDialogListCBData);
                                            data.put("mati" + i, G.onDialogListCBData);
                                            ((TextView) gi(d0.idMap.get("mati" + i))).setText(Html.fromHtml("<b>Material: </b>" + G.onDialogListCBData));
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showListDialog(R.string.select, null, R.string.cancel, materialNames.toString(), null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                                }
                            }
                        }
                    });
                    ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * @param arg error text received from the SDK
     *
     * Sends the error text to the server together with the task details.
     */
    private void logEDTError(String arg)
    {
        // Reuses the shared r, so keys set by earlier requests remain in it. getString throws if
        // id, sr or dsl is missing, and then nothing is sent.
        try {
            r.put("fun", "app17LogEDTError");
            r.put("taskId", data.getString("id"));
            r.put("app", "app17");
            r.put("sr", data.getString("sr"));
            r.put("dslId",data.getString("dsl"));
            r.put("error", arg);
            // Locale.ENGLISH keeps the month abbreviation and the AM/PM marker in English whatever
            // the device locale. hh is a 12-hour clock.
            r.put("dt", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()));
            new NetworkHandler().execute(r, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param ids
     *
     * Hides the rows of the given field ids and removes their values from data.
     */
    private void removeReduntantFields(String ids[])
    {

        for(int i = 0; i< ids.length; i++)
        {
            // Ids not in idMap are skipped. The parent of each field view must be a
            // RelativeLayout.
            if(d0.idMap.containsKey(ids[i])) {
                RelativeLayout rl = (RelativeLayout) ((RelativeLayout) gi(d0.idMap.get(ids[i])).getParent());
                sv(0,false,rl);
                if(data.has(ids[i]))
                    data.remove(ids[i]);
            }
        }
    }

    /**
     * Builds a dialog chain: confirm, then pick a reason, then pick a sub-reason limited to
     * entries with that reason, then getLocation. Each step replaces G.onDialogListCB before
     * showing its list, so the order of assignment and display matters.
     */
    private void checkHappyCode() {
        handler.post(new Runnable() {
            public void run() {
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                JSONArray subReason = new JSONArray();
                                r.put("noHCReason", G.onDialogListCBData);
                                for (int j = 0; j < G.user.app17NHCSR.length(); j++) {
                                    if (G.user.app17NHCSR.getJSONObject(j).getString("noHCReason").equals(G.onDialogListCBData)) {
                                        subReason.put(G.user.app17NHCSR.getJSONObject(j).getString("reason"));
                                    }
                                }
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        r.put("noHCSubReason", G.onDialogListCBData);
                                        getLocation();
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, subReason.toString(), R.string.app8noreceiverreason);
                                return null;
                            }
                        };
                        ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("nhcrNames").toString(), R.string.app8noreceiverreason);
                        return null;
                    }
                };
                ((Main) getActivity()).showDialog(R.string.nohc, R.string.nohcmsg, R.string.confirm, null);
            }
        });
    }

}
