package in.gida.konnect.Frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.quavelin.QUAVELIN;
import com.quavelin.dao.EDTDataModel;
import com.quavelin.dao.FTTHModel;
import com.mapbox.mapboxsdk.maps.MapboxMap;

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
import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import android.widget.ImageView;
import android.location.Location;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import androidx.annotation.RequiresApi;
import java.lang.reflect.Method;
import java.util.Calendar;
import com.quavelin.listeners.SdkCallBack;
import com.quavelin.listeners.SdkInitializeCallback;
import com.quavelin.util.ApiTag;
import java.io.FileInputStream;
import com.quavelin.dao.OpticalPowerModel;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.view.Gravity;
import com.quavelin.dao.DslidModel;

public class Details17 {


    private ViewGroup scon;


    HashMap<String,JSONArray> binMapObject = new HashMap<>();

    boolean isWaitingLocation = false;
    /**
     * This starts true, so the completion handler will try to unregister ztReceiver.
     */
    boolean ztReceiverRegistered = true;
    /**
     * The same df both writes "dt" and parses "vdt", so both rely on this pattern.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    ArrayList<String> materials=new ArrayList<>();
    int numMaterials=0;
    private int materialKey=0;
    int netId;
    int s2sSiSize;
    /**
     * The clicked view's parent must be a LinearLayout with a LinearLayout at index 1. That child
     * flips between VISIBLE and GONE. Wrong layouts are caught and only printed.
     */
    View.OnClickListener hideUnhideListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                hideKeyboard();
                LinearLayout viewGroup=(LinearLayout) v.getParent();
                LinearLayout ll=(LinearLayout)viewGroup.getChildAt(1);
                ll.setVisibility(ll.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener edtFieldError=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final JSONObject edtobj= new JSONObject();
            final JSONObject edtValue= (v.getTag()!=null)?edtobj.optJSONObject(v.getTag().toString()):null;
            // The space check comes before the comma check, so a tag holding both is treated as a
            // retest. For tag "x abc" the retest key is "abc".
            if(v.getTag()!=null&&v.getTag().toString().contains(" ")){
                final String retestKey=v.getTag().toString().split(" ")[1];
                // G.onDialogPositiveCB is one shared slot, so it must be assigned before the
                // confirm dialog below is shown. Any later assignment replaces it.
                G.onDialogPositiveCB= new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        try {
                            // r is the request object handed in by the constructor. Keys put here
                            // stay in it for any later request built from the same object.
                            r.put("fun","app17EDT");
                            r.put("si", data.getString("dsl"));
                            // df prints a 12-hour time with an AM/PM marker. Locale.ENGLISH keeps
                            // month names and the marker in English whatever the device locale.
                            r.put("dt", df.format(new Date()));
                            r.put("taskId", data.getString("id"));
                            r.put("retestKey", retestKey);
                            NetworkHandler handler = new NetworkHandler();
                            handler.execute(r, new NetworkCallback() {
                                @Override
                                public void onComplete(String response){
                                    ((Main)getActivity()).dismissDialog();
                                    int icon=R.string.close;
                                    if(response==null){
                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,icon,null);
                                    }
                                    else if(response.equals("fail")){
                                        ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,icon,null);
                                        try {
                                            // edtCount counts "fail" responses and starts at 1
                                            // when absent. From the third failure on, the EDT row
                                            // shows Pending and the pending dialog is added.
                                            data.put("edtCount",data.has("edtCount")?(1+data.getInt("edtCount")):1);
                                            if(data.getInt("edtCount")>=3){
                                                TextView zt=(TextView) gi(d0.idMap.get("edts"));
                                                zt.setText(Html.fromHtml("<b>EDT: </b>Pending"));
                                                ((Main)getActivity()).showDialog(R.string.error,R.string.a17pendingDHP,icon,null);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if(response.equals("invalid")){
                                        ((Main)getActivity()).showDialog(R.string.error,R.string.hcmismatch,icon,null);
                                    }
                                    else{//if json
                                        // The view changes go through handler.post. The Saved
                                        // dialog below is shown even when the response fails to
                                        // parse as JSON.
                                        Details17.this.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject edtObj=new JSONObject(response);
                                                    // The flag key is "retest" plus the key. For key
                                                    // "abc" it is "retestabc".
                                                    edtObj.put("retest"+retestKey,true);
                                                    scon.setVisibility(View.VISIBLE);
                                                    showEDTFields(scon,edtObj);
                                                }
                                                catch (Exception e){/*Left empty intentionally*/}

                                            }
                                        });
                                        ((Main)getActivity()).showDialog(R.string.saved,R.string.savedmsg,icon,null);
                                    }

                                }

                            });
                            ((Main)getActivity()).showDialog(R.string.downloading,R.string.downloadingmsg,null,null);
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.confirm,"Resolved?", R.string.confirm, R.string.cancel);
            }
            else if(v.getTag()!=null&&v.getTag().toString().contains(",")){
                // For tag "x,bin2" the target bin is "bin2". Only the second comma-separated token
                // is used.
                final String toBin=v.getTag().toString().split(",")[1];
                G.onDialogPositiveCB= new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        r.put("action","Forward");
                        r.put("toBin",toBin);
                        r.put("binForwardingReason","Recommended by EDT workflow");
                        // Both location outcomes end in saveApp17(), except when the reason is
                        // "GPS". In that case only the GPS settings are opened and nothing is
                        // saved.
                        G.onLocationFound= new Callable() {
                            @Override
                            public Object call() throws Exception {
                                r.put("lat", G.currentLocation.getLatitude());
                                r.put("lng", G.currentLocation.getLongitude());
                                r.put("acc", G.currentLocation.getAccuracy());
                                saveApp17();
                                return null;
                            }
                        };
                        G.onNoLocationFound= new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                    ((Main)getActivity()).showGPSSettings(true);
                                    return null;
                                }
                                // Without a fix, the save still goes ahead, just without lat, lng
                                // and acc.
                                if (G.currentLocation != null) {
                                    r.put("lat", G.currentLocation.getLatitude());
                                    r.put("lng", G.currentLocation.getLongitude());
                                    r.put("acc", G.currentLocation.getAccuracy());
                                }
                                saveApp17();
                                return null;
                            }
                        };
                        // isWaitingLocation is set before getLocation() so that the request is
                        // flagged as pending.
                        isWaitingLocation = true;
                        ((Main)getActivity()).getLocation();
                        ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.confirm,"EDT workflow recommends for this task  to be forwarded to "+toBin+" bin." +
                        "Continue?", R.string.confirm, R.string.cancel);
            }
            else{
                // Reached when the tag is null or has neither separator. v must be a
                // RelativeLayout whose first child is a TextView, and these casts are not caught
                // here.
                final RelativeLayout l=(RelativeLayout) v;
                final TextView textView=(TextView)l.getChildAt(0);
                String text=textView.getText().toString();
                // Only the text up to the first colon is kept, with no space added. "EDT: Failed"
                // becomes "EDT:Resolved". Text without a colon keeps all of it, plus ":".
                final String prefix=text.split(":")[0]+":";
                G.onDialogPositiveCB= new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        textView.setText(prefix+"Resolved");
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.confirm,"Resolved?", R.string.confirm, R.string.cancel);
            }
        }
    };

    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // vdt must match df's pattern, or parse throws and the empty catch below ends the
                // click with no dialog at all. Reject is allowed only while vdt is at least 30
                // minutes ahead: 30 * 60 * 1000 = 1,800,000 ms. A vdt already past gives a
                // negative diff, so it is blocked too.
                Date vdt = df.parse(data.getString("vdt"));
                long diff = vdt.getTime() - new Date().getTime();
                if (diff < 30 * 60 * 1000) {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.rejerr, R.string.close, null);
                    return;
                }
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {

                        // The reason list is shown 100 ms after the confirmation instead of
                        // directly inside the callback.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                G.onDialogListCB =
                                        new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                // G.onDialogListCBData holds the reason picked from
                                                // the list dialog below.
                                                r.put("rejectReason", G.onDialogListCBData);
                                                r.put("action", "Reject");
                                                G.onLocationFound = new Callable() {
                                                    @Override
                                                    public Object call() throws Exception {

                                                        r.put("lat", G.currentLocation.getLatitude());
                                                        r.put("lng", G.currentLocation.getLongitude());
                                                        r.put("acc", G.currentLocation.getAccuracy());

                                                        saveApp17();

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
                                                        saveApp17();
                                                        return null;
                                                    }
                                                };
                                                isWaitingLocation = true;
                                                ((Main) getActivity()).getLocation();

                                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                                return null;
                                            }
                                        };

                                ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, "[" +
                                        "\"Need to Leave the field due to some urgency\"" +
                                        "," +
                                        "\"Required tools not available\"" +
                                        "," +
                                        "\"Delay in resolution of existing task\"" +
                                        "," +
                                        "\"On Weekly off/Leave\"" +
                                        "," +
                                        "\"SR belong to different address/RSU\"" +
                                        "]", R.string.app8noreceiverreason);
                            }
                        }, 100);
                        return null;
                    }
                };
                ((Main) getActivity()).showDialog(R.string.confirm, R.string.confirmreject, R.string.confirm, R.string.cancel);
            } catch (Exception e) {

            }
        }
    };

    JSONObject edtObj;
    boolean accepted = false;
    boolean onsite = false;
    String bink;
    QUAVELIN quavelin;
    Details d0;
    public JSONObject data;
    HashMap<String,JSONArray> opts;
    Handler handler;
    JSONObject r;
    boolean isB2B=false;
    EDTDataModel.Data edtDataCopy;
    FTTHModel.Data edtDataCopy2;
    MapboxMap map;

    private BroadcastReceiver ztReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Only "in.gida.zerotouchkonnect" broadcasts are handled. kdata must be a JSON string,
                // and its id must equal this task's id. Any parse or lookup error is swallowed.
                if (action != null && action.equals("in.gida.zerotouchkonnect")) {
                    JSONObject kdata = new JSONObject(
                            intent.getStringExtra("kdata"));
                    if (kdata.getString("id").equals(
                            data.getString("id"))) {
                        // The row turns Complete only once kdata carries a "complete" key. The
                        // receiver is then unregistered if the flag says it is registered.
                        if (kdata.has("complete")){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TextView tv = (TextView) gi(R.id.zt);
                                        tv.setText(Html.fromHtml("<b>Zerotouch: </b>Complete"));
                                        if (ztReceiverRegistered) {
                                            getActivity().unregisterReceiver(ztReceiver);
                                        }
                                    }catch (Exception e){/*Left empty intentionally*/}
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    String wifiSSID="\"FieldDHP\"";
    String wifiPassword="YOUR_WIFI_PASSWORD";
    boolean waitingForWifiEnable=false;
    boolean waitingForWifi=false;
    boolean scanWaiting=false;
    boolean scanComplete=false;
    boolean configWrite=false;
    boolean isWifiReceiver=false;
    boolean edtClicked=false;

    final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Every connectivity broadcast reaches this receiver. It acts only while a Wi-Fi join
            // is being awaited.
            if(!waitingForWifi){
                return;
            }

            (new Thread(new Runnable() {
                public void run() {
                    NetworkInfo info = intent
                            .getParcelableExtra("networkInfo");

                    if (info != null) {
                        if (info.isConnected()) {
                            Log.e("RLOG","run: wifiReceiver "+getActivity());
                            WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if(!wifiMgr.isWifiEnabled()){
                                return;
                            }
                            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                            String name = wifiInfo.getSSID();
                            // WifiInfo.getSSID() returns the name in double quotes when it can be
                            // decoded, which is why wifiSSID is stored quoted. The connection is
                            // also accepted when the SSID is null or when waitingForWifiEnable is
                            // set. In those cases any connected network counts.
                            if(waitingForWifiEnable || name == null || name.equals(wifiSSID)){
                                waitingForWifi=false;
                                initQuaveLin();
                                scanWaiting=false;
                                scanComplete=true;
                                // Connecting counts as finishing the scan step, so late scan
                                // broadcasts are ignored.
                                configWrite=false;
                            }

                        }
                    }
                }
            })).start();
        }
    };

    final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scan results arriving when no scan was requested are ignored.
            if(!scanWaiting){
                return;
            }
            WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(!wifiMgr.isWifiEnabled()){
                return;
            }
            final List<ScanResult> mScanResults = wifiMgr.getScanResults();
            for(int i=0;i<mScanResults.size();i++){
                String scanResult=mScanResults.get(i).SSID;
                // ScanResult.SSID has no surrounding quotes but wifiSSID does, so both the raw and
                // the quoted form are compared. The first match stops the loop and starts
                // initDHP().
                if(wifiSSID.equals(scanResult)||wifiSSID.equals("\""+scanResult+"\"")){
                    scanWaiting=false;
                    scanComplete=true;
                    initDHP();
                    return;
                }
            }
            // No scan entry matched. The receiver still marks the scan finished so a later
            // broadcast is ignored, then reports the error.
            scanComplete=true;
            scanWaiting=false;
            showWifiScanError();
        }
    };

    Callable onRCSelected=new Callable() {
        @Override
        public Object call() throws Exception {
            return null;
        }
    };
    /**
     * init() runs last, after every value passed in has been stored.
     */
    public Details17(Details d0, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject r){
        this.d0=d0;
        this.data=data;
        this.opts=opts;
        this.handler=handler;
        this.r=r;
        init();
    }

    // creates a selectable text row
    final RelativeLayout ctt(ViewGroup scon, String laFieldName, String label, String tag, boolean required, JSONArray values, Callable onClick, int viewid, Integer textColor){
        return d0.ctt(scon,laFieldName,label,tag,required,values,onClick,viewid,textColor);
    }

    // sets up a selectable text row
    private void stt(int id, View laFieldCont, String laFieldName, String label, String tag, boolean required, String value,Callable onClick){
        d0.stt(id,laFieldCont,laFieldName,label,tag,required,value,onClick);
    }

    // creates an input row
    final RelativeLayout cte(LinearLayout lfcont, String text, String label, String tag, boolean required, String requiredMsg, int viewid){
        return d0.cte(lfcont, text, label, tag, required, requiredMsg,viewid);
    }

    // sets up an input row
    private void ste(int viewid, View laFieldCont, String laFieldName, String label, String tag, boolean required, String value){
        d0.ste(viewid,laFieldCont,laFieldName,label,tag,required,value);
    }

    final View gi(int resId){
        return d0.gi(resId);
    }

    private void hideKeyboard(){
        d0.hideKeyboard();
    }

    // sets the visibility of a view
    private void sv(int viewId, boolean vis, View parent){
        d0.sv(viewId,vis,parent);
    }

    private int getViewId(){
        return d0.getViewId();
    }

    private boolean getValue(int viewId, boolean defaultVal, boolean filter){
        return d0.getValue(viewId,defaultVal,filter);
    }

    final AppCompatActivity getActivity(){
        return (AppCompatActivity) d0.getActivity();
    }

    private View getView(){
        return d0.getView();
    }

    private void getGMDirections(){
        d0.getGMDirections();
    }

    public void callNumber(String number){
        d0.callNumber(number);
    }

    public void sendSMS(String number, String message){
        d0.sendSMS(number,message);
    }

    public JSONObject checkCallLog(String number){
        return d0.checkCallLog(number);
    }

    public void showDatePicker(){
        d0.showDatePicker();
    }

    public void showTimePicker(){
        d0.showTimePicker();
    }

    public void initCameraCB(){
        d0.initCameraCB();
    }

    private boolean savePhotos(){return d0.savePhotos();}

    private Resources getResources(){
        return d0.getResources();
    }

    private void startActivity(Intent intent){
        d0.startActivity(intent);
    }


    private void init() {
        try {
            isB2B = data.has("isB2B");
            bink = data.getString("bin").replaceAll("(?i)(pending|with|\\s)", "");
            initQuaveLin();
            if(!isB2B) {
                binMapObject.put("FR", new JSONArray("[\"JT\",\"OSP\",\"Wiring\",\"DSLNOC\",\"SwitchNOC\",\"MO\",\"Huawei\"]"));
                binMapObject.put("JT", new JSONArray("[\"FR\",\"OSP\",\"Wiring\",\"DSLNOC\",\"SwitchNOC\",\"MO\",\"Huawei\"]"));
                binMapObject.put("Wiring", new JSONArray("[\"JT\",\"OSP\",\"FR\",\"DSLNOC\",\"SwitchNOC\",\"MO\",\"Huawei\"]"));
                boolean hasExemptCircle = false;
                if (data.has("exemptCircles"))
                    for (int i = 0; i < data.getJSONArray("exemptCircles").length(); i++)
                        if (data.getJSONArray("exemptCircles").getInt(i) == data.getInt("tmcinid")) {
                            hasExemptCircle = true;
                            break;
                        }
                if (!hasExemptCircle) {
                    binMapObject.get("FR").put("ORT");
                    binMapObject.get("JT").put("ORT");
                    binMapObject.get("Wiring").put("ORT");
                }
                // pro tasks get a reduced bin list
                if (data.has("isPro")) {
                    binMapObject.put("FR", new JSONArray("[\"JT\",\"OSP\",\"Wiring\",\"DSLNOC\"]"));
                    binMapObject.put("JT", new JSONArray("[\"FR\",\"OSP\",\"Wiring\",\"DSLNOC\"]"));
                    binMapObject.put("Wiring", new JSONArray("[\"JT\",\"OSP\",\"FR\",\"DSLNOC\"]"));
                }
            } else {
                binMapObject.put("JT", new JSONArray("[\"B2B\",\"OSP\",\"Wiring\"]"));
                binMapObject.put("Wiring", new JSONArray("[\"JT\",\"B2B\"]"));
            }

            edtObj = new JSONObject("{\"ntms\":[{\"n\":\"Enable TR 069 option in CPE\"},{\"n\":\"Perform Zerotouch to make CPE TMS compatible\"}],\"dsl\":[{\"n\":\"Check Power in the cpe\"},{\"n\":\"CPE is power up but no dsl link, Check Outage Status\"},{\"n\":\"If No massoutage & Still No Link, check with test cpe\"}],\"mo\":[{\"k\":\"Mass_Outage_remarks\"},{\"n\":\"Inform customer about expected restoration time\"}],\"profile\":[{\"n\":\"Forward to DSL NOC for correction\",\"f\":\"DSLNOC\"}],\"bridgetap\":[{\"n\":\"Remove the RJ11 at main rossette & Run the Test\",\"retestKey\":\"bridgetap\"},{\"n\":\"OK\",\"iteration\":2},{\"n\":\"Issue in drop wire, Forward task to Wireman\",\"iteration\":2,\"f\":\"Wiring\"}],\"cuOpen\":[{\"retestKey\":\"length\"},{\"n\":\"Issue in customer wiring post main rossette\",\"f\":\"Wiring\",\"iteration\":2},{\"n\":\"Issue in dropwire, forward task for re-wiring\",\"f\":\"Wiring\",\"iteration\":3}],\"cuShort\":[{\"n\":\"Remove RJ11 at main rossett & Run the test\",\"retestKey\":\"copper\"},{\"n\":\"Reach at DP, Dejumper Dropwire & Re-run test\",\"retestKey\":\"copper\",\"iteration\":2},{\"n\":\"Issue in Outside Network\",\"f\":\"JT\",\"iteration\":3}],\"lowIR\":[{\"n\":\"Connect instrument at main rossett & Run the test\",\"retestKey\":\"copper\"},{\"n\":\"Reach at DP, Dejumper Dropwire & Re-run test\",\"retestKey\":\"copper\",\"iteration\":2},{\"n\":\"Issue in Outside Network\",\"f\":\"JT\",\"iteration\":3}],\"noIssueInCopper\":[{\"n\":\"No issue in Copper, forward to Wiring\",\"f\":\"Wiring\",\"iteration\":2},{\"n\":\"Issue in drop wire, sent for rewriring\",\"iteration\":3}],\"mdf\":[{\"n\":\"Forward Task to JT for correction at MDF\",\"f\":\"JT\"}],\"snr\":[{\"n\":\"Connect the CPE at main rossette & Re-run the Test\",\"retestKey\":\"snr_data\"},{\"n\":\"If SNR is OK, Check RJ11 & Splitter\",\"iteration\":2},{\"n\":\"Check the SNR with Test CPE\",\"iteration\":2}],\"opticalpower\":[{\"n\":\"Clear bend from drop fiber & patch cord and retest\",\"retestKey\":\"opticalpower\"},{\"n\":\"Clean Patch cord & drop fiber connector, Reconnect and retest\",\"retestKey\":\"opticalpower\",\"iteration\":2},{\"n\":\"Check Optical power at drop fiber with Power meter if OK - Change patch cord, reconnect and retest\",\"iteration\":3},{\"n\":\"Check Optical power at out port of FAT/OTB with power meter If NOT OK-Coordinate with O&M for Rectification. +\\n>If OK, Clean Connector at FAT/OTB reconnect and check optical power at customer end.\\n> If still NOT OK at customer end, change connector at FAT/OTB and check with power meter, Reconnect and Retest in APP\",\"iteration\":4},{\"n\":\"Move task to Wiring bin\",\"f\":\"Wiring\",\"iteration\":5}],\"data\":[{\"n\":\"Connect the CPE at main rossette & Re-run the Test\",\"retestKey\":\"snr_data\"},{\"n\":\"Check RJ11 & Splitter\",\"iteration\":2},{\"n\":\"Check the Data Rate with Test CPE\",\"iteration\":2}],\"adslModulation\":[{\"n\":\"Correct the Modulation Setting in CPE as 'Auto'. If It is already Auto Mode, Check for Copper issues\"}],\"vdslModulation\":[{\"n\":\"If CPE(For Ex. Zyxel)does not support Vector VDSL, replace the CPE\"},{\"n\":\"If CPE supports Vector VDSL, but line sync on VDSL, Get the profile on MSAN Port checked by NOC\"}],\"cpe\":[{\"n\":\"Upgrade the Firmware of the CPE with recommended Firmware\"}],\"resync\":[{\"n\":\"Need to check and correct Copper issue if exist\"},{\"n\":\"Update Firmware with recommended Firmware\"},{\"n\":\"Check Power Adaptor in the Power Socket, It should not Loose\"},{\"n\":\"Check if Power Adaptor of correct power rating is connected\"},{\"n\":\"If none of the above reason exist, replace the CPE\\\"\"}],\"vta\":[{\"n\":\"Quota will be replenish on Bill Cycle Date\"}],\"cuGround\":[{\"n\":\"Connect Instrument at main Rossette & Run the test\",\"retestKey\":\"copper\"},{\"n\":\"Dejumper Dropwire at DP, connect Instrument & Re-Run the Test\",\"retestKey\":\"copper\",\"iteration\":2},{\"n\":\"Issue in outside network, sent to JT\",\"f\":\"JT\"}],\"ok\":[{\"n\":\"Power Recycle the CPE\"},{\"n\":\"Connect through LAN & Run Speed Test, Download Speed coming as per plan\"},{\"n\":\"Check Numbers of Users currently connected and Educate customer that Speed will devide among the users\"},{\"n\":\"Check wireless range in customer premises through Xirrus\"},{\"n\":\"Educate customer to change wireless password regularly to avoid misuse\"},{\"n\":\"Educate customer to Reboot the CPE Power, if ON for more than 48hrs\"},{\"n\":\"Educate customer to deploy CPE Adaptor on UPS to safegaurd CPE from Power fluctuation\"},{\"n\":\"Educate Customer to check his Data usage through \\\"My Airtel\\\" App\"}],\"cpo\":[{\"n\":\"Check drop wire, If OK send to JT to check connectivity from MDF to last NE\"},{\"n\":\"Check drop wire, If Not OK send to wiring engineer for wiring\"}],\"pb\":[{\"n\":\"Put ON phone instrument\"}]}");
            accepted = data.has("binAccept"+ bink +"Dt");
            onsite = data.has("binOnsite"+ bink +"Dt");

            int ll;
            JSONObject obj;

            // set up a15FR
            JSONArray joarr = new JSONArray(), arr = new JSONArray();
            try {
                JSONArray a15FR = new JSONArray();
                for (int i = 0; i < G.user.app17FR.length(); i++) {
                    obj = G.user.app17FR.getJSONObject(i);
                    if (obj.getString("from").equals(bink))
                        a15FR.put(obj);
                }
                ll = a15FR.length();
                for (int i = 0; i < ll; i++) {
                    arr.put(a15FR.getJSONObject(i).getString("reason"));
                    joarr.put(a15FR.get(i));
                }

                opts.put("binMovementReasons", joarr);
                opts.put("binMovementReasonNames", arr);
                // set up a15DR
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15DR = new JSONArray();
                for (int i = 0; i < G.user.app17DR.length(); i++) {
                    obj = G.user.app17DR.getJSONObject(i);
                    if (obj.getString("bins").contains(bink))
                        a15DR.put(obj);
                }
                ll = a15DR.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15DR.getJSONObject(i).getString("reason"));
                    joarr.put(a15DR.get(i));
                }
                opts.put("delayReasons", joarr);
                opts.put("delayReasonNames", arr);

                // set up a15DC
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15DC = new JSONArray();

                for (int i = 0; i < G.user.app17DC.length(); i++) {
                    obj = G.user.app17DC.getJSONObject(i);
                    if (obj.getString("bins").contains(bink))
                        a15DC.put(obj);
                }
                ll = a15DC.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15DC.getJSONObject(i).getString("reason"));
                    joarr.put(a15DC.get(i));
                }

                opts.put("delayCodes", joarr);
                opts.put("delayCodeNames", arr);

                // set up a15IR
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15IR = new JSONArray();

                for (int i = 0; i < G.user.app17IR.length(); i++) {
                    obj = G.user.app17IR.getJSONObject(i);
                    if (obj.getString("bins").contains(bink))
                        a15IR.put(obj);
                }
                ll = a15IR.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15IR.getJSONObject(i).getString("reason"));
                    joarr.put(a15IR.get(i));
                }

                opts.put("incompleteReasons", joarr);
                opts.put("incompleteReasonNames", arr);

                // set up a15RRC
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15RRC = new JSONArray();

                for (int i = 0; i < G.user.app17RRC.length(); i++) {
                    obj = G.user.app17RRC.getJSONObject(i);
                    if (obj.getString("bins").contains(bink))
                        a15RRC.put(obj);
                }
                ll = a15RRC.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15RRC.getJSONObject(i).getString("reason"));
                    joarr.put(a15RRC.get(i));
                }

                opts.put("rrc", joarr);
                arr.put("Other");
                opts.put("rrcNames", arr);

                // set up a15NHCR
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15NHCR = new JSONArray();

                for (int i = 0; i < G.user.app17NHCR.length(); i++)
                    a15NHCR.put(G.user.app17NHCR.getJSONObject(i));
                ll = a15NHCR.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15NHCR.getJSONObject(i).getString("reason"));
                    joarr.put(a15NHCR.get(i));
                }

                opts.put("nhcr", joarr);
                opts.put("nhcrNames", arr);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            opts.put("outcome", new JSONArray("[\"Resolved\",\"Forward\",\"Mark Delayed\",\"Incomplete\",\"Comments\"]"));
            if (data.has("isPro"))
                opts.put("outcome", new JSONArray("[\"Resolved\",\"Forward\"]"));
            LinearLayout con, scon;
            con = (LinearLayout) gi(R.id.contactinfo);
            addCallBtn(ctt(con, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null), "mob");
            if (data.has("amob"))
                addCallBtn(ctt(con, "", "Alternate Number", " - ", true, null, null, R.drawable.dgphone, null), "amob");

            con = (LinearLayout) gi(R.id.generalinfo);
            ctt(con, "sr", "SR Number", " - ", false, null, null, R.drawable.dbbookmark, null);
            if (data.has("sla"))
                ctt(con, "sla", "SLA Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("slad"))
                ctt(con, "slad", "SLA Duration(Hours)", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("aon"))
                ctt(con, "aon", "AON", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("rct"))
                ctt(con, "rct", "Reschedule Count", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("ct"))
                ctt(con, "ct", "Case Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("prType"))
                ctt(con, "prType", "Product Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("product"))
                ctt(con, "product", "Product", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("pt"))
                ctt(con, "pt", "Problem Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("pst"))
                ctt(con, "pst", "Problem Sub Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("psst"))
                ctt(con, "psst", "Problem Sub Sub Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("custissue"))
                ctt(con, "custissue", "Customer issue", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("custsubissue"))
                ctt(con, "custsubissue", "Customer sub sub type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tmcin"))
                ctt(con, "tmcin", "Circle", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tmCity"))
                ctt(con, "tmCity", "City", " - ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("srs"))
                ctt(con, "srs", "SR Status", "- ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("srsrc"))
                ctt(con, "srsrc", "SR Source", " - ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("tech"))
                ctt(con, "tech", "Technology", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("mb"))
                ctt(con, "mb", "Maximum Bandwidth", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("insd"))
                ctt(con, "insd", "Installation Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("si"))
                ctt(con, "si", "SI Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("csi"))
                ctt(con, "csi", "Corresponding SI Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("crmst"))
                ctt(con, "crmst", "CRM Status", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cmps"))
                ctt(con, "cmps", "Complaint Summary", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cafn"))
                ctt(con, "cafn", "CAF Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("acn"))
                ctt(con, "acn", "Account Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("ast"))
                ctt(con, "ast", "Appointment Start Time", " - ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("binAllocated"+ bink +"Dt"))
                ctt(con, "binAllocated"+ bink +"Dt", "Allocated Time", " - ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("aet"))
                ctt(con, "aet", "Appointment End Time", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cz"))
                ctt(con, "cz", "Zone", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("idt"))
                ctt(con, "idt", "Installation Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("segment"))
                ctt(con, "segment", "Segment", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tpl"))
                ctt(con, "tpl", "Tariff Plan", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("ph"))
                ctt(con, "ph", "Plan History", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("pcdt"))
                ctt(con, "pcdt", "Plan Changed Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("rid"))
                ctt(con, "rid", "RSU Identifier", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("rte"))
                ctt(con, "rte", "RSU Technology", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cct"))
                ctt(con, "cct", "Customer Category", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cut"))
                ctt(con, "cut", "Customer Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("sip"))
                ctt(con, "sip", "Static IP Customer", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("bw"))
                ctt(con, "bw", "Bandwidth", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("mom"))
                ctt(con, "mom", "Modem Make", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("momd"))
                ctt(con, "momd", "Modem Model", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("mos"))
                ctt(con, "mos", "Modem Serial", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cnd"))
                ctt(con, "cnd", "Centrex Detail", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("ae"))
                ctt(con, "ae", "Alternate Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("orm"))
                ctt(con, "orm", "Order Milestone", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tcd"))
                ctt(con, "tcd", "Technology Change Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("cva"))
                ctt(con, "cva", "Customer VAS", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("cva"))
                ctt(con, "cva", "Customer VAS", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("b2bfr"))
                ctt(con, "b2bfr", "B2B forwarding reason", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("fatboxno"))
                ctt(con, "fatboxno", "FAT box number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("fatboxport"))
                ctt(con, "fatboxport", "FAT box port", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("otbno"))
                ctt(con, "otbno", "OTB number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("otbport"))
                ctt(con, "otbport", "OTB port", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("muxname"))
                ctt(con, "muxname", "MUX name", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("muxport"))
                ctt(con, "muxport", "MUX port", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("cenname"))
                ctt(con, "cenname", "CEN name", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("cenport"))
                ctt(con, "cenport", "CEN port", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("lmt"))
                ctt(con, "lmt", "Last mile type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("accessconf"))
                ctt(con, "accessconf", "Access confirmed", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("availTime"))
                ctt(con, "availTime", "Availability Timings", " - ", false, null, null, R.drawable.dbmeasure1, null);

            ctt(con, "status", "Status", " - ", false, null, null, R.drawable.dbstart, null);

            if (data.has("ch")) {
                ctt(con = (LinearLayout) gi(R.id.customerhistory), G.randomStr(10), "Customer History", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                con = getCon(R.id.customerhistory);
                con.setVisibility(View.GONE);
                arr = data.getJSONArray("ch");
                for (int i = 0; i < arr.length(); i++) {
                    scon = getScon(con);
                    obj = arr.getJSONObject(i);
                    String[] keys = new String[]{"sr", "pt", "e", "dt", "ffc", "rc", "rdt"};
                    String[] names = new String[]{"SR Number", "Problem Type", "Resolver", "SR Date", "FFC", "RC", "Resolved Date"};
                    for (int j = 0; j < keys.length; j++) {
                        if (obj.has(keys[j]))
                            ctt(scon, "xx", names[j], obj.getString(keys[j]), true, null, null, R.drawable.dygear2, null);
                    }
                }
            } else
                getCon(R.id.customerhistory).setVisibility(View.GONE);

            if (data.has("td")) {
                ctt(con = (LinearLayout) gi(R.id.tagdetails), G.randomStr(10), "Tag Details", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                con = getCon(R.id.tagdetails);
                con.setVisibility(View.GONE);
                String[] keys, idkeys;
                keys = new String[]{"MDF", "Pillar", "SubPillar", "PrimarySplitter", "SecondarySplitter", "DP", "PDP", "FATBox", "OTB"};
                for (int i = 0; i < keys.length; i++)
                    if (data.getJSONObject("td").has(keys[i])) {
                        scon = getScon(con);
                        ctt(scon, "xx", keys[i], "-", true, null, null, R.drawable.dggear1, null);
                        idkeys = new String[]{"Name", "InPort", "OutPort", "Location"};
                        for (int j = 0; j < idkeys.length; j++) {
                            if (data.getJSONObject("td").has(keys[i]) && data.getJSONObject("td").getJSONObject(keys[i]).has(idkeys[j]))
                                ctt(scon, "xx", idkeys[j], data.getJSONObject("td").getJSONObject(keys[i]).getString(idkeys[j]), true, null, null, R.drawable.dygear2, null);
                        }
                    }
            }

            if (data.has("proactiveData")) {
                sv(R.id.procon, true, null);
                ctt(con = (LinearLayout) gi(R.id.procon), G.randomStr(10), "Proactive TT Data", " ", true, null, null, R.drawable.dghome, null);
                con = getCon(R.id.procon);
                Iterator<String> iter = data.getJSONObject("proactiveData").keys();
                String keyStr;
                while (iter.hasNext()) {
                    keyStr = iter.next();
                    ctt(con, "xx", keyStr, data.getJSONObject("proactiveData").getString(keyStr), true, null, null, R.drawable.dygear2, null);
                }
            }

            if (data.has("crmco")) {
                ctt(con = (LinearLayout) gi(R.id.crmcomments), G.randomStr(10), "CRM Comments", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                con = getCon(R.id.crmcomments);
                con.setVisibility(View.GONE);
                for (int i = 0; i < data.getJSONArray("crmco").length(); i++) {
                    scon = getScon(con);
                    ctt(scon, "xx", "Date", data.getJSONArray("crmco").getJSONObject(i).getString("dt"), true, null, null, R.drawable.dygear2, null);
                    ctt(scon, "xx", "Date", data.getJSONArray("crmco").getJSONObject(i).getString("comments"), true, null, null, R.drawable.dygear2, null);
                }
            }

            if (data.has("la")) {
                ctt(con = (LinearLayout) gi(R.id.ladetails), G.randomStr(10), "Forwarded", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                con = getCon(R.id.ladetails);
                con.setVisibility(View.GONE);
                scon = getScon(con);
                if (data.getJSONObject("la").has("fromBin"))
                    ctt(scon, "xx", "From", data.getJSONObject("la").getString("fromBin"), true, null, null, R.drawable.dbbill, null);
                if (data.getJSONObject("la").has("dt"))
                    ctt(scon, "xx", "On", data.getJSONObject("la").getString("dt"), true, null, null, R.drawable.dbbill, null);
                if (data.getJSONObject("la").has("binForwardingReason"))
                    ctt(scon, "xx", "Reason", data.getJSONObject("la").getString("binForwardingReason"), true, null, null, R.drawable.dbbill, null);
                if (data.getJSONObject("la").has("remarks"))
                    ctt(scon, "xx", "Remarks", data.getJSONObject("la").getString("remarks"), true, null, null, R.drawable.dbbill, null);
                if (data.getJSONObject("la").has("byName"))
                    ctt(scon, "xx", "By", data.getJSONObject("la").getString("byName"), true, null, null, R.drawable.dbbill, null);
            }

            if (!d0.mapView.isDestroyed())
                d0.mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(MapboxMap rmap) {
                        d0.map = map = rmap;
                        if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Activate with options
                            LocationComponentOptions locationComponentOptions =
                                    LocationComponentOptions.builder(getActivity())
                                            .trackingGesturesManagement(true)
                                            .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                            .build();
                            LocationComponent locationComponent = map.getLocationComponent();
                            locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                            locationComponent.setLocationComponentEnabled(true);

                            if (data.has("lat"))
                                try {
                                    LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(data.getString("sn"));
                                    map.addMarker(markerOptions);
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15D);
                                    map.animateCamera(cameraUpdate);
                                    d0.mapView.onResume();
                                } catch (Exception e) {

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
                                public void onMapLongClick(@NonNull LatLng point) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, d0.route);
                                }
                            });

                            if (G.currentLocation != null)
                                getGMDirections();
                            else {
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

            stt(R.id.ad, null, "ad", "Installation Address", " - ", false, null, null);
            stt(R.id.ll, null, "ll", "Lat-Long", " - ", false, null, null);

            gi(R.id.outcome).setVisibility(View.GONE);
            gi(R.id.inpcon).setVisibility(View.GONE);
            gi(R.id.tinpcon).setVisibility(View.GONE);
            gi(R.id.cinpcon).setVisibility(View.GONE);
            gi(R.id.dhpcon).setVisibility(View.GONE);

            if (onsite) {
                sv(R.id.btnrevert, false, null);
                showInputFields();
            } else {
                if (accepted)
                    ((Button) gi(R.id.btnsave1)).setText("On Site");
                else
                    ((Button) gi(R.id.btnsave1)).setText("Accept");
            }
            if (accepted || onsite)
                if (!bink.equals("JT"))
                    if (!data.has("isPro")) {
                        gi(R.id.btncon2).setVisibility(View.VISIBLE);
                    }

            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });

            gi(R.id.btnrevert).setOnClickListener(onRejectClick);

            gi(R.id.zthold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        JSONObject obj = new JSONObject();
                        obj.put("id", data.getString("id"));
                        obj.put("accountId", data.getString("dsl"));
                        obj.put("mob", data.getString("mob"));
                        obj.put("workId", data.getString("sr"));
                        obj.put("dt", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()));
                        obj.put("tt", data.getString("tech"));
                        obj.put("fr", 1);
                        if(data.has("esbCrmResp"))
                            obj.put("esbCrmResp", data.getJSONObject("esbCrmResp"));
                        File dir = new File(Environment.getExternalStorageDirectory() + "/konnect");
                        if (!dir.exists())
                            dir.mkdir();
                        File file = new File(Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
                        if (file.exists())
                            file.delete();
                        FileOutputStream out = new FileOutputStream(file.getPath());
                        out.write(obj.toString().getBytes("UTF-8"));
                        out.close();

                        d0.launchZerotouch(obj);
                        // start listening for handshake
                        try {
                            getActivity().registerReceiver(ztReceiver, new IntentFilter("in.gida.zerotouchkonnect"));
                            ztReceiverRegistered = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkZerotouch();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((Main) getActivity()).showDialog(R.string.ztnoinstall, R.string.ztnoinstallmsg, R.string.close, null);
                    }
                }
            });

            gi(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            if(!data.has("aptCnt") || data.getInt("aptCnt") < 3) {
                                r.put("fun", "app17GetSlots");
                                r.put("bink", bink);
                                r.put("taskId", data.getString("id"));
                                if (data.has("td")) {
                                    if (data.getJSONObject("td").has("MDF") && data.getJSONObject("td").getJSONObject("MDF").has("Name"))
                                        r.put("rsu", data.getJSONObject("td").getJSONObject("MDF").getString("Name"));
                                    if (data.getJSONObject("td").has("Pillar") && data.getJSONObject("td").getJSONObject("Pillar").has("Name"))
                                        r.put("pillar", data.getJSONObject("td").getJSONObject("Pillar").getString("Name"));
                                }
                                if(data.has("sla"))
                                    r.put("sla", data.getString("sla"));
                                if (data.has("tmc"))
                                    r.put("tmCity", data.getString("tmc"));

                                new NetworkHandler().execute(r, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String response) {
                                        ((Main) getActivity()).dismissDialog();
                                        if(response == null)
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg, R.string.close, null);
                                        else if (response.equals("fail"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror,R.string.close,null);
                                        else if (response.equals("unavailable"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.slotsUnavailable, R.string.close, null);
                                        else if (response.equals("sla"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.slaApproached, R.string.close, null);
                                        else {
                                            try {
                                                JSONArray arr = new JSONArray(response);
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                @Override
                                                                public JSONObject call() throws Exception {
                                                                    try {
                                                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                            @Override
                                                                            public JSONObject call() throws Exception {
                                                                                try {
                                                                                    r.put("fun", "saveAppTask");
                                                                                    r.put("action", "Reschedule");
                                                                                    r.put("slot", G.onDialogListCBData);
                                                                                    r.put("taskId", data.getString("id"));
                                                                                    G.onDialogListCB = new Callable<JSONObject>() {
                                                                                        @Override
                                                                                        public JSONObject call() throws Exception {
                                                                                            r.put("reason", G.onDialogListCBData);
                                                                                            if(opts.get("rrc") != null) {
                                                                                                for (int i = 0; i < opts.get("rrc").length(); i++) {
                                                                                                    if (opts.get("rrc").getJSONObject(i).getString("reason").equals(G.onDialogListCBData)) {
                                                                                                        r.put("script", opts.get("rrc").getJSONObject(i).getString("script"));
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            if (!r.has("script")) {
                                                                                                handler.postDelayed(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                                                            @Override
                                                                                                            public JSONObject call() throws Exception {
                                                                                                                try {
                                                                                                                    if (G.onDialogPositiveCBData != null && G.onDialogPositiveCBData.length() >= 5) {
                                                                                                                        r.put("reason", G.onDialogPositiveCBData);
                                                                                                                        r.put("script", G.onDialogPositiveCBData);
                                                                                                                        r.put("nosla", true);
                                                                                                                        G.onLocationFound = new Callable() {
                                                                                                                            @Override
                                                                                                                            public Object call() throws Exception {
                                                                                                                                r.put("lat", G.currentLocation.getLatitude());
                                                                                                                                r.put("lng", G.currentLocation.getLongitude());
                                                                                                                                r.put("acc", G.currentLocation.getAccuracy());
                                                                                                                                saveApp17();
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
                                                                                                                                saveApp17();
                                                                                                                                return null;
                                                                                                                            }
                                                                                                                        };
                                                                                                                        isWaitingLocation = true;
                                                                                                                        ((Main) getActivity()).getLocation();
                                                                                                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                                                                                                    }
                                                                                                                    else
                                                                                                                        ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.reschedulereaason, R.string.close, null);
                                                                                                                } catch (Exception e) {

                                                                                                                }
                                                                                                                return null;
                                                                                                            }
                                                                                                        };
                                                                                                    }
                                                                                                }, 100);
                                                                                                ((Main) getActivity()).showInputDialog(R.string.reason, R.string.reschedulereaason, R.string.reschedule, R.string.cancel, R.string.remarks, null,null);
                                                                                            } else {
                                                                                                G.onLocationFound = new Callable() {
                                                                                                    @Override
                                                                                                    public Object call() throws Exception {
                                                                                                        r.put("lat", G.currentLocation.getLatitude());
                                                                                                        r.put("lng", G.currentLocation.getLongitude());
                                                                                                        r.put("acc", G.currentLocation.getAccuracy());
                                                                                                        saveApp17();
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
                                                                                                        saveApp17();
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
                                                                                } catch (Exception e) {

                                                                                }
                                                                                ((Main) getActivity()).showListDialog(R.string.selectreason, R.string.save, R.string.cancel, opts.get("rrcNames").toString(), null);
                                                                                return null;
                                                                            }
                                                                        };
                                                                        ((Main) getActivity()).showDialog(R.string.confirm, "Reschedule appointment to " + G.onDialogListCBData + "?", R.string.confirm, R.string.cancel);
                                                                    } catch (Exception e) {

                                                                    }
                                                                    return null;
                                                                }
                                                            };
                                                            ((Main) getActivity()).showListDialog(R.string.selectslot, R.string.save, R.string.cancel, arr.toString(), R.string.ppselectapt);
                                                        } catch (Exception e) {
                                                            // ignore
                                                        }
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            ((Main) getActivity()).showDialog(R.string.saved,R.string.savedmsg,R.string.close,null);
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.saving,R.string.waitmsg,null,null);
                            } else
                                ((Main) getActivity()).showDialog(R.string.error,R.string.aptCnt,R.string.close,null);

                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17reschconfirm, R.string.confirm, R.string.cancel);
                }
            });

            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    try {
                        if (!accepted) {
                            r.put("action", "Accept");
                            if (data.has("edur"))
                                r.put("edur", data.getString("edur"));
                            data.put("binAccept" + bink + "Dt", df.format(new Date()));
                        } else if (!onsite) {
                            r.put("action", "Onsite");
                            sv(R.id.btnrevert, false, null);
                        } else { // onsite: check the mandatory inputs before saving
                            if (!getValue(d0.idMap.get("outcome"), true, true))
                                return;
                            if(data.has("dr"))
                                r.put(data.getString("outcome").equals("Resolved")? "delayCode": "delayReason", data.getString("dr"));
                            if(data.has("ert"))
                                r.put("ert", data.getString("ert"));

                            if (data.getString("outcome").equals("Forward")) {
                                if (!getValue(d0.idMap.get("freason"), true, true))
                                    return;
                                if (!getValue(d0.idMap.get("toBin"), true, true))
                                    return;

                                r.put("action", "Forward");

                                if(data.has("ertr") && !data.has("ert")) {
                                    ((Main) getActivity()).showDialog(R.string.error, "Please enter ERT", R.string.ok, null);
                                    return;
                                }

                                // check for mandatory inputs
                                if (bink.equals("JT"))
                                    if (!getValue(d0.idMap.get("nc"), true, true))
                                        return;
                                if(data.has("nc")) {
                                    if (data.getString("nc").equals("Yes"))
                                        if (!getValue(d0.idMap.get("ncr"), true, true))
                                            return;
                                    if (data.getString("nc").equals("No"))
                                        if (!getValue(d0.idMap.get("tc"), true, true))
                                            return;
                                    if (data.getString("nc").equals("Yes") && data.has("lne"))
                                        if (!getValue(d0.idMap.get("lne"), true, true))
                                            return;
                                }

                                if(data.has("tc"))
                                    if (data.getString("tc").equals("Yes"))
                                        if (!getValue(d0.idMap.get("tcr"), true, true))
                                            return;

                                if (data.getString("toBin").equals("MO"))
                                    if (!getValue(d0.idMap.get("tt"), true, true))
                                        return;
                                if (data.getString("toBin").equals("OSP"))
                                    if (!getValue(d0.idMap.get("ccs"), true, true))
                                        return;
                                r.put("toBin", data.getString("toBin"));
                                r.put("binForwardingReason", data.getString("freason"));

                                if(data.has("dhpres1"))
                                    r.put("dhpres1", data.getString("dhpres1"));

                                if(data.has("dhpres2"))
                                    r.put("dhpres2", data.getString("dhpres2"));

                                if(data.has("tt"))
                                    r.put("tt", data.getString("tt"));

                                if(data.has("oflag"))
                                    r.put("oflag", data.getString("oflag"));
                            }

                            if (data.has("tcr") || data.has("ncr")) {
                                // construct mdf object
                                String[] f1 = new String[]{"MDF", "Pillar", "SubPillar","DP", "PDP"};
                                String[] f2 = new String[]{"InPort", "OutPort"};
                                JSONArray mdf = new JSONArray();
                                JSONObject obj;
                                for (int i = 0; i < f1.length; i++) {
                                    obj = new JSONObject();
                                    obj.put("f1", f1[i]);
                                    obj.put("f2", data.has(f1[i] + f2[0]) ? data.getString(f1[i] + f2[0]) : false);
                                    obj.put("f3", data.has(f1[i] + f2[1]) ? data.getString(f1[i] + f2[1]) : false);
                                    mdf.put(obj);
                                }
                                r.put("mdf", mdf);
                            }

                            if(data.getString("outcome").equals("Resolved")) {

                                if(!isB2B) {

                                    if (!getValue(d0.idMap.get("dpr"), true, true) |
                                            !getValue(d0.idMap.get("loc"), true, true))
                                        return;

                                    if (r.getString("dpr").equals("Yes")) {
                                        if (!getValue(d0.idMap.get("sne"), true, true))
                                            return;
                                        if (r.getString("sne").equals("No"))
                                            if (!getValue(d0.idMap.get("dpno"), true, true))
                                                return;
                                    }

                                    if (!data.has("ffc")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select FFC before resolving the SR", R.string.close, null);
                                        return;
                                    }
                                    r.put("ffc", data.getString("ffc"));

                                    if (data.has("ztRequired") && !data.has("ztComplete")) {
                                        JSONObject request = new JSONObject();
                                        request.put("fun", "app6VerifyZerotouch");
                                        request.put("taskId", data.getString("id"));
                                        request.put("appId", "app17");
                                        request.put("dslId", data.getString("dsl"));
                                        new NetworkHandler().execute(request, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String response) {
                                                try {
                                                    ((Main) getActivity()).dismissDialog();
                                                    if (response == null)
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    else if (response.equals("fail"))
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                    else if (response.equals("invalid task"))
                                                        ((Main) getActivity()).showDialog(R.string.missinginput, R.string.ztrequiredmsg, R.string.close, null);
                                                    else if (response.equals("pendingInstallation"))
                                                        ((Main) getActivity()).showDialog(R.string.missinginput, R.string.ztpendingmsg, R.string.close, null);
                                                    else {
                                                        data.put("ztComplete", "Yes");
                                                        ((Button) gi(R.id.btnsave1)).callOnClick();
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.ztrequired, R.string.ztcheckmsg, null, null);
                                        return;
                                    }

                                    if (data.has("vowifi")) // need to check for manuf and model
                                        if (!getValue(d0.idMap.get("vmanufacturer"), true, true) ||
                                            !getValue(d0.idMap.get("vmodel"), true, true))
                                        return;

                                    if (!getValue(d0.idMap.get("rc"), true, true))
                                        return;
                                    
                                    if (bink.equals("FR"))
                                        if (!getValue(d0.idMap.get("cc"), true, true))
                                            return;
                                    
                                    if (bink.equals("FR")) {
                                        if (!getValue(d0.idMap.get("cpec"), true, true))
                                            return;
                                        if(data.getString("cpec").equals("No"))
                                            if (!getValue(d0.idMap.get("cpecr"), true, true))
                                                return;
                                    }

                                    if(numMaterials > 0)
                                        for(int i =0;i < numMaterials;i++) {
                                            if( !data.has("mati"+i))
                                                return;
                                            if(!getValue(d0.idMap.get("qtyi"+i), true, true))
                                                return;
                                        }

                                }
                                if(!bink.equals("Wiring")){
                                    if (!getValue(d0.idMap.get("nc"), true, true))
                                        return;
                                    if (data.getString("nc").equals("Yes"))
                                        if (!getValue(d0.idMap.get("ncr"), true, true))
                                            return;
                                    if (data.getString("nc").equals("Yes") && data.has("lne"))
                                        if (!getValue(d0.idMap.get("lne"), true, true))
                                            return;
                                    if (data.getString("nc").equals("No"))
                                        if (!getValue(d0.idMap.get("tc"), true, true))
                                            return;
                                    if(data.has("tc")) {
                                        if (data.getString("tc").equals("Yes"))
                                            if (!getValue(d0.idMap.get("tcr"), true, true))
                                                return;
                                    }
                                }

                                if(data.has("cc") && data.getString("cc").equals("Yes")) {
                                    if (!getValue(d0.idMap.get("cpmo"), true, true) ||
                                        !getValue(d0.idMap.get("cpma"), true, true))
                                        return;
                                }

                                if (data.has("dhpres1"))
                                    r.put("dhpres1", data.getString("dhpres1"));

                                if(data.has("dhpres2"))
                                    r.put("dhpres2", data.getString("dhpres2"));

                                if(data.has("edtres"))
                                    r.put("edtres", data.getJSONObject("edtres"));

                                if(data.has("healthCheck")) {
                                    if(!data.has("healthCheckDone")) {
                                        if(!data.has("healthCount")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr, R.string.close, null);
                                            return;
                                        }
                                        if(data.getInt("healthCount") < 2) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr, R.string.close, null);
                                            return;
                                        }
                                    } else {
                                        if(!data.has("cuHealth")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr2, R.string.close, null);
                                            return;
                                        }
                                        if(data.has("cuHealth") && !data.getString("cuHealth").equals("OK")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr2, R.string.close, null);
                                            return;
                                        }
                                        r.put("healthCheckDone", true);
                                    }
                                }


                                r.put("action", "Complete");
                                if(!isB2B) {
                                    if (data.has("hc"))
                                        r.put("hc", data.getString("hc"));
                                    r.put("ffc", data.getString("ffc"));
                                    r.put("rc", data.getString("rc"));
                                }
                                if(data.has("tcr"))
                                    r.put("tagChangeReason", data.getString("tcr"));
                                if (data.has("cpmo"))
                                    r.put("CPEModel", data.getString("cpmo"));
                                if (data.has("cpma"))
                                    r.put("CPEMAC", data.getString("cpma"));
                                if (data.has("tc"))
                                    r.put("tagChanged", data.getString("tc"));
                                if (data.has("cc"))
                                    r.put("CPEChanged", data.getString("cc"));
                                if(data.has("noEDTReason") && !data.getString("noEDTReason").equals("Internal Wiring Faulty"))
                                    if(data.has("iw")) {
                                    data.remove("iw");
                                }
                                if(data.has("dhp")) {
                                    r.put("edtRequired", true);
                                    if (!data.has("edtOk")) {
                                        if(data.has("edtCount") && data.getInt("edtCount") >= 3)
                                            edtClicked = true;
                                        if (bink.equals("FR") && edtClicked && !data.has("iw")) {
                                            savingWithoutEDT();
                                            return;
                                        }
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17edtincerr, R.string.close, null);
                                        return;
                                    } else {
                                        if (data.has("edtOk"))
                                            r.put("edtDone", true);
                                        if(data.has("edtOk") && !data.has("dhpClicked") && !data.has("dhpDone") && !data.has("isPro") && data.has("dhpNeeded")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr,R.string.close,null);
                                            return;
                                        }
                                        if(!data.has("iw") && !data.has("dhpClicked") && !data.has("isPro") && data.has("dhpNeeded")) {
                                            r.put("dhpRequired", true);
                                            if(!data.has("dhpDone")) { // DHP must have been run at least twice
                                                if(data.has("dhpCount")) {
                                                    if (data.getInt("dhpCount") < 2) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr, R.string.close, null);
                                                        return;
                                                    }
                                                    r.put("dhpCount", data.getInt("dhpCount"));
                                                } else {
                                                    if (G.devServer)
                                                        r.put("dhpDone", true);
                                                    else {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr,R.string.close,null);
                                                        return;
                                                    }
                                                }
                                            } else {
                                                if(data.has("dhpCount"))
                                                    r.put("dhpCount", data.getString("dhpCount"));
                                                r.put("dhpDone", data.getString("dhpDone"));
                                            }
                                        }
                                    }
                                }
                                // FTTH tasks: EDT is mandatory, DHP when needed
                                if(data.has("ftth")) {
                                    r.put("edtRequired", true);
                                    if (!data.has("edtOk")) {
                                        if (bink.equals("FR") && edtClicked && !data.has("iw")) {
                                            savingWithoutEDT();
                                            return;
                                        }
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17edtincerr, R.string.close, null);
                                        return;
                                    }
                                    if (!data.has("isPro")) {
                                        if (data.has("edtOk"))
                                            r.put("edtDone", true);
                                        if(data.has("edtOk") && !data.has("dhpClicked") && !data.has("dhpDone") && data.has("dhpNeeded")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr,R.string.close,null);
                                            return;
                                        }
                                        if(!data.has("dhpClicked") && data.has("dhpNeeded")) {
                                            r.put("dhpRequired", true);
                                            if(!data.has("dhpDone")) {
                                                if(data.has("dhpCount")) {
                                                    if (data.getInt("dhpCount") < 2) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr, R.string.close, null);
                                                        return;
                                                    }
                                                    r.put("dhpCount", data.getInt("dhpCount"));
                                                } else {
                                                    if (G.devServer)
                                                        r.put("dhpDone", true);
                                                    else {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr,R.string.close,null);
                                                        return;
                                                    }
                                                }
                                            } else {
                                                if(data.has("dhpCount"))
                                                    r.put("dhpCount", data.getString("dhpCount"));
                                                r.put("dhpDone", data.getString("dhpDone"));
                                            }
                                        }
                                    } else
                                        r.put("edtDone", true);
                                }

                            }
                            if(data.has("plc") && data.getString("plc").equalsIgnoreCase("Yes")) {
                                if(data.has("s2splans") && (!data.has("s2splan") || data.getJSONObject("s2splan").toString().equals("{}")) ) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please fill the value of S2S Plan. This is a mandatory field", R.string.close, null);
                                    return;
                                }
                                if(data.has("s2splan"))
                                    r.put("s2splan", data.getString("s2splan"));
                                if(data.has("stb") && (!data.has("s2ssi") || data.getJSONArray("s2ssi").length() != s2sSiSize) ) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please fill all Customer Interested column. These are mandatory fields.", R.string.close, null);
                                    return;
                                }
                                if(data.has("s2ssi"))
                                    r.put("s2ssi", data.getJSONArray("s2ssi"));
                                if(data.has("s2soto"))
                                    r.put("s2soto", data.getString("s2soto"));
                                if(!data.has("otpVerified")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please verify OTP to proceed. This is mandatory field.", R.string.close, null);
                                    return;
                                }
                            }
                            if(data.has("noEDTReason")) {
                                r.put("noEDTReason", data.getString("noEDTReason"));
                            }
                            if(data.has("noEDT")) {
                                r.put("noEDT", data.getString("noEDT"));
                            }
                            if(data.getString("outcome").equals("Forward") ||
                                    (data.getString("outcome").equals("Resolved") && isB2B)) {
                                if (data.has("sla") && (df.parse(data.getString("sla")).getTime() < new Date().getTime() - (30 * DateUtils.MINUTE_IN_MILLIS)) && !data.has("ert")) {
                                    ((Main) getActivity()).showDialog(R.string.error, "Please update ERT before saving", R.string.confirm, null);
                                    return;
                                }

                                // cable details mandatory for Wiring bin only
                                if (bink.equals("Wiring")) {
                                    if (!getValue(d0.idMap.get("cblcng"), true, true))
                                        return;
                                    if (data.has("cblcng") && data.getString("cblcng").equals("Yes")) {
                                        if (!getValue(d0.idMap.get("cbltype"), true, true))
                                            return;
                                        if (!getValue(d0.idMap.get("cbllen"), true, true))
                                            return;
                                        r.put("cblcng", data.getString("cblcng"));
                                        r.put("cbltype", data.getString("cbltype"));
                                        r.put("cbllen", data.getString("cbllen"));
                                    }
                                }
                            }
                            if(data.getString("outcome").equals("Mark Delayed")) {
                                // dr mandatory
                                if(!getValue(d0.idMap.get("dr"),true,true))
                                    return;
                                if (!data.has("ert")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please select one of the options for ERT. This input is mandatory", R.string.ok, null);
                                    d0.scrollToView(gi(d0.idMap.get("dr")));
                                    return;
                                }
                                r.put("action", "Mark Delayed");
                            }
                            if (data.getString("outcome").equals("Incomplete")) {
                                if (!getValue(d0.idMap.get("incompleteReason"), true, true))
                                    return;
                                if (data.has("sla") && (df.parse(data.getString("sla")).getTime() < new Date().getTime() - (30 * DateUtils.MINUTE_IN_MILLIS)) && !data.has("ert")) {
                                    ((Main) getActivity()).showDialog(R.string.error, "Please update ERT before saving", R.string.confirm, null);
                                    return;
                                }
                                r.put("action", "Incomplete");
                            }

                            if (data.getString("outcome").equals("Comments")) {
                                if (!getValue(d0.idMap.get("cm"), true, true))
                                    return;
                                r.put("comments", data.getString("cm"));
                                r.put("action", "Comments");
                            }

                            if(data.has("rm")) // remarks are optional
                                r.put("rm", data.getString("rm"));

                        }
                        // no HC recorded: ask for the no-HC reason and sub reason
                        if(r.has("action") && r.getString("action").equals("Complete") && !r.has("isPro") && !r.has("hc") && !isB2B) {
                            data.remove("plan");
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            JSONArray arr = new JSONArray();
                                            r.put("noHCReason", G.onDialogListCBData);
                                            for(int i = 0; i < G.user.app17NHCSR.length(); i++)
                                                if(G.user.app17NHCSR.getJSONObject(i).getString("noHCReason").equals(G.onDialogListCBData))
                                                    arr.put(G.user.app17NHCSR.getJSONObject(i).getString("reason"));
                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    r.put("noHCSubReason", G.onDialogListCBData);
                                                    getLocation();
                                                    return null;
                                                }
                                            };
                                            ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, arr.toString(), R.string.app8noreceiverreason);
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("nhcrNames").toString(), R.string.app8noreceiverreason);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.nohc, R.string.nohcmsg, R.string.confirm, null);
                        } else {
                            // send the changed plan, if any
                            if(data.has("plan"))
                                r.put("newPlan", data.getJSONObject("plan"));
                            getLocation();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();

                    G.onLocationFound = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            ((Main) getActivity()).dismissDialog();
                            ((Main) getActivity()).showCam();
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
                            } else {
                                ((Main) getActivity()).dismissDialog();
                                ((Main) getActivity()).showDialog(R.string.noloctit, R.string.nolocmsg, R.string.ok, R.string.cancel);
                            }
                            return null;
                        }
                    };
                    ((Main) getActivity()).getLocation();
                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                }
            });
            initCameraCB();
            if(data.has("s2s")) {
                RelativeLayout ecafRow = ctt(getCon(R.id.econ), "ecaf", "Tap to invoke ECAF", "", true, null, null, R.drawable.dytime, 1);
                ecafRow.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {

                                            JSONObject obj = new JSONObject();
                                            obj.put("orderId", data.getString("id"));
                                            obj.put("appId", "app17");
                                            obj.put("journey", "S2S");
                                            d0.
                                                    launchECAF(obj);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                ecafRow.setVisibility(View.VISIBLE);
                ctt(getCon(R.id.econ), "plc", "Plan Change", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new PlanToggleCallable(this), R.drawable.dytype, 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    private void savingWithoutEDT() {

        try {
            String cancelReason2;
            // Tasks marked "ftth" get only the first three reasons. networkCallEdt adds or removes
            // that key, so the list can change between calls.
            if (!data.has("ftth"))
                cancelReason2 = "[\"Customer Inactive\",\"Technology Mismatch\",\"Customer Denied for Visit\",\"NE Not Working\",\"Internal Wiring Faulty\"]";
            else
                cancelReason2 = "[\"Customer Inactive\",\"Technology Mismatch\",\"Customer Denied for Visit\"]";

            final JSONArray ajson = new JSONArray(cancelReason2);
            // Two or more recorded EDT attempts add a further choice. For example, edtCount 2 on a
            // task without "ftth" gives six reasons, and with "ftth" gives four.
            if(data.has("edtCount") &&
                    data.getInt("edtCount")>=2)
            {
                ajson.put("EDT not working");
            }

            ((Main) getActivity()).showListDialog(R.string.select, null, null, ajson.toString(), R.string.noedtmsg);

            // Set after the list dialog is shown. It reads the picked item from
            // G.onDialogListCBData when the dialog calls back.
            G.onDialogListCB = new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    String noEdtReason = G.onDialogListCBData;
                    JSONObject request = new JSONObject();

                    // The chosen reason is stored on data and any earlier "iw" flag is dropped
                    // before branching. As a result, only the "Internal Wiring Faulty" branch
                    // leaves "iw" set.
                    data.put("noEDTReason", noEdtReason);
                    if (data.has("iw"))
                        data.remove("iw");

                    if (noEdtReason.equals("Customer Inactive") || noEdtReason.equals("Technology Mismatch")) {

                        if (data.has("iw"))
                            data.remove("iw");

                        request.put("fun", "app17GetCRM");
                        if (noEdtReason.equals("Customer Inactive"))
                            request.put("checkInactive", "1");
                        // Without "id" no request is sent and no dialog is shown, so picking these
                        // reasons then does nothing visible.
                        if (data.has("id")) {
                            request.put("taskId", data.getString("id"));
                            if (data.has("dsl"))
                                request.put("dslId", data.getString("dsl"));
                            if (data.has("acn"))
                                request.put("an", data.getString("acn"));
                            request.put("appId", "app17");
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                            networkCallEdt(request);
                        }
                    } else if (noEdtReason.equals("NE Not Working")) {
                        // Unlike the "Customer Denied" and "EDT not working" branches, this sets
                        // the flag on data, not on r, and sends nothing.
                        data.put("noEDT", "1");
                        ((Main) getActivity()).showDialog(R.string.proceed, R.string.a17retryEDT, R.string.close, null);
                    } else if (noEdtReason.equals("Internal Wiring Faulty")) {
                        data.put("iw", 1);
                        data.put("noEDT", "1");
                        ((Main) getActivity()).showDialog(R.string.proceed, R.string.a17redoEDT, R.string.close, null);
                    } else if (noEdtReason.equals("Customer Denied for Visit")) {

                        // When a non-empty "hc" is present, r is completed at once and location is
                        // requested. Otherwise r is filled only after the user confirms, so
                        // cancelling leaves r untouched.
                        if (data.has("hc") && !data.getString("hc").equals("")) {
                            r.put("action", "Complete");
                            r.put("noEDT", "1");
                            r.put("noEDTReason", noEdtReason);
                            getLocation();
                        } else {
                            ((Main) getActivity()).showDialog(R.string.confirm,
                                    R.string.a17tlverify, R.string.confirm, R.string.cancel);
                            // Replaces any earlier positive-button callback. Only the confirm
                            // button of this dialog leads on to checkHappyCode.
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {

                                    r.put("action", "Complete");
                                    r.put("noEDT", "1");
                                    r.put("noEDTReason", noEdtReason);
                                    checkHappyCode();
                                    return null;
                                }
                            };
                        }
                    }else if (noEdtReason.equalsIgnoreCase("EDT not working")) {

                        ((Main) getActivity()).showDialog(R.string.confirm,
                                R.string.a17tlverify, R.string.confirm, R.string.cancel);
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {

                                r.put("action", "Complete");
                                r.put("noEDT", "1");
                                r.put("noEDTReason", noEdtReason);
                                checkHappyCode();
                                return null;
                            }
                        };
                    }
                    return null;
                }
            };
        } catch (Exception e) {
            // Errors are only printed, so the list dialog may not appear.
            e.printStackTrace();
        }



    }


    private void networkCallEdt(JSONObject request)
    {
        new NetworkHandler().execute(request, new NetworkCallback() {
            @Override
            public void onComplete(String results) {

                ((Main) getActivity()).dismissDialog();

                try {
                    // null means no response and "fail" means a server error. Any result not
                    // listed here only dismisses the wait dialog.
                    if (results == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (results.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                    } else if (results.equals("active")) {
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17custActive, R.string.close, null);
                    } else if (results.equals("inactive")) {
                        // An inactive customer counts as both EDT and DHP done for this task.
                        data.put("edtOk", true);
                        data.put("dhpDone", true);
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17custInactive, R.string.close, null);
                    } else if (results.equals("ftth")) {
                        // Setting or clearing "ftth" here decides which reason list
                        // savingWithoutEDT offers next time.
                        data.put("ftth", true);
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17ftthTech, R.string.close, null);
                    } else if (results.equals("noFTTH")) {
                        if (data.has("ftth"))
                            data.remove("ftth");
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17copperTech, R.string.close, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Appends a new vertical container to the view gi(id) returns. It returns null instead of
     * throwing if that view is missing or is not a LinearLayout.
     */
    final LinearLayout getCon(int id) {
        try {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) gi(id)).addView(con);
            return con;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Runs only while isWaitingLocation is true, and the flag is cleared before any work, so a
     * second call sends nothing until the flag is set again. r must already hold "action"; if it
     * does not, getString throws and the catch below shows the save error dialog.
     */
    private void saveApp17() {

        if (!isWaitingLocation)
            return;


        isWaitingLocation = false;

        try {

            savePhotos();

            r.put("app", G.app);
            r.put("bink", bink);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));
            r.put("fun", "saveAppTask");


            // For Complete, "invalid" and "tlPending" are the only refusals besides null and
            // "fail". Every other reply is treated as success and disables the task.
            if (r.getString("action").equals("Complete")) {

                // The progress dialog is shown after the request is started. The callback
                // dismisses whatever dialog is open before it reports the result.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(final String results) {



                        ((Main) getActivity()).dismissDialog();

                        if (results == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (results.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (results.equals("invalid")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                        } else if (results.equals("tlPending")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.tlinput, R.string.close, null);
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        // The task id is parsed as a long. A non-numeric id is
                                        // swallowed by the empty catch, so the task stays enabled.
                                        G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                        ((Main) getActivity()).resetPager();
                                        handler.postDelayed(new Runnable() {                                            @Override
                                            public void run() {
                                                // This is a substring test on the whole serialized
                                                // text of r, so a key or value anywhere that
                                                // contains "photoName" passes both checks. Only then
                                                // is r queued and a sync started, 300 ms after the
                                                // task is disabled and the pager reset.
                                                if (r.toString().contains("photo")
                                                        && r.toString().contains("photoName")) {
                                                    G.dbh.insertSyncData(r);
                                                    G.dbh.getSyncDataCount();
                                                    try {
                                                        G.syncWithServer();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }, 300);
                                    } catch (Exception ignore) {
                                    }

                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);

                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);

            } else if (r.getString("action").equals("Reschedule")) {

                // Reschedule has no "tlPending" case, and nothing from it is queued for sync.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String results) {


                        ((Main) getActivity()).dismissDialog();

                        if (results == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (results.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (results.equals("invalid")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                        ((Main) getActivity()).resetPager();
                                    } catch (Exception ignore) {
                                    }

                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    }
                });

                ((Main) getActivity()).showDialog(R.string.wait, R.string.a12smswait, null, null);
            } else if (r.getString("action").equals("Accept")) {

                // For Accept, "noatt" and "rushed" are refusals. On success the task is kept, not
                // disabled, and is stored again with accepted set.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String results) {
                        ((Main) getActivity()).dismissDialog();

                        if (results == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (results.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (results.equals("noatt")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                        } else if (results.equals("rushed")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17rushed, R.string.close, null);
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            accepted = true;
                                            ((Button) gi(R.id.btnsave1)).setText("Onsite");


                                            JSONArray array = new JSONArray();
                                            array.put(data);
                                            G.dbh.insertTasks(array);

                                            if(!data.has("isPro"))
                                                gi(R.id.btncon2).setVisibility(View.VISIBLE);

                                        }
                                    });

                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);

                        }
                    }
                });
            } else if (r.getString("action").equals("Onsite")) {


                // For Onsite, "overlap" and "rushed" are refusals. On success the button becomes
                // "Save", the input fields are shown, and the task is stored with its onsite time.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String results) {
                        ((Main) getActivity()).dismissDialog();

                        if (results == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (results.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (results.equals("overlap")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17overlap, R.string.close, null);
                        } else if (results.equals("rushed")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17rushed, R.string.close, null);
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                accepted = true;
                                                onsite = true;

                                                // The key includes bink. For example, bink "JT"
                                                // stores "binOnsiteJTDt".
                                                data.put("binOnsite" + bink + "Dt", df.format(new Date()));

                                                ((Button) gi(R.id.btnsave1)).setText("Save");
                                                showInputFields();


                                                JSONArray array = new JSONArray();
                                                array.put(data);
                                                G.dbh.insertTasks(array);


                                            } catch (Exception ignore) {
                                            }

                                        }
                                    });

                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);

                        }
                    }
                });
            } else {

                // Any other action is not sent here. It is saved for later sync after a 2000 ms
                // delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            G.saveSyncData("saveAppTask", r);
                            // These four actions end the task locally. Any other action stores
                            // data again without "cm" and "outcome".
                            if (r.getString("action").equals("Forward") ||
                                    r.getString("action").equals("Incomplete") ||
                                    r.getString("action").equals("Reject") || r.getString("action").equals("Mark Delayed")) {
                                G.dbh.disableTask(Long.parseLong(data.getString("id")));
                            } else {
                                JSONArray array = new JSONArray();
                                data.remove("cm");
                                data.remove("outcome");
                                array.put(data);
                                G.dbh.insertTasks(array);
                            }
                            if (r.getString("action").equals("Accept")) {
                                accepted = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!bink.equals("JT") && !data.has("isPro"))
                                            gi(R.id.btncon2).setVisibility(View.VISIBLE);
                                        ((Button) gi(R.id.btnsave1)).setText("On Site");
                                    }
                                });
                            } else {
                                data.remove("cm");
                                data.remove("outcome");
                                ((Main) getActivity()).resetPager();
                            }

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        } catch (Exception ignore) {
                        }

                    }
                }, 2000);
            }
        } catch (Exception e) {
            // Any exception before a request is dispatched, including a missing "action" or "id",
            // ends with the save error dialog.
            e.printStackTrace();
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }


    /**
     * The template is inflated without a parent, so its root layout params are replaced here with
     * full width, wrap height and 8 dp margins on every side.
     */
    final LinearLayout getScon(LinearLayout con) {

        LinearLayout con2 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()),
                G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));

        con2.setLayoutParams(lparams);
        con.addView(con2);
        return con2;
    }


    /**
     * Adds a 25 dp call icon, vertically centred and right-aligned with a 10 dp right margin. In
     * addRule, -1 is RelativeLayout.TRUE.
     */
    private void addCallBtn(RelativeLayout con, String number) {

        ImageView img2 = new ImageView(getActivity());
        img2.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
        params.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        img2.setLayoutParams(params);
        // Inserted at child index 2, so con must already hold at least two children or addView
        // throws.
        con.addView(img2, 2);

        // The number travels in the view tag and is read back on click. A null number would fail
        // inside onClick.
        img2.setTag(number);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });

    }


    /**
     * Same placement and index rule as addCallBtn, with the alert icon. A click also goes to
     * callNumber with the tagged value.
     */
    private void addInfoBtn(RelativeLayout con, String number) {

        ImageView img2 = new ImageView(getActivity());
        img2.setImageResource(R.drawable.alert);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
        params.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        img2.setLayoutParams(params);
        con.addView(img2, 2);

        img2.setTag(number);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });

    }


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
                // Each tap adds a row numbered one past the last row added. The first row is added with
                // 0 when the section is built.
                addMaterialInput(++materialKey);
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


    /**
     * Rows are added in the order of the checks below. p starts empty and the first check that
     * sets it usually wins. The exception is "dsl", which a later copper, bridgetap, SNR,
     * data-rate or TMS fault may still replace.
     */
    private void showEDTFields(final ViewGroup sCon, JSONObject d) {
        try {
        // Stores d itself, so later changes to d, such as the temporary maxIteration, are also
        // seen through "edtres".
        data.put("edtres", d);
        // Cleared first, so a re-run reports success only if this result again ends in a plain
        // list.
        data.remove("edtOk");
        edtClicked = true;
        // A re-render after a retest replaces the previous rows instead of appending to them.
        if (sCon.getChildCount() > 0) {
            sCon.removeAllViews();
        }
        String p = "";

        if (d.has("dsl_links_tatus")) {
            ctt(sCon, "", "Link Status", d.getString("dsl_links_tatus"), true, null, null
                    , (d.getString("dsl_links_tatus").equals("UP") ? R.drawable.tick : R.drawable.alert), null);
            // Any value other than "UP" gets the alert icon, but only the exact "DOWN" sets the
            // key.
            if (d.getString("dsl_links_tatus").equals("DOWN"))
                p = "dsl";
        }
        // Skipped when data has "ftth", so "profile" never becomes the key for those tasks.
        if (d.has("profile_status") && !data.has("ftth")) {
            ctt(sCon, "", "profile_status", d.getString("profile_status"), true, null, null
                    , (d.getString("profile_status").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
            if (d.getString("profile_status").equals("NOT OK"))
                p = "profile";
        }
        if (d.has("profile")) {
            ctt(sCon, "profile", "Profile", d.getString("profile"), true, null, null
                    , (d.getString("profile_status").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }
        if (d.has("Mass_Outage")) {
            ctt(sCon, "", "Mass Outage", d.getString("Mass_Outage"), true, null, null
                    , (d.getString("Mass_Outage").equalsIgnoreCase("YES") ? R.drawable.cross : R.drawable.tick), null);

            // Expects Mass_Outage_remarks whenever the outage is YES. The dialog only informs and
            // does not change p.
            if (d.getString("Mass_Outage").equalsIgnoreCase("YES") && d.getString("Mass_Outage_remarks").length() > 0) {
                ((Main) getActivity()).showDialog(R.string.error, d.getString("Mass_Outage_remarks")
                        , R.string.close, null);
            }
        }
        if (d.has("Bridgetap")) {
            ctt(sCon, "", "Bridgetap", d.getString("Bridgetap"), true, null, null
                    , (d.getString("Bridgetap").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
            // This guard, repeated below, lets a later fault replace a bare DSL-down key but never
            // an earlier specific fault.
            if (d.getString("Bridgetap").equals("NOT OK") && (p.length() < 1 || p.equals("dsl")))
                p = "bridgetap";
        }

        if (d.has("copper_status")) {
            ctt(sCon, "", "Copper Status", d.getString("copper_status"), true, null, null
                    , (d.getString("copper_status").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
            if (d.getString("copper_status").equals("NOT OK")) {
                // The conclusions are only looked at when copper_status is exactly "NOT OK", and
                // all of them are skipped when data has "iw". A conclusion shown with an OK status
                // never sets p.
                if (d.getString("copper_conclusion").equalsIgnoreCase("Copper Pair Short") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                    p = "cuShort";

                if (d.getString("copper_conclusion").equalsIgnoreCase("Low IR") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                    p = "lowIR";

                if (d.getString("copper_conclusion").equalsIgnoreCase("Copper Taking Ground") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                    p = "cuGround";

                //pb
                if ((d.getString("copper_conclusion").equalsIgnoreCase("Port Busy")
                        || d.getString("copper_conclusion").equalsIgnoreCase("The phone is off-hook.")
                        || d.getString("copper_conclusion").equalsIgnoreCase("The phone is off-hook")
                ) && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                    p = "pb";

                //cpo
                p = (d.getString("copper_conclusion").equalsIgnoreCase("Copper pair open") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw")) ? "cpo" : p;

                if (d.getString("copper_conclusion").equalsIgnoreCase("Issue in MDF") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw")) {
                    p = "mdf";
                }
            }
        }

        // The icon follows copper_status, so the remarks get a cross when that status is absent.
        if (d.has("copper_conclusion")) {
            ctt(sCon, "", "Copper Remarks", d.getString("copper_conclusion"), true, null, null
                    , (d.has("copper_status") && d.getString("copper_status").equals("OK")) ? R.drawable.tick : R.drawable.cross, null);
        }

        if (d.has("expert_status")) {
            ctt(sCon, "", "Expert Status", d.getString("expert_status"), true, null, null
                    , (d.getString("expert_status").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("expert_remarks")) {
            ctt(sCon, "expert_remarks", "Expert Remarks", d.getString("expert_remarks"), true, null, null
                    , (d.has("expert_status") && d.getString("expert_status").equals("OK")) ? R.drawable.tick : R.drawable.cross, null);
        }

        if (d.has("expert_conclusion")) {
            ctt(sCon, "expert_conclusion", "Expert Conclusion", d.getString("expert_conclusion"), true, null, null
                    , R.drawable.tick, null);
        }

        // The SNR value row is shown only together with a status. A lone snr_parameter is not
        // displayed.
        if (d.has("snr_parameter_status")) {
            if (d.has("snr_parameter"))
                ctt(sCon, "", "SNR", d.getString("snr_parameter"), true, null, null
                        , (d.getString("snr_parameter_status").equals("OK") ? R.drawable.tick : R.drawable.cross)
                        , null);
            ctt(sCon, "", "SNR Status", d.getString("snr_parameter_status"), true, null, null
                    , (d.getString("snr_parameter_status").equals("OK") ? R.drawable.tick : R.drawable.cross)
                    , null);
            if (d.getString("snr_parameter_status").equals("NOT OK") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                p = "snr";
        }

        // As with SNR, the rate value needs data_rate_status beside it to be displayed.
        if (d.has("data_rate_status")) {
            if (d.has("data_rate"))
                ctt(sCon, "", "Data Rate (kbps)", d.getString("data_rate"), true, null, null
                        , (d.getString("data_rate_status").equals("OK") ? R.drawable.tick : R.drawable.cross)
                        , null);
            ctt(sCon, "", "Data Rate Status", d.getString("data_rate_status"), true, null, null
                    , (d.getString("data_rate_status").equals("OK") ? R.drawable.tick : R.drawable.cross)
                    , null);
            if (d.getString("data_rate_status").equals("NOT OK") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                p = "data";
        }

        if (d.has("modulation")) {
            ctt(sCon, "", "Modulation", d.getString("modulation"), true
                    , null, null, R.drawable.tick, null);
        }
        if (d.has("modulation_status")) {
            ctt(sCon, "", "Modulation Status", d.getString("modulation_status"), true
                    , null, null
                    , (d.getString("modulation_status").equals("OK") ? R.drawable.tick : R.drawable.alert), null);
            // These fill only an empty p, so "dsl" stays over a modulation issue. A value
            // containing both "adsl" and "vdsl" gives adslModulation, because p is no longer empty
            // by the second test.
            if (d.getString("modulation_status").equals("NOT OK") && d.has("modulation")) {
                if (d.getString("modulation").toLowerCase().contains("adsl") && p.length() < 1)
                    p = "adslModulation";
                if (d.getString("modulation").toLowerCase().contains("vdsl") && p.length() < 1)
                    p = "vdslModulation";
            }
            if (d.has("modulation_remarks"))
                ctt(sCon, "", "Modulation Remarks", d.getString("modulation_remarks"), true
                        , null, null, (d.getString("modulation_status").equals("OK") ? R.drawable.tick : R.drawable.alert), null);
        }

        if (d.has("cpe_fw_version")) {
            ctt(sCon, "", "Firmware Version", d.getString("cpe_fw_version"), true, null, null
                    , (d.getString("cpe_fw_version").equalsIgnoreCase("LATEST") || d.getString("cpe_fw_version").equalsIgnoreCase("OK") ? R.drawable.tick : R.drawable.alert), null);
            // Only an exact "NOT OK" sets "cpe", although any value other than LATEST or OK gets
            // the alert icon.
            if (d.getString("cpe_fw_version").equals("NOT OK") && p.length() < 1)
                p = "cpe";
        }

        if (d.has("version")) {
            ctt(sCon, "", "Version", d.getString("version"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("new_version")) {
            ctt(sCon, "", "New Version", d.getString("new_version"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("resync")) {
            ctt(sCon, "", "High Resync", d.getString("resync"), true, null, null
                    , (d.getString("resync").equals("OK") ? R.drawable.tick : R.drawable.alert), null);
            if (d.getString("resync").equals("NOT OK") && p.length() < 1)
                p = "resync";
        }

        if (d.has("VTA_Status")) {
            ctt(sCon, "", "VTA Status", d.getString("VTA_Status"), true, null, null
                    , R.drawable.tick, null);
            // A voice-only customer overrides any key except the four copper faults, including
            // "dsl", "snr" and "data". p becomes "ok", so the plain "ok" list is shown and the
            // task is marked done.
            if (d.getString("VTA_Status").toLowerCase().equals("voice")
                    && !p.equals("cuShort")
                    && !p.equals("lowIR")
                    && !p.equals("cuGround")
                    && !p.equals("mdf")) {
                p = "ok";
                data.put("dhpDone", true);
                data.put("edtOk", true);
                ((Main) getActivity()).showDialog(R.string.confirm
                        , "Voice only customer and no issue in copper. " +
                                "You can proceed to closing the task."
                        , R.string.close, null);
            }
        }

        if (d.has("VTA_remarks")) {
            ctt(sCon, "", "VTA Remarks", d.getString("VTA_remarks"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("ftthLineStatus")) {
            ctt(sCon, "ftthLineStatus", "FTTH Line Status", d.getString("ftthLineStatus"), true, null, null
                    , R.drawable.tick, null);
        }

        if (d.has("oss")) {
            if (d.has("rx"))
                ctt(sCon, "rx", "Optical Signal", d.getString("rx"), true
                        , null, null, (d.getString("oss").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
            ctt(sCon, "oss", "Optical Signal Status", d.getString("oss"), true
                    , null, null, (d.getString("oss").equals("OK") ? R.drawable.tick : R.drawable.cross), null);

        }

        if (d.has("MO")) {
            ctt(sCon, "MO", "Mass Outage", d.getString("MO"), true, null, null
                    , R.drawable.tick, null);
        }

        // Placed after the optical rows but still fills only an empty p, so a DSL or copper key
        // found earlier stays.
        if (d.has("oss") && d.getString("oss").equals("NOT OK") && p.length() < 1) {
            p = "opticalpower";
        }

        if (d.has("ldapP")) {
            ctt(sCon, "ldapP", "LDAP Plan", d.getString("ldapP"), true, null, null
                    , ((d.getString("ldapPR").equals("OK")) ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("ontsn")) {
            ctt(sCon, "ontsn", "ONT Serial", d.getString("ontsn"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("ontv")) {
            ctt(sCon, "ontv", "ONT Firmware", d.getString("ontv"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("lst")) {
            ctt(sCon, "lst", "Last Status", d.getString("lst"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("ctt")) {
            ctt(sCon, "ctt", "Connection Type", d.getString("ctt"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("ipa")) {
            ctt(sCon, "ipa", "Customer IP", d.getString("ipa"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("cpev")) {
            ctt(sCon, "cpev", "CPE Vendor", d.getString("cpev"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("cpem")) {
            ctt(sCon, "cpem", "CPE MAC", d.getString("cpem"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("cpet")) {
            ctt(sCon, "cpet", "CPE Type", d.getString("cpet"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("cpefv")) {
            ctt(sCon, "cpefv", "CPE Firmware", d.getString("cpefv"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("CPE_On_TMS")) {
            ctt(sCon, "CPE_On_TMS", "CPE On TMS", d.getString("CPE_On_TMS"), true, null, null
                    , (d.getString("CPE_On_TMS").equalsIgnoreCase("YES") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("technology_upgrade")) {
            ctt(sCon, "technology_upgrade", "Technology Upgrade", d.getString("technology_upgrade"), true, null, null
                    , (d.getString("technology_upgrade").equalsIgnoreCase("NO") ? R.drawable.tick : R.drawable.cross), null);
        }

        // Besides setting the key, this makes R.id.ztcon visible. The view is not hidden again in
        // this method.
        if (d.has("CPE_On_TMS") && d.getString("CPE_On_TMS").toLowerCase().equals("no") &&
                (p.length() < 1 || p.equals("dsl"))) {
            gi(R.id.ztcon).setVisibility(View.VISIBLE);
            p = "ntms";
        }

        if (d.has("WiFi_Coverage")) {
            ctt(sCon, "WiFi_Coverage", "WiFi Coverage", d.getString("WiFi_Coverage"), true, null, null
                    , (d.getString("WiFi_Coverage").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("WiFi_Coverage_Remarks")) {
            ctt(sCon, "WiFi_Coverage_Remarks", "WiFi Coverage Remarks", d.getString("WiFi_Coverage_Remarks"), true, null, null
                    , (d.getString("WiFi_Coverage_Remarks").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("CPE_Reboot_times")) {
            ctt(sCon, "CPE_Reboot_times", "CPE Reboot Times", d.getString("CPE_Reboot_times"), true, null, null
                    , (d.getString("CPE_Reboot_times").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("CPE_Factorydefault_times")) {
            ctt(sCon, "CPE_Factorydefault_times", "CPE Factory Default Times", d.getString("CPE_Factorydefault_times"), true, null, null
                    , (d.getString("CPE_Factorydefault_times").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("Packet_Error")) {
            ctt(sCon, "Packet_Error", "Wifi Packet Error", d.getString("Packet_Error"), true, null, null
                    , (d.getString("Packet_Error").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("ONT_Temperature")) {
            ctt(sCon, "ONT_Temperature", "ONT Temperature", d.getString("ONT_Temperature"), true, null, null
                    , (d.getString("ONT_Temperature").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("FTTH_Resync_Count")) {
            ctt(sCon, "FTTH_Resync_Count", "FTTH Resync Count", d.getString("FTTH_Resync_Count"), true, null, null
                    , (d.getString("FTTH_Resync_Count").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("WiFi_5G_Enable")) {
            ctt(sCon, "WiFi_5G_Enable", "WiFi 5G Enabled", d.getString("WiFi_5G_Enable"), true, null, null
                    , (d.getString("WiFi_5G_Enable").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("Voice_Configuration")) {
            ctt(sCon, "Voice_Configuration", "Voice Configured", d.getString("Voice_Configuration"), true, null, null
                    , (d.getString("Voice_Configuration").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        // Only these keys lead to a list of entries; every other key, including "cpe", "resync"
        // and "ok", falls to the plain branch, which sets edtOk.
        if (p.equals("profile") || p.equals("dsl") || p.equals("bridgetap") || p.equals("oss")
                || p.equals("cuShort") || p.equals("lowIR") || p.equals("cuGround") || p.equals("mdf")
                || p.equals("snr") || p.equals("data") || p.equals("vdslModulation") || p.equals("adslModulation")
                || p.equals("ntms") || p.equals("cpo") || p.equals("pb") || p.equals("opticalpower")
                ) {
            // For "ntms", entries are shown as plain rows with nothing to select.
            if (p.equals("ntms")) {
                JSONArray a = edtObj.getJSONArray(p);
                for (int i = 0; i < a.length(); i++) {
                    if (a.getJSONObject(i).has("n")) {
                        ctt(sCon, "", "", a.getJSONObject(i).getString("n"), true, null, null
                                , R.drawable.dbbookmark, null);
                    }
                }
            } else {
                final JSONArray a = edtObj.getJSONArray(p);
                JSONArray ar = new JSONArray();
                // A temporary entry in d holding the highest iteration in the list, at least 1. It
                // is read and then removed when a retest is sent.
                d.put("maxIteration", 1);
                // Example: d has iteration 2 and the entries carry iterations 1, 2, 2 and none.
                // maxIteration becomes 2 and only the two entries with iteration 2 are offered.
                // When d has no iteration, only entries without one are offered.
                for (int i = 0; i < a.length(); i++) {
                    if (a.getJSONObject(i).has("iteration") && a.getJSONObject(i).getInt("iteration") > d.getInt("maxIteration"))
                        d.put("maxIteration", a.getJSONObject(i).getInt("iteration"));
                    // only action points belonging to the current iteration are offered
                    if ((!d.has("iteration") || a.getJSONObject(i).has("iteration")) &&
                            (d.has("iteration") || !a.getJSONObject(i).has("iteration")) &&
                            (!d.has("iteration") || !a.getJSONObject(i).has("iteration") || d.getInt("iteration") == a.getJSONObject(i).getInt("iteration")))
                        ar.put(a.getJSONObject(i).getString("n"));
                }

                ctt(sCon, "asd", "Action Points", "Tap to select", true, ar, new Callable(){
                    @Override
                    public Object call() throws Exception {
                        JSONObject selected = new JSONObject();
                        for (int j = 0; j < a.length(); j++) {
                            // Matching is by name and the first equal name wins. If nothing
                            // matches, selected stays empty and the retest path runs with
                            // iteration 1 and no mode.
                            if (a.getJSONObject(j).getString("n").equals(G.onDialogListCBData)) {
                                selected = a.getJSONObject(j);
                                break;
                            }
                        }
                        // An entry with "f" forwards the task to that bin. Any other entry asks
                        // "Resolved?" and then requests a fresh EDT.
                        if (!selected.has("f")) {
                            final String retestKey = selected.has("retestKey") ? selected.getString("retestKey") : "";
                            final int iteration = selected.has("iteration") ? selected.getInt("iteration") : 1;
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        // r is a field shared by every request from this class, so
                                        // keys put earlier, such as mode or the forwarding fields,
                                        // stay unless overwritten here.
                                        r.put("fun", "app17EDT");
                                        r.put("si", data.getString("dsl"));
                                        r.put("dt", df.format(new Date()));
                                        r.put("taskId", data.getString("id"));
                                        r.put("iteration", iteration);
                                        // Must be read before the removal. The removal keeps
                                        // maxIteration out of prevRes and out of the stored
                                        // "edtres", since both are the same object as d.
                                        r.put("maxIteration", d.getInt("maxIteration"));
                                        d.remove("maxIteration");
                                        r.put("prevRes", d);
                                        if (retestKey.length() > 0) {
                                            r.put("mode", retestKey);
                                        }
                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(final String res) {
                                                ((Main)getActivity()).dismissDialog();
                                                // A null response is treated as no connectivity and
                                                // changes nothing in data.
                                                if (res == null) {
                                                    ((Main)getActivity()).showDialog(R.string.checkinternettitle
                                                            , R.string.checkinternetmsg, R.string.close, null);
                                                } else if (res.equals("fail")) {
                                                    ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror
                                                            , R.string.close, null);
                                                    try {
                                                        // Counts failed retests in data. From the third
                                                        // failure on, the EDT status label reads Pending and
                                                        // a further dialog is shown.
                                                        data.put("edtCount", data.has("edtCount") ? (1 + data.getInt("edtCount")) : 1);
                                                        if (data.getInt("edtCount") >= 3) {
                                                            ((TextView) gi(d0.idMap.get("edts"))).setText(Html.fromHtml("<b>EDT: </b>Pending"));
                                                            ((Main) getActivity()).showDialog(R.string.error,
                                                                    R.string.a17pendingEDT, R.string.close, null);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (res.equals("rushed")) {
                                                    try {
                                                        // Uses the wait interval held in data when there is
                                                        // one, otherwise a fixed message.
                                                        if (data.has("edtRetryInterval"))
                                                            ((Main) getActivity()).showDialog(R.string.error,
                                                                    "Please wait for " + data.getString("edtRetryInterval") + " to get latest parameters",
                                                                    R.string.close, null);
                                                        else
                                                            ((Main) getActivity()).showDialog(R.string.error,
                                                                    R.string.a17edtRushedErrMsg, R.string.close, null);
                                                    } catch (Exception err) {

                                                    }
                                                } else {
                                                    // The new result is rendered through handler into
                                                    // the field scon, not the sCon argument, and
                                                    // replaces the current rows. If parsing fails the
                                                    // old rows stay. The saved dialog below appears
                                                    // without waiting for this render.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                final JSONObject r = new JSONObject(res);

                                                                scon.setVisibility(View.VISIBLE);
                                                                showEDTFields(scon, r);
                                                            } catch (Exception err) {

                                                            }
                                                        }
                                                    });

                                                    ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg
                                                            , R.string.close, null);
                                                }
                                            }
                                        });

                                        ((Main)getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.confirm, "Resolved?"
                                    , R.string.confirm, R.string.cancel);
                        } else {
                            final String toBin = selected.has("f") ? selected.getString("f") : "";
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    r.put("action", "Forward");
                                    r.put("toBin", toBin);
                                    r.put("binForwardingReason", "Recommended by EDT workflow");

                                    // Once a fix arrives, coordinates and accuracy are added and
                                    // the task is saved.
                                    G.onLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            r.put("lat", G.currentLocation.getLatitude());
                                            r.put("lng", G.currentLocation.getLongitude());
                                            r.put("acc", G.currentLocation.getAccuracy());
                                            saveApp17();
                                            return null;
                                        }
                                    };
                                    G.onNoLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            // A "GPS" reason only opens the settings and saves
                                            // nothing. Any other failure saves, with the last
                                            // known location if there is one, else without
                                            // coordinates.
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
                                    // Set before the location request is made.
                                    isWaitingLocation = true;
                                    ((Main) getActivity()).getLocation();
                                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.confirm, "EDT workflow recommends for this task " +
                                            " to be forwarded to " + selected.getString("f") + " bin.Continue?"
                                    , R.string.confirm, R.string.cancel);
                        }
                        return null;
                    }
                }, R.drawable.dbbill, 1);
            }
        } else {
            // An empty p means no check set a key, and "ok" is used. Keys without an action list
            // also end here, and in every case edtOk marks the result as acceptable.
            String key = p.length() < 1 ? "ok" : p;
            final JSONArray a = edtObj.getJSONArray(key);
            data.put("edtOk", true);

            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).has("n"))
                    ctt(sCon, "", "", a.getJSONObject(i).getString("n"), true, null, null
                            , R.drawable.dbbookmark, null);
            }
        }
        } catch (JSONException e) {
            // A missing key or wrong type in any read above ends rendering here. Rows already
            // added stay, and the later checks and the list are skipped.
            e.printStackTrace();
        }
    }


    public void checkZerotouch(){
        try {
            boolean complete;
            if(G.zerotouch!=null){

                JSONObject zerotouch = G.zerotouch;
                complete = zerotouch.getString("id").equals(data.getString("id")) && zerotouch.has("complete");
            } else {
                File keyfile = new File(Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
                byte[] b = new byte[0];
                if (keyfile.exists()) {
                    b = new byte[(int) keyfile.length()];
                    FileInputStream stream = new FileInputStream(keyfile.getPath());
                    stream.read(b);
                    stream.close();
                }
                if (b.length > 0) {
                    JSONObject file_data = new JSONObject(new String(b, "UTF-8"));
                    complete = file_data.getString("id").equals(data.getString("id")) && file_data.has("complete");
                } else {
                    complete = false;
                }
            }

            if(complete) {
                try {
                    if (ztReceiverRegistered) {
                        getActivity().unregisterReceiver(ztReceiver);
                    }
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((TextView) gi(R.id.zt)).setText(Html.fromHtml("<b>Zerotouch: </b>Complete"));
                            gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                            if(ztReceiverRegistered) {
                                getActivity().unregisterReceiver(ztReceiver);
                            }
                            gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                        }catch (Exception e){}
                    }
                });
                JSONArray arr = new JSONArray();
                arr.put(data);
                G.dbh.insertTasks(arr);

                G.zerotouch=null;
                File keyfile = new File(Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
                if(keyfile.exists()){
                    //noinspection ResultOfMethodCallIgnored
                    keyfile.delete();
                }
            }
        }catch (Exception e){
        }
    }



    public void onBackPressed() {
        if (((d0.mapView.isActivated()) && (d0.mapView != null) && !(d0.mapView.isDestroyed()))) {
            d0.mapView.onDestroy();
        }
        try {
            if(ztReceiverRegistered){
                getActivity().unregisterReceiver(ztReceiver);
            }
        }catch (Exception e){}
    }


    private void initQuaveLin() {
        try {
            QUAVELIN.initialize(getActivity(),"KK","KK",data.getString("tmCity"),data.getString("mob"), data.getString("sr"), new SdkInitializeCallback() {

                @Override
                public void OnSuccess(QUAVELIN quavelin) {
                    Log.e("DHP_SDK","Initialize onSuccess: ");
                    Details17.this.quavelin = quavelin;
                }

                @Override
                public void onFailure(String msg) {
                    Log.e("DHP_SDK","Initialize onFailure: "+msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void getEDTData(int id, String command, String dpid) {
        ApiTag apiTag;

        if ((command == null) && (data.has("ftth"))) {
            apiTag = ApiTag.EDT_FTTH;
        } else if ((command == null) && !(data.has("ftth"))) {
            apiTag = ApiTag.COMPLETE;
        } else if (command.equalsIgnoreCase("snr_data")) {
            apiTag = ApiTag.SNR;
        } else if(command.equalsIgnoreCase("copper")) {
            apiTag = ApiTag.COPPER_RULES;
        } else if (command.equalsIgnoreCase("bridgetap")) {
            apiTag = ApiTag.BRIDGE_TAP;
        } else if (command.equalsIgnoreCase("length")) {
            apiTag = ApiTag.LENGTH;
        }else if (command.equalsIgnoreCase("DataRate")) {
            apiTag = ApiTag.DATE_RATE;
        }else if (command.equalsIgnoreCase("opticalpower")) {
            apiTag = ApiTag.EDT_OPTICAL_POWER;
        }else if(!data.has("ftth")){
            apiTag = ApiTag.COMPLETE;
        }else{
            apiTag = ApiTag.EDT_FTTH;
        }

        if(!data.has("ftth")){//complete-copper
            quavelin.getEDTData(id, (command!= null) ? command : "complete", dpid, new SdkCallBack() {
                @Override
                public void onSdkResponse(Object responseObj, int messageCode) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    EDTDataModel api_Response = (EDTDataModel) responseObj;

                    if(api_Response.getStatusCode()==null){
                        showEdtErrorMessage();
                    }
                    if(api_Response.getMessage().equalsIgnoreCase("Try After 5 Minutes")){
                        ((Main) getActivity()).showDialog(R.string.retry,R.string.a17edtRushedErrMsg,R.string.close,null);
                    } else {
                        scon.setVisibility(View.VISIBLE);
                        showEdtCopperInputFields(scon,api_Response);
                    }
                }

                @Override
                public void onError(String error, int messageCode) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    showEdtErrorMessage();
                    logEDTError(error);
                }

                @Override
                public void onApiException(Throwable e, String errorMsg) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    showEdtErrorMessage();
                    logEDTError(errorMsg);
                }
            },"30000", apiTag);
        }else{//complete-ftth
            quavelin.getFTTHdata(dpid, new SdkCallBack() {
                @Override
                public void onSdkResponse(Object responseObj, int messageCode) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    FTTHModel api_Response = (FTTHModel) responseObj;

                    if(api_Response.getStatusCode()==null){
                        showEdtErrorMessage();
                    }
                    scon.setVisibility(View.VISIBLE);
                    showEdtFtthFields(scon,api_Response);
                }

                @Override
                public void onError(String error, int messageCode) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    showEdtErrorMessage();
                    logEDTError(error);
                }

                @Override
                public void onApiException(Throwable e, String errorMsg) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    showEdtErrorMessage();
                    logEDTError(errorMsg);
                }
            },"30000", apiTag);
        }
        ((Main) getActivity()).showDialog(R.string.downloading,R.string.downloadingmsg,null,null);
    }


    /**
     * Renders one row per EDT field into mainLayout and picks an outcome code (accessDSLTech). For
     * each field the current EDT data is shown first, and edtDataCopy is used only where the
     * current value is null. The code then picks either a guidance list from edtObj or a single
     * tappable "Action Points" row. Any exception stops rendering at that point and is only
     * printed, so rows added before it stay on screen.
     */
    private void showEdtCopperInputFields(ViewGroup mainLayout, EDTDataModel edtDataModel)
    {
        try {
            // On the first render the layout is empty, so the model's data at that moment is kept
            // in edtDataCopy. Later renders clear the old rows and reuse that first snapshot as
            // the fallback, without taking a new one.
            if (mainLayout.getChildCount() > 0) {
                mainLayout.removeAllViews();
            }
            else
                this.edtDataCopy = edtDataModel.getData();

            EDTDataModel.Data edtData = edtDataModel.getData();
            JSONArray jsonArray;
            // Outcome code. An empty string means no finding yet. "dsl" is a weak finding that
            // profile, bridge tap, copper, SNR, data rate and CPE-on-TMS findings may replace.
            // Modulation, CPE firmware and resync only set it while it is still empty. As a
            // result, the first strong finding in this order wins.
            String accessDSLTech = "";
            if (edtData.getDslLinksTatus() != null ||  edtDataCopy.getDslLinksTatus() != null ){

                String dslLinksStatus = edtData.getDslLinksTatus() != null ? edtData.getDslLinksTatus() :edtDataCopy.getDslLinksTatus() ;
                boolean isDslLinkUP = edtData.getDslLinksTatus() != null? edtData.getDslLinksTatus().equals("UP") :edtDataCopy.getDslLinksTatus().equals("UP");

                ctt(mainLayout, "","Link Status", dslLinksStatus, true, null, null, isDslLinkUP ? R.drawable.tick : R.drawable.alert, null);
                // A link that is DOWN in either the current data or the snapshot marks "dsl". This
                // happens even when the displayed status comes from the current data and reads
                // differently.
                if((edtData.getDslLinksTatus() != null && edtData.getDslLinksTatus().equals("DOWN")) || (edtDataCopy.getDslLinksTatus() != null && edtDataCopy.getDslLinksTatus().equals("DOWN")) )
                    accessDSLTech = "dsl";
            }


            // The profile row and its finding are left out entirely for FTTH tasks.
            if (((edtData.getProfileStatus() != null) ||( edtDataCopy.getProfileStatus() != null)) && !data.has("ftth") ) {

                String profileStatus = edtData.getProfileStatus() != null ? edtData.getProfileStatus() : edtDataCopy.getProfileStatus();
                boolean isProfileStatusOK = edtData.getProfileStatus() != null ? edtData.getProfileStatus().equals("OK")  : edtDataCopy.getProfileStatus().equals("OK");

                ctt(mainLayout, "","profile_status", profileStatus, true, null, null, isProfileStatusOK? R.drawable.tick : R.drawable.cross, null);

                if (((edtData.getProfileStatus() != null && edtData.getProfileStatus().equals("NOT OK")) || (edtDataCopy.getProfileStatus() != null && edtDataCopy.getProfileStatus().equals("NOT OK"))) && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                    accessDSLTech = "profile";


            }


            if (edtData.getMassOutage() != null ||  edtDataCopy.getMassOutage() != null   ){

                String massOutage = edtData.getMassOutage() != null ? edtData.getMassOutage() :edtDataCopy.getMassOutage() ;
                boolean isMassOutageOK = edtData.getMassOutage() != null ? edtData.getMassOutage().equalsIgnoreCase("NO") : edtDataCopy.getMassOutage().equalsIgnoreCase("NO");

                ctt(mainLayout, "","Mass Outage", massOutage, true, null, null, isMassOutageOK ? R.drawable.tick : R.drawable.cross, null);
                // Remarks from both the current data and the snapshot are shown when each reports
                // "YES". That can mean two dialogs for one render.
                if(edtData.getMassOutage() != null && edtData.getMassOutage().equals("YES") && edtData.getMassOutageRemarks() != null ){
                    ((Main)getActivity()).showDialog(R.string.error, edtData.getMassOutageRemarks(), R.string.close, null);
                }

                if(edtDataCopy.getMassOutage() != null && edtDataCopy.getMassOutage().equals("YES") && edtDataCopy.getMassOutageRemarks() != null  ){
                    ((Main)getActivity()).showDialog(R.string.error, edtDataCopy.getMassOutageRemarks(), R.string.close, null);
                }
            }



            if (edtData.getBridgeTap() != null ||  edtDataCopy.getBridgeTap() != null ){

                String bridgeTap = edtData.getBridgeTap() != null ? edtData.getBridgeTap() :edtDataCopy.getBridgeTap() ;
                boolean isBridgeTapOK = edtData.getBridgeTap() != null ? edtData.getBridgeTap().equals("OK") : edtDataCopy.getBridgeTap().equals("OK");


                ctt(mainLayout, "","Bridgetap", bridgeTap, true, null, null, isBridgeTapOK? R.drawable.tick : R.drawable.cross, null);
                if ((edtData.getBridgeTap() != null && edtData.getBridgeTap().equals("NOT OK") ) || (edtDataCopy.getBridgeTap() != null && edtDataCopy.getBridgeTap().equals("NOT OK")))
                    if(accessDSLTech.length() < 1 || accessDSLTech.equals("dsl"))
                        accessDSLTech = "bridgetap";

            }

            if (edtData.getCopperStatus() != null || edtDataCopy.getCopperStatus() != null ){

                String copperStatus =edtData.getCopperStatus() != null ?  edtData.getCopperStatus() : edtDataCopy.getCopperStatus();
                boolean isCopperStatusOK = edtData.getCopperStatus() != null ? edtData.getCopperStatus().equals("OK") : edtDataCopy.getCopperStatus().equals("OK");

                ctt(mainLayout, "","Copper Status",copperStatus, true, null, null, isCopperStatusOK ? R.drawable.tick : R.drawable.cross, null);
                // Copper conclusions are only looked at when the status is exactly "NOT OK"; any
                // other value leaves the outcome unchanged.
                if (edtData.getCopperStatus() != null && edtData.getCopperStatus().equals("NOT OK")){
                    // A missing conclusion is replaced with the literal "NULL" so the equals()
                    // checks below cannot throw. Because this writes into the data objects, the
                    // Copper Remarks row further down then shows "NULL".
                    if( edtData.getCopperConclusion() == null)
                        edtData.setCopperConclusion("NULL");
                    if( edtDataCopy.getCopperConclusion() == null)
                        edtDataCopy.setCopperConclusion("NULL");
                    if(edtData.getCopperConclusion().equals("Copper Pair Short") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "cuShort";
                    if(edtData.getCopperConclusion().equals("Low IR") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "lowIR";
                    if(edtData.getCopperConclusion().equals("Copper Taking Ground") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "cuGround";
                    if(edtData.getCopperConclusion().equals("Issue in MDF") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "mdf";
                }

                if (edtDataCopy.getCopperStatus() != null && edtDataCopy.getCopperStatus().equals("NOT OK")){
                    if(edtDataCopy.getCopperConclusion().equals("Copper Pair Short") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "cuShort";
                    if(edtDataCopy.getCopperConclusion().equals("Low IR") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "lowIR";
                    if(edtDataCopy.getCopperConclusion().equals("Copper Taking Ground") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "cuGround";
                    if(edtDataCopy.getCopperConclusion().equals("Issue in MDF") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "mdf";
                }
            }

            // Copper Remarks uses the copper status for its icon, not the conclusion text.
            if (edtData.getCopperConclusion() != null || edtDataCopy.getCopperConclusion() != null){

                String copperRemarks = edtData.getCopperConclusion() != null ? edtData.getCopperConclusion() : edtDataCopy.getCopperConclusion();
                boolean isCopperStatusOK1 = edtData.getCopperStatus() != null ? edtData.getCopperStatus().equals("OK") : edtDataCopy.getCopperStatus().equals("OK");
                ctt(mainLayout, "","Copper Remarks", copperRemarks, true, null, null, isCopperStatusOK1 ? R.drawable.tick : R.drawable.cross, null);
            }

            if (edtData.getExpertStatus() != null || edtDataCopy.getExpertStatus() != null  ){

                String expertStatus = edtData.getExpertStatus() !=  null ? edtData.getExpertStatus() : edtDataCopy.getExpertStatus();
                boolean isExpertStatus = edtData.getExpertStatus() !=  null ? edtData.getExpertStatus().equals("OK") : edtDataCopy.getExpertStatus().equals("OK") ;
                ctt(mainLayout, "expert_status","Expert Status", expertStatus, true, null, null, isExpertStatus ? R.drawable.tick : R.drawable.cross, null);
            }

            if (edtData.getSnrParameterStatus() != null || edtDataCopy.getSnrParameterStatus() != null  ){

                String snrStatus = edtData.getSnrParameterStatus() !=  null ? edtData.getSnrParameterStatus() : edtDataCopy.getSnrParameterStatus();
                boolean issnrStatus = edtData.getSnrParameterStatus() !=  null ? edtData.getSnrParameterStatus().equals("OK") : edtDataCopy.getSnrParameterStatus().equals("OK") ;
                ctt(mainLayout, "snt_status","SNR Status", snrStatus, true, null, null, issnrStatus ? R.drawable.tick : R.drawable.cross, null);
            }


            if (edtData.getDataRateStatus() != null || edtDataCopy.getDataRateStatus() != null  ){

                String dataRateStatus = edtData.getDataRateStatus() !=  null ? edtData.getDataRateStatus() : edtDataCopy.getDataRateStatus();
                boolean isExpertStatus = edtData.getDataRateStatus() !=  null ? edtData.getDataRateStatus().equals("OK") : edtDataCopy.getDataRateStatus().equals("OK") ;
                ctt(mainLayout, "data_rate_status","Data Rate Status", dataRateStatus, true, null, null, isExpertStatus ? R.drawable.tick : R.drawable.cross, null);
            }



            if (edtData.getExpertRemarks() != null || edtDataCopy.getExpertRemarks() != null ){
                ctt(mainLayout, "expert_remarks","Expert Remarks", edtData.getExpertRemarks() != null ? edtData.getExpertRemarks() : edtDataCopy.getExpertRemarks(), true, null, null, R.drawable.tick, null);
            }


            if (edtData.getSnrParameter() != null || edtDataCopy.getSnrParameter() != null ){
                String snr = edtData.getSnrParameter() !=  null ? edtData.getSnrParameter() : edtDataCopy.getSnrParameter();
                // The SNR value row takes its tick or cross from the SNR status field, not from
                // the value itself.
                boolean isSnrOK = edtData.getSnrParameterStatus() !=  null ? edtData.getSnrParameterStatus().equals("OK") : edtDataCopy.getSnrParameterStatus().equals("OK") ;
                ctt(mainLayout, "","SNR", snr, true, null, null, isSnrOK ? R.drawable.tick : R.drawable.cross, null);
                if (((edtData.getSnrParameterStatus() != null && edtData.getSnrParameterStatus().equals("NOT OK")) || (edtDataCopy.getSnrParameterStatus() != null && edtDataCopy.getSnrParameterStatus().equals("NOT OK"))) && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                    if(!data.has("iw"))
                        accessDSLTech = "snr";
            }

            if (edtData.getDataRate() != null || edtDataCopy.getDataRate() != null  ){

                String dataRate = edtData.getDataRate() != null ? edtData.getDataRate() : edtDataCopy.getDataRate();
                boolean isDataRateOK = edtData.getDataRateStatus() != null ? edtData.getDataRateStatus().equals("OK") : edtDataCopy.getDataRateStatus().equals("OK");

                ctt(mainLayout, "","Data Rate", dataRate, true, null, null, isDataRateOK ? R.drawable.tick : R.drawable.cross, null);
                if (((edtData.getDataRateStatus() != null && edtData.getDataRateStatus().equals("NOT OK")) || (edtDataCopy.getDataRateStatus() != null && edtDataCopy.getDataRateStatus().equals("NOT OK"))) && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                    if(!data.has("iw"))
                        accessDSLTech = "data";
            }

            if (edtData.getCpeOnTms() != null || edtDataCopy.getCpeOnTms() != null  ){

                String cpeOnTms = edtData.getCpeOnTms() != null ? edtData.getCpeOnTms() : edtDataCopy.getCpeOnTms();
                boolean isCpeOnTmsOK = edtData.getCpeOnTms() != null ? edtData.getCpeOnTms().equalsIgnoreCase("Yes") : edtDataCopy.getCpeOnTms().equalsIgnoreCase("Yes");


                ctt(mainLayout, "","CPE on TMS", cpeOnTms, true, null, null, isCpeOnTmsOK ? R.drawable.tick : R.drawable.cross, null);
                // A CPE that is not on TMS counts only for tasks with a "tech" other than ADSL.
                // When it counts, the extra view R.id.ztcon is revealed. Without "tech", nothing
                // happens here.
                if (((edtData.getCpeOnTms() != null && edtData.getCpeOnTms().equals("NO")) || (edtDataCopy.getCpeOnTms() != null && edtDataCopy.getCpeOnTms().equals("NO"))) && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl"))) {
                    if(this.data.has("tech") && !this.data.getString("tech").equalsIgnoreCase("adsl")){
                        this.gi(R.id.ztcon).setVisibility(View.VISIBLE);
                        accessDSLTech = "ntms";

                    }
                }
            }

            if (edtData.getModulation() != null || edtDataCopy.getModulation() != null  ){

                String modulation = edtData.getModulation() != null ? edtData.getModulation() : edtDataCopy.getModulation();
                // The Modulation row takes its icon from the modulation status; this row never
                // changes the outcome.
                boolean isModulationOK = edtData.getModulationStatus() != null ? edtData.getModulationStatus().equals("OK") : edtDataCopy.getModulationStatus().equals("OK");
                ctt(mainLayout, "","Modulation", modulation, true, null, null, isModulationOK ? R.drawable.tick : R.drawable.alert, null);
            }

            if (edtData.getModulationStatus() != null || edtDataCopy.getModulationStatus() != null  ){

                String modulationStatus = edtData.getModulationStatus() != null ? edtData.getModulationStatus() : edtDataCopy.getModulationStatus();
                boolean isModulationOK = edtData.getModulationStatus() != null ? edtData.getModulationStatus().equals("OK") : edtDataCopy.getModulationStatus().equals("OK");
                ctt(mainLayout, "","Modulation Status", modulationStatus, true, null, null, isModulationOK ? R.drawable.tick : R.drawable.alert, null);
                if (edtData.getModulationStatus() != null && edtData.getModulationStatus().equals("NOT OK") && edtData.getModulation() != null){
                    // The ADSL check runs first. Since both checks require an empty code, a
                    // modulation string containing both "adsl" and "vdsl" ends as
                    // "adslModulation".
                    if(edtData.getModulation().toLowerCase().contains("adsl") && accessDSLTech.length() < 1)
                        accessDSLTech = "adslModulation";
                    if(edtData.getModulation().toLowerCase().contains("vdsl") && accessDSLTech.length() < 1)
                        accessDSLTech = "vdslModulation";
                }
                if (edtDataCopy.getModulationStatus() != null && edtDataCopy.getModulationStatus().equals("NOT OK") && edtDataCopy.getModulation() != null){
                    if(edtDataCopy.getModulation().toLowerCase().contains("adsl") && accessDSLTech.length() < 1)
                        accessDSLTech = "adslModulation";
                    if(edtDataCopy.getModulation().toLowerCase().contains("vdsl") && accessDSLTech.length() < 1)
                        accessDSLTech = "vdslModulation";
                }
            }



            if (edtData.getCpeFwVersion() != null || edtDataCopy.getCpeFwVersion() != null  ){

                String cpe = edtData.getCpeFwVersion() != null ? edtData.getCpeFwVersion() : edtDataCopy.getCpeFwVersion();
                boolean isCpeOK = edtData.getCpeFwVersion() != null ? edtData.getCpeFwVersion().equals("OK") : edtDataCopy.getCpeFwVersion().equals("OK");
                ctt(mainLayout, "","CPE FW Version", cpe, true, null, null, isCpeOK ? R.drawable.tick : R.drawable.alert, null);
                // A CPE firmware finding needs an empty code, so any earlier finding, including
                // "dsl", suppresses it. CPE firmware is checked before resync, so it wins over
                // resync.
                if ((edtData.getCpeFwVersion() != null && edtData.getCpeFwVersion().equals("NOT OK")) && accessDSLTech.length() < 1)
                    accessDSLTech = "cpe";
                if ((edtDataCopy.getCpeFwVersion() != null && edtDataCopy.getCpeFwVersion().equals("NOT OK")) && accessDSLTech.length() < 1)
                    accessDSLTech = "cpe";
            }


            if (edtData.getVersion() != null || edtDataCopy.getVersion() != null  ){

                String version = edtData.getVersion() != null ? edtData.getVersion() : edtDataCopy.getVersion();

                ctt(mainLayout, "","Version", version, true, null, null, R.drawable.tick, null);
            }

            if (edtData.getNewVersion() != null || edtDataCopy.getNewVersion() != null  ){
                String newVersion = edtData.getNewVersion() != null ? edtData.getNewVersion() : edtDataCopy.getNewVersion();
                ctt(mainLayout, "","New Version", newVersion, true, null, null, R.drawable.dytype, null);
            }

            if (edtData.getResync() != null || edtDataCopy.getResync() != null  ){

                String resync = edtData.getResync() != null ? edtData.getResync() : edtDataCopy.getResync();
                boolean isResyncOK = edtData.getResync() != null ? edtData.getResync().equals("OK") : edtDataCopy.getResync().equals("OK");
                ctt(mainLayout, "","High Resync", resync, true, null, null, isResyncOK ? R.drawable.tick : R.drawable.cross, null);
                if ((edtData.getResync() != null && edtData.getResync().equals("NOT OK")) && accessDSLTech.length() < 1)
                    accessDSLTech = "resync";
                if ((edtDataCopy.getResync() != null && edtDataCopy.getResync().equals("NOT OK")) && accessDSLTech.length() < 1)
                    accessDSLTech = "resync";
            }

            if (edtData.getvTAStatus() != null || edtDataCopy.getvTAStatus() != null  ){

                // A voice-only line with no copper fault overrides every other finding, including
                // profile, SNR and data rate. It marks the task as done and forces the "ok"
                // guidance list. Copper findings block this because they mean a physical fault
                // even on voice.
                if (( (edtData.getvTAStatus() != null ? edtData.getvTAStatus() : edtDataCopy.getvTAStatus()).toLowerCase().equals("voice") && (!accessDSLTech.equals("cuShort") && !accessDSLTech.equals("lowIR") && !accessDSLTech.equals("cuGround")) && !accessDSLTech.equals("mdf"))) {
                    this.data.put("dhpDone", true);
                    ((Main) getActivity()).showDialog(R.string.confirm, "Voice only customer and no issue in copper. You can proceed to closing the task.", R.string.close, null);
                    accessDSLTech = "ok";
                }
                    ctt(mainLayout, "","VTA Status", edtData.getvTAStatus() != null ? edtData.getvTAStatus() : edtDataCopy.getvTAStatus(), true, null, null, R.drawable.tick, null);
            }

            if (edtData.getvTARemarks() != null || edtDataCopy.getvTARemarks() != null  ){

                String valuesss = edtData.getvTARemarks() != null ? edtData.getvTARemarks() : edtDataCopy.getvTARemarks();
                ctt(mainLayout, "","VTA Remarks", valuesss, true, null, null, R.drawable.tick, null);
            }


            // This branch handles codes that have no action point: "", "dsl", "cpe", "resync" and
            // "ok". An empty code becomes "ok". Each code used here must exist as an array key in
            // edtObj. Otherwise getJSONArray throws and the catch ends rendering without the
            // guidance rows.
            if(!accessDSLTech.equals("profile") && !accessDSLTech.equals("bridgetap") && !accessDSLTech.equals("cuShort")  && !accessDSLTech.equals("lowIR") && !accessDSLTech.equals("cuGround")&& !accessDSLTech.equals("mdf") && !accessDSLTech.equals("snr") && !accessDSLTech.equals("data") && !accessDSLTech.equals("vdslModulation") && !accessDSLTech.equals("adslModulation") && !accessDSLTech.equals("ntms")) {
                if(accessDSLTech.length() < 1)
                    accessDSLTech = "ok";

                jsonArray = this.edtObj.getJSONArray(accessDSLTech);
                // edtOk is set only on this path. The "ntms" path and the action-point path leave
                // it unset.
                this.data.put("edtOk", true);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries without "n" are skipped silently.
                    if (jsonArray.getJSONObject(i).has("n"))
                        ctt(mainLayout, "","", jsonArray.getJSONObject(i).getString("n"), true, null, null, R.drawable.dbbookmark, null);
                }
            }
            else {

                // "ntms" lists its guidance like the branch above, but it does not mark the EDT as
                // ok.
                if(accessDSLTech.equals("ntms")){
                    jsonArray = this.edtObj.getJSONArray(accessDSLTech);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getJSONObject(i).has("n"))
                            ctt(mainLayout, "","", jsonArray.getJSONObject(i).getString("n"), true, null, null, R.drawable.dbbookmark, null);
                    }
                }
                else {
                    JSONArray jsonArray1 = new JSONArray();
                    edtDataModel.getData().getDiagnosticsRules();
                    // The action point comes from the model's current diagnostics rules, never
                    // from the snapshot. Its single step name is offered as the only choice.
                    int stepId = edtDataModel.getData().getDiagnosticsRules().getStepId();
                    String step = edtDataModel.getData().getDiagnosticsRules().getStep();
                    jsonArray1.put(step);
                    // The fault's steps in edtObj tell whether the SDK's step forwards to a bin.
                    final JSONArray faultSteps = this.edtObj.getJSONArray(accessDSLTech);
                    // Tapping the row replaces the global G.onDialogPositiveCB. Only the confirm
                    // callback from the most recent tap can run.
                    ctt(mainLayout, "asd", "Action Points", "Tap to select", true, jsonArray1, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            JSONObject opStep = new JSONObject();
                            JSONArray jsonArr = faultSteps;
                            for (int i = 0; i < jsonArr.length(); i++) {
                                if (jsonArr.getJSONObject(i).has("n") && jsonArr.getJSONObject(i).getString("n").equalsIgnoreCase(step)) {
                                    opStep = jsonArr.getJSONObject(i);
                                    break;
                                }
                            }
                            // No forwarding bin: ask whether the issue is resolved, then retest
                            if (!(opStep.has("f"))) {
                                String diagnosisTest = null;
                                diagnosisTest  = opStep.has("retestKey") ? opStep.getString("retestKey") : null ;
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        EDTDataModel.Data edtData = edtDataModel.getData();
                                        // The retest reuses the step id captured when the row was
                                        // built. The mode comes from the model's data at confirm
                                        // time, and the line id comes from the task's "dsl" key.
                                        getEDTData(stepId, edtData.getMode(), data.getString("dsl"));
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "Resolved?", R.string.confirm, R.string.cancel);
                            } else {
                                String toBin = "";
                                if (opStep.has("f"))
                                    toBin = opStep.getString("f");
                                String finalToBin = toBin;
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        r.put("action", "Forward");
                                        r.put("toBin", finalToBin);
                                        r.put("binForwardingReason", "Recommended by EDT workflow");
                                        // Both location callbacks are assigned before
                                        // getLocation() is called so that they are in place when
                                        // the result arrives.
                                        G.onLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                r.put("lat", G.currentLocation.getLatitude());
                                                r.put("lng", G.currentLocation.getLongitude());
                                                r.put("acc", G.currentLocation.getAccuracy());
                                                saveApp17();
                                                return null;
                                            }
                                        };
                                        G.onNoLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                // If GPS is switched off, only the settings screen
                                                // is opened and nothing is saved. The user must
                                                // confirm the forward again after enabling GPS.
                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                    ((Main) getActivity()).showGPSSettings(true);
                                                    return null;
                                                }
                                                // For other failures the forward is still saved. The
                                                // last known position is attached when one exists,
                                                // and otherwise no coordinates are sent.
                                                if (G.currentLocation != null) {
                                                    r.put("lat", G.currentLocation.getLatitude());
                                                    r.put("lng", G.currentLocation.getLongitude());
                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                }
                                                saveApp17();
                                                return null;
                                            }
                                        };
                                        // The flag and the wait dialog are set after the location
                                        // request starts. Each location callback ends with
                                        // saveApp17(), apart from the GPS-off case.
                                        isWaitingLocation = true;
                                        ((Main) getActivity()).getLocation();
                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "EDT workflow recommends for this task  to be forwarded to " + toBin + " bin.Continue?", R.string.confirm, R.string.cancel);
                            }
                            return null;
                        }
                    }, R.drawable.dbbill, 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders FTTH results. A later call on a filled container redraws from scratch, while
     * fallbacks still come from the snapshot taken on the first call.
     */
    private void showEdtFtthFields(ViewGroup container,FTTHModel model) {
        // Any JSONException stops drawing at that point and is swallowed, so rows drawn before it
        // stay on screen.
        try {
            // edtDataCopy2 is captured only when the container is empty, so it always holds the
            // first load's data and is not replaced on redraws.
            if(container.getChildCount()>0){
                container.removeAllViews();
            }else{
                edtDataCopy2=model.getData();
            }

            String flow="";
            FTTHModel.Data dtObj=model.getData();
            // Restored before display so a redraw still shows the profile status from the first
            // load.
            if(dtObj.getProfileStatus()==null&&edtDataCopy2.getProfileStatus()!=null){
                dtObj.setProfileStatus(edtDataCopy2.getProfileStatus());
            }
            if(dtObj.getProfileStatus()!=null){
                // Only "OK" gets a tick. Only the exact "NOT OK" starts the profile flow; any
                // other value shows a cross and sets no flow.
                ctt(container,"","profile_status",dtObj.getProfileStatus(),true,null,null,dtObj.getProfileStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
                if(dtObj.getProfileStatus().equals("NOT OK")){
                    flow="profile";
                }
            }
            if(dtObj.getMassOutage()!=null){
                ctt(container,"","Mass Outage",dtObj.getMassOutage(),true,null,null,dtObj.getMassOutage().equals("NO")?R.drawable.tick:R.drawable.cross,null);
                if (dtObj.getMassOutage().equals("YES")){

                }
            }
            // Falls back to edtDataCopy, a separate EDTDataModel copy, not to the first-load
            // snapshot.
            if(dtObj.getcPEOnTMS()!=null||edtDataCopy.getCpeOnTms()!=null){
                // The tick test ignores case against "Yes".
                ctt(container,"","CPE on TMS",dtObj.getcPEOnTMS()!=null?dtObj.getcPEOnTMS():edtDataCopy.getCpeOnTms(),true,null,null,(dtObj.getcPEOnTMS()!=null?dtObj.getcPEOnTMS().equalsIgnoreCase("Yes"):edtDataCopy.getCpeOnTms().equalsIgnoreCase("Yes"))?R.drawable.tick:R.drawable.cross,null);
                // Only the exact "NO" from the current data triggers this; a value taken from
                // edtDataCopy never does.
                if(dtObj.getcPEOnTMS()!=null&&dtObj.getcPEOnTMS().equals("NO")){
                    // Does not override a "profile" flow already set, so a bad profile takes
                    // priority over CPE on TMS.
                    if(flow.length()<1||flow.equals("dsl")) {
                        if(data.has("tech")&&!data.getString("tech").equalsIgnoreCase("adsl")) {
                            flow = "ntms";
                        }
                    }
                }
            }
            if(dtObj.getvTAStatus()!=null){
                ctt(container,"","VTA Status",dtObj.getvTAStatus(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getvTARemarks()!=null){
                ctt(container,"","VTA Remarks",dtObj.getvTARemarks(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getfTTHLineStatus()!=null){
                ctt(container,"ftthLineStatus","FTTH Line Status",dtObj.getfTTHLineStatus(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getOpticalSignalLevelRx()!=null){
                // Assumes the optical signal status is set whenever the Rx level is. A null status
                // throws NullPointerException, which the JSONException catch does not handle.
                ctt(container,"rx","Optical Signal",dtObj.getOpticalSignalLevelRx(),true,null,null,dtObj.getOpticalSignalStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
            }
            if(dtObj.getProfile()!=null){
                // Likewise assumes the profile status is non-null whenever a profile is present.
                ctt(container,"profile","Profile",dtObj.getProfile(),true,null,null,dtObj.getProfileStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
            }
            if(dtObj.getOpticalSignalStatus()!=null){
                ctt(container,"opticalSignalStatus","Optical Signal Status",dtObj.getOpticalSignalStatus(),true,null,null,dtObj.getOpticalSignalStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
                if(dtObj.getOpticalSignalStatus().equals("NOT OK")){
                    // Set only when no earlier flow exists, giving the order profile, then ntms,
                    // then oss.
                    if(flow.length()<1) {
                        flow = "oss";
                    }
                }
            }
            // Fill missing values from the data kept on the first load
            if(dtObj.getMassOutage()==null&&edtDataCopy2.getMassOutage()!=null){
                dtObj.setProfileStatus(edtDataCopy2.getMassOutage());
            }
            if(dtObj.getcPEOnTMS()==null&&edtDataCopy2.getcPEOnTMS()!=null){
                dtObj.setcPEOnTMS(edtDataCopy2.getcPEOnTMS());
            }
            if(dtObj.getcPEFirmwareVersion()==null&&edtDataCopy2.getcPEFirmwareVersion()!=null){
                dtObj.setcPEFirmwareVersion(edtDataCopy2.getcPEFirmwareVersion());
            }
            if(dtObj.getvTAStatus()==null&&edtDataCopy2.getvTAStatus()!=null){
                dtObj.setvTAStatus(edtDataCopy2.getvTAStatus());
            }
            if(dtObj.getvTARemarks()==null&&edtDataCopy2.getvTARemarks()!=null){
                dtObj.setvTARemarks(edtDataCopy2.getvTARemarks());
            }
            if(dtObj.getfTTHLineStatus()==null&&edtDataCopy2.getfTTHLineStatus()!=null){
                dtObj.setfTTHLineStatus(edtDataCopy2.getfTTHLineStatus());
            }
            if(dtObj.getOpticalSignalLevelRx()==null&&edtDataCopy2.getOpticalSignalLevelRx()!=null){
                dtObj.setOpticalSignalLevelRx(edtDataCopy2.getOpticalSignalLevelRx());
            }
            if(dtObj.getProfile()==null&&edtDataCopy2.getProfile()!=null){
                dtObj.setProfile(edtDataCopy2.getProfile());
            }
            if(dtObj.getOpticalSignalStatus()==null&&edtDataCopy2.getOpticalSignalStatus()!=null){
                dtObj.setOpticalSignalStatus(edtDataCopy2.getOpticalSignalStatus());
            }
            if(dtObj.getoNTSerialNo()==null&&edtDataCopy2.getoNTSerialNo()!=null){
                dtObj.setoNTSerialNo(edtDataCopy2.getoNTSerialNo());
            }
            if(dtObj.getoNTFirmwareVersion()==null&&edtDataCopy2.getoNTFirmwareVersion()!=null){
                dtObj.setoNTFirmwareVersion(edtDataCopy2.getoNTFirmwareVersion());
            }
            if(dtObj.getLastStatusChange()==null&&edtDataCopy2.getLastStatusChange()!=null){
                dtObj.setLastStatusChange(edtDataCopy2.getLastStatusChange());
            }
            if(dtObj.getConnectionType()==null&&edtDataCopy2.getConnectionType()!=null){
                dtObj.setConnectionType(edtDataCopy2.getConnectionType());
            }
            if(dtObj.getCustomerIP()==null&&edtDataCopy2.getCustomerIP()!=null){
                dtObj.setCustomerIP(edtDataCopy2.getCustomerIP());
            }
            if(dtObj.getCpeVendor()==null&&edtDataCopy2.getCpeVendor()!=null){
                dtObj.setCpeVendor(edtDataCopy2.getCpeVendor());
            }
            if(dtObj.getcPEMAC()==null&&edtDataCopy2.getcPEMAC()!=null){
                dtObj.setcPEMAC(edtDataCopy2.getcPEMAC());
            }
            if(dtObj.getcPEType()==null&&edtDataCopy2.getcPEType()!=null){
                dtObj.setcPEType(edtDataCopy2.getcPEType());
            }
            if(dtObj.getcPEFirmwareVersion()==null&&edtDataCopy2.getcPEFirmwareVersion()!=null){
                dtObj.setcPEFirmwareVersion(edtDataCopy2.getcPEFirmwareVersion());
            }
            if(dtObj.getvTARemarks()==null&&edtDataCopy2.getvTARemarks()!=null){
                dtObj.setvTARemarks(edtDataCopy2.getvTARemarks());
            }
            if(dtObj.getoNTSerialNo()!=null){
                ctt(container,"ontsn","ONT Serial",dtObj.getoNTSerialNo(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getLastStatusChange()!=null){
                ctt(container,"lst","Last Status",dtObj.getLastStatusChange(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getConnectionType()!=null){
                ctt(container,"ctt","Connection Type",dtObj.getConnectionType(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getCustomerIP()!=null){
                ctt(container,"ipa","Customer IP",dtObj.getCustomerIP(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getCpeVendor()!=null){
                ctt(container,"cpev","CPE Vendor",dtObj.getCpeVendor(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getcPEType()!=null){
                ctt(container,"cpet","CPE Type",dtObj.getcPEType(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getcPEFirmwareVersion()!=null){
                ctt(container,"cpefv","CPE Firmware",dtObj.getcPEFirmwareVersion(),true,null,null,R.drawable.tick,null);
            }

            // ntms lists fixed steps from edtObj. profile and oss offer a tappable action picker
            // built from the model's power diagnostics rules.
            if(flow.equals("profile")||flow.equals("oss")||flow.equals("ntms")) {
                if(flow.equals("ntms")){
                    // edtObj must hold an array under "ntms"; otherwise the JSONException ends the
                    // method after the status rows.
                    JSONArray actions=edtObj.getJSONArray(flow);
                    for(int i=0;i<actions.length();i++) {
                        if (actions.getJSONObject(i).has("n")) {
                            ctt(container, "", "", actions.getJSONObject(i).getString("n"), true, null, null, R.drawable.dbbookmark, null);
                        }
                    }
                }else {
                    JSONArray nextSteps = new JSONArray();
                    // The step id is kept so that confirming "Resolved?" can rerun the diagnostics
                    // for that same step.
                    int diagnosticFlow = model.getPowerDiagnosticsRules().getStepId();
                    String nextStep = model.getPowerDiagnosticsRules().getStep();
                    nextSteps.put(nextStep);
                    final JSONArray flowSteps = edtObj.has(flow) ? edtObj.getJSONArray(flow) : new JSONArray();
                    ctt(container, "asd", "Action Points", "Tap to select", true, nextSteps, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            JSONObject obj = new JSONObject();
                            JSONArray list = flowSteps;
                            for (int j = 0; j < list.length(); j++) {
                                if (list.getJSONObject(j).has("n")) {
                                    if (list.getJSONObject(j).getString("n").equalsIgnoreCase(nextStep)) {
                                        obj = list.getJSONObject(j);
                                        break;
                                    }
                                }
                            }

                            // A step with no "f" key is treated as resolvable in place. A step
                            // with "f" forwards the task to the bin named there.
                            if (!obj.has("f")) {
                                if (obj.has("retestKey")) {
                                    obj.getString("retestKey");
                                }
                                // Inside these callbacks this int hides the outer String flow.
                                final int flow = diagnosticFlow;

                                // G.onDialogPositiveCB is a single shared slot. It must be
                                // assigned before showDialog so the confirm button runs this
                                // callback, and it replaces whatever callback was there before.
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        // getFtthDiagnosticRules is called at once. The wait
                                        // dialog is only queued on the handler and appears 300 ms
                                        // later.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Main) getActivity()).showDialog(R.string.wait, R.string.waitsearch, null, null);
                                            }
                                        }, 300);
                                        getFtthDiagnosticRules(flow);
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "Resolved?", R.string.confirm, R.string.cancel);
                            } else {
                                String toBin = "";
                                if (obj.has("f")) {
                                    toBin = obj.getString("f");
                                }
                                final String bin = toBin;
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        // The forwarding fields go into r before the location
                                        // lookup, so both location outcomes save them.
                                        r.put("action", "Forward");
                                        r.put("toBin", bin);
                                        r.put("binForwardingReason", "Recommended by EDT workflow");

                                        // Both location callbacks are set before getLocation is
                                        // called, so either outcome finds a handler.
                                        G.onLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {

                                                // Assumes G.currentLocation is set whenever this
                                                // success callback runs.
                                                r.put("lat", G.currentLocation.getLatitude());
                                                r.put("lng", G.currentLocation.getLongitude());
                                                r.put("acc", G.currentLocation.getAccuracy());

                                                saveApp17();
                                                return null;
                                            }
                                        };
                                        G.onNoLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                // When the reason is "GPS", only the settings screen
                                                // opens and nothing is saved. For any other reason
                                                // the task is saved, with coordinates only if a last
                                                // location exists.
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
                                        isWaitingLocation = true;
                                        ((Main) getActivity()).getLocation();
                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "EDT workflow recommends for this task  to be forwarded to " + bin + " bin.Continue?", R.string.confirm, R.string.cancel);
                            }
                            return null;
                        }
                    }, R.drawable.dbbill, 1);
                }
            }else{
                // Every non-empty flow set above is handled by the branch before, so here flow is
                // always empty and the actions come from edtObj's "ok" array.
                if(flow.length()<1){
                    flow="ok";
                }
                JSONArray actions=edtObj.getJSONArray(flow);
                // edtOk is written only after getJSONArray succeeds. If edtObj has no array for
                // the flow, edtOk stays unset.
                data.put("edtOk",true);
                for(int i=0;i<actions.length();i++){
                    if(actions.getJSONObject(i).has("n")){
                        ctt(container,"" ,"",actions.getJSONObject(i).getString("n"),true,null,null,R.drawable.dbbookmark,null);
                    }
                }
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Renders optical power results. No snapshot is taken here, and the profile fallback uses
     * edtDataCopy.
     */
    private void showEdtOpticalPowerFields(ViewGroup container,OpticalPowerModel model){
        try {
            if(container.getChildCount()>0){
                container.removeAllViews();
            }
            String flow="";
            OpticalPowerModel.Data dtObj=model.getData();

            if(dtObj.getProfileStatus()!=null){
                ctt(container,"","profile_status",dtObj.getProfileStatus(),true,null,null,dtObj.getProfileStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
                if(dtObj.getProfileStatus().equals("NOT OK")){
                    flow="profile";
                }
            }

            // Falls back to the line's FTTH figures (edtDataCopy2) for both the profile and its status. If both profile
            // statuses are null, this throws NullPointerException.
            if(dtObj.getProfile()!=null||edtDataCopy2.getProfile()!=null){
                ctt(container,"profile","Profile",dtObj.getProfile()!=null?dtObj.getProfile():edtDataCopy2.getProfile(),true,null,null,(dtObj.getProfileStatus()!=null?dtObj.getProfileStatus().equals("OK"):edtDataCopy2.getProfileStatus().equals("OK"))?R.drawable.tick:R.drawable.cross,null);
            }

            if(dtObj.getfTTHLineStatus()!=null){
                ctt(container,"ftthLineStatus","FTTH Line Status",dtObj.getfTTHLineStatus(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getOpticalSignalLevelRx()!=null){
                // Assumes the optical signal status is non-null whenever the Rx level is.
                ctt(container,"rx","Optical Signal",dtObj.getOpticalSignalLevelRx(),true,null,null,dtObj.getOpticalSignalStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
                // Matches "Not Ok" in any case and replaces a "profile" flow set above.
                if(dtObj.getOpticalSignalStatus().equalsIgnoreCase("Not Ok")){
                    flow="opticalpower";
                }
            }
            if(dtObj.getProfile()!=null){
                ctt(container,"profile","Profile",dtObj.getProfile(),true,null,null,dtObj.getProfileStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
            }

            if(dtObj.getlDAPPlan()!=null){
                // Assumes the LDAP plan remarks are set whenever the plan is. Only the exact "OK"
                // gets a tick.
                ctt(container,"ldapP","LDAP Plan",dtObj.getlDAPPlan(),true,null,null,dtObj.getlDAPPlanRemarks().equals("OK")?R.drawable.tick:R.drawable.cross,null);
            }

            if(dtObj.getoNTSerialNo()!=null){
                ctt(container,"ontsn","ONT Serial",dtObj.getoNTSerialNo(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getoNTFirmwareVersion()!=null){
                ctt(container,"ontv","ONT Firmware",dtObj.getoNTFirmwareVersion(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getLastStatusChange()!=null){
                ctt(container,"lst","Last Status",dtObj.getLastStatusChange(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getConnectionType()!=null){
                ctt(container,"ctt","Connection Type",dtObj.getConnectionType(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getCustomerIP()!=null){
                ctt(container,"ipa","Customer IP",dtObj.getCustomerIP(),true,null,null,R.drawable.tick,null);
            }


            // "opticalpower" is not part of this test. It falls to the else branch, which lists
            // edtObj's "opticalpower" array and also sets edtOk.
            if(flow.equals("profile")||flow.equals("oss")) {
                JSONArray nextSteps=new JSONArray();

                // Rules are read from the model's data here, not from the model itself as in the
                // FTTH method.
                int diagnosticFlow=model.getData().getPowerDiagnosticsRules().getStepId();
                String nextStep=model.getData().getPowerDiagnosticsRules().getStep();
                nextSteps.put(nextStep);
                final JSONArray flowSteps=edtObj.has(flow)?edtObj.getJSONArray(flow):new JSONArray();
                ctt(container, "asd", "Action Points", "Tap to select", true, nextSteps, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        JSONObject obj=new JSONObject();
                        JSONArray list=flowSteps;
                        for(int j=0;j<list.length();j++){
                            if(list.getJSONObject(j).has("n")){
                                if(list.getJSONObject(j).getString("n").equalsIgnoreCase(nextStep)){
                                    obj=list.getJSONObject(j);
                                    break;
                                }
                            }
                        }

                        if(!obj.has("f")){
                            if(obj.has("retestKey")){
                                obj.getString("retestKey");
                            }
                            final int flow=diagnosticFlow;
                            G.onDialogPositiveCB=new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((Main) getActivity()).showDialog(R.string.wait,R.string.waitsearch,null,null);
                                        }
                                    },300);
                                    getFtthDiagnosticRules(flow);
                                    return null;
                                }
                            };
                            ((Main)getActivity()).showDialog(R.string.confirm,"Resolved?",R.string.confirm,R.string.cancel);
                        }else{
                            String toBin="";
                            if(obj.has("f")){
                                toBin=obj.getString("f");
                            }
                            final String bin=toBin;
                            G.onDialogPositiveCB=new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    r.put("action","Forward");
                                    r.put("toBin",bin);
                                    r.put("binForwardingReason","Recommended by EDT workflow");

                                    G.onLocationFound =new Callable() {
                                        @Override
                                        public Object call() throws Exception {

                                            r.put("lat", G.currentLocation.getLatitude());
                                            r.put("lng", G.currentLocation.getLongitude());
                                            r.put("acc", G.currentLocation.getAccuracy());

                                            saveApp17();
                                            return null;
                                        }
                                    };
                                    G.onNoLocationFound =new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if(G.onNoLocationFoundReason!=null&&G.onNoLocationFoundReason.equals("GPS")){
                                                ((Main) getActivity()).showGPSSettings(true);
                                            }
                                            else
                                            {
                                                if(G.currentLocation!=null) {
                                                    r.put("lat", G.currentLocation.getLatitude());
                                                    r.put("lng", G.currentLocation.getLongitude());
                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                }
                                                saveApp17();
                                            }
                                            return null;
                                        }
                                    };
                                    isWaitingLocation=true;
                                    ((Main)getActivity()).getLocation();
                                    ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);

                                    return null;
                                }
                            };
                            ((Main)getActivity()).showDialog(R.string.confirm,"EDT workflow recommends for this task  to be forwarded to "+bin+" bin.Continue?",R.string.confirm,R.string.cancel);

                        }
                        return null;
                    }
                },R.drawable.dbbill,1);

            }else{
                // Stays "opticalpower" when the signal check failed; only an empty flow becomes
                // "ok".
                if(flow.length()<1){
                    flow="ok";
                }
                JSONArray actions=edtObj.getJSONArray(flow);
                data.put("edtOk",true);
                for(int i=0;i<actions.length();i++){
                    if(actions.getJSONObject(i).has("n")){
                        ctt(container,"" ,"",actions.getJSONObject(i).getString("n"),true,null,null,R.drawable.dbbookmark,null);
                    }
                }
            }

        } catch (JSONException e) {
        }
    }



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
        getActivity().unregisterReceiver(wifiReceiver);
        getActivity().unregisterReceiver(scanReceiver);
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
                                // Removes the row's chosen material, so it is offered again.
                                materials.remove(data.optString("mati" + i));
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
