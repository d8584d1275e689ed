package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

// Detail screen for a customer task: account rows, map, dashboards, task-type forms,
// and the save, share, invoice and SR actions.
public class Details4 {

    Details d0;
    MapboxMap map;
    /**
     * Set by the visit-mode choice: "Record DVR" sets dvrFlag only, "Capture Buisness Visit" sets
     * bvFlag only, and "Both" sets both. draftFlag turns true once a draft is loaded.
     */
    boolean bvFlag = false, dvrFlag = false, draftFlag = false;
    /**
     * Option lists keyed by name; slobs can be replaced or appended to while the screen is open.
     */
    HashMap<String, JSONArray> opts;
    public JSONObject data;
    /**
     * Locale.ENGLISH keeps month names and the AM/PM marker the same on every device. Stored dates
     * such as rddt and fd1 use this 12-hour pattern with seconds.
     */
    public SimpleDateFormat df = new SimpleDateFormat ("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    HashMap<String, Boolean> lobs;
    /**
     * Set in init() from data, with 0 when the record has no type.
     */
    int type = 0;
    public Calendar calendar;
    Handler handler;
    HashMap<String, String> issuePh;
    /**
     * Holds the values collected by getValue for the save and draft requests; the same object is
     * reused on every save attempt.
     */
    JSONObject r;

    /**
     * Builds the whole detail screen from data: option lists, contacts, map, dashboards, the
     * task-type form and every button handler.
     */
    private void init() {
        // Any exception thrown in this block ends init() at the catch at the bottom, so every
        // listener and section set up after the failing line is left unset.
        try {
            // Fixed choice lists. The issue-group keys must match the option text exactly, because
            // other code looks them up by name.
            opts.put("states", new JSONArray("[\"Andaman & Nicobar Islands\",\"Andhra Pradesh\",\"Arunachal Pradesh\",\"Assam\",\"Bihar\",\"Chandigarh\",\"Chhattisgarh\",\"Dadra & Nagar Haveli\",\"Daman & Diu\",\"Delhi\",\"Goa\",\"Gujarat\",\"Haryana\",\"Himachal Pradesh\",\"Jammu & Kashmir\",\"Jharkhand\",\"Karnataka\",\"Kerala\",\"Lakshdweep\",\"Madhya Pradesh\",\"Maharashtra\",\"Manipur\",\"Meghalaya\",\"Mizoram\",\"Nagaland\",\"Orissa\",\"Pondicherry\",\"Punjab\",\"Rajasthan\",\"Sikkim\",\"Tamil Nadu\",\"Telangana\",\"Tripura\",\"Uttar Pradesh\",\"Uttrakhand\",\"West Bengal\"]"));
            opts.put("lobs", new JSONArray("[\"MO\",\"Data\",\"FL\"]"));
            opts.put("Service Issue", new JSONArray("[\"Network Outage\",\"Packet Drop\",\"Flaps\",\"Overutilization\",\"Power Issue\",\"Project Update\",\"Downtime required\",\"Access required\",\"Link Shifting\",\"SIP\",\"Repeat Issue\",\"Link Manageability\",\"Circuit id not shared\",\"BTS dismantle\",\"redundancy path / VRF\"]"));
            opts.put("Administrative Issues", new JSONArray("[\"N/w Diagram\",\"New PO issued order no. not received\",\"CAF to be collected\",\"H/w support\",\"AMC renewal\",\"POC required\",\"Portal - ABC / eNOC related\",\"Circuit reconciliation required\",\"Invoice related\",\"Planned activity notice\",\"Escalation matrix\",\"SR logging process\",\"New feasibility\",\"Uptime report required\",\"Reversal / waiver\"]"));
            opts.put("Others", new JSONArray("[\"Other's\"]"));
            opts.put("saveOpts", new JSONArray("[\"Save\",\"Save As Draft\"]"));

            // Hint text for each issue, keyed by the exact option strings in the lists above.
            // Renaming an option without renaming its key here loses its hint.
            issuePh = new HashMap<>();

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

            // "Other's" has an empty hint.
            issuePh.put("Other's", "");

            // When the task names a customer, the cached customer record supplies lobs and contact
            // fields. If the record is absent from the cache, cp is null and init() ends in the
            // outer catch.
            if(data.has("aid")) {
                JSONObject cp = G.dataCustomers.get(data.getString("aid"));
                data.put("lobs", cp.getJSONArray("lobs"));
                // Only keys present in the cached record are copied over; any others keep the
                // value the task already had.
                String[] fl = {"cpdata","cmdata","cemdata","cpmo","cmmo","cemmo","cpfl","cmfl","cemfl"};
                for(int i = 0; i < fl.length; i++) {
                    if(cp.has(fl[i])) { data.put(fl[i], cp.getString(fl[i])); }
                }
            }
            // getJSONArray returns the array object stored in data, so slobs, slobs0 and data's
            // lobs are one object until slobs is replaced. An element put into slobs shows up
            // through all three.
            opts.put("slobs", data.getJSONArray("lobs"));
            opts.put("slobs0", data.getJSONArray("lobs"));
            stt(R.id.cn, null, "cn", "Name", "",false, null, null);
            lobs = new HashMap<>();
            JSONArray lobsd = data.getJSONArray("lobs");
            // Used as a set: a key is present only for the lines of business this customer has.
            for(int i = 0; i < lobsd.length(); i++) { lobs.put(lobsd.getString(i), true); }

            initContacts();

            // A missing "type" reads as 0. Checks that must tell an untyped record apart from a
            // type-0 task use data.has("type") as well.
            type = (data.has("type"))?data.getInt("type"):0;

            // Mark Task as read
            if((type == 1 || type == 4) && !data.has("rddt")) {
                JSONArray data1 = new JSONArray();
                // The stamp goes into data before data is added to data1, so the locally stored
                // row already carries it.
                data.put("rddt", df.format(new java.util.Date()));
                data1.put(data);
                // Type 1 tasks are stored again with the read stamp, while type 4 tasks are
                // removed from the local task table.
                if(type == 1) { G.dbh.insertTasks(data1); }
                else { G.dbh.deleteTask(data.getLong("id")); }
                JSONObject putDataMap = new JSONObject();
                putDataMap.put("fun", "app4MarkAsRead"); putDataMap.put("taskId", data.getString("id"));
                NetworkHandler nh = new NetworkHandler();
                // A null callback means the server reply is ignored. The local change above stands
                // whether or not the call succeeds.
                nh.execute(putDataMap, null);
            }

            ((TextView)gi(R.id.showgst)).setText(Html.fromHtml("<b>PAN/GST Details:</b>"));
            gi(R.id.showgsthold).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { showGSTCon(); }});
            // The PAN/GST section is offered only on type-0 screens.
            if(type != 0) { gi(R.id.showgstcon).setVisibility(View.GONE); }

            // Account summary rows are built only when the record has no aid.
            if(!data.has("aid")) {
                LinearLayout con6 = (LinearLayout) gi(R.id.accdetails);
                ctt(con6, "daac", "Data Accounts", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "lsinum", "LSIs", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "moac", "Mobile Accounts", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "monum", "MSISDNs", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "flac", "FL Accounts", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
                ctt(con6, "delnum", "DELs", " - ", false, null, null, R.drawable.dblines, null).setOnClickListener(onAccountClickListener);
            }

            stt(R.id.ad, null, "ad", "Address", "No address available", true, null, null);

            // MAP CALLBACK
            d0.mapView.getMapAsync(new OnMapReadyCallback() {
                // Runs once the map has loaded. Everything inside it requires fine location
                // permission; without permission there is no location layer, marker, long-press or
                // directions.
                @SuppressWarnings({"MissingPermission"})
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    // The map is kept both on d0 and on this object.
                    d0.map = mapboxMap; map = d0.map;
                    if(map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(getActivity()).trackingGesturesManagement(true).accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();
                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);

                        // A marker is placed only when the record has coordinates. Any parse
                        // failure skips both the marker and the camera move without a message.
                        if(data.has("lat")) {
                            try {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                com.mapbox.mapboxsdk.annotations.MarkerOptions marker = new com.mapbox.mapboxsdk.annotations.MarkerOptions().position(latLng).title(data.getString("cn"));
                                map.addMarker(marker);
                                // Zoom level 15 centres the camera on the customer location.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15.00);
                                map.animateCamera(cu); d0.mapView.onResume();
                            } catch (Exception e) { }
                        }

                        // This replaces the listener set at 209 with one that behaves the same.
                        // The address tap therefore works before the map is ready and without
                        // permission.
                        gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideKeyboard();
                                ((Main)getActivity()).showMap(data, d0.route);
                            }
                        });

                        // A long press on the map opens the same full map view as tapping the
                        // address.
                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(@NonNull LatLng point) {
                                hideKeyboard();
                                ((Main)getActivity()).showMap(data, d0.route);
                            }
                        });
                        // Directions need a current location. If none is known yet, the request is
                        // deferred to the location-found callback and a location fix is asked for.
                        if(G.currentLocation != null) { getGMDirections(); }
                        else {
                            // The directions call is posted through handler instead of being run
                            // in the callback that reports the location.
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
                // Map load errors are ignored, which leaves the map area blank.
                @Override public void onMapError(int i, @androidx.annotation.NonNull String s) { }
            });

            // Set at once, so the address opens the map even before the map is ready or when
            // permission is denied.
            gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main)getActivity()).showMap(data, d0.route);
                }
            });

            // Create Dashboards
            if(type != 14) { initDemographics(); initCompetition(); initAgeingBins(); }
            // Type 14 shows no dashboards, and the ageing section is hidden.
            if(type == 14) { sv(R.id.ageingcon, false, null); }

            // Create Last Visit Record
            if(data.has("lastVisitRecord") && data.getString("lastVisitRecord").length() > 0) {
                // The last visit block appears only when the text is non-empty.
                sv(R.id.lvrcon, true, null);
                ctt(((LinearLayout)gi(R.id.lvrcon)), G.randomStr(10), "Last visit record", " ", true, null, null, R.drawable.dbbill, null).setOnClickListener(hideUnhideListener);
                ctt(getCon(R.id.lvrcon), G.randomStr(10), "", data.getString("lastVisitRecord"), true, null, null, 0, null);
            }

            // History
            if(data.has("history") && data.getString("history").length() > 0) { ((TextView)gi(R.id.history)).setText(Html.fromHtml("<b>History:</b><br>"+data.getString("history"))); }
            else { sv(R.id.historycon, false, null); }

            // The type >= 0 test and the data.has("type") test together keep untyped records from
            // showing any task section.
            if(type >= 0 && data.has("type")) {
                // Each type picks its own section: 0, 1 and 2 have their own, 3 and 4 share type3,
                // and any other value, such as 5 or 14, falls to type5.
                View c = (type == 0) ? gi(R.id.type0) : (type == 1) ? gi(R.id.type1) : (type == 2) ? gi(R.id.type2) : (type == 3 || type == 4) ? gi(R.id.type3) : gi(R.id.type5);
                c.setVisibility(View.VISIBLE);
            }

            // Churn SR Details
            if (type == 1) {
                LinearLayout con11 = (LinearLayout) gi(R.id.type11);
                ctt(con11, "srNo", "SR No", " - ", true, null, null, R.drawable.dbbill, 1);
                ctt(con11, "srDt", "SR Date", " - ", true, null, null, R.drawable.dbtime, 1);
                ctt(con11, "srt", "SR Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con11, "srst", "SR Sub Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con11, "srsst", "SR Sub Sub Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con11, "srr", "Churn remarks", " - ", true, null, null, R.drawable.dbremarks, 1);

                LinearLayout con12 = (LinearLayout)gi(R.id.type12);
                cte(con12, "pm1", "Person met", "Tap to edit", true, "str2-200", R.drawable.dyuser);
                cte(con12, "mob1", "Mobile", "Tap to edit", true, "phone", R.drawable.dyphone);
                ctt(con12, "dept1", "Department", "Tap to select", true, new JSONArray("[\"Admin\",\"IT\",\"Finance\",\"HR\",\"Others\"]"), null, R.drawable.dycom, 1);
                ctt(con12, "out1", "Meeting outcome", "Tap to select", true, new JSONArray("[\"Retained\",\"Not Retained\",\"Follow up\"]"),
                        new Callable() { @Override public Object call() throws Exception
                        { handler.post(new Runnable() {  @Override public void run() { try {
                            // Index 0 is Retained and 1 is Not Retained; any other index counts as
                            // Follow up. Retained hides the churn reason and follow-up rows; the
                            // other outcomes show both.
                            data.put("out1", d0.cind == 0 ? "Retained" : ((d0.cind == 1) ? "Not Retained" : "Follow up"));
                            ((RelativeLayout)gi(d0.idMap.get("cr1")).getParent()).setVisibility((d0.cind == 0)?View.GONE:View.VISIBLE);
                            ((RelativeLayout)gi(d0.idMap.get("fd1")).getParent()).setVisibility((d0.cind == 0)?View.GONE:View.VISIBLE);
                        } catch (Exception e) {} } }); return null; } }, R.drawable.dyquestion, 1);
                ctt(con12, "cr1", "Reason for churn", "Tap to select", true, new JSONArray("[\"Better offer from competition\",\"Dissatisfied with services\",\"Change in requirement\"]"), null, R.drawable.dyquestion, 1).setVisibility(View.GONE);
                // A follow-up date left in the stored task is dropped each time the screen opens,
                // so it must be picked again before saving.
                if(data.has("fd1")) { data.remove("fd1"); }
                // The follow-up row starts hidden; the meeting-outcome callback shows it for any
                // outcome other than Retained.
                RelativeLayout r3 = ctt(con12, "fd1", "Follow up", "Tap to select", true, null, null, R.drawable.dytime, 1);
                r3.setVisibility(View.GONE);
                r3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    hideKeyboard();
                    // The date picker reports back through this callback. A rejected date shows a
                    // dialog and leaves fd1 unchanged.
                    G.selDateCB = new Callable() { @Override public Object call() throws Exception {
                        // A follow-up must be at least one minute ahead (60 * 1000 = 60,000 ms)
                        // and at most 31 days ahead. 1000L * 60 * 60 * 24 * 31 = 2,678,400,000 ms,
                        // which is above the int maximum of 2,147,483,647, so the long literal is
                        // what keeps the product from overflowing.
                        if(d0.calendar.getTime().getTime() < (new java.util.Date().getTime() + (60 * 1000))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null); return null; }
                        else if(d0.calendar.getTime().getTime() > (new java.util.Date().getTime() + (1000L * 60 * 60 * 24 * 31))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null); return null; }
                        else { data.put("fd1", df.format(d0.calendar.getTime())); SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH); ((TextView)gi(d0.idMap.get("fd1"))).setText(Html.fromHtml("<b>Follow up: </b>"+sdf1.format(d0.calendar.getTime()))); }
                        return null;
                    }};
                    showDatePicker();
                }});
                cte(con12, "rm1", "Remarks", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
            }
            // Overdue bills details
            else if (type == 2) {
                LinearLayout con21 = (LinearLayout)gi(R.id.type21);
                ctt(con21, "due", "Due Amount 30+ (Rs)", " - ", true, null, null, R.drawable.dbrupee, null);
                ctt(con21, "dataDue", "Data Due 30+ (Rs)", " - ", true, null, null, R.drawable.dbrupee, null);
                ctt(con21, "moDue", "MO Due 30+ (Rs)", " - ", true, null, null, R.drawable.dbrupee, null);
                ctt(con21, "flDue", "FL Due 30+ (Rs)", " - ", true, null, null, R.drawable.dbrupee, null);

                if(data.has("inv")) {
                    JSONArray inv = data.getJSONArray("inv");
                    final LinearLayout invListCon = (LinearLayout) getView().findViewById(R.id.invListCon);
                    // Each invoice needs no, dt, tot, due, acid and parentId. A missing key throws
                    // and ends init() for the rest of the screen.
                    for(int i = 0; i < inv.length(); i++) {
                        RelativeLayout invItem = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                        ((TextView) invItem.getChildAt(0)).setText("Invoice No: " + inv.getJSONObject(i).getString("no") + " due on " + inv.getJSONObject(i).getString("dt"));
                        TextView t1 = ((TextView) invItem.getChildAt(1));
                        t1.setText("Invoice Amt: Rs." + inv.getJSONObject(i).getString("tot") + " (Amt due: Rs." + inv.getJSONObject(i).getString("due") + ")");
                        t1.setVisibility(View.VISIBLE);
                        invListCon.addView(invItem);
                        invListCon.setTag(inv.getJSONObject(i).getString("no") + "_" + inv.getJSONObject(i).getString("acid") + "_" + inv.getJSONObject(i).getString("parentId"));
                        invListCon.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { try {
                            // The tag has the form invoiceNo_acid_parentId and is split on "_".
                            // Any part that itself holds an underscore moves the later fields
                            // along and puts wrong values into the request.
                            final String tag = (view.getTag() == null) ? null : view.getTag().toString();
                            if(tag == null) { return; }
                            final String[] ts = tag.split("_");
                            JSONObject putData = new JSONObject();
                            putData.put("taskId", data.getString("id")); putData.put("invoiceNo", ts[0]);
                            putData.put("crmAccountId", ts[1]); putData.put("parentId", ts[2]);
                            putData.put("fun", "getGRMInvoiceLocation");
                            NetworkHandler paymentHandler = new NetworkHandler();
                            // A null result means no connection and "fail" is a server error.
                            // Anything else is treated as a path, downloaded and saved under the
                            // invoice number with a .pdf extension.
                            paymentHandler.execute(putData, new NetworkCallback() {@Override public void onComplete(String result)
                            { if(result == null) { ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);  }
                            else if(result.equals("fail")) { ((Main)getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, R.string.close, null); }
                            else {
                                DownloadFile downloadPdf = new DownloadFile();
                                downloadPdf.execute(G.url2+result, ts[0]+".pdf", new StringCallback() {@Override public void onComplete(String result1) { try {
                                    if(result1 == null || result1.equals("fail")) {
                                        ((Main)getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, R.string.close, null);
                                    }
                                    else { G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            try {
                                                // The file is looked up in the "pdfs" folder of
                                                // external storage, under the name the download
                                                // callback returned.
                                                File pdfFile = new File(Environment.getExternalStorageDirectory()+"/pdfs/"+result1);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                            catch (Exception e) {
                                                ((Main)getActivity()).showDialog(R.string.error, R.string.nopdfapp, R.string.close, null);
                                            }
                                            return null;
                                        }
                                    };
                                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try {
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
                                                            // The sending dialog is dismissed before the result
                                                            // is judged, so exactly one result dialog replaces
                                                            // it.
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
                    // Child 0 of the grandparent is the title row. Children 1 and up are toggled
                    // together, using child 1's current visibility as the state to flip, and a
                    // container with fewer than two children is left as is.
                    LinearLayout p = (LinearLayout) view.getParent().getParent();
                    if(p.getChildCount() < 2) { return; }
                    int vi = (p.getChildAt(1).getVisibility() == View.VISIBLE)?View.GONE:View.VISIBLE;
                    for(int i = 1; i < p.getChildCount(); i++) { p.getChildAt(i).setVisibility(vi); }
                }});

                LinearLayout con22 = (LinearLayout)gi(R.id.type22);
                cte(con22, "pm2", "Person met", "Tap to edit", true, "str2-200", R.drawable.dyuser);
                cte(con22, "mob2", "Mobile", "Tap to edit", true, "phone", R.drawable.dyphone);
                ctt(con22, "dept2", "Department", "Tap to select", true, new JSONArray("[\"Admin\",\"IT\",\"Finance\",\"HR\",\"Others\"]"), null, R.drawable.dycom, 1);
                ctt(con22, "st2", "Discussion points", "Tap to select", true, new JSONArray("[\"Promised to pay\",\"Refused to pay\",\"Bill related issue\",\"Bill not received\",\"Partial Payment received\",\"Payment Collected\",\"Paid\"]"),
                        new Callable() { @Override public Object call() throws Exception
                        { handler.post(new Runnable() {  @Override public void run() { try {
                            // The index follows the option order at 373. 0 is Promised to pay, 1
                            // Refused to pay (reason), 2 Bill related issue (clarified), 3 Bill
                            // not received (bnr2), 4 Partial Payment received (reason), and 5 or 6
                            // Payment Collected/Paid. The last two show the payment rows and hide
                            // bar and follow-up.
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
                cte(con22, "rtpr2", "Reason", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
                ctt(con22, "brdr2", "Clarified", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyremarks, 1);
                ctt(con22, "bnr2", "Clarified", "Tap to select", true, new JSONArray("[\"Duplicate bill sent\",\"Could not send bill\"]"), null, R.drawable.dyremarks, 1);
                cte(con22, "ppr2", "Reason", "Tap to edit", true, "str2-200", R.drawable.dyremarks);

                // The stored follow-up is cleared here as well, so the save check at 740 needs a
                // date picked in this session.
                if(data.has("fd2")) { data.remove("fd2"); }
                ctt(con22, "fd2", "Follow up", "Tap to select", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    hideKeyboard();
                    G.selDateCB = new Callable() { @Override public Object call() throws Exception {
                        if(d0.calendar.getTime().getTime() < (new java.util.Date().getTime() + (60 * 1000))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null); return null; }
                        else if (d0.calendar.getTime().getTime() > (new java.util.Date().getTime() + (1000L * 60 * 60 * 24 * 31))) { ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null); return null; }
                        else { data.put("fd2", df.format(d0.calendar.getTime())); SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH); ((TextView)gi(d0.idMap.get("fd2"))).setText(Html.fromHtml("<b>Follow up: </b>"+sdf1.format(d0.calendar.getTime()))); }
                        return null;
                    } };
                    showDatePicker();
                }});
                cte(con22, "payd2", "Cheque/UTR Number", "Tap to edit", true, "str2-200", R.drawable.dytype);
                // The amount field uses a numeric spec, unlike the text specs of the other rows.
                cte(con22, "ac2", "Amount", "Tap to edit", true, "num0-10000000", R.drawable.dyrupee);
                // The choices come from slobs, so they follow whatever that shared array holds
                // when the row is built.
                ctt(con22, "ac2lob", "Collection for", "Tap to select", true, opts.get("slobs"), null, R.drawable.dyrupee, 3);
                cte(con22, "bank2", "Bank", "Tap to edit", true, "str2-200", R.drawable.dycom);
                ctt(con22, "bar2", "Bar Customer", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                cte(con22, "rm2", "Remarks", "Tap to edit", true, "str2-500", R.drawable.dyremarks);
            }
            // SR details
            else if (type == 3 || type == 4) {
                LinearLayout con31 = (LinearLayout)gi(R.id.type31);
                ctt(con31, "srNo", "SR No", " - ", true, null, null, R.drawable.dbbill, 1);
                ctt(con31, "srDt", "SR Date", " - ", true, null, null, R.drawable.dbtime, 1);
                ctt(con31, "srt", "SR Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con31, "srst", "SR Sub Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con31, "srsst", "SR Sub Sub Type", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con31, "srstat", "SR Status", " - ", true, null, null, R.drawable.dbtype, 1);
                ctt(con31, "srr", "Churn remarks", " - ", true, null, null, R.drawable.dbremarks, 1);
            }
            else if(type != 14 && type != 3 && type != 4) {
                LinearLayout con51 = (LinearLayout)gi(R.id.type51);
                ctt(con51, "cper", "Contact Person", " - ", false, null, null, R.drawable.dguser, 1);
                addCallBtn(ctt(con51, "cmob", "Mobile", " - ", false, null, null, R.drawable.dgphone, 1), "cmob");
                ctt(con51, "vt", "Visit Type", " - ", false, null, null, R.drawable.dbtype, 1);
                ctt(con51, "rms", "Remarks", " - ", false, null, null, R.drawable.dbremarks, 1);
                ctt(con51, "appt", "Appointment", " - ", false, null, null, R.drawable.dbtime, 1);

                LinearLayout con52 = (LinearLayout)gi(R.id.type52);
                ctt(con52, "br4", "Last bill received", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(con52, "bd4", "Any billing issues", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() { @Override public Object call() throws Exception
                { handler.post(new Runnable() {  @Override public void run() { try {
                    String d = (d0.cind == 0) ? "Yes" : "No";
                    // When a draft is being replayed, its stored bd4 wins over the index that was
                    // just applied. Loading a draft therefore does not reset the answer to the
                    // default choice.
                    if(draftFlag && data.has("draft") && data.getJSONObject("draft").has("bd4")) { d = data.getString("bd4"); }
                    data.put("bd4", d);
                    ((RelativeLayout)gi(d0.idMap.get("bdr4")).getParent()).setVisibility(d.equals("Yes")?View.VISIBLE:View.GONE);
                } catch (Exception e) {} } }); return null; } }, R.drawable.dyquestion, 1);
                // Hidden until "Any billing issues" is answered Yes.
                cte(con52, "bdr4", "Issues remarks", "Tap to edit", true, "str3-300", R.drawable.dyremarks).setVisibility(View.GONE);
                cte(con52, "rm4", "Remarks", "Tap to edit", true, "str2-200", R.drawable.dyremarks);

                // The stored follow-up is cleared on open in the same way. Here it stays optional
                // and is sent only if one was picked.
                if(data.has("fd4")) { data.remove("fd4"); }
                ctt(con52, "fd4", "Follow up", "Tap to select", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    hideKeyboard();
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
                // Type 14 hides the invoice list and the top button row.
                sv(R.id.invListCon, false, null);
                sv(R.id.a4btnContop, false, null);

                LinearLayout con0 = (LinearLayout)gi(R.id.vtcon);
                ctt(con0, "sclc", "Self Care Login Created", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, null);
                ctt(con0, "scdg", "Self Care Demo Given", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, null);
            }

            // A type-0 record that carries a taskId also shows the type0 section.
            if(type == 0 && data.has("taskId")) { sv(R.id.type0, true, null); }

            // Back Button
            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                hideKeyboard();
                // Back closes an open PAN/GST panel first; only a second press leaves the screen.
                if(gi(R.id.gstcon).getVisibility() == View.VISIBLE) { hideGSTcon(); }
                else { ((Main)getActivity()).resetPager(); }
            }});

            // Take Photo for visit record
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                hideKeyboard();
                ((Main)getActivity()).showCam();
            }});

            // Report Visit
            sv(R.id.btnvisit1, !(data.has("type") || type == 3 || type == 4 || type == 14), null);
            // The share button shows only for typed tasks other than 0, 3, 4 and 14, for example
            // 1, 2 or 5.
            sv(R.id.btnshare1, (!data.has("type") || type == 0 || type == 3 || type == 4 || type == 14)? false : true, null);
            // SR task types (3 and 4) can't be saved from this screen.
            if(type == 3 || type == 4) { sv(R.id.btnsave1, false, null); }

            gi(R.id.btninvoice1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                G.onDialogListCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                { try {
                    final JSONObject putData = new JSONObject();
                    // The picked index points into slobs, which is the same list the dialog was
                    // shown with at 504. Entries appended at 524 are therefore also selectable
                    // here.
                    putData.put("fun", "app4GetInvoices"); putData.put("lob", opts.get("slobs").getString(G.onDialogListCBIndex));
                    // The customer id comes from aid, falls back to id for type 0, and is left out
                    // for other types.
                    if(data.has("aid")) { putData.put("aid", data.getString("aid")); }
                    else if(type == 0) { putData.put("aid", data.getString("id")); }
                    // The invoice email uses the address for the picked line of business, or an
                    // empty string when there is none.
                    String invAdd = (putData.getString("lob").equals("Data") && data.has("cemdata")) ? data.getString("cemdata") : (putData.getString("lob").equals("MO") && data.has("cemmo")) ? data.getString("cemmo") : (putData.getString("lob").equals("FL") && data.has("cemfl")) ? data.getString("cemfl") : "";
                    NetworkHandler quoteHandler = new NetworkHandler();
                    quoteHandler.execute(putData, new NetworkCallback() { @Override public void onComplete(String result) { try {
                        ((Main)getActivity()).dismissDialog();
                        // The server reply is null on no connection, "fail" on error, "nodata" or
                        // "[]" when empty, "logout" when the session has ended, and otherwise the
                        // list JSON.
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

            gi(R.id.btnsr1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                G.onDialogListCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception { try {
                    // Same reply handling as the invoice request, but listing SRs and using the
                    // general "cem" address.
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
                // This appends to the shared slobs array, which is also data's lobs, so the extra
                // entry stays for the invoice dialog and the later visit dialogs too. The contains
                // test on the JSON text keeps repeated taps from adding it twice.
                if(!opts.get("slobs").toString().contains("Network SRs")) { opts.get("slobs").put("Network SRs"); }
                ((Main)getActivity()).showListDialog(R.string.app4selectlob, R.string.close, null, opts.get("slobs").toString(), null);
            }});

            gi(R.id.btnvisit1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { try {

                G.onDialogListCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception { try {
                    // The dialog text of the picked entry selects the visit mode. dvrFlag and
                    // bvFlag decide which MOM blocks are validated at save.
                    String d = G.onDialogListCBData;
                    // These strings must match the entries offered at 573 and 588 character for
                    // character, spelling included, or no branch runs and the form stays closed.
                    if(d.equals("Both")) { dvrFlag = bvFlag = true; if(type != 3 && type != 4) { initMOM(); }}
                    else if(d.equals("Capture Buisness Visit")) { dvrFlag = false; bvFlag = true; opts.remove("slobs"); opts.put("slobs", new JSONArray("[]")); if(type != 3 && type != 4) { initMOM(); }}
                    else if(d.equals("Record DVR")) { opts.put("slobs", data.getJSONArray("lobs")); dvrFlag = true; bvFlag = false; if(type != 3 && type != 4) { initMOM(); }}

                    // Once a mode is chosen, the visit button gives way to save and the report
                    // sections open.
                    gi(R.id.btnvisit1).setVisibility(View.GONE);
                    gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                    gi(R.id.vtcon).setVisibility(View.VISIBLE);
                    gi(R.id.mom).setVisibility(View.VISIBLE);
                    sv(R.id.photocon, true, null);

                    // Here, unlike the choice at 233, types 3 and 4 fall through to the type5
                    // section.
                    View c = (type == 0) ? gi(R.id.type0) : (type == 1) ? gi(R.id.type1) : (type == 2) ? gi(R.id.type2) : gi(R.id.type5);
                    c.setVisibility(View.VISIBLE);

                    gi(R.id.showgstcon).setVisibility(View.GONE);

                } catch (Exception e) { } return null; } };

                // This local lobs shadows the field. A customer with a Data line is offered the
                // mode choice; any other customer goes straight to DVR only.
                JSONArray lobs = data.getJSONArray("lobs");
                final HashMap<String, Boolean> tlarr = new HashMap<>();
                for (int i = 0; i < lobs.length(); i++) { tlarr.put(lobs.getString(i), true); }

                // With a stored draft, OK resumes it and Cancel falls back to the normal start
                // below.
                if(data.has("draft")) { G.onDialogPositiveCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                { int i = data.getJSONObject("draft").getInt("type");
                    // The section comes from the draft's own type, not from the current task type.
                    View c = (i == 0) ? gi(R.id.type0) : (i == 1) ? gi(R.id.type1) : (i == 2) ? gi(R.id.type2) : gi(R.id.type5);
                    c.setVisibility(View.VISIBLE);

                    gi(R.id.btnvisit1).setVisibility(View.GONE);
                    gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                    gi(R.id.vtcon).setVisibility(View.VISIBLE);
                    gi(R.id.mom).setVisibility(View.VISIBLE);
                    gi(R.id.showgstcon).setVisibility(View.GONE);
                    // The mode flags are restored from the draft; if the draft lacks them, the
                    // values from any earlier choice stay.
                    if(data.getJSONObject("draft").has("dvrFlag")) { dvrFlag = data.getJSONObject("draft").getBoolean("dvrFlag"); }
                    if(data.getJSONObject("draft").has("bvFlag")) { bvFlag = data.getJSONObject("draft").getBoolean("bvFlag"); }
                    if(data.getJSONObject("draft").has("lat")) { data.put("dlat", data.getJSONObject("draft").getString("dlat")); }
                    if(data.getJSONObject("draft").has("lng")) { data.put("dlng", data.getJSONObject("draft").getString("dlng")); }
                    if(data.getJSONObject("draft").has("ddt")) { data.put("ddt", data.getJSONObject("draft").getString("ddt")); }
                    // Order matters here. initMOM builds the MOM rows before loadDraft fills them,
                    // and draftFlag is set first so selection callbacks fired while loading, such
                    // as the one for bd4, keep the draft's stored answer.
                    initMOM();
                    draftFlag = true;
                    loadDraft();
                    return null; }};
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
                    if (tlarr.containsKey("Data")) { ((Main) getActivity()).showListDialog(R.string.app4selecttype, R.string.close, null, new JSONArray("[\"Record DVR\",\"Capture Buisness Visit\",\"Both\"]").toString(), null); }
                    else {
                        // Without a Data line only DVR applies, so bvFlag is cleared here.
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
            // Photo and MOM sections show for typed tasks except 3, 4 and 14. The visit-type block
            // above also shows for 14.
            gi(R.id.photocon).setVisibility((data.has("type") && type != 3 && type != 4 && type != 14)?View.VISIBLE:View.GONE);
            gi(R.id.mom).setVisibility((data.has("type") && type != 3 && type != 4 && type != 14)?View.VISIBLE:View.GONE);

            // Save contact info
            gi(R.id.btnsave2).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { try {
                hideKeyboard();
                // The customer key is aid when present, otherwise the record's own id.
                r.put("type", type); r.put("aid", data.getString((data.has("aid"))?"aid":"id"));
                // If the customer is not in the cache, cp is null and the first put throws, so
                // nothing is saved and no message appears.
                JSONObject cp = G.dataCustomers.get(r.getString("aid"));
                // Each required field must pass getValue before anything is written, and the first
                // failure stops the save. The values are then read back from r.
                if(lobs.containsKey("Data")) { if(!getValue(d0.idMap.get("cpdata"), true, true)) { return; } if(!getValue(d0.idMap.get("cmdata"), true, true)) { return; } if(!getValue(d0.idMap.get("cemdata"), true, true)) { return; }
                    cp.put("cpdata", r.getString("cpdata")); cp.put("cmdata", r.getString("cmdata")); cp.put("cemdata", r.getString("cemdata")); }
                if(lobs.containsKey("MO")) { if(!getValue(d0.idMap.get("cpmo"), true, true)) { return; } if(!getValue(d0.idMap.get("cmmo"), true, true)) { return; } if(!getValue(d0.idMap.get("cemmo"), true, true)) { return; }
                    cp.put("cpmo", r.getString("cpmo")); cp.put("cmmo", r.getString("cmmo")); cp.put("cemmo", r.getString("cemmo")); }
                if(lobs.containsKey("FL")) { if(!getValue(d0.idMap.get("cpfl"), true, true)) { return; } if(!getValue(d0.idMap.get("cmfl"), true, true)) { return; } if(!getValue(d0.idMap.get("cemfl"), true, true)) { return; }
                    cp.put("cpfl", r.getString("cpfl")); cp.put("cmfl", r.getString("cmfl")); cp.put("cemfl", r.getString("cemfl")); }
                r.put("fun", "saveApp4Contact");
                JSONArray cps = new JSONArray();
                // The local cache is updated before the server call, so it keeps the new contacts
                // even if the server save fails.
                cps.put(cp); G.dbh.insertCustomers(cps);

                NetworkHandler saveHandler = new NetworkHandler();
                saveHandler.execute(r, new NetworkCallback() {@Override public void onComplete(String result)
                { if(result == null) { ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null); }
                else if(result.equals("fail")) { ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null); }
                else { ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null); } } });

            } catch (Exception e) { } }});

            // Copy the Data contact to MO and FL
            gi(R.id.btncopy2).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { try {
                // With a Data line, the Data contact fields are validated first. Without one,
                // whatever r already holds is copied, and a missing key throws so nothing is
                // copied.
                hideKeyboard();
                if(lobs.containsKey("Data")) { if(!getValue(d0.idMap.get("cpdata"), true, true)) { return; } if(!getValue(d0.idMap.get("cmdata"), true, true)) { return; } if(!getValue(d0.idMap.get("cemdata"), true, true)) { return; }}
                data.put("cpmo", r.getString("cpdata")); data.put("cpfl", r.getString("cpdata"));
                data.put("cmmo", r.getString("cmdata")); data.put("cmfl", r.getString("cmdata"));
                data.put("cemmo", r.getString("cemdata")); data.put("cemfl", r.getString("cemdata"));
                ((EditText)gi(d0.idMap.get("cpmo"))).setText(Html.fromHtml("<b>Contact Person: </b>"+r.getString("cpdata")));
                ((EditText)gi(d0.idMap.get("cpfl"))).setText(Html.fromHtml("<b>Contact Person: </b>"+r.getString("cpdata")));
                ((EditText)gi(d0.idMap.get("cmmo"))).setText(Html.fromHtml("<b>Mobile: </b>"+r.getString("cmdata")));
                ((EditText)gi(d0.idMap.get("cmfl"))).setText(Html.fromHtml("<b>Mobile: </b>"+r.getString("cmdata")));
                ((EditText)gi(d0.idMap.get("cemmo"))).setText(Html.fromHtml("<b>Email: </b>"+r.getString("cemdata")));
                ((EditText)gi(d0.idMap.get("cemfl"))).setText(Html.fromHtml("<b>Email: </b>"+r.getString("cemdata")));
            } catch (Exception e) { } }});

            // Save Button
            gi(R.id.btnsave1).setVisibility((!data.has("type"))?View.GONE:View.VISIBLE);
            // While the PAN/GST panel is open, Save stores PAN/GST instead of the visit.
            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { hideKeyboard(); try {
                if(gi(R.id.gstcon).getVisibility() == View.VISIBLE) { savePANGST(false, r); }
                else {
                    // Type 14 saves only the self-care answers and contacts. It skips the customer
                    // cache and the MOM.
                    if(data.has("type") && data.getInt("type") == 14) {
                        // Type 14 form: no MOM
                        r.put("aid", data.getString((data.has("aid"))?"aid":"id")); r.put("type", type);

                        if(!getValue(d0.idMap.get("sclc"), true, true)) { return; };
                        if(!getValue(d0.idMap.get("scdg"), true, true)) { return; };

                        // Contacts are checked only for the lines of business this customer has.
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
                        saveApp4(type);
                    }

                    else {
                        r.put("aid", data.getString((data.has("aid"))?"aid":"id")); r.put("type", type);
                        // The same cache lookup as 617, so a customer missing from the cache ends
                        // this save silently in the catch.
                        JSONObject cp = G.dataCustomers.get(r.getString("aid"));

                        if(lobs.containsKey("Data")) {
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
                            // The dashboard fields are optional, and a value goes into the cache
                            // only if one was read.
                            for(int i = 0; i < fl.length; i++) {
                                getValue(d0.idMap.get(fl[i]), false, false);
                                if(r.has(fl[i])) { cp.put(fl[i], r.getString(fl[i])); }
                            }
                        }
                        {   String[] fl = {"cppr","cp","cpsv","cpst"};
                            for(int i = 0; i < fl.length; i++) {
                                getValue(d0.idMap.get(fl[i]), false, false);
                                if(r.has(fl[i])) { cp.put(fl[i], r.getString(fl[i])); }
                            }
                        }
                        // The last visit date is stamped only for type 0.
                        if(type == 0) { cp.put("lvd", df.format(new java.util.Date())); }
                        JSONArray cps = new JSONArray();
                        // The customer cache is written here, before the task-specific checks
                        // below. A save stopped by a later check still leaves the updated contact
                        // and dashboard fields stored locally.
                        cps.put(cp); G.dbh.insertCustomers(cps);

                        if(type == 1) {
                            String[] fields = {"pm1","mob1","dept1","out1","rm1"};
                            for(int i = 0; i < fields.length; i++) { if(!getValue(d0.idMap.get(fields[i]), true, true)) { return; } }
                            // A churn reason is required only when the outcome is Not Retained.
                            if(r.getString("out1").equals("Not Retained")) { if(!getValue(d0.idMap.get("cr1"), true, true)) { return; } }
                            if(r.getString("out1").equals("Follow up") && !data.has("fd1")) { if (!getValue(d0.idMap.get("fd0"), true, true)) { return; }}
                            if(data.has("fd1")) { r.put("fd1", data.getString("fd1")); }
                        }
                        else if(type == 2) {
                            String[] fields = {"pm2","mob2","dept2","st2","rm2"};
                            for(int i = 0; i < fields.length; i++) { if(!getValue(d0.idMap.get(fields[i]), true, true)) { return; } }

                            // st2ind is only put into data by the discussion-points selection at
                            // 376. If no option was picked, getInt throws and the whole save ends
                            // in the catch at the bottom.
                            int st2ind = data.getInt("st2ind"); r.put("st2ind", st2ind);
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

                            // A follow-up date is required unless payment was collected or paid
                            // (index 5 or 6). bar2 is read but never blocks the save.
                            if(st2ind != 5 && st2ind != 6) {
                                if(!data.has("fd2")) { if(!getValue(d0.idMap.get("fd2"), true, true)) { return; } }
                                r.put("fd2", data.getString("fd2")); getValue(d0.idMap.get("bar2"), false, false);
                            }
                        }
                        else if(type == 5) {
                            if(!getValue(d0.idMap.get("br4"), true, true)) { return; }
                            if(!getValue(d0.idMap.get("bd4"), true, true)) { return; }
                            // The issue remarks are required only when "Any billing issues" is
                            // Yes, which matches the row being shown only then at 433.
                            if(!getValue(d0.idMap.get("bdr4"), data.getString("bd4").equals("Yes"), true)) { return; }
                            if(!getValue(d0.idMap.get("rm4"), true, true)) { return; }
                            if(data.has("fd4")) { r.put("fd4", data.getString("fd4")); }
                        }

                        String mom = "";
                        // Type 2 collects none of nonrm, cbill or vtt.
                        if(type != 2) { getValue(d0.idMap.get("nonrm"), false, false); }

                        {   if(data.has("cbill") && type != 2) { getValue(d0.idMap.get("cbill"), false, false); }
                            // Visit type is required for every type except 2.
                            if(type != 2 && !getValue(d0.idMap.get("vtt"), true, true)) { return; }
                        }

                        // MOM fields are checked only while the MOM container is visible;
                        // otherwise mom stays empty and the review dialog is skipped.
                        if(gi(R.id.momcon).getVisibility() == View.VISIBLE) {
                            // MOM
                            String[] fl1 = {"pm0","mob0","dept0","purp0"};
                            for(int i = 0; i < fl1.length; i++) {
                                if(d0.idMap.containsKey(fl1[i])) {
                                    if(!getValue(d0.idMap.get(fl1[i]), true, true)) { return; }
                                }
                            }

                            // DVR mode requires at least one line of business picked in the MOM.
                            if(dvrFlag) {
                                if(!data.has("slob") || data.getJSONArray("slob").length() < 1) {
                                    ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app4selectlob, R.string.ok, null);
                                    return;
                                }
                            }

                            // slobi stays empty in a business-visit-only save, so none of the
                            // per-line blocks below run.
                            JSONArray slob;
                            HashMap<String, Boolean> slobi = new HashMap<>();
                            if(dvrFlag) {
                                slob = data.getJSONArray("slob"); r.put("slob", slob); for(int i = 0; i < slob.length(); i++) { slobi.put(slob.getString(i), true); } }

                            // The checks in this block run only in business-visit mode.
                            if(bvFlag) {
                                if(!getValue(d0.idMap.get("pct"), true, true)) { return; };
                                if(r.has("pct")) { if(!getValue(d0.idMap.get("pctp"), true, true)) { return; };}
                                if(r.has("pct")) { if(!getValue(d0.idMap.get("pctm"), true, true)) { return; };}
                                if(r.has("pct")) { if(!getValue(d0.idMap.get("pctem"), true, true)) { return; };}
                                if(!getValue(d0.idMap.get("pat"), true, true)) { return; };
                                if(r.has("pat")) { if(!getValue(d0.idMap.get("patp"), true, true)) { return; };}
                                if(r.has("pat")) { if(!getValue(d0.idMap.get("patm"), true, true)) { return; };}
                                if(r.has("pat")) { if(!getValue(d0.idMap.get("patem"), true, true)) { return; };}
                                if(!getValue(d0.idMap.get("pctp"), true, true)) { return; };
                                getValue(d0.idMap.get("brdt"), true, true);
                                getValue(d0.idMap.get("subis0br"), true, true);
                                getValue(d0.idMap.get("lsd0br"), true, true);
                                getValue(d0.idMap.get("ap0br"), true, true);
                                getValue(d0.idMap.get("ao0br"), true, true);
                                getValue(d0.idMap.get("rm0br"), true, true);
                                getValue(d0.idMap.get("ist0br"), true, true);

                            }
                            // Each line's questions are required, and every Yes answer makes its
                            // detail field required too.
                            if(slobi.containsKey("Data")) {
                                if(!getValue(d0.idMap.get("ni0data"), true, true)) { return; }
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
                                // A payment date is needed only when the answer is Yes. A date
                                // already picked and held in data is accepted without checking the
                                // row again.
                                if(r.getString("ptp0data").equals("Yes")) { if(!data.has("ptpdt0data")) { if(!getValue(d0.idMap.get("ptpdt0data"), true, true)) { return; } } }
                                if(data.has("ptpdt0data")) { r.put("ptpdt0data", data.getString("ptpdt0data")); }

                                if(!getValue(d0.idMap.get("ct0data"), true, true)) { return; }
                                if(r.getString("ct0data").equals("Yes")) { if(!getValue(d0.idMap.get("ctr0data"), true, true)) { return; } }
                                if(!getValue(d0.idMap.get("sat0data"), true, true)) { return; }
                                // This block applies only when the row exists and a value was
                                // chosen. A chosen value also needs usaa, uspot and a usdoa date
                                // already in data, and when the date is absent the save ends here
                                // without a dialog.
                                if(d0.idMap.containsKey("uscem")) { if(data.has("uscem")) {
                                    r.put("uscem", data.getString("uscem"));
                                    if(!getValue(d0.idMap.get("usaa"), true, true)) { return; }
                                    if(!getValue(d0.idMap.get("uspot"), true, true)) { return; }
                                    if(!data.has("usdoa")) { return; }
                                    r.put("usdoa", data.getString("usdoa"));
                                }}
                                if(d0.idMap.containsKey("dbf")) { getValue(d0.idMap.get("dbf"), false, false); }
                            }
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

                            // These closing fields are required only if their rows were built.
                            String[] fl = {"nr0","sup0","rm0"};
                            for(int i = 0; i < fl.length; i++) { if(d0.idMap.containsKey(fl[i])) { if(!getValue(d0.idMap.get(fl[i]), true, true)) { return; }}}
                            JSONArray nrlob = data.has("nrlob0") ? data.getJSONArray("nrlob0") : new JSONArray();
                            // A Yes for nr0 needs at least one line picked in nrlob0, or the save
                            // stops.
                            if(r.getString("nr0").equals("Yes") && nrlob.length() < 1) { return; }
                            if(r.getString("nr0").equals("Yes")) { r.put("nrlob0", nrlob); }

                            if(data.has("fd0")) { r.put("fd0", data.getString("fd0")); }
                            // getMOM builds the text for the review dialog; the save waits for
                            // that dialog's Save button.
                            mom = getMOM();
                        }

                        if(mom.length() > 0) {
                            // A physical interaction needs a position. A stored draft position and
                            // time are reused; otherwise getLocation is asked for one.
                            G.onDialogPositiveCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                            { if(r.getString("vtt").equals("Physical Interaction")) {
                                if(data.has("dlat") && data.has("dlng") && data.has("ddt")) {
                                    r.put("lat", data.getString("dlat")); r.put("dlng", data.getString("dlng")); r.put("ddt", data.getString("ddt"));
                                    saveApp4(type);
                                }
                                else { getLocation(); }
                            }
                            else { saveApp4(type); }
                                return null; }};
                            ((Main)getActivity()).showDialog(R.string.reviewmom, mom, R.string.save, R.string.cancel);
                        }
                        else {
                            // r.has guards type 2, which never collects vtt.
                            if(r.has("vtt") && r.getString("vtt").equals("Physical Interaction")) {
                                if(data.has("dlat") && data.has("dlng") && data.has("ddt")) {
                                    r.put("lat", data.getString("dlat")); r.put("dlng", data.getString("dlng")); r.put("ddt", data.getString("ddt"));
                                    saveApp4(type);
                                }
                                else { getLocation(); }
                            }
                            else { saveApp4(type); }
                        }
                        // The list callback is replaced through handler's queue, so the new choice
                        // takes effect only after this click handler has returned.
                        handler.post(new Runnable() { @Override public void run() {
                            // Index 0 saves the visit, any other index saves it as a draft
                            G.onDialogListCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception { if(G.onDialogListCBIndex == 0) {
                                // This repeats the direct save above, returning null instead of
                                // returning early. Change both together when fields change.
                                r.put("aid", data.getString((data.has("aid"))?"aid":"id")); r.put("type", type);
                                JSONObject cp = G.dataCustomers.get(r.getString("aid"));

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
                                if(type == 0) { cp.put("lvd", df.format(new java.util.Date())); }
                                JSONArray cps = new JSONArray();
                                cps.put(cp); G.dbh.insertCustomers(cps);

                                if(type == 1) {
                                    String[] fields = {"pm1","mob1","dept1","out1","rm1"};
                                    for(int i = 0; i < fields.length; i++) { if(!getValue(d0.idMap.get(fields[i]), true, true)) { return null; } }
                                    if(r.getString("out1").equals("Not Retained")) { if(!getValue(d0.idMap.get("cr1"), true, true)) { return null; } }
                                    if(r.getString("out1").equals("Follow up") && !data.has("fd1")) { if (!getValue(d0.idMap.get("fd0"), true, true)) { return null; }}
                                    if(data.has("fd1")) { r.put("fd1", data.getString("fd1")); }
                                }
                                else if(type == 2) {
                                    String[] fields = {"pm2","mob2","dept2","st2","rm2"};
                                    for(int i = 0; i < fields.length; i++) { if(!getValue(d0.idMap.get(fields[i]), true, true)) { return null; } }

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
                                    if(type != 2 && !getValue(d0.idMap.get("vtt"), true, true)) { return null; }
                                }
                                if(gi(R.id.momcon).getVisibility() == View.VISIBLE) {
                                    String[] fl2 = {"pm0","mob0","dept0","purp0"};
                                    for(int i = 0; i < fl2.length; i++) {
                                        if(d0.idMap.containsKey(fl2[i])) {
                                            if(!getValue(d0.idMap.get(fl2[i]), true, true)) { return null; }
                                        }
                                    }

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
                                    for(int i = 0; i < fl.length; i++) { if(d0.idMap.containsKey(fl[i])) { if(!getValue(d0.idMap.get(fl[i]), true, true)) { return null; }}}
                                    JSONArray nrlob = data.has("nrlob0") ? data.getJSONArray("nrlob0") : new JSONArray();
                                    if(r.getString("nr0").equals("Yes") && nrlob.length() < 1) { return null; }
                                    if(r.getString("nr0").equals("Yes")) { r.put("nrlob0", nrlob); }

                                    if(data.has("fd0")) { r.put("fd0", data.getString("fd0")); }
                                    mom = getMOM();
                                }

                                if(mom.length() > 0) {
                                    G.onDialogPositiveCB = new Callable<JSONObject>() { @Override public JSONObject call() throws Exception
                                    { if(r.getString("vtt").equals("Physical Interaction")) {
                                        if(data.has("dlat") && data.has("dlng") && data.has("ddt")) {
                                            r.put("lat", data.getString("dlat")); r.put("dlng", data.getString("dlng")); r.put("ddt", data.getString("ddt"));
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
                                            r.put("lat", data.getString("dlat")); r.put("dlng", data.getString("dlng")); r.put("ddt", data.getString("ddt"));
                                            saveApp4(type);
                                        }
                                        else { getLocation(); }
                                    }
                                    else { saveApp4(type); }
                                }

                                return null; }
                                else {
                                    // The draft path reads every field without requiring it, so a
                                    // partly filled form can still be stored.
                                    r.put("aid", data.getString((data.has("aid"))?"aid":"id")); r.put("type", type);
                                    JSONObject cp = G.dataCustomers.get(r.getString("aid"));

                                    // Contacts are collected but not validated, and cp is not
                                    // updated with them here.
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


                                    // fd1 is sent only if a follow-up was picked in this session,
                                    // since 259 clears it on open.
                                    if(type == 1) {
                                        String[] fields = {"pm1","mob1","dept1","out1","rm1","cr1","fd0"};
                                        for(int i = 0; i < fields.length; i++) { getValue(d0.idMap.get(fields[i]), false, false); }
                                        if(data.has("fd1")) { r.put("fd1", data.getString("fd1")); }
                                    }
                                    else if(type == 2) {
                                        String[] fields = {"pm2","mob2","dept2","st2","rm2","st2ind","rtpr2","brdr2","bnr2","bnr2","ppr2","payd2","ac2","ac2lob","bank2","bar2"};
                                        for(int i = 0; i < fields.length; i++) { getValue(d0.idMap.get(fields[i]), true, true); }
                                        if(data.has("fd2")) { r.put("fd2", data.getString("fd2")); }
                                    }
                                    else if(type == 5) {
                                        String[] fields = {"br4","bd4","bdr4","rm4"};
                                        for(int i = 0; i < fields.length; i++) { getValue(d0.idMap.get(fields[i]), true, true); }
                                        if(data.has("fd4")) { r.put("fd4", data.getString("fd4")); }
                                    }

                                    if(type != 2) { getValue(d0.idMap.get("nonrm"), false, false); }
                                    {   if(data.has("cbill") && type != 2) { getValue(d0.idMap.get("cbill"), false, false); }
                                        getValue(d0.idMap.get("vtt"), true, true);
                                    }
                                    if(gi(R.id.momcon).getVisibility() == View.VISIBLE) {
                                        String[] fl1 = {"pm0","mob0","dept0","purp0"};
                                        for(int i = 0; i < fl1.length; i++) {
                                            if(d0.idMap.containsKey(fl1[i])) {
                                                getValue(d0.idMap.get(fl1[i]), true, true);
                                            }
                                        }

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
                                        for(int i = 0; i < fl.length; i++) { if(d0.idMap.containsKey(fl[i])) { getValue(d0.idMap.get(fl[i]), false, false); }}
                                        JSONArray nrlob = data.has("nrlob0") ? data.getJSONArray("nrlob0") : new JSONArray();
                                        if(r.getString("nr0").equals("Yes")) { r.put("nrlob0", nrlob); }

                                        if(data.has("fd0")) { r.put("fd0", data.getString("fd0")); }
                                    }

                                    // The mode flags are stored with the draft so that resuming it
                                    // at 563 restores the same validation mode.
                                    r.put("dvrFlag", dvrFlag); r.put("bvFlag", bvFlag);
                                    JSONArray cps = new JSONArray();
                                    // The draft travels inside the cached customer record under
                                    // "draft", which is the key 553 checks to offer resuming.
                                    cp.put("draft", r);
                                    cps.put(cp); G.dbh.insertCustomers(cps);

                                    // The draft is cached locally before saveApp4Draft runs.
                                    saveApp4Draft(type);
                                }
                                return null; }};
                        }});
                    }
                }
            } catch (Exception e) { e.printStackTrace(); } }});

            // Share Button
            gi(R.id.btnshare1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                try {
                // Every key named for the task's type must be present; a missing one throws and
                // nothing is shared.
                String s = "Customer: "+data.getString("cn");
                intent.putExtra(Intent.EXTRA_TEXT, (type == 1) ? s+", Churn SR: "+data.getString("srNo")+" dated "+data.getString("srDt")+". SR Remarks: "+data.getString("srr") :
                        ((type == 2) ? s+", Collection due: Rs."+data.getString("due")+" for more than 60 days" : s+", priority visit "+((data.has("cper"))?" to meet "+data.getString("cper"):"")+((data.has("cmob"))?" (mobile: "+data.getString("cmob"):"")+((data.has("appt"))?", appointment on "+data.getString("appt"):"")));
                intent.setType("text/plain");
                startActivity(intent);
                } catch (Exception e) { }
            }});

            // The camera callback is set last, so it is installed only when nothing above has
            // thrown.
            initCameraCB();
        } catch (Exception e) { e.printStackTrace(); }
    }
}
