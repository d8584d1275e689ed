/*
 * Builds and wires the detail screen for one task record held in data, delegating all view and
 * device work to the Details fragment it is given. The constructor stores its arguments and calls
 * init. init adds labelled rows to the c1 and c2 containers and an ECAF row under ebcon, attaches
 * the save, back, revert and container handlers, and sets up the map. Saving is a chain of calls:
 * the save button asks Main for a location, the location callbacks call onLocationFound, that
 * method checks the distance to the customer and calls saveApp1Pv, and saveApp1Pv fills result and
 * posts it to the server. Steps pass work through static slots on G, so each assignment replaces
 * the previous one.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details1_pv {
    Details details;
    public JSONObject data;
    HashMap<String, JSONArray> opts;
    Handler handler;
    /**
     * Request object that the save chain builds up. The location callbacks add lat, lng and acc,
     * onLocationFound adds saveDist, and saveApp1Pv adds the remaining fields before sending it.
     */
    JSONObject result;
    /**
     * Set only by the save button and cleared on the first call to onLocationFound. If both the
     * found and the not-found callbacks fire, only the first one goes on to save.
     */
    boolean isWaitingLocation=false;
    /**
     * Formats the save time with day, short month, year and a 12-hour clock with an AM/PM marker;
     * Locale.ENGLISH keeps the month names and the marker in English whatever the device locale
     * is.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    int blockInd=0;
    int avlBlockInd=0;
    ArrayList<View> blocks=new ArrayList<>();
    ArrayList<JSONObject> blockJsons=new ArrayList<>();
    ArrayList<EditText> blockAvrms=new ArrayList<>();
    public JSONArray numPickerArr=new JSONArray();
    JSONArray cocnArr=new JSONArray();
    /**
     * Set when the map finishes loading; the same instance is also stored in details.map.
     */
    MapboxMap map;
    JSONObject remNumBlockJson=new JSONObject();
    String otp;
    public Details1_pv(Details details, JSONObject data, HashMap<String, JSONArray> opts, Handler handler,JSONObject result) {
        this.details=details;
        this.data=data;
        this.opts=opts;
        this.handler=handler;
        this.result=result;
        // init runs last, after every field is assigned, because its handlers read data, result
        // and handler.
        init();
    }
    /**
     * This helper and the private helpers below only forward to methods of details; init and the
     * save chain are the only logic of their own.
     */
    private RelativeLayout createTextRow(ViewGroup row, String key, String title, String hint, boolean isDefValNeeded, JSONArray opts, Callable<JSONObject> onClick, int ico, Integer icotint){

        return details.addSelectRow(row,key,title,hint,isDefValNeeded,opts,onClick,ico,icotint);
    }
    private void setTextWithCallback(int id,View con,String key,String title,String hint,boolean isDefValNeeded,String val,Callable<JSONObject> onClick){

        details.setupSelectText(id,con,key,title,hint,isDefValNeeded,val,onClick);
    }
    private void setTextEditable(int id,View con,String key,String title,String hint,boolean isDefValNeeded,String val){
        details. setupInputText(id,con, key, title, hint, isDefValNeeded, val);
    }
    private RelativeLayout createEditRow(LinearLayout row, String key, String title, String hint, boolean isDefValNeeded, String defVal, int ico){
        return details.addInputRow(row,key,title,hint,isDefValNeeded,defVal,ico);
    }

    private View findView(int id){
        return details.getViewById(id);
    }

    private void hideKeyboard() {
        details. hideKeyboard();
    }

    private void setViewVisibility(int id, boolean isVisible, View con){
        details. setViewVisibility(id, isVisible, con);
    }

    private boolean getValue(int id, boolean isStore, boolean isIgnoreOrder){

        return details. getValue(id, isStore, isIgnoreOrder);
    }
    /**
     * This overload first maps the key to a view id through details.idMap.
     */
    private boolean getValue(String key, boolean isStore, boolean isIgnoreOrder){
        return details. getValue(details.idMap.get(key), isStore, isIgnoreOrder);
    }


    private AppCompatActivity getActivity(){
        return (AppCompatActivity) details. getActivity();
    }
    private View getView(){
        return details. getView();
    }


    private void getGMDirections(){
        details. getGMDirections();
    }

    public void callNumber(String num){
        details. callNumber(num);
    }

    private void addCallBtn(RelativeLayout row, String key){
        details. addCallBtn(row, key);
    }
    public void sendSMS(String num, String text){
        details. sendSMS(num, text);
    }
    public JSONObject checkCallLog(String num){
        return details. checkCallLog(num);
    }

    public void showDatePicker(){
        details. showDatePicker();
    }

    public void showTimePicker(){
        details.showTimePicker();
    }

    public void initCameraCB(){
        details.initCameraCB();
    }

    private boolean savePhotos(){
        return details.savePhotos();
    }


    private Resources getResources(){
        return details.getResources();
    }
    private void startActivity(Intent intent){
        details. startActivity(intent);
    }

    private void init() {
        try {

            LinearLayout con= (LinearLayout) findView(R.id.c1);

            createTextRow(con,"com","Company Name","",false,null,null,R.drawable.dgusers,0);

            createTextRow(con,"conm","Coordinator Name","",false,null,null,R.drawable.dguser,0);

            if(data.has("cocn")){
                // cnos is overwritten with the number of entries in cocn before its row is built,
                // so three entries give 3; without cocn any existing cnos value is left as it is.
                data.put("cnos",data.getJSONArray("cocn").length());
            }
            createTextRow(con,"cnos","Applied Numbers","",false,null,null,R.drawable.dgphone,0);

            // addCallBtn takes the row that createTextRow returns, so the call button is attached
            // to that row under the mob key.
            addCallBtn(createTextRow(con,"mob","Contact No","",false,null,null,R.drawable.dgphone,0),"mob");

            addCallBtn(createTextRow(con,"alt","Alternate No","",false,null,null,R.drawable.dgphone,0),"alt");

            createTextRow(con,"em","E-mail","",false,null,null,R.drawable.dgemail,0);

            createTextRow(con,"rcdt","Received on "," - ",true,null,null,R.drawable.dbtime,0);

            createTextRow(con,"adt","Allocated on"," - ",false,null,null,R.drawable.dbtime,0);

            createTextRow(con,"ca","CA Id"," - ",false,null,null,R.drawable.dbtime,0);

            if(data.has("ba")) {
                // pending accounts get a timer icon, the others a tick
                for (int i = 0; i < data.getJSONArray("ba").length(); i++) {
                    // Each billing account gets its own row under the placeholder key "xx", with
                    // the account number passed as the hint. The pending test searches the JSON
                    // text of pba for the account string, so any record with ba also has to carry
                    // pba.
                    createTextRow(con,"xx","BA "+(i+1),data.getJSONArray("ba").getString(i),true,null,null
                            ,(data.getJSONArray("pba").toString().contains(data.getJSONArray("ba").getString(i)))?R.drawable.dgtimer:R.drawable.tick,0);
                }
            }

            // con now points to the second container, which holds the address rows.
            con= (LinearLayout) findView(R.id.c2);
            createTextRow(con,"ad","Address","No address available",true,null,null,R.drawable.locgreen,0);

            createTextRow(con,"ct","City","",false,null,null,R.drawable.locgreen,0);

            createTextRow(con,"dst","District","",false,null,null,R.drawable.locgreen,0);

            createTextRow(con,"st","State","",false,null,null,R.drawable.locgreen,0);

            createTextRow(con,"distance","Estimating distance and time", " ",true,null,null,R.drawable.dblines,null);

            con= (LinearLayout) findView(R.id.c3);
            if(data.has("pba") && data.getJSONArray("pba").length()>0) {

                // The ECAF row is added only when at least one billing account is pending. It goes
                // into a fresh vertical container that getCon appends to ebcon.
                createTextRow(getCon(R.id.ebcon), "ecaf", "Tap to invoke ECAF", "", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{

                            // pba is read again on each click, as it stands at that moment.
                            if(data.has("pba") && data.getJSONArray("pba").length()>0) {
                                // This is a shared static slot, so a later assignment elsewhere
                                // replaces it. The entry the user picks arrives in
                                // G.onDialogListCBData and is sent as
                                // billingAccountNumber.
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        ArrayList<JSONObject> ebInfo=new ArrayList<>();
                                        JSONObject info=new JSONObject();
                                        info.put("orderId", data.getString("id"));
                                        info.put("appId", "app21");
                                        info.put("journey","cocp_company_premises");
                                        info.put("billingAccountNumber",G.onDialogListCBData);
                                        details.launchECAF(info);
                                        return null;
                                    }
                                };
                                ((Main)getActivity()).showListDialog(R.string.select,null,R.string.cancel,data.getJSONArray("pba").toString(),null);
                            }
                        }catch (Exception ex){ex.printStackTrace();}

                    }
                });
            }
            findView(R.id.cbtnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideKeyboard();
                        // Both callbacks are installed before getLocation is called, so whichever
                        // one Main fires finds its handler already in place.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                result.put("lat", G.currentLocation.getLatitude());
                                result.put("lng", G.currentLocation.getLongitude());
                                result.put("acc",G.currentLocation.getAccuracy());
                                onLocationFound();
                                return null;
                            }
                        };
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // A "GPS" reason opens the GPS settings and stops here.
                                // isWaitingLocation stays true and the waiting dialog is not
                                // dismissed in this path.
                                if(G.onNoLocationFoundReason!=null &&G.onNoLocationFoundReason.equals("GPS")){
                                    ((Main)getActivity()).showGPSSettings(true);
                                    return null;
                                }
                                // Any other reason still saves, using the last known location if
                                // there is one and no coordinates otherwise.
                                if(G.currentLocation!=null) {
                                    result.put("lat", G.currentLocation.getLatitude());
                                    result.put("lng", G.currentLocation.getLongitude());
                                    result.put("acc",G.currentLocation.getAccuracy());
                                }
                                onLocationFound();
                                return null;
                            }
                        };
                        // The flag is set before getLocation so that a callback fired straight
                        // away is not ignored by onLocationFound.
                        isWaitingLocation=true;
                        ((Main)getActivity()).getLocation();
                        ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
                    } catch (Exception e) {

                    }


                }
            });


            findView(R.id.cbtnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main)getActivity()).resetPager();
                }
            });
            findView(R.id.ccon1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();

                }
            });
            findView(R.id.cbtnrevert1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The revert runs only after the user confirms. It queues a "revertAVTask"
                    // sync entry with saveSyncData, disables the local task and resets the pager.
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {

                                JSONObject obj=new JSONObject();
                                obj.put("taskId",data.getString("id"));
                                obj.put("app",G.app);
                                G.saveSyncData("revertAVTask",obj);

                                G.dbh.disableTask(data.getLong("id"));
                                ((Main) getActivity()).resetPager();
                            }catch (Exception ex){

                            }

                            return null;
                        }
                    };
                    ((Main)getActivity()).showDialog(R.string.confirm,R.string.confirmrevertmsg,R.string.revert,R.string.cancel);
                }
            });
            details.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapError(int what, String message) {

                }

                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    details.map=mapboxMap;
                    map=mapboxMap;

                    // Everything below, including the marker, the camera move and directions,
                    // happens only when fine-location permission is granted.
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        LocationComponentOptions options = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();
                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), options);

                        // Enable to make component visible
                        locationComponent.setLocationComponentEnabled(true);


                        if (data.has("lat")) {
                            try {

                                // A missing lng or cn throws here, and the empty catch then skips
                                // the marker, the camera move and onResume.
                                LatLng destLatLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                final MarkerOptions markerOptions = new MarkerOptions()
                                        .position(destLatLng)
                                        .title(data.getString("cn"));
                                map.addMarker(markerOptions);

                                // The camera centres on the customer at zoom level 15.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(destLatLng, 15);
                                map.animateCamera(cu);
                                details.mapView.onResume();

                            } catch (Exception ex) {
                            }
                        }
                        // Directions are requested now if a location is already known, and again
                        // on each later fix through the callback below.
                        if (G.currentLocation != null) {
                            getGMDirections();

                        }
                        // This assignment replaces G.onLocationFound. The save button's handler
                        // replaces it in turn when pressed, and a later map load replaces that
                        // again.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {

                                // The call is posted to handler, so getGMDirections runs on the
                                // handler's thread and not on the one that fired the callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            getGMDirections();
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }

                                    }
                                });

                                return null;
                            }
                        };
                        ((Main)getActivity()).getLocation();


                    }
                }
            });
            initCameraCB();

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Shared end point of both save-time location callbacks; it decides whether to save at once or
     * only after the user confirms.
     */
    private void onLocationFound(){
        try {
            if(!isWaitingLocation){
                return;
            }
            ((Main)getActivity()).dismissDialog();
            isWaitingLocation=false;
            // The distance is checked only when both a current fix and the record's lat are
            // present. Otherwise the save goes ahead without saveDist.
            if (G.currentLocation != null && data.has("lat")) {
                Location locB = new Location("t");
                locB.setLatitude(data.getDouble("lat"));
                locB.setLongitude(data.getDouble("lng"));

                // distanceTo returns metres. For example, 120.0 saves at once, while 650.0 first
                // asks for confirmation.
                double uDist = (double) G.currentLocation.distanceTo(locB);
                result.put("saveDist",uDist);

                // saving farther than 500 m from the customer needs confirmation
                if (uDist < 500) {
                    saveApp1Pv();
                } else {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            saveApp1Pv();
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, "You are saving the task at a distance of more than 500 meters from customer\u2019s location. Are you sure you want to continue? This will be reported to your supervisor for audit purpose.", R.string.save, R.string.cancel);
                }
            }else{
                saveApp1Pv();
            }
        }catch (Exception ex){

        }
    }
    private void saveApp1Pv() {

        try {

            // These fields join the lat, lng, acc and saveDist that earlier steps already put into
            // the same result object.
            result.put("app", G.app);
            result.put("pv", 1);
            result.put("taskId", data.getString("id"));
            result.put("dt", df.format(new Date()));
            result.put("id", G.user.id);
            result.put("name", G.user.name);
            result.put("fun", "saveAppTask");

            new NetworkHandler().execute(result, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    ((Main)getActivity()).dismissDialog();
                    // Failure replies keep the task enabled and the screen unchanged, so the user
                    // can press save again.
                    if (result == null) {
                        ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,R.string.close,null);

                    } else if (result.equals("fail")) {

                        ((Main)getActivity()).showDialog(R.string.error,R.string.internalerror,R.string.close,null);
                    } else if (result.equals("baIdsPending")) {

                        ((Main)getActivity()).showDialog(R.string.error,R.string.bapending,R.string.close,null);
                    } else {
                        // Any reply other than null, "fail" and "baIdsPending" counts as success.
                        // The task disable, pager reset and savedmsg dialog are queued on handler,
                        // while the enterhc dialog below is shown directly.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    G.dbh.disableTask(data.getLong("id"));
                                    ((Main)getActivity()).resetPager();
                                    ((Main)getActivity()).showDialog(R.string.saved,R.string.savedmsg,R.string.close,null);

                                }catch (Exception ex){

                                }

                            }
                        });
                        ((Main)getActivity()).showDialog(R.string.saved,R.string.enterhc,R.string.close,null);
                    }
                }
            });


        } catch (Exception ex) {
            ((Main)getActivity()).showDialog(R.string.error,R.string.saverrmsg,R.string.close,null);
        }
    }

    /**
     * Creates a vertical LinearLayout, appends it to the container with the given id and returns
     * it. If the lookup or cast throws, it prints the stack trace and returns null.
     */
    private LinearLayout getCon(int id) {
        try {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            LinearLayout mainCon = (LinearLayout) findView(id);
            mainCon.addView(con);
            return con;
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
}
