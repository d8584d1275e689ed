/*
 * Drives one field task's detail screen. It turns the task JSON in data into collapsible read-only
 * tiles, input tiles and buttons through helpers forwarded to d0, then runs the accept, onsite,
 * appointment, complete, reject, hold and jeopardy flows. Every flow fills the one shared request
 * object r, arms the static callback slots in G, asks Main for a location, and sends or queues r
 * once a location callback fires. The isWaitingLocation flag ties these steps together: a handler
 * sets it before getLocation, and saveApp20, onRejectComplete and onHoldComplete each clear it
 * before doing anything else, so one request goes out per tap.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.Html;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import android.widget.ImageView;
import java.util.Iterator;
import org.json.JSONException;
import java.util.ArrayList;

/**
 * Holds no views of its own. Every tile is created inside layout containers found through d0, and
 * field keys are turned into view ids through d0.idMap. The BOQ, infra shift, OTP and save code
 * use that same map to find views built earlier, so a key given to ctt or cte is how later code
 * reaches that tile again.
 */
public class Details20 {

    /**
     * The Details instance this object works for. Besides the forwarded helpers, it supplies idMap
     * (field key to view id), callables (list callbacks by key), photoHash, calendar, mapView,
     * route and the photo and barcode click listeners. The constructor already calls into it
     * through init, so it must be fully usable before this object is created.
     */
    Details d0;
    /**
     * Photo option labels for the documents section, chosen by showCameraItems from the task's bin
     * label. saveApp20 reads it to save one photo per option and to enforce the mandatory ones.
     * While it is null or empty that whole photo step is skipped, which is the state after
     * hideCameraItems.
     */
    private JSONArray app20Opts;
    /**
     * The task record. Tiles read their shown values from it by key, answers picked or typed on
     * screen are written back into it, and saveApp20 stores it again in the local task table. Keys
     * added here at run time, such as apt, aptChanged, outcome, startMarked or hconMarked,
     * therefore travel with the stored task.
     */
    public JSONObject data;
    /**
     * Set from onMapReady and also copied into d0.map. It stays null until the map has finished
     * loading.
     */
    MapboxMap map;
    JSONObject ocl;
    /**
     * Assigned only in init, and only for a task that is not yet accepted: an extra template
     * container appended under aptholdcon and hidden at once.
     */
    private ViewGroup scon;
    /**
     * The lists read from here are "ffcNames", "incomplete" and "cancel". HashMap.get returns null
     * for a key that is not present.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Short form of the task's bin label: Deply, Infra, Install or Testing. It stays null when no
     * label matches. The code for tasks without ass calls bin.equals directly, so a null value
     * throws there and the surrounding catch ends that method.
     */
    String bin;
    /**
     * Handler passed in by the caller. initDelay, the revert flow, the infra shift tile and
     * saveApp20 post work to it, so that work runs later as its own message instead of inside the
     * callback that is running now.
     */
    Handler handler;
    /**
     * Request body shared by every save path. Nothing in this class replaces the object, so keys
     * from an earlier attempt (lat, lng, photo entries, reject reason, outcome fields) stay in it
     * and go out again with the next action unless that action overwrites them.
     */
    JSONObject r;
    /**
     * Gates saveApp20 against re-entry. Every save handler sets this to true immediately before saveApp20.
     */
    boolean isWaitingLocation = false;
    /**
     * Task stage flags. init derives accepted, onsite and aptTaken from data; saveApp20 sets
     * accepted after an Accept, onsite after an Onsite and aptTaken once data holds apt. Together
     * they decide which buttons and sections are shown and which action the save button sends.
     * feasibility is set when a site survey is completed.
     */
    boolean accepted, onsite, feasibility, aptTaken;
    /**
     * Key of the BOQ header currently in idMap, or null before the first BOQ is built. The next
     * rebuild uses it to remove the old block.
     */
    private String boqKeyGenerated = null;
    /**
     * Set by checkSPO right before it builds the prefilled BTS rows, whether that happens directly
     * or through its confirmation dialog.
     */
    boolean spoCalled = false;
    /**
     * False when BTS rows are filled from G.bts, true when they are typed in by hand.
     */
    boolean manualBTS = false;
    /**
     * True only after the code typed on screen equals data's "*otp*" value. init hides otphold
     * while it is false, and the save handler sends the result as otpVerified or as hcv.
     */
    boolean otpVerified = false;

    /**
     * The English locale keeps month names and AM/PM fixed whatever the device locale, so stored
     * dates can be parsed back with this same pattern ("hh" with "a" gives 12-hour time).
     * SimpleDateFormat is not thread-safe, so df should be used from one thread only.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    /**
     * Picks bin from data's bin label, then either opens the hold prompt through initDelay or
     * builds the screen directly through init. The prompt is used when data holds a key made of
     * bin plus "slaDelay", for example "InstallslaDelay" for an install task. Any exception is
     * swallowed, so a malformed record leaves the screen unbuilt with no message.
     */
    public Details20(Details details, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject request) {
        this.d0 = details;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.r = request;
        try {
            // init runs the same kind of chain with its own label list and no else branch, so a
            // label that only this chain knows, such as the testing label here, keeps the value
            // set now. With no match at all, bin stays null and the key tested below becomes
            // "nullslaDelay".
            if (data.has("bin") && data.getString("bin").equals("DEPLY GA Ready"))
                bin = "Deply";
            else if (data.has("bin") && data.getString("bin").equals("INFRA RE Ready"))
                bin = "Infra";
            else if (data.has("bin") && data.getString("bin").equals("INSTALL Ready"))
                bin = "Install";
            else if (data.has("bin") && data.getString("bin").equals("CPE INSTALLATION & TESTING"))
                bin = "Testing";
            // Only one of the two runs: on the delay path init is called later, from the hold
            // answer in initDelay, and the move answer never builds the screen.
            if (data.has(bin + "slaDelay"))
                initDelay();
            else
                init();
        } catch (Exception ex) {
        }
    }

    /**
     * The private wrappers below pass every argument unchanged to the method of the same name on
     * d0, so the rest of the class can call them as if they were its own. All of their behaviour
     * comes from d0.
     */
    private RelativeLayout ctt(ViewGroup con, String t, String d, String h, boolean lk, JSONArray opt, Callable cb, int set, Integer val) {
        return d0.ctt(con,t,d,h,lk,opt,cb,set,val);
    }

    private void stt(int id,View v, String t, String d, String h, boolean lk, String opt, Callable cb) {
        d0.stt(id,v,t,d,h,lk,opt,cb);
    }

    private void ste(int id, View v, String t, String d, String h, boolean lk, String val) {
        d0.ste(id,v,t,d,h,lk,val);
    }
    
    private RelativeLayout cte(LinearLayout con, String t, String d, String k, boolean lk, String val, int inputType) {
        return d0.cte(con,t,d,k,lk,val,inputType);
    }

    private  View gi(int id) {
       return d0.gi(id);
    }

    private void hideKeyboard() {
        d0.hideKeyboard();
    }

    private void sv(int id, boolean visible, View top) {
        d0.sv(id,visible,top);
    }

    /**
     * Two overloads: one takes the view id looked up in d0.idMap, the other a field key. The save
     * code treats true as the go-ahead and reads the key from data or r right after, so a true
     * result must leave the value there.
     */
    private boolean getValue(int key, boolean saveData, boolean remarks) {
        return d0.getValue(key,saveData,remarks);
    }

    private boolean getValue(String key, boolean saveData, boolean remarks) {
        return d0.getValue(key,saveData,remarks);
    }

    /**
     * Callers cast the result once more to Main, so the hosting activity must be a Main or those
     * calls throw ClassCastException.
     */
    private AppCompatActivity getActivity() {
        return  (AppCompatActivity) d0.getActivity();
    }

    private void getGMDirections() {
        d0.getGMDirections();
    }

    public void callNumber(String ph) {
        d0.callNumber(ph);
    }

     public void sendSMS(String ph, String msg) {
        d0.sendSMS(ph,msg);
     }

    public JSONObject checkCallLog(String ph) {
        return  d0.checkCallLog(ph);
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
        return  d0.savePhotos();
    }

    private Resources getResources() {
        return d0.getResources();
    }

    private void startActivity(Intent intent) {
        d0.startActivity(intent);
    }

    /**
     * Sends the hold or move request prepared by initDelay once a location callback has filled, or
     * failed to fill, lat, lng and acc. On a good reply a move deletes the task locally and resets
     * the pager; a hold only shows the saved dialog, because the hold answer removed the slaDelay
     * key before asking for a location.
     */
    public void onHoldComplete() {
        // Both location callbacks end here. Clearing the flag first lets only the first of them
        // send, so a second callback arriving later cannot post the request twice.
        if (!isWaitingLocation) return;
        isWaitingLocation = false;
        try {
            // execute returns before the reply arrives. The wait dialog below is shown after it,
            // and onComplete dismisses that dialog before showing its own result.
            NetworkHandler network = new NetworkHandler();
            network.execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String re) {
                    ((Main)getActivity()).dismissDialog();
                    try {
                        // NetworkHandler reports no reply as null and a server-side failure as the
                        // text "fail"; every other reply counts as success here.
                        if (re == null)
                            ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        else if (re.equals("fail")) {
                            ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        }
                        else {
                            // Only the MoveTask path still has the key at this point. For a Deply
                            // task the hold answer already removed "DeplyslaDelay" in initDelay,
                            // so after a hold the task stays in the local table and only the saved
                            // dialog appears.
                            if (data.has(bin + "slaDelay")) {
                                // The id is stored as text. A non-numeric id makes parseLong
                                // throw; the empty catch swallows it, so the user sees neither the
                                // pager reset nor the saved dialog.
                                G.dbh.deleteTask(Long.parseLong(data.getString("id")));
                                ((Main)getActivity()).resetPager();
                            }
                            ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            ((Main)getActivity()).showDialog(R.string.wait,R.string.waitmsg,null,null);
        } catch (Exception e) {
            ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Asks whether to hold a task whose bin plus slaDelay key is set. Both answers share r: the
     * hold answer removes the key, builds the screen with init and sends HoldTask; the other
     * answer sends MoveTask without building the screen. Either way a location is requested first
     * and onHoldComplete sends the request.
     */
    private void initDelay() {
        // Posted, so the dialog opens after the constructor has returned rather than in the middle
        // of it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // These three keys are filled before either answer, so both requests carry the
                    // same app, taskId and the time the prompt was prepared, written in df's
                    // pattern.
                    r.put("app", G.app);
                    r.put("taskId",data.getString("id"));
                    r.put("dt", df.format(new Date()));
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            // Removing the key before init matters for onHoldComplete, which
                            // deletes the task on success only while the key is still present.
                            data.remove(bin + "slaDelay");
                            init();
                            r.put("action", "HoldTask");
                            r.put("fun", "saveAppTask");
                            // This callback reads G.currentLocation without a null check, so it
                            // relies on Main setting a position before calling it. It copies
                            // latitude, longitude and accuracy into r and hands over to
                            // onHoldComplete.
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    r.put("lat",G.currentLocation.getLatitude());
                                    r.put("lng",G.currentLocation.getLongitude());
                                    r.put("acc",G.currentLocation.getAccuracy());
                                    onHoldComplete();
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // A "GPS" reason opens the location settings and returns
                                    // without sending. isWaitingLocation stays true, so a later
                                    // location callback can still complete the hold.
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                        ((Main)getActivity()).showGPSSettings(true);
                                        return null;
                                    }
                                    // Any other failure still sends the request, with the last
                                    // known position when one exists and with no coordinates
                                    // otherwise.
                                    if (G.currentLocation != null) {
                                        r.put("lat",G.currentLocation.getLatitude());
                                        r.put("lng",G.currentLocation.getLongitude());
                                        r.put("acc",G.currentLocation.getAccuracy());
                                    }
                                    onHoldComplete();
                                    return null;
                                }
                            };
                            // The flag must be set before getLocation, since onHoldComplete does
                            // nothing while it is false.
                            isWaitingLocation = true;
                            ((Main)getActivity()).getLocation();
                            ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg,null,null);
                            return null;
                        }
                    };
                    // The negative answer installs its own pair of location callbacks, built the
                    // same way as the hold ones. G holds one slot per callback kind, so whichever
                    // answer was chosen owns those slots until something else replaces them.
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            r.put("action", "MoveTask");
                            r.put("fun", "saveAppTask");
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    r.put("lat",G.currentLocation.getLatitude());
                                    r.put("lng",G.currentLocation.getLongitude());
                                    r.put("acc",G.currentLocation.getAccuracy());
                                    onHoldComplete();
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                        ((Main)getActivity()).showGPSSettings(true);
                                        return null;
                                    }
                                    if (G.currentLocation != null) {
                                        r.put("lat",G.currentLocation.getLatitude());
                                        r.put("lng",G.currentLocation.getLongitude());
                                        r.put("acc",G.currentLocation.getAccuracy());
                                    }
                                    onHoldComplete();
                                    return null;
                                }
                            };
                            isWaitingLocation = true;
                            ((Main)getActivity()).getLocation();
                            ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg,null,null);
                            return null;
                        }
                    };
                    ((Main)getActivity()).showDialog(R.string.hold, R.string.holdtask, R.string.hold, R.string.no);
                } catch (Exception e) {

                }
            }
        });
    }

    JSONArray btsDetails = new JSONArray();

    /**
     * One button serves two flows, chosen by its label. "Reject" picks a reason from a local list,
     * asks for remarks and sends the reject through onRejectStart. Any other label, such as the
     * "Revert" init sets, confirms first, fetches reasons from the server and moves the task to
     * jeopardy through callMoveToJeopardy.
     */
    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // An exact, case-sensitive match on whatever label init or saveApp20 last set on
                // the button.
                if (((Button) gi(R.id.btnrevert)).getText().toString().equals("Reject")) {
                    JSONArray opt = null;
                    // Tasks without ass get a fixed three-item list. For ass tasks the list
                    // depends on onsite: one set applies once on site, a longer one before
                    // arrival.
                    if (!data.has("ass"))
                        opt = new JSONArray("[\"Natural Issues/Curfew\",\"Emergency Leave\",\"Material's Not Available\"]");
                    else {
                        if (onsite)
                            opt = new JSONArray("[\"Customer access issue\",\"Customer not providing down time\",\"Customer end earthing issue\",\"Customer end hygiene issue\",\"Customer Owned H/W issue\",\"Link working fine on single Laptop\"]");
                        else
                            opt = new JSONArray("[\"Far from location  (50-100KM)\",\"Far from location (>100KM)\",\"Wrong circle\",\"Assign different FE\",\"Customer visit not required\",\"Hardware not available\",\"Not able to visit due to rain/other natural reasons\",\"Customer Access issue\",\"Customer Not Provided  Down Time\",\"Duplicate Complaint\",\"Public Strike\"]");
                    }
                    // The list callback stores the chosen reason and the Reject action in r, then
                    // opens the remarks input. A null selection ends the flow with nothing stored.
                    G.onDialogListCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            try {
                                String sel = G.onDialogListCBData;
                                if (sel == null) return null;
                                r.put("rejectreason", sel);
                                r.put("action", "Reject");
                                // Set only after a reason has been chosen, so the remarks dialog
                                // cannot reach onRejectStart without one. Whatever text the input
                                // dialog reports goes into r as remarks.
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    public JSONObject call() throws Exception {
                                        try {
                                            String remarks = G.onDialogPositiveCBData;
                                            r.put("remarks", remarks);
                                            onRejectStart();
                                        } catch (Exception ex) {

                                        }
                                        return null;
                                    }
                                };
                                ((Main)getActivity()).showInputDialog(R.string.remarks, R.string.whyrevert, R.string.revert, R.string.cancel,R.string.optionalremark,null,null);
                            } catch (Exception e) {

                            }
                            return null;
                        }
                    };
                    ((Main)getActivity()).showListDialog(R.string.reason,R.string.cancel, null, opt.toString(), null);
                } else {
                    // Confirmation comes first; the reasons request is only sent once the user
                    // confirms.
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            JSONObject json = new JSONObject();
                            // The request carries only the function name. The reply is parsed
                            // below as a JSON array of objects.
                            json.put("fun", "app20GetRevertReasons");
                            NetworkHandler network = new NetworkHandler();
                            network.execute(json, new NetworkCallback() {
                                @Override
                                public void onComplete(String re) {
                                    ((Main)getActivity()).dismissDialog();
                                    if (re == null)
                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    else if (re.equals("fail")) {
                                        ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                    } else  {
                                        try {
                                            // Each object that has an "n" value contributes one
                                            // label, in reply order. The chosen index is later
                                            // used to read back from arr, and the object found
                                            // there must carry a "hold" value or getString throws
                                            // inside the list callback.
                                            JSONArray arr = new JSONArray(re);
                                            JSONArray labels = new JSONArray();
                                            for (int i=0;i<arr.length();i++) {
                                                if (arr.getJSONObject(i).has("n"))
                                                    labels.put(arr.getJSONObject(i).getString("n"));
                                            }
                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    // Index and text of the chosen label, read from the
                                                    // G slots the list dialog fills before it calls
                                                    // back.
                                                    int idx = G.onDialogListCBIndex;
                                                    final String sel = G.onDialogListCBData;
                                                    JSONObject json = new JSONObject();

                                                    // A hold value of "1" offers a second choice. That
                                                    // dialog is posted with a 20 ms delay and shown from
                                                    // the runnable, not directly inside the list
                                                    // callback.
                                                    if (arr.getJSONObject(idx).getString("hold").equals("1")) {
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The positive button sends hold 0 and passes id 0,
                                                                // which also disables the task locally; the negative
                                                                // button sends hold 1 and leaves the local task
                                                                // enabled. Both carry sel, the chosen reason text,
                                                                // as jrs.
                                                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                    public JSONObject call() throws Exception {
                                                                        JSONObject json = new JSONObject();
                                                                        json.put("jrs", sel);
                                                                        json.put("hold", 0);
                                                                        callMoveToJeopardy(json,0);
                                                                        return null;
                                                                    }
                                                                };
                                                                G.onDialogNegativeCB = new Callable<JSONObject>() {
                                                                    public JSONObject call() throws Exception {
                                                                        JSONObject json = new JSONObject();
                                                                        json.put("jrs", sel);
                                                                        json.put("hold", 1);
                                                                        callMoveToJeopardy(json,1);
                                                                        return null;
                                                                    }
                                                                };
                                                                ((Main) getActivity()).showDialog(R.string.select, "Move to planner or hold?", R.string.a20coordrinator, R.string.a20hold);
                                                            }
                                                        },20);
                                                    } else {
                                                        // Reasons without the hold option always go to the
                                                        // planner with hold 0 and disable the task locally.
                                                        json.put("jrs", sel);
                                                        json.put("hold", 0);
                                                        callMoveToJeopardy(json, 0);
                                                    }
                                                    return null;
                                                }
                                            };
                                            ((Main)getActivity()).showListDialog(R.string.select,R.string.close, null, labels.toString(), null);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }
                            });
                            return null;
                        }
                    };
                    ((Main)getActivity()).showDialog(R.string.confirm, "Are you sure you want to revert this task?", R.string.confirm, R.string.cancel);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Asks the server to send the happy code to the customer and keeps the returned code in data
     * under "*otp*". The save handler later compares that value with what was typed, so a new send
     * replaces the code it checks against.
     */
    private View.OnClickListener onOTPListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject request = new JSONObject();
                request.put("taskId", data.getString("id"));
                request.put("fun", "app20SendOTP");
                // ass tasks send to the local contact number lcm, all others to mob. A missing key
                // throws before any request is made, and the catch only prints it, so the user
                // sees nothing.
                if (data.has("ass"))
                    request.put("mobile", data.getString("lcm"));
                else
                    request.put("mobile", data.getString("mob"));
                NetworkHandler network = new NetworkHandler();
                network.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(String re) {
                        try {
                            ((Main) getActivity()).dismissDialog();
                            if (re == null)
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            else if (re.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                            } else {
                                // The reply is split at underscores and part 1 is kept, so a reply
                                // of "sent_4821" stores "4821". A reply with no underscore throws,
                                // is only printed, and no code is stored.
                                data.put("*otp*", re.split("_")[1]);
                                // On the test server the stored code is replaced with a fixed
                                // value, whatever the reply held.
                                if (G.testServer)
                                    data.put("*otp*", "1212");
                                // init hides otphold while otpVerified is false, so on a freshly
                                // built screen it appears only after a successful send.
                                sv(R.id.otphold, true, null);
                                ((Button) gi(R.id.btnsotp)).setText(getResources().getString(R.string.resend));
                                ((Main) getActivity()).showDialog(R.string.sent, "The Happy Code has been sent to the customer.", R.string.close, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the Happy Code is sent to the customer (" + request.getString("mobile") + ")", null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Toggles the body of a collapsible section. The tapped header tile must sit in a LinearLayout
     * whose second child is the body; the sections here get that by adding the header with ctt and
     * then appending the body with getCon into the same parent.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard();
                // A parent that is not a LinearLayout, or a second child of another type, throws
                // ClassCastException, which is printed and leaves the section as it was.
                LinearLayout body = (LinearLayout) ((LinearLayout) v.getParent()).getChildAt(1);
                body.setVisibility(body.getVisibility()== View.VISIBLE ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    };

    // ---- from Details20.2
    private void init() {
        // Builds the whole screen in one pass: shared option lists, the info sections, the map,
        // the address and appointment tiles, the button states for the current stage, then the
        // click handlers. Any exception is printed and skips everything after it, so a failure
        // early on leaves the buttons without listeners.
        try {

            // A BTS list saved with the task together with a selection, but no chosen sbts, is
            // shown again as prefilled rows. G.bts is set first because showBTSFields reads the
            // global list and clears it when done.
            if (data.has("selectedBTS") && data.has("bts") && !data.has("sbts")) {
                G.bts = data.getJSONArray("bts");
                showBTSFields();
            }

            // The reason lists are rebuilt on every init and replace whatever the caller had put
            // under these keys in the shared opts map.
            opts.put("deplyJr", new JSONArray("[\"Local Customer Contact is Not correct\",\"Customer Site Under Construction\",\"Customer Contacted-Appointment denied\",\"Permission Not available for Terrace Feasibility\",\"Customer Site Address is incorrect\",\"Space Not Available for Tower/Pole installation\"]"));

            opts.put("infraJr", new JSONArray("[\"Customer Contacted-Appointment denied\",\"Permission Not available for Mast installation\",\"Customer Changed the Tower Location\",\"Local Customer Contacts not available\",\"Landlord agreement pending\"]"));

            opts.put("installJr", new JSONArray("[\"Pole Permission Not available\",\"Customer Site access Not available\",\"Customer Site Not ready\",\"Earthing & UPS Not available\",\"Customer demanded non standard delivery (Conduting/Fall ceiling)\"]"));

            opts.put("reject", new JSONArray("[\"Customer Access issue\",\"Customer Not Provided Down Time\",\"Rain\",\"Duplicate Complaint \",\"Natural Climates\",\"Public Strike\"]"));
            opts.put("incomplete", new JSONArray("[\"Customer access issue\",\"Customer not providing down time\",\"Customer end earthing issue\",\"Customer end hygiene issue\",\"Customer Owned H/W issue\",\"Link working fine on single Laptop\",\"BTS Owner issue\",\"BTS end access issue\",\"Automated Resolution Reported\",\"Microwave media issue\",\"Fiber Outage\",\"Third Party Vendor Action Required\",\"OEM support\"]"));
            opts.put("cancel", new JSONArray("[\"Customer Access Issue\",\"Customer Not Providing Down Time\",\"Customer End Earthing Issue\",\"Customer End Hygiene Issue\",\"Customer Owned H/W Issue\",\"Link Working Fine On Single Laptop\"]"));

            // Despite its name, the local app20RC array holds copies of the G.user.app20FFC
            // entries. ffcNames receives each entry's "ffc" value in the same order, so position i
            // in the FFC picker matches entry i under "ffc". An entry without "ffc" throws and
            // ends init.
            JSONArray app20FFC = new JSONArray(),app20RC = new JSONArray(),ffcNames = new JSONArray();
            for(int a=0;a<G.user.app20FFC.length();a++)
                app20RC.put(G.user.app20FFC.getJSONObject(a));
            for(int a=0;a<app20RC.length();a++){
                ffcNames.put(app20RC.getJSONObject(a).getString("ffc"));
                app20FFC.put(app20RC.get(a));
            }
            opts.put("ffc", app20FFC);
            opts.put("ffcNames", ffcNames);


            // This chain has no else, so an unknown label keeps the bin that the constructor
            // chose.
            if (data.has("bin") && data.getString("bin").equals("DEPLY GA Ready"))
                bin = "Deply";
            else if (data.has("bin") && data.getString("bin").equals("INFRA RE Ready"))
                bin = "Infra";
            else if (data.has("bin") && data.getString("bin").equals("INSTALL Ready"))
                bin = "Install";
            else if (data.has("bin") && data.getString("bin").equals("TESTING"))
                bin = "Testing";


            // ass tasks use fixed key names; the others embed bin, so an Install task counts as
            // accepted when data holds "acceptedInstallDt" and on site when it holds
            // "onsiteInstallDt". apt alone decides aptTaken.
            accepted = data.has("ass") ? data.has("acceptedDt") : data.has("accepted" + bin + "Dt");
            onsite = data.has("ass") ? data.has("onsiteDt") : data.has("onsite" + bin + "Dt");
            aptTaken = data.has("apt");


            // ass tasks get three collapsible sections: contact, general and network. All other
            // tasks hide contactinfo and show a single general section that also carries the
            // customer fields.
            if (data.has("ass")) {
                // Section pattern used throughout: a header tile with a random ten-character key,
                // so it never shares a key with a field in idMap, followed by a body container
                // from getCon that starts GONE and is toggled by hideUnhideListener.
                RelativeLayout cb = ctt((LinearLayout) gi(R.id.contactinfo), G.randomStr(10), "Customer Details", " ", true, null, null, R.drawable.dghome, null);
                cb.setOnClickListener(hideUnhideListener);
                ViewGroup hold = getCon(R.id.contactinfo);
                hold.setVisibility(View.GONE);
                RelativeLayout mob;
                ctt(hold, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
                // addCallBtn inserts at child index 2, so the tile returned by ctt must already
                // hold at least two children.
                mob = ctt(hold, "mob", "Mobile Number", " - ", false, null, null, R.drawable.dgphone, null);
                addCallBtn(mob, "mob");
                if (data.has("cc"))
                    ctt(hold, "cc", "Customer City", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("crmNo"))
                    ctt(hold, "crmNo", "Contoso SR Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("rsrn"))
                    ctt(hold, "rsrn", "Remedy SR Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("lsi"))
                    ctt(hold, "lsi", "LSI Number", " - ", false, null, null, R.drawable.dbmeasure1, null);

                // When lcp exists, mob now points at its tile, so the lcm call button lands there.
                // Without lcp, an lcm button is added to the mobile tile as a second icon.
                if (data.has("lcp"))
                    mob = ctt(hold, "lcp", "Local Contact Person", " - ", false, null, null, R.drawable.dguser, null);

                if (data.has("lcm"))
                    addCallBtn(mob, "lcm");
                if (data.has("bw"))
                    ctt(hold, "bw", "Bandwidth", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cid"))
                    ctt(hold, "cid", "RF circuit ID", " - ", false, null, null, R.drawable.dbmeasure1, null);


                // General section for ass tasks; every row here is optional and appears only when
                // its key is in data.
                cb = ctt((LinearLayout) gi(R.id.generalinfo), G.randomStr(10), "General Details", " ", true, null, null, R.drawable.dghome, null);
                cb.setOnClickListener(hideUnhideListener);
                hold = getCon(R.id.generalinfo);
                hold.setVisibility(View.GONE);
                if (data.has("sum"))
                    ctt(hold, "sum", "Summary", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("notes"))
                    ctt(hold, "notes", "Notes", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pri"))
                    ctt(hold, "pri", "Priority", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("etn"))
                    ctt(hold, "etn", "ECRM Ticket Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("opc1"))
                    ctt(hold, "opc1", "Op Category 1", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("opc2"))
                    ctt(hold, "opc2", "Op Category 2", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("opc3"))
                    ctt(hold, "opc3", "Op Category 3", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pcat1"))
                    ctt(hold, "pcat1", "Product Category 1", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pcat2"))
                    ctt(hold, "pcat2", "Product Category 2", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pcat3"))
                    ctt(hold, "pcat3", "Product Category 3", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("p2p"))
                    ctt(hold, "p2p", "P2P-IP / P2P-TDM/P2MP", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("agrp"))
                    ctt(hold, "agrp", "Assigned Group", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("itime"))
                    ctt(hold, "itime", "Actual Incident Time", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("fiit"))
                    ctt(hold, "fiit", "Field Present In IWAN Tab", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("ncn"))
                    ctt(hold, "ncn", "Netcool Reference Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("refn"))
                    ctt(hold, "refn", "CRM Reference Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("fl"))
                    ctt(hold, "fl", "Fault Location", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("srDt"))
                    ctt(hold, "srDt", "Contoso SR Creation Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("imc"))
                    ctt(hold, "imc", "Implementation Circle", " - ", false, null, null, R.drawable.dbmeasure1, null);


                // Network section for ass tasks. cid also appears in the contact section, under a
                // different label.
                cb = ctt((LinearLayout) gi(R.id.networkinfo), G.randomStr(10), "Network Details", " ", true, null, null, R.drawable.dghome, null);
                cb.setOnClickListener(hideUnhideListener);
                hold = getCon(R.id.networkinfo);
                hold.setVisibility(View.GONE);
                if (data.has("etype"))
                    ctt(hold, "etype", "Equipment Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("emake"))
                    ctt(hold, "emake", "Equipment Make", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("btsip"))
                    ctt(hold, "btsip", "BTS IP Address", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("btsId"))
                    ctt(hold, "btsId", "BTS ID", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("bckti"))
                    ctt(hold, "bckti", "BTSOL/ABTS E1 Circuit ID", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cid"))
                    ctt(hold, "cid", "CPE IP Address", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pdet"))
                    ctt(hold, "pdet", "MW BH PCM path details", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("eip"))
                    ctt(hold, "eip", "E-GATE IP Address", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("locatorId"))
                    ctt(hold, "locatorId", "Locator Id", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kamn"))
                    ctt(hold, "kamn", "KAM Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kammn"))
                    ctt(hold, "kammn", "KAM Mobile Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kameid"))
                    ctt(hold, "kameid", "KAM Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("ordty"))
                    ctt(hold, "ordty", "Order Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("prdty"))
                    ctt(hold, "prdty", "Product Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            } else {
                // contactinfo is hidden here; the customer name, mobile, city and order id go into
                // the general section instead.
                sv(R.id.contactinfo, false, null);

                RelativeLayout cb = ctt((LinearLayout) gi(R.id.generalinfo), G.randomStr(10), "General Details", " ", true, null, null, R.drawable.dghome, null);
                cb.setOnClickListener(hideUnhideListener);
                ViewGroup hold = getCon(R.id.generalinfo);
                hold.setVisibility(View.GONE);
                RelativeLayout mob;
                ctt(hold, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
                mob = ctt(hold, "mob", "Mobile Number", " - ", false, null, null, R.drawable.dgphone, null);
                addCallBtn(mob, "mob");
                if (data.has("cc"))
                    ctt(hold, "cc", "Customer City", " - ", false, null, null, R.drawable.dbmeasure1, null);

                if (data.has("city"))
                    ctt(hold, "city", "Customer City", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cs"))
                    ctt(hold, "cs", "Customer State", " - ", false, null, null, R.drawable.dbmeasure1, null);
                // oid is added even when data lacks the key, unlike most rows around it.
                ctt(hold, "oid", "Order ID", " - ", false, null, null, R.drawable.dbbookmark, null);


                // Media type is passed as a ready value under an empty key with 1 as the last
                // argument, unlike the key-driven rows around it that show " - " as their
                // placeholder.
                if (data.has("media"))
                    ctt(hold, "", "Media Type", data.optString("media"), true, null, null, R.drawable.dbbookmark, 1);

                if (data.has("sla"))
                    ctt(hold, "sla", "SLA Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cr"))
                    ctt(hold, "cr", "Circle", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("lcpn"))
                    ctt(hold, "lcpn", "Local Contact Person Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("lcpm"))
                    ctt(hold, "lcpm", "Local Contact Person Mobile", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("lcpe"))
                    ctt(hold, "lcpe", "Local Contact Person Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("imc"))
                    ctt(hold, "imc", "Implementation Circle", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pme"))
                    ctt(hold, "pme", "PM Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pmn"))
                    ctt(hold, "pmn", "PM Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                // Besides mobile, only these two rows get a call button. The icon's tag is the
                // data key given to addCallBtn, and that key is what callNumber receives on a tap.
                if (data.has("pmnm")) {
                    mob = ctt(hold, "pmnm", "PM Contact", " - ", false, null, null, R.drawable.dbmeasure1, null);
                    addCallBtn(mob, "pmnm");
                }


                if (data.has("pmt"))
                    ctt(hold, "pmt", "Person Met Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pmc")) {
                    mob = ctt(hold, "pmc", "Person Met Contact", " - ", false, null, null, R.drawable.dbmeasure1, null);
                    addCallBtn(mob, "pmc");
                }
                if (data.has("ot"))
                    ctt(hold, "ot", "Task Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cpelt"))
                    ctt(hold, "cpelt", "Customer Latitude", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cpelg"))
                    ctt(hold, "cpelg", "Customer longitude", " - ", false, null, null, R.drawable.dbmeasure1, null);


                if (data.has("st"))
                    ctt(hold, "st", "Service Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("btsam"))
                    ctt(hold, "btsam", "BTS Antenna Make", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("m6st"))
                    ctt(hold, "m6st", "M6 Status", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("rst"))
                    ctt(hold, "rst", "Remedy Status", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("bw"))
                    ctt(hold, "bw", "Bandwidth", " - ", false, null, null, R.drawable.dbmeasure1, null);

                if (data.has("kamn"))
                    ctt(hold, "kamn", "KAM Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kammn"))
                    ctt(hold, "kammn", "KAM Mobile Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kameid"))
                    ctt(hold, "kameid", "KAM Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("ordty"))
                    ctt(hold, "ordty", "Order Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("prdty"))
                    ctt(hold, "prdty", "Product Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            }
            // The map loads asynchronously. When it is ready it is stored in both this object and
            // d0, and everything else in the callback needs fine location permission; without it
            // no marker, address tap handler, long-press handler or directions are set up.
            d0.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    d0.map = map = mapboxMap;
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        final LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();
                        final LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), customLocationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);
                        // A task with lat but no lng, or with no cn, throws inside this inner try
                        // and gets no marker or zoom, while the handlers below are still attached.
                        // Zoom level 15 frames the customer's position.
                        if (data.has("lat"))
                            try {
                                LatLng latlng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions marker = new MarkerOptions()
                                        .position(latlng)
                                        .title(data.getString("cn"));
                                map.addMarker(marker);


                                CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(
                                        latlng, 15);
                                map.animateCamera(zoom);
                                d0.mapView.onResume();
                            } catch (Exception e) {
                            }

                        // Tapping the address or long-pressing the map opens the full map screen
                        // with the task and d0.route.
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
                        // Directions need the device position. When none is known yet, a one-off
                        // callback goes into G.onLocationFound and a location is requested; that
                        // replaces whatever callback the slot held before.
                        if (G.currentLocation != null)
                            getGMDirections();
                        else {
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Posted, so getGMDirections runs as its own message after the
                                    // location callback has returned.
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


            // These views are fixed in the layout, so stt fills existing ids instead of adding
            // tiles. The appointment row shows its placeholder until an appointment is set.
            stt(R.id.ad, null, "ad", "Customer Address", " - ", false, null, null);
            stt(R.id.ll, null, "ll", "Lat-Long", " - ", false, null, null);

            stt(R.id.apt, null, "apt", "Appointment", "No appointment set", true, null, null);


            // Address rows are added only for keys present in data; pin, city and state show "-"
            // as their placeholder.
            if (data.has("ciadd1"))
                ctt((LinearLayout) gi(R.id.custadd), "ciadd1", "Customer Installation Address 1", "", true, null, null, R.drawable.dblocation, null);
            if (data.has("ciadd2"))
                ctt((LinearLayout) gi(R.id.custadd), "ciadd2", "Customer Installation Address 2", "", true, null, null, R.drawable.dblocation, null);
            if (data.has("ciadd3"))
                ctt((LinearLayout) gi(R.id.custadd), "ciadd3", "Customer Installation Address 3", "", true, null, null, R.drawable.dblocation, null);
            if (data.has("pin"))
                ctt((LinearLayout) gi(R.id.custadd), "pin", "Pincode", "-", true, null, null, R.drawable.dbbolt, null);

            if (data.has("city"))
                ctt((LinearLayout) gi(R.id.custadd), "city", "City", "-", true, null, null, R.drawable.dbbolt, null);
            if (data.has("state"))
                ctt((LinearLayout) gi(R.id.custadd), "state", "State", "-", true, null, null, R.drawable.dbbolt, null);


            // Appointment button. The dialog's positive button opens the date picker, the negative
            // button sets the appointment to the current time. Either way data gets apt in df's
            // pattern plus aptChanged, and aptChanged later sends the save button into the
            // appointment branch and the queue entry under app20SaveApt.
            gi(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            // The "now" choice skips the one-minute and seven-day checks that the
                            // picker path applies.
                            data.put("apt", df.format(new Date()));
                            data.put("aptChanged", true);
                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView) gi(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + df2.format(new Date())));
                            ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                            return null;
                        }
                    };
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            hideKeyboard();
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // The picked time must be at least 60,000 ms ahead. At
                                    // 14:00:00, a pick of 14:00:30 is rejected with the invalid
                                    // date dialog, while 14:01:30 passes.
                                    if (d0.calendar.getTime().getTime() < new Date().getTime() + 1 * 60 * 1000) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    }
                                    // The upper bound is 7*24*60*60*1000 = 604,800,000 ms, one
                                    // week. It fits in an int, so this arithmetic does not
                                    // overflow.
                                    if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                        return null;
                                    }

                                    // Stored with seconds through df, while the label below uses a
                                    // pattern without seconds, so the stored text and the shown
                                    // text differ.
                                    data.put("apt", df.format(d0.calendar.getTime()));
                                    data.put("aptChanged", true);
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + df2.format(d0.calendar.getTime())));
                                    ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));

                                    return null;
                                }
                            };
                            showDatePicker();
                            return null;
                        }
                    };

                    ((Main) getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg, R.string.selecttime, R.string.now);
                }
            });
            // A task that already has an appointment shows the reschedule label from the start.
            if (data.has("apt"))
                ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));


            // SPO button with a three-button dialog. The first button asks the server through
            // app20CallSPO and hands the parsed reply to d0.launchSPO; the second opens the manual
            // BTS entry rows through showBTSFields2; the third cancels.
            gi(R.id.spo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                ((Main) getActivity()).showDialog(R.string.call_spo_title, R.string.call_spo_msg, null, null);
                                // The wait dialog is shown before the request; the callback
                                // dismisses it first in every case.
                                JSONObject params = new JSONObject();
                                params.put("taskId", data.getString("id"));
                                params.put("fun", "app20CallSPO");
                                (new NetworkHandler()).execute(params, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String callback) {
                                        ((Main) getActivity()).dismissDialog();
                                        if (callback == null) {
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                        } else if (callback.equals("fail")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                        } else {
                                            try {
                                                JSONObject tproj = new JSONObject(callback); // the SPO token app20CallSPO issued
                                                // oid is overwritten with the task id before launch,
                                                // so any oid the server put in the reply does not
                                                // reach launchSPO.
                                                tproj.put("oid", data.getString("id"));
                                                d0.launchSPO(tproj);
                                            } catch (Exception e) {
                                            }

                                        }


                                    }
                                });


                                return null;
                            }
                        };
                        G.onDialogPositive2CB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                showBTSFields2();
                                return null;
                            }
                        };
                        // Only the message differs between a task with a saved BTS selection and
                        // one without; both dialogs offer the same three buttons.
                        if (data.has("selectedBTS"))
                            ((Main) getActivity()).showDialog(R.string.confirm, R.string.send_spo_request_2, Integer.valueOf(R.string.a20lauchSPO), Integer.valueOf(R.string.a20manualBTS), Integer.valueOf(R.string.cancel));
                        else
                            ((Main) getActivity()).showDialog(R.string.send_spo_request, R.string.send_spo_Request_ques, Integer.valueOf(R.string.a20lauchSPO), Integer.valueOf(R.string.a20manualBTS), Integer.valueOf(R.string.cancel));
                    } catch (Exception e) {
                    }

                }

            });


            // ass tasks: an unaccepted task shows Accept and hides reschedule; an accepted task
            // not yet on site shows Onsite once an appointment exists; an on-site task shows the
            // photo section and, outside jeopardy, the outcome inputs.
            if (data.has("ass")) {

                ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
                sv(R.id.btnrevert, true, null);
                sv(R.id.aptholdcon, true, null);
                ((Button) gi(R.id.btnrevert)).setText("Reject");
                if (!accepted) {
                    ((Button) gi(R.id.btnsave1)).setText("Accept");
                    sv(R.id.btncon2, true, null);
                    sv(R.id.btnresched1, false, null);
                } else if (!onsite) {
                    if (data.has("apt"))
                        ((Button) gi(R.id.btnsave1)).setText("Onsite");
                    else
                        sv(R.id.btncon2, true, null);
                } else {


                    showCameraItems();
                    if (!data.has("jrs") && !data.has("jeopardy"))
                        showInpFields();
                }
            } else {
                // Other tasks: an on-site task gets the controls of its bin, tested in the order
                // Deply, Install, Infra, Testing. Before arrival, an accepted task with an
                // appointment offers On Site and Reject, one without an appointment only the
                // appointment controls, and an unaccepted task Accept.
                if (bin.equals("Deply") && onsite) {

                    showCameraItems();

                    ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
                    sv(R.id.btncon2, true, null);
                    sv(R.id.aptholdcon, true, null);
                    sv(R.id.btnrevert, true, null);
                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                    if (!data.has("jrs") && !data.has("jeopardy"))
                        showInpFields();
                    ((Button) gi(R.id.btnsave1)).setText("Save");
                } else if (bin.equals("Install") && onsite) {

                    sv(R.id.btnrevert, true, null);
                    ((Button) gi(R.id.btnrevert)).setText("Revert");

                    showCameraItems();

                    sv(R.id.btncon2, true, null);
                    sv(R.id.aptholdcon, true, null);
                    if (!data.has("jrs") && !data.has("jeopardy"))
                        showInpFields();
                } else if (bin.equals("Infra") && onsite) {

                    // Infra starts with revert hidden. Revert, the photo section and the confirm
                    // controls appear only once the day has been started.
                    sv(R.id.btnrevert, false, null);

                    if (data.has("startMarked")) {
                        showCameraItems();
                        ((Button) gi(R.id.btnrevert)).setText("Revert");
                        sv(R.id.btnrevert, true, null);
                        sv(R.id.btncon2, true, null);
                        sv(R.id.aptholdcon, true, null);
                    }
                    showInfraShifts();
                } else if (bin.equals("Testing") && onsite) {
                    sv(R.id.btnrevert, true, null);
                    ((Button) gi(R.id.btnsave1)).setText("Save");

                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                    sv(R.id.btncon2, true, null);
                    sv(R.id.aptholdcon, true, null);
                    if (!data.has("jrs") && !data.has("jeopardy"))
                        showInpFields();
                } else if (accepted && aptTaken) {
                    sv(R.id.btnrevert, true, null);
                    ((Button) gi(R.id.btnrevert)).setText("Reject");
                    ((Button) gi(R.id.btnsave1)).setText("On Site");
                    sv(R.id.btncon2, true, null);

                    sv(R.id.aptholdcon, true, null);
                } else if (accepted && !aptTaken) {
                    sv(R.id.btnrevert, false, null);
                    sv(R.id.btncon2, true, null);
                    sv(R.id.aptholdcon, true, null);
                } else
                    ((Button) gi(R.id.btnsave1)).setText("Accept");
                // A BTS survey task, with sbts present, never offers revert or reschedule,
                // whatever the branch above chose.
                if (data.has("sbts")) {
                    sv(R.id.btnrevert, false, null);
                    sv(R.id.btnresched1, false, null);
                }
                // The SPO and feasibility controls need a Deply task already marked on site, with
                // no chosen BTS and no jeopardy.
                if (data.has("onsiteDeplyDt") && bin.equals("Deply") && !data.has("sbts") && !data.has("jrs") && !data.has("jeopardy")) {
                    sv(R.id.spofeshold, true, null);
                }
            }
            // getScon adds a template container to a fresh body under aptholdcon; for an
            // unaccepted task that container is hidden right away.
            if (!accepted) {
                scon = getScon(getCon(R.id.aptholdcon));
                scon.setVisibility(View.GONE);
            }
            // The happy-code section appears only on site and outside jeopardy.
            if (onsite && !data.has("jrs") && !data.has("jeopardy"))
                showOTP();

            if (!otpVerified)
                sv(R.id.otphold, false, null);
            // adt is parsed with df's pattern. A missing or unparsable value throws, and the outer
            // catch then skips every listener wired below, including the save and back buttons.
            String adt = data.getString("adt");
            Date taskDt = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).parse(adt);
            // Revert is hidden once the task has been assigned for more than 30 minutes
            if (!data.has("ass"))
                if (new Date().getTime() - taskDt.getTime() > 30 * 60 * 1000)
                    if ((Button) gi(R.id.btnsave1) != null)
                        if (!((Button) gi(R.id.btnsave1)).getText().toString().equals("Save"))
                            sv(R.id.btnrevert, false, null);

            // btnrevert always receives onRejectClick, even while hidden, and the label at tap
            // time decides which flow runs.
            gi(R.id.btnrevert).setOnClickListener(onRejectClick);

            gi(R.id.btnsotp).setOnClickListener(onOTPListener);
            // Save button. It chooses the action from the stage: Accept when not accepted; with an
            // unchanged appointment, Onsite, jeopardy closure or a completion; otherwise an
            // appointment save. Most paths fill r, arm the location callbacks at the end and leave
            // the rest to saveApp20; jeopardy closure and the no-code reason list return earlier.
            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    try {
                        if (!accepted) {
                            r.put("action", "Accept");
                            // The acceptance time goes into data before the save, so saveApp20
                            // stores it with the task.
                            if (data.has("ass"))
                                data.put("acceptedDt", df.format(new Date()));
                            else data.put("accepted" + bin + "Dt", df.format(new Date()));
                        } else if (aptTaken && !data.has("aptChanged")) {
                            // Reached only with an appointment that was not changed on this
                            // screen. A reschedule sets aptChanged, and the tap then goes to the
                            // appointment branch instead.
                            if (!onsite) {
                                r.put("action", "Onsite");
                                data.put("onsite" + bin + "Dt", df.format(new Date()));
                            } else if (data.has("jrs") && data.has("jeopardy")) {
                                // Jeopardy closure: the fields for the current jrs reason are
                                // checked and copied into dreq, and closeJeopardy queues them. No
                                // location is taken on this path, and the jrs texts must match the
                                // ones init uses to build these fields.
                                JSONObject dreq = new JSONObject();
                                if (data.getString("jrs").equals("Local Customer Contact Details are Not Correct")) {
                                    String[] jrsn = {"lspocnm", "lspocnum", "lspoceid"};
                                    for (int jr = 0; jr < jrsn.length; jr++) {
                                        // The first field that fails stops the save with no
                                        // message from this code. A pass is followed by
                                        // data.getString, so a true result means the value is now
                                        // in data.
                                        if (!getValue(d0.idMap.get(jrsn[jr]), true, true)) {

                                            return;
                                        }
                                        dreq.put(jrsn[jr], data.getString(jrsn[jr]));

                                    }

                                } else if (data.getString("jrs").equals("Customer Site Address is not Correct")) {
                                    String[] jrsn = {"ciadd1", "ciadd2", "ciadd3", "pin"};
                                    for (int jr = 0; jr < jrsn.length; jr++) {
                                        if (!getValue(d0.idMap.get(jrsn[jr]), true, true)) {
                                            return;
                                        }
                                        dreq.put(jrsn[jr], data.getString(jrsn[jr]));
                                    }
                                } else if (data.getString("jrs").equals("Customer Site is Under Construction")) {
                                    if (!data.has("esrdt")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please input the value of Expected Site Readiness date/Resolution Date. This is a mandatory field.", R.string.close, null);
                                        return;
                                    }
                                    dreq.put("esrdt", data.getString("esrdt"));
                                } else if (data.getString("jrs").equals("Customer Changed the Tower Location")) {
                                    // Each new-location photo is saved with slot jr, 0 to 2, and
                                    // the three r keys read right after must then exist, so
                                    // saveIndividualPhotos is expected to put photo, photoName and
                                    // geocode entries for that slot into r.
                                    String[] jrsn = {"nlphoto1", "nlphoto2", "nlphoto3"};
                                    String[] jrsn2 = {"New Location Photo 1", "New Location Photo 2", "New Location Photo 3"};
                                    for (int jr = 0; jr < jrsn.length; jr++) {
                                        if (!data.has(jrsn[jr])) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, "Please take " + jrsn2[jr] + " photo. This is a mandatory field", R.string.close, null);
                                            return;
                                        }
                                        d0.saveIndividualPhotos(jrsn[jr], jr);
                                        dreq.put("photo" + jr, r.getString("photo" + jr));
                                        dreq.put("photoName" + jr, r.getString("photoName" + jr));
                                        dreq.put("geocode" + jr, r.getString("geocode" + jr));
                                    }
                                }
                                closeJeopardy(dreq);
                                return;
                            } else {
                                // Complete is the default action; the bin blocks below replace it
                                // with their own action names when they apply.
                                r.put("action", "Complete");
                                if (!data.has("ass")) {
                                    if (bin.equals("Install") && onsite) {


                                        // All thirteen Install fields are mandatory here, and each
                                        // passing value is copied into r as text. The mf array
                                        // keeps an optional path for entries marked false, where a
                                        // value is sent only if present.
                                        String[] fields = {"btsAzimuth", "btsSectorHeight", "btsSector", "btsMake", "btsCableLength", "femst", "freq", "chbwt","pingSnapShotAttached","customerName","customerContact","signalStrengthUplink","signalStrengthDownlink"};
                                        boolean[] mf = {true, true, true, true, true, true, true, true,true,true,true,true,true};
                                        // For a mandatory field the first failure returns at once,
                                        // so later fields are not checked and r keeps the values
                                        // copied so far.
                                        for (int ff = 0; ff < fields.length; ff++) {
                                            if (mf[ff]) {
                                                if (!getValue(d0.idMap.get(fields[ff]), true, true))
                                                    return;
                                                r.put(fields[ff], data.getString(fields[ff]));
                                            } else {
                                                if (getValue(d0.idMap.get(fields[ff]), true, true))
                                                    r.put(fields[ff], data.getString(fields[ff]));
                                            }
                                        }
                                        if (data.has("febcrsnum"))
                                            r.put("febcrsnum", data.getString("febcrsnum"));
                                        r.put("action", "installComplete");
                                    }
                                    if (bin.equals("Testing") && onsite) {
                                        // CPE make and model is required only when the task says a
                                        // router is required; showInpFields adds that input under
                                        // the same condition.
                                        if (data.has("routerRequired")) {
                                            if (!data.has("cpemm")) {
                                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please input the value of CPE make and model. This is a mandatory field.", R.string.close, null);
                                                return;
                                            }
                                            r.put("cpemm", data.getString("cpemm"));
                                        }
                                        // The same photo sets as showInpFields: nld adds a BERT
                                        // report, mpls a spoke-to-hub ping report, and mpls wins
                                        // when both are set. Each missing photo stops the save
                                        // with a dialog that names it.
                                        String[] jrsn = {"ttrep", "ptrep", "ccperbc"};
                                        String[] jrsn2 = {"Throughput test report", "Ping test report", "Capture CPE Router Barcode"};
                                        if (data.has("nld")) {
                                            jrsn = new String[]{"ttrep", "ptrep", "bertrep", "ccperbc"};
                                            jrsn2 = new String[]{"Throughput test report", "Ping test report", "BERT report(for clear channel)", "Capture CPE Router Barcode"};
                                        }
                                        if (data.has("mpls")) {
                                            jrsn = new String[]{"ttrep", "ptrep", "ptrslhl", "ccperbc"};
                                            jrsn2 = new String[]{"Throughput test report", "Ping test report", "Ping test report from Spoke location to Hub location", "Capture CPE Router Barcode"};
                                        }
                                        // jr is also the slot number, so the barcode photo is slot
                                        // 2 in the default set and slot 3 when nld or mpls adds a
                                        // fourth entry.
                                        for (int jr = 0; jr < jrsn.length; jr++) {
                                            if (!data.has(jrsn[jr])) {
                                                ((Main) getActivity()).showDialog(R.string.photostit, "Please take " + jrsn2[jr] + " photo. This is a mandatory field", R.string.close, null);
                                                return;
                                            }
                                            d0.saveIndividualPhotos(jrsn[jr], jr);
                                        }
                                        r.put("action", "testingComplete");
                                    }
                                    if (bin.equals("Infra") && onsite) {

                                        // Infra: the four Yes/No answers are read into r. mf has
                                        // six entries, but only the first four are read.
                                        String[] fields = {"materialDispatched", "materialReceived", "foundationComplete", "infraComplete"};
                                        boolean[] mf = {true, true, true, true, true, false};
                                        for (int ff = 0; ff < fields.length; ff++) {
                                            if (mf[ff]) {
                                                if (!getValue(d0.idMap.get(fields[ff]), true, true))
                                                    return;

                                                r.put(fields[ff], data.getString(fields[ff]));
                                            }
                                        }
                                        // Indexes 1 to 3, material received, foundation complete
                                        // and infra complete, must all be "Yes"; material
                                        // dispatched only has to be answered. Received Yes with
                                        // foundation No, for example, stops the save with the
                                        // infra error.
                                        boolean notall = false;
                                        for (int a = 1; a < 4; a++)
                                            if (!r.get(fields[a]).equals("Yes"))
                                                notall = true;
                                        if (notall) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a20infraerr, R.string.close, null);
                                            return;
                                        }
                                        r.put("action", "infraComplete");
                                        saveApp20();
                                    }
                                    // Deply: a chosen BTS (sbts) makes this a BTS task saved as
                                    // saveBTSTask; without one, the customer-site survey is
                                    // completed instead.
                                    if (onsite && bin.equals("Deply")) {
                                        if (data.has("sbts")) {

                                            // The chosen BTS id is sent under both bts and btsId.
                                            r.put("bts", data.getString("sbts"));
                                            r.put("action", "saveBTSTask");
                                            r.put("btsId", data.getString("sbts"));
                                            // outcome must be answered. Only "Complete" requires
                                            // the survey fields and photos, so "Visit Not
                                            // Required" goes straight on to the checks below.
                                            if (!getValue(d0.idMap.get("outcome"), true, true)) return;
                                            if(r.getString("outcome").equals("Complete")){


                                                String[] mf = {"ahg", "bh", "btsaa", "btscr", "lspp", "btspl", "btsam", "isn", "isais", "losis", "olos", "hlos", "losc", "rm", "btsP2PType", "cpept", "abtsbh", "abtsth", "btsmty", "rfty", "intf"};
                                                boolean[] mandatories = {true, true, true, true, true, true, true, true, true, true, true, true, true, false, true, true, true, true, true, true,true};
                                                for (int jj = 0; jj < mf.length; jj++) {
                                                    // Only fields that were built and whose tile is not
                                                    // hidden are checked, so fields of a collapsed or
                                                    // replaced branch never block the save. rm is
                                                    // checked without being mandatory, because of its
                                                    // false entry.
                                                    if (d0.idMap.containsKey(mf[jj]) && ((RelativeLayout) gi(d0.idMap.get(mf[jj]).intValue()).getParent()).getVisibility() != View.GONE) {
                                                        if (!getValue(d0.idMap.get(mf[jj]), mandatories[jj], mandatories[jj]))
                                                            return;
                                                    }
                                                }
                                                // P2MP requires p2pen; an existing base station then
                                                // also requires numsc and deg1 up to degN, so numsc
                                                // 3 asks for deg1, deg2 and deg3.
                                                if (r.getString("btsP2PType").equals("P2MP")) {
                                                    if (!getValue(d0.idMap.get("p2pen"), true, true))
                                                        return;
                                                    if (r.getString("p2pen").equals("Existing")) {
                                                        if (!getValue(d0.idMap.get("numsc"), true, true))
                                                            return;


                                                        // numsc is read from r with getInt, which also
                                                        // parses a numeric text such as "3".
                                                        for (int imc = 0; imc < r.getInt("numsc"); imc++)
                                                            if (!getValue(d0.idMap.get("deg" + (imc + 1)), true, true))
                                                                return;
                                                    }

                                                }


                                                // Photo keys carry the sbts prefix, as built in
                                                // showInpFields. On the dev server a missing photo
                                                // still shows the error but does not stop the save,
                                                // and the key is still passed on with slot ph+1.
                                                String[] photos = {data.getString("sbts") + "btscpe", data.getString("sbts") + "lant", data.getString("sbts") + "sph"};
                                                for (int ph = 0; ph < photos.length; ph++) {
                                                    if (!data.has(photos[ph])) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app8photoerr, R.string.ok, null);
                                                        if (!G.devServer)
                                                            return;
                                                    }
                                                    d0.saveIndividualPhotos(photos[ph], (ph + 1));
                                                }

                                            }

                                        } else {
                                            // Without a chosen BTS, the on-site Deply save
                                            // completes the site survey and stamps its time in
                                            // data; the survey fields and photos are checked
                                            // further down.
                                            r.put("action", "siteSurveyComplete");
                                            data.put("siteSurveyCompletedDt", df.format(new Date()));
                                            feasibility = true;
                                        }
                                    }
                                    // Defaults to "No". The otp field is then read without being
                                    // made mandatory, so an empty field does not stop the save
                                    // here.
                                    r.put("otpVerified", "No");
                                    getValue("otp", false, false);
                                    // Only when a code was sent and the field was filled is the
                                    // default replaced; an empty field leaves "No" in r.
                                    if (onsite && data.has("*otp*") && !data.has("sbts")) {
                                        if (r.has("otp")) {
                                            if (r.getString("otp").equals(data.getString("*otp*")))
                                                otpVerified = true;
                                            else otpVerified = false;
                                            r.put("otpVerified", otpVerified ? "Yes" : "No");

                                        }
                                    }
                                    // On site, a code must have been sent before any completion is
                                    // accepted; BTS tasks are the only exception.
                                    if (onsite && !data.has("*otp*") && !data.has("sbts")) {
                                        ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                        return;
                                    }
                                    if (r.getString("action").equals("siteSurveyComplete")) {
                                        // mf is longer than fields, and only its first seventeen
                                        // entries are read, all true, so every visible survey
                                        // field is mandatory.
                                        String[] fields = {"bht", "rtta", "cl", "dair", "uips", "iop", "ev", "sep", "depo", "pmt", "pmc", "lspp", "ipa", "cpc", "ptr", "whr", "iz"};
                                        boolean[] mf = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false};
                                        for (int ff = 0; ff < fields.length; ff++) {
                                            if (d0.idMap.containsKey(fields[ff]) && ((RelativeLayout) gi(d0.idMap.get(fields[ff]).intValue()).getParent()).getVisibility() != View.GONE) {
                                                if (!getValue(d0.idMap.get(fields[ff]), mf[ff], mf[ff]))
                                                    return;

                                            }
                                        }
                                        // Three BTS rows are required, with suffixes 1 to 3, so
                                        // the keys run from btslat1 to btsahd3. Typed rows are
                                        // validated first when manualBTS is set; either way all 21
                                        // keys must be in data and are copied into r as stored.
                                        String[] feas = {"btslat", "btslng", "btsId", "btsang", "btsad", "btstype", "btsahd"};
                                        for (int a = 0; a < 3; a++) {
                                            for (int b = 0; b < feas.length; b++) {
                                                if (manualBTS && !getValue(d0.idMap.get(feas[b] + (a + 1)), true, true)) return; // the BTS typed in by hand
                                                if (!data.has(feas[b] + (a + 1))) {
                                                    ((Main) getActivity()).showDialog(R.string.invalidinput, "Please complete the feasibility first.", R.string.close, null);

                                                    return;
                                                }
                                                r.put(feas[b] + (a + 1), data.get(feas[b] + (a + 1)));
                                            }
                                        }
                                        // Eight site photos plus six panorama slices. A missing
                                        // one stops the save unless on the dev server; only keys
                                        // still in d0.photoHash are saved, with slot ph+1, so the
                                        // "0" slice gets slot 9.
                                        String[] photos = {"prtt", "pgbt", "cb", "cbts", "rmp", "ups", "tpl", "ei", "0", "60", "120", "180", "240", "300"};
                                        for (int ph = 0; ph < photos.length; ph++) {
                                            if (!data.has(photos[ph])) {

                                                if (!G.devServer) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.app8photoerr, R.string.ok, null);
                                                    return;
                                                }

                                            }
                                            if (d0.photoHash.containsKey(photos[ph]))
                                                d0.saveIndividualPhotos(photos[ph], (ph + 1));

                                        }
                                    }
                                } else {
                                    // ass tasks: the outcome chosen in showInpFields decides the
                                    // action and which follow-up answer is required. Customer
                                    // Constraint and Hardware Constraint both send
                                    // siteNotAccessible; saveApp20 tells them apart by ccon, hcon
                                    // and htsk.
                                    if (!getValue(d0.idMap.get("outcome"), true, true)) return;
                                    if (data.getString("outcome").equals("Incomplete")) {
                                        r.put("action", "Incomplete");
                                        if (!(getValue(d0.idMap.get("incr"), true, true))) return;
                                    } else if (data.getString("outcome").equals("Customer Constraint")) {
                                        r.put("action", "siteNotAccessible");
                                        if (!getValue(d0.idMap.get("ccon"), true, true)) return;
                                    } else if (data.getString("outcome").equals("Hardware Constraint")) {
                                        r.put("action", "siteNotAccessible");
                                        if (!getValue(d0.idMap.get("hcon"), true, true)) return;
                                        if (!getValue(d0.idMap.get("htsk"), true, true)) return;
                                    } else if (data.getString("outcome").equals("Resolved")) {
                                        r.put("action", "opsComplete");
                                        // Resolved requires both an FFC and an RC answer before
                                        // the RC is looked up.
                                        if (!(getValue(d0.idMap.get("ffc"), true, true)) || !getValue(d0.idMap.get("rc"), true, true))
                                            return;


                                        // Takes the first app20RC entry whose rc matches. With no
                                        // match rco stays empty, and the check below stops the
                                        // save with the invalid-selection dialog.
                                        JSONObject rco = new JSONObject();
                                        for (int a = 0; a < G.user.app20RC.length(); a++)
                                            if (G.user.app20RC.getJSONObject(a).getString("rc").equals(r.getString("rc"))) {
                                                rco = G.user.app20RC.getJSONObject(a);
                                                break;
                                            }
                                        // The visit question mirrors showInpFields: a fault
                                        // location of exactly "BTS" asked about the customer end,
                                        // anything else about the BTS end.
                                        if (data.has("fl")&& data.getString("fl").equals("BTS")){
                                            if (!getValue(d0.idMap.get("cvisit"), true, true)) return;
                                        }
                                        else{
                                            if (!getValue(d0.idMap.get("bvisit"), true, true)) return;
                                        }

                                        // An RC entry that has no outcome field is rejected the
                                        // same way as an RC with no match.
                                        if (!rco.has("outcome")) {
                                            ((Main) getActivity()).showDialog(R.string.invalidselection, R.string.invalidRC, R.string.close, null);
                                            return;
                                        } else
                                        if (rco.getString("outcome").equals("Hardware Replacement"))
                                            if (!getValue(d0.idMap.get("oema"), true, true) || !getValue(d0.idMap.get("oem"), true, true) || !getValue(d0.idMap.get("osn"), true, true) || !getValue(d0.idMap.get("nsn"), true, true) || !getValue(d0.idMap.get("nema"), true, true) || !getValue(d0.idMap.get("nem"), true, true))
                                                return;
                                        // Hardware Replacement has already required the six old
                                        // and new equipment answers above. The whole matching RC
                                        // object is sent under rcObj, not only its key.
                                        r.put("rcObj", rco);
                                        // Resolving an ass task requires a sent code; the other
                                        // outcomes do not reach this check.
                                        if (!data.has("*otp*")) {
                                            ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                            return;
                                        }
                                        if (data.has("*otp*")) {

                                            // The code typed through the happy-code dialog lives
                                            // in data, not r. It is copied into r and compared
                                            // with the sent one; without a typed code verification
                                            // is forced false.
                                            if (!data.has("otp"))otpVerified = false;
                                            if (data.has("otp")) r.put("otp", data.getString("otp"));
                                            if (r.has("otp"))

                                                if (r.getString("otp").equals(data.getString("*otp*")))
                                                    otpVerified = true;

                                            // hcv reports the comparison to the server as Yes or
                                            // No.
                                            r.put("hcv", otpVerified ? "Yes" : "No");
                                        }
                                        // An unverified code needs a reason. Without a stored
                                        // noHCReason the reason list opens, and its callback arms
                                        // location callbacks that call saveApp20 directly; the
                                        // method returns here and skips the shared callbacks
                                        // below. A reason already chosen through showOTP is simply
                                        // copied into r.
                                        if (!otpVerified) {
                                            if (!data.has("noHCReason")) {
                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                    @Override
                                                    public JSONObject call() throws Exception {
                                                        r.put("noHCReason", G.onDialogListCBData);
                                                        G.onLocationFound = new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                ((Main) getActivity()).dismissDialog();
                                                                r.put("lat", G.currentLocation.getLatitude());
                                                                r.put("lng", G.currentLocation.getLongitude());
                                                                r.put("acc", G.currentLocation.getAccuracy());
                                                                saveApp20();
                                                                return null;

                                                            }
                                                        };
                                                        // Mirrors the shared no-location callback: a "GPS"
                                                        // reason opens settings without saving, and any
                                                        // other failure saves with or without coordinates.
                                                        G.onNoLocationFound = new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                                    ((Main) getActivity()).showGPSSettings(true);
                                                                    return null;
                                                                }
                                                                if (G.currentLocation != null) {
                                                                    ((Main) getActivity()).dismissDialog();
                                                                    r.put("lat", G.currentLocation.getLatitude());
                                                                    r.put("lng", G.currentLocation.getLongitude());
                                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                                }
                                                                saveApp20();
                                                                return null;
                                                            }
                                                        };
                                                        // Set before getLocation so that saveApp20 passes
                                                        // its guard when a location callback fires.
                                                        isWaitingLocation = true;
                                                        ((Main) getActivity()).getLocation();
                                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);


                                                        return null;
                                                    }
                                                };
                                                ((Main) getActivity()).showListDialog(R.string.nohc, null, R.string.cancel, (new JSONArray("[\"Local Contact different from provided details\",\"Customer Visit not required\",\"Customer refused to provide code\",\"Contact no is Landline number\",\"Code not received due to Techincal Issues\"]")).toString(), R.string.nohcmsg2);
                                                return;
                                            } else {
                                                r.put("noHCReason", data.getString("noHCReason"));
                                            }
                                        }

                                    }
                                }


                            }
                        } else {
                            // Appointment branch, taken when the task is accepted but has no
                            // appointment yet or the appointment was changed here. It needs apt,
                            // which the reschedule button stores.
                            r.put("action", "appointment");
                            if (!data.has("apt")) {
                                ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.ppselectapt, R.string.close, null);
                                return;
                            }

                            String aptStr = data.getString("apt");
                            Date aptDt = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).parse(aptStr);
                            if (data.has("ass")) {
                                // An ass task whose appointment is more than 4*60*60*1000 =
                                // 14,400,000 ms (four hours) away is flagged for deletion unless
                                // data holds hconMarked. saveApp20 then stores status "deleted"
                                // and disables the task locally.
                                if (aptDt.getTime() - new Date().getTime() > 4 * 60 * 60 * 1000) {
                                    if (!data.has("hconMarked"))
                                        data.put("delete", true);
                                }
                            }
                            // apt is sent in df's pattern, the form the reschedule button stored.
                            r.put("apt", data.getString("apt"));

                        }
                        // Shared location callbacks for every path that did not return above. The
                        // found callback reads G.currentLocation without a null check, dismisses
                        // the wait dialog, stores the position and calls saveApp20.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                ((Main) getActivity()).dismissDialog();
                                r.put("lat", G.currentLocation.getLatitude());
                                r.put("lng", G.currentLocation.getLongitude());
                                r.put("acc", G.currentLocation.getAccuracy());
                                saveApp20();
                                return null;

                            }
                        };
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // A "GPS" reason opens settings and leaves isWaitingLocation set,
                                // so a later location callback can still save.
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }
                                // Without any position the save still goes ahead, just without
                                // coordinates.
                                if (G.currentLocation != null) {
                                    ((Main) getActivity()).dismissDialog();
                                    r.put("lat", G.currentLocation.getLatitude());
                                    r.put("lng", G.currentLocation.getLongitude());
                                    r.put("acc", G.currentLocation.getAccuracy());
                                }
                                saveApp20();

                                return null;
                            }
                        };
                        // Armed after the callbacks and before the request, the order saveApp20's
                        // guard needs.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            // Back resets the pager without saving anything.
            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });


            ((TextView) gi(R.id.phototitle1text)).setText("Documents and Pictures");
            // Documents tile: takes a location first and compares the distance to the customer
            // with the allowed distance sd, in metres, before opening the camera.
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    G.onLocationFound = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            // The position is also written into r here, so the next save sends it
                            // even if that save's own location request finds nothing.
                            r.put("lat", G.currentLocation.getLatitude());
                            r.put("lng", G.currentLocation.getLongitude());
                            r.put("acc", G.currentLocation.getAccuracy());
                            // A Location holding the customer's coordinates, used with distanceTo,
                            // which returns metres. data must hold lat and lng, or getDouble
                            // throws inside the callback and the camera never opens.
                            Location slocation = new Location("t");
                            slocation.setLatitude(data.getDouble("lat"));
                            slocation.setLongitude(data.getDouble("lng"));
                            double distance = G.currentLocation.distanceTo(slocation);

                            // Without sd there is no limit. With sd 200 and a distance of 350.4 m,
                            // 200 is less than 350.4, so the user must confirm before the camera
                            // opens; at 150 m it opens directly.
                            if (data.has("sd") && data.getInt("sd") < distance) {
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        showCam();
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "You are saving the task at a distance of more than " + data.getInt("sd") + " meters from customer’s location. Are you sure you want to continue? This will be reported to your supervisor for audit purpose.",
                                        R.string.yes, R.string.no);
                            } else {
                                ((Main) getActivity()).dismissDialog();
                                showCam();
                            }


                            return null;

                        }
                    };
                    // A "GPS" reason opens settings. With a last known position the coordinates
                    // are stored but the camera does not open; with none, a no-location dialog is
                    // shown.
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
                                return null;
                            }
                            ((Main) getActivity()).dismissDialog();
                            ((Main) getActivity()).showDialog(R.string.noloctit, R.string.nolocmsg, R.string.ok, R.string.cancel);
                            return null;
                        }
                    };
                    isWaitingLocation = true;
                    ((Main) getActivity()).getLocation();
                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                }
            });

            initCameraCB();


            // Jeopardy tasks replace the normal controls with the inputs their reason asks for,
            // placed in jsrcon. The jrs texts compared here must equal those in the save handler,
            // which checks the same fields.
            if (data.has("jrs") && data.has("jeopardy")) {
                sv(R.id.btncon2, false, null);
                gi(R.id.spofeshold).setVisibility(View.GONE);
                if (data.getString("jrs").equals("Local Customer Contact Details are Not Correct")) {
                    // cte receives these spec strings unchanged; the save button later requires
                    // all three values, while the planner tile sends only those that pass.
                    cte((LinearLayout) gi(R.id.jsrcon), "lspocnm", "Local SPOC Name", "Tap to edit", true, "str3-300", R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "lspocnum", "Local SPOC Mobile Number", "Tap to edit", true, "phone10d", R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "lspoceid", "Local SPOC Email ID", "Tap to edit", true, "email", R.drawable.dgbolt);
                } else if (data.getString("jrs").equals("Customer Site Address is not Correct")) {

                    cte((LinearLayout) gi(R.id.jsrcon), "ciadd1", "Address Line 1", "Tap to edit", true, null, R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "ciadd2", "Address Line 2", "Tap to edit", true, null, R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "ciadd3", "Address Line 3", "Tap to edit", true, null, R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "pin", "Pincode", "Tap to edit", true, null, R.drawable.dgbolt);
                } else if (data.getString("jrs").equals("Customer Site is Under Construction")) {

                    // Readiness date tile: the negative dialog button stores the current time, the
                    // positive one opens the picker, which accepts from one minute to 15 days
                    // ahead.
                    RelativeLayout p = ctt((LinearLayout) gi(R.id.jsrcon), "esrdt", "Expected Site Readiness date/Resolution Date", "Tap to edit", true, null, null, R.drawable.dgbolt, null);


                    p.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();

                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    data.put("esrdt", df.format(new Date()));
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(d0.idMap.get("esrdt"))).setText(Html.fromHtml("<b>Expected Site Readiness date/Resolution Date: </b>" + df2.format(new Date())));
                                    return null;
                                }
                            };
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    G.selDateCB = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            // Same limits as the readiness date in showInpFields,
                                            // measured from the moment the picked date is
                                            // confirmed.
                                            if (d0.calendar.getTime().getTime() < new Date().getTime() + 1 * 60 * 1000) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                return null;
                                            }
                                            if (d0.calendar.getTime().getTime() > new Date().getTime() + 15 * 24 * 60 * 60 * 1000) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                                return null;
                                            }

                                            data.put("esrdt", df.format(d0.calendar.getTime()));
                                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                            ((TextView) gi(d0.idMap.get("esrdt"))).setText(Html.fromHtml("<b>Expected Site Readiness date/Resolution Date: </b>" + df2.format(d0.calendar.getTime())));
                                            return null;
                                        }
                                    };
                                    showDatePicker();
                                    return null;
                                }
                            };

                            ((Main) getActivity()).showDialog(R.string.selecttime, R.string.app27femtoInstallDt, R.string.selecttime, R.string.now);
                        }
                    });


                } else if (data.getString("jrs").equals("Customer Changed the Tower Location")) {
                    String[] jrsn = {"nlphoto1", "nlphoto2", "nlphoto3"};
                    String[] jrsn2 = {"New Location Photo 1", "New Location Photo 2", "New Location Photo 3"};
                    // Each photo tile's tag is key, underscore and title, for example
                    // "nlphoto1_New Location Photo 1", the form the shared photo listener
                    // receives.
                    for (int p = 0; p < jrsn.length; p++) {
                        RelativeLayout cb = ctt((LinearLayout) gi(R.id.jsrcon), jrsn[p], jrsn2[p], "Tap to capture", true, null, null, R.drawable.dbcamera, null);
                        cb.setTag(jrsn[p] + "_" + jrsn2[p]);
                        cb.setOnClickListener(d0.individualPhotoClickListener);
                    }
                }
                // Move to Circle Planner: after confirmation it sends whatever values are present,
                // skipping fields that fail instead of stopping, adds mtc "1" and calls
                // closeJeopardy, which disables the task locally.
                ctt((LinearLayout) gi(R.id.jsrcon), "", "Move to Circle Planner", "Tap to send to planner", true, null, null, R.drawable.dbbolt, null).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {


                                try {
                                    JSONObject dreq = new JSONObject();
                                    if (data.getString("jrs").equals("Local Customer Contact Details are Not Correct")) {
                                        String[] jrsn = {"lspocnm", "lspocnum", "lspoceid"};
                                        for (int jr = 0; jr < jrsn.length; jr++) {
                                            if (!getValue(d0.idMap.get(jrsn[jr]), true, true)) continue;

                                            dreq.put(jrsn[jr], data.getString(jrsn[jr]));

                                        }

                                    } else if (data.getString("jrs").equals("Customer Site Address is not Correct")) {
                                        String[] jrsn = {"ciadd1", "ciadd2", "ciadd3", "pin"};
                                        for (int jr = 0; jr < jrsn.length; jr++) {
                                            if (!getValue(d0.idMap.get(jrsn[jr]), true, true)) continue;
                                            dreq.put(jrsn[jr], data.getString(jrsn[jr]));
                                        }
                                    } else if (data.getString("jrs").equals("Customer Site is Under Construction")) {
                                        // Unlike the save button, the readiness date is optional
                                        // on this path.
                                        if (data.has("esrdt"))
                                            dreq.put("esrdt", data.getString("esrdt"));

                                    } else if (data.getString("jrs").equals("Customer Changed the Tower Location")) {

                                        String[] jrsn = {"nlphoto1", "nlphoto2", "nlphoto3"};
                                        String[] jrsn2 = {"New Location Photo 1", "New Location Photo 2", "New Location Photo 3"};
                                        for (int jr = 0; jr < jrsn.length; jr++) {
                                            // Only captured photos are saved and sent, with slots
                                            // 0 to 2 matching their list position.
                                            if (data.has(jrsn[jr])) {
                                                d0.saveIndividualPhotos(jrsn[jr], jr);
                                                dreq.put("photo" + jr, r.getString("photo" + jr));
                                                dreq.put("photoName" + jr, r.getString("photoName" + jr));
                                                dreq.put("geocode" + jr, r.getString("geocode" + jr));
                                            }
                                        }

                                    }
                                    dreq.put("mtc", "1");
                                    closeJeopardy(dreq);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        };

                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a20mtp, R.string.close, null);

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- from Details20.3
    private void showCameraItems() {
                // Jeopardy tasks never get the documents section, so app20Opts keeps its previous
                // value for them.
                if(!data.has("jrs") && !data.has("jeopardy")){
                try {
                    sv(R.id.docphotocon,true,null);
                    // Header tile for the section; its body comes from getCon below, and the
                    // header toggles it.
                    RelativeLayout items = ctt((LinearLayout) gi(R.id.docphotocon), "docphotol", "Documents and Pictures", "", true, null, null, R.drawable.dycamera, null);


                    // The first matching bin value wins. "ass" is checked only when bin matches
                    // none of these, and "Others" is the fallback list.
                    if(data.has("bin") && data.getString("bin").equals("DEPLY GA Ready")){
                        app20Opts=new JSONArray("[\"BTS Pictures\",\"CPE Pictures\"]");
                    }else if(data.has("bin") && data.getString("bin").equals("INFRA RE Ready")){
                        app20Opts=new JSONArray("[\"Tower Picture\",\"Earthing Pit picture\",\"Earthing cable/power cable routing\",\"Lightning arrester connectivity\",\"Aviation lamp connectivity with power\"]");
                    }
                    else if(data.has("bin") && data.getString("bin").equals("INSTALL Ready")){
                        app20Opts=new JSONArray("[\"Tower Earthing Cabling Route\",\"Tower Power Cabling Route\",\"Tower Lighting\",\"Attach IR\",\"Earthing Pit picture\",\"Earthing cable/power cable routing\",\"Lighting arrester connectivity\",\"Aviation lamp connectivity with power\",\"Pole/Tower installation picture\",\"RF installation picture\",\"BTS end sector picture\",\"Cable conducting picture\",\"WAN IP ping picture\",\"Labeling picture\",\"POE picture\"]");
                    }else if(data.has("ass") ){
                        app20Opts=new JSONArray("[\"FESR\",\"RF Snaps\",\"WAN IP Ping Snap\",\"Earthing Snap \",\"Site Hygiene Snap\",\"LOS\"]");
                    }
                    else{
                        app20Opts=new JSONArray("[\"Others\"]");

                    }

                    // This runs after a list is chosen, so it can be appended to any of the lists
                    // above.
                    if(data.has("mpls") && bin.equals("Install")){
                        app20Opts.put("End-To-End Ping Snapshot");
                    }

                    items.setOnClickListener(hideUnhideListener);
                    LinearLayout con = getCon(R.id.docphotocon);
                    // The tile container starts hidden. The header row gets hideUnhideListener.
                    con.setVisibility(View.GONE);

                    for (int i = 0; i < app20Opts.length(); i++) {
                        // tile id is the option text without spaces and slashes, lower-cased
                        String tid = app20Opts.getString(i).replace(" ", "").replace("/","").toLowerCase();
                        RelativeLayout icon = ctt(con,tid, app20Opts.getString(i), "Tap to Capture", true, null, null,R.drawable.dbcamera, null);
                        // The tag is the tile id, "_" and the original text, e.g. "RF Snaps" gives
                        // "rfsnaps_RF Snaps". The click listener gets both from one value.
                        icon.setTag(tid+"_"+ app20Opts.getString(i));
                        icon.setOnClickListener(d0.individualPhotoClickListener);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                }
    }

    /**
     * Hides the documents section. While app20Opts is null, saveApp20 neither saves option photos
     * nor enforces mandatory ones.
     */
    private void hideCameraItems() {
        sv(R.id.docphotocon,false,null);
        // The list is cleared so the next showCameraItems builds it again from data.
        app20Opts=null;
    }

    /**
     * Adds a 25 dp call icon at the right edge of a tile, vertically centred with a 10 dp right
     * margin. A tap passes the stored tag, which is the data key given as no, to callNumber.
     */
    private void addCallBtn(RelativeLayout container,String no){
        ImageView view=new ImageView(getActivity());
        view.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(G.dpToPx(25, (getActivity())),G.dpToPx(25, (getActivity())));
        layoutParams.setMargins(0, 0, G.dpToPx(10, (getActivity())), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        view.setLayoutParams(layoutParams);
        // Index 2 puts the icon third among the children. The container must already hold at least
        // two children, or addView throws IndexOutOfBoundsException.
        container.addView(view,2);
        // The tag carries the number for the click handler below.
        view.setTag(no);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });
    }
    /**
     * Appends a template_detailscon container to con with 8 dp margins on every side and returns
     * it for the caller to fill.
     */
    private LinearLayout getScon(LinearLayout con){
        // The layout is inflated with no parent, so its root layout params are not applied. The
        // ones set below are used instead.
        LinearLayout exMainCon=(LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.template_detailscon,null);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vp.setMargins(G.dpToPx(8,getActivity()), G.dpToPx(8,getActivity()), G.dpToPx(8,getActivity()), G.dpToPx(8,getActivity()));
        exMainCon.setLayoutParams(vp);
        con.addView(exMainCon);
        return exMainCon;
    }
    /**
     * Appends a new vertical LinearLayout to the view with id pid and returns it. Added after the
     * header tile, it becomes the child at index 1 that hideUnhideListener toggles.
     */
    private LinearLayout getCon(int pid){
        try{
            LinearLayout payCon=new LinearLayout(getActivity());
            payCon.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)gi(pid)).addView(payCon);
            return payCon;
        }catch (Exception e){
            // Returns null when the parent view is missing or is not a LinearLayout.
            return null;
        }

    }
    /**
     * Queues the move to jeopardy for background sync instead of sending it now, then resets the
     * pager and shows the saved dialog. answers already carries jrs and hold; id 0 also disables
     * the task locally, id 1 leaves it enabled.
     */
    private void callMoveToJeopardy(JSONObject answers,int id){
        try {
            // The "fun" value is also the sync key passed to saveSyncData below.
            answers.put("fun", "app20MoveToJeopardy");
            answers.put("taskId", data.getString("id"));
            answers.put("app", "app20");
            answers.put("appId", "app20");
            G.saveSyncData("app20MoveToJeopardy", answers);
            // the task is only disabled locally when id is 0
            if(id==0) G.dbh.disableTask(Long.parseLong(data.getString("id")));
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Unlike callMoveToJeopardy, this always disables the task.
     */
    private void closeJeopardy(JSONObject answers){
        // Queues the closure with the answers the caller collected. The id is parsed after
        // queueing, so a non-numeric id throws once the entry is already queued, is printed, and
        // the pager is not reset.
        try {
            answers.put("fun", "app20CloseJeopardy");
            answers.put("taskId", data.getString("id"));
            answers.put("app", "app20");
            answers.put("appId", "app20");
            G.saveSyncData("app20CloseJeopardy", answers);
            G.dbh.disableTask(Long.parseLong(data.getString("id")));
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Called from the remarks dialog, when rejectreason and remarks are already in r.
     */
    private void onRejectStart() {
        try {
            // r is reused across rejects, so each of these keys is overwritten on every attempt.
            r.put("app",  G.app);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));
            r.put("action", "Reject");
            r.put("fun", "saveAppTask");
            G.onLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    r.put("lat", G.currentLocation.getLatitude());
                    r.put("lng", G.currentLocation.getLongitude());
                    r.put("acc", G.currentLocation.getAccuracy());
                    onRejectComplete();
                    return null;
                }
            };
            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    // For a "GPS" reason this returns without calling onRejectComplete, so
                    // isWaitingLocation stays true and the pending reject is not dropped.
                    if (G.onNoLocationFoundReason!=null &&G.onNoLocationFoundReason.equals("GPS")){
                        ((Main) getActivity()).showGPSSettings(true);
                        return null;
                    }
                    // With no location at all, the reject is still sent, just without lat, lng and
                    // acc.
                    if (G.currentLocation != null) {
                        r.put("lat", G.currentLocation.getLatitude());
                        r.put("lng", G.currentLocation.getLongitude());
                        r.put("acc", G.currentLocation.getAccuracy());
                    }
                    onRejectComplete();
                    return null;
                }
            };
            // The flag is set before the location request, so a callback that fires during
            // getLocation still gets past the guard in onRejectComplete.
            isWaitingLocation = true;
            ((Main) getActivity()).getLocation();
            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        } catch (Exception e) {
        }
    }
    private void onRejectComplete() {
        // Both location callbacks end in this method. The flag is cleared before anything else, so
        // a second call returns here and the reject is sent at most once per onRejectStart.
        if (!isWaitingLocation) return;
        isWaitingLocation = false;
        try {
            // The local variable named handler hides the field of the same name inside this method
            // only.
            NetworkHandler handler = new NetworkHandler();
            // The wait dialog is shown after execute; the callback dismisses it before showing its
            // own result dialog.
            handler.execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    ((Main) getActivity()).dismissDialog();
                    try {
                        if (result == null)
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        else if (result.equals("fail"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        else {
                            // The task is removed locally only when the reply is neither null nor
                            // "fail".
                            G.dbh.deleteTask(Long.parseLong(data.getString("id")));
                            ((Main) getActivity()).resetPager();
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    // ---- from Details20.4
    /*
     * Save flow and BTS section for task details. Branches depend on bin ("Install", "Deply", "Infra",
     * "Testing") and on keys present in data.
     */
    /**
     * Runs only while isWaitingLocation is true and clears it at once, so a second tap cannot send
     * twice. The server-check callbacks set it back to true before they call this method again. If
     * a mandatory photo is missing the method returns with the flag false, so the user must start
     * the save again.
     */
    private void saveApp20() {
        if (!isWaitingLocation)
            return;
        isWaitingLocation = false;

        try {
            int s = 0;
            // savePhotos runs first and its result is not checked; the photo counting below reads
            // r as it stands afterwards.
            savePhotos();
            // count the photos already present in the request
            if (r.toString().contains("photo") && r.toString().contains("photoName")) {
                // Counts photo keys from photo1 upward in the serialized request and stops at the
                // first gap. If photo1 and photo2 are present, s ends at 2 and the next option
                // photo is saved as number 3.
                while (r.toString().contains("photo" + (s + 1))) {
                    s++;
                }
            }

            // This step runs only while app20Opts is set. The Testing and Deply input sections
            // call hideCameraItems, so those tasks skip it once their inputs are built.
            if (app20Opts != null && app20Opts.length() != 0) {
                // Option names are matched after removing spaces and slashes and lowercasing.
                // "Site / Pole" becomes "sitepole", and that key is looked for in r's text.
                for (int i = 0; i < app20Opts.length(); i++)
                    if (!r.toString().contains(app20Opts.getString(i).replace(" ", "").replace("/", "").toLowerCase()))
                        d0.saveIndividualPhotos(app20Opts.getString(i).replace(" ", "").replace("/", "").toLowerCase(), ++s);
                if (!data.has("ass")) {
                    // Mandatory photos are enforced only for tasks without "ass", and only when
                    // the action is neither "saveProgress" nor "incomplete" (any case). A photo
                    // counts as present if its key is in r or already in data.
                    if (r.has("action") && !r.getString("action").equals("saveProgress") && !r.getString("action").equalsIgnoreCase("incomplete")) {
                        for (int i = 0; i < app20Opts.length(); i++)
                            if (!r.toString().contains(app20Opts.getString(i).replace(" ", "").replace("/", "").toLowerCase()) && !data.has(app20Opts.getString(i).replace(" ", "").replace("/", "").toLowerCase())) {
                                ((Main) getActivity()).showDialog(R.string.photostit, "Please take photo of " + app20Opts.getString(i) + ". This is a mandatory field.", R.string.close, null);
                                // Aborts before anything is stamped, queued or sent.
                                return;
                            }
                    }
                }
            }

            // Every save path sends app, taskId and dt. dt uses df, for example "05 Mar 2024
            // 02:07:09 PM" with English month and AM/PM.
            r.put("app", G.app);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));

            // An appointment already in data counts as taken, which changes the buttons after
            // "Accept".
            if (data.has("apt")) aptTaken = true;

            // Install completion needs a coordination check first. The server may answer
            // "coordPending", which blocks the save; any other good reply is stored as cird, so
            // the rerun skips this check.
            if (!data.has("ass") && bin.equals("Install") && r.getString("action").equals("installComplete") && !data.has("cird")) {
                r.put("fun", "a20CheckCoordInstall");
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else if (result.equals("coordPending")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a20insterr, R.string.close, null);
                        } else {
                            try {
                                data.put("cird", result);
                                // Re-enters saveApp20 with "cird" now in data, so the install
                                // check is skipped and the flow goes on to the later branches. The
                                // request already carries "fun" = "a20CheckCoordInstall", and only
                                // the "saveProgress" branch overwrites it.
                                isWaitingLocation = true;
                                saveApp20();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else if (!data.has("ass") && bin.equals("Deply") && data.has("outcome") && data.getString("outcome").equals("Visit Not Required") && data.has("sbts")
                    && r.getString("action").equals("saveBTSTask") && !data.has("btsall")) {
                // BTS task with outcome Visit Not Required: the server decides whether the visit
                // can be skipped. "notAllowed" blocks the save; any other good reply sets btsall
                // and reruns.
                r.put("fun", "a20CheckBTSNoVisit");
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else if (result.equals("notAllowed")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a20nobts, R.string.close, null);
                        } else {
                            try {
                                data.put("btsall", 1);
                                // Re-enters with "btsall" set, so the BTS no-visit check runs only
                                // once per task.
                                isWaitingLocation = true;
                                saveApp20();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else if (r.getString("action").equals("saveProgress")) {
                // This branch sends directly instead of queueing. The wait dialog is shown right
                // after execute and is replaced by the callback's result dialog.
                r.put("fun", "saveAppTask");
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else {
                            // Photos are queued for sync only after the server accepts the
                            // progress save.
                            syncPhotoWithServer();
                            ((Main) getActivity()).showDialog(R.string.app21_success, "Successfully sent all data to server", R.string.close, null);
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.wait, R.string.savewaitmsg, null, null);
            } else {
                // A changed appointment cancels the on-site state, so on-site has to be marked
                // again.
                if (data.has("aptChanged")) {
                    // Only onsiteDt is removed; a bin-based key such as onsiteInstallDt stays in
                    // data.
                    onsite = false;
                    data.remove("onsiteDt");
                }
                // Every action except the two direct network branches goes through the sync queue
                // rather than straight to the server. An appointment change is queued under its
                // own operation name.
                G.saveSyncData(data.has("aptChanged") ? "app20SaveApt" : "saveAppTask", r);
                // These actions end the task locally, and the task is disabled. Any other action
                // rewrites the stored task instead. A missing "action" key throws here or earlier
                // and ends in the generic save error below.
                if (data.has("delete") || r.getString("action").equals("Complete") || r.getString("action").equals("installComplete") || r.getString("action").equals("Incomplete")
                        || r.has("ccon") || (r.has("hcon") && r.has("htsk") && r.getString("htsk").equals("No")) || r.getString("action").equals("saveBTSTask") || r.getString("action").equals("") || r.getString("action").equals("opsComplete")) {
                    // delete is turned into a stored status of "deleted" before the task is
                    // disabled, and the delete flag itself is dropped from data.
                    if (data.has("delete")) {
                        data.put("status", "deleted");
                        data.remove("delete");
                    }
                    G.dbh.disableTask(Long.parseLong(data.getString("id")));
                } else {
                    // An accepted task without an appointment is disabled and then inserted again.
                    // Any other case drops "aptChanged" before the insert, so the flag does not
                    // persist locally.
                    if (accepted && !aptTaken) {
                        // getLong reads the id whether it is stored as a number or as numeric
                        // text.
                        G.dbh.disableTask(data.getLong("id"));
                    } else {
                        data.remove("aptChanged");
                    }
                    // insertTasks takes an array, so the current record is wrapped in a one-item
                    // array.
                    JSONArray t = new JSONArray();
                    t.put(data);
                    G.dbh.insertTasks(t);
                }

                // Accept switches the buttons to the next step: with an appointment, On Site and
                // Reject; without one, Save with the appointment controls.
                if (r.getString("action").equals("Accept")) {
                    accepted = true;
                    // View changes are posted to handler because saveApp20 can also run from
                    // inside a network callback.
                    handler.post(new Runnable() {
                        public void run() {
                            if (aptTaken) {
                                // For ass tasks the reschedule button is hidden once an
                                // appointment exists.
                                sv(R.id.btnrevert, true, null);
                                ((Button) gi(R.id.btnsave1)).setText("On Site");
                                ((Button) gi(R.id.btnrevert)).setText("Reject");
                                sv(R.id.btncon2, true, null);
                                sv(R.id.aptholdcon, true, null);
                                if (data.has("ass"))
                                    sv(R.id.btnresched1, false, null);
                            } else {
                                sv(R.id.btncon2, true, null);
                                sv(R.id.aptholdcon, true, null);
                                ((Button) gi(R.id.btnsave1)).setText("Save");
                                sv(R.id.btnrevert, true, null);
                                ((Button) gi(R.id.btnrevert)).setText("Reject");
                            }
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    });
                } else if (r.getString("action").equals("Onsite")) {
                    // Onsite opens the on-site controls in place without rebuilding the screen.
                    onsite = true;
                    handler.post(new Runnable() {
                        public void run() {
                            // ass tasks get the photo section, the happy-code section and, outside
                            // jeopardy, the outcome inputs.
                            if (data.has("ass")) {
                                sv(R.id.btnrevert, true, null);

                                showCameraItems();
                                sv(R.id.btncon2, true, null);
                                sv(R.id.aptholdcon, true, null);
                                ((Button) gi(R.id.btnrevert)).setText("Reject");
                                showOTP();
                                ((Button) gi(R.id.btnsave1)).setText("Save");
                                if (!data.has("jrs") && !data.has("jeopardy"))
                                    showInpFields();
                            } else {
                                // Non-"ass" tasks label the button "Revert" instead of "Reject".
                                // Each bin shows its own set of controls.
                                if (bin.equals("Deply")) {

                                    showCameraItems();
                                    ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");

                                    sv(R.id.btnrevert, true, null);
                                    if (!data.has("jrs") && !data.has("jeopardy")) {
                                        sv(R.id.spofeshold, true, null);
                                    }
                                    sv(R.id.btncon2, true, null);
                                    sv(R.id.aptholdcon, true, null);
                                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                                    showOTP();
                                    if (!data.has("jrs") && !data.has("jeopardy"))
                                        showInpFields();
                                    ((Button) gi(R.id.btnsave1)).setText("Save");
                                } else if (bin.equals("Install")) {
                                    sv(R.id.btnrevert, true, null);
                                    showCameraItems();
                                    sv(R.id.btncon2, true, null);
                                    sv(R.id.aptholdcon, true, null);
                                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                                    showOTP();
                                    if (!data.has("jrs") && !data.has("jeopardy"))
                                        showInpFields();
                                    ((Button) gi(R.id.btnsave1)).setText("Save");
                                } else if (bin.equals("Infra")) {
                                    // Infra shows revert at once here, unlike init, which waits
                                    // for startMarked.
                                    sv(R.id.btnrevert, true, null);
                                    // Infra shows camera and confirm controls only after
                                    // "startMarked" is in data.
                                    if (data.has("startMarked")) {
                                        showCameraItems();
                                        sv(R.id.btncon2, true, null);
                                        sv(R.id.aptholdcon, true, null);
                                    }
                                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                                    ((Button) gi(R.id.btnsave1)).setText("Save");
                                    showInfraShifts();

                                } else if (bin.equals("Testing")) {
                                    sv(R.id.btnrevert, true, null);
                                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                                    ((Button) gi(R.id.btnsave1)).setText("Save");
                                    if (!data.has("jrs") && !data.has("jeopardy"))
                                        showInpFields();
                                    showOTP();
                                }
                            }
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    });
                } else {
                    // Site not accessible with a held task ("htsk" Yes) keeps the task and only
                    // marks "hconMarked". The "htsk" No case was already disabled above.
                    if (r.has("action") && r.getString("action").equals("siteNotAccessible") && r.has("hcon") && r.has("htsk") && r.getString("htsk").equals("Yes")) {
                        // While data holds hconMarked, the four-hour appointment rule in the save
                        // handler no longer flags the task for deletion.
                        data.put("hconMarked", 1);
                        ((Main) getActivity()).showDialog(R.string.saved, R.string.scheduleApt, R.string.close, null);
                    } else {
                        // Any other site-not-accessible save disables the task locally before the
                        // pager reset.
                        if (r.has("action") && r.getString("action").equals("siteNotAccessible")) {
                            G.dbh.disableTask(Long.parseLong(data.getString("id")));
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            ((Main) getActivity()).resetPager();
                        } else {
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            // All remaining actions refresh the task list through G.getAppTasks
                            // before the pager reset.
                            G.getAppTasks.call();
                            ((Main) getActivity()).resetPager();
                        }
                    }

                }
            }
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }


    /**
     * Queues the request and triggers a sync only when it carries photo data. Sync failures are
     * logged and the caller is not told.
     */
    private void syncPhotoWithServer() {
        // Photos are detected by a text search on the serialized request, so any key or value
        // containing both substrings counts.
        if (r.toString().contains("photo") && r.toString().contains("photoName")) {
            G.dbh.insertSyncData(r);
            G.dbh.getSyncDataCount();
            try {
                G.syncWithServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds up to three read-only BTS rows from the first three entries of G.bts. A missing entry
     * leaves its container shown but empty. G.bts must be set before each call: it is cleared at
     * the end, and a null list throws into the catch.
     */
    private void showBTSFields() {
        try {
            // false tells the site-survey save that the BTS values came from the list and need no
            // per-field input check.
            manualBTS = false;
            sv(R.id.btscon1, true, null);
            sv(R.id.btscon2, true, null);
            sv(R.id.btscon3, true, null);

            LinearLayout lin2 = (LinearLayout) gi(R.id.btscon1);
            LinearLayout lin3 = (LinearLayout) gi(R.id.btscon2);
            LinearLayout lin4 = (LinearLayout) gi(R.id.btscon3);
            // Clears earlier rows so repeated calls do not stack duplicates.
            if (lin2.getChildCount() > 0)
                lin2.removeAllViews();
            if (lin3.getChildCount() > 0)
                lin3.removeAllViews();
            if (lin4.getChildCount() > 0)
                lin4.removeAllViews();
            // Row i goes into btscon1, btscon2 or btscon3. With two entries in G.bts, i = 2 finds
            // no object and btscon3 gets no rows.
            for (int i = 0; i < 3; i++) {
                JSONObject admData = G.bts.optJSONObject(i);
                if (admData != null) {
                    LinearLayout lin = lin2;
                    if (i != 0)
                        if (i == 1)
                            lin = lin3;
                        else
                            lin = lin4;

                    // The header id is random, so it does not collide with the field keys such as
                    // "btsId1".
                    String btsId = G.randomStr(10);
                    RelativeLayout btscon = ctt(lin, btsId, "BTS " + (i + 1), " ", true,
                            null, null, R.drawable.dghome, null);
                    btscon.setOnClickListener(hideUnhideListener);
                    LinearLayout llayout = getCon(i == 0 ? R.id.btscon1 : i == 1 ? R.id.btscon2 : R.id.btscon3);
                    // Details start hidden. The header's click listener is hideUnhideListener.
                    llayout.setVisibility(View.GONE);
                    // Copies values into data with 1-based suffixes (btsId1 to btsId3) so they are
                    // saved with the task.
                    data.put("btsId" + (i + 1), admData.optString("btsId"));
                    data.put("btslat" + (i + 1), admData.optString("btslat"));
                    data.put("btslng" + (i + 1), admData.optString("btslng"));
                    data.put("btsang" + (i + 1), admData.optString("btsang"));
                    data.put("btsad" + (i + 1), admData.optString("btsad"));
                    data.put("btstype" + (i + 1), admData.optString("btstype"));
                    data.put("btsahd" + (i + 1), admData.optString("btsahd"));

                    ctt(llayout, "btsId" + (i + 1), "BTS ID", admData.optString("btsId"), true,
                            null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btstype" + (i + 1), "BTS Type", admData.optString("btstype"),
                            true, null, null, R.drawable.dbbookmark, 1);
                    // btll is a display-only key that joins latitude and longitude; data keeps
                    // them under separate keys.
                    ctt(llayout, "btll" + (i + 1), "Lat/Lng", admData.optString("btslat") + "/"
                            + admData.optString("btslng"), true, null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btsahd" + (i + 1), "Aerial Hop Distance (m)", admData.optString("btsahd"),
                            true, null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btsang" + (i + 1), "BTS Angel", admData.optString("btsang"), true,
                            null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btsad" + (i + 1), "Base Station Address",
                            admData.optString("btsAddress"), true, null, null, R.drawable.dbbookmark, 1);
                }

            }
            G.bts = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three-container layout as showBTSFields, but with editable fields for manual entry. No
     * values are copied into data here.
     */
    private void showBTSFields2() {
        try {
            // true makes the site-survey save validate each typed BTS value with getValue before
            // copying it.
            manualBTS = true;
            sv(R.id.btscon1, true, null);
            sv(R.id.btscon2, true, null);
            sv(R.id.btscon3, true, null);
            LinearLayout lin2 = (LinearLayout) gi(R.id.btscon1);
            LinearLayout lin3 = (LinearLayout) gi(R.id.btscon2);
            LinearLayout lin4 = (LinearLayout) gi(R.id.btscon3);
            if (lin2.getChildCount() > 0)
                lin2.removeAllViews();
            if (lin3.getChildCount() > 0)
                lin3.removeAllViews();
            if (lin4.getChildCount() > 0)
                lin4.removeAllViews();
            for (int i = 0; i < 3; i++) {
                LinearLayout lin = lin2;
                if (i != 0)
                    if (i == 1)
                        lin = lin3;
                    else
                        lin = lin4;

                // Random header keys, as in showBTSFields, so headers never share a key with the
                // field rows below them.
                String btsId = G.randomStr(10);
                RelativeLayout btscon = ctt(lin, btsId, "BTS " + (i + 1), " ", true,
                        null, null, R.drawable.dghome, null);
                btscon.setOnClickListener(hideUnhideListener);
                LinearLayout llayout = getCon(i == 0 ? R.id.btscon1 : i == 1 ? R.id.btscon2 : R.id.btscon3);
                llayout.setVisibility(View.GONE);

                // Field keys use the same 1-based suffixes as the prefilled rows. The spec strings
                // are passed to cte as given.
                cte(llayout, "btsId" + (i + 1), "BTS ID", "", true, "str3-100", R.drawable.dbbookmark);

                // Type is chosen from this fixed list.
                ctt(llayout, "btstype" + (i + 1), "BTS Type", "Tap to select", true,
                        new JSONArray("[\"FIB & P2P\",\"IP\",\"P2MP\",\"MW & P2MP\",\"Fiberised\",\"FIB & P2MP\",\"MW/P2MP\"]"), null, R.drawable.dbbookmark, 1);

                cte(llayout, "btslat" + (i + 1), "BTS Latitude", "", true, "num0-180", R.drawable.dbbookmark);

                cte(llayout, "btslng" + (i + 1), "BTS Longitude", "", true, "num0-180", R.drawable.dbbookmark);

                cte(llayout, "btsahd" + (i + 1), "Aerial Hop Distance (m)", "", true, "num0-20000", R.drawable.dbbookmark);

                cte(llayout, "btsang" + (i + 1), "BTS Angel", "", true, "num0-360", R.drawable.dbbookmark);

                cte(llayout, "btsad" + (i + 1), "Base Station Address", "", true, "str10-200", R.drawable.dbbookmark);
            }
            // Drops any fetched BTS list so that manual entry replaces it.
            G.bts = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- from Details20.5
    /*
     * Builds the fields of the details view from data. When "ass" is present it shows the outcome
     * form; otherwise bin selects the Install, Infra, Testing or Deply section. The save handlers copy
     * answers from data into r before calling saveApp20.
     */
    /**
     * Builds all fields in one pass. Every exception is caught at the end and only printed. A
     * failure partway through leaves the fields built so far on screen and skips the rest,
     * including any later bin sections.
     */
    private void showInpFields(){

        try {

            // When "ass" is present, only the outcome form is built and bin is never read.
            if(data.has("ass")){
                // ass tasks put the visit question and the outcome in inpcon, and the follow-up
                // answers in ainpcon; both are made visible here.
                final LinearLayout con = (LinearLayout) gi(R.id.inpcon);
                final LinearLayout ainpcon = (LinearLayout) gi(R.id.ainpcon);
                con.setVisibility(View.VISIBLE);
                ainpcon.setVisibility(View.VISIBLE);

                // A missing "fl" takes the else branch. Only an exact "BTS" asks about a
                // customer-end visit; any other value asks about a BTS-end visit.
                if(data.has("fl") && data.getString("fl").equals("BTS")){
                    // The Resolved save check reads this Yes/No answer under the same key.
                    ctt(con, "cvisit","Customer End Visit Required", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dgbolt, 1);
                }else {
                    ctt(con, "bvisit","BTS End Visit Required", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dgbolt, 1);
                }

                // The if-chain inside the callable depends on this list order: index 0 is
                // Resolved, 1 is Incomplete, 2 is Hardware Constraint and 3 is Customer
                // Constraint. Reordering the strings without changing the index checks attaches
                // the wrong follow-up entries.
                ctt(con, "outcome","Outcome", "", true, new JSONArray("[\"Resolved\",\"Incomplete\",\"Hardware Constraint\",\"Customer Constraint\"]"), new Callable(){public Object call() throws Exception {
                    data.put("outcome", G.onDialogListCBData);

                    // Each new outcome pick drops every follow-up key from data and calls sv with
                    // false on its parent, so values from an earlier outcome do not survive into
                    // data. The idMap check skips keys whose entry was never built, which is
                    // always the case on the first pick.
                    if(d0.idMap.containsKey("ffc")) { data.remove("ffc"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("ffc")).getParent()); }
                    if(d0.idMap.containsKey("rc")) { data.remove("rc"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("rc")).getParent()); }
                    if(d0.idMap.containsKey("incr")) { data.remove("incr"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("incr")).getParent()); }
                    if(d0.idMap.containsKey("ccon")) { data.remove("ccon"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("ccon")).getParent()); }
                    if(d0.idMap.containsKey("hcon")) { data.remove("hcon"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("hcon")).getParent()); }
                    if(d0.idMap.containsKey("htsk")) { data.remove("htsk"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("htsk")).getParent()); }
                    if(d0.idMap.containsKey("oema")) { data.remove("oema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oema")).getParent()); }
                    if(d0.idMap.containsKey("oem")) { data.remove("oem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oem")).getParent()); }
                    if(d0.idMap.containsKey("osn")) { data.remove("osn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("osn")).getParent()); }
                    if(d0.idMap.containsKey("nema")) { data.remove("nema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nema")).getParent()); }
                    if(d0.idMap.containsKey("nem")) { data.remove("nem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nem")).getParent()); }
                    if(d0.idMap.containsKey("nsn")) { data.remove("nsn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nsn")).getParent()); }


                    // Index 0, Resolved: adds the FFC picker, whose callback adds the RC picker,
                    // whose callback may add the equipment fields.
                    if(G.onDialogListCBIndex == 0){

                                // The choices cascade from ffc to rc to the old and new equipment
                                // keys. Each level clears only the keys below it, so changing rc
                                // keeps ffc but discards any equipment details entered before.
                                ctt(ainpcon, "ffc", "FFC", "", true, opts.get("ffcNames"), new Callable() { public Object call() throws Exception {
                                    // Stores the picked FFC; the RC list is then rebuilt from it.
                                    data.put("ffc", G.onDialogListCBData);
                                    final JSONArray rcos = new JSONArray(), rcns = new JSONArray();

                                    // Keeps only the app20RC entries whose "ffc" equals the picked
                                    // value, in list order, and the rc list shows their "name"
                                    // values. An FFC with no matching entry gives an empty list.
                                    for(int i=0; i<G.user.app20RC.length(); i++){
                                        if(G.user.app20RC.getJSONObject(i).getString("ffc").equals(G.onDialogListCBData)){
                                            rcos.put(G.user.app20RC.getJSONObject(i));
                                            rcns.put(G.user.app20RC.getJSONObject(i).getString("name"));
                                        }
                                    }

                                            if(d0.idMap.containsKey("rc")) { data.remove("rc"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("rc")).getParent()); }
                                            if(d0.idMap.containsKey("oema")) { data.remove("oema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oema")).getParent()); }
                                            if(d0.idMap.containsKey("oem")) { data.remove("oem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oem")).getParent()); }
                                            if(d0.idMap.containsKey("osn")) { data.remove("osn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("osn")).getParent()); }
                                            if(d0.idMap.containsKey("nema")) { data.remove("nema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nema")).getParent()); }
                                            if(d0.idMap.containsKey("nem")) { data.remove("nem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nem")).getParent()); }
                                            if(d0.idMap.containsKey("nsn")) { data.remove("nsn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nsn")).getParent()); }


                                            ctt(ainpcon, "rc", "RC", "", true, rcns, new Callable(){public Object call() throws Exception {
                                                data.put("rc", G.onDialogListCBData);

                                                if(d0.idMap.containsKey("oema")) { data.remove("oema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oema")).getParent()); }
                                                if(d0.idMap.containsKey("oem")) { data.remove("oem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oem")).getParent()); }
                                                if(d0.idMap.containsKey("osn")) { data.remove("osn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("osn")).getParent()); }
                                                if(d0.idMap.containsKey("nema")) { data.remove("nema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nema")).getParent()); }
                                                if(d0.idMap.containsKey("nem")) { data.remove("nem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nem")).getParent()); }
                                                if(d0.idMap.containsKey("nsn")) { data.remove("nsn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nsn")).getParent()); }


                                                JSONObject rco = new JSONObject();
                                                // Takes the first entry whose "rc" equals the picked
                                                // value. With no match, rco stays an empty object
                                                // with no "outcome", so the invalid-selection dialog
                                                // ends the callable before any equipment entry is
                                                // added.
                                                for(int j=0; j<G.user.app20RC.length(); j++){
                                                    if(G.user.app20RC.getJSONObject(j).getString("rc")
                                                            .equals(G.onDialogListCBData)){
                                                        rco = G.user.app20RC.getJSONObject(j);
                                                        break;
                                                    }
                                                }
                                                    if(!rco.has("outcome")){
                                                        ((Main) getActivity()).showDialog(R.string.invalidselection, R.string.invalidRC, R.string.close, null); return null;
                                                    }

                                                    // Only an RC whose outcome is "Hardware Replacement"
                                                    // asks for the old and new make, model and serial
                                                    // number. Any other outcome adds nothing further.
                                                    if(rco.getString("outcome").equals("Hardware Replacement")){
                                                        // Both make pickers offer the same three makes;
                                                        // models and serial numbers are free text.
                                                        ctt(ainpcon, "oema", "Old Equipment Make", "", true, new JSONArray("[\"Radwin\",\"Maksat\",\"Cambium\"]"), null, R.drawable.dytype, null);
                                                        cte(ainpcon, "oem", "Old Equipment Model", "", true, "str3-300", R.drawable.dbbookmark);
                                                        cte(ainpcon, "osn", "Old Serial Number", "", true, "str3-300", R.drawable.dbbookmark);

                                                        ctt(ainpcon, "nema", "New Equipment Make", "", true, new JSONArray("[\"Radwin\",\"Maksat\",\"Cambium\"]"), null, R.drawable.dytype, null);
                                                        cte(ainpcon, "nem", "New Equipment Model", "", true, "str3-300", R.drawable.dbbookmark);
                                                        cte(ainpcon, "nsn", "New Serial Number", "", true, "str3-300", R.drawable.dbbookmark);


                                                    }

                                                return null;
                                            }}, R.drawable.dytype, 1);

                                            return null; }}, R.drawable.dytype, 1);
                    }else if(G.onDialogListCBIndex == 1){
                        // "Incomplete" and "Customer Constraint" each add one list choice taken
                        // from opts. "Hardware Constraint" adds free text plus a Yes/No hold-task
                        // choice.
                        ctt(ainpcon, "incr", "Incomplete Reason", "", true, opts.get("incomplete"), null, R.drawable.dytype, null);
                    }
                                    else if(G.onDialogListCBIndex == 2){
                                        // The Yes/No answer decides in saveApp20 whether the task
                                        // is kept and marked hconMarked (Yes) or disabled locally
                                        // (No).
                                        cte(ainpcon, "hcon", "Hardware Constraint", "", true, "str3-300", R.drawable.dbbookmark);
                                        ctt(ainpcon, "htsk", "Hold Task", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, null);
                                    }
                    else if(G.onDialogListCBIndex == 3){
                        ctt(ainpcon, "ccon", "Customer Constraint", "", true, opts.get("cancel"), null, R.drawable.dytype, null);
                    }
                    return null; }}, R.drawable.dytype, 1);
            }
            else {

                // When data has no "ass", bin must be non-null; a null bin throws here and the
                // outer catch ends the method. The four bin checks are separate ifs that compare
                // exact, case-sensitive strings, including "Deply".
                if (bin.equals("Install")) {

                    // data is expected to hold finalBTSDetails, because feded is dereferenced
                    // below without a null check. The resulting NullPointerException is not a
                    // JSONException, so it bypasses the inner catch and ends the whole method in
                    // the outer one.
                    JSONObject feded = null;
                    try {
                        feded = data.getJSONObject("finalBTSDetails");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The BOQ block appears only when data holds a boq object.
                        if (data.has("boq")) {

                            sv(R.id.sinpcon, true, null);

                            // The BOQ block gets a fresh random key on every call, so the previous
                            // key's views, the contents of sinpcon and its idMap entry are removed
                            // first. Without this, a second call would leave two BOQ blocks in
                            // sinpcon.
                            if (boqKeyGenerated != null && d0.idMap.containsKey(boqKeyGenerated)) {

                                ((RelativeLayout) gi(d0.idMap.get(boqKeyGenerated)).getParent()).removeAllViews();
                                ((LinearLayout) gi(R.id.sinpcon)).removeAllViews();
                                d0.idMap.remove(boqKeyGenerated);
                            }

                            // A random ten-character key keeps the BOQ header apart from the fixed
                            // field keys in idMap.
                            boqKeyGenerated = G.randomStr(10);
                            RelativeLayout rbtsi = ctt((LinearLayout) gi(R.id.sinpcon), boqKeyGenerated, "BOQ", " ", true, null, null, R.drawable.dghome, null);
                            rbtsi.setOnClickListener(hideUnhideListener);

                            LinearLayout mcon = getCon(R.id.sinpcon);
                            // The BOQ rows start GONE, and the header row carries
                            // hideUnhideListener. The photo groups below follow the same pattern.
                            mcon.setVisibility(View.GONE);

                            // Each boq category becomes a header followed by one row per item, and
                            // all these rows share the id "xx". An empty boq object or an empty
                            // category makes names() return null, which ends the method through
                            // the outer catch.
                            for (int i = 0; i < data.getJSONObject("boq").names().length(); i++) {
                                // Each category gets its own template container under mcon. A boq
                                // of {"Cable": {"CAT6": "40"}} adds a Cable header row showing "-"
                                // and one CAT6 row showing 40.
                                final LinearLayout bcon = getScon(mcon);
                                String catg = data.getJSONObject("boq").names().getString(i);
                                ctt(bcon, "xx", catg, "-", true, null, null, R.drawable.dggear1, null);

                                for (int k = 0; k < data.getJSONObject("boq").getJSONObject(catg).names().length(); k++) {
                                    String id = data.getJSONObject("boq").getJSONObject(catg).names().getString(k);
                                    // getString turns numeric item values into text for display.
                                    String val = data.getJSONObject("boq").getJSONObject(catg).getString(data.getJSONObject("boq").getJSONObject(catg).names().getString(k));
                                    ctt(bcon, "xx", id, val, true, null, null, R.drawable.dygear2, null);
                                }
                            }
                        }


                        // Sections are appended to inpcon, each as a header from getCon followed
                        // by a template container from getScon.
                        final LinearLayout con = (LinearLayout) gi(R.id.inpcon);
                        con.setVisibility(View.VISIBLE);

                        final LinearLayout mcon = getCon(R.id.inpcon);
                        ctt(mcon, "", "Finalised BTS", "", true, null, null, R.drawable.dbhome, null);
                        LinearLayout scon = getScon(mcon);

                        // Each row appears only when its key is present, and shows the value
                        // straight from finalBTSDetails.
                        if( feded.has("finalBTSId") ){ ctt(scon,  "", "Finalised BTS ID", feded.optString("finalBTSId"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("reqAntennaHt") ){ ctt(scon,  "", "Required Antenna height (m)", feded.optString("reqAntennaHt"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("siteType") ){ ctt(scon,  "", "Site Type", feded.optString("siteType"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("feasibility") ){ ctt(scon,  "", "P2P/P2MP", feded.optString("feasibility"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("sectorType") ){ ctt(scon,  "", "Sector Type", feded.optString("sectorType"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("sectorMake") ){ ctt(scon,  "", "Sector Make", feded.optString("sectorMake"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("BHRANumber") ){ ctt(scon,  "", "BH RA Number", feded.optString("BHRANumber"), true, null, null, R.drawable.dbbookmark, 1); }
                        // optString turns a boolean false into "false", so this hides btsCode
                        // whether it arrives as the boolean or as that text.
                        if( feded.has("btsCode") && !feded.optString("btsCode").equals("false") ){ ctt(scon,  "", "BTS Code", feded.optString("btsCode"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("btsAntAzimuth") ){ ctt(scon,  "", "BTS Antenna Azimuth", feded.optString("btsAntAzimuth"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("poleTowerHeight") ){ ctt(scon,  "", "CPE Pole Tower(m)", feded.optString("poleTowerHeight"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("btsHopDistance") ){ ctt(scon,  "", "HOP Distance(m)", feded.optString("btsHopDistance"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("cpeCableLength") ){ ctt(scon,  "", "Customer Cable Length", feded.optString("cpeCableLength"), true, null, null, R.drawable.dbbookmark, 1); }

                        if( feded.has("rfType") ){ ctt(scon,  "", "RF Type", feded.optString("rfType"), true, null, null, R.drawable.dbbookmark, 1);
                            // The POP location code is shown only for P2P and only when rfType
                            // itself is present.
                            if(feded.getString("rfType").equals("P2P") && feded.has("popLocationCode")){
                                ctt(scon,  "", "POP Location Code", feded.optString("popLocationCode"), true, null, null, R.drawable.dbbookmark, 1);
                            }
                        }

                        if (data.has("fcdi")) {
                            // feded is reused for each optional section. Each section reads only
                            // the object that was just assigned to it.
                            feded = data.getJSONObject("fcdi");
                            final LinearLayout mxcon = getCon(R.id.inpcon);
                            ctt(mxcon, "", "Coordinator/Planner Inputs", "", true, null, null, R.drawable.dbhome, null);
                            LinearLayout sxcon = getScon(mxcon);

                            if( feded.has("tocoPerm") ){ ctt(sxcon,  "", "ToCo Permission", feded.optString("tocoPerm"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("SRNum") ){ ctt(sxcon,  "", "SR Number", feded.optString("SRNum"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("SPNum") ){ ctt(sxcon,  "", "SP Number", feded.optString("SPNum"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("SONum") ){ ctt(sxcon,  "", "SO Number", feded.optString("SONum"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("mwE1Extension") ){ ctt(sxcon,  "", "MW E1 Extension", feded.optString("mwE1Extension"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("portA") ){ ctt(sxcon,  "", "Port A", feded.optString("portA"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("portB") ){ ctt(sxcon,  "", "Port B", feded.optString("portB"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("mplsGateway") ){ ctt(sxcon,  "", "MPLS Gateway", feded.optString("mplsGateway"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("bhRAProvisioned") ){ ctt(sxcon,  "", "BH RA Provisioned?", feded.optString("bhRAProvisioned"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("rMplsIPFiber") ){ ctt(sxcon,  "", "Rad MPLS IP Fiber", feded.optString("rMplsIPFiber"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("rBTSEndIP") ){ ctt(sxcon,  "", "Rad BTS End IP", feded.optString("rBTSEndIP"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("switchIPMpls") ){ ctt(sxcon,  "", "Switch IP Mpls", feded.optString("switchIPMpls"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("radioCPEID") ){ ctt(sxcon,  "", "Radio CPE ID", feded.optString("radioCPEID"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsSwitchIP") ){ ctt(sxcon,  "", "BTS Switch IP", feded.optString("btsSwitchIP"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("LocaE1Details") ){ ctt(sxcon,  "", "Loc A E1 Details", feded.optString("LocaE1Details"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("custRAProvStatus") ){ ctt(sxcon,  "", "Customer RA Provisioned Status", feded.optString("custRAProvStatus"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("managementVlan") ){ ctt(sxcon,  "", "Management VLAN", feded.optString("managementVlan"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("customerWANIP") ){ ctt(sxcon,  "", "Customer WAN IP", feded.optString("customerWANIP"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("customerVLAN") ){ ctt(sxcon,  "", "Customer VLAN", feded.optString("customerVLAN"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("locatorIDNum") ){ ctt(sxcon,  "", "Locator ID Number", feded.optString("locatorIDNum"), true, null, null, R.drawable.dbbookmark, 1); }
                        }   // fcdi

                        if (data.has("cpInp")) {
                            feded = data.getJSONObject("cpInp");
                            final LinearLayout mxcon = getCon(R.id.inpcon);
                            ctt(mxcon, "", "Circle Planner Inputs", "", true, null, null, R.drawable.dbhome, null);
                            LinearLayout sxcon = getScon(mxcon);

                            if( feded.has("feasibility") ){ ctt(sxcon,  "", "P2P/P2MP", feded.optString("feasibility"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsAddress") ){ ctt(sxcon,  "", "BTS Addresss", feded.optString("btsAddress"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsAzimuth") ){ ctt(sxcon,  "", "BTS Azimuth (deg)", feded.optString("btsAzimuth"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsCableReq") ){ ctt(sxcon,  "", "BTS Cable Length (m)", feded.optString("btsCableReq"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsNumSectors") ){ ctt(sxcon,  "", "BTS Sectors", feded.optString("btsNumSectors"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("reqAntennaHt") ){ ctt(sxcon,  "", "Antenna Height (m)", feded.optString("reqAntennaHt"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("cableLength") ){ ctt(sxcon,  "", "Customer Cable Length (m)", feded.optString("cableLength"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("cpRemarks") ){ ctt(sxcon,  "", "Planning Remarks", feded.optString("cpRemarks"), true, null, null, R.drawable.dbbookmark, 1); }


                            // rfty is shown with "-" under its own key rather than with the value
                            // from feded, unlike the rows above it.
                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // cpInp

                        // The BTS section holds inputs the install completion requires: azimuth,
                        // sector height, sector, make and cable length.
                        final LinearLayout xmcon = getCon(R.id.inpcon);
                        ctt(xmcon, "", "BTS", "", true, null, null, R.drawable.dbhome, null);
                        LinearLayout xscon = getScon(xmcon);

                        cte(xscon, "btsAzimuth", "BTS Azimuth", "", true, "num0-360", R.drawable.dbbookmark);
                        cte(xscon, "btsSectorHeight", "BTS Sector Height (m)", "", true, "num0-10000", R.drawable.dbbookmark);

                        // The sector and make pickers store their choice in data from their own
                        // callbacks.
                        ctt(xscon, "btsSector", "BTS Sector", "", true, new JSONArray("[\"Existing\",\"New\"]") , new Callable(){public Object call() throws Exception {
                            data.put("btsSector", G.onDialogListCBData);
                            return null; }}, R.drawable.dytype, 1);

                        ctt(xscon, "btsMake", "BTS  Make", "", true, new JSONArray("[\"Radwin\",\"Cambium\",\"Maksat\"]") , new Callable(){public Object call() throws Exception {
                            data.put("btsMake", G.onDialogListCBData);
                            return null; }}, R.drawable.dytype, 1);

                        cte(xscon, "btsCableLength", "BTS Cable Length (m)", "", true, "num0-10000", R.drawable.dbbookmark);

                        // Material sections (cpe, cable, acpoe, dcpoe, sector, misc,
                        // installationKit) each appear only when data holds that object, and list
                        // the keys present with "-" as placeholder.
                        if (data.has("cpe")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "CPE", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("cpe");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ibr") ){ ctt(sxcon,  "ibr", "Item Brife", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // cpe

                        if (data.has("cable")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Cable", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("cable");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // cable

                        if (data.has("acpoe")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "AC POE", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("acpoe");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ibr") ){ ctt(sxcon,  "ibr", "Item Brife", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // acpoe

                        if (data.has("dcpoe")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "DC POE", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("dcpoe");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ibr") ){ ctt(sxcon,  "ibr", "Item Brife", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // dcpoe

                        if (data.has("sector")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Sector", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("sector");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ibr") ){ ctt(sxcon,  "ibr", "Item Brife", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // sector

                        if (data.has("misc")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Miscellaneous", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("misc");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // misc

                        if (data.has("installationKit")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Installation Kit", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("installationKit");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // installationKit

                        if (data.has("coordinatorInput")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Installation Kit", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("coordinatorInput");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("tocop") ){ ctt(sxcon,  "tocop", "TOCO Permission", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("srnum") ){ ctt(sxcon,  "srnum", "SR Number", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("spnum") ){ ctt(sxcon,  "spnum", "SP Number", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sonum") ){ ctt(sxcon,  "sonum", "SO Number", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("crapst") ){ ctt(sxcon,  "crapst", "Customer RA Provision Status", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("mvlan") ){ ctt(sxcon,  "mvlan", "Management VLAN", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("cwanip") ){ ctt(sxcon,  "cwanip", "Customer WAN IP", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("cvlan") ){ ctt(sxcon,  "cvlan", "Customer VLAN", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("lidnum") ){ ctt(sxcon,  "lidnum", "Locator ID Number", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // coordinatorInput


                        // These five inputs, together with femst, freq and chbwt below, make up
                        // the thirteen fields the install completion check requires.
                        ctt(con, "pingSnapShotAttached", "Ping Snapshot Attached", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                        cte(con, "customerName", "Customer Name", "", true, "str3-300", R.drawable.dbbookmark);
                        cte(con, "customerContact", "Contact", "", true, "phone10d", R.drawable.dbbookmark);
                        cte(con, "signalStrengthUplink", "RSSI/RSRP Signal Strength Uplink", "", true, "iwan0-100", R.drawable.dbbookmark);
                        cte(con, "signalStrengthDownlink", "RSSI/RSRP Signal Strength Downlink", "", true, "iwan0-100", R.drawable.dbbookmark);

                        // The readiness date is optional for install; the completion check does
                        // not list esrdt.
                        RelativeLayout efrlt = ctt(con, "esrdt", "Expected Site Readiness date/Resolution Date", "Tap to edit", true, null, null, R.drawable.dgbolt, null);
                        efrlt.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            hideKeyboard();
                            // G.onDialogNegativeCB and G.onDialogPositiveCB are static fields of
                            // G, assigned on every tap just before showDialog. Whichever row last
                            // assigned them receives the answer. The negative callback stores the
                            // current time directly, so it never goes through the range check that
                            // only the picker callback applies.
                            G.onDialogNegativeCB = new Callable<JSONObject>(){public JSONObject call() throws Exception {
                                    data.put("esrdt", df.format(new Date()));
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(d0.idMap.get("esrdt"))).setText(Html.fromHtml("<b>Expected Site Readiness date/Resolution Date: </b>" + sdf.format(new Date())));
                                return null; }
                            };
                            G.onDialogPositiveCB = new Callable<JSONObject>() { public JSONObject call() throws Exception {
                                // The upper bound 1000*60*60*24*15 is 1,296,000,000 ms, which
                                // still fits in an int (max 2,147,483,647). A window of 25 days
                                // (2,160,000,000) or more would overflow int arithmetic, so
                                // widening it needs a long literal such as 1000L.
                                G.selDateCB = new Callable(){public Object call() throws Exception {
                                    // the chosen date must lie between one minute and 15 days from now
                                    if(d0.calendar.getTime().getTime() < (new Date()).getTime() + (1000*60)){
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null); return null;
                                    }else if(d0.calendar.getTime().getTime() > (new Date()).getTime() + (1000*60*60*24*15)){
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null); return null;
                                    }
                                    // data keeps the picked time in df's pattern, which includes
                                    // seconds, while the label leaves the seconds out. Anything
                                    // that reads esrdt back has to parse it with df's pattern.
                                    data.put("esrdt", df.format(d0.calendar.getTime()));
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(d0.idMap.get("esrdt"))).setText(Html.fromHtml("<b>Expected Site Readiness date/Resolution Date: </b>" + sdf.format(d0.calendar.getTime())));
                                    return null; }};
                                showDatePicker();
                                return null;
                            }};

                            ((Main) getActivity()).showDialog(R.string.selecttime, R.string.app27femtoInstallDt, R.string.selecttime, R.string.now);
                        }});



                        // instlst and saveprogress are emptied before they are rebuilt, so running
                        // this method again does not add duplicate rows to them.
                        gi(R.id.instlst).setVisibility(View.VISIBLE);
                        ((LinearLayout)gi(R.id.instlst)).removeAllViews();
                        // Installation status, frequency, channel bandwidth and the router serial
                        // go into instlst; all but the serial are required at completion.
                        ctt(getCon(R.id.instlst), "femst", "Installation Status", "Tap to select", true, new JSONArray("[\"RF installation in progress\",\"RF cabling in progress\",\"RF testing in progress\",\"RF completed, etc\",\"Router I&C Completed (If required)\",\"Customer Testing Completed\"]") , null, R.drawable.dbbookmark, null);

                        cte(getCon(R.id.instlst), "freq", "Frequency", "Tap to edit", true, "iwan0-100", R.drawable.dbbookmark);
                        cte(getCon(R.id.instlst), "chbwt", "Channel Bandwidth", "Tap to edit", true, "iwan0-99999999", R.drawable.dbbookmark);
                        // The serial is scanned through d0.barCodeClickListener rather than typed.
                        RelativeLayout frl2 = ctt(getCon(R.id.instlst), "febcrsnum", "Router Serial Number", "Tap to scan", true, null, null, R.drawable.dycamera, null);
                        // The tag is the key, an underscore and the title, the same form the photo
                        // rows in this file use.
                        frl2.setTag("febcrsnum_Router Serial Number"); frl2.setOnClickListener(d0.barCodeClickListener);

                        gi(R.id.saveprogress).setVisibility(View.VISIBLE);
                        ((LinearLayout)gi(R.id.saveprogress)).removeAllViews();
                        // Save Progress sends whatever install values are already in data, without
                        // the mandatory checks, as a saveProgress action.
                        final RelativeLayout frl3 = ctt(getCon(R.id.saveprogress), "", "Save Progress", "Tap to save", true, null, null, R.drawable.dgbolt, null);
                        frl3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            try {
                                // Copies only keys already present in data into r, always as
                                // strings. getString turns numbers into text, so a btsAzimuth of
                                // 45 reaches r as "45".
                                String[] cb = new String[]{"btsAzimuth", "btsSectorHeight", "btsSector", "btsMake", "btsCableLength", "femst", "freq", "chbwt", "febcrsnum"};
                                for(int i=0; i<cb.length; i++) if(data.has(cb[i]))r.put(cb[i], data.getString(cb[i]));
                                String[] pics = new String[]{"feecpic", "fepcpic", "felpic", "feirpic"};
                                for(int i=0; i<cb.length; i++) if(d0.photoHash.containsKey(cb[i]))d0.saveIndividualPhotos(cb[i], 30+i+1);
                                // saveProgress makes saveApp20 send directly and skip the
                                // mandatory photo check.
                                r.put("action", "saveProgress");
                                isWaitingLocation = true; saveApp20();
                            } catch (Exception e) { e.printStackTrace(); } }});

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }


                }


                // Infra shows the finalised BTS values and the four Yes/No progress questions that
                // the Infra completion check reads.
                if (bin.equals("Infra")) {
                    final LinearLayout con = (LinearLayout) gi(R.id.inpcon);
                    con.setVisibility(View.VISIBLE);
                    // This branch empties inpcon before adding rows, so only its own fields remain
                    // there.
                    if (con.getChildCount() > 0) con.removeAllViews();


                    // As in Install, fb is used below without a null check, so data must hold
                    // finalBTSDetails.
                    JSONObject fb = null;
                    try {
                        fb = data.getJSONObject("finalBTSDetails");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final LinearLayout mcon = getCon(R.id.inpcon);
                    ctt(mcon, "", "Finalised BTS", "", true, null, null, R.drawable.dbhome, null);
                    LinearLayout scon = getScon(mcon);


                    // These keys differ from the Install section's finalBTSDetails keys, for
                    // example btsId here and finalBTSId there.
                    if( fb.has("btsId") ){ ctt(scon,  "", "Finalised BTS ID", fb.optString("btsId"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("antennaHeight") ){ ctt(scon,  "", "Pole Tower Height (m) at customer end", fb.optString("antennaHeight"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("btstype") ){ ctt(scon,  "", "Site Type", fb.optString("btstype"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("btsAntennaMake") ){ ctt(scon,  "", "BTS Antenna Make", fb.optString("btsAntennaMake"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("BHRANumber") ){ ctt(scon,  "", "BH RA Number", fb.optString("BHRANumber"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("buidlingHeight") ){ ctt(scon,  "", "Building Height", fb.optString("buidlingHeight"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("poleTowerHeight") ){ ctt(scon,  "", "Pole Tower Height", fb.optString("poleTowerHeight"), true, null, null, R.drawable.dbbookmark, 1); }

                    try {
                        ctt(con, "materialDispatched","Material Dispatched", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                        ctt(con, "materialReceived","Material Received", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                        ctt(con, "foundationComplete","Foundation Complete", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                        ctt(con, "infraComplete","Infra Complete", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Testing hides the documents section and builds its own test section in testcon,
                // emptied first so a rebuild starts over.
                if (bin.equals("Testing")) {
                    hideCameraItems();

                    sv(R.id.testcon, true, null);
                    final LinearLayout con = (LinearLayout) gi(R.id.testcon);
                    con.setVisibility(View.VISIBLE);
                    if (con.getChildCount() > 0) con.removeAllViews();

                    // MAPA details are shown read-only and only when data holds them.
                    if(data.has("mapaDetails")){
                        JSONObject fed = data.getJSONObject("mapaDetails");

                        final LinearLayout mxcon = getCon(R.id.testcon);
                        ctt(mxcon, "", "MAPA Details", "", true, null, null, R.drawable.dbhome, null);
                        LinearLayout sxcon = getScon(mxcon);

                        if( fed.has("deploymentPartnerName") ){ ctt(sxcon,  "", "Deployment Partner Name", fed.optString("deploymentPartnerName"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("SONum") ){ ctt(sxcon,  "", "TOCO SO Number", fed.optString("SONum"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("SPNum") ){ ctt(sxcon,  "", "TOCO SP Number", fed.optString("SPNum"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("SRNum") ){ ctt(sxcon,  "", "TOCO SR Number", fed.optString("SRNum"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("btsIP") ){ ctt(sxcon,  "", "BTS IP", fed.optString("btsIP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("cpeIP") ){ ctt(sxcon,  "", "CPE IP", fed.optString("cpeIP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("bhCktId") ){ ctt(sxcon,  "", "Backhaul Circuit Id", fed.optString("bhCktId"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("frequency") ){ ctt(sxcon,  "", "Frequency", fed.optString("frequency"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("locaE1BTS") ){ ctt(sxcon,  "", "Local E1 Details- BTS", fed.optString("locaE1BTS"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("locaE1POP") ){ ctt(sxcon,  "", "Local E1 Details- POP", fed.optString("locaE1POP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("mplsCKTID") ){ ctt(sxcon,  "", "MPLS Circuit Id", fed.optString("mplsCKTID"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("switchBTS") ){ ctt(sxcon,  "", "RICI/Switch IP- BTS", fed.optString("switchBTS"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("switchPOP") ){ ctt(sxcon,  "", "RICI/Switch IP- POP", fed.optString("switchPOP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("BHRANumber") ){ ctt(sxcon,  "", "BH RA Number", fed.optString("BHRANumber"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("channelBandwidth") ){ ctt(sxcon,  "", "Channel Bandwidth", fed.optString("channelBandwidth"), true, null, null, R.drawable.dbbookmark, 1); }

                        if( fed.has("poleTowerHeight") ){ ctt(sxcon,  "", "Pole/Tower Height", fed.optString("poleTowerHeight"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("locatorIDNum") ){ ctt(sxcon,  "", "Locator Id Number", fed.optString("locatorIDNum"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("sectorCount") ){ ctt(sxcon,  "", "Sector Count", fed.optString("sectorCount"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("serviceType") ){ ctt(sxcon,  "", "Service Type", fed.optString("serviceType"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("customerVLAN") ){ ctt(sxcon,  "", "Customer VLAN", fed.optString("customerVLAN"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("customerWANIP") ){ ctt(sxcon,  "", "Customer WAN IP", fed.optString("customerWANIP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("manageability") ){ ctt(sxcon,  "", "manageability", fed.optString("manageability"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("mplsPOPRouter") ){ ctt(sxcon,  "", "MPLS POP Router", fed.optString("mplsPOPRouter"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("poleTowerType") ){ ctt(sxcon,  "", "Pole Tower Type", fed.optString("poleTowerType"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("managementVlan") ){ ctt(sxcon,  "", "Management VLAN", fed.optString("managementVlan"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("mplsPOPNameLocationCode") ){ ctt(sxcon,  "", "MPLS POP Name Location Code", fed.optString("mplsPOPNameLocationCode"), true, null, null, R.drawable.dbbookmark, 1); }
                    }

                    LinearLayout con1 = getCon(R.id.testcon);
                    // cpemm appears only when a router is required, the same condition the Testing
                    // completion check uses.
                    if(data.has("routerRequired"))cte(con1, "cpemm", "CPE make and model", "Tap to edit", true, null, R.drawable.dbbolt);
                    // These rows take their value from data by key and show "-" as placeholder.
                    ctt(con1, "lanip", "LAN IP", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "wanip", "WAN IP", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "lip", "Loopback IP", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "bwt", "Bandwidth", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "rprot", "Routing Protocol", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "cn", "Customer Name", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "mob", "Customer Contact Details", "-", true, null, null, R.drawable.dbbolt, null);
                    final RelativeLayout rlcpef = ctt(con1, "rfcid", "RF Circuit ID", "-", true, null, null, R.drawable.dbbolt, null);
                    // The RF circuit row gets an empty click listener, so tapping it does nothing.
                    rlcpef.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { }});


                    String[] photoIds = new String[]{"ttrep", "ptrep", "ccperbc"};
                    String[] photoTitles = new String[]{"Throughput test report", "Ping test report", "Capture CPE Router Barcode"};

                    // The default set has three photos. "nld" adds a BERT report and "mpls" adds a
                    // spoke-to-hub ping report. If both keys are present, the mpls set wins
                    // because it is assigned last. The barcode capture is always the last entry.
                    if (data.has("nld")) {
                        photoIds = new String[]{"ttrep", "ptrep", "bertrep", "ccperbc"};
                        photoTitles = new String[]{"Throughput test report", "Ping test report", "BERT report(for clear channel)", "Capture CPE Router Barcode"};
                    }
                    if (data.has("mpls")) {
                        photoIds = new String[]{"ttrep", "ptrep", "ptrslhl", "ccperbc"};
                        photoTitles = new String[]{"Throughput test report", "Ping test report", "Ping test report from Spoke location to Hub location", "Capture CPE Router Barcode"};
                    }

                    // Photo tiles use key_title tags for the shared photo listener; the completion
                    // check requires every key of the chosen set.
                    for(int i=0; i<photoIds.length; i++){
                        final RelativeLayout rlcpep = ctt(con1, photoIds[i],photoTitles[i], "Tap to capture", true, null, null, R.drawable.dbbolt, null);
                        rlcpep.setTag(photoIds[i]+"_"+photoTitles[i]); rlcpep.setOnClickListener(d0.individualPhotoClickListener);
                    }


                }


                // Deply hides the generic documents section and builds its own survey inputs and
                // photo groups in cpeinfo, cpeph and cpepanh.
                if (bin.equals("Deply")) {
                    hideCameraItems();

                    // With "sbts" present, the BTS survey is built; without it, the customer-site
                    // survey. In the BTS case data must also hold an "sbtso" object, which
                    // getJSONObject reads below.
                    if(data.has("sbts")){
                        // The header shows the chosen BTS id; its body is the container created
                        // just below.
                        RelativeLayout btsi = ctt((LinearLayout)gi(R.id.cpeinfo), G.randomStr(10), "BTS- "+data.getString("sbts")," ", true, null, null, R.drawable.dghome, null); btsi.setOnClickListener(hideUnhideListener);

                        final LinearLayout con = getCon(R.id.cpeinfo);

                        JSONObject btso = data.getJSONObject("sbtso");
                        // Copies every key of sbtso into data except outcome, cpept and
                        // btsP2PType. Those three keep the values data already had, and the replay
                        // below feeds those values back into their callables. For any other key
                        // present in both objects, the sbtso value wins.
                        for(Iterator<String> ikeys = btso.keys(); ikeys.hasNext();){
                            String key = ikeys.next();
                            if(!key.equals("outcome") && !key.equals("cpept") && !key.equals("btsP2PType")) data.put(key, btso.get(key));
                        }

                        // The sbts row shows sbtso's btsId value.
                        ctt(con, "sbts", "BTS ID", btso.optString("btsId"), true, null, null, R.drawable.dbbookmark, 1);
                        ctt(con, "btstype", "BTS Type", btso.optString("btstype"), true, null, null, R.drawable.dbbookmark, 1);

                        // optString returns "" for a missing coordinate, so a BTS without
                        // coordinates shows just "/".
                        ctt(con, "btll", "Lat/Lng", btso.optString("btslat")+"/"+btso.optString("btslng"), true, null, null, R.drawable.dbbookmark, 1);
                        ctt(con, "btsahd", "Aerial Hop Distance (m)", btso.optString("btsahd"), true, null, null, R.drawable.dbbookmark, 1);
                        ctt(con, "btsang", "BTS Angel", btso.optString("btsang"), true, null, null, R.drawable.dbbookmark, 1);
                        ctt(con, "btsad", "Base Station Address", btso.optString("btsad"), true, null, null, R.drawable.dbbookmark, 1);


                        // The callable tests G.onDialogListCBIndex, and the replay below maps
                        // "Complete" to 0, so "Complete" must stay first in this list.
                        ctt(con, "outcome","Outcome", "", true, new JSONArray("[\"Complete\",\"Visit Not Required\"]"), new Callable(){public Object call() throws Exception {
                            data.put("outcome", G.onDialogListCBData);
                            // Every key that the Complete branch and its nested choices create is
                            // listed here, and this call comes before any of them is built again.
                            // "Visit Not Required" only makes this call and adds nothing.
                            removeReduntantFields(new String[]{"btsP2PType", "p2pen", "numsc", "cpept", "cpeptw", "lspp", "btspl", "btsam", "isn", "isais", "losis", "losc", "iz", "ahg", "bh", "btsaa", "btscr", "olos","hlos", "rm", "deg1", "deg2", "deg3", "deg4", "deg5", "deg6", "deg7", "deg8", "abtsbh", "abtsth", "btsmty", "rfty", "intf"});

                            // Complete builds the survey fields, each in its own new body from
                            // getCon. removeReduntantFields above hides the old tiles rather than
                            // deleting them, and the new tiles reuse the same keys.
                            if (G.onDialogListCBIndex == 0) {

                                cte(getCon(R.id.cpeinfo), "ahg", "Antenna Height (m) from Ground", "", true, "num3-1000", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "bh", "Building Height (m)", "", true, "num3-1000", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "btsaa", "BTS Antenna Azimuth", "", true, "num0-360", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "btscr", "BTS Cable Requirement ", "", true, "num3-1000", R.drawable.dytype);
                                ctt(getCon(R.id.cpeinfo), "lspp", "Link serving - nos.", "", true, new JSONArray("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"NA\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "btspl", "BTS Placement", "", true, new JSONArray("[\"Indoor\",\"Outdoor\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "btsam", "BTS Antenna Make", "", true, new JSONArray("[\"Radwin\",\"Cambium\",\"Maksat\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "isn", "Infra site name", "", true, new JSONArray("[\"Indus\",\"Infratel\",\"BCL\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "isais", "INFRA site having access issue ", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "losis", "LOS issue", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "intf", "Interference", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                                cte(getCon(R.id.cpeinfo), "olos", "Average obstruction object in LOS", "", true, "str3-1000", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "hlos", "Average obstruction height in LOS (m)", "", true, "num3-1000", R.drawable.dytype);
                                ctt(getCon(R.id.cpeinfo), "losc", "Is CLEAR Line of Sight Available", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                                cte(getCon(R.id.cpeinfo), "rm", "Remarks", "", true, "str3-10000", R.drawable.dytype);


                                ctt(getCon(R.id.cpeinfo), "btsP2PType", "P2P/P2MP", "", true, new JSONArray("[\"P2P\",\"P2MP\"]") , new Callable(){public Object call() throws Exception {
                                    data.put("btsP2PType", G.onDialogListCBData);
                                    // Changing P2P/P2MP first passes p2pen, numsc and all eight
                                    // degree keys to removeReduntantFields. Only index 1 (P2MP)
                                    // then asks whether the base station is existing or new.
                                    removeReduntantFields(new String[]{"p2pen", "numsc", "deg1", "deg2", "deg3", "deg4", "deg5", "deg6", "deg7", "deg8"});
                                    if (G.onDialogListCBIndex == 1){
                                        ctt(getCon(R.id.cpeinfo), "p2pen", "Is P2MP Base station existing or new", "", true, new JSONArray("[\"Existing\",\"New\"]") , new Callable(){public Object call() throws Exception {
                                            removeReduntantFields(new String[]{"numsc", "deg1", "deg2", "deg3", "deg4", "deg5", "deg6", "deg7", "deg8"});
                                            data.put("p2pen", G.onDialogListCBData);
                                            if (G.onDialogListCBIndex == 0){

                                                ctt(getCon(R.id.cpeinfo), "numsc", "No. of existing Sector's", "", true, new JSONArray("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\"]") , new Callable(){public Object call() throws Exception {
                                                    data.put("numsc", G.onDialogListCBData);
                                                    // All eight degree keys are listed, not just those
                                                    // up to the new count, so going from 5 sectors to 3
                                                    // also covers deg4 and deg5. deg1 to degN are then
                                                    // created, with N parsed from the picked label. The
                                                    // list holds only "1" to "8", so Integer.valueOf
                                                    // always gets a digit.
                                                    removeReduntantFields(new String[]{"deg1", "deg2", "deg3", "deg4", "deg5", "deg6", "deg7", "deg8"});
                                                    for(int i=0; i<Integer.valueOf(G.onDialogListCBData); i++) cte(getCon(R.id.cpeinfo), "deg"+(i+1), "Degree of Sector- "+(i+1), "", true, "num0-360", R.drawable.dytype);
                                                    return null; }}, R.drawable.dytype, 1);

                                            } return null; }}, R.drawable.dytype, 1);
                                    } return null; }}, R.drawable.dgbox, 1);


                                // Pole tower height picker; its callback derives the weight row
                                // from the chosen label.
                                ctt(getCon(R.id.cpeinfo), "cpept", "CPE Pole Tower(m)", "", true, new JSONArray("[\"Colo\",\"Existing\",\"1\",\"1.5\",\"2\",\"3\",\"6\",\"9\",\"12\",\"15\",\"18\",\"21\",\"24\",\"27\",\"30\"]") , new Callable(){public Object call() throws Exception {
                                    removeReduntantFields(new String[]{"cpeptw"});
                                    data.put("cpept", G.onDialogListCBData);
                                    // Maps the chosen height label to a weight label. "9" gives
                                    // "145 KG", "27" and "30" both give "655 KG", and "1" gives
                                    // "10 KG". Labels with no branch, such as "Colo", "Existing"
                                    // and "2", get "NA". cpeptw goes to removeReduntantFields
                                    // first, so a new pick replaces the old weight.
                                    data.put("cpeptw", G.onDialogListCBData.equals("9")?"145 KG":G.onDialogListCBData.equals("12")?"170 KG":G.onDialogListCBData.equals("15")?"200 KG":G.onDialogListCBData.equals("18")?"240 KG":G.onDialogListCBData.equals("21")?"365 KG":G.onDialogListCBData.equals("24")?"455 KG":G.onDialogListCBData.equals("27")||G.onDialogListCBData.equals("30")?"655 KG":G.onDialogListCBData.equals("1")?"10 KG":G.onDialogListCBData.equals("1.5")?"15 KG":G.onDialogListCBData.equals("3")?"30 KG":G.onDialogListCBData.equals("6")?"60 KG":G.onDialogListCBData.equals("L-Clamp")?"5 KG":"NA" );
                                    // The weight row is a display tile under key cpeptw, built
                                    // again on every pick.
                                    ctt(getCon(R.id.cpeinfo), "cpeptw", "Pole Tower Weight", "", true, null, null, R.drawable.dbbookmark, 1);
                                    return null; }}, R.drawable.dytype, null);


                                cte(getCon(R.id.cpeinfo), "abtsbh", "BTS building height(m)", "Tap to edit", true, "numo-0-9999999", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "abtsth", "BTS Tower height(m)", "Tap to edit", true, "numo-0-9999999", R.drawable.dytype);
                                // Media type and RF type are picked without callbacks; the BTS
                                // completion check reads both.
                                ctt(getCon(R.id.cpeinfo), "btsmty", "BTS Media type", "Tap to select", true, new JSONArray("[\"Fiberized\",\"Microwave\",\"Other\"]") , null, R.drawable.dytype, null);
                                ctt(getCon(R.id.cpeinfo), "rfty", "RF Type", "Tap to select", true, new JSONArray("[\"P2P\",\"P2MP - New\",\"P2MP - Existing\"]") , null, R.drawable.dytype, null);

                            } return null; }}, R.drawable.dbbill, 1);


                        // Replays the saved choices by setting G.onDialogListCBData and
                        // G.onDialogListCBIndex the way a pick would, then calling the stored
                        // callable. The cpept and btsP2PType entries are created only inside the
                        // outcome callable, and p2pen only inside the btsP2PType callable, so
                        // these calls must stay in this order. The containsKey checks skip any
                        // step whose callable is not in d0.callables. The index comes from the
                        // text: "Complete" gives 0 and anything else gives 1.
                        if(data.has("outcome") && d0.callables.containsKey("outcome")){
                            G.onDialogListCBData = data.getString("outcome");
                            G.onDialogListCBIndex = data.getString("outcome").equals("Complete")?0:1;
                            d0.callables.get("outcome").call();
                        }
                        // The cpept callable reads only G.onDialogListCBData, so no index is set
                        // before calling it.
                        if(data.has("cpept") && d0.callables.containsKey("cpept")){G.onDialogListCBData = data.getString("cpept"); d0.callables.get("cpept").call();}
                        // "P2P" maps to 0 and any other stored value maps to 1, which matches the
                        // order of the P2P/P2MP list. p2pen is replayed only inside this block
                        // because its entry exists only after the btsP2PType callable has run with
                        // index 1.
                        if(data.has("btsP2PType") && d0.callables.containsKey("btsP2PType")){
                            G.onDialogListCBData = data.getString("btsP2PType");
                            G.onDialogListCBIndex = data.getString("btsP2PType").equals("P2P")?0:1;
                            d0.callables.get("btsP2PType").call();
                            if(data.has("p2pen") && d0.callables.containsKey("p2pen")){
                                G.onDialogListCBData = data.getString("p2pen");
                                G.onDialogListCBIndex = data.getString("p2pen").equals("Existing")?0:1;
                                d0.callables.get("p2pen").call();
                            }
                        }


                        // Photo keys are prefixed with the sbts value, so each BTS keeps its own
                        // photos; for example, sbts "B12" gives "B12btscpe". The save handler
                        // below rebuilds the same three keys, so both lists must stay in step.
                        String[] photoIds = new String[]{data.getString("sbts")+"btscpe", data.getString("sbts")+"lant", data.getString("sbts")+"sph"}, photoTitles = new String[]{"BTS to CPE ", "Photo for location of antenna to be installed", "Shelter photograph"};
                        // BTS photos go in cpeph, collapsed under a BTS Photos header.
                        sv(R.id.cpeph, true, null);
                        RelativeLayout rlcph = ctt((LinearLayout)gi(R.id.cpeph), G.randomStr(10), "BTS Photos", " ", true, null, null, R.drawable.dgcamera, null); rlcph.setOnClickListener(hideUnhideListener);

                        LinearLayout mcon = getCon(R.id.cpeph);
                        mcon.setVisibility(View.GONE);

                        for(int i=0; i<photoIds.length; i++){ RelativeLayout rlcpep = ctt(mcon, photoIds[i],photoTitles[i], "", true, null, null, R.drawable.dbcamera, 1); rlcpep.setTag(photoIds[i]+"_"+photoTitles[i]); rlcpep.setOnClickListener(d0.individualPhotoClickListener); }

                        // The saveprogress container is hidden for BTS tasks, though a Save
                        // Progress tile is still added to it.
                        gi(R.id.saveprogress).setVisibility(View.GONE);
                        final RelativeLayout frl3 = ctt(getCon(R.id.saveprogress), "", "Save Progress", "Tap to save", true, null, null, R.drawable.dgbolt, null);
                        frl3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            try {
                                // btsP2PType, p2pen and numsc are already in cb, and the checks
                                // below put them again. numsc is then stored as an int, replacing
                                // the string the loop put.
                                String[] cb = new String[]{"ahg", "bh", "btsaa", "btscr", "lspp", "btspl", "btsam", "isn", "isais", "losis", "intf", "olos", "hlos", "losc", "rm", "btsP2PType", "cpept", "abtsbh", "abtsth", "btsmty", "rfty", "p2pen", "numsc"};
                                for(int i=0; i<cb.length; i++) if(data.has(cb[i]))r.put(cb[i], data.getString(cb[i]));
                                if(data.has("btsP2PType"))r.put("btsP2PType", data.getString("btsP2PType"));
                                // Degree values go into r only for a P2MP link on an existing base
                                // station, and only deg1 to degN for the saved count. For example,
                                // numsc "3" sends deg1, deg2 and deg3 even if deg4 is still in
                                // data. getInt parses a numeric string, so "3" works, but a
                                // non-numeric numsc throws and the catch ends the save.
                                if(r.has("btsP2PType") && r.getString("btsP2PType").equals("P2MP")){
                                    if(data.has("p2pen"))r.put("p2pen", data.getString("p2pen"));
                                    if(r.has("p2pen") && r.getString("p2pen").equals("Existing") && data.has("numsc")){
                                        r.put("numsc", data.getInt("numsc"));
                                        for(int k=0; k<r.getInt("numsc"); k++) if(data.has("deg"+(k+1)))r.put("deg"+(k+1), data.getString("deg"+(k+1)));
                                    }
                                }
                                // The same three prefixed keys as photoIds above.
                                String[] pics = new String[]{data.getString("sbts")+"btscpe", data.getString("sbts")+"lant", data.getString("sbts")+"sph"};
                                // BTS photos are saved with slots 1 to 3 in list order. The
                                // customer-site photos below use 31 and up.
                                for(int i=0; i<pics.length; i++) if(d0.photoHash.containsKey(pics[i]))d0.saveIndividualPhotos(pics[i], i+1);
                                // Only this handler puts isBTS into r; the customer-site and
                                // Install handlers do not.
                                r.put("isBTS", 1); r.put("action", "saveProgress");
                                isWaitingLocation = true; saveApp20();
                            } catch (Exception e) { e.printStackTrace(); } }});

                    }else {

                        // Customer-site survey for Deply tasks without a chosen BTS: collapsible
                        // inputs, eight site photos and six panorama slices.
                        RelativeLayout rlcpe = ctt((LinearLayout)gi(R.id.cpeinfo), G.randomStr(10), "Customer Site information"," ", true, null, null, R.drawable.dghome, null); rlcpe.setOnClickListener(hideUnhideListener);

                        final LinearLayout con = getCon(R.id.cpeinfo);
                        con.setVisibility(View.GONE);

                        // CPE Info
                        cte(con, "bht", "Building Height (m)", "", true, "num3-100000", R.drawable.dytype);
                        // The site-survey completion check reads each of these inputs whenever its
                        // tile is visible.
                        ctt(con, "rtta", "Accessibility to terrace", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                        cte(con, "cl", "Cable length from IDU to ODU (m)", "", true, "num1-100000", R.drawable.dytype);
                        cte(con, "dair", "Distance from airport (km)", "", true, "num1-100000", R.drawable.dytype);
                        ctt(con, "uips", "Un-interrupted power supply", "", true, new JSONArray("[\"Available\",\"Not available\"]"), null, R.drawable.dytype, 1);
                        ctt(con, "iop", "IDU-ODU cable entry", "", true, new JSONArray("[\"Available\",\"Not available\"]"), null, R.drawable.dytype, 1);
                        cte(con, "ev", "Earthing voltage (V)", "", true, "num1-100000", R.drawable.dytype);
                        // The callable runs only after a pick, and by then depp, added just below,
                        // is in idMap. Depending on d0.cind, it calls sv with true or false on
                        // depp's parent.
                        ctt(con, "sep", "Separate Earthing Pit for Pole/Mast", "", true, new JSONArray("[\"Available\",\"Not available\"]"), new Callable(){public Object call() throws Exception {
                            // When d0.cind is 0, depp is shown; otherwise it is hidden.
                            data.put("sep", G.onDialogListCBData);
                            if (d0.cind == 0) {
                                sv(0, true, (RelativeLayout)gi(d0.idMap.get("depp")).getParent());
                            } else {
                                sv(0, false, (RelativeLayout)gi(d0.idMap.get("depp")).getParent());
                            } return null; }}, R.drawable.dytype, 1);
                        cte(con, "depp", "Distance b/w Earthing Pit and Pole/Mast (m)", "", true, "num1-1000", R.drawable.dytype);
                        // depp starts with sv false; only the sep callable calls sv with true for
                        // it.
                        sv(0, false, (RelativeLayout)gi(d0.idMap.get("depp")).getParent());
                        cte(con, "depo", "Distance b/w Earthing strip and ODU", "", true, "num1-100000", R.drawable.dytype);
                        cte(con, "pmt", "Person met", "", true, "str3-1000", R.drawable.dytype);
                        cte(con, "pmc", "Person met contact", "", true, "phone10d", R.drawable.dytype);
                        ctt(con, "lspp", "Link serving - nos. (If P2P/P2MP)", "", true, new JSONArray("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"NA\"]"), null, R.drawable.dytype, 1);
                        ctt(con, "ipa", "Installation permission available", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable(){public Object call() throws Exception {
                            data.put("ipa", G.onDialogListCBData);
                            return null; }}, R.drawable.dytype, 1);
                        cte(con, "cpc", "Customer Pincode", "", true, "num100000-999999", R.drawable.dytype);
                        ctt(con, "ptr", "Pole/Tower/Mast Type Req at Customer Premises", "", true, new JSONArray("[\"GBT\", \"RTT\",\"Wall Mount\",\"RTP\",\"L Clamp\",\"Existing\",\"Colo\", \"NA\"]") , null, R.drawable.dytype, 1);
                        ctt(con, "iz", "Interference Zone", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                        // When d0.cind is 0 the date picker opens, and the time must be at least
                        // one minute (60,000 ms) ahead. Unlike esrdt, there is no upper limit. The
                        // picked time only goes into whrt's label; this callable puts nothing for
                        // it in data.
                        ctt(con, "whr", "Working hour restriction", "", true, new JSONArray("[\"YES\",\"NO\"]"), new Callable(){public Object call() throws Exception {
                            // whr is stored first. Then, with d0.cind 0, a time is picked and
                            // shown in whrt; otherwise whrt is hidden.
                            data.put("whr", G.onDialogListCBData);
                            if (d0.cind == 0) {
                            G.selDateCB = new Callable(){public Object call() throws Exception {
                                if(d0.calendar.getTime().getTime() < (new Date()).getTime() + (1000*60)){
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a17invaliddt1, R.string.close, null);
                                    return null;
                                }
                                sv(0, true, (RelativeLayout)gi(d0.idMap.get("whrt")).getParent());
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView)gi(d0.idMap.get("whrt"))).setText(Html.fromHtml("<b>Working hour restriction Time: </b>" + sdf.format(d0.calendar.getTime())));
                                return null; }};
                                showDatePicker();
                            } else {
                                sv(0, false, (RelativeLayout)gi(d0.idMap.get("whrt")).getParent());
                            } return null; }}, R.drawable.dytype, 1);

                        // whrt only shows text. It starts with sv false until the whr callable
                        // accepts a time.
                        ctt(con, "whrt", "Working hour restriction Time", "", true, null, null, R.drawable.dbbookmark, 1);
                        sv(0, false, (RelativeLayout)gi(d0.idMap.get("whrt")).getParent());


                        // These keys match the site-survey completion list, which requires each of
                        // them.
                        String[] photoIds = new String[]{"prtt", "pgbt", "cb", "cbts", "rmp", "ups", "tpl", "ei"};
                        String[] photoTitles = new String[]{"Proposed pole/Tower location 1(RTT)", "Proposed pole/tower location 2(GBT)", "Customer building", "CPE to BTS customer server room", "Earthing voltage multimeter photo", "UPS photo used for RF equipment", "Any existing/thirdparty link", "Existing Infra"};

                        sv(R.id.cpeph, true, null);
                        RelativeLayout rlcph = ctt((LinearLayout)gi(R.id.cpeph), G.randomStr(10), "CPE Photos"," ", true, null, null, R.drawable.dgcamera, null); rlcph.setOnClickListener(hideUnhideListener);

                        LinearLayout mcon = getCon(R.id.cpeph);
                        mcon.setVisibility(View.GONE);

                        for(int i=0; i<photoIds.length; i++){
                            RelativeLayout rlcpep = ctt(mcon, photoIds[i],photoTitles[i], "", true, null, null, R.drawable.dbcamera, 1);
                            rlcpep.setTag(photoIds[i]+"_"+photoTitles[i]); rlcpep.setOnClickListener(d0.individualPhotoClickListener);
                        }


                        // Each panorama key is the start angle of one of six 60-degree slices
                        // covering the full circle: "0" covers 0-60 and "300" covers 300-360.
                        photoIds = new String[]{"0", "60", "120", "180", "240", "300"};
                        photoTitles = new String[]{"0-60", "60-120", "120-180", "180-240", "240-300", "300-360"};

                        sv(R.id.cpepanh, true, null);
                        RelativeLayout rlcpanh = ctt((LinearLayout)gi(R.id.cpepanh), G.randomStr(10), "Paranoma Pictures at CPE"," ", true, null, null, R.drawable.dgcamera, null); rlcpanh.setOnClickListener(hideUnhideListener);

                        LinearLayout mcon1 = getCon(R.id.cpepanh);
                        mcon1.setVisibility(View.GONE);

                        for(int i=0; i<photoIds.length; i++){ RelativeLayout rlcpep = ctt(mcon1, photoIds[i],photoTitles[i], "", true, null, null, R.drawable.dbcamera, 1); rlcpep.setTag(photoIds[i]+"_"+photoTitles[i]); rlcpep.setOnClickListener(d0.individualPhotoClickListener); }

                        // The customer-site branch shows saveprogress, unlike the BTS branch.
                        gi(R.id.saveprogress).setVisibility(View.VISIBLE);

                        final RelativeLayout frl3 = ctt(getCon(R.id.saveprogress), "", "Save Progress", "Tap to save", true, null, null, R.drawable.dgbolt, null);
                        frl3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            try {
                                // Keys missing from data are skipped, so partly filled forms save
                                // what they have. Some listed keys are never created in this
                                // branch and are sent only if data already holds them.
                                String[] cb = new String[]{"bht", "rtta", "cl", "dair", "uips", "iop", "ev", "sep", "depo", "pmt", "pmc", "lspp", "ipa", "cpc", "ptr", "whr", "iz", "lspocnm", "lspocnum", "lspoceid", "inadd", "esrdt", "esrbt"};
                                for(int i=0; i<cb.length; i++) if(data.has(cb[i]))r.put(cb[i], data.getString(cb[i]));
                                // In this branch no sbtso merge has run, so these BTS keys are
                                // sent only if data already carries them.
                                String[] bts = new String[]{"btslat", "btslng", "btsId", "btsang", "btsad", "btstype", "btsahd"};
                                for(int i=0; i<bts.length; i++) if(data.has(bts[i]))r.put(bts[i], data.getString(bts[i]));
                                String[] pics = new String[]{"prtt", "pgbt", "cb", "cbts", "csr", "rmp", "ups", "tpl", "ei", "0", "60", "120", "180", "240", "300"};
                                // Each slot number is the list position plus 31: "prtt" is 31, "0"
                                // is 40 and "300" is 45. Inserting a key in the middle shifts
                                // every slot after it.
                                for(int i=0; i<pics.length; i++) if(d0.photoHash.containsKey(pics[i]))d0.saveIndividualPhotos(pics[i], i+30+1);
                                r.put("action", "saveProgress");
                                isWaitingLocation = true; saveApp20();
                            } catch (Exception e) { e.printStackTrace(); } }});
                    }

                }


                }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- from Details20.6
    private void showInfraShifts() {
        // sinpcon is made visible and a new body is appended to hold the shift tile on each call.
        gi(R.id.sinpcon).setVisibility(View.VISIBLE);
        // The tile's label depends on whether "startMarked" is in data, and its view is registered
        // under "mss" so the network callback can find it again through d0.idMap and relabel it.
        RelativeLayout tile = ctt(getCon(R.id.sinpcon), "mss", data.has("startMarked") ? "Mark Day End" : "Mark Day Start", "",  true, null, null , R.drawable.alert, null);
        // The tile confirms, then sends saveInfraShift with outcome start or end and updates the
        // screen from the reply.
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // G.onDialogPositiveCB is a single shared slot. It is set just before showDialog
                // so that confirming runs this request.
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() {
                        // The request is built in one posted runnable and sent from a second one,
                        // so both run as later messages on handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    r.put("app", G.app);
                                    r.put("fun", "saveAppTask");
                                    // pdata carries the whole task record inside the request.
                                    r.put("pdata", data);
                                    r.put("action", "saveInfraShift");
                                    // The outcome is always the opposite of the current state:
                                    // "end" when the day is already started, otherwise "start".
                                    r.put("outcome", data.has("startMarked") ? "end": "start");
                                    r.put("taskId", data.getString("id"));
                                    // The TextView is looked up before the request and captured,
                                    // so the callback relabels the tile that was on screen when
                                    // the request began.
                                    TextView t = ((TextView)gi(d0.idMap.get("mss")));

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            (new NetworkHandler()).execute(r, new NetworkCallback(){
                                                @Override
                                                public void onComplete(String result) {
                                                    if(result == null) {
                                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    } else if (result.equals("fail")) {
                                                        ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                    } else {
                                                        // A plain "end" body confirms the day end; any other
                                                        // successful body is parsed as JSON.
                                                        if(result.equals("end")) {
                                                            // "startMarked" must be removed before showOTP runs,
                                                            // because showOTP checks it to decide whether Infra
                                                            // shows the happy-code input.
                                                            data.remove("startMarked");
                                                            t.setText("Mark Day Start");
                                                            hideCameraItems();
                                                            // Ending the day hides the photo and confirm
                                                            // controls and the input section again.
                                                            sv(R.id.btncon2, false, null);
                                                            sv(R.id.aptholdcon, false, null);
                                                            ((Main)getActivity()).showDialog(R.string.saved, R.string.endMarked, R.string.close, null);
                                                            gi(R.id.inpcon).setVisibility(View.GONE);
                                                            showOTP();
                                                        } else {
                                                            try {
                                                                JSONObject response = new JSONObject(result);
                                                                // A JSON reply without "start" changes nothing and
                                                                // shows no dialog.
                                                                if(response.has("start")) {
                                                                    data.put("startMarked", true);
                                                                    showCameraItems();
                                                                    sv(R.id.btncon2, true, null);
                                                                    sv(R.id.aptholdcon, true, null);
                                                                    t.setText("Mark Day End");
                                                                    // When "pdata" is present, every top-level key of
                                                                    // the reply, including "start" and "pdata", is
                                                                    // copied into data and overwrites any existing
                                                                    // value.
                                                                    if(response.has("pdata")) {
                                                                        JSONArray names = response.names();
                                                                        for(int i = 0; i < names.length(); i++)
                                                                            data.put(names.getString(i), response.get(names.getString(i)));
                                                                    }
                                                                    ((Main)getActivity()).showDialog(R.string.saved, R.string.startMarked, R.string.close, null);
                                                                    if(!data.has("jrs") && !data.has("jeopardy"))
                                                                        showInpFields();
                                                                    // This runs after "startMarked" is set, so for Infra
                                                                    // showOTP now builds the customer number and code
                                                                    // input.
                                                                    showOTP();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } catch (JSONException e) {}
                            }
                        });
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.a20shift, data.has("startMarked") ? "Mark end of day?" : "Mark start of day?", R.string.yes, R.string.cancel);
            }
        });
        // On rebuild, this matches the day-start path: input fields are shown only for a started
        // day with neither "jrs" nor "jeopardy".
        if(data.has("startMarked") && !data.has("jrs") && !data.has("jeopardy"))
            showInpFields();
    }

    /**
     * This method has three branches. With "ass", it shows a contact tile and a happy-code tile
     * driven by dialogs. Without "sbts", for a non-Infra bin or an Infra bin with a started day,
     * it shows a customer number and a code input. Otherwise it empties and hides the section. bin
     * must be non-null when "ass" is absent.
     */
    private void showOTP() {
        if(data.has("ass")){
            // Each call appends new containers to otpinfosub; every tile sits in its own template
            // container.
            ctt(getScon(getCon(R.id.otpinfosub)), "lcm", "Local Contact Person", "",  true, null, null, R.drawable.dbbookmark, 1);
            // For ass tasks the happy code is entered through dialogs, not typed into the tile.
            RelativeLayout hc = ctt(getScon(getCon(R.id.otpinfosub)), "otp", "Enter Happy Code", "",  true, null, null, R.drawable.dytype, null);
            try{ hc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try{
                        G.onDialogListCB = new Callable<JSONObject>()
                        {
                            @Override
                            public JSONObject call() throws Exception {
                                // Only the exact selection "Yes" asks for the code. Any other
                                // choice leads to the no-code reason list.
                                if(G.onDialogListCBData.equals("Yes")) {
                                    G.onDialogPositiveCB = new Callable<JSONObject>() { // Store the entered happy code
                                        @Override
                                        public JSONObject call() throws Exception {
                                            ((TextView) gi(d0.idMap.get("otp"))).setText(Html.fromHtml("<b>Enter Happy Code: </b> " + G.onDialogPositiveCBData));
                                            // data receives the typed code, which the Resolved
                                            // save copies into r and compares with "*otp*".
                                            data.put("otp", G.onDialogPositiveCBData);
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showInputDialog(R.string.hctit, R.string.a4hcinput, R.string.confirm, R.string.cancel, R.string.a4hcinput, null, null);
                                } else {
                                    // This replaces the list callback that is currently running,
                                    // so the next list selection is stored as "noHCReason" instead
                                    // of being treated as Yes or No again.
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            data.put("noHCReason", G.onDialogListCBData);
                                            (((Main) getActivity())).showDialog(R.string.ok, "You can now proceed to closing the task", R.string.close, null);
                                            return null;
                                        }
                                    };
                                    (((Main) getActivity())).showListDialog(R.string.nohc, null, R.string.cancel, new JSONArray("[\"Local Contact different from provided details\",\"Customer Visit not required\",\"Customer refused to provide code\",\"Contact no is Landline number\",\"Code not received due to Techincal Issues\"]").toString(), R.string.nohcmsg2);
                                }
                                return null;
                            }
                        };
                        (((Main)getActivity())).showListDialog(R.string.hctitavail, null, R.string.cancel, new JSONArray("[\"Yes\",\"No\"]").toString(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            sv(R.id.otpinfo, true, null);
            } catch(Exception e) {

            }
        } else if(!data.has("sbts") && (!bin.equals("Infra") || (bin.equals("Infra") && data.has("startMarked")))) {
            // Other tasks type the code directly into an otp input, which the save handler reads
            // with getValue("otp", false, false).
            ctt(getScon(getCon(R.id.otpinfosub)), "mob", "Customer No.", "",  true, null, null, R.drawable.dbbookmark, 1);
            cte(getScon(getCon(R.id.otpinfosub)), "otp", "Enter Happy Code", "",  true, "num3-100000", R.drawable.dytype);
            sv(R.id.otpinfo, true, null);
        } else {
            ((LinearLayout)gi(R.id.otpinfosub)).removeAllViews();
            // An Infra task before day start, or a BTS task, gets no happy-code section.
            sv(R.id.otpinfo, false, null);
        }
    }

    /**
     * Hides the keyboard and opens Main's camera.
     */
    private void showCam() {
        hideKeyboard();
        ((Main)getActivity()).showCam();
    }

    /**
     * This does nothing when G.bts is null or empty. Any exception, for example a missing "btsId",
     * is only printed.
     */
    public void checkSPO() {
        try {
            // Compares the saved BTS selection with the current list in G.bts, defaults the
            // selection to every BTS when none exists, then shows the prefilled rows.
            if(G.bts!=null && G.bts.length() > 0) {
                ArrayList<String> validBTS = new ArrayList<>();
                ArrayList<String> invalidBTS = new ArrayList<>();

                // Stale ids are only collected when a selection already existed. They are listed
                // in the dialog but are not taken out of "selectedBTS" here.
                if(data.has("selectedBTS")) { // Check for invalid BTS
                    // validBTS lists every btsId in G.bts. A selection of [B1, B4] checked against
                    // a list of [B1, B2] reports B4.
                    for(int i = 0; i < G.bts.length(); i++)
                        validBTS.add(G.bts.getJSONObject(i).getString("btsId"));

                    for(int i = 0; i < data.getJSONArray("selectedBTS").length(); i++)
                        if(!validBTS.contains(data.getJSONArray("selectedBTS").getString(i)))
                            invalidBTS.add(data.getJSONArray("selectedBTS").getString(i));
                }

                // With no prior selection, every available BTS is selected, so nothing is ever
                // invalid on first use.
                if(!data.has("selectedBTS")) { // Default to all available BTS
                    JSONArray selectedBTS = new JSONArray();
                    for(int i = 0; i < G.bts.length(); i++)
                        selectedBTS.put(G.bts.getJSONObject(i).getString("btsId"));

                    // The default selection is stored in data, so it is saved with the task and
                    // checked on the next call.
                    data.put("selectedBTS", selectedBTS);
                }

                // If the dialog is cancelled, showBTSFields is not called and spoCalled keeps its
                // previous value.
                if(invalidBTS.size() > 0) {
                    G.onDialogPositiveCB = new Callable<JSONObject>()
                    {
                        @Override
                        public JSONObject call() throws Exception {
                            // Confirming lists the stale ids and then builds the rows from the
                            // current list, which does not contain them.
                            spoCalled = true;
                            showBTSFields();
                            return null;
                        }
                    };
                    (((Main)getActivity())).showDialog(R.string.confirm, "The following previously selected BTS will be removed- " + invalidBTS.toString(), R.string.confirm, R.string.cancel);
                } else {
                    spoCalled = true;
                    showBTSFields();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names with no view in d0.idMap are skipped entirely, so any value they have in data is kept.
     */
    private void removeReduntantFields(String[] fields) {
        // Used before a branch of choices is rebuilt, so the old branch's tiles are hidden and
        // their values dropped from data.
        for(int i = 0; i < fields.length; i++)
            if(d0.idMap.containsKey(fields[i])){
                // This hides the tile's parent container, not just the text view.
                sv(0, false, (RelativeLayout)gi(d0.idMap.get(fields[i])).getParent());
                // The value is dropped from data too, so it is no longer sent as "pdata".
                if(data.has(fields[i])) data.remove(fields[i]);
            }
    }
}
