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
                                                saveApp17();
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
                // Only "zerotouchkonnect" broadcasts are handled. kdata must be a JSON string, and
                // its id must equal this task's id. Any parse or lookup error is swallowed.
                if (action != null && action.equals("zerotouchkonnect")) {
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
}
