/*
 * Builds and runs the detail screen for one app27 task whose fields live in the JSONObject data.
 * It adds read-only rows, a map with the task's marker, and an input section chosen by the user's
 * app27Role or by the task's apt, hz, femto and ent keys, each with select, text and date-picker
 * rows. Nearly all view and storage work is forwarded to the parent Details, and pending work is
 * handed over through static fields on G for location, dialog and date callbacks, so each
 * assignment replaces whatever callback an earlier step left there. The constructor runs init
 * once. The two continue buttons first take a location fix, then walk nextLeapStep through 2G, 3G
 * and 4G passive and active steps until onLeapTestComplete writes a summary into data, while the
 * save button validates by task type, fills syncRequest, waits for a location and ends in
 * saveData.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view is reached through getViewById, which passes a layout id or a parent.idMap value to
 * parent.gi, so this class works only against the view tree the parent exposes.
 */
public class Details27 {
    /**
     * Stays null until a continue button gets its first accepted location fix, and is replaced by
     * a new object on each such fix. nextLeapStep then adds one entry per key of the form
     * net_mode_loc, such as 2G_Passive_Outdoor, and onLeapTestComplete adds device details before
     * storing it in data.
     */
    public JSONObject surveyResults;
    /**
     * Pattern used for every date this class writes into data and syncRequest: it has seconds and
     * AM/PM, and English month names are fixed so that parsing apt at save matches what was
     * written. On-screen labels use a second pattern without seconds.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * The task record. Its keys decide which rows init builds, pickers and select callbacks write
     * back into it, and save copies chosen keys from it into syncRequest.
     */
    public JSONObject data;
    /**
     * Used to post work (directions, SDK start, step advance, error UI) so it runs after the
     * callback that triggered it has returned.
     */
    Handler handler;
    /**
     * Same object as parent.map once getMapAsync delivers it, and null before that.
     */
    MapboxMap map;
    /**
     * Shared option lists keyed by field name. init overwrites cancelReasons, and the
     * building-class callback reads the entry under bclass.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Host screen: views, idMap, calendar, photos, map view and most helpers are reached through
     * it.
     */
    Details parent;
    /**
     * Request object supplied by the caller. btnsave1 writes into it and hands it to
     * G.saveSyncData; it is never cleared here, so keys from an earlier save attempt on this
     * screen remain in it.
     */
    JSONObject syncRequest;
    /**
     * False until initLeapSDK reports success after a location fix. It decides whether a continue
     * tap asks for a location or runs the current measurement step, and onLeapTestComplete sets it
     * back to false.
     */
    boolean isSurveyStarted = false;
    /**
     * Toggles a collapsible section. It expects the tapped header's parent to be a LinearLayout
     * whose child at index 1 is the section body. init creates each header with addSelectRow and
     * then appends the body with getCon into the same container, so the body is at index 1 when
     * the header is the only earlier child. A different layout throws, from the cast or a null
     * child, into the catch, which only prints the trace.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard();
                LinearLayout con = (LinearLayout) ((LinearLayout) v.getParent()).getChildAt(1);
                con.setVisibility(con.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Stores the collaborators and builds the whole screen at once through init. The views init
     * looks up and the opts map must therefore already be in place when a Details27 is created,
     * and sync is the object that every later save on this screen writes into.
     */
    public Details27(Details parent, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject sync) {
        this.parent = parent;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.syncRequest = sync;
        init();
    }

    /**
     * The private helpers from here to setupInputText each pass their arguments unchanged to one
     * parent method and return its result. Layout, validation and side effects all come from the
     * parent; getValue's boolean is what tells btnsave1 whether to stop a save.
     */
    private boolean getValue(int id, boolean isMand, boolean isVal) {
        return parent.getValue(id, isMand, isVal);
    }

    private void getGMDirections() {
        parent.getGMDirections();
    }


    /**
     * Forwards to parent.ctt and returns the RelativeLayout row, which init uses for click
     * listeners, call buttons and setVisibility. The last argument is 0, 1, 2, 3 or null depending
     * on the row and is not interpreted here.
     */
    private RelativeLayout addSelectRow(ViewGroup con, String id, String txt, String help, boolean isHTML, JSONArray opts, Callable onSelCB, int resId, Integer index) {
        return parent.ctt(con, id, txt, help, isHTML, opts, onSelCB, resId, index);
    }

    private void addCallBtn(RelativeLayout con, String phoneId) {
        parent.addCallBtn(con, phoneId);
    }

    private View getViewById(int id) {
        return parent.gi(id);
    }

    private void hideKeyboard() {
        parent.hideKeyboard();
    }

    public void showDatePicker() {
        parent.showDatePicker();
    }

    public void showTimePicker() {
        parent.showTimePicker();
    }

    public void callNumber(String num) {
        parent.callNumber(num);
    }

    private void setViewVisibility(int id, boolean isRecur, View con) {
        parent.sv(id, isRecur, con);
    }

    public void sendSMS(String num, String msgTxt) {
        parent.sendSMS(num, msgTxt);
    }

    public JSONObject checkCallLog(String num) {
        return parent.checkCallLog(num);
    }

    public void initCameraCB() {
        parent.initCameraCB();
    }

    public void initGalleryCB() {
        parent.initGalleryCB();
    }

    public void openGallery(String title) {
        parent.openGallery(title);
    }

    private boolean savePhotos() {
        return parent.savePhotos();
    }

    private Resources getResources() {
        return parent.getResources();
    }

    private void startActivity(Intent intent) {
        parent.startActivity(intent);
    }

    /**
     * Forwards to parent.cte. The validation argument is a rule string such as phone10d or
     * str2-200, or null, and is passed through untouched.
     */
    private RelativeLayout addInputRow(LinearLayout con, String id, String txt, String help, boolean isHTML, String validation, int resId) {
        return parent.cte(con, id, txt, help, isHTML, validation, resId);
    }

    /**
     * Forwards to parent.stt. It is called with a layout id and a data key (apt, postlatlng,
     * slatlng, surveySum or postInstallSum), each time after that key has been written into data.
     */
    private void setupSelectText(int idx, View subView, String id, String help, String txt, boolean isHTML, String tag, Callable onSelCB) {
        parent.stt(idx, subView, id, help, txt, isHTML, tag, onSelCB);
    }

    private void setupInputText(int idx, View subView, String id, String help, String txt, boolean isHTML, String tag) {
        parent.ste(idx, subView, id, help, txt, isHTML, tag);
    }

    /**
     * True only between a location request from a continue or save button and the first callback
     * that acts on it. Those callbacks, and saveData, return early while it is false, so a late or
     * repeated callback neither stores a fix twice nor saves twice.
     */
    boolean isWaitingLocation = false;

    /**
     * Casts parent.getActivity() to AppCompatActivity. Most callers cast again to Main, so the
     * host activity must be a Main or those casts throw ClassCastException.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) parent.getActivity();
    }

    /**
     * Runs once from the constructor and sets everything up in order: cancel reasons, detail rows,
     * person sections, map, the role- or task-specific input section, then every button listener
     * and the gallery hook. Any exception lands in the final catch, which only prints it, so setup
     * stops at the failing step and later rows and listeners are never attached.
     */
    private void init() {
        try {
            // Replaces any earlier cancelReasons list with the fixed reasons each time init runs,
            // so building the screen again does not pile up entries from a previous task.
            opts.put("cancelReasons", new JSONArray("[\"Customer not reachable\",\"Not getting appointment\",\"Customer denied survey\",\"Customer giving appointment > 7 days\",\"RWA/Area Permission or Access Issue\",\"Customer’s issue already resolved\",\"Customer Device Issue\"]"));
            if (data.has("apt"))
                opts.get("cancelReasons").put("Customer Device Issue");
            // Others is always the last entry. The cancel handler compares the chosen string with
            // Others, not its index, so the order of the other reasons can change freely.
            opts.get("cancelReasons").put("Others");

            RelativeLayout row;
            // Fixed rows go into dispcon1 in this order. Optional keys get a row only when data
            // has them, so the list varies from task to task.
            LinearLayout detView = (LinearLayout) getViewById(R.id.dispcon1);
            addSelectRow(detView, "cn", "Name", "", false, null, null, R.drawable.dguser, 0);
            row = addSelectRow(detView, "mob", "Contact No", "", false, null, null, R.drawable.dgphone, 0);
            // The contact number always gets a call button; the alternate number gets one only
            // when data has alt.
            addCallBtn(row, "mob");
            row = addSelectRow(detView, "alt", "Alternate No", "", false, null, null, R.drawable.dgphone, 0);
            if (data.has("alt"))
                addCallBtn(row, "alt");
            addSelectRow(detView, "srn", "SR Number", "", false, null, null, R.drawable.dblines, 0);
            addSelectRow(detView, "gid", "Grid ID", "", false, null, null, R.drawable.dblines, 0);
            addSelectRow(detView, "srdt", "SR Date", "", false, null, null, R.drawable.dbtime, 0);
            addSelectRow(detView, "sladt", "SR SLA", "", false, null, null, R.drawable.dbtime, 0);
            addSelectRow(detView, "sbt", "Sub Type", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("sbbt"))
                addSelectRow(detView, "sbbt", "Sub Sub Type", "", false, null, null, R.drawable.dbtype, 0);
            addSelectRow(detView, "vdt", "Konnect SLA Time", "", false, null, null, R.drawable.dbtime, 0);
            if (data.has("source"))
                addSelectRow(detView, "source", "SR Source", "", false, null, null, R.drawable.dbcom, 0);
            addSelectRow(detView, "ent", "Enterprise SR", "", false, null, null, R.drawable.dbcom, 0);
            addSelectRow(detView, "hvc", "High value customer", "", false, null, null, R.drawable.dbcom, 0);
            if (data.has("scon"))
                addSelectRow(detView, "scon", "Special Complain", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("acn"))
                addSelectRow(detView, "acn", "Account Number", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("snum"))
                addSelectRow(detView, "snum", "Number of Signals", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("cty"))
                addSelectRow(detView, "cty", "Case Type", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("cval"))
                addSelectRow(detView, "cval", "Customer Value", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("circle"))
                addSelectRow(detView, "circle", "Circle", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("src"))
                addSelectRow(detView, "src", "Source", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("ccls"))
                addSelectRow(detView, "ccls", "Customer Class", "", false, null, null, R.drawable.dbtype, 0);

            // The RM, TL and coordinator sections share one layout. The container is shown only
            // when entry 0 exists, and its tappable header uses a random 10-character id in place
            // of a data key. The body comes from getCon, starts collapsed, and lists up to three
            // people (suffixes 0, 1 and 2), each contact row with a call button.
            if (data.has("rm0")) {
                getViewById(R.id.rmcon).setVisibility(View.VISIBLE);
                addSelectRow(((LinearLayout) getViewById(R.id.rmcon)), G.randomStr(10), "RM's", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                // The body is created after the header so that hideUnhideListener finds it at
                // child index 1.
                LinearLayout detCon = getCon(R.id.rmcon);
                detCon.setVisibility(View.GONE);
                addSelectRow(detCon, "rm0", "RM", "", false, null, null, R.drawable.dbcom, 0);
                row = addSelectRow(detCon, "rmc0", "RM Contact", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(row, "rmc0");
                if (data.has("rm1")) {
                    addSelectRow(detCon, "rm1", "RM", "", false, null, null, R.drawable.dbcom, 0);
                    row = addSelectRow(detCon, "rmc1", "RM Contact", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(row, "rmc1");
                }
                if (data.has("rm2")) {
                    addSelectRow(detCon, "rm2", "RM", "", false, null, null, R.drawable.dbcom, 0);
                    row = addSelectRow(detCon, "rmc2", "RM Contact", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(row, "rmc2");
                }
            }
            if (data.has("tl0")) {
                getViewById(R.id.tlcon).setVisibility(View.VISIBLE);
                addSelectRow(((LinearLayout) getViewById(R.id.tlcon)), G.randomStr(10), "TL's", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout detCon = getCon(R.id.tlcon);
                detCon.setVisibility(View.GONE);
                addSelectRow(detCon, "tl0", "TL", "", false, null, null, R.drawable.dbcom, 0);
                row = addSelectRow(detCon, "tlc0", "TL Contact", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(row, "tlc0");
                if (data.has("tl1")) {
                    addSelectRow(detCon, "tl1", "TL", "", false, null, null, R.drawable.dbcom, 0);
                    row = addSelectRow(detCon, "tlc1", "TL Contact", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(row, "tlc1");
                }
                if (data.has("tl2")) {
                    addSelectRow(detCon, "tl2", "TL", "", false, null, null, R.drawable.dbcom, 0);
                    row = addSelectRow(detCon, "tlc2", "TL Contact", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(row, "tlc2");
                }
            }
            if (data.has("coordinator0")) {
                getViewById(R.id.coorcon).setVisibility(View.VISIBLE);
                addSelectRow(((LinearLayout) getViewById(R.id.coorcon)), G.randomStr(10), "Coordinators", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout detCon = getCon(R.id.coorcon);
                detCon.setVisibility(View.GONE);
                addSelectRow(detCon, "coordinator0", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                row = addSelectRow(detCon, "coordinatorc0", "Contact", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(row, "coordinatorc0");
                if (data.has("coordinator1")) {
                    addSelectRow(detCon, "coordinator1", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                    row = addSelectRow(detCon, "coordinatorc1", "Contact", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(row, "coordinatorc1");
                }
                if (data.has("coordinator2")) {
                    addSelectRow(detCon, "coordinator2", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                    row = addSelectRow(detCon, "coordinatorc2", "Coordinator Contact", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(row, "coordinatorc2");
                }
            }
            if (data.has("coordinator1")) {
                addSelectRow(detView, "coordinator1", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                row = addSelectRow(detView, "coordinatorc1", "Coordinator Contact", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(row, "coordinatorc1");
            }
            if (data.has("coordinator2")) {
                addSelectRow(detView, "coordinator2", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                row = addSelectRow(detView, "coordinatorc2", "Coordinator Contact", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(row, "coordinatorc2");
            }

            // The map arrives in a callback that may run after init has returned, and it is stored
            // on both parent and this object. All map setup below runs only if fine location
            // permission is already granted; without it there is no location layer, no marker, no
            // long press and no directions request.
            parent.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull final MapboxMap mapboxMap) {
                    parent.map = mapboxMap;
                    map = parent.map;
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationComponentOptions options = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();
                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), options);
                        locationComponent.setLocationComponentEnabled(true);

                        // The marker needs numeric lat and lng plus cn. If any of them is missing,
                        // the empty catch drops the marker and the camera move at zoom 15, but the
                        // long press and directions setup after it still run.
                        if (data.has("lat"))
                            try {
                                LatLng markerA = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions marker = new MarkerOptions()
                                        .position(markerA)
                                        .title(data.getString("cn"));
                                map.addMarker(marker);
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(markerA, 15);
                                map.animateCamera(cu);
                                parent.mapView.onResume();
                            } catch (Exception err) {
                            }

                        // A long press hides the keyboard and opens the full map through
                        // Main.showMap with the task and parent.route, the same as tapping the
                        // Problematic Address row.
                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(@NonNull LatLng point) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, parent.route);
                            }
                        });

                        // Directions are requested at once when a location is already known.
                        // Otherwise a callable is left in G.onLocationFound and Main.getLocation
                        // is asked for a fix; a later continue or save tap assigns that field
                        // again and replaces this callable.
                        if (G.currentLocation != null) getGMDirections();
                        else {
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Posting moves getGMDirections out of the location callback
                                    // onto the handler's thread. Its exceptions are swallowed, so
                                    // a failed lookup leaves the screen unchanged.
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
                public void onMapError(int i, @NonNull String s) {
                }
            });

            // Address rows go into mapcon. Only the Problematic Address row is clickable, and it
            // hides the keyboard and opens the full map.
            LinearLayout mapCon = (LinearLayout) getViewById(R.id.mapcon);
            row = addSelectRow(mapCon, "padd", "Problematic Address", "", true, null, null, R.drawable.locgreen, 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).showMap(data, parent.route);
                }
            });
            addSelectRow(mapCon, "cadd", "Customer Address", "", false, null, null, R.drawable.locgreen, 0);
            addSelectRow(mapCon, "ll", "Customer Lat-Lng", "", false, null, null, R.drawable.locgreen, 0);
            addSelectRow(mapCon, "distance", "Estimating distance and time", " ", true, null, null, R.drawable.dblines, null);

            // The input section depends on G.user.app27Role compared with three fixed codes (r698,
            // r695, r700); any other role gets the survey-style section. Save later branches on
            // data's type, not on the role.
            if (G.user.app27Role.equals("r698")) {
                // The Inputs header gets a random 5-character id and toggles the collapsed body
                // that getCon creates next.
                addSelectRow(((LinearLayout) getViewById(R.id.ftmtext)), G.randomStr(5), "Inputs", "", true, null, null, R.drawable.dytype, null).setOnClickListener(hideUnhideListener);
                LinearLayout detCon = getCon(R.id.ftmtext);
                detCon.setVisibility(View.GONE);
                // Engineer Observation offers fifteen fixed strings. The repeater save requires
                // rdt when its row exists, and saveData disables the task only when rdt equals
                // Repeater Installed.
                addSelectRow(detCon, "rdt", "Engineer Observation", "Tap to select", true, new JSONArray("[\"Repeater Installed\",\"Repeater relocation done\",\"Faulty Repeater Changed\",\"Repeater Expansion done\",\"Yagi Height Increased\",\"No Repeater related Issue\",\"Customer Dependency\",\"Additional Repeaters Require\",\"Fresh Repeater Require\",\"Repeater Relocation Require\",\"Repeater change Require\",\"Yagi Height increase require\",\"Additional Yagi/Panel/Cable Require\",\"No Repeater Related Issue\",\"Issue Resolved\"]"), null, R.drawable.dytype, null);
                final RelativeLayout vRow = addSelectRow(detCon, "vidt", "Visit Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                final RelativeLayout mdRow = addSelectRow(detCon, "mdidt", "Material Dispatch Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                final RelativeLayout mvRow = addSelectRow(detCon, "mdldt", "Material Delivery Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                final RelativeLayout nvRow = addSelectRow(detCon, "nvdt", "Next Visit Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                // Repeater Type passes 3 as the last argument where most pickers pass null or 1.
                // The repeater save reads rtype back with getJSONArray, so it expects an array in
                // data.
                addSelectRow(detCon, "rtype", "Repeater Type", "Tap to select", true, new JSONArray("[\"19dbm\",\"33dbm\",\"15dbm\"]"), null, R.drawable.dytype, 3);
                addInputRow(detCon, "rsno", "Repeater Serial Number", "Tap to edit", true, null, R.drawable.dytype);
                addInputRow(detCon, "rm", "Final Remarks", "Tap to edit", true, null, R.drawable.dytype);

                // Every date row in this file follows one flow. A tap fills G.onDialogNegativeCB
                // and G.onDialogPositiveCB, then Main.showDialog is given the selecttime and now
                // strings as its buttons. The negative callback stores the current moment; the
                // positive callback leaves a check in G.selDateCB and opens the date picker, whose
                // choice is read from parent.calendar. Values go into data in df's pattern and
                // onto the label without seconds.
                vRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                // Now stores the current moment without the one-minute and
                                // fifteen-day checks that a picked date goes through.
                                data.put("vidt", df.format(new Date()));
                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) getViewById(parent.idMap.get("vidt"))).setText(Html.fromHtml("<b>Visit Date: </b>" + df2.format(new Date())));
                                return null;
                            }
                        };

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // Accepts only picks from one minute to fifteen days
                                        // ahead. 1*60*1000 is 60,000 ms, and 1000*60*60*24*15 is
                                        // 1,296,000,000 ms, still inside int range because the
                                        // product is computed as an int before it is added to a
                                        // long. A pick at now+30 s fails the first test and shows
                                        // invaliddatemsg; one at now+16 days fails the second and
                                        // shows invaliddate15msg. Both leave data unchanged.
                                        if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                            return null;
                                        } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                            return null;
                                        }
                                        // Only a pick inside the window reaches this point. data
                                        // is updated and the label of the view whose id
                                        // parent.idMap holds under vidt is rewritten.
                                        data.put("vidt", df.format(parent.calendar.getTime()));
                                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(parent.idMap.get("vidt"))).setText(Html.fromHtml("<b>Visit Date: </b>" + df2.format(parent.calendar.getTime())));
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
                // Material dispatch and delivery dates follow the same flow, but their selDateCB
                // has no range check, so any picked date, past or far ahead, is stored.
                mdRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                data.put("mdidt", df.format(new Date()));
                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) getViewById(parent.idMap.get("mdidt"))).setText(Html.fromHtml("<b>Material Dispatch Date: </b>" + df2.format(new Date())));
                                return null;
                            }
                        };

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        data.put("mdidt", df.format(parent.calendar.getTime()));
                                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(parent.idMap.get("mdidt"))).setText(Html.fromHtml("<b>Material Dispatch Date: </b>" + df2.format(parent.calendar.getTime())));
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
                mvRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                data.put("mdldt", df.format(new Date()));
                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) getViewById(parent.idMap.get("mdldt"))).setText(Html.fromHtml("<b>Material Delivery Date: </b>" + df2.format(new Date())));
                                return null;
                            }
                        };

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        data.put("mdldt", df.format(parent.calendar.getTime()));
                                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(parent.idMap.get("mdldt"))).setText(Html.fromHtml("<b>Material Delivery Date: </b>" + df2.format(parent.calendar.getTime())));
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
                // Next Visit Date uses the same one-minute to fifteen-day window as Visit Date.
                nvRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                data.put("nvdt", df.format(new Date()));
                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) getViewById(parent.idMap.get("nvdt"))).setText(Html.fromHtml("<b>Next Visit Date: </b>" + df2.format(new Date())));
                                return null;
                            }
                        };

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                            return null;
                                        } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                            return null;
                                        }
                                        data.put("nvdt", df.format(parent.calendar.getTime()));
                                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(parent.idMap.get("nvdt"))).setText(Html.fromHtml("<b>Next Visit Date: </b>" + df2.format(parent.calendar.getTime())));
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
            } else if (G.user.app27Role.equals("r695")) {
                // This role gets two collapsed sections, Inputs and Photographs/Documents, each
                // with its own header toggled by hideUnhideListener.
                addSelectRow(((LinearLayout) getViewById(R.id.ftmtext)), G.randomStr(5), "Inputs", "", true, null, null, R.drawable.dytype, null).setOnClickListener(hideUnhideListener);
                LinearLayout detCon = getCon(R.id.ftmtext);
                detCon.setVisibility(View.GONE);

                addSelectRow(((LinearLayout) getViewById(R.id.ftmphoto)), G.randomStr(5), "Photographs/Documents", "", true, null, null, R.drawable.dytype, null).setOnClickListener(hideUnhideListener);
                LinearLayout photoCon = getCon(R.id.ftmphoto);
                photoCon.setVisibility(View.GONE);

                // DSL Availability offers Yes and No. Its callback copies G.onDialogListCBData
                // into data and shows the DSL ID and provider rows only for Yes. It changes
                // visibility on the parent of each view found through idMap and skips any key
                // idMap lacks.
                addSelectRow(detCon, "dsl", "DSL Availability", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        String val = G.onDialogListCBData;
                        data.put("dsl", val);
                        if (val.equals("Yes")) {
                            if (parent.idMap.containsKey("dslsp"))
                                ((RelativeLayout) getViewById(parent.idMap.get("dslsp")).getParent()).setVisibility(View.VISIBLE);
                            if (parent.idMap.containsKey("dslid"))
                                ((RelativeLayout) getViewById(parent.idMap.get("dslid")).getParent()).setVisibility(View.VISIBLE);
                        } else {
                            if (parent.idMap.containsKey("dslsp"))
                                ((RelativeLayout) getViewById(parent.idMap.get("dslsp")).getParent()).setVisibility(View.GONE);
                            if (parent.idMap.containsKey("dslid"))
                                ((RelativeLayout) getViewById(parent.idMap.get("dslid")).getParent()).setVisibility(View.GONE);
                        }
                        return null;
                    }
                }, R.drawable.dytype, 1);
                // The DSL ID and provider rows start hidden and are revealed by the Yes choice
                // above. The femto and telemedia saves demand both whenever data's dsl is Yes.
                RelativeLayout row24 = addInputRow(detCon, "dslid", "DSL ID", "Tap to edit", true, null, R.drawable.dytype);
                row24.setVisibility(View.GONE);
                row24 = addSelectRow(detCon, "dslsp", "DSL Service Provider", "Tap to select", true, new JSONArray("[\"Airtel\",\"Jio\",\"Spectra\",\"ACT\",\"Sterlite\",\"BSNL\",\"MTNL\",\"Hathway\",\"TATA\",\"You\",\"Sify\",\"DEN\",\"Tikona\",\"Excitel\",\"Timbl\",\"Others\"]"), null, R.drawable.dytype, null);
                row24.setVisibility(View.GONE);
                final RelativeLayout vidtRow = addSelectRow(detCon, "vidt", "Visit Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                addInputRow(detCon, "lln", "Landline Number", "Tap to edit", true, "phone11d", R.drawable.dytype);
                addInputRow(detCon, "dslbw", "DSL Bandwidth", "Tap to edit", true, null, R.drawable.dytype);
                addInputRow(detCon, "nfem", "No. of Femto Installed", "Tap to edit", true, "numo-0-100", R.drawable.dytype);
                addInputRow(detCon, "area", "Area of the Premises", "Tap to edit", true, "numo-0-50000", R.drawable.dytype);
                addInputRow(detCon, "fmac", "Femto CPE MAC ID", "Tap to edit", true, null, R.drawable.dytype);
                addInputRow(detCon, "fmodel", "Femto Equipment Model", "Tap to edit", true, null, R.drawable.dytype);
                addInputRow(detCon, "fadd", "Femto installation Address", "Tap to edit", true, null, R.drawable.dytype);
                // Femto Installation Date and Installation Timeline are date rows whose listeners
                // are attached below, once the whole section has been built.
                final RelativeLayout fdtRow = addSelectRow(detCon, "fdt", "Femto Installation Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                addInputRow(detCon, "cpn", "Concern Person Name", "Tap to edit", true, null, R.drawable.dytype);
                addInputRow(detCon, "cpm", "Concern Person Mobile Number", "Tap to edit", true, "phone10d", R.drawable.dytype);
                addSelectRow(detCon, "fdd", "Installation Engineer Remarks", "", true, new JSONArray("[\"Femto Installed\",\"More Femto Require\",\"Material not Available\",\"Material Under Transit\",\"DSL not available\",\"Customer Support Issue\",\"TNL Engineer not available at Customer Address Route\"]"), null, R.drawable.dytype, null);
                final RelativeLayout ftlnRow = addSelectRow(detCon, "ftln", "Installation Timeline", "Tap to select", true, null, null, R.drawable.dytype, null);
                addInputRow(detCon, "rm", "Remarks", "Tap to edit", true, null, R.drawable.dytype);

                // Same flow and one-minute to fifteen-day window as the repeater Visit Date.
                vidtRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                data.put("vidt", df.format(new Date()));
                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) getViewById(parent.idMap.get("vidt"))).setText(Html.fromHtml("<b>Visit Date: </b>" + df2.format(new Date())));
                                return null;
                            }
                        };

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                            return null;
                                        } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                            return null;
                                        }
                                        data.put("vidt", df.format(parent.calendar.getTime()));
                                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(parent.idMap.get("vidt"))).setText(Html.fromHtml("<b>Visit Date: </b>" + df2.format(parent.calendar.getTime())));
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
                // Femto Installation Date uses the same checked window; the telemedia save
                // requires it unless type2 is repair.
                fdtRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                data.put("fdt", df.format(new Date()));
                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) getViewById(parent.idMap.get("fdt"))).setText(Html.fromHtml("<b>Femto Installation Date: </b>" + df2.format(new Date())));
                                return null;
                            }
                        };

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                            return null;
                                        } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                            return null;
                                        }
                                        data.put("fdt", df.format(parent.calendar.getTime()));
                                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(parent.idMap.get("fdt"))).setText(Html.fromHtml("<b>Femto Installation Date: </b>" + df2.format(parent.calendar.getTime())));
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
                // Installation Timeline is stored as a date in df's pattern like the other date
                // rows, and its first dialog uses the app27femtoTimekine message.
                ftlnRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                data.put("ftln", df.format(new Date()));
                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) getViewById(parent.idMap.get("ftln"))).setText(Html.fromHtml("<b>Installation Timeline: </b>" + df2.format(new Date())));
                                return null;
                            }
                        };

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                            return null;
                                        } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                            return null;
                                        }
                                        data.put("ftln", df.format(parent.calendar.getTime()));
                                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(parent.idMap.get("ftln"))).setText(Html.fromHtml("<b>Installation Timeline: </b>" + df2.format(parent.calendar.getTime())));
                                        return null;
                                    }
                                };
                                showDatePicker();
                                return null;
                            }
                        };
                        ((Main) getActivity()).showDialog(R.string.selecttime, R.string.app27femtoTimekine, R.string.selecttime, R.string.now);

                    }
                });

                // Labels and ids pair by index, seven of each. Several labels contain a comma,
                // such as Post, EcNo-Pre, and each is still a single label.
                final String[] photoLabels = new String[]{"RSRP Floor Plan- Pre", "Post, EcNo-Pre", "Post,DL Throughput-Pre", "Post, UL Throughput-Pre", "Post, Speed Test-Pre", "Post,Gnet-Pre", "Post, Customer Sign off"};
                final String[] photoLabelId = new String[]{"rsrpph", "pepph", "pdltpph", "pultph", "pstpph", "pgpph", "pcsoph"};
                // Each photo row's tag joins id and label with an underscore, for example
                // rsrpph_RSRP Floor Plan- Pre. Every row shares
                // parent.individualPhotoClickListener, which therefore receives a distinct tag per
                // row.
                for (int k = 0; k < photoLabels.length; k++) {
                    RelativeLayout row4 = addSelectRow(photoCon, photoLabelId[k], photoLabels[k], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                    row4.setTag(photoLabelId[k] + "_" + photoLabels[k]);
                    row4.setOnClickListener(parent.individualPhotoClickListener);
                }
            } else if (G.user.app27Role.equals("r700")) {
                // This role's section depends on type2. Repair tasks get repair fields and an
                // eight-photo list with Visit Date as their only date row; other tasks get the
                // same installation form as r695.
                addSelectRow(((LinearLayout) getViewById(R.id.ftmtext)), G.randomStr(5), "Inputs", "", true, null, null, R.drawable.dytype, null).setOnClickListener(hideUnhideListener);
                LinearLayout detCon = getCon(R.id.ftmtext);
                detCon.setVisibility(View.GONE);

                addSelectRow(((LinearLayout) getViewById(R.id.ftmphoto)), G.randomStr(5), "Photographs/Documents", "", true, null, null, R.drawable.dytype, null).setOnClickListener(hideUnhideListener);
                LinearLayout photoCon = getCon(R.id.ftmphoto);
                photoCon.setVisibility(View.GONE);

                if (data.has("type2") && data.getString("type2").equals("repair")) {
                    addSelectRow(detCon, "dsl", "DSL Availability", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            String val = G.onDialogListCBData;
                            data.put("dsl", val);
                            if (val.equals("Yes")) {
                                if (parent.idMap.containsKey("dslsp"))
                                    ((RelativeLayout) getViewById(parent.idMap.get("dslsp")).getParent()).setVisibility(View.VISIBLE);
                                if (parent.idMap.containsKey("dslid"))
                                    ((RelativeLayout) getViewById(parent.idMap.get("dslid")).getParent()).setVisibility(View.VISIBLE);
                            } else {
                                if (parent.idMap.containsKey("dslsp"))
                                    ((RelativeLayout) getViewById(parent.idMap.get("dslsp")).getParent()).setVisibility(View.GONE);
                                if (parent.idMap.containsKey("dslid"))
                                    ((RelativeLayout) getViewById(parent.idMap.get("dslid")).getParent()).setVisibility(View.GONE);
                            }
                            return null;
                        }
                    }, R.drawable.dytype, 1);
                    RelativeLayout row24 = addInputRow(detCon, "dslid", "DSL ID", "Tap to edit", true, null, R.drawable.dytype);
                    row24.setVisibility(View.GONE);
                    row24 = addSelectRow(detCon, "dslsp", "DSL Service Provider", "Tap to select", true, new JSONArray("[\"Airtel\",\"Jio\",\"Spectra\",\"ACT\",\"Sterlite\",\"BSNL\",\"MTNL\",\"Hathway\",\"TATA\",\"You\",\"Sify\",\"DEN\",\"Tikona\",\"Excitel\",\"Timbl\",\"Others\"]"), null, R.drawable.dytype, null);
                    row24.setVisibility(View.GONE);
                    final RelativeLayout vidtRow = addSelectRow(detCon, "vidt", "Visit Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                    addInputRow(detCon, "lln", "Landline Number", "Tap to edit", true, "phone11d", R.drawable.dytype);
                    addInputRow(detCon, "dslbw", "DSL Bandwidth", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "nfem", "No. of Femto Required", "Tap to edit", true, "numo-0-100", R.drawable.dytype);
                    addInputRow(detCon, "fmac", "Femto CPE MAC ID", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "fmodel", "Femto Equipment Model", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "fadd", "Femto Repaired Address", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "cpn", "Concern Person Name", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "cpm", "Concern Person Mobile Number", "Tap to edit", true, "phone10d", R.drawable.dytype);
                    addSelectRow(detCon, "fdd", "Engineer Remarks", "Tap to edit", true, new JSONArray("[\"Femto Fault Repaired\",\"Femto not available at Customer Location\",\"No Fault Found\",\"Mobility-backed support Require\",\"Lease Line Issue\",\"Additional Femto Require\"]"), null, R.drawable.dytype, null);
                    addInputRow(detCon, "rm", "Engineer Observations", "Tap to edit", true, null, R.drawable.dytype);

                    // Eight labels and eight ids, paired by index; here the first photo is
                    // Customer Certification.
                    final String[] photoLabels = new String[]{"Customer Certification", "RSRP Floor Plan- Pre", "RSRP Floor Plan-Post,EcNo-Pre", "EcNo-Post, DL Throughput-Pre", "DL Throughput-Post,UL Throughput-Pre", "UL Throughput-Post, Speed Test-Pre", "Speed Test-Post, Gnet-Pre", "Gnet-Post"};
                    final String[] photoLabelId = new String[]{"ccph", "rsrpph", "rsrpfpph", "epdltph", "pdltpph", "ultpph", "stpgph", "gpph"};
                    for (int k = 0; k < photoLabels.length; k++) {
                        RelativeLayout row4 = addSelectRow(photoCon, photoLabelId[k], photoLabels[k], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                        row4.setTag(photoLabelId[k] + "_" + photoLabels[k]);
                        row4.setOnClickListener(parent.individualPhotoClickListener);
                    }

                    vidtRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    data.put("vidt", df.format(new Date()));
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) getViewById(parent.idMap.get("vidt"))).setText(Html.fromHtml("<b>Visit Date: </b>" + df2.format(new Date())));
                                    return null;
                                }
                            };

                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    G.selDateCB = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                return null;
                                            } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                                return null;
                                            }
                                            data.put("vidt", df.format(parent.calendar.getTime()));
                                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                            ((TextView) getViewById(parent.idMap.get("vidt"))).setText(Html.fromHtml("<b>Visit Date: </b>" + df2.format(parent.calendar.getTime())));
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
                } else {

                    addSelectRow(detCon, "dsl", "DSL Availability", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            String val = G.onDialogListCBData;
                            data.put("dsl", val);
                            if (val.equals("Yes")) {
                                if (parent.idMap.containsKey("dslsp"))
                                    ((RelativeLayout) getViewById(parent.idMap.get("dslsp")).getParent()).setVisibility(View.VISIBLE);
                                if (parent.idMap.containsKey("dslid"))
                                    ((RelativeLayout) getViewById(parent.idMap.get("dslid")).getParent()).setVisibility(View.VISIBLE);
                            } else {
                                if (parent.idMap.containsKey("dslsp"))
                                    ((RelativeLayout) getViewById(parent.idMap.get("dslsp")).getParent()).setVisibility(View.GONE);
                                if (parent.idMap.containsKey("dslid"))
                                    ((RelativeLayout) getViewById(parent.idMap.get("dslid")).getParent()).setVisibility(View.GONE);
                            }
                            return null;
                        }
                    }, R.drawable.dytype, 1);
                    RelativeLayout row24 = addInputRow(detCon, "dslid", "DSL ID", "Tap to edit", true, null, R.drawable.dytype);
                    row24.setVisibility(View.GONE);
                    row24 = addSelectRow(detCon, "dslsp", "DSL Service Provider", "Tap to select", true, new JSONArray("[\"Airtel\",\"Jio\",\"Spectra\",\"ACT\",\"Sterlite\",\"BSNL\",\"MTNL\",\"Hathway\",\"TATA\",\"You\",\"Sify\",\"DEN\",\"Tikona\",\"Excitel\",\"Timbl\",\"Others\"]"), null, R.drawable.dytype, null);
                    row24.setVisibility(View.GONE);
                    final RelativeLayout vidtRow = addSelectRow(detCon, "vidt", "Visit Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                    addInputRow(detCon, "lln", "Landline Number", "Tap to edit", true, "phone11d", R.drawable.dytype);
                    addInputRow(detCon, "dslbw", "DSL Bandwidth", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "nfem", "No. of Femto Installed", "Tap to edit", true, "numo-0-100", R.drawable.dytype);
                    addInputRow(detCon, "area", "Area of the Premises", "Tap to edit", true, "numo-0-50000", R.drawable.dytype);
                    addInputRow(detCon, "fmac", "Femto CPE MAC ID", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "fmodel", "Femto Equipment Model", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "fadd", "Femto installation Address", "Tap to edit", true, null, R.drawable.dytype);
                    final RelativeLayout fdtRow = addSelectRow(detCon, "fdt", "Femto Installation Date", "Tap to edit", true, null, null, R.drawable.dytype, null);
                    addInputRow(detCon, "cpn", "Concern Person Name", "Tap to edit", true, null, R.drawable.dytype);
                    addInputRow(detCon, "cpm", "Concern Person Mobile Number", "Tap to edit", true, "phone10d", R.drawable.dytype);
                    addSelectRow(detCon, "fdd", "Installation Engineer Remarks", "", true, new JSONArray("[\"Femto Installed\",\"More Femto Require\",\"Material not Available\",\"Material Under Transit\",\"DSL not available\",\"Customer Support Issue\",\"TNL Engineer not available at Customer Address Route\"]"), null, R.drawable.dytype, null);
                    final RelativeLayout ftlnRow = addSelectRow(detCon, "ftln", "Installation Timeline", "Tap to select", true, null, null, R.drawable.dytype, null);
                    addInputRow(detCon, "rm", "Remarks", "Tap to edit", true, null, R.drawable.dytype);

                    vidtRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    data.put("vidt", df.format(new Date()));
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) getViewById(parent.idMap.get("vidt"))).setText(Html.fromHtml("<b>Visit Date: </b>" + df2.format(new Date())));
                                    return null;
                                }
                            };

                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    G.selDateCB = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                return null;
                                            } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                                return null;
                                            }
                                            data.put("vidt", df.format(parent.calendar.getTime()));
                                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                            ((TextView) getViewById(parent.idMap.get("vidt"))).setText(Html.fromHtml("<b>Visit Date: </b>" + df2.format(parent.calendar.getTime())));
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
                    fdtRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    data.put("fdt", df.format(new Date()));
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) getViewById(parent.idMap.get("fdt"))).setText(Html.fromHtml("<b>Femto Installation Date: </b>" + df2.format(new Date())));
                                    return null;
                                }
                            };

                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    G.selDateCB = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                return null;
                                            } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                                return null;
                                            }
                                            data.put("fdt", df.format(parent.calendar.getTime()));
                                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                            ((TextView) getViewById(parent.idMap.get("fdt"))).setText(Html.fromHtml("<b>Femto Installation Date: </b>" + df2.format(parent.calendar.getTime())));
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
                    ftlnRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    data.put("ftln", df.format(new Date()));
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) getViewById(parent.idMap.get("ftln"))).setText(Html.fromHtml("<b>Installation Timeline: </b>" + df2.format(new Date())));
                                    return null;
                                }
                            };

                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    G.selDateCB = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                return null;
                                            } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                                return null;
                                            }
                                            data.put("ftln", df.format(parent.calendar.getTime()));
                                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                            ((TextView) getViewById(parent.idMap.get("ftln"))).setText(Html.fromHtml("<b>Installation Timeline: </b>" + df2.format(parent.calendar.getTime())));
                                            return null;
                                        }
                                    };
                                    showDatePicker();
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.selecttime, R.string.app27femtoTimekine, R.string.selecttime, R.string.now);
                        }
                    });

                    final String[] photoLabels = new String[]{"RSRP Floor Plan- Pre", "Post, EcNo-Pre", "Post,DL Throughput-Pre", "Post, UL Throughput-Pre", "Post, Speed Test-Pre", "Post,Gnet-Pre", "Post, Customer Sign off"};
                    final String[] photoLabelId = new String[]{"rsrpph", "pepph", "pdltpph", "pultph", "pstpph", "pgpph", "pcsoph"};
                    for (int k = 0; k < photoLabels.length; k++) {
                        RelativeLayout row4 = addSelectRow(photoCon, photoLabelId[k], photoLabels[k], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                        row4.setTag(photoLabelId[k] + "_" + photoLabels[k]);
                        row4.setOnClickListener(parent.individualPhotoClickListener);
                    }
                }
            } else {
                // Roles without a dedicated form get the survey-style view: notes, coverage type,
                // a collapsible KPI summary and earlier remarks, P1 to P3 cell ids and, only when
                // the task has an appointment, the input form.
                LinearLayout visibleCon = (LinearLayout) getViewById(R.id.sCon);
                setViewVisibility(R.id.sCon, true, visibleCon);
                addSelectRow(visibleCon, "notes", "Notes", "", true, null, null, R.drawable.dbremarks, 0);
                addSelectRow(visibleCon, "ct", "Coverage Type", "", false, null, null, R.drawable.dbtype, 0);

                // The KPI header is hidden when data has no kpis; otherwise each tap flips the
                // visibility of the parent of the kpis view. The kpis row is created right after
                // this listener, before any tap can happen, so the idMap lookup inside the
                // listener finds it.
                final RelativeLayout kpiSumRow = addSelectRow(visibleCon, "kpistit", "KPI Summary", " ", true, null, null, R.drawable.dbtype, 0);
                if (!data.has("kpis")) kpiSumRow.setVisibility(View.GONE);
                else {
                    kpiSumRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RelativeLayout row24 = (RelativeLayout) getViewById(parent.idMap.get("kpis")).getParent();
                            row24.setVisibility(row24.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                }
                // Blank-titled row that holds kpis and starts hidden until the header above is
                // tapped.
                RelativeLayout row24 = addSelectRow(visibleCon, "kpis", "", " ", false, null, null, R.drawable.dbtype, 0);
                row24.setVisibility(View.GONE);

                // Earlier Remarks works the same way, with rl in place of kpis.
                RelativeLayout rlSum = addSelectRow(visibleCon, "rltit", "Earlier Remarks", "Tap to view/hide", true, null, null, R.drawable.dbremarks, 0);
                if (!data.has("rl")) rlSum.setVisibility(View.GONE);
                else {
                    rlSum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RelativeLayout row24 = (RelativeLayout) getViewById(parent.idMap.get("rl")).getParent();
                            row24.setVisibility(row24.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                }
                row24 = addSelectRow(visibleCon, "rl", "", "", false, null, null, R.drawable.dbremarks, 0);
                row24.setVisibility(View.GONE);

                addSelectRow(visibleCon, "p1cid", "P1 Cell ID", "", false, null, null, R.drawable.dblog, 0);
                addSelectRow(visibleCon, "p1sid", "P1 Site ID MO", "", false, null, null, R.drawable.dblog, 0);
                addSelectRow(visibleCon, "p1ll", "P1 Lat-Lng", "", false, null, null, R.drawable.dblog, 0);
                addSelectRow(visibleCon, "p2cid", "P2 Cell ID", "", false, null, null, R.drawable.dblog, 0);
                addSelectRow(visibleCon, "p2sid", "P2 Site ID MO", "", false, null, null, R.drawable.dblog, 0);
                addSelectRow(visibleCon, "p3cid", "P3 Cell ID", "", false, null, null, R.drawable.dblog, 0);
                addSelectRow(visibleCon, "p3sid", "P3 Site ID MO", "", false, null, null, R.drawable.dblog, 0);

                // The input form appears only once an appointment exists (data has apt). hz tasks
                // get the optimization fields, tasks without femto get the building survey fields,
                // and femto tasks get no inputs here.
                if (data.has("apt")) {
                    LinearLayout inputCon = (LinearLayout) getViewById(R.id.sConInpOthers);
                    inputCon.setVisibility(View.VISIBLE);
                    setViewVisibility(R.id.photocon, true, null);
                    if (data.has("hz")) {
                        // Optimization Date uses the date flow with the selecttimemsg text and the
                        // one-minute to fifteen-day window; the hz save refuses to go on while
                        // data has no odt.
                        addSelectRow(inputCon, "odt", "Optimization Date", "Tap to select date", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard();
                                G.onDialogNegativeCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        data.put("odt", df.format(new Date()));
                                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(parent.idMap.get("odt"))).setText(Html.fromHtml("<b>Optimization Date: </b>" + df2.format(new Date())));
                                        return null;
                                    }
                                };

                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        G.selDateCB = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                    return null;
                                                } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 15) {
                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                                    return null;
                                                }
                                                data.put("odt", df.format(parent.calendar.getTime()));
                                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                ((TextView) getViewById(parent.idMap.get("odt"))).setText(Html.fromHtml("<b>Optimization Date: </b>" + df2.format(parent.calendar.getTime())));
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
                        // The hz save checks sid, sec and ctype as mandatory and hrm as optional,
                        // in that order.
                        addInputRow(inputCon, "sid", "Site Id", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
                        addInputRow(inputCon, "sec", "Serving Sectors", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
                        addSelectRow(inputCon, "ctype", "Type Of Changes", "Tap to select", true, new JSONArray("[\"Orientation\",\"Tilt\"]"), null, R.drawable.dytype, 2);
                        addInputRow(inputCon, "hrm", "Remarks", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
                    } else if (!data.has("femto")) {
                        addInputRow(inputCon, "voc", "Customer VOC", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
                        addInputRow(inputCon, "rm", "Remarks", "Tap to edit", true, "str2-2000", R.drawable.dyremarks);
                        addInputRow(inputCon, "frm", "Recommendation", "Tap to edit", true, "str2-2000", R.drawable.dyremarks);
                        addSelectRow(inputCon, "dsl", "DSL Connection?", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                        // Building class callback: stores the entry of opts under bclass at
                        // position parent.cind, and shows Specify other only for index 4, which is
                        // Other among the five options given here (Residential is 0). Errors are
                        // swallowed, leaving data and visibility as they were.
                        addSelectRow(inputCon, "bclass", "Building class", "Tap to select", true, new JSONArray("[\"Residential\",\"Corporate\",\"Small Office\",\"RWA\",\"Other\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                try {
                                    data.put("bclass", opts.get("bclass").getString(parent.cind));
                                    ((RelativeLayout) getViewById(parent.idMap.get("bclassother")).getParent()).setVisibility(parent.cind == 4 ? View.VISIBLE : View.GONE);
                                } catch (Exception ex) {
                                }
                                return null;
                            }
                        }, R.drawable.dytype, 1);
                        addInputRow(inputCon, "bclassother", "Specify other", "Tap to edit", true, "str2-200", R.drawable.dytype);
                        addSelectRow(inputCon, "btype", "Building Type", "Tap to select", true, new JSONArray("[\"Multi floor\",\"Single floor\",\"Campus\",\"Basement\"]"), null, R.drawable.dytype, 1);
                        addSelectRow(inputCon, "bheight", "Building Height", "Tap to select", true, new JSONArray("[\"> 6\",\"3-5\",\"1-3\",\"Basement\"]"), null, R.drawable.dyquestion, 1);
                        addInputRow(inputCon, "barea", "Area", "Specify with units", true, "int1-99999", R.drawable.dyquestion);
                        addSelectRow(inputCon, "baream", "Units", "Tap to select", true, new JSONArray("[\"Square meters\",\"Square yards\",\"Square Kilometres\"]"), null, R.drawable.dytype, 1);
                        // Enterprise tasks (data has ent) add coverage and existing-installation
                        // questions. The exsol callback stores Yes for index 0 and No otherwise,
                        // and shows the hidden Details row only for Yes.
                        if (data.has("ent")) {
                            addInputRow(inputCon, "areacovered", "Area to be covered", "Specify with units", true, "str2-200", R.drawable.dyquestion);
                            addInputRow(inputCon, "floorscovered", "Floors to be covered", "Tap to edit", true, "num0-500", R.drawable.dyquestion);
                            addSelectRow(inputCon, "exsol", "Any IBS/Small Cell/Atom Cell/Repeater Installed", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    try {
                                        data.put("exsol", parent.cind == 0 ? "Yes" : "No");
                                        ((RelativeLayout) getViewById(parent.idMap.get("exsoldet")).getParent()).setVisibility(parent.cind == 0 ? View.VISIBLE : View.GONE);
                                    } catch (Exception ex) {
                                    }
                                    return null;
                                }
                            }, R.drawable.dycom, 1);
                            row24 = addInputRow(inputCon, "exsoldet", "Details", "Tap to edit", true, "str3-300", R.drawable.dyremarks);
                            row24.setVisibility(View.GONE);
                        }
                        // cnother and cnmobother are optional on their own, but the save asks for
                        // the mobile once syncRequest's cnother is longer than one character.
                        addInputRow(inputCon, "cnother", "Person met", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
                        addInputRow(inputCon, "cnmobother", "Person met mobile", "Tap to edit", true, "phone", R.drawable.dyphone);
                        addSelectRow(inputCon, "sdf", "Survey done for", "Tap to select", true, new JSONArray("[\"Outdoor & Indoor\",\"Outdoor only\",\"Indoor only\"]"), null, R.drawable.dyquestion, 1);
                    }
                }
            }

            // Post-installation continue button, with two phases. Before a run starts, it asks for
            // a location, records postlat and postlng, and starts the SDK for 2G Passive Indoor.
            // Once isSurveyStarted is true, each tap runs the current step after checking that the
            // phone's network class matches Main.leapNet.
            getViewById(R.id.btncontinuepost).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSurveyStarted) {
                        String netClass = G.getNetworkClass(getActivity());
                        // When the network class differs from leapNet, the dialog offers system
                        // settings, opened with startActivityForResult and request code 0, or
                        // skip. Skip calls nextLeapStep(null), which advances without storing a
                        // result for this step.
                        if (!netClass.equals(((Main) getActivity()).leapNet)) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        getActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                    } catch (Exception ex) {
                                    }
                                    return null;
                                }
                            };
                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    nextLeapStep(null);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.error, "Please go to your mobile settings and change network type to " + ((Main) getActivity()).leapNet + " and tap on continue", R.string.settings, R.string.skip);
                        } else {
                            // A false return from startLeapTest shows leaperror and leaves the
                            // step unchanged. For Indoor steps the continue button is swapped for
                            // Stop, which calls Main.stopPassiveTest; outdoor steps keep the
                            // continue button visible.
                            if (!((Main) getActivity()).startLeapTest())
                                ((Main) getActivity()).showDialog(R.string.error, R.string.leaperror, R.string.close, null);
                            else if (((Main) getActivity()).leapLoc.equals("Indoor")) {
                                setViewVisibility(R.id.btncontinuepostcon, false, null);
                                setViewVisibility(R.id.btnstoppostcon, true, null);
                            }
                        }
                    } else {
                        // Replaces whatever G.onLocationFound held, including the directions
                        // callable left by the map setup.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Returns unless this screen is still waiting, so a fix that
                                // arrives after the wait has ended is ignored. The flag is cleared
                                // before any other work, so only one fix per request is used.
                                if (!isWaitingLocation) return null;
                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;
                                // Accuracy above 100 is treated as too coarse: the GPS settings
                                // prompt is shown and nothing is stored, so the user has to tap
                                // again.
                                if (G.currentLocation.getAccuracy() > 100f) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                } else {
                                    data.put("postlat", G.currentLocation.getLatitude());
                                    data.put("postlng", G.currentLocation.getLongitude());
                                    // The combined text is built with getString on the doubles
                                    // just stored, giving latitude and longitude joined by a comma
                                    // with no space.
                                    data.put("postlatlng", data.getString("postlat") + "," + data.getString("postlng"));
                                    // A new surveyResults for each fix drops results from any
                                    // earlier run on this screen.
                                    surveyResults = new JSONObject();
                                    surveyResults.put("postlat", G.currentLocation.getLatitude());
                                    surveyResults.put("postlng", G.currentLocation.getLongitude());
                                    surveyResults.put("postlatlng", data.getString("postlat") + "," + data.getString("postlng"));
                                    setupSelectText(R.id.postlatlng, null, "postlatlng", "Location", "", true, null, null);
                                    setViewVisibility(R.id.postlatlngcon, true, null);
                                    ((Button) getViewById(R.id.btncontinuepost)).setText("Start 2G Passive Indoor");
                                    ((Main) getActivity()).setLeap("Passive", "2G", "Indoor");
                                    // initLeapSDK runs later on the handler, and its return value
                                    // becomes isSurveyStarted. If it fails or throws, the flag
                                    // stays false and the next tap asks for a location again
                                    // instead of running a step.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                isSurveyStarted = ((Main) getActivity()).initLeapSDK();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                }
                                return null;
                            }
                        };

                        // No fix: close the wait dialog and show GPS settings, guarded by the same
                        // flag as the success path.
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

                        // The flag is raised before getLocation so that a callback firing straight
                        // away is not dropped by the guard.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    }
                }
            });
            // Survey continue button. It has the same two phases as the post button, but records
            // slat and slng, starts at 2G Passive Outdoor, and swaps btncontinuesurveycon with
            // btnstopsurveycon.
            getViewById(R.id.btncontinuesurvey).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSurveyStarted) {
                        String netClass = G.getNetworkClass(getActivity());
                        if (!netClass.equals(((Main) getActivity()).leapNet)) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        getActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                    } catch (Exception ex) {
                                    }
                                    return null;
                                }
                            };
                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    nextLeapStep(null);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.error, "Please go to your mobile settings and change network type to " + ((Main) getActivity()).leapNet + " and tap on continue", R.string.settings, R.string.skip);
                        } else {
                            if (!((Main) getActivity()).startLeapTest())
                                ((Main) getActivity()).showDialog(R.string.error, R.string.leaperror, R.string.close, null);
                            else if (((Main) getActivity()).leapLoc.equals("Indoor")) {
                                setViewVisibility(R.id.btncontinuesurveycon, false, null);
                                setViewVisibility(R.id.btnstopsurveycon, true, null);
                            }
                        }
                    } else {
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (!isWaitingLocation) return null;
                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;
                                if (G.currentLocation.getAccuracy() > 100f) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                } else {
                                    data.put("slat", G.currentLocation.getLatitude());
                                    data.put("slng", G.currentLocation.getLongitude());
                                    data.put("slatlng", data.getString("slat") + "," + data.getString("slng"));
                                    surveyResults = new JSONObject();
                                    surveyResults.put("slat", G.currentLocation.getLatitude());
                                    surveyResults.put("slng", G.currentLocation.getLongitude());
                                    surveyResults.put("slatlng", data.getString("slat") + "," + data.getString("slng"));
                                    setupSelectText(R.id.slatlng, null, "slatlng", "Location", "", true, null, null);
                                    setViewVisibility(R.id.slatlngcon, true, null);
                                    ((Button) getViewById(R.id.btncontinuesurvey)).setText("Start 2G Passive Outdoor");
                                    ((Main) getActivity()).setLeap("Passive", "2G", "Outdoor");
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            isSurveyStarted = ((Main) getActivity()).initLeapSDK();
                                        }
                                    });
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
            });

            // Stop acts only while Main reports a test running whose location is Indoor; outdoor
            // steps never show a stop button.
            getViewById(R.id.btnstopsurvey).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Main) getActivity()).isLeapTesting && ((Main) getActivity()).leapLoc.equals("Indoor"))
                        ((Main) getActivity()).stopPassiveTest();
                }
            });

            getViewById(R.id.btnstoppost).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Main) getActivity()).isLeapTesting && ((Main) getActivity()).leapLoc.equals("Indoor"))
                        ((Main) getActivity()).stopPassiveTest();
                }
            });

            // The appointment row's sixth argument is false only for telemedia tasks.
            setupSelectText(R.id.apt, null, "apt", "Appointment", "Tap to select", !(data.has("type") && data.getString("type").equals("telemedia")), null, null);
            // Setting the appointment uses the date flow with a seven-day limit. Both Now and a
            // picked date set aptChanged and hide the input sections and both continue buttons.
            getViewById(R.id.apthold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            data.put("apt", df.format(new Date()));
                            data.put("aptChanged", true);
                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView) getViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + df2.format(new Date())));
                            setViewVisibility(R.id.sConInp, false, null);
                            setViewVisibility(R.id.btncontinuesurveycon, false, null);
                            setViewVisibility(R.id.btncontinuepostcon, false, null);
                            setViewVisibility(R.id.sConInpOthers, false, null);
                            setViewVisibility(R.id.insCon, false, null);
                            setViewVisibility(R.id.postCon, false, null);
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
                                    // The window is one minute to seven days ahead;
                                    // 1000*60*60*24*7 is 604,800,000 ms. A pick at now+8 days
                                    // shows invaliddate7msg and changes nothing.
                                    if (parent.calendar.getTime().getTime() < (new Date()).getTime() + 1 * 60 * 1000) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    } else if (parent.calendar.getTime().getTime() > (new Date()).getTime() + 1000 * 60 * 60 * 24 * 7) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                        return null;
                                    }
                                    data.put("apt", df.format(parent.calendar.getTime()));
                                    data.put("aptChanged", true);
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) getViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + df2.format(parent.calendar.getTime())));
                                    setViewVisibility(R.id.sConInp, false, null);
                                    setViewVisibility(R.id.btncontinuesurveycon, false, null);
                                    setViewVisibility(R.id.btncontinuepostcon, false, null);
                                    setViewVisibility(R.id.sConInpOthers, false, null);
                                    setViewVisibility(R.id.insCon, false, null);
                                    setViewVisibility(R.id.postCon, false, null);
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
            getViewById(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });
            getViewById(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });

            // Cancel shows the reasons list. The chosen index is looked up in the same
            // cancelReasons array that was passed to the dialog as text, so the list and the index
            // agree. Others opens a text prompt and sends Others - followed by the typed text,
            // while any other choice goes straight to cancelTask.
            getViewById(R.id.btncancel1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                try {
                                    ((Main) getActivity()).dismissDialog();
                                    String val = opts.get("cancelReasons").getString(G.onDialogListCBIndex);
                                    if (val.equals("Others")) {
                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try {
                                                    String reason = G.onDialogPositiveCBData;
                                                    // With no text (null) no cancel is sent.
                                                    if (reason == null) return null;
                                                    reason = "Others - " + reason;
                                                    cancelTask(reason);
                                                } catch (Exception ex) {
                                                }
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showInputDialog(R.string.reason, R.string.a9cancelreason, R.string.save, R.string.close, R.string.reason, null, null);
                                    } else cancelTask(val);
                                } catch (Exception e) {
                                }
                                return null;
                            }
                        };
                        ((Main) getActivity()).showListDialog(R.string.cancelreason, null, R.string.close, opts.get("cancelReasons").toString(), null);
                    } catch (Exception ex) {
                    }
                }
            });
            // Save fills the common keys into syncRequest, then either saves only the appointment
            // or validates and collects the fields for the task's type. Every path that passes
            // validation ends by waiting for a location, and any exception shows saverrmsg.
            getViewById(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        hideKeyboard();
                        // app, taskId, dt, id and type are written on every tap, overwriting
                        // values from an earlier attempt.
                        syncRequest.put("app", "app27");
                        syncRequest.put("taskId", data.getString("id"));
                        syncRequest.put("dt", df.format(new Date()));
                        syncRequest.put("id", G.user.id);
                        syncRequest.put("type", data.getString("type"));
                        // An appointment change ends the save early. apt is sent under
                        // saveApp27Apt, aptChanged is removed so that the next save goes through
                        // validation, and data with its new vdt is passed to G.dbh.insertTasks as
                        // a one-element array.
                        if (data.has("aptChanged")) {
                            syncRequest.put("apt", data.getString("apt"));
                            G.saveSyncData("saveApp27Apt", syncRequest);
                            data.remove("aptChanged");
                            // vdt is apt plus 8 hours for survey tasks and 24 hours otherwise;
                            // 3600*8*1000 is 28,800,000 ms. An apt of 10:00:00 AM gives 06:00:00
                            // PM the same day for a survey, and 10:00:00 AM the next day for other
                            // types. apt must be in df's pattern, or parse throws into the
                            // save-error dialog.
                            data.put("vdt", df.format(new Date(df.parse(data.getString("apt")).getTime() + 3600 * (syncRequest.getString("type").equals("survey") ? 8 : 24) * 1000)));
                            JSONArray recs = new JSONArray();
                            recs.put(data);
                            G.dbh.insertTasks(recs);
                            ((Main) getActivity()).resetPager();
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            return;
                        } else if (data.getString("type").equals("survey")) {
                            if (data.has("hz")) {
                                // Fields and flags pair by index. A field without an idMap entry
                                // is skipped; otherwise a failed getValue stops the save.
                                String flds[] = new String[]{"sid", "sec", "ctype", "hrm"};
                                boolean mand[] = new boolean[]{true, true, true, false};
                                for (int i = 0; i < flds.length; i++)
                                    if (parent.idMap.containsKey(flds[i])) {
                                        if (!getValue(parent.idMap.get(flds[i]), mand[i], mand[i])) return;
                                    }

                                // odt lives in data rather than in an input row, so it is checked
                                // directly.
                                if (!data.has("odt")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Invalid optimization date", R.string.close, null);
                                    return;
                                }
                                syncRequest.put("odt", data.getString("odt"));
                                if (data.has("gid")) syncRequest.put("gridId", data.getString("gid"));
                                if (data.has("hz")) syncRequest.put("hz", data.getString("hz"));
                            } else {
                                // Seventeen fields with seventeen flags, paired by index. Fields
                                // not built for this task, such as areacovered without ent, have
                                // no idMap entry and are skipped.
                                String flds[] = new String[]{"voc", "rm", "frm", "dsl", "bclass", "bclassother", "btype", "bheight", "barea", "baream", "cnother", "cnmobother", "sdf", "areacovered", "floorscovered", "exsol", "exsoldet"};
                                boolean mand[] = new boolean[]{true, true, false, true, true, false, true, true, true, true, false, false, true, true, true, true, false};
                                for (int i = 0; i < flds.length; i++)
                                    if (parent.idMap.containsKey(flds[i]))
                                        if (!getValue(parent.idMap.get(flds[i]), mand[i], mand[i])) return;
                                // These cross-field rules read syncRequest, so they see what the
                                // loop above left there: exsoldet is required when exsol is Yes,
                                // bclassother when bclass is Other, and cnmobother when cnother
                                // has more than one character. getString throws if bclass never
                                // reached syncRequest, which ends in the save-error dialog.
                                if (syncRequest.has("exsol") && syncRequest.getString("exsol").equals("Yes") && !getValue(parent.idMap.get("exsoldet"), true, true))
                                    return;
                                if (syncRequest.getString("bclass").equals("Other") && !getValue(parent.idMap.get("bclassother"), true, true))
                                    return;
                                if (syncRequest.has("cnother") && syncRequest.getString("cnother").length() > 1 && !getValue(parent.idMap.get("cnmobother"), true, true))
                                    return;

                                // Measurement results are attached only after onLeapTestComplete
                                // has put survey into data; a save before that sends none.
                                if (data.has("survey")) {
                                    syncRequest.put("survey", data.getJSONObject("survey"));
                                    syncRequest.put("surveySum", data.getString("surveySum"));
                                }
                                syncRequest.put("manufacturer", Build.MANUFACTURER);
                                syncRequest.put("model", Build.MODEL);
                                try {
                                    // IMEI and IMSI are added only when READ_PHONE_STATE is
                                    // granted; a failure reading them is ignored and the save goes
                                    // on without them.
                                    if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                        TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                        syncRequest.put("imei", tMgr.getDeviceId());
                                        syncRequest.put("imsi", tMgr.getSubscriberId());
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        } else if (data.getString("type").equals("repeater")) {
                            // Repeater save: rdt and vidt stop the save only when their row exists
                            // (idMap has the key) and data has no value, and the message names the
                            // field from err at the same index.
                            String flds[] = new String[]{"rdt", "vidt"};
                            String err[] = new String[]{"Engineer Observation", "Visit Date"};
                            for (int i = 0; i < flds.length; i++) {
                                if (!data.has(flds[i]) && parent.idMap.containsKey(flds[i])) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please enter the value for " + err[i] + ". This is a mandatory field.", R.string.close, null);
                                    return;
                                } else if (data.has(flds[i]))
                                    syncRequest.put(flds[i], data.getString(flds[i]));
                            }
                            // Copies whichever repeater values exist in data. rtype goes through
                            // getJSONArray, so a value that is not an array throws into the
                            // save-error dialog.
                            if (data.has("rdt")) syncRequest.put("rdt", data.getString("rdt"));
                            if (data.has("vidt")) syncRequest.put("vidt", data.getString("vidt"));
                            if (data.has("mdidt")) syncRequest.put("mdidt", data.getString("mdidt"));
                            if (data.has("mdldt")) syncRequest.put("mdldt", data.getString("mdldt"));
                            if (data.has("rtype")) syncRequest.put("rtype", data.getJSONArray("rtype"));
                            if (data.has("rsno")) syncRequest.put("rsno", data.getString("rsno"));
                            if (data.has("rm")) syncRequest.put("rm", data.getString("rm"));
                        } else if (data.getString("type").equals("femto")) {
                            // Ten femto fields with ten flags. A failed optional field is ignored;
                            // a failed mandatory one (dsl, cpn, cpm or fdd) stops the save.
                            String flds[] = new String[]{"dsl", "nfem", "area", "fmac", "fmodel", "fadd", "cpn", "cpm", "fdd", "rm"};
                            boolean mand[] = new boolean[]{true, false, false, false, false, false, true, true, true, false};

                            for (int i = 0; i < flds.length; i++)
                                if (parent.idMap.containsKey(flds[i])) {
                                    boolean valid = getValue(parent.idMap.get(flds[i]), mand[i], mand[i]);
                                    if (mand[i] && !valid) return;
                                }
                            // When dsl is Yes, in any letter case, data must hold dslid and dslsp,
                            // otherwise a missing-input dialog names the field.
                            if (data.has("dsl") && data.getString("dsl").equalsIgnoreCase("Yes")) {
                                if (!data.has("dslid")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please input DSL ID value. This is a mandatory field.", R.string.close, null);
                                    return;
                                }
                                if (!data.has("dslsp")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please input DSL Service Provider value. This is a mandatory field.", R.string.close, null);
                                    return;
                                }
                            }
                            // ftln and vidt are mandatory for femto tasks; fdt is copied only when
                            // present.
                            if (!data.has("ftln")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please input Installation Timeline value. This is a mandatory field.", R.string.close, null);
                                return;
                            }
                            syncRequest.put("ftln", data.getString("ftln"));
                            if (data.has("fdt")) syncRequest.put("fdt", data.getString("fdt"));
                            if (!data.has("vidt")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please input Visit Date value. This is a mandatory field.", R.string.close, null);
                                return;
                            }
                            syncRequest.put("vidt", data.getString("vidt"));

                            // Copies every listed key present in data last, so data's value
                            // replaces any value already in syncRequest under the same key.
                            flds = new String[]{"dsl", "dslsp", "dslid", "vidt", "lln", "dslbw", "nfem", "area", "fmac", "fmodel", "fadd", "fdt", "cpn", "cpm", "fdd", "ftln", "rm"};
                            for (int i = 0; i < flds.length; i++)
                                if (data.has(flds[i])) syncRequest.put(flds[i], data.getString(flds[i]));
                        } else if (data.getString("type").equals("telemedia")) {
                            // Telemedia save uses the femto checks, but ftln and fdt are required
                            // only when type2 is absent or not repair, matching the repair form,
                            // which builds neither row.
                            String flds[] = new String[]{"dsl", "nfem", "area", "fmac", "fmodel", "fadd", "cpn", "cpm", "fdd", "rm"};
                            boolean mand[] = new boolean[]{true, false, false, false, false, false, true, true, true, false};

                            for (int i = 0; i < flds.length; i++)
                                if (parent.idMap.containsKey(flds[i])) {
                                    boolean valid = getValue(parent.idMap.get(flds[i]), mand[i], mand[i]);
                                    if (mand[i] && !valid) return;
                                }
                            if (data.has("dsl") && data.getString("dsl").equalsIgnoreCase("Yes")) {
                                if (!data.has("dslid")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please input DSL ID value. This is a mandatory field.", R.string.close, null);
                                    return;
                                }
                                if (!data.has("dslsp")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please input DSL Service Provider value. This is a mandatory field.", R.string.close, null);
                                    return;
                                }
                            }
                            if (!data.has("vidt")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please input Visit Date value. This is a mandatory field.", R.string.close, null);
                                return;
                            }
                            syncRequest.put("vidt", data.getString("vidt"));

                            if (!data.has("type2") || !data.getString("type2").equals("repair")) {
                                if (!data.has("ftln")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please input Installation Timeline value. This is a mandatory field.", R.string.close, null);
                                    return;
                                }
                                if (!data.has("fdt")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please input Femto Installation Date value. This is a mandatory field.", R.string.close, null);
                                    return;
                                }
                                syncRequest.put("ftln", data.getString("ftln"));
                                syncRequest.put("fdt", data.getString("fdt"));
                            }
                            flds = new String[]{"dsl", "dslid", "dslsp", "lln", "dslbw", "nfem", "area", "fmac", "fmodel", "fadd", "fdt", "cpn", "cpm", "fdd", "ftln", "rm"};
                            for (int i = 0; i < flds.length; i++)
                                if (data.has(flds[i])) syncRequest.put(flds[i], data.getString(flds[i]));
                        } else {
                            // Any other type checks the installation fields. It attaches
                            // postInstall and its summary once a post-installation run has
                            // finished and put them into data.
                            String flds[] = new String[]{"aid", "dsl2", "il", "rarea", "rm2", "locid", "serial", "power", "make", "band"};
                            boolean mand[] = new boolean[]{false, true, true, true, true, true, true, true, true, true};

                            for (int i = 0; i < flds.length; i++)
                                if (parent.idMap.containsKey(flds[i])) {
                                    boolean valid = getValue(parent.idMap.get(flds[i]), mand[i], mand[i]);
                                    if (mand[i] && !valid) return;
                                }
                            if (data.has("postInstall")) {
                                syncRequest.put("postInstall", data.getJSONObject("postInstall"));
                                syncRequest.put("postInstallSum", data.getString("postInstallSum"));
                            }
                        }

                        // On a fix, lat, lng and acc are stored with no accuracy limit, unlike the
                        // continue buttons. Duplicate callbacks are dropped by the flag check
                        // inside saveData.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                syncRequest.put("lat", G.currentLocation.getLatitude());
                                syncRequest.put("lng", G.currentLocation.getLongitude());
                                syncRequest.put("acc", G.currentLocation.getAccuracy());
                                saveData();
                                return null;
                            }
                        };

                        // No fix: a reason of GPS shows the settings prompt and does not save. Any
                        // other reason saves, with the last known location when there is one.
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                } else if (G.currentLocation != null) {
                                    syncRequest.put("lat", G.currentLocation.getLatitude());
                                    syncRequest.put("lng", G.currentLocation.getLongitude());
                                    syncRequest.put("acc", G.currentLocation.getAccuracy());
                                }
                                saveData();
                                return null;
                            }
                        };

                        // Validation has passed when this line is reached. The flag is raised
                        // before getLocation so that saveData accepts the first callback.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    } catch (Exception ex) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    }
                }
            });
            // The gallery callback is set up before the title row gets the listener that opens the
            // gallery.
            initGalleryCB();
            getViewById(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    openGallery("image");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Final step of a save. It saves strip photos first and stops with saverrmsg if that fails,
     * then each labelled photo, then hands syncRequest to G.saveSyncData as saveAppTask, disables
     * the task for final outcomes, resets the pager and confirms. Exceptions are swallowed, so a
     * failure after the sync call shows no message.
     */
    private void saveData() {
        try {
            // Clearing the flag first makes a second location callback return here without saving
            // again.
            if (!isWaitingLocation) return;
            isWaitingLocation = false;
            if (parent.photos.size() > 0) {
                if (!savePhotos()) {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    return;
                }
            }
            // the labelled photos (taken through the host's individualPhotoClickListener) follow the strip's
            int photoNo = parent.photos.size();
            // ++photoNo numbers labelled photos from size+1: with three strip photos, the first
            // key gets 4 and the next 5.
            for (String photoKey : parent.photoHash.keySet())
                parent.saveIndividualPhotos(photoKey, ++photoNo);
            G.saveSyncData("saveAppTask", syncRequest);

            // disableTask is called with data's id as a long only for the outcomes listed below;
            // otherwise it is not called.
            if (data.getString("type").equals("telemedia") || data.getString("type").equals("femto")) {
                // Telemedia and femto tasks are disabled only for these seven fdd outcomes. Any
                // other fdd, or none, skips the call.
                if (syncRequest.has("fdd") && (syncRequest.getString("fdd").equals("Femto Installed") || syncRequest.getString("fdd").equals("More Femto Require") || syncRequest.getString("fdd").equals("No Fault Found") || syncRequest.getString("fdd").equals("Femto Fault Repaired") || syncRequest.getString("fdd").equals("Femto not available at Customer Location") || syncRequest.getString("fdd").equals("Mobility-backed support Require") || syncRequest.getString("fdd").equals("DSL not available")))
                    G.dbh.disableTask(data.getLong("id"));
            } else if (data.getString("type").equals("repeater")) {
                // Repeater tasks are disabled only when rdt is Repeater Installed. Survey tasks
                // are always disabled, and any other type once data has postInstall.
                if (syncRequest.has("rdt") && syncRequest.getString("rdt").equals("Repeater Installed"))
                    G.dbh.disableTask(data.getLong("id"));
            } else if (data.getString("type").equals("survey") || data.has("postInstall"))
                G.dbh.disableTask(data.getLong("id"));

            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a separate request whose local data shadows the field, hence this.data for task
     * values. It hands the request and a callback to NetworkHandler.execute and then shows the
     * wait dialog, which onComplete dismisses first.
     */
    private void cancelTask(final String reason) {
        try {
            JSONObject data = new JSONObject();
            data.put("reason", reason);
            data.put("taskId", this.data.getString("id"));
            data.put("id", G.user.id);
            data.put("type", this.data.getString("type"));
            data.put("fun", "cancelApp27Task");
            new NetworkHandler().execute(data, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    ((Main) getActivity()).dismissDialog();
                    // A null result is treated as no connection and fail as a rejected request.
                    // Any other result deletes the task from G.dbh by id and resets the pager,
                    // with errors ignored.
                    if (result == null)
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    else if (result.equals("fail"))
                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    else {
                        try {
                            G.dbh.deleteTask(Details27.this.data.getLong("id"));
                            ((Main) getActivity()).resetPager();
                        } catch (Exception ex) {
                        }
                    }
                }
            });
            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Advances the measurement sequence after a step ends (leapResult not null) or is skipped
     * (null). For each location the order is 2G, 3G, 4G, each Passive then Active. After 4G Active
     * Outdoor it moves to 2G Indoor, and after 4G Active Indoor it finishes through
     * onLeapTestComplete, so a survey runs 12 steps and an indoor-only post-installation run 6.
     */
    public void nextLeapStep(final JSONObject leapResult) {
        // Set on every call, before the step is posted.
        parent.isDataInput = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String dataType = data.getString("type");
                    String net = ((Main) getActivity()).leapNet;
                    String mode = ((Main) getActivity()).leapMode;
                    String loc = ((Main) getActivity()).leapLoc;

                    // The stored value is Main's leapResults under a key such as 3G_Active_Indoor;
                    // the argument only decides whether anything is stored.
                    if (leapResult != null)
                        surveyResults.put(net + "_" + mode + "_" + loc, ((Main) getActivity()).leapResults);

                    // Checked first, so the last step ends the run instead of wrapping around to
                    // Indoor again.
                    if (net.equals("4G") && mode.equals("Active") && loc.equals("Indoor")) {
                        onLeapTestComplete();
                        return;
                    } else if (mode.equals("Passive")) {
                        ((Main) getActivity()).leapMode = "Active";
                    } else {
                        // After an Active step at 4G, the location becomes Indoor and the network
                        // restarts at 2G. Below 4G, the network steps up (2G to 3G, otherwise 4G)
                        // and the mode returns to Passive; for example, 2G Active Outdoor becomes
                        // 3G Passive Outdoor.
                        if (net.equals("4G")) {
                            ((Main) getActivity()).leapLoc = "Indoor";
                            ((Main) getActivity()).leapNet = "2G";
                            ((Main) getActivity()).leapMode = dataType.equals("survey") ? "Passive" : "Active";
                        } else {
                            ((Main) getActivity()).leapNet = net.equals("2G") ? "3G" : "4G";
                            ((Main) getActivity()).leapMode = "Passive";
                        }
                    }
                    // The label names the next step, such as Start 3G Passive Outdoor, on the
                    // continue button for this task type.
                    Button btn = (Button) getViewById(data.getString("type").equals("survey") ? R.id.btncontinuesurvey : R.id.btncontinuepost);
                    btn.setText("Start " + ((Main) getActivity()).leapNet + " " + ((Main) getActivity()).leapMode + " " + ((Main) getActivity()).leapLoc);
                    // loc is the finished step's location. After an Indoor step the Stop buttons
                    // are hidden and the continue button is shown again; outdoor steps never hid
                    // it.
                    if (loc.equals("Indoor")) {
                        setViewVisibility(R.id.btnstopsurveycon, false, null);
                        setViewVisibility(R.id.btnstoppostcon, false, null);
                        if (data.getString("type").equals("survey"))
                            setViewVisibility(R.id.btncontinuesurveycon, true, null);
                        else
                            setViewVisibility(R.id.btncontinuepostcon, true, null);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Restores the idle buttons on the handler after a measurement error: stop buttons hidden and
     * only the continue button for this task type shown. This method does not change the current
     * step.
     */
    public void onLeapError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.leaperror, R.string.close, null);
                    setViewVisibility(R.id.btnstopsurveycon, false, null);
                    setViewVisibility(R.id.btnstoppostcon, false, null);
                    setViewVisibility(R.id.btncontinuesurveycon, data.getString("type").equals("survey"), null);
                    setViewVisibility(R.id.btncontinuepostcon, !data.getString("type").equals("survey"), null);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Runs when the last step has been handled. It summarises every expected key (twelve for a
     * survey, six indoor ones otherwise), hides all four button containers, adds device details to
     * surveyResults, and stores results and summary in data. isSurveyStarted is reset, so a later
     * continue tap starts over with a new location fix.
     */
    public void onLeapTestComplete() {
        try {
            String[] testData;
            if (data.getString("type").equals("survey"))
                testData = new String[]{"2G_Passive_Outdoor", "3G_Passive_Outdoor", "4G_Passive_Outdoor", "2G_Active_Outdoor", "3G_Active_Outdoor", "4G_Active_Outdoor", "2G_Passive_Indoor", "3G_Passive_Indoor", "4G_Passive_Indoor", "2G_Active_Indoor", "3G_Active_Indoor", "4G_Active_Indoor"};
            else
                testData = new String[]{"2G_Passive_Indoor", "3G_Passive_Indoor", "4G_Passive_Indoor", "2G_Active_Indoor", "3G_Active_Indoor", "4G_Active_Indoor"};
            // The summary is HTML. Each key becomes a bold heading with underscores turned into
            // spaces, such as 2G Passive Outdoor, followed by that test's lines; a test with no
            // results gets an empty object, so each of its fields prints as -.
            String sum = "";
            for (String key : testData) {
                sum += "<br><br><b>" + key.replaceAll("_", " ") + ":</b>";
                sum += getLeapSummary(surveyResults.has(key) ? surveyResults.getJSONObject(key) : new JSONObject(), key);
            }

            setViewVisibility(R.id.btnstopsurveycon, false, null);
            setViewVisibility(R.id.btnstoppostcon, false, null);
            setViewVisibility(R.id.btncontinuesurveycon, false, null);
            setViewVisibility(R.id.btncontinuepostcon, false, null);

            // Device details are added to surveyResults itself, so they are saved inside survey or
            // postInstall.
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                surveyResults.put("imei", tMgr.getDeviceId());
                surveyResults.put("imsi", tMgr.getSubscriberId());
            }
            surveyResults.put("manufacturer", Build.MANUFACTURER);
            surveyResults.put("model", Build.MODEL);

            // Survey runs go to survey and surveySum, other types to postInstall and
            // postInstallSum, which are the keys btnsave1 copies for each type.
            if (data.getString("type").equals("survey")) {
                data.put("survey", surveyResults);
                data.put("surveySum", sum);
                setupSelectText(R.id.survey, null, "surveySum", "Survey Summary", " ", true, null, null);
                setViewVisibility(R.id.surveycon, true, null);
            } else {
                data.put("postInstallSum", sum);
                setupSelectText(R.id.postsurvey, null, "postInstallSum", "Post Installation Survey", " ", true, null, null);
                setViewVisibility(R.id.postsurveycon, true, null);
                setViewVisibility(R.id.btncontinuepostcon, false, null);
                data.put("postInstall", surveyResults);
            }
            isSurveyStarted = false;
        } catch (Exception ex) {
        }
    }

    /**
     * Formats one test's results. With a radio array, it counts readings per cellId, picks the
     * most frequent cell, averages v1, v2 and v3 over that cell's readings and collects distinct
     * neighbour ids. These are written back into the given object, which is the entry held in
     * surveyResults, before one line per field is printed. Any exception returns an empty string
     * for this test.
     */
    private String getLeapSummary(JSONObject data, String testName) {
        String sum = "";
        try {
            HashMap<String, Integer> cellIds = new HashMap<String, Integer>();
            ArrayList<String> neighbourIds = new ArrayList<String>();

            String[] fields;
            String[] titles;

            if (testName.matches(".*Passive.*")) {
                fields = new String[]{"cellId", "v1", "v2"};
            } else {
                fields = new String[]{"cellId", "v1", "v2", "downloadSpeed", "uploadSpeed", "callDropped"};
            }

            // net is the text before the first underscore; anything other than 2G or 3G is treated
            // as 4G (idx 2).
            String net = testName.split("_")[0];
            int idx = 0;
            if (net.equals("2G")) idx = 0;
            else if (net.equals("3G")) idx = 1;
            else idx = 2;

            // Titles line up with fields by index: 2G uses Rx Strength and Rx Quality, 3G uses
            // RSCP and EC/IO, and 4G uses RSRP and SINR. Active tests add download speed, upload
            // speed and call drop.
            if (testName.matches(".*Passive.*")) {
                titles = new String[]{"Cell ID"
                        , idx == 0 ? "Rx Strength" : (idx == 1 ? "RSCP" : "RSRP")
                        , idx == 0 ? "Rx Quality" : (idx == 1 ? "EC/IO" : "SINR")};
            } else {
                titles = new String[]{"Cell ID"
                        , idx == 0 ? "Rx Strength" : (idx == 1 ? "RSCP" : "RSRP")
                        , idx == 0 ? "Rx Quality" : (idx == 1 ? "EC/IO" : "SINR")
                        , "Download Speed", "Upload Speed", "Call Dropped"};
            }

            if (data.has("radio")) {
                JSONArray radios = data.getJSONArray("radio");
                for (int i = 0; i < radios.length(); i++) {
                    JSONObject obj = radios.getJSONObject(i);
                    // Counts readings per cell: cells 101, 101 and 202 give 101 a count of 2 and
                    // 202 a count of 1.
                    if (!cellIds.containsKey(obj.getString("cellId"))) cellIds.put(obj.getString("cellId"), 1);
                    else cellIds.put(obj.getString("cellId"), cellIds.get(obj.getString("cellId")) + 1);
                    // ncells is a comma-separated list; each id is trimmed and added once, in the
                    // order first seen.
                    if (obj.has("ncells")) {
                        String[] ncells = obj.getString("ncells").split(",");
                        for (int j = 0; j < ncells.length; j++)
                            if (!neighbourIds.contains(ncells[j].trim()))
                                neighbourIds.add(ncells[j].trim());
                    }
                }
                // the most frequently seen cell is reported as the serving cell
                Iterator it = cellIds.entrySet().iterator();
                String maxKey = "";
                int maxVal = 0;
                while (it.hasNext()) {
                    Map.Entry pr = (Map.Entry) it.next();
                    // Only a strictly larger count replaces the best, so on a tie the cell the
                    // HashMap iterates first is kept.
                    if (pr.getValue() != null && maxVal < (int) pr.getValue()) {
                        maxVal = (int) pr.getValue();
                        maxKey = (String) pr.getKey();
                    }
                }
                data.put("cellId", maxKey);

                // Averages divide by maxVal, the chosen cell's reading count: v1 readings of -80
                // and -84 on cell 101 give -82.00, and v2 readings of 10 and 12 give 11.00. v3 is
                // summed only where present but still divided by all of the cell's readings.
                double v1 = 0, v2 = 0, v3 = 0;
                for (int i = 0; i < radios.length(); i++) {
                    JSONObject obj = radios.getJSONObject(i);
                    if (!obj.getString("cellId").equals(maxKey)) continue;
                    v1 += obj.getDouble("v1");
                    v2 += obj.getDouble("v2");
                    if (obj.has("v3")) v3 += obj.getDouble("v3");
                }
                // Values are stored as two-decimal strings formatted with Locale.ENGLISH, so the
                // decimal separator is a dot whatever the device locale.
                data.put("v1", String.format(Locale.ENGLISH, "%.2f", v1 / maxVal));
                data.put("v2", String.format(Locale.ENGLISH, "%.2f", v2 / maxVal));
                data.put("v3", String.format(Locale.ENGLISH, "%.2f", v3 / maxVal));
                String ncellids = "";
                for (int i = 0; i < neighbourIds.size(); i++)
                    ncellids += (ncellids.length() > 0 ? "," : "") + neighbourIds.get(i);
                // A single - is stored when no neighbour ids were seen.
                data.put("ncells", ncellids.length() > 0 ? ncellids : " - ");
            }
            // Missing fields print as -. A passive 3G test on cell 101 with the averages above
            // gives <br>3G Cell ID: 101<br>3G RSCP: -82.00<br>3G EC/IO: 11.00.
            for (int i = 0; i < fields.length; i++)
                sum += "<br>" + net + " " + titles[i] + ": " + (data.has(fields[i]) ? data.getString(fields[i]) : " - ");

        } catch (Exception ex) {
            return "";
        }
        return sum;
    }

    /**
     * Tears down the parent's map view while it is not yet destroyed (onLowMemory, onStop,
     * onDestroy, in that order), then restores the idle buttons for the task type.
     */
    public void onBackPressed() {
        if (parent.mapView != null && !parent.mapView.isDestroyed()) {
            parent.mapView.onLowMemory();
            parent.mapView.onStop();
            parent.mapView.onDestroy();
        }
        try {
            setViewVisibility(R.id.btnstopsurveycon, false, null);
            setViewVisibility(R.id.btnstoppostcon, false, null);
            setViewVisibility(R.id.btncontinuesurveycon, data.getString("type").equals("survey"), null);
            setViewVisibility(R.id.btncontinuepostcon, !data.getString("type").equals("survey"), null);
        } catch (Exception ex) {
        }
    }

    /**
     * Appends a new vertical LinearLayout to the view with parentId and returns it as a section
     * body, or null if the lookup or cast fails. init calls setVisibility on the result right
     * away, so a null return ends setup in init's catch.
     */
    private LinearLayout getCon(int parentId) {
        try {
            LinearLayout newDetCon = new LinearLayout(getActivity());
            newDetCon.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) getViewById(parentId)).addView(newDetCon);
            return newDetCon;
        } catch (Exception ex) {
        }
        return null;
    }
}
