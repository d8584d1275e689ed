/*
 * Builds and runs the detail screen for one channel task, and the task's integer type decides
 * which rows, sections, buttons and dashboards appear. The constructor runs init. Init builds
 * every row through the helpers of parentDetails, sets up the Mapbox map for types 3 and above,
 * and wires the back, reject and save buttons. Form values collect in the shared request object.
 * The first save tap switches the screen to on-site mode. Later taps check the visible rows, build
 * an HTML summary for types 3 and 4, and reach saveApp10 through getLocation. Collapsible sections
 * need a fixed child order: a title row at index 0 and a hidden container from getCon at index 1.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import in.gida.konnect.Adapters.HomeTaskAdapter;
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
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no views of its own. Every lookup and row factory goes through the Details instance passed
 * in, and init uses them straight from the constructor, so that parent's views must already exist
 * when this object is built.
 */
public class Details10_channel {

    /**
     * Set only inside onMapReady, so it stays null until the asynchronous Mapbox callback has run;
     * the same object is also stored on parentDetails.map.
     */
    MapboxMap map;
    /**
     * Set to true in getLocation just before Main is asked for a location fix.
     */
    boolean isWaitingLocation = false;
    /**
     * Runs posted work: dashboard rendering in generateDashboard and the directions call after a
     * location arrives. Posting lets generateDashboard be called from network callbacks as well as
     * from init.
     */
    Handler handler;
    Details parentDetails;
    /**
     * Task record shown on screen, and also written to by this class. It receives display strings
     * such as lv, kpin, b2cn and b2bn, answers from option callbacks, pre-filled t6f3 to t6f5, and
     * x-prefixed copies of the agency the user taps.
     */
    public JSONObject data;
    /**
     * Outgoing payload shared by every submit path. The other-contact save, getOtherPoints,
     * showMom, the type 6 reject flow and saveApp10 all add keys to this same object, so keys
     * added by one path are still present when another path sends it.
     */
    JSONObject request;
    HashMap<String, JSONArray> opts;


    /**
     * Stamps the KPI cache and the saved record's dt, and parses the cache stamp back. Writing and
     * reading must use this same pattern, otherwise parsing throws and the KPIs are always
     * refetched. The hh and a fields give 12-hour time with an AM/PM marker, and Locale.ENGLISH
     * fixes the month names.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Read from data in init. Following the title mapping there, 1 is KPIs, 2 TSMs, 3 B2C
     * agencies, 4 MDU agencies and 5 retailers; any other value gives the audit screen that the
     * type 6 branches build.
     */
    int type = 0;
    /**
     * False until the first tap on btnsave1. That tap only reveals the form sections and relabels
     * the button; the next tap runs the checks and the save.
     */
    boolean onSite = false;
    /**
     * One toggle shared by every collapsible section. It expects the tapped title row to sit
     * inside a LinearLayout whose child at index 1 is the hidden container made by getCon. This is
     * why callers lift out template children before adding the title row and put them back
     * afterwards.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                hideKeyboard();
                LinearLayout con = (LinearLayout) view.getParent();
                // Index 1 is the container that getCon appended. If the parent has no such child,
                // or the child is not a LinearLayout, the exception is printed and the section
                // stays as it was.
                con = (LinearLayout) con.getChildAt(1);
                con.setVisibility((con.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Keeps the collaborators and builds the whole screen at once through init, so data must
     * already hold type and, for most types, id and the contact keys.
     */
    public Details10_channel(Details parentDetails, JSONObject data, HashMap<String,JSONArray> opts, Handler handler, JSONObject request) {
        this.parentDetails = parentDetails;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.request = request;
        init();
    }

    /**
     * The wrappers below pass their arguments unchanged to parentDetails. Rows built through them
     * are later found by key through parentDetails.idMap, which maps each key to the view id used
     * with findView.
     */
    private RelativeLayout createRow(ViewGroup con, String key, String title, String text, boolean isRequired, JSONArray opts, Callable onItemSelectCB, int icon, Integer showIndices){
        return parentDetails.ctt(con, key, title, text, isRequired, opts, onItemSelectCB, icon, showIndices);
    }

    private void setupTextRow(int container_id, View item, String desc, String label, String text, boolean isRequired, String key, Callable onItemClickCB){
        parentDetails.stt(container_id, item, desc, label, text, isRequired, key, onItemClickCB);
    }

    private void setupEditRow(int container_id, View item, String desc, String label, String inputType, boolean isRequired, String validateRegex){
        parentDetails.ste(container_id, item, desc, label, inputType, isRequired, validateRegex);
    }

    private RelativeLayout createEditRow(LinearLayout con,String key, String desc, String text, boolean isRequired, String validate, int icon){
        return parentDetails.cte(con,key, desc, text, isRequired, validate, icon);
    }

    private View findView(int id){return parentDetails.gi(id);}

    private void hideKeyboard(){parentDetails.hideKeyboard();};

    private void setViewVisibility(int id, boolean enabled, View view){parentDetails.sv(id,enabled,view);}

    private boolean getValue(int id, boolean clearError, boolean focusEditable){return parentDetails.getValue(id, clearError, focusEditable);}
    private boolean getValue(String id, boolean clearError, boolean focusEditable){return parentDetails.getValue(id, clearError, focusEditable);}

    /**
     * Every Main cast elsewhere in this class casts this activity further. It therefore assumes
     * the host activity is Main; most call sites catch the exception thrown when it is not.
     */
    private AppCompatActivity getActivity(){return (AppCompatActivity) this.parentDetails.getActivity();}

    private void getGMDirections(){
        parentDetails.getGMDirections();
    }

    public void callNumber(String number){
        parentDetails.callNumber(number);
    }

    private void addCallBtn(RelativeLayout item, String key){
        parentDetails.addCallBtn(item,key);
    }

    public void sendSMS(String number, String msg){
        parentDetails.sendSMS(number, msg);
    }

    public JSONObject checkCallLog(String key){
        return parentDetails.checkCallLog(key);
    }

    public void showDatePicker(){parentDetails.showDatePicker();}

    public void showTimePicker(){parentDetails.showTimePicker();}

    public void initCameraCB(){parentDetails.initCameraCB();}

    private boolean savePhotos(){return parentDetails.savePhotos();}

    private Resources getResources(){return parentDetails.getResources();}

    private void startActivity(Intent intent){parentDetails.startActivity(intent);}

    /**
     * Builds the screen in a fixed order: shared header rows and the map for types 3 and up, KPI
     * sections for types 2 and 3, the per-type form, then the button handlers. Everything sits in
     * one try block, so any exception ends the build at that point and is only printed. In that
     * case the later sections and handlers are never set up.
     */
    private void init(){
        try {
            type = data.getInt("type");
            TextView title = (TextView)findView(R.id.title);
            LinearLayout con = (LinearLayout) findView(R.id.c1);
            // Picks the title from type. Values 1 to 5 each have their own text, and any other
            // value, 6 included, shows Customer Audits.
            title.setText((type==1?"My KPIs":type==2?"My TSMs":type==3?"B2C Agencies":type==4?"MDU Agencies":type==5?"Retailers":"Customer Audits"));

            // Types 1 and 2 never show the map container, and neither does any task without a lat
            // key. The address rows built into that container later are hidden with it.
            if(type<3 || !data.has("lat"))
                setViewVisibility(R.id.mapcon,false,null);

            // Contact header for agencies, retailers and audits. The last argument is 0 for some
            // rows and null for others; parentDetails.ctt receives it as given.
            if(type>=3){
                createRow(con,"cn","Name"," ",false,null,null, R.drawable.dgcom,0);
                createRow(con,"ccn","Contact"," ",false,null,null,R.drawable.dguser,0);
                // The mobile row gets a call button bound to the mob key through
                // parentDetails.addCallBtn.
                RelativeLayout con_mob = createRow(con,"mob","Mobile"," - ",false,null,null,R.drawable.dgphone,null);
                addCallBtn(con_mob, "mob");
                createRow(con,"em","E-Mail"," ",false,null,null,R.drawable.dgemail,null);
                createRow(con,"cid","Customer ID"," ",false,null,null,R.drawable.dbbill,null);
                createRow(con,"sr","SR/Order No"," ",false,null,null,R.drawable.dblines,null);
                // Allocated To appears only when the task carries an ato that is not the signed-in
                // user's id. A task without ato shows no such row.
                if (data.has("ato") && !data.getString("ato").equals(G.user.id))
                    createRow(con, "atn","Allocated To"," - ",false,null,null,R.drawable.dbbookmark,null);
                if(type==2)
                    createRow(con, "atn","Allocated To"," ",false,null,null,R.drawable.dbbookmark,null);

                // Mapbox
                parentDetails.mapView.getMapAsync(new OnMapReadyCallback() {
                    // Everything below needs ACCESS_FINE_LOCATION granted at the moment the map is
                    // ready. Without it the map still loads, but it gets no location layer,
                    // marker, tap handlers or directions.
                    @Override
                    public void onMapReady(@NonNull com.mapbox.mapboxsdk.maps.MapboxMap mapboxMap) {
                        // Record the MapboxMap object to be used throughout
                        parentDetails.map = mapboxMap;
                        // The map is kept both here and on parentDetails so code in either class
                        // can reach it.
                        map = mapboxMap;
                        if(map!=null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                            // Create a Location Component Options object and use it to specify a custom
                            // accuracy color for tracking user location.
                            LocationComponentOptions customLocationComponentOptions =
                                    LocationComponentOptions.builder(getActivity())
                                            .trackingGesturesManagement(true)
                                            .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                            .build();
                            // Get an instance of the Location Component.
                            LocationComponent locationComponent = map.getLocationComponent();
                            // Activation takes the options built above, so tracking gestures are
                            // managed and the accuracy circle uses colorPrimary. Enabling it then
                            // turns on the user's position layer.
                            locationComponent.activateLocationComponent(getActivity(), customLocationComponentOptions);
                            locationComponent.setLocationComponentEnabled(true);
                            if(data.has("lat")){
                                // Add a marker
                                try{
                                    // If lng or cn is missing the exception is swallowed and no
                                    // marker is placed. Otherwise the camera animates to the task
                                    // at zoom level 15.
                                    LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions startPos = new MarkerOptions().position(latLng).title(data.getString("cn"));
                                    map.addMarker(startPos);
                                    CameraUpdate cp = CameraUpdateFactory.newLatLngZoom(latLng,15);
                                    map.animateCamera(cp);
                                    parentDetails.mapView.onResume();
                                }catch (Exception e){}
                            }
                            // The ad row is created further down in init, after getMapAsync is
                            // called, so this lookup depends on the callback running once that row
                            // exists. A tap on it and a long press on the map both open
                            // Main.showMap with the task and parentDetails.route.
                            findView(parentDetails.idMap.get("ad")).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideKeyboard();
                                    ((Main)getActivity()).showMap(data, parentDetails.route);
                                }
                            });
                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(@NonNull LatLng point) {
                                    hideKeyboard();
                                    ((Main)getActivity()).showMap(data, parentDetails.route);
                                }
                            });
                            // With no known position, directions wait. A callable stored in
                            // G.onLocationFound posts getGMDirections through handler, then Main
                            // is asked for a fix. getLocation in this class later reassigns the
                            // same field for saving.
                            if(G.currentLocation == null){
                                G.onLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    getGMDirections();
                                                }catch (Exception e){}
                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main)getActivity()).getLocation();
                            }
                            else{
                                getGMDirections();
                            }
                        }
                    }

                    @Override
                    public void onMapError(int i, String s) {

                    }
                });

                // Address and pincode go into the map container. Address is built with the
                // placeholder text No address available.
                con = (LinearLayout) findView(R.id.mapcon);

                createRow(con,"ad","Address","No address available",true,null,null,R.drawable.dglocation,0);
                createRow(con,"pc","Pincode"," - ",false,null,null,R.drawable.dglocation,0);
                // Other-contact block for types 3 and 4. Child 0 of oc is lifted out, a title row
                // and then a hidden container are added, three edit rows go into the container,
                // and the lifted child is added back at the container's end. This keeps the title
                // at index 0 and the container at index 1.
                if(type==3 || type==4){
                    LinearLayout oc = (LinearLayout) findView(R.id.oc);
                    oc.setVisibility(View.VISIBLE);
                    LinearLayout temp = (LinearLayout) oc.getChildAt(0);
                    oc.removeViewAt(0);

                    RelativeLayout oc_title = createRow(oc,"xx","Other contact details","Tap to view",true,null,null,R.drawable.dyuser,0);
                    oc_title.setOnClickListener(hideUnhideListener);
                    oc = getCon(R.id.oc);
                    createEditRow(oc, "ocn", "Name", "Tap to edit", true, "str3-300", R.drawable.dyuser);
                    createEditRow(oc, "omob", "Mobile", "Tap to edit", true, "phone", R.drawable.dyphone);
                    createEditRow(oc, "oem", "E-Mail", "Tap to edit", true, "email", R.drawable.dyemail);

                    oc.addView(temp);
                    // Saving other contacts checks ocn, omob and oem in that order. It returns at
                    // the first getValue that reports false, so later fields are not checked until
                    // the earlier ones pass.
                    findView(R.id.btnoc).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard();
                            try{
                                String[] ids = new String[]{"ocn","omob","oem"};
                                for (int i = 0; i < ids.length; i++) {
                                    if(!getValue(ids[i],true,true))
                                        return;
                                }
                                // These keys go into the shared request. fun, taskId and type
                                // therefore stay in it, and saveApp10 later overwrites taskId and
                                // type.
                                request.put("fun","app10SaveOtherContact");
                                request.put("taskId",data.getString("id"));
                                request.put("type",type);
                                // The wait dialog is shown after execute returns, and the callback
                                // dismisses it. A null response means no connection, the literal
                                // string fail means a server error, and any other response counts
                                // as success.
                                new NetworkHandler().execute(request, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String response) {
                                        try{
                                            ((Main) getActivity()).dismissDialog();
                                            if(response == null)
                                                ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            else if(response.equals("fail"))
                                                ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                            else{
                                                ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                // On success the three values are copied from
                                                // request into data. The whole task is then passed
                                                // to G.dbh.insertTasks as a one-element array.
                                                for (int i = 0; i < ids.length; i++) {
                                                    data.put(ids[i], request.getString(ids[i]));
                                                }
                                                JSONArray arr = new JSONArray();
                                                arr.put(data);
                                                G.dbh.insertTasks(arr);
                                            }
                                        }catch (Exception e){}
                                    }
                                });
                                ((Main)getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                            }catch (Exception e){}
                        }
                    });
                }

                // Previous-visit section. lv holds the task's lvdt text when lvs exists, otherwise
                // None. The title row becomes a toggle over a container holding the visit count
                // and the last summary.
                con = (LinearLayout) findView(R.id.c2);
                con.setVisibility(View.VISIBLE);

                data.put("lv",data.has("lvs")?data.getString("lvdt"):"None");
                RelativeLayout lv = createRow(con,"lv","Previous visit"," ",true,null,null,R.drawable.dbtime,0);
                if(data.has("lv")){
                    lv.setOnClickListener(hideUnhideListener);
                    con = getCon(R.id.c2);
                    createRow(con,"vc","Visits in last 30 days"," ",true,null,null,R.drawable.dblog,0);
                    createRow(con,"lvs","Last visit summary:"," ",true,null,null,R.drawable.dblog,0);
                }
            }

            // Types 2 and 3 get a KPI section. kpin reads Tap to view when app10KPIs exists and No
            // KPIs available otherwise. Only the first case makes the title collapsible and
            // renders the dashboard into its container.
            if(type==2 || type==3){
                con = (LinearLayout) findView(R.id.c3);
                con.setVisibility(View.VISIBLE);
                data.put("kpin",data.has("app10KPIs")?"Tap to view":"No KPIs available");
                RelativeLayout kpi = createRow(con,"kpin","KPIs"," ",true,null,null,R.drawable.dbbolt,0);
                if(data.has("app10KPIs")){
                    kpi.setOnClickListener(hideUnhideListener);
                    con = getCon(R.id.c3);
                    generateDashboard(con, data.getJSONObject("app10KPIs"));
                }
            }

            // Type 1 shows the user's own KPIs from a SharedPreferences cache kept under a10kpis,
            // with its stamp under a10kpisdt. It fetches from the server when the cache is empty,
            // older than 30 minutes, or has a stamp that will not parse.
            if(type == 1){
                SharedPreferences sp = ((Main)getActivity()).sp;
                String app10kpis = sp.getString("a10kpis",null);
                String app10kpisdt = sp.getString("a10kpisdt",null);
                boolean refresh = true;
                if(app10kpisdt!=null ) {
                    try {
                        Date dt = null;
                        dt = df.parse(app10kpisdt);
                        Date curr = new Date();
                        // 30*60*1000 is 1,800,000 ms. A stamp 20 minutes old gives 1,200,000,
                        // below the limit, so the cache is used; an age of 30 minutes or more
                        // forces a refresh. A stamp in the future gives a negative age and also
                        // counts as fresh.
                        refresh = (curr.getTime()-dt.getTime()) >= (30*60*1000);
                    }catch (Exception e){
                        refresh = true;
                    }
                }

                // The request asks app10GetKPIs for G.user.id. On a null or fail response, the
                // dialog is followed by resetPager, leaving this screen.
                if(app10kpis==null || refresh){
                    JSONObject tmp = new JSONObject();
                    tmp.put("fun","app10GetKPIs");
                    tmp.put("forId", G.user.id);
                    new NetworkHandler().execute(tmp, new NetworkCallback() {
                        @Override
                        public void onComplete(String response) {
                            ((Main)getActivity()).dismissDialog();
                            if(response == null){
                                ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                ((Main)getActivity()).resetPager();
                            }
                            else if(response.equals("fail")){
                                ((Main)getActivity()).showDialog(R.string.error, R.string.a10kpierr, R.string.close, null);
                                ((Main)getActivity()).resetPager();
                            }
                            else {
                                try {
                                    // The response is parsed before anything is stored, so a
                                    // malformed response is neither cached nor shown. commit
                                    // writes the body and a df stamp before the dashboard is drawn
                                    // into c1.
                                    JSONObject kpis = new JSONObject(response);
                                    SharedPreferences.Editor spe = sp.edit();
                                    spe.putString("a10kpis", response);
                                    spe.putString("a10kpisdt", df.format(new Date()));
                                    spe.commit();

                                    LinearLayout con = (LinearLayout) findView(R.id.c1);
                                    generateDashboard(con, kpis);
                                }catch (Exception e){}
                            }
                        }
                    });
                    ((Main)getActivity()).showDialog(R.string.wait, R.string.a10kpiwait, null, null);
                }
                else{
                    // A cached string that fails to parse throws here and ends init before the
                    // button handlers are wired.
                    JSONObject kpis = new JSONObject(app10kpis);
                    con = (LinearLayout) findView(R.id.c1);
                    generateDashboard(con, kpis);
                }

                // The reject button is hidden for types 1, 2 and 5. Type 3 hides it only when
                // there is no app10KPIs, and type 6 relabels it Reject.
                setViewVisibility(R.id.btnreject1, false,null);
            }
            else if(type == 2){
                con = (LinearLayout) findView(R.id.c1);
                createRow(con, "cn","Name"," - ",true,null,null,R.drawable.dguser,0);
                RelativeLayout temp = createRow(con, "mob","Mobile"," - ",true,null,null,R.drawable.dgphone,0);
                addCallBtn(temp, "mob");
                createRow(con, "em","Email"," - ",false,null,null,R.drawable.dgemail,0);

                con = (LinearLayout) findView(R.id.b2c);
                con.setVisibility(View.VISIBLE);
                // Count label for the section. For example, b2c of 4 becomes 4 (Tap to view) and 0
                // becomes None. Only a positive count makes the title collapsible and loads the
                // agency list; b2b works the same way below.
                data.put("b2cn",data.getInt("b2c")>0?data.getInt("b2c") + " (Tap to view)":"None");
                RelativeLayout b2c = createRow(con,"b2cn","B2C Agencies"," ",true,null,null,R.drawable.dbcom,0);
                if(data.getInt("b2c")>0){
                    b2c.setOnClickListener(hideUnhideListener);
                    initB2CAgencyList(con);
                }

                con = (LinearLayout) findView(R.id.b2b);
                con.setVisibility(View.VISIBLE);
                data.put("b2bn",data.getInt("b2b")>0?data.getInt("b2b") + " (Tap to view)":"None");
                RelativeLayout b2b = createRow(con,"b2bn","B2B Agencies"," ",true,null,null,R.drawable.dbcom,0);
                if(data.getInt("b2b")>0){
                    b2b.setOnClickListener(hideUnhideListener);
                    initB2BAgencyList(con);
                }

                setViewVisibility(R.id.btnreject1, false,null);
            }
            else if(type == 3){
                // Type 3 form. The save button is hidden unless data's cv is true. Sections c5 to
                // c10 each get a collapsible title and container. Keys t3f1 to t3f25 must match
                // the params and idStr arrays in the save handler.
                con = (LinearLayout) findView(R.id.c5);
                if(!data.getBoolean("cv"))
                    setViewVisibility(R.id.btnsave1, false,null);

                RelativeLayout section_con = createRow(con,"xx","Manpower"," ",true,null,null,R.drawable.dyuser,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c5);
                createEditRow(con, "t3f1", "Freelancer required", "Tap to edit", true, "num0-10000", R.drawable.dyuser);
                createEditRow(con, "t3f2", "Freelancer actual", "Tap to edit", true, "num0-10000", R.drawable.dyuser);
                createEditRow(con, "t3f3", "Retailer installer required", "Tap to edit", true, "num0-10000", R.drawable.dyuser);
                createEditRow(con, "t3f4", "Retailer installer actual", "Tap to edit", true, "num0-10000", R.drawable.dyuser);
                createEditRow(con, "t3f5", "Telecaller required", "Tap to edit", true, "num0-10000", R.drawable.dyuser);
                createEditRow(con, "t3f6", "Telecaller actual", "Tap to edit", true, "num0-10000", R.drawable.dyuser);
                createEditRow(con, "t3f7", "Backend co-ordinators required", "Tap to edit", true, "num0-10000", R.drawable.dyuser);
                createEditRow(con, "t3f8", "Backend co-ordinators actual", "Tap to edit", true, "num0-10000", R.drawable.dyuser);

                con = (LinearLayout) findView(R.id.c6);
                section_con = createRow(con,"xx","Stock"," ",true,null,null,R.drawable.dybox,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c6);
                createEditRow(con, "t3f9", "Stock: > 180 days", "Tap to edit", true, "num0-1000000", R.drawable.dybox);
                createEditRow(con, "t3f10", "Stock: > 30 days", "Tap to edit", true, "num0-1000000", R.drawable.dybox);
                // Choice rows take a JSON array of option texts, while edit rows take a validation
                // string such as num0-10000 or str3-3000. Both are passed to parentDetails
                // unchanged.
                createRow(con, "t3f11", "Is FIFO followed", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybox, 1);
                createRow(con, "t3f12", "Secondary sale issued properly", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybox, 1);

                con = (LinearLayout) findView(R.id.c7);
                section_con = createRow(con,"xx","KPI Related activities"," ",true,null,null,R.drawable.dybolt,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c7);
                createRow(con, "t3f13", "OSLA SR/Install verified & resolved", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                createRow(con, "t3f14", "Rescheduled/cancelled SR verified", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                createEditRow(con, "t3f15", "PTR conversion actual", "Tap to edit", true, "num0-10000", R.drawable.dybolt);
                createEditRow(con, "t3f16", "PTR conversion projected", "Tap to edit", true, "num0-10000", R.drawable.dybolt);
                createEditRow(con, "t3f17", "Churn actual", "Tap to edit", true, "num0-10000", R.drawable.dybolt);
                createEditRow(con, "t3f18", "Churn projected", "Tap to edit", true, "num0-10000", R.drawable.dybolt);
                createEditRow(con, "t3f19", "ARP conversion actual", "Tap to edit", true, "num0-10000", R.drawable.dybolt);
                createEditRow(con, "t3f20", "ARP conversion projected", "Tap to edit", true, "num0-10000", R.drawable.dybolt);

                con = (LinearLayout) findView(R.id.c8);
                section_con = createRow(con,"xx","Other activities"," ",true,null,null,R.drawable.dypulse,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c8);
                createEditRow(con, "t3f21", "Pending nodal escalations", "Tap to edit", true, "num0-10000", R.drawable.dypulse);
                createEditRow(con, "t3f22", "Pending payout (months)", "Tap to edit", true, "num0-10000", R.drawable.dypulse);

                con = (LinearLayout) findView(R.id.c9);
                section_con = createRow(con,"xx","Pending Partner Issues"," ",true,null,null,R.drawable.dybill,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c9);
                createRow(con, "t3f23", "Pending issues", "Tap to select", true, new JSONArray("[\"Invoices Dispute\",\"Pending Payout\",\"Stock Availability\"]"), null, R.drawable.dybill, 3);
                createEditRow(con, "t3f24", "Remarks", "Tap to edit", true, "str3-3000", R.drawable.dybill);

                // Builds the other-points block in op, shared with type 4. It starts with one
                // free-text point.
                addOtherPoints();

                con = (LinearLayout) findView(R.id.c10);
                section_con = createRow(con,"xx","Confidential Assessment"," ",true,null,null,R.drawable.dyremarks,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c10);
                createEditRow(con, "t3f25", "Assessment", "Tap to edit", true, "str3-3000", R.drawable.dyremarks);

                // With no KPIs for the agency there is nothing to email, so the reject button,
                // which sends the KPI email for type 3, is hidden.
                if(!data.has("app10KPIs"))
                    setViewVisibility(R.id.btnreject1, false,null);
            }
            else if(type == 4){
                // Type 4 form. Meeting details use t4f11 to t4f18 and come first, then t4f1 to
                // t4f10 follow across the other sections. The save handler's arrays list keys in
                // this display order, not in numeric order.
                con = (LinearLayout) findView(R.id.c4);
                RelativeLayout section_con = createRow(con,"xx","Meeting details"," ",true,null,null,R.drawable.dyinfo,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c4);
                createEditRow(con, "t4f11", "Person met", "Tap to edit", true, "str3-300", R.drawable.dyinfo);
                createEditRow(con, "t4f12", "Designation", "Tap to edit", true, "str3-300", R.drawable.dyinfo);
                createEditRow(con, "t4f13", "Mobile", "Tap to edit", true, "phone", R.drawable.dyinfo);
                createRow(con, "t4f14", "Overall work quality", "Tap to select", true, new JSONArray("[\"Good\",\"Bad\",\"Ugly\"]"), null, R.drawable.dyinfo, 1);
                createRow(con, "t4f15", "Signal strength: 100 & 121 LCN", "Tap to select", true, new JSONArray("[\"Green\",\"Yellow\",\"Red\"]"), null, R.drawable.dyinfo, 1);
                createRow(con, "t4f16", "Signal quality: 100 & 121 LCN", "Tap to select", true, new JSONArray("[\"Green\",\"Yellow\",\"Red\"]"), null, R.drawable.dyinfo, 1);
                createEditRow(con, "t4f17", "Customer's pending issues", "Tap to edit", true, "str3-3000", R.drawable.dyinfo);
                createEditRow(con, "t4f18", "Remarks", "Tap to edit", true, "str3-3000", R.drawable.dyinfo);

                con = (LinearLayout) findView(R.id.c5);
                section_con = createRow(con,"xx","Manpower"," ",true,null,null,R.drawable.dyuser,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c5);
                createEditRow(con, "t4f1", "Team required", "Tap to edit", true, "num0-10000", R.drawable.dyuser);
                createEditRow(con, "t4f2", "Team actual", "Tap to edit", true, "num0-10000", R.drawable.dyuser);

                con = (LinearLayout) findView(R.id.c6);
                section_con = createRow(con,"xx","Stock"," ",true,null,null,R.drawable.dybox,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c6);
                createEditRow(con, "t4f3", "OK stock count", "Tap to edit", true, "num0-1000000", R.drawable.dybox);
                createEditRow(con, "t4f4", "Defective stock count", "Tap to edit", true, "num0-1000000", R.drawable.dybox);

                con = (LinearLayout) findView(R.id.c7);
                section_con = createRow(con,"xx","Workload"," ",true,null,null,R.drawable.dyinfo,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c7);
                createEditRow(con, "t4f5", "Sites done in month till date", "Tap to edit", true, "num0-1000000", R.drawable.dyinfo);
                createEditRow(con, "t4f6", "Present site pendancy", "Tap to edit", true, "num0-1000000", R.drawable.dyinfo);
                createEditRow(con, "t4f7", "Sites done last month", "Tap to edit", true, "num0-1000000", R.drawable.dyinfo);
                createEditRow(con, "t4f8", "Sites done last to last month", "Tap to edit", true, "num0-1000000", R.drawable.dyinfo);

                con = (LinearLayout) findView(R.id.c8);
                section_con = createRow(con,"xx","Pending Partner Issues"," ",true,null,null,R.drawable.dybill,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c8);
                createRow(con, "t4f9", "Pending issues", "Tap to select", true, new JSONArray("[\"Invoices Dispute\",\"Pending Payout\",\"Stock Availability\"]"), null, R.drawable.dybill, 3);
                createEditRow(con, "t4f10", "Remarks", "Tap to edit", true, "str3-3000", R.drawable.dybill);

                addOtherPoints();
            }
            else if(type == 5){
                // Type 5 form with briefing, stock, service, competition and feedback sections.
                // The photo container is revealed later, when on-site mode starts.
                con = (LinearLayout) findView(R.id.c5);
                RelativeLayout section_con = createRow(con,"xx","Briefing"," ",true,null,null,R.drawable.dyinfo,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c5);
                createRow(con, "t5f1", "Briefed ARP & retail offers", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyinfo, 1);
                createRow(con, "t5f2", "Briefed new products", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyinfo, 1);
                createRow(con, "t5f3", "Briefed retention offers", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyinfo, 1);

                con = (LinearLayout) findView(R.id.c6);
                section_con = createRow(con,"xx","Stock"," ",true,null,null,R.drawable.dybox,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c6);
                createRow(con, "t5f4", "Availability of POP material", "Tap to select", true, new JSONArray("[\"Sufficient\",\"Insufficient\",\"Not available\"]"), null, R.drawable.dybox, 1);
                createEditRow(con, "t5f5", "STB in stock", "Tap to edit", true, "num0-1000000", R.drawable.dybox);
                // After a selection, parentDetails.cind 0 is stored as Yes and any other value as
                // No. Every change removes the stored t5f7 answer. t5f7 is shown only for No, so a
                // t5f7 answer cannot remain after switching back to Yes.
                createRow(con, "t5f6", "M-boss being used", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try{
                            data.put("t5f6", parentDetails.cind==0?"Yes":"No");
                            data.remove("t5f7");
                            ((RelativeLayout)findView(parentDetails.idMap.get("t5f7")).getParent()).setVisibility(parentDetails.cind==0?View.GONE:View.VISIBLE);

                        }catch (Exception e){}
                        return null;
                    }
                }, R.drawable.dybox, 1);
                // Starts hidden, and the save checks skip it while hidden because they look at
                // each row's own visibility.
                createRow(con, "t5f7", "Demo given for M-boss", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybox, 1).setVisibility(View.GONE);

                con = (LinearLayout) findView(R.id.c7);
                section_con = createRow(con,"xx","Service"," ",true,null,null,R.drawable.dypulse,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c7);
                createRow(con, "t5f8", "FSE visit frequency", "Tap to select", true, new JSONArray("[\"Daily\",\"Twice a week\",\"Thrice a week\",\"Weekly\"]"), null, R.drawable.dypulse, 1);
                createRow(con, "t5f9", "Checked for installation feedback", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dypulse, 1);
                createEditRow(con, "t5f10", "Overall service ranking (1-5)", "Tap to edit", true, "num1-5", R.drawable.dypulse);

                con = (LinearLayout) findView(R.id.c8);
                section_con = createRow(con,"xx","Competition"," ",true,null,null,R.drawable.dycom,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c8);
                createRow(con, "t5f11", "Outlet leadership", "Tap to select", true, new JSONArray("[\"Airtel\",\"Tata Sky\",\"Dish TV\",\"Sun\"]"), null, R.drawable.dycom, 1);
                createEditRow(con, "t5f12", "Leader monthly sales", "Tap to edit", true, "num0-1000000", R.drawable.dycom);

                con = (LinearLayout) findView(R.id.c9);
                section_con = createRow(con,"xx","Feedback"," ",true,null,null,R.drawable.dyremarks,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c9);
                createEditRow(con, "t5f13", "Open issues", "Tap to edit", true, "str3-3000", R.drawable.dyremarks);
                createEditRow(con, "t5f14", "Suggestion/Feedback", "Tap to edit", true, "str3-3000", R.drawable.dyremarks);

                setViewVisibility(R.id.btnreject1, false,null);
            }
            else if(type == 6){
                ((Button)findView(R.id.btnreject1)).setText("Reject");
                // Type 6 audit. Verification works as a chain: t6f1 Yes reveals t6f2, and t6f2 No
                // reveals the t6f3 to t6f5 correction rows.
                con = (LinearLayout) findView(R.id.c5);
                RelativeLayout section_con = createRow(con,"xx","Verification"," ",true,null,null,R.drawable.dyinfo,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c5);
                createRow(con, "t6f1", "Verified details", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try{
                            // Only t6f2's row visibility changes here. The t6f3 to t6f5 rows keep
                            // whatever state t6f2's callback last gave them.
                            data.put("t6f1", parentDetails.cind==0?"Yes":"No");
                            RelativeLayout tmp = ((RelativeLayout)findView(parentDetails.idMap.get("t6f2")).getParent());
                            tmp.setVisibility(parentDetails.cind==0?View.VISIBLE:View.GONE);

                        }catch (Exception e){}
                        return null;
                    }
                }, R.drawable.dyinfo, 1);
                createRow(con, "t6f2", "Details correct", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try{
                            data.put("t6f2", parentDetails.cind==0?"Yes":"No");
                            RelativeLayout tmp = ((RelativeLayout)findView(parentDetails.idMap.get("t6f3")).getParent());
                            // cind 1 is the second option, No. It shows the name, address and
                            // mobile correction rows; Yes hides them.
                            tmp.setVisibility(parentDetails.cind==1?View.VISIBLE:View.GONE);
                            tmp = ((RelativeLayout)findView(parentDetails.idMap.get("t6f4")).getParent());
                            tmp.setVisibility(parentDetails.cind==1?View.VISIBLE:View.GONE);
                            tmp = ((RelativeLayout)findView(parentDetails.idMap.get("t6f5")).getParent());
                            tmp.setVisibility(parentDetails.cind==1?View.VISIBLE:View.GONE);
                        }catch (Exception e){}
                        return null;
                    }
                }, R.drawable.dyinfo, 1).setVisibility(View.GONE);
                // The correction rows are pre-filled from the task's cn, ad and mob. A task
                // missing any of these keys throws here and init stops.
                data.put("t6f3", data.getString("cn"));
                data.put("t6f4", data.getString("ad"));
                data.put("t6f5", data.getString("mob"));
                createEditRow(con, "t6f3", "Name", "Tap to edit", true, "str3-300", R.drawable.dyinfo).setVisibility(View.GONE);
                createEditRow(con, "t6f4", "Address", "Tap to edit", true, "str3-300", R.drawable.dyinfo).setVisibility(View.GONE);
                createEditRow(con, "t6f5", "Mobile", "Tap to edit", true, "phone", R.drawable.dyinfo).setVisibility(View.GONE);

                con = (LinearLayout) findView(R.id.c6);
                section_con = createRow(con,"xx","Quality of service"," ",true,null,null,R.drawable.dyremarks,0);
                section_con.setOnClickListener(hideUnhideListener);
                con = getCon(R.id.c6);
                createRow(con, "t6f6", "Quality of resolution/installation", "Tap to select", true, new JSONArray("[\"Poor\",\"Fair\",\"Good\",\"Excellent\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try{
                            // The stored value is the option text looked up by index; for example
                            // cind 2 stores Good. Poor and Fair, at indices 0 and 1, reveal the
                            // Reason row, and Good or Excellent hide it.
                            data.put("t6f6", new JSONArray("[\"Poor\",\"Fair\",\"Good\",\"Excellent\"]").getString(parentDetails.cind));
                            RelativeLayout tmp = ((RelativeLayout)findView(parentDetails.idMap.get("t6f7")).getParent());
                            tmp.setVisibility(parentDetails.cind==0 || parentDetails.cind==1?View.VISIBLE:View.GONE);

                        }catch (Exception e){}
                        return null;
                    }
                }, R.drawable.dyremarks, 1);
                createRow(con, "t6f7", "Reason", "Tap to select", true, new JSONArray("[\"Signal strength\",\"Loose cable\",\"Wrong location\"]"), null, R.drawable.dyremarks, 1).setVisibility(View.GONE);
                createRow(con, "t6f8", "Educated about ARP", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyremarks, 1);
                createRow(con, "t6f9", "Educated about recharge options & points", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyremarks, 1);
            }

            // Back first closes an open agency detail view. Only when none is open does it leave
            // through resetPager.
            findView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    if(agencyDetailsOpen)
                        hideAgencyDetails();
                    else
                        ((Main)getActivity()).resetPager();

                }
            });

            // A tap on the background container only dismisses the keyboard.
            findView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                }
            });

            // The reject button depends on type. Type 3 asks the server to email the agency its
            // KPIs, and type 6 picks a rejection reason and saves. Other types hide the button, so
            // this handler has no branch for them.
            findView(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(type == 3){
                            JSONObject tmp = new JSONObject();
                            tmp.put("fun", "app10EmailKPIs");
                            tmp.put("agencyId", data.getString("id"));
                            new NetworkHandler().execute(tmp, new NetworkCallback() {
                                @Override
                                public void onComplete(String email) {
                                    ((Main)getActivity()).dismissDialog();
                                    // A response that is neither null nor fail is taken as the
                                    // address the mail went to and appears in the success message.
                                    if(email == null){
                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    }
                                    else if(email.equals("fail")){
                                        ((Main)getActivity()).showDialog(R.string.error, "Sorry, there was an error in sending the e-mail. Please try again or contact IT", R.string.close, null);
                                    }
                                    else {
                                        ((Main)getActivity()).showDialog(R.string.sent, "The email was sent to the agency email address ("+email+")", R.string.close, null);
                                    }
                                }
                            });
                            ((Main)getActivity()).showDialog(R.string.wait, "Please wait while the email is sent to the agency contact", null, null);
                        }
                        else if(type == 6){
                            // Reasons appear in a list dialog. The index in G.onDialogListCBIndex
                            // selects the reason text, then action and reason go into request and
                            // getLocation saves. The form checks in the save handler are not run
                            // on this path.
                            JSONArray arr = new JSONArray("[\"Customer not ready to talk\",\"Not available at the location\",\"Incorrect address\"]");
                            G.onDialogListCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        request.put("action", "Reject");
                                        request.put("reason", arr.getString(G.onDialogListCBIndex));
                                        getLocation();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            };
                            ((Main)getActivity()).showListDialog(R.string.reject, R.string.cancel, null, arr.toString(), R.string.app8rejectreason);

                        }
                    }catch (Exception e){}
                }
            });

            // Types 3 to 6 label btnsave1 On Site, and types 1 and 2 hide it.
            if(type > 2)
                ((Button)findView(R.id.btnsave1)).setText((type == 3)?"On Site":"On Site");
            else
                setViewVisibility(R.id.btnsave1, false, null);

            findView(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        hideKeyboard();
                        if(!onSite){
                            onSite = true;
                            ((Button)findView(R.id.btnsave1)).setText("Save");

                            // Sections to reveal for each type; type 6 falls to the else branch
                            // with c5, c6 and photocon. op appears only for types 3 and 4, the two
                            // that built the other-points block.
                            int[] arr_visible = {};
                            if(type == 3)
                                arr_visible = new int[] {R.id.c5, R.id.c6, R.id.c7,R.id.c8,R.id.c9,R.id.op,R.id.c10};
                            else if(type == 4)
                                arr_visible = new int[] {R.id.c4, R.id.c5, R.id.c6, R.id.c7,R.id.c8,R.id.op};
                            else if(type == 5)
                                arr_visible = new int[] {R.id.c5, R.id.c6, R.id.c7,R.id.c8,R.id.c9,R.id.photocon};
                            else
                                arr_visible = new int[] {R.id.c5, R.id.c6, R.id.photocon};
                            for (int i = 0; i < arr_visible.length; i++) {
                                setViewVisibility(arr_visible[i],true, null);
                            }
                            // For photo types, initCameraCB is called and phototitle1 opens
                            // Main.showCam. The reject button is also hidden, so a visit already
                            // marked on site can no longer be rejected.
                            if(type == 5 || type == 6){
                                initCameraCB();
                                findView(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        hideKeyboard();
                                        ((Main)getActivity()).showCam();
                                    }
                                });
                                setViewVisibility(R.id.btnreject1, false, null);
                            }
                        }
                        else{
                            // Other-contact fields are read with both flags false and their
                            // results ignored, so they never stop the save.
                            String[] ocparams = new String[] {"ocn","omob","oem"};
                            for (int i = 0; i < ocparams.length; i++) {
                                getValue(ocparams[i], false, false);
                            }
                            if(type == 3){
                                String[] params = new String[] {"t3f1","t3f2","t3f3","t3f4","t3f5","t3f6","t3f7","t3f8","t3f9","t3f10","t3f11","t3f12","t3f13","t3f14","t3f15","t3f16","t3f17","t3f18","t3f19","t3f20","t3f21","t3f22","t3f23","t3f24","t3f25"};
                                boolean[] req = new boolean[] {true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,false,false,false};
                                // Only each row's own visibility is checked, so rows inside a
                                // collapsed section are still checked. Rows hidden by option
                                // callbacks are skipped. req[i] is passed as both getValue flags,
                                // and the first false result stops the save with nothing sent.
                                for (int i = 0; i < params.length; i++) {
                                    RelativeLayout tmp = ((RelativeLayout)findView(parentDetails.idMap.get(params[i])).getParent());
                                    if(tmp.getVisibility() == View.VISIBLE && !getValue(params[i], req[i], req[i]))
                                            return;
                                }

                                // Points are stored under t3f26 only if at least one was read.
                                // That decides between tid and tx in the next line.
                                getOtherPoints("t3f26");

                                // idStr and momLabels run in parallel with 31 entries each. Each
                                // tid entry prints its label as a bold heading, and every other
                                // key prints label: value when request holds it. Without t3f26, tx
                                // takes tid's place; since request has no tx, the Other points
                                // discussed heading is dropped. t3f25 is checked above but not
                                // listed here.
                                String[] idStr = new String[] {"tid","t3f1","t3f2","t3f3","t3f4","t3f5","t3f6","t3f7","t3f8","tid","t3f9","t3f10","t3f11","t3f12","tid","t3f13","t3f14","t3f15","t3f16","t3f17","t3f18","t3f19","t3f20","tid","t3f21","t3f22","tid","t3f23","t3f24",request.has("t3f26")?"tid":"tx","t3f26"};
                                String[] momLabels = new String[] {"Manpower","Freelancer required","Freelancer actual","Retailer installer required","Retailer installer actual","Telecaller required","Telecaller actual","Backend co-ordinators required","Backend co-ordinators actual","Stock","Stock: > 180 days","Stock: > 30 days","Is FIFO followed","Secondary sale issued properly","KPI Related activities","OSLA SR/Install verified & resolved","Rescheduled/cancelled SR verified","PTR conversion actual","PTR conversion projected","Churn actual","Churn projected","ARP conversion actual","ARP conversion projected","Other activities","Pending nodal escalations","Pending payout (months)","Pending Partner Issues","Pending issues","Remarks","Other points discussed","Discussion"};
                                showMom(idStr, momLabels);
                            }
                            else if(type == 4){
                                String[] params = new String[] {"t4f11","t4f12","t4f13","t4f14","t4f15","t4f16","t4f17","t4f18","t4f1","t4f2","t4f3","t4f4","t4f5","t4f6","t4f7","t4f8","t4f9","t4f10"};
                                boolean[] req = new boolean[] {true,true,true,true,true,true,false,false,true,true,true,true,true,true,true,true,false,false};
                                for (int i = 0; i < params.length; i++) {
                                    RelativeLayout tmp = ((RelativeLayout)findView(parentDetails.idMap.get(params[i])).getParent());
                                    if(tmp.getVisibility() == View.VISIBLE && !getValue(params[i], req[i], req[i]))
                                        return;
                                }

                                getOtherPoints("t4f19");

                                // Same layout as type 3 with 25 parallel entries. t4f19 holds the
                                // collected points and sets the heading choice.
                                String[] idStr = new String[] {"tid","t4f11","t4f12","t4f13","t4f14","t4f15","t4f16","t4f17","t4f18","tid","t4f1","t4f2","tid","t4f3","t4f4","tid","t4f5","t4f6","t4f7","t4f8","tid","t4f9","t4f10",request.has("t4f19")?"tid":"tx","t4f19"};
                                String[] momLabels = new String[] {"Meeting details","Person met","Designation","Mobile","Overall work quality","Signal strength: 100 & 121 LCN","Signal quality: 100 & 121 LCN","Customer's pending issues","Remarks","Manpower","Team required","Team actual","Stock","OK stock count","Defective stock count","Workload","Sites done in month till date","Present site pendancy","Sites done last month","Sites done last to last month","Pending Partner Issues","Pending issues","Remarks","Other points discussed","Discussion"};
                                showMom(idStr, momLabels);
                            }
                            else if(type == 5){
                                String[] params = new String[] {"t5f1","t5f2","t5f3","t5f4","t5f5","t5f6","t5f7","t5f8","t5f9","t5f10","t5f11","t5f12","t5f13","t5f14"};
                                boolean[] req = new boolean[] {true,true,true,true,true,true,true,true,true,true,true,true,false,false};
                                for (int i = 0; i < params.length; i++) {
                                    RelativeLayout tmp = ((RelativeLayout)findView(parentDetails.idMap.get(params[i])).getParent());
                                    if(tmp.getVisibility() == View.VISIBLE && !getValue(params[i], req[i], req[i]))
                                        return;
                                }
                                // Type 5 needs at least one entry in parentDetails.photos. Types 5
                                // and 6 build no summary and go straight to getLocation.
                                if(parentDetails.photos.size()<1) {
                                    ((Main) getActivity()).showDialog(R.string.photostit, R.string.photosmsg, R.string.close, null);
                                    return;
                                }

                                getLocation();
                            }
                            else if(type == 6){
                                // Every type 6 field is required, but hidden rows such as the
                                // correction fields after a Yes are skipped by the visibility
                                // test.
                                String[] params = new String[] {"t6f1","t6f2","t6f3","t6f4","t6f5","t6f6","t6f7","t6f8","t6f9"};
                                boolean[] req = new boolean[] {true,true,true,true,true,true,true,true,true};
                                for (int i = 0; i < params.length; i++) {
                                    RelativeLayout tmp = ((RelativeLayout)findView(parentDetails.idMap.get(params[i])).getParent());
                                    if(tmp.getVisibility() == View.VISIBLE && !getValue(params[i], req[i], req[i]))
                                        return;
                                }
                                getLocation();
                            }
                        }
                    }catch (Exception e){
                        ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores two callables in static fields of G and asks Main for a location fix. Whichever
     * callable runs ends in saveApp10, except for the GPS case.
     */
    private void getLocation(){
        try {
            // When a location is found, latitude, longitude and accuracy from G.currentLocation go
            // into request before saving.
            G.onLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    request.put("lat", G.currentLocation.getLatitude());
                    request.put("lng", G.currentLocation.getLongitude());
                    request.put("acc", G.currentLocation.getAccuracy());
                    saveApp10();
                    return null;
                }
            };

            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    // A GPS reason opens the GPS settings and saves nothing. Any other reason,
                    // null included, still saves: with the last known coordinates when
                    // G.currentLocation is set, and with no lat, lng or acc otherwise.
                    if(G.onNoLocationFoundReason!=null && G.onNoLocationFoundReason.equals("GPS")){
                        ((Main)getActivity()).showGPSSettings(true);
                    }
                    else{
                        if (G.currentLocation != null) {
                            request.put("lat", G.currentLocation.getLatitude());
                            request.put("lng", G.currentLocation.getLongitude());
                            request.put("acc", G.currentLocation.getAccuracy());
                        }
                        saveApp10();
                    }
                    return null;
                }
            };
            // The wait dialog appears after the location request has been made.
            isWaitingLocation = true;
            ((Main)getActivity()).getLocation();
            ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        }catch (Exception e){}
    }

    /**
     * Final step of every save and reject path. It finishes request and hands it to
     * G.saveSyncData, then updates the task list and returns to the pager.
     */
    private void saveApp10(){
        try{
            // Fixed markers, the df timestamp, the task id and type, and ato when present are
            // added on top of whatever form values request already holds.
            request.put("isChannel", true);
            request.put("app","app10");
            request.put("dt",df.format(new Date()));
            request.put("taskId", data.getString("id"));
            request.put("type", type);
            if(data.has("ato"))
                request.put("ato", data.getString("ato"));
            // For types 5 and 6 the photos are saved first. If savePhotos returns false, nothing
            // is queued and the error dialog is shown.
            if((type == 5 || type== 6) && !savePhotos()){
                ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                return;
            }
            G.saveSyncData("saveAppTask", request);

            // Every type except 3 disables its task by numeric id. Type 3 tasks stay enabled, and
            // Main.getApp10Data(true) is called for them instead.
            if(type != 3)
                G.dbh.disableTask(data.getLong("id"));

            if(type == 3){
                ((Main)getActivity()).getApp10Data(true);
            }

            ((Main)getActivity()).resetPager();
            ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);

        } catch (Exception e) {
            ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Draws a KPI table into con. The work runs inside a posted Runnable, so this method returns
     * before any rows exist.
     */
    private void generateDashboard(LinearLayout con,  JSONObject kpis){
        final LinearLayout con_set = con;
        final JSONObject kpis_set = kpis;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    con_set.removeAllViews();

                    // Labels and keys are parallel arrays of 17 entries. Row i shows kpi[i] with
                    // values from kpis under the key plus _FTD, _MTD and _LMTD; for SR SLA these
                    // are srsla_FTD, srsla_MTD and srsla_LMTD. A missing key shows a dash.
                    JSONArray kpi = new JSONArray("[\"SR SLA\",\"Rescheduled SR\",\"Cancelled SR\",\"Repeat SR\",\"Net SOA\",\"0-30 Install FR\",\"Rec Churn\",\"Churn %\",\"Bucket Opening 60-90\",\"Churn 90+\",\"Churn 60+ Winback\",\"ARP Conversion\",\"Upgrade\",\"ZRC\",\"Retailer Engagement\",\"PTR Conversion\",\"CRF Compliance\"]");
                    JSONArray kpi_vals = new JSONArray("[\"srsla\", \"rescheduledsr\", \"cancelledsr\", \"repeatsr\", \"netsoa\", \"030installfr\", \"recchurn\", \"churn\", \"bucketopening6090\", \"churn90\", \"churn60winback\", \"arpconversion\", \"upgrade\", \"zrc\", \"m4decay\", \"naga\", \"crfcompliance\"]");

                    //create header
                    TextView tmp = new TextView(getActivity().getApplicationContext());
                    // A kpis object without dt throws here, and the container stays empty because
                    // removeAllViews already ran.
                    tmp.setText("KPIs as on "+kpis_set.getString("dt"));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 16 dp margins on all four sides, converted to pixels through G.dpToPx for
                    // this activity.
                    params.setMargins(G.dpToPx(16, getActivity()), G.dpToPx(16, getActivity()), G.dpToPx(16, getActivity()), G.dpToPx(16, getActivity()));
                    tmp.setLayoutParams(params);
                    con_set.addView(tmp);


                    for (int i = 0; i < kpi.length(); i++) {
                        // The caption row goes in once, before the first KPI. It uses the same
                        // app12_db_row layout, whose first four children are TextViews, so the
                        // columns line up.
                        if(i==0){
                            //Add captions
                            LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app12_db_row, null);
                            ((TextView)item.getChildAt(0)).setText("KPI");
                            ((TextView)item.getChildAt(1)).setText("FTD");
                            ((TextView)item.getChildAt(2)).setText("MTD");
                            ((TextView)item.getChildAt(3)).setText("LMTD");
                            con_set.addView(item);
                        }
                        LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app12_db_row, null);
                        ((TextView)item.getChildAt(0)).setText(kpi.getString(i));
                        ((TextView)item.getChildAt(1)).setText(kpis_set.has(kpi_vals.getString(i)+"_FTD")?kpis_set.getString(kpi_vals.getString(i)+"_FTD"):" - ");
                        ((TextView)item.getChildAt(2)).setText(kpis_set.has(kpi_vals.getString(i)+"_MTD")?kpis_set.getString(kpi_vals.getString(i)+"_MTD"):" - ");
                        ((TextView)item.getChildAt(3)).setText(kpis_set.has(kpi_vals.getString(i)+"_LMTD")?kpis_set.getString(kpi_vals.getString(i)+"_LMTD"):" - ");
                        con_set.addView(item);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Appends a hidden vertical container as the parent's last child and returns it. Callers add
     * rows to it and rely on it being index 1 for hideUnhideListener. On failure it returns null,
     * and the caller's next use of it throws inside the caller's own try.
     */
    private LinearLayout getCon(int par_id){
        try{
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            con.setVisibility(View.GONE);

            LinearLayout parent = (LinearLayout) findView(par_id);
            parent.addView(con);
            return con;
        }catch (Exception e){return null;}
    }

    /**
     * Uses the same reordering as the other-contact block: child 0 of op is lifted out, the title
     * and a hidden container are added, and that child is placed last inside the container.
     * addPoint and getOtherPoints both depend on it staying last.
     */
    private void addOtherPoints(){
        try{
            LinearLayout oc = (LinearLayout) findView(R.id.op);
            LinearLayout temp = (LinearLayout) oc.getChildAt(0);
            oc.removeViewAt(0);

            RelativeLayout oc_title = createRow(oc,"xx","Other points discussed"," ",true,null,null,R.drawable.dycompose,0);
            oc_title.setOnClickListener(hideUnhideListener);

            oc = getCon(R.id.op);
            oc.addView(temp);

            // One point is added at once, so numPoints starts at 1.
            addPoint();

            findView(R.id.btnop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addPoint();
                }
            });

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Number of point rows in the op container. addPoint stops at 5 and the cross handler will not
     * go below 1.
     */
    int numPoints = 0;
    private void addPoint(){
        try{
            // With 5 points already present, another tap only shows the limit dialog.
            if(numPoints == 5){
                ((Main)getActivity()).showDialog(R.string.error, "Sorry, you can add a maximum of 5 points", R.string.close, null);
                return;
            }

            LinearLayout oc_con = (LinearLayout) findView(R.id.op);
            oc_con = (LinearLayout) oc_con.getChildAt(1);
            // The last child is taken off, the new edit row appended, and the child put back, so
            // it stays last and getOtherPoints can skip it.
            LinearLayout b2b_add = (LinearLayout) oc_con.getChildAt(oc_con.getChildCount()-1);
            oc_con.removeViewAt(oc_con.getChildCount()-1);

            // The key is t, then type, then 8 characters from G.randomStr, for example t3 followed
            // by eight characters for type 3. It is also set as the row's tag so getOtherPoints
            // can read it back.
            String tmp_id = "t"+ type +G.randomStr(8);
            RelativeLayout tmp = createEditRow(oc_con,tmp_id,"","Tap to edit",true,"str3-3000",R.drawable.dycompose);
            tmp.setTag(tmp_id);

            ImageView cross = new ImageView(getActivity());
            cross.setImageResource(R.drawable.cross);
            RelativeLayout.LayoutParams crossLP = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()),G.dpToPx(25,getActivity()));
            crossLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            crossLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            crossLP.setMargins(0,0,G.dpToPx(12,getActivity()), 0);
            cross.setLayoutParams(crossLP);
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With one point left the cross does nothing. Otherwise the count drops and
                    // the row holding the cross leaves its container.
                    if(numPoints==1)
                        return;
                    numPoints--;
                    RelativeLayout par = (RelativeLayout) view.getParent();
                    LinearLayout con = (LinearLayout) par.getParent();
                    con.removeView(par);
                }
            });

            // The cross goes in just before the row's last child. That last child, an ImageView,
            // then gets a 44 dp right margin so it sits left of the 25 dp cross and its 12 dp
            // margin.
            tmp.addView(cross, tmp.getChildCount()-1);
            ImageView view = (ImageView) tmp.getChildAt(tmp.getChildCount()-1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0,0,G.dpToPx(44,getActivity()),0);
            view.setLayoutParams(params);

            oc_con.addView(b2b_add);
            numPoints++;
        }catch (Exception e){}
    }

    /**
     * Walks the container's children except the last, reading each tag as a request key. Each
     * value that getValue accepts adds <br> - value, and the first one it rejects ends the walk.
     * Two filled points a and b give <br> - a<br> - b.
     */
    private void getOtherPoints(String key){
        try{
            LinearLayout oc_con = (LinearLayout) findView(R.id.op);
            oc_con = (LinearLayout) oc_con.getChildAt(1);
            String points = "";
            for (int j = 0; j < oc_con.getChildCount()-1; j++) {
                String tmp = ((RelativeLayout)oc_con.getChildAt(j)).getTag().toString();
                if(getValue(tmp, false,false)){
                    points += "<br> - "+request.getString(tmp);
                }
                else
                    break;  // Incorrectly filled or completely empty
            }

            // Nothing is stored when no point was read, which leaves the key absent and makes the
            // save handler choose tx.
            if(points.length()>0)
                request.put(key, points);
        }catch (Exception e){}
    }

    /**
     * Builds the HTML summary, which starts with a single space. Headings appear as
     * <br><b>Stock:</b>, answers as <br>Is FIFO followed: Yes. Brackets and double quotes are
     * stripped, so a multi-choice value ["Invoices Dispute","Pending Payout"] prints as Invoices
     * Dispute,Pending Payout.
     */
    private void showMom(String[] idStr, String[] momLabels){
        try{
            String mom = " ";
            for (int i = 0; i < idStr.length; i++) {
                if(request.has(idStr[i]) || (idStr[i].equals("tid"))){
                    mom += "<br>" + ((idStr[i].equals("tid"))?("<b>" + momLabels[i] + ":</b>"):(momLabels[i]+": "+request.getString(idStr[i]).replaceAll("\\[|\\]|\"","")));
                }
            }
            // The summary is kept in request as mom and shown in a dialog with Save and Cancel.
            // The callable stored in G.onDialogPositiveCB continues to getLocation and the save.
            request.put("mom",mom);
            G.onDialogPositiveCB = new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    getLocation();
                    return null;
                }
            };
            ((Main)getActivity()).showDialog(R.string.reviewmom,mom,R.string.save,R.string.cancel);
        }catch (Exception e){}
    }

    /**
     * True while one agency's details replace the summary sections. The back button reads it to
     * choose between closing the details and leaving.
     */
    boolean agencyDetailsOpen = false;
    /**
     * Fills the B2C list inside con and sets what a tap does. A tap hides the summary sections and
     * rebuilds c5 to c7 with that agency's details.
     */
    private void initB2CAgencyList(LinearLayout con){
        try{
            // Child 0 holds the ListView. Moving it to the end puts the b2cn title row, created
            // before this call, at index 0 and the list at index 1, as hideUnhideListener needs.
            LinearLayout temp = (LinearLayout) con.getChildAt(0);
            ListView lv = (ListView) temp.getChildAt(0);
            con.removeViewAt(0);
            con.addView(temp);

            ArrayList<JSONObject> list = new ArrayList<>();
            JSONArray tmp = G.app10Data.getJSONArray("agencies");
            for (int i = 0; i < tmp.length(); i++) {
                JSONObject t = tmp.getJSONObject(i);
                // Keeps agencies of type 3 allocated to the signed-in user. On a type 2 task it
                // also keeps those whose ato equals the task's own id.
                if(t.getInt("type")==3) {
                    if (t.getString("ato").equals(G.user.id) || (type == 2 && data.getString("id").equals(t.getString("ato")))) {
                        t.put("t", t.getString("cn"));
                        t.put("st", t.getString("ad"));
                        // t, st and alert are written into the agency objects in G.app10Data
                        // themselves and are used for display by HomeTaskAdapter.
                        t.put("alert", "Visits in 30 days: " + t.getInt("vc") + ", Last visit: " + (t.has("lvdt") ? t.getString("lvdt") : "NA"));
                        list.add(t);
                    }
                }
            }

            HomeTaskAdapter adp = new HomeTaskAdapter(list, (Main) getActivity());
            lv.setAdapter(adp);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        agencyDetailsOpen = true;

                        final JSONObject t = adp.data.get(i);
                        int ids[] = new int[]{R.id.c1,R.id.b2c,R.id.b2b,R.id.c3};
                        for (int j = 0; j < ids.length; j++) {
                            setViewVisibility(ids[j],false,null);
                        }
                        // Every agency key is copied into data with an x prefix; for example cn
                        // becomes xcn. The detail rows below then use the agency's values without
                        // overwriting the task's own keys.
                        Iterator<String> iter = t.keys();
                        while(iter.hasNext()){
                            String key = iter.next();
                            data.put("x"+key, t.get(key));
                        }

                        ids = new int[]{R.id.c5,R.id.c6,R.id.c7};
                        for (int j = 0; j < ids.length; j++) {
                            setViewVisibility(ids[j],true,null);
                        }

                        LinearLayout con = (LinearLayout) findView(R.id.c5);
                        createRow(con,"xcn","Agency"," ",false,null,null, R.drawable.dgcom,0);
                        createRow(con,"xccn","Contact"," ",false,null,null,R.drawable.dguser,0);
                        RelativeLayout con_mob = createRow(con,"xmob","Mobile"," - ",false,null,null,R.drawable.dgphone,null);
                        addCallBtn(con_mob, "xmob");
                        createRow(con,"xem","E-Mail"," ",false,null,null,R.drawable.dgemail,null);
                        createRow(con,"xad","Address"," ",false,null,null,R.drawable.dglocation,null);
                        createRow(con,"xpin","Pincode"," ",false,null,null,R.drawable.dglocation,null);

                        con = (LinearLayout) findView(R.id.c6);
                        // The same previous-visit and KPI pattern as the task header, applied to
                        // the x-prefixed copy. Only xapp10KPIs makes the KPI title collapsible.
                        data.put("xlv",data.has("xlvs")?data.getString("xlvdt"):"None");
                        RelativeLayout lv = createRow(con,"xlv","Previous visit"," ",true,null,null,R.drawable.dbtime,0);
                        if(data.has("xlv")){
                            lv.setOnClickListener(hideUnhideListener);
                            con = getCon(R.id.c6);
                            createRow(con,"xvc","Visits in last 30 days"," ",true,null,null,R.drawable.dblog,0);
                            createRow(con,"xlvs","Last visit summary:"," ",true,null,null,R.drawable.dblog,0);
                        }

                        con = (LinearLayout) findView(R.id.c7);
                        data.put("xkpin",data.has("xapp10KPIs")?"Tap to view":"No KPIs available");
                        RelativeLayout kpi = createRow(con,"xkpin","KPIs"," ",true,null,null,R.drawable.dbbolt,0);
                        if(data.has("xapp10KPIs")){
                            kpi.setOnClickListener(hideUnhideListener);
                            con = getCon(R.id.c7);
                            generateDashboard(con, data.getJSONObject("xapp10KPIs"));
                        }

                    } catch (Exception e) {}
                }
            });
        }catch (Exception e){}
    }


    /**
     * Builds its list from G.tasks rather than G.app10Data, and a tap shows the same detail view
     * as the B2C list.
     */
    private void initB2BAgencyList(LinearLayout con){
        try{
            LinearLayout temp = (LinearLayout) con.getChildAt(0);
            ListView lv = (ListView) temp.getChildAt(0);
            con.removeViewAt(0);
            con.addView(temp);

            ArrayList<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < G.tasks.size(); i++) {
                JSONObject t = G.tasks.get(i);
                // Keeps type 4 tasks whose ato is the signed-in user. Unlike the B2C list it has
                // no case for the type 2 task's own id.
                if(t.getInt("type")==4 && t.getString("ato").equals(G.user.id)){
                    t.put("t", t.getString("cn"));
                    t.put("st", t.getString("ad"));
                    t.put("alert", "Visit count: "+t.getInt("vc")+", Last visit: "+(t.has("lvdt")?t.getString("lvdt"):"NA"));
                    list.add(t);
                }
            }

            HomeTaskAdapter adp = new HomeTaskAdapter(list, (Main) getActivity());
            lv.setAdapter(adp);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        agencyDetailsOpen = true;

                        final JSONObject t = adp.data.get(i);
                        int ids[] = new int[]{R.id.c1,R.id.b2c,R.id.b2b,R.id.c3};
                        for (int j = 0; j < ids.length; j++) {
                            setViewVisibility(ids[j],false,null);
                        }
                        Iterator<String> iter = t.keys();
                        while(iter.hasNext()){
                            String key = iter.next();
                            data.put("x"+key, t.get(key));
                        }

                        ids = new int[]{R.id.c5,R.id.c6,R.id.c7};
                        for (int j = 0; j < ids.length; j++) {
                            setViewVisibility(ids[j],true,null);
                        }

                        LinearLayout con = (LinearLayout) findView(R.id.c5);
                        createRow(con,"xcn","Agency"," ",false,null,null, R.drawable.dgcom,0);
                        createRow(con,"xccn","Contact"," ",false,null,null,R.drawable.dguser,0);
                        RelativeLayout con_mob = createRow(con,"xmob","Mobile"," - ",false,null,null,R.drawable.dgphone,null);
                        addCallBtn(con_mob, "xmob");
                        createRow(con,"xem","E-Mail"," ",false,null,null,R.drawable.dgemail,null);
                        createRow(con,"xad","Address"," ",false,null,null,R.drawable.dglocation,null);
                        createRow(con,"xpin","Pincode"," ",false,null,null,R.drawable.dglocation,null);

                        con = (LinearLayout) findView(R.id.c6);
                        data.put("xlv",data.has("xlvs")?data.getString("xlvdt"):"None");
                        RelativeLayout lv = createRow(con,"xlv","Previous visit"," ",true,null,null,R.drawable.dbtime,0);
                        if(data.has("xlv")){
                            lv.setOnClickListener(hideUnhideListener);
                            con = getCon(R.id.c6);
                            createRow(con,"xvc","Visits in last 30 days"," ",true,null,null,R.drawable.dblog,0);
                            createRow(con,"xlvs","Last visit summary:"," ",true,null,null,R.drawable.dblog,0);
                        }

                        con = (LinearLayout) findView(R.id.c7);
                        data.put("xkpin",data.has("xapp10KPIs")?"Tap to view":"No KPIs available");
                        RelativeLayout kpi = createRow(con,"xkpin","KPIs"," ",true,null,null,R.drawable.dbbolt,0);
                        if(data.has("xapp10KPIs")){
                            kpi.setOnClickListener(hideUnhideListener);
                            con = getCon(R.id.c7);
                            generateDashboard(con, data.getJSONObject("xapp10KPIs"));
                        }

                    } catch (Exception e) {e.printStackTrace();}
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Reverses an item click by hiding and clearing the agency detail sections c5 to c7 and showing the summary
     * sections again.
     */
    private void hideAgencyDetails(){
        // c5 to c7 are emptied because the next item tap builds its rows into the same containers.
        try {
            agencyDetailsOpen = false;
            int[] tmp = new int[]{R.id.c5, R.id.c6, R.id.c7};
            for (int j = 0; j < tmp.length; j++) {
                setViewVisibility(tmp[j], false, null);
                ((LinearLayout) findView(tmp[j])).removeAllViews();
            }
            int[] tmp2 = new int[]{R.id.c1,R.id.b2c,R.id.b2b,R.id.c3};
            for (int j = 0; j < tmp2.length; j++) {
                setViewVisibility(tmp2[j],true,null);
            }
        }catch (Exception e){}

    }

}
