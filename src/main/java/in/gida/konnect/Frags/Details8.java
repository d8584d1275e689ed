/*
 * Builds and drives a task details screen from the task JSON in data. It adds fixed option lists,
 * contact rows, a map and info rows. It then shows inputs and buttons by the role string in
 * G.user.app8Role and by task keys such as drs, rmo, sprAccept and dismDone. Click handlers store
 * choices in data and copy what a request needs into the shared response. They end in saveApp8,
 * either directly or after a location fix. saveApp8 works only when isWaitingLocation was set just
 * before; it updates or disables the local task and queues response through G.saveSyncData.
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

import com.mapbox.mapboxsdk.annotations.IconFactory;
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

/**
 * Has no layout of its own: every view lookup and widget builder goes through parentDetails. init
 * runs from the constructor and immediately looks up views through that object, so the parent must
 * be able to answer those lookups at construction time.
 */
public class Details8 {
    /**
     * Shared pattern for every timestamp this class parses or writes (disdt, disst, diset,
     * drReachDt, tpdt and the request's dt). It is a 12-hour clock with an AM/PM marker, and
     * Locale.ENGLISH keeps month names and markers the same on any device language. Parsing a
     * string in another layout throws a ParseException.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Stays null until onMapReady runs, which happens after init has returned. The track-driver
     * reply checks it before redrawing markers.
     */
    MapboxMap map;
    Handler handler;
    /**
     * Option lists keyed by selector key. init adds the fixed dl, ins and insr lists. The receiver
     * fetches later add tcrs/tcr and sprs/spr. Selection callbacks index the object arrays (tcrs,
     * sprs) with parentDetails.cind, so each object array and its name array must keep the same
     * order.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Request body built up across clicks: handlers put action and inputs here, and saveApp8 adds
     * app, taskId, dt and fun before queuing it. Nothing in this class clears it, so keys put by
     * an earlier click are still present when a later click saves.
     */
    JSONObject response;
    /**
     * The task object, also used as scratch storage for user choices (ins, spr, spro, tcr, tcro,
     * tpdt, disst, diset, con and aqty per item). The save handler reads these keys later, and
     * saveApp8 may write the whole object back to the local database.
     */
    public JSONObject data;
    /**
     * Gate for saveApp8: each save path sets it to true just before saving or asking for a
     * location. saveApp8 returns at once while it is false and sets it back to false as soon as it
     * proceeds, so a second callback for the same click does nothing.
     */
    boolean isWaitingLocation = false;
    Details parentDetails;

    /**
     * The private and public wrappers from here through startActivity pass their arguments
     * unchanged to parentDetails and return its result. The behaviour of selectors, editors,
     * pickers, calls, photo saving and view lookup is therefore decided entirely by that object.
     */
    private void setSelector(int viewId, View parent, String key, String title, String hint, boolean editable, String validator, Callable onSelectCB) {
        parentDetails.stt(viewId, parent, key, title, hint, editable, validator, onSelectCB);
    }

    private void setEditor(int viewId, View parent, String key, String title, String hint, boolean editable, String validator) {
        parentDetails.ste(viewId, parent, key, title, hint, editable, validator);
    }

    private RelativeLayout createChooser(ViewGroup view, String key, String title, String value, boolean editable, JSONArray options, Callable onSelectCB, int icon, Integer color) {
        return parentDetails.ctt(view, key, title, value, editable, options, onSelectCB, icon, color);
    }

    private RelativeLayout createEditor(LinearLayout view, String key, String title, String value, boolean editable, String validator, int icon) {
        return parentDetails.cte(view, key, title, value, editable, validator, icon);
    }

    private View getItemView(int viewId) {
        return parentDetails.gi(viewId);
    }

    private void hideKeyboard() {
        parentDetails.hideKeyboard();
    }

    private void setViewVisible(int viewId, boolean visible, View layout) {
        parentDetails.sv(viewId, visible, layout);
    }

    /**
     * The boolean result gates the save handler: where isReq is true, a false result makes the
     * click return before any request is built. Calls with isReq false ignore the result and only
     * read the field.
     */
    private boolean getValue(int id, boolean isReq, boolean removeInput) {
        return parentDetails.getValue(id, isReq, removeInput);
    }

    /**
     * Casts the parent's activity. Most handlers here cast it again to Main, so hosting this
     * screen in another activity type ends those handlers in a ClassCastException.
     */
    private AppCompatActivity getActivity() {return (AppCompatActivity) parentDetails.getActivity();}

    private View getView() {return parentDetails.getView();}

    private void getGMDirections() {
        parentDetails.getGMDirections();
    }
    public void callNumber(String id) {parentDetails.callNumber(id);}

    public void sendSMS(String id, String text) {
        parentDetails.sendSMS(id, text);
    }

    public JSONObject checkCallLog(String id) {
        return parentDetails.checkCallLog(id);
    }

    public void showDatePicker() {
        parentDetails.showDatePicker();
    }

    public void showTimePicker() {
        parentDetails.showTimePicker();
    }

    public void initCameraCB() {parentDetails.initCameraCB();}

    /**
     * Its result decides whether saveApp8 continues for the three completion actions; false stops
     * the save before any local or queued change.
     */
    private boolean savePhotos() {return parentDetails.savePhotos();}

    private Resources getResources() {return parentDetails.getResources();}

    private void startActivity(Intent intent) { parentDetails.startActivity(intent);}

    /**
     * Stores the references as passed, so the caller's opts map receives the entries init adds,
     * and changes to data are visible to whoever holds the same object. init runs before the
     * constructor returns.
     */
    public Details8(Details root, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject response) {
        this.parentDetails = root;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.response = response;
        init();
    }

    /**
     * Toggles the second child (index 1) of the clicked view's parent between VISIBLE and GONE.
     * The clicked view must sit in a LinearLayout whose child 1 is itself a LinearLayout;
     * otherwise the cast throws and the exception is only printed.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                hideKeyboard();
                LinearLayout con = (LinearLayout) ((LinearLayout) view.getParent()).getChildAt(1);
                con.setVisibility(con.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * All setup runs inside one try. An exception at any step skips every later step without a
     * message, so buttons further down would keep no listener. The order is: option lists,
     * contacts, async map, info rows, items, role-based visibility, click handlers, camera
     * callback.
     */
    private void init() {
        try {
            // Fixed lists keyed like their selectors. In "ins", index 1 is "Installation has not
            // started"; the ins callback uses that index to show the reason row, and the save
            // handler compares the exact string.
            opts.put("dl", new JSONArray("[\"Delivered\",\"Partially delivered\",\"Damaged\"]"));
            opts.put("ins", new JSONArray("[\"Installation has started\",\"Installation has not started\"]"));
            opts.put("insr", new JSONArray("[\"ASP not available\",\"Owner issue\",\"Material is short\"]"));
            // Each contact row is shown only when its cntN key holds a non-empty string; otherwise
            // its holder is hidden. The label comes from cntNtype, and the phone button passes the
            // key name cntNmob, not a number, to callNumber. Rows 2 and 3 repeat this pattern.
            if(data.has("cnt1") && data.getString("cnt1").length()>0){
                setSelector(R.id.cn1, null, "cnt1", data.getString("cnt1type") , " ", true, null, null);
                getItemView(R.id.cnmob1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callNumber("cnt1mob");
                    }
                });
            }else{setViewVisible(R.id.cn1hold,false, null);}

            if(data.has("cnt2") && data.getString("cnt2").length()>0){
                setSelector(R.id.cn2, null, "cnt2", data.getString("cnt2type") , " ", true, null, null);
                getItemView(R.id.cnmob2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callNumber("cnt2mob");
                    }
                });
            }else{setViewVisible(R.id.cn2hold,false, null);}

            if(data.has("cnt3") && data.getString("cnt3").length()>0){
                setSelector(R.id.cn3, null, "cnt3", data.getString("cnt3type") , " ", true, null, null);
                getItemView(R.id.cnmob3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callNumber("cnt3mob");
                    }
                });
            }else{setViewVisible(R.id.cn3hold,false, null);}


            // The map is set up asynchronously, so this callback runs after init has finished.
            // Everything inside needs fine location permission at that moment. Without it there is
            // no location layer, no marker, no long-click handler and no directions request, and
            // this callback does not ask again.
            parentDetails.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    parentDetails.map = mapboxMap;
                    map = mapboxMap;
                    if (map != null) {
                        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            LocationComponentOptions locationComponentOptions =
                                    LocationComponentOptions.builder(getActivity())
                                            .trackingGesturesManagement(true)
                                            .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                            .build();
                            LocationComponent locationComponent = map.getLocationComponent();
                            locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                            locationComponent.setLocationComponentEnabled(true);
                            // The task marker needs both lat and lng. A driver marker is added
                            // only for roles r100 and r101 when drLat is present, and position is
                            // then reassigned. As a result, the camera zooms to level 15 on the
                            // driver when that marker exists and on the task otherwise. Any JSON
                            // or map error skips the rest of this block silently.
                            if (data.has("lat")) {
                                try {
                                    LatLng position = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions markerOptions = new MarkerOptions().position(position);
                                    map.addMarker(markerOptions);
                                    if(data.has("drLat") && (G.user.app8Role.equals("r100") || G.user.app8Role.equals("r101"))){
                                        position = new LatLng(data.getDouble("drLat"), data.getDouble("drLng"));
                                        IconFactory iconFactory = IconFactory.getInstance(getActivity());
                                        markerOptions = new MarkerOptions().position(position).title("Driver Location").icon(iconFactory.fromResource(R.drawable.loc_con));
                                        map.addMarker(markerOptions);
                                    }
                                    CameraUpdate cp = CameraUpdateFactory.newLatLngZoom(position, 15);
                                    map.animateCamera(cp);
                                    parentDetails.mapView.onResume();
                                } catch (Exception ex) {}
                            }
                            // A long press on the small map hands the task and parentDetails.route
                            // to Main.showMap.
                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(@NonNull LatLng latLng) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, parentDetails.route);
                                }
                            });
                            // With a known location, directions are requested at once. Otherwise a
                            // callback is stored in the single shared G.onLocationFound slot, and
                            // the directions call is posted through handler. A later assignment to
                            // that slot, such as the save button's, replaces this callback before
                            // it can run.
                            if (G.currentLocation != null)
                            {
                                getGMDirections();
                            }
                            else
                            {
                                G.onLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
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
                }
                // Map load errors are ignored, so the map section simply stays empty.
                @Override
                public void onMapError(int i, @NonNull String s) {
                }
            });

            // One row per key present in data; the order of these calls is the row order on
            // screen. Each passes an empty value string. tsi is left out for role r96 only.
            LinearLayout ll = (LinearLayout) getItemView(R.id.generalinfo);
            if(data.has("wh")) createChooser(ll, "wh", "Warehouse", "",true, null, null, R.drawable.dytime, null);
            if(data.has("dc")) createChooser(ll, "dc", "DC Number", "",true, null, null, R.drawable.dytime, null);
            if(data.has("frm")) createChooser(ll, "frm", "From", "",true, null, null, R.drawable.dytime, null);
            if(data.has("to")) createChooser(ll, "to", "To", "",true, null, null, R.drawable.dytime, null);
            if(data.has("pc")) createChooser(ll, "pc", "Packets", "",true, null, null, R.drawable.dytime, null);
            if(data.has("dr")) createChooser(ll, "dr", "Required at", "",true, null, null, R.drawable.dytime, null);
            if(data.has("sid")) createChooser(ll, "sid", "Site ID", "",true, null, null, R.drawable.dytime, null);
            if(data.has("tsi") && !G.user.app8Role.equals("r96")) createChooser(ll, "tsi", "ToCo Site ID", "",true, null, null, R.drawable.dytime, null);
            if(data.has("tsdt")) createChooser(ll, "tsdt", "ToCo SR Date", "",true, null, null, R.drawable.dytime, null);
            if(data.has("circle")) createChooser(ll, "circle", "Circle", "",true, null, null, R.drawable.dytime, null);
            if(data.has("pn")) createChooser(ll, "pn", "Project Name", "",true, null, null, R.drawable.dytime, null);
            if(data.has("sodt")) createChooser(ll, "sodt", "Switch Off Date", "",true, null, null, R.drawable.dytime, null);
            if(data.has("dmdt")) createChooser(ll, "dmdt", "Dismantling Date", "",true, null, null, R.drawable.dytime, null);

            //items
            if(data.has("items")){
                try {
                    // A section header is made from the "itemstit" selector, then one static row
                    // per item: child 0 gets itemDescription and child 1 gets "Quantity: " plus
                    // qty. A missing field throws, which ends the loop, but rows already added
                    // stay on screen.
                    LinearLayout itemsContainer = (LinearLayout) getItemView(R.id.itemsCon);
                    setSelector(R.id.itemstit, null, "itemstit", "Items", " ", true, null, null);
                    setViewVisible(R.id.itemsCon, true, itemsContainer);
                    JSONArray ar = data.getJSONArray("items");
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        RelativeLayout item = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                        TextView tit = (TextView) item.getChildAt(0);
                        tit.setText(obj.getString("itemDescription"));
                        TextView val = (TextView) item.getChildAt(1);
                        val.setText("Quantity: " + obj.getString("qty") );
                        val.setVisibility(View.VISIBLE);
                        itemsContainer.addView(item);
                    }
                }catch(Exception ex){}
            }

            //## Build UI based on current status
            String status = data.has("drs")?data.getString("drs"):"";
            // Role r100 is checked first; the later branches for r101 and r102 only run for other
            // roles. Within r100, sprAccept splits accepted tasks (install status, or completion
            // and redelegation) from unaccepted ones (reject button, or dismantling time choosers
            // for rmo tasks).
            if(G.user.app8Role.equals("r100")){
                if(data.has("sprAccept")){
                    if(data.has("drs")) status = data.getString("drs");
                    //## Installation status input
                    if(data.has("install")){
                        ((Button) getItemView(R.id.btnsave1)).setText("Save");
                        // Install mode: the save button reads "Save", and the status selector's
                        // callback stores the chosen string in data. The reason row is shown only
                        // for cind 1. For example, picking index 0 stores "Installation has
                        // started" and keeps insrhold hidden.
                        setViewVisible(R.id.inscon, true, null);
                        setSelector(R.id.ins, null, "ins", "Installation status", "Tap to select", true, "ins", new Callable() {
                            @Override
                            public Object call() throws Exception {
                                try {
                                    data.put("ins", opts.get("ins").getString(parentDetails.cind));
                                    setViewVisible(R.id.insrhold, parentDetails.cind == 1, null);
                                }catch(Exception ex){}
                                return null;
                            }
                        });
                        // The reason choice is read later by getValue on R.id.insr, but only when
                        // the stored status is "Installation has not started".
                        setSelector(R.id.insr, null, "insr", "Reason", "Tap to select", true, "insr", null);
                    }else{
                        ((Button) getItemView(R.id.btnsave1)).setText("Complete");
                        //## Get Remarks & photo
                        setViewVisible(R.id.rccon,true, null);
                        // The photo section opens the camera through Main.showCam when its title
                        // is tapped. Photos gathered there are counted through
                        // parentDetails.photos by the sprComplete and aspComplete checks.
                        setViewVisible(R.id.photocon,true, null);
                        getItemView(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideKeyboard();
                                ((Main) getActivity()).showCam();
                            }
                        });
                        // The save button stays visible only when pndr is present. The remarks
                        // container is later shown or hidden to match, because of the visibility
                        // check after this block.
                        if(!data.has("pndr")) ((Button) getItemView(R.id.btnsave1)).setVisibility(View.GONE);
                        // Redelegation is offered only when neither sprr nor rmo is present.
                        // getSPRList fills the spr options after a network reply, so until then
                        // the selector has no list to offer.
                        if(!data.has("sprr") && !data.has("rmo")) {
                            setViewVisible(R.id.btnredel,true, null);
                            setViewVisible(R.id.rmhold,false, null);
                            setViewVisible(R.id.sprcon,true, null);
                            setSelector(R.id.spr, null, "spr", "New SP Receiver", "Tap to select", true, "spr", new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    try {
                                        // cind indexes the full receiver objects in sprs. The
                                        // object goes to spro, which the redelegate and save paths
                                        // require, and its name goes to spr for display. A
                                        // selection before the list has loaded throws inside the
                                        // try and stores nothing.
                                        JSONObject spr = opts.get("sprs").getJSONObject(parentDetails.cind);
                                        data.put("spro", spr);
                                        data.put("spr", spr.getString("name") );
                                    }catch(Exception ex){}
                                    return null;
                                }
                            });
                            getSPRList();
                        }else{
                            setViewVisible(R.id.rmhold,false, null);
                            setViewVisible(R.id.btnredel,false, null);
                        }
                    }
                }else{
                    // Without acceptance, a task with no rmo only offers rejection. A task with
                    // rmo gets two dismantling time choosers in a fresh container from getCon; the
                    // save handler requires both times before it sends sprAccept.
                    if(!data.has("rmo")) {
                        setViewVisible(R.id.btnreject1,true, null);
                    }else{
                        setViewVisible(R.id.inpcon,true, null);
                        // Tapping stores a date callback in G.selDateCB and opens the picker. The
                        // callback checks parentDetails.calendar against the whole day of disdt.
                        // It works only if disdt parses with df; otherwise the callback throws and
                        // nothing is stored.
                        createChooser(getCon(R.id.inpcon), "disst", "Dismantling Start Time", "Select date and time",true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        Date schStart = df.parse(data.getString("disdt"));
                                        // The day bounds are built by formatting disdt to its date
                                        // alone and parsing that date with "00:00:00 AM" and
                                        // "11:59:59 PM". Any pick outside that day shows
                                        // a8invaliddt1.
                                        String schD = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(schStart);
                                        Date start = df.parse(schD + " 00:00:00 AM"), end = df.parse(schD + " 11:59:59 PM");
                                        if (parentDetails.calendar.getTime().getTime() < start.getTime()) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a8invaliddt1, R.string.close, null);
                                        } else if (parentDetails.calendar.getTime().getTime() > end.getTime()) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a8invaliddt1, R.string.close, null);
                                        } else {
                                            // Rounds the minute down to a multiple of five and
                                            // clears the seconds. For example, minute 23 gives r
                                            // 3, so the minute becomes 20; minute 40 is left as it
                                            // is.
                                            int minute = parentDetails.calendar.get(Calendar.MINUTE);
                                            int r = minute % 5;
                                            if (r != 0) parentDetails.calendar.set(Calendar.MINUTE, minute - r);
                                            parentDetails.calendar.set(Calendar.SECOND, 0);
                                            String startTime = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(parentDetails.calendar.getTime());
                                            data.put("disst", startTime);
                                            // The label update is posted through handler, and the
                                            // text view is found through parentDetails.idMap by
                                            // the same key given to createChooser.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        ((TextView) getItemView(parentDetails.idMap.get("disst"))).setText(Html.fromHtml("<b>Dismantling Start Time: </b>" + data.getString("disst")));
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });
                                        }
                                        return null;
                                    }
                                };
                                parentDetails.showDatePicker();
                            }
                        });
                        // The end time has the chosen start time itself as its lower bound and the
                        // end of that same day as its upper bound. For example, a start at 10:15
                        // AM allows ends from 10:15 AM to 11:59:59 PM that day.
                        createChooser(getCon(R.id.inpcon), "diset", "Dismantling End Time", "Select date and time",true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // When disst is missing, the dialog is shown, but the
                                        // following getString throws, which ends the callback
                                        // before any end time is stored.
                                        if(!data.has("disst")) ((Main) getActivity()).showDialog(R.string.error, R.string.a8invaliddt2, R.string.close, null);
                                        Date schStart = df.parse(data.getString("disst"));
                                        String schD = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(schStart);
                                        Date end = df.parse(schD + " 11:59:59 PM");
                                        if (parentDetails.calendar.getTime().getTime() < schStart.getTime()) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a8invaliddt1, R.string.close, null);
                                        } else if (parentDetails.calendar.getTime().getTime() > end.getTime()) {
                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a8invaliddt1, R.string.close, null);
                                        } else {
                                            int minute = parentDetails.calendar.get(Calendar.MINUTE);
                                            int r = minute % 5;
                                            if (r != 0) parentDetails.calendar.set(Calendar.MINUTE, minute - r);
                                            parentDetails.calendar.set(Calendar.SECOND, 0);
                                            String startTime = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(parentDetails.calendar.getTime());
                                            data.put("diset", startTime);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        ((TextView) getItemView(parentDetails.idMap.get("diset"))).setText(Html.fromHtml("<b>Dismantling End Time: </b>" + data.getString("diset")));
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });
                                        }
                                        return null;
                                    }
                                };
                                parentDetails.showDatePicker();
                            }
                        });

                    }
                }
            }else if(G.user.app8Role.equals("r101")){
                // For r101 with tocoAccept set, saving is hidden and tracking is offered only
                // while drs is "Started" or "Reached". Without tocoAccept, the receiver choice and
                // reject button are shown and the receiver list is fetched at once.
                if(data.has("tocoAccept")) {
                    setViewVisible(R.id.btnsave1, false, null);
                    setViewVisible(R.id.btntrack1con,(data.has("drs") && (data.getString("drs").equals("Started") || data.getString("drs").equals("Reached"))) , null);
                }else {
                    setViewVisible(R.id.tccon,  true, null);
                    setViewVisible(R.id.btnreject1, true, null);
                    getTocoRecieverList();
                }
            }else if(G.user.app8Role.equals("r102")){
                // r102 gets neither save nor reject here. For rmo tasks after dismDone,
                // showRMOInputFields later turns the save button on again.
                setViewVisible(R.id.btnsave1,false, null);
                setViewVisible(R.id.btnreject1,false, null);
            }else if(!data.has("rmo")){
                setViewVisible(R.id.rmhold,false, null);
                if(status.equals("")){
                    //## Start trip
                    if(G.user.app8Role.equals("r96") && !data.has("drv")) {
                        setViewVisible(R.id.btnsave1,false, null);
                        setViewVisible(R.id.rmhold,false, null);
                    }
                    ((Button) getItemView(R.id.btnsave1)).setText("Start Trip");
                }else if(status.equals("Started")) {
                    //<---------Mark trip as reached / breakdown--------------->
                    setViewVisible(R.id.drcon,true, null);
                    // "Started" offers "Breakdown" on the reject button; its handler maps Started
                    // to drBreakdown and any other drs to noReceiver.
                    setViewVisible(R.id.btnreject1,true, null);
                    ((Button) getItemView(R.id.btnreject1)).setText("Breakdown");
                    ((Button) getItemView(R.id.btnsave1)).setText("Reached");
                }else if(status.equals("Reached")) {
                    setViewVisible(R.id.drcon,true, null);
                    setViewVisible(R.id.photocon2,true, null);
                    ((Button) getItemView(R.id.btnsave1)).setText("Complete");
                    // Without drReachDt, rd is the current time, so the difference is 0 and "Can't
                    // deliver" stays hidden. The button appears only when more than 7,200,000 ms
                    // (two hours) have passed since reaching.
                    Date rd = data.has("drReachDt")?df.parse(data.getString("drReachDt")):new Date();
                    if((new Date().getTime() - rd.getTime()) > 7200000){
                        setViewVisible(R.id.btnreject1,true, null);
                        ((Button) getItemView(R.id.btnreject1)).setText("Can't deliver");
                    }
                    ((RelativeLayout) getItemView(R.id.sdcphhold)).setTag("sdcph_Signed DC");
                    getItemView(R.id.sdcphhold).setOnClickListener(parentDetails.individualPhotoClickListener);
                    ((TextView) getItemView(R.id.sdcph)).setText(Html.fromHtml("<b>Signed DC: </b>Tap to select"));
                    if(data.has("rmo")) setViewVisible(R.id.sdcphhold,false, null);
                    ((RelativeLayout) getItemView(R.id.idphhold)).setTag("idph_Identity");
                    getItemView(R.id.idphhold).setOnClickListener(parentDetails.individualPhotoClickListener);
                    ((TextView) getItemView(R.id.idph)).setText(Html.fromHtml("<b>Identity: </b>Tap to select"));
                    ((RelativeLayout) getItemView(R.id.matphhold)).setTag("matph_Material");
                    getItemView(R.id.matphhold).setOnClickListener(parentDetails.individualPhotoClickListener);
                    ((TextView) getItemView(R.id.matph)).setText(Html.fromHtml("<b>Material: </b>Tap to select"));
                }
            }

            //## Track driver location
            getItemView(R.id.btntrack1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The request asks for the driver's position by task id and user id. A
                        // wait dialog is shown after the request starts, and the reply handler
                        // dismisses it whatever the result.
                        JSONObject params = new JSONObject();
                        params.put("fun", "app8TrackDriver");
                        params.put("taskId", data.getString("id"));
                        params.put("id", G.user.id);
                        new NetworkHandler().execute(params, new NetworkCallback() {
                            @Override
                            public void onComplete(String result) {
                                try {
                                    ((Main) getActivity()).dismissDialog();
                                    // A null result means no reply and shows the connectivity
                                    // dialog; "fail" shows app8tracknoloc. Any other text must be
                                    // JSON with lat and lng, or the catch ends the update
                                    // silently.
                                    if (result == null) ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    else if(result.equals("fail")) ((Main) getActivity()).showDialog(R.string.error, R.string.app8tracknoloc, R.string.ok, null);
                                    else {
                                        JSONObject response = new JSONObject(result);
                                        data.put("drLat",response.getDouble("lat"));
                                        data.put("drLng",response.getDouble("lng"));
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (map != null) {
                                                        // The map is cleared first so repeated tracking does
                                                        // not pile up driver markers. Both markers are then
                                                        // redrawn the same way as in onMapReady, the camera
                                                        // moves to the last marker placed, and the screen
                                                        // scrolls to the map.
                                                        map.clear();
                                                        LatLng position = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                                        MarkerOptions markerOptions = new MarkerOptions().position(position);
                                                        map.addMarker(markerOptions);
                                                        if(data.has("drLat") && (G.user.app8Role.equals("r100") || G.user.app8Role.equals("r101"))){
                                                            position = new LatLng(data.getDouble("drLat"), data.getDouble("drLng"));
                                                            IconFactory iconFactory = IconFactory.getInstance(getActivity());
                                                            markerOptions = new MarkerOptions().position(position).title("Driver Location").icon(iconFactory.fromResource(R.drawable.loc_con));
                                                            map.addMarker(markerOptions);
                                                        }
                                                        CameraUpdate cp = CameraUpdateFactory.newLatLngZoom(position, 15);
                                                        map.animateCamera(cp);
                                                        parentDetails.scrollToView(parentDetails.mapView);
                                                    }
                                                }catch(Exception ex){}
                                            }
                                        });
                                    }
                                }catch(Exception ex){}
                            }
                        });
                        ((Main) getActivity()).showDialog(R.string.wait, R.string.app8trackwait, null, null);
                    }catch(Exception ex){}
                }
            });

            // Tasks without rmo get the delivery selector, a remarks editor with validator
            // "str5-500", and the receiver selector. The receiver selector receives null instead
            // of "tcr" as its last string argument when data already has tcr.
            if(!data.has("rmo")){
                setSelector(R.id.dl, null, "dl", "Delivery", "Tap to select", true, "dl", null);
                setEditor(R.id.rm, null, "rm", "Remarks", "Tap to edit", true, "str5-500");
                setSelector(R.id.tcr, null, "tcr", "ToCo Receiver", "Tap to select", true, data.has("tcr")?null:"tcr", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            // cind indexes the objects in tcrs. The chosen receiver is copied into
                            // tcro and tcr, and also into the cnt3 keys. The contact row already
                            // drawn is not rebuilt here, so it shows the new receiver only when
                            // the screen is built again.
                            JSONObject tcr = opts.get("tcrs").getJSONObject(parentDetails.cind);
                            data.put("tcro", tcr);
                            data.put("tcr", tcr.getString("name") );
                            data.put("cnt3type", "ToCo Receiver");
                            data.put("cnt3", tcr.getString("name") );
                            data.put("cnt3mob", tcr.getString("mobile") );
                        }catch(Exception ex){}
                        return null;
                    }
                });
                setSelector(R.id.tpdt, null, "tpdt", "Preferred Time", "Tap to select", true, null,null);

                // Choosing a preferred time takes two steps: a confirmation dialog, whose positive
                // callback stores the date callback and opens the picker. The result is written to
                // data only after the range check below passes.
                getItemView(R.id.tpdthold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                hideKeyboard();
                                G.selDateCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // The accepted range is from 86,400,000 ms (one day)
                                        // before now to 15 days after now. A pick two days in the
                                        // past shows invaliddatemsg, and one 16 days ahead shows
                                        // app8invaliddate15msg.
                                        if (parentDetails.calendar.getTime().getTime() < (new Date().getTime() - 86400000)) ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        else if(parentDetails.calendar.getTime().getTime() > (new Date().getTime() + 86400000*15)) ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.app8invaliddate15msg, R.string.close, null);
                                        else {
                                            // The value is stored with df, including seconds.
                                            // Child index 2 of the holder becomes a tick icon
                                            // tagged "tick", and the label shows the stored text.
                                            data.put("tpdt", df.format(parentDetails.calendar.getTime()));
                                            SimpleDateFormat dd = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        ImageView ico = (ImageView) ((RelativeLayout) getItemView(R.id.tpdthold)).getChildAt(2);
                                                        ico.setImageResource(R.drawable.tick);
                                                        ico.setVisibility(View.VISIBLE);
                                                        ico.setTag("tick");
                                                        ((TextView) getItemView(R.id.tpdt)).setText(Html.fromHtml("<b>Preferred Time: </b>" + data.getString("tpdt")));
                                                    } catch (Exception ex) {}
                                                }
                                            });
                                        }
                                        return null;
                                    }
                                };
                                showDatePicker();
                                return null;
                            }
                        };
                        ((Main) getActivity()).showDialog(R.string.selecttime, R.string.app8selecttimemsg, R.string.selecttime, R.string.cancel);
                    }
                });
            }else{
                // For rmo tasks the delivery row is hidden and the save button is shown. Its label
                // follows the stage: "Accept" before sprAccept, "Onsite" before sprOnsite, and
                // otherwise the inputs from showRMOInputFields. Role r99 goes straight to those
                // inputs.
                setViewVisible(R.id.btnsave1,true, null);
                setViewVisible(R.id.dlhold,false, null);
                if(data.has("sprAccept") || G.user.app8Role.equals("r99")) {
                    if(data.has("sprOnsite") || G.user.app8Role.equals("r99")) {
                        showRMOInputFields();
                    }else {
                        setViewVisible(R.id.photocon,false, null);
                        ((Button) getItemView(R.id.btnsave1)).setText("Onsite");
                    }
                }else {
                    setViewVisible(R.id.photocon,false, null);
                    ((Button) getItemView(R.id.btnsave1)).setText("Accept");
                }
            }

            // The receiver list is fetched on tap only while opts has no "tcr". The fetch stores
            // "tcr" only on success, so after a failed fetch the next tap tries again.
            if(!data.has("tocoAccept")){
                getItemView(R.id.tcrhold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!opts.containsKey("tcr")) getTocoRecieverList();
                    }
                });
            }
            // The remarks container copies the save button's visibility at this moment. Later
            // changes to the button, such as in showRMOInputFields' callbacks, do not update it.
            setViewVisible(R.id.rmcon,((Button) getItemView(R.id.btnsave1)).getVisibility() == View.VISIBLE, null);


            // Rejection has two paths. For r100 and r101 a typed reason is sent straight through
            // NetworkHandler instead of saveApp8, and success deletes the local task. Other roles
            // record drBreakdown or noReceiver in response and save after a location request.
            getItemView(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(G.user.app8Role.equals("r100") || G.user.app8Role.equals("r101")){
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    String txt = G.onDialogPositiveCBData;
                                    // The reason needs at least five characters; for example
                                    // "late" (four) shows app8invalidreason and sends nothing.
                                    if(txt != null && txt.length()>=5){
                                        JSONObject params = new JSONObject();
                                        params.put("fun", "saveAppTask");
                                        params.put("action", G.user.app8Role.equals("r100")?"sprReject":"tocoReject");
                                        params.put("reason", txt);
                                        params.put("taskId", data.getString("id"));
                                        params.put("app", G.app);
                                        new NetworkHandler().execute(params, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                try {
                                                    if (result == null) ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    else if (result.equals("fail")) ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                    else {
                                                        G.dbh.deleteTask(data.getLong("id"));
                                                        ((Main) getActivity()).resetPager();
                                                    }
                                                }catch(Exception ex){}
                                            }
                                        });
                                    }else{
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app8invalidreason, R.string.ok, null);
                                    }
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showInputDialog(R.string.reason, R.string.app8rejectreason, R.string.save, R.string.cancel, R.string.app8rejecthint, null, null);
                        }else {
                            // Nothing happens when drs is absent. Otherwise a status of "Started"
                            // means a breakdown confirmation, and any other status means a reason
                            // list, which differs for rmo tasks. Both paths call getLocation,
                            // which then saves.
                            if(data.has("drs")){
                                String status = data.getString("drs");
                                getValue(R.id.rm, false, false);
                                String action = status.equals("Started")?"drBreakdown":"noReceiver";
                                response.put("action", action);
                                if(action.equals("noReceiver")){
                                    JSONArray arr = data.has("rmo")?new JSONArray("[\"Access Issue\",\"Team not available\",\"De- installation required\",\"Material not available\"]"):new JSONArray("[\"Receiver not available\",\"Site access issue\"]");
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            try{
                                                // arr is captured by the callback, so the index
                                                // picked in the list dialog maps directly to the
                                                // reason text sent as "reason".
                                                response.put("reason", arr.getString(G.onDialogListCBIndex));
                                                getLocation();
                                            }catch(Exception ex){}
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, arr.toString(), R.string.app8noreceiverreason);
                                }else{
                                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            getLocation();
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showDialog(R.string.confirm, "Are you sure you the vehicle has broken down?", R.string.confirm, R.string.cancel);
                                }
                            }
                        }
                    }catch(Exception ex){}
                }
            });

            // Redelegation applies only to r100 and needs spro from the receiver selector. It
            // saves without fetching a location; isWaitingLocation is set only so saveApp8's gate
            // lets it through.
            getItemView(R.id.btnredel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(G.user.app8Role.equals("r100")){
                            response.put("action", "reallocateSPR");
                            if(!data.has("spro")){
                                ((Main) getActivity()).showDialog(R.string.missinginput, R.string.app8selectspr, R.string.close, null);
                            }else {
                                response.put("spro", data.getJSONObject("spro"));
                                isWaitingLocation = true;
                                saveApp8();
                            }
                        }
                    }catch(Exception ex){}
                }
            });

            // An ordered if-chain: the first matching branch wins. Branches ending in return
            // either save at once or call getLocation. Branches that fall through reach the
            // location request at the end, which saves with coordinates. A silent return means a
            // required input is missing and nothing is sent.
            getItemView(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideKeyboard();
                        // A ToCo accept needs tpdt; tcro is added only when a receiver was picked.
                        // The remarks are read without being required.
                        if(G.user.app8Role.equals("r101") && !data.has("tocoAccept")){
                            //## ToCo receiver accepts the task.
                            response.put("action", "tocoAccept");
                            if(!data.has("tpdt")){
                                ((Main) getActivity()).showDialog(R.string.missinginput, R.string.app8missingtpdt, R.string.close, null);
                            }else {
                                response.put("tpdt", data.getString("tpdt"));
                                if(data.has("tcro")) response.put("tcro", data.getJSONObject("tcro"));
                                getValue(R.id.rm, false, false);
                                isWaitingLocation = true;
                                saveApp8();
                            }
                            return;
                        }else if(G.user.app8Role.equals("r102")){
                            //## Accepts or rejects based on the selected input
                            if(!data.has("tocoAccept") || !data.has("rm") )return;
                            response.put("action", data.getString("tocoAccept").equals("Yes")?"tocoAccept":"tocoReject");
                            getLocation();
                            return;
                        }else if(G.user.app8Role.equals("r100") && !data.has("sprAccept")){
                            //## SPR accepts task
                            response.put("action", "sprAccept");
                            //## For dismantling get the confirmed st & ed time also
                            if(data.has("rmo")){
                                // For rmo tasks both dismantling times must be chosen, or the
                                // click returns without a dialog.
                                if(!data.has("disst") || !data.has("diset")) return;
                                response.put("dismantlingStartTime", data.getString("disst"));
                                response.put("dismantlingEndTime", data.getString("diset"));
                            }
                            getValue(R.id.rm, false, false);
                            isWaitingLocation = true;
                            saveApp8();
                            return;
                        }else if(G.user.app8Role.equals("r100") && data.has("install")){
                            //## SPR submits installation status
                            response.put("action", "sprInstalled");
                            if(!data.has("ins")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, R.string.app8missinginstall, R.string.close, null);
                                return;
                            }
                            response.put("ins", data.getString("ins"));
                            // The reason is required only for the exact "not started" text;
                            // getValue returning false stops the save.
                            if(data.getString("ins").equals("Installation has not started")){
                                if(!getValue(R.id.insr, true, true)) return;
                            }
                            getValue(R.id.rm, false, false);
                            isWaitingLocation = true;
                            saveApp8();
                            return;
                        }else if(G.user.app8Role.equals("r100") && ((Button) getItemView(R.id.btnsave1)).getText().toString().equals("Redelegate")){
                            //## SPR reallocates the task
                            response.put("action", "reallocateSPR");
                            if(!data.has("spro")){
                                ((Main) getActivity()).showDialog(R.string.missinginput, R.string.app8selectspr, R.string.close, null);
                            }else {
                                response.put("spro", data.getJSONObject("spro"));
                                isWaitingLocation = true;
                                saveApp8();
                            }
                            return;
                        }else if(G.user.app8Role.equals("r100")){
                            if(!data.has("rmo")){
                                // The next lines read "dl" from response, so this call must leave
                                // it there; if it does not, getString throws and the click ends in
                                // the catch. Remarks become required unless the delivery is
                                // "Delivered".
                                if(!getValue(R.id.dl, true, true)) return;
                                getValue(R.id.rm, response.getString("dl").equals("Delivered")?false:true, response.getString("dl").equals("Delivered")?false:true);
                                // A non-"Delivered" status also needs rm with at least two
                                // characters. For example, "Damaged" with an rm of one character
                                // returns silently.
                                if(!response.getString("dl").equals("Delivered") && (!data.has("rm") || data.getString("rm").length()<2)) return;
                                //## SPR completes the delivery:
                                // Delivery status
                                // Remarks
                                // Photos
                                response.put("action", "sprComplete");
                                // Photos are required unless delivered; for example, "Partially
                                // delivered" with no photos shows app8sprphoto.
                                if(parentDetails.photos.size()<1 && !response.getString("dl").equals("Delivered")) {
                                    ((Main) getActivity()).showDialog(R.string.photostit, R.string.app8sprphoto, R.string.close, null);
                                    return;
                                }
                            }else{
                                // The rmo steps follow task keys in this order: no sprOnsite sends
                                // sprOnsite; no dismDone sends dismDone with the inputs; with
                                // dismDone present, aspComplete is sent.
                                if(!data.has("sprOnsite")) {
                                    response.put("action", "sprOnsite");
                                } else if(!data.has("dismDone")){
                                    ///## Save inputs
                                    response.put("action", "dismDone");
                                    // Every item needs con plus its index; a "No" answer also
                                    // needs aqty plus its index. Response keys are the item code
                                    // plus a suffix: an item with code X at index 0 with con0 "No"
                                    // and aqty0 "3" gives Xcon "No" and Xaqty "3".
                                    if(data.has("items")) {
                                        for(int i=0;i<data.getJSONArray("items").length(); i++){
                                            JSONObject obj = data.getJSONArray("items").getJSONObject(i);
                                            if(!data.has("con" + i)) return;
                                            response.put(obj.getString("itemCode") + "con", data.getString("con" + i) );
                                            if(data.getString("con" + i).equals("No")){
                                                if(!data.has("aqty" + i)) return;
                                                response.put(obj.getString("itemCode") + "aqty", data.getString("aqty" + i) );
                                            }
                                        }
                                    }
                                    // ddone is read through idMap and must be set. An "Excess"
                                    // answer also requires the remarks. A ddone of "No" returns
                                    // after these checks, so nothing is sent.
                                    if(!getValue(parentDetails.idMap.get("ddone"), true, true)) return;
                                    if(data.has("ees")) {
                                        response.put("ees", data.getString("ees") );
                                        if(response.getString("ees").equals("Excess") && !getValue(parentDetails.idMap.get("rm"), true, true)) return;
                                    }
                                    if(response.getString("ddone").equals("No")) return;
                                } else if(data.has("dismDone")){
                                    response.put("action", "aspComplete");
                                    // aspComplete needs a box count, at least one photo, and both
                                    // cond and pack for every item; any gap returns before the
                                    // location request.
                                    if(!getValue(parentDetails.idMap.get("numBoxes"), true, true)) return;
                                    if(parentDetails.photos.size()<1){
                                        ((Main) getActivity()).showDialog(R.string.photostit, R.string.a16photosmsg, R.string.close, null);
                                        return;
                                    }
                                    if(data.has("items")){
                                        for(int i=0;i<data.getJSONArray("items").length(); i++){
                                            JSONObject obj = data.getJSONArray("items").getJSONObject(i);
                                            if(!data.has("cond" + i) || !data.has("pack" + i)) return;
                                            response.put(obj.getString("itemCode") + "cond", data.getString("cond" + i));
                                            response.put(obj.getString("itemCode") + "pack", data.getString("pack" + i));
                                        }
                                    }
                                }
                            }
                        }else{
                            // Non-r100 roles are dispatched on drs. "Started" or "Breakdown" sends
                            // drReached, empty sends drStarted, and "Pending return to warehouse"
                            // sends drWhStart or drWhEnd depending on drWhStartDt. Any other value
                            // goes to the completion checks.
                            String status = data.has("drs") ? data.getString("drs") : "";
                            if(status.equals("Started") || status.equals("Breakdown")){
                                    getValue(R.id.rm, false, false);
                                    response.put("action", "drReached");
                             }else if(status.equals("")){
                                getValue(R.id.rm, false, false);
                                response.put("action", "drStarted");
                            }else if(status.equals("Pending return to warehouse")) {
                                if (!data.has("drWhStartDt")) {
                                    response.put("action", "drWhStart");
                                } else {
                                    response.put("action", "drWhEnd");
                                }
                                getLocation();
                                return;
                            }else if(!status.equals("")){
                                getValue(R.id.rm, false, false);
                                // For rmo tasks the actual box count is required. Identity and
                                // material photos are always required, and the signed DC photo
                                // only without rmo. Photo slots 1 to 3 are saved before the
                                // location request.
                                if(data.has("rmo")) {
                                    if (!getValue(parentDetails.idMap.get("anumBoxes"), true, true)) return;
                                }
                                //## Identity and material photos are mandatory, signed DC too unless rmo
                                if(!data.has("idph") || !data.has("matph")) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.app8photoerr, R.string.ok, null);
                                    return;
                                }
                                if(!data.has("sdcph") && !data.has("rmo")) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.app8photoerr, R.string.ok, null);
                                    return;
                                }
                                response.put("action", "drComplete");
                                if(!data.has("rmo")) parentDetails.saveIndividualPhotos("sdcph", 1);
                                parentDetails.saveIndividualPhotos("idph", 2);
                                parentDetails.saveIndividualPhotos("matph", 3);
                            }
                        }
                        // Replaces the shared location callbacks. A found location adds lat, lng
                        // and acc. A missing location with reason "GPS" only opens GPS settings
                        // and leaves isWaitingLocation true, so a later found callback can still
                        // save. Any other missing-location reason saves with the last known
                        // coordinates, if any.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                response.put("lat", G.currentLocation.getLatitude());
                                response.put("lng", G.currentLocation.getLongitude());
                                response.put("acc",  G.currentLocation.getAccuracy());
                                saveApp8();
                                return null;
                            }
                        };
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if(G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                }else {
                                    if(G.currentLocation != null){
                                        response.put("lat", G.currentLocation.getLatitude());
                                        response.put("lng", G.currentLocation.getLongitude());
                                        response.put("acc",  G.currentLocation.getAccuracy());
                                    }
                                    saveApp8();
                                }
                                return null;
                            }
                        };
                        // The gate must be set before asking for a location, because either
                        // callback may call saveApp8 at once.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    }catch(Exception ex){}
                }
            });


            // Tapping the content area only hides the keyboard.
            getItemView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                }
            });

            // Back hides the keyboard and resets the pager without saving anything.
            getItemView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });
            // The camera callback is set up last, so an exception earlier in init leaves it unset.
            initCameraCB();
        }catch(Exception ex){}
    }

    /**
     * Completes a pending save: it clears the gate, adds app, taskId, the current time as dt and
     * fun, and saves photos for completion actions. It then keeps or disables the local task,
     * queues response and resets the pager. Any exception shows saverrmsg, with the gate already
     * cleared.
     */
    private void saveApp8(){
        try {
            if(!isWaitingLocation) return;
            ((Main) getActivity()).dismissDialog();
            isWaitingLocation = false;
            response.put("app", G.app);
            response.put("taskId", data.getString("id"));
            response.put("dt", df.format(new Date()));
            response.put("fun", "saveAppTask");
            String action = response.getString("action");
            // A failed photo save stops before any database change or queuing. Because the gate is
            // already false, the user must click again to retry.
            if((action.equals("sprComplete") || action.equals("drComplete") || action.equals("aspComplete"))) if(!savePhotos()){
                ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                return;
            };

            // The listed actions keep the task with updated keys; every other action disables it
            // locally. For roles r96 and r99, drs becomes "Started" only for drStarted and
            // "Reached" for any other kept action. Other roles store the action name with "Yes";
            // for example, sprAccept sets sprAccept, which init reads on the next build.
            if(action.equals("sprAccept") || action.equals("sprOnsite") || (action.equals("tocoAccept") && !data.has("rmo")) || (action.equals("drComplete") && data.has("rmo")) || action.equals("drStarted") || action.equals("drReached") || action.equals("dismDone")){
                //## Keep the task with its updated status
                if(G.user.app8Role.equals("r96") || G.user.app8Role.equals("r99")) data.put("drs", action.equals("drStarted") ? "Started":"Reached");
                else if(action.equals("sprOnsiteDt")) data.put("sprOnsite", df.format(new Date()));
                else if(action.equals("dismDone")) data.put("dismDone", df.format(new Date()));
                else data.put(action, "Yes");
                // The updated data is wrapped in a one-element array for insertTasks.
                JSONArray ta = new JSONArray();
                ta.put(data);
                G.dbh.insertTasks(ta);
            }else {
                G.dbh.disableTask(data.getLong("id"));
            }
            // The request is queued under "saveAppTask" rather than sent here, then the pager is
            // reset and the saved dialog shown.
            G.saveSyncData("saveAppTask", response);
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        }catch(Exception ex){
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Fetches receivers for the task's wi value. The local variable named data holds the request
     * and hides the field, so this.data is used for wi. On success, the full objects go under tcrs
     * and their names, in the same order, under tcr.
     */
    private void getTocoRecieverList(){
        try {
            JSONObject data = new JSONObject();
            data.put("fun", "app8GetTocoReceiver");
            data.put("wi", this.data.getString("wi"));
            new NetworkHandler().execute(data, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    try {
                        // A null reply and "fail" are treated alike: a dialog offers a retry whose
                        // positive callback calls this method again.
                        if (result == null || result.equals("fail")) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    getTocoRecieverList();
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.error, R.string.app8tcrerr, R.string.retry, R.string.close);
                        } else {
                            JSONArray ar = new JSONArray(result);
                            JSONArray values = new JSONArray();
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                values.put(obj.getString("name"));
                            }
                            opts.put("tcrs", ar);
                            opts.put("tcr", values);
                        }
                    }catch(Exception ex){}
                }
            });
        }catch(Exception ex){}
    }

    /**
     * Same flow as getTocoRecieverList, using the app8GetSPReceivers function; it stores objects
     * under sprs and names under spr.
     */
    private void getSPRList(){
        try {
            JSONObject data = new JSONObject();
            data.put("fun", "app8GetSPReceivers");
            data.put("wi", this.data.getString("wi"));
            new NetworkHandler().execute(data, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    try {
                        if (result == null || result.equals("fail")) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    getSPRList();
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.error, R.string.app8sprerr, R.string.retry, R.string.close);
                        } else {
                            JSONArray ar = new JSONArray(result);
                            JSONArray values = new JSONArray();
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                values.put(obj.getString("name"));
                            }
                            opts.put("sprs", ar);
                            opts.put("spr", values);
                        }
                    }catch(Exception ex){}
                }
            });
        }catch(Exception ex){}
    }

    /**
     * Asks Main for a location and saves when it arrives. This path adds lat and lng but no
     * accuracy. A missing location with reason "GPS" only opens settings; any other reason saves
     * with no coordinates at all.
     */
    private void getLocation(){
        try {
            G.onLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    response.put("lat", G.currentLocation.getLatitude());
                    response.put("lng", G.currentLocation.getLongitude());
                    saveApp8();
                    return null;
                }
            };
            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    if(G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                        ((Main) getActivity()).showGPSSettings(true);
                    }else {
                        saveApp8();
                    }
                    return null;
                }
            };
            isWaitingLocation = true;
            ((Main) getActivity()).getLocation();
            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        }catch(Exception ex){}
    }

    /**
     * Appends a new vertical LinearLayout to the view with parentId and returns it. On failure,
     * for example when that view is not a LinearLayout, it returns null, which the caller then
     * passes to createChooser.
     */
    private LinearLayout getCon(int parentId){
        try {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) getItemView(parentId)).addView(con);
            return con;
        }catch(Exception ex){}
        return null;
    }

    /**
     * Inflates a container card, sets MATCH_PARENT width with margins of G.dpToPx(8, ...) on all
     * four sides, and appends it to parent. Each item gets its own card.
     */
    private LinearLayout getScon(LinearLayout parent){
        LinearLayout con = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(8, getActivity()),G.dpToPx(8, getActivity()),G.dpToPx(8, getActivity()),G.dpToPx(8, getActivity()));
        con.setLayoutParams(lp);
        parent.addView(con);
        return con;
    }

    /**
     * Builds rmo input fields in two phases chosen by dismDone. Before it, r100 gets per-item
     * consumable inputs plus the excess and done choices, and r99 follows drs. After it, r100 gets
     * condition and packaging per item plus a box count, r102 an accept choice, and r99 return or
     * photo steps.
     */
    private void showRMOInputFields(){
        getItemView(R.id.inpcon).setVisibility(View.VISIBLE);
        LinearLayout inpcon = (LinearLayout) getItemView(R.id.inpcon);
        if (!data.has("dismDone")) {
            //## Before dismantling is done
            getItemView(R.id.photocon).setVisibility(View.GONE);
            ((Button) getItemView(R.id.btnsave1)).setText("Save");
            // Before dismantling is done, the remarks editor is relabelled "Excess Items" with
            // validator "str3-1000"; the save handler requires it when ees is "Excess".
            setEditor(R.id.rm, null, "rm", "Excess Items", "Tap to enter", true, "str3-1000");
            if(G.user.app8Role.equals("r100")) {
                createChooser(inpcon, "xx", "", "Inputs", true, null, null, R.drawable.dytime, null);
                if(data.has("items")){
                    try {
                        for (int i = 0; i < data.getJSONArray("items").length(); i++) {
                            JSONObject obj = data.getJSONArray("items").getJSONObject(i);
                            LinearLayout scon = getScon(inpcon);
                            createChooser(scon, "xx", "Item Code", obj.getString("itemCode"), true, null, null, R.drawable.dbtype, null);
                            createChooser(scon, "xx", "Item Description", obj.getString("itemDescription"), true, null, null, R.drawable.dbtype, null);
                            createChooser(scon, "xx", "Quantity", obj.getString("qty"), true, null, null, R.drawable.dbtype, null);
                            // Final copies of the loop index and card let each item's callback
                            // write its own con and aqty keys and add the editor to its own card.
                            final int index = i;
                            final LinearLayout fscon = scon;
                            createChooser(scon, "con" + index, "Consumable", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Stores the choice, hides any existing actual-quantity editor
                                    // and drops its value, then adds a fresh editor for "No". For
                                    // example: No adds an editor; Yes hides it and removes aqty;
                                    // No again appends a new one.
                                    data.put("con" + index, G.onDialogListCBData);
                                    if((parentDetails.idMap.get("aqty" + index)) != null ){
                                        setViewVisible(0,false, (RelativeLayout) getItemView(parentDetails.idMap.get("aqty" + index)).getParent());
                                        data.remove("aqty" + index);
                                        if(G.onDialogListCBData.equals("No")) createEditor(fscon, "aqty" + index, "Actual Quantity", "", true, "num1-1000", R.drawable.dygear2);
                                    }else{
                                        if(G.onDialogListCBData.equals("No")) createEditor(fscon, "aqty" + index, "Actual Quantity", "", true, "num1-1000", R.drawable.dygear2);
                                    }
                                    return null;
                                }
                            }, R.drawable.dbtype, null);
                        }
                        // "Excess" shows the remarks holder and any other choice hides it,
                        // matching the save handler's rule that remarks are needed only for
                        // "Excess".
                        createChooser(inpcon,  "ees", "Equipement Excess/Shortage","", true, new JSONArray("[\"Excess\",\"Shortage\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("ees", G.onDialogListCBData);
                                if(G.onDialogListCBData.equals("Excess")) getItemView(R.id.rmhold).setVisibility(View.VISIBLE);
                                else getItemView(R.id.rmhold).setVisibility(View.GONE);
                                return null;
                            }
                        }, R.drawable.dytime, null);
                        // The save handler reads this choice through idMap under "ddone"; a "No"
                        // answer blocks the save.
                        createChooser(inpcon,  "ddone", "Dismantling Done","", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, null);

                        createEditor(inpcon, "exRemarks", "Exceess Items", "",false,  null, R.drawable.dygear2);
                    }catch (JSONException e){}
                }
            }else
            if(G.user.app8Role.equals("r99")) {
                setViewVisible(R.id.rmhold,false, null);
                try {
                    String status = data.has("drs") ? data.getString("drs") : "";
                    // For r99 before dismantling is done, an empty drs starts the trip and
                    // "Started" offers Reached or Breakdown. Any other status hides the whole
                    // button container, so no action is possible.
                    if (status.equals("")) {
                        //## Start trip
                        if (G.user.app8Role.equals("r96") && !data.has("drv")) {
                            setViewVisible(R.id.btnsave1, false, null);
                            setViewVisible(R.id.rmhold, false, null);
                        }
                        ((Button) getItemView(R.id.btnsave1)).setText("Start Trip");
                    } else if (status.equals("Started")) {
                        setViewVisible(R.id.drcon, true, null);
                        setViewVisible(R.id.btnreject1, true, null);
                        ((Button) getItemView(R.id.btnreject1)).setText("Breakdown");
                        ((Button) getItemView(R.id.btnsave1)).setText("Reached");
                    } else {
                        setViewVisible(R.id.btncon, false, null);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }else{
            //## After Dismantling is done
            if(data.has("dismDone")) {
                ((Button) getItemView(R.id.btnsave1)).setText("Save");
                try {
                    if(G.user.app8Role.equals("r100")) {
                        createChooser(inpcon, "xx", "", "Inputs", true, null, null, R.drawable.dytime, null);
                        if (data.has("items")) {
                            for (int i = 0; i < data.getJSONArray("items").length(); i++) {
                                JSONObject obj = data.getJSONArray("items").getJSONObject(i);
                                LinearLayout scon = getScon(inpcon);
                                createChooser(scon, "xx", "Item Code", obj.getString("itemCode"), true, null, null, R.drawable.dbtype, null);
                                createChooser(scon, "xx", "Item Description", obj.getString("itemDescription"), true, null, null, R.drawable.dbtype, null);
                                createChooser(scon, "xx", "Quantity", obj.getString("qty"), true, null, null, R.drawable.dbtype, null);
                                createChooser(scon, "xx", "Consumable", obj.getString("consumable"), true, null, null, R.drawable.dbtype, null);
                                if(obj.has("actualQuantity")) createChooser(scon, "xx", "Quantity", obj.getString("actualQuantity"), true,  null, null, R.drawable.dbtype, null);
                                createChooser(scon,  "cond" + i, "Condition","", true, new JSONArray("[\"Resuable\",\"Damaged\"]"), null, R.drawable.dbbill, null);
                                createChooser(scon,  "pack" + i, "Packaging Required","", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbill, null);
                            }
                            createEditor(inpcon, "numBoxes", "Number of Boxes", "",true, "num1-1000", R.drawable.dygear2);
                        }
                    }else if(G.user.app8Role.equals("r102")){
                        createChooser(inpcon, "xx", "", "Inputs", true, null, null, R.drawable.dytime, null);
                        createChooser(inpcon, "tocoAccept", "Accepted", "",true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbill, null);
                        setEditor(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
                    }else if(G.user.app8Role.equals("r99")) {
                        //## Return to warehouse or delivery photos and box count
                        if(data.has("tocoAccept")) {
                            // After dismantling, r99 with tocoAccept either handles the warehouse
                            // return, where the label shows the step the save handler will send,
                            // or collects the three delivery photos and the actual box count that
                            // drComplete requires.
                            if(data.has("drs") && data.getString("drs").equals("Pending return to warehouse")){
                                //## First Step - Return start
                                if(!data.has("drWhStartDt")){
                                    ((Button) getItemView(R.id.btnsave1)).setText("Return");
                                }else{
                                    ((Button) getItemView(R.id.btnsave1)).setText("Complete");
                                }
                            }else {
                                //## Photos and number of boxes
                                setViewVisible(R.id.photocon2, true, null);
                                ((RelativeLayout) getItemView(R.id.sdcphhold)).setTag("sdcph_Signed DC");
                                getItemView(R.id.sdcphhold).setOnClickListener(parentDetails.individualPhotoClickListener);
                                ((TextView) getItemView(R.id.sdcph)).setText(Html.fromHtml("<b>Signed DC: </b>Tap to select"));
                                if (data.has("rmo")) setViewVisible(R.id.sdcphhold, false, null);
                                ((RelativeLayout) getItemView(R.id.idphhold)).setTag("idph_Identity");
                                getItemView(R.id.idphhold).setOnClickListener(parentDetails.individualPhotoClickListener);
                                ((TextView) getItemView(R.id.idph)).setText(Html.fromHtml("<b>Identity: </b>Tap to select"));
                                ((RelativeLayout) getItemView(R.id.matphhold)).setTag("matph_Material");
                                getItemView(R.id.matphhold).setOnClickListener(parentDetails.individualPhotoClickListener);
                                ((TextView) getItemView(R.id.matph)).setText(Html.fromHtml("<b>Material: </b>Tap to select"));
                                createChooser(inpcon, "xx", "", "Inputs", true, null, null, R.drawable.dytime, null);
                                createChooser(inpcon, "numBoxes", "Number of boxes", "Inputs", true, null, null, R.drawable.dytime, null);
                                createEditor(inpcon, "anumBoxes", "Actual Number of Boxes", "", true, "num1-1000", R.drawable.dygear2);
                            }
                        }else{
                            // Without tocoAccept the button container is hidden, so r99 can take
                            // no action at this stage.
                            setViewVisible(R.id.btncon, false, null);
                        }
                    }
                }catch (JSONException e){ e.printStackTrace();}
            }
        }
    }
}
