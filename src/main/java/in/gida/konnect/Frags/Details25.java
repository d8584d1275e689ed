/*
 * Builds and drives the detail screen for one field task held in the JSON `data`, and sends the
 * technician's actions for it to the server. The constructor runs init at once, which fills the
 * contact, general and tag rows and sets up the map. It also wires the reject, reschedule, back
 * and save buttons according to whether `data` shows the task as accepted or on site. Every action
 * is gathered into the shared `request` object: the save and reject handlers register location
 * callbacks, set isWaitingLocation and ask Main for a fix, and saveApp25 then sends the request by
 * its action. After a reply, saveApp25 updates `data` and writes it back through G.dbh. The `opts`
 * map carries option lists and required-key lists between initAllKeys, showInputFields,
 * refreshOutcomeValues and the save handler, so initAllKeys must fill it before any input rows or
 * outcome choices are built.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.ArrayUtils;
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
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All row creation, view lookup, keyboard, picker and call work is passed on to the Details
 * instance. This class only decides which rows exist, what goes into `request`, and how `data`
 * changes after each server reply.
 */
public class Details25 {
    /**
     * Gate for saveApp25. It is set true just before a location is requested. The first saveApp25
     * call, or the no-location handler, clears it. A later callback in the same wait then returns
     * without sending, so each wait sends at most once.
     */
    boolean isWaitingLocation = false;
    /**
     * Task record, edited in place. User choices such as apt, outcome, ffc, hr and the visit
     * checklist answers are written here first, then copied into `request` by the save handler.
     * After a successful reply the record is handed to G.dbh.insertTasks.
     */
    public JSONObject data;
    Details details;
    /**
     * Set from the task record in init: accepted when acceptDt is present, onsite when currSite is
     * present, isFTTB when media equals FTTB ignoring case. They choose the button labels, the
     * save branch, and which checklist, hardware and bin options are offered.
     */
    private boolean onsite, accepted, isFTTB;
    /**
     * Set once a choice is made in the Onsite list. The save click that the list callback fires
     * again then skips the list and goes on to the location request and the send.
     */
    private boolean isOnSiteSelected = false;
    MapboxMap map;
    /**
     * Outgoing payload shared by every handler here. Keys are only added or overwritten and never
     * removed in this class, so a send can still carry keys written by an earlier step, such as
     * ost, ffc or type.
     */
    JSONObject request;
    /**
     * Used to post UI and store updates from network callbacks, and to delay the reason list after
     * the reject confirmation.
     */
    Handler handler;
    /**
     * Shared by the reject and revert buttons. First a confirm dialog appears, then a reason list
     * after 100 ms, then action Reject with the reason, then a location request with a wait
     * dialog. Any exception while setting this up is ignored, so no dialog appears at all.
     */
    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // The positive callback is stored before showDialog is called, so confirming runs
                // the rest of the chain and cancelling leaves nothing sent.
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        // Posting with a 100 ms delay makes the list dialog open after this
                        // confirm callback has returned, not from inside it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        // The selected reason is read from G.onDialogListCBData
                                        // and stored as revertReason together with action Reject.
                                        // saveApp25 therefore takes its final else branch for this
                                        // request.
                                        String reason = G.onDialogListCBData;
                                        request.put("revertReason", reason);
                                        request.put("action", "Reject");

                                        // On a fix, latitude, longitude and accuracy are attached
                                        // before sending. This assumes G.currentLocation is set
                                        // whenever this callback runs.
                                        G.onLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                request.put("lat", G.currentLocation.getLatitude());
                                                request.put("lng", G.currentLocation.getLongitude());
                                                request.put("acc", G.currentLocation.getAccuracy());
                                                saveApp25();
                                                return null;
                                            }
                                        };
                                        G.onNoLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                // A reason of "GPS" only opens GPS settings and
                                                // sends nothing. Any other reason still sends: it
                                                // attaches the last known location if there is one,
                                                // or sends without coordinates.
                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                    ((Main) getActivity()).showGPSSettings(true);
                                                } else {
                                                    if (G.currentLocation != null) {
                                                        request.put("lat", G.currentLocation.getLatitude());
                                                        request.put("lng", G.currentLocation.getLongitude());
                                                        request.put("acc", G.currentLocation.getAccuracy());
                                                    }
                                                    saveApp25();
                                                }
                                                return null;
                                            }
                                        };
                                        // The flag is set before the location request so either
                                        // callback can pass the gate in saveApp25.
                                        isWaitingLocation = true;
                                        ((Main) getActivity()).getLocation();
                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                        // Because the flag is already true, this direct call sends
                                        // the request at once unless a location callback got there
                                        // first. Whichever runs first clears the flag, and the
                                        // other then returns early.
                                        saveApp25();
                                        return null;
                                    }
                                };
                                try {
                                    // The four fixed reasons are put into a JSONArray and passed
                                    // as its JSON string, the form showListDialog takes here.
                                    JSONArray list = new JSONArray().put("Unsafe to visit at proposed time").put("Natural issues / Curfew").put("Vehicle break down").put("Emergency leave");
                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, list.toString(), null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                        return null;
                    }
                };
                ((Main) getActivity()).showDialog(R.string.confirm, R.string.confirmreject, R.string.confirm, R.string.cancel);
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Shows or hides a collapsible section. The tapped view's parent must be a LinearLayout whose
     * child at index 1 is a LinearLayout. Init attaches this to the Tag Details header so a tap
     * toggles the cards below it. A wrong cast or index is printed and otherwise ignored.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard();
                LinearLayout parent = (LinearLayout) v.getParent();
                LinearLayout rl = (LinearLayout) parent.getChildAt(1);
                // Only VISIBLE and GONE alternate. An INVISIBLE section becomes VISIBLE on the
                // first tap.
                rl.setVisibility(rl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Timestamp pattern used for acceptDt, onsiteDt, apt, visitAptTime, pwcapt and the request dt
     * field: day, short month name, year, then 12-hour time with seconds and an AM/PM marker.
     * Locale.ENGLISH keeps the month names and marker in English whatever the device language.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Option and key lists by name, supplied by the caller and filled in place. Entries include
     * outcome, forwardbin, delayReasons, hrmankeys, hrallkeys, pcmankeys, visitmankeys and
     * rcnames. The save handler reads the required-key lists from here, so they must exist before
     * a save that needs them.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Maps task record keys to row labels. Init adds a row only for keys present in `data`.
     */
    HashMap<String, String> manKeys;
    /**
     * Bin name from data bink with "pending", "with" and all whitespace removed, ignoring case.
     * saveApp25 sends it as bink.
     */
    String bink;

    /**
     * Init runs inside the constructor, so the Details views and details.mapView must be ready
     * when this object is built.
     */
    public Details25(Details details, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject request) {
        this.details = details;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.request = request;
        init();
    }

    /**
     * Thin pass-throughs to Details that keep every argument unchanged. addFieldRow returns the
     * created row so callers can attach click listeners or change its visibility.
     */
    private RelativeLayout addFieldRow(ViewGroup parent, String key, String id, String value, boolean active, JSONArray options, Callable cb, int drawable, Integer branchAction) {
        return details.ctt(parent, key, id, value, active, options, cb, drawable, branchAction);
    }

    private void addTextRow(int viewId, View viewRow, String key, String id, String value, boolean active, String branchType, Callable cb) {
        details.stt(viewId, viewRow, key, id, value, active, branchType, cb);
    }

    private RelativeLayout addEditRow(LinearLayout parent, String key, String id, String value, boolean active, String branchType, int drawable) {
        return details.cte(parent, key, id, value, active, branchType, drawable);
    }

    private void addTextInput(int viewId, View viewRow, String key, String id, String value, boolean active, String branchType) {
        details.ste(viewId, viewRow, key, id, value, active, branchType);
    }


    private View findViewById(int viewId) {
        return details.gi(viewId);
    }

    private void hideKeyboard() {
        details.hideKeyboard();
    }

    private void setViewVisible(int viewId, boolean visible, View viewRow) {
        details.sv(viewId, visible, viewRow);
    }

    private int getViewId() {
        return details.getViewId();
    }

    /**
     * The save handler treats false as "stop here without sending". It calls this with checkEmpty
     * and showDialog true for required fields, and with showDialog false for the OTP row, where
     * its own dialog follows.
     */
    private boolean getValue(int viewId, boolean checkEmpty, boolean showDialog) {
        return details.getValue(viewId, checkEmpty, showDialog);
    }

    /**
     * Callers cast the result further to Main, so the hosting activity must be a Main for any
     * dialog, location or pager call here to work.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) details.getActivity();
    }

    private View getView() {
        return details.getView();
    }

    /**
     * Each call appends a new vertical LinearLayout to the container with the given id and returns
     * that new child. Repeated calls stack containers, which is why several handlers hide the old
     * row before adding a fresh one. If the lookup or cast fails it returns null, and that null
     * then reaches addFieldRow as the parent.
     */
    private LinearLayout getCon(int id) {
        try {
            LinearLayout rl = new LinearLayout(getActivity());
            rl.setOrientation(LinearLayout.VERTICAL);
            LinearLayout con = (LinearLayout) findViewById(id);
            con.addView(rl);
            return rl;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds a 25dp call icon with a 10dp right margin, centered vertically at the right edge. It is
     * inserted at child index 2, so the row must already have at least two children, or addView
     * throws. The tag holds the exact string passed in, and a tap hands that string to callNumber.
     */
    private void addCallBtn(RelativeLayout container, String num) {
        ImageView callBtn = new ImageView(getActivity());
        callBtn.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
        lp11.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
        lp11.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        callBtn.setLayoutParams(lp11);
        container.addView(callBtn, 2);
        callBtn.setTag(num);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });
    }

    /**
     * Inflates the card template with no root, so its layout params are set here: full width, wrap
     * height and 8dp margins on all sides. The card is appended to parentCon before it is
     * returned.
     */
    private LinearLayout getScon(LinearLayout parentCon) {
        LinearLayout scon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));
        scon.setLayoutParams(lp);
        parentCon.addView(scon);
        return scon;
    }

    private void getGMDirections() {
        details.getGMDirections();
    }

    public void showDatePicker() {
        details.showDatePicker();
    }

    public void callNumber(String num) {
        details.callNumber(num);
    }

    /**
     * Setup order matters. Flags come first, then the fixed rows, then initAllKeys so `opts` is
     * filled, then the map, tag cards and address rows, then state-specific buttons and finally
     * the listeners. A JSONException, for example when bink or media is absent, is caught at the
     * end and skips every later step.
     */
    private void init() {
        try {
            LinearLayout con2 = (LinearLayout) findViewById(R.id.contactinfo);
            // For example, "Pending with PRI SOC" becomes "PRISOC".
            bink = data.getString("bink").replaceAll("(?i)(pending|with|\\s)", "");
            accepted = data.has("acceptDt");
            onsite = data.has("currSite");
            isFTTB = data.getString("media").equalsIgnoreCase("FTTB");
            // The second button group stays hidden until the task is accepted or on site; the
            // branches below show it again.
            setViewVisible(R.id.btncon2, false, null);
            findViewById(R.id.btnreject1).setOnClickListener(onRejectClick);
            findViewById(R.id.btnrevert).setOnClickListener(onRejectClick);
            // The customer name row is built inactive with the placeholder " - ". The call button
            // receives the literal key "custNum" as its tag, and callNumber later receives that
            // string.
            RelativeLayout cc = addFieldRow(con2, "custName", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
            addCallBtn(cc, "custNum");
            LinearLayout con = (LinearLayout) findViewById(R.id.generalinfo);
            con.setVisibility(View.VISIBLE);
            addFieldRow(con, "srn", "SR number", "", true, null, null, R.drawable.dygear2, null);
            addTextRow(R.id.apt, null, "apt", "Appointment", "No appointment set", true, null, null);
            // The label map is a HashMap, so the general info rows appear in HashMap iteration
            // order, not in the order the keys are listed.
            manKeys = new HashMap<>();
            manKeys.put("pt", "Product");
            manKeys.put("spt", "Sub Product");
            manKeys.put("cis", "Customer Issue");
            manKeys.put("csis", "Customer Sub Sub type");
            manKeys.put("media", "Media type");
            manKeys.put("icrm", "iCrm product");
            manKeys.put("cafno", "CAF number");
            manKeys.put("ltgno", "LTG number");
            manKeys.put("pilnum", "Pilot number");
            manKeys.put("rangle", "Range");
            manKeys.put("tmCity", "City");
            manKeys.put("tmcin", "Circle");
            manKeys.put("bw", "Bandwidth");
            manKeys.put("gateway", "Gateway");
            manKeys.put("facility", "Facility");
            manKeys.put("tasktype", "Tasktype");
            manKeys.put("muxname", "Mux name");
            manKeys.put("muxport", "Mux port");
            manKeys.put("cenname", "CEN name");
            manKeys.put("cenport", "CEN port");
            manKeys.put("msuname", "MSU name");
            manKeys.put("msuport", "MSU port");
            manKeys.put("chassisname", "Chassis name");
            manKeys.put("chassisport", "Chassis port");
            manKeys.put("stchStm", "Switch STM");
            manKeys.put("stchLtg", "Switch LTG");
            manKeys.put("sdhCenKlm", "SDH/CEN-KLM");
            manKeys.put("subnetmask", "Subnet mask");
            manKeys.put("custIP", "Customer IP address");
            manKeys.put("channels", "Channels");
            manKeys.put("custEndName", "Customer end name");
            manKeys.put("custEndPort", "Customer end port");
            manKeys.put("custEndMux", "Customer end mux");
            for (Map.Entry<String, String> entry : manKeys.entrySet()) {
                if (data.has(entry.getKey()))
                    addFieldRow(con, entry.getKey(), entry.getValue(), "", true, null, null, R.drawable.dygear2, null);
            }

            // This must run before showInputFields, since that method and the save handler read
            // outcome, delayReasons and the key lists from `opts`. It also relies on onsite and
            // isFTTB, which are already set above.
            initAllKeys();
            // The map setup only runs with fine location permission. Without it there is no
            // location puck, no task marker, no directions, and no address-row listener from this
            // class.
            details.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    // The map is stored both here and on Details so the Details direction and map
                    // helpers can reach it.
                    map = Details25.this.details.map = mapboxMap;
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationComponentOptions locationComponentOptions =
                                LocationComponentOptions.builder(getActivity())
                                        .trackingGesturesManagement(true)
                                        .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                        .build();
                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);
                        // The marker at the task's lat and lng is titled with data sn, and the
                        // camera zooms to level 15. Any JSON error skips the marker and zoom
                        // without a message.
                        if (data.has("lat")) {
                            try {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions options = new MarkerOptions()
                                        .position(latLng)
                                        .title(data.getString("sn"));
                                map.addMarker(options);
                                CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                map.animateCamera(camera);
                                details.mapView.onResume();
                            } catch (Exception ignored) {
                            }
                        }

                        // Tapping the address row or long-pressing the map opens Main's full map
                        // with the task and details.route.
                        findViewById(R.id.ad).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, details.route);
                            }
                        });
                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(LatLng point) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, details.route);
                            }
                        });
                        // With a known location, directions load at once. Otherwise a one-off
                        // G.onLocationFound posts the load to the handler. A later save or reject
                        // replaces this callback with its own.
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
                                            } catch (Exception ignored) {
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
            // Tag details appear only when data has td. A header row, keyed by G.randomStr(10),
            // toggles a hidden container of cards, one per known tag type.
            if (data.has("td")) {
                con = (LinearLayout) findViewById(R.id.tagdetails);
                RelativeLayout rl = addFieldRow(con, G.randomStr(10), "Tag Details", " ", true, null, null, R.drawable.dghome, null);
                rl.setVisibility(View.VISIBLE);
                rl.setOnClickListener(hideUnhideListener);
                LinearLayout parentCon = getCon(R.id.tagdetails);
                parentCon.setVisibility(View.GONE);

                // Lookups are case-sensitive. For each of the nine tag types present under td, a
                // card shows the type name followed by whichever of Name, InPort, OutPort and
                // Location that tag object holds.
                String allkeys[] = {"MDF", "Pillar", "SubPillar", "FDT", "OTB", "FATBox", "PrimarySplitter", "DP", "PDP"};
                for (int k = 0; k < allkeys.length; k++) {
                    if (data.getJSONObject("td").has(allkeys[k])) {
                        LinearLayout scon = getScon(parentCon);
                        addFieldRow(scon, "xx", allkeys[k], "-", true, null, null, R.drawable.dggear1, null);
                        String subkeys[] = {"Name", "InPort", "OutPort", "Location"};
                        for (int j = 0; j < subkeys.length; j++) {
                            if (data.getJSONObject("td").has(allkeys[k]) && data.getJSONObject("td").getJSONObject(allkeys[k]).has(subkeys[j])) {
                                addFieldRow(scon, "xx", subkeys[j], data.getJSONObject("td").getJSONObject(allkeys[k]).getString(subkeys[j]), true, null, null, R.drawable.dygear2, null);
                            }
                        }
                    }
                }
            }
            // Address and Lat-Long rows are built inactive with " - " as placeholder, and the map
            // callback above attaches the address click.
            addTextRow(R.id.ad, null, "ad", "Installation Address", " - ", false, null, null);
            addTextRow(R.id.ll, null, "ll", "Lat-Long", " - ", false, null, null);

            // On site: reject is hidden, the Save label is used, and tapping the appointment runs
            // the reschedule listener. showInputFields then builds the visit checklist and the
            // outcome row.
            if (onsite) {
                setViewVisible(R.id.btnreject1, false, null);
                setViewVisible(R.id.btncon2, true, null);
                ((Button) findViewById(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.save));
                findViewById(R.id.apt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.btnresched1).callOnClick();
                    }
                });
                showInputFields();
            } else if (accepted) {
                setViewVisible(R.id.btnreject1, false, null);
                setViewVisible(R.id.btncon2, true, null);
                if (data.has("apt")) {
                    ((Button) findViewById(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.onsite));
                    setViewVisible(R.id.btnresched1, false, null);
                }
                findViewById(R.id.apt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.btnresched1).callOnClick();
                    }
                });
            } else
                ((Button) findViewById(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.accept));

            findViewById(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });
            // Builds the request for the current task stage, then waits for a location fix before saving
            findViewById(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // First stage: action Accept. acceptDt is stamped locally in the df
                        // pattern before the reply, so the record already looks accepted even if
                        // sending fails.
                        if (!accepted) {
                            request.put("action", "Accept");
                            data.put("acceptDt", df.format(new Date()));
                        } else {
                            // Accepted, not on site. A changed appointment is sent first. Without
                            // any appointment, an error dialog stops the save. Otherwise the
                            // Onsite list runs once.
                            if (!onsite) {
                                if (data.has("aptChanged")) {
                                    request.put("action", "Appointment");
                                    request.put("apt", data.getString("apt"));
                                } else if (!data.has("apt")) {
                                    ((Main) getActivity()).showDialog(R.string.error, "Please schedule appointment before submitting", R.string.close, null);
                                    return;
                                } else if (!isOnSiteSelected) {
                                    // Clears onsitecon and registers the list callback before
                                    // showing the list. RSU or Customer set action Onsite, stamp
                                    // onsiteDt and click save again, which now passes straight to
                                    // the location request. "Visit not required" and "Forward"
                                    // only record ost, switch to the Save layout and build the
                                    // inputs. showInputFields then turns that ost into the
                                    // outcome.
                                    LinearLayout onsiteCon = (LinearLayout) findViewById(R.id.onsitecon);
                                    if (onsiteCon.getChildCount() > 0)
                                        onsiteCon.removeAllViews();
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            String ost = G.onDialogListCBData;
                                            if (ost.equalsIgnoreCase("RSU")) {
                                                request.put("action", "Onsite");
                                                request.put("ost", "RSU");
                                                isOnSiteSelected = true;
                                                data.put("onsiteDt", df.format(new Date()));
                                                findViewById(R.id.btnsave1).callOnClick();
                                            } else if (ost.equalsIgnoreCase("Customer")) {
                                                request.put("action", "Onsite");
                                                request.put("ost", "Customer");
                                                data.put("onsiteDt", df.format(new Date()));
                                                isOnSiteSelected = true;
                                                findViewById(R.id.btnsave1).callOnClick();
                                            } else if (ost.equalsIgnoreCase("Visit not required")) {
                                                request.put("ost", "Visit not required");
                                                setViewVisible(R.id.btnreject1, false, null);
                                                setViewVisible(R.id.btncon2, true, null);
                                                ((Button) findViewById(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.save));
                                                isOnSiteSelected = true;
                                                showInputFields();
                                            } else if (ost.equalsIgnoreCase("Forward")) {
                                                request.put("ost", "Forward");
                                                setViewVisible(R.id.btnreject1, false, null);
                                                setViewVisible(R.id.btncon2, true, null);
                                                ((Button) findViewById(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.save));
                                                isOnSiteSelected = true;
                                                showInputFields();
                                            }
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showListDialog("Onsite", null, null, new JSONArray().put("RSU").put("Customer").put("Visit not required").put("Forward").toString(), "");
                                    // Stops here; the list choice drives the next step.
                                    return;
                                }
                            } else if (data.has("aptChanged")) {
                                if (data.has("currSite") && data.getString("currSite").equalsIgnoreCase("Customer")) {
                                    if (!isRescheduleConfirmed) {
                                        showRescheduleDialog();
                                        return;
                                    }
                                    if (!data.has("reschedreason")) {
                                        ((Main) getActivity()).showDialog(R.string.error, "Please enter reschedule reason", R.string.close, null);
                                        return;
                                    } else
                                        request.put("reschedreason", data.getString("reschedreason"));
                                    if (!data.has("ert")) {
                                        ((Main) getActivity()).showDialog(R.string.error, "Please enter expected resolution time", R.string.close, null);
                                        return;
                                    } else
                                        request.put("ert", data.getString("ert"));
                                }
                                // Resetting the flag means the next reschedule at a Customer site
                                // asks for confirmation again.
                                isRescheduleConfirmed = false;
                                request.put("action", "Appointment");
                                request.put("apt", data.getString("apt"));
                                request.put("currsite", data.getString("currSite"));
                            } else if (data.has("pwc") && data.getString("pwc").equalsIgnoreCase("Yes")) {
                                if (!getValue(details.idMap.get("pwcreason"), true, true)
                                        || !getValue(details.idMap.get("pwcdateknown"), true, true)
                                ) {
                                    return;
                                }
                                request.put("pwcreason", data.getString("pwcreason"));
                                // When the site date is known, pwcapt is copied. An OTP row must
                                // also exist and pass getValue, and request must already contain
                                // otp, or a dialog asks for the OTP and the save stops.
                                if (data.getString("pwcdateknown").equalsIgnoreCase("Yes")) {
                                    request.put("pwcapt", data.getString("pwcapt"));
                                    if (details.idMap.containsKey("otp") && getValue(details.idMap.get("otp"), true, false) && request.has("otp"))
                                        request.put("otp", request.getString("otp")); // the code typed in its row
                                    else {
                                        ((Main) getActivity()).showDialog(R.string.otprequired, "Please enter otp", R.string.close, null);
                                        return;
                                    }
                                }
                                request.put("action", "PWC");
                            } else {
                                // General on-site path: an outcome is required, then its own
                                // fields decide the action.
                                if (!getValue(details.idMap.get("outcome"), true, true))
                                    return;
                                // Forward needs bin and fr. For the bins FTTH, PRI SOC and
                                // NG-Chassis it also needs ffc, with a dialog for each missing
                                // value.
                                if (data.getString("outcome").equals("Forward")) {
                                    request.put("action", "Forward");
                                    if (!getValue(details.idMap.get("bin"), true, true))
                                        return;
                                    if (!data.has("fr")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select forwarding reason", R.string.close, null);
                                        return;
                                    } else if (ArrayUtils.contains(new String[]{"FTTH", "PRI SOC", "NG-Chassis"}, data.getString("bin"))) {
                                        if (!data.has("ffc")) {
                                            ((Main) getActivity()).showDialog(R.string.missinginput, "Please enter ffc code", R.string.close, null);
                                            return;
                                        } else
                                            request.put("ffc", data.getString("ffc"));
                                    }
                                    request.put("fr", data.getString("fr"));
                                    if (data.has("ffc"))
                                        request.put("ffc", data.getString("ffc"));
                                } else if (data.getString("outcome").equals("Resolved") || data.getString("outcome").equalsIgnoreCase("Visit not required")) {
                                    if (!data.has("ffc"))
                                        return;
                                    else
                                        request.put("ffc", data.getString("ffc"));
                                    if (!getValue(details.idMap.get("rc"), true, true))
                                        return;
                                    else {
                                        request.put("action", "Complete");
                                        request.put("ffc", data.getString("ffc"));
                                        request.put("rc", data.getString("rc"));
                                    }
                                }
                                // At a Customer site, every visitmankeys answer must pass getValue
                                // and is copied. hr must pass when its row exists. If hr is absent
                                // from `data`, getString throws and the catch shows the save
                                // error. When hr is Yes, each required hardware key whose row
                                // exists must pass, and every hrallkeys value present is copied.
                                if (data.has("currSite") && data.getString("currSite").equalsIgnoreCase("Customer")) {
                                    JSONArray mankeys = opts.get("visitmankeys");
                                    for (int i = 0; i < mankeys.length(); i++) {
                                        if (!getValue(details.idMap.get(mankeys.getString(i)), true, true))
                                            return;
                                        request.put(mankeys.getString(i), data.getString(mankeys.getString(i)));
                                    }
                                    if (details.idMap.containsKey("hr") && !getValue(details.idMap.get("hr"), true, true)) {
                                        return;
                                    }
                                    if (data.getString("hr").equalsIgnoreCase("Yes")) {
                                        JSONArray hrkeys = opts.get("hrmankeys");
                                        for (int i = 0; i < hrkeys.length(); i++) {
                                            if (details.idMap.containsKey(hrkeys.getString(i)) && !getValue(details.idMap.get(hrkeys.getString(i)), true, true)) {
                                                return;
                                            }
                                        }
                                        hrkeys = opts.get("hrallkeys");
                                        for (int i = 0; i < hrkeys.length(); i++) {
                                            String key = hrkeys.getString(i);
                                            if (data.has(key))
                                                request.put(key, data.getString(key));
                                        }
                                    }
                                } else if (data.has("currSite") && data.getString("currSite").equalsIgnoreCase("RSU")) {
                                    JSONArray mankeys = opts.get("visitmankeys");
                                    for (int i = 0; i < mankeys.length(); i++) {
                                        if (!getValue(details.idMap.get(mankeys.getString(i)), true, true))
                                            return;
                                        request.put(mankeys.getString(i), data.getString(mankeys.getString(i)));
                                    }
                                }
                                // A Customer or RSU outcome becomes action Visit with the chosen
                                // visit time. Without visitAptTime the save stops with no dialog.
                                if (data.getString("outcome").equalsIgnoreCase("Customer") || data.getString("outcome").equalsIgnoreCase("RSU")) {
                                    if (data.has("visitAptTime")) {
                                        request.put("action", "Visit");
                                        request.put("visit", data.getString("outcome"));
                                        request.put("apt", data.getString("visitAptTime"));
                                    } else
                                        return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        return;
                    }
                    // These replace any earlier location callbacks, including the map's directions
                    // callback. onLocationFound expects G.currentLocation to be set.
                    G.onLocationFound = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            request.put("lat", G.currentLocation.getLatitude());
                            request.put("lng", G.currentLocation.getLongitude());
                            request.put("acc", G.currentLocation.getAccuracy());
                            saveApp25();
                            return null;
                        }
                    };
                    // Acts only while a save is waiting: it dismisses the wait dialog, clears the
                    // flag and opens GPS settings. Nothing is sent in this case.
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

                    // The flag is set before the location request so the callbacks pass the gate
                    // in saveApp25.
                    isWaitingLocation = true;
                    ((Main) getActivity()).getLocation();
                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                }
            });
            // The date callback is stored first, then the picker opens. A picked date does nothing
            // unless the task is accepted.
            findViewById(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.selDateCB = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            if (!accepted)
                                return null;
                            // Cleared at each new pick so a Customer-site reschedule must be
                            // confirmed again before saving.
                            isRescheduleConfirmed = false;
                            // At a Customer site a reason list comes first. The chosen reason is
                            // stored, any old ert row is hidden, aptChanged is set, and a fresh
                            // Expected Resolution Time row is added. The new appointment itself is
                            // set later by showRescheduleDialog when save asks for confirmation.
                            if (data.has("currSite") && data.getString("currSite").equalsIgnoreCase("Customer")) {
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        data.put("reschedreason", G.onDialogListCBData);
                                        if (details.idMap.containsKey("ert"))
                                            setViewVisible(0, false, (RelativeLayout) findViewById(details.idMap.get("ert")).getParent());
                                        data.put("aptChanged", true);
                                        addFieldRow(getCon(R.id.inpcon), "ert", "Expected Resolution Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                G.selDateCB = new Callable() {
                                                    @Override
                                                    public Object call() throws Exception {
                                                        // The resolution time must lie between now and now
                                                        // plus three days, 259,200,000 ms; earlier or later
                                                        // picks show a dialog and are dropped.
                                                        if (details.calendar.getTime().getTime() < (new Date()).getTime()) {
                                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt1, R.string.close, null);
                                                            return null;
                                                        }
                                                        if (details.calendar.getTime().getTime() > (new Date()).getTime() + (3 * 24 * 60 * 60 * 1000)) {
                                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt2, R.string.close, null);
                                                            return null;
                                                        }
                                                        // Round down to a 5 minute step
                                                        int min = details.calendar.get(Calendar.MINUTE);
                                                        // For example, minute 37 gives 37 % 5 = 2, so the
                                                        // minute becomes 35; minute 40 stays.
                                                        int not = min % 5;
                                                        if (not != 0)
                                                            details.calendar.set(Calendar.MINUTE, min - not);
                                                        details.calendar.set(Calendar.SECOND, 0);
                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                                                        String dateAsString = dateFormat.format(details.calendar.getTime());
                                                        // When the task has a fromDate, it is parsed with a
                                                        // start-of-day suffix and the pick is rejected if
                                                        // fromDate falls after the parsed pick value.
                                                        if (data.has("fromDate")) {
                                                            Date expiryDate = df.parse(dateAsString + " 11:59:59 PM");
                                                            Date fromDate = df.parse(data.getString("fromDate") + " 00:00:00 AM");
                                                            if (fromDate.getTime() > expiryDate.getTime()) {
                                                                ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.a16invaliddt4, R.string.close, null);
                                                                return null;
                                                            }
                                                        }
                                                        // The value is stored in the df pattern, and the row
                                                        // label is updated through the handler.
                                                        data.put("ert", dateAsString);
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    ((TextView) findViewById(details.idMap.get("ert"))).setText(Html.fromHtml("<b>Expected Resolution Time: </b>" + data.getString("ert")));
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        });
                                                        return null;
                                                    }
                                                };
                                                details.showDatePicker();
                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showListDialog("Reschedule reason", null, null, new JSONArray().put("Customer reschedule the activity").put("Customer not available").toString(), "Reason");
                            } else {
                                showRescheduleDialog();
                            }
                            return null;
                        }
                    };
                    showDatePicker();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the remarks field and, for on-site tasks, the site checklist and the hardware, delay,
     * pwc and happy code sections. It records the checklist keys in opts visitmankeys for the save
     * handler. The outcome row is always added last. Any exception is printed and stops the rest
     * of the build, including the outcome row.
     */
    private void showInputFields() {
        LinearLayout ipcon = (LinearLayout) findViewById(R.id.inpcon);
        Integer order = new Integer(1);
        ipcon.setVisibility(View.VISIBLE);
        setViewVisible(R.id.rmcon, true, null);
        addTextInput(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
        try {
            // Shared Yes/No options. The handlers below treat index 0 as Yes.
            JSONArray yestNoOpts = new JSONArray("[\"Yes\",\"No\"]");
            if (onsite) {
                // getString throws when currSite is absent, which jumps to the catch and skips the
                // outcome row as well.
                String secondAttamptAt = data.getString("currSite");
                if (secondAttamptAt != null) {
                    JSONArray visitInpKeys = new JSONArray();
                    // RSU site: six copper and jumpering checks, inp1 to inp6, plus two ping
                    // checks, inp7 and inp8, when icrm is SIP PRI.
                    if (secondAttamptAt.equalsIgnoreCase("RSU")) {
                        addFieldRow(getCon(R.id.inpcon), "inp1", "Checked jumpering in case of link on chassis", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp1");
                        addFieldRow(getCon(R.id.inpcon), "inp2", "Checked Copper between MDF to Pillar", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp2");
                        addFieldRow(getCon(R.id.inpcon), "inp3", "Checked Copper between Pillar to Sub Pillar", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp3");
                        addFieldRow(getCon(R.id.inpcon), "inp4", "Checked Copper between Sub Pillar to DP", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp4");
                        addFieldRow(getCon(R.id.inpcon), "inp5", "Checked Copper between DP to WP", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp5");
                        addFieldRow(getCon(R.id.inpcon), "inp6", "Is Copper Cable Cut", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp6");
                        if (data.has("icrm") && data.getString("icrm").equalsIgnoreCase("SIP PRI")) {
                            addFieldRow(getCon(R.id.inpcon), "inp7", "Checked Ping to network IP", "", true, yestNoOpts, null, R.drawable.dytype, order);
                            visitInpKeys.put("inp7");
                            addFieldRow(getCon(R.id.inpcon), "inp8", "Checked Ping Switch/IMS IP ", "", true, yestNoOpts, null, R.drawable.dytype, order);
                            visitInpKeys.put("inp8");
                        }
                    } else {
                        if (!isFTTB) {
                            addFieldRow(getCon(R.id.inpcon), "inp9", "Checked Customer end DP to Modem cable", "", true, yestNoOpts, null, R.drawable.dytype, order);
                            visitInpKeys.put("inp9");
                            addFieldRow(getCon(R.id.inpcon), "inp10", "Checked Copper pair testing for Internal wiring", "", true, yestNoOpts, null, R.drawable.dytype, order);
                            visitInpKeys.put("inp10");
                        } else {
                            addFieldRow(getCon(R.id.inpcon), "inp11", "Checked cabling between MUX/CEN to customer end equipment.", "", true, yestNoOpts, null, R.drawable.dytype, order);
                            visitInpKeys.put("inp11");
                        }
                        addFieldRow(getCon(R.id.inpcon), "inp12", "Checked Power voltage and earthing testing through multimeter.", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp12");
                        addFieldRow(getCon(R.id.inpcon), "inp13", "Checked cabling between Modem to customer end equipment.", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp13");
                        addFieldRow(getCon(R.id.inpcon), "inp14", "Performed Loop/BERT testing.", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp14");
                        addFieldRow(getCon(R.id.inpcon), "inp15", "Performed Troubleshooting with NSG", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp15");
                        addFieldRow(getCon(R.id.inpcon), "inp16", " Performed Testing as per NSG/Customer requirement.", "", true, yestNoOpts, null, R.drawable.dytype, order);
                        visitInpKeys.put("inp16");
                        if (data.has("icrm") && data.getString("icrm").equalsIgnoreCase("SIP PRI")) {
                            addFieldRow(getCon(R.id.inpcon), "inp17", "Performed Single laptop testing on customer end modem", "", true, yestNoOpts, null, R.drawable.dytype, order);
                            visitInpKeys.put("inp17");
                            if (isFTTB) {
                                addFieldRow(getCon(R.id.inpcon), "inp18", "Performed Single laptop testing on customer end MUX/CEN", "", true, yestNoOpts, null, R.drawable.dytype, order);
                                visitInpKeys.put("inp18");
                            }
                        }
                        // Hardware question. Yes adds a type list (Modem and Router, plus Cable
                        // for FTTB) and six make, model and serial fields, plus cable type,
                        // connector type and length rows for FTTB. No removes everything after the
                        // first child of hrcon.
                        addFieldRow(getCon(R.id.hrcon), "hr", "Hardware replacement required?", "", true, yestNoOpts, new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("hr", G.onDialogListCBData);
                                if (G.onDialogListCBData.equalsIgnoreCase("Yes")) {
                                    JSONArray equOpts = new JSONArray().put("Modem").put("Router");
                                    if (isFTTB)
                                        equOpts.put("Cable");
                                    addFieldRow(getCon(R.id.hrcon), "hrht", "Hardware type", "", true, equOpts, null, R.drawable.dytype, order);
                                    addEditRow((LinearLayout) findViewById(R.id.hrcon), "hroemk", "Old equipment make", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findViewById(R.id.hrcon), "hroemd", "Old equipment model", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findViewById(R.id.hrcon), "hroesn", "Old Equipment Serial No", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findViewById(R.id.hrcon), "hrnemk", "New equipment make", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findViewById(R.id.hrcon), "hrnemd", "New equipment model", "", true, "str1-100", R.drawable.dytype);
                                    addEditRow((LinearLayout) findViewById(R.id.hrcon), "hrnesn", "New Equipment Serial No", "", true, "str1-100", R.drawable.dytype);
                                    if (isFTTB) {
                                        addFieldRow(getCon(R.id.hrcon), "hrcbt", "Cable type", "", true, new JSONArray().put("Type1").put("Type2").put("Type3"), null, R.drawable.dytype, order);
                                        addFieldRow(getCon(R.id.hrcon), "hrcot", "Connector type", "", true, new JSONArray().put("Type1").put("Type2").put("Type3"), null, R.drawable.dytype, order);
                                        addEditRow((LinearLayout) findViewById(R.id.hrcon), "hrcl", "Length in meters", "Tap to enter", true, "num", R.drawable.dytype);
                                    }
                                } else {
                                    // Keep only the first row (the question itself)
                                    LinearLayout hrcon = (LinearLayout) findViewById(R.id.hrcon);
                                    while (1 < hrcon.getChildCount())
                                        hrcon.removeViewAt(1);
                                }
                                return null;
                            }
                        }, R.drawable.dytype, order);
                        // Delay question. Yes adds a reason list from opts delayReasons whose
                        // choice is stored as delayreason. No hides an existing reason row but
                        // leaves any stored delayreason in `data`.
                        addFieldRow(getCon(R.id.dinpcon), "delay", "Any delay occurred in execution?", "", true, yestNoOpts, new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("delay", G.onDialogListCBData);
                                if (G.onDialogListCBData != null && G.onDialogListCBData.equalsIgnoreCase("Yes")) {
                                    addFieldRow(getCon(R.id.dinpcon), "delayreason", "Delay reason", "", true, opts.get("delayReasons"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("delayreason", G.onDialogListCBData);
                                            return null;
                                        }
                                    }, R.drawable.dytype, 1);
                                } else {
                                    if (details.idMap.containsKey("delayreason"))
                                        setViewVisible(0, false, (RelativeLayout) findViewById(details.idMap.get("delayreason")).getParent());
                                }
                                return null;
                            }
                        }, R.drawable.dytype, order);
                        // Mark pwc question. Every change first removes all children of pinpcon
                        // after the first. Choosing Yes, index 0, adds a reason list from data
                        // pwcr and a site-date-known question.
                        addFieldRow(getCon(R.id.pinpcon), "pwc", "Mark pwc", "", true, yestNoOpts, new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("pwc", G.onDialogListCBData);
                                LinearLayout pwcc = (LinearLayout) findViewById(R.id.pinpcon);
                                while (1 < pwcc.getChildCount()) {
                                    pwcc.removeViewAt(1);
                                }
                                if (G.onDialogListCBIndex == 0) {
                                    addFieldRow(getCon(R.id.pinpcon), "pwcreason", "Pwc reason", "", true, data.getJSONArray("pwcr"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("pwcreason", G.onDialogListCBData);
                                            return null;
                                        }
                                    }, R.drawable.dytype, 1);
                                    addFieldRow(getCon(R.id.pinpcon), "pwcdateknown", "Site accessibility date known", "", true, yestNoOpts, new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("pwcdateknown", G.onDialogListCBData);

                                            // Date known: adds a date row and a Generate OTP row.
                                            // Date unknown: hides those rows and any OTP row, then
                                            // asks for confirmation and clicks save. That save
                                            // sends action PWC without pwcapt, so saveApp25
                                            // disables the task.
                                            if (G.onDialogListCBIndex == 0) {
                                                addFieldRow(getCon(R.id.pinpcon), "pwcapt", "Site accessibility date", "", true, null, null, R.drawable.dytype, 1)
                                                        .setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                G.selDateCB = new Callable() {
                                                                    @Override
                                                                    public Object call() throws Exception {
                                                                        // The site date must be at least one minute ahead
                                                                        // (60,000 ms) and at most seven days ahead
                                                                        // (604,800,000 ms).
                                                                        if (details.calendar.getTime().getTime() < ((new Date()).getTime() + (1000 * 60))) {
                                                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                            return null;
                                                                        }

                                                                        if (details.calendar.getTime().getTime() > ((new Date()).getTime() + (7 * 24 * 60 * 60 * 1000))) {
                                                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                            return null;
                                                                        }
                                                                        // The date is stored in the full df pattern with
                                                                        // seconds, and the label shows it without seconds.
                                                                        data.put("pwcapt", df.format(details.calendar.getTime()));
                                                                        SimpleDateFormat lf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                        if (details.idMap.containsKey("pwcapt"))
                                                                            ((TextView) findViewById(details.idMap.get("pwcapt"))).setText(Html.fromHtml("<b>Site accessibility date: </b>" + lf.format(details.calendar.getTime())));

                                                                        return null;
                                                                    }
                                                                };
                                                                showDatePicker();
                                                            }
                                                        });
                                                // Sends the raw data bink, taskId and pwcapt. If
                                                // pwcapt has not been picked yet, getString throws,
                                                // the error is printed and nothing is sent. On
                                                // success the reply text appears in the message and
                                                // an OTP field is added; each success adds another
                                                // one.
                                                addFieldRow(getCon(R.id.pinpcon), "genotp", "Generate OTP", "", true, null, null, R.drawable.dytype, 1)
                                                        .setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    JSONObject req = new JSONObject();
                                                                    req.put("bin", data.getString("bink"));
                                                                    req.put("fun", "app25SendOTP");
                                                                    req.put("taskId", data.getString("id"));
                                                                    req.put("pwcapt", data.getString("pwcapt"));
                                                                    req.put("app", G.app);
                                                                    NetworkHandler nh = new NetworkHandler();
                                                                    nh.execute(req, new NetworkCallback() {
                                                                        @Override
                                                                        public void onComplete(String result) {
                                                                            if (result == null) {
                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                            } else if (result.equals("fail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                            } else {
                                                                                ((Main) getActivity()).showDialog(R.string.sent, "OTP has been sent to your customer- " + result + " Please input the same to close the task", R.string.close, null);
                                                                                addEditRow(getCon(R.id.pinpcon), "otp", "OTP", "-", true, "str3-15", R.drawable.dygear2);
                                                                            }
                                                                        }
                                                                    });
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                            } else {
                                                if (details.idMap.containsKey("pwcapt"))
                                                    setViewVisible(0, false, (RelativeLayout) findViewById(details.idMap.get("pwcapt")).getParent());
                                                if (details.idMap.containsKey("genotp"))
                                                    setViewVisible(0, false, (RelativeLayout) findViewById(details.idMap.get("genotp")).getParent());
                                                if (details.idMap.containsKey("otp"))
                                                    setViewVisible(0, false, (RelativeLayout) findViewById(details.idMap.get("otp")).getParent());
                                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                    @Override
                                                    public JSONObject call() throws Exception {
                                                        findViewById(R.id.btnsave1).callOnClick();
                                                        return null;
                                                    }
                                                };
                                                ((Main) getActivity()).showDialog(R.string.confirm, "This task will be forwarded to PRI SOC since site accesibility is unknown", R.string.confirm, R.string.cancel);
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dytype, 1);
                                }
                                return null;
                            }
                        }, R.drawable.dytype, order);
                        // The happy code field and a retrigger row. After confirmation, the shared
                        // `request` is sent with fun app25ResendHappyCode, dt and taskId.
                        // saveApp25 sets fun and dt again before its own send, so they do not
                        // carry over.
                        addEditRow(getCon(R.id.inpcon), "hc", "Happy Code", "", true, "str3-1000", R.drawable.dytype);
                        addFieldRow(getCon(R.id.inpcon), "hcrt", "", "Retrigger Happy Code", true, null, null, R.drawable.alert, null)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try {
                                                    request.put("fun", "app25ResendHappyCode");
                                                    request.put("dt", df.format(new Date()));
                                                    request.put("taskId", data.getString("id"));
                                                    NetworkHandler nh = new NetworkHandler();
                                                    nh.execute(request, new NetworkCallback() {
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
                                                } catch (Exception ignored) {
                                                }
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17retriggerhc, R.string.confirm, R.string.cancel);
                                    }
                                });
                    }
                    // The save handler reads this list to require and copy every checklist answer
                    // built above.
                    opts.put("visitmankeys", visitInpKeys);
                }
            }
            // Coming from the Onsite list with "Visit not required" or "Forward", that choice
            // becomes the outcome. onsite is set so the next save takes the on-site branch.
            if (request.has("ost") && (request.getString("ost").equalsIgnoreCase("Visit not required") || request.getString("ost").equalsIgnoreCase("Forward"))) {
                data.put("outcome", request.getString("ost"));
                onsite = true;
            }
            // Outcome options come from opts outcome. A choice is stored and opens the matching
            // section through showOutcomeCon.
            addFieldRow(getCon(R.id.outcome), "outcome", "Outcome", "", true, opts.get("outcome"), new Callable() {
                @Override
                public Object call() throws Exception {
                    data.put("outcome", G.onDialogListCBData);
                    String outcome = G.onDialogListCBData;
                    showOutcomeCon(outcome);
                    return null;
                }
            }, R.drawable.dylines, order);
            // For a preset outcome the row is made unclickable and its section is opened at once.
            if (request.has("ost") && (request.getString("ost").equalsIgnoreCase("Visit not required") || request.getString("ost").equalsIgnoreCase("Forward"))) {
                findViewById(details.idMap.get("outcome")).setClickable(false);
                showOutcomeCon(request.getString("ost"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends the prepared request according to its action once the location wait has ended
    private void saveApp25() {
        // Runs only once per wait: whichever of the location callbacks, or the reject chain's
        // direct call, arrives first clears the flag and sends.
        if (!isWaitingLocation)
            return;
        isWaitingLocation = false;
        try {
            // Common fields for every action: app, the cleaned bink, taskId, the current time in
            // the df pattern, and fun saveAppTask. A missing action key throws and shows the save
            // error.
            request.put("app", G.app);
            request.put("bink", bink);
            request.put("taskId", data.getString("id"));
            request.put("dt", df.format(new Date()));
            request.put("fun", "saveAppTask");
            // Complete: null means no connection, and "fail", "invalid" or any other reply each
            // get their own dialog. Any other reply is stored as status, and the handler then
            // disables the task through G.dbh and resets the pager.
            if (request.getString("action").equals("Complete")) {
                NetworkHandler nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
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
            } else if (request.getString("action").equals("Appointment")) {
                NetworkHandler nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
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
                                    try {
                                        JSONObject response = new JSONObject(result);
                                        JSONArray array = new JSONArray();
                                        data.remove("aptChanged");
                                        data.remove("OnsiteDt");
                                        data.remove("currSite");
                                        if (response.has("apt"))
                                            data.put("apt", response.getString("apt"));
                                        if (response.has("vdt"))
                                            data.put("vdt", response.getString("vdt"));
                                        array.put(data);
                                        G.dbh.insertTasks(array);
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
            } else if (request.getString("action").equals("Accept")) {
                NetworkHandler nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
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
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            accepted = true;
                                            setViewVisible(R.id.btnreject1, false, null);
                                            setViewVisible(R.id.btncon2, true, null);
                                            if (data.has("apt")) {
                                                ((Button) findViewById(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.onsite));
                                                setViewVisible(R.id.btnresched1, false, null);
                                            }
                                            G.dbh.insertTasks(new JSONArray().put(data));
                                            ((Main) getActivity()).resetPager();
                                        }
                                    });
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    }
                });
            } else if (request.getString("action").equals("Onsite")) {
                NetworkHandler nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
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
                                            setViewVisible(R.id.btncon2, true, null);
                                            ((Button) findViewById(R.id.btnsave1)).setText(getActivity().getResources().getString(R.string.save));
                                            try {
                                                data.put("currSite", request.getString("ost"));
                                                request.put("currSite", request.getString("ost"));
                                                JSONArray array = new JSONArray().put(data);
                                                G.dbh.insertTasks(array);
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
            } else if (request.getString("action").equals("Visit")) {
                NetworkHandler nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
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
                                    try {
                                        onsite = false;
                                        setViewVisible(R.id.btnreject1, false, null);
                                        setViewVisible(R.id.btncon2, true, null);
                                        data.remove("currSite");
                                        data.remove("outcome");
                                        JSONObject response = new JSONObject(result);
                                        JSONArray visitInpKeys = opts.get("hrallkeys");
                                        for (int i = 0; i < visitInpKeys.length(); i++) {
                                            data.remove(visitInpKeys.getString(i));
                                        }
                                        for (int i = 0; i <= 18; i++) {
                                            data.remove("inp" + i);
                                        }
                                        visitInpKeys = opts.get("pcmankeys");
                                        for (int i = 0; i < visitInpKeys.length(); i++) {
                                            data.remove(visitInpKeys.getString(i));
                                        }

                                        data.remove("pc");
                                        data.remove("hr");
                                        data.remove("delay");
                                        data.remove("delayreason");
                                        if (response.has("apt"))
                                            data.put("apt", response.getString("apt"));
                                        if (response.has("vdt"))
                                            data.put("vdt", response.getString("vdt"));
                                        JSONArray array = new JSONArray();
                                        array.put(data);
                                        G.dbh.insertTasks(array);
                                        ((Main) getActivity()).resetPager();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            } else if (request.getString("action").equals("PWC")) {
                NetworkHandler nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        ((Main) getActivity()).dismissDialog();
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (result.equals("wrongotp")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.app1otp, R.string.close, null);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Without a site accessibility date the task leaves this user's list
                                        boolean disable = false;
                                        onsite = false;
                                        setViewVisible(R.id.btnreject1, false, null);
                                        setViewVisible(R.id.btncon2, true, null);
                                        if (!data.has("pwcapt")) {
                                            disable = true;
                                        } else {
                                            data.put("apt", request.getString("pwcapt"));
                                        }
                                        data.remove("currSite");
                                        data.remove("outcome");
                                        data.remove("pwc");
                                        data.remove("otp");
                                        data.remove("pwcapt");
                                        data.remove("pwcreason");
                                        data.remove("pwcdateknown");
                                        if (disable)
                                            G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                        JSONArray array = new JSONArray();
                                        array.put(data);
                                        G.dbh.insertTasks(array);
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
                // Every other action, including Reject, Forward and Cancel, is passed to
                // G.saveSyncData instead of waiting for a reply, and the saved dialog is shown at
                // once. A Forward stores the record without currSite, fr and bin before the task
                // is disabled.
                G.saveSyncData("saveAppTask", request);
                if (request.getString("action").equals("Forward") || request.getString("action").equals("Cancel") || request.getString("action").equals("Reject")) {
                    if (request.getString("action").equals("Forward")) {
                        data.remove("currSite");
                        data.remove("fr");
                        data.remove("bin");
                        G.dbh.insertTasks(new JSONArray().put(data));
                    }
                    G.dbh.disableTask(Long.parseLong(data.getString("id")));
                }
                ((Main) getActivity()).resetPager();
                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);

            }
        } catch (Exception e) {
            // Any JSON or parse error while preparing the send shows the save error dialog.
            e.printStackTrace();
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }

    }

    /**
     * Set only when the reschedule dialog is confirmed and a valid date is stored. Required by a
     * Customer-site reschedule save, and cleared after that save is built and at every new date
     * pick.
     */
    private boolean isRescheduleConfirmed = false;

    /**
     * After confirmation, checks the picked date from details.calendar (one minute to seven days
     * ahead) and stores it as apt with aptChanged. It updates the appointment label and button
     * text, then clicks save again. If an appointment already existed, re is set before the
     * checks, so an invalid pick still leaves re set.
     */
    private void showRescheduleDialog() {
        G.onDialogPositiveCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                if (data.has("apt")) {
                    data.put("re", true);
                }

                if (details.calendar.getTime().getTime() < (new Date()).getTime() + (1000 * 60)) {
                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                    return null;
                }
                if (details.calendar.getTime().getTime() > (new Date()).getTime() + (7 * 24 * 60 * 60 * 1000)) {
                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                    return null;
                }
                data.put("apt", df.format(details.calendar.getTime()));
                data.put("aptChanged", true);
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                ((TextView) findViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + formatter.format(details.calendar.getTime())));
                ((Button) findViewById(R.id.btnresched1)).setText(getActivity().getResources().getString(R.string.reschedule));
                isRescheduleConfirmed = true;
                findViewById(R.id.btnsave1).callOnClick();
                return null;
            }
        };
        ((Main) getActivity()).showDialog(R.string.reschedappt, R.string.reschedapptmsg, R.string.yes, R.string.cancel);

    }

    /**
     * Each call first empties the visit, forward and FFC containers, then shows only the section
     * for the chosen outcome. Outcomes other than the five handled here leave the containers as
     * they are.
     */
    private void showOutcomeCon(String outcome) {
        Integer order = new Integer(1);
        if (outcome.equalsIgnoreCase("Resolved") || outcome.equalsIgnoreCase("Visit not required")) {
            removeAllOutcomeViews();
            setViewVisible(R.id.visitcon, false, null);
            setViewVisible(R.id.ffccon, true, null);
            setViewVisible(R.id.finpcon, false, null);
            // FFC row for Resolved and Visit not required. A pick from data ffcc stores ffc,
            // clears rc, and writes ffc, type app25RC, app true and fun app25GetMaster into the
            // shared `request`. The fetched names become the RC options: an existing RC row is
            // hidden and a new one is added.
            addFieldRow(getCon(R.id.ffccon), "ffc", "FFC", "", true, null, null, R.drawable.dytype, order)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        ((TextView) findViewById(details.idMap.get("ffc"))).setText(Html.fromHtml("<b>FFC: </b>" + G.onDialogPositiveCBData));
                                        data.put("ffc", G.onDialogPositiveCBData);
                                        data.remove("rc");
                                        request.put("ffc", G.onDialogPositiveCBData);
                                        request.put("type", "app25RC");
                                        request.put("app", true);
                                        request.put("fun", "app25GetMaster");
                                        NetworkHandler nh = new NetworkHandler();
                                        nh.execute(request, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                if (result == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                } else if (result.equals("fail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                } else {
                                                    try {
                                                        // Each entry's name field becomes one RC option, and
                                                        // the list is also kept in opts rcnames. An entry
                                                        // without name throws, and the whole list is
                                                        // skipped.
                                                        JSONArray array = new JSONArray(result);
                                                        JSONArray rcnames = new JSONArray();
                                                        for (int i = 0; i < array.length(); i++) {
                                                            rcnames.put(array.getJSONObject(i).getString("name"));
                                                            opts.put("rcnames", rcnames);
                                                        }
                                                        if (details.idMap.get("rc") != null) {
                                                            data.remove("rc");
                                                            if (findViewById(details.idMap.get("rc")) != null) {
                                                                setViewVisible(0, false, (RelativeLayout) findViewById(details.idMap.get("rc")).getParent());
                                                                addFieldRow(getCon(R.id.ffccon), "rc", "RC", "Tap to select", true, rcnames, null, R.drawable.dyquestion, null);
                                                            } else
                                                                addFieldRow(getCon(R.id.ffccon), "rc", "RC", "Tap to select", true, rcnames, null, R.drawable.dyquestion, null);
                                                        } else
                                                            addFieldRow(getCon(R.id.ffccon), "rc", "RC", "Tap to select", true, rcnames, null, R.drawable.dyquestion, null);
                                                        setViewVisible(details.idMap.get("rc"), true, null);
                                                    } catch (JSONException ignored) {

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
        } else if (outcome.equalsIgnoreCase("Forward")) {
            removeAllOutcomeViews();
            setViewVisible(R.id.visitcon, false, null);
            setViewVisible(R.id.ffccon, false, null);
            setViewVisible(R.id.finpcon, true, null);
            data.remove("bin");
            addFieldRow(getCon(R.id.finpcon), "bin", "Forward to bin", "", true, opts.get("forwardbin"), new Callable() {
                @Override
                public Object call() throws Exception {
                    JSONObject req = new JSONObject();
                    if (details.idMap.containsKey("fr") && findViewById(details.idMap.get("fr")) != null) {
                        setViewVisible(0, false, (RelativeLayout) findViewById(details.idMap.get("fr")).getParent());
                        data.remove("fr");
                    }
                    if (details.idMap.containsKey("ffc") && findViewById(details.idMap.get("ffc")) != null) {
                        setViewVisible(0, false, (RelativeLayout) findViewById(details.idMap.get("ffc")).getParent());
                        data.remove("ffc");
                    }
                    req.put("bin", G.onDialogListCBData);
                    req.put("fun", "app25GetMaster");
                    req.put("type", "app25ForwardingReason");
                    req.put("app", true);
                    NetworkHandler nh = new NetworkHandler();
                    nh.execute(req, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            if (result == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            } else if (result.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                            } else {
                                try {
                                    // Entries without a name are skipped one by one, so a partial
                                    // reply still yields a reason list.
                                    JSONArray array = new JSONArray(result);
                                    JSONArray fnames = new JSONArray();
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            if (array.getJSONObject(i).has("name"))
                                                fnames.put(array.getJSONObject(i).getString("name"));
                                        } catch (JSONException e) {

                                        }
                                    }
                                    data.put("bin", G.onDialogListCBData);
                                    addFieldRow(getCon(R.id.finpcon), "fr", "Forwarding Reason", "", true, fnames, null, R.drawable.dytype, 1);
                                    if (ArrayUtils.contains(new String[]{"FTTH", "PRI SOC", "NG-Chassis"}, data.getString("bin"))) {
                                        setViewVisible(R.id.ffccon, true, null);
                                        addFieldRow(getCon(R.id.ffccon), "ffc", "FFC", "", true, null, null, R.drawable.dytype, 1)
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                @Override
                                                                public JSONObject call() throws Exception {
                                                                    try {
                                                                        data.put("ffc", G.onDialogPositiveCBData);
                                                                        ((TextView) findViewById(details.idMap.get("ffc"))).setText(Html.fromHtml("<b>FFC: </b>" + G.onDialogPositiveCBData));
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
                                        LinearLayout ffcCon = (LinearLayout) findViewById(R.id.ffccon);
                                        if (ffcCon.getChildCount() > 0) {
                                            ffcCon.removeAllViews();
                                        }
                                        setViewVisible(R.id.ffccon, false, null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    return null;
                }
            }, R.drawable.dytype, order);
        } else if (outcome.equalsIgnoreCase("Customer") || outcome.equalsIgnoreCase("RSU")) {
            removeAllOutcomeViews();
            setViewVisible(R.id.visitcon, true, null);
            setViewVisible(R.id.ffccon, false, null);
            setViewVisible(R.id.finpcon, false, null);
            RelativeLayout visitApt = addFieldRow(getCon(R.id.visitcon), "visitAptTime", outcome + " appointment time", "", true, null, null, R.drawable.dytype, order);
            visitApt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    G.selDateCB = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            if (details.calendar.getTime().getTime() < ((new Date()).getTime() + (1000 * 60))) {
                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                return null;
                            }

                            if (details.calendar.getTime().getTime() > ((new Date()).getTime() + (7 * 24 * 60 * 60 * 1000))) {
                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                return null;
                            }
                            data.put("visitAptTime", df.format(details.calendar.getTime()));
                            SimpleDateFormat lf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView) findViewById(details.idMap.get("visitAptTime"))).setText(Html.fromHtml("<b>" + outcome + " Appointment Time: </b>" + lf.format(details.calendar.getTime())));
                            return null;
                        }
                    };
                    showDatePicker();
                }
            });
            visitApt.callOnClick();
        }
    }

    /**
     * Empties the three outcome containers so switching outcome never leaves rows from an earlier
     * choice.
     */
    private void removeAllOutcomeViews() {
        LinearLayout con = (LinearLayout) findViewById(R.id.visitcon);
        if (con.getChildCount() > 0) {
            con.removeAllViews();
        }
        con = (LinearLayout) findViewById(R.id.finpcon);
        if (con.getChildCount() > 0) {
            con.removeAllViews();
        }
        con = (LinearLayout) findViewById(R.id.ffccon);
        if (con.getChildCount() > 0) {
            con.removeAllViews();
        }
    }

    /**
     * Outcome options are always Resolved and Forward. While on site, each visit site other than
     * the current one is added, compared ignoring case. Customer is always a candidate, RSU only
     * for non-FTTB. For example, a non-FTTB task on site at RSU gets Resolved, Forward, Customer;
     * a task not on site gets only Resolved and Forward.
     */
    private void refreshOutcomeValues() {
        try {
            JSONArray outcome = new JSONArray().put("Resolved").put("Forward");
            JSONArray visitOpts = new JSONArray().put("Customer");
            if (!isFTTB)
                visitOpts.put("RSU");
            if (onsite) {
                String secondAttamptAt = data.getString("currSite");
                if (secondAttamptAt != null) {
                    for (int i = 0; i < visitOpts.length(); i++) {
                        if (!visitOpts.getString(i).equalsIgnoreCase(secondAttamptAt))
                            outcome.put(visitOpts.getString(i));
                    }
                }
            }
            opts.put("outcome", outcome);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills `opts` with the fixed lists. FTTB tasks must also answer cable type, connector type
     * and length when hardware is replaced, and can forward only to PRI SOC or FTTH. Non-FTTB
     * tasks get four more bins and RSU as an onsite choice. Finally the outcome list is computed
     * from the current flags.
     */
    private void initAllKeys() {
        opts.put("delayReasons", new JSONArray().put("Water filled in area").put("Delay happening due to rain").put("Weak Copper, unable to find healthy tags"));
        opts.put("reschedReason", new JSONArray().put("Customer not available").put("Customer premises closed").put("Customer end DP access not available").put("Customer asked to come on specific date/time").put("Customer end access not available").put("DT not available").put("Customer end power related issue").put("Joint visit required with EPBAX/Router Vendor"));
        JSONArray hrmankeys = new JSONArray().put("hrht").put("hrnemk").put("hrnemd").put("hrnesn");
        if (isFTTB)
            hrmankeys.put("hrcbt").put("hrcot").put("hrcl");
        opts.put("hrmankeys", hrmankeys);
        opts.put("hrallkeys", new JSONArray().put("hrht").put("hroemk").put("hroemd").put("hroesn").put("hrnemk").put("hrnemd").put("hrnesn").put("hrcbt").put("hrcot").put("hrcl"));
        opts.put("pcmankeys", new JSONArray().put("pcet").put("pcop").put("pcnp"));
        JSONArray binOpts = new JSONArray().put("PRI SOC").put("FTTH");
        if (!isFTTB)
            binOpts.put("NG-Chassis").put("JT").put("Wiring").put("OSP");
        opts.put("forwardbin", binOpts);
        JSONArray onsiteOpt = new JSONArray().put("Customer").put("Visit not required");
        if (!isFTTB) onsiteOpt.put("RSU");
        opts.put("onsitebins", onsiteOpt);
        refreshOutcomeValues();
    }
}
