/*
 * Builds and runs the detail screen for one task record held in data, with all view, resource and
 * activity work delegated to the owning Details. The constructor stores the shared objects and
 * calls init straight away. init fills the rows, sets up a Mapbox map with the device location and
 * a customer marker, adds collapsible product and top-up sections, and attaches handlers for
 * reschedule, revert, save, cancel, photos and a link SMS request. Choices the user makes are
 * written into data (apt, aptChanged, statusN keys) and copied into result. Save and cancel then
 * store callbacks in G fields and request a location, and saveApp14 or onApp14Cancel finish by
 * passing the payload to G.saveSyncData and calling G.dbh. The isWaitingLocation flag links each
 * location request to one finish.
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
 * Not a view or fragment itself: it borrows context, views and resources from parent, so parent
 * must already have a view and an activity when this is constructed, because init runs from the
 * constructor.
 */
public class Details14 {
    /**
     * Task record being shown, also used as scratch state: init appends pc to ad, and the handlers
     * add apt, aptChanged and statusN keys that later decide which branch save takes and what it
     * sends.
     */
    public JSONObject data;
    /**
     * Option lists keyed by name and shared with parent; init registers a14cancel and manApt, and
     * the cancel flow looks up a14cancel by the index the list dialog reports.
     */
    HashMap<String, JSONArray> opts;
    Details parent;
    /**
     * Used to post label updates, directions requests and a delayed confirm dialog instead of
     * running them directly inside the callbacks.
     */
    Handler handler;
    /**
     * Outgoing payload for save; the cancel flow reassigns this reference to its own payload, so
     * after a cancel it no longer points at the object passed to the constructor.
     */
    JSONObject result;
    /**
     * Set to true just before each getLocation request and cleared by the first finish method that
     * runs, so a later callback for the same request returns early instead of syncing a second
     * time.
     */
    boolean isWaitingLocation=false;
    JSONObject orderCache;
    /**
     * Null until the Mapbox callback in init runs; the same map is also stored on parent.map.
     */
    MapboxMap map;

    public Details14(Details parent, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject result) {
        // Because init runs here, parent views, G.user and opts must all be ready before this
        // object is created.
        this.parent=parent; this.data=data;this.opts=opts;this.handler=handler;this.result=result; init();
    }

    /**
     * This helper and the ones that follow down to createTextRow forward their arguments unchanged
     * to the matching method on parent; getActivity also casts the result.
     */
    private void showTextRow(int id, View view, String key, String label, String defaultVal, boolean canNull, String validation, Callable cb) {
        parent.stt(id,view,key,label,defaultVal,canNull,validation,cb);
    }

    private void showEditRow(int id, View view, String key, String label, String defaultVal, boolean canNull, String validation) {
        parent.ste(id,view,key,label,defaultVal,canNull,validation);
    }

    private View getItemView(int id) {
        return parent.gi(id);
    }

    private void hideKeyboard() {
        parent.hideKeyboard();
    }

    private void setViewVisible(int id, boolean visible, View view) {
        parent.sv(id,visible,view);
    }

    private Resources getResources() {
        return parent.getResources();
    }

    private void startActivity(Intent intent) {
        parent.startActivity(intent);
    }

    /**
     * Save stops on a false result only for the acmob field; the other fields are read with toast
     * and highlight turned off and their results are ignored.
     */
    private boolean getValue(int id, boolean showToast, boolean highlightField){
        return parent.getValue(id,showToast,highlightField);
    }

    /**
     * The cast assumes the host is an AppCompatActivity, and many handlers below cast it again to
     * Main.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) parent.getActivity();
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

    public void sendSMS(String mob, String remarks){
        parent.sendSMS(mob,remarks);
    }

    public JSONObject checkCallLog(String mob) {
        return parent.checkCallLog(mob);
    }

    public void showDatePicker() {
        parent.showDatePicker();
    }

    public void showTimePicker() {
        parent.showTimePicker();
    }

    public void initCameraCB(){
        parent.initCameraCB();
    }

    private boolean savePhotos(){
        return parent.savePhotos();
    }

    private RelativeLayout createTextRow(ViewGroup con, String key, String label, String val, boolean showImg, JSONArray jsonArray, Callable cb, int imgR, Integer evt){
        return parent.ctt(con, key, label, val, showImg, jsonArray, cb, imgR, evt);
    }

    /**
     * Runs once from the constructor. The whole setup is inside a single try, so a JSON lookup
     * that throws, such as data without an id, stops every later row and listener from being
     * added, and the exception is only printed.
     */
    private void init(){
        try{
            // The order of entries here is both the order the cancel list dialog shows and the
            // order the cancel handler indexes with G.onDialogListCBIndex.
            opts.put("a14cancel",new JSONArray("[\" Existing Airtel User\",\"Closed By Other DSA\",\"Duplicate lead\",\"Don't need connection now\",\"Not satisfied with plan\",\"Network choked\",\"Other zone lead\",\"Customer has issue with offered speed\",\"Request was for other services\",\"Enquiry only\",\"Not given any request\",\"Customer not contactable\",\"Wiring issue\",\"Using broadband from competition\",\"Unwired\",\"Document already picked up\",\"Others\"]"));
            opts.put("manApt",new JSONArray("[\"Call not connected\",\"Ringing Not Responding\", \"Call connected - Appointment not given\"]"));

            showTextRow(R.id.cn, null,"cn", "Customer"," - ",true, null, null);
            // A mob value longer than 12 characters is displayed from the mobx key instead; for
            // example, a 13-character mob selects mobx, while a 10-character one keeps mob.
            showTextRow(R.id.mob, null, (data.has("mob") && data.getString("mob").length()>12)?"mobx":"mob", "Call Customer", " ", true, null, null);

            // The tap always dials the mob key, even when the row shows the mobx value.
            getItemView(R.id.mob).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callNumber("mob");
                }
            });

            showTextRow(R.id.em, null, "em", "Email", " - ", false, null, null);
            showTextRow(R.id.p, null,"p", "Product"," - ",false, null, null);
            showTextRow(R.id.isrc, null, "isrc", "Request Source", " - ", true, null, null);
            showTextRow(R.id.idt, null,"idt", "Request Date", " - ", true, null, null);

            // The map loads asynchronously, so this callback may run after the rest of init has
            // already built the rows and attached the buttons.
            parent.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    // Kept on both parent and this object so that either one can use the map
                    // later.
                    parent.map =mapboxMap;
                    Details14.this.map =mapboxMap;

                    // The location component, customer marker, address and long-press handlers and
                    // the directions request are all set up only if fine location permission is
                    // already granted; without it this callback adds none of them.
                    if (Details14.this.map !=null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                        // Location display options: tracking gestures are enabled and the accuracy
                        // circle uses the app's primary color.
                        LocationComponentOptions locationComponentOptions =
                                LocationComponentOptions.builder(getActivity())
                                        .trackingGesturesManagement(true)
                                        .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                        .build();

                        LocationComponent locationComponent = Details14.this.map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);

                        // Only lat is checked, but lng and cn are also read; if either is missing,
                        // getDouble or getString throws, the empty catch skips it, and no marker
                        // or camera move happens.
                        if(data.has("lat")){
                            try {
                                LatLng origin = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions marker = new MarkerOptions()
                                        .position(origin)
                                        .title(data.getString("cn"));

                                Details14.this.map.addMarker(marker);
                                // Centres the camera on the customer point at zoom 15.
                                CameraUpdate position = CameraUpdateFactory.newLatLngZoom(origin, 15);
                                Details14.this.map.animateCamera(position);
                                parent.mapView.onResume();
                            }catch (Exception e){

                            }
                        }

                        // Tapping the address row and long-pressing the map both open Main's map
                        // screen with this task and parent.route.
                        getItemView(R.id.ad).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard();
                                ((Main)getActivity()).showMap(Details14.this.data,Details14.this.parent.route);
                            }
                        });

                        Details14.this.map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(@NonNull LatLng point) {
                                hideKeyboard();
                                ((Main)getActivity()).showMap(Details14.this.data,Details14.this.parent.route);
                            }
                        });

                        // With a known location, directions are requested now. Otherwise a
                        // callback is stored in G.onLocationFound that posts getGMDirections
                        // through handler, and a location request is started. The save and cancel
                        // handlers later assign their own G.onLocationFound, which replaces this
                        // one.
                        if(G.currentLocation !=null){
                            getGMDirections();
                        }else{
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                getGMDirections();
                                            }catch (Exception e){

                                            }

                                        }
                                    });
                                    return null;
                                }
                            };
                            ((Main)getActivity()).getLocation();
                        }
                    }
                }

                @Override
                public void onMapError(int i, @NonNull String s) {

                }
            });

            // Runs before the address row is built, so the row shows the joined text; for example,
            // ad "Main Rd" with pc "500001" becomes "Main Rd - 500001". This changes data itself,
            // not a copy.
            if(data.has("ad")){
                data.put("ad",data.getString("ad")+(data.has("pc")?(" - "+data.getString("pc")):""));
            }

            showTextRow(R.id.ad, null,"ad", "Address", "No address available", true, null, null);
            showTextRow(R.id.rsu, null,"rsu", "RSU", " - ", true, null, null);
            showTextRow(R.id.tmct, null,"tmct", "City"," - ",true, null, null);
            showTextRow(R.id.tmcr, null,"tmcr", "Circle", " - ", true, null, null);
            showTextRow(R.id.apt, null,"apt", "Appointment", "No appointment set", true, null, null);

            // When the task has no apt value, the input and photo sections are hidden.
            if(!data.has("apt")){
                setViewVisible(R.id.inpcon,false, null);
                setViewVisible(R.id.photocon,false, null);
            }

            // Activation mobile, offers, amount and remarks editors are added only for the r225
            // role; each validation string is passed to parent as written.
            if(G.user.app14Role.equals("r225")){
                showEditRow(R.id.acmob, null,"acmob", "Activation on Mobile Number", "", true,"phone10d");

                showEditRow(R.id.orm, null,"orm", "Offers", "Enter details of offers", true,"str5-500");
                showEditRow(R.id.amt, null,"amt", "Amount Collected", "Tap to edit", true,"num0-100000");
                showEditRow(R.id.rm, null,"rm", "Remarks", "Tap to enter", true,"str5-500");
            }

            showTextRow(R.id.ra, null,"ra", "Allocation Remarks", " - ", true, null, null);
            // Both dialog callbacks are set before the two-button dialog opens. The button
            // labelled with the now string records the current time through df. The other button
            // opens the date picker and checks the chosen time first.
            getItemView(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            onAptSelected(df.format(new Date()),"now");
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
                                    // Rejects any choice less than 60000 ms ahead of now; for
                                    // example, a time 30 seconds ahead shows the invalid-date
                                    // dialog, while one 2 minutes ahead is stored as a later
                                    // appointment.
                                    if(Details14.this.parent.calendar.getTime().getTime()<new Date().getTime()+60000){
                                        ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddatemsg,R.string.close,null);
                                    }else {
                                        onAptSelected(df.format(Details14.this.parent.calendar.getTime()),"later");
                                    }
                                    return null;
                                }
                            };
                            showDatePicker();
                            return null;
                        }
                    };
                    ((Main)getActivity()).showDialog(R.string.selecttime,R.string.selecttimemsg,R.string.selecttime,R.string.now);

                }
            });

            getItemView(R.id.btnrevert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Revert is a chain of two dialogs: choosing from the one-item reason list
                        // runs this callback, which stores the positive callback and opens an
                        // optional-remarks input; only confirming that input builds and syncs the
                        // payload.
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                // Reading it into a final local lets the inner confirm callback
                                // use the reason after this callback has returned.
                                final String reason= G.onDialogListCBData;
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        try {
                                            JSONObject payload = new JSONObject();
                                            payload.put("reason", reason);
                                            // Remarks are added only when they are non-empty, so a
                                            // blank input sends just reason, taskId and app.
                                            if (G.onDialogPositiveCBData != null && G.onDialogPositiveCBData.length() > 0) {
                                                payload.put("revertRemarks", G.onDialogPositiveCBData);
                                            }
                                            payload.put("taskId", data.getString("id"));
                                            payload.put("app", G.app);
                                            // Syncs under a14RevertTask, disables the task by its
                                            // numeric id and resets the pager; any exception in
                                            // this block is ignored.
                                            G.saveSyncData("a14RevertTask", payload);
                                            G.dbh.disableTask(data.getLong("id"));
                                            ((Main) getActivity()).resetPager();
                                        }catch (Exception e){

                                        }
                                        return null;
                                    }
                                };
                                ((Main)getActivity()).showInputDialog(R.string.confirm,R.string.whyrevert,R.string.revert,R.string.cancel,R.string.optionalremark,null,null);
                                return null;
                            }
                        };
                        ((Main)getActivity()).showListDialog(R.string.confirm,R.string.cancel,null,new JSONArray("[\"Reallocation required\"]").toString(),null);
                    }catch (Exception e){

                    }

                }
            });

            // Save has two modes. If the task has no apt, or the appointment was just changed,
            // only apt and the optional aptr are copied to result. Otherwise the form fields are
            // read, and every product that needs a status must have one.
            getItemView(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    try {
                        if(!data.has("apt") || data.has("aptChanged")){
                            // Reaching here without apt shows the select-appointment dialog and
                            // starts no location request.
                            if(!data.has("apt")){
                                ((Main)getActivity()).showDialog(R.string.invalidinput,R.string.ppselectapt,R.string.close,null);
                                return;
                            }
                            result.put("apt",data.getString("apt"));

                            if(data.has("aptr")){
                                result.put("aptr",data.getString("aptr"));
                            }
                        }else{

                            if(!getValue(R.id.acmob,true,true)) return;
                            getValue(R.id.orm,false,false);
                            getValue(R.id.amt,false,false);
                            getValue(R.id.rm,false,false);

                            // A statusN value in data is copied into result. A product with no
                            // status whose connectionType is "new" in any case, or absent, makes
                            // the form invalid. Only the first such zero-based index is kept; for
                            // example, missing statuses on products 1 and 3 report "Invalid status
                            // for product- 1".
                            if(data.has("products")){
                                String invalidList="";
                                for(int i=0; i<data.getJSONArray("products").length(); i++){
                                    if(data.has("status"+i)){
                                        result.put("status"+i,data.getString("status"+i));
                                    }else if(!data.getJSONArray("products").getJSONObject(i).has("connectionType") || data.getJSONArray("products").getJSONObject(i).getString("connectionType").equalsIgnoreCase("new")){
                                        if(invalidList.length()==0){
                                            invalidList=""+i;
                                        }
                                    }
                                }

                                if(invalidList.length()>0){
                                    ((Main)getActivity()).showDialog(R.string.missinginput,"Invalid status for product- "+invalidList,R.string.close,null);
                                    return;
                                }
                            }
                        }
                        // Location callbacks are set before getLocation is called. With a
                        // location, lat and lng are added to result before saving. With no
                        // location, a reason of "GPS" opens the GPS settings and leaves the save
                        // pending; any other reason saves without coordinates.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                result.put("lat",G.currentLocation.getLatitude());
                                result.put("lng",G.currentLocation.getLongitude());
                                saveApp14();
                                return null;
                            }
                        };
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if(G.onNoLocationFoundReason!=null && G.onNoLocationFoundReason.equals("GPS")){
                                    ((Main)getActivity()).showGPSSettings(true);
                                }else{
                                    saveApp14();
                                }
                                return null;
                            }
                        };
                        // The flag is raised before the request so that saveApp14 accepts the
                        // first callback that arrives; saveApp14 dismisses the wait dialog shown
                        // next.
                        isWaitingLocation=true;
                        ((Main)getActivity()).getLocation();
                        ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Cancel chain: choose a reason from a14cancel, enter remarks, then wait for a
            // location before onApp14Cancel syncs the payload.
            getItemView(R.id.btncancel1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogListCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {
                                // The list dialog's index maps back into the same a14cancel array
                                // it displayed; for example, index 0 gives the first reason. An
                                // index out of range throws, and the catch abandons the cancel
                                // without opening the remarks dialog.
                                final String reason= opts.get("a14cancel").getString(G.onDialogListCBIndex);

                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        JSONObject payload = new JSONObject();
                                        payload.put("reason",reason);

                                        // Unlike revert, remarks are added whenever they are
                                        // non-null, even if empty.
                                        if(G.onDialogPositiveCBData!=null){
                                            payload.put("cancelRemarks", G.onDialogPositiveCBData);
                                        }

                                        payload.put("taskId",data.getString("id"));

                                        // By the time this runs, result already refers to payload
                                        // because of the reassignment below, so the coordinates go
                                        // onto the cancel payload.
                                        G.onLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                result.put("lat",G.currentLocation.getLatitude());
                                                result.put("lng",G.currentLocation.getLongitude());
                                                onApp14Cancel();
                                                return null;
                                            }
                                        };
                                        G.onNoLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                if(G.onNoLocationFoundReason!=null && G.onNoLocationFoundReason.equals("GPS")){
                                                    ((Main)getActivity()).showGPSSettings(true);
                                                }else{
                                                    onApp14Cancel();
                                                }
                                                return null;
                                            }
                                        };
                                        // Reassigning result before the location request means
                                        // that lat, lng, app and taskId are all added to this
                                        // payload, and nothing left in the earlier result is sent
                                        // with the cancel.
                                        result=payload;
                                        isWaitingLocation=true;
                                        ((Main)getActivity()).getLocation();
                                        ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
                                        return null;
                                    }
                                };
                                ((Main)getActivity()).showInputDialog(R.string.reason,R.string.cancelremarks,R.string.save,R.string.back,R.string.remarks,null,null);
                            }catch (Exception e){

                            }

                            return null;
                        }
                    };

                    ((Main)getActivity()).showListDialog(R.string.cancelreason,null,R.string.close,opts.get("a14cancel").toString(),null);
                }
            });

            // Goes back to the pager without saving anything.
            getItemView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main)getActivity()).resetPager();
                }
            });

            // Tapping the photo section title opens Main's camera.
            getItemView(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).showCam();
                }
            });

            // Tapping the container background only dismisses the keyboard.
            getItemView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });

            initCameraCB();

            // For the r224 role, the revert, reschedule, save and cancel buttons and the input and
            // photo sections are hidden; calling, the map, the expandable sections and the link
            // row stay available.
            if(G.user.app14Role.equals("r224")){
                setViewVisible(R.id.btnrevert,false,null);
                setViewVisible(R.id.btnresched1,false,null);
                setViewVisible(R.id.btnsave1,false,null);
                setViewVisible(R.id.btncancel1,false,null);

                setViewVisible(R.id.photocon,false, null);
                setViewVisible(R.id.inpcon,false, null);
            }

            // Builds a collapsible Products section: a header row with a random key, then a body
            // from getCon that starts hidden and holds one card per product. hideUnhideListener
            // toggles child 1 of the header's parent, so it expects the header at index 0 and this
            // body at index 1 of prodcon.
            if(data.has("products")){
                setViewVisible(R.id.prodcon,true,null);
                RelativeLayout prodRow=createTextRow((LinearLayout)getItemView(R.id.prodcon),G.randomStr(10),"Products"," ",true,null,null, R.drawable.dghome,null);
                prodRow.setOnClickListener(hideUnhideListener);

                LinearLayout bottomRowCon = getCon(R.id.prodcon);
                bottomRowCon.setVisibility(View.GONE);

                for(int j=0; j<data.getJSONArray("products").length(); j++){
                    LinearLayout st2con= getScon(bottomRowCon);

                    // Parallel arrays: the key at index i is shown with the label at index i, and
                    // keys the product lacks produce no row.
                    String[] details2={"rsu","city","speed","address","pincode","product","subProduct","planCode","planName","planPrice","suborderId","connectionType"};
                    String[] detailsLabels2={"RSU","City","Speed","Address","Pincode","Product","Sub Product","Plan Code","Plan Name","Plan Price","Suborder Id","Connection Type"};

                    // The card title is the product value, or the 1-based position when there is
                    // none; for example, the third product without a product key is titled "3".
                    createTextRow(st2con,"xx",data.getJSONArray("products").getJSONObject(j).has("product")?data.getJSONArray("products").getJSONObject(j).getString("product"):((j+1)+""),"-",true,null,null,R.drawable.dggear1,null);

                    for(int i=0;i<details2.length;i++){
                        if(data.getJSONArray("products").getJSONObject(j).has(details2[i])){
                            createTextRow(st2con,"xx",detailsLabels2[i],data.getJSONArray("products").getJSONObject(j).getString(details2[i]),true,null,null,R.drawable.dygear2,null);
                        }
                    }

                    // This uses the same new-or-untyped test that save uses to require a status,
                    // so the statusN key created here is the one save looks for in data; the two
                    // tests must change together.
                    if(!data.getJSONArray("products").getJSONObject(j).has("connectionType") || data.getJSONArray("products").getJSONObject(j).getString("connectionType").equalsIgnoreCase("new")){
                        createTextRow(st2con,"status"+j,"Status",data.getJSONArray("products").getJSONObject(j).has("status")?data.getJSONArray("products").getJSONObject(j).getString("status"):""
                                ,true,new JSONArray("[\"Pending\",\"Cancelled\",\"Complete\"]"),null,R.drawable.dygear2,null);
                    }
                }
            }

            // The link row is added for every role. Tapping it stores the confirm callback and
            // shows the confirm dialog after a 500 ms delay on handler. Confirming sends
            // app14SendSAFOSMS with taskId and appId through NetworkHandler.
            setViewVisible(R.id.lcon,true,null);
            RelativeLayout row3=createTextRow((LinearLayout)getItemView(R.id.lcon),G.randomStr(10),"Send SAFO Link"," ",true,null,null, R.drawable.dghome,null);
            row3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            JSONObject payload = new JSONObject();
                            try{
                                payload.put("taskId",data.getString("id"));
                                payload.put("appId",data.getString("a"));
                                payload.put("fun","app14SendSAFOSMS");

                                new NetworkHandler().execute(payload, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String response) {
                                        ((Main)getActivity()).dismissDialog();
                                        // A null response is treated as no connection. A response
                                        // containing "Success" or "success" counts as success, and
                                        // the exact text "fail" counts as failure. Any other text
                                        // only dismisses the wait dialog.
                                        Integer actionStringId=R.string.close;
                                        if(response==null){
                                            ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg, actionStringId,null);
                                        }else if(response.contains("Success") || response.contains("success")){
                                            ((Main)getActivity()).showDialog(R.string.app6_success,R.string.app6_success_msg, actionStringId,null);
                                        }else if(response.equals("fail")){
                                            ((Main)getActivity()).showDialog(R.string.app6_fail,R.string.app6_fail_msg, actionStringId,null);
                                        }
                                    }
                                });

                                ((Main)getActivity()).showDialog(R.string.saving,R.string.app6_wait_sms,null,null);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Main)getActivity()).showDialog(R.string.confirm,R.string.a14safoSMS,R.string.ok,R.string.cancel);
                        }
                    },500);
                }
            });



            // Same collapsible pattern as products, with four detail keys and no status row; each
            // card is titled by its name or by its 1-based position.
            if(data.has("topUpInfo")){
                setViewVisible(R.id.topcon,true,null);
                RelativeLayout prodRow=createTextRow((LinearLayout)getItemView(R.id.topcon),G.randomStr(10),"Top Up Info"," ",true,null,null, R.drawable.dghome,null);
                prodRow.setOnClickListener(hideUnhideListener);

                LinearLayout bottomRowCon = getCon(R.id.topcon);
                bottomRowCon.setVisibility(View.GONE);

                for(int j=0; j<data.getJSONArray("topUpInfo").length(); j++){
                    LinearLayout st2con= getScon(bottomRowCon);

                    String[] details2={"id","type","name","value"};
                    String[] detailsLabels2={"Id","Type","Name","Value"};

                    createTextRow(st2con,"xx",data.getJSONArray("topUpInfo").getJSONObject(j).has("name")?data.getJSONArray("topUpInfo").getJSONObject(j).getString("name"):((j+1)+""),"-",true,null,null,R.drawable.dggear1,null);

                    for(int i=0;i<details2.length;i++){
                        if(data.getJSONArray("topUpInfo").getJSONObject(j).has(details2[i])){
                            createTextRow(st2con,"xx",detailsLabels2[i],data.getJSONArray("topUpInfo").getJSONObject(j).getString(details2[i]),true,null,null,R.drawable.dygear2,null);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Toggles the section body that follows the clicked header row
    private View.OnClickListener hideUnhideListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                hideKeyboard();
                // Child 1 is expected to be the body LinearLayout built by getCon; a missing child
                // or a different view type throws, and the exception is only printed.
                LinearLayout ll2=(LinearLayout)((LinearLayout)v.getParent()).getChildAt(1);
                ll2.setVisibility((ll2.getVisibility()==View.VISIBLE)?View.GONE:View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Finishes a save once the location step has resolved. It returns at once unless a request is
     * pending. Otherwise it dismisses the wait dialog, saves photos through parent, adds app,
     * taskId, a df timestamp, call-log figures and the user id to result, and syncs it. Any
     * exception shows the save-error dialog.
     */
    private void saveApp14(){
        try{
            if(!isWaitingLocation) return;
            ((Main)getActivity()).dismissDialog();
            isWaitingLocation=false;

            result.put("app",G.app);
            result.put("taskId",data.getString("id"));

            savePhotos();

            result.put("dt", df.format(new Date()));
            result.put("app",G.app);
            // The call-log summary for the task's mob supplies nodur as callCnt, dur as callDur
            // and the raw log array; a missing key throws, which shows the error dialog before
            // anything is synced.
            JSONObject callLogData=checkCallLog(data.getString("mob"));
            result.put("callCnt",callLogData.getInt("nodur"));
            result.put("callDur",callLogData.getDouble("dur"));
            result.put("log",callLogData.getJSONArray("log"));
            result.put("id", G.user.id);

            // An appointment change is synced as a14SaveApt, and every other save as saveAppTask.
            G.saveSyncData(data.has("aptChanged")?"a14SaveApt":"saveAppTask",result);



            // After a normal save, the task is disabled unless some statusN value is something
            // other than "Complete". For example, Complete and Pending keep it active, while
            // Complete and Complete disable it. Products with no statusN key do not keep it
            // active.
            if(!data.has("aptChanged")){

                if(data.has("products")){
                    Boolean activeTask=false;
                    for(int j=0; j<data.getJSONArray("products").length(); j++){
                        if(data.has("status"+j)){
                            if(!data.getString("status"+j).equals("Complete")){
                                activeTask=true;
                            }
                        }
                    }
                    if(!activeTask){
                        G.dbh.disableTask(data.getLong("id"));
                    }
                }else{
                    G.dbh.disableTask(data.getLong("id"));
                }
            }else{
                // The flag is removed so the next save takes the normal branch, and the updated
                // record with its new apt is written back through G.dbh.insertTasks as a one-item
                // array.
                data.remove("aptChanged");
                JSONArray dd = new JSONArray();
                dd.put(data);
                G.dbh.insertTasks(dd);
            }
            ((Main)getActivity()).resetPager();
            ((Main)getActivity()).showDialog(R.string.saved,R.string.savedmsg, R.string.close,null);
        }catch (Exception e){
            ((Main)getActivity()).showDialog(R.string.error,R.string.saverrmsg,R.string.close,null);
        }
    }

    /**
     * Uses the same pending-request guard as saveApp14, then adds app and taskId to the cancel
     * payload, syncs it as a14CancelLead and disables the task; exceptions are ignored.
     */
    private void onApp14Cancel(){
        try{
            if(!isWaitingLocation) return;
            ((Main)getActivity()).dismissDialog();
            isWaitingLocation=false;

            result.put("app",G.app);
            result.put("taskId",data.getString("id"));
            G.saveSyncData("a14CancelLead",result);
            G.dbh.disableTask(data.getLong("id"));
            ((Main)getActivity()).resetPager();
        }catch (Exception e){

        }
    }

    /**
     * Field initializers run before the constructor body, so df and hideUnhideListener are both
     * ready when init uses them, even though they are declared after it. The pattern gives day,
     * short English month, year and 12-hour time with seconds and an AM/PM marker.
     */
    public SimpleDateFormat df=new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    /**
     * Both reschedule paths end here, passing "now" or "later" to choose which sections to hide.
     */
    private void onAptSelected(String dateStr, String when) {
        try{
            saveAptTimeIntoData(dateStr,when);
        }catch (Exception e){

        }
    }

    /**
     * Setting aptChanged makes the next save take the appointment branch and sync a14SaveApt; the
     * appointment label is updated in a task posted to handler.
     */
    private void saveAptTimeIntoData(String dateStr, String when) {
        try {
            data.put("apt", dateStr);
            data.put("aptChanged",true);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Reparses the stored string with df and displays it without seconds; a
                        // string that does not match df throws, and the old label stays.
                        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                        ((TextView) getItemView(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + df2.format(df.parse(dateStr))));
                    }catch (Exception e){

                    }
                }
            });

            ((Button) getItemView(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));

            // "now" hides the input and photo sections; any other value hides the holder rows
            // listed, the photo section and the btndcaf1 button.
            if(when.equals("now")){
                setViewVisible(R.id.inpcon,false, null);
                setViewVisible(R.id.photocon,false, null);
            }else{
                setViewVisible(R.id.nchold,false, null);
                setViewVisible(R.id.srthold,false, null);
                setViewVisible(R.id.nthold,false, null);
                setViewVisible(R.id.snhold,false, null);

                setViewVisible(R.id.achold,false, null);
                setViewVisible(R.id.tlhold,false, null);
                setViewVisible(R.id.rmhold,false, null);
                setViewVisible(R.id.acdhold,false, null);
                setViewVisible(R.id.mphold,false, null);
                setViewVisible(R.id.photocon,false, null);
                setViewVisible(R.id.btndcaf1,false, null);
            }

        }catch (Exception e){}
    }

    /**
     * Creates an empty vertical LinearLayout and appends it to the container with the given id;
     * callers hide it and fill it with cards. If the id is not a LinearLayout it returns null, and
     * the caller's setVisibility then throws into init's catch.
     */
    private LinearLayout getCon(int actionBarId){
        try{
            LinearLayout con2=new LinearLayout(getActivity());
            con2.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)getItemView(actionBarId)).addView(con2);
            return con2;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Inflates one card from template_detailscon, gives it full width and an 8 dp margin on every
     * side, and appends it to con.
     */
    private LinearLayout getScon(LinearLayout con){
        LinearLayout st2con=(LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.template_detailscon,null);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()));
        st2con.setLayoutParams(layoutParams);
        con.addView(st2con);
        return st2con;
    }

    /**
     * Nothing is refreshed on resume; the map and rows are built once in init.
     */
    public void onResume() {
    }
}
