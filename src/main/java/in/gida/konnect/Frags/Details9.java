/*
 * Builds and runs the detail screen for one task. init fills layout containers owned by the
 * Details parent with rows keyed to fields of the data JSON, sets up the Mapbox map, and attaches
 * click handlers for the appointment, cancel, save and radio-test buttons. A test button first
 * captures a start location into data and surveyResults. nextLeapStep then walks through network,
 * mode and location combinations until onLeapTestComplete writes summaries back into data. Saving
 * fills r and sends it once a location callback fires. State is shared through parent, through the
 * host activity cast to Main, and through static fields on G such as onLocationFound and the
 * dialog callbacks.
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
 * Every view lookup, row builder and lifecycle action here goes through parent. Because init runs
 * from the constructor, the parent's views must already exist when this object is created. Any
 * exception during that setup is caught and printed, which leaves the screen only partly built.
 */
public class Details9 {

    /**
     * Set in onMapReady to the same MapboxMap that is stored on parent. It stays null until the
     * map has loaded.
     */
    MapboxMap map;
    /**
     * True while a location request started by a button here is pending. The location callbacks
     * and saveData check it, so only the first answer acts and any later one returns at once.
     */
    boolean isWaitingLocation = false;
    /**
     * Shared pattern for stored timestamps: apt, vdt and the save time dt. The appointment save
     * path parses apt back with this same pattern, so apt has to be written with df and no other
     * format.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * data is the task record that is shown and edited. surveyResults is replaced by a new object
     * each time a start location is captured, and nextLeapStep adds one entry to it per finished
     * test.
     */
    public JSONObject data, surveyResults;
    Details parent;
    /**
     * Request object passed in by the caller. The save and appointment paths put fields into it
     * and send it, and the follow-up checks in the save handler read user answers back out of it.
     */
    JSONObject r;
    /**
     * Stays false until initLeapSDK succeeds after the start location is captured. It decides
     * whether a continue button captures location or runs the next test, and onLeapTestComplete
     * sets it back to false.
     */
    boolean isSurveyStarted = false;
    /**
     * Posts UI work from callbacks such as location results and test steps onto the handler's
     * thread.
     */
    Handler handler;
    /**
     * Option lists by key. init replaces the cancelReasons entry, and the building class callback
     * looks up bclass in this map.
     */
    HashMap<String, JSONArray> opts;

    /**
     * Stores the collaborators and then builds the whole screen at once through init.
     */
    public Details9(Details parent, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject r) {
        this.parent = parent;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.r = r;
        init();
    }


    /**
     * This helper and the ones below forward unchanged to the Details parent and return whatever
     * parent returns.
     */
    private RelativeLayout createTextRow(ViewGroup v, String key, String title, String value, boolean hasStyle, JSONArray opts, Callable cb, int iconId, Integer type) {
        return parent.ctt(v, key, title, value, hasStyle, opts, cb, iconId, type);
    }

    private void setTextRow(int btnId, View tv, String key, String prefix, String defValue, boolean hasHtml, String color, Callable cb) {
        parent.stt(btnId, tv, key, prefix, defValue, hasHtml, color, cb);
    }

    private void setEditableRow(int btnId, View tv, String key, String prefix, String defValue, boolean isSuffix, String type) {
        parent.ste(btnId, tv, key, prefix, defValue, isSuffix, type);
    }

    private RelativeLayout createEditRow(final LinearLayout l1, final String key, String title, String value, final boolean isPrefix, final String filter, final int iconId) {
        return parent.cte(l1, key, title, value, isPrefix, filter, iconId);
    }

    private void addCallBtn(RelativeLayout row, String key) {
        parent.addCallBtn(row, key);
    }

    private View findView(int id) {
        return parent.gi(id);
    }

    private void hideKeyboard() {
        parent.hideKeyboard();
    }

    private void setViewVisibility(int type, boolean enable, View btn) {
        parent.sv(type, enable, btn);
    }

    private boolean getValue(int id, boolean isPostfix, boolean isSuffix) {
        return parent.getValue(id, isPostfix, isSuffix);
    }

    /**
     * Only casts to AppCompatActivity, but most callers cast the result further to Main. The host
     * activity must therefore be a Main, or those calls throw ClassCastException.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) parent.getActivity();
    }

    private void getGMDirections() {
        parent.getGMDirections();
    }

    public void callNumber(String number) {
        parent.callNumber(number);
    }

    public void sendSMS(String number, String message) {
        parent.sendSMS(number, message);
    }

    public JSONObject checkCallLog(String number) {
        return parent.checkCallLog(number);
    }

    public void showDatePicker() {
        parent.showDatePicker();
    }

    public void showTimePicker() {
        parent.showTimePicker();
    }

    public void initCameraCB() {
        parent.initCameraCB();
    }

    public void initGalleryCB() {
        parent.initGalleryCB();
    }

    public void openGallery(String s) {
        parent.openGallery(s);
    }

    private boolean savePhotos() {
        return parent.savePhotos();
    }

    private Resources getResources() {
        return parent.getResources();
    }

    private void startActivity(Intent i) {
        parent.startActivity(i);
    }

    /**
     * Builds the sections in a fixed order: contact rows, the optional RM, TL and coordinator
     * groups, the map, the address rows, then either the installation or the survey branch chosen
     * by role, then the button handlers and the gallery hook. Everything sits inside one try, so
     * an exception part way through stops the remaining setup.
     */
    private void init() {
        try {
            // The list is rebuilt on every init and replaces any earlier cancelReasons entry.
            // Others is appended last, and the cancel handler recognises it by its text, not by
            // its position.
            opts.put("cancelReasons", new JSONArray("[\"Customer not reachable\",\"Not getting appointment\",\"Customer denied survey\",\"Customer giving appointment > 7 days\",\"RWA/Area Permission or Access Issue\",\"Customer\u2019s issue already resolved\",\"Customer Device Issue\"]"));
            if (data.has("apt"))
                opts.get("cancelReasons").put("Customer Device Issue");
            opts.get("cancelReasons").put("Others");

            // Contact rows go into dispcon1. The mobile row always gets a call button; the
            // alternate row gets one only when data has alt.
            LinearLayout l1 = (LinearLayout) findView(R.id.dispcon1);
            createTextRow(l1, "cn", "Name", "", false, null, null, R.drawable.dguser, 0);
            RelativeLayout row = createTextRow(l1, "mob", "Contact No", "", false, null, null, R.drawable.dgphone, 0);
            addCallBtn(row, "mob");
            row = createTextRow(l1, "alt", "Alternate No", "", false, null, null, R.drawable.dgphone, 0);
            if (data.has("alt"))
                addCallBtn(row, "alt");

            createTextRow(l1, "srn", "SR Number", "", false, null, null, R.drawable.dblines, 0);
            createTextRow(l1, "srdt", "SR Date", "", false, null, null, R.drawable.dbtime, 0);
            createTextRow(l1, "sladt", "SR SLA", "", false, null, null, R.drawable.dbtime, 0);
            createTextRow(l1, "sbt", "Sub Type", "", false, null, null, R.drawable.dbtype, 0);
            if (data.has("sbbt")) {
                createTextRow(l1, "sbbt", "Sub Sub Type", "", false, null, null, R.drawable.dbtype, 0);
            }
            createTextRow(l1, "vdt", "Konnect SLA Time", "", false, null, null, R.drawable.dbtime, 0);
            if (data.has("source")) {
                createTextRow(l1, "source", "SR Source", "", false, null, null, R.drawable.dbcom, 0);
            }
            createTextRow(l1, "ent", "Enterprise SR", "", false, null, null, R.drawable.dbcom, 0);
            createTextRow(l1, "hvc", "High value customer", "", false, null, null, R.drawable.dbcom, 0);

            // Each group has a header that toggles a hidden child container made by getCon. Up to
            // three members are listed, keyed rm0 to rm2 with contacts rmc0 to rmc2. The rm1 and
            // rm2 rows are added only when data has them.
            if (data.has("rm0")) {
                findView(R.id.rmcon).setVisibility(View.VISIBLE);
                // The header row's value is a single space, and hideUnhideListener on it opens and
                // closes the group.
                row = createTextRow((LinearLayout) findView(R.id.rmcon), G.randomStr(10), "RM's", " ", true, null, null, R.drawable.dghome, null);
                row.setOnClickListener(hideUnhideListener);
                // getCon appends the container after the header row. This places it at the child
                // index that hideUnhideListener toggles, so the header must be created first.
                LinearLayout con = getCon(R.id.rmcon);
                con.setVisibility(View.GONE);
                createTextRow(con, "rm0", "RM", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(createTextRow(con, "rmc0", "RM Contact", "", false, null, null, R.drawable.dbcom, 0), "rmc0");

                if (data.has("rm1")) {
                    createTextRow(con, "rm1", "RM", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(createTextRow(con, "rmc1", "RM Contact", "", false, null, null, R.drawable.dbcom, 0), "rmc1");
                }

                if (data.has("rm2")){
                    createTextRow(con, "rm2", "RM", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(createTextRow(con, "rmc2", "RM Contact", "", false, null, null, R.drawable.dbcom, 0), "rmc2");
                }

            }

            // Same pattern as the RM group, for the TL keys tl0 to tl2 with contacts tlc0 to tlc2.
            if (data.has("tl0")) {
                findView(R.id.tlcon).setVisibility(View.VISIBLE);
                row = createTextRow((LinearLayout) findView(R.id.tlcon), G.randomStr(10), "TL's", " ", true, null, null, R.drawable.dghome, null);
                row.setOnClickListener(hideUnhideListener);
                LinearLayout con = getCon(R.id.tlcon);
                con.setVisibility(View.GONE);
                createTextRow(con, "tl0", "TL", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(createTextRow(con, "tlc0", "TL Contact", "", false, null, null, R.drawable.dbcom, 0), "tlc0");

                if (data.has("tl1")) {
                    createTextRow(con, "tl1", "TL", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(createTextRow(con, "tlc1", "TL Contact", "", false, null, null, R.drawable.dbcom, 0), "tlc1");
                }
                if (data.has("tl2")) {
                    createTextRow(con, "tl2", "TL", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(createTextRow(con, "tlc2", "TL Contact", "", false, null, null, R.drawable.dbcom, 0), "tlc2");
                }
            }

            // Same pattern again, for coordinator0 to coordinator2 with contacts coordinatorc0 to
            // coordinatorc2.
            if (data.has("coordinator0")) {
                findView(R.id.coorcon).setVisibility(View.VISIBLE);
                row = createTextRow((LinearLayout) findView(R.id.coorcon), G.randomStr(10), "Coordinators", " ", true, null, null, R.drawable.dghome, null);
                row.setOnClickListener(hideUnhideListener);
                LinearLayout con = getCon(R.id.coorcon);
                con.setVisibility(View.GONE);
                createTextRow(con, "coordinator0", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(createTextRow(con, "coordinatorc0", "Contact", "", false, null, null, R.drawable.dbcom, 0), "coordinatorc0");

                if (data.has("coordinator1")) {
                    createTextRow(con, "coordinator1", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(createTextRow(con, "coordinatorc1", "Contact", "", false, null, null, R.drawable.dbcom, 0), "coordinatorc1");
                }
                if (data.has("coordinator2")) {
                    createTextRow(con, "coordinator2", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                    addCallBtn(createTextRow(con, "coordinatorc2", "Coordinator Contact", "", false, null, null, R.drawable.dbcom, 0), "coordinatorc2");
                }
            }

            if (data.has("coordinator1")) {
                createTextRow(l1, "coordinator1", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(createTextRow(l1, "coordinatorc1", "Coordinator Contact", "", false, null, null, R.drawable.dbcom, 0), "coordinatorc1");
            }

            if (data.has("coordinator2")) {
                createTextRow(l1, "coordinator2", "Coordinator", "", false, null, null, R.drawable.dbcom, 0);
                addCallBtn(createTextRow(l1, "coordinatorc2", "Coordinator Contact", "", false, null, null, R.drawable.dbcom, 0), "coordinatorc2");
            }

            // Map setup is asynchronous. The rest of init carries on and the handlers below are
            // attached before onMapReady runs.
            parent.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    // Keeping the map on parent as well as here lets the parent's own code reach
                    // it.
                    parent.map = mapboxMap;
                    map = parent.map;

                    // Without fine location permission the callback stops here. No location
                    // component, task marker, long-click handler or directions request is then set
                    // up.
                    if (map == null || ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // Get an instance of the component
                    LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(getActivity())
                            .trackingGesturesManagement(true)
                            .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                            .build();
                    // The location component is activated with the tracking-gesture and
                    // accuracy-colour options built above, then enabled so it is drawn.
                    LocationComponent locationComponent = map.getLocationComponent();
                    // Activate with options
                    locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);

                    // Enable to make component visible
                    locationComponent.setLocationComponentEnabled(true);
                    // The marker needs lat, lng and cn. If any of them throws, the empty catch
                    // skips the rest of this block and the camera stays where it was.
                    if (data.has("lat")) {
                        try {
                            LatLng lat = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                            MarkerOptions markerOptions = new MarkerOptions().position(lat).title(data.getString("cn"));
                            map.addMarker(markerOptions);

                            // Zoom level 15 is centred on the task's position.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lat, 15);
                            map.animateCamera(cameraUpdate);
                            parent.mapView.onResume();
                        } catch (Exception e) {
                        }
                    }

                    // A long press opens the full map screen for this task, the same action as
                    // tapping the problematic address row below.
                    map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(@NonNull LatLng point) {
                            hideKeyboard();
                            ((Main) getActivity()).showMap(data, parent.route);
                        }
                    });

                    // Directions are requested at once if a location is already known. Otherwise a
                    // callback is left on G.onLocationFound and a location request is made. A
                    // later assignment to G.onLocationFound, from a continue or save button,
                    // replaces this callback.
                    if (G.currentLocation != null)
                        getGMDirections();
                    else {
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // The callback posts to handler, so getGMDirections runs on the
                                // handler's thread; its errors are swallowed.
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

                @Override
                public void onMapError(int i, @NonNull String s) {

                }
            });

            // Address section in mapcon. Tapping the problematic address row hides the keyboard
            // and opens the map screen.
            l1 = (LinearLayout) findView(R.id.mapcon);
            createTextRow(l1, "padd", "Problematic Address", "", true, null, null, R.drawable.locgreen, 0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).showMap(data, parent.route);
                }
            });

            createTextRow(l1, "cadd", "Customer Address", "", false, null, null, R.drawable.locgreen, 0);
            createTextRow(l1, "ll", "Customer Lat-Lng", "", false, null, null, R.drawable.locgreen, 0);
            // Row keyed distance, created with a single space as its value.
            createTextRow(l1, "distance", "Estimating distance and time", " ", true, null, null, R.drawable.dblines, null);

            // Role r114 gets the installation layout: the customer address and lat-lng rows are
            // hidden, the rCon remarks section is shown, and, when there is an appointment, the
            // installation form. Every other role gets the survey layout in sCon.
            if (G.user.app9Role.equals("r114")) {
                ((RelativeLayout) findView((int) parent.idMap.get("cadd")).getParent()).setVisibility(View.GONE);
                ((RelativeLayout) findView((int) parent.idMap.get("ll")).getParent()).setVisibility(View.GONE);
                l1 = (LinearLayout) findView(R.id.rCon);
                setViewVisibility(R.id.rCon, true, l1);

                // Each title row is shown only when data has its content key. The content row is
                // created hidden, and tapping the title flips that row's parent between visible
                // and gone. Example: with ss present, the first tap shows the summary and the
                // second hides it again.
                RelativeLayout rl = createTextRow(l1, "sstit", "Survey Summary", " ", true, null, null, R.drawable.dbremarks, 0);
                if (!data.has("ss")) {
                    rl.setVisibility(View.GONE);
                } else {
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RelativeLayout pl = (RelativeLayout) findView((int) parent.idMap.get("ss")).getParent();
                            pl.setVisibility(pl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                }
                // Content row for the survey summary, with no title and hidden at first.
                createTextRow(l1, "ss", "", " ", false, null, null, R.drawable.dbremarks, 0).setVisibility(View.GONE);

                rl = createTextRow(l1, "npitit", "NPI Remarks", " ", true, null, null, R.drawable.dbremarks, 0);
                if (!data.has("npiRemarks")) {
                    rl.setVisibility(View.GONE);
                } else {
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RelativeLayout pl = (RelativeLayout) findView((int) parent.idMap.get("npiRemarks")).getParent();
                            pl.setVisibility(pl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                }
                // Content row for NPI remarks, hidden at first and toggled by the npitit title.
                createTextRow(l1, "npiRemarks", "", "", false, null, null, R.drawable.dbremarks, 0).setVisibility(View.GONE);

                rl = createTextRow(l1, "rl2tit", "Previous Remarks", " ", true, null, null, R.drawable.dbremarks, 0);

                if (!data.has("rl2")) {
                    rl.setVisibility(View.GONE);
                } else {
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RelativeLayout pl = (RelativeLayout) findView((int) parent.idMap.get("rl2")).getParent();
                            pl.setVisibility(pl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                }
                // Content row for previous remarks, hidden at first and toggled by the rl2tit
                // title.
                createTextRow(l1, "rl2", "", "", false, null, null, R.drawable.dbremarks, 0).setVisibility(View.GONE);

                // The installation form appears only once an appointment exists. insCon1 holds
                // site questions and insCon2 holds equipment details. The filter strings are
                // passed unchanged to the row builder.
                if (data.has("apt")) {
                    setViewVisibility(R.id.insCon, true, null);
                    setViewVisibility(R.id.photocon, true, null);

                    LinearLayout qCon1 = (LinearLayout) findView(R.id.insCon1);
                    RelativeLayout editRow = createEditRow(qCon1, "aid", "Any Internal Order", "Tap to edit", true, "str2-200", R.drawable.dyquestion);

                    // Choice rows take their options as a JSONArray and use type 1. With no
                    // callback, the row builder handles the choice itself.
                    createTextRow(qCon1, "dsl2", "DSL Connection?", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);

                    createTextRow(qCon1, "il", "Installation at", "Tap to select", true, new JSONArray("[\"Basement\",\"Floor\",\"Particular Room\"]"), null, R.drawable.dytype, 1);

                    editRow = createEditRow(qCon1, "rarea", "Area covered", "Specify with units", true, "str2-200", R.drawable.dyquestion);

                    editRow = createEditRow(qCon1, "rm2", "Remarks", "Tap to edit", true, "str2-2000", R.drawable.dyremarks);

                    editRow = createEditRow(qCon1, "locid", "Locator ID", "Tap to edit", true, "str2-200", R.drawable.dyquestion);

                    // These equipment fields, together with the site fields above, are the keys
                    // the installation save path reads by name.
                    LinearLayout qCon2 = (LinearLayout) findView(R.id.insCon2);
                    editRow = createEditRow(qCon2, "serial", "Serial No", "Tap to edit", true, "str5-30", R.drawable.dyquestion);

                    editRow = createEditRow(qCon2, "power", "Power (dBm)", "Tap to edit", true, "str1-30", R.drawable.dyquestion);

                    editRow = createEditRow(qCon2, "make", "Repeater Make", "Tap to edit", true, "str3-100", R.drawable.dyquestion);

                    editRow = createEditRow(qCon2, "band", "Band supported", "Tap to edit", true, "str1-30", R.drawable.dyquestion);
                }

            } else {
                // Survey layout for every role other than r114. Notes, coverage type and the KPI
                // and earlier-remarks toggles follow the same title and hidden-content pattern as
                // the remarks above.
                l1 = (LinearLayout) findView(R.id.sCon);
                setViewVisibility(R.id.sCon, true, l1);
                RelativeLayout editRow = createTextRow(l1, "notes", "Notes", "", true, null, null, R.drawable.dbremarks, 0);
                editRow = createTextRow(l1, "ct", "Coverage Type", "", false, null, null, R.drawable.dbtype, 0);

                editRow = createTextRow(l1, "kpistit", "KPI Summary", " ", true, null, null, R.drawable.dbtype, 0);
                RelativeLayout extRow = editRow;
                if (!data.has("kpis")) {
                    extRow.setVisibility(View.GONE);
                } else {
                    extRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RelativeLayout pl1 = (RelativeLayout) findView((int) parent.idMap.get("kpis")).getParent();
                            pl1.setVisibility(pl1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                }
                // Content row for the KPI summary, hidden at first and toggled by kpistit.
                createTextRow(l1, "kpis", "", " ", false, null, null, R.drawable.dbtype, 0).setVisibility(View.GONE);

                editRow = createTextRow(l1, "rltit", "Earlier Remarks", "Tap to view/hide", true, null, null, R.drawable.dbremarks, 0);
                extRow = editRow;
                if (!data.has("rl")) {
                    extRow.setVisibility(View.GONE);
                } else {
                    extRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RelativeLayout pl1 = (RelativeLayout) findView((int) parent.idMap.get("rl")).getParent();
                            pl1.setVisibility(pl1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                }
                // Content row for earlier remarks, hidden at first and toggled by rltit.
                createTextRow(l1, "rl", "", "", false, null, null, R.drawable.dbremarks, 0).setVisibility(View.GONE);

                // The P1 to P3 cell and site rows are plain text rows; only P1 also has a lat-lng
                // row.
                editRow = createTextRow(l1, "p1cid", "P1 Cell ID", "", false, null, null, R.drawable.dblog, 0);
                editRow = createTextRow(l1, "p1sid", "P1 Site ID MO", "", false, null, null, R.drawable.dblog, 0);
                editRow = createTextRow(l1, "p1ll", "P1 Lat-Lng", "", false, null, null, R.drawable.dblog, 0);
                editRow = createTextRow(l1, "p2cid", "P2 Cell ID", "", false, null, null, R.drawable.dblog, 0);
                editRow = createTextRow(l1, "p2sid", "P2 Site ID MO", "", false, null, null, R.drawable.dblog, 0);
                editRow = createTextRow(l1, "p3cid", "P3 Cell ID", "", false, null, null, R.drawable.dblog, 0);
                editRow = createTextRow(l1, "p3sid", "P3 Site ID MO", "", false, null, null, R.drawable.dblog, 0);

                // The survey form appears only once an appointment exists, and it also reveals the
                // photo section.
                if (data.has("apt")) {
                    LinearLayout qCon1 = (LinearLayout) findView(R.id.sConInpOthers);
                    qCon1.setVisibility(View.VISIBLE);
                    setViewVisibility(R.id.photocon, true, null);

                    editRow = createEditRow(qCon1, "voc", "Customer VOC", "Tap to edit", true, "str2-200", R.drawable.dyremarks);

                    editRow = createEditRow(qCon1, "rm", "Remarks", "Tap to edit", true, "str2-2000", R.drawable.dyremarks);

                    editRow = createEditRow(qCon1, "frm", "Recommendation", "Tap to edit", true, "str2-2000", R.drawable.dyremarks);

                    editRow = createTextRow(qCon1, "dsl", "DSL Connection?", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);

                    // The callback reads the chosen index from parent.cind and stores that option
                    // in data. Index 4 is Other, which shows the bclassother row; any other choice
                    // hides it. Example: picking Corporate gives cind 1, stores Corporate and
                    // hides the extra row.
                    editRow = createTextRow(qCon1, "bclass", "Building class", "Tap to select", true, new JSONArray("[\"Residential\",\"Corporate\",\"Small Office\",\"RWA\",\"Other\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            try {
                                data.put("bclass", opts.get("bclass").getString(parent.cind));
                                RelativeLayout pl1 = (RelativeLayout) findView((int) parent.idMap.get("bclassother")).getParent();
                                pl1.setVisibility(parent.cind == 4 ? View.VISIBLE : View.GONE);
                            } catch (Exception e) {
                            }
                            return null;
                        }
                    }, R.drawable.dytype, 1);
                    editRow = createEditRow(qCon1, "bclassother", "Specify other", "Tap to edit", true, "str2-200", R.drawable.dytype);

                    editRow = createTextRow(qCon1, "btype", "Building Type", "Tap to select", true, new JSONArray("[\"Multi floor\",\"Single floor\",\"Campus\",\"Basement\"]"), null, R.drawable.dytype, 1);

                    editRow = createTextRow(qCon1, "bheight", "Building Height", "Tap to select", true, new JSONArray("[\"> 6\",\"3-5\",\"1-3\",\"Basement\"]"), null, R.drawable.dyquestion, 1);

                    editRow = createEditRow(qCon1, "barea", "Area", "Specify with units", true, "str2-200", R.drawable.dyquestion);

                    // Tasks whose data has ent get three more questions. exsoldet starts hidden,
                    // and the exsol callback shows it only for index 0, Yes, storing Yes or No in
                    // data.
                    if (data.has("ent")) {
                        editRow = createEditRow(qCon1, "areacovered", "Area to be covered", "Specify with units", true, "str2-200", R.drawable.dyquestion);
                        editRow = createEditRow(qCon1, "floorscovered", "Floors to be covered", "Tap to edit", true, "num0-500", R.drawable.dyquestion);
                        editRow = createTextRow(qCon1, "exsol", "Any IBS/Small Cell/Atom Cell/Repeater Installed", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                try {
                                    data.put("exsol", parent.cind == 0 ? "Yes" : "No");
                                    RelativeLayout pl1 = (RelativeLayout) findView((int) parent.idMap.get("exsoldet")).getParent();
                                    pl1.setVisibility(parent.cind == 0 ? View.VISIBLE : View.GONE);
                                } catch (Exception e) {
                                }
                                return null;
                            }
                        }, R.drawable.dycom, 1);
                        editRow = createEditRow(qCon1, "exsoldet", "Details", "Tap to edit", true, "str3-300", R.drawable.dyremarks);
                        editRow.setVisibility(View.GONE);
                    }

                    // The person-met mobile uses the phone filter. The save path makes it required
                    // only when a name has been given.
                    editRow = createEditRow(qCon1, "cnother", "Person met", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
                    editRow = createEditRow(qCon1, "cnmobother", "Person met mobile", "Tap to edit", true, "phone", R.drawable.dyphone);

                    // Survey done for is mandatory in the survey save check.
                    editRow = createTextRow(qCon1, "sdf", "Survey done for", "Tap to select", true, new JSONArray("[\"Outdoor & Indoor\",\"Outdoor only\",\"Indoor only\"]"), null, R.drawable.dyquestion, 1);
                    setViewVisibility(R.id.photocon, true, null);
                }
            }


            // Two-phase button. While isSurveyStarted is false, a tap captures the start location.
            // After that, each tap runs the current test step. The survey button below works the
            // same way, with Outdoor as its first location and s-prefixed keys in place of the
            // post-prefixed ones.
            findView(R.id.btncontinuepost).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSurveyStarted) {
                        // The phone's network class must match the expected leapNet. Otherwise a
                        // dialog offers Settings or Skip, and Skip calls nextLeapStep with null so
                        // this step is passed over without storing a result.
                        if (!G.getNetworkClass(getActivity()).equals(((Main) getActivity()).leapNet)) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        getActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                    } catch (Exception e) {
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
                            return;
                        }
                        // If the test cannot start, an error is shown and the step stays the same,
                        // so the next tap tries it again.
                        if (!((Main) getActivity()).startLeapTest()) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.leaperror, R.string.close, null);
                            return;
                        }
                        // Indoor steps swap the continue container for the stop container, so the
                        // user ends them with the stop button. Outdoor steps leave the buttons
                        // unchanged.
                        if (((Main) getActivity()).leapLoc.equals("Indoor")) {
                            setViewVisibility(R.id.btncontinuepostcon, false, null);
                            setViewVisibility(R.id.btnstoppostcon, true, null);
                        }
                    } else {
                        // First phase: these callbacks are armed, then a location request and a
                        // wait dialog follow.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // The guard ignores answers that arrive once the wait is over,
                                // such as a second callback for the same request.
                                if (!isWaitingLocation)
                                    return null;

                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;
                                // A position with an accuracy value above 100 is rejected. The
                                // user is sent to GPS settings and the button stays in its first
                                // phase, so the next tap asks for location again.
                                if (G.currentLocation.getAccuracy() > 100) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }

                                // postlatlng joins the stored values with a comma. For example,
                                // postlat 12.5 and postlng 77.25 give 12.5,77.25.
                                data.put("postlat", G.currentLocation.getLatitude());
                                data.put("postlng", G.currentLocation.getLongitude());
                                data.put("postlatlng", data.getString("postlat") + "," + data.getString("postlng"));

                                // surveyResults starts empty here and drops results from any
                                // earlier run. It has to exist before nextLeapStep writes into it.
                                surveyResults = new JSONObject();
                                surveyResults.put("postlat", G.currentLocation.getLatitude());
                                surveyResults.put("postlng", G.currentLocation.getLongitude());
                                surveyResults.put("postlatlng", data.getString("postlat") + "," + data.getString("postlng"));

                                setTextRow(R.id.postlatlng, null, "postlatlng", "Location", "", true, null, null);
                                setViewVisibility(R.id.postlatlngcon, true, null);
                                Button b = (Button) findView(R.id.btncontinuepost);
                                // The post-installation run starts at 2G Passive Indoor. setLeap
                                // sets the step values that nextLeapStep later reads back from
                                // Main.
                                b.setText("Start 2G Passive Indoor");
                                ((Main) getActivity()).setLeap("Passive", "2G", "Indoor");
                                // initLeapSDK runs through handler, and its result decides the
                                // button's phase. If it returns false or throws, isSurveyStarted
                                // stays false and the next tap captures location again.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            isSurveyStarted = ((Main) getActivity()).initLeapSDK();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        };

                        // When no location arrives, the wait ends and the user is sent to GPS
                        // settings; nothing is stored.
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (!isWaitingLocation)
                                    return null;

                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;
                                ((Main) getActivity()).showGPSSettings(true);
                                return null;
                            }
                        };

                        // The flag is set before the request so that a callback arriving quickly
                        // is not dropped by the guard.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    }
                }
            });

            // Mirrors the post-installation button above, for survey tasks.
            findView(R.id.btncontinuesurvey).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSurveyStarted) {

                        if (!G.getNetworkClass(getActivity()).equals(((Main) getActivity()).leapNet)) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        getActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                    } catch (Exception e) {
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
                            return;
                        }
                        if (!((Main) getActivity()).startLeapTest()) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.leaperror, R.string.close, null);
                            return;
                        }
                        if (((Main) getActivity()).leapLoc.equals("Indoor")) {
                            setViewVisibility(R.id.btncontinuesurveycon, false, null);
                            setViewVisibility(R.id.btnstopsurveycon, true, null);
                        }
                    } else {
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (!isWaitingLocation)
                                    return null;

                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;
                                // Same accuracy limit as the post-installation path: above 100 is
                                // rejected and the button stays in its first phase.
                                if (G.currentLocation.getAccuracy() > 100) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }
                                // slatlng joins the stored slat and slng with a comma.
                                data.put("slat", G.currentLocation.getLatitude());
                                data.put("slng", G.currentLocation.getLongitude());
                                data.put("slatlng", data.getString("slat") + "," + data.getString("slng"));

                                // A fresh surveyResults is started for this run.
                                surveyResults = new JSONObject();
                                surveyResults.put("slat", G.currentLocation.getLatitude());
                                surveyResults.put("slng", G.currentLocation.getLongitude());
                                surveyResults.put("slatlng", data.getString("slat") + "," + data.getString("slng"));

                                setTextRow(R.id.slatlng, null, "slatlng", "Location", "", true, null, null);
                                setViewVisibility(R.id.slatlngcon, true, null);
                                Button b = (Button) findView(R.id.btncontinuesurvey);
                                // Survey runs start at 2G Passive Outdoor, so all outdoor steps
                                // come before the indoor ones.
                                b.setText("Start 2G Passive Outdoor");
                                ((Main) getActivity()).setLeap("Passive", "2G", "Outdoor");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isSurveyStarted = ((Main) getActivity()).initLeapSDK();
                                    }
                                });
                                return null;
                            }
                        };

                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (!isWaitingLocation)
                                    return null;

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

            // Stop acts only while a test is running and the current location is Indoor; it then
            // calls stopPassiveTest.
            findView(R.id.btnstopsurvey).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((Main) getActivity()).isLeapTesting) {
                        if (((Main) getActivity()).leapLoc.equals("Indoor")) {
                            ((Main) getActivity()).stopPassiveTest();
                        }
                    }
                }
            });

            // Same stop handling for the post-installation stop button.
            findView(R.id.btnstoppost).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((Main) getActivity()).isLeapTesting) {
                        if (((Main) getActivity()).leapLoc.equals("Indoor")) {
                            ((Main) getActivity()).stopPassiveTest();
                        }
                    }
                }
            });

            // Appointment row, showing Tap to select until data has apt.
            setTextRow(R.id.apt, null, "apt", "Appointment", "Tap to select", true, null, null);
            // Tapping asks for a time. The negative button takes the current time and the positive
            // one opens the date picker. Both paths mark aptChanged, so the next save sends only
            // the appointment.
            findView(R.id.apthold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            // With the current time stored as apt, the form sections, continue
                            // buttons and post section are hidden.
                            data.put("apt", df.format(new Date()));
                            data.put("aptChanged", true);

                            // The display drops seconds, while the stored apt keeps them in df's
                            // pattern.
                            SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            TextView tv = (TextView) findView(R.id.apt);
                            tv.setText(Html.fromHtml("<b>Appointment: </b>" + df1.format(new Date())));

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

                                    // The picked time must be more than 60000 ms, one minute,
                                    // after now. For example, a pick 30 seconds ahead shows the
                                    // invalid-date dialog and leaves apt unchanged.
                                    if (parent.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    }

                                    // The picked time must also be no more than 604800000 ms,
                                    // seven days, after now. A pick eight days ahead fails this
                                    // check.
                                    if (parent.calendar.getTime().getTime() > (new Date().getTime() + 604800000)) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                        return null;
                                    }

                                    // A valid pick is stored in df's pattern and marked changed,
                                    // and the form sections are hidden just as in the Now path.
                                    data.put("apt", df.format(parent.calendar.getTime()));
                                    data.put("aptChanged", true);

                                    SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    TextView tv = (TextView) findView(R.id.apt);
                                    tv.setText(Html.fromHtml("<b>Appointment: </b>" + df1.format(parent.calendar.getTime())));

                                    setViewVisibility(R.id.sConInp, false, null);
                                    setViewVisibility(R.id.btncontinuesurveycon, false, null);
                                    setViewVisibility(R.id.btncontinuepostcon, false, null);
                                    setViewVisibility(R.id.sConInpOthers, false, null);
                                    setViewVisibility(R.id.insCon, false, null);
                                    setViewVisibility(R.id.postCon, false, null);

                                    return null;
                                }
                            };
                            // The date picker is expected to fill parent.calendar and then run
                            // G.selDateCB, which does the checks above.
                            showDatePicker();
                            return null;
                        }
                    };

                    ((Main) getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg, R.string.selecttime, R.string.now);
                }
            });

            // Back hides the keyboard and resets the pager.
            findView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });

            // Tapping the main container hides the keyboard.
            findView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                }
            });

            // Cancel shows the reason list from cancelReasons. The list callback receives the
            // tapped index and either sends that reason or asks for free text when Others is
            // chosen.
            findView(R.id.btncancel1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                try {
                                    ((Main) getActivity()).dismissDialog();
                                    // G.onDialogListCBIndex indexes the same cancelReasons array
                                    // that was shown in the list.
                                    String reason = opts.get("cancelReasons").getString(G.onDialogListCBIndex);
                                    // Others opens an input dialog instead of cancelling at once.
                                    // The text from that dialog is sent by the positive callback
                                    // set here.
                                    if (reason.equals("Others")) {
                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try {
                                                    // Null input sends nothing. Otherwise the text is
                                                    // prefixed; for example, Gate locked becomes Others
                                                    // - Gate locked.
                                                    String reason1 = G.onDialogPositiveCBData;
                                                    if (reason1 == null)
                                                        return null;

                                                    String otherReason = "Others - " + reason1;
                                                    cancelTask(otherReason);
                                                } catch (Exception e) {
                                                }
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showInputDialog(R.string.reason, R.string.a9cancelreason, R.string.save, R.string.close, R.string.reason, null, null);
                                        return null;
                                    } else
                                        cancelTask(reason);
                                } catch (Exception e) {
                                }
                                return null;
                            }
                        };
                        ((Main) getActivity()).showListDialog(R.string.cancelreason, null, R.string.close, opts.get("cancelReasons").toString(), null);
                    } catch (Exception e) {
                    }
                }
            });

            // Save first fills the common fields of r. It then either sends an appointment change
            // at once or checks the form and waits for a location before sending.
            findView(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideKeyboard();
                        // taskId and type come from data. A task missing id or type throws here,
                        // and the outer catch shows the save error dialog.
                        r.put("app", "app9");
                        r.put("taskId", data.getString("id"));
                        r.put("dt", df.format(new Date()));
                        r.put("id", G.user.id);
                        r.put("type", data.getString("type"));

                        // An appointment change takes priority: only the new apt is queued with
                        // saveApp9Apt, the form is not checked or sent, and the handler returns.
                        if (data.has("aptChanged")) {
                            r.put("apt", data.getString("apt"));
                            G.saveSyncData("saveApp9Apt", r);
                            data.remove("aptChanged");
                            // vdt is the appointment plus 8 hours for Survey tasks and 24 hours
                            // for any other type. For example, a Survey apt at 10:00:00 AM gives
                            // 06:00:00 PM the same day.
                            data.put("vdt", df.format(new Date((df.parse(data.getString("apt")).getTime()) + (r.getString("type").equals("Survey") ? 8 : 24) * 60 * 60 * 1000)));

                            // The updated task, with aptChanged removed and the new vdt, is
                            // written back as a one-element array before the pager resets.
                            JSONArray ar = new JSONArray();
                            ar.put(data);
                            G.dbh.insertTasks(ar);

                            ((Main) getActivity()).resetPager();
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            return;
                        }

                        if (data.getString("type").equals("Survey")) {
                            // keys and isMandatory are parallel arrays, so they must keep the same
                            // length and order. A key is checked only if its row exists in idMap,
                            // which skips the enterprise-only fields on other tasks. Any failing
                            // check stops the save.
                            String[] keys = new String[]{"voc", "rm", "frm", "dsl", "bclass", "bclassother", "btype", "bheight", "barea", "cnother", "cnmobother", "sdf", "areacovered", "floorscovered", "exsol", "exsoldet"};
                            boolean[] isMandatory = new boolean[]{true, true, false, true, true, false, true, true, true, false, false, true, true, true, true, false};

                            for (int i = 0; i < keys.length; i++)
                                if (parent.idMap.containsKey(keys[i]) && !getValue((int) parent.idMap.get(keys[i]), isMandatory[i], isMandatory[i]))
                                    return;

                            // The follow-up rules read answers back from r: exsol Yes requires
                            // exsoldet, and bclass Other requires bclassother.
                            if (r.has("exsol") && r.getString("exsol").equals("Yes") && !getValue((int) parent.idMap.get("exsoldet"), true, true))
                                return;

                            if (r.getString("bclass").equals("Other") && !getValue((int) parent.idMap.get("bclassother"), true, true))
                                return;

                            // A person-met name longer than one character makes the person-met
                            // mobile required.
                            if (r.has("cnother") && r.getString("cnother").length() > 1 && !getValue((int) parent.idMap.get("cnmobother"), true, true))
                                return;

                            // Survey results and their summary are attached only once a full test
                            // run has stored them in data.
                            if (data.has("survey")) {
                                r.put("survey", data.getJSONObject("survey"));
                                r.put("surveySum", data.getString("surveySum"));
                            }

                            // Device details are added. imei and imsi need READ_PHONE_STATE, and
                            // any failure there just leaves them out.
                            r.put("manufacturer", Build.MANUFACTURER);
                            r.put("model", Build.MODEL);
                            try {
                                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                    r.put("imei", telephonyManager.getDeviceId());
                                    r.put("imsi", telephonyManager.getSubscriberId());
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            // Each key is read through getValue. Only a false result on a
                            // mandatory key stops the save, so a failing optional aid is ignored.
                            String[] keys = new String[]{"aid", "dsl2", "il", "rarea", "rm2", "locid", "serial", "power", "make", "band"};
                            boolean[] isMandatory = new boolean[]{false, true, true, true, true, true, true, true, true, true};
                            for (int i = 0; i < keys.length; i++) {
                                boolean status = getValue((int) parent.idMap.get(keys[i]), isMandatory[i], isMandatory[i]);
                                if (isMandatory[i] && !status)
                                    return;
                            }
                            // Post-installation results are attached when a finished run has
                            // stored them.
                            if (data.has("postInstall")) {
                                r.put("postInstall", data.getJSONObject("postInstall"));
                                r.put("postInstallSum", data.getString("postInstallSum"));
                            }
                        }

                        // The send waits for a location. When one is found, lat, lng and accuracy
                        // are added before saving. This replaces any earlier G.onLocationFound
                        // callback, such as the directions one.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                r.put("lat", G.currentLocation.getLatitude());
                                r.put("lng", G.currentLocation.getLongitude());
                                r.put("acc", G.currentLocation.getAccuracy());

                                saveData();
                                return null;
                            }
                        };
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // A not-found reason of GPS sends the user to GPS settings without
                                // saving. Any other reason saves anyway, with the last known
                                // location if there is one.
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }

                                if (G.currentLocation != null) {
                                    r.put("lat", G.currentLocation.getLatitude());
                                    r.put("lng", G.currentLocation.getLongitude());
                                    r.put("acc", G.currentLocation.getAccuracy());
                                }

                                saveData();
                                return null;
                            }
                        };

                        // The flag is set before the request so that saveData accepts the first
                        // callback.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    } catch (Exception e) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    }

                }
            });

            initGalleryCB();
            findView(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    openGallery("image");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at most once per request, because the isWaitingLocation check drops the second of the
     * found and not-found callbacks. Photos are saved first, and a failure stops before anything
     * is queued.
     */
    private void saveData() {
        try {
            if (!isWaitingLocation)
                return;

            isWaitingLocation = false;

            // Only when there are photos is savePhotos called; an empty photo list goes straight
            // to queuing r.
            if (parent.photos.size() > 0)
                if (!savePhotos()) {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    return;
                }

            // After r is queued, the local task is disabled only for surveys or once
            // post-installation results exist. An installation saved before its post-installation
            // run is not disabled.
            G.saveSyncData("saveAppTask", r);
            if (data.getString("type").equals("Survey") || data.has("postInstall"))
                G.dbh.disableTask(data.getLong("id"));

            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the cancel request with fun set to cancelApp9Task. The wait dialog is shown after
     * execute is called, and onComplete dismisses the dialog in every outcome.
     */
    private void cancelTask(final String reason) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("reason", reason);
            jo.put("taskId", data.getString("id"));
            jo.put("id", G.user.id);
            jo.put("type", data.getString("type"));
            jo.put("fun", "cancelApp9Task");

            new NetworkHandler().execute(jo, new NetworkCallback() {
                @Override
                public void onComplete(String data) {
                    ((Main) getActivity()).dismissDialog();
                    // A null reply is shown as an internet problem, and the literal fail as a save
                    // error. Any other reply counts as success: the local task is deleted and the
                    // pager resets.
                    if (data == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (data.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    } else {
                        try {
                            // Details9.this.data is needed because the callback parameter named
                            // data shadows the field.
                            G.dbh.deleteTask(Details9.this.data.getLong("id"));
                            ((Main) getActivity()).resetPager();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the test run by one step on handler's thread. The step values live on Main as
     * leapNet, leapMode and leapLoc, and this method both reads them and writes the next ones.
     * surveyResults must already exist from the start-location phase.
     */
    public void nextLeapStep(final JSONObject results) {
        parent.isDataInput = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String type = data.getString("type");
                    String net = ((Main) getActivity()).leapNet;
                    String mode = ((Main) getActivity()).leapMode;
                    String loc = ((Main) getActivity()).leapLoc;

                    // A null results argument, as from the Skip dialog, advances without storing
                    // anything. Otherwise the activity's leapResults is stored under a key such as
                    // 3G_Active_Outdoor.
                    if (results != null)
                        surveyResults.put(net + "_" + mode + "_" + loc, ((Main) getActivity()).leapResults);

                    // 4G Active Indoor is the last step for both task types, and it hands over to
                    // onLeapTestComplete.
                    if (net.equals("4G") && mode.equals("Active") && loc.equals("Indoor")) {
                        onLeapTestComplete();
                    } else {
                        // Passive moves to Active on the same network. Active on 2G or 3G moves to
                        // the next network in Passive. Active on 4G goes to 2G Indoor. A survey
                        // runs 2G, 3G and 4G, each Passive then Active, Outdoor first and then
                        // Indoor: twelve steps. A post-installation run starts at 2G Passive
                        // Indoor and takes six.
                        if (mode.equals("Passive"))
                            ((Main) getActivity()).leapMode = "Active";
                        else if (net.equals("4G")) {
                            ((Main) getActivity()).leapLoc = "Indoor";
                            ((Main) getActivity()).leapNet = "2G";
                            ((Main) getActivity()).leapMode = type.equals("Survey") ? "Passive" : "Active";
                        } else {
                            ((Main) getActivity()).leapNet = net.equals("2G") ? "3G" : "4G";
                            ((Main) getActivity()).leapMode = "Passive";
                        }
                        // The continue button for the task type is relabelled for the next step,
                        // for example Start 3G Passive Outdoor.
                        Button b = (Button) findView(data.getString("type").equals("Survey") ? R.id.btncontinuesurvey : R.id.btncontinuepost);
                        b.setText("Start " + ((Main) getActivity()).leapNet + " " + ((Main) getActivity()).leapMode + " " + ((Main) getActivity()).leapLoc);
                        // After an indoor step, whose start swapped in the stop button, the stop
                        // containers are hidden and the continue container for the task type is
                        // shown again.
                        if (loc.equals("Indoor")) {
                            setViewVisibility(R.id.btnstopsurveycon, false, null);
                            setViewVisibility(R.id.btnstoppostcon, false, null);
                            if (data.getString("type").equals("Survey")) {
                                setViewVisibility(R.id.btncontinuesurveycon, true, null);
                            } else {
                                setViewVisibility(R.id.btncontinuepostcon, true, null);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the test error and restores the buttons: both stop containers are hidden and only the
     * continue container matching the task type is shown.
     */
    public void onLeapError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.leaperror, R.string.close, null);
                    setViewVisibility(R.id.btnstopsurveycon, false, null);
                    setViewVisibility(R.id.btnstoppostcon, false, null);
                    setViewVisibility(R.id.btncontinuesurveycon, data.getString("type").equals("Survey"), null);
                    setViewVisibility(R.id.btncontinuepostcon, !data.getString("type").equals("Survey"), null);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Called from nextLeapStep's posted Runnable after the last step. It builds an HTML summary
     * over a fixed key list, so skipped steps still get a heading with dashes. It then hides all
     * test buttons, adds device details, stores the results and summary in data for the save path,
     * and ends the run.
     */
    public void onLeapTestComplete() {
        try {
            // Twelve keys for surveys, outdoor then indoor. Other task types get only the six
            // indoor keys.
            String keys[] = null;
            if (data.getString("type").equals("Survey"))
                keys = new String[]{"2G_Passive_Outdoor", "3G_Passive_Outdoor", "4G_Passive_Outdoor", "2G_Active_Outdoor", "3G_Active_Outdoor", "4G_Active_Outdoor", "2G_Passive_Indoor", "3G_Passive_Indoor", "4G_Passive_Indoor", "2G_Active_Indoor", "3G_Active_Indoor", "4G_Active_Indoor"};
            else
                keys = new String[]{"2G_Passive_Indoor", "3G_Passive_Indoor", "4G_Passive_Indoor", "2G_Active_Indoor", "3G_Active_Indoor", "4G_Active_Indoor"};

            String surveySum = "";
            for (int i = 0; i < keys.length; i++) {
                // Each key becomes a bold heading with underscores turned into spaces; for
                // example, 2G_Passive_Outdoor becomes 2G Passive Outdoor.
                surveySum += "<br><br><b>" + keys[i].replaceAll("_", " ") + ":</b>";
                // A step with no stored result gets an empty object, so every line under its
                // heading shows a dash.
                surveySum += getLeapSummary(surveyResults.has(keys[i]) ? surveyResults.getJSONObject(keys[i]) : new JSONObject(), keys[i]);
            }
            setViewVisibility(R.id.btnstopsurveycon, false, null);
            setViewVisibility(R.id.btnstoppostcon, false, null);
            setViewVisibility(R.id.btncontinuesurveycon, false, null);
            setViewVisibility(R.id.btncontinuepostcon, false, null);

            // imei and imsi are added only with READ_PHONE_STATE, and failures are swallowed.
            try {
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    surveyResults.put("imei", telephonyManager.getDeviceId());
                    surveyResults.put("imsi", telephonyManager.getSubscriberId());
                }
            } catch (Exception e) {
            }

            surveyResults.put("manufacturer", android.os.Build.MANUFACTURER);
            surveyResults.put("model", android.os.Build.MODEL);

            // Surveys store results under survey and surveySum. Other types use postInstall and
            // postInstallSum, and the post-installation continue container is hidden as well.
            if (data.getString("type").equals("Survey")) {
                data.put("survey", surveyResults);
                data.put("surveySum", surveySum);
                setTextRow(R.id.survey, null, "surveySum", "Survey Summary", " ", true, null, null);
                setViewVisibility(R.id.surveycon, true, null);

            } else {
                data.put("postInstallSum", surveySum);
                setTextRow(R.id.postsurvey, null, "postInstallSum", "Post Installation Survey", " ", true, null, null);
                setViewVisibility(R.id.postsurveycon, true, null);
                setViewVisibility(R.id.btncontinuepostcon, false, null);
                data.put("postInstall", surveyResults);
            }

            // Clearing the flag returns the continue buttons to their location-capture phase.
            isSurveyStarted = false;
        } catch (Exception e) {
        }
    }

    /**
     * Turns one step's stored JSON into HTML lines. With a radio array it counts samples per
     * cellId, picks the most frequent cell, and averages v1, v2 and v3 over that cell's samples.
     * The results are written back into jo, which is the same object kept in surveyResults.
     * Example: cells A, A, B with v1 values -80 and -90 on A give cellId A and v1 -85.00. Any
     * exception returns an empty string.
     */
    private String getLeapSummary(JSONObject jo, String mode) {
        try {
            HashMap<String, Integer> cellIds = new HashMap<>();
            ArrayList<String> ncells = new ArrayList<>();

            String[] keys = null;
            // Passive steps list three values; Active steps add download speed, upload speed and
            // call dropped.
            if (mode.matches(".*Passive.*"))
                keys = new String[]{"cellId", "v1", "v2"};
            else
                keys = new String[]{"cellId", "v1", "v2", "downloadSpeed", "uploadSpeed", "callDropped"};

            String values[] = mode.split("_");
            // The network part of mode picks the titles: 2G is 0, 3G is 1 and anything else is 2.
            // For example, a 3G step gets the titles Cell ID, RSCP and EC/IO.
            int netType = values[0].equals("2G") ? 0 : values[0].equals("3G") ? 1 : 2;

            String titles[] = null;
            if (mode.matches(".*Passive.*"))
                titles = new String[]{"Cell ID", netType == 0 ? "Rx Strength" : netType == 1 ? "RSCP" : "RSRP", netType == 0 ? "Rx Quality" : netType == 1 ? "EC/IO" : "SINR"};
            else
                titles = new String[]{"Cell ID", netType == 0 ? "Rx Strength" : netType == 1 ? "RSCP" : "RSRP", netType == 0 ? "Rx Quality" : netType == 1 ? "EC/IO" : "SINR", "Download Speed", "Upload Speed", "Call Dropped"};

            if (jo.has("radio")) {
                JSONArray ja = jo.getJSONArray("radio");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo1 = ja.getJSONObject(i);
                    // Counts how many samples each cellId has.
                    if (!cellIds.containsKey(jo1.getString("cellId")))
                        cellIds.put(jo1.getString("cellId"), 1);
                    else
                        cellIds.put(jo1.getString("cellId"), cellIds.get(jo1.getString("cellId")) + 1);

                    if (jo1.has("ncells")) {
                        // Neighbour cells are gathered across all samples, trimmed and kept once
                        // each in first-seen order. For example, x, y followed by y,z gives x,y,z.
                        String[] ncellsArr = jo1.getString("ncells").split(",");
                        for (int j = 0; j < ncellsArr.length; j++)
                            if (!ncells.contains(ncellsArr[j].trim()))
                                ncells.add(ncellsArr[j].trim());
                    }
                }

                int maxCellId = 0;
                String selCell = "";
                Iterator it = cellIds.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    // The strict less-than keeps the first maximum met, so on a tie the pick
                    // depends on HashMap iteration order. With an empty array, selCell stays empty
                    // and maxCellId stays 0.
                    if (pair.getValue() != null && maxCellId < (int) pair.getValue()) {
                        maxCellId = (int) pair.getValue();
                        selCell = (String) pair.getKey();
                    }
                }

                // The most frequent cell replaces cellId in jo, so the Cell ID line shows that
                // cell.
                jo.put("cellId", selCell);

                // Only samples of the chosen cell are summed; v3 is added only where present.
                double val1 = 0, val2 = 0, val3 = 0;
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo1 = ja.getJSONObject(i);
                    if (!jo1.getString("cellId").equals(selCell))
                        continue;
                    val1 += jo1.getDouble("v1");
                    val2 += jo1.getDouble("v2");
                    if (jo1.has("v3"))
                        val3 += jo1.getDouble("v3");
                }

                // The guard avoids dividing by zero when radio is empty; v1 and v2 then keep
                // whatever jo already held.
                if (maxCellId > 0) {
                    jo.put("v1", String.format(Locale.ENGLISH, "%.2f", val1 / (double) maxCellId));
                    jo.put("v2", String.format(Locale.ENGLISH, "%.2f", val2 / (double) maxCellId));
                    jo.put("v3", String.format(Locale.ENGLISH, "%.2f", val3 / (double) maxCellId));
                }

                // Stored as a single space, a dash and another space when no neighbour cells were
                // seen.
                String ncellsStr = "";

                for (int i = 0; i < ncells.size(); i++)
                    ncellsStr += (ncellsStr.length() > 0 ? "," : "") + ncells.get(i);
                jo.put("ncells", ncellsStr.length() > 0 ? ncellsStr : " - ");
            }

            String retVal = "";
            // Each line gives the network, the title and the value, for example 2G Rx Strength:
            // -85.00, with a dash for keys that jo lacks.
            for (int i = 0; i < keys.length; i++)
                retVal += "<br>" + values[0] + " " + titles[i] + ": " + (jo.has(keys[i]) ? jo.getString(keys[i]) : " - ");

            return retVal;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Tears down the map view, unless it is already destroyed, then restores the buttons: both
     * stop containers are hidden and only the continue container for the task type is shown.
     */
    public void onBackPressed() {
        // The isDestroyed check keeps a second call from destroying the map view again.
        if (parent.mapView != null && !parent.mapView.isDestroyed()) {
            parent.mapView.onLowMemory();
            parent.mapView.onStop();
            parent.mapView.onDestroy();
        }
        try {
            setViewVisibility(R.id.btnstopsurveycon, false, null);
            setViewVisibility(R.id.btnstoppostcon, false, null);
            setViewVisibility(R.id.btncontinuesurveycon, data.getString("type").equals("Survey"), null);
            setViewVisibility(R.id.btncontinuepostcon, !data.getString("type").equals("Survey"), null);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the child container of an RM, TL or coordinator group when its header row is tapped.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                hideKeyboard();
                // The clicked header's parent is taken to be the group LinearLayout, with the
                // container from getCon at child index 1.
                LinearLayout qCon = (LinearLayout) view.getParent();
                LinearLayout l1 = (LinearLayout) qCon.getChildAt(1);
                l1.setVisibility(l1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates an empty vertical LinearLayout, appends it to the view with parentId and returns it.
     * Any exception returns null.
     */
    private LinearLayout getCon(int parentId) {
        try {
            LinearLayout l1 = new LinearLayout(getActivity());
            l1.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findView(parentId)).addView(l1);
            return l1;
        } catch (Exception e) {
        }

        return null;
    }

}
