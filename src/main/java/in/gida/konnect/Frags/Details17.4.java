package in.gida.konnect.Frags;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the input rows for one task record. It keeps the user's choices in data and assembles
 * server requests in r.
 */
public class Details17 {
    Details d0;
    /**
     * hh with "a" gives a 12-hour clock with an AM/PM marker. Locale.ENGLISH keeps month names and
     * the marker the same on every device, so values built with this pattern parse back correctly.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    public JSONObject data;
    private ViewGroup scon;
    Handler handler;
    /**
     * Lists of target bins, keyed by bin name and read with bink.
     */
    HashMap<String, JSONArray> binMapObject = new HashMap<>();
    String bink;
    JSONObject r;
    /**
     * Option lists for the pickers, keyed by list name, such as outcome, rcnames and
     * binMovementReasons.
     */
    HashMap<String, JSONArray> opts;
    boolean isWaitingLocation = false;
    int numMaterials = 0;
    boolean scanComplete = false;
    boolean configWrite = false;
    boolean edtClicked = false;
    boolean isB2B;

    /**
     * Builds the signal, DT, DHP, EDT, remarks, outcome and materials sections. Each section that
     * can be rebuilt clears its container first, so repeated calls do not add duplicate rows.
     */
    private void showInputFields() {
        gi(R.id.outcome).setVisibility(View.VISIBLE);
        gi(R.id.inpcon).setVisibility(View.VISIBLE);
        gi(R.id.snrcon).setVisibility(View.VISIBLE);
        if(!data.has("isPro"))
            gi(R.id.dtcon).setVisibility(View.VISIBLE);

        RelativeLayout tr=ctt(getCon(R.id.snrcon), "", "Get RSRP", "Tap to get signal strength", true, null, null, R.drawable.alert, null);

        // The click handler is marked RequiresApi for Android O, so it is attached only from API
        // 26.
        if (Build.VERSION.SDK_INT>=26) {
            tr.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onClick(View view) {
                    removeReduntantFields(new String[]{"rsrp", "rssnr", "rsrq", "dbm", "asulevel", "cqi", "enb", "enb2", "timingadvance", "level", "vmanufacturer", "vmodel", "cqi2", "snr2","snr3", "sts"});

                    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    // Callbacks reach this listener through the looper of the thread that created
                    // it. On the click thread, none can run before this handler returns, so the
                    // check request below carries whatever cqi2 and snr2 data already holds, or
                    // the empty strings optString returns.
                    PhoneStateListener listener = new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            try {
                                JSONArray list= new JSONArray();
                                // The SignalStrength getters are found by name among its public
                                // methods and invoked with no arguments. On a platform where a
                                // name is absent, its branch never runs and the matching key is
                                // never written.
                                Method[] luce=SignalStrength.class.getMethods();
                                for(int i=0;i<luce.length;i++){
                                    Method m=luce[i];
                                    list.put(m.getName());
                                    if (m.getName().equals("getLteSignalStrength")) {
                                        int cqi = (int) m.invoke(signalStrength);
                                        TextView textView = (TextView) gi(d0.idMap.get("edts"));
                                        data.put("cqi2", cqi);
                                        if (d0.idMap.containsKey("cqi2"))
                                            ((TextView) gi(d0.idMap.get("cqi2"))).setText(Html.fromHtml("<b>CQI 2: </b>" + data.getString("cqi2")));
                                    }else if (m.getName().equals("getLteRssnr")) {
                                        // The raw RSSNR value is divided by 10, so 125 is stored
                                        // as 12.5.
                                        double snr=(int) m.invoke(signalStrength);snr=snr/10;
                                        data.put("snr2", snr);
                                        if (d0.idMap.containsKey("snr2"))
                                            ((TextView) gi(d0.idMap.get("snr2"))).setText(Html.fromHtml("<b>SNR 2: </b>" + data.getString("snr2")));
                                    }else if (m.getName().equals("getEvdoSnr")){
                                        int snr3=(int) m.invoke(signalStrength);
                                        data.put("snr3", snr3);
                                        if (d0.idMap.containsKey("snr3"))
                                            ((TextView) gi(d0.idMap.get("snr3"))).setText(Html.fromHtml("<b>SNR 3: </b>" + data.getString("snr3")));
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Exception", e + "");
                            }
                        }
                    };
                    // The listener is registered before the permission check, so signal updates
                    // keep arriving even when the cell-info read below is skipped.
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                    // Without coarse location permission the handler stops here. No cell readings
                    // are stored and no coverage check is sent.
                    if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;

                    List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();

                    try{
                        // Every LTE entry overwrites the same keys, so the last LTE cell in the
                        // list supplies the stored values.
                        for (CellInfo info : cellInfo) {
                            if (info instanceof CellInfoLte) {
                                data.put("rsrp", ((CellInfoLte) info).getCellSignalStrength().getRsrp());
                                data.put("rssnr", ((CellInfoLte) info).getCellSignalStrength().getRssnr());
                                data.put("rsrq", ((CellInfoLte) info).getCellSignalStrength().getRsrq());
                                data.put("dbm", ((CellInfoLte) info).getCellSignalStrength().getDbm());
                                data.put("asulevel", ((CellInfoLte) info).getCellSignalStrength().getAsuLevel());
                                data.put("cqi", ((CellInfoLte) info).getCellSignalStrength().getCqi());
                                data.put("ci", ((CellInfoLte) info).getCellIdentity().getCi());
                                // The eNB id is the cell id without its last two hex digits, the
                                // same as shifting right by 8 bits. For example, ci 0x1A2B3C
                                // formats as "1a2b3c", is cut to "1a2b" and parses to 6699. A cell
                                // id of one or two hex digits throws here, and the catch below
                                // ends the whole loop without sending the request.
                                String enb=String.format("%x", ((CellInfoLte) info).getCellIdentity().getCi());
                                enb=enb.substring(0,enb.length()-2);
                                data.put("enb",Integer.parseInt(enb,16));
                                data.put("level", ((CellInfoLte) info).getCellSignalStrength().getLevel());
                            }
                        }
                        // The coverage check is sent only when at least one LTE cell was found.
                        // dsl is read with getString, so a record without it throws and the
                        // request is skipped.
                        if(data.has("rsrp")) {
                            JSONObject vreq = new JSONObject();
                            vreq.put("fun", "app17VOWiFiCheck");
                            vreq.put("mode", "checkParameters");
                            vreq.put("si",data.getString("dsl"));
                            vreq.put("rsrp",data.getString("rsrp"));
                            vreq.put("rssnr",data.optString("rssnr"));
                            vreq.put("rsrq",data.optString("rsrq"));
                            vreq.put("cqi",data.optString("cqi2"));
                            vreq.put("snr",data.optString("snr2"));
                            vreq.put("enb",data.optString("enb"));

                            NetworkHandler nh = new NetworkHandler();
                            nh.execute(vreq, new NetworkCallback() {
                                @Override
                                public void onComplete(String result) {
                                    // A null reply is treated as no connectivity and "fail" as a
                                    // server error. Only other replies are read as data.
                                    if(result==null)
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    else if (result.equals("fail"))
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17VoParamErr, R.string.close, null);
                                    else {
                                        ((Main) getActivity()).dismissDialog();
                                        // Any reply other than null, "fail" or "noIssue" is read
                                        // as a JSON array of device makers. If it does not parse,
                                        // the poor-coverage row and vowifi=1 are already set and
                                        // no maker list is added.
                                        if(result.equals("noIssue")){
                                            ctt(getCon(R.id.snrcon), "sts", "", "Mobile coverage is good, no action required", true, null,null,R.drawable.dygear2,null);
                                        }else {
                                            try {
                                                ctt(getCon(R.id.snrcon), "sts", "", "Telvora mobile coverage at customer premises seems to be poor, instruct customer to use VO-WiFi for experiencing better mobile coverage.", true, null, null, R.drawable.dygear2, null);
                                                data.put("vowifi", 1);

                                                JSONArray vmakes = new JSONArray(result);

                                                ctt(getCon(R.id.snrcon), "vmanufacturer", "Device Manufacturer", "Tap To Select", true, vmakes, new Callable() {
                                                    @Override
                                                    public Object call() throws Exception {
                                                        data.put("vmanufacturer", G.onDialogListCBData);

                                                        JSONObject dreq = new JSONObject();
                                                        dreq.put("fun", "app17VOWiFiCheck");
                                                        dreq.put("si",data.getString("dsl"));
                                                        dreq.put("mode", "getDevices");
                                                        dreq.put("make",data.getString("vmanufacturer"));

                                                        // An old model choice is dropped before a new
                                                        // maker's model list is requested, so a model can
                                                        // never belong to a different maker.
                                                        removeReduntantFields(new String[]{"vmodel"});

                                                        NetworkHandler nh = new NetworkHandler();
                                                        nh.execute(dreq, new NetworkCallback() {
                                                            @Override
                                                            public void onComplete(String result) {
                                                                ((Main) getActivity()).dismissDialog();
                                                                if(result==null)
                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                else if (result.equals("fail"))
                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                else{
                                                                    // A "noIssue" reply adds no model row.
                                                                    if(result.equals("noIssue")){
                                                                    }else try {
                                                                        JSONObject res=new JSONObject(result);
                                                                        JSONArray devices=res.getJSONArray("devices");

                                                                        // An extra fixed option is appended to the server's
                                                                        // list, so the user can still choose something when
                                                                        // the handset is missing.
                                                                        devices.put("Device not supported");

                                                                        ctt(getCon(R.id.snrcon), "vmodel", "Device Model", "Tap To Select", true, devices, null,R.drawable.dygear2,null);
                                                                    }catch (Exception e){
                                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                        ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                                                        return null;
                                                    }
                                                }, R.drawable.dygear2, null);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Fires the handler once as soon as the row is built, so readings are taken without a
            // tap. Below API 26 the row gets no listener at all.
            tr.callOnClick();
        }

        //pre line health parameters
        ctt(getCon(R.id.dtcon), "dts", "DT", "Pre Line Health Parameters", true, null, null, R.drawable.alert, null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Old voice and line rows are removed first, so each tap shows only the latest
                    // reply.
                    if (((LinearLayout) gi(R.id.vocon)).getChildCount() > 0)
                        ((LinearLayout) gi(R.id.vocon)).removeAllViews();

                    if (((LinearLayout) gi(R.id.lcon)).getChildCount() > 0)
                        ((LinearLayout) gi(R.id.lcon)).removeAllViews();

                    JSONObject sreq = new JSONObject();
                    sreq.put("fun", "app17DTCache");
                    sreq.put("si", data.getString("dsl"));
                    NetworkHandler nh = new NetworkHandler();
                    nh.execute(sreq, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            if (result == null)
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            else if (result.equals("fail"))
                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                            else try {
                                ((Main) getActivity()).dismissDialog();
                                JSONObject json = new JSONObject(result);
                                if (json.has("voice")) {
                                    gi(R.id.vocon).setVisibility(View.VISIBLE);
                                    // Each header gets a new random ten-character key, so repeated
                                    // loads never reuse a key.
                                    RelativeLayout tr = ctt((LinearLayout) gi(R.id.vocon), G.randomStr(10), "Voice Parameters", " ", true, null, null, R.drawable.dghome, null);
                                    tr.setOnClickListener(hideUnhideListener);
                                    LinearLayout con = getCon(R.id.vocon);
                                    // The parameter rows start hidden under their header.
                                    con.setVisibility(View.GONE);
                                    Iterator<String> iterator = json.getJSONObject("voice").keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        ctt(con, "xx", key, json.getJSONObject("voice").getString(key), true, null, null, R.drawable.dygear2, null);
                                    }
                                }

                                if (json.has("lineInfo")) {
                                    gi(R.id.lcon).setVisibility(View.VISIBLE);
                                    RelativeLayout tr = ctt((LinearLayout) gi(R.id.lcon), G.randomStr(10), "Line Info Parameters", " ", true, null, null, R.drawable.dghome, null);
                                    tr.setOnClickListener(hideUnhideListener);
                                    LinearLayout con = getCon(R.id.lcon);
                                    con.setVisibility(View.GONE);
                                    Iterator<String> iterator = json.getJSONObject("lineInfo").keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        ctt(con, "xx", key, json.getJSONObject("lineInfo").getString(key), true, null, null, R.drawable.dygear2, null);
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    });
                    ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
                } catch (Exception e) {
                }
            }
        });

        try {
            // DHP is offered for dhp records or FTTH tech, never for isPro records.
            if ((data.has("dhp") || (data.has("tech") && data.getString("tech").equals("FTTH"))) && !data.has("isPro")) {
                if (((LinearLayout) gi(R.id.edtcon)).getChildCount() > 0)
                    ((LinearLayout) gi(R.id.edtcon)).removeAllViews();

                if (((LinearLayout) gi(R.id.dhpcon)).getChildCount() > 0)
                    ((LinearLayout) gi(R.id.dhpcon)).removeAllViews();

                gi(R.id.edtcon).setVisibility(View.VISIBLE);
                gi(R.id.dhpcon).setVisibility(View.VISIBLE);

                RelativeLayout dhpTr = ctt(getCon(R.id.dhpcon), "dhps", "DHP", "Click to invoke DHP", true, null, null, R.drawable.alert, null);
                dhpTr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // DHP runs only when the EDT flag is set and data holds edtOk. Otherwise
                        // an error dialog is shown.
                        if ((edtClicked ? false : true) || (data.has("edtOk") ? false : true)) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17edtdhperr, R.string.close, null);
                        } else try {
                            // Both progress flags are reset before initDHP, so results from an
                            // earlier run do not count for this one.
                            bgRegister();
                            scanComplete = false;
                            configWrite = false;
                            initDHP();
                        } catch (Exception e) {
                        }
                    }
                });
                // Without dhpNeeded, the DHP row is built but kept hidden.
                if (!data.has("dhpNeeded"))
                    dhpTr.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The EDT row exists for dhp or ftth records. Its result area starts hidden until a reply
        // arrives.
        if (data.has("dhp") || data.has("ftth")) {
            RelativeLayout edtTr = ctt(getCon(R.id.edtcon), "edts", "EDT", "Click to invoke EDT", true, null, null, R.drawable.alert, null);
            this.scon = getScon(getCon(R.id.edtcon));
            scon.setVisibility(View.GONE);
            edtTr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm dialog opened at the end of this handler runs this callback, so
                    // it must be assigned before the dialog is shown.
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {
                                if (data.has("useSDK"))
                                    getEDTData(0, "complete", data.getString("dsl"));
                                else {
                                    // r is shared by every request in this class and keeps keys
                                    // put by earlier requests. "mode" is added only for FTTH.
                                    r.put("fun", "app17EDT");
                                    r.put("si", data.getString("dsl"));
                                    r.put("dt", df.format(new Date()));
                                    r.put("taskId", data.getString("id"));
                                    if(data.has("ftth"))
                                        r.put("mode", "ftth");

                                    NetworkHandler nh = new NetworkHandler();
                                    nh.execute(r, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String result) {
                                            ((Main) getActivity()).dismissDialog();
                                            if (result == null) {
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            } else if (result.equals("fail")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a17edterr2, R.string.close, null);
                                                try {
                                                    // Failed EDT calls are counted in data. From the
                                                    // third failure on, the row shows Pending. The count
                                                    // is removed only after a reply parses and is shown.
                                                    data.put("edtCount", (data.has("edtCount") ? data.getInt("edtCount") + 1 : 1));
                                                    if(data.getInt("edtCount")>=3) {
                                                        ((TextView)gi(d0.idMap.get("edts"))).setText(Html.fromHtml("<b>EDT: </b>Pending"));
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17pendingEDT, R.string.close, null);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if(result.equals("rushed")){
                                                try {
                                                    if(data.has("edtRetryInterval"))
                                                        ((Main) getActivity()).showDialog(R.string.error, "Please wait for "+data.getString("edtRetryInterval")+" to get latest parameters", R.string.close, null);
                                                    else
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17edtRushedErrMsg, R.string.close, null);
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                // The reply is parsed and shown through handler, so
                                                // scon is changed on the handler's thread.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            JSONObject json = new JSONObject(result);
                                                            scon.setVisibility(View.VISIBLE);
                                                            showEDTFields(scon, json);
                                                            // The count is cleared inside the try, after
                                                            // showEDTFields, so a reply that fails to parse
                                                            // keeps the failure count.
                                                            data.remove("edtCount");
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                });
                                                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                            }
                                        }
                                    });
                                    ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                                }
                            } catch (Exception ignored) {
                            }
                            return null;
                        }
                    };
                    ((Main)getActivity()).showDialog(R.string.confirm, R.string.a17edt, R.string.confirm, R.string.cancel);
                }
            });
        }

        sv(R.id.rmcon, true, null);
        ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");

        if(data.has("dsl")&&data.has("acn")){
            data.has("pcr");
        }

        // Choosing an outcome clears the input containers and rebuilds them for the new choice, so
        // fields from an earlier outcome do not remain.
        ctt(getCon(R.id.outcome), "outcome", "Outcome", " ", true, opts.get("outcome"), new Callable() {
            @Override
            public Object call() throws Exception {
                data.put("outcome", G.onDialogListCBData);
                if (((LinearLayout) gi(R.id.inpcon)).getChildCount() > 0)
                    ((LinearLayout) gi(R.id.inpcon)).removeAllViews();
                if (((LinearLayout) gi(R.id.rinpcon)).getChildCount() > 0)
                    ((LinearLayout) gi(R.id.rinpcon)).removeAllViews();
                if (d0.cind == 0 && !isB2B) {
                    sv(R.id.photocon, true, null);
                    sv(R.id.pcinpcon, true, null);

                    // Same NE and DP number depend on the DP rehab answer, so both are removed
                    // along with their data when the outcome changes.
                    if (d0.idMap.containsKey("sne")) {
                        data.remove("sne");
                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                    }
                    if (d0.idMap.containsKey("dpno")) {
                        data.remove("dpno");
                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                    }

                    LinearLayout ffccon = (LinearLayout) gi(R.id.ffccon);
                    if (ffccon.getChildCount() > 0)
                        ffccon.removeAllViews();
                    sv(R.id.ffccon, true, null);

                    LinearLayout inpcon = (LinearLayout) gi(R.id.pcinpcon);
                    sv(R.id.ffccon, true, null);
                    ctt(getCon(R.id.ffccon), "ffc", "FFC", "", true, null, null, R.drawable.dytype, 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // An FFC is matched to its ffcc entry by name, ignoring case, and
                                // only the first match counts. A match that requires an NE change
                                // forces nc to Yes and tc to No and builds the NE change form. A
                                // match that requires a CPE change shows the zt section. Any other
                                // match hides it. With no match, the zt state stays as it was.
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        for (int i = 0; i < data.getJSONArray("ffcc").length(); i++) {
                                            JSONObject obj = data.getJSONArray("ffcc").getJSONObject(i);
                                            if (obj.getString("name").equalsIgnoreCase(G.onDialogPositiveCBData)) {
                                                if (obj.has("nechange") && obj.getString("nechange").equalsIgnoreCase("Yes")) {
                                                    data.put("nc", "Yes");
                                                    data.put("tc", "No");
                                                    if (d0.idMap.containsKey("nc"))
                                                        ((TextView) gi(d0.idMap.get("nc"))).setText(Html.fromHtml("<b>NE Changed: </b> Yes"));

                                                    LinearLayout ncCon = (LinearLayout) gi(R.id.tinpcon);
                                                    if (ncCon.getChildCount() > 0)
                                                        ncCon.removeAllViews();

                                                    if (d0.idMap.containsKey("tc"))
                                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("tc")).getParent());

                                                    ctt(ncCon, "ncr", "NE Change Reason", "", true, new JSONArray("[\"NE tag faulty\",\"NE choked\",\"Closer NE found\",\"Permission issue\",\"NE damaged\"]"), null, R.drawable.dytype, 1);
                                                    if (data.has("lne") && data.getString("lne").length() > 0)
                                                        cte(ncCon, "lne", "Last NE:", "", true, null, R.drawable.dygear2);

                                                    // Each element from MDF to PDP gets an InPort and an
                                                    // OutPort field except MDF, which has only an
                                                    // OutPort. That makes nine fields with keys like
                                                    // "MDFOutPort" and "PillarInPort", prefilled from td
                                                    // when it holds that element. td must exist or
                                                    // getJSONObject throws.
                                                    String pts[] = new String[]{"MDF", "Pillar", "SubPillar", "DP", "PDP"};
                                                    for (int m = 0; m < pts.length; m++) {
                                                        ctt(ncCon, "xx", pts[m], "-", true, null, null, R.drawable.dggear1, null);
                                                        String pqs[] = new String[]{"InPort", "OutPort"};
                                                        for (int n = 0; n < pqs.length; n++)
                                                            if (!pts[m].equals("MDF") || !pqs[n].equals("InPort"))
                                                                cte(ncCon, pts[m] + pqs[n], pqs[n], data.getJSONObject("td").has(pts[m]) ? data.getJSONObject("td").getJSONObject(pts[m]).getString(pqs[n]) : "", true, null, R.drawable.dygear2);
                                                    }
                                                    ncCon.setVisibility(View.VISIBLE);

                                                    gi(R.id.ztcon).setVisibility(View.GONE);
                                                } else if (obj.has("cpechange") && obj.getString("cpechange").equalsIgnoreCase("Yes")) {
                                                    data.put("ztRequired", 1);
                                                    gi(R.id.ztcon).setVisibility(View.VISIBLE);
                                                } else {
                                                    data.remove("ztRequired");
                                                    gi(R.id.ztcon).setVisibility(View.GONE);
                                                }
                                                break;
                                            }
                                        }
                                        ((TextView) gi(d0.idMap.get("ffc"))).setText(Html.fromHtml("<b>FFC: </b>" + G.onDialogPositiveCBData));
                                        data.put("ffc", G.onDialogPositiveCBData);
                                        // RC options depend on the FFC, so any earlier RC is
                                        // cleared from data and r before the new list is fetched.
                                        data.remove("rc");
                                        r.remove("rc");
                                        r.put("ffc", G.onDialogPositiveCBData);
                                        r.put("type", "app17RC");
                                        r.put("pt", data.getString("pt"));
                                        r.put("product", data.getString("ptype"));
                                        if (data.has("pst"))
                                            r.put("pst", data.getString("pst"));
                                        r.put("app", true);
                                        r.put("fun", "app17GetMaster");
                                        NetworkHandler nh = new NetworkHandler();
                                        nh.execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                if (result == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (result.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                else try {
                                                    JSONArray rcc = new JSONArray(result);
                                                    JSONArray rcn = new JSONArray();
                                                    for (int m = 0; m < rcc.length(); m++) {
                                                        rcn.put(rcc.getJSONObject(m).getString("name"));
                                                    }
                                                    opts.put("rcnames", rcn);
                                                    data.remove("rc");
                                                    if(d0.idMap.get("rc")!=null)
                                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("rc")).getParent() );
                                                    ctt(getCon(R.id.ffccon), "rc", "RC", "Tap to select", true, rcn, new Callable() {
                                                        @Override
                                                        public Object call() throws Exception {
                                                            data.put("rc", G.onDialogListCBData);
                                                            data.remove("ztRequired");
                                                            // Once the zt section is visible, every later RC
                                                            // choice keeps ztRequired set. Otherwise ztRequired
                                                            // is set only when the chosen RC's info has
                                                            // cpeChangeRequired equal to "Yes".
                                                            if (gi(R.id.ztcon).getVisibility() != View.VISIBLE) {
                                                                for (int m = 0; m < rcc.length(); m++) {
                                                                    if (rcc.getJSONObject(m).getString("name").equals(G.onDialogListCBData)) {
                                                                        if (rcc.getJSONObject(m).has("info") && rcc.getJSONObject(m).getJSONObject("info").has("cpeChangeRequired") && rcc.getJSONObject(m).getJSONObject("info").getString("cpeChangeRequired").equals("Yes")) {
                                                                            data.put("ztRequired", 1);
                                                                            gi(R.id.ztcon).setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                data.put("ztRequired", 1);
                                                            }
                                                            return null;
                                                        }
                                                    }, R.drawable.dyquestion, null);
                                                    sv(d0.idMap.get("rc"), true, null);
                                                } catch (JSONException e) {
                                                }
                                            }
                                        });
                                        return null;
                                    }
                                };
                                JSONArray fcn = new JSONArray();
                                for (int j = 0; j < data.getJSONArray("ffcc").length(); j++)
                                    fcn.put(data.getJSONArray("ffcc").getJSONObject(j).getString("name"));
                                ((Main) getActivity()).showAutocompleteDialog("FFC", null, null, fcn.toString(), "FFC");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cte(getCon(R.id.inpcon), "hc", "Happy Code", "", true, "str3-1000", R.drawable.dytype);

                    ctt(getCon(R.id.inpcon), "hcrt", "", "Retrigger Happy Code", true, null, null, R.drawable.alert, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Two list dialogs run in turn. The first stores the reason as
                                // rtr, then swaps G.onDialogListCB for the Yes/No step that sends
                                // the request. The swap must happen before the second dialog is
                                // shown.
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        r.put("rtr", G.onDialogListCBData);
                                        G.onDialogListCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try {
                                                    r.put("fun", "app17ResendHappyCode");
                                                    r.put("dt", df.format(new Date()));
                                                    r.put("taskId", data.getString("id"));
                                                    // A "Yes" in the second dialog adds
                                                    // getUpdatedDetails to the resend request.
                                                    if(G.onDialogListCBData.equals("Yes"))
                                                        r.put("getUpdatedDetails",true);
                                                    if(data.has("acn"))
                                                        r.put("an",data.getString("acn"));
                                                    NetworkHandler nh = new NetworkHandler();
                                                    nh.execute(r, new NetworkCallback() {
                                                        @Override
                                                        public void onComplete(String result) {
                                                            ((Main) getActivity()).dismissDialog();
                                                            if (result == null)
                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                            else if (result.equals("fail"))
                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                            else if(result.equals("invalid"))
                                                                ((Main)getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                                                            else if(result.equals("esbFail"))
                                                                ((Main)getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                            else {
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                    }
                                                                });
                                                                ((Main) getActivity()).showDialog(R.string.saved, R.string.enterhc, R.string.close, null);
                                                            }
                                                        }
                                                    });
                                                } catch (Exception ex) {
                                                }
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, new JSONArray("[\"Yes\",\"No\"]").toString(), null);
                                        return null;
                                    }
                                };
                                // With exCircle, the reason dialog is skipped. rtr is set to an
                                // empty string and the Yes/No dialog opens directly.
                                if(data.has("exCircle")) {
                                    G.onDialogListCBData="";
                                    G.onDialogListCB.call();
                                }else
                                ((Main) getActivity()).showListDialog(R.string.reason, null, R.string.cancel, new JSONArray("[\"Telvora Care app owner is not available\",\"Customer denied to install Telvora Care app\",\"Invalid or Wrong RTN number Captured\",\"Customer not using smartphone\"]").toString(), null);
                            } catch (Exception e) {
                            }
                        }
                    });

                    if (bink.equals("JT") && !data.has("ftth") && data.has("td")) {

                        if(data.getJSONObject("td").has("MDF") && data.has("ipa")) {
                            if (data.getJSONObject("td").getJSONObject("MDF").has("InPort")) {
                                // InPort is split on "/" and needs at least three parts. Part 0 is
                                // ignored, so "1/4/12" gives slot 4 and port 12. When csiport is
                                // absent, dts still holds the InPort parts, so slot1 and port1
                                // repeat slot and port.
                                String[] dts = data.getJSONObject("td").getJSONObject("MDF").getString("InPort").split("/");
                                if (dts.length > 2) {
                                    r.put("slot", dts[1]);
                                    r.put("port", dts[2]);
                                    if (data.has("csiport"))
                                        dts = data.getString("csiport").split("/");
                                    if (dts.length > 2) {
                                        r.put("slot1", dts[1]);
                                        r.put("port1", dts[2]);
                                    }
                                } else {
                                    // With fewer than three InPort parts, csiport becomes the only
                                    // source of slot and port. If csiport is also absent, the
                                    // two-part check below fails again and no slot is set.
                                    if (data.has("csiport"))
                                        dts = data.getString("csiport").split("/");
                                    if (dts.length > 2) {
                                        r.put("slot", dts[1]);
                                        r.put("port", dts[2]);
                                    }
                                }
                            } else if (data.has("csiport")) {
                                String[] dts = data.getString("csiport").split("/");
                                if (dts.length > 2) {
                                    r.put("slot", dts[1]);
                                    r.put("port", dts[2]);
                                }
                            }
                        }

                        // The copper health check is offered only when a slot was found above.
                        if (r.has("slot")) {
                            data.put("healthCheck", true);
                            LinearLayout cuhealthcon = (LinearLayout) gi(R.id.cu);
                            if (cuhealthcon.getChildCount() > 0)
                                cuhealthcon.removeAllViews();
                            sv(R.id.cu, true, null);
                            ctt(getCon(R.id.cu), "cuHealth", "Copper Health Check", "Tap to check", true, null, null, R.drawable.dytype, null).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Copper checks are limited to one per five minutes,
                                        // 1000*60*5 = 300000 ms. cuTime is stored before the
                                        // request is sent, so failed attempts also start the wait.
                                        if (data.has("cuTime") && (new Date().getTime() < data.getLong("cuTime") + (1000 * 60 * 5))) {
                                            ((Main) getActivity()).showDialog(R.string.error, "Please wait 5 minutes before trying again", R.string.close, null);
                                        } else {
                                            r.put("fun", "app6CopperHealthCheck");
                                            r.put("IPAddress", data.getString("ipa"));
                                            data.put("cuTime", new Date().getTime());
                                            NetworkHandler nh = new NetworkHandler();
                                            nh.execute(r, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String result) {
                                                    ((Main) getActivity()).dismissDialog();
                                                    if (result == null)
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    else if (result.equals("fail")) {
                                                        try {
                                                            // Failures are counted in data, and from the second
                                                            // one on the check is marked Pending.
                                                            data.put("healthCount", (data.has("healthCount") ? data.getInt("healthCount") + 1 : 1));
                                                            if (data.getInt("healthCount") >= 2) {
                                                                ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>Pending"));
                                                                ((TextView) gi(R.id.cu)).setText(Html.fromHtml("<b>Copper Health Check: </b>Pending"));
                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6cu, R.string.close, null);
                                                            }
                                                        } catch (JSONException e) {
                                                        }
                                                    } else if (!result.equals("success")) {
                                                        try {
                                                            data.put("healthCheckDone", true);
                                                        } catch (JSONException e) {
                                                        }
                                                        ((Main) getActivity()).showDialog(R.string.error, result.replace("\"", ""), R.string.close, null);
                                                        ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>Not OK"));
                                                    } else {
                                                        try {
                                                            data.put("cuHealth", "OK");
                                                            data.put("healthCheckDone", true);
                                                        } catch (JSONException e) {
                                                        }
                                                        ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>OK"));
                                                    }
                                                }
                                            });
                                            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            });
                        }
                    }

                    if (bink.equals("FR")) {
                        ctt(getCon(R.id.inpcon), "cc", "CPE Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("cc", G.onDialogListCBData);
                                LinearLayout nccc = (LinearLayout) gi(R.id.cinpcon);
                                if (nccc.getChildCount() > 0)
                                    nccc.removeAllViews();
                                if (d0.cind == 0) {
                                    nccc.setVisibility(View.VISIBLE);
                                    ctt(nccc, "cpmo", "CPE Model", "", true, new JSONArray("[\"Beetel 110BX1\",\"Beetel 110TC1\",\"Beetel 110TC2\",\"Beetel 220BX\",\"Beetel 220BX1\",\"Beetel 410TC1\",\"Beetel 440TC1\",\"Beetel 450BX1\",\"Beetel 450TC1\",\"Beetel 450TC2\",\"Beetel 450TC3\",\"Beetel 555VR1\",\"Beetel 777VR1\",\"Beetel Totolink\",\"Binatone DT815\",\"Binatone DT820\",\"Binatone DT840W\",\"Binatone DT845\",\"Binatone DT845W\",\"Binatone DT850\",\"Binatone DT850W\",\"Binatone DT860W\",\"Binatone DT910W\",\"Binatone DT920W\",\"D-Link DIR-816\",\"D-Link DSL-224\",\"D-Link DSL2730U\",\"D-Link DSL-2730U\",\"D-Link DSL-2750U\",\"Huawei HG520c\",\"Huawei HG630 V2\",\"Huawei HG630a\",\"Huawei HG8145V\",\"Huawei MT880a\",\"TECHNICOLOR VDSL\",\"TENDA D151\",\"TENDA Tenda_V300\"]"), null, R.drawable.dytype, 1);
                                    cte(getCon(R.id.cinpcon), "cpma", "CPE MAC-ID", "", true, "str3-1000", R.drawable.dytype);
                                } else
                                    nccc.setVisibility(View.GONE);
                                return null;
                            }
                        }, R.drawable.dytype, 1);
                        ctt(getCon(R.id.inpcon), "cpec", "CPE at Center Location", "Tap To Select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Any earlier reason row and its value are removed first. A reason
                                // is asked for only when the answer is "No".
                                if (data.has("cpecr"))
                                    data.remove("cpecr");
                                if (d0.idMap.containsKey("cpecr"))
                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                data.put("cpec", G.onDialogListCBData);
                                if (data.getString("cpec").equals("No"))
                                    ctt(getCon(R.id.inpcon), "cpecr", "Reason For CPE Not at Center Location", "Tap To Select", true, new JSONArray("[\"Power point not available\",\"Internal wiring not available, Customer refused for open wiring\",\"Customer don’t want CPE at Centre location\",\"Customer will improve coverage with extenders\",\"Customer using only Voice\"]"), null, R.drawable.dgbookmark, 1);
                                return null;
                            }
                        }, R.drawable.dgbolt, 1);
                    }

                    ctt(getCon(R.id.inpcon), "dpr", "DP Rehab Required", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("dpr", G.onDialogListCBData);
                            if (d0.idMap.containsKey("sne")) {
                                data.remove("sne");
                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                            }
                            if (d0.idMap.containsKey("dpno")) {
                                data.remove("dpno");
                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                            }
                            // Index 0 is the first option, "Yes". Only a Yes for DP rehab asks for
                            // Same NE as GIS, and only a No there (index 1) asks for a DP number.
                            if (G.onDialogListCBIndex == 0) {
                                ctt(getCon(R.id.inpcon), "sne", "Same NE as GIS", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        data.put("sne", G.onDialogListCBData);
                                        if (d0.idMap.containsKey("dpno")) {
                                            data.remove("dpno");
                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                        }
                                        if (G.onDialogListCBIndex == 1)
                                            cte(getCon(R.id.inpcon), "dpno", "DP Number", "", true, "str3-300", R.drawable.dbbookmark);
                                        return null;
                                    }
                                }, R.drawable.dbbill, 1);
                            }
                            return null;
                        }
                    }, R.drawable.dytype, null);
                    if (data.has("lat")) {
                        Location pcl = new Location("t");
                        pcl.setLatitude(data.getDouble("lat"));
                        pcl.setLongitude(data.getDouble("lng"));
                        // A record location within 50 metres of the current fix presets loc to
                        // Yes, otherwise to No. A record with lat must also have lng.
                        if (G.currentLocation.distanceTo(pcl) < 50) {
                            data.put("loc", "Yes");
                        } else {
                            data.put("loc", "No");
                        }
                    }
                    ctt(getCon(R.id.inpcon), "loc", "Resolved At Customer Location", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, null);

                } if (d0.cind == 1) {
                    // The target bins come from binMapObject under the current bink. Forwarding
                    // reasons are the entries of binMovementReasons whose "to" equals the chosen
                    // bin.
                    JSONArray bb = binMapObject.get(bink);
                    ctt(getCon(R.id.inpcon), "toBin", "Forwarding To Bin", "", true, bb, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("toBin", G.onDialogListCBData);
                            JSONArray freason = new JSONArray();
                            for (int i = 0; i < opts.get("binMovementReasons").length(); i++) {
                                if (opts.get("binMovementReasons").getJSONObject(i).getString("to").equals(G.onDialogListCBData))
                                    freason.put(opts.get("binMovementReasons").getJSONObject(i).getString("reason"));
                            }
                            LinearLayout fcon = (LinearLayout) gi(R.id.finpcon);
                            fcon.setVisibility(View.VISIBLE);
                            data.remove("freason");
                            if (fcon.getChildCount() > 0)
                                fcon.removeAllViews();

                            ctt(fcon, "freason", "Forwarding Reason", "", true, freason, null, R.drawable.dytype, 1);
                            // Some target bins need one extra field: Onsite for the two NOC bins,
                            // a cut section for OSP, and a TT entry for MO.
                            if(G.onDialogListCBData.equals("DSLNOC") || G.onDialogListCBData.equals("SwitchNOC"))
                                ctt(fcon, "oflag", "Onsite", "Tap to Select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, null);
                            if(G.onDialogListCBData.equals("OSP"))
                                ctt(fcon, "ccs", "Copper Cable Cut Section", "Tap to Select", true, new JSONArray("[\"MDF-Pillar\",\"Pillar-SP\",\"SP-DP\",\"MDF-SP\",\"MDF-DP\",\"DP-PDP\",\"Pillar-DP\",\"PDP to PDP\"]"), null, R.drawable.dytype, null);
                            if(G.onDialogListCBData.equals("MO"))
                                cte(fcon, "tt", "TT", "", true, null, R.drawable.dytype);
                            return null;
                        }
                    }, R.drawable.dytype, 1);
                }

                // NE Changed is offered when cind is 0 outside the Wiring bin, or when cind is 1
                // in the JT bin.
                if ((d0.cind == 0 && !bink.equals("Wiring")) || (d0.cind == 1 && bink.equals("JT"))) {
                    ctt(getCon(R.id.inpcon), "nc", "NE Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            // A No is refused when the chosen FFC's first name match requires an
                            // NE change. The row is reset to Yes and nc is left as it was.
                            if(data.has("ffc") && G.onDialogListCBData.equalsIgnoreCase("No")){
                                for(int i=0;i<data.getJSONArray("ffcc").length();i++){
                                    JSONObject obj= data.getJSONArray("ffcc").getJSONObject(i);
                                    if(obj.getString("name").equalsIgnoreCase(data.getString("ffc"))){
                                        if(obj.getString("nechange").equalsIgnoreCase("yes")){
                                            ((TextView) gi(d0.idMap.get("nc"))).setText(Html.fromHtml("<b>NE Changed: </b> Yes"));
                                            ((Main) getActivity()).showDialog(R.string.error, "For selected ffc, network element cannot be changed to No", R.string.close, null);
                                            return null;
                                        }else break;
                                    }
                                }
                            }

                            data.put("nc", G.onDialogListCBData);
                            LinearLayout ncCon = (LinearLayout) gi(R.id.tinpcon);
                            if (ncCon.getChildCount() > 0)
                                ncCon.removeAllViews();
                            ncCon.setVisibility(View.VISIBLE);

                            // When cind is 0, the NE change reason and port fields are built. For
                            // any other value, a Tag Changed question replaces them.
                            if (d0.cind == 0) {
                                if (d0.idMap.containsKey("tc"))
                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("tc")).getParent());

                                ctt(ncCon, "ncr", "NE Change Reason", "", true, new JSONArray("[\"NE tag faulty\",\"NE choked\",\"Closer NE found\",\"Permission issue\",\"NE damaged\"]"), null, R.drawable.dytype, 1);
                                if (data.has("lne") && data.getString("lne").length() > 0)
                                    cte(ncCon, "lne", "Last NE:", "", true, null, R.drawable.dygear2);

                                String pts[] = new String[]{"MDF", "Pillar", "SubPillar", "DP", "PDP"};
                                for (int m = 0; m < pts.length; m++) {
                                    ctt(ncCon, "xx", pts[m], "-", true, null, null, R.drawable.dggear1, null);
                                    String pqs[] = new String[]{"InPort", "OutPort"};
                                    for (int n = 0; n < pqs.length; n++)
                                        if (!pts[m].equals("MDF") || !pqs[n].equals("InPort"))
                                            cte(ncCon, pts[m] + pqs[n], pqs[n], data.getJSONObject("td").has(pts[m]) ? data.getJSONObject("td").getJSONObject(pts[m]).getString(pqs[n]) : "", true, null, R.drawable.dygear2);
                                }
                            } else {
                                if (d0.idMap.containsKey("tc"))
                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("tc")).getParent());
                                ctt(getCon(R.id.inpcon), "tc", "Tag Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        data.put("tc", G.onDialogListCBData);
                                        LinearLayout tc = (LinearLayout) gi(R.id.tinpcon);
                                        if (tc.getChildCount() > 0)
                                            tc.removeAllViews();
                                        tc.setVisibility(View.VISIBLE);
                                        if (d0.cind == 0) {
                                            ctt(getCon(R.id.tinpcon), "tcr", "Tag Change Reason", "", true, new JSONArray("[\"Tag already in use\",\"Tag faulty\"]"), null, R.drawable.dytype, 1);
                                            String pts[] = new String[]{"MDF", "Pillar", "SubPillar", "DP", "PDP"};
                                            for (int m = 0; m < pts.length; m++) {
                                                ctt(getCon(R.id.tinpcon), "xx", pts[m], "-", true, null, null, R.drawable.dggear1, null);
                                                String pqs[] = new String[]{"InPort", "OutPort"};
                                                for (int n = 0; n < pqs.length; n++)
                                                    if (!pts[m].equals("MDF") || !pqs[n].equals("InPort"))
                                                        cte(getCon(R.id.tinpcon), pts[m] + pqs[n], pqs[n], data.getJSONObject("td").has(pts[m]) ? data.getJSONObject("td").getJSONObject(pts[m]).getString(pqs[n]) : "", true, null, R.drawable.dygear2);
                                            }
                                        }
                                        return null;
                                    }
                                }, R.drawable.dytype, 1);
                            }
                            return null;
                        }
                    }, R.drawable.dytype, 1);
                }

                // Cabling questions appear only for B2B tasks in the Wiring bin. Any earlier
                // answer is cleared first.
                if ((d0.cind == 0 || d0.cind == 1) && bink.equals("Wiring") && isB2B) {
                    data.remove("cblcng");
                    ctt(getCon(R.id.inpcon), "cblcng", "Cabling changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("cblcng", G.onDialogListCBData);
                            // Index 0 is "Yes". Any other answer removes the cable type and length
                            // rows along with their data.
                            if (G.onDialogListCBIndex == 0) {
                                ctt(getCon(R.id.inpcon), "cbltype", "Cable type", "", true, new JSONArray("[\"Cable 1\",\"Cable 2\"]"), new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        data.put("cbltype", G.onDialogListCBData);
                                        return null;
                                    }
                                }, R.drawable.dbbill, 1);
                                cte((LinearLayout) gi(R.id.inpcon), "cbllen", "Cable length", "Tap to enter", true, "num3-1000", R.drawable.dbbill);
                            } else {
                                if (d0.idMap.containsKey("cbltype")) {
                                    data.remove("cbltype");
                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("cbltype")).getParent());
                                }
                                if (d0.idMap.containsKey("cbllen")) {
                                    data.remove("cbllen");
                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("cbllen")).getParent());
                                }
                            }
                            return null;
                        }
                    }, R.drawable.dytype, null);

                }

                // Sections that apply only when cind is 0 are hidden for every other value.
                if (d0.cind != 0) {
                    sv(R.id.photocon, false, null);
                    sv(R.id.ffccon, false, null);
                    sv(R.id.cu, false, null);
                }
                // The container is cleared and ends hidden, and any forwarding reason is dropped.
                if (d0.cind != 0 && d0.cind != 1) {
                    LinearLayout ftcon = (LinearLayout) gi(R.id.tinpcon);
                    ftcon.setVisibility(View.VISIBLE);
                    data.remove("freason");
                    if (ftcon.getChildCount() > 0)
                        ftcon.removeAllViews();
                    ftcon.setVisibility(View.GONE);
                }
                if (d0.cind != 1) {
                    LinearLayout ccon = (LinearLayout) gi(R.id.cinpcon);
                    ccon.setVisibility(View.VISIBLE);
                    if (ccon.getChildCount() > 0)
                        ccon.removeAllViews();
                    ccon.setVisibility(View.GONE);
                }

                // The Delay Code row stores its choice under dr, the same key the Delay Reason row
                // below uses.
                if(d0.cind != 1 && d0.cind!=4 && !isB2B)
                    ctt(getCon(R.id.inpcon), "dr", "Delay Code", "", true, opts.get("delayCodeNames"), null, R.drawable.dytype, 1);

                if(d0.cind != 0 && d0.cind!=4 && !isB2B) {
                    ctt(getCon(R.id.inpcon), "dr", "Delay Reason", "", true, opts.get("delayReasonNames"), null, R.drawable.dytype, 1);
                    ctt(getCon(R.id.inpcon), "ert", "Expected Resolution Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // The expected resolution time must lie between now and three
                                    // days ahead, 1000L*60*60*24*3 = 259200000 ms.
                                    if (d0.calendar.getTime().getTime() < (new Date().getTime())) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt1, R.string.close, null);
                                        return null;
                                    }
                                    if (d0.calendar.getTime().getTime() > (new Date().getTime() + (1000L * 60 * 60 * 24 * 3))) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a17invaliddt2, R.string.close, null);
                                        return null;
                                    }

                                    // The chosen time is rounded down to a multiple of five
                                    // minutes, so 10:47 becomes 10:45, and seconds are cleared.
                                    // The range checks above run before this rounding, so a pick a
                                    // few minutes ahead can be stored slightly in the past. For
                                    // example, picking 10:49 at 10:47:30 stores 10:45.
                                    int mins = d0.calendar.get(Calendar.MINUTE);
                                    int remainder = mins % 5;
                                    if (remainder != 0)
                                        d0.calendar.set(Calendar.MINUTE, mins - remainder);

                                    d0.calendar.set(Calendar.SECOND, 0);

                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                                    String dtstr = sdf.format(d0.calendar.getTime());
                                    if (data.has("fromDate")) {
                                        // fromDate holds only the day part, so appending 00:00:00
                                        // AM gives midnight at the start of that day.
                                        // DateFormat.parse stops after a full match, so the text
                                        // appended to dtstr is ignored and the comparison uses the
                                        // chosen time itself. An ert earlier than that midnight is
                                        // rejected.
                                        if (df.parse(data.getString("fromDate") + " 00:00:00 AM").getTime() > df.parse("" + dtstr + " 11:59:59 PM").getTime()) {
                                            ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.a16invaliddt4, R.string.close, null);
                                            return null;
                                        }
                                    }

                                    data.put("ert", dtstr);

                                    // The row text is updated through handler, after ert is
                                    // stored.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ((TextView) gi(d0.idMap.get("ert"))).setText(Html.fromHtml("<b>Expected Resolution Time: </b>" + data.getString("ert")));
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    return null;
                                }
                            };
                            d0.showDatePicker();
                        }
                    });
                }

                if(d0.cind==3)
                    ctt(getCon(R.id.inpcon), "incompleteReason", "Incomplete Reason", "", true, opts.get("incompleteReasonNames"), null, R.drawable.dytype, 1);

                if(d0.cind==4)
                    cte((LinearLayout) gi(R.id.inpcon), "cm", "Comments", "Tap to enter", true, "str3-1000", R.drawable.dbbill);

                return null;
            }
        }, R.drawable.dylines, 1);


        gi(R.id.btnaddmaterials).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds a row numbered one past numMaterials. The first row is added with
                // 0 when the section is built.
                addMaterialInput(numMaterials + 1);
            }
        });
        addMaterialInput(0);
        sv(R.id.addmaterialscon, true, null);
    }

    /**
     * Stores the current fix in r, then saves. Without a fix, a GPS reason opens the location
     * settings and nothing is saved. For any other reason the save goes ahead, using the last
     * known location if there is one.
     */
    private void getLocation(){
        G.onLocationFound = new Callable() {
            @Override
            public Object call() throws Exception {
                r.put("lat", G.currentLocation.getLatitude());r.put("lng", G.currentLocation.getLongitude());r.put("acc", G.currentLocation.getAccuracy());
                saveApp17();
                return null;
            }
        };
        G.onNoLocationFound = new Callable() {
            @Override
            public Object call() throws Exception {
                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                    ((Main) getActivity()).showGPSSettings(true);
                } else {
                    if (G.currentLocation != null) {
                        r.put("lat", G.currentLocation.getLatitude());
                        r.put("lng", G.currentLocation.getLongitude());
                        r.put("acc", G.currentLocation.getAccuracy());
                    }
                    saveApp17();
                }
                return null;
            }
        };
        // The waiting flag is set before the location request starts, so a fix that arrives early
        // is still expected.
        isWaitingLocation = true;
        ((Main)getActivity()).getLocation();
        ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
    }

}
