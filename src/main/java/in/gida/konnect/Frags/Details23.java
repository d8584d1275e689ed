/*
 * Builds and runs the detail screen for one field task. init fills the host's contact, general and
 * tag-detail sections from the task JSON, wires the map, and sets the action buttons from whether
 * the current status already has an accept or onsite timestamp. The save, reschedule, reject and
 * photo handlers fill the shared request object, then place callables in G.onLocationFound and
 * G.onNoLocationFound before asking Main for a location, so the server step runs only once a
 * position or a failure is reported. saveApp23 then branches on action and status: it either sends
 * the request through NetworkHandler or hands it to G.saveSyncData, then updates G.dbh and resets
 * the pager. View lookup, row building, validation and pickers all go through the Details host,
 * and data, request and isWaitingLocation are mutable state shared by every callback.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no views of its own: every lookup, row builder and dialog goes through detailsHost and the
 * Main activity. init runs inside the constructor and reads host views at once, so the host layout
 * must already be inflated. Any exception during setup is caught in init and silently ends the
 * build, which leaves the screen partly filled.
 */
public class Details23 {

    /**
     * The task record shown on screen. init reads it. Picker callbacks write chosen values into
     * it, such as outcome, bin, fr, apt, aptChanged, cotp, modemMake and aptTime. The save handler
     * copies selected keys from it into request, and saveApp23 may store the whole object back
     * through G.dbh.insertTasks after changing its status.
     */
    public JSONObject data;
    /**
     * The outgoing payload reused by every action on this screen. Nothing here clears it, so keys
     * from an earlier step stay until they are overwritten. On each submission saveApp23 rewrites
     * app, siteId, taskId, dt, fun and status. The location callbacks add lat, lng and acc just
     * before the save.
     */
    JSONObject request;
    /**
     * Network and location callbacks post their view updates and database writes through this
     * handler instead of touching views directly.
     */
    Handler handler;
    /**
     * Provides every view operation this class uses, plus shared state such as idMap, calendar,
     * photos, mapView, map and route.
     */
    Details detailsHost;
    HashMap<String, JSONArray> opts;
    private ViewGroup scon;
    /**
     * Set when the map is ready. It is kept in sync with detailsHost.map because the callback
     * assigns both at once.
     */
    MapboxMap map;
    /**
     * True when data holds the key status + "OnsiteDt". It decides whether Save completes the
     * current stage or only records onsite. A successful Onsite reply in saveApp23 sets it to
     * true.
     */
    private Boolean onsite;
    /**
     * True when data holds the key status + "AcceptDt". It decides whether Save sends Accept, and
     * which reason list the reject dialog offers. The Accept branch of saveApp23 sets it after
     * syncing.
     */
    private Boolean accepted;
    /**
     * Makes sure one location wait leads to at most one save. It is set to true just before each
     * getLocation call. saveApp23 and the no-location handlers check it and clear it, so whichever
     * of them runs first wins and a later callback returns without doing anything.
     */
    boolean isWaitingLocation=false;
    /**
     * Uses a 12-hour clock with an AM/PM marker and a seconds field, with English month
     * abbreviations whatever the device locale. Every dt, apt and aptTime value sent or stored
     * from this screen is formatted with it. The on-screen labels use a separate pattern without
     * seconds.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    /**
     * Stores its collaborators and builds the whole screen straight away through init, so the
     * object is only usable once the host view and data are ready.
     */
    public Details23(Details detailsHost, JSONObject tdata, HashMap<String, JSONArray> opts, Handler handler, JSONObject _request) {
        this.detailsHost=detailsHost;
        this.data = tdata;
        this.opts = opts;
        this.handler = handler;
        this.request=_request;
        init();
    }

    /**
     * A thin pass-through to the host's row builder. Callers keep the returned RelativeLayout to
     * attach call buttons or click listeners. The key argument is what code elsewhere in this
     * class looks up in detailsHost.idMap.
     */
    private RelativeLayout addTemplateRow(ViewGroup parent, String key, String title, String value, boolean disabled, JSONArray options, Callable callback, int icon, Integer vtype) {
        return detailsHost.ctt(parent, key, title, value, disabled, options, callback, icon, vtype);
    }
    /**
     * Passes a row setup to the host. Callers here pass a fixed layout id, such as R.id.apt or
     * R.id.ad, as mode and no row view.
     */
    private void setupTextRow(int mode, View row, String key, String title, String value, boolean disabled, String validation, Callable onreload) {
        detailsHost.stt(mode, row, key, title, value, disabled, validation, onreload);
    }
    /**
     * Creates an editable row through the host. The validation string, for example "str3-15" or
     * "num1-999", is passed on unchanged, and the host decides what it means.
     */
    private RelativeLayout createEditRow(LinearLayout parent, String key, String title, String placeholder, boolean disabled, String validation, int resource) {
        return detailsHost.cte(parent, key, title, placeholder, disabled, validation, resource);
    }
    /**
     * Sets up a fixed editable row through the host. showInputFields uses it only for the remarks
     * field.
     */
    private void setupEditField(int mode, View row, String key, String title, String placeholder, boolean disabled, String validation) {
        detailsHost.ste(mode, row, key, title, placeholder, disabled, validation);
    }
    /**
     * Resolves both layout ids from R.id and ids taken from detailsHost.idMap through the host.
     * Callers cast the result to the widget type they expect.
     */
    private View getViewById(int id){
        return detailsHost.gi(id);
    }
    private void hideKeyboard(){
        detailsHost.hideKeyboard();
    }
    private void showView(int id, boolean mode, View row) {
        detailsHost.sv(id, mode, row);
    }
    private int getViewId() {
        return detailsHost.getViewId();
    }
    /**
     * Every validation chain in the save handler treats a false result as "stop here" and returns
     * before any location request or network call. The two boolean flags are always passed as true
     * by the code in this class.
     */
    private boolean getValue(int idx, boolean test, boolean trim) {
        return detailsHost.getValue(idx, test, trim);
    }
    /**
     * Casts the host activity to AppCompatActivity. Most callers cast it again to Main, so this
     * class only works while it is hosted inside Main.
     */
    private AppCompatActivity getActivity(){
        return (AppCompatActivity) detailsHost.getActivity();
    }
    private View getView(){
        return detailsHost.getView();
    }
    /**
     * Called from the map-ready callback, either at once or after a location arrives through
     * G.onLocationFound.
     */
    private void getGMDirections(){
        detailsHost.getGMDirections();
    }
    public void callNumber(String str){
        detailsHost.callNumber(str);
    }
    public void sendSMS(String str, String str2){
        detailsHost.sendSMS(str, str2);
    }
    public JSONObject checkCallLog(String str){
        return detailsHost.checkCallLog(str);
    }
    public void showDatePicker(){
        detailsHost.showDatePicker();
    }
    public void showTimePicker(){
        detailsHost.showTimePicker();
    }
    /**
     * Called once near the end of init, before the photo title listener is attached.
     */
    public void initCameraCB(){
        detailsHost.initCameraCB();
    }
    private boolean savePhotos(){
        return detailsHost.savePhotos();
    }
    private Resources getResources(){
        return detailsHost.getResources();
    }
    private void startActivity(Intent intent){
        detailsHost.startActivity(intent);
    }

    /**
     * Builds the screen in one pass, in this order: contact row, general info rows, collapsible
     * tag sections, map, address rows, button state, and button listeners. The whole body sits in
     * one try, so the first JSON or cast error skips everything after it without any message.
     */
    private void init() {
        try{
            // The customer name row shows " - " as its given value and gets a call icon whose tag
            // is the data key "mob".
            LinearLayout contactinfo = (LinearLayout) getViewById(R.id.contactinfo);
            Boolean ftth=data.has("ftth");
            // The flags come from timestamp keys named per status. For status "Cabling" the keys
            // checked are "CablingAcceptDt" and "CablingOnsiteDt", so when a task moves to a new
            // status both flags start false again.
            accepted=data.has(data.getString("status")+"AcceptDt");
            onsite=data.has(data.getString("status")+"OnsiteDt");
            // btncon2 stays hidden until the task counts as accepted. The button-state block below
            // shows it again.
            showView(R.id.btncon2,false, null);
            // The reject and revert buttons share one listener. That listener picks its reason
            // list from the accepted flag when it is clicked, not from the button that was
            // pressed.
            getViewById(R.id.btnreject1).setOnClickListener(onRejectClick);
            getViewById(R.id.btnrevert).setOnClickListener(onRejectClick);
            RelativeLayout cn=addTemplateRow(contactinfo, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
            // The icon's tag stores the key string "mob", and that key string is what callNumber
            // receives on click.
            addCallBtn(cn, "mob");

            LinearLayout generalinfo = (LinearLayout) getViewById(R.id.generalinfo);
            generalinfo.setVisibility(View.VISIBLE);

            // The work order row is always added and is read-only. Its value argument is empty,
            // like the optional rows below.
            addTemplateRow(generalinfo, "wo", "Work Order", "", true, null, null, R.drawable.dygear2, null);
            // The appointment row shows "No appointment set" as its default text.
            // onRescheduleReasonSelected later writes the chosen time into the same R.id.apt view.
            setupTextRow(R.id.apt, null, "apt", "Appointment", "No appointment set", true, null, null);
            // For a Disconnection task that is still in Appointment status, the apthold view is
            // hidden.
            if (data.getString("tt").equals("Disconnection") && data.getString("status").equals("Appointment")) {
                showView(R.id.apthold, false, null);
            }
            // Each optional field gets a read-only row only when its key exists in data. A task
            // with no optional keys gets only the work order row in this section. Every row is
            // keyed by the data field name and passes an empty value.
            if (data.has("pt"))
                addTemplateRow(generalinfo, "pt", "Product", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("spt"))
                addTemplateRow(generalinfo, "spt", "Sub Product", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("tmCity"))
                addTemplateRow(generalinfo, "tmCity", "City", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("tmcin"))
                addTemplateRow(generalinfo, "tmcin", "Circle", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("media"))
                addTemplateRow(generalinfo, "media", "Media", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("proj"))
                addTemplateRow(generalinfo, "proj", "Project", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("pon"))
                addTemplateRow(generalinfo, "pon", "PON", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("rpon"))
                addTemplateRow(generalinfo, "rpon", "RPON", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("ic"))
                addTemplateRow(generalinfo, "ic", "Implementation Circle", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("ici"))
                addTemplateRow(generalinfo, "ici", "Implementaion City", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("lsi"))
                addTemplateRow(generalinfo, "lsi", "LSI", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("cseg"))
                addTemplateRow(generalinfo, "cseg", "Customer Segment", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("cla"))
                addTemplateRow(generalinfo, "cla", "CEN Location A", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("clb"))
                addTemplateRow(generalinfo, "clb", "CEN Location B", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("portA"))
                addTemplateRow(generalinfo, "portA", "Port A", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("portB"))
                addTemplateRow(generalinfo, "portB", "Port B", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("cvlan"))
                addTemplateRow(generalinfo, "cvlan", "Customer VLAN", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("svlan"))
                addTemplateRow(generalinfo, "svlan", "Service VLAN", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("sdpa"))
                addTemplateRow(generalinfo, "sdpa", "SDH Port A", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("sdpb"))
                addTemplateRow(generalinfo, "sdpb", "SDH Port B", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("nocr"))
                addTemplateRow(generalinfo, "nocr", "NOC Remarks", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("scn"))
                addTemplateRow(generalinfo, "scn", "Chassis Name", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("scp"))
                addTemplateRow(generalinfo, "scp", "Chassis Port", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("bw"))
                addTemplateRow(generalinfo, "bw", "Bandwidth", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("cid"))
                addTemplateRow(generalinfo, "cid", "Circuit ID", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("cend"))
                addTemplateRow(generalinfo, "cend", "CEN NOC Department", "", true, null, null, R.drawable.dygear2, null);
            if(data.has("oad"))
                addTemplateRow(generalinfo, "oad", "Old Address", "", true, null, null, R.drawable.dygear2, null);
            // When the PM name row exists, a call icon is attached only if the matching contact
            // key pmcn is also present. The jumpering, wiring, configuration, NG-chassis and FTTH
            // rows below follow the same pattern, each with its own key ending in "m".
            if(data.has("pmn")){
                RelativeLayout pmn = addTemplateRow(generalinfo, "pmn", "PM Name", "", true, null, null, R.drawable.dygear2, null);
                if(data.has("pmcn"))
                    addCallBtn(pmn, "pmcn");
            }
            if(data.has("jumpering")){
                RelativeLayout jumpering = addTemplateRow(generalinfo, "jumpering", "Jumpering", "", true, null, null, R.drawable.dygear2, null);
                if(data.has("jumperingm"))
                    addCallBtn(jumpering, "jumperingm");
            }
            if(data.has("wiring")){
                RelativeLayout wiring = addTemplateRow(generalinfo, "wiring", "Wiring", "", true, null, null, R.drawable.dygear2, null);
                if(data.has("wiringm"))
                    addCallBtn(wiring, "wiringm");
            }
            if(data.has("configuration")){
                RelativeLayout configuration = addTemplateRow(generalinfo, "configuration", "Configuration", "", true, null, null, R.drawable.dygear2, null);
                if(data.has("configurationm"))
                    addCallBtn(configuration, "configurationm");
            }
            // Reuses the local name configuration because each block has its own scope. The row
            // key and the call key are "ng-chassis" and "ng-chassism".
            if(data.has("ng-chassis")){
                RelativeLayout configuration = addTemplateRow(generalinfo, "ng-chassis", "NG-Chassis", "", true, null, null, R.drawable.dygear2, null);
                if(data.has("ng-chassism"))
                    addCallBtn(configuration, "ng-chassism");
            }
            if(data.has("ftth")){
                RelativeLayout ftth2 = addTemplateRow(generalinfo, "ftth", "FTTH", "", true, null, null, R.drawable.dygear2, null);
                if(data.has("ftthm"))
                    addCallBtn(ftth2, "ftthm");
            }
            // The tag-details header gets a random ten-character key from G.randomStr instead of a
            // data field name. Its given value is a single space. Clicking it toggles the section
            // through hideUnhideListener.
            if(data.has("td")){
                RelativeLayout tgd = addTemplateRow((LinearLayout) getViewById(R.id.tagdetails), G.randomStr(10), "Tag Details", " ", true, null, null, R.drawable.dghome, null);
                tgd.setVisibility(View.VISIBLE);
                tgd.setOnClickListener(hideUnhideListener);
                // getCon appends a new vertical container to tagdetails after the header row. If
                // tagdetails held nothing before, the header is child 0 and this container is
                // child 1, which is exactly the child hideUnhideListener toggles. The container
                // starts as GONE, so the section opens collapsed.
                LinearLayout scon=getCon(R.id.tagdetails);
                scon.setVisibility(View.GONE);
                // The array fixes both the display order and the element types that are
                // recognised. Keys in td that are not in this list are never shown, and listed
                // types missing from td are skipped.
                String[] code={"MDF","Pillar","SubPillar","FDT","OTB","FATBox","PrimarySplitter","DP","PDP","DDF"};
                for(int j=0;j<code.length;j++){
                    if(!data.getJSONObject("td").has(code[j]))
                        continue;
                    // Each present element type gets its own card. Its title row uses the fixed
                    // key "xx" and the value "-".
                    LinearLayout tcon = getScon(scon);
                    addTemplateRow(tcon,"xx",code[j],"-",true,null,null,R.drawable.dggear1, null);
                    // Only the sub-fields present are listed. For example, td
                    // {"MDF":{"Name":"M1","InPort":"3"}} gives an MDF card with just a Name row
                    // and an InPort row. All rows in every card share the key "xx".
                    String[] tf={"Name","InPort","OutPort","Location"};
                    for(int k=0;k<tf.length;k++){
                        if(data.getJSONObject("td").has(code[j]) && data.getJSONObject("td").getJSONObject(code[j]).has(tf[k])) {
                            addTemplateRow(tcon, "xx", tf[k], data.getJSONObject("td").getJSONObject(code[j]).getString(tf[k]), true, null, null, R.drawable.dygear2, null);
                        }
                    }
                }
            }
            // Same layout as the tag-details block, but it reads the otd object and fills
            // otagdetails under an "Old Tag Details" header.
            if(data.has("otd")){
                RelativeLayout otgd = addTemplateRow((LinearLayout) getViewById(R.id.otagdetails), G.randomStr(10), "Old Tag Details", " ", true, null, null, R.drawable.dghome, null);
                otgd.setVisibility(View.VISIBLE);
                otgd.setOnClickListener(hideUnhideListener);
                LinearLayout scon=getCon(R.id.otagdetails);
                scon.setVisibility(View.GONE);
                String[] code={"MDF","Pillar","SubPillar","FDT","OTB","FATBox","PrimarySplitter","DP","PDP","DDF"};
                for(int j=0;j<code.length;j++){
                    if(!data.getJSONObject("otd").has(code[j]))
                        continue;
                    LinearLayout tcon = getScon(scon);
                    addTemplateRow(tcon,"xx",code[j],"-",true,null,null,R.drawable.dggear1, null);
                    String[] tf={"Name","InPort","OutPort","Location"};
                    for(int k=0;k<tf.length;k++){
                        if(data.getJSONObject("otd").has(code[j]) && data.getJSONObject("otd").getJSONObject(code[j]).has(tf[k])) {
                            addTemplateRow(tcon, "xx", tf[k], data.getJSONObject("otd").getJSONObject(code[j]).getString(tf[k]), true, null, null, R.drawable.dygear2, null);
                        }
                    }
                }
            }

            // The callback runs later, after init has returned. Everything inside it runs at that
            // later point, including wiring the address row click.
            detailsHost.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override public void onMapReady(MapboxMap mapboxMap) {
                    // Stores the map in both the host and this object in one assignment.
                    detailsHost.map=map=mapboxMap;
                    // With no map or no fine-location permission it returns straight away. In that
                    // case there is no location layer, no marker, no address-row click, no
                    // long-press handler and no directions request.
                    if (map == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        return;
                    // Tracking gestures stay enabled. The accuracy circle uses the app's primary
                    // colour.
                    LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(getActivity()).trackingGesturesManagement(true).accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();
                    LocationComponent locationComponent = map.getLocationComponent();
                    locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                    locationComponent.setLocationComponentEnabled(true);
                    // A marker is placed only when lat exists. lng and sn are also read, and if
                    // either is missing the exception is ignored, so no marker is placed and the
                    // camera does not move.
                    if (data.has("lat")) {
                        try {
                            LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(data.getString("sn"));
                            map.addMarker(markerOptions);
                            // Zoom level 15 is used when centring on the site.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0);
                            map.animateCamera(cameraUpdate);
                            detailsHost.mapView.onResume();
                        } catch (Exception ignored) {
                        }
                    }
                    // Tapping the address row and long-pressing the map do the same thing: hide
                    // the keyboard and open Main's map with this task and the host route.
                    getViewById(R.id.ad).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            hideKeyboard();
                            ((Main) getActivity()).showMap(data, detailsHost.route);
                        }
                    });
                    map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                        @Override public void onMapLongClick(@NonNull LatLng latLng) {
                            hideKeyboard();
                            ((Main) getActivity()).showMap(data, detailsHost.route);
                        }
                    });
                    // With a known location, directions are requested at once. Otherwise a
                    // callable is stored in G.onLocationFound and a location is requested. The
                    // save, reject and photo handlers also assign G.onLocationFound, so whichever
                    // assignment came last decides what runs when the location arrives.
                    if (G.currentLocation != null) {
                        getGMDirections();
                    } else {
                        G.onLocationFound = new Callable() {
                            @Override public Object call() throws Exception {
                                // Posts getGMDirections through the handler and swallows any
                                // exception it throws.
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
                @Override public void onMapError(int i, @NonNull String s) {
                }
            });
            // These rows are set up straight after the async map call is registered, so they do
            // not wait for the map to load.
            setupTextRow(R.id.ad,null,"ad","Installation Address"," - ", false,null, null);
            setupTextRow(R.id.ll,null,"ll","Lat-Long"," - ", false,null, null);

            // Three button states. Onsite shows Save, a Schedule or Reschedule button, and the
            // input fields. Accepted with an appointment shows Onsite and hides reschedule.
            // Accepted without an appointment shows Save and Schedule. Not accepted shows only
            // Accept. In the onsite branch the label is chosen from whether apt exists.
            if(onsite){
                showView(R.id.btnreject1,false, null);
                showView(R.id.btncon2,true, null);
                ((Button) getViewById(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                ((Button) getViewById(R.id.btnresched1)).setText(data.has("apt")?"Reschedule":"Schedule");
                // Input rows are built only in the onsite state, or in the special Disconnection
                // case below. In every other state the inpcon area is never filled.
                showInputFields();
            }else if(accepted){
                showView(R.id.btnreject1,false, null);
                showView(R.id.btncon2,true, null);
                // If an appointment already exists, the next step is to mark onsite. Reschedule is
                // hidden because the save handler sends Onsite unless aptChanged is set.
                if(data.has("apt")) {
                    ((Button) getViewById(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                    showView(R.id.btnresched1, false, null);
                }else {
                    ((Button) getViewById(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                    ((Button) getViewById(R.id.btnresched1)).setText(data.has("apt")?"Reschedule":"Schedule");
                    // A Disconnection task in Appointment status gets its input fields before
                    // onsite. showInputFields' Appointment branch then supplies the appointment
                    // picker and the customer OTP rows.
                    if(data.getString("tt").equals("Disconnection") && data.getString("status").equals("Appointment")){
                        showInputFields();
                    }
                }
            }else{
                ((Button) getViewById(R.id.btnsave1)).setText(getResources().getString(R.string.accept));
            }

            // Back only asks Main to reset the pager. Nothing is saved and no callbacks are
            // cleared.
            getViewById(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });

            // The save button works in two phases. First it decides the action and checks inputs,
            // returning early when a check fails. Then it arms the location callbacks and requests
            // a location, and saveApp23 runs from those callbacks. Early returns skip the second
            // phase completely.
            getViewById(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try{
                        // Without acceptance the only possible action is Accept, whatever else has
                        // been entered.
                        if(!accepted){
                            request.put("action","Accept");
                        }else if(!onsite){
                            if(data.has("aptChanged")){
                                request.put("action", "Appointment");
                                request.put("apt", data.getString("apt"));
                                // A Disconnection task in Appointment status goes through the
                                // customer OTP path. That path always returns here and saves
                                // through continueSave, so it never reaches the location wiring at
                                // the end of this handler.
                                if(data.getString("tt").equals("Disconnection") && data.getString("status").equals("Appointment")){
                                    // If no OTP was ever requested, the user is asked to confirm a
                                    // save without one. On confirm, continueSave runs with the
                                    // Appointment action already in request.
                                    if(!data.has("cotp")){
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                    @Override
                                                    public JSONObject call() throws Exception {
                                                        continueSave();
                                                        return null;
                                                    }
                                                };
                                                ((Main)getActivity()).showDialog(R.string.confirm, "Proceed without entering OTP? Task will be pending with TL.",R.string.confirm, R.string.cancel);
                                            }
                                        });
                                        return;
                                    }
                                    // With an OTP requested, the entered OTP must pass field
                                    // validation. It is then compared with the cotp value returned
                                    // when the OTP was sent.
                                    if(!getValue(detailsHost.idMap.get("otp"),true,true))
                                        return;
                                    // The entered value is read from request, not data, so it
                                    // relies on getValue having placed otp there. For example,
                                    // cotp "4821" with entered "4812" shows the incorrect-OTP
                                    // dialog and saves nothing.
                                    if(!data.getString("cotp").equals(request.getString("otp"))) {
                                        ((Main)getActivity()).showDialog(R.string.missinginput,"The OTP you have entered is incorrect" ,R.string.close,null);
                                        return;
                                    }
                                    // A matching OTP saves the Appointment action through
                                    // continueSave, then returns so the generic location wiring
                                    // below is skipped.
                                    continueSave();
                                    return;
                                }
                                // rreason is the reason picked in the reschedule list. It exists
                                // only if the task had an appointment when Reschedule was tapped.
                                if(data.has("rreason"))
                                    request.put("rreason",data.getString("rreason"));
                            }else{
                                // Onsite cannot be recorded without an appointment. The user gets
                                // an error and no location is requested.
                                if(!data.has("apt")){
                                    ((Main)getActivity()).showDialog(R.string.error,"Please schedule appointment before submitting",R.string.close,null);
                                    return;
                                }
                                request.put("action", "Onsite");
                            }
                        }else{
                            // Once onsite, a changed appointment still takes priority over
                            // completing the stage, and it is sent as an Appointment action with
                            // any reschedule reason.
                            if(data.has("aptChanged")){
                                request.put("action", "Appointment");
                                request.put("apt", data.getString("apt"));
                                if(data.has("rreason"))
                                    request.put("rreason",data.getString("rreason"));
                            }else{
                                // Complete is the default action here. For the general branch
                                // below it is later overwritten with the chosen outcome.
                                request.put("action", "Complete");
                                // Cabling needs cable length, cable type and port-changed. Remarks
                                // are copied from data when present, before any validation runs.
                                if(data.getString("status").equals("Cabling")) {
                                    if(data.has("rm"))
                                        request.put("rm",data.getString("rm"));
                                    if (!getValue(detailsHost.idMap.get("cl"),true,true)) return;
                                    if (!getValue(detailsHost.idMap.get("ct"),true,true)) return;
                                    // pc is read from data, where the Port Changed picker stores
                                    // it. For example, pc "Yes" with an empty New Port fails at np
                                    // and returns. pc "No" skips the et, op and np checks.
                                    if (!getValue(detailsHost.idMap.get("pc"),true,true) || (
                                            data.getString("pc").equals("Yes") && (
                                                !getValue(detailsHost.idMap.get("et"),true,true) ||
                                                !getValue(detailsHost.idMap.get("op"),true,true) ||
                                                !getValue(detailsHost.idMap.get("np"),true,true)
                                            )
                                    )) return;
                                }else if(data.getString("status").equals("Downtime")) {
                                    // Downtime only needs a downtime value. The Complete action is
                                    // kept, and remarks are not copied in this branch.
                                    if (!getValue(detailsHost.idMap.get("aptTime"),true,true)) return;
                                }else {
                                    // All other statuses must pick an outcome. That choice decides
                                    // which further fields are checked.
                                    if (!getValue(detailsHost.idMap.get("outcome"),true,true)) return;

                                    // Forward needs a bin and a forwarding reason. The reason is
                                    // only present in data after the reason list fetched from the
                                    // server has been answered.
                                    if (data.getString("outcome").equals("Forward")) {
                                        request.put("action", "Forward");
                                        if (!getValue(detailsHost.idMap.get("bin"),true,true))
                                            return;
                                        if (!data.has("fr")) {
                                            ((Main)getActivity()).showDialog(R.string.missinginput,"Please select forwarding reason",R.string.close,null);
                                            return;
                                        }
                                        request.put("fr", data.getString("fr"));
                                    } else if (data.getString("outcome").equals("Complete")) {
                                        request.put("action", "Complete");
                                        if (data.getString("status").equals("Installation") || data.getString("status").equals("Testing")) {
                                            if ( !getValue(detailsHost.idMap.get("sub"),true,true) ||
                                                 !getValue(detailsHost.idMap.get("sen"),true,true)||
                                                 !getValue(detailsHost.idMap.get("cpem"),true,true)||
                                                 !getValue(detailsHost.idMap.get("cpemo"),true,true)||
                                                 !getValue(detailsHost.idMap.get("bert"),true,true))
                                                return;
                                            // Managed sub-product tasks outside Testing also need
                                            // chassis and router details and a modem chosen from
                                            // the server list. The chosen modem is sent as
                                            // modemMake.
                                            if(data.has("spt") && data.getString("spt").equals("Managed") && !data.getString("status").equals("Testing")){
                                                if(!getValue(detailsHost.idMap.get("csn"),true,true)||
                                                   !getValue(detailsHost.idMap.get("rsn"),true,true)||
                                                   !getValue(detailsHost.idMap.get("rsub"),true,true)) return;
                                                if(!data.has("modemMake")) {
                                                    ((Main)getActivity()).showDialog(R.string.missinginput,"Please select the modem",R.string.close,null);
                                                    return;
                                                }
                                                request.put("modemMake",data.getString("modemMake"));
                                            }
                                            // These chained checks read moc and moa from request,
                                            // not data. Testing needs moc. moc "Yes" also needs
                                            // moa. moa "No" also needs stl and otp. For example,
                                            // moc "No" stops the chain after its first check.
                                            if(data.getString("status").equals("Testing") && !getValue(detailsHost.idMap.get("moc"),true,true)) return;
                                            if(request.has("moc") && request.getString("moc").equals("Yes") && !getValue(detailsHost.idMap.get("moa"),true,true)) return;
                                            if(request.has("moa") && request.getString("moa").equals("No") && (!getValue(detailsHost.idMap.get("stl"),true,true)||
                                            !getValue(detailsHost.idMap.get("otp"),true,true)))
                                                return;
                                        }
                                        // At least one photo in detailsHost.photos is required for
                                        // every Complete outcome, including statuses other than
                                        // Installation and Testing.
                                        if (detailsHost.photos.size() < 1) {
                                            ((Main)getActivity()).showDialog(R.string.photostit,R.string.a16photosmsg,R.string.close,null);
                                            return;
                                        }
                                    } else if (data.getString("outcome").equals("SRP-ERP")) {
                                        // The SRP-ERP outcome only needs the srp field, which is
                                        // copied into the request.
                                        if (!getValue(detailsHost.idMap.get("srp"),true,true)) return;
                                        request.put("srp", data.getString("srp"));
                                    }
                                    // The action is overwritten with the outcome text. Forward and
                                    // Complete end up as before, while SRP-ERP becomes the action
                                    // "SRP-ERP". Any remarks are added after this.
                                    request.put("action", data.getString("outcome"));
                                    if(data.has("rm"))
                                        request.put("rm",data.getString("rm"));
                                }
                            }
                        }
                    }catch (JSONException ex){
                        // A JSONException anywhere above is only printed. Execution then continues
                        // to the location request below with whatever request already holds.
                        ex.printStackTrace();
                    }
                    // Once a location arrives, its coordinates and accuracy go into request and
                    // saveApp23 sends it. This replaces any earlier G.onLocationFound, including
                    // the directions callback from the map.
                    G.onLocationFound=new Callable() {
                        @Override public Object call() throws Exception {
                            request.put("lat",G.currentLocation.getLatitude());
                            request.put("lng",G.currentLocation.getLongitude());
                            request.put("acc",G.currentLocation.getAccuracy());
                            saveApp23();
                            return null;
                        }
                    };
                    // On this path, failing to get a location never saves. It closes the wait
                    // dialog, clears the flag and opens GPS settings, and it does nothing if the
                    // flag was already cleared.
                    G.onNoLocationFound = new Callable() {
                        @Override public Object call() throws Exception {
                            if(!isWaitingLocation) return null;
                            ((Main) getActivity()).dismissDialog();
                            isWaitingLocation=false;
                            ((Main) getActivity()).showGPSSettings(true);
                            return null;
                        }
                    };
                    // The flag is set before getLocation. That way a callback that fires during
                    // the call still passes the isWaitingLocation guards.
                    isWaitingLocation=true;
                    ((Main)getActivity()).getLocation();
                    ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
                }
            });

            // With an existing appointment, a reason is picked first and stored as rreason. A
            // first-time scheduling goes straight to the time choice. Any exception here is
            // swallowed.
            getViewById(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        if(data.has("apt")){
                            // The list selection arrives in G.onDialogListCBData. It is stored
                            // before the time dialog opens, so the save handler can forward it
                            // later.
                            G.onDialogListCB=new Callable<JSONObject>() {
                                @Override public JSONObject call() throws Exception {
                                    data.put("rreason",G.onDialogListCBData);
                                    onRescheduleReasonSelected();
                                    return null;
                                }
                            };
                            ((Main)getActivity()).showListDialog(R.string.reason,R.string.save, R.string.cancel,
                                    new JSONArray("[\"Customer is not available\",\"Customer reschedule the activity\",\"Modem not available\"]").toString(),null
                            );
                        }else {
                            onRescheduleReasonSelected();
                        }
                    }catch(Exception e){
                    }
                }
            });

            // Camera callbacks are set up before the photo title listener, which only opens the
            // camera after a location wait.
            initCameraCB();
            // Tapping the photo title waits for a location first. The camera opens only from the
            // location-found callback.
            getViewById(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the GPS wait dialog and opens the camera. The location itself is
                    // not written to request on this path.
                    G.onLocationFound=new Callable() {
                        @Override
                        public Object call() throws Exception {
                            ((Main)getActivity()).dismissDialog();
                            showCam();
                            return null;
                        }
                    };
                    G.onNoLocationFound=new Callable() {
                        @Override
                        public Object call() throws Exception {
                            // If no location was found because of GPS, settings are shown. If a
                            // location is still cached it goes into request, but the camera is not
                            // opened. Otherwise a no-location dialog replaces the wait dialog.
                            if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                ((Main)getActivity()).showGPSSettings(true);
                            } else if(G.currentLocation != null) {
                                request.put("lat",G.currentLocation.getLatitude());
                                request.put("lng",G.currentLocation.getLongitude());
                                request.put("acc",G.currentLocation.getAccuracy());
                            }else{
                                ((Main)getActivity()).dismissDialog();
                                ((Main)getActivity()).showDialog(R.string.noloctit, R.string.nolocmsg, R.string.ok, R.string.cancel);
                            }
                            return null;
                        }
                    };
                    isWaitingLocation=true;
                    ((Main)getActivity()).getLocation();
                    ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Each call appends a new vertical container to the view with that id and returns it. Rows
     * built in showInputFields therefore stack in call order, each in its own container.
     */
    private LinearLayout getCon(int id) {
        try {
            LinearLayout myLayout = new LinearLayout(getActivity());
            myLayout.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) getViewById(id)).addView(myLayout);
            return myLayout;
        }catch(Exception e){
            // Returns null when the lookup or cast fails, for example if the id is not a
            // LinearLayout. Callers pass the result on without checking it.
            return null;
        }
    }

    /**
     * Expects the clicked row's parent to be a LinearLayout whose child at index 1 is the
     * collapsible container. init's tag sections build exactly that order. Errors are only
     * printed.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            try {
                hideKeyboard();
                LinearLayout cellLayout = (LinearLayout) v.getParent();
                LinearLayout nextColumn = (LinearLayout) cellLayout.getChildAt(1);
                // The visibility flips between VISIBLE and GONE. A container that is INVISIBLE
                // becomes VISIBLE on the first click.
                nextColumn.setVisibility(nextColumn.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rejection runs in stages: a confirm dialog, then after 100 ms a reason list, then a location
     * wait, then saveApp23 with action Reject and the chosen revertReason.
     */
    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            try {
                G.onDialogPositiveCB= new Callable<JSONObject>() {
                    @Override public JSONObject call() throws Exception {
                        // The reason list is posted 100 ms after the confirm callback instead of
                        // being opened inside it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override public JSONObject call() throws Exception {
                                        String revertReason=G.onDialogListCBData;
                                        // The chosen reason and the Reject action are written
                                        // before the location wait, so saveApp23 sees them even
                                        // when no location arrives.
                                        request.put("revertReason",revertReason);
                                        request.put("action", "Reject");
                                        G.onLocationFound = new Callable() {
                                            @Override public Object call() throws Exception {
                                                request.put("lat",G.currentLocation.getLatitude());
                                                request.put("lng",G.currentLocation.getLongitude());
                                                request.put("acc",G.currentLocation.getAccuracy());
                                                saveApp23();
                                                return null;
                                            }
                                        };
                                        // Unlike the save button, rejection still saves when no
                                        // location is found, unless the reason given is GPS. A
                                        // cached location is added if one exists.
                                        G.onNoLocationFound = new Callable() {
                                            @Override public Object call() throws Exception {
                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                    ((Main) getActivity()).showGPSSettings(true);
                                                    return null;
                                                }else if(G.currentLocation != null) {
                                                    request.put("lat",G.currentLocation.getLatitude());
                                                    request.put("lng",G.currentLocation.getLongitude());
                                                    request.put("acc",G.currentLocation.getAccuracy());
                                                }
                                                saveApp23();
                                                return null;
                                            }
                                        };
                                        // The flag must be true before getLocation so that
                                        // saveApp23, called from either callback, does not return
                                        // early.
                                        isWaitingLocation=true;
                                        ((Main)getActivity()).getLocation();
                                        ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
                                        return null;
                                    }
                                };
                                // An accepted task offers seven reasons, including cabling, power
                                // and material problems. An unaccepted task offers only the three
                                // general ones.
                                try {
                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, (accepted?new JSONArray("[\"Internal cabling pending\",\"Power issue / earthing not available\",\"cabling route not available / choked\",\"Material not available\",\"Natural issues / Curfew\",\"Vehicle break down\",\"Emergency leave\"]"):new JSONArray("[\"Vehicle break down\",\"Natural issues / Curfew\",\"Emergency Leave\"]")).toString(), null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },100);
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.confirm, R.string.confirmreject,R.string.confirm, R.string.cancel);
            } catch (Exception ignored) {}
        }
    };

    private View.OnClickListener edtFieldError=new View.OnClickListener() {
        @Override public void onClick(View v) {
            new JSONObject();
            if(v.getTag()!=null) {
                new JSONObject().optJSONObject(v.getTag().toString());
            }
            if(v.getTag()!=null && v.getTag().toString().contains(" ")){
                final String retestKey=v.getTag().toString().split(" ")[1];
                G.onDialogPositiveCB=new Callable<JSONObject>() {
                    @Override public JSONObject call() throws Exception {
                        try{
                            request.put("fun","app17EDT");
                            request.put("si",data.getString("dsl"));
                            request.put("dt",df.format(new Date()));
                            request.put("taskId",data.getString("id"));
                            request.put("retestKey",retestKey);
                            NetworkHandler nh = new NetworkHandler();
                            nh.execute(request, new NetworkCallback() {
                                @Override
                                public void onComplete(final String result) {
                                    ((Main)getActivity()).dismissDialog();
                                    final Integer code = R.string.close;
                                    if (result == null) {
                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                                    } else if (result.equals("fail")) {
                                        ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                                        try {
                                            data.put("edtCount",data.has("edtCount")?data.getInt("edtCount")+1:1);
                                            if (data.getInt("edtCount") >= 2) {
                                                ((TextView) getViewById(detailsHost.idMap.get("edts"))).setText(Html.fromHtml("<b>EDT: </b>Pending"));
                                                ((Main)getActivity()).showDialog(R.string.error, R.string.a17pendingDHP,code,null);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (result.equals("invalid")) {
                                        ((Main)getActivity()).showDialog(R.string.error,R.string.hcmismatch,code,null);
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    JSONObject resdata=new JSONObject(result);
                                                    resdata.put("retest"+retestKey,true);
                                                    scon.setVisibility(View.VISIBLE);
                                                }catch (Exception e){}
                                            }
                                        });
                                        ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg,code,null);
                                    }
                                }
                            });
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.confirm, "Resolved?",R.string.confirm, R.string.cancel);
            }else if(v.getTag().toString().contains(",")){
                final String toBin=v.getTag().toString().split(",")[1];
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        request.put("action", "Forward");
                        request.put("toBin", toBin);
                        request.put("binForwardingReason", "Recommended by EDT workflow");
                        G.onLocationFound=new Callable() {
                            @Override public Object call() throws Exception {
                                request.put("lat",G.currentLocation.getLatitude());
                                request.put("lng",G.currentLocation.getLongitude());
                                request.put("acc",G.currentLocation.getAccuracy());
                                saveApp23();
                                return null;
                            }
                        };
                        G.onNoLocationFound = new Callable() {
                            @Override public Object call() throws Exception {
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }else if(G.currentLocation != null) {
                                    request.put("lat",G.currentLocation.getLatitude());
                                    request.put("lng",G.currentLocation.getLongitude());
                                    request.put("acc",G.currentLocation.getAccuracy());
                                }
                                saveApp23();
                                return null;
                            }
                        };
                        isWaitingLocation=true;
                        ((Main)getActivity()).getLocation();
                        ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.confirm, "EDT workflow recommends for this task  to be forwarded to "+toBin+" bin.Continue?",R.string.confirm, R.string.cancel);
            }else {
                final TextView t = (TextView)(((RelativeLayout) v).getChildAt(0));
                final String x = t.getText().toString().split(":")[0] + ":";
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override public JSONObject call() throws Exception {
                        t.setText(x + "Resolved");
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.confirm, "Resolved?",R.string.confirm, R.string.cancel);
            }
        }
    };

    /**
     * Sends or queues the prepared request. It returns at once unless a location wait is active,
     * so only the first of several callbacks goes through. It also handles savePhotos and stamps
     * the common fields before branching on action and status.
     */
    private void saveApp23(){
        if(!isWaitingLocation) return;
        isWaitingLocation=false;
        try {
            // savePhotos runs before any request field is written. Its boolean result is not read
            // here.
            savePhotos();
            request.put("app",G.app);
            request.put("siteId",data.getString("siteId"));
            request.put("taskId", data.getString("id"));
            request.put("dt", df.format(new Date()));
            request.put("fun", "saveAppTask");
            request.put("status",data.getString("status"));
            NetworkHandler nh;
            // A Cabling Complete is posted directly. The server reply is taken as the task's new
            // status, and the local record is updated from it.
            if(request.getString("action").equals("Complete") && data.getString("status").equals("Cabling")){
                nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(final String result) {
                        ((Main)getActivity()).dismissDialog();
                        final Integer code = R.string.close;
                        if (result == null) {
                            ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                        } else if (result.equals("fail")) {
                            ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                        } else if (result.equals("invalid")) {
                            ((Main)getActivity()).showDialog(R.string.error,R.string.hcmismatch,code,null);
                        } else {
                            try {
                                // For example, a reply of "Testing" becomes the new status. After
                                // that the task is disabled locally instead of being re-inserted,
                                // and the same happens whenever media is FTTB.
                                data.put("status",result);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            ((Main)getActivity()).dismissDialog();
                                            if(data.getString("status").equals("Testing") || data.getString("media").equals("FTTB")){
                                                G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                                ((Main)getActivity()).resetPager();
                                            }else {
                                                // For any other next status, the updated record is
                                                // written back with insertTasks on a later handler
                                                // turn, and then the pager is reset.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            JSONArray savedTasks=new JSONArray();
                                                            savedTasks.put(data);
                                                            G.dbh.insertTasks(savedTasks);
                                                            ((Main)getActivity()).resetPager();
                                                        }catch (Exception e){}
                                                    }
                                                });
                                            }
                                        }catch (Exception e){}
                                    }
                                });
                                ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg,code,null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                ((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg,null,null);
            }else if(request.getString("action").equals("Appointment")){
                // An Appointment action is posted directly. A "delete" reply disables the task
                // locally. Any other non-error reply stores the task again without its
                // appointment-changed marker.
                nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(final String result) {
                        ((Main)getActivity()).dismissDialog();
                        final Integer code = R.string.close;
                        if (result == null) {
                            ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                        } else if (result.equals("fail")) {
                            ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                        } else if (result.equals("invalid")) {
                            ((Main)getActivity()).showDialog(R.string.error,R.string.hcmismatch,code,null);
                        } else if (result.equals("delete")) {
                            try{
                                G.dbh.disableTask(data.getLong("id"));
                                ((Main)getActivity()).resetPager();
                            } catch (Exception e){}
                        }else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONArray savedData=new JSONArray();
                                        // Removing status + "OnsiteDt" means the next init
                                        // computes onsite as false. The reloaded task goes back to
                                        // the accepted state even if it had been onsite.
                                        data.remove("aptChanged");
                                        data.remove(data.getString("status")+"OnsiteDt");
                                        savedData.put(data);
                                        G.dbh.insertTasks(savedData);
                                        ((Main)getActivity()).resetPager();
                                    }catch (Exception e){}
                                }
                            });
                            ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, code, null);
                        }
                    }
                });
                ((Main)getActivity()).showDialog(R.string.wait,R.string.waitmsg,null,null);
            }else if(request.getString("action").equals("Onsite")){
                // Onsite is posted directly. An "overlap" reply shows a specific error. Any other
                // non-error reply switches this screen into the onsite state without reloading.
                // Unlike the other branches, no wait dialog is opened after execute here.
                nh = new NetworkHandler();
                nh.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(final String result) {
                        ((Main)getActivity()).dismissDialog();
                        final Integer code = R.string.close;
                        if (result == null) {
                            ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                        } else if (result.equals("fail")) {
                            ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                        } else if (result.equals("overlap")) {
                            ((Main)getActivity()).showDialog(R.string.error,R.string.a17overlap,code,null);
                        }else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Matches init's onsite branch: reject hidden, confirm
                                            // and reschedule shown, Save label, and the input
                                            // fields built.
                                            onsite=true;
                                            showView(R.id.btnreject1,false, null);
                                            showView(R.id.btncon2,true, null);
                                            showView(R.id.btnresched1,true, null);
                                            ((Button) getViewById(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                                            ((Button) getViewById(R.id.btnresched1)).setText(data.has("apt")?"Reschedule":"Schedule");
                                            showInputFields();
                                        }
                                    });
                                }
                            });
                            ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg,code,null);
                        }
                    }
                });
            } else if (request.getString("status").equals("Testing")) {
                // For Testing, when the modem is unavailable, the OTP is checked with the server
                // through app23CheckOTP before saving. Any non-null reply other than "invalid"
                // goes on to onOTPVerified.
                if(request.has("moa") && request.getString("moa").equals("No")){
                    JSONObject cotp=new JSONObject();
                    cotp.put("otp",request.getString("otp"));
                    cotp.put("taskId",data.getString("id"));
                    cotp.put("siteId",data.getString("siteId"));
                    cotp.put("fun","app23CheckOTP");
                    nh = new NetworkHandler();
                    nh.execute(cotp, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            final Integer code = R.string.close;
                            if (result == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, code,null);
                            } else if (result.equals("invalid")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.app1otpmiss, code, null);
                            } else {
                                try {
                                    onOTPVerified();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }else{
                    onOTPVerified();

                }
            }else {
                // Every remaining action is handed to G.saveSyncData instead of being posted here.
                // The local effects below then follow straight away, without waiting for a server
                // reply.
                G.saveSyncData("saveAppTask",request);
                // These actions take the task off this user's list locally by disabling it by id.
                if(request.getString("action").equals("Forward") || request.getString("action").equals("Cancel") || request.getString("action").equals("Incomplete") || request.getString("action").equals("Reject") || request.getString("action").equals("Mark Delayed") || request.getString("action").equals("jumperingRevert")){
                    G.dbh.disableTask(Long.parseLong(data.getString("id")));
                }
                // Accept only changes the buttons, posted through the handler. It is the one path
                // in this branch that does not reset the pager.
                if(request.getString("action").equals("Accept")){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            accepted=true;
                            showView(R.id.btnreject1,false, null);
                            showView(R.id.btncon2,true, null);
                            if(data.has("apt")) {
                                ((Button) getViewById(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                                showView(R.id.btnresched1,false, null);
                            }else {
                                ((Button) getViewById(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                                ((Button) getViewById(R.id.btnresched1)).setText(data.has("apt")?"Reschedule":"Schedule");
                            }
                        }
                    });
                }else if(request.getString("action").equals("Complete") && data.getString("status").equals("Installation")){
                    // An Installation Complete moves the local record on to Testing and stores it
                    // again, so the task reappears in its next stage.
                    data.put("status", "Testing");
                    JSONArray d = new JSONArray();
                    d.put(data);
                    G.dbh.insertTasks(d);
                    ((Main)getActivity()).resetPager();
                }else{
                    ((Main)getActivity()).resetPager();
                }
                ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg,R.string.close, null);
            }
        } catch (Exception e) {
            // Any exception while building or sending shows a generic save error. By this point
            // isWaitingLocation has already been cleared.
            e.printStackTrace();
            ((Main)getActivity()).showDialog(R.string.error,R.string.saverrmsg,R.string.close,null);
        }
    }

    /**
     * Inflates one card for a tag-detail element and appends it to the parent. Because inflate
     * gets no root, the full-width layout params with 8 dp margins on every side are set
     * explicitly.
     */
    private LinearLayout getScon(LinearLayout parent){
        LinearLayout row=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()));
        row.setLayoutParams(layoutParams);
        parent.addView(row);
        return row;
    }

    /**
     * Adds a 25 dp call icon at the right edge of the row, vertically centred, with a 10 dp right
     * margin.
     */
    private void addCallBtn(RelativeLayout parent,String key){
        ImageView infoBtn0=new ImageView(getActivity());
        infoBtn0.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(G.dpToPx(25,getActivity()),G.dpToPx(25,getActivity()));
        lp16.setMargins(0,0,G.dpToPx(10,getActivity()),0);
        lp16.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        lp16.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        infoBtn0.setLayoutParams(lp16);
        // The icon is inserted at child index 2, so the parent row must already have at least two
        // children or addView throws.
        parent.addView(infoBtn0,2);
        // The tag holds the data key, for example "pmcn". That key string is passed to callNumber
        // on click.
        infoBtn0.setTag(key);
        infoBtn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });
    }

    private void addInfoBtn(RelativeLayout parent,String key){
        ImageView infoBtn0=new ImageView(getActivity());
        infoBtn0.setImageResource(R.drawable.alert);
        RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(G.dpToPx(25,getActivity()),G.dpToPx(25,getActivity()));
        lp16.setMargins(0,0,G.dpToPx(10,getActivity()),0);
        lp16.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        lp16.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        infoBtn0.setLayoutParams(lp16);
        parent.addView(infoBtn0,2);
        infoBtn0.setTag(key);
        infoBtn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });
    }

    /**
     * Builds the editable inputs for the current status. Remarks come first for every status. Then
     * there is one branch each for Cabling, Installation, Testing, Downtime and Appointment.
     * Picker callbacks add dependent rows later. Any exception ends the build silently.
     */
    private void showInputFields() {
        // Makes the input area visible even for statuses whose rows go into ainpcon or that have
        // no branch at all.
        getViewById(R.id.inpcon).setVisibility(View.VISIBLE);
        int inputIcon = 1;
        showView(R.id.rmcon,true, null);
        // Remarks must be 3 to 1000 characters, following the host's "str3-1000" rule.
        setupEditField(R.id.rm, null,"rm", "Remarks","Tap to enter", true, "str3-1000");

            try {
                if(data.getString("status").equals("Cabling")) {
                    // Cable length uses the "num1-999" rule. Cable type is a fixed five-item list.
                    createEditRow(getCon(R.id.inpcon),"cl", "Cable Length","-",true, "num1-999", R.drawable.dygear2);
                    addTemplateRow(getCon(R.id.inpcon),"ct", "Cable Type", "", true,new JSONArray("[\"CAT-5\",\"CAT-6\",\"Fiber SM\",\"Fiber MM\",\"Coaxial Cable\"]"), null, R.drawable.dytype,inputIcon);
                    // Choosing Port Changed first hides any existing equipment and port rows. It
                    // adds fresh ones only for "Yes", so changing from Yes to No leaves them
                    // hidden.
                    addTemplateRow(getCon(R.id.inpcon),"pc", "Port Changed", "", true,new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("pc",G.onDialogListCBData);
                            if(detailsHost.idMap.containsKey("et")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("et")).getParent());
                            if(detailsHost.idMap.containsKey("op")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("op")).getParent());
                            if(detailsHost.idMap.containsKey("np")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("np")).getParent());
                            if(data.getString("pc").equals("Yes")) {
                                addTemplateRow(getCon(R.id.inpcon),"et", "Equipment Type", "", true, new JSONArray("[\"Chassis\",\"SEN\",\"SDH\"]"), null, R.drawable.dytype, 1);
                                createEditRow(getCon(R.id.inpcon),"op", "Old Port","-",true, "str3-15", R.drawable.dygear2);
                                createEditRow(getCon(R.id.inpcon),"np", "New Port","-",true, "str3-15", R.drawable.dygear2);
                            }
                            return null;
                        }
                    }, R.drawable.dytype, inputIcon);
                }else if(data.getString("status").equals("Installation")){
                    // Installation shows the photo area and asks for an outcome. The outcome
                    // callback rebuilds the dependent rows on every selection.
                    showView(R.id.photocon,true, null);
                    addTemplateRow(getCon(R.id.inpcon),"outcome","Outcome", "", true, new JSONArray("[\"Complete\",\"Forward\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("outcome", G.onDialogListCBData);
                            // Changing the outcome clears every dependent value from data and
                            // hides its row, so a value from the previous outcome cannot pass the
                            // save checks. The rows are hidden, not removed.
                            for(String field:new String[]{"bin","fr","sub","sen","cpem","cpemo","bert","csn","rsn","rsub","modem"}) {
                                data.remove(field);
                                if (detailsHost.idMap.containsKey(field))
                                    showView(0, false, (RelativeLayout) getViewById(detailsHost.idMap.get(field)).getParent());
                            }
                            if (G.onDialogListCBData.equals("Forward")) {
                                // The bin choices depend on media. FTTB offers FTTH and
                                // NG-Chassis. Any other media also offers B2C.
                                addTemplateRow(getCon(R.id.inpcon), "bin", "Bin", "", true, new JSONArray(data.getString("media").equals("FTTB")?"[\"FTTH\",\"NG-Chassis\"]":"[\"B2C\",\"FTTH\",\"NG-Chassis\"]"), new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        data.put("bin", G.onDialogListCBData);
                                        if (detailsHost.idMap.containsKey("fr"))
                                            showView(0, false, (RelativeLayout) getViewById(detailsHost.idMap.get("fr")).getParent());
                                        // Picking a bin hides any old reason row and asks the
                                        // server for that bin's forwarding reasons with
                                        // app23GetMaster of type app23ForwardingReason.
                                        JSONObject getBinReasons = new JSONObject();
                                        getBinReasons.put("bin", G.onDialogListCBData);
                                        getBinReasons.put("fun", "app23GetMaster");
                                        getBinReasons.put("type", "app23ForwardingReason");
                                        getBinReasons.put("app", true);
                                        NetworkHandler nh = new NetworkHandler();
                                        nh.execute(getBinReasons, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result3) {
                                                final Integer code = R.string.close;
                                                if (result3 == null) {
                                                    ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                                                } else if (result3.equals("fail")) {
                                                    ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                                                } else {
                                                    try {
                                                        // The reply must be a JSON array of objects. Only
                                                        // entries with a name field are listed. Entries that
                                                        // are not objects are skipped quietly.
                                                        JSONArray reasons = new JSONArray(result3);
                                                        JSONArray binrReasons = new JSONArray();
                                                        for (int j = 0; j < reasons.length(); j++) {
                                                            try {
                                                                if (reasons.getJSONObject(j).has("name")) {
                                                                    binrReasons.put(reasons.getJSONObject(j).getString("name"));
                                                                }
                                                            } catch (JSONException e) {
                                                                //Do nothing
                                                            }
                                                        }
                                                        // The chosen reason is stored as fr, and then a
                                                        // read-only Forwarding Reason row is added under the
                                                        // inputs.
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                data.put("fr", G.onDialogListCBData);
                                                                addTemplateRow(getCon(R.id.inpcon), "fr", "Forwarding Reason", "", true, null, null, R.drawable.dytype, 1);
                                                                return null;
                                                            }
                                                        };
                                                        ((Main)getActivity()).showListDialog("Forwarding Reason", null, null,binrReasons.toString(),"Reason");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        return null;
                                    }
                                }, R.drawable.dytype, 1);
                            } else if (G.onDialogListCBData.equals("Complete")) {
                                // A Complete outcome adds supplier, serial, CPE make, CPE model
                                // and BERT rows. Each later selection stores its value under the
                                // row key.
                                createEditRow(getCon(R.id.inpcon),"sub", "Supplied By", "-",true, "str3-15", R.drawable.dygear2);
                                createEditRow(getCon(R.id.inpcon),"sen", "Serial Number", "-",true, "str3-15", R.drawable.dygear2);
                                addTemplateRow(getCon(R.id.inpcon),"cpem", "CPE Make", "", true,new JSONArray("[\"Actelis-4-R\",\"Actelis-8-R\",\"Proscend 1-R\",\"Model Make\",\"Proscend 2-R\",\"Proscend 4-R\",\"Proscend VDSL\"]"), null, R.drawable.dytype,1);
                                addTemplateRow(getCon(R.id.inpcon),"cpemo", "CPE Model", "", true,new JSONArray("[\"MLP-622-I\",\"MLP-624-I\",\"MLP-628-I\",\"6211-8W/U\",\"6221-8W/U\",\"6241-8W/U\",\"HG630V2\"]"), null, R.drawable.dytype,1);
                                addTemplateRow(getCon(R.id.inpcon),"bert", "BERT Test Conducted", "", true,new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype,1);
                                // Managed sub-products also get chassis and router rows and a
                                // modem row. The modem list is fetched from the server on each
                                // tap.
                                if (data.has("spt") && data.getString("spt").equals("Managed")) {
                                    createEditRow(getCon(R.id.inpcon),"csn", "Chassis Serial Number","-",true, "str3-15", R.drawable.dygear2);
                                    createEditRow(getCon(R.id.inpcon),"rsn", "Router Serial Number", "-",true, "str3-15", R.drawable.dygear2);
                                    createEditRow(getCon(R.id.inpcon),"rsub", "Router Supplied By", "-",true, "str3-15", R.drawable.dygear2);
                                    RelativeLayout modem=addTemplateRow(getCon(R.id.inpcon),"modem", "Modem", "", true, null, null, R.drawable.dytype,1);
                                    modem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                JSONObject getmodem = new JSONObject();
                                                getmodem.put("fun", "app23GetMaster");
                                                getmodem.put("type", "app23Modem");
                                                getmodem.put("app", true);
                                                NetworkHandler nh = new NetworkHandler();
                                                nh.execute(getmodem, new NetworkCallback() {
                                                    @Override
                                                    public void onComplete(String result3) {
                                                        final Integer code = R.string.close;
                                                        if (result3 == null) {
                                                            ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                                                        } else if (result3.equals("fail")) {
                                                            ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                                                        } else {
                                                            try {
                                                                JSONArray modems = new JSONArray(result3);
                                                                JSONArray binBande = new JSONArray();
                                                                for (int j = 0; j < modems.length(); j++) {
                                                                    try {
                                                                        if (modems.getJSONObject(j).has("info") && modems.getJSONObject(j).getJSONObject("info").has("make") && modems.getJSONObject(j).getJSONObject("info").has("model")) {
                                                                            // An entry is listed only if its info object has
                                                                            // both make and model. They are joined with "- ", so
                                                                            // make A and model B show as "A- B".
                                                                            binBande.put(modems.getJSONObject(j).getJSONObject("info").getString("make") + "- " + modems.getJSONObject(j).getJSONObject("info").getString("model"));
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        //Do nothing
                                                                    }
                                                                }
                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                    @Override
                                                                    public JSONObject call() throws Exception {
                                                                        // The chosen label is saved as modemMake, which the
                                                                        // Managed check in the save handler requires, and
                                                                        // the modem row text is replaced.
                                                                        data.put("modemMake", G.onDialogListCBData);
                                                                        ((TextView) getViewById(detailsHost.idMap.get("modem"))).setText(Html.fromHtml("<b>Modem: </b>" + G.onDialogListCBData));
                                                                        return null;
                                                                    }
                                                                };
                                                                ((Main)getActivity()).showListDialog("Modem", null, null,binBande.toString(),"Modem");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            return null;
                        }
                    }, R.drawable.dytype, inputIcon);
                }else if(data.getString("status").equals("Testing")){
                    showView(R.id.photocon,true, null);
                    // Testing uses the same outcome picker as Installation but clears a shorter
                    // list of dependent fields.
                    addTemplateRow(getCon(R.id.inpcon),"outcome","Outcome", "", true, new JSONArray("[\"Complete\",\"Forward\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("outcome", G.onDialogListCBData);
                            data.remove("bin");
                            data.remove("fr");
                            data.remove("sub");
                            data.remove("sen");
                            data.remove("cpem");
                            data.remove("cpemo");
                            data.remove("bert");
                            if(detailsHost.idMap.containsKey("bin")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("bin")).getParent());
                            if(detailsHost.idMap.containsKey("fr")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("fr")).getParent());
                            if(detailsHost.idMap.containsKey("sub")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("sub")).getParent());
                            if(detailsHost.idMap.containsKey("sen")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("sen")).getParent());
                            if(detailsHost.idMap.containsKey("cpemo")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("cpemo")).getParent());
                            if(detailsHost.idMap.containsKey("cpem")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("cpem")).getParent());
                            if(detailsHost.idMap.containsKey("bert")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("bert")).getParent());
                            if (G.onDialogListCBData.equals("Forward")) {
                                // Here the bin condition is reversed: only Copper media offers
                                // B2C, and every other media gets FTTH and NG-Chassis.
                                addTemplateRow(getCon(R.id.inpcon),"bin", "Bin","", true, new JSONArray(data.getString("media").equals("Copper")?"[\"B2C\",\"FTTH\",\"NG-Chassis\"]":"[\"FTTH\",\"NG-Chassis\"]"), new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        data.put("bin", G.onDialogListCBData);
                                        if(detailsHost.idMap.containsKey("fr")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("fr")).getParent());
                                        JSONObject getBinReasons=new JSONObject();
                                        getBinReasons.put("bin",G.onDialogListCBData);
                                        getBinReasons.put("fun","app23GetMaster");
                                        getBinReasons.put("type","app23ForwardingReason");
                                        getBinReasons.put("app",true);
                                        NetworkHandler nh=new NetworkHandler();
                                        nh.execute(getBinReasons, new NetworkCallback() {
                                            @Override public void onComplete(String result3) {
                                                final Integer code = R.string.close;
                                                if (result3 == null) {
                                                    ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                                                } else if (result3.equals("fail")) {
                                                    ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                                                } else {
                                                    try {
                                                        JSONArray reasons=new JSONArray(result3);
                                                        JSONArray binrReasons =new JSONArray();
                                                        for(int j=0;j<reasons.length();j++){
                                                            try{
                                                                if(reasons.getJSONObject(j).has("name")){
                                                                    binrReasons.put(reasons.getJSONObject(j).getString("name"));
                                                                }
                                                            }catch (JSONException e){
                                                                //Do nothing
                                                            }
                                                        }
                                                        G.onDialogListCB=new Callable<JSONObject>() {
                                                            @Override public JSONObject call() throws Exception {
                                                                data.put("fr",G.onDialogListCBData);
                                                                addTemplateRow(getCon(R.id.inpcon),"fr", "Forwarding Reason", "", true, null, null,R.drawable.dytype,1);
                                                                return null;
                                                            }
                                                        };
                                                        ((Main)getActivity()).showListDialog("Forwarding Reason",null,null,binrReasons.toString(),"Reason");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        return null;
                                    }
                                }, R.drawable.dytype,1);
                            }else if(G.onDialogListCBData.equals("Complete")) {
                                // Completing in Testing resets the whole modem chain before
                                // rebuilding it, so stale answers for moc, moa, stl or otp cannot
                                // reach the save checks.
                                for(String field:new String[]{"moc","moa","aptTime","stl","otp"}) {
                                    data.remove(field);
                                    if (detailsHost.idMap.containsKey(field))
                                        showView(0, false, (RelativeLayout) getViewById(detailsHost.idMap.get(field)).getParent());
                                }
                                addTemplateRow(getCon(R.id.inpcon),"moc", "Modem Changed","", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                    @Override public Object call() throws Exception {
                                        data.put("moc",G.onDialogListCBData);
                                        for(String field:new String[]{"moa","stl","otp"}) {
                                            data.remove(field);
                                            if (detailsHost.idMap.containsKey(field))
                                                showView(0, false, (RelativeLayout) getViewById(detailsHost.idMap.get(field)).getParent());
                                        }
                                        // Index 0 of the Yes/No list is "Yes". Only a changed
                                        // modem goes on to ask whether a modem is available.
                                        if(G.onDialogListCBIndex==0) {
                                            addTemplateRow(getCon(R.id.inpcon),"moa", "Modem Available","", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                @Override public Object call() throws Exception {
                                                    data.put("moa", G.onDialogListCBData);
                                                    for(String field:new String[]{"stl","otp"}) {
                                                        data.remove(field);
                                                        if (detailsHost.idMap.containsKey(field))
                                                            showView(0, false, (RelativeLayout) getViewById(detailsHost.idMap.get(field)).getParent());
                                                    }
                                                    // Index 1 is "No". An unavailable modem needs a
                                                    // submit-to-TL answer, and after that a supervisor
                                                    // OTP.
                                                    if(G.onDialogListCBIndex==1) {
                                                        addTemplateRow(getCon(R.id.inpcon),"stl", "Submitted To TL","", true, new JSONArray("[\"Yes\"]"), new Callable() {
                                                            @Override public Object call() throws Exception {
                                                                data.put("stl", G.onDialogListCBData);
                                                                // The only choice is "Yes" at index 0. Choosing it
                                                                // clears any earlier OTP row and asks the server to
                                                                // send a new OTP with app23SendOTP for this site and
                                                                // task.
                                                                if(G.onDialogListCBIndex==0) {
                                                                    data.remove("otp");
                                                                    if (detailsHost.idMap.containsKey("otp")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("otp")).getParent());
                                                                    JSONObject triggerOTP=new JSONObject();
                                                                    triggerOTP.put("bin",G.onDialogListCBData);
                                                                    triggerOTP.put("fun","app23SendOTP");
                                                                    triggerOTP.put("siteId",data.getString("siteId"));
                                                                    triggerOTP.put("taskId",data.getString("id"));
                                                                    triggerOTP.put("app",G.app);
                                                                    NetworkHandler nh=new NetworkHandler();
                                                                    nh.execute(triggerOTP, new NetworkCallback() {
                                                                        @Override public void onComplete(String result) {
                                                                            final Integer code = R.string.close;
                                                                            if (result == null) {
                                                                                ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                                                                            } else if (result.equals("fail")) {
                                                                                ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                                                                            } else {
                                                                                // On success the reply text is shown inside the sent
                                                                                // message, and an OTP entry row with the "str3-15"
                                                                                // rule is added.
                                                                                if(detailsHost.idMap.containsKey("otp")) showView(0,false, (RelativeLayout) getViewById(detailsHost.idMap.get("otp")).getParent());
                                                                                ((Main)getActivity()).showDialog(R.string.sent,  "OTP has been sent to your supervisor- "+result +" Please input the same to close the task",code,null);
                                                                                createEditRow(getCon(R.id.inpcon),"otp", "OTP", "-",true, "str3-15", R.drawable.dygear2);
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                                return null;
                                                            }
                                                        }, R.drawable.dytype, 1);
                                                    }
                                                    return null;
                                                }
                                            }, R.drawable.dytype, 1);
                                        }
                                        return null;
                                    }
                                }, R.drawable.dytype, 1);
                                // These rows are added straight after the Modem Changed row,
                                // whatever the modem answer turns out to be.
                                createEditRow(getCon(R.id.inpcon),"sub", "Supplied By", "-",true, "str3-15", R.drawable.dygear2);
                                createEditRow(getCon(R.id.inpcon),"sen", "Serial Number", "-",true, "str3-15", R.drawable.dygear2);
                                addTemplateRow(getCon(R.id.inpcon),"cpem", "CPE Make", "", true, new JSONArray("[\"Actelis-4-R\",\"Actelis-8-R\",\"Proscend 1-R\",\"Model Make\",\"Proscend 2-R\",\"Proscend 4-R\",\"Proscend VDSL\"]"), null, R.drawable.dytype,1);
                                addTemplateRow(getCon(R.id.inpcon),"cpemo", "CPE Model","", true, new JSONArray("[\"MLP-622-I\",\"MLP-624-I\",\"MLP-628-I\",\"6211-8W/U\",\"6221-8W/U\",\"6241-8W/U\",\"HG630V2\"]"), null, R.drawable.dytype,1);
                                addTemplateRow(getCon(R.id.inpcon),"bert", "BERT Test Conducted","", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                            }
                            return null;
                        }
                    }, R.drawable.dytype, inputIcon);
                }else if(data.getString("status").equals("Downtime")){
                    // Downtime uses a date-and-time picker in the ainpcon area. The choice is
                    // stored as aptTime, which the save handler requires.
                    addTemplateRow(getCon(R.id.ainpcon),"aptTime","Downtime", "Select downtime", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            hideKeyboard();
                            G.selDateCB=new Callable() {
                                @Override public Object call() throws Exception {
                                    final Integer code = R.string.close;
                                    // The time must be at least 60000 ms (one minute) and at most
                                    // 604800000 ms (7 × 24 × 3600 × 1000, seven days) from now.
                                    // Anything outside that range shows an error and stores
                                    // nothing.
                                    if(detailsHost.calendar.getTime().getTime() < (new Date().getTime() + 60000)){
                                        ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddatemsg2,code,null);
                                    }else if(detailsHost.calendar.getTime().getTime() > (new Date().getTime() + 604800000)) {
                                        ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddate7msg,code,null);
                                    }else {
                                        // The value is stored with df, including seconds, and
                                        // shown with a shorter pattern without seconds.
                                        data.put("aptTime", df.format(detailsHost.calendar.getTime()));
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(detailsHost.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + sdf.format(detailsHost.calendar.getTime())));
                                        ((Button) getViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                    }
                                    return null;
                                }
                            };
                            showDatePicker();
                        }
                    });
                }else if(data.getString("status").equals("Appointment")){
                    // In Appointment status the appointment picker sits in ainpcon, together with
                    // a customer OTP entry row and a send-OTP row.
                    addTemplateRow(getCon(R.id.ainpcon),"apt","Appointment", "Select appointment", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            hideKeyboard();
                            G.selDateCB=new Callable() {
                                @Override public Object call() throws Exception {
                                    final Integer code = R.string.close;
                                    // Any pick, even one rejected by the range check below,
                                    // discards the stored OTP and marks the appointment as
                                    // changed.
                                    data.remove("cotp");
                                    data.put("aptChanged",true);
                                    if(detailsHost.calendar.getTime().getTime() < (new Date().getTime() + 60000)){
                                        ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddatemsg,code,null);
                                    }else if(detailsHost.calendar.getTime().getTime() > (new Date().getTime() + 604800000)) {
                                        ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddate7msg,code,null);
                                    }else {
                                        data.put("apt", df.format(detailsHost.calendar.getTime()));
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(detailsHost.idMap.get("apt"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + sdf.format(detailsHost.calendar.getTime())));
                                        ((Button) getViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                    }
                                    return null;
                                }
                            };
                            showDatePicker();
                        }
                    });
                    // The customer OTP field uses the "num1-9999" rule. The save handler compares
                    // it with cotp.
                    createEditRow(getCon(R.id.inpcon),"otp", "OTP","-",true, "num1-9999", R.drawable.dygear2);
                    // The label says "Resend" if an OTP already existed when the row was built. It
                    // does not change after a later send.
                    addTemplateRow(getCon(R.id.inpcon),"sotp",  "",data.has("cotp")?"Resend OTP to customer":"Send OTP to customer",true, null, null, R.drawable.alert, null).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override public JSONObject call() throws Exception {
                                    try {
                                        // Sending an OTP needs an appointment first, because the
                                        // appointment time goes into the request.
                                        if(!data.has("apt")){
                                            ((Main)getActivity()).showDialog(R.string.missinginput,"Please select the appointment first",R.string.close,null);
                                            return null;
                                        }
                                        // Reuses the shared request, so fun and apt stay in it.
                                        // saveApp23 and onOTPVerified overwrite fun before any
                                        // save.
                                        request.put("fun","app23SendOTP");
                                        request.put("apt",data.getString("apt"));
                                        request.put("dt",df.format(new Date()));
                                        request.put("taskId",data.getString("id"));
                                        request.put("siteId",data.getString("siteId"));
                                        NetworkHandler nh=new NetworkHandler();
                                        nh.execute(request, new NetworkCallback() {
                                            @Override public void onComplete(final String otp) {
                                                ((Main)getActivity()).dismissDialog();
                                                final Integer code = R.string.close;
                                                if (otp == null) {
                                                    ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,code,null);
                                                } else if (otp.equals("fail")) {
                                                    ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,code,null);
                                                } else if (otp.equals("invalid")) {
                                                    ((Main)getActivity()).showDialog(R.string.error,R.string.hcmismatch,code,null);
                                                } else {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try{
                                                                // The reply is kept as cotp, and the save handler
                                                                // compares the entered OTP against it.
                                                                data.put("cotp",otp);
                                                                ((Main)getActivity()).showDialog(R.string.saved,R.string.enterhc,R.string.close,null);
                                                            }catch (Exception e){}
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } catch (Exception ignored) {
                                    }
                                    return null;
                                }
                            };
                            ((Main)getActivity()).showDialog(R.string.confirm, R.string.a17retriggerhc,R.string.confirm, R.string.cancel);
                        }
                    });
                }else if(data.getString("status").equals("Downtime")){
                    addTemplateRow(getCon(R.id.ainpcon),"aptTime","Downtime", "Select downtime", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            hideKeyboard();
                            G.selDateCB=new Callable() {
                                @Override public Object call() throws Exception {
                                    final Integer code = R.string.close;
                                    if(detailsHost.calendar.getTime().getTime() < (new Date().getTime() + 60000)){
                                        ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddatemsg2,code,null);
                                    }else if(detailsHost.calendar.getTime().getTime() > (new Date().getTime() + 604800000)) {
                                        ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddate7msg2,code,null);
                                    }else {
                                        data.put("aptTime", df.format(detailsHost.calendar.getTime()));
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                        ((TextView) getViewById(detailsHost.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + sdf.format(detailsHost.calendar.getTime())));
                                        ((Button) getViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                    }
                                    return null;
                                }
                            };
                            showDatePicker();
                        }
                    });
                }
            }
            catch (Exception ignored){

            }
    }

    /**
     * Hides the keyboard before Main opens the camera. Only the photo location callback calls
     * this.
     */
    private void showCam() {
        hideKeyboard();
        ((Main)getActivity()).showCam();
    }

    /**
     * Asks whether to pick a time or use now. The positive answer opens the date picker, and the
     * negative answer sets the appointment to the current time.
     */
    private void onRescheduleReasonSelected(){
        // Using the current time skips the one-minute and seven-day checks that the picker path
        // applies.
        G.onDialogNegativeCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // Stores the current time in df format and marks the appointment as changed, so
                // the next save sends an Appointment action.
                data.put("apt",df.format(new Date()));
                data.put("aptChanged",true);
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                ((TextView) getViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + sdf.format(new Date())));
                ((Button) getViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                return null;
            }
        };
        G.onDialogPositiveCB = new Callable<JSONObject>() {
            @Override public JSONObject call() throws Exception {
                hideKeyboard();
                G.selDateCB=new Callable() {
                    @Override public Object call() throws Exception {
                        final Integer code = R.string.close;
                        // Same range as the other pickers: from one minute to seven days after
                        // now. An invalid pick leaves apt and aptChanged as they were.
                        if(detailsHost.calendar.getTime().getTime() < (new Date().getTime() + 60000)){
                            ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddatemsg,code,null);
                        }else if(detailsHost.calendar.getTime().getTime() > (new Date().getTime() + 604800000)) {
                            ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddate7msg,code,null);
                        }else {
                            data.put("apt",df.format(detailsHost.calendar.getTime()));
                            data.put("aptChanged",true);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView) getViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + sdf.format(detailsHost.calendar.getTime())));
                            ((Button) getViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                        }
                        return null;
                    }
                };
                showDatePicker();
                return null;
            }
        };
        ((Main)getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg,R.string.selecttime, R.string.now);
    }

    /**
     * Posts the Testing save directly once the OTP has passed, or when no OTP was needed. It
     * stamps the same common fields as saveApp23 but does not call savePhotos.
     */
    private void onOTPVerified(){
        try {
            request.put("app",G.app);
            request.put("siteId",data.getString("siteId"));
            request.put("taskId", data.getString("id"));
            request.put("dt", df.format(new Date()));
            request.put("fun", "saveAppTask");
            // status is copied from data, so the server receives the current stage.
            request.put("status",data.getString("status"));
            NetworkHandler nh = new NetworkHandler();
            nh.execute(request, new NetworkCallback() {
                @Override
                public void onComplete(final String result) {
                    ((Main)getActivity()).dismissDialog();
                    final Integer code = R.string.close;
                    if (result == null) {
                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, code,null);
                    } else if (result.equals("fail")) {
                        ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, code, null);
                    } else if (result.equals("invalid")) {
                        ((Main)getActivity()).showDialog(R.string.error, R.string.hcmismatch, code, null);
                    } else if (result.equals("altSite")) {
                        ((Main)getActivity()).showDialog(R.string.error, R.string.a23site, code, null);
                    } else {
                        try {
                            // The reply becomes the task's new status. After that the task is
                            // always disabled locally and the pager is reset.
                            data.put("status",result);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        ((Main)getActivity()).dismissDialog();
                                        G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                        ((Main)getActivity()).resetPager();
                                        ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                    }catch (Exception e){}
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            ((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves an Appointment action after the customer OTP step. It wires the same location
     * callbacks as the save button, so no location means no save.
     */
    private void continueSave(){
        G.onLocationFound=new Callable() {
            @Override public Object call() throws Exception {
                request.put("lat",G.currentLocation.getLatitude());
                request.put("lng",G.currentLocation.getLongitude());
                request.put("acc",G.currentLocation.getAccuracy());
                saveApp23();
                return null;
            }
        };
        G.onNoLocationFound = new Callable() {
            @Override public Object call() throws Exception {
                // Ignored once a save or an earlier callback has cleared the flag, so GPS settings
                // open at most once for each wait.
                if(!isWaitingLocation) return null;
                ((Main) getActivity()).dismissDialog();
                isWaitingLocation=false;
                ((Main) getActivity()).showGPSSettings(true);
                return null;
            }
        };
        // Set before getLocation so a callback that fires during the call still passes the guard.
        isWaitingLocation=true;
        ((Main)getActivity()).getLocation();
        ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
    }
}
