/*
 * Drives the details screen for a task. It fills info sections from the task JSON in data, sets up
 * the map, and turns the Save, Reject and Reschedule buttons into staged steps: accept,
 * appointment, onsite and outcome. Save checks the inputs the current stage needs and copies them
 * into the shared request r. It then stores a location callback that adds coordinates and calls
 * saveApp24, which sends or queues r by its action and updates data and the task store. The stage
 * lives in accepted, onsite, isOnSiteSelected and isRescheduleConfirmed, and several dialogs
 * re-enter Save by clicking it. Each G callback slot is one field, so assigning it replaces the
 * previous callback.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details24 {
    /**
     * The hosting Details screen. Every view lookup and row builder goes through it, as do the
     * shared date picker calendar, idMap (data key to view id), mapView and route.
     */
    Details parent;
    /**
     * Set only inside the map ready callback and used only there.
     */
    MapboxMap map;
    /**
     * The task record. Besides the display keys, it collects every answer the user gives, such as
     * apt, outcome, ffc, inp1 to inp16 and the hr and pc fields. saveApp24 passes the whole object
     * to G.dbh.insertTasks after some replies, so keys added here travel with it.
     */
    public JSONObject data;
    /**
     * The outgoing request. It is never recreated here: each Save, reject, happy code resend and
     * FFC lookup adds keys to this same object. Keys from an earlier step stay in it unless a
     * later step overwrites them.
     */
    JSONObject r;
    /**
     * Named option lists. initAllKeys and refreshOutcomeValues fill it, rows take their choices
     * from it, and Save reads the hr and pc key lists from it.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Runnables that touch views or the task store are posted through it from network, location
     * and dialog callbacks.
     */
    Handler handler;
    /**
     * Starts as data.has("currSite"). It sends Save to the outcome branch and makes
     * showInputFields build the site checklist.
     */
    private boolean onsite;
    /**
     * Starts as data.has("acceptDt"). It stays false after a tap on Accept until saveApp24
     * receives a successful Accept reply.
     */
    private boolean accepted;
    /**
     * Raised just before a location request. saveApp24 clears it and does nothing when it is
     * already false, so one wait leads to at most one send.
     */
    boolean isWaitingLocation = false;
    /**
     * Set by the onsite choice callback. Once true, Save skips the choice dialog and goes on to
     * the location step with whatever action is already in r.
     */
    private boolean isOnSiteSelected = false;
    /**
     * Set only by showRescheduleDialog. Save checks it before sending a reschedule at a Customer
     * site, and the flag is cleared again after use or on a new date pick.
     */
    private boolean isRescheduleConfirmed = false;
    /**
     * Format used for every timestamp stored in data or r here: two-digit day, short month name,
     * four-digit year and 12-hour time with seconds and an AM or PM marker. Month names are
     * English whatever the device locale.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * True when media equals FTTB, ignoring case. It selects the checklist pair, hardware and port
     * options, forward bins, and whether RSU is offered as a site.
     */
    private boolean isFTTB;
    String bink;

    /**
     * init runs straight away and looks up views and reads data through parent, so the parent's
     * layout and the task JSON must be ready before construction. Any exception inside init is
     * printed, and all setup after the failing step is skipped.
     */
    public Details24(Details parent, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject r) {
        this.parent = parent;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.r = r;
        init();
    }

    /**
     * The row helpers below pass their arguments to the parent unchanged. Callers keep the
     * returned RelativeLayout to attach a click listener or a call button.
     */
    private RelativeLayout addRow(final ViewGroup parent, final String key, String name, String hint, boolean mandatory, JSONArray options, final Callable cb, int iv, Integer whichinput) {
        return this.parent.ctt(parent, key, name, hint, mandatory, options, cb, iv, whichinput);
    }

    private void setupRow(int rid, View parent, String key, String name, String hint, boolean mandatory, String options, final Callable cb) {
        this.parent.stt(rid, parent, key, name, hint, mandatory, options, cb);
    }

    private RelativeLayout addEditRow(LinearLayout parent, String key, String name, String hint, boolean mandatory, String type, int iv) {
        return this.parent.cte(parent, key, name, hint, mandatory, type, iv);
    }

    private void setupEditRow(int rid, View parent, String key, String name, String hint, boolean mandatory, String type) {
        this.parent.ste(rid, parent, key, name, hint, mandatory, type);
    }

    private View findView(int rid) {
        return parent.gi(rid);
    }

    private void hideKeyboard() {
        parent.hideKeyboard();
    }

    /**
     * Called in two ways: with a view id and null, or with id 0 and a row's parent view. The
     * second form hides a whole row, as in the ert, fr, rc and delayreason cases.
     */
    private void setViewVisible(int rid, boolean vis, View parent) {
        this.parent.sv(rid, vis, parent);
    }

    private int getViewId() {
        return this.parent.getViewId();
    }

    /**
     * Save treats false as a failed required field and returns at once without sending. Every call
     * in this class passes true for both mandatory and showMsg.
     */
    private boolean getValue(int rid, boolean mandatory, boolean showMsg) {
        return parent.getValue(rid, mandatory, showMsg);
    }

    /**
     * The cast needs an AppCompatActivity host, and every caller casts further to Main, so a host
     * that is not Main makes those casts throw ClassCastException.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) parent.getActivity();
    }

    private View getView() {
        return parent.getView();
    }

    /**
     * Builds the screen in one pass: contact and general rows, the optional tag and SPOC sections,
     * the map callback, option lists, stage-dependent button labels, and the Save, Back and
     * Reschedule listeners. The option lists are filled before the stage branch because
     * showInputFields builds its outcome row from opts.
     */
    private void init() {
        try {
            LinearLayout con = (LinearLayout) findView(R.id.contactinfo);
            // Removes the words pending and with and every whitespace character, ignoring case, so
            // "Pending With NSG" becomes "NSG". A missing bink throws here, and init stops before
            // any row is built.
            bink = data.getString("bink").replaceAll("(?i)(pending|with|\\s)", "");
            // The stage comes only from whether keys are present. acceptDt present means accepted
            // and currSite present means onsite, whatever their values.
            accepted = data.has("acceptDt");
            onsite = data.has("currSite");
            // media is required at this point even though the Media row further down is optional.
            // Without it getString throws and init stops.
            isFTTB = data.getString("media").equalsIgnoreCase("FTTB");
            // btncon2 starts hidden; the stage branch below shows it again for accepted or onsite
            // tasks.
            setViewVisible(R.id.btncon2, false, null);
            // Reject and revert share one listener, so both run the same confirm, reason and
            // location sequence and send action Reject.
            findView(R.id.btnreject1).setOnClickListener(onRejectClick);
            findView(R.id.btnrevert).setOnClickListener(onRejectClick);
            // The call button is added to the customer name row with the key custNo, not the
            // number itself. callNumber hands that key to the parent.
            RelativeLayout row = addRow(con, "custName", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
            addCallBtn(row, "custNo");
            con = (LinearLayout) findView(R.id.generalinfo);
            con.setVisibility(View.VISIBLE);
            addRow(con, "srn", "SR number", "", true, null, null, R.drawable.dygear2, null);
            addRow(con, "cafno", "CAF number", "", true, null, null, R.drawable.dygear2, null);
            // The appointment row is set up even when data has no apt. Every general row after it
            // is optional, added only when its key exists, and added in this fixed order.
            setupRow(R.id.apt, null, "apt", "Appointment", "No appointment set", true, null, null);
            if (data.has("pt")) {
                addRow(con, "pt", "Product", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("cis")) {
                addRow(con, "cis", "Customer Issue", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("csis")) {
                addRow(con, "csis", "Customer Sub Sub Type", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("tmCity")) {
                addRow(con, "tmCity", "City", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("tmcin")) {
                addRow(con, "tmcin", "Circle", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("media")) {
                addRow(con, "media", "Media", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("segment")) {
                addRow(con, "segment", "Segment", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("bw")) {
                addRow(con, "bw", "Bandwidth", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("muxname")) {
                addRow(con, "muxname", "Mux name", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("muxport")) {
                addRow(con, "muxport", "Mux port", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("cenname")) {
                addRow(con, "cenname", "CEN name", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("cenport")) {
                addRow(con, "cenport", "CEN port", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("fatboxno")) {
                addRow(con, "fatboxno", "FAT box number", " - ", false, null, null, R.drawable.dygear2, null);
            }
            if (data.has("fatboxport")) {
                addRow(con, "fatboxport", "FAT box port", " - ", false, null, null, R.drawable.dygear2, null);
            }
            if (data.has("otbno")) {
                addRow(con, "otbno", "OTB number", " - ", false, null, null, R.drawable.dygear2, null);
            }
            if (data.has("otbport")) {
                addRow(con, "otbport", "OTB port", " - ", false, null, null, R.drawable.dygear2, null);
            }
            if (data.has("access3pp")) {
                addRow(con, "access3pp", "3pp Access", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("toolsreq")) {
                addRow(con, "toolsreq", "Tools required", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("interface")) {
                addRow(con, "interface", "Interface", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("alrmOnMuxCen")) {
                addRow(con, "alrmOnMuxCen", "Alarm on MUX CEN", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("rsuaccess")) {
                addRow(con, "rsuaccess", "RSU access time", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("lmt")) {
                addRow(con, "lmt", "Last mile type", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("accessconfim")) {
                addRow(con, "accessconfim", "Access confirmed", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("availTime")) {
                addRow(con, "availTime", "Availability timing", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("fltloc")) {
                addRow(con, "fltloc", "Fault location", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("modem")) {
                // Modem and chassis values come from nested objects and are passed in the hint
                // position. Each nested key must exist, or the JSONException ends init at this
                // point.
                addRow(con, "mtype", "Modem type", data.getJSONObject("modem").getString("type"), true, null, null, R.drawable.dygear2, null);
                addRow(con, "mmake", "Modem make", data.getJSONObject("modem").getString("make"), true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("chassisDetails")) {
                addRow(con, "chsalrm", "Alarm on chassis", data.getJSONObject("chassisDetails").getString("alarmOnChassis"), true, null, null, R.drawable.dygear2, null);
                addRow(con, "chsport", "Chassis Port", data.getJSONObject("chassisDetails").getString("port"), true, null, null, R.drawable.dygear2, null);
                addRow(con, "chssnr", "Chassis SNR valur", data.getJSONObject("chassisDetails").getString("snr"), true, null, null, R.drawable.dygear2, null);
                addRow(con, "chsatten", "Chassis attenuation value", data.getJSONObject("chassisDetails").getString("attenuation"), true, null, null, R.drawable.dygear2, null);
            }

            if (data.has("td")) {
                // Tag details form a collapsible section. The header gets a random ten-character
                // key instead of a data key, a tap on it toggles the container made by getCon, and
                // that container starts GONE.
                final RelativeLayout tagDetail = addRow((LinearLayout) findView(R.id.tagdetails), G.randomStr(10), "Tag Details", " ", true, null, null, R.drawable.dghome, null);
                tagDetail.setVisibility(View.VISIBLE);
                tagDetail.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.tagdetails);
                con.setVisibility(View.GONE);

                // Tag types are checked in this fixed order. Each type present gets its own card
                // from getScon, with a header row and one row for each of Name, InPort, OutPort
                // and Location found, so a type with none of them shows only its header.
                String tds[] = {"MDF", "Pillar", "SubPillar", "FDT", "OTB", "FATBox", "PrimarySplitter", "DP", "PDP"};
                for (int i = 0; i < tds.length; i++) {
                    if (data.getJSONObject("td").has(tds[i])) {
                        LinearLayout scon = getScon(con);
                        addRow(scon, "xx", tds[i], "-", true, null, null, R.drawable.dggear1, null);
                        String subtds[] = {"Name", "InPort", "OutPort", "Location"};
                        for (int j = 0; j < subtds.length; j++) {
                            if (data.getJSONObject("td").has(tds[i]) && data.getJSONObject("td").getJSONObject(tds[i]).has(subtds[j])) {
                                addRow(scon, "xx", subtds[j], data.getJSONObject("td").getJSONObject(tds[i]).getString(subtds[j]), true, null, null, R.drawable.dygear2, null);
                            }
                        }
                    }
                }
            }

            // SPOC details follow the same pattern for the b2b, gsmc and chassis contacts, each
            // with up to four sub-rows: name, number, nextEscalation and escalationNumber.
            if (data.has("sd")) {
                final RelativeLayout spocDetails = addRow((LinearLayout) findView(R.id.spocdetails), G.randomStr(10), "SPOC Details", " ", true, null, null, R.drawable.dghome, null);
                spocDetails.setVisibility(View.VISIBLE);
                spocDetails.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.spocdetails);
                con.setVisibility(View.GONE);

                String tds[] = {"b2b", "gsmc", "chassis"};
                for (int i = 0; i < tds.length; i++) {
                    if (data.getJSONObject("sd").has(tds[i])) {
                        LinearLayout scon = getScon(con);
                        addRow(scon, "xx", tds[i], "-", true, null, null, R.drawable.dggear1, null);
                        String subtds[] = {"name", "number", "nextEscalation", "escalationNumber"};
                        for (int j = 0; j < subtds.length; j++) {
                            if (data.getJSONObject("sd").has(tds[i]) && data.getJSONObject("sd").getJSONObject(tds[i]).has(subtds[j])) {
                                addRow(scon, "xx", subtds[j], data.getJSONObject("sd").getJSONObject(tds[i]).getString(subtds[j]), true, null, null, R.drawable.dygear2, null);
                            }
                        }
                    }
                }
            }

            // The map arrives asynchronously. The marker, the address click, the long press and
            // the directions are wired only after this callback runs, and the map is stored on
            // both this object and parent.
            parent.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    Details24.this.parent.map = mapboxMap;
                    Details24.this.map = mapboxMap;
                    if (Details24.this.map != null) {
                        // Everything below is skipped when fine location permission is not
                        // granted, including the marker, the address click and the directions, so
                        // those parts stay without behaviour.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(Details24.this.getActivity())
                                    .trackingGesturesManagement(true)
                                    .accuracyColor(ContextCompat.getColor(Details24.this.getActivity(), R.color.colorPrimary))
                                    .build();

                            LocationComponent locationComponent = Details24.this.map.getLocationComponent();
                            locationComponent.activateLocationComponent(Details24.this.getActivity(), locationComponentOptions);
                            locationComponent.setLocationComponentEnabled(true);

                            // lat, lng and sn are all read here. A missing lng or sn, or any other
                            // failure in this block, is swallowed and stops the block at that
                            // point, so the marker or camera move may not happen.
                            if (Details24.this.data.has("lat")) {
                                try {
                                    LatLng ll = new LatLng(Details24.this.data.getDouble("lat"), Details24.this.data.getDouble("lng"));
                                    MarkerOptions mOpts = new MarkerOptions()
                                            .position(ll)
                                            .title(Details24.this.data.getString("sn"));
                                    Details24.this.map.addMarker(mOpts);
                                    // Camera centres on the site at zoom level 15.
                                    CameraUpdate position = CameraUpdateFactory.newLatLngZoom(ll, 15);
                                    Details24.this.map.animateCamera(position);
                                    Details24.this.parent.mapView.onResume();
                                } catch (Exception e) {
                                }
                            }

                            // Both the address row and a long press on the map hide the keyboard
                            // and pass data and parent.route to Main.showMap.
                            findView(R.id.ad).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(Details24.this.data, Details24.this.parent.route);
                                }
                            });

                            Details24.this.map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(LatLng point) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(Details24.this.data, Details24.this.parent.route);
                                }
                            });

                            // When a location is already known, directions are requested at once.
                            // Otherwise a callback that posts getGMDirections through handler,
                            // ignoring its exceptions, is left in G.onLocationFound and a location
                            // is requested. Save and reject later assign the same slot, replacing
                            // this callback.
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

                }

                @Override
                public void onMapError(int code, String message) {
                }
            });

            // Must run before the stage branch, because showInputFields builds the outcome row
            // from opts outcome and its delay row later reads opts delayReasons.
            initAllKeys();
            refreshOutcomeValues();
            setupRow(R.id.ad, null, "ad", "Installation Address", " - ", false, null, null);
            setupRow(R.id.ll, null, "ll", "Lat-Long", " - ", false, null, null);
            // The onsite stage shows the input fields and labels Save as save. The accepted stage
            // hides reject and, when an appointment exists, labels Save as onsite and hides
            // reschedule. A new task labels Save as accept. In both started stages a tap on the
            // appointment row acts as a tap on reschedule.
            if (onsite) {
                setViewVisible(R.id.btnreject1, false, null);
                setViewVisible(R.id.btncon2, true, null);
                ((Button) findView(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.save));
                findView(R.id.apt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findView(R.id.btnresched1).callOnClick();
                    }
                });
                showInputFields();
            } else if (accepted) {
                setViewVisible(R.id.btnreject1, false, null);
                setViewVisible(R.id.btncon2, true, null);
                // Without apt the reschedule button stays visible, so the first appointment can be
                // set before going onsite.
                if (data.has("apt")) {
                    ((Button) findView(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.onsite));
                    setViewVisible(R.id.btnresched1, false, null);
                }
                findView(R.id.apt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findView(R.id.btnresched1).callOnClick();
                    }
                });
            } else {
                ((Button) findView(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.accept));
            }
            // Back hides the keyboard and asks Main to reset the pager; nothing is saved.
            findView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });
            // Save does one stage step per tap. It fills r for the current stage and returns early
            // on any missing input. Only when it falls through to the end does it arm the location
            // callbacks that lead to saveApp24.
            findView(R.id.btnsave1).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Accepting writes acceptDt into data at once, before any reply.
                                // The accepted flag stays false until saveApp24 handles a
                                // successful Accept reply.
                                if (!accepted) {
                                    r.put("action", "Accept");
                                    data.put("acceptDt", df.format(new Date()));
                                } else if (!onsite) {
                                    // A changed appointment comes first: the request becomes
                                    // Appointment with the stored apt, and the onsite choice is
                                    // not offered in the same tap.
                                    if (data.has("aptChanged")) {
                                        r.put("action", "Appointment");
                                        r.put("apt", data.getString("apt"));
                                    } else {
                                        // Going onsite needs an appointment. Without apt an error
                                        // dialog is shown and nothing is sent.
                                        if (!data.has("apt")) {
                                            ((Main) getActivity()).showDialog(R.string.error, "Please schedule appointment before submitting", R.string.close, null);
                                            return;
                                        }
                                        // The first tap on an accepted task with an appointment
                                        // opens the onsite choice list and returns; the choice
                                        // callback decides whether a request follows. Old children
                                        // of onsitecon are removed before the list opens.
                                        if (!isOnSiteSelected) {
                                            final LinearLayout con = (LinearLayout) findView(R.id.onsitecon);
                                            if (con.getChildCount() > 0) {
                                                con.removeAllViews();
                                            }
                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    String selection = G.onDialogListCBData;
                                                    // RSU and Customer both set action Onsite with the
                                                    // chosen site in ost, write onsiteDt and click Save
                                                    // again. isOnSiteSelected is set before that click,
                                                    // so the second pass skips this dialog and reaches
                                                    // the location step.
                                                    if (selection.equalsIgnoreCase("RSU")) {
                                                        r.put("action", "Onsite");
                                                        r.put("ost", "RSU");
                                                        isOnSiteSelected = true;
                                                        data.put("onsiteDt", df.format(new Date()));
                                                        findView(R.id.btnsave1).callOnClick();
                                                    } else if (selection.equalsIgnoreCase("Customer")) {
                                                        r.put("action", "Onsite");
                                                        r.put("ost", "Customer");
                                                        data.put("onsiteDt", df.format(new Date()));
                                                        isOnSiteSelected = true;
                                                        findView(R.id.btnsave1).callOnClick();
                                                    } else if (selection.equalsIgnoreCase("Visit not required")) {
                                                        r.put("ost", "Visit not required");
                                                        setViewVisible(R.id.btnreject1, false, null);
                                                        setViewVisible(R.id.btncon2, true,null);
                                                        ((Button) findView(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.save));
                                                        isOnSiteSelected = true;
                                                        showInputFields();
                                                    } else if (selection.equalsIgnoreCase("Forward")) {
                                                        r.put("ost", "Forward");
                                                        setViewVisible(R.id.btnreject1, false, null);
                                                        setViewVisible(R.id.btncon2, true, null);
                                                        ((Button) findView(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.save));
                                                        isOnSiteSelected = true;
                                                        showInputFields();
                                                    }
                                                    return null;
                                                }
                                            };
                                            // Same choices as opts onsitebins, built inline here;
                                            // RSU is left out for FTTB media.
                                            JSONArray arr = new JSONArray().put("Customer").put("Visit not required").put("Forward");
                                            if (!isFTTB) {
                                                arr.put("RSU");
                                            }
                                            ((Main) getActivity()).showListDialog("Onsite", null, null, arr.toString(), "");
                                            return;
                                        }
                                    }
                                } else {
                                    // At a Customer site a reschedule needs three things before it
                                    // is sent: confirmation from showRescheduleDialog, a
                                    // reschedreason and an ert, the last two set by the reschedule
                                    // button flow. currSite must be in data here; otherwise the
                                    // JSONException is printed and Save returns.
                                    if (data.has("aptChanged")) {
                                        if (data.getString("currSite").equalsIgnoreCase("Customer")) {
                                            // showRescheduleDialog sets isRescheduleConfirmed and
                                            // clicks Save again, so this check passes on the
                                            // second pass.
                                            if (!isRescheduleConfirmed) {
                                                showRescheduleDialog();
                                                return;
                                            }
                                            if (!data.has("reschedreason")) {
                                                ((Main) getActivity()).showDialog(R.string.error, "Please enter reschedule reason", R.string.close, null);
                                                return;
                                            }
                                            r.put("reschedreason", data.getString("reschedreason"));
                                            if (!data.has("ert")) {
                                                ((Main) getActivity()).showDialog(R.string.error, "Please enter expected resolution time", R.string.close, null);
                                                return;
                                            }
                                            r.put("ert", data.getString("ert"));
                                        }
                                        // Cleared so that a later reschedule asks again. The site
                                        // is sent under currsite in lower case, not under the data
                                        // key currSite.
                                        isRescheduleConfirmed = false;
                                        r.put("action", "Appointment");
                                        r.put("apt", data.getString("apt"));
                                        r.put("currsite", data.getString("currSite"));
                                    } else {
                                        // An outcome is always required. getValue finds it through
                                        // the view id stored under outcome in parent.idMap.
                                        if (!getValue(parent.idMap.get("outcome"), true, true)) {
                                            return;
                                        }
                                        // Forward needs a bin, a forwarding reason fr and, for
                                        // FTTB, an ffc. GSMC and NSG always appear in forwardbin,
                                        // but choosing either ends here with an error dialog.
                                        if (data.getString("outcome").equals("Forward")) {
                                            r.put("action", "Forward");
                                            if (!getValue(parent.idMap.get("bin"), true, true)) {
                                                return;
                                            }
                                            if (data.getString("bin").equalsIgnoreCase("GSMC") || data.getString("bin").equalsIgnoreCase("NSG")) {
                                                ((Main) getActivity()).showDialog(R.string.error, "Api not available", R.string.close, null);
                                                return;
                                            }

                                            if (!data.has("fr")) {
                                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please select forwarding reason", R.string.close, null);
                                                return;
                                            }
                                            if (isFTTB && !data.has("ffc")) {
                                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please enter ffc code", R.string.close, null);
                                                return;
                                            }
                                            r.put("fr", data.getString("fr"));
                                            if (data.has("ffc")) {
                                                r.put("ffc", data.getString("ffc"));
                                            }
                                        } else if (data.getString("outcome").equals("Resolved") || data.getString("outcome").equalsIgnoreCase("Visit not required")) {
                                            if (!data.has("ffc")) {
                                                return;
                                            }
                                            r.put("ffc", data.getString("ffc"));
                                            if (!getValue(parent.idMap.get("rc"), true, true)) {
                                                return;
                                            }
                                            r.put("action", "Complete");
                                            r.put("ffc", data.getString("ffc"));
                                            r.put("rc", data.getString("rc"));
                                        }

                                        // The happy code and the delay answers are optional and
                                        // copied only when present.
                                        if (data.has("hc")) {
                                            r.put("hc", data.getString("hc"));
                                        }
                                        if (data.has("delay")) {
                                            r.put("delay", data.getString("delay"));
                                        }
                                        if (data.has("delayreason")) {
                                            r.put("delayreason", data.getString("delayreason"));
                                        }

                                        // At a Customer site the checklist is required for every
                                        // outcome except PWC. FTTB needs inp7 and inp8, other
                                        // media need inp9 and inp10, and all need inp11 to inp16,
                                        // which is six keys from the inclusive loop. A Customer or
                                        // RSU visit outcome therefore also needs the checklist.
                                        if (!data.getString("outcome").equals("PWC") && data.has("currSite") && data.getString("currSite").equalsIgnoreCase("Customer")) {
                                            if (isFTTB) {
                                                if (!getValue(parent.idMap.get("inp7"), true, true) || !getValue(parent.idMap.get("inp8"), true, true)) {
                                                    return;
                                                }
                                                r.put("inp7", data.getString("inp7"));
                                                r.put("inp8", data.getString("inp8"));
                                            } else {
                                                if (!getValue(parent.idMap.get("inp9"), true, true) || !getValue(parent.idMap.get("inp10"), true, true)) {
                                                    return;
                                                }
                                                r.put("inp9", data.getString("inp9"));
                                                r.put("inp10", data.getString("inp10"));
                                            }

                                            for (int i = 11; i <= 16; i++) {
                                                if (!getValue(parent.idMap.get("inp" + i), true, true)) {
                                                    return;
                                                }
                                                r.put("inp" + i, data.getString("inp" + i));
                                            }

                                            // The hr row is validated only when it exists, but its
                                            // value is read regardless. When data lacks hr,
                                            // getString throws and the catch returns without
                                            // sending.
                                            if (parent.idMap.containsKey("hr") && !getValue(parent.idMap.get("hr"), true, true)) {
                                                return;
                                            }
                                            // For a hardware replacement only hrmankeys are
                                            // validated, and only those that have a row. Then
                                            // every hrallkeys key present in data is copied, so
                                            // old-equipment fields are sent when filled but not
                                            // enforced.
                                            if (data.getString("hr").equalsIgnoreCase("Yes")) {
                                                JSONArray arr = opts.get("hrmankeys");
                                                for (int i = 0; i < arr.length(); i++) {
                                                    if (parent.idMap.containsKey(arr.getString(i))) {
                                                        if (!getValue(parent.idMap.get(arr.getString(i)), true, true)) {
                                                            return;
                                                        }
                                                    }
                                                }
                                                arr = opts.get("hrallkeys");
                                                for (int i = 0; i < arr.length(); i++) {
                                                    String key = arr.getString(i);
                                                    if (data.has(key)) {
                                                        r.put(key, data.getString(key));
                                                    }
                                                }
                                            }
                                            if (parent.idMap.containsKey("pc") && !getValue(parent.idMap.get("pc"), true, true)) {
                                                return;
                                            }
                                            // For a port change each pcmankeys key is validated
                                            // when it has a row and then copied unconditionally. A
                                            // key missing from data throws, and Save returns
                                            // through the catch.
                                            if (data.getString("pc").equalsIgnoreCase("Yes")) {
                                                JSONArray arr = opts.get("pcmankeys");
                                                for (int i = 0; i < arr.length(); i++) {
                                                    String key = arr.getString(i);
                                                    if (parent.idMap.containsKey(key)) {
                                                        if (!getValue(parent.idMap.get(key), true, true)) {
                                                            return;
                                                        }
                                                    }
                                                    r.put(key, data.getString(key));
                                                }
                                            }
                                        } else if (data.has("currSite") && data.getString("currSite").equalsIgnoreCase("RSU")) {
                                            for (int i = 1; i <= 6; i++) {
                                                if (!getValue(parent.idMap.get("inp" + i), true, true)) {
                                                    return;
                                                }
                                                r.put("inp" + i, data.getString("inp" + i));
                                            }
                                        }
                                        // A Customer or RSU outcome schedules another visit: the
                                        // action becomes Visit, with the outcome as the visit
                                        // site. Without visitAptTime Save returns and shows no
                                        // message.
                                        if (data.getString("outcome").equalsIgnoreCase("Customer") || data.getString("outcome").equalsIgnoreCase("RSU")) {
                                            if (!data.has("visitAptTime")) {
                                                return;
                                            }
                                            r.put("action", "Visit");
                                            r.put("visit", data.getString("outcome"));
                                            r.put("apt", data.getString("visitAptTime"));
                                        }
                                        // PWC requires a reason and sets action PWC. saveApp24
                                        // passes it to G.saveSyncData and disables the task.
                                        if (data.getString("outcome").equalsIgnoreCase("PWC")) {
                                            if (!getValue(parent.idMap.get("pwcreason"), true, true)) {
                                                return;
                                            }
                                            r.put("pwcreason", data.getString("pwcreason"));
                                            r.put("action", "PWC");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }

                            // Only reached when every check above passed, because each failing
                            // check returns before the location request. A JSONException in the
                            // checks is printed and also returns before this point. The
                            // request itself is sent from saveApp24 once a location arrives.
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Expects G.currentLocation to be set. Latitude, longitude and
                                    // accuracy are added to r, then saveApp24 adds the identifying
                                    // fields and dispatches.
                                    r.put("lat", G.currentLocation.getLatitude());
                                    r.put("lng", G.currentLocation.getLongitude());
                                    r.put("acc", G.currentLocation.getAccuracy());
                                    saveApp24();
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Acts only while a save wait is active. It closes the wait
                                    // dialog, clears the flag so a late location cannot send, and
                                    // opens GPS settings. Unlike the reject flow, it never sends
                                    // without a location.
                                    if (!isWaitingLocation) {
                                        return null;
                                    }
                                    ((Main) getActivity()).dismissDialog();
                                    isWaitingLocation = false;
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }
                            };
                            // Raised before the location request so that a callback arriving
                            // during the request still passes the gate in saveApp24.
                            isWaitingLocation = true;
                            ((Main) getActivity()).getLocation();
                            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                        }
                    }
            );

            // Reschedule first picks a date. The stored callback then runs with the pick held in
            // parent.calendar.
            findView(R.id.btnresched1).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Picks are ignored until the task is accepted.
                                    if (!accepted) {
                                        return null;
                                    }
                                    // Any new pick needs a fresh confirmation before Save sends
                                    // it.
                                    isRescheduleConfirmed = false;
                                    if (data.has("currSite") && data.getString("currSite").equalsIgnoreCase("Customer")) {
                                        // At a Customer site the picked appointment is kept in
                                        // aptPick, because the ert picker below reuses
                                        // parent.calendar. apt is not written yet;
                                        // showRescheduleDialog later reads the appointment back
                                        // from parent.calendar.
                                        final Date aptPick = parent.calendar.getTime();
                                        G.onDialogListCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                // After a reason is chosen, any earlier ert row is
                                                // hidden and aptChanged is set so Save takes the
                                                // reschedule branch. A new ert row is added, and a
                                                // tap on it opens the date picker.
                                                data.put("reschedreason", G.onDialogListCBData);
                                                if (parent.idMap.containsKey("ert")) {
                                                    setViewVisible(0, false, (RelativeLayout) findView(parent.idMap.get("ert")).getParent());
                                                }
                                                data.put("aptChanged", true);
                                                RelativeLayout tr = addRow(getCon(R.id.inpcon), "ert", "Expected Resolution Time", "Select date and time", true, null, null, R.drawable.dytime, null);
                                                tr.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        G.selDateCB = new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                try {
                                                                // ert must lie between now and three days ahead.
                                                                // 60000 * 60 * 24 * 3 is 259,200,000 ms, which fits
                                                                // in an int.
                                                                if (parent.calendar.getTime().getTime() < new Date().getTime()) {
                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt1, R.string.close, null);
                                                                    return null;
                                                                }
                                                                if (parent.calendar.getTime().getTime() > new Date().getTime() + (60000 * 60 * 24 * 3)) {
                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt2, R.string.close, null);
                                                                    return null;
                                                                }
                                                                // round minutes down to a multiple of five
                                                                int mins = parent.calendar.get(Calendar.MINUTE);
                                                                int zfill = mins % 5;
                                                                // For example, 37 minutes gives zfill 2 and becomes
                                                                // 35; 40 stays 40.
                                                                if (zfill != 0) {
                                                                    mins = mins - zfill;
                                                                    parent.calendar.set(Calendar.MINUTE, mins);
                                                                }
                                                                // Seconds are set to zero so the stored text ends in
                                                                // :00.
                                                                parent.calendar.set(Calendar.SECOND, 0);
                                                                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                                                                String dateString = format.format(parent.calendar.getTime());
                                                                // When the task has fromDate, an ert that parses to
                                                                // a time before the parsed fromDate is rejected and
                                                                // nothing is stored.
                                                                if (data.has("fromDate")) {
                                                                    Date dateL = df.parse(dateString + " 11:59:59 PM");
                                                                    Date date1 = df.parse(data.getString("fromDate") + " 00:00:00 AM");
                                                                    if (date1.getTime() > dateL.getTime()) {
                                                                        ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.a16invaliddt4, R.string.close, null);
                                                                        return null;
                                                                    }
                                                                }
                                                                // Stored in data for Save; the row label is then
                                                                // updated through handler, and a failure there is
                                                                // ignored.
                                                                data.put("ert", dateString);
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            ((TextView) findView(parent.idMap.get("ert"))).setText(Html.fromHtml("<b>Expected Resolution Time: </b>" + data.getString("ert")));
                                                                        } catch (Exception e) {

                                                                        }
                                                                    }
                                                                });
                                                                return null;
                                                                } finally {
                                                                    // Runs on every exit, including the early returns,
                                                                    // so parent.calendar holds the appointment pick
                                                                    // again when showRescheduleDialog later reads it.
                                                                    parent.calendar.setTime(aptPick);
                                                                }
                                                            }
                                                        };
                                                        parent.showDatePicker();
                                                    }
                                                });
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showListDialog("Reschedule reason", null, null, new JSONArray().put("Customer reschedule the activity").put("Customer not available").toString(), "Reason");
                                    } else {
                                        // Other sites go straight to the confirm dialog, which
                                        // stores apt and clicks Save.
                                        showRescheduleDialog();
                                    }
                                    return null;
                                }
                            };
                            showDatePicker();
                        }
                    }

            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills opts with fixed lists used later: delay reasons; hrmankeys, the required hardware
     * keys, with cable fields added for FTTB; hrallkeys, every hardware key to copy; the
     * port-change keys; forward bins, with four more for non-FTTB; and onsite choices, with RSU
     * only for non-FTTB.
     */
    private void initAllKeys() {
        opts.put("delayReasons", new JSONArray().put("Water filled in area").put("Delay happening due to rain").put("Weak Copper, unable to find healthy tags"));
        JSONArray arr = new JSONArray().put("hrht").put("hrnemk").put("hrnemd").put("hrnesn");
        if (isFTTB) {
            arr.put("hrcbt").put("hrcot").put("hrcl");
        }
        opts.put("hrmankeys", arr);
        opts.put("hrallkeys", new JSONArray().put("hrht").put("hroemk").put("hroemd").put("hroesn").put("hrnemk").put("hrnemd")
                .put("hrnesn").put("hrcbt").put("hrcot").put("hrcl"));
        opts.put("pcmankeys", new JSONArray().put("pcet").put("pcop").put("pcnp"));
        arr = new JSONArray().put("GSMC").put("NSG");
        if (!isFTTB) {
            arr.put("NG-Chassis").put("JT").put("Wiring").put("OSP");
        }
        opts.put("forwardbin", arr);

        arr = new JSONArray().put("Customer").put("Visit not required").put("Forward");
        if (!isFTTB) {
            arr.put("RSU");
        }
        opts.put("onsitebins", arr);
    }

    /**
     * Appends a new vertical LinearLayout to the view rid and returns it, so each call gives the
     * next row a container of its own. Any failure, such as rid not being a LinearLayout, returns
     * null.
     */
    private LinearLayout getCon(int rid) {
        try {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findView(rid)).addView(con);
            return con;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The card is inflated with no root, so its layout params are set here: full width (-1), wrap
     * height (-2) and 8dp margins on all sides. It is then appended to con.
     */
    private LinearLayout getScon(LinearLayout con) {
        LinearLayout scon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
        p.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));
        scon.setLayoutParams(p);
        con.addView(scon);
        return scon;
    }

    /**
     * Sends or queues r once per location wait. It adds app, bink, siteId, taskId, dt and fun
     * saveAppTask, then dispatches on action. Complete, Appointment, Accept, Onsite and Visit go
     * through NetworkHandler, each with its own reply handling; any other action goes to
     * G.saveSyncData.
     */
    private void saveApp24() {
        // Returns when no wait is active. A second location callback, or one that arrives after
        // the no-location path cleared the flag, sends nothing.
        if (!isWaitingLocation) {
            return;
        }
        isWaitingLocation = false;

        try {
            // These fields are added on every send and overwrite values left in the shared r by
            // earlier steps, such as fun from a lookup.
            r.put("app", G.app);
            r.put("bink", bink);
            r.put("siteId", data.getString("siteId"));
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));
            r.put("fun", "saveAppTask");

            // Complete: a null reply means no connection, fail shows an internal error, and
            // invalid shows the happy code mismatch text. Any other reply is stored as the task
            // status, the task is disabled by its id and the pager is reset.
            if (r.getString("action").equals("Complete")) {
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        ((Main) getActivity()).dismissDialog();
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (result.equals("invalid")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                        } else {
                            try {
                                data.put("status", result);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                            ((Main) getActivity()).resetPager();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
            } else if (r.getString("action").equals("Appointment")) {
                // Appointment: on success the reply is parsed as JSON, and apt and vdt are taken
                // from it when present.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(final String result) {
                        ((Main) getActivity()).dismissDialog();
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (result.equals("invalid")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject rd = new JSONObject(result);
                                        JSONArray tasks = new JSONArray();
                                        // aptChanged, the per-site OnsiteDt key and currSite are
                                        // dropped, so the stored task no longer has a current site
                                        // after a reschedule.
                                        data.remove("aptChanged");
                                        data.remove(data.getString("siteId") + "OnsiteDt");
                                        data.remove("currSite");
                                        if (rd.has("apt")) {
                                            data.put("apt", rd.getString("apt"));
                                        }
                                        if (rd.has("vdt")) {
                                            data.put("vdt", rd.getString("vdt"));
                                        }
                                        tasks.put(data);
                                        G.dbh.insertTasks(tasks);
                                        ((Main) getActivity()).resetPager();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
            } else if (r.getString("action").equals("Accept")) {
                // Accept: besides no connection and fail, the replies noatt and rushed show their
                // own errors. On success accepted is set, the buttons switch as in init, and data,
                // with its acceptDt, is stored again.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        ((Main) getActivity()).dismissDialog();
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (result.equals("noatt")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                        } else if (result.equals("rushed")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17rushed, R.string.close, null);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The update is posted a second time, so it runs one turn of
                                    // the handler queue after the outer runnable.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            accepted = true;
                                            setViewVisible(R.id.btnreject1, false, null);
                                            setViewVisible(R.id.btncon2, true,null);
                                            if (data.has("apt")) {
                                                ((Button) findView(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.onsite));
                                                setViewVisible(R.id.btnresched1, false,null);
                                            }
                                            JSONArray arr = new JSONArray().put(data);
                                            G.dbh.insertTasks(arr);
                                            ((Main) getActivity()).resetPager();
                                        }
                                    });
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    }
                });
            } else if (r.getString("action").equals("Onsite")) {
                // Onsite: an overlap reply shows an error. On success onsite is set, ost becomes
                // currSite in data and r, data is stored, and the outcome list is rebuilt before
                // showInputFields builds the outcome row from it.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        ((Main) getActivity()).dismissDialog();
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (result.equals("overlap")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17overlap, R.string.close, null);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onsite = true;
                                            setViewVisible(R.id.btnreject1, false, null);
                                            setViewVisible(R.id.btncon2, true,null);
                                            ((Button) findView(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.save));
                                            try {
                                                data.put("currSite", r.getString("ost"));
                                                r.put("currSite", r.getString("ost"));
                                                JSONArray arr = new JSONArray().put(data);
                                                G.dbh.insertTasks(arr);
                                                refreshOutcomeValues();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            showInputFields();
                                        }
                                    });
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    }
                });
            } else if (r.getString("action").equals("Visit")) {
                // Visit: on success the task leaves the onsite stage and every answer from the
                // finished visit is removed from data, so the next visit starts empty. apt and vdt
                // from the reply replace the old values.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(final String result) {
                        ((Main) getActivity()).dismissDialog();
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (result.equals("overlap")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17overlap, R.string.close, null);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject rd = new JSONObject(result);
                                        onsite = false;
                                        setViewVisible(R.id.btnreject1, false, null);
                                        setViewVisible(R.id.btncon2, true, null);
                                        data.remove("currSite");
                                        data.remove("outcome");
                                        JSONArray arr = opts.get("hrallkeys");
                                        for (int i = 0; i < arr.length(); i++) {
                                            data.remove(arr.getString(i));
                                        }
                                        // Removes inp0 to inp16, which covers every checklist key
                                        // from inp1 to inp16.
                                        for (int i = 0; i < 17; i++) {
                                            data.remove("inp" + i);
                                        }
                                        arr = opts.get("pcmankeys");
                                        for (int i = 0; i < arr.length(); i++) {
                                            data.remove(arr.getString(i));
                                        }
                                        data.remove("pc");
                                        data.remove("hr");
                                        data.remove("delay");
                                        data.remove("delayreason");
                                        if (rd.has("apt")) {
                                            data.put("apt", rd.getString("apt"));
                                        }
                                        if (rd.has("vdt")) {
                                            data.put("vdt", rd.getString("vdt"));
                                        }
                                        JSONArray tasks = new JSONArray();
                                        tasks.put(data);
                                        G.dbh.insertTasks(tasks);
                                        ((Main) getActivity()).resetPager();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Every other action, such as Forward, Reject or PWC, goes to G.saveSyncData
                // instead of being sent here. Forward, Cancel, Reject and PWC also disable the
                // task by id. The saved dialog appears without waiting for a reply.
                G.saveSyncData("saveAppTask", r);
                if (r.getString("action").equals("Forward") || r.getString("action").equals("Cancel")
                        || r.getString("action").equals("Reject") || r.getString("action").equalsIgnoreCase("PWC")) {
                    G.dbh.disableTask(Long.parseLong(data.getString("id")));
                }
                ((Main) getActivity()).resetPager();
                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Reject runs in four steps: a confirm dialog, then a reason list 100 ms later, then a
     * location wait, then saveApp24 with action Reject.
     */
    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        // The reason list is scheduled 100 ms after the confirm callback runs. Its
                        // callback is placed in G.onDialogListCB just before showListDialog is
                        // called.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The chosen reason goes into r as revertReason, with action
                                // Reject.
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        String reason = G.onDialogListCBData;
                                        r.put("revertReason", reason);
                                        r.put("action", "Reject");
                                        G.onLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                r.put("lat", G.currentLocation.getLatitude());
                                                r.put("lng", G.currentLocation.getLongitude());
                                                r.put("acc", G.currentLocation.getAccuracy());
                                                saveApp24();
                                                return null;
                                            }
                                        };
                                        G.onNoLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                // Unlike Save, a missing location does not block the
                                                // send. Only a GPS reason opens settings; otherwise
                                                // the last known position is added when there is one
                                                // and saveApp24 is called, which sends only while
                                                // isWaitingLocation is set.
                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                    ((Main) getActivity()).showGPSSettings(true);
                                                    return null;
                                                }
                                                if (G.currentLocation != null) {
                                                    r.put("lat", G.currentLocation.getLatitude());
                                                    r.put("lng", G.currentLocation.getLongitude());
                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                }
                                                saveApp24();
                                                return null;
                                            }
                                        };
                                        // Raised before the request, as in Save.
                                        isWaitingLocation = true;
                                        ((Main) getActivity()).getLocation();
                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                        return null;
                                    }
                                };
                                try {
                                    JSONArray reasons = new JSONArray();
                                    // Four fixed reasons. This call passes string resources for
                                    // the title and buttons, where the other list dialogs pass
                                    // text.
                                    reasons.put("Unsafe to visit at proposed time").put("Natural issues / Curfew").put("Vehicle break down").put("Emergency leave");
                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, reasons.toString(), null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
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

    /**
     * Adds a 25dp call icon to the given row, at the right edge, vertically centred and with a
     * 10dp right margin.
     */
    private void addCallBtn(RelativeLayout tr, final String key) {
        ImageView callBtn = new ImageView(getActivity());
        callBtn.setImageResource(R.drawable.callsmall);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
        rlp.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        callBtn.setLayoutParams(rlp);
        // Inserting at index 2 needs the row to hold at least two children already; otherwise
        // addView throws.
        tr.addView(callBtn, 2);
        // the tag holds the data key of the number to call
        callBtn.setTag(key);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber(view.getTag().toString());
            }
        });
    }

    /**
     * Toggles a collapsible section. Child 1 of the header's parent is taken as the container;
     * init creates it with getCon right after the header row and starts it GONE.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard();
                LinearLayout con = (LinearLayout) ((LinearLayout) v.getParent()).getChildAt(1);
                // VISIBLE becomes GONE, and any other state becomes VISIBLE.
                int vis = con.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                con.setVisibility(vis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void callNumber(String key) {
        parent.callNumber(key);
    }

    private void getGMDirections() {
        parent.getGMDirections();
    }

    /**
     * Shows the remarks row and, when onsite, builds the site checklist and the hr, pc, delay and
     * happy code rows. It then builds the outcome row from opts outcome.
     */
    private void showInputFields() {
        findView(R.id.inpcon).setVisibility(View.VISIBLE);
        setViewVisible(R.id.rmcon, true,null);
        setupEditRow(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
        try {
            // onsite is read here before the preset below can set it, so the Visit not required
            // and Forward choices get no checklist rows.
            if (onsite) {
                String bin = data.getString("currSite");
                if (bin != null) {
                    // RSU sites get the six copper checks inp1 to inp6, each a Yes or No row in
                    // its own container.
                    if (bin.equalsIgnoreCase("RSU")) {
                        addRow(getCon(R.id.inpcon), "inp1", "Checked jumpering in case of link on chassis", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp2", "Checked Copper between MDF to Pillar", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp3", "Checked Copper between Pillar to Sub Pillar", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp4", "Checked Copper between Sub Pillar to DP", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp5", "Checked Copper between DP to WP", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp6", "Is Copper Cable Cut", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                    } else {
                        // Other sites get a media-specific pair, inp7 and inp8 for FTTB or inp9
                        // and inp10 otherwise, followed by inp11 to inp16 for all media.
                        if (isFTTB) {
                            addRow(getCon(R.id.inpcon), "inp7", "Checked cabling between MUX/CEN to customer end equipment", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                            addRow(getCon(R.id.inpcon), "inp8", "Performed Single laptop testing on customer end MUX/CEN", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        } else {
                            addRow(getCon(R.id.inpcon), "inp9", "Checked Customer end DP to Modem cable", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                            addRow(getCon(R.id.inpcon), "inp10", "Checked Copper pair testing for Internal wiring", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        }
                        addRow(getCon(R.id.inpcon), "inp11", "Checked Power voltage and earthing testing through multimeter.", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp12", "Checked cabling between Modem to customer end equipment.", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp13", "Performed Single laptop testing on customer end modem", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp14", "Performed Loop/BERT testing", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp15", "Performed Troubleshooting with NSG (if issue found in Loop/testing)", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        addRow(getCon(R.id.inpcon), "inp16", "Performed Testing as per NSG/CFM/Customer requirement.", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        // Hardware replacement: Yes adds the type row and the old and new
                        // equipment fields, plus cable type, connector type and length for FTTB.
                        // Any other answer removes every row in hrcon after the first.
                        addRow(getCon(R.id.hrcon), "hr", "Hardware replacement required?", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("hr", G.onDialogListCBData);
                                if (G.onDialogListCBData.equalsIgnoreCase("Yes")) {
                                    // Cable is offered as a hardware type only for FTTB.
                                    JSONArray hrOpts = new JSONArray().put("Modem").put("Router");
                                    if (isFTTB) {
                                        hrOpts.put("Cable");
                                    }
                                    addRow(getCon(R.id.hrcon), "hrht", "Hardware type", "", true, hrOpts, null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);

                                    addEditRow((LinearLayout) findView(R.id.hrcon), "hroemk", "Old equipment make", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findView(R.id.hrcon), "hroemd", "Old equipment model", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findView(R.id.hrcon), "hroesn", "Old Equipment Serial No", "", true, "str1-100", R.drawable.dytype);

                                    addEditRow((LinearLayout) findView(R.id.hrcon), "hrnemk", "New equipment make", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findView(R.id.hrcon), "hrnemd", "New equipment model", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findView(R.id.hrcon), "hrnesn", "New Equipment Serial No", "", true, "str1-100", R.drawable.dytype);
                                    if (isFTTB) {
                                        addRow(getCon(R.id.hrcon), "hrcbt", "Cable type", "", true, new JSONArray().put("Type1").put("Type2").put("Type3"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                                        addRow(getCon(R.id.hrcon), "hrcot", "Connector type", "", true, new JSONArray().put("Type1").put("Type2").put("Type3"), null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                                        addEditRow((LinearLayout) findView(R.id.hrcon), "hrcl", "Length in meters", "", true, "num", R.drawable.dytype);
                                    }
                                } else {
                                    // keep only the first row
                                    LinearLayout con = (LinearLayout) findView(R.id.hrcon);
                                    while (1 < con.getChildCount()) {
                                        con.removeViewAt(1);
                                    }
                                }
                                return null;
                            }
                        }, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        // Port change: Yes adds equipment type, with Chassis only for non-FTTB,
                        // then the old port and the new port.
                        addRow(getCon(R.id.pccon), "pc", "Port changed?", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("pc", G.onDialogListCBData);
                                if (G.onDialogListCBData.equalsIgnoreCase("Yes")) {
                                    // This local opts shadows the opts field inside the callback.
                                    JSONArray opts = new JSONArray().put("CEN").put("SDH");
                                    if (!isFTTB) {
                                        opts.put("Chassis");
                                    }
                                    addRow(getCon(R.id.pccon), "pcet", "Equipment type", "", true, opts, null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                                    addEditRow((LinearLayout) findView(R.id.pccon), "pcop", "Old port", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findView(R.id.pccon), "pcnp", "New port", "", true, "str1-100", R.drawable.dytype);
                                } else {
                                    // keep only the first row
                                    LinearLayout con = (LinearLayout) findView(R.id.pccon);
                                    while (1 < con.getChildCount()) {
                                        con.removeViewAt(1);
                                    }
                                }
                                return null;
                            }
                        }, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        // Delay: Yes adds a delayreason row with choices from opts delayReasons.
                        // Any other answer hides an existing delayreason row.
                        addRow(getCon(R.id.dinpcon), "delay", "Any delay occurred in execution?", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("delay", G.onDialogListCBData);
                                if (G.onDialogListCBData != null && G.onDialogListCBData.equalsIgnoreCase("Yes")) {
                                    addRow(getCon(R.id.dinpcon), "delayreason", "Delay reason", "", true, opts.get("delayReasons"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("delayreason", G.onDialogListCBData);
                                            return null;
                                        }
                                    }, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                                } else {
                                    if (parent.idMap.containsKey("delayreason")) {
                                        setViewVisible(0, false, (RelativeLayout) findView(parent.idMap.get("delayreason")).getParent());
                                    }
                                }
                                return null;
                            }
                        }, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                        // The happy code is entered as text; Save copies it when present.
                        addEditRow(getCon(R.id.inpcon), "hc", "Happy Code", "", true, "str3-1000", R.drawable.dytype);
                        // Retrigger asks for confirmation, then sends r with fun
                        // app24ResendHappyCode plus dt, taskId and siteId. r is the object Save
                        // fills, so any keys already in it are sent too; saveApp24 rewrites fun
                        // and dt before its own send.
                        RelativeLayout rl = addRow(getCon(R.id.inpcon), "hcrt", "", "Retrigger Happy Code", true, null, null, R.drawable.alert, null);
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        try {
                                            r.put("fun", "app24ResendHappyCode");
                                            r.put("dt", df.format(new Date()));
                                            r.put("taskId", data.getString("id"));
                                            r.put("siteId", data.getString("siteId"));
                                            new NetworkHandler().execute(r, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String result) {
                                                    ((Main) getActivity()).dismissDialog();
                                                    if (result == null) {
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    } else if (result.equals("fail")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                    } else if (result.equals("invalid")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                                                    } else {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                            }
                                                        });
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.enterhc, R.string.close, null);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                        }
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17retriggerhc, R.string.confirm, R.string.cancel);
                            }
                        });
                    }
                }
            }
            // A Visit not required or Forward choice from the onsite dialog becomes the outcome
            // and sets onsite, so the next Save takes the outcome branch.
            if (r.has("ost") && (r.getString("ost").equalsIgnoreCase("Visit not required") || r.getString("ost").equalsIgnoreCase("Forward"))) {
                data.put("outcome", r.getString("ost"));
                onsite = true;
            }
            // Choosing an outcome stores it and drops aptChanged, so Save submits the outcome
            // instead of a reschedule; the outcome-specific rows are then rebuilt.
            addRow(getCon(R.id.outcome), "outcome", "Outcome", "", true, opts.get("outcome"), new Callable() {
                @Override
                public Object call() throws Exception {
                    data.put("outcome", G.onDialogListCBData);
                    data.remove("aptChanged");
                    String outcome = G.onDialogListCBData;
                    showOutcomeCon(outcome);
                    return null;
                }
            }, R.drawable.dylines, InputType.TYPE_CLASS_TEXT);
            // A preset outcome makes the outcome row unclickable and builds its rows straight
            // away.
            if (r.has("ost") && (r.getString("ost").equalsIgnoreCase("Visit not required") || r.getString("ost").equalsIgnoreCase("Forward"))) {
                findView(parent.idMap.get("outcome")).setClickable(false);
                showOutcomeCon(r.getString("ost"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDatePicker() {
        parent.showDatePicker();
    }

    /**
     * Outcome choices are Resolved and Forward always, PWC at a Customer site, and, when onsite,
     * each remaining site other than the current one (Customer, plus RSU for non-FTTB). For
     * example, non-FTTB at Customer gives Resolved, Forward, PWC and RSU; FTTB at Customer gives
     * Resolved, Forward and PWC.
     */
    private void refreshOutcomeValues() {
        try {
            JSONArray outs = new JSONArray().put("Resolved").put("Forward");
            if (data.has("currSite") && data.getString("currSite").equalsIgnoreCase("Customer"))
                outs.put("PWC");
            JSONArray remArr = new JSONArray().put("Customer");
            if (!isFTTB) {
                remArr.put("RSU");
            }
            if (onsite) {
                String bin = data.getString("currSite");
                if (bin != null) {
                    for (int i = 0; i < remArr.length(); i++) {
                        if (!remArr.getString(i).equalsIgnoreCase(bin)) {
                            outs.put(remArr.getString(i));
                        }
                    }
                }
            }
            opts.put("outcome", outs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every outcome first clears visitcon, finpcon and ffccon, then shows only the containers it
     * needs and adds its rows, so choosing again rebuilds from empty.
     */
    private void showOutcomeCon(String outcome) {
        if (outcome.equalsIgnoreCase("Resolved") || outcome.equalsIgnoreCase("Visit not required")) {
            removeAllOutcomeViews();
            setViewVisible(R.id.visitcon, false,null);
            setViewVisible(R.id.ffccon, true,null);
            setViewVisible(R.id.finpcon, false,null);
            // FFC row: a tap opens an autocomplete over data ffcc. The pick is stored, any old rc
            // is removed and the RC list for that FFC is fetched.
            RelativeLayout rl = addRow(getCon(R.id.ffccon), "ffc", "FFC", "", true, null, null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                ((TextView) findView(parent.idMap.get("ffc"))).setText(Html.fromHtml("<b>FFC: </b>" + G.onDialogPositiveCBData));
                                // Also writes ffc, type app24RC, app true and fun app24GetMaster
                                // into the shared r, so these keys stay in r after the lookup.
                                // saveApp24 later overwrites app and fun.
                                data.put("ffc", G.onDialogPositiveCBData);
                                data.remove("rc");
                                r.put("ffc", G.onDialogPositiveCBData);
                                r.put("type", "app24RC");
                                r.put("app", true);
                                r.put("fun", "app24GetMaster");
                                new NetworkHandler().execute(r, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String result) {
                                        if (result == null) {
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                        } else if (result.equals("fail")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                        } else {
                                            try {
                                                // The reply must be a JSON array of objects that
                                                // each have name. The names become the RC choices
                                                // and are also kept in opts under rcnames.
                                                JSONArray arr = new JSONArray(result);
                                                JSONArray rcArr = new JSONArray();
                                                for (int i = 0; i < arr.length(); i++) {
                                                    JSONObject item = arr.getJSONObject(i);
                                                    rcArr.put(item.getString("name"));

                                                    opts.put("rcnames", rcArr);
                                                }
                                                // An earlier rc row is hidden before the new one is
                                                // added, so only the latest list is visible. The
                                                // stored rc value was already removed when the FFC
                                                // changed.
                                                if (parent.idMap.get("rc") != null) {
                                                    data.remove("rc");
                                                    if (findView(parent.idMap.get("rc")) != null) {
                                                        setViewVisible(0, false, (RelativeLayout) findView(parent.idMap.get("rc")).getParent());
                                                        addRow(getCon(R.id.ffccon), "rc", "RC", "Tap to select", true, rcArr, null, R.drawable.dyquestion, null);
                                                    } else {
                                                        addRow(getCon(R.id.ffccon), "rc", "RC", "Tap to select", true, rcArr, null, R.drawable.dyquestion, null);
                                                    }
                                                } else {
                                                    addRow(getCon(R.id.ffccon), "rc", "RC", "Tap to select", true, rcArr, null, R.drawable.dyquestion, null);
                                                }
                                                setViewVisible(parent.idMap.get("rc"), true,null);
                                            } catch (JSONException e) {
                                            }
                                        }
                                    }
                                });
                                return null;
                            }
                        };
                        ((Main) getActivity()).showAutocompleteDialog("FFC", null, null, data.getJSONArray("ffcc").toString(), "FFC");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (outcome.equalsIgnoreCase("Customer") || outcome.equalsIgnoreCase("RSU")) {
            removeAllOutcomeViews();
            setViewVisible(R.id.visitcon, true,null);
            setViewVisible(R.id.ffccon, false,null);
            setViewVisible(R.id.finpcon, false,null);
            // Visit appointment row: a tap opens the date picker with a callback that accepts only
            // times between one minute and seven days ahead. The time is stored in df form and
            // shown on the label without seconds.
            final RelativeLayout apt = addRow(getCon(R.id.visitcon), "visitAptTime", outcome + " appointment time", "", true, null, null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
            apt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    G.selDateCB = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            // The earliest allowed time is one minute (60000 ms) from now. The
                            // latest is 60000 * 60 * 24 * 7, or 604,800,000 ms, ahead.
                            if (parent.calendar.getTime().getTime() < new Date().getTime() + 60000) {
                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                return null;
                            }
                            if (parent.calendar.getTime().getTime() > new Date().getTime() + (60000 * 60 * 24 * 7)) {
                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                return null;
                            }
                            data.put("visitAptTime", df.format(parent.calendar.getTime()));
                            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView) findView(parent.idMap.get("visitAptTime"))).setText(Html.fromHtml("<b>" + outcome + " Appointment Time: </b>" + format.format(parent.calendar.getTime())));
                            return null;
                        }
                    };
                    showDatePicker();
                }
            });
            // Opens the picker at once, so the visit time is asked for right after the outcome is
            // chosen.
            apt.callOnClick();
        } else if (outcome.equalsIgnoreCase("PWC")) {
            removeAllOutcomeViews();
            setViewVisible(R.id.visitcon, false,null);
            setViewVisible(R.id.ffccon, false,null);
            setViewVisible(R.id.finpcon, true,null);
            data.remove("pwcreason");
            try {
                // PWC reasons come from data pwcr. If pwcr is missing, the exception is printed
                // and no reason row is built.
                addRow(getCon(R.id.finpcon), "pwcreason", "Pwc reason", "", true, data.getJSONArray("pwcr"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("pwcreason", G.onDialogListCBData);
                        return null;
                    }
                }, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (outcome.equalsIgnoreCase("Forward")) {
            removeAllOutcomeViews();
            setViewVisible(R.id.visitcon, false,null);
            setViewVisible(R.id.ffccon, false,null);
            setViewVisible(R.id.finpcon, true,null);
            // Forward: picking a bin hides and clears any earlier reason, then fetches the
            // forwarding reasons for that bin. The fr row is built from the names in the reply;
            // entries that are not objects or have no name are skipped.
            addRow(getCon(R.id.finpcon), "bin", "Forward to bin", "", true, opts.get("forwardbin"), new Callable() {
                @Override
                public Object call() throws Exception {
                    JSONObject j = new JSONObject();
                    if (parent.idMap.containsKey("fr")) {
                        setViewVisible(0, false, (RelativeLayout) findView(parent.idMap.get("fr")).getParent());
                        data.remove("fr");
                    }

                    // The lookup uses a fresh object j, not r, so nothing from it reaches the save
                    // request.
                    j.put("bin", G.onDialogListCBData);
                    j.put("fun", "app24GetMaster");
                    j.put("type", "app24ForwardingReason");
                    j.put("app", true);
                    new NetworkHandler().execute(j, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            if (result == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            } else if (result.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                            } else {
                                try {
                                    JSONArray arr = new JSONArray(result);
                                    JSONArray rcArr = new JSONArray();
                                    for (int i = 0; i < arr.length(); i++) {
                                        try {
                                            JSONObject item = arr.getJSONObject(i);
                                            if (item.has("name")) {
                                                rcArr.put(item.getString("name"));
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                    // The bin is stored only after the reasons arrive, so a failed
                                    // lookup leaves any earlier bin in data.
                                    data.put("bin", G.onDialogListCBData);
                                    addRow(getCon(R.id.finpcon), "fr", "Forwarding Reason", "", true, rcArr, new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("fr", G.onDialogListCBData);
                                            // For FTTB a forward also needs an FFC, so an FFC row
                                            // is added, without the RC lookup. For other media the
                                            // FFC container is emptied and hidden.
                                            if (isFTTB) {
                                                setViewVisible(R.id.ffccon, true,null);
                                                RelativeLayout rl = addRow(getCon(R.id.ffccon), "ffc", "FFC", "", true, null, null, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                                                rl.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                @Override
                                                                public JSONObject call() throws Exception {
                                                                    try {
                                                                        data.put("ffc", G.onDialogPositiveCBData);
                                                                        ((TextView) findView(parent.idMap.get("ffc"))).setText(Html.fromHtml("<b>FFC: </b>" + G.onDialogPositiveCBData));
                                                                        data.remove("rc");
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    return null;
                                                                }
                                                            };
                                                            ((Main) getActivity()).showAutocompleteDialog("FFC", null, null, data.getJSONArray("ffcc").toString(), "FFC");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else {
                                                LinearLayout con = (LinearLayout) findView(R.id.ffccon);
                                                if (con.getChildCount() > 0) {
                                                    con.removeAllViews();
                                                }
                                                setViewVisible(R.id.ffccon, false,null);
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    return null;
                }
            }, R.drawable.dytype, InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Empties the three outcome containers; the child-count checks only skip removeAllViews when a
     * container is already empty.
     */
    private void removeAllOutcomeViews() {
        LinearLayout con = (LinearLayout) findView(R.id.visitcon);
        if (con.getChildCount() > 0) {
            con.removeAllViews();
        }
        con = (LinearLayout) findView(R.id.finpcon);
        if (con.getChildCount() > 0) {
            con.removeAllViews();
        }
        con = (LinearLayout) findView(R.id.ffccon);
        if (con.getChildCount() > 0) {
            con.removeAllViews();
        }
    }

    /**
     * Confirms a new appointment. On yes, the time in parent.calendar must be between one minute
     * and seven days ahead. It is stored as apt with aptChanged, shown on the appointment row, and
     * Save is clicked again.
     */
    private void showRescheduleDialog() {
        G.onDialogPositiveCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // re marks that an appointment existed before this change.
                if (data.has("apt")) {
                    data.put("re", true);
                }
                if (parent.calendar.getTime().getTime() < new Date().getTime() + 60000) {
                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                    return null;
                }
                if (parent.calendar.getTime().getTime() > new Date().getTime() + (60000 * 60 * 24 * 7)) {
                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                    return null;
                }
                // Stored with seconds in df form, while the label uses hh:mm a without seconds.
                data.put("apt", df.format(parent.calendar.getTime()));
                data.put("aptChanged", true);
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                ((TextView) findView(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + format.format(parent.calendar.getTime())));
                ((Button) findView(R.id.btnresched1)).setText(getActivity().getResources().getString(R.string.reschedule));

                // Set before Save is clicked, so the Customer-site check in Save passes on that
                // pass.
                isRescheduleConfirmed = true;
                findView(R.id.btnsave1).callOnClick();
                return null;
            }
        };
        ((Main) getActivity()).showDialog(R.string.reschedappt, R.string.reschedapptmsg, R.string.yes, R.string.cancel);
    }
}
