/*
 * Builds and runs the customer detail screen for a parent Details object, and passes nearly every
 * view and dialog helper on to that parent. The constructor picks one of three screens from keys
 * in the given JSON: a score card for "rank", a CRM service request create or view flow for "sr",
 * and otherwise the task screen that init builds. Every flow shares two objects. The data object
 * holds the record and the answers picked so far, and the request object r is filled by the save
 * paths and posted through NetworkHandler with a "fun" key. Dialog results come back through
 * callbacks kept in static fields of G, so each flow stores its callback before it opens the
 * dialog.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Map;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing all methods that populate data on screen
 */

public class Details4 {

    /**
     * The record being shown, either a task or a customer, as it was passed in. It is also the
     * scratch store for the form. Selection callbacks, date pickers and loadDraft write answers
     * into it under the same keys as the rows, and the save paths copy some of those answers into
     * r.
     */
    public JSONObject data;
    /**
     * Set to true by getLocation just before it asks for a fix. Both location callbacks return at
     * once while it is false, and they clear it when they act, so one request leads to at most one
     * save or one settings prompt.
     */
    boolean isWaitingLocation = false;
    /**
     * Request object for the save flows. It starts as the issue object handed to the constructor.
     * The visit and contact saves add fields to it and post it, the GST save adds an accounts list
     * to it, and the SR create flow replaces it with a fresh object. Keys left by an earlier
     * attempt stay in it.
     */
    JSONObject r;
    /**
     * Option lists shared with the parent, keyed by name. init adds the state list, the three
     * issue lists and the LOB lists. "slobs" is the LOB list a visit offers and can be replaced by
     * the visit type choice, while "slobs0" keeps the original array for the LOB picker.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Used to post work from callbacks onto the handler's thread, mostly view changes that follow
     * network replies and list picks.
     */
    Handler handler;
    Details d0;
    /**
     * Set when the map view reports that it is ready. The same object is also stored on the
     * parent.
     */
    MapboxMap map;
    /**
     * The account list most recently passed to buildGSTUI. The "Copy to all accounts" button
     * writes the first account's PAN and GST data into each of these objects and rebuilds the
     * editor from them.
     */
    JSONArray gstAccountsArr;
    /**
     * Set of the record's LOB names, filled from data "lobs" in init before initContacts runs.
     * Contact blocks are built, and contact fields are checked, only for LOBs present here. For
     * example, lobs ["MO","FL"] gives MO and FL blocks and no Data block.
     */
    HashMap<String, Boolean> lobs;
    /**
     * Hint text for each sub-issue option, keyed by the exact option strings of the "Service
     * Issue", "Administrative Issues" and "Others" lists. When a sub issue is picked, its hint is
     * written after the LSI/Issue Description label.
     */
    HashMap<String, String> issuePh;
    /**
     * Set to the current time in initMOM. Only its month is read, as the starting point of the
     * month list that getPreviousMonths builds.
     */
    public Calendar calendar;
    /**
     * bvFlag turns on the business visit block and its checks, and dvrFlag turns on the per-LOB
     * sections and the LOB selection check. draftFlag stays true while loadDraft replays a saved
     * draft, so the yes/no callbacks take the draft's answer instead of the current list pick.
     */
    boolean bvFlag = false, dvrFlag = false, draftFlag=false;
    /**
     * Format for stored timestamps: two-digit day, short English month name, four-digit year, and
     * 12-hour time with seconds and an AM/PM marker. Follow-up, promise and acceptance dates are
     * stored in this form, while their on-screen labels leave out the seconds.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Task type read from data "type", or 0 when the key is missing. It selects the form section,
     * which dashboards are built, which buttons appear and which fields the save path demands. The
     * values handled in this class are 0 to 5 and 14.
     */
    int type = 0;

    /**
     * Stores the shared state and builds one of the three screens during construction, reading
     * every view through the parent. Nothing is returned to the caller about success, because each
     * builder catches its own exceptions.
     */
    public Details4(Details parent , JSONObject data, HashMap<String, JSONArray> opts, Handler handle, JSONObject issue) {
        d0 = parent;
        this.data = data;
        this.opts = opts;
        this.handler = handle;
        this.r = issue;
        // "rank" is tested first, so a record holding both "rank" and "sr" gets the score card.
        // "sr" is tested before the task screen.
        if (this.data.has("rank")) {
            showRank();
        } else {
            if (this.data.has("sr"))
                crmSR();
            else
                init();
        }
    }

    /**
     * This helper and the others down to openGallery pass their arguments unchanged to the parent
     * Details. Rows, id maps, dialogs and the camera and gallery callbacks therefore all live in
     * the parent, and changing a signature here means changing the matching parent method as well.
     */
    private RelativeLayout ctt(ViewGroup row, String action, String label, String value, boolean canEdit, JSONArray options, Callable cb, int param, Integer btnNum) {
        return d0.ctt(row,  action,  label,  value,  canEdit,  options, cb, param, btnNum);
    }

    /**
     * Forwarded to the parent. init uses it on the contact mobile row, passing the data key whose
     * value is to be dialled.
     */
    private void addCallBtn(RelativeLayout listItem, String value) {
        d0.addCallBtn(listItem, value);
    }

    /**
     * Forwarded to the parent. Note that the third parameter is the label and the fourth is the
     * id, in that order, as the calls in this class pass them.
     */
    private void stt(int view_id, View container, String label, String id, String value, boolean canEdit, String defaultText, Callable cb) {
        d0.stt(view_id, container, label, id, value, canEdit, defaultText, cb);
    }

    private void ste(int view_id, View container, String label, String id, String value, boolean canEdit, String defaultText) {
        d0.ste(view_id, container, label, id, value, canEdit, defaultText);
    }

    private RelativeLayout cte(LinearLayout viewById, String label, String value, String id, boolean canEdit, String defaultText, final int view_id) {
        return d0.cte(viewById, label, value, id, canEdit, defaultText, view_id);
    }

    /**
     * The parent's activity is cast to AppCompatActivity here. Callers cast it again to Main to
     * reach its dialog, map, pager, camera and location methods.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity)d0.getActivity();
    }

    private View gi(int id) {
        return d0.gi(id);
    }

    private View getView() {
        return d0.getView();
    }

    private void hideKeyboard() {
        d0.hideKeyboard();
    }

    private void sv(int view,boolean isVisible,View parent) {
        d0.sv(view, isVisible, parent);
    }

    /**
     * Fresh view id from the parent. It is used for rows created at run time, such as the PAN and
     * GST inputs and the extra containers for uptime and billing frequency.
     */
    private int getViewId() {return d0.getViewId();}

    /**
     * Forwarded to the parent. Callers treat a false return as a failed check and stop. After a
     * true return they read the field back from r under the same key, so the save paths depend on
     * the value arriving in r.
     */
    private boolean getValue(int value, boolean isBoolean,boolean canBeEmpty) {
        return d0.getValue(value, isBoolean, canBeEmpty);
    }

    private void getGMDirections() {d0.getGMDirections();}

    /**
     * Public pass-through to the parent, like the other public helpers here.
     */
    public void callNumber(String num) {
        d0.callNumber(num);
    }

    public void sendSMS(String num ,String msg) {
        d0.sendSMS(num, msg);
    }

    /**
     * Returns whatever the parent returns for the number. Nothing in this class calls it.
     */
    public JSONObject checkCallLog(String num) {
        return d0.checkCallLog(num);
    }

    /**
     * Opens the parent's date picker. Every date row here first stores its own check-and-store
     * callback in G.selDateCB, and that callback reads the picked time from the parent's calendar.
     */
    public void showDatePicker() {d0.showDatePicker();}

    public void showTimePicker() {
        d0.showTimePicker();
    }

    public void initCameraCB() {
        d0.initCameraCB();
    }

    /**
     * Forwarded to the parent. saveApp4 calls it just before it posts the task and does not look
     * at the result.
     */
    private boolean savePhotos() {
        return d0.savePhotos();
    }

    private Resources getResources() { return d0.getResources();}

    private void startActivity(Intent i) { d0.startActivity(i);}

    /**
     * The SR create flow calls this before it builds its form, so attachments can be picked from
     * the gallery.
     */
    public void initGalleryCB() {
        d0.initGalleryCB();
    }

    /**
     * The SR create flow calls this from the attachments header with "file".
     */
    public void openGallery(String path) {
        d0.openGallery(path);
    }

    /**
     * Month names produced by getPreviousMonths, newest first, used as the options of the three
     * "Bills Delivered" month pickers. It is filled when initMOM runs, and each call appends
     * another twelve names.
     */
    JSONArray res = new JSONArray();

    /**
     * Click handler for collapsible section headers. It assumes the tapped header sits in a
     * LinearLayout whose child at index 1 is the content, and it switches that child between
     * VISIBLE and GONE. Any other layout throws, and the exception is printed and otherwise
     * ignored.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard();
                LinearLayout hideV = (LinearLayout) ((LinearLayout) v.getParent()).getChildAt(1);
                // Only the child at index 1 changes. Further children of the same parent keep
                // their visibility, so a section must keep all of its rows inside that one child.
                hideV.setVisibility(hideV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Watches every contact person, phone and email field created in initContacts. Only
     * afterTextChanged does anything.
     */
    private TextWatcher onContactEdited = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of a contact field and passes the contact button row id to sv
            // with true. initContacts makes the same call when no contact is stored yet.
            sv(R.id.contactbtns, true,null);
        }
    };

    /**
     * Click handler for the six account rows that init builds when the record has no "aid". It
     * turns the tapped row back into its key through the parent's reverse id map, then asks the
     * server (app4GetCustomerInfo) for that kind of list for this customer.
     */
    private View.OnClickListener onAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==null)return;
            try {
                RelativeLayout parent = (RelativeLayout) v;
                // The row's first child carries the id the parent registered for the key, so the
                // reverse lookup only works for rows built by ctt with one of the six keys.
                View viewById = parent.getChildAt(0);
                int id = viewById.getId();
                final String key = d0.idMapReverse.get(id);
                final JSONObject data = new JSONObject();
                // custId is the record's own "id". These rows exist only for records without
                // "aid", where "id" names the customer itself.
                data.put("custId", Details4.this.data.getString("id"));
                data.put("type", key);
                data.put("fun", "app4GetCustomerInfo");
                // The data object here is local and shadows the field inside this listener. The
                // field is reached through Details4.this.data on the line above.
                NetworkHandler networkHandler = new NetworkHandler();
                networkHandler.execute(data, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        try {
                            // A null reply is reported as a connection problem and "fail" as an
                            // internal error. Any other text is handed to showApp4List as the list
                            // body. Exceptions are swallowed, so a reply the activity cannot show
                            // just does nothing.
                            if (result == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                return;
                            }
                            // The list title follows the key: "daac" gives Data Accounts, "lsinum"
                            // LSIs, "moac" MO Accounts, "monum" MSISDNs and "flac" FL Accounts.
                            // Any other key, which here can only be "delnum", gives DELs.
                            if (result.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                            } else {
                                    ((Main) getActivity()).showApp4List(result, "", key.equals("daac") ? "Data Accounts" : key.equals("lsinum") ? "LSIs" :key.equals("moac")?"MO Accounts":
                                            key.equals("monum") ? "MSISDNs" :key.equals("flac")?"FL Accounts":"DELs");
                            }
                        }catch (Exception e) {
                        }
                    }
                });
            }catch (Exception e) {
            }
        }
    };

    // Detail screen for a customer task: account rows, map, dashboards, task-type forms,
    // and the save, share, invoice and SR actions.
    private void init() {
        // Everything below runs inside one try block. The first exception ends the screen build at
        // that point and leaves the later rows, listeners and buttons unset, and the stack trace
        // is printed.
        try {
            // Order matters here. savePANGST looks up the position of a picked state in this list
            // and takes the code at the same position of its scodes array, so any state added or
            // moved here needs the matching change there.
            opts.put("states", new JSONArray("[\"Andaman & Nicobar Islands\",\"Andhra Pradesh\",\"Arunachal Pradesh\",\"Assam\",\"Bihar\",\"Chandigarh\",\"Chhattisgarh\",\"Dadra & Nagar Haveli\",\"Daman & Diu\",\"Delhi\",\"Goa\",\"Gujarat\",\"Haryana\",\"Himachal Pradesh\",\"Jammu & Kashmir\",\"Jharkhand\",\"Karnataka\",\"Kerala\",\"Lakshdweep\",\"Madhya Pradesh\",\"Maharashtra\",\"Manipur\",\"Meghalaya\",\"Mizoram\",\"Nagaland\",\"Orissa\",\"Pondicherry\",\"Punjab\",\"Rajasthan\",\"Sikkim\",\"Tamil Nadu\",\"Telangana\",\"Tripura\",\"Uttar Pradesh\",\"Uttrakhand\",\"West Bengal\"]"));
            opts.put("lobs", new JSONArray("[\"MO\",\"Data\",\"FL\"]"));
            // These three keys equal the options of the "Issue" picker in showBV. That picker
            // chooses among them in the same index order, 0, 1 and 2, when it builds the sub issue
            // list.
            opts.put("Service Issue", new JSONArray("[\"Network Outage\",\"Packet Drop\",\"Flaps\",\"Overutilization\",\"Power Issue\",\"Project Update\",\"Downtime required\",\"Access required\",\"Link Shifting\",\"SIP\",\"Repeat Issue\",\"Link Manageability\",\"Circuit id not shared\",\"BTS dismantle\",\"redundancy path / VRF\"]"));
            opts.put("Administrative Issues", new JSONArray("[\"N/w Diagram\",\"New PO issued order no. not received\",\"CAF to be collected\",\"H/w support\",\"AMC renewal\",\"POC required\",\"Portal - ABC / eNOC related\",\"Circuit reconciliation required\",\"Invoice related\",\"Planned activity notice\",\"Escalation matrix\",\"SR logging process\",\"New feasibility\",\"Uptime report required\",\"Reversal / waiver\"]"));
            opts.put("Others", new JSONArray("[\"Other's\"]"));
            opts.put("saveOpts", new JSONArray("[\"Save\",\"Save As Draft\"]"));

            issuePh = new HashMap<>();

            // Keys must match the option strings exactly, including spaces and capitals. The
            // lookup result is concatenated into the label, so a sub issue with no entry here
            // would show the text null after the description label.
            issuePh.put("Network Outage", "Link down (ckt id / location)");
            issuePh.put("Packet Drop", "Packet Drop observed (ckt id / location)");
            issuePh.put("Flaps", "Link flap (ckt id / location)");
            issuePh.put("Overutilization", "Overutilization (ckt id / location)");
            issuePh.put("Power Issue", "Power issue (ckt id / location)");
            issuePh.put("Project Update", "Update required for (New PO/ckt id / location)");
            issuePh.put("Downtime required", "Downtime required for (ckt id / location)");
            issuePh.put("Access required", "Access required for (ckt id / location)");
            issuePh.put("Link Shifting", "Link Shifting required for (ckt id / location)");
            issuePh.put("SIP", "Service improvement plan required for (ckt id / location)");
            issuePh.put("Repeat Issue", "Repeat issue observed for (ckt id / location)");
            issuePh.put("Link Manageability", "Link manageability not working for (ckt id / location)");
            issuePh.put("Circuit id not shared", "Ckt id not shared for  location)");
            issuePh.put("BTS dismantle", "BTS dismantled for  ckt id / location)");
            issuePh.put("redundancy path / VRF", "New redundancy / VRF path required for (ckt id / location)");

            issuePh.put("N/w Diagram", "(ckt id / location)");
            issuePh.put("New PO issued order no. not received", "(Po Number/date / location)");
            issuePh.put("CAF to be collected", "(Po Number/date / location)");
            issuePh.put("H/w support", "(Po Number/date / location)");
            issuePh.put("AMC renewal", "(Po Number/date / location)");
            issuePh.put("POC required", "(location/product)");
            issuePh.put("Portal - ABC / eNOC related", "(ABC portal / enoc portal");
            issuePh.put("Circuit reconciliation required", "(PO/product)");
            issuePh.put("Invoice related", "Invoice not received for ");
            issuePh.put("Planned activity notice", "(ckt id / location)");
            issuePh.put("Escalation matrix", "(Not working / new required)");
            issuePh.put("SR logging process", "(Process not working / need understanding)");
            issuePh.put("New feasibility", "(ckt id / location)");
            issuePh.put("Uptime report required", "(month / PO/ product)");
            issuePh.put("Reversal / waiver", "(month / invoice no./ product)");

            // "Other's" has an empty hint, so the description label shows no placeholder for it.
            issuePh.put("Other's", "");

            // A record with "aid" is a task on an account, and its LOBs and the nine per-LOB
            // contact fields are taken from the stored account. If the account is not in
            // G.dataCustomers, cp is null and the build stops here through the outer catch.
            if(data.has("aid")) {
                JSONObject cp = G.dataCustomers.get(data.getString("aid"));
                data.put("lobs", cp.getJSONArray("lobs"));
                // Contact person, phone and email for each of Data, MO and FL, under the keys
                // initContacts uses for its rows. Only keys the account has are copied, so a
                // missing one keeps whatever value data already had.
                String[] fl = {"cpdata","cmdata","cemdata","cpmo","cmmo","cemmo","cpfl","cmfl","cemfl"};
                for(int i = 0; i < fl.length; i++) {
                    if(cp.has(fl[i])) { data.put(fl[i], cp.getString(fl[i])); }
                }
            }
            // Both keys hold the same array object as data "lobs", not copies. An append through
            // one of them, such as the SR button adding "Network SRs", shows up in all three until
            // a visit type choice replaces "slobs".
            opts.put("slobs", data.getJSONArray("lobs"));
            opts.put("slobs0", data.getJSONArray("lobs"));
            stt(R.id.cn, null, "cn", "Name", "",false, null, null);
            // lobs must be filled before initContacts runs, because initContacts reads it to
            // decide which contact blocks to build.
            lobs = new HashMap<>();
            JSONArray lobsd = data.getJSONArray("lobs");
            for(int i = 0; i < lobsd.length(); i++) { lobs.put(lobsd.getString(i), true); }

            initContacts();

            // A missing "type" gives 0 here, but several checks below also test data.has("type").
            // A record without the key is therefore treated differently from one whose type is 0.
            type = (data.has("type"))?data.getInt("type"):0;

            // Mark Task as read
            if((type == 1 || type == 4) && !data.has("rddt")) {
                // Types 1 and 4 are marked as read only once. The stamp goes into data as "rddt",
                // a type 1 task is written back to the local task store with it, a type 4 task is
                // deleted from that store, and the server is told without a callback. Because
                // "rddt" is then present, building the screen again from the same data does not
                // repeat this.
                JSONArray data1 = new JSONArray();
                data.put("rddt", df.format(new java.util.Date()));
                // The array holds the data object itself, so the stored task includes every key
                // data has at this point, the new stamp among them.
                data1.put(data);
                if(type == 1) { G.dbh.insertTasks(data1); }
                else { G.dbh.deleteTask(data.getLong("id")); }
                JSONObject putDataMap = new JSONObject();
                // The server is given the task's "id" as "taskId". The null callback means the
                // reply is never examined.
                putDataMap.put("fun", "app4MarkAsRead"); putDataMap.put("taskId", data.getString("id"));
                NetworkHandler nh = new NetworkHandler();
                nh.execute(putDataMap, null);
            }

            ((TextView)gi(R.id.showgst)).setText(Html.fromHtml("<b>PAN/GST Details:</b>"));
            // Tapping the GST header fetches the account list. When that list is not empty, the
            // PAN/GST editor that buildGSTUI makes takes the place of the common view.
            gi(R.id.showgsthold).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { showGSTCon(); }});
            // Only type 0 and records without "type" offer the GST editor.
            if(type != 0) { gi(R.id.showgstcon).setVisibility(View.GONE); }

            if(!data.has("aid")) {
                // The account rows start with " - " as their value and share one click handler
                // that fetches the list behind the row. They are built only for a plain customer
                // record, since a task record carries "aid".
                LinearLayout con6 = (LinearLayout) gi(R.id.accdetails);
                ctt(con6, "daac", "Data Accounts", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "lsinum", "LSIs", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "moac", "Mobile Accounts", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "monum", "MSISDNs", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "flac", "FL Accounts", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "delnum", "DELs", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
            }

            // Address row. Its click handler is set twice below, once inside the map callback and
            // once outside it.
            stt(R.id.ad, null, "ad", "Address", "No address available", true, null, null);

            // MAP CALLBACK
            d0.mapView.getMapAsync(new OnMapReadyCallback() {
                @SuppressWarnings({"MissingPermission"})
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    // The map is stored on both this object and the parent, so parent methods that
                    // read the parent's map see the same instance.
                    d0.map = mapboxMap; map = d0.map;
                    // Both conditions are checked together, so a missing permission and a null map
                    // skip the same block.
                    if(map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // The location layer uses the app's primary colour for its accuracy circle
                        // and lets the SDK manage tracking gestures.
                        LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(getActivity()).trackingGesturesManagement(true).accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();
                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);

                        // The marker and the camera move need "lat", "lng" and "cn". A missing or
                        // non-numeric value throws inside this inner try, which skips only the
                        // marker step.
                        if(data.has("lat")) {
                            try {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                com.mapbox.mapboxsdk.annotations.MarkerOptions marker = new com.mapbox.mapboxsdk.annotations.MarkerOptions().position(latLng).title(data.getString("cn"));
                                map.addMarker(marker);
                                // Zoom level 15, centred on the customer's position.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15.00);
                                map.animateCamera(cu); d0.mapView.onResume();
                            } catch (Exception e) { }
                        }

                        gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideKeyboard();
                                ((Main)getActivity()).showMap(data, d0.route);
                            }
                        });

                        // A long press anywhere on the map opens the same full map screen as a tap
                        // on the address.
                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(@NonNull LatLng point) {
                                hideKeyboard();
                                ((Main)getActivity()).showMap(data, d0.route);
                            }
                        });
                        // Directions are requested at once when a location is already known.
                        // Otherwise a callback is left in G.onLocationFound that posts
                        // getGMDirections through handler, and the activity is asked for a
                        // location. getLocation in this class writes the same field, so a save
                        // that is waiting for a fix replaces this callback.
                        if(G.currentLocation != null) { getGMDirections(); }
                        else {
                            // The callback posts through handler rather than calling
                            // getGMDirections directly, so that the directions work runs on the
                            // handler's thread whatever thread reports the location.
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception { handler.post(new Runnable() { @Override public void run() { try {
                                    getGMDirections();
                                } catch (Exception e) { } } }); return null; }
                            };
                            ((Main)getActivity()).getLocation();
                        }
                    }
                }
                @Override public void onMapError(int i, @androidx.annotation.NonNull String s) { }
            });

            // Set again outside the map callback, so the address opens the map even when the map
            // is not ready yet or location permission is missing.
            gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main)getActivity()).showMap(data, d0.route);
                }
            });

            // Create Dashboards
            if(type != 14) { initDemographics(); initCompetition(); initAgeingBins(); }
            // Because initAgeingBins is skipped for type 14, no ageing request is sent for it at
            // all.
            if(type == 14) { sv(R.id.ageingcon, false, null); }

            // Create Last Visit Record
            if(data.has("lastVisitRecord") && data.getString("lastVisitRecord").length() > 0) {
                sv(R.id.lvrcon, true, null);
                ctt(((LinearLayout)gi(R.id.lvrcon)), G.randomStr(10), "Last visit record", " ", true, null, null, R.drawable.dbbill, null).setOnClickListener(hideUnhideListener);
                // The text row uses a key from G.randomStr as well, so it never lines up with a
                // field the save path reads.
                ctt(getCon(R.id.lvrcon), G.randomStr(10), "", data.getString("lastVisitRecord"), true, null, null, 0, null);
            }

            // History
            if(data.has("history") && data.getString("history").length() > 0) { ((TextView)gi(R.id.history)).setText(Html.fromHtml("<b>History:</b><br>"+data.getString("history"))); }
            else { sv(R.id.historycon, false, null); }

            // Picks the section container from the type: 0 gives type0, 1 gives type1, 2 gives
            // type2, 3 and 4 give type3, and anything else, 5 and 14 included, gives type5. Only
            // records with a "type" key get one here.
            if(type >= 0 && data.has("type")) {
                // The view visibility() set here is plain Android API. The section stays hidden
                // for a record without "type", which instead gets the visit button.
                View c = (type == 0) ? gi(R.id.type0) : (type == 1) ? gi(R.id.type1) : (type == 2) ? gi(R.id.type2) : (type == 3 || type == 4) ? gi(R.id.type3) : gi(R.id.type5);
                c.setVisibility(View.VISIBLE);
            }

            // Churn SR Details
            if (type == 1) {
                // Type 1 (churn SR) has two blocks. The first lists the SR fields under their data
                // keys with " - " as the default. The second is the visit form, whose keys pm1,
                // mob1, dept1, out1, cr1, fd1 and rm1 the save path checks.
                LinearLayout con11 = (LinearLayout) gi(R.id.type11);
                // The last argument, 1, and the null option list are passed the same way for every
                // SR detail row in this block and the type 3 block.
                ctt(con11, "srNo", "SR No", " - ", true, null, null, R.drawable.dbbill, 1);
                ctt(con11, "srDt", "SR Date", " - ", true, null, null, R.drawable.dbtime, 1);
                ctt(con11, "srt", "SR Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con11, "srst", "SR Sub Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con11, "srsst", "SR Sub Sub Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con11, "srr", "Churn remarks", " - ", true, null, null, R.drawable.dbremarks, 1);

                LinearLayout con12 = (LinearLayout)gi(R.id.type12);
                // The text spec string is passed to the parent as it stands. The same spec appears
                // on other person and remarks fields.
                cte(con12, "pm1", "Person met", "Tap to edit", true, "str2-200", R.drawable.dyuser);
                cte(con12, "mob1", "Mobile", "Tap to edit", true, "phone", R.drawable.dyphone);
                // The department options are the same five as in the type 2 form and in the
                // minutes, so answers stay comparable across task types.
                ctt(con12, "dept1", "Department", "Tap to select", true, new JSONArray("[\"Admin\",\"IT\",\"Finance\",\"HR\",\"Others\"]"), null, R.drawable.dycom, 1);
                ctt(con12, "out1", "Meeting outcome", "Tap to select", true, new JSONArray("[\"Retained\",\"Not Retained\",\"Follow up\"]"),
                        new Callable() { @Override public Object call() throws Exception
                        { handler.post(new Runnable() {  @Override public void run() { try {
                            // The parent's cind is treated as the picked index: 0 is Retained, 1
                            // is Not Retained and 2 is Follow up. Retained hides both the churn
                            // reason and the follow-up rows, and either other answer shows both.
                            // The save path, however, demands the reason only for Not Retained and
                            // the date only for Follow up.
                            data.put("out1", d0.cind == 0 ? "Retained" : ((d0.cind == 1) ? "Not Retained" : "Follow up"));
                            ((RelativeLayout)gi(d0.idMap.get("cr1")).getParent()).setVisibility((d0.cind == 0)?View.GONE:View.VISIBLE);
                            ((RelativeLayout)gi(d0.idMap.get("fd1")).getParent()).setVisibility((d0.cind == 0)?View.GONE:View.VISIBLE);
                        } catch (Exception e) {} } }); return null; } }, R.drawable.dyquestion, 1);
                // The churn reason row starts hidden and appears once the outcome is something
                // other than Retained.
                ctt(con12, "cr1", "Reason for churn", "Tap to select", true, new JSONArray("[\"Better offer from competition\",\"Dissatisfied with services\",\"Change in requirement\"]"), null, R.drawable.dyquestion, 1).setVisibility(View.GONE);
                // A follow-up date left in data by an earlier build is dropped, so a new date must
                // be picked each time the form is built.
                if(data.has("fd1")) { data.remove("fd1"); }
                // The follow-up row has no options. Its click handler opens the date picker
                // instead of a list.
                RelativeLayout r3 = ctt(con12, "fd1", "Follow up", "Tap to select", true, null, null, R.drawable.dytime, 1);
                r3.setVisibility(View.GONE);
                r3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    hideKeyboard();
                    // The callback is parked in G.selDateCB before the picker opens, and it reads
                    // the chosen time from the parent's calendar. The date must be at least one
                    // minute ahead (60 × 1000 = 60,000 ms) and at most 31 days ahead (1000 × 60 ×
                    // 60 × 24 × 31 = 2,678,400,000 ms). Outside that window a dialog explains and
                    // nothing is stored. Inside it, the value goes into data "fd1" in df's format
                    // and the label shows it without seconds.
                    G.selDateCB = new Callable() { @Override public Object call() throws Exception {
                        if(d0.calendar.getTime().getTime() < (new java.util.Date().getTime() + (60 * 1000))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null); return null; }
                        else if(d0.calendar.getTime().getTime() > (new java.util.Date().getTime() + (1000L * 60 * 60 * 24 * 31))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null); return null; }
                        else { data.put("fd1", df.format(d0.calendar.getTime())); SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH); ((TextView)gi(d0.idMap.get("fd1"))).setText(Html.fromHtml("<b>Follow up: </b>"+sdf1.format(d0.calendar.getTime()))); }
                        return null;
                    }};
                    // The picker opens only after the callback is in place, because the picker's
                    // result is handled through G.selDateCB.
                    showDatePicker();
                }});
                cte(con12, "rm1", "Remarks", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
            }
            // Overdue bills details
            else if (type == 2) {
                // Type 2 (overdue bills) shows due amounts per LOB, then one row per invoice in
                // data "inv", then the collection form.
                LinearLayout con21 = (LinearLayout)gi(R.id.type21);
                // The due rows show the data values under these keys. The share text for type 2
                // reads "due" again.
                ctt(con21, "due", "Due Amount 30+ (Rs)", " - ", true, null, null, R.drawable.dbrupee, null);
                ctt(con21, "dataDue", "Data Due 30+ (Rs)", " - ", true, null, null, R.drawable.dbrupee, null);
                ctt(con21, "moDue", "MO Due 30+ (Rs)", " - ", true, null, null, R.drawable.dbrupee, null);
                ctt(con21, "flDue", "FL Due 30+ (Rs)", " - ", true, null, null, R.drawable.dbrupee, null);

                // Each invoice object needs no, dt, tot, due, acid and parentId. A missing key
                // throws and ends the rest of the build through the outer catch.
                if(data.has("inv")) {
                    JSONArray inv = data.getJSONArray("inv");
                    // The invoice list container is found through the parent's root view rather
                    // than gi.
                    final LinearLayout invListCon = (LinearLayout) getView().findViewById(R.id.invListCon);
                    for(int i = 0; i < inv.length(); i++) {
                        // Each invoice row is a static text template. Child 0 holds the number and
                        // due date, and child 1 is made visible to hold the amounts.
                        RelativeLayout invItem = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                        ((TextView) invItem.getChildAt(0)).setText("Invoice No: " + inv.getJSONObject(i).getString("no") + " due on " + inv.getJSONObject(i).getString("dt"));
                        TextView t1 = ((TextView) invItem.getChildAt(1));
                        // Amounts are shown as the server sends them, after "Rs.", with no
                        // formatting.
                        t1.setText("Invoice Amt: Rs." + inv.getJSONObject(i).getString("tot") + " (Amt due: Rs." + inv.getJSONObject(i).getString("due") + ")");
                        t1.setVisibility(View.VISIBLE);
                        invListCon.addView(invItem);
                        // The tag joins the invoice number, the account id and the parent id with
                        // underscores and is split back apart on tap, so none of the three may
                        // contain an underscore. For example, "INV9_44_7" gives ts = [INV9, 44,
                        // 7].
                        invItem.setTag(inv.getJSONObject(i).getString("no") + "_" + inv.getJSONObject(i).getString("acid") + "_" + inv.getJSONObject(i).getString("parentId"));
                        invItem.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { try {
                            final String tag = (view.getTag() == null) ? null : view.getTag().toString();
                            if(tag == null) { return; }
                            final String[] ts = tag.split("_");
                            JSONObject putData = new JSONObject();
                            // The task id comes from data "id", and the three parts of the tag
                            // identify the invoice for getGRMInvoiceLocation.
                            putData.put("taskId", data.getString("id")); putData.put("invoiceNo", ts[0]);
                            putData.put("crmAccountId", ts[1]); putData.put("parentId", ts[2]);
                            putData.put("fun", "getGRMInvoiceLocation");
                            NetworkHandler paymentHandler = new NetworkHandler();
                            // The reply text is appended to G.url2 to form the download address. A
                            // null reply or "fail" shows a dialog and downloads nothing.
                            paymentHandler.execute(putData, new NetworkCallback() {@Override public void onComplete(String result)
                            { if(result == null) { ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);  }
                            else if(result.equals("fail")) { ((Main)getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, R.string.close, null); }
                            else {
                                // The file is saved as "<invoice number>.pdf". DownloadFile
                                // reports a name back, and that name is opened from a pdfs folder
                                // on external storage when the user picks View.
                                DownloadFile downloadPdf = new DownloadFile();
                                // The "downloading" dialog is opened right after the request is
                                // handed to NetworkHandler, and the later dialogs take its place.
                                downloadPdf.execute(G.url2+result, ts[0]+".pdf", new StringCallback() {@Override public void onComplete(String result1) { try {
                                    // A null or "fail" result from the download shows the PDF
                                    // error. Any other value is taken as the saved file name.
                                    if(result1 == null || result1.equals("fail")) {
                                        ((Main)getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, R.string.close, null);
                                    }
                                    else { G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            try {
                                                // View opens the saved file with any app that
                                                // handles application/pdf. When no such app is
                                                // installed, startActivity throws and the nopdfapp
                                                // dialog is shown.
                                                File pdfFile = new File(Environment.getExternalStorageDirectory()+"/pdfs/"+result1);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // FLAG_ACTIVITY_CLEAR_TOP is the only flag set on
                                                // the intent.
                                                startActivity(intent);
                                            }
                                            catch (Exception e) {
                                                ((Main)getActivity()).showDialog(R.string.error, R.string.nopdfapp, R.string.close, null);
                                            }
                                            return null;
                                        }
                                    };
                                        // The Email choice asks the server to mail this invoice
                                        // (app4EmailInvoice) and shows a sending dialog, which the
                                        // reply dismisses. The choice dialog offers the Email
                                        // button only when data has a non-empty "cem".
                                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try {
                                                    // The request is built from the tag parts captured
                                                    // when the row was tapped, not from the row itself.
                                                    JSONObject putDataMap = new JSONObject();
                                                    putDataMap.put("fun", "app4EmailInvoice");
                                                    putDataMap.put("crmAccountId", ts[1]);
                                                    putDataMap.put("invoiceNo", ts[0]);
                                                    putDataMap.put("parentId", ts[2]);

                                                    NetworkHandler emailInvoiceHandler = new NetworkHandler();
                                                    emailInvoiceHandler.execute(putDataMap, new NetworkCallback() {
                                                        @Override
                                                        public void onComplete(String result) {
                                                            ((Main)getActivity()).dismissDialog();
                                                            // The reply is reported in the same three ways as
                                                            // elsewhere: no connection, error, or sent.
                                                            if(result == null) { ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null); }
                                                            else if(result.equals("fail")) { ((Main)getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, R.string.close, null); }
                                                            else { ((Main)getActivity()).showDialog(R.string.sent, R.string.invsentmsg, R.string.close, null); }
                                                        }
                                                    });
                                                    ((Main)getActivity()).showDialog(R.string.sending, R.string.invsendingmsg, null, null);
                                                } catch (Exception e) { }
                                                return null;
                                            }
                                        };
                                        ((Main)getActivity()).showDialog(R.string.select, R.string.selectmsg, R.string.view,  (data.has("cem") && data.getString("cem").length() > 0)?R.string.email:null);
                                    }
                                } catch (Exception e) { }} @Override public boolean canComplete(String result) { return false; } });
                            }}});
                            ((Main)getActivity()).showDialog(R.string.downloading, R.string.pdfdownloadmsg, null, null);
                        } catch (Exception e) { }}});
                    }
                }
                else { sv(R.id.invListCon, false, null); }

                ((View)getView().findViewById(R.id.invListTitle)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    // Shows or hides every child of the invoice list after the first one, based on
                    // the state of child 1. For example, with three invoices below the title, one
                    // tap hides all three and the next tap shows them again.
                    LinearLayout p = (LinearLayout) view.getParent().getParent();
                    if(p.getChildCount() < 2) { return; }
                    // Child 1 decides for all the rows, so they always end up with the same
                    // visibility.
                    int vi = (p.getChildAt(1).getVisibility() == View.VISIBLE)?View.GONE:View.VISIBLE;
                    for(int i = 1; i < p.getChildCount(); i++) { p.getChildAt(i).setVisibility(vi); }
                }});

                // The collection form. Which of its rows show depends on the discussion point
                // picked below.
                LinearLayout con22 = (LinearLayout)gi(R.id.type22);
                cte(con22, "pm2", "Person met", "Tap to edit", true, "str2-200", R.drawable.dyuser);
                cte(con22, "mob2", "Mobile", "Tap to edit", true, "phone", R.drawable.dyphone);
                // The department answer is required by the save path for type 2, just as dept1 is
                // for type 1.
                ctt(con22, "dept2", "Department", "Tap to select", true, new JSONArray("[\"Admin\",\"IT\",\"Finance\",\"HR\",\"Others\"]"), null, R.drawable.dycom, 1);
                ctt(con22, "st2", "Discussion points", "Tap to select", true, new JSONArray("[\"Promised to pay\",\"Refused to pay\",\"Bill related issue\",\"Bill not received\",\"Partial Payment received\",\"Payment Collected\",\"Paid\"]"),
                        new Callable() { @Override public Object call() throws Exception
                        { handler.post(new Runnable() {  @Override public void run() { try {
                            // The parent's cind is treated as the index into the seven discussion
                            // points. Index 1, Refused to pay, shows the reason row rtpr2. Index
                            // 2, Bill related issue, shows brdr2. Index 3, Bill not received,
                            // shows bnr2. Index 4, Partial Payment received, shows ppr2. Indexes 5
                            // and 6, Payment Collected and Paid, show cheque/UTR, amount and bank
                            // and hide the bar and follow-up rows. The index is stored as
                            // "st2ind", and the save path applies the same mapping.
                            data.put("st2", opts.get("st2").getString(d0.cind)); data.put("st2ind", d0.cind);
                            ((RelativeLayout)gi(d0.idMap.get("rtpr2hold")).getParent()).setVisibility((d0.cind == 1)?View.VISIBLE:View.GONE);
                            ((RelativeLayout)gi(d0.idMap.get("brdr2hold")).getParent()).setVisibility((d0.cind == 2)?View.VISIBLE:View.GONE);
                            ((RelativeLayout)gi(d0.idMap.get("bnr2hold")).getParent()).setVisibility((d0.cind == 3)?View.VISIBLE:View.GONE);
                            ((RelativeLayout)gi(d0.idMap.get("ppr2hold")).getParent()).setVisibility((d0.cind == 4)?View.VISIBLE:View.GONE);
                            ((RelativeLayout)gi(d0.idMap.get("payd2hold")).getParent()).setVisibility((d0.cind == 5 || d0.cind == 6)?View.VISIBLE:View.GONE);
                            ((RelativeLayout)gi(d0.idMap.get("ac2hold")).getParent()).setVisibility((d0.cind == 5 || d0.cind == 6)?View.VISIBLE:View.GONE);
                            ((RelativeLayout)gi(d0.idMap.get("bank2hold")).getParent()).setVisibility((d0.cind == 5 || d0.cind == 6)?View.VISIBLE:View.GONE);
                            ((RelativeLayout)gi(d0.idMap.get("bar2hold")).getParent()).setVisibility((d0.cind == 5 || d0.cind == 6)?View.GONE:View.VISIBLE);
                            ((RelativeLayout)gi(d0.idMap.get("fd2hold")).getParent()).setVisibility((d0.cind == 5 || d0.cind == 6)?View.GONE:View.VISIBLE);
                        } catch (Exception e) {} } }); return null; }} , R.drawable.dyquestion, 3);
                // Reason text, required by the save path only when the discussion point index is
                // 1.
                cte(con22, "rtpr2", "Reason", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
                // Required only for index 2, Bill related issue.
                ctt(con22, "brdr2", "Clarified", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyremarks, 1);
                // Required only for index 3, Bill not received.
                ctt(con22, "bnr2", "Clarified", "Tap to select", true, new JSONArray("[\"Duplicate bill sent\",\"Could not send bill\"]"), null, R.drawable.dyremarks, 1);
                cte(con22, "ppr2", "Reason", "Tap to edit", true, "str2-200", R.drawable.dyremarks);

                // As for type 1, any earlier follow-up date is dropped, so one must be picked
                // again.
                if(data.has("fd2")) { data.remove("fd2"); }
                ctt(con22, "fd2", "Follow up", "Tap to select", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    hideKeyboard();
                    G.selDateCB = new Callable() { @Override public Object call() throws Exception {
                        // Same window as the other date pickers, from one minute to 31 days ahead.
                        // The chosen time goes into data "fd2", and the save path copies it into
                        // r.
                        if(d0.calendar.getTime().getTime() < (new java.util.Date().getTime() + (60 * 1000))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null); return null; }
                        else if (d0.calendar.getTime().getTime() > (new java.util.Date().getTime() + (1000L * 60 * 60 * 24 * 31))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null); return null; }
                        else { data.put("fd2", df.format(d0.calendar.getTime())); SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH); ((TextView)gi(d0.idMap.get("fd2"))).setText(Html.fromHtml("<b>Follow up: </b>"+sdf1.format(d0.calendar.getTime()))); }
                        return null;
                    } };
                    showDatePicker();
                }});
                // The cheque/UTR, amount, LOB and bank rows are required together when the point
                // is Payment Collected or Paid.
                cte(con22, "payd2", "Cheque/UTR Number", "Tap to edit", true, "str2-200", R.drawable.dytype);
                cte(con22, "ac2", "Amount", "Tap to edit", true, "num0-10000000", R.drawable.dyrupee);
                // The LOB the payment is for, chosen from opts "slobs". That may be the same array
                // as data "lobs".
                ctt(con22, "ac2lob", "Collection for", "Tap to select", true, opts.get("slobs"), null, R.drawable.dyrupee, 3);
                cte(con22, "bank2", "Bank", "Tap to edit", true, "str2-200", R.drawable.dycom);
                // Bar customer is read as optional, and only for points other than 5 and 6.
                ctt(con22, "bar2", "Bar Customer", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                // Remarks for type 2 accept a longer text than the other remarks fields and are
                // always required by the save path.
                cte(con22, "rm2", "Remarks", "Tap to edit", true, "str2-500", R.drawable.dyremarks);
            }
            // SR details
            else if (type == 3 || type == 4) {
                // Types 3 and 4 (SR) show only read-only SR fields, and the save button is
                // switched off for them further down.
                LinearLayout con31 = (LinearLayout)gi(R.id.type31);
                // Same keys as the type 1 SR block, plus srstat for the status.
                ctt(con31, "srNo", "SR No", " - ", true, null, null, R.drawable.dbbill, 1);
                ctt(con31, "srDt", "SR Date", " - ", true, null, null, R.drawable.dbtime, 1);
                ctt(con31, "srt", "SR Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con31, "srst", "SR Sub Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con31, "srsst", "SR Sub Sub Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con31, "srstat", "SR Status", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con31, "srr", "Churn remarks", " - ", true, null, null, R.drawable.dbremarks, 1);
            }
            else if(type != 14 && type != 3 && type != 4) {
                // Every remaining type except 14, which takes in 0 and 5, gets appointment details
                // from data, with a call button on the mobile row, and then the type 5 form (br4,
                // bd4, bdr4, rm4 and fd4).
                LinearLayout con51 = (LinearLayout)gi(R.id.type51);
                ctt(con51, "cper", "Contact Person", " - ", false, null, null, R.drawable.dguser, 1);
                // The call button is given the key "cmob", so the number is taken from the same
                // field the row shows.
                addCallBtn(ctt(con51, "cmob", "Mobile", " - ", false, null, null, R.drawable.dgphone, 1), "cmob");
                ctt(con51, "vt", "Visit Type", " - ", false, null, null, R.drawable.dbtype, 1);
                ctt(con51, "rms", "Remarks", " - ", false, null, null, R.drawable.dbremarks, 1);
                ctt(con51, "appt", "Appointment", " - ", false, null, null, R.drawable.dbtime, 1);

                LinearLayout con52 = (LinearLayout)gi(R.id.type52);
                // Last bill received is a plain yes/no question without dependent rows, and the
                // save path requires it.
                ctt(con52, "br4", "Last bill received", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(con52, "bd4", "Any billing issues", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() { @Override public Object call() throws Exception
                { handler.post(new Runnable() {  @Override public void run() { try {
                    // Yes shows the issue remarks row and No hides it. During draft replay, the
                    // value loadDraft has just put in data wins over the list index.
                    String d = (d0.cind == 0) ? "Yes" : "No";
                    if(draftFlag && data.has("draft") && data.getJSONObject("draft").has("bd4")) { d = data.getString("bd4"); }
                    data.put("bd4", d);
                    ((RelativeLayout)gi(d0.idMap.get("bdr4")).getParent()).setVisibility(d.equals("Yes")?View.VISIBLE:View.GONE);
                } catch (Exception e) {} } }); return null; } }, R.drawable.dyquestion, 1);
                // Issue remarks start hidden and are required by the save path only when bd4 is
                // Yes.
                cte(con52, "bdr4", "Issues remarks", "Tap to edit", true, "str3-300", R.drawable.dyremarks).setVisibility(View.GONE);
                cte(con52, "rm4", "Remarks", "Tap to edit", true, "str2-200", R.drawable.dyremarks);

                // A stale fd4 is dropped, as with the other follow-up dates. The type 5 save path
                // copies fd4 only when it is present, so this date is optional.
                if(data.has("fd4")) { data.remove("fd4"); }
                ctt(con52, "fd4", "Follow up", "Tap to select", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    hideKeyboard();
                    // Same check-and-store callback as for fd1 and fd2, writing data "fd4".
                    G.selDateCB = new Callable() { @Override public Object call() throws Exception {
                        if(d0.calendar.getTime().getTime() < (new java.util.Date().getTime() + (60 * 1000))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null); return null; }
                        else if (d0.calendar.getTime().getTime() > (new java.util.Date().getTime() + (1000L * 60 * 60 * 24 * 31))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null); return null; }
                        else { data.put("fd4", df.format(d0.calendar.getTime())); SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH); ((TextView)gi(d0.idMap.get("fd4"))).setText(Html.fromHtml("<b>Follow up: </b>"+sdf1.format(d0.calendar.getTime()))); }
                        return null;
                    } };
                    showDatePicker();
                }});
            }
            else if (type == 14){
                // Type 14 (self care) passes the invoice list and the top button row to sv with
                // false, and adds two yes/no questions, sclc and scdg, to the visit container. The
                // save path requires both answers.
                sv(R.id.invListCon, false, null);
                sv(R.id.a4btnContop, false, null);

                LinearLayout con0 = (LinearLayout)gi(R.id.vtcon);
                // Both questions are built with null as the last argument and no callback, so
                // nothing else depends on their answers.
                ctt(con0, "sclc", "Self Care Login Created", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, null);
                ctt(con0, "scdg", "Self Care Demo Given", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, null);
            }

            // A type 0 record that carries a "taskId" also passes its type0 section to sv with
            // true.
            if(type == 0 && data.has("taskId")) { sv(R.id.type0, true, null); }

            // Back Button
            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                // Back first leaves the GST editor when it is open, and only otherwise resets the
                // pager. savePANGST relies on this by clicking Back after a successful save.
                hideKeyboard();
                if(gi(R.id.gstcon).getVisibility() == View.VISIBLE) { hideGSTcon(); }
                else { ((Main)getActivity()).resetPager(); }
            }});

            // Take Photo for visit record
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                // The photo header opens the camera through the activity. The SR create flow later
                // replaces this handler with a gallery opener.
                hideKeyboard();
                ((Main)getActivity()).showCam();
            }});

            // Report Visit
            sv(R.id.btnvisit1, !(data.has("type") || type == 3 || type == 4 || type == 14), null);
            // The share flag is true only for records with "type" whose type is not 0, 3, 4 or 14,
            // for example types 1, 2 and 5.
            sv(R.id.btnshare1, (!data.has("type") || type == 0 || type == 3 || type == 4 || type == 14)? false : true, null);
            // SR tasks are read-only, so their save button flag is false, whatever the later
            // visibility line sets.
            if(type == 3 || type == 4) { sv(R.id.btnsave1, false, null); }

            // Invoices. The LOB list dialog opens first, and the callback stored in
            // G.onDialogListCB runs with the picked index. The request carries that LOB and an
            // account id, taken from "aid", or from "id" for a type 0 record, and no id otherwise.
            gi(R.id.btninvoice1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                G.onDialogListCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                { try {
                    final JSONObject putData = new JSONObject();
                    // The LOB is read from opts "slobs" at G.onDialogListCBIndex. Once the SR
                    // button has appended "Network SRs", that entry is offered here too.
                    putData.put("fun", "app4GetInvoices"); putData.put("lob", opts.get("slobs").getString(G.onDialogListCBIndex));
                    if(data.has("aid")) { putData.put("aid", data.getString("aid")); }
                    else if(type == 0) { putData.put("aid", data.getString("id")); }
                    // The e-mail address handed to the list is the contact e-mail for the chosen
                    // LOB: cemdata for Data, cemmo for MO, cemfl for FL, and empty for any other
                    // entry.
                    String invAdd = (putData.getString("lob").equals("Data") && data.has("cemdata")) ? data.getString("cemdata") : (putData.getString("lob").equals("MO") && data.has("cemmo")) ? data.getString("cemmo") : (putData.getString("lob").equals("FL") && data.has("cemfl")) ? data.getString("cemfl") : "";
                    NetworkHandler quoteHandler = new NetworkHandler();
                    quoteHandler.execute(putData, new NetworkCallback() { @Override public void onComplete(String result) { try {
                        ((Main)getActivity()).dismissDialog();
                        // Reply handling shared by the list requests here. null is a connection
                        // problem, "fail" is an error, "nodata" or "[]" is an empty result,
                        // "logout" ends the session, and anything else is the list.
                        if(result == null) { ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null); }
                        else if(result.equals("fail")) { ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null); }
                        else if(result.equals("nodata") || result.equals("[]")) { ((Main)getActivity()).showDialog(R.string.nodata, R.string.nodatamsg, R.string.close, null); }
                        else if(result.equals("logout")) { ((Main)getActivity()).logout(); }
                        else {
                            ((Main)getActivity()).showApp4List(result, invAdd, getResources().getString(R.string.invoices));
                        }
                    } catch (Exception e) {} } });
                    ((Main)getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                } catch (Exception e) { } return null; } };
                ((Main)getActivity()).showListDialog(R.string.app4selectlob, R.string.close, null, opts.get("slobs").toString(), null);
            }});

            // SRs work like invoices, with "Network SRs" added to the LOB list as an extra choice
            // and the record's "cem" passed on as the address.
            gi(R.id.btnsr1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                G.onDialogListCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception { try {
                    // The picked entry is sent as "lob" even when it is "Network SRs".
                    final JSONObject putData = new JSONObject(); putData.put("fun", "app4GetSRs"); putData.put("lob", opts.get("slobs").getString(G.onDialogListCBIndex));
                    if(data.has("aid")) { putData.put("aid", data.getString("aid")); }
                    else if(type == 0) { putData.put("aid", data.getString("id")); }
                    NetworkHandler srsHandler = new NetworkHandler(); srsHandler.execute(putData, new NetworkCallback() { @Override public void onComplete(String result) { try { ((Main)getActivity()).dismissDialog();
                        if(result == null) { ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null); }
                        else if(result.equals("fail")) { ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null); }
                        else if(result.equals("nodata") || result.equals("[]")) { ((Main)getActivity()).showDialog(R.string.nodata, R.string.nodatamsg, R.string.close, null); }
                        else if(result.equals("logout")) { ((Main)getActivity()).logout(); }
                        else {
                            new JSONArray(result); // throws on a malformed list
                            ((Main)getActivity()).showApp4List(result, (data.has("cem")? data.getString("cem"):""), getResources().getString(R.string.srs));
                        } } catch (Exception e) {}
                    }});
                    ((Main)getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                } catch (Exception e) { } return null; }
                };
                // The membership test runs on the array's JSON text, so the entry is appended only
                // once. Because "slobs" may be the same array as data "lobs" and "slobs0", the
                // extra entry also appears wherever those arrays are read.
                if(!opts.get("slobs").toString().contains("Network SRs")) { opts.get("slobs").put("Network SRs"); }
                ((Main)getActivity()).showListDialog(R.string.app4selectlob, R.string.close, null, opts.get("slobs").toString(), null);
            }});

            // Starting a visit. The visit type callback is stored first. Then the code shows
            // either a draft prompt or the type list, or, for accounts without a Data LOB, it
            // opens the form straight away as a DVR-only visit.
            gi(R.id.btnvisit1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { try {

                // This callback stays in G.onDialogListCB until something else replaces it. The
                // draft branch and the plain branch both rely on it when they show the type list.
                G.onDialogListCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception { try {
                    // The picked text is compared with the option strings character for character,
                    // including the spelling "Buisness", so the options offered further down must
                    // keep exactly the same text.
                    String d = G.onDialogListCBData;
                    // Both turns on the DVR and business visit sections. Capture Buisness Visit
                    // turns on the business visit only and makes "slobs" a new empty array, no
                    // longer shared with data "lobs". Record DVR turns on DVR only and points
                    // "slobs" at data "lobs" again. Types 3 and 4 skip initMOM.
                    if(d.equals("Both")) { dvrFlag = bvFlag = true; if(type != 3 && type != 4) { initMOM(); }}
                    else if(d.equals("Capture Buisness Visit")) { dvrFlag = false; bvFlag = true; opts.remove("slobs"); opts.put("slobs", new JSONArray("[]")); if(type != 3 && type != 4) { initMOM(); }}
                    else if(d.equals("Record DVR")) { opts.put("slobs", data.getJSONArray("lobs")); dvrFlag = true; bvFlag = false; if(type != 3 && type != 4) { initMOM(); }}

                    // Swaps the visit button for the save button, opens the visit form, the
                    // minutes and the type section, and turns off the GST entry.
                    gi(R.id.btnvisit1).setVisibility(View.GONE);
                    gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                    gi(R.id.vtcon).setVisibility(View.VISIBLE);
                    gi(R.id.mom).setVisibility(View.VISIBLE);
                    sv(R.id.photocon, true, null);

                    // Unlike the mapping used when the screen is built, types 3 and 4 fall through
                    // to type5 here.
                    View c = (type == 0) ? gi(R.id.type0) : (type == 1) ? gi(R.id.type1) : (type == 2) ? gi(R.id.type2) : gi(R.id.type5);
                    c.setVisibility(View.VISIBLE);

                    gi(R.id.showgstcon).setVisibility(View.GONE);

                } catch (Exception e) { } return null; } };

                // A local LOB list. Only whether it contains "Data" matters below.
                JSONArray lobs = data.getJSONArray("lobs");
                final HashMap<String, Boolean> tlarr = new HashMap<>();
                for (int i = 0; i < lobs.length(); i++) { tlarr.put(lobs.getString(i), true); }

                // A stored draft is offered first. OK restores it: the section for the draft's
                // type, the visit form, the two flags, and the draft's recorded location and time
                // as dlat, dlng and ddt. A physical visit saved from the draft then reuses that
                // location instead of asking for a new fix.
                if(data.has("draft")) { G.onDialogPositiveCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                { int i = data.getJSONObject("draft").getInt("type");
                    View c = (i == 0) ? gi(R.id.type0) : (i == 1) ? gi(R.id.type1) : (i == 2) ? gi(R.id.type2) : gi(R.id.type5);
                    c.setVisibility(View.VISIBLE);

                    gi(R.id.btnvisit1).setVisibility(View.GONE);
                    gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                    gi(R.id.vtcon).setVisibility(View.VISIBLE);
                    gi(R.id.mom).setVisibility(View.VISIBLE);
                    gi(R.id.showgstcon).setVisibility(View.GONE);
                    // The flags are present when the draft came from the draft branch of the save
                    // button, which stores them. A draft kept after a failed send may lack them,
                    // leaving the current values in place.
                    if(data.getJSONObject("draft").has("dvrFlag")) { dvrFlag = data.getJSONObject("draft").getBoolean("dvrFlag"); }
                    if(data.getJSONObject("draft").has("bvFlag")) { bvFlag = data.getJSONObject("draft").getBoolean("bvFlag"); }
                    // The draft holds lat, lng and ddt as the save had them. They are copied under
                    // the d-prefixed names the save path checks for.
                    if(data.getJSONObject("draft").has("lat")) { data.put("dlat", data.getJSONObject("draft").getString("lat")); }
                    if(data.getJSONObject("draft").has("lng")) { data.put("dlng", data.getJSONObject("draft").getString("lng")); }
                    if(data.getJSONObject("draft").has("ddt")) { data.put("ddt", data.getJSONObject("draft").getString("ddt")); }
                    // initMOM must run before loadDraft, because loadDraft fills only keys that
                    // already have rows in the parent's id map. draftFlag must be true before the
                    // replay, so the yes/no callbacks take the draft's answers.
                    initMOM();
                    draftFlag = true;
                    loadDraft();
                    return null; }};
                    // Cancel ignores the draft and carries on exactly as when there is none.
                    G.onDialogNegativeCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                    { if(tlarr.containsKey("Data")) { ((Main)getActivity()).showListDialog(R.string.app4selecttype, R.string.close, null, new JSONArray("[\"Record DVR\",\"Capture Buisness Visit\",\"Both\"]").toString(), null); }
                    else { bvFlag = false; dvrFlag = true;
                        gi(R.id.btnvisit1).setVisibility(View.GONE);
                        gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                        gi(R.id.vtcon).setVisibility(View.VISIBLE);
                        gi(R.id.mom).setVisibility(View.VISIBLE);
                        sv(R.id.photocon, true, null);
                        View c = (type == 0) ? gi(R.id.type0) : (type == 1) ? gi(R.id.type1) : (type == 2) ? gi(R.id.type2) : gi(R.id.type5);
                        c.setVisibility(View.VISIBLE);
                        gi(R.id.showgstcon).setVisibility(View.GONE);
                        if(type != 3 && type != 4) { initMOM(); }
                    } return null; } };
                    ((Main)getActivity()).showDialog(R.string.app4draft, R.string.app4draftmsg, R.string.ok, R.string.cancel);
                }
                else {
                    // With a Data LOB the user picks Record DVR, Capture Buisness Visit or Both,
                    // and the callback stored above handles the pick.
                    if (tlarr.containsKey("Data")) { ((Main) getActivity()).showListDialog(R.string.app4selecttype, R.string.close, null, new JSONArray("[\"Record DVR\",\"Capture Buisness Visit\",\"Both\"]").toString(), null); }
                    else {
                        // Without a Data LOB the visit is always a DVR-only visit, and "slobs"
                        // keeps whatever array it held.
                        bvFlag = false; dvrFlag = true;
                        gi(R.id.btnvisit1).setVisibility(View.GONE);
                        gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                        gi(R.id.vtcon).setVisibility(View.VISIBLE);
                        gi(R.id.mom).setVisibility(View.VISIBLE);
                        sv(R.id.photocon, true, null);
                        View c = (type == 0) ? gi(R.id.type0) : (type == 1) ? gi(R.id.type1) : (type == 2) ? gi(R.id.type2) : gi(R.id.type5);
                        c.setVisibility(View.VISIBLE);
                        gi(R.id.showgstcon).setVisibility(View.GONE);
                        if(type != 3 && type != 4) { initMOM(); }
                    }
                }

            } catch (Exception e){ } }});

            // Hide Keyboard
            gi(R.id.con1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { hideKeyboard(); }});

            // Visit Report
            gi(R.id.vtcon).setVisibility((data.has("type") && type != 3 && type != 4)?View.VISIBLE:View.GONE);
            // For records with "type", the photo area and the minutes are shown except for types
            // 3, 4 and 14. The visit container on the line above is also shown for type 14.
            gi(R.id.photocon).setVisibility((data.has("type") && type != 3 && type != 4 && type != 14)?View.VISIBLE:View.GONE);
            gi(R.id.mom).setVisibility((data.has("type") && type != 3 && type != 4 && type != 14)?View.VISIBLE:View.GONE);

            // Save contact info
            gi(R.id.btnsave2).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { try {
                // Saves only the contact details. For each LOB in lobs, all three fields must pass
                // getValue, and then their values from r go into the stored account. That account
                // is written locally before the server call (saveApp4Contact). A failed check
                // returns with nothing saved.
                hideKeyboard();
                // The account id is "aid" for a task and "id" for a plain customer. The same
                // choice is made in every save path.
                r.put("type", type); r.put("aid", data.getString((data.has("aid"))?"aid":"id"));
                // cp is the account object in G.dataCustomers, and it is changed in place. If the
                // id is not there, cp is null and the click ends in the catch.
                JSONObject cp = G.dataCustomers.get(r.getString("aid"));
                // The three checks for a LOB run in order and stop at the first failure, so the
                // account keeps its old values for that LOB.
                if(lobs.containsKey("Data")) { if(!getValue(d0.idMap.get("cpdata"), true, true)) { return; } if(!getValue(d0.idMap.get("cmdata"), true, true)) { return; } if(!getValue(d0.idMap.get("cemdata"), true, true)) { return; }
                    cp.put("cpdata", r.getString("cpdata")); cp.put("cmdata", r.getString("cmdata")); cp.put("cemdata", r.getString("cemdata")); }
                if(lobs.containsKey("MO")) { if(!getValue(d0.idMap.get("cpmo"), true, true)) { return; } if(!getValue(d0.idMap.get("cmmo"), true, true)) { return; } if(!getValue(d0.idMap.get("cemmo"), true, true)) { return; }
                    cp.put("cpmo", r.getString("cpmo")); cp.put("cmmo", r.getString("cmmo")); cp.put("cemmo", r.getString("cemmo")); }
                if(lobs.containsKey("FL")) { if(!getValue(d0.idMap.get("cpfl"), true, true)) { return; } if(!getValue(d0.idMap.get("cmfl"), true, true)) { return; } if(!getValue(d0.idMap.get("cemfl"), true, true)) { return; }
                    cp.put("cpfl", r.getString("cpfl")); cp.put("cmfl", r.getString("cmfl")); cp.put("cemfl", r.getString("cemfl")); }
                // r keeps any keys from earlier save attempts. They are sent along with the
                // contact fields.
                r.put("fun", "saveApp4Contact");
                JSONArray cps = new JSONArray();
                // The local write comes before the request is sent, so the stored account has the
                // new contacts even when the server call fails.
                cps.put(cp); G.dbh.insertCustomers(cps);

                NetworkHandler saveHandler = new NetworkHandler();
                // A null reply is reported as no connection and "fail" as a save error. Any other
                // text counts as saved.
                saveHandler.execute(r, new NetworkCallback() {@Override public void onComplete(String result)
                { if(result == null) { ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null); }
                else if(result.equals("fail")) { ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null); }
                else { ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null); } } });

            } catch (Exception e) { } }});

            // Copy the Data contact to MO and FL
            gi(R.id.btncopy2).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { try {
                // Copies the Data contact into MO and FL, both in data and in the six edit fields.
                // The values are read back from r. When lobs has no Data entry, the copy uses
                // whatever r already holds, and a missing key throws and is ignored.
                hideKeyboard();
                if(lobs.containsKey("Data")) { if(!getValue(d0.idMap.get("cpdata"), true, true)) { return; } if(!getValue(d0.idMap.get("cmdata"), true, true)) { return; } if(!getValue(d0.idMap.get("cemdata"), true, true)) { return; }}
                // Only data and the edit fields change here. The stored account is updated by the
                // next contact save.
                data.put("cpmo", r.getString("cpdata")); data.put("cpfl", r.getString("cpdata"));
                data.put("cmmo", r.getString("cmdata")); data.put("cmfl", r.getString("cmdata"));
                data.put("cemmo", r.getString("cemdata")); data.put("cemfl", r.getString("cemdata"));
                ((EditText)gi(d0.idMap.get("cpmo"))).setText(Html.fromHtml("<b>Contact Person: </b>"+r.getString("cpdata")));
                ((EditText)gi(d0.idMap.get("cpfl"))).setText(Html.fromHtml("<b>Contact Person: </b>"+r.getString("cpdata")));
                ((EditText)gi(d0.idMap.get("cmmo"))).setText(Html.fromHtml("<b>Phone: </b>"+r.getString("cmdata")));
                ((EditText)gi(d0.idMap.get("cmfl"))).setText(Html.fromHtml("<b>Phone: </b>"+r.getString("cmdata")));
                ((EditText)gi(d0.idMap.get("cemmo"))).setText(Html.fromHtml("<b>Email: </b>"+r.getString("cemdata")));
                ((EditText)gi(d0.idMap.get("cemfl"))).setText(Html.fromHtml("<b>Email: </b>"+r.getString("cemdata")));
            } catch (Exception e) { } }});

            // Save Button
            gi(R.id.btnsave1).setVisibility((!data.has("type"))?View.GONE:View.VISIBLE);
            // Main save. When the GST editor is open, the click saves PAN/GST data into r instead.
            // Type 14 checks its two questions and the contacts and saves without minutes. Every
            // other type runs the long check chain below, updates the stored account, builds the
            // minutes and saves, possibly after a location fix.
            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { hideKeyboard(); try {
                // The GST save reuses r as its request, so any keys r already holds are posted
                // with the accounts.
                if(gi(R.id.gstcon).getVisibility() == View.VISIBLE) { savePANGST(false, r); }
                else {
                    // The type is read from data again rather than from the field. The two agree,
                    // since the field was set from the same key.
                    if(data.has("type") && data.getInt("type") == 14) {
                        // Type 14 form: no MOM
                        r.put("aid", data.getString((data.has("aid"))?"aid":"id")); r.put("type", type);

                        // Both self care answers are required, and then the contacts of every LOB
                        // present.
                        if(!getValue(d0.idMap.get("sclc"), true, true)) { return; };
                        // The stray semicolons after these blocks are empty statements and have no
                        // effect.
                        if(!getValue(d0.idMap.get("scdg"), true, true)) { return; };

                        if(lobs.containsKey("Data")) {
                            if(!getValue(d0.idMap.get("cpdata"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cmdata"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cemdata"), true, true)) { return; } }
                        if(lobs.containsKey("MO")) {
                            if(!getValue(d0.idMap.get("cpmo"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cmmo"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cemmo"), true, true)) { return; } }
                        if(lobs.containsKey("FL")) {
                            if(!getValue(d0.idMap.get("cpfl"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cmfl"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cemfl"), true, true)) { return; } }

                        ((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
                        // The saving dialog is opened before saveApp4, and saveApp4's reply
                        // handler dismisses it.
                        saveApp4(type);
                    }

                    else {
                        // Same id rule as the contact save. The type goes into r so the server can
                        // tell the forms apart.
                        r.put("aid", data.getString((data.has("aid"))?"aid":"id")); r.put("type", type);
                        // The account object is updated in place as each check passes. A check
                        // that fails later still leaves the earlier contact values changed in
                        // memory, although the local store is written only further down.
                        JSONObject cp = G.dataCustomers.get(r.getString("aid"));

                        if(lobs.containsKey("Data")) {
                            // For each LOB the three contact fields are checked in a fixed order:
                            // person, phone, email.
                            if(!getValue(d0.idMap.get("cpdata"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cmdata"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cemdata"), true, true)) { return; }
                            cp.put("cpdata", r.getString("cpdata")); cp.put("cmdata", r.getString("cmdata")); cp.put("cemdata", r.getString("cemdata")); }
                        if(lobs.containsKey("MO")) {
                            if(!getValue(d0.idMap.get("cpmo"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cmmo"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cemmo"), true, true)) { return; }
                            cp.put("cpmo", r.getString("cpmo")); cp.put("cmmo", r.getString("cmmo")); cp.put("cemmo", r.getString("cemmo")); }
                        if(lobs.containsKey("FL")) {
                            if(!getValue(d0.idMap.get("cpfl"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cmfl"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("cemfl"), true, true)) { return; }
                            cp.put("cpfl", r.getString("cpfl")); cp.put("cmfl", r.getString("cmfl")); cp.put("cemfl", r.getString("cemfl")); }

                        {   String[] fl = {"dmpr","dmnl","dmts","dmne"};
                            for(int i = 0; i < fl.length; i++) {
                                getValue(d0.idMap.get(fl[i]), false, false);
                                // r.has decides rather than the getValue result, so a value left
                                // in r by an earlier attempt is copied too.
                                if(r.has(fl[i])) { cp.put(fl[i], r.getString(fl[i])); }
                            }
                        }
                        {   String[] fl = {"cppr","cp","cpsv","cpst"};
                            for(int i = 0; i < fl.length; i++) {
                                getValue(d0.idMap.get(fl[i]), false, false);
                                if(r.has(fl[i])) { cp.put(fl[i], r.getString(fl[i])); }
                            }
                        }
                        // Type 0 records stamp the last visit date on the account, in df's format.
                        if(type == 0) { cp.put("lvd", df.format(new java.util.Date())); }
                        // The account is written to the local store here, before the type-specific
                        // checks, so a check that fails later does not undo this write.
                        JSONArray cps = new JSONArray();
                        cps.put(cp); G.dbh.insertCustomers(cps);

                        // Type 1 requires all five form fields. The churn reason is required only
                        // for Not Retained. A follow-up date is checked only for Follow up when
                        // none was picked, in which case the check on fd1 runs.
                        if(type == 1) {
                            String[] fields = {"pm1","mob1","dept1","out1","rm1"};
                            // The loop stops at the first field that fails, so the user is taken
                            // through the missing fields one at a time.
                            for(int i = 0; i < fields.length; i++) { if(!getValue(d0.idMap.get(fields[i]), true, true)) { return; } }
                            if(r.getString("out1").equals("Not Retained")) { if(!getValue(d0.idMap.get("cr1"), true, true)) { return; } }
                            if(r.getString("out1").equals("Follow up") && !data.has("fd1")) { if (!getValue(d0.idMap.get("fd1"), true, true)) { return; }}
                            // A picked date lives in data rather than in the row, so it is copied
                            // into r here.
                            if(data.has("fd1")) { r.put("fd1", data.getString("fd1")); }
                        }
                        else if(type == 2) {
                            String[] fields = {"pm2","mob2","dept2","st2","rm2"};
                            for(int i = 0; i < fields.length; i++) { if(!getValue(d0.idMap.get(fields[i]), true, true)) { return; } }

                            // st2ind is written by the discussion point callback. If no point was
                            // ever picked, getInt throws and the click ends in the outer catch.
                            // For example, index 5 (Payment Collected) requires cheque/UTR,
                            // amount, LOB and bank, and skips the follow-up date and the bar
                            // question.
                            int st2ind = data.getInt("st2ind"); r.put("st2ind", st2ind);
                            // These branches mirror the row visibility set by the discussion point
                            // callback.
                            if(st2ind == 1) { if(!getValue(d0.idMap.get("rtpr2"), true, true)) { return; } }
                            else if(st2ind == 2) { if(!getValue(d0.idMap.get("brdr2"), true, true)) { return; } }
                            else if(st2ind == 3) { if(!getValue(d0.idMap.get("bnr2"), true, true)) { return; } }
                            else if(st2ind == 4) { if(!getValue(d0.idMap.get("ppr2"), true, true)) { return; } }
                            else if(st2ind == 5 || st2ind == 6) {
                                if (!getValue(d0.idMap.get("payd2"), true, true)) { return; }
                                if (!getValue(d0.idMap.get("ac2"), true, true)) { return; }
                                if (!getValue(d0.idMap.get("ac2lob"), true, true)) { return; }
                                if (!getValue(d0.idMap.get("bank2"), true, true)) { return; }
                            }

                            // For points other than 5 and 6 a follow-up date is required, and bar2
                            // is read as optional.
                            if(st2ind != 5 && st2ind != 6) {
                                if(!data.has("fd2")) { if(!getValue(d0.idMap.get("fd2"), true, true)) { return; } }
                                // data "fd2" is present at this point, because the check above
                                // returns when it is missing.
                                r.put("fd2", data.getString("fd2")); getValue(d0.idMap.get("bar2"), false, false);
                            }
                        }
                        else if(type == 5) {
                            // Type 5 requires br4, bd4 and rm4.
                            if(!getValue(d0.idMap.get("br4"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("bd4"), true, true)) { return; }
                            // The second argument is true only when bd4 is Yes, which is the same
                            // value the required fields above pass. The issue remarks therefore
                            // count as required only after a Yes.
                            if(!getValue(d0.idMap.get("bdr4"), data.getString("bd4").equals("Yes"), true)) { return; }
                            if(!getValue(d0.idMap.get("rm4"), true, true)) { return; }
                            if(data.has("fd4")) { r.put("fd4", data.getString("fd4")); }
                        }

                        String mom = "";
                        // Other participants are optional and are left out for type 2.
                        if(type != 2) { getValue(d0.idMap.get("nonrm"), false, false); }

                        {   if(data.has("cbill") && type != 2) { getValue(d0.idMap.get("cbill"), false, false); }
                            // Cloud billing is read only when the record offers it, and the visit
                            // type is required for every type except 2.
                            if(type != 2 && !getValue(d0.idMap.get("vtt"), true, true)) { return; }
                        }

                        // The minutes block is checked only when its container is visible, and
                        // initMOM makes it visible for type 0.
                        if(gi(R.id.momcon).getVisibility() == View.VISIBLE) {
                            // MOM
                            String[] fl1 = {"pm0","mob0","dept0","purp0"};
                            for(int i = 0; i < fl1.length; i++) {
                                if(d0.idMap.containsKey(fl1[i])) {
                                    if(!getValue(d0.idMap.get(fl1[i]), true, true)) { return; }
                                }
                            }

                            // A DVR visit needs at least one LOB picked in the minutes. The LOB
                            // picker keeps that selection in data "slob".
                            if(dvrFlag) {
                                if(!data.has("slob") || data.getJSONArray("slob").length() < 1) {
                                    ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app4selectlob, R.string.ok, null);
                                    return;
                                }
                            }

                            JSONArray slob;
                            HashMap<String, Boolean> slobi = new HashMap<>();
                            // slobi is the set of picked LOBs. Only their sections below are
                            // checked, so a LOB that was shown but not picked is ignored.
                            if(dvrFlag) {
                                // The selection is sent in r as "slob", in the order it was
                                // picked.
                                slob = data.getJSONArray("slob"); r.put("slob", slob); for(int i = 0; i < slob.length(); i++) { slobi.put(slob.getString(i), true); } }

                            // A business visit requires a pick in the customer team list and a
                            // pick in the own-team list. When a selection was read into r, its
                            // contact person, phone and email are required too.
                            if(bvFlag) {
                                if(!getValue(d0.idMap.get("pct"), true, true)) { return; };
                                // r.has("pct") after the required check means the list had at
                                // least one member, since an empty selection removes the key.
                                if(r.has("pct")) { if(!getValue(d0.idMap.get("pctp"), true, true)) { return; };}
                                if(r.has("pct")) { if(!getValue(d0.idMap.get("pctm"), true, true)) { return; };}
                                if(r.has("pct")) { if(!getValue(d0.idMap.get("pctem"), true, true)) { return; };}
                                if(!getValue(d0.idMap.get("pat"), true, true)) { return; };
                                if(r.has("pat")) { if(!getValue(d0.idMap.get("patp"), true, true)) { return; };}
                                if(r.has("pat")) { if(!getValue(d0.idMap.get("patm"), true, true)) { return; };}
                                if(r.has("pat")) { if(!getValue(d0.idMap.get("patem"), true, true)) { return; };}
                                // pctp is checked once more here, after the own-team checks.
                                if(!getValue(d0.idMap.get("pctp"), true, true)) { return; };
                                // The issue fields are read but their results are not tested, so
                                // they are optional for the save and only feed the summary.
                                getValue(d0.idMap.get("brdt"), true, true);
                                getValue(d0.idMap.get("subis0br"), true, true);
                                getValue(d0.idMap.get("lsd0br"), true, true);
                                getValue(d0.idMap.get("ap0br"), true, true);
                                getValue(d0.idMap.get("ao0br"), true, true);
                                getValue(d0.idMap.get("rm0br"), true, true);
                                getValue(d0.idMap.get("ist0br"), true, true);

                            }
                            // Data section. Each yes/no question is required, and a Yes makes its
                            // detail required, for example ni0data Yes requires the nr0data issue
                            // list. A promise to pay needs an amount and a date, and the date is
                            // taken from data, where the picker stored it.
                            if(slobi.containsKey("Data")) {
                                if(!getValue(d0.idMap.get("ni0data"), true, true)) { return; }
                                // r.getString runs only after the check on the same key has
                                // passed, so the key is present.
                                if(r.getString("ni0data").equals("Yes")) { if(!getValue(d0.idMap.get("nr0data"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bdi0data"), true, true)) { return; }
                                if(r.getString("bdi0data").equals("Yes")) { if(!getValue(d0.idMap.get("bdim0data"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bdl0data"), true, true)) { return; }
                                if(r.getString("bdl0data").equals("Yes")) { if(!getValue(d0.idMap.get("bdlm0data"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bds0data"), true, true)) { return; }
                                if(r.getString("bds0data").equals("Yes")) { if(!getValue(d0.idMap.get("bdsm0data"), true, true)) { return; } }
                                if(r.getString("bds0data").equals("Yes")) { if(!getValue(d0.idMap.get("bdsr0data"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("ptp0data"), true, true)) { return; }
                                if(r.getString("ptp0data").equals("Yes")) { if(!getValue(d0.idMap.get("ptpa0data"), true, true)) { return; } }
                                // The date row is checked only when no date was picked, so a date
                                // chosen with the picker passes without the row check.
                                if(r.getString("ptp0data").equals("Yes")) { if(!data.has("ptpdt0data")) { if(!getValue(d0.idMap.get("ptpdt0data"), true, true)) { return; } } }
                                // The picked date is copied from data even when the promise answer
                                // is No, if one was chosen earlier.
                                if(data.has("ptpdt0data")) { r.put("ptpdt0data", data.getString("ptpdt0data")); }

                                if(!getValue(d0.idMap.get("ct0data"), true, true)) { return; }
                                // A churn threat of Yes requires the issue list.
                                if(r.getString("ct0data").equals("Yes")) { if(!getValue(d0.idMap.get("ctr0data"), true, true)) { return; } }
                                // Satisfaction is required for each picked LOB.
                                if(!getValue(d0.idMap.get("sat0data"), true, true)) { return; }
                                // Uptime submission is checked only when its rows exist and data
                                // has "uscem". Auto alert, period and acceptance date are then
                                // required, and a missing date ends the save without a message.
                                if(d0.idMap.containsKey("uscem")) { if(data.has("uscem")) {
                                    r.put("uscem", data.getString("uscem"));
                                    if(!getValue(d0.idMap.get("usaa"), true, true)) { return; }
                                    if(!getValue(d0.idMap.get("uspot"), true, true)) { return; }
                                    // The acceptance date lives only in data, where its picker
                                    // puts it.
                                    if(!data.has("usdoa")) { return; }
                                    r.put("usdoa", data.getString("usdoa"));
                                }}
                                // Billing frequency exists only for DVR visits and is optional.
                                if(d0.idMap.containsKey("dbf")) { getValue(d0.idMap.get("dbf"), false, false); }
                            }
                            // The MO and FL sections repeat the Data checks without the uptime and
                            // billing frequency parts.
                            if(slobi.containsKey("MO")) {
                                if(!getValue(d0.idMap.get("ni0mo"), true, true)) { return; }
                                if(r.getString("ni0mo").equals("Yes")) { if(!getValue(d0.idMap.get("nr0mo"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bdi0mo"), true, true)) { return; }
                                if(r.getString("bdi0mo").equals("Yes")) { if(!getValue(d0.idMap.get("bdim0mo"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bdl0mo"), true, true)) { return; }
                                if(r.getString("bdl0mo").equals("Yes")) { if(!getValue(d0.idMap.get("bdlm0mo"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bds0mo"), true, true)) { return; }
                                if(r.getString("bds0mo").equals("Yes")) { if(!getValue(d0.idMap.get("bdsm0mo"), true, true)) { return; } }
                                if(r.getString("bds0mo").equals("Yes")) { if(!getValue(d0.idMap.get("bdsr0mo"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("ptp0mo"), true, true)) { return; }
                                if(r.getString("ptp0mo").equals("Yes")) { if(!getValue(d0.idMap.get("ptpa0mo"), true, true)) { return; } }
                                if(r.getString("ptp0mo").equals("Yes")) { if(!data.has("ptpdt0mo")) { if(!getValue(d0.idMap.get("ptpdt0mo"), true, true)) { return; } } }
                                if(data.has("ptpdt0mo")) { r.put("ptpdt0mo", data.getString("ptpdt0mo")); }

                                if(!getValue(d0.idMap.get("ct0mo"), true, true)) { return; }
                                if(r.getString("ct0mo").equals("Yes")) { if(!getValue(d0.idMap.get("ctr0mo"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("sat0mo"), true, true)) { return; }
                            }
                            if(slobi.containsKey("FL")) {
                                if(!getValue(d0.idMap.get("ni0fl"), true, true)) { return; }
                                if(r.getString("ni0fl").equals("Yes")) { if(!getValue(d0.idMap.get("nr0fl"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bdi0fl"), true, true)) { return; }
                                if(r.getString("bdi0fl").equals("Yes")) { if(!getValue(d0.idMap.get("bdim0fl"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bdl0fl"), true, true)) { return; }
                                if(r.getString("bdl0fl").equals("Yes")) { if(!getValue(d0.idMap.get("bdlm0fl"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("bds0fl"), true, true)) { return; }
                                if(r.getString("bds0fl").equals("Yes")) { if(!getValue(d0.idMap.get("bdsm0fl"), true, true)) { return; } }
                                if(r.getString("bds0fl").equals("Yes")) { if(!getValue(d0.idMap.get("bdsr0fl"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("ptp0fl"), true, true)) { return; }
                                if(r.getString("ptp0fl").equals("Yes")) { if(!getValue(d0.idMap.get("ptpa0fl"), true, true)) { return; } }
                                if(r.getString("ptp0fl").equals("Yes")) { if(!data.has("ptpdt0fl")) { if(!getValue(d0.idMap.get("ptpdt0fl"), true, true)) { return; } } }
                                if(data.has("ptpdt0fl")) { r.put("ptpdt0fl", data.getString("ptpdt0fl")); }

                                if(!getValue(d0.idMap.get("ct0fl"), true, true)) { return; }
                                if(r.getString("ct0fl").equals("Yes")) { if(!getValue(d0.idMap.get("ctr0fl"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("sat0fl"), true, true)) { return; }
                            }

                            // New requirement, supervisor visit and remarks are required wherever
                            // their rows exist.
                            String[] fl = {"nr0","sup0","rm0"};
                            for(int i = 0; i < fl.length; i++) { if(d0.idMap.containsKey(fl[i])) { if(!getValue(d0.idMap.get(fl[i]), true, true)) { return; }}}
                            JSONArray nrlob = data.has("nrlob0") ? data.getJSONArray("nrlob0") : new JSONArray();
                            // A new requirement of Yes also needs at least one LOB in data
                            // "nrlob0". Without one, the save stops with no message.
                            if(r.getString("nr0").equals("Yes") && nrlob.length() < 1) { return; }
                            // The LOB list is sent only with a Yes.
                            if(r.getString("nr0").equals("Yes")) { r.put("nrlob0", nrlob); }

                            // The follow-up date from the type 0 minutes is optional.
                            if(data.has("fd0")) { r.put("fd0", data.getString("fd0")); }
                            // getMOM reads r, so it must run after every field above has been read
                            // into r. It also stores the summary in r as "mom".
                            mom = getMOM();
                        }

                        // With a summary, the save waits for the user to confirm it in a review
                        // dialog, and the Save button runs the stored callback.
                        if(mom.length() > 0) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                            { if(r.getString("vtt").equals("Physical Interaction")) {
                                // A physical interaction needs a location. A draft's recorded
                                // location and time are reused when all three keys are present.
                                // Otherwise getLocation waits for a fix and saves from its
                                // callback. Other visit types save at once.
                                if(data.has("dlat") && data.has("dlng") && data.has("ddt")) {
                                    // The values go into r under the names the server expects:
                                    // lat, lng and ddt.
                                    r.put("lat", data.getString("dlat")); r.put("lng", data.getString("dlng")); r.put("ddt", data.getString("ddt"));
                                    saveApp4(type);
                                }
                                else { getLocation(); }
                            }
                            else { saveApp4(type); }
                                return null; }};
                            ((Main)getActivity()).showDialog(R.string.reviewmom, mom, R.string.save, R.string.cancel);
                        }
                        else {
                            // Without a summary the same rule applies at once. A missing "vtt", as
                            // with type 2, saves without a location.
                            if(r.has("vtt") && r.getString("vtt").equals("Physical Interaction")) {
                                if(data.has("dlat") && data.has("dlng") && data.has("ddt")) {
                                    r.put("lat", data.getString("dlat")); r.put("lng", data.getString("dlng")); r.put("ddt", data.getString("ddt"));
                                    saveApp4(type);
                                }
                                else { getLocation(); }
                            }
                            else { saveApp4(type); }
                        }
                        // Reached only when every check above passed, since each failure returns
                        // first. The stored callback is replaced through handler.post, so the
                        // change takes effect after this click handler returns. From then on, a
                        // list pick reported through G.onDialogListCB runs the save or draft code
                        // below instead of the visit type handling.
                        handler.post(new Runnable() { @Override public void run() {
                            // Index 0 saves the visit, any other index saves it as a draft
                            G.onDialogListCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception { if(G.onDialogListCBIndex == 0) {
                                // Index 0 repeats the full check chain of the click handler,
                                // returning null wherever the handler returned, and then saves in
                                // the same way.
                                r.put("aid", data.getString((data.has("aid"))?"aid":"id")); r.put("type", type);
                                JSONObject cp = G.dataCustomers.get(r.getString("aid"));

                                // Failures return null from the callback and so end only this
                                // callback. Nothing stored earlier is rolled back.
                                if(lobs.containsKey("Data")) { if(!getValue(d0.idMap.get("cpdata"), true, true)) { return null; }
                                                if(!getValue(d0.idMap.get("cmdata"), true, true)) { return null; }
                                                if(!getValue(d0.idMap.get("cemdata"), true, true)) { return null; }
                                                cp.put("cpdata", r.getString("cpdata")); cp.put("cmdata", r.getString("cmdata")); cp.put("cemdata", r.getString("cemdata")); }
                                if(lobs.containsKey("MO")) { if(!getValue(d0.idMap.get("cpmo"), true, true)) { return null; }
                                                  if(!getValue(d0.idMap.get("cmmo"), true, true)) { return null; }
                                                  if(!getValue(d0.idMap.get("cemmo"), true, true)) { return null; }
                                                  cp.put("cpmo", r.getString("cpmo")); cp.put("cmmo", r.getString("cmmo")); cp.put("cemmo", r.getString("cemmo")); }
                                if(lobs.containsKey("FL")) { if(!getValue(d0.idMap.get("cpfl"), true, true)) { return null; }
                                                  if(!getValue(d0.idMap.get("cmfl"), true, true)) { return null; }
                                                  if(!getValue(d0.idMap.get("cemfl"), true, true)) { return null; }
                                                  cp.put("cpfl", r.getString("cpfl")); cp.put("cmfl", r.getString("cmfl")); cp.put("cemfl", r.getString("cemfl")); }

                                {   String[] fl = {"dmpr","dmnl","dmts","dmne"};
                                    for(int i = 0; i < fl.length; i++) {
                                        getValue(d0.idMap.get(fl[i]), false, false);
                                        if(r.has(fl[i])) { cp.put(fl[i], r.getString(fl[i])); }
                                    }
                                }
                                {   String[] fl = {"cppr","cp","cpsv","cpst"};
                                    for(int i = 0; i < fl.length; i++) {
                                        getValue(d0.idMap.get(fl[i]), false, false);
                                        if(r.has(fl[i])) {  cp.put(fl[i], r.getString(fl[i])); }
                                    }
                                }
                                // Index 0 also stamps the last visit date for type 0 and writes
                                // the account locally before the type checks.
                                if(type == 0) { cp.put("lvd", df.format(new java.util.Date())); }
                                JSONArray cps = new JSONArray();
                                cps.put(cp); G.dbh.insertCustomers(cps);

                                if(type == 1) {
                                    String[] fields = {"pm1","mob1","dept1","out1","rm1"};
                                    for(int i = 0; i < fields.length; i++) { if(!getValue(d0.idMap.get(fields[i]), true, true)) { return null; } }
                                    if(r.getString("out1").equals("Not Retained")) { if(!getValue(d0.idMap.get("cr1"), true, true)) { return null; } }
                                    if(r.getString("out1").equals("Follow up") && !data.has("fd1")) { if (!getValue(d0.idMap.get("fd1"), true, true)) { return null; }}
                                    if(data.has("fd1")) { r.put("fd1", data.getString("fd1")); }
                                }
                                else if(type == 2) {
                                    String[] fields = {"pm2","mob2","dept2","st2","rm2"};
                                    for(int i = 0; i < fields.length; i++) { if(!getValue(d0.idMap.get(fields[i]), true, true)) { return null; } }

                                    // st2ind is read from data here just as in the click handler,
                                    // so a missing discussion point ends the callback through an
                                    // exception.
                                    int st2ind = data.getInt("st2ind"); r.put("st2ind", st2ind);
                                    if(st2ind == 1) { if(!getValue(d0.idMap.get("rtpr2"), true, true)) { return null; } }
                                    else if(st2ind == 2) { if(!getValue(d0.idMap.get("brdr2"), true, true)) { return null; } }
                                    else if(st2ind == 3) { if(!getValue(d0.idMap.get("bnr2"), true, true)) { return null; } }
                                    else if(st2ind == 4) { if(!getValue(d0.idMap.get("ppr2"), true, true)) { return null; } }
                                    else if(st2ind == 5 || st2ind == 6) {
                                        if (!getValue(d0.idMap.get("payd2"), true, true)) { return null; }
                                        if (!getValue(d0.idMap.get("ac2"), true, true)) { return null; }
                                        if (!getValue(d0.idMap.get("ac2lob"), true, true)) { return null; }
                                        if (!getValue(d0.idMap.get("bank2"), true, true)) { return null; }
                                    }

                                    if(st2ind != 5 && st2ind != 6) {
                                        if(!data.has("fd2")) { if(!getValue(d0.idMap.get("fd2"), true, true)) { return null; } }
                                        r.put("fd2", data.getString("fd2")); getValue(d0.idMap.get("bar2"), false, false);
                                    }
                                }
                                else if(type == 5) {
                                    if(!getValue(d0.idMap.get("br4"), true, true)) { return null; }
                                    if(!getValue(d0.idMap.get("bd4"), true, true)) { return null; }
                                    if(!getValue(d0.idMap.get("bdr4"), data.getString("bd4").equals("Yes"), true)) {return null; }
                                    if(!getValue(d0.idMap.get("rm4"), true, true)) { return null; }
                                    if(data.has("fd4")) { r.put("fd4", data.getString("fd4")); }
                                }

                                String mom = "";
                                if(type != 2) { getValue(d0.idMap.get("nonrm"), false, false); }
                                {   if(data.has("cbill") && type != 2) { getValue(d0.idMap.get("cbill"), false, false); }
                                    // As in the click handler, type 2 needs no visit type.
                                    if(type != 2 && !getValue(d0.idMap.get("vtt"), true, true)) { return null; }
                                }
                                if(gi(R.id.momcon).getVisibility() == View.VISIBLE) {
                                    String[] fl2 = {"pm0","mob0","dept0","purp0"};
                                    for(int i = 0; i < fl2.length; i++) {
                                        if(d0.idMap.containsKey(fl2[i])) {
                                            if(!getValue(d0.idMap.get(fl2[i]), true, true)) { return null; }
                                        }
                                    }

                                    // The DVR LOB check is the same as in the click handler.
                                    if(dvrFlag) {
                                        if(!data.has("slob") || data.getJSONArray("slob").length() < 1) {
                                            ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app4selectlob, R.string.ok, null);
                                            return null;
                                        }
                                    }

                                    JSONArray slob;
                                    HashMap<String, Boolean> slobi = new HashMap<>();
                                    if (dvrFlag) {
                                        slob = data.getJSONArray("slob");
                                        r.put("slob", slob);
                                        for (int i = 0; i < slob.length(); i++) {
                                            slobi.put(slob.getString(i), true);
                                        }
                                    }

                                    if(bvFlag) {
                                        if(!getValue(d0.idMap.get("pct"), true, true)) { return null; };
                                        if(r.has("pct")) { if(!getValue(d0.idMap.get("pctp"), true, true)) { return null; };}
                                        if(r.has("pct")) { if(!getValue(d0.idMap.get("pctm"), true, true)) { return null; };}
                                        if(r.has("pct")) { if(!getValue(d0.idMap.get("pctem"), true, true)) { return null; };}
                                        if(!getValue(d0.idMap.get("pat"), true, true)) { return null; };
                                        if(r.has("pat")) { if(!getValue(d0.idMap.get("patp"), true, true)) { return null; };}
                                        if(r.has("pat")) { if(!getValue(d0.idMap.get("patm"), true, true)) { return null; };}
                                        if(r.has("pat")) { if(!getValue(d0.idMap.get("patem"), true, true)) { return null; };}
                                        if(!getValue(d0.idMap.get("pctp"), true, true)) { return null; };
                                        getValue(d0.idMap.get("brdt"), true, true);
                                        getValue(d0.idMap.get("subis0br"), true, true);
                                        getValue(d0.idMap.get("lsd0br"), true, true);
                                        getValue(d0.idMap.get("ap0br"), true, true);
                                        getValue(d0.idMap.get("ao0br"), true, true);
                                        getValue(d0.idMap.get("rm0br"), true, true);
                                        getValue(d0.idMap.get("ist0br"), true, true);
                                    }

                                    if(slobi.containsKey("Data")) {
                                        if(!getValue(d0.idMap.get("ni0data"), true, true)) { return null; }
                                        if(r.getString("ni0data").equals("Yes")) { if(!getValue(d0.idMap.get("nr0data"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bdi0data"), true, true)) { return null; }
                                        if(r.getString("bdi0data").equals("Yes")) { if(!getValue(d0.idMap.get("bdim0data"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bdl0data"), true, true)) { return null; }
                                        if(r.getString("bdl0data").equals("Yes")) { if(!getValue(d0.idMap.get("bdlm0data"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bds0data"), true, true)) { return null; }
                                        if(r.getString("bds0data").equals("Yes")) { if(!getValue(d0.idMap.get("bdsm0data"), true, true)) { return null; } }
                                        if(r.getString("bds0data").equals("Yes")) { if(!getValue(d0.idMap.get("bdsr0data"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("ptp0data"), true, true)) { return null; }
                                        if(r.getString("ptp0data").equals("Yes")) { if(!getValue(d0.idMap.get("ptpa0data"), true, true)) { return null; } }
                                        if(r.getString("ptp0data").equals("Yes")) { if(!data.has("ptpdt0data")) { if(!getValue(d0.idMap.get("ptpdt0data"), true, true)) { return null; } } }
                                        if(data.has("ptpdt0data")) { r.put("ptpdt0data", data.getString("ptpdt0data")); }

                                        if(!getValue(d0.idMap.get("ct0data"), true, true)) { return null; }
                                        if(r.getString("ct0data").equals("Yes")) { if(!getValue(d0.idMap.get("ctr0data"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("sat0data"), true, true)) { return null; }
                                        if(d0.idMap.containsKey("uscem")) { if(data.has("uscem")) {
                                            r.put("uscem", data.getString("uscem"));
                                            if(!getValue(d0.idMap.get("usaa"), true, true)) { return null; }
                                            if(!getValue(d0.idMap.get("uspot"), true, true)) { return null; }
                                            if(!data.has("usdoa")) { return null; }
                                            r.put("usdoa", data.getString("usdoa"));
                                        }}
                                        if(d0.idMap.containsKey("dbf")) { getValue(d0.idMap.get("dbf"), false, false); }
                                    }
                                    if(slobi.containsKey("MO")) {
                                        if(!getValue(d0.idMap.get("ni0mo"), true, true)) { return null; }
                                        if(r.getString("ni0mo").equals("Yes")) { if(!getValue(d0.idMap.get("nr0mo"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bdi0mo"), true, true)) { return null; }
                                        if(r.getString("bdi0mo").equals("Yes")) { if(!getValue(d0.idMap.get("bdim0mo"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bdl0mo"), true, true)) { return null; }
                                        if(r.getString("bdl0mo").equals("Yes")) { if(!getValue(d0.idMap.get("bdlm0mo"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bds0mo"), true, true)) { return null; }
                                        if(r.getString("bds0mo").equals("Yes")) { if(!getValue(d0.idMap.get("bdsm0mo"), true, true)) { return null; } }
                                        if(r.getString("bds0mo").equals("Yes")) { if(!getValue(d0.idMap.get("bdsr0mo"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("ptp0mo"), true, true)) { return null; }
                                        if(r.getString("ptp0mo").equals("Yes")) { if(!getValue(d0.idMap.get("ptpa0mo"), true, true)) { return null; } }
                                        if(r.getString("ptp0mo").equals("Yes")) { if(!data.has("ptpdt0mo")) { if(!getValue(d0.idMap.get("ptpdt0mo"), true, true)) { return null; } } }
                                        if(data.has("ptpdt0mo")) { r.put("ptpdt0mo", data.getString("ptpdt0mo")); }

                                        if(!getValue(d0.idMap.get("ct0mo"), true, true)) { return null; }
                                        if(r.getString("ct0mo").equals("Yes")) { if(!getValue(d0.idMap.get("ctr0mo"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("sat0mo"), true, true)) { return null; }
                                    }
                                    if(slobi.containsKey("FL")) {
                                        if(!getValue(d0.idMap.get("ni0fl"), true, true)) { return null; }
                                        if(r.getString("ni0fl").equals("Yes")) { if(!getValue(d0.idMap.get("nr0fl"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bdi0fl"), true, true)) { return null; }
                                        if(r.getString("bdi0fl").equals("Yes")) { if(!getValue(d0.idMap.get("bdim0fl"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bdl0fl"), true, true)) { return null; }
                                        if(r.getString("bdl0fl").equals("Yes")) { if(!getValue(d0.idMap.get("bdlm0fl"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("bds0fl"), true, true)) { return null; }
                                        if(r.getString("bds0fl").equals("Yes")) { if(!getValue(d0.idMap.get("bdsm0fl"), true, true)) { return null; } }
                                        if(r.getString("bds0fl").equals("Yes")) { if(!getValue(d0.idMap.get("bdsr0fl"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("ptp0fl"), true, true)) { return null; }
                                        if(r.getString("ptp0fl").equals("Yes")) { if(!getValue(d0.idMap.get("ptpa0fl"), true, true)) { return null; } }
                                        if(r.getString("ptp0fl").equals("Yes")) { if(!data.has("ptpdt0fl")) { if(!getValue(d0.idMap.get("ptpdt0fl"), true, true)) { return null; } } }
                                        if(data.has("ptpdt0fl")) { r.put("ptpdt0fl", data.getString("ptpdt0fl")); }

                                        if(!getValue(d0.idMap.get("ct0fl"), true, true)) { return null; }
                                        if(r.getString("ct0fl").equals("Yes")) { if(!getValue(d0.idMap.get("ctr0fl"), true, true)) { return null; } }
                                        if(!getValue(d0.idMap.get("sat0fl"), true, true)) { return null; }
                                    }

                                    String[] fl = {"nr0","sup0","rm0"};
                                    // New requirement, supervisor visit and remarks are required
                                    // where their rows exist.
                                    for(int i = 0; i < fl.length; i++) { if(d0.idMap.containsKey(fl[i])) { if(!getValue(d0.idMap.get(fl[i]), true, true)) { return null; }}}
                                    JSONArray nrlob = data.has("nrlob0") ? data.getJSONArray("nrlob0") : new JSONArray();
                                    // A new requirement without LOBs returns with no message.
                                    if(r.getString("nr0").equals("Yes") && nrlob.length() < 1) { return null; }
                                    if(r.getString("nr0").equals("Yes")) { r.put("nrlob0", nrlob); }

                                    if(data.has("fd0")) { r.put("fd0", data.getString("fd0")); }
                                    mom = getMOM();
                                }

                                if(mom.length() > 0) {
                                    G.onDialogPositiveCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                                    { if(r.getString("vtt").equals("Physical Interaction")) {
                                        if(data.has("dlat") && data.has("dlng") && data.has("ddt")) {
                                            r.put("lat", data.getString("dlat")); r.put("lng", data.getString("dlng")); r.put("ddt", data.getString("ddt"));
                                            saveApp4(type);
                                        }
                                        else { getLocation(); }
                                    }
                                    else { saveApp4(type); }
                                        return null; }};
                                    ((Main)getActivity()).showDialog(R.string.reviewmom, mom, R.string.save, R.string.cancel);
                                }
                                else {
                                    if(r.has("vtt") && r.getString("vtt").equals("Physical Interaction")) {
                                        if(data.has("dlat") && data.has("dlng") && data.has("ddt")) {
                                            r.put("lat", data.getString("dlat")); r.put("lng", data.getString("dlng")); r.put("ddt", data.getString("ddt"));
                                            saveApp4(type);
                                        }
                                        else { getLocation(); }
                                    }
                                    else { saveApp4(type); }
                                }

                                // Index 0 ends here, and every other index falls to the draft
                                // branch.
                                return null; }
                                else {
                                    // Draft branch. Fields are read without being required, so an
                                    // incomplete form can still be stored. The only check that can
                                    // stop it is the LOB check below, when a DVR visit has no LOB
                                    // picked.
                                    r.put("aid", data.getString((data.has("aid"))?"aid":"id")); r.put("type", type);
                                    JSONObject cp = G.dataCustomers.get(r.getString("aid"));

                                    // Contact values are read into r but are not copied to the
                                    // account object. The account takes the whole of r as its
                                    // draft instead.
                                    if(lobs.containsKey("Data")) { getValue(d0.idMap.get("cpdata"), false, false);
                                                getValue(d0.idMap.get("cmdata"), false, false);
                                                getValue(d0.idMap.get("cemdata"), false, false); }
                                    if(lobs.containsKey("MO")) { getValue(d0.idMap.get("cpmo"), false, false);
                                                  getValue(d0.idMap.get("cmmo"), false, false);
                                                  getValue(d0.idMap.get("cemmo"), false, false); }
                                    if(lobs.containsKey("FL")) { getValue(d0.idMap.get("cpfl"), false, false);
                                                  getValue(d0.idMap.get("cmfl"), false, false);
                                                  getValue(d0.idMap.get("cemfl"), false, false); }

                                    {   String[] fl = {"dmpr","dmnl","dmts","dmne"}; for(int i = 0; i < fl.length; i++) { getValue(d0.idMap.get(fl[i]), false, false); } }
                                    {   String[] fl = {"cppr","cp","cpsv","cpst"}; for(int i = 0; i < fl.length; i++) { getValue(d0.idMap.get(fl[i]), false, false); } }


                                    if(type == 1) {
                                        // Every type 1 field is read, including reason and follow
                                        // up, whatever the outcome answer is.
                                        String[] fields = {"pm1","mob1","dept1","out1","rm1","cr1","fd1"};
                                        for(int i = 0; i < fields.length; i++) { getValue(d0.idMap.get(fields[i]), false, false); }
                                        if(data.has("fd1")) { r.put("fd1", data.getString("fd1")); }
                                    }
                                    else if(type == 2) {
                                        String[] fields = {"pm2","mob2","dept2","st2","rm2","rtpr2","brdr2","bnr2","bnr2","ppr2","payd2","ac2","ac2lob","bank2","bar2"};
                                        // Type 2 fields are read with true, true, but the results
                                        // are ignored, so none of them can stop the draft.
                                        for(int i = 0; i < fields.length; i++) { getValue(d0.idMap.get(fields[i]), true, true); }
                                        if(data.has("st2ind")) { r.put("st2ind", data.getInt("st2ind")); }
                                        if(data.has("fd2")) { r.put("fd2", data.getString("fd2")); }
                                    }
                                    else if(type == 5) {
                                        String[] fields = {"br4","bd4","bdr4","rm4"};
                                        for(int i = 0; i < fields.length; i++) { getValue(d0.idMap.get(fields[i]), true, true); }
                                        if(data.has("fd4")) { r.put("fd4", data.getString("fd4")); }
                                    }

                                    if(type != 2) { getValue(d0.idMap.get("nonrm"), false, false); }
                                    {   if(data.has("cbill") && type != 2) { getValue(d0.idMap.get("cbill"), false, false); }
                                        // The visit type is read but not required.
                                        getValue(d0.idMap.get("vtt"), true, true);
                                    }
                                    // The minutes are read only when their container is visible,
                                    // as in the save path.
                                    if(gi(R.id.momcon).getVisibility() == View.VISIBLE) {
                                        String[] fl1 = {"pm0","mob0","dept0","purp0"};
                                        for(int i = 0; i < fl1.length; i++) {
                                            if(d0.idMap.containsKey(fl1[i])) {
                                                getValue(d0.idMap.get(fl1[i]), true, true);
                                            }
                                        }

                                        // This is the single check that can still stop a draft.
                                        if(dvrFlag) {
                                            if(!data.has("slob") || data.getJSONArray("slob").length() < 1) {
                                                ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app4selectlob, R.string.ok, null);
                                                return null;
                                            }
                                        }

                                        JSONArray slob;
                                        HashMap<String, Boolean> slobi = new HashMap<>();
                                        if (dvrFlag) {
                                            slob = data.getJSONArray("slob");
                                            r.put("slob", slob);
                                            for (int i = 0; i < slob.length(); i++) {
                                                slobi.put(slob.getString(i), true);
                                            }
                                        }

                                        // Business visit fields are read with false, except that
                                        // ist0br gets true as its third argument. Nothing is
                                        // required.
                                        if(bvFlag) {
                                            getValue(d0.idMap.get("pct"), false, false);
                                            getValue(d0.idMap.get("pctp"), false, false);
                                            getValue(d0.idMap.get("pctm"), false, false);
                                            getValue(d0.idMap.get("pctem"), false, false);
                                            getValue(d0.idMap.get("pat"), false, false);
                                            getValue(d0.idMap.get("patp"), false, false);
                                            getValue(d0.idMap.get("patm"), false, false);
                                            getValue(d0.idMap.get("patem"), false, false);
                                            getValue(d0.idMap.get("pctp"), false, false);
                                            getValue(d0.idMap.get("brdt"), false, false);
                                            getValue(d0.idMap.get("subis0br"), false, false);
                                            getValue(d0.idMap.get("lsd0br"), false, false);
                                            getValue(d0.idMap.get("ap0br"), false, false);
                                            getValue(d0.idMap.get("ao0br"), false, false);
                                            getValue(d0.idMap.get("rm0br"), false, false);
                                            getValue(d0.idMap.get("ist0br"), false, true);
                                        }

                                        if(slobi.containsKey("Data")) {
                                            getValue(d0.idMap.get("ni0data"), false, false);
                                            getValue(d0.idMap.get("nr0data"), false, false);
                                            getValue(d0.idMap.get("bdi0data"), false, false);
                                            getValue(d0.idMap.get("bdim0data"), false, false);
                                            getValue(d0.idMap.get("bdl0data"), false, false);
                                            getValue(d0.idMap.get("bdlm0data"), false, false);
                                            getValue(d0.idMap.get("bds0data"), false, false);
                                            getValue(d0.idMap.get("bdsm0data"), false, false);
                                            getValue(d0.idMap.get("bdsr0data"), false, false);
                                            getValue(d0.idMap.get("ptp0data"), false, false);
                                            getValue(d0.idMap.get("ptpa0data"), false, false);
                                            getValue(d0.idMap.get("ptpdt0data"), false, false);
                                            // Picked dates live in data and are copied in so that
                                            // the draft carries them.
                                            if(data.has("ptpdt0data")) { r.put("ptpdt0data", data.getString("ptpdt0data")); }
                                            getValue(d0.idMap.get("ct0data"), false, false);
                                            getValue(d0.idMap.get("ctr0data"), false, false);
                                            getValue(d0.idMap.get("sat0data"), false, false);
                                            if(d0.idMap.containsKey("uscem")) { getValue(d0.idMap.get("uscem"), false, false); }
                                            if(d0.idMap.containsKey("usaa")) { getValue(d0.idMap.get("usaa"), false, false); }
                                            if(d0.idMap.containsKey("uspot")) { getValue(d0.idMap.get("uspot"), false, false); }
                                            if(d0.idMap.containsKey("doa")) { r.put("usdoa", data.getString("usdoa")); }
                                            if(d0.idMap.containsKey("dbf")) { getValue(d0.idMap.get("dbf"), false, false); }
                                        }
                                        if(slobi.containsKey("MO")) {
                                            getValue(d0.idMap.get("ni0mo"), false, false);
                                            getValue(d0.idMap.get("nr0mo"), false, false);
                                            getValue(d0.idMap.get("bdi0mo"), false, false);
                                            getValue(d0.idMap.get("bdim0mo"), false, false);
                                            getValue(d0.idMap.get("bdl0mo"), false, false);
                                            getValue(d0.idMap.get("bdlm0mo"), false, false);
                                            getValue(d0.idMap.get("bds0mo"), false, false);
                                            getValue(d0.idMap.get("bdsm0mo"), false, false);
                                            getValue(d0.idMap.get("bdsr0mo"), false, false);
                                            getValue(d0.idMap.get("ptp0mo"), false, false);
                                            getValue(d0.idMap.get("ptpa0mo"), false, false);
                                            getValue(d0.idMap.get("ptpdt0mo"), false, false);
                                            if(data.has("ptpdt0mo")) { r.put("ptpdt0mo", data.getString("ptpdt0mo")); }
                                            // The last three MO fields are read with true, true,
                                            // but their results are not tested either.
                                            getValue(d0.idMap.get("ct0mo"), true, true);
                                            getValue(d0.idMap.get("ctr0mo"), true, true);
                                            getValue(d0.idMap.get("sat0mo"), true, true);
                                        }
                                        if(slobi.containsKey("FL")) {
                                            getValue(d0.idMap.get("ni0fl"), false, false);
                                            getValue(d0.idMap.get("nr0fl"), false, false);
                                            getValue(d0.idMap.get("bdi0fl"), false, false);
                                            getValue(d0.idMap.get("bdim0fl"), false, false);
                                            getValue(d0.idMap.get("bdl0fl"), false, false);
                                            getValue(d0.idMap.get("bdlm0fl"), false, false);
                                            getValue(d0.idMap.get("bds0fl"), false, false);
                                            getValue(d0.idMap.get("bdsm0fl"), false, false);
                                            getValue(d0.idMap.get("bdsr0fl"), false, false);
                                            getValue(d0.idMap.get("ptp0fl"), false, false);
                                            getValue(d0.idMap.get("ptpa0fl"), false, false);
                                            if(data.has("ptpdt0fl")) { r.put("ptpdt0fl", data.getString("ptpdt0fl")); }
                                            getValue(d0.idMap.get("ct0fl"), false, false);
                                            getValue(d0.idMap.get("ctr0fl"), false, false);
                                            getValue(d0.idMap.get("sat0fl"), false, false);
                                        }

                                        String[] fl = {"nr0","sup0","rm0"};
                                        // Closing rows are read where they exist.
                                        for(int i = 0; i < fl.length; i++) { if(d0.idMap.containsKey(fl[i])) { getValue(d0.idMap.get(fl[i]), false, false); }}
                                        JSONArray nrlob = data.has("nrlob0") ? data.getJSONArray("nrlob0") : new JSONArray();
                                        // The new requirement LOBs go into r only when nr0 is Yes.
                                        if(r.getString("nr0").equals("Yes")) { r.put("nrlob0", nrlob); }

                                        if(data.has("fd0")) { r.put("fd0", data.getString("fd0")); }
                                    }

                                    // The two flags are stored with the draft, so the OK branch of
                                    // the draft prompt can restore the same sections.
                                    r.put("dvrFlag", dvrFlag); r.put("bvFlag", bvFlag);
                                    JSONArray cps = new JSONArray();
                                    // The whole of r becomes the account's "draft", and the
                                    // account is written locally.
                                    cp.put("draft", r);
                                    // Nothing is sent to the server for a draft.
                                    cps.put(cp); G.dbh.insertCustomers(cps);

                                    // saveApp4Draft only resets the pager and shows a saved
                                    // message.
                                    saveApp4Draft(type);
                                }
                                return null; }};
                        }});
                    }
                }
            } catch (Exception e) { e.printStackTrace(); } }});

            // Share Button
            gi(R.id.btnshare1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                // Share sends plain text through whatever app accepts ACTION_SEND. Type 1 quotes
                // the churn SR number, date and remarks, type 2 the due amount, and any other type
                // the contact, mobile and appointment where present. A missing key for type 1 or 2
                // throws, and nothing is shared.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                try {
                String s = "Customer: "+data.getString("cn");
                // For example, type 2 with cn "X" and due "500" gives "Customer: X, Collection
                // due: Rs.500 for more than 60 days".
                intent.putExtra(Intent.EXTRA_TEXT, (type == 1) ? s+", Churn SR: "+data.getString("srNo")+" dated "+data.getString("srDt")+". SR Remarks: "+data.getString("srr") :
                        ((type == 2) ? s+", Collection due: Rs."+data.getString("due")+" for more than 60 days" : s+", priority visit "+((data.has("cper"))?" to meet "+data.getString("cper"):"")+((data.has("cmob"))?" (mobile: "+data.getString("cmob"):"")+((data.has("appt"))?", appointment on "+data.getString("appt"):"")));
                intent.setType("text/plain");
                // The chooser is not forced. The activity starts the intent directly.
                startActivity(intent);
                } catch (Exception e) { }
            }});

            // Handed to the parent last, after every listener above is set. An exception earlier
            // in init skips it.
            initCameraCB();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Score card screen. The common sections and buttons are passed to sv with false, a Score Card
     * header is added, and app4GetRank is requested. Each known key in the reply becomes one row.
     */
    public void showRank(){
        sv(R.id.cnhold, false, null);
        sv(R.id.commoncon, false, null);
        sv(R.id.invListCon, false, null);
        sv(R.id.btncon, false, null);
        // Every row goes into its own new container from getCon, appended to vtcon in order.
        ctt(getCon(R.id.vtcon), G.randomStr(10), "Score Card", " ", true, null, null, R.drawable.dghome, null);
         JSONObject jo = new JSONObject();
        try {
            jo.put("fun", "app4GetRank");
            // jo is final in effect and is captured by the email row's listener below, which
            // reuses it.
            new NetworkHandler().execute(jo, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    ((Main) getActivity()).dismissDialog();
                    // The reply first dismisses any open dialog. null and "fail" give dialogs, and
                    // anything else must parse as a JSON object.
                    if (result == null)
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    else if (result.equals("fail"))
                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                    else {
                        try {
                            JSONObject res = new JSONObject(result);
                            // Rows appear only for keys present: n, l, s, score, lscore and nr,
                            // labelled Name, LOB, Segment, My Score, My Last Month Score and My
                            // Rank Pan India.
                            if (res.has("n"))ctt(getCon(R.id.vtcon), "xx","Name", res.getString("n"), true, null, null, R.drawable.dghome, null);
                            if (res.has("l"))ctt(getCon(R.id.vtcon), "xx","LOB", res.getString("l"), true, null, null, R.drawable.dghome, null);
                            if (res.has("s"))ctt(getCon(R.id.vtcon), "xx","Segment", res.getString("s"), true, null, null, R.drawable.dghome, null);
                            if (res.has("score"))ctt(getCon(R.id.vtcon), "xx","My Score", res.getString("score"), true, null, null, R.drawable.dghome, null);
                            if (res.has("lscore"))ctt(getCon(R.id.vtcon), "xx","My Last Month Score", res.getString("lscore"), true, null, null, R.drawable.dghome, null);
                            if (res.has("nr"))ctt(getCon(R.id.vtcon), "xx","My Rank Pan India", res.getString("nr"), true, null, null, R.drawable.dghome, null);

                            // cr maps a region name to a rank and gives one "My Rank In <name>"
                            // row per key. An empty cr object has no names, so names() returns
                            // null and the loop throws. That lands in the catch and shows the
                            // error dialog, even though the other rows are already drawn.
                            if (res.has("cr")) {
                                for (int i = 0; i < res.getJSONObject("cr").names().length(); i++) {
                                    ctt(getCon(R.id.vtcon), "xx","My Rank In "+res.getJSONObject("cr").names().getString(i), res.getJSONObject("cr").getString(res.getJSONObject("cr").names().getString(i)), true, null, null, R.drawable.dghome, null);

                                }
                            }



                            // The email row is added after all the rank rows. Its reply shows a
                            // success message or one of the two error dialogs.
                            ctt(getCon(R.id.vtcon), "xx","Email Score Card", "", true, null, null, R.drawable.alert, null).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // reuses the rank request, switched to the e-mail function
                                        jo.put("fun", "app4EmailRank");
                                        // The email request carries no fields other than the
                                        // function name, as the rank request did.
                                        new NetworkHandler().execute(jo, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                if (result == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (result.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                                                else {
                                                    ((Main) getActivity()).showDialog(R.string.saved, R.string.tsk_complete_success, R.string.close, null);

                                                }
                                            }
                                        });
                                    }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                }
                            });

                        } catch (Exception e) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);

                        }
                    }
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * CRM service requests, for records with "sr". With "create" it builds an SR creation form
     * over the stored accounts. With "view" it asks for a mode and an LSI and lists matching SRs.
     * With neither, it only calls sv for the sections and buttons.
     */
    public void crmSR() {
        // These sections belong to the task screen and are passed to sv with false in both modes.
        sv(R.id.cnhold, false, null);
        sv(R.id.commoncon, false, null);
        sv(R.id.invListCon, false, null);
        sv(R.id.a4btnContop, false, null);
        sv(R.id.btnback1, false, null);
        sv(R.id.btnvisit1, false, null);
        sv(R.id.btnshare1, false, null);
        if (!data.has("create"))
            sv(R.id.btnsave1, false, null);
        try {
            // Create mode keeps the save button, which is relabelled Submit later, and enables the
            // gallery for attachments before the form is built.
            if (data.has("create")) {
                initGalleryCB();
                // The header uses a random key so that it does not match any data field.
                ctt(getCon(R.id.vtcon), G.randomStr(10), "Create SR", " ", true, null, null, R.drawable.dghome, null);
                // Only accounts with "dat", "cn" and "id" are offered. dummy1 holds the account
                // objects and dummy the labels "<cn>-<id>" in the same order. The picker shows the
                // labels, and the callback matches the picked id back against dummy1.
                Iterator<Map.Entry<String, JSONObject>> it = G.dataCustomers.entrySet().iterator();
                JSONObject j;
                JSONArray dummy1 = new JSONArray(), dummy = new JSONArray();
                while (it.hasNext()) {
                    try {
                        j = it.next().getValue();
                        // An account that fails while being read is skipped, and the loop goes on
                        // with the next one.
                        if (j.has("dat") && j.has("cn") && j.has("id")) {
                            dummy1.put(j);
                            dummy.put(j.getString("cn") + "-" + j.getString("id"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final JSONArray finalDummy = dummy1;
                ctt(getCon(R.id.vtcon), "name", "Account Name", " ", true, dummy, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        LinearLayout con;
                        RelativeLayout row;
                        // Fields from the previous pick are cleared from data and their rows
                        // passed to sv with false, because every pick appends a fresh set of rows
                        // below.
                        String[] ids = {"stype", "stype1", "stype2", "cemmo", "cpmo", "cmmo", "lsino"};
                        for (int i = 0; i < ids.length; i++) {
                            if (data.has(ids[i]))
                                data.remove(ids[i]);
                            if (d0.idMap.containsKey(ids[i]))
                                sv(0, false, (RelativeLayout) gi(d0.idMap.get(ids[i]).intValue()).getParent());
                        }
                        // obj ends up as the matched account, or stays empty when nothing matches.
                        JSONObject obj=new JSONObject();
                        // The label is split at its last "-", and the piece after it is compared
                        // with each record's id. For example, "Alpha-17" stores name "Alpha" and
                        // matches id "17". If nothing matches, data gets no "name" and the submit
                        // button below sends nothing.
                        int dash = G.onDialogListCBData.lastIndexOf("-");
                        // A name that contains dashes stays whole, because only the last dash
                        // splits. For example, "North-East Co-17" gives the name "North-East Co"
                        // and the id "17".
                        String[] spl = {G.onDialogListCBData.substring(0, dash), G.onDialogListCBData.substring(dash + 1)};
                        for (int i = 0; i < finalDummy.length(); i++) {
                            if (finalDummy.getJSONObject(i).getString("id").equals(spl[1])) {
                                data.put("name", spl[0]);
                                obj = finalDummy.getJSONObject(i);
                                // All keys of the matched account are copied into data,
                                // overwriting keys with the same name. That is how cemmo, cpmo,
                                // cmmo and lsino prefill the fields below.
                                for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                                    String key = keys.next();
                                    data.put(key, obj.get(key));
                                }
                                // The first account with a matching id wins.
                                break;
                            }
                        }
                        // The new rows go into a fresh container appended to vtcon after the
                        // account picker.
                        con=getCon(R.id.vtcon);
                        // Contact fields start with the account's values when it has them, and
                        // they can be edited.
                        cte(con, "cemmo", "Email Address", data.has("cemmo")?data.getString("cemmo"):"", true,"str3-500",R.drawable.dyuser);
                        cte(con, "cpmo", "Contact Person Name", data.has("cpmo")?data.getString("cpmo"):"", true,"str3-500",R.drawable.dyuser);
                        cte(con, "cmmo", "Mobile Number", data.has("cmmo")?data.getString("cmmo"):"", true,"phone",R.drawable.dyuser);
                        // The LSI number starts empty unless the account carries "lsino", and
                        // Submit requires it.
                        cte(con, "lsino", "LSI Number", data.has("lsino")?data.getString("lsino"):"", true,"str3-500",R.drawable.dyuser);
                        RelativeLayout row1=null;
                        // The Type, Sub Type and Sub Sub Type rows have no options of their own.
                        // Their clicks load the lists from the server through getMaster, passing
                        // the choices made so far.
                        row=ctt(getCon(R.id.vtcon), "stype", "Type", "", true, null, null, R.drawable.dbbolt, null);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getMaster("app4Type", "stype", null, "Type");
                            }
                        });
                        row=ctt(getCon(R.id.vtcon), "stype1", "Sub Type", "", true, null, null, R.drawable.dbbolt, null);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    JSONObject j = new JSONObject();
                                    // Only the type picked so far is sent. getMaster refuses the
                                    // request when it is missing.
                                    if(data.has("stype"))j.put("type", data.getString("stype"));
                                    getMaster("app4SubType", "stype1", j, "Sub Type");
                                }catch (Exception e){};
                            }
                        });
                        row1=ctt(getCon(R.id.vtcon), "stype2", "Sub Sub Type", "", true, null, null, R.drawable.dbbolt, null);
                        cte(getCon(R.id.vtcon), "rm0", "Additional Information", "Tap to edit", true,"str2-200",R.drawable.dyremarks);
                        row1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    JSONObject j = new JSONObject();
                                    if(data.has("stype"))j.put("type", data.getString("stype"));
                                    // Both earlier choices are sent, and getMaster checks that the
                                    // sub type is present.
                                    if(data.has("stype1"))j.put("subType", data.getString("stype1"));
                                    getMaster("app4SubSubType", "stype2", j, "Sub Type");
                                }catch (Exception e){};
                            }
                        });
                        // Attachments replace the photo area. The header now opens the gallery,
                        // and the save button reads Submit.
                        sv(R.id.photocon,false,null);
                        ((TextView) gi(R.id.phototitle1text)).setText("Attachments");
                        ((Button)gi(R.id.btnsave1)).setText("Submit");
                        gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideKeyboard();
                                openGallery("file");
                            }
                        });
                        return null;
                    }
                }, R.drawable.dghome, null);
                gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Submit needs all eight keys in data and returns silently if any is
                            // missing. r is replaced by a new object that holds just those values
                            // and the app4CreateSR function.
                            String[] keys={"name","stype","stype1","stype2","cemmo","cpmo","cmmo","lsino"};
                            r=new JSONObject();
                            for(int i=0;i<keys.length;i++){
                                if(data.has(keys[i]))
                                    r.put(keys[i],data.getString(keys[i]));
                                else return;
                            }
                            // Attachments are not part of this request. The parent sends them
                            // after a successful reply.
                            r.put("fun","app4CreateSR");
                            new NetworkHandler().execute(r, new NetworkCallback() {
                                @Override
                                public void onComplete(String s) {
                                    ((Main) getActivity()).dismissDialog();
                                    Integer btn1 = R.string.close;
                                    // null and "fail" show dialogs and keep the form, so the user
                                    // can submit again.
                                    if (s == null)
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, btn1, null);
                                    else if (s.equals("fail"))
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, btn1, null);
                                    else {
                                        // the attachments picked for the SR are queued for upload
                                        d0.saveFiles();
                                        ((Main) getActivity()).resetPager();
                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, btn1, null);
                                    }
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else if (data.has("view")) {
                // View mode chains three dialogs: the mode list (Multiple or Single SR), an input
                // for the LSI, and, for Single SR, a second input for the SR number. Each step
                // replaces G.onDialogPositiveCB with the handler for the next step before it opens
                // the dialog.
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                // The LSI is the text of the input dialog, read from
                                // G.onDialogPositiveCBData.
                                final String lsi = G.onDialogPositiveCBData;
                                // The LSI must have at least five characters. Shorter input shows
                                // an error and ends the flow.
                                if (lsi == null || lsi.length() < 5) {
                                    ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app4srmsg, R.string.close, null);
                                    return null;
                                }
                                try {
                                    // Index 0 of the mode list, Multiple, sends the LSI with
                                    // multi=1. Any other index asks for an SR number first. The
                                    // index is the one G.onDialogListCBIndex still holds from the
                                    // mode list.
                                    if (G.onDialogListCBIndex == 0) {
                                        JSONObject j = new JSONObject();
                                        j.put("lsi", lsi);
                                        j.put("fun", "app4ViewCRMSR");
                                        // multi is sent as the number 1.
                                        j.put("multi", 1);
                                        new NetworkHandler().execute(j, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String s) {
                                                ((Main) getActivity()).dismissDialog();
                                                Integer btn1 = R.string.close;
                                                if (s == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, btn1, null);
                                                else if (s.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, btn1, null);
                                                else {
                                                    try {
                                                        // Each reply element with a "problem" object gets
                                                        // its own card with sixteen labelled rows, blank
                                                        // where a key is missing. Elements without "problem"
                                                        // are skipped, and a reply that does not parse shows
                                                        // nothing.
                                                        JSONArray json = new JSONArray(s);
                                                        JSONObject j;
                                                        LinearLayout con;
                                                        for (int i = 0; i < json.length(); i++) {
                                                            if (json.getJSONObject(i).has("problem")) {
                                                                j = json.getJSONObject(i).getJSONObject("problem");
                                                                // Each card gets a new container under vtcon, so
                                                                // repeated searches add results below the earlier
                                                                // ones.
                                                                con = getScon(getCon(R.id.vtcon));
                                                                ctt(con, "xx", "Task ID", j.has("taskId") ? j.getString("taskId") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Status", j.has("status") ? j.getString("status") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Type", j.has("type") ? j.getString("type") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Sub Type", j.has("subType") ? j.getString("subType") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Sub Sub Type", j.has("subSubType") ? j.getString("subSubType") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Resolution Date", j.has("resolutionDate") ? j.getString("resolutionDate") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Case Type", j.has("caseType") ? j.getString("caseType") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "SLA", j.has("sla") ? j.getString("sla") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Description", j.has("description") ? j.getString("description") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Comments", j.has("comments") ? j.getString("comments") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Time Raised", j.has("timeRaised") ? j.getString("timeRaised") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Time Changed", j.has("timeChanged") ? j.getString("timeChanged") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Activity Status", j.has("activityStatus") ? j.getString("activityStatus") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Created Date", j.has("createdDate") ? j.getString("createdDate") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Resolution", j.has("resolution") ? j.getString("resolution") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Resolution Time", j.has("resolutionTime") ? j.getString("resolutionTime") : "", true, null, null, R.drawable.dggear1, null);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // The SR number is read from the second input dialog and
                                        // sent together with the LSI.
                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                JSONObject j = new JSONObject();
                                                j.put("lsi", lsi);
                                                j.put("fun", "app4ViewCRMSR");
                                                // The SR number is sent as typed, with no length
                                                // check.
                                                j.put("srNo", G.onDialogPositiveCBData);
                                                new NetworkHandler().execute(j, new NetworkCallback() {
                                                    @Override
                                                    public void onComplete(String s) {
                                                        ((Main) getActivity()).dismissDialog();
                                                        Integer btn1 = R.string.close;
                                                        if (s == null)
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, btn1, null);
                                                        else if (s.equals("fail"))
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, btn1, null);
                                                        else {
                                                            try {
                                                                JSONArray json = new JSONArray(s);
                                                                JSONObject j;
                                                                LinearLayout con;
                                                                for (int i = 0; i < json.length(); i++) {
                                                                    if (json.getJSONObject(i).has("problem")) {
                                                                        j = json.getJSONObject(i).getJSONObject("problem");
                                                                        con = getScon(getCon(R.id.vtcon));
                                                                        ctt(con, "xx", "Task ID", j.has("taskId") ? j.getString("taskId") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Status", j.has("status") ? j.getString("status") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Type", j.has("type") ? j.getString("type") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Sub Type", j.has("subType") ? j.getString("subType") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Sub Sub Type", j.has("subSubType") ? j.getString("subSubType") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Resolution Date", j.has("resolutionDate") ? j.getString("resolutionDate") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Case Type", j.has("caseType") ? j.getString("caseType") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "SLA", j.has("sla") ? j.getString("sla") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Description", j.has("description") ? j.getString("description") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Comments", j.has("comments") ? j.getString("comments") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Time Raised", j.has("timeRaised") ? j.getString("timeRaised") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Time Changed", j.has("timeChanged") ? j.getString("timeChanged") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Activity Status", j.has("activityStatus") ? j.getString("activityStatus") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Created Date", j.has("createdDate") ? j.getString("createdDate") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Resolution", j.has("resolution") ? j.getString("resolution") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Resolution Time", j.has("resolutionTime") ? j.getString("resolutionTime") : "", true, null, null, R.drawable.dggear1, null);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                });
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showInputDialog(R.string.search, R.string.app4srmsg, R.string.ok, R.string.cancel, R.string.a4lsit, null, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        };
                        ((Main) getActivity()).showInputDialog(R.string.search, R.string.app4srmsg, R.string.ok, R.string.cancel, R.string.a4lsit, null, null);
                        return null;
                    }
                };
                // A tap on a mode closes the list and runs G.onDialogListCB, so it goes on the same way.
                G.onDialogListCB = G.onDialogPositiveCB;
                ((Main) getActivity()).showListDialog(R.string.search, R.string.save, R.string.cancel, new JSONArray("[\"Multiple\",\"Single SR\"]").toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays data "draft" into the form. Only keys that already have a row in the parent's id map
     * are applied, so initMOM and the type sections must be built first. Other draft keys are
     * ignored.
     */
    private void loadDraft() {
        if (data.has("draft")) {
            try {
                // names() lists the draft's keys. A draft with no keys returns null here, which
                // throws and leaves draftFlag set.
                for (int i = 0; i < data.getJSONObject("draft").names().length(); i++) {
                    String string = data.getJSONObject("draft").names().getString(i);
                    if (d0.idMap.containsKey(string)) {
                        // The draft value is copied into data first, so the callbacks run below
                        // find it there.
                        data.put(string, data.getJSONObject("draft").get(string));
                        // The view is looked up by the same name through the parent's id map.
                        View view = gi(d0.idMap.get(data.getJSONObject("draft").names().getString(i)));
                        String tag;
                        String label;
                        // EditText is tested before TextView, because an EditText is also a
                        // TextView.
                        if (view instanceof EditText) {
                            // The label is the second "_"-separated part of the view's tag, and
                            // the text is rebuilt as "<label>: <value>" with the label in bold.
                            tag = view.getTag().toString();
                            String[] subparts = tag.split("_");
                            label = "";
                            // split never puts a null in its result, so this test always passes,
                            // and the label comes from the second part.
                            if (subparts[1] != null) {
                                label = subparts[1];
                            }

                            ((EditText) view).setText(Html.fromHtml("<b>" + label + ": </b>" + data.getJSONObject("draft").getString(string)));
                            RelativeLayout parent = (RelativeLayout) view.getParent();
                            // The row's last child is an ImageView. It gets the tick image and the
                            // tag "tick".
                            ImageView img = (ImageView) parent.getChildAt(parent.getChildCount() - 1);
                            img.setImageResource(R.drawable.tick);
                            img.setTag("tick");
                        } else if (view instanceof TextView) {
                            String temp1 = view.getTag().toString();
                            String[] subparts = temp1.split("_");
                            label = "";
                            if (subparts[1] != null) {
                                label = subparts[1];
                            }

                            String option = "";
                            // Multi-select answers are stored as arrays and shown joined with ",
                            // ", for example ["MO","FL"] as "MO, FL". Plain values are shown as
                            // they are.
                            if (data.getJSONObject("draft").get(string) instanceof JSONArray) {
                                JSONArray items = data.getJSONObject("draft").getJSONArray(string);
                                for (int j = 0; j < items.length(); j++) {
                                    option += (option.length() > 0 ? ", " : "") + items.getString(j);
                                }
                            }

                            ((TextView) view).setText(Html.fromHtml("<b>" + label + ": </b>" + (option.length() > 0 ? option : data.getJSONObject("draft").getString(string))));
                            RelativeLayout parent = (RelativeLayout) view.getParent();
                            ImageView img = (ImageView) parent.getChildAt(parent.getChildCount() - 1);
                            img.setImageResource(R.drawable.tick);
                            img.setTag("tick");

                            // Rows with a selection callback have that callback run, so dependent
                            // rows follow the draft. For example, ni0data Yes shows its issue row.
                            if (d0.callables.containsKey(string)) {
                                // Callbacks that read the picked text (vtt) get the draft's.
                                G.onDialogListCBData = data.getString(string);
                                // The callback runs on the current thread. Most of them post their
                                // work to handler.
                                d0.callables.get(string).call();
                            }
                        }
                    }
                }
                // The flag is reset only when every key was applied; any exception leaves it as it
                // was. It is reset through handler, after the selection callbacks posted above
                // have run, so they still keep the draft's answers.
                handler.post(new Runnable() { @Override public void run() { draftFlag = false; } });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves after a location fix. Both outcome callbacks are set before the request, the flag
     * marks the request as pending, and a wait dialog is shown.
     */
    private void getLocation() {
        try {
            G.onLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    // A report that arrives when nothing is pending is ignored, so a late or
                    // repeated report cannot save twice.
                    if (!isWaitingLocation) {
                        return null;
                    }
                    ((Main) getActivity()).dismissDialog();
                    isWaitingLocation = false;

                    // The fix is written into r as numbers, and the task is saved.
                    r.put("lat", G.currentLocation.getLatitude());
                    r.put("lng", G.currentLocation.getLongitude());
                    saveApp4(type);
                    return null;
                }
            };

            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    if (!isWaitingLocation) {
                        return null;
                    }
                    ((Main) getActivity()).dismissDialog();
                    isWaitingLocation = false;

                    // A "GPS" reason opens the GPS settings prompt and does not save. Any other
                    // reason, including a null one, saves without lat and lng.
                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                        ((Main) getActivity()).showGPSSettings(true);
                    } else {
                        saveApp4(type);
                    }
                    return null;
                }
            };

            // The flag is set before the request, so a fix reported at once still counts.
            isWaitingLocation = true;
            ((Main) getActivity()).getLocation();
            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Adds the common fields to r and posts it as saveAppTask. The reply decides the outcome: null
     * keeps r as the account's draft, "conflict" removes the account locally, "fail" and
     * "unavailable" show errors, and anything else counts as saved.
     */
    private void saveApp4(final int type) {
        try {
            // G.app identifies the app to the server. The same request also carries the form type
            // set by the caller.
            r.put("app", G.app);
            r.put("fun", "saveAppTask");
            // A record with "aid" is a task, so its own id is the task id and the local task is
            // disabled. A plain customer record sends its id as "aid" along with a made-up
            // negative task id.
            if (data.has("aid")) {
                r.put("taskId", data.getString("id"));
            } else {
                r.put("aid", data.getLong("id"));
                // Math.random() lies in [0, 1), so the value lies in (-10100, -100]. For example,
                // 0.5 gives -5100.
                r.put("taskId", Math.random() * -10000 - 100);
            }
            // The submission time in df's format.
            r.put("dt", df.format(new Date()));
            if (data.has("aid")) {
                // The local task is disabled before the reply arrives, so it stays disabled even
                // when the send fails.
                G.dbh.disableTask(data.getLong("id"));
            }

            // The user's id goes in "id", replacing any "id" that r held.
            r.put("id", G.user.id);
            // Photos are handed to the parent before the request is sent.
            savePhotos();

            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String output) {
                    ((Main) getActivity()).dismissDialog();
                    if (output == null) {
                        // With no reply, r is kept on the account as its draft, stamped with the
                        // current time in "ddt", written to the local store, and reported through
                        // saveApp4Draft.
                        try {
                            JSONArray dataTmp = new JSONArray();
                            JSONObject acc = G.dataCustomers.get(r.getString("aid"));
                            // ddt is stored as a Date object here, while the other save paths
                            // store it as the text copied from the draft.
                            r.put("ddt", new Date());
                            acc.put("draft", r);
                            dataTmp.put(acc);
                            G.dbh.insertCustomers(dataTmp);
                            saveApp4Draft(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (output.equals("conflict")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4conflict, R.string.close, null);
                        try {
                            // A conflict removes the account from the local store and from
                            // G.dataCustomers, then returns to the pager.
                            JSONObject acc = G.dataCustomers.get(r.getString("aid"));
                            // The aid in r may be a number or text. getString returns its text
                            // either way before parsing.
                            G.dbh.deleteApp4Accounts(Long.parseLong(r.getString("aid")));
                            G.dataCustomers.remove(acc.getString("id"));
                            ((Main) getActivity()).resetPager();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (output.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                    } else if (output.equals("unavailable")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.slotsUnavailable, R.string.close, null);
                    } else {
                        try {
                            ((Main) getActivity()).resetPager();
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Shows the outcome of a draft save: it resets the pager and shows the savedmsg2 message. It
     * sends nothing, and a failure there shows the save error instead.
     */
    private void saveApp4Draft(final int type) {
        try {
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg2, R.string.close, null);
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Asks the server for the customer's accounts (app4GetAccountsList). A non-empty JSON array is
     * handed to buildGSTUI through handler. null, "fail", an empty array or text that does not
     * parse shows a dialog instead.
     */
    private void showGSTCon() {
        try {
            // custId is the record's "id", as for the account rows.
            final JSONObject request = new JSONObject();
            request.put("fun", "app4GetAccountsList");
            request.put("custId", data.getString("id"));

            new NetworkHandler().execute(request, new NetworkCallback() {
                @Override
                public void onComplete(String output) {
                    ((Main) getActivity()).dismissDialog();
                    if (output == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (output.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                    } else {
                        try {
                            // This local array shadows the data field inside the callback.
                            final JSONArray data = new JSONArray(output);
                            // An empty list is treated like an error, since there is no account to
                            // edit.
                            if (data.length() < 1) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                            } else {
                                // The editor is built through handler, because it changes views
                                // from a network callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        buildGSTUI(data);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                        }
                    }
                }
            });

            ((Main) getActivity()).showDialog(R.string.wait, R.string.waittaskmsg, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the common view with a PAN and GST editor, one card per account, and rebuilds
     * gstcon from scratch on each call.
     */
    private void buildGSTUI(final JSONArray data) {
        try {
            gstAccountsArr = data;
            // These views are hidden while the editor is open, and hideGSTcon shows them again.
            int[] toHide = new int[]{
                    R.id.commoncon, R.id.type0, R.id.invListCon, R.id.a4btnContop, R.id.btnvisit1
            };
            for (int i = 0; i < toHide.length; i++) {
                gi(toHide[i]).setVisibility(View.GONE);
            }
            // The main save button is shown because its click saves the PAN/GST data while gstcon
            // is visible.
            gi(R.id.btnsave1).setVisibility(View.VISIBLE);
            LinearLayout con0 = (LinearLayout) gi(R.id.gstcon);
            con0.setVisibility(View.VISIBLE);
            // Clearing first makes a rebuild, such as after "Copy to all accounts", replace the
            // cards instead of adding to them.
            con0.removeAllViews();

            for (int i = 0; i < data.length(); i++) {
                // Each account needs "aid" and "lob" for its heading. "pan" and "gst" are
                // optional.
                JSONObject account = data.getJSONObject(i);

                LinearLayout con, con2;
                RelativeLayout ele;
                EditText panInput;
                ImageView img;
                Button btn;
                TextView txt;

                // ACCOUNT CONTAINER
                con = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
                // Cards are spaced 12 dp apart.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, G.dpToPx(12, getActivity()), 0, 0);
                con.setLayoutParams(layoutParams);

                //ACCOUNT HEADING
                ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_displaytext, null);
                // Child 0 of every card is this heading, tagged "account_<aid>", and savePANGST
                // reads the account id back from the tag. Children 0 to 3 keep this fixed layout,
                // because savePANGST starts reading blocks at index 4.
                ele.setTag("account_" + account.getString("aid"));
                txt = (TextView) ele.getChildAt(0);
                txt.setText(Html.fromHtml("<b>Account ID: " + account.getString("aid") + "</b> (" + account.getString("lob") + ")"));
                img = (ImageView) ele.getChildAt(1);
                img.setImageResource(R.drawable.app4icon);
                con.addView(ele);

                // PAN INPUT
                ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_inputtext, null);
                // Child 1 is the PAN input. Its tag starts as "pan" and becomes "pan" followed by
                // the saved PAN when the account already has one, which lets savePANGST accept an
                // unchanged PAN without re-entry.
                ele.setTag("pan");
                panInput = (EditText) ele.getChildAt(0);
                panInput.setHint("PAN Number");
                // The PAN field's id in data is "pan" followed by the account id, so each card
                // keeps its own value.
                ste(getViewId(), panInput, "pan" + account.getString("aid"), "PAN", "Tap to edit", true, "str10-10");

                if (account.has("pan")) {
                    // this.data is the field. The parameter named data is the account list.
                    this.data.put("pan" + account.getString("aid"), account.getString("pan"));
                    panInput.setText(Html.fromHtml("<b>PAN: </b>" + account.getString("pan")));
                    // The tag now carries the saved PAN, for example "panABCDE1234F".
                    ele.setTag("pan" + account.getString("pan"));
                }
                img = (ImageView) ele.getChildAt(1);
                img.setImageResource(R.drawable.dybill);
                con.addView(ele);

                // PAN INPUT RE-
                ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_inputtext, null);
                // Child 2 is the re-entry field, which a new or changed PAN must match.
                ele.setTag("repan");
                EditText panInputRe = (EditText) ele.getChildAt(0);
                panInputRe.setHint("Re-enter PAN Number");
                // The re-entry field is masked like a password, so the PAN has to be typed again
                // rather than copied by eye.
                panInputRe.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);

                img = (ImageView) ele.getChildAt(1);
                img.setImageResource(R.drawable.dybill);
                con.addView(ele);

                //GST HEADING
                ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_displaytext, null);
                // Child 3 is the GST heading, and the state blocks follow from index 4.
                ele.setTag("gsttitle");
                txt = (TextView) ele.getChildAt(0);
                txt.setText(Html.fromHtml("<b>GST Details:</b>"));
                img = (ImageView) ele.getChildAt(1);
                img.setImageResource(R.drawable.dbcom);
                con.addView(ele);

                //GST INPUTS
                if (account.has("gst")) {
                    JSONArray states = account.getJSONArray("gst");
                    for (int j = 0; j < states.length(); j++) {
                        // Each saved entry is expected to hold "state" and "gstNos", the same
                        // shape savePANGST produces.
                        addGSTBlock(con, states.getJSONObject(j), true);
                    }
                } else {
                    addGSTBlock(con, new JSONObject(), true);
                }

                con0.addView(con);

                // Only the first card gets the copy button, and only when there are at least two
                // accounts. Its tag "ignore" matches neither pattern savePANGST looks for, so it
                // is skipped there.
                if (i == 0 && data.length() > 1) {
                    //ADD BUTTONS
                    LinearLayout btnCon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_btnblock, null);
                    btnCon.setTag("ignore");
                    btn = (Button) btnCon.getChildAt(0);
                    btn.setText("Copy to all accounts");
                    // The second button of the template is hidden, leaving a single copy button.
                    btnCon.getChildAt(1).setVisibility(View.GONE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject request = new JSONObject();
                                // savePANGST in click mode checks only the first card. If that
                                // card is valid, its PAN and state list are left in request
                                // "accounts" and nothing is sent.
                                savePANGST(true, request);
                                // Without "accounts" the first card failed a check, and savePANGST
                                // has already shown the reason.
                                if (!request.has("accounts")) {
                                    return;
                                }

                                // Only one entry exists in click mode, and it is the first card's.
                                JSONObject acc = request.getJSONArray("accounts").getJSONObject(0);
                                JSONArray uiData = new JSONArray();

                                // Every account object gets the first account's PAN and GST list,
                                // and the editor is rebuilt from them. Each PAN row is then tagged
                                // with that PAN and needs no re-entry.
                                for (int k = 0; k < gstAccountsArr.length(); k++) {
                                    JSONObject tmp = gstAccountsArr.getJSONObject(k);
                                    tmp.put("pan", acc.getString("pan"));
                                    tmp.put("gst", acc.getJSONArray("gst"));
                                    uiData.put(tmp);
                                }
                                buildGSTUI(uiData);
                            } catch (Exception e) {

                            }
                        }
                    });
                    con.addView(btnCon);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Undoes the view changes buildGSTUI made. The invoice list comes back only when data has
     * "inv", and the save button is hidden again.
     */
    private void hideGSTcon() {
        gi(R.id.commoncon).setVisibility(View.VISIBLE);
        if (data.has("inv")) {
            gi(R.id.invListCon).setVisibility(View.VISIBLE);
        }
        gi(R.id.gstcon).setVisibility(View.GONE);
        gi(R.id.a4btnContop).setVisibility(View.VISIBLE);
        gi(R.id.btnvisit1).setVisibility(View.VISIBLE);
        // The save button is hidden whatever it showed before the editor opened.
        gi(R.id.btnsave1).setVisibility(View.GONE);
    }

    /**
     * Appends one state block to an account card: a state picker row with a remove icon, a column
     * of GST inputs, and a button row with Add State and Add GST. Tags "state_<n>", "gstNos_<n>"
     * and "bc_<n>" mark the three parts, and savePANGST and the remove icon find block boundaries
     * through them.
     */
    private void addGSTBlock(final LinearLayout con, final JSONObject account, boolean isFirst) {
        try {
            RelativeLayout ele;
            ImageView img;
            TextView txt;

            //STATE INPUT BLOCK
            ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_displaytext, null);
            // n is Math.round of a random value times 10000, so it runs from 0 to 10000.
            ele.setTag("state_" + Math.round(Math.random() * 10000));
            txt = (TextView) ele.getChildAt(0);
            // The state picker uses the "states" list, so the shown text must be one of those
            // names for savePANGST to find its code.
            stt(getViewId(), txt, "gst" + Math.round(Math.random() * 1000000), "State", "Tap to select", true, "states", null);
            // A saved state is written into the label with the same "State: " prefix that
            // savePANGST strips.
            if (account.has("state")) {
                txt.setText(Html.fromHtml("<b>State: </b>" + account.getString("state")));
            }
            img = (ImageView) ele.getChildAt(1);
            img.setImageResource(R.drawable.dylandmark);

            // A 22 dp cross icon is pinned to the right edge, 10 dp in, and vertically centred.
            ImageView icon = new ImageView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(G.dpToPx(22, getActivity()), G.dpToPx(22, getActivity()));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
            icon.setLayoutParams(layoutParams);
            icon.setImageResource(R.drawable.cross);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    // The tapped icon's parent is the state row, and its tag names the block to
                    // remove.
                    RelativeLayout stateView = (RelativeLayout) view.getParent();
                    String tag = stateView.getTag().toString();

                    LinearLayout blocks = (LinearLayout) stateView.getParent();
                    boolean statePassed = false;

                    // Removal starts at the tapped state block and stops before the next child
                    // whose tag begins with "state" or "bc".
                    for (int j = 0; j < blocks.getChildCount(); j++) {
                        // Every child of a card has a tag, so toString does not meet a null here.
                        String tag2 = blocks.getChildAt(j).getTag().toString();
                        if (tag2 != null && tag2.matches("(state|bc).*")) {
                            if (!statePassed) {
                                // Removal begins only at the child whose tag equals the tapped
                                // row's tag.
                                statePassed = tag2.equals(tag);
                            } else {
                                return;
                            }
                        }
                        if (statePassed) {
                            // j is stepped back after each removal, so the child that slides into
                            // place is examined next.
                            blocks.removeViewAt(j--);
                        }
                    }
                }
            });
            // Inserting the cross at index 2 moves the row's original icon to index 3, which is
            // pushed 45 dp from the right to make room.
            ele.addView(icon, 2);
            img = (ImageView) ele.getChildAt(3);
            layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            layoutParams.setMargins(0, 0, G.dpToPx(45, getActivity()), 0);
            img.setLayoutParams(layoutParams);

            con.addView(ele);

            //GSTIN FOR STATE BLOCK
            LinearLayout gstCon = new LinearLayout(getActivity());
            // The GST column's tag starts with "gstNos", which is what savePANGST looks for after
            // a valid state row.
            gstCon.setTag("gstNos" + "_" + Math.round(Math.random() * 10000));
            gstCon.setOrientation(LinearLayout.VERTICAL);
            con.addView(gstCon);

            JSONArray gstNosArr = null;
            if (account.has("gstNos")) {
                gstNosArr = account.getJSONArray("gstNos");
            } else {
                gstNosArr = new JSONArray();
            }
            if (gstNosArr.length() < 1) {
                // One empty entry gives a new block one blank input.
                gstNosArr.put("");
            }

            // The passed object always ends up with a "gstNos" key. The list used for the inputs
            // is a separate array when the key was missing.
            if (!account.has("gstNos")) {
                account.put("gstNos", new JSONArray());
            }

            for (int j = 0; j < gstNosArr.length(); j++) {
                // One input per number, in saved order.
                addGSTInput(gstCon, gstNosArr.getString(j));
            }

            //ADD BUTTON
            LinearLayout btnCon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_btnblock, null);
            // The button row's tag starts with "bc", which also ends a removal run of the cross
            // icon.
            btnCon.setTag("bc" + "_" + Math.round(Math.random() * 10000));
            Button btn = (Button) btnCon.getChildAt(0);
            btn.setText("Add State");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    LinearLayout stateBtnCon = (LinearLayout) view.getParent();
                    LinearLayout parentCon = (LinearLayout) stateBtnCon.getParent();
                    // Add State appends a new block at the end of the card and hides this button,
                    // so only the newest block offers it.
                    addGSTBlock(parentCon, new JSONObject(), false);
                    // Only the button itself is hidden, and Add GST on the same row stays usable.
                    view.setVisibility(View.GONE);
                }
            });

            btn = (Button) btnCon.getChildAt(1);
            btn.setText("Add GST");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideKeyboard();
                        // Add GST finds its own button row among the card's children by tag, then
                        // adds an empty input to the child just before it, which is that block's
                        // GST column.
                        LinearLayout btnCon = (LinearLayout) view.getParent();
                        String tag = btnCon.getTag().toString();
                        LinearLayout parentCon = (LinearLayout) btnCon.getParent();
                        for (int j = 0; j < parentCon.getChildCount(); j++) {
                            if (tag.equals(parentCon.getChildAt(j).getTag().toString())) {
                                // A button row at index 0 has no column before it, so nothing is
                                // added.
                                if (j > 0) {
                                    LinearLayout gstCon = (LinearLayout) parentCon.getChildAt(j - 1);
                                    addGSTInput((LinearLayout) gstCon, "");
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
            con.addView(btnCon);
        } catch (Exception e) {

        }
    }

    /**
     * Collects PAN and GST data from the editor into cpData. With click true it returns the data;
     * otherwise it posts it as app4SavePANGST. Each card with a PAN becomes one entry of
     * "accounts", holding aid, pan and a list of states, each with its distinct GST numbers.
     */
    private void savePANGST(boolean click, JSONObject cpData) {

        try {

            // custId and fun are added first and removed again in click mode.
            cpData.put("custId",data.getString("id"));
            cpData.put("fun", "app4SavePANGST");

            LinearLayout stateLayout, gstNoLayout;
            RelativeLayout gstRow;
            LinearLayout gstcon = (LinearLayout) gi(R.id.gstcon);
            JSONObject pandata, temp = null;
            JSONArray accounts = new JSONArray(), res2 = new JSONArray(), gstNos;
            boolean state, duplicate;
            String gstNo, skey;

            ArrayList<String> states = new ArrayList<>();
            int i,j,k,l;

            // Used only to find the index of a picked state name.
            for (i = 0; i < opts.get("states").length(); i++)
                states.add(opts.get("states").getString(i));

            // Parallel to opts "states": entry k is the code for state k, compared with the first
            // two characters of each GST number.
            JSONArray scodes = new JSONArray("[\"35\",\"37\",\"12\",\"18\",\"10\",\"04\",\"22\",\"26\",\"25\",\"07\",\"30\",\"24\",\"06\",\"02\",\"01\",\"20\",\"29\",\"32\",\"31\",\"23\",\"27\",\"14\",\"17\",\"15\",\"13\",\"21\",\"34\",\"03\",\"08\",\"11\",\"33\",\"36\",\"16\",\"09\",\"05\",\"19\"]");
            String sp = "";
            RelativeLayout es1, es2;
            EditText e1, e2;
            String s1, s2, savedPan;

            for (i = 0; i < gstcon.getChildCount(); i++) {

                // Click mode looks at the first card only.
                if (click && i > 0) break;

                pandata = new JSONObject();
                stateLayout = (LinearLayout)gstcon.getChildAt(i);
                // The account id is the part after "account_" in the heading tag.
                pandata.put("aid", stateLayout.getChildAt(0).getTag().toString().split("_")[1]);

                // Child 1 is the PAN row, whose tag holds any saved PAN.
                savedPan = stateLayout.getChildAt(1).getTag().toString();
                // A tag of just "pan" means no saved PAN. Otherwise removing "pan" gives the saved
                // value, for example "panABCDE1234F" gives ABCDE1234F.
                savedPan = savedPan.equals("pan") ? null : savedPan.replace("pan","");

                es1 = (RelativeLayout)stateLayout.getChildAt(1);
                e1 = (EditText)es1.getChildAt(0);
                // The bold label and the placeholder are stripped and the rest upper-cased, so
                // "PAN: abcde1234f" gives ABCDE1234F.
                s1 = e1.getText().toString().replace("PAN: ","").replace("Tap to edit","").toUpperCase();

                es2 = (RelativeLayout)stateLayout.getChildAt(2);
                e2 = (EditText)es2.getChildAt(0);
                s2 = e2.getText().toString().replace("PAN: ","").replace("Tap to edit","").toUpperCase();

                // A card with no PAN is skipped entirely, including its GST numbers.
                if (s1.length() < 1) continue;

                if (!validatePAN(s1)) {
                    ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.invalidpan, R.string.close, null);
                    // A failed check returns at once, so later cards are not examined and nothing
                    // is sent.
                    d0.scrollToView(stateLayout.getChildAt(i));
                    return;
                }

                // PAN is accepted if it is the saved one or matches the confirmation field
                if ((savedPan != null && savedPan.equals(s1)) || s1.equals(s2)) {
                    // The PAN is stored upper-cased.
                    pandata.put("pan", s1);
                } else {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.panmismatch, R.string.close, null);
                    d0.scrollToView(stateLayout.getChildAt(i));
                    return;
                }

                // res2 collects finished states, temp the state being read and gstNos its numbers.
                // A state is added to res2 only when it has at least one number.
                res2 = new JSONArray();
                temp = new JSONObject();
                gstNos = new JSONArray();
                state = false;

                // From index 4 the children are state rows, GST columns and button rows, in that
                // order. A GST column counts only while the state row before it was valid and new.
                for (j = 4; j < stateLayout.getChildCount(); j++) {
                    skey = stateLayout.getChildAt(j).getTag().toString();
                    if (skey.matches("state.*")) {
                        sp = ((TextView)(((RelativeLayout) stateLayout.getChildAt(j))).getChildAt(0)).getText().toString().replace("State: ", "").replace("Tap to select", "");
                        // Fewer than three characters left means no state was picked. A state
                        // already in res2 is skipped along with its numbers. s1, no longer needed
                        // for the PAN, now holds the state's code. A name outside the states list
                        // gives index -1, the lookup throws, and the save ends in the outer catch
                        // without a message.
                        if (sp.length() > 2) {
                            // The previous state is flushed only if it has numbers, so a state
                            // with no valid numbers is dropped.
                            if (temp.has("state") && gstNos.length() > 0) {
                                temp.put("gstNos", gstNos);
                                res2.put(temp);
                            }
                            temp = new JSONObject();
                            gstNos = new JSONArray();
                            duplicate = false;
                            for (k = 0; k < res2.length(); k++) {
                                // Duplicates are found only among flushed states, so the state
                                // still being read is not compared.
                                if (res2.getJSONObject(k).getString("state").equals(sp)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (!duplicate) {
                                temp.put("state", sp);
                                // The code is taken by the state's position in opts "states".
                                s1 = scodes.getString(states.indexOf(sp));
                                state = true;
                            } else state = false;
                        } else state = false;
                    } else if (state && skey.matches("gstNos.*")) {
                        // The column's children are the GST input rows added by addGSTInput.
                        gstNoLayout = (LinearLayout) stateLayout.getChildAt(j);

                        for (k = 0; k < gstNoLayout.getChildCount(); k++) {
                            gstRow = (RelativeLayout) gstNoLayout.getChildAt(k);
                            e1 = (EditText)gstRow.getChildAt(0);
                            // Each GST text is stripped and upper-cased like the PAN, and empty
                            // inputs are skipped.
                            gstNo = e1.getText().toString().replace("GST No: ","").replace("Tap to edit","").toUpperCase();

                            if (gstNo.length() == 0) continue;

                            // A number must fit the state's code. The first one that fails stops
                            // the whole save with a dialog naming it.
                            if (!validateGST(gstNo, s1)) {
                                ((Main) getActivity()).showDialog(R.string.invalidinput, "This GST number is invalid: " + gstNo, R.string.close, null);
                                d0.scrollToView(gstNoLayout.getChildAt(k));
                                return;
                            }

                            // A number repeated within one state is kept once.
                            duplicate = false;
                            for (l = 0; l < gstNos.length(); l++) {
                                if (gstNos.getString(l).equals(gstNo)) {
                                    duplicate = true;
                                    break;
                                }
                            }

                            // Numbers keep the order they were typed in.
                            if (!duplicate) gstNos.put(gstNo);
                        }

                    }
                }

                // The last state read is flushed here, because the loop flushes a state only when
                // the next valid one starts.
                if (temp.has("state") && gstNos.length() > 0) {
                    temp.put("gstNos", gstNos);
                    res2.put(temp);
                }

                // A card with a PAN but no state holding a valid number stops the save.
                if (res2.length() < 1) {
                    ((Main) getActivity()).showDialog(R.string.missinginput, R.string.missinggst, R.string.close, null);
                    return;
                }

                // The card's entry is added only after all its checks have passed.
                pandata.put("gst", res2);
                accounts.put(pandata);
            }

            // No card had a PAN at all. Click mode uses its own message.
            if (accounts.length() < 1) {
                ((Main) getActivity()).showDialog(R.string.missinginput, click ? R.string.missingpangst1 : R.string.missingpangst, R.string.close, null);
                return;
            }

            // Click mode returns the accounts in cpData, with custId and fun removed, and sends
            // nothing.
            if (click) {
                cpData.remove("custId");
                cpData.remove("fun");
                cpData.put("accounts", accounts);
                return;
            }

            cpData.put("accounts", accounts);
            // appId marks the request as coming from this app's screen.
            cpData.put("appId", "app4");

            // The wait dialog opens after the request is handed over, and the reply dismisses it.
            new NetworkHandler().execute(cpData, new NetworkCallback() {
                @Override
                public void onComplete(String response) {

                    ((Main)getActivity()).dismissDialog();

                    // null and "fail" keep the editor open so the user can try again.
                    if (response == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (response.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    } else {
                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        // After a successful save, Back is clicked through handler, and its
                        // handler closes the editor because gstcon is still visible.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Button backButton1 = (Button) gi(R.id.btnback1);
                                backButton1.callOnClick();
                            }
                        });
                    }
                }
            });

            ((Main)getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);

        } catch (Exception e) {

        }
    }

    /**
     * True when the number has 15 characters, its first two characters equal stateCode, and it
     * begins with 2 digits, 5 letters, 4 digits and 1 letter. The last three characters are not
     * checked. For example, "27ABCDE1234F1Z5" passes for code "27" and fails for "29".
     */
    private boolean validateGST(String gst, String stateCode) {
        try {
            // Shorter input fails the length test before substring runs.
            if (gst.length() == 15 && gst.substring(0,2).equals(stateCode))
                return gst.matches("[0-9]{2,2}[A-Z]{5,5}[0-9]{4,4}[A-Z]{1,1}.*");
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * True only for exactly five capital letters, four digits and one capital letter, such as
     * ABCDE1234F. Callers upper-case the text first.
     */
    private boolean validatePAN(String prn) {
        try {
            return prn.matches("[A-Z]{5,5}[0-9]{4,4}[A-Z]{1,1}");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Appends a new vertical LinearLayout to the view with the given id and returns it. It returns
     * null when that view is missing or is not a LinearLayout.
     */
    private LinearLayout getCon(int id) {
        try {
            // The new container has no layout params, so it takes the parent's defaults.
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)gi(id)).addView(con);
            return con;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Inflates a details card with 8 dp margins on every side, appends it to con and returns it.
     */
    private LinearLayout getScon(LinearLayout con) {
        LinearLayout scon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()),G.dpToPx(8, getActivity()),G.dpToPx(8, getActivity()));
        scon.setLayoutParams(params);
        con.addView(scon);
        return scon;
    }

    /**
     * Builds the collapsible contact section. A header toggles a container that holds one card per
     * LOB in lobs, and each card has person, phone and email inputs watched by onContactEdited.
     */
    private void initContacts() {
        try {
            // The header is added to condata before getCon appends the container, which matches
            // the index-1 layout that hideUnhideListener expects.
            RelativeLayout rl = ctt((LinearLayout)gi(R.id.condata), G.randomStr(10), "Contact Details", " ", true, null, null, R.drawable.dghome, null);
            rl.setOnClickListener(hideUnhideListener);

            LinearLayout con = getCon(R.id.condata);
            LinearLayout scon;

            // c becomes true when any present LOB already has a stored contact person. Then the
            // contact container starts hidden; otherwise sv gets true for the contact button row.
            boolean c = false;

            if (lobs.containsKey("Data")) {
                scon = getScon(con);

                c = data.has("cpdata");

                // The header key is random, so it never matches a contact field.
                ctt(scon, G.randomStr(10), "Data Contact", " ", true, null, null, R.drawable.dguser, null);
                ((EditText)cte(scon, "cpdata", "Contact Person", "Tap to edit", true, "str3-500", R.drawable.dyuser).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cmdata", "Phone", "Tap to edit", true, "phone", R.drawable.dyphone).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cemdata", "Email", "Tap to edit", true, "email", R.drawable.dyemail).getChildAt(0)).addTextChangedListener(onContactEdited);
            }

            if (lobs.containsKey("MO")) {
                scon = getScon(con);

                if (data.has("cpmo")) c = true;

                ctt(scon, G.randomStr(10), "MO Contact", " ", true, null, null, R.drawable.dguser, null);
                ((EditText)cte(scon, "cpmo", "Contact Person", "Tap to edit", true, "str3-500", R.drawable.dyuser).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cmmo", "Phone", "Tap to edit", true, "phone", R.drawable.dyphone).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cemmo", "Email", "Tap to edit", true, "email", R.drawable.dyemail).getChildAt(0)).addTextChangedListener(onContactEdited);
            }

            if (lobs.containsKey("FL")) {
                scon = getScon(con);

                if (data.has("cpfl")) c = true;

                ctt(scon, G.randomStr(10), "FL Contact", " ", true, null, null, R.drawable.dguser, null);
                ((EditText)cte(scon, "cpfl", "Contact Person", "Tap to edit", true, "str3-500", R.drawable.dyuser).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cmfl", "Phone", "Tap to edit", true, "phone", R.drawable.dyphone).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cemfl", "Email", "Tap to edit", true, "email", R.drawable.dyemail).getChildAt(0)).addTextChangedListener(onContactEdited);
            }

            // With stored contacts the cards can still be opened through the header.
            if (c) con.setVisibility(View.GONE);
            else sv(R.id.contactbtns, true, null);

        } catch (Exception e) {

        }
    }

    /**
     * Collapsible demographics section whose container starts hidden. The four fields are optional
     * at save time and are copied to the stored account when filled.
     */
    private void initDemographics() {
        try {
            // Header first, then the container, so the header toggles the container.
            RelativeLayout rl = ctt((LinearLayout)gi(R.id.dmcon), G.randomStr(10), "Demographics", " ", true, null, null, R.drawable.dyboxes, null);
            rl.setOnClickListener(hideUnhideListener);

            LinearLayout con = getCon(R.id.dmcon);
            con.setVisibility(View.GONE);

            cte(con, "dmpr", "Presence", "Tap to edit", true, "str2-100", R.drawable.dylandmark);
            cte(con, "dmnl", "No. of locations", "Tap to edit", true, "num1-10000", R.drawable.dylandmark);
            cte(con, "dmts", "Monthly Telecom Spend (Rs)", "Tap to edit", true, "num0-100000000", R.drawable.dyrupee);
            cte(con, "dmne", "Employee count", "Tap to edit", true, "num1-100000000", R.drawable.dyuser);

        } catch (Exception e) {

        }
    }

    /**
     * Collapsible competition section: a yes/no question whose answer shows or hides the three
     * competitor fields.
     */
    private void initCompetition() {
        try {
            RelativeLayout rl = ctt((LinearLayout)gi(R.id.cpcon), G.randomStr(10), "Competition", " ", true, null, null, R.drawable.dyboxes, null);
            rl.setOnClickListener(hideUnhideListener);

            LinearLayout con = getCon(R.id.cpcon);
            con.setVisibility(View.GONE);

            ctt(con, "cppr", "Competition Presence", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                @Override
                public Object call() throws Exception {
                    try {
                        // cust is read from G.dataCustomers by "aid" or "id".
                        JSONObject cust = G.dataCustomers.get(data.getString(data.has("aid") ? "aid" : "id"));

                        // While a draft loads, the draft's answer is used and cind is set to match
                        // it (Yes gives 0, otherwise 1). Otherwise the picked index decides.
                        if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("cppr")) {
                            data.put("cppr", data.getJSONObject("draft").getString("cppr"));
                            d0.cind = data.getString("cppr").equals("Yes") ? 0 : 1;
                        } else data.put("cppr", d0.cind == 0 ? "Yes" : "No");

                        // The three competitor rows follow the answer: Yes shows them and No hides
                        // them.
                        String[] ids = new String[]{"cp", "cpsv", "cpst"};
                        for (int i = 0; i < ids.length; i++)
                            ((RelativeLayout) gi(d0.idMap.get(ids[i])).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {

                    }
                    return null;
                }
            }, R.drawable.dyquestion, 1);

            RelativeLayout rl2 = cte(con, "cp", "Competitor(s)", "Tap to edit", true, "str3-10000", R.drawable.dybookmark);
            // The initial visibility follows any answer already in data, so a record with cppr Yes
            // opens with the competitor fields shown.
            rl2.setVisibility(data.has("cppr") && data.getString("cppr").equals("Yes") ? View.VISIBLE : View.GONE);

            rl2 = cte(con, "cpsv", "Competitor services", "Tap to edit", true, "str3-10000", R.drawable.dybookmark);
            rl2.setVisibility(data.has("cppr") && data.getString("cppr").equals("Yes") ? View.VISIBLE : View.GONE);

            rl2 = cte(con, "cpst", "Competitor strength", "Tap to edit", true, "str3-10000", R.drawable.dybookmark);
            rl2.setVisibility(data.has("cppr") && data.getString("cppr").equals("Yes") ? View.VISIBLE : View.GONE);

        } catch (Exception e) {

        }
    }

    /**
     * Fetches outstanding amounts by age bucket and, on success, adds a collapsible table to the
     * ageing container. The request is started from a new thread, and the table is built through
     * handler.
     */
    private void initAgeingBins() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject outdata = new JSONObject();
                    outdata.put("fun", "app4getOutstandingBucketsAndroid");
                    // The key is "taskId", but the value is the account id when data has "aid",
                    // and the record's own id otherwise.
                    outdata.put("taskId", data.has("aid") ? data.getString("aid") : data.getString("id"));

                    new NetworkHandler().execute(outdata, new NetworkCallback() {
                        @Override
                        public void onComplete(String response) {

                            try {

                                // null and "fail" add nothing, and "logout" ends the session.
                                if (response != null && !response.equals("fail")) {
                                    if (response.equals("logout")) {
                                        ((Main) getActivity()).logout();
                                        return;
                                    }

                                    // The reply must be a JSON object. Text that does not parse is
                                    // caught and adds nothing.
                                    final JSONObject res = new JSONObject(response);

                                    // The views are built through handler, since the reply may
                                    // arrive on another thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The container is passed to sv with true before the
                                                // rows are added.
                                                sv(R.id.ageingcon, true, null);

                                                LinearLayout agcon = (LinearLayout) gi(R.id.ageingcon);

                                                RelativeLayout rl = ctt(agcon, G.randomStr(10), "Summary of Outstanding Invoices", " ", true, null, null, R.drawable.dbbill, null);
                                                rl.setOnClickListener(hideUnhideListener);

                                                LinearLayout con = getCon(R.id.ageingcon);
                                                con.setVisibility(View.GONE);

                                                // The reply needs objects mo, data and fl, each with
                                                // b1 to b5 and total. Row 0 is the header, and rows
                                                // 1 to 6 pair each heading with its key; for
                                                // example, row 3 shows "30-60" with the three b3
                                                // values. A missing key throws, leaving the rows
                                                // added so far.
                                                String[] cols = new String[]{"x", "b1", "b2", "b3", "b4", "b5", "total"};
                                                String[] headers = new String[]{"x", "Not Due", "0-30", "30-60", "60-90", "90+", "Total"};
                                                LinearLayout row;

                                                // Seven rows: one header and six buckets. The first
                                                // entry of cols and headers is a placeholder for the
                                                // header row.
                                                for (int i = 0; i < 7; i++) {
                                                    row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app12_db_row, null);
                                                    if (i == 0) {
                                                        ((TextView) row.getChildAt(0)).setText("Days");
                                                        ((TextView) row.getChildAt(1)).setText("MO");
                                                        ((TextView) row.getChildAt(2)).setText("Data");
                                                        ((TextView) row.getChildAt(3)).setText("FL");
                                                    } else {
                                                        ((TextView) row.getChildAt(0)).setText(headers[i]);
                                                        ((TextView) row.getChildAt(1)).setText(res.getJSONObject("mo").getString(cols[i]));
                                                        ((TextView) row.getChildAt(2)).setText(res.getJSONObject("data").getString(cols[i]));
                                                        ((TextView) row.getChildAt(3)).setText(res.getJSONObject("fl").getString(cols[i]));
                                                    }
                                                    con.addView(row);
                                                }

                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        }); t.start();
    }

    /**
     * Appends twelve month names to res, starting at index n and walking backwards with
     * wrap-around. For n = 2 it gives Mar, Feb, Jan, Dec, Nov, Oct, Sept, Aug, July, June, May,
     * Apr.
     */
    public void getPreviousMonths(int n) {
        String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
        for (int i = 0; i < 12; i++) {
            // Wraps -1 to 11 (Dec). A start above 11 is mapped to 0 (Jan).
            if (n < 0) n = 11;
            else if (n > 11) n = 0;
            // These names use the spellings in months, which differ from the three-letter lists
            // used by the other month pickers.
            res.put(months[n]);
            n--;
        }
    }

    /**
     * Appends one GST input row to a state's column, prefilled when gst has exactly 15 characters,
     * with a grey cross that removes the row.
     */
    private void addGSTInput(LinearLayout con, String gst) {
        try {
            RelativeLayout cpdt2layout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.template_inputtext,null);
            cpdt2layout.setTag("gst");

            EditText cpdt2Edit = (EditText)cpdt2layout.getChildAt(0);

            // A random field id, "gst" followed by a number from 0 to 100000. A prefilled value is
            // stored in data under it.
            String cpdt2ID = "gst" + Math.round(Math.random() * 100000);

            // The spec string asks the parent for a 15-character field, matching the length
            // validateGST checks.
            ste(getViewId(), cpdt2Edit, cpdt2ID, "GST No","Tap to edit",true,"str15-15");

            // Saved values of any other length are left out, and the row then shows its
            // placeholder.
            if (gst.length() == 15) {
                cpdt2Edit.setText(Html.fromHtml("<b>GST No: </b>" + gst));
                data.put(cpdt2ID, gst);
            }


            ImageView cpdt2IIcon = (ImageView)cpdt2layout.getChildAt(1);
            // The row's own icon at index 1 gets the type image.
            cpdt2IIcon.setImageResource(R.drawable.dytype);

            ImageView cpdt2CLICon = (ImageView)cpdt2layout.getChildAt(2);
            RelativeLayout.LayoutParams cpdt2CLICParams = (RelativeLayout.LayoutParams)cpdt2CLICon.getLayoutParams();
            cpdt2CLICParams.setMargins(0, 0, G.dpToPx(45, getActivity()), 0);
            cpdt2CLICon.setLayoutParams(cpdt2CLICParams);

            ImageView cpdt2CLIcon = new ImageView(getActivity());
            // The cross is 20 dp square, pinned right and centred, 10 dp from the edge.
            RelativeLayout.LayoutParams cpdt2CLParams = new RelativeLayout.LayoutParams(G.dpToPx(20, getActivity()), G.dpToPx(20, getActivity()));
            cpdt2CLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cpdt2CLParams.addRule(RelativeLayout.CENTER_VERTICAL);
            cpdt2CLParams.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);

            cpdt2CLIcon.setLayoutParams(cpdt2CLParams);
            cpdt2CLIcon.setImageResource(R.drawable.crossgrey);

            // The cross removes only its own row. savePANGST reads only rows still present.
            cpdt2CLIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    RelativeLayout pgstl = (RelativeLayout)view.getParent();
                    LinearLayout pgsts = (LinearLayout)pgstl.getParent();
                    pgsts.removeView(pgstl);
                }
            });

            // The cross goes in at index 2, so the view that was there moves to index 3 and gets
            // the same 45 dp right margin.
            cpdt2layout.addView(cpdt2CLIcon, 2);

            ImageView cpdt2SIIcon = (ImageView)cpdt2layout.getChildAt(3);
            RelativeLayout.LayoutParams cpdt2SIParams = (RelativeLayout.LayoutParams)cpdt2SIIcon.getLayoutParams();
            cpdt2SIParams.setMargins(0, 0,  G.dpToPx(45, getActivity()), 0);
            cpdt2SIIcon.setLayoutParams(cpdt2SIParams);

            con.addView(cpdt2layout);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the minutes of the meeting: basic rows for types 0 and 5, the LOB picker, per-LOB
     * question blocks for Data, MO and FL, uptime and billing rows, the business visit block when
     * bvFlag is set, and the closing rows. Rows guarded by an id-map check are created only once,
     * while the per-LOB rows are created on every call.
     */
    private void initMOM() {
        try {

            /*
             * Minutes of the meeting
             */
            LinearLayout momll = (LinearLayout) gi(R.id.mom1);
            // con0br receives the business visit block at the end of this part.
            LinearLayout momll0 = (LinearLayout) gi(R.id.con0br);
            {
                // The minutes header toggles through mom0hold, using the shared header listener.
                stt(R.id.mom0, null, "xx", "Minutes of the meeting", " ", true, null, null);
                gi(R.id.mom0hold).setOnClickListener(hideUnhideListener);

                // Person met, mobile, department and purpose are added only for types 0 and 5.
                // Only type 0 makes momcon visible, and momcon is the container the save path
                // checks.
                if (type == 0 || type == 5) {

                    if (type != 5)
                        gi(R.id.momcon).setVisibility(View.VISIBLE);

                    // Each basic row is created only if the parent's id map has no entry for it
                    // yet.
                    if (d0.idMap.get("pm0") == null)
                        cte(momll, "pm0", "Person met", "Tap to edit", true, "str3-300", R.drawable.dyuser);
                    if (d0.idMap.get("mob0") == null)
                        cte(momll, "mob0", "Mobile", "Tap to edit", true, "phone", R.drawable.dyphone);
                    if (d0.idMap.get("dept0") == null)
                        ctt(momll, "dept0", "Department", "Tap to select",
                                true, new JSONArray("[\"Admin\",\"IT\",\"Finance\",\"HR\",\"Others\"]"),
                                null, R.drawable.dycom, 1);
                    if (d0.idMap.get("purp0") == null)
                        ctt(momll, "purp0", "Purpose of visit", "Tap to select",
                                true, new JSONArray("[\"Beat Plan relationship visit\"," +
                                        "\"Escalation visit\",\"Retention related\"," +
                                        "\"Collection related\",\"Service +\",\"Service related\"]"),
                                null, R.drawable.dyquestion, 3);
                }

                // LOB picker. Its options are opts "slobs0", and each pick toggles one LOB in data
                // "slob".
                ctt(momll, "slob0", "LOBs", "Tap to select",
                        true, opts.get("slobs0"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            // The picked name is read from opts "slobs" by index,
                                            // while the list shown comes from "slobs0". The two
                                            // are the same array until a visit type choice
                                            // replaces "slobs".
                                            String selected = opts.get("slobs").getString(d0.cind);
                                            if (!data.has("slob"))
                                                data.put("slob", new JSONArray());
                                            JSONArray slobs = data.getJSONArray("slob"), nslobs = new JSONArray();
                                            String infop = "";
                                            boolean rdflag = false;
                                            HashMap<String, Boolean> mp = new HashMap<>();
                                            // toggle the selected LOB in the current selection
                                            for (int cm = 0; cm < slobs.length(); cm++) {
                                                if (slobs.getString(cm).equals(selected)) {
                                                    rdflag = true;
                                                    continue;
                                                }

                                                nslobs.put(slobs.getString(cm));
                                                infop += (infop.length() > 0 ? ", " : "") + slobs.getString(cm);
                                                mp.put(slobs.getString(cm), true);
                                            }

                                            // Example: with ["MO","Data"] selected, picking Data
                                            // leaves ["MO"] and picking FL gives ["MO","FL"]. The
                                            // label then reads "LOBs: MO, FL", and the Data, MO
                                            // and FL sections follow the new selection.
                                            if (!rdflag) {
                                                nslobs.put(selected);
                                                infop += (infop.length() > 0 ? ", " : "") + selected;
                                                mp.put(selected, true);
                                            }

                                            // data "slob" is replaced by a new array on every pick
                                            // rather than edited in place.
                                            data.put("slob", nslobs);
                                            ((TextView) gi(d0.idMap.get("slob0")))
                                                    .setText(Html.fromHtml("<b>LOBs: </b>" + infop));
                                            // Each section's flag for sv comes from the new
                                            // selection alone.
                                            sv(R.id.con0data, mp.containsKey("Data"), null);
                                            sv(R.id.con0mo, mp.containsKey("MO"), null);
                                            sv(R.id.con0fl, mp.containsKey("FL"), null);

                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, 3);

                // A record with one LOB that isn't Data gets that LOB selected up front. For
                // example, ["FL"] selects FL and opens only the FL section, with no pick needed.
                if (data.getJSONArray("lobs").length() == 1 && !data.getJSONArray("lobs").toString().contains("Data")) {
                    // data "slob" becomes the same array object as data "lobs".
                    data.put("slob", data.getJSONArray("lobs"));
                    ((TextView) gi(d0.idMap.get("slob0")))
                            .setText(Html.fromHtml("<b>LOBs: </b>" + data.getJSONArray("lobs").getString(0)));
                    HashMap<String, Boolean> mp = new HashMap<>();
                    mp.put(data.getJSONArray("lobs").getString(0), true);
                    sv(R.id.con0data, mp.containsKey("Data"), null);
                    sv(R.id.con0mo, mp.containsKey("MO"), null);
                    sv(R.id.con0fl, mp.containsKey("FL"), null);
                }

                // The MO and FL containers come from the layout, and their headers are added here.
                LinearLayout con0ll = (LinearLayout) gi(R.id.con0mo);
                LinearLayout con0fl = (LinearLayout) gi(R.id.con0fl);

                ctt(con0ll, "xx", "MO", " ", true, null, null, R.drawable.dgboxes, null);
                ctt(con0fl, "xx", "FL", " ", true, null, null, R.drawable.dgboxes, null);

                // Without DVR the per-LOB sections are closed, and the LOB picker row is passed to
                // sv with false.
                if (!dvrFlag) {
                    gi(R.id.con0data).setVisibility(View.GONE);
                    gi(R.id.con0mo).setVisibility(View.GONE);
                    gi(R.id.con0fl).setVisibility(View.GONE);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("slob0")).getParent());
                } else {
                    // A section shows only when its LOB is in the full option list in opts
                    // "slobs" and also in the current selection in data.
                    JSONArray slobs = opts.get("slobs");
                    JSONArray sel = data.has("slob") ? data.getJSONArray("slob") : new JSONArray();
                    HashMap<String, Boolean> mp = new HashMap<>(), smp = new HashMap<>();
                    for (int cm = 0; cm < slobs.length(); cm++)
                        mp.put(slobs.getString(cm), true);
                    for (int cm = 0; cm < sel.length(); cm++)
                        smp.put(sel.getString(cm), true);
                    gi(R.id.con0data).setVisibility(mp.containsKey("Data") && smp.containsKey("Data") ? View.VISIBLE : View.GONE);
                    gi(R.id.con0mo).setVisibility(mp.containsKey("MO") && smp.containsKey("MO") ? View.VISIBLE : View.GONE);
                    gi(R.id.con0fl).setVisibility(mp.containsKey("FL") && smp.containsKey("FL") ? View.VISIBLE : View.GONE);
                    if (d0.idMap.get("slob0") == null)
                        sv(0, true, (RelativeLayout) gi(d0.idMap.get("slob0")).getParent());
                }

                // The business visit container follows bvFlag directly.
                if (!bvFlag)
                    gi(R.id.con0br).setVisibility(View.GONE);
                else gi(R.id.con0br).setVisibility(View.VISIBLE);

                LinearLayout con0ll0 = (LinearLayout) gi(R.id.con0data);
                // Data questions go into a collapsible container under a Data header, while MO and
                // FL questions are added straight to their sections.
                RelativeLayout con0 = ctt(con0ll0, "xx", "Data", " ", true, null, null, R.drawable.dgboxes, null);
                con0.setOnClickListener(hideUnhideListener);
                // The Data container is appended after the header, so the header toggles it.
                LinearLayout scon0 = getCon(R.id.con0data);

                // Data
                ctt(scon0, "ni0data", "Network Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            // Pattern used by every yes/no question below. While
                                            // draftFlag is set and the draft has this key, the
                                            // draft's answer wins and cind is rewritten to match
                                            // it (Yes gives 0, otherwise 1). Otherwise the picked
                                            // index gives the answer. The dependent row then shows
                                            // for Yes and hides for No.
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ni0data")) {
                                                data.put("ni0data", data.getJSONObject("draft").getString("ni0data"));
                                                d0.cind = data.getString("ni0data").equals("Yes") ? 0 : 1;
                                            } else data.put("ni0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("nr0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // Dependent rows start hidden and appear only after a Yes.
                ctt(scon0, "nr0data", "Issue", "Tap to select",
                        true, new JSONArray("[\"Frequent disconnection\",\"Speed issue\"]"),
                        null, R.drawable.dylines, 2).setVisibility(View.GONE);

                // MO
                ctt(con0ll, "ni0mo", "Network Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ni0mo")) {
                                                data.put("ni0mo", data.getJSONObject("draft").getString("ni0mo"));
                                                d0.cind = data.getString("ni0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("ni0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("nr0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "nr0mo", "Issue", "Tap to select",
                        true, new JSONArray("[\"Indoor\",\"Outdoor\",\"Data connectivity\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // FL
                ctt(con0fl, "ni0fl", "Network Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ni0fl")) {
                                                data.put("ni0fl", data.getJSONObject("draft").getString("ni0fl"));
                                                d0.cind = data.getString("ni0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("ni0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("nr0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "nr0fl", "Issue", "Tap to select",
                        true, new JSONArray("[\"Frequent disconnection\",\"Speed issue\"]"),
                        null, R.drawable.dylines, 2).setVisibility(View.GONE);

                //Data
                ctt(scon0, "bdi0data", "Bill Delivery Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdi0data")) {
                                                data.put("bdi0data", data.getJSONObject("draft").getString("bdi0data"));
                                                d0.cind = data.getString("bdi0data").equals("Yes") ? 0 : 1;
                                            } else data.put("bdi0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdim0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // The month list for Bill Delivery Issue is fixed January to December, unlike the
                // Bills Delivered list.
                ctt(scon0, "bdim0data", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // The month list for "Bills Delivered" starts at the current month. Calendar.MONTH
                // counts from 0, so March is 2 and gives Mar, Feb, Jan, Dec and so on.
                Date dt = new Date();
                calendar = Calendar.getInstance();
                int month = calendar.get(Calendar.MONTH);
                Log.v("month", "" + month);
                // Called on every initMOM run, so res grows by twelve names each time.
                getPreviousMonths(month);
                ctt(scon0, "bdl0data", "Bills Delivered", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdl0data")) {
                                                data.put("bdl0data", data.getJSONObject("draft").getString("bdl0data"));
                                                d0.cind = data.getString("bdl0data").equals("Yes") ? 0 : 1;
                                            } else data.put("bdl0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdlm0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // The Data, MO and FL bills-delivered pickers share res as their options.
                ctt(scon0, "bdlm0data", "Month", "Tap to select",
                        true, res, null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // MO
                ctt(con0ll, "bdi0mo", "Bill Delivery Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdi0mo")) {
                                                data.put("bdi0mo", data.getJSONObject("draft").getString("bdi0mo"));
                                                d0.cind = data.getString("bdi0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("bdi0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdim0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "bdim0mo", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(con0ll, "bdl0mo", "Bills Delivered", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdl0mo")) {
                                                data.put("bdl0mo", data.getJSONObject("draft").getString("bdl0mo"));
                                                d0.cind = data.getString("bdl0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("bdl0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdlm0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "bdlm0mo", "Month", "Tap to select",
                        true, res, null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // FL
                ctt(con0fl, "bdi0fl", "Bill Delivery Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdi0fl")) {
                                                data.put("bdi0fl", data.getJSONObject("draft").getString("bdi0fl"));
                                                d0.cind = data.getString("bdi0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("bdi0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdim0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "bdim0fl", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(con0fl, "bdl0fl", "Bills Delivered", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdl0fl")) {
                                                data.put("bdl0fl", data.getJSONObject("draft").getString("bdl0fl"));
                                                d0.cind = data.getString("bdl0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("bdl0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdlm0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "bdlm0fl", "Month", "Tap to select",
                        true, res, null, R.drawable.dylines, 3).setVisibility(View.GONE);

                //Data
                ctt(scon0, "bds0data", "Bill Discrepancy", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            // A bill discrepancy of Yes opens both the month and
                                            // the issue rows, and the save path requires both.
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bds0data")) {
                                                data.put("bds0data", data.getJSONObject("draft").getString("bds0data"));
                                                d0.cind = data.getString("bds0data").equals("Yes") ? 0 : 1;
                                            } else data.put("bds0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdsm0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("bdsr0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // The discrepancy month uses the fixed January to December list.
                ctt(scon0, "bdsm0data", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // Discrepancy issue types are the same for Data, MO and FL.
                ctt(scon0, "bdsr0data", "Issue", "Tap to select",
                        true, new JSONArray("[\"Usage\",\"IR\",\"Rental\",\"Plan related issue\"," +
                                "\"Roaming\",\"Smartbyte\",\"Data\",\"Others\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // MO
                ctt(con0ll, "bds0mo", "Bill Discrepancy", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bds0mo")) {
                                                data.put("bds0mo", data.getJSONObject("draft").getString("bds0mo"));
                                                d0.cind = data.getString("bds0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("bds0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdsm0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("bdsr0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "bdsm0mo", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(con0ll, "bdsr0mo", "Issue", "Tap to select",
                        true, new JSONArray("[\"Usage\",\"IR\",\"Rental\",\"Plan related issue\"," +
                                "\"Roaming\",\"Smartbyte\",\"Data\",\"Others\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // FL
                ctt(con0fl, "bds0fl", "Bill Discrepancy", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bds0fl")) {
                                                data.put("bds0fl", data.getJSONObject("draft").getString("bds0fl"));
                                                d0.cind = data.getString("bds0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("bds0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdsm0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("bdsr0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "bdsm0fl", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(con0fl, "bdsr0fl", "Issue", "Tap to select",
                        true, new JSONArray("[\"Usage\",\"IR\",\"Rental\",\"Plan related issue\"," +
                                "\"Roaming\",\"Smartbyte\",\"Data\",\"Others\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                //Data
                ctt(scon0, "ptp0data", "PTP", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ptp0data")) {
                                                data.put("ptp0data", data.getJSONObject("draft").getString("ptp0data"));
                                                d0.cind = data.getString("ptp0data").equals("Yes") ? 0 : 1;
                                            } else data.put("ptp0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ptpa0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("ptpdt0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // The promise amount is a numeric field despite its "Tap to select" placeholder.
                cte(scon0, "ptpa0data", "Amount", "Tap to select",
                        true, "num1-10000000", R.drawable.dylines).setVisibility(View.GONE);

                // Promise-to-pay date: a row without options whose click opens the date picker.
                RelativeLayout cdtr0 = ctt(scon0, "ptpdt0data", "Date", "Tap to select",
                        true, null, null, R.drawable.dylines, 0);
                // Hidden until the PTP answer is Yes.
                cdtr0.setVisibility(View.GONE);
                cdtr0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        // Each date row stores its own callback just before opening the picker, so
                        // the picker's result always goes to the row that was tapped last.
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Same window as the follow-up dates: from one minute to 31 days
                                // ahead, that is 60,000 to 2,678,400,000 ms from now.
                                if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    return null;
                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                    return null;
                                }

                                // The stored value uses the field df, with seconds, because the
                                // local df declared on the next line is not yet in scope. The
                                // label then uses the local pattern without seconds.
                                data.put("ptpdt0data", df.format(d0.calendar.getTime()));
                                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) gi(d0.idMap.get("ptpdt0data")))
                                        .setText(Html.fromHtml("<b>Date: </b>" + df.format(d0.calendar.getTime())));
                                return null;
                            }
                        };
                        // The picker opens after the callback is set.
                        showDatePicker();
                    }
                });

                // MO
                ctt(con0ll, "ptp0mo", "PTP", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ptp0mo")) {
                                                data.put("ptp0mo", data.getJSONObject("draft").getString("ptp0mo"));
                                                d0.cind = data.getString("ptp0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("ptp0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ptpa0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("ptpdt0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                cte(con0ll, "ptpa0mo", "Amount", "Tap to select",
                        true, "num1-10000000", R.drawable.dylines).setVisibility(View.GONE);

                RelativeLayout cdtr1 = ctt(con0ll, "ptpdt0mo", "Date", "Tap to select",
                        true, null, null, R.drawable.dylines, 0);
                cdtr1.setVisibility(View.GONE);
                cdtr1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    return null;
                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                    return null;
                                }

                                data.put("ptpdt0mo", df.format(d0.calendar.getTime()));
                                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) gi(d0.idMap.get("ptpdt0mo")))
                                        .setText(Html.fromHtml("<b>Date: </b>" + df.format(d0.calendar.getTime())));
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });

                // FL
                ctt(con0fl, "ptp0fl", "PTP", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ptp0fl")) {
                                                data.put("ptp0fl", data.getJSONObject("draft").getString("ptp0fl"));
                                                d0.cind = data.getString("ptp0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("ptp0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ptpa0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("ptpdt0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                cte(con0fl, "ptpa0fl", "Amount", "Tap to select",
                        true, "num1-10000000", R.drawable.dylines).setVisibility(View.GONE);

                RelativeLayout cdtr2 = ctt(con0fl, "ptpdt0fl", "Date", "Tap to select",
                        true, null, null, R.drawable.dylines, 0);
                cdtr2.setVisibility(View.GONE);
                cdtr2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    return null;
                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                    return null;
                                }

                                data.put("ptpdt0fl", df.format(d0.calendar.getTime()));
                                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) gi(d0.idMap.get("ptpdt0fl")))
                                        .setText(Html.fromHtml("<b>Date: </b>" + df.format(d0.calendar.getTime())));
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });

                // Uptime
                LinearLayout con1 = getCon(R.id.con0data);
                // The uptime and billing frequency blocks get their own containers with fresh ids
                // inside con0data. Each is a header plus a hidden card that the header toggles.
                con1.setId(getViewId());
                ctt(con1, "xx", "Uptime Submission", "", true, null, null,
                        R.drawable.dyquestion, null).setOnClickListener(hideUnhideListener);
                LinearLayout scon = getScon(con1);
                // Hidden at first. The header listener opens it.
                scon.setVisibility(View.GONE);
                ctt(scon, "xx", "Uptime Acceptance", "", true, null, null,
                        R.drawable.dbbolt, null);
                // The save path checks auto alert, period and date only when data has "uscem".
                cte(scon, "uscem", "Customer Email", "Tap to edit",
                        true, "str2-200", R.drawable.dyremarks);
                ctt(scon, "uspot", "Period of Uptime", "Tap to select",
                        true, new JSONArray("[\"Quarterly\",\"Monthly\"]"), null, R.drawable.dyquestion, null);
                // The acceptance date row has no options, and its click opens the date picker.
                ctt(scon, "usdoa", "Date of Acceptance", "Tap to select",
                        true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    return null;
                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                    return null;
                                }

                                // The acceptance date follows the same one-minute to 31-day
                                // window.
                                data.put("usdoa", df.format(d0.calendar.getTime()));
                                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) gi(d0.idMap.get("usdoa")))
                                        .setText(Html.fromHtml("<b>Date of Acceptance: </b>" + df.format(d0.calendar.getTime())));
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });
                ctt(scon, "usaa", "Auto Alert to Customer", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, null);

                // Billing frequency exists only for DVR visits, and the save path reads it only
                // when its row exists.
                if (dvrFlag) {
                    //Billing Frequency
                    LinearLayout con2 = getCon(R.id.con0data);
                    con2.setId(getViewId());
                    ctt(con2, "xx", "Billing Frequency", "", true, null, null,
                            R.drawable.dyquestion, null).setOnClickListener(hideUnhideListener);
                    LinearLayout scon1 = getScon(con2);
                    scon1.setVisibility(View.GONE);
                    // The billing frequency answer is optional and has no callback.
                    ctt(scon1, "dbf", "Quarterly/Monthly", "Tap to select",
                            true, new JSONArray("[\"Quarterly\",\"Monthly\"]"), null, R.drawable.dyquestion, null);
                }

                //Data
                ctt(scon0, "ct0data", "Churn Threat", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ct0data")) {
                                                data.put("ct0data", data.getJSONObject("draft").getString("ct0data"));
                                                d0.cind = data.getString("ct0data").equals("Yes") ? 0 : 1;
                                            } else data.put("ct0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ctr0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // The churn issue list for Data differs from the MO and FL lists.
                ctt(scon0, "ctr0data", "Issue", "Tap to select",
                        true, new JSONArray("[\"Pricing Issue\",\"Technical Issue\",\"Service Issue\","
                                + "\"Billing issues\",\"Project/ Business going to be closed\"," +
                                "\"Financial Problem\",\"Taking new Airtel link\",\"Planning to move to broadband\",\"Others\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // MO
                ctt(con0ll, "ct0mo", "Churn Threat", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ct0mo")) {
                                                data.put("ct0mo", data.getJSONObject("draft").getString("ct0mo"));
                                                d0.cind = data.getString("ct0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("ct0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ctr0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "ctr0mo", "Issue", "Tap to select",
                        true, new JSONArray("[\"Account Updation\",\"Bill not received\","
                                + "\"Bill related\",\"Network related\",\"New Requirement / Service +\"," +
                                "\"Payment related\",\"Others\"]"), null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // FL
                ctt(con0fl, "ct0fl", "Churn Threat", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ct0fl")) {
                                                data.put("ct0fl", data.getJSONObject("draft").getString("ct0fl"));
                                                d0.cind = data.getString("ct0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("ct0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ctr0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "ctr0fl", "Issue", "Tap to select",
                        true, new JSONArray("[\"Account Updation\",\"Bill not received\","
                                + "\"Bill related\",\"Network related\",\"New Requirement / Service +\"," +
                                "\"Payment related\",\"Others\"]"), null, R.drawable.dylines, 3).setVisibility(View.GONE);

                //Data
                ctt(scon0, "sat0data", "Customer Satisfaction", "Tap to select",
                        true, new JSONArray("[\"High\",\"Average\",\"Low\"]"), null, R.drawable.dyquestion, 1);

                // MO
                ctt(con0ll, "sat0mo", "Customer Satisfaction", "Tap to select",
                        true, new JSONArray("[\"High\",\"Average\",\"Low\"]"), null, R.drawable.dyquestion, 1);

                // FL
                ctt(con0fl, "sat0fl", "Customer Satisfaction", "Tap to select",
                        true, new JSONArray("[\"High\",\"Average\",\"Low\"]"), null, R.drawable.dyquestion, 1);

                // The business visit block goes into con0br, whose visibility was set from bvFlag
                // above.
                if (bvFlag) showBV(momll0);
            }

            LinearLayout momll2 = (LinearLayout) gi(R.id.mom2);
            {
                // The closing rows are created once, and a later initMOM call keeps the existing
                // ones.
                if (d0.idMap.get("nr0") == null)
                    ctt(momll2, "nr0", "New Requirement", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        // New requirement Yes shows the LOB list for it, and
                                        // getMOM names those LOBs.
                                        if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("nr0")) {
                                            data.put("nr0", data.getJSONObject("draft").getString("nr0"));
                                            d0.cind = data.getString("nr0").equals("Yes") ? 0 : 1;
                                        } else data.put("nr0", d0.cind == 0 ? "Yes" : "No");
                                        ((RelativeLayout) gi(d0.idMap.get("nrlob0")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            return null;
                        }
                    }, R.drawable.dybolt, 1);
                // The LOB list is hidden until the answer is Yes.
                if (d0.idMap.get("nrlob0") == null)
                    ctt(momll2, "nrlob0", "LOBs", "Tap to select", true, new JSONArray("[\"MO\",\"Data\",\"FL\"]"), null, R.drawable.dybolt, 3).setVisibility(View.GONE);
                // Supervisor visit is a plain yes/no question, required where it exists.
                if (d0.idMap.get("sup0") == null)
                    ctt(momll2, "sup0", "Supervisor visit required", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);

                // The follow-up date exists only for type 0.
                if (type == 0 && d0.idMap.get("fd0") == null) {
                    ctt(momll2, "fd0", "Follow up", "Tap to select", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                        return null;
                                    }

                                    // As with the other date rows, the stored value uses the field
                                    // df with seconds, and the label uses the local pattern.
                                    data.put("fd0", df.format(d0.calendar.getTime()));
                                    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(d0.idMap.get("fd0"))).setText(Html.fromHtml("<b>Follow up: </b>" + df.format(d0.calendar.getTime())));
                                    return null;
                                }
                            };
                            showDatePicker();
                        }
                    });
                }

                // Remarks are added for every type except 1 and 2, whose forms have their own
                // remarks.
                if (type != 1 && type != 2 && d0.idMap.get("rm0") == null)
                    cte(momll2, "rm0", "Remarks", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
            }

            LinearLayout vt0rm = (LinearLayout) gi(R.id.vtcon);
            // Other participants are free text. getMOM leaves out answers such as "none".
            if (d0.idMap.get("nonrm") == null)
                cte(vt0rm, "nonrm", "Other participants", "Tap to enter", true, "str2-3000", R.drawable.dyuser);
            // Cloud billing is offered only when data has "cbill". A stored No makes it a yes/no
            // question, and any other value gives a fixed row.
            if (data.has("cbill"))
                if (data.getString("cbill").equals("No")) {
                    ctt(vt0rm, "cbill", "Interested in Cloud Billing", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                } else {
                    ctt(vt0rm, "cbill", "Interested in Cloud Billing", "", true, null, null, R.drawable.dytype, 1);
                }

            if (d0.idMap.get("vtt") == null) {
                // The visit type callback stores the picked text itself. "Physical Interaction"
                // makes the save path need a location.
                ctt(vt0rm, "vtt", "Visit Type", "Tap to select",
                        true, new JSONArray("[\"Physical Interaction\",\"On Call Interaction\"]"),
                        new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // The value comes from G.onDialogListCBData, which loadDraft sets
                                // before replaying this callback.
                                data.put("vtt", G.onDialogListCBData);
                                return null;
                            }
                        }, R.drawable.dytype, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the business visit block into cc. Picks in the two team lists rebuild the whole block
     * by clearing cc and calling showBV again, so the rows always match the current selections in
     * data.
     */
    private void showBV(final LinearLayout cc) {
        try {
            ctt(cc,
                    "xx",
                    "Business Visit",
                    " ",
                    true,
                    null, null, R.drawable.dgboxes, null);


            // The customer team list allows several picks, toggled one at a time.
            ctt(cc,
                    "pct",
                    "Participant Customer Team",
                    "",
                    true, new JSONArray("[\"CIO\",\"CTO\",\"Network Head\",\"Other's\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {

                            // toggles the picked entry in the stored selection
                            JSONArray tmp = new JSONArray();
                            JSONArray pctT = new JSONArray();
                            if (data.has("pct")) {
                                pctT = data.getJSONArray("pct");
                            }
                            // Example: with ["CIO"] stored, picking CTO gives ["CIO","CTO"] and
                            // picking CIO again gives ["CTO"]. An empty result removes the key, so
                            // the contact rows below disappear on the rebuild.
                            String s = G.onDialogListCBData;
                            if (s == null) {
                                return null;
                            }
                            for (int i = 0; i < pctT.length(); i++) {
                                if (pctT.getString(i).equals(s)) {
                                    s = null;
                                } else {
                                    tmp.put(pctT.getString(i));
                                }
                            }
                            if (s != null) {
                                tmp.put(s);
                            }

                            data.put("pct", tmp);
                            if (tmp.length() == 0) {
                                data.remove("pct");
                            }


                            cc.removeAllViews();
                            showBV(cc);
                            return null;
                        }
                    }, R.drawable.dytype, 4);

            LinearLayout pcts = getScon(cc);
            // Contact person, phone and email for the customer team appear only while at least one
            // member is picked, and the save path then requires them.
            if (this.data.has("pct")) {
                JSONArray a = this.data.getJSONArray("pct");
                String s = "";
                for (int i = 0; i < a.length(); i++) {
                    s += (s.length() > 0 ? ", " : "") + a.getString(i);
                }
                TextView tv3 = (TextView) gi(d0.idMap.get("pct"));
                tv3.setText(Html.fromHtml("<b>Participant Customer Team: </b>" + s));

                // The details header uses a random key so that it is never read as an answer.
                ctt(pcts,
                        G.randomStr(10),
                        "Participant Customer Team Details",
                        " ",
                        true,
                        null, null, R.drawable.dguser, null);
                cte(pcts,
                        "pctp",
                        "Contact Person",
                        "Tap to edit",
                        true,
                        "str3-500", R.drawable.dyuser);
                cte(pcts,
                        "pctm",
                        "Phone",
                        "Tap to edit",
                        true,
                        "str3-1000", R.drawable.dyphone);
                cte(pcts,
                        "pctem",
                        "Email",
                        "Tap to edit",
                        true,
                        "str3-2000", R.drawable.dyemail);
            }
            pcts.setVisibility(View.VISIBLE);


            // The own-team list works the same way as the customer team list, with its own contact
            // rows.
            ctt(cc,
                    "pat",
                    "Participant Contoso Team",
                    "",
                    true, new JSONArray("[\"CE Head\",\"Vertical Head\",\"SAM TL\",\"SAM\",\"KAM TL\",\"KAM\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {

                            // toggles the picked entry in the stored selection
                            JSONArray tmp = new JSONArray();
                            JSONArray pctT = new JSONArray();
                            if (data.has("pat")) {
                                pctT = data.getJSONArray("pat");
                            }
                            String s = G.onDialogListCBData;
                            if (s == null) {
                                return null;
                            }
                            for (int i = 0; i < pctT.length(); i++) {
                                if (pctT.getString(i).equals(s)) {
                                    s = null;
                                } else {
                                    tmp.put(pctT.getString(i));
                                }
                            }
                            if (s != null) {
                                tmp.put(s);
                            }

                            data.put("pat", tmp);
                            if (tmp.length() == 0) {
                                data.remove("pat");
                            }


                            cc.removeAllViews();
                            showBV(cc);
                            return null;
                        }
                    }, R.drawable.dytype, 6);

            // The own-team card is rebuilt empty when nothing is picked.
            LinearLayout pats = getScon(cc);
            if (this.data.has("pat")) {
                JSONArray a = this.data.getJSONArray("pat");
                String s = "";
                for (int i = 0; i < a.length(); i++) {
                    s += (s.length() > 0 ? ", " : "") + a.getString(i);
                }
                TextView tv3 = (TextView) gi(d0.idMap.get("pat"));
                tv3.setText(Html.fromHtml("<b>Participant Contoso Team: </b>" + s));

                ctt(pats,
                        G.randomStr(10),
                        "Participant Contoso Team Details",
                        " ",
                        true,
                        null, null, R.drawable.dguser, null);
                cte(pats,
                        "patp",
                        "Contact Person",
                        "Tap to edit",
                        true,
                        "str3-500", R.drawable.dyuser);
                cte(pats,
                        "patm",
                        "Phone",
                        "Tap to edit",
                        true,
                        "str3-1000", R.drawable.dyphone);
                cte(pats,
                        "patem",
                        "Email",
                        "Tap to edit",
                        true,
                        "str3-2000", R.drawable.dyemail);
            }
            pats.setVisibility(View.VISIBLE);


            // The issue container is new on each rebuild, and the issue picker fills it.
            final LinearLayout issueRoot = getScon(cc);

            // The rebuild creates a new issue container, so the id-map entry used as a marker
            // below is dropped first. Otherwise the issue rows would not be added into the new
            // container.
            if (d0.idMap.get("lsd0br") != null) {
                d0.idMap.remove("lsd0br");
            }
            // Picking an issue group adds the issue rows once per container and resets the sub
            // issue and description labels.
            ctt(issueRoot,
                    "is0br",
                    "Issue",
                    "Tap to select",
                    true, new JSONArray("[\"Service Issue\",\"Administrative Issues\",\"Others\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Indexes 0, 1 and 2 give the three issue groups, whose
                                        // names are also the opts keys for their sub-issue lists.
                                        data.put("is0br", d0.cind == 0 ? "Service Issue" :
                                                d0.cind == 1 ? "Administrative Issues" : "Others");
                                        // the issue rows are only added once
                                        if (d0.idMap.get("lsd0br") == null) {
                                            // Sub issue has no options of its own. Its click
                                            // handler below shows the list for the picked group.
                                            ctt(issueRoot,
                                                    "subis0br",
                                                    "Sub Issue",
                                                    "Tap to select",
                                                    true, null, null, R.drawable.dyquestion, null);
                                            cte(issueRoot,
                                                    "lsd0br",
                                                    "LSI/Issue Description",
                                                    "",
                                                    true,
                                                    "str3-1000", R.drawable.dytype);
                                            cte(issueRoot,
                                                    "ap0br",
                                                    "Action Plan",
                                                    "",
                                                    true,
                                                    "str3-500", R.drawable.dytype);
                                            ctt(issueRoot,
                                                    "ao0br",
                                                    "Action Owner",
                                                    "Tap to select",
                                                    true, new JSONArray("[\"NSG\",\"NOC\",\"GSMC\",\"KAM\",\"PM\",\"Others\"]"), null,
                                                    R.drawable.dylines, 1);
                                            cte(issueRoot,
                                                    "rm0br",
                                                    "Remarks",
                                                    "",
                                                    true,
                                                    "str3-1000", R.drawable.dytype);
                                            ctt(issueRoot,
                                                    "ist0br",
                                                    "Issue Status",
                                                    "Tap to select",
                                                    true, new JSONArray("[\"Closed\",\"Open\"]"), null,
                                                    R.drawable.dylines, 1);
                                            // The target date row has no options. Its click opens
                                            // the date picker.
                                            RelativeLayout dateRow = ctt(issueRoot,
                                                    "brdt",
                                                    "Target Date",
                                                    "",
                                                    true,
                                                    null,
                                                    null,
                                                    R.drawable.dylines, 0);
                                            dateRow.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    hideKeyboard();

                                                    G.selDateCB = new Callable() {
                                                        @Override
                                                        public Object call() throws Exception {
                                                            // the target date must lie between one minute and 31 days ahead
                                                            if (d0.calendar.getTime().getTime() < new Date().getTime() + (1000 * 60 * 1)) {
                                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                return null;
                                                            } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 31 * (1000l * 60 * 60 * 24)) {
                                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                                                return null;
                                                            }
                                                            // The stored target date uses the field df, and the
                                                            // label uses fm without seconds.
                                                            data.put("brdt", df.format(d0.calendar.getTime()));
                                                            SimpleDateFormat fm = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);

                                                            TextView tv3 = (TextView) gi(d0.idMap.get("brdt"));
                                                            tv3.setText(Html.fromHtml("<b>Target Date: </b>" + fm.format(d0.calendar.getTime())));
                                                            return null;
                                                        }
                                                    };

                                                    showDatePicker();


                                                }
                                            });

                                        }
                                        // Each issue pick clears the sub issue and description
                                        // labels, since the sub-issue list changes with the group.
                                        TextView tv5 = (TextView) gi(d0.idMap.get("subis0br"));
                                        tv5.setText(Html.fromHtml("<b>Sub Issue: </b>"));
                                        TextView tv4 = (TextView) gi(d0.idMap.get("lsd0br"));
                                        tv4.setText(Html.fromHtml("<b>LSI/Issue Description: </b>"));
                                        // The sub issue list is chosen from d0.cind as it stands
                                        // when the row is tapped. The pick is stored in data and
                                        // its hint from issuePh is shown; for example, Packet Drop
                                        // shows "Packet Drop observed (ckt id / location)".
                                        gi(d0.idMap.get("subis0br")).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    G.onDialogListCB = new Callable<JSONObject>() {
                                                        @Override
                                                        public JSONObject call() throws Exception {

                                                            try {
                                                                String s = G.onDialogListCBData;
                                                                if (s == null) return null;
                                                                TextView tv5 = (TextView) gi(d0.idMap.get("subis0br"));
                                                                tv5.setText(Html.fromHtml("<b>Sub Issue: </b>" + s));
                                                                data.put("subis0br", s);

                                                                TextView tv4 = (TextView) gi(d0.idMap.get("lsd0br"));
                                                                // The hint is written into the description label
                                                                // only. The description value is whatever the user
                                                                // types.
                                                                tv4.setText(Html.fromHtml("<b>LSI/Issue Description: </b>" + issuePh.get(data.get("subis0br"))));
                                                            } catch (Exception e) {
                                                            }

                                                            return null;
                                                        }
                                                    };
                                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.cancel, null,

                                                            (d0.cind == 0 ? opts.get("Service Issue") :
                                                                    d0.cind == 1 ? opts.get("Administrative Issues") : opts.get("Others")).toString(),
                                                            null);


                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            });

                            return null;
                        }
                    }, R.drawable.dyquestion, null);


            // The feedback rating stays hidden until a feedback area is picked.
            LinearLayout fdbCont = getScon(cc);
            ctt(fdbCont,
                    "fdb",
                    "Feedback",
                    "",
                    true, new JSONArray("[\"Service Assurance\",\"Service delivery\",\"Billing and collection\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("fdb", G.onDialogListCBData);
                            // Picking a feedback area shows the rating row through sv.
                            sv(0, true, (RelativeLayout) gi(d0.idMap.get("fdbr")).getParent());
                            return null;
                        }
                    }, R.drawable.dytype, 1);

            ctt(fdbCont,
                    "fdbr",
                    "Feedback rating",
                    "",
                    true, new JSONArray("[\"1\",\"2\",\"3\",\"4\",\"5\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("fdbr", G.onDialogListCBData);
                            return null;
                        }
                    }, R.drawable.dytype, 1);
            // The rating row starts hidden through sv on every build of the block.
            sv(0, false, (RelativeLayout) gi(d0.idMap.get("fdbr")).getParent());

        } catch (Exception ex) {
        }

    }

    /**
     * Builds the HTML summary that is shown for review and sent as "mom", reading the answers in
     * r. It numbers each non-empty section and always ends with the new requirement line.
     */
    private String getMOM() {
        String summary = "";
        try {

            //Participants
            String pm = r.has("pm0") ? r.getString("pm0") : r.has("pm1") ? r.getString("pm1") : r.getString("pm2");
            // The first letter of the person met is capitalised and written back. An empty name
            // throws, and the method returns the empty summary.
            pm = pm.substring(0, 1).toUpperCase() + pm.substring(1);
            r.put(r.has("pm0") ? "pm0" : r.has("pm1") ? "pm1" : "pm2", pm);
            // Other participants are listed unless, in lower case, they start with nobody, none or
            // not, or equal no; for example, "None" is dropped and "Finance team" is kept. The
            // user's name follows, then the team e-mails when they are set.
            summary = summary + "Participants: " + pm + ", " + (r.has("nonrm") && !r.getString("nonrm").toLowerCase().matches("(nobody|none|not).*") && !r.getString("nonrm").toLowerCase().equals("no") ? r.getString("nonrm") + ", " : "") + G.user.name + (data.has("pctem") ? data.get("pctem"):" ,") + (data.has("patem") ? data.get("patem"):" ");

            String[] chars = {"data", "mo", "fl"};
            // Display names for the LOB suffixes, in the same order as chars.
            String[] charVals = {"Data", "Mobility", "Fixed line"};
            String t = "";
            boolean nni = false, bdi = false, bdl = false, bds = false;
            // idx counts the sections. Each non-empty one is numbered and added after a blank
            // line.
            int idx = 1;

            //Subsection to collect Network related Issue data
            for (int i = 0; i < chars.length; i++) {
                // Each LOB with an answer adds to the line: Yes lists the picked issues, and No
                // adds a NO line. For example, Data Yes with Speed issue and Mobility Yes with
                // Indoor and Outdoor give "Network related issue reported in Data (Speed issue),
                // and in Mobility (Indoor, Outdoor)".
                if (!r.has("ni0" + chars[i])) continue;
                if (r.getString("ni0" + chars[i]).equals("Yes")) {
                    JSONArray nrs = r.getJSONArray("nr0" + chars[i]);
                    String s = "";
                    for (int ii = 0; ii < nrs.length(); ii++) {
                        s += (s.length() > 0 ? ", " : "") + nrs.getString(ii);
                    }
                    if (!nni) {
                        t = "Network related issue reported in " + charVals[i] + " (" + s + ")";
                        nni = true;
                    } else {
                        t += ", and in " + charVals[i] + " (" + s + ")";
                    }
                } else {
                    t += "Network related issue reported in " + charVals[i] + ": NO. ";
                }
            }
            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to collect Bill delivery Issue data
            for (int i = 0; i < chars.length; i++) {
                if (!r.has("bdi0" + chars[i])) continue;
                if (r.getString("bdi0" + chars[i]).equals("Yes")) {
                    JSONArray bdims = r.getJSONArray("bdim0" + chars[i]);
                    String s = "";
                    for (int ii = 0; ii < bdims.length(); ii++) {
                        // The months are prefixed once. One month gives "for the month of Jan",
                        // and two give "for the months of Jan, Feb".
                        s += (s.length() > 0 ? ", " : "for the month" + (bdims.length() > 1 ? "s" : "") + " of ") + bdims.getString(ii);
                    }
                    if (!bdi) {
                        t = "Bill delivery issue reported in " + charVals[i] + " (" + s + ")";
                        bdi = true;
                    } else {
                        t += ", and in " + charVals[i] + " (" + s + ")";
                    }
                } else {
                    t += "Bill delivery issue reported in " + charVals[i] + ": NO. ";
                }
            }

            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to collect Bills delivered details
            for (int i = 0; i < chars.length; i++) {
                // Bills delivered lines list only Yes answers.
                if (r.has("bdl0" + chars[i]) && r.getString("bdl0" + chars[i]).equals("Yes")) {
                    JSONArray bdlms = r.getJSONArray("bdlm0" + chars[i]);
                    String s = "";
                    for (int ii = 0; ii < bdlms.length(); ii++) {
                        s += (s.length() > 0 ? ", " : "for the month" + (bdlms.length() > 1 ? "s" : "") + " of ") + bdlms.getString(ii);
                    }
                    if (!bdl) {
                        t = "Bills Delivered in " + charVals[i] + " (" + s + ")";
                        bdl = true;
                    } else {
                        t += ", and in " + charVals[i] + " (" + s + ")";
                    }
                }
            }

            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to collect Bill discrepancy details
            for (int i = 0; i < chars.length; i++) {
                if (r.has("bds0" + chars[i])) {
                    if (r.getString("bds0" + chars[i]).equals("Yes")) {
                        JSONArray bdsms = r.getJSONArray("bdsm0" + chars[i]);
                        String s = "";
                        for (int ii = 0; ii < bdsms.length(); ii++) {
                            s += (s.length() > 0 ? ", " : "for the month" + (bdsms.length() > 1 ? "s" : "") + " of ") + bdsms.getString(ii);
                        }
                        // A discrepancy adds its issue types after the months.
                        JSONArray bdsrs = r.getJSONArray("bdsr0" + chars[i]);
                        s += " for issue related to ";
                        for (int ii = 0; ii < bdsrs.length(); ii++) {
                            // Issue types are joined with ", " in picked order.
                            s += (ii > 0 ? ", " : "") + bdsrs.getString(ii);
                        }
                        if (!bds) {
                            t = "Billing discrepancy in bill for " + charVals[i] + " (" + s + ")";
                            bds = true;
                        } else {
                            t += ", and in " + charVals[i] + " (" + s + ")";
                        }
                    } else {
                        t += "Billing discrepancy in bill for " + charVals[i] + ": NO. ";
                    }
                }
            }

            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to check if payment done
            for (int i = 0; i < chars.length; i++) {
                // Each promise to pay adds an amount and date line for its LOB, separated by line
                // breaks.
                if (!r.has("ptp0" + chars[i])) continue;
                if (r.getString("ptp0" + chars[i]).equals("Yes")) {
                    t += (t.length() > 0 ? "<br>" : "") +
                            "Payment of Rs " + r.getString("ptpa0" + chars[i]) + " for " + charVals[i]
                            + " by " + r.getString("ptpdt0" + chars[i]) + ".";
                }
            }
            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to check if Business Issue reported
            if (data.has("is0br") && getValue(d0.idMap.get("is0br"), false, true)) {
                t += "Buisness Visit: <br>" +
                        " Issue: " + r.get("is0br") +
                        ", Sub Issue: " + (data.has("subis0br") ? data.get("subis0br") : "") +
                        ", Action Plan: " + (getValue(d0.idMap.get("ap0br"), false, true) ? r.get("ap0br") : "") +
                        ", Action Owner: " + (getValue(d0.idMap.get("ao0br"), false, true) ? r.get("ao0br") : "") +
                        ", Remarks: " + (getValue(d0.idMap.get("rm0br"), false, true) ? r.get("rm0br") : "") +
                        ", Issue Status: " + (getValue(d0.idMap.get("ist0br"), false, true) ? r.get("ist0br") : "") +
                        ", Feedback: " + (getValue(d0.idMap.get("fdb"), false, true) ? r.get("fdb") : "") +
                        ", Feedback Rating: " + (getValue(d0.idMap.get("fdbr"), false, true) ? r.get("fdbr") : "") +
                        ", Target Date: " + (data.has("brdt") ? data.get("brdt") : "");
            }
            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to collect New Requirements
            if (r.getString("nr0").equals("Yes")){
                // A new requirement names its LOBs in words: MO as Mobility, FL as Fixed line, and
                // anything else as Data.
                summary += "<br><br>" + idx++ + ". " + "New Requirements: New product required for ";
                JSONArray lobs = r.getJSONArray("nrlob0");
                for (int i = 0; i < lobs.length(); i++) {
                    summary += (i > 0 ? ", " : "") + (lobs.getString(i).equals("MO") ? "Mobility" : (lobs.getString(i).equals("FL") ? "Fixed line" : "Data"));
                }
            }
            else {
                // A No still adds a numbered line, so every complete summary ends with the new
                // requirement item.
                summary += "<br><br>" + idx++ + ". " + "New Requirements: NO ";
            }
            if (idx == 1) return "";
            // Stored in r as "mom", so it goes out with the saved task.
            r.put("mom", summary);
        } catch (Exception e) {
            // on failure, the summary built so far is returned
        }
        return summary;
    }

    /**
     * Loads a master list (Type, Sub Type or Sub Sub Type) from the server and shows it. The pick
     * is shown on the row for key and stored in data under key. Sub Type needs a type picked
     * first, and Sub Sub Type needs both a type and a sub type.
     */
    private void getMaster(final String ctype, final String key, final JSONObject args, final String title) {
        JSONObject urlParams = new JSONObject();
        try {
            if (args != null && args.has("type"))
                urlParams.put("type", args.getString("type"));
            if (args != null && args.has("subType"))
                urlParams.put("subType", args.getString("subType"));

            // Any list other than app4Type needs a type, and the sub-sub list also needs a sub
            // type. The message names the missing choice and sends nothing.
            if (!ctype.equals("app4Type") && !urlParams.has("type")) {
                ((Main) getActivity()).showDialog(R.string.missinginput, "Please select Type first", Integer.valueOf(R.string.close), null);
                return;
            } else if (ctype.equals("app4SubSubType") && !urlParams.has("subType")) {
                ((Main) getActivity()).showDialog(R.string.missinginput, "Please select Sub Type first", Integer.valueOf(R.string.close), null);
                return;
            }
            // ctype names the list, and type and subType narrow it.
            urlParams.put("fun", "app4GetMaster");
            urlParams.put("ctype", ctype);
            new NetworkHandler().execute(urlParams, new NetworkCallback() {
                @Override
                public void onComplete(String response) {
                    ((Main) getActivity()).dismissDialog();
                    if (response == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (response.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                    } else {
                        try {
                            JSONArray resA = new JSONArray(response);
                            JSONArray listData = new JSONArray();
                            // Only entries with a "name" are offered, in reply order.
                            for (int i = 0; i < resA.length(); i++) {
                                JSONObject o = resA.getJSONObject(i);
                                if (o.has("name"))
                                    listData.put(o.getString("name"));
                            }
                            G.onDialogListCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    // The row label is rebuilt as "<title>: <pick>", so the Sub
                                    // Sub Type row shows the title its caller passed.
                                    TextView tv = (TextView) gi(d0.idMap.get(key));
                                    tv.setText(Html.fromHtml("<b>" + title + ": </b>" + G.onDialogListCBData));
                                    data.put(key, G.onDialogListCBData);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showListDialog(R.string.selectreason, R.string.save, R.string.cancel, listData.toString(), null);
                        } catch (Exception e) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
