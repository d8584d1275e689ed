/*
 * Builds and runs the details screen for one task: it fills rows from the task JSON in data, wires
 * the map, buttons and pick dialogs, and gathers inputs into the request record before queuing
 * saves for sync. Details2 owns no views. Every view, picker, permission and call-log action
 * forwards to the host Details given to the constructor, and dialogs and location requests go
 * through Main. Steps are linked through callback slots on G (onDialogListCB, onDialogPositiveCB,
 * onDialogNegativeCB, selDateCB, onLocationFound, onNoLocationFound, onMyplanId), so each flow
 * assigns its callback just before it shows the dialog or asks for location. Every location-based
 * save, cancel or remark is finished by the first location callback that reaches it, which the
 * isWaitingLocation flag enforces.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import in.gida.konnect.DownloadFile;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import in.gida.konnect.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to one host screen and one task. The constructor wires the whole screen at once. After
 * that, the public methods onResume, checkECAF and the pass-throughs let the host push events back
 * in.
 */
public class Details2 {
    /**
     * Host screen that owns the views, map view, calendar, idMap, route and result record. Nearly
     * every helper below reaches it.
     */
    Details parent;
    /**
     * Task record. It is read for display and also written as the user acts (apt, aptChanged,
     * start, onsite, nc, acd, *otp*, ecaf, myPlan, feng, aptTime, cbTime, outcome). On a
     * reschedule save it is reinserted into the local task store as it stands.
     */
    public JSONObject data;
    /**
     * Named pick lists for rows. This is the caller's own map, so the fixed lists that init adds
     * are visible to the host under the same names.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Carries UI updates from callbacks that run after a dialog pick, a location result or a plan
     * choice. Those callbacks post to it rather than touching views directly.
     */
    Handler handler;
    /**
     * Record sent on save. It starts as the object passed in, which getValue fills. The remark and
     * cancel flows swap it for their own payload until their location step ends, and
     * onApp2InflighRemarks sets it back to the host's result.
     */
    JSONObject request;
    /**
     * Last call-log snapshot for the customer's mob. onResume compares a fresh snapshot against it
     * to detect new attempts.
     */
    JSONObject callLog;
    /**
     * Set just before each location request and cleared by the first finishing method to run. A
     * second location callback for the same request therefore returns early and does not queue a
     * duplicate.
     */
    boolean isWaitingLocation = false;
    /**
     * Stored timestamp format: day, short English month name, year, 12-hour time with seconds, and
     * AM/PM. Locale.ENGLISH keeps the month names the same whatever the device language. The
     * on-screen labels use a shorter format without seconds.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Map handed over in onMapReady. It is also stored on the host so that both objects use the
     * same instance.
     */
    MapboxMap map;
    /**
     * Latest number-search result. The list-pick callback indexes into it, so it must not be
     * replaced between showing the list and handling the pick.
     */
    public JSONArray nmsArr;

    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                hideKeyboard();
                // Toggles the second child of the clicked row's parent. In the comments block, the
                // header row is followed by the container from getCon, so tapping the header shows
                // or hides all comments. A missing child or a different layout only prints the
                // error.
                LinearLayout con = (LinearLayout) ((LinearLayout)v.getParent()).getChildAt(1);
                con.setVisibility(con.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }catch (Exception e){e.printStackTrace();}
        }
    };

    /**
     * Stores the collaborators and runs init immediately, so all rows and listeners exist once
     * construction returns. The host's views and map view must already be in place before it
     * creates this object.
     */
    public Details2(Details parent, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject request) {
        this.parent = parent;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.request = request;
        init();
    }

    /**
     * This wrapper and the ones below pass their arguments unchanged to the host Details (stt,
     * ste, gi, sv and the named methods). The rest of the class can then read as though it ran
     * inside the host.
     */
    private void setupTextRow(int id, View row, String key, String title, String hint, boolean invokeEditText, String opts, Callable cb){
        parent.stt(id, row, key, title, hint, invokeEditText, opts, cb);
    }

    private void setupEditRow(int id, View row, String key, String title, String hint, boolean canEdit, String rules){
        parent.ste(id, row, key, title, hint, canEdit, rules);
    }

    private View findView(int id) {
        return parent.gi(id);
    }

    private void hideKeyboard() {
        parent.hideKeyboard();
    }

    private void setRowVisible(int id, boolean visible, View row){
        parent.sv(id, visible, row);
    }

    /**
     * Returns the host's verdict for the field. Callers below treat false as a failed check and
     * abandon the current action without further messages.
     */
    private boolean getValue(int id, boolean saveGlobal, boolean show){
        return parent.getValue(id, saveGlobal, show);
    }

    /**
     * Callers cast this result again to Main for dialogs, location and the pager. The host must
     * therefore sit inside a Main activity, or those casts throw.
     */
    private AppCompatActivity getActivity(){
        return (AppCompatActivity)parent.getActivity();
    }

    private View getView(){
        return parent.getView();
    }

    private void getGMDirections(){
        parent.getGMDirections();
    }

    public void callNumber(String key){
        parent.callNumber(key);
    }

    public String getMobileNumber(String key){
        return parent.getMobileNumber(key);
    }

    public void sendSMS(String to, String body){
        parent.sendSMS(to, body);
    }

    public JSONObject checkCallLog(String to){
        return parent.checkCallLog(to);
    }

    public void showDatePicker(){parent.showDatePicker();}
    public void showTimePicker(){parent.showTimePicker();}

    public void initCameraCB(){
        parent.initCameraCB();
    }

    private boolean savePhotos(){
        return parent.savePhotos();
    }

    private Resources getResources(){
        return parent.getResources();
    }

    private void startActivity(Intent intent){
        parent.startActivity(intent);
    }

    private void startActivityForResult(Intent intent, int requestCode){
        parent.startActivityForResult(intent, requestCode);
    }

    /**
     * The parameter named parent here is the target container. That is why the host is reached
     * through this.parent in this wrapper and in createEditRow.
     */
    private RelativeLayout createTextRow(ViewGroup parent, String hint, String title, String text, boolean canEdit, JSONArray opts, Callable cb, int iconResource, Integer tint) {
        return this.parent.ctt(parent, hint, title, text, canEdit, opts, cb, iconResource, tint);
    }

    private RelativeLayout createEditRow(LinearLayout parent, String hint, String title, String text, boolean isPhone, String rules, int iconResource) {
        return this.parent.cte(parent, hint, title, text, isPhone, rules, iconResource);
    }

    /**
     * Sets up the whole screen in one pass. It fills display rows; wires the map, comments block,
     * remark, reschedule, save, CAF, revert and cancel actions; and sets the save button's stage.
     * Everything sits in one try with an empty catch, so the first exception silently stops the
     * remaining setup and leaves later rows and listeners unset.
     */
    private void init() {
        try {
            // Fixed pick lists are stored by name. Rows that pass a list name, such as tl, srt or
            // nt in showInputFields, pick their options from here.
            opts.put("mcopts", new JSONArray("[\"Yes\",\"No\"]"));
            opts.put("ppcancel", new JSONArray("[\"Invalid number\",\"Not Contacted after 6 Attempts\",\"Non Serviceable Zone\",\"Request for Plan Change\",\"Post to Pre request\",\"Not Interested due to service charges Rs.99\",\"Request not given\",\"Not Interested in Postpaid / Mind change\",\"Docs Already collected\",\"Interested in Prepaid/Broadband/4G Sim swap\"]"));
            opts.put("manApt", new JSONArray("[\"Call not connected\",\"Ringing Not Responding\", \"Call connected - Appointment not given\"]"));
            opts.put("tl", new JSONArray("[\"New Number\",\"MNP\",\"Prepaid to Postpaid\",\"Others\"]"));
            opts.put("srt", new JSONArray("[\"Lucky Number\",\"Top 10\",\"Anniversary\",\"Birthday\",\"Sum of Last 5 Digits\",\"Sum of All Digits\"]"));
            opts.put("nt", new JSONArray("[\"Vanity\",\"Free\",\"Both\"]"));

            setupTextRow(R.id.cn, null, "cn", "Name", "", false, null, null);
            setupTextRow(R.id.tid, null, "id", "Task Id", "", false, null, null);
            // Uses the key mobx instead of mob when the stored mob string is longer than 12
            // characters. A plain 10-digit value stays under mob. The call listener below always
            // calls with mob either way.
            setupTextRow(R.id.mob, null, ((data.has("mob") && data.getString("mob").length() > 12) ? "mobx" : "mob"), "Call Customer", " ", true, null, null);

            // Takes the first call-log snapshot for the number and shows its nodur value as the
            // attempt counter. onResume later compares new snapshots against this one.
            callLog = checkCallLog(data.getString("mob"));
            ((TextView)findView(R.id.mobcnt)).setText(callLog.getString("nodur"));
            // Tapping the number row places the call through the host with the mob key.
            findView(R.id.mob).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callNumber("mob");
                }
            });

            setupTextRow(R.id.em, null, "em", "Email", " - ", false, null, null);
            setupTextRow(R.id.p, null, "p", "Product", " - ", false, null, null);
            setupTextRow(R.id.isrc, null, "isrc", "Request Source", " - ", true, null, null);
            setupTextRow(R.id.idt, null, "idt", "Request Date", " - ", true, null, null);
            setupTextRow(R.id.dr, null, "dr", "Dialer Remarks", "", false, null, null);
            setupTextRow(R.id.pln, null, "pln", "Plan", " - ", false, null, null);
            setupTextRow(R.id.fc, null, "fc", "Freebies Chosen", "", false, null, null);
            setupTextRow(R.id.bc, null, "bc", "Boosters Chosen", "", false, null, null);
            setupTextRow(R.id.mr, null, "mr", "Monthly rental", " - ", false, null, null);
            setupTextRow(R.id.plt, null, "plt", "Requirement", " - ", false, null, null);
            setupTextRow(R.id.ncn, null, "nc", "Number selected", " - ", false, null, null);
            if(data.has("nc")){}
            setupTextRow(R.id.upc, null, "upc", "UPC", " - ", false, null, null);
            setupTextRow(R.id.pa, null, "pa", "Payment Amount", " - ", false, null, null);
            setupTextRow(R.id.drm, null, "drm", "Dialer Remarks", " - ", false, null, null);

            // The files row is active only when the task carries a cd object. Otherwise the row is
            // hidden.
            if (data.has("cd")) {
                findView(R.id.cdhold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject cd = data.getJSONObject("cd");
                            // Builds two lists in the same key order: each entry's type as the
                            // dialog label, and the entries themselves. A picked index therefore
                            // points straight back to its entry.
                            Iterator<String> it = cd.keys();
                            JSONArray items = new JSONArray();
                            ArrayList<JSONObject> arr = new ArrayList<>();

                            while (it.hasNext()) {
                                String key = it.next();
                                JSONObject item = cd.getJSONObject(key);
                                items.put(item.getString("type"));
                                arr.add(item);
                            }


                            // Assigned before the list is shown. When it runs, it reads
                            // G.onDialogListCBIndex and posts the activity start through handler,
                            // and every failure is swallowed.
                            G.onDialogListCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject item = arr.get(G.onDialogListCBIndex);
                                                    // Every /konnect in the entry's loc is removed
                                                    // before G.url2 is prefixed; for example, loc
                                                    // /konnect/docs/a.pdf becomes /docs/a.pdf. The
                                                    // result is opened with ACTION_VIEW. A missing loc
                                                    // or a missing viewer is ignored.
                                                    String loc = item.getString("loc").replaceAll("\\/konnect", "");
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.url2 + loc)));
                                                } catch (Exception e3){}
                                            }
                                        });
                                    } catch (Exception e2) {}
                                    return null;
                                }
                            };
                            
                            ((Main)getActivity()).showListDialog(R.string.selectfile, null, null, items.toString(), null);
                        }catch (Exception e){}
                    }
                });
            } else setRowVisible(R.id.cdhold, false, null);
            
            // Captured before any reschedule writes apt into data, so it records whether the task
            // had an appointment when the screen opened. The reschedule paths and the save use it
            // to show and require reschedule remarks.
            final boolean _hasApt = data.has("apt");

            // The map arrives asynchronously. Everything below inside this callback runs later
            // than the rest of init.
            parent.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    parent.map = mapboxMap;
                    map = mapboxMap;

                    if (map != null) {
                        // The marker, the address tap, the long press and route lookup are all
                        // wired only when fine location permission is already granted. Without the
                        // permission the map stays bare and the address row gets no map listener
                        // here.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(getActivity()).trackingGesturesManagement(true).accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();
                            LocationComponent locationComponent = map.getLocationComponent();
                            locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                            locationComponent.setLocationComponentEnabled(true);

                            if(data.has("lat")){
                                try {
                                    // Once lat is present, lng and cn must be present too;
                                    // otherwise the JSON error skips both the marker and the
                                    // camera move. The camera animates to zoom level 15 on the
                                    // customer.
                                    LatLng location = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions markerOptions = new MarkerOptions().position(location).title(data.getString("cn"));
                                    map.addMarker(markerOptions);
                                    CameraUpdate position = CameraUpdateFactory.newLatLngZoom(location, 15);
                                    map.animateCamera(position);

                                    parent.mapView.onResume();
                                }catch (Exception e){}
                            }

                            // A tap on the address row and a long press anywhere on the map both
                            // open the full map screen with the task and the host's route.
                            findView(R.id.ad).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideKeyboard();
                                    ((Main)getActivity()).showMap(data, parent.route);
                                }
                            });

                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(@NonNull LatLng point) {
                                    hideKeyboard();
                                    ((Main)getActivity()).showMap(data, parent.route);
                                }
                            });

                            // Route lookup needs a current location. It runs at once when one is
                            // known; otherwise it is deferred into G.onLocationFound and a
                            // location request is started. That slot is shared, so a later save,
                            // remark or cancel that assigns its own callback replaces this one.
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
                                                } catch (Exception e) {}
                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main)getActivity()).getLocation();
                            }
                        }
                    }
                }

                // Map load errors are ignored and leave the map panel empty.
                @Override
                public void onMapError(int i, String s) {

                }
            });

            // Telecaller comments block: a collapsible header row, followed by a hidden container
            // holding one margined sub-container per comment with its remarks, by and dt values.
            if (data.has("tcomm")) {

                ((LinearLayout) findView(R.id.tcomm)).setVisibility(View.VISIBLE);
                // The header row is keyed by G.randomStr(10) and toggles the container created on
                // the next line. That container must follow the header so the listener finds it as
                // child 1.
                createTextRow((LinearLayout) findView(R.id.tcomm), G.randomStr(10), "Telecaller Comments", " ", true, null, null, R.drawable.dbbookmark, null).setOnClickListener(hideUnhideListener);
                LinearLayout con = getCon(R.id.tcomm);
                con.setVisibility(View.GONE);
                JSONArray arr = data.getJSONArray("tcomm");

                // Each comment gets rows only for the keys it has. A comment with none of remarks,
                // by or dt leaves an empty sub-container.
                for (int i = 0; i < arr.length(); i++) {
                    LinearLayout scon = getScon(con);
                    JSONObject json = arr.getJSONObject(i);
                    String[] keys = new String[]{"remarks", "by", "dt"};
                    String[] titles = new String[]{"Remarks", "By", "Date"};

                    for (int j = 0; j < keys.length; j++) {
                        if (json.has(keys[j]))
                            if (j == 3) {
                                addCallBtn(createTextRow(con, "xx", titles[j], json.getString(keys[j]), true, null, null, R.drawable.dguser, null), json.getString(keys[j]));
                            } else {
                                createTextRow(scon, "xx", titles[j], json.getString(keys[j]), true, null, null, R.drawable.dygear2, null);
                            }

                    }
                }
            }

            // Appends the pincode to the stored address when both exist; for example, ad 12 Main
            // Road with pc 400001 becomes 12 Main Road - 400001. Because this rewrites data
            // itself, the address row, the map screen and later saves all see the combined text.
            if(data.has("ad"))
                data.put("ad", data.getString("ad") + (data.has("pc") ? (" - " + data.getString("pc") ): ""));
            setupTextRow(R.id.ad, null, "ad", "Address", "No address available", true, null, null);
            setupTextRow(R.id.ra, null, "ra", "Reallocation remarks", " - ", true, null, null);

            // The reallocation remarks container is hidden when the task has no ra value.
            if(!data.has("ra")){
                setRowVisible(R.id.racon, false, null);
            }

            setupTextRow(R.id.apt, null, "apt", "Appointment", "No appointment set", true, null, null);
            setupTextRow(R.id.rm2, null, "rm2", "Update Remarks", (data.has("ifr") ? data.getString("ifr") : ""), true, null, null);

            // Remark flow: fetch the remark list for the task's product, let the user pick one,
            // then queue it together with the call log once a location attempt finishes. The task
            // stays open afterwards.
            findView(R.id.rm2hold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // These keys are written into the shared request object and remain there
                        // after the reply.
                        request.put("type", "app2Remark");
                        request.put("product", data.getString("p"));
                        request.put("app", true);
                        request.put("fun", "app2GetMaster");

                        new NetworkHandler().execute(request, new NetworkCallback() {
                            @Override
                            public void onComplete(String result) {
                                // A null result is shown as a connectivity problem and the literal
                                // fail as a server error. Anything else must parse as a JSON array
                                // of objects that each have a name, or the parse error is only
                                // printed.
                                if (result == null) {
                                    ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                } else if (result.equals("fail")) {
                                    ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                } else {
                                    try {
                                        JSONArray arr = new JSONArray(result);

                                        if(arr.length() < 1){
                                            ((Main)getActivity()).showDialog(R.string.error, R.string.nocancelreasons, R.string.close, null);
                                        } else {
                                            JSONArray parsedArr = new JSONArray();
                                            for(int i=0;i<arr.length();i++){
                                                parsedArr.put(arr.getJSONObject(i).getString("name"));
                                            }

                                            // Runs when the user picks a remark.
                                            // G.onDialogListCBData carries the picked text, which
                                            // becomes comments in the payload.
                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        String remark = G.onDialogListCBData;

                                                        // Refreshes the call log so the remark reports
                                                        // current attempts: the log entries, nodur as
                                                        // callCnt and dur as callDur.
                                                        callLog = checkCallLog(data.getString("mob"));
                                                        json.put("log", callLog.getJSONArray("log"));
                                                        json.put("callCnt", callLog.getInt("nodur"));
                                                        json.put("callDur", callLog.getDouble("dur"));
                                                        json.put("comments", remark);
                                                        json.put("taskId", data.getString("id"));

                                                        // Both location callbacks read the request field at
                                                        // the moment they run, which by then is the json
                                                        // assigned below. A found location adds lat, lng and
                                                        // accuracy before finishing.
                                                        G.onLocationFound = new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                request.put("lat", G.currentLocation.getLatitude());
                                                                request.put("lng", G.currentLocation.getLongitude());
                                                                request.put("acc", G.currentLocation.getAccuracy());
                                                                onApp2InflighRemarks();
                                                                return null;
                                                            }
                                                        };

                                                        // A GPS-reason failure only opens the settings
                                                        // prompt and sends nothing, leaving
                                                        // isWaitingLocation set so a later location result
                                                        // can still finish. Any other failure finishes
                                                        // anyway, adding coordinates only if an older
                                                        // location is known.
                                                        G.onNoLocationFound = new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                                    ((Main)getActivity()).showGPSSettings(true);
                                                                } else {
                                                                    if (G.currentLocation != null) {
                                                                        request.put("lat", G.currentLocation.getLatitude());
                                                                        request.put("lng", G.currentLocation.getLongitude());
                                                                        request.put("acc", G.currentLocation.getAccuracy());
                                                                    }
                                                                    onApp2InflighRemarks();
                                                                }
                                                                return null;
                                                            }
                                                        };

                                                        // The swap must happen before getLocation, so that
                                                        // the callbacks write into and send the remark
                                                        // payload rather than the form record.
                                                        // onApp2InflighRemarks restores the host's record
                                                        // afterwards.
                                                        request = json;
                                                        isWaitingLocation = true;
                                                        ((Main)getActivity()).getLocation();
                                                        ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                    }
                                                    return null;
                                                }
                                            };

                                            ((Main)getActivity()).showListDialog(R.string.remarks, null, R.string.close, parsedArr.toString(), null);
                                        }
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        });
                    }catch (Exception e){ e.printStackTrace();}
                }
            });

            // Reschedule: a choice dialog in which the negative callback sets the appointment to
            // now and the positive one opens the date and time pickers.
            findView(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Now path: stores the current moment as apt and flags aptChanged so the next
                    // save becomes a reschedule. It also hides the on-site inputs and the CAF
                    // button.
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            data.put("apt", df.format(new Date()));
                            data.put("aptChanged", true);

                            // The label drops seconds, while the stored apt keeps them through df.
                            SimpleDateFormat dtFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView)(findView(R.id.apt))).setText(Html.fromHtml("<b>Appointment: </b>" + dtFormat.format(new Date())));
                            ((Button)findView(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));

                            setRowVisible(R.id.nchold, false, null);
                            setRowVisible(R.id.snhold, false, null);
                            setRowVisible(R.id.cafnhold, false, null);
                            setRowVisible(R.id.achold, false, null);
                            setRowVisible(R.id.tlhold, false, null);
                            setRowVisible(R.id.rmhold, false, null);
                            setRowVisible(R.id.photocon, false, null);
                            setRowVisible(R.id.btndcaf1, false, null);

                            // Reschedule remarks appear only for tasks that already had an
                            // appointment, and the save then requires them.
                            if (_hasApt) setRowVisible(R.id.rsrmhold, true, null);
                            return null;
                        }
                    };

                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            hideKeyboard();
                            // When this runs, the picked date and time are read from the host's
                            // calendar.
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Accepts only times at least one minute ahead and at most
                                    // seven days ahead. 86400*1000*7 is 604,800,000 ms, which fits
                                    // in an int, so the bound is computed without overflow before
                                    // it is added to the long.
                                    if (parent.calendar.getTime().getTime() < (new Date()).getTime()+60*1000) {
                                        ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    }else if(parent.calendar.getTime().getTime() > (new Date()).getTime() + 86400*1000*7){
                                        ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                    } else {
                                        // Outside the test and dev servers the picked time is used
                                        // as is. On those servers the app asks for slots on the
                                        // picked day for the task's pincode, and the user picks
                                        // one.
                                        if(!G.testServer && !G.devServer){
                                            data.put("apt", df.format(parent.calendar.getTime()));
                                            data.put("aptChanged", true);

                                            SimpleDateFormat dtFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                            ((TextView)(findView(R.id.apt))).setText(Html.fromHtml("<b>Appointment: </b>" + dtFormat.format(parent.calendar.getTime())));
                                            ((Button)findView(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));

                                            // Same hiding as the now path, plus the search type,
                                            // number type, total charges and plan rows.
                                            setRowVisible(R.id.nchold, false, null);
                                            setRowVisible(R.id.srthold, false, null);
                                            setRowVisible(R.id.nthold, false, null);
                                            setRowVisible(R.id.snhold, false, null);
                                            setRowVisible(R.id.achold, false, null);
                                            setRowVisible(R.id.tlhold, false, null);
                                            setRowVisible(R.id.rmhold, false, null);
                                            setRowVisible(R.id.acdhold, false, null);
                                            setRowVisible(R.id.mphold, false, null);
                                            setRowVisible(R.id.photocon, false, null);
                                            setRowVisible(R.id.btndcaf1, false, null);

                                            if (_hasApt) setRowVisible(R.id.rsrmhold, true, null);
                                        } else {
                                            parent.tempDisableTimePicker = true;
                                            JSONObject req = new JSONObject();
                                            req.put("fun", "app2GetAptSlots");
                                            req.put("dt", df.format(parent.calendar.getTime()));
                                            // The slot request needs pc. A task without it throws
                                            // here, before anything is sent and before the wait
                                            // dialog appears.
                                            req.put("pincode", data.getString("pc"));

                                            new NetworkHandler().execute(req, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String result) {
                                                    try {
                                                        ((Main) getActivity()).dismissDialog();
                                                        // The wait dialog is dismissed first. A null result
                                                        // then means no connection, and the literal fail or
                                                        // any result containing error in any letter case is
                                                        // a slot error.
                                                        if (result == null) {
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                        } else if (result.equals("fail") || result.toLowerCase().matches(".*error.*")) {
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.app2slotserr, R.string.close, null);
                                                        } else {
                                                            JSONObject json = new JSONObject(result);
                                                            // A missing slots array is handled the same way as
                                                            // an empty one.
                                                            JSONArray slots = json.has("slots") ? json.getJSONArray("slots") : null;

                                                            if (slots == null || slots.length() < 1) {
                                                                ((Main) getActivity()).showDialog(R.string.app2noslotstit, R.string.app2noslotsmsg, R.string.close, null);
                                                            } else {

                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                    @Override
                                                                    public JSONObject call() throws Exception {
                                                                        try {
                                                                            // Parses an hour:minute slot label with an AM or PM
                                                                            // suffix. For example, 02:30 PM gives hr 2, the
                                                                            // minute part 30 PM loses its suffix to give 30, and
                                                                            // ampm is 1. Only the time fields change, so the
                                                                            // picked day stays. A parse error leaves the
                                                                            // appointment unchanged.
                                                                            String selectedSlot = slots.getString(G.onDialogListCBIndex);
                                                                            int hr = Integer.parseInt(selectedSlot.split(":")[0]);
                                                                            int min = Integer.parseInt(selectedSlot.split(":")[1].replaceAll("\\s(AM|PM)", ""));
                                                                            int ampm = selectedSlot.matches(".*PM") ? 1 : 0;

                                                                            parent.calendar.set(Calendar.AM_PM, ampm);
                                                                            parent.calendar.set(Calendar.HOUR, hr);
                                                                            parent.calendar.set(Calendar.MINUTE, min);
                                                                            parent.calendar.set(Calendar.SECOND, 0);

                                                                            data.put("apt", df.format(parent.calendar.getTime()));
                                                                            data.put("aptChanged", true);

                                                                            SimpleDateFormat dtFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                            ((TextView) findView(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + dtFormat.format(parent.calendar.getTime())));
                                                                            ((Button) findView(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));

                                                                            setRowVisible(R.id.nchold, false, null);
                                                                            setRowVisible(R.id.srthold, false, null);
                                                                            setRowVisible(R.id.nthold, false, null);
                                                                            setRowVisible(R.id.snhold, false, null);
                                                                            setRowVisible(R.id.cafnhold, false, null);
                                                                            setRowVisible(R.id.achold, false, null);
                                                                            setRowVisible(R.id.tlhold, false, null);
                                                                            setRowVisible(R.id.rmhold, false, null);
                                                                            setRowVisible(R.id.acdhold, false, null);
                                                                            setRowVisible(R.id.mphold, false, null);
                                                                            setRowVisible(R.id.photocon, false, null);
                                                                            setRowVisible(R.id.btndcaf1, false, null);

                                                                            if (_hasApt)
                                                                                setRowVisible(R.id.rsrmhold, true, null);
                                                                        } catch (Exception e) {}

                                                                        return null;
                                                                    }
                                                                };

                                                                ((Main) getActivity()).showListDialog(R.string.selectslot, R.string.select, null, slots.toString(), null);
                                                            }
                                                        }
                                                    } catch (Exception e) {}
                                                }
                                            });

                                            ((Main) getActivity()).showDialog(R.string.wait, R.string.app2slotswait, null, null);
                                        }
                                    }
                                    return null;
                                }
                            };
                            showDatePicker();
                            return null;
                        }
                    };

                    ((Main)getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg, R.string.selecttime, R.string.now);
                }
            });

            ((Button) findView(R.id.btnsave1)).setText("Start");
            // The save button follows the task's stage: Start before the journey, On Site once
            // start is recorded, and Save with the full input rows once onsite is recorded.
            // saveApp2 sets these flags as each stage is saved.
            if (data.has("start")) ((Button) findView(R.id.btnsave1)).setText("On Site");
            // Before on-site, every input row is hidden, so the first two stages need no field
            // entry.
            if (!data.has("onsite")) {
                setRowVisible(R.id.nchold, false, null);
                setRowVisible(R.id.srthold, false, null);
                setRowVisible(R.id.nthold, false, null);
                setRowVisible(R.id.snhold, false, null);
                setRowVisible(R.id.cafnhold, false, null);
                setRowVisible(R.id.achold, false, null);
                setRowVisible(R.id.rmhold, false, null);
                setRowVisible(R.id.photocon, false, null);
                setRowVisible(R.id.acdhold, false, null);
                setRowVisible(R.id.tlhold, false, null);
                setRowVisible(R.id.mphold, false, null);
            } else {
                ((Button) findView(R.id.btnsave1)).setText("Save");
                showInputFields();
            }

            // Role r13 gets its own flow: no reschedule, revert or appointment rows, and the
            // outcome inputs from showTelecallerFields instead of the on-site fields.
            if (G.user.app2Role.equals("r13")) {
                setRowVisible(R.id.btnresched1, false, null);
                setRowVisible(R.id.btnrevert, false, null);
                setRowVisible(R.id.apthold, false, null);
                ((Button) findView(R.id.btnsave1)).setText("Save");
                showTelecallerFields();
            }

            ((TextView) findView(R.id.mp)).setText(Html.fromHtml("<b>My Plan: </b>" + (data.has("myPlan") ? data.getJSONObject("myPlan").getString("myPlanId") : "Tap to select")));
            // Without a plan, the plan data is fetched at once. With one, the user must first
            // confirm through the positive-button slot before it is fetched again.
            findView(R.id.mphold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!data.has("myPlan")) {
                        getMyPlanData();
                    } else {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                getMyPlanData();
                                return null;
                            }
                        };
                        ((Main)getActivity()).showDialog(R.string.myplan_tit, R.string.myplan_msg, R.string.yes, R.string.cancel);
                    }
                }
            });

            findView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main)getActivity()).resetPager();
                }
            });

            findView(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main)getActivity()).showCam();
                }
            });

            // Tapping the background container only closes the keyboard.
            findView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                }
            });

            // CAF generation is offered only when the task has an appointment.
            setRowVisible(R.id.btndcaf1, data.has("apt") ? true : false, null);
            findView(R.id.btndcaf1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject req = new JSONObject();
                        // getValue checks each field and stops the action when it fails. sn is
                        // then read back from request, so if it is missing, the JSON error lands
                        // in the catch and nothing is sent. cafn is validated here as well.
                        req.put("taskId", data.getString("id"));

                        if (data.has("nc")) req.put("nc", data.getString("nc"));
                        if (!getValue(R.id.sn, true, true)) return;
                        if (!getValue(R.id.cafn, true, true)) return;

                        req.put("sn", request.getString("sn"));
                        req.put("fun", "generateCaf");

                        NetworkHandler net = new NetworkHandler();
                        net.execute(req, new NetworkCallback() {
                            @Override
                            public void onComplete(String result) {
                                try {
                                    if (result == null) {
                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    } else if (result.equals("fail")) {
                                        ((Main)getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, R.string.close, null);
                                    } else {
                                        // The server result is a path appended to G.url2, and the
                                        // file is saved under the mob value plus .pdf. The local
                                        // df hides the date-format field inside this callback.
                                        DownloadFile df = new DownloadFile();
                                        df.execute(G.url2 + result, data.getString("mob") + ".pdf", new StringCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                try {
                                                    if (result == null || result.equals("fail")) {
                                                        ((Main)getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, R.string.close, null);
                                                    } else {
                                                        // The downloaded name is resolved under the pdfs
                                                        // folder of external storage and handed to a PDF
                                                        // viewer through ACTION_VIEW. A missing viewer or
                                                        // any other failure is swallowed.
                                                        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/pdfs/" + result);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                        startActivity(intent);
                                                    }
                                                } catch (Exception e2) {}
                                            }

                                            @Override
                                            public boolean canComplete(String result) {
                                                return false;
                                            }
                                        });
                                    }
                                } catch (Exception e2) {}
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Revert flow: pick a reason from a fixed list, then confirm with optional remarks.
            // The positive callback is assigned inside the list callback, so it is in place before
            // the input dialog opens.
            findView(R.id.btnrevert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                String revReason = G.onDialogListCBData;

                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        try {
                                            JSONObject req = new JSONObject();
                                            req.put("reason", revReason);

                                            // Remarks are sent only when the input is non-empty.
                                            if (G.onDialogPositiveCBData != null && G.onDialogPositiveCBData.length() > 0) {
                                                req.put("revertRemarks", G.onDialogPositiveCBData);
                                            }

                                            req.put("taskId", data.getString("id"));
                                            req.put("app", G.app);
                                            // Queues the revert as revertPPTask, disables the task
                                            // locally and returns to the pager. The host's request
                                            // record is left untouched.
                                            G.saveSyncData("revertPPTask", req);
                                            G.dbh.disableTask(data.getLong("id"));
                                            ((Main)getActivity()).resetPager();
                                        } catch (Exception e2) {}
                                        return null;
                                    }
                                };
                                ((Main)getActivity()).showInputDialog(R.string.confirm, R.string.whyrevert, R.string.revert, R.string.cancel, R.string.optionalremark, null, null);
                                return null;
                            }
                        };

                        JSONArray items = new JSONArray("[\"Incorrect Pincode\",\"Customer Not Picking.\",\"Not Interested\",\"Post ponding\",\"Wrong Commitment\"]");

                        ((Main)getActivity()).showListDialog(R.string.confirm, R.string.cancel, null, items.toString(), null);
                    } catch (Exception e) {}
                }
            });

            // Save entry point for every stage and role. Any exception thrown while building the
            // request shows the save error dialog.
            findView(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();

                    try{
                        // Role r13 validates the outcome, then checks what each outcome needs:
                        // appointment time and FSE, address and pincode, or callback time. It
                        // sends at once and does not wait for location.
                        if (G.user.app2Role.equals("r13")) {
                            // Ids come from the host's idMap by key because these rows are created
                            // at run time in showTelecallerFields.
                            if (!getValue(parent.idMap.get("outcome"), true, true)) return;

                            if (request.getString("outcome").equals("Save Appointment")) {
                                if (!data.has("aptTime")) {
                                    ((Main)getActivity()).showDialog(R.string.error, "Please select appointment time", R.string.close, null);
                                    return;
                                } else if (!data.has("feng")) {
                                    ((Main)getActivity()).showDialog(R.string.error, "Please select FSE", R.string.close, null);
                                    return;
                                } else {
                                    request.put("feng", data.getJSONObject("feng"));
                                    request.put("aptTime", data.getString("aptTime"));
                                }
                            } else if (request.getString("outcome").equals("Other area lead")) {
                                if (!getValue(parent.idMap.get("ad"), true, true)) return;
                                if (!getValue(parent.idMap.get("pc"), true, true)) return;
                            } else if (request.getString("outcome").equals("Callback")) {
                                if (!data.has("cbTime")) {
                                    ((Main)getActivity()).showDialog(R.string.error, "Please select callback time", R.string.close, null);
                                    return;
                                } else {
                                    request.put("cbTime", data.getString("cbTime"));
                                }
                            }

                            request.put("taskId", data.getString("id"));
                            request.put("fun", "app2SaveTelecallerInput");

                            NetworkHandler nh = new NetworkHandler();
                            nh.execute(request, new NetworkCallback() {
                                @Override
                                public void onComplete(String result) {
                                    // A null result means no connection, fail means a server
                                    // error, and invalidPincode means an unknown pincode. Anything
                                    // else counts as success: delete also disables the task
                                    // locally, and then the task list reloads through
                                    // G.getAppTasks.
                                    if (result == null) {
                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    } else if (result.equals("fail")) {
                                        ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                    } else if (result.equals("invalidPincode")) {
                                        ((Main)getActivity()).showDialog(R.string.error, "Pincode does not exist in Konnect", R.string.close, null);
                                    } else {
                                        try {
                                            ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                            if (result.equals("delete"))
                                                G.dbh.disableTask(data.getLong("id"));

                                            G.getAppTasks.call();

                                            ((Main)getActivity()).resetPager();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            ((Main)getActivity()).showDialog(R.string.wait, R.string.waittaskmsg, null, null);
                            // Returns so this role never reaches the location-based save below.
                            return;
                        } else {
                            // Exactly one branch runs, in this priority order: a changed
                            // appointment, then journey start, then on-site, then the final save
                            // with all checks.
                            if(data.has("aptChanged")){
                                request.put("apt", data.getString("apt"));
                                // For a task that had an appointment before this reschedule,
                                // reschedule remarks are required.
                                if (_hasApt && !getValue(R.id.rsrm, true, true)) return;

                                if(data.has("manAptReason")){
                                    request.put("manAptReason", data.getString("manAptReason"));
                                }
                            } else if (!data.has("start")) {
                                // Journey start also sends the number returned by getMobileNumber
                                // for mob.
                                request.put("action", "journey start");
                                request.put("decryptedNum", getMobileNumber("mob"));
                            } else if (!data.has("onsite")) {
                                callLog = checkCallLog(data.getString("mob"));
                                if (callLog.getDouble("nodur") < 3) {
                                    callLog.getDouble("cnt");
                                }

                                request.put("action", "onsite");
                            } else {
                                // nc is sent only when non-empty. When nc holds the picked number
                                // object, getString returns its JSON text.
                                if (data.has("nc") && data.getString("nc").length() > 0)
                                    request.put("nc", data.getString("nc"));

                                // When an otph value is present, it must equal the *otp* stored
                                // from the send-OTP reply, or the save stops. A missing *otp*
                                // throws and shows the save error dialog.
                                if(data.has("otph")){
                                    if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                        ((Main)getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                        return;
                                    } else {
                                        request.put("otpVerified", true);
                                    }
                                }

                                // Without an ECAF result, the SIM number, amount collected and
                                // remarks are required. With one, these checks are skipped and the
                                // ECAF value is sent instead.
                                if(!data.has("ecaf")) {
                                    if (!getValue(R.id.sn, true, true)) return;
                                    if (!getValue(R.id.ac, true, true)) return;
                                    if (!getValue(R.id.rm, true, true)) return;
                                }

                                if(data.has("ecaf")) {
                                    request.put("ecaf", data.getString("ecaf"));
                                }

                                // The amount collected must cover the total charges, compared as
                                // integers. acd 499 with ac 300 stops with the charges dialog,
                                // while ac 500 passes. If either value is not an integer, the save
                                // stops without any message.
                                if(data.has("acd")){
                                    try{
                                        Integer i = Integer.parseInt(data.getString("acd"));
                                        Integer j = Integer.parseInt(request.getString("ac"));

                                        if (j < i) {
                                            ((Main)getActivity()).showDialog(R.string.acdpperrtit, R.string.acdpperrmsg, R.string.ok, null);
                                            return;
                                        }
                                    }catch (Exception e){
                                        return;
                                    }
                                }

                                if(data.has("myPlan")){
                                    request.put("myPlan", data.getJSONObject("myPlan"));
                                }
                            }

                            // Same location pattern as the remark and cancel flows. A found
                            // location adds coordinates and saves; a GPS failure only opens
                            // settings; any other failure saves, using an older location when one
                            // exists.
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    request.put("lat", G.currentLocation.getLatitude());
                                    request.put("lng", G.currentLocation.getLongitude());
                                    request.put("acc", G.currentLocation.getAccuracy());
                                    saveApp2();
                                    return null;
                                }
                            };

                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) ((Main)getActivity()).showGPSSettings(true);
                                    else{
                                        if (G.currentLocation != null) {
                                            request.put("lat", G.currentLocation.getLatitude());
                                            request.put("lng", G.currentLocation.getLongitude());
                                            request.put("acc", G.currentLocation.getAccuracy());
                                        }
                                        saveApp2();
                                    } return null;
                                }
                            };

                            // The flag is set before location is requested, so saveApp2 accepts
                            // the first callback that reaches it.
                            isWaitingLocation = true;
                            ((Main) getActivity()).getLocation();
                            ((Main)getActivity()).showDialog(R.string.waitgpstit , R.string.waitgpsmsg, null, null);
                        }
                    }catch (Exception e){
                        ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    }
                }
            });

            // Cancel flow: fetch the cancel reasons for the product, pick one, then queue the
            // cancel with the call log after a location attempt. The task is closed at the end.
            findView(R.id.btncancel1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        request.put("type", "app2CancelReason");
                        request.put("product", data.getString("p"));
                        request.put("app", true);
                        request.put("fun", "app2GetMaster");

                        new NetworkHandler().execute(request, new NetworkCallback() {
                            @Override
                            public void onComplete(String result) {
                                if (result == null) {
                                    ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                } else if (result.equals("fail")) {
                                    ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                } else {
                                    try {
                                        JSONArray arr = new JSONArray(result);

                                        if(arr.length() < 1){
                                            ((Main)getActivity()).showDialog(R.string.error, R.string.nocancelreasons, R.string.close, null);
                                        } else {
                                            JSONArray parsedArr = new JSONArray();
                                            for(int i=0;i<arr.length();i++){
                                                parsedArr.put(arr.getJSONObject(i).getString("name"));
                                            }

                                            // Runs on the reason pick and builds a new payload
                                            // with the log, callCnt, callDur, reason and taskId.
                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        String remark = G.onDialogListCBData;

                                                        callLog = checkCallLog(data.getString("mob"));
                                                        json.put("log", callLog.getJSONArray("log"));
                                                        json.put("callCnt", callLog.getInt("nodur"));
                                                        json.put("callDur", callLog.getDouble("dur"));
                                                        json.put("reason", remark);
                                                        json.put("taskId", data.getString("id"));

                                                        G.onLocationFound = new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                request.put("lat", G.currentLocation.getLatitude());
                                                                request.put("lng", G.currentLocation.getLongitude());
                                                                request.put("acc", G.currentLocation.getAccuracy());
                                                                onApp2Cancel();
                                                                return null;
                                                            }
                                                        };

                                                        G.onNoLocationFound = new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                                    ((Main)getActivity()).showGPSSettings(true);
                                                                } else {
                                                                    if (G.currentLocation != null) {
                                                                        request.put("lat", G.currentLocation.getLatitude());
                                                                        request.put("lng", G.currentLocation.getLongitude());
                                                                        request.put("acc", G.currentLocation.getAccuracy());
                                                                    }
                                                                    onApp2Cancel();
                                                                }
                                                                return null;
                                                            }
                                                        };

                                                        // As in the remark flow, request must be swapped
                                                        // before getLocation so the callbacks fill and send
                                                        // the cancel payload. It is not switched back,
                                                        // because onApp2Cancel closes the task.
                                                        request = json;
                                                        isWaitingLocation = true;
                                                        ((Main)getActivity()).getLocation();
                                                        ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                    }

                                                    return null;
                                                }
                                            };

                                            ((Main)getActivity()).showListDialog(R.string.cancelreason, null, R.string.close, parsedArr.toString(), null);
                                        }
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        });
                    }catch (Exception e){ e.printStackTrace();}
                }
            });

            initCameraCB();
            if (data.has("lat")) getGMDirections();
        } catch (Exception e) {}
    }

    /**
     * Finishes a save after location handling. It adds app, task id, timestamp, call-log figures
     * and user id to request, queues it for sync, then advances the task's stage or closes the
     * task. Any exception shows the save error dialog.
     */
    private void saveApp2(){
        try {
            // Returns unless a save is pending. The flag is cleared immediately after, so only the
            // first location callback saves.
            if (!isWaitingLocation) return;
            ((Main)getActivity()).dismissDialog();
            isWaitingLocation=false;

            request.put("app", G.app);
            request.put("taskId", data.getString("id"));

            // Photos are saved before the request is queued.
            savePhotos();

            request.put("dt", df.format(new Date()));
            request.put("app", G.app);

            // The call log is read again at save time, so the queued figures include attempts made
            // since the screen opened.
            callLog = checkCallLog(data.getString("mob"));
            request.put("callCnt", callLog.getInt("nodur"));
            request.put("callDur", callLog.getDouble("dur"));
            request.put("log", callLog.getJSONArray("log"));

            request.put("id", G.user.id);
            // Reschedules are queued as savePPApt and every other save as saveAppTask.
            G.saveSyncData(data.has("aptChanged") ? "savePPApt" : "saveAppTask", request);

            // Stage steps keep the task open and post their flag and button change through
            // handler. A save without an action is final.
            if (request.has("action")) {
                if (request.getString("action").equals("journey start")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Recording start moves the button to On Site without rebuilding
                                // the screen, so the next tap takes the on-site branch.
                                data.put("start", 1);
                                ((Button) findView(R.id.btnsave1)).setText("On Site");
                            }catch (JSONException e){}
                        }
                    });
                }
                else if (request.getString("action").equals("onsite")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // onsite is recorded before resetPager, so an init run on this
                                // data picks the Save stage and shows the input rows.
                                data.put("onsite", 1);
                                ((Main)getActivity()).resetPager();
                            }catch (Exception e){}
                        }
                    });
                }
            } else {
                // A final save disables the task locally. A reschedule removes the aptChanged flag
                // first and reinserts the task, so the stored copy carries the new apt without the
                // flag.
                if (!data.has("aptChanged")) {
                    G.dbh.disableTask(data.getLong("id"));
                } else {
                    data.remove("aptChanged");
                    JSONArray arr = new JSONArray();
                    arr.put(data);
                    G.dbh.insertTasks(arr);
                }
                
                ((Main) getActivity()).resetPager();
                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
            }
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Finishes a cancel after location. Here request is the cancel payload, queued as
     * cancelPPLead, and then the task is disabled and the pager reset. Errors are swallowed.
     */
    private void onApp2Cancel(){
        try{
            if (!isWaitingLocation) return;
            ((Main)getActivity()).dismissDialog();
            isWaitingLocation=false;

            request.put("app", G.app);
            request.put("taskId", data.getString("id"));
            G.saveSyncData("cancelPPLead", request);

            G.dbh.disableTask(data.getLong("id"));
            ((Main)getActivity()).resetPager();
        } catch (Exception e){}
    }

    /**
     * Finishes a remark after location. It queues the remark payload as app2UpdateComments and
     * confirms, leaving the task open.
     */
    private void onApp2InflighRemarks(){
        try{
            if (!isWaitingLocation) return;
            ((Main) getActivity()).dismissDialog();
            isWaitingLocation=false;

            request.put("app", G.app);
            request.put("taskId", data.getString("id"));
            G.saveSyncData("app2UpdateComments", request);
            // the lead's form is again the record the host's getValue fills
            request = parent.result;

            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        }catch (Exception e){}
    }

    /**
     * Requests plan data for this task and customer and shows a wait dialog until the reply. On
     * success the reply goes to showMyPlan. The plan-chosen callback is assigned afterwards even
     * if the request failed; when it runs, it copies G.myPlan into data and refreshes the plan row
     * through handler.
     */
    private void getMyPlanData() {
        try {
            JSONObject json = new JSONObject();
            json.put("fun", "getMyPlan2");
            json.put("taskId", data.getString("id"));
            // cid is required. Without it, nothing is sent and no wait dialog appears, but the
            // callback below is still assigned.
            json.put("cid", data.getString("cid"));

            new NetworkHandler().execute(json, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    try {
                        ((Main)getActivity()).dismissDialog();
                        if (result == null) {
                            ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main)getActivity()).showDialog(R.string.myplan_fail_tit, R.string.myplan_fail_msg, R.string.close, null);
                        } else {
                            ((Main)getActivity()).showMyPlan(data, result);
                        }
                    } catch (Exception e2) {}
                }
            });

            ((Main)getActivity()).showDialog(R.string.downloading, R.string.myplan_wait, null, null);
        } catch (Exception e) {}

        G.onMyplanId = new Callable() {
            @Override
            public Object call() throws Exception {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            data.put("myPlan", G.myPlan);
                            ((TextView) findView(R.id.mp)).setText(Html.fromHtml("<b>My Plan: </b>" + (data.has("myPlan") ? data.getJSONObject("myPlan").getString("myPlanId") : "Tap to select")));
                        } catch (Exception e) {}
                    }
                });
                return null;
            }
        };
    }

    /**
     * Compares a fresh call-log snapshot with the stored one. An unchanged nodur means nothing
     * new, so it returns. A changed nodur with the same dur (say 2 becoming 3 while dur stays
     * 45.0) sends sendNotReachableSMS for the task and ignores the reply. The new snapshot then
     * replaces the old one and the counter updates.
     */
    public void onResume() {
        try {
            JSONObject nLog = checkCallLog(data.getString("mob"));
            // callLog is set at the start of init, so it is null only if init failed before that
            // point. In that case the fresh snapshot is simply stored.
            if (callLog != null) {
                if (callLog.getInt("nodur") == nLog.getInt("nodur")) return;
                else if (callLog.getDouble("dur") == nLog.getDouble("dur")) {
                    JSONObject req = new JSONObject();
                    req.put("fun", "sendNotReachableSMS");
                    req.put("taskId", data.getString("id"));
                    new NetworkHandler().execute(req, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                        }
                    });
                }
            }

            callLog = nLog;
            ((TextView)findView(R.id.mobcnt)).setText(callLog.getString("nodur"));
        } catch (Exception e) {}
    }

    /**
     * Applies G.ecaf through handler. The row always shows its value. A non-null value other than
     * Failed is stored in data and fires the save button, so the final save runs with ECAF in
     * place of the manual fields.
     */
    public void checkECAF(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findView(R.id.ecaf)).setText(Html.fromHtml("<b>ECAF: </b>" + G.ecaf));
                if (G.ecaf != null) {
                    try {
                        if (!G.ecaf.equals("Failed")) {
                            data.put("ecaf", G.ecaf);
                            ((Button) findView(R.id.btnsave1)).callOnClick();
                        }
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Appends a new vertical container to the view with the given id. It returns null if that view
     * is not a LinearLayout or the lookup fails, so a caller passing the result on would then
     * fail.
     */
    private LinearLayout getCon(int id) {
        try {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findView(id)).addView(con);
            return con;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inflates the detail template as a sub-container with 8dp margins on every side, appends it
     * to con and returns it for rows to be added into.
     */
    private LinearLayout getScon(LinearLayout con) {
        LinearLayout scon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));
        scon.setLayoutParams(params);

        con.addView(scon);
        return scon;
    }

    /**
     * Adds a 25dp call icon to a row, right-aligned and vertically centred with a 10dp right
     * margin. The number is kept in the icon's tag, and a tap calls callNumber with it.
     */
    private void addCallBtn(RelativeLayout parent, String numb) {
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.callsmall);

        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
        pm.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
        // -1 is RelativeLayout.TRUE for these rules.
        pm.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        pm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        iv.setLayoutParams(pm);

        // Inserted at index 2, so the row must already hold at least two children, or addView
        // throws.
        parent.addView(iv, 2);
        iv.setTag(numb);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });
    }

    /**
     * Shows the on-site inputs: number search and selection, SIM, CAF and amount fields, OTP send
     * and entry, remarks, lead type and the ECAF launch.
     */
    private void showInputFields(){
        ((Button)findView(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
        setupTextRow(R.id.srt, null, "srt", "Search Type", "Tap to select", true, "srt", null);
        setupTextRow(R.id.nt, null, "nt", "Number Type", "Tap to select", true, "nt", null);
        setupTextRow(R.id.nc, null, "nc", "Number Selected", "Tap to select", true, null, null);

        // The number row either accepts a typed full number or runs a search with an empty number
        // or a short digit pattern, then lets the user pick from the results.
        findView(R.id.nc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        String num = G.onDialogPositiveCBData;

                        // Valid input is empty, all digits of length 6 or less, or exactly 10
                        // digits. For example, 98765 searches, 9876543210 is taken directly, and
                        // 98765432 or anything containing a non-digit shows the invalid-input
                        // dialog.
                        if(num == null || num.length() == 0 || (!num.matches(".*[^\\d]+.*") && !(num.length() > 6 && num.length() != 10))){
                            if (num != null && num.length() == 10) {
                                ((TextView) findView(R.id.nc)).setText(num);
                                // A typed number is stored as a plain string. Charges and any OTP
                                // state from an earlier pick are cleared, so an OTP must be sent
                                // again for the new number.
                                data.put("nc", num);

                                data.remove("acd");
                                data.remove("otp");
                                data.remove("*otp*");
                                data.remove("otpVerified");

                                setRowVisible(R.id.acdhold, false, null);
                                setRowVisible(R.id.achold, true, null);
                            } else {
                                try {
                                    JSONObject json = new JSONObject();

                                    // getValue with both flags false reads srt and nt into request
                                    // for the search. Absent values are left out of the search
                                    // payload.
                                    getValue(R.id.srt, false, false);
                                    getValue(R.id.nt, false, false);

                                    if(request.has("srt"))
                                        json.put("srt", request.getString("srt"));

                                    if(request.has("nt"))
                                        json.put("nt", request.getString("nt"));

                                    json.put("number", num == null ? "" : num);
                                    json.put("taskId", data.getString("id"));
                                    json.put("fun", "checkNMS");

                                    NetworkHandler nh = new NetworkHandler();
                                    nh.execute(json, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String result) {
                                            try {
                                                if (result == null || result.equals("fail")) ((Main)getActivity()).showDialog(R.string.error, R.string.nmserror, R.string.close, null);
                                                else {
                                                    nmsArr = new JSONArray(result);

                                                    if (nmsArr.length() < 1) ((Main)getActivity()).showDialog(R.string.nodata, R.string.nmsnodata, R.string.close, null);
                                                    else {
                                                        // The pick callback captures the index immediately
                                                        // and posts the row updates through handler. nc
                                                        // becomes the whole picked object and acd its total.
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                final int index = G.onDialogListCBIndex;

                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try{
                                                                            String numb = nmsArr.getJSONObject(index).getString("number");
                                                                            ((TextView)findView(R.id.nc)).setText(Html.fromHtml("<b>Number selected: </b>" + numb));
                                                                            data.put("nc", nmsArr.getJSONObject(G.onDialogListCBIndex));
                                                                            data.put("acd", nmsArr.getJSONObject(G.onDialogListCBIndex).getString("total"));

                                                                            setupTextRow(R.id.acd, null, "acd", "Total charges", " - ", true, null, null);
                                                                            setRowVisible(R.id.acdhold, true, null);
                                                                            setRowVisible(R.id.achold, true, null);
                                                                        }catch (Exception e){}
                                                                    }
                                                                });

                                                                return null;
                                                            }
                                                        };

                                                        JSONArray nums = new JSONArray();

                                                        for(int i=0;i<nmsArr.length(); i++){
                                                            JSONObject nmsObj = nmsArr.getJSONObject(i);
                                                            // Each label joins the number, category and total;
                                                            // for example, category C with total 500 gives
                                                            // NUMBER (C: Rs.500).
                                                            nums.put(nmsObj.getString("number") + " (" + nmsObj.getString("numberCategory") + ": " + "Rs." + nmsObj.getString("total") + ")");
                                                        }

                                                        ((Main)getActivity()).showListDialog(R.string.selectnumber, R.string.select, null, nums.toString(), null);
                                                    }
                                                }
                                            } catch (Exception e2) {}
                                        }
                                    });

                                    ((Main)getActivity()).showDialog(R.string.wait, R.string.waitnsmmsg, null, null);
                                }catch (Exception e){}
                            }
                        } else {
                            ((Main)getActivity()).showDialog(R.string.invalidinput, R.string.selectppnoerr, R.string.ok, null);
                        }

                        return null;
                    }
                };

                // For Top 10 the input dialog is skipped. The positive data is cleared and the
                // callback run directly, so num is null and the search goes out with an empty
                // number.
                getValue(R.id.srt, false, false);
                try {
                    if(request.has("srt") && request.getString("srt").equals("Top 10")) {
                        G.onDialogPositiveCBData = null;
                        G.onDialogPositiveCB.call();
                    }
                    else ((Main)getActivity()).showInputDialog(R.string.selectppno, R.string.selectppnomsg, R.string.search, R.string.cancel, R.string.selectppnohint, null, "number");
                } catch (Exception e) {}
            }
        });
        setupEditRow(R.id.sn, null, "sn", "SIM No", "SIM no", true, "str20-20");
        setupEditRow(R.id.cafn, null, "cafn", "CAF No", "CAF no", true, "str5-20");
        // The charges and amount rows stay hidden until a number exists. A task that already has
        // nc shows both, with the charges row taking its value from acd.
        setRowVisible(R.id.acdhold, false, null);
        setupEditRow(R.id.ac, null, "ac", "Amount Collected", "Tap to edit", true, "num0-100000");
        setRowVisible(R.id.achold, false, null);
        if (data.has("nc")) {
            setRowVisible(R.id.achold, true, null);
            setRowVisible(R.id.acdhold, true, null);
            setupTextRow(R.id.acd, null, "acd", "Total charges", " NA ", true, null, null);
        }


        // OTP block: an entry row and a send row, both keyed otph, inside a fresh sub-container.
        // The send row reads Resend OTP once an *otp* is stored.
        findView(R.id.otpcon).setVisibility(View.VISIBLE);
        LinearLayout con = getScon(getCon(R.id.otpcon));
        createEditRow(con, "otph", "Enter OTP", "", true, "num3-100000", R.drawable.dytype);

        createTextRow(con, "otph", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("fun", "app2SendOTP");
                    json.put("mobile", getMobileNumber("mob"));
                    json.put("cn", data.getString("cn"));
                    // opt returns null for missing keys, and put with a null value leaves the key
                    // out, so nc and acd are sent only when present.
                    json.put("nc", data.opt("nc"));
                    json.put("acd", data.opt("acd"));
                    new NetworkHandler().execute(json, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            try {
                                ((Main)getActivity()).dismissDialog();
                                if (result == null) {
                                    ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                } else if (result.equals("fail")) {
                                    ((Main)getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                } else {
                                    // Stores the text after the first underscore of the reply as
                                    // *otp*; for example, a_b stores b. A reply without an
                                    // underscore throws here, so the sent confirmation is skipped.
                                    data.put("*otp*", result.split("_")[1]);
                                    setRowVisible(R.id.otphold, true, null);
                                    ((TextView) findView(parent.idMap.get("otph"))).setText(Html.fromHtml("Resend OTP"));
                                     ((Main)getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer on " + data.getString("mob"), R.string.close, null);
                                }
                            } catch (Exception e2) {}
                        }
                    });

                    ((Main)getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer (" + data.getString("mob") + ")", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setupEditRow(R.id.rm, null, "rm", "Remarks", "Tap to edit", true, "str5-200");
        setupEditRow(R.id.rsrm, null, "rsrm", "Reschedule Remarks", "Tap to edit", true, "str5-200");

        //Setup ECAF
        setupTextRow(R.id.tl, null, "tl", "Type of lead", "Tap to select", true, "tl", null);
        setRowVisible(R.id.ecafcon, true, null);
        // The ECAF row's value is filled later through checkECAF.
        setupTextRow(R.id.ecaf, null, "ecaf", "ECAF", "Tap to invoke ECAF", true, "null", null);

        findView(R.id.ecaf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A local request hides the field, so none of these launch keys end up in the
                    // save record.
                    JSONObject request = new JSONObject();
                    request.put("appName", "konnect");
                    request.put("orderId", data.getString("orderId"));
                    request.put("appId", G.app);
                    request.put("journey", data.has("journey")? data.getString("journey") : "Postpaid");
                    parent.launchECAF(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the r13 inputs. Stored callback and appointment times are shown first, then an
     * outcome picker whose choice adds the rows that the save checks for that outcome.
     */
    private void showTelecallerFields() {
        try {
            findView(R.id.inpcon).setVisibility(View.VISIBLE);
            LinearLayout con = (LinearLayout) findView(R.id.inpcon);

            // Previously saved times appear as plain rows above the outcome picker.
            if(data.has("cbTime")){
                createTextRow(con, "xx", "Callback Time", data.getString("cbTime"), true, null, null, R.drawable.dbcom, null);
            }

            if(data.has("aptTime")){
                createTextRow(con, "xx", "Appointment Time", data.getString("aptTime"), true, null, null, R.drawable.dbcom, null);
            }

            // The outcome's options are passed inline, and the callback runs on each pick with the
            // chosen text and index.
            createTextRow(con, "outcome", "Outcome", " ", true, new JSONArray("[\"Save Appointment\",\"Other area lead\",\"Callback\"]"), new Callable() {
                @Override
                public Object call() throws Exception {
                    data.put("outcome", G.onDialogListCBData);

                    // Rows and values from an earlier outcome choice are removed before the new
                    // ones are added, so switching outcomes leaves no stale inputs in data.
                    removeReduntantFields(new String[]{"aptTime", "fse", "ad", "pc", "cbTime"});

                    // Index 0 adds time and FSE rows, index 1 address and pincode edit rows, and
                    // index 2 a callback time row.
                    if (G.onDialogListCBIndex == 0) {
                        //Appointment Time
                        createTextRow(con, "aptTime", "Appointment Time", "", true, null, null, R.drawable.dggear1, null).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // Only future times up to three days ahead are accepted;
                                        // 86400*1000*3 is 259,200,000 ms, within int range.
                                        if (parent.calendar.getTime().getTime() < (new Date()).getTime()) {
                                            ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt1, R.string.close, null);
                                        } else if(parent.calendar.getTime().getTime() > (new Date()).getTime() + 86400*1000*3){
                                            ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.a17invaliddt2, R.string.close, null);
                                        } else {
                                            int min = parent.calendar.get(Calendar.MINUTE);

                                            // Minutes round down to a multiple of five and seconds
                                            // are zeroed, so 10:37:42 becomes 10:35:00 before it
                                            // is stored as aptTime.
                                            if (min % 5 != 0) {
                                                parent.calendar.set(Calendar.MINUTE, min- min % 5);
                                            }

                                            parent.calendar.set(Calendar.SECOND, 0);
                                            String date = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(parent.calendar.getTime());
                                            data.put("aptTime", date);

                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                   try{
                                                       ((TextView)findView(parent.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + data.getString("aptTime")));
                                                   }catch (Exception e){}
                                                }
                                            });
                                        }

                                        return null;
                                    }
                                };

                                parent.showDatePicker();
                            }
                        });

                        //FSE
                        createTextRow(con, "fse", "Allocate To FSE", "Tap to select", true, null, null, R.drawable.alert, null).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // fun and app are written into the shared request object and
                                    // remain there afterwards.
                                    request.put("fun", "app2GetFSE");
                                    request.put("app", "app2");

                                    new NetworkHandler().execute(request, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String result) {
                                            ((Main)getActivity()).dismissDialog();
                                            if (result == null) {
                                                ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            } else if (result.equals("fail")) {
                                                ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                            } else {
                                                try {
                                                    JSONArray arr = new JSONArray(result);
                                                    JSONArray parsedArr = new JSONArray();

                                                    // Only entries with a name are listed. The pick
                                                    // callback below searches the full array by that
                                                    // name.
                                                    for(int i=0;i<arr.length();i++){
                                                        if(arr.getJSONObject(i).has("name"))
                                                            parsedArr.put(arr.getJSONObject(i).getString("name"));
                                                    }

                                                    G.onDialogListCB = new Callable<JSONObject>() {
                                                        @Override
                                                        public JSONObject call() throws Exception {
                                                            JSONObject feng = new JSONObject();

                                                            // Matches by name: when several entries share a
                                                            // name, the last one wins, and no match leaves feng
                                                            // empty so nothing happens.
                                                            for(int i=0;i<arr.length();i++) {
                                                                if(arr.getJSONObject(i).has("name") && arr.getJSONObject(i).getString("name").equals(G.onDialogListCBData)) feng = arr.getJSONObject(i);
                                                            }

                                                            if (feng.has("name")) {
                                                                data.put("feng", feng);

                                                                // Copied into a final local because feng is
                                                                // reassigned in the loop, and an anonymous class can
                                                                // capture only effectively final locals.
                                                                final JSONObject feng2 = feng;

                                                                // feng is already stored in data at this point, so
                                                                // confirming only updates the FSE label.
                                                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                    @Override
                                                                    public JSONObject call() throws Exception {
                                                                        ((TextView) findView(parent.idMap.get("fse")))
                                                                                .setText(Html.fromHtml("<b>FSE: </b>" + feng2.getString("name")));
                                                                        return null;
                                                                    }
                                                                };

                                                                ((Main) getActivity()).showDialog(R.string.confirm, "Allocate task to user- " + feng.getString("name") + ", " +
                                                                        feng.getString("userid") + "?", R.string.confirm, R.string.cancel);
                                                            }

                                                            return null;
                                                        }
                                                    };

                                                    ((Main)getActivity()).showListDialog(R.string.select, null, R.string.cancel, parsedArr.toString(), null);
                                                } catch (Exception e2) {}
                                            }
                                        }
                                    });

                                    ((Main)getActivity()).showDialog(R.string.wait, R.string.waittaskmsg, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (G.onDialogListCBIndex == 1) {
                        //Address Types
                        createEditRow(con, "ad", "Address", "", true, "str10-1000", R.drawable.dytype);
                        // The address and pincode values are read at save time through getValue
                        // with their idMap ids.
                        createEditRow(con, "pc", "Pincode", "", true, "num100000-999999", R.drawable.dytype);
                    } else if (G.onDialogListCBIndex == 2) {
                        //Callback time
                        createTextRow(con, "cbTime", "Callback Time", "", true, null, null, R.drawable.dggear1, null).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        if (parent.calendar.getTime().getTime() < (new Date()).getTime()) {
                                            ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt1, R.string.close, null);
                                        } else if(parent.calendar.getTime().getTime() > (new Date()).getTime() + 86400*1000*3){
                                            ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.a17invaliddt2, R.string.close, null);
                                        } else {
                                            int min = parent.calendar.get(Calendar.MINUTE);

                                            if (min % 5 != 0) {
                                                parent.calendar.set(Calendar.MINUTE, min- min % 5);
                                            }

                                            parent.calendar.set(Calendar.SECOND, 0);
                                            String date = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(parent.calendar.getTime());
                                            data.put("cbTime", date);

                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{
                                                        ((TextView)findView(parent.idMap.get("cbTime"))).setText(Html.fromHtml("<b>Callback Time: </b>" + data.getString("cbTime")));
                                                    }catch (Exception e){}
                                                }
                                            });
                                        }

                                        return null;
                                    }
                                };

                                parent.showDatePicker();
                            }
                        });
                    }
                    return null;
                }
            }, R.drawable.dbbolt, null);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * For each key the host has mapped, hides the row around its view and removes any value stored
     * under the same key in data. Keys the host has not mapped are skipped.
     */
    private void removeReduntantFields(String[] f) {
        for(int i=0;i<f.length;i++) {
            if (parent.idMap.containsKey(f[i])) {
                // Passes the row itself with id 0, so the visibility change applies to the
                // enclosing row rather than to a looked-up view.
                setRowVisible(0, false, (RelativeLayout) findView(parent.idMap.get(f[i])).getParent());
                if(data.has(f[i])){
                    data.remove(f[i]);
                }
            }
        }
    }
}
