/*
 * Builds and runs the detail screen for one field task held in the JSON object data. init fills
 * option lists in opts, works out the stage name bink and the accepted and onsite flags from date
 * keys, then adds rows, the map, a sensor panel, date pickers and buttons through forwarders to
 * the Details instance d0. Entered values land in data and in the request object r. The save
 * button moves a task from Accept to Onsite to Complete or additionalMaterial, checking stage
 * fields before asking for a location and calling saveApp16, while rejection goes through reason
 * dialogs to onRejectStart and onRejectComplete. Both location-driven finishers run only while
 * isWaitingLocation is true.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.util.ArrayUtils;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import java.util.Date;
import android.view.Gravity;
import android.widget.ImageView;
import java.util.ArrayList;
import org.json.JSONException;

/**
 * Every row builder, dialog helper and lookup here forwards to d0. Rows created by this class are
 * therefore registered in d0.idMap and d0.idMapReverse and read back through them. The class
 * itself keeps only task state, sensor state and the two material row counters.
 */
public class Details16 {
    /**
     * Both flags are set from date keys in data during init, and saveApp16 switches them to true
     * after an Accept or Onsite save. The save button reads them to choose between the Accept,
     * Onsite and full validation paths. onsite also decides whether stage sections and answer
     * pickers are offered while the screen is built.
     */
    boolean accepted, onsite;
    MapboxMap map;
    /**
     * Stage name taken from data "bin" with "pending", "with" and whitespace stripped
     * case-insensitively, or the fixed value "Swap"; "Pending With Survey" becomes "Survey".
     * Nearly every branch compares it with Survey, Installation, Integration, SCFT,
     * ClusterOptimisation, ToCo or Swap, and it is sent in the request as "bink".
     */
    String bink;
    /**
     * Task record shared with the caller rather than copied. init and the listeners write into it:
     * entered values, contact numbers, access dates, accept or onsite timestamps, and cached
     * antenna values under keys like "antennaHeight$0$1". saveApp16 passes it to insertTasks for
     * non-final actions.
     */
    public JSONObject data;
    /**
     * Option lists keyed by field name. The keys double as field keys, so Integration rows fetch
     * their choices with opts.get of the same key used for the row. showPnames also keeps the
     * server's reason rows here under "ptypes".
     */
    HashMap<String, JSONArray> opts;
    /**
     * UI changes made from sensor, dialog and location callbacks go through post or postDelayed on
     * this handler rather than touching the views in the callback itself.
     */
    Handler handler;
    Details d0;
    /**
     * Request object supplied by the caller. Listeners put the action, reasons, entered values,
     * location and distance into it. It is the payload for saveSyncData in saveApp16 or for
     * NetworkHandler in onRejectComplete.
     */
    JSONObject r;

    /**
     * Keeps the caller's objects by reference, so later writes to data, opts and r are visible to
     * the caller too. init runs last, after every field is set, because it reads all of them.
     */
    public Details16(Details b, JSONObject data, HashMap<String, JSONArray> o, Handler h, JSONObject rj) {
        d0 = b;
        this.data = data;
        opts = o;
        handler = h;
        r = rj;
        // Builds the whole screen in one call. Any exception inside init, such as a task without
        // the "isMW" flag, ends the build at that point with only a printed stack trace.
        init();
    }
    //common Details functions tied to d0 object
    @SuppressWarnings("unchecked")
    private RelativeLayout ctt(ViewGroup v, String label, String key, String val,
                                      boolean optional, JSONArray data, Callable callback,
                                      int image, Integer iIcon) {
        // Across this class the second argument is the key later looked up in d0.idMap and
        // d0.idMapReverse. Rows with fixed answers pass those answers as a JSONArray, and the
        // returned RelativeLayout is the row that callers attach click listeners to.
        return d0.ctt(v, label, key, val, optional, data, callback, image, iIcon);
    }
    /**
     * Callers first put the phone number into data under paramM, as init does for the engineer
     * contacts, and pass the row that ctt has just returned as container.
     */
    private void addCallBtn(RelativeLayout container, String paramM) {
        d0.addCallBtn(container, paramM);
    }
    private void stt(int layoutSize, View view, String label, String key,
                                 String value, boolean mandatory, String param, Callable callback) {
        d0.stt(layoutSize, view, label, key, value, mandatory, param, callback);
    }
    /**
     * Used for free-entry rows. The sixth argument is a spec string chosen per field, such as
     * "num0-1000" or "str3-100". The returned row is where addMaterialInput inserts its cross
     * icon.
     */
    private RelativeLayout cte(LinearLayout parent, String label, String key, String value, boolean mandatory,
                                         String param, int iIcon) {
        return d0.cte(parent, label, key, value, mandatory, param, iIcon);
    }
    /**
     * Only called with R.id.rm in this class, for the closing remarks field. That happens once in
     * init when the task is already on site, and again from saveApp16 after an Onsite save.
     */
    private void ste(int layoutSize, View view, String label, String key,
                             String value, boolean mandatory, String param) {
        d0.ste(layoutSize, view, label, key, value, mandatory, param);
    }
    private View gi(int id) { return d0.gi(id); }
    private void hideKeyboard() { d0.hideKeyboard(); }
    private void sv(int id, boolean v, View pView) { d0.sv(id, v, pView); }
    private int getViewId(){ return d0.getViewId();}
    /**
     * The save checks treat a false result as a reason to stop saving, then read the entered value
     * back from r under the row's key. Required rows pass true, true and optional ones false,
     * false; some calls ignore the result entirely.
     */
    private boolean getValue(int key, boolean b, boolean v) { return d0.getValue(key, b, v); }
    //common AppUtils methods on activity
    private AppCompatActivity getActivity() {return (AppCompatActivity) d0.getActivity();}
    private View getView() {return d0.getView();}
    private void getGMDirections() { d0.getGMDirections(); }
    public void callNumber(String m) { d0.callNumber(m); }
    public void sendSMS(String m, String t) { d0.sendSMS(m, t); }
    public JSONObject checkCallLog(String m) { return d0.checkCallLog(m); }
    public void showDatePicker() { d0.showDatePicker(); }
    public void showTimePicker() { d0.showTimePicker(); }
    public void initCameraCB() { d0.initCameraCB(); }
    public void initGalleryCB() { d0.initGalleryCB();}
    public void openGallery(String param) { d0.openGallery(param); }
    private boolean savePhotos() { return d0.savePhotos(); }
    private boolean saveFiles() { return d0.saveFiles(); }
    private Resources getResources() { return d0.getResources(); }
    private void startActivity(Intent intent) { d0.startActivity(intent); }
    /**
     * Set to true just before a location request for a save or a rejection. The first of saveApp16
     * or onRejectComplete to run resets it, so a repeated location callback cannot send the same
     * request twice.
     */
    boolean isWaitingLocation = false;
    /**
     * Format for the timestamps written to data and r. The access-date checks also parse day
     * strings through it by appending a clock time such as " 11:59:59 PM".
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Number of material rows currently on screen: addMaterialInput adds one and the cross
     * listener subtracts one. The save button takes the additionalMaterial path only while this is
     * above zero.
     */
    int numMaterials = 0;
    /**
     * Highest row index handed out so far. It only grows, so indexes stay unique after removals;
     * adding three rows and removing the second leaves materialKey at 3 and numMaterials at 2.
     */
    int materialKey = 0;
    /**
     * Expects the clicked header row's parent to hold the collapsible container as its child at
     * index 1. That is what getCon or getScon produce when called right after the header on an
     * empty section. The container flips between VISIBLE and GONE, and a layout that breaks this
     * rule throws a cast or null error that is only printed.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                hideKeyboard();
                LinearLayout parent = (LinearLayout) v.getParent();
                LinearLayout sibling = (LinearLayout) parent.getChildAt(1);
                sibling.setVisibility(sibling.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * There are two rejection routes. Once the task is accepted in one of the four field stages,
     * reasons come from the server and go through showPnames, showSubReasons and
     * showSubSubReasons. Otherwise the user types a remark, which must be at least four characters
     * long before onRejectStart runs.
     */
    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                if(accepted && (bink.equals("Survey") || bink.equals("Installation") ||
                        bink.equals("Integration") || bink.equals("SCFT"))){
                    // The request carries only "fun". Its result string is handed to showPnames,
                    // which parses it as a JSON array of reason rows.
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("fun", "app16GetPRI");
                    new NetworkHandler().execute(jsonParams, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            // A null result and the literal "fail" each end with a dialog, and
                            // nothing is put into r in either case.
                            if(result == null){
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle,
                                        R.string.checkinternetmsg, R.string.close, null);

                            }else{
                                if(result.equals("fail"))
                                    ((Main) getActivity()).showDialog(R.string.error,
                                            R.string.internalerror, R.string.close, null);
                                else {
                                    // Any other reply is taken as the reason array. A body that is
                                    // not a JSON array makes showPnames swallow the parse error,
                                    // so no list appears.
                                    showPnames(result);
                                    sv(d0.idMap.get("rc"), true, null);
                                }
                            }
                        }
                    });
                }else{
                    // The shared callback slot holds one callback at a time. It is therefore
                    // reassigned on every tap, before showInputDialog opens, so the dialog's
                    // positive action runs this rejection and not an older callback.
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try{
                                String data = G.onDialogPositiveCBData;
                                // Remarks shorter than four characters, such as "no", leave r
                                // untouched and start nothing. "No access" passes, is stored as
                                // the reason, and the action is set to Reject before
                                // onRejectStart.
                                if(data != null && data.length() >= 4){
                                    r.put("action", "Reject");
                                    r.put("reason", data);
                                    onRejectStart();
                                }
                            }catch (Exception e) { }
                            return null;
                        }
                    };
                    ((Main) getActivity()).showInputDialog(R.string.remarks, R.string.whyrevert,
                            R.string.revert, R.string.cancel, R.string.remarks,
                            null, null);
                }
            }catch (Exception e){ }
        }
    };

    /**sensors azimuth*/
    private boolean isSensorsRegistered = false;
    /**
     * Obtained in init only for the Survey, Installation, Integration and SCFT stages and null
     * otherwise. stopSensorCon reaches it only while isSensorsRegistered is true, and the flag can
     * only become true through a measure row built in those stages.
     */
    private SensorManager sensorManager;
    /**
     * accels and mags hold the latest raw readings. rot and si receive the rotation and
     * inclination matrices from getRotationMatrix, and orientation receives azimuth, pitch and
     * roll in radians from getOrientation.
     */
    private float[] accels = new float[3],  mags = new float[3], orientation = new float[3],
            rot = new float[9], si = new float[9];
    /**
     * Window of the last ten azimuth readings. null means the next reading starts a fresh window,
     * and stopSensorCon resets it to null so each new measurement starts over.
     */
    private float[] azs = null;
    /**
     * Latest averaged azimuth in the range 0 to 360 and latest pitch shifted into the range 0 to
     * 180. The panel's save button reads both.
     */
    private float azimuth = 0f,pitch = 0f;
    /**
     * Key of the row being measured, such as "antennaAzimuth$0$1", taken from d0.idMapReverse when
     * a measure row is tapped. The panel's save button splits it to find which antenna fields to
     * fill.
     */
    private String sensorKey = "";
    /**
     * Last value passed to onAccuracyChanged, compared with 3, which is
     * SensorManager.SENSOR_STATUS_ACCURACY_HIGH. The accelerometer and the magnetometer share this
     * one field, so the last report from either sensor decides the indicator.
     */
    private int sensorAccuracy;
    /**
     * Attached to each "Tap to measure" row. The tap maps the row's first child id back to its key
     * and registers both sensors once at normal rate. It then passes R.id.con1data to sv with
     * false, sizes the sensor layout and sets it VISIBLE, scrolls to the top and hides the
     * keyboard.
     */
    private View.OnClickListener onTiltAzimuthListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                RelativeLayout parent = (RelativeLayout) view;
                View child = parent.getChildAt(0);
                int childId = child.getId();
                // The first child's id is the one registered for the row's key, which the
                // attachment and photo listeners also rely on. A tap on any other kind of row
                // would give a null key here.
                sensorKey = d0.idMapReverse.get(childId);
                // Skipping registration while already registered stops a second tap from adding
                // the listener twice. If a registerListener call returns false, the tap ends
                // before the flag is set and before the panel is laid out.
                if(!isSensorsRegistered) {
                    if(!sensorManager.registerListener(sensorListener,
                            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL)) return;
                    if(!sensorManager.registerListener(sensorListener,
                            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                            SensorManager.SENSOR_DELAY_NORMAL)) return;
                }
                isSensorsRegistered = true;
                sv(R.id.con1data, false, null);
                LinearLayout layout = (LinearLayout) gi(R.id.sensorCon);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.height = (int)((Main)getActivity()).sheight - G.dpToPx(70, getActivity());
                layout.setLayoutParams(params);
                layout.setVisibility(View.VISIBLE);
                ((ScrollView) gi(R.id.sv)).scrollTo(0, 0);
                hideKeyboard();
            }catch (Exception e){ }
        }
    };

    /**
     * Each event replaces the reading for its own sensor type, and a result is computed only when
     * both readings are present. Both are then cleared, so every later result needs one fresh
     * reading from each sensor. The arrays start as zero-filled, so the very first event computes
     * straight away.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent se) {
            try{
                switch (se.sensor.getType()) {
                    case Sensor.TYPE_MAGNETIC_FIELD: mags = se.values.clone(); break;
                    case Sensor.TYPE_ACCELEROMETER: accels = se.values.clone(); break;
                }
                if (mags != null && accels != null) {
                    // getRotationMatrix returns false when it cannot build a matrix, for example
                    // during free fall. In that case az stays 0 and pitch keeps its last value.
                    SensorManager.getRotationMatrix(rot, si, accels, mags);
                    float az = 0f;
                    if(SensorManager.getRotationMatrix(rot, si, accels, mags)) {
                        // After conversion, getOrientation gives the azimuth in the range -180 to
                        // 180 degrees. Adding 360 and taking the remainder maps it into 0 to 360,
                        // so -90 becomes 270 and 45 stays 45.
                        az = (float) (Math.toDegrees(SensorManager.getOrientation(rot, orientation)[0])+360) % 360;
                        // Pitch from getOrientation lies between -90 and 90 degrees. The remainder
                        // by 360 leaves it unchanged and adding 90 shifts it into 0 to 180, so -30
                        // reads 60 and a level device reads 90.
                        pitch = (float) Math.toDegrees(SensorManager.getOrientation(rot, orientation)[1]) % 360 + 90;
                    }
                    //clear accels/mags
                    mags = null;
                    accels = null;
                    // keep the last 10 azimuth values and average them
                    if(azs == null){
                        // The first reading fills all ten slots, so the first shown azimuth equals
                        // that reading instead of a tenth of it.
                        azs = new float[10];
                        for (int i = 0; i < 10; i++) {
                            azs[i] = az;
                        }
                        azimuth = az;
                    }else{
                        // Shifts the slots left while summing the nine kept values, then adds the
                        // new reading. Nine kept values of 100 and a new reading of 110 give (900
                        // + 110) / 10 = 101.
                        float sum = 0;
                        for (int i = 1; i < 10; i++) {
                            azs[i - 1] = azs[i];
                            sum += azs[i];
                        }
                        azs[9] = az;
                        azimuth = (sum + az) / 10;
                    }
                    // The runnable reads azimuth and pitch when it runs rather than when it was
                    // posted, so it may show a newer value than the one just computed. Both values
                    // are rounded to whole degrees.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) gi(R.id.azimuth)).setText("Azimuth: "+Math.round(azimuth));
                            ((TextView) gi(R.id.tilt)).setText("Tilt: "+Math.round(pitch));
                        }
                    });
                }
            }catch (Exception e){ }
        }

        // Repeated reports of the same accuracy return early, so the two indicators are refreshed
        // only when the accuracy changes.
        public void onAccuracyChanged(Sensor sensor, int i) {
            if(sensorAccuracy == i) return;
            sensorAccuracy = i;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only accuracy level 3, SENSOR_STATUS_ACCURACY_HIGH, counts as good; levels 0
                    // to 2 select the other indicator.
                    sv(R.id.goodacc, sensorAccuracy == 3, null);
                    sv(R.id.badacc, sensorAccuracy != 3, null);
                }
            });
        }
    };


    /**
     * Order matters inside this method: opts first, then bink and the two flags, then the
     * read-only sections, the stage form and finally the buttons. Later steps branch on bink,
     * onsite and accepted, and Integration rows read opts. Everything runs inside one try, so an
     * exception part-way leaves the rest of the screen unbuilt.
     */
    private void init() {
        try {
            // The MW flag is read with getBoolean, which throws if "isMW" is missing. A task
            // without it stops init here, before any row is built.
            opts.put("antennaType", data.getBoolean("isMW") ? new JSONArray("[\"XPIC\",\"Hybrid\",\"MIMO\"]") : new JSONArray("[\"GSM\",\"CDMA\",\"LTE\"]"));
            // Fixed choice list stored under the same key as the RRU technology field, which
            // Integration RRU rows fetch with opts.get.
            opts.put("technology", new JSONArray("[\"2G\",\"3G\",\"4G(TD)\",\"4G(FD)\"]"));
            opts.put("antennaMake", new JSONArray("[\"ACE\",\"Amphenol\",\"CCI\",\"Cellmax\",\"Comba\",\"Commscope\",\"Huawei\",\"Rosenberger\"]"));
            // Two fixed model lists, chosen by the MW flag as for antennaType. Each string is a
            // JSON array literal, and its embedded newlines are ordinary whitespace to the parser.
            opts.put("antennaModel", data.getBoolean("isMW") ? new JSONArray("[\"7GHz ,Single Antenna, 0.6 m\",\n" +
                    "\"7GHz ,Single Antenna, 0.9m\",\n" +
                    "\"7GHz ,Single Antenna, 1.2 m\",\n" +
                    "\"7GHz ,Single Antenna, 1.8 m\",\n" +
                    "\"15GHz, Single Antenna, 0.3m\",\n" +
                    "\"15GHz, Single Antenna, 0.6m\",\n" +
                    "\"15GHz, Single Antenna, 0.9m\",\n" +
                    "\"15GHz, Single Antenna, 1.2m\",\n" +
                    "\"15GHz, Single Antenna, 1.8m\",\n" +
                    "\"18GHz, Single Antenna, 0.3m\",\n" +
                    "\"18GHz, Single Antenna, 0.6m\",\n" +
                    "\"18GHz, Single Antenna, 0.9m\",\n" +
                    "\"18GHz, Single Antenna, 1.2m\",\n" +
                    "\"18GHz, Single Antenna, 1.8m\",\n" +
                    "\"23GHz, Single Antenna, 0.3m\",\n" +
                    "\"23GHz, Single Antenna, 0.6m\",\n" +
                    "\"23GHz, Single Antenna, 0.9m\",\n" +
                    "\"23GHz, Single Antenna, 1.2m\",\n" +
                    "\"23GHz, Single Antenna, 1.8m\",\n" +
                    "\"15GHz, Dual Antenna, 0.6m\",\n" +
                    "\"15GHz, Dual Antenna, 1.2m\",\n" +
                    "\"18GHz, Dual Antenna, 0.6m\",\n" +
                    "\"18GHz, Dual Antenna, 1.2m\",\n" +
                    "\"23GHz, Dual Antenna, 0.6m\",\n" +
                    "\"23GHz, Dual Antenna, 1.2m\",\n" +
                    "\"7GHz, Dual Pole  Antenna (separate Mount), 1.2m\",\n" +
                    "\"7GHz, Dual Pole  Antenna (separate Mount), 1.8m\",\n" +
                    "\"15GHz, Dual Pole  Antenna (separate Mount), 1.8m\",\n" +
                    "\"18GHz, Dual Pole  Antenna (separate Mount), 1.8m\",\n" +
                    "\"23GHz, Dual Pole  Antenna (separate Mount), 1.8m\",\n" +
                    "\"15 Ghz 0.3 m  Antenna ( Single Pole )\",\n" +
                    "\"15 Ghz 0.6 m  Antenna ( Single Pole )\",\n" +
                    "\"15 Ghz 0.9 m  Antenna ( Single Pole )\",\n" +
                    "\"15 Ghz 1.2 m  Antenna ( Single Pole )\",\n" +
                    "\"15 Ghz 1.8 m  Antenna ( Single Pole )\",\n" +
                    "\"18 Ghz 0.3 m  Antenna ( Single Pole )\",\n" +
                    "\"18 Ghz 0.6 m  Antenna ( Single Pole )\",\n" +
                    "\"18 Ghz 0.9 m  Antenna ( Single Pole )\",\n" +
                    "\"18 Ghz 1.2 m  Antenna ( Single Pole )\",\n" +
                    "\"23 Ghz 0.3 m  Antenna ( Single Pole )\",\n" +
                    "\"23 Ghz 0.6 m  Antenna ( Single Pole )\",\n" +
                    "\"23 Ghz 0.9 m  Antenna ( Single Pole )\",\n" +
                    "\"Andrew 15 Ghz 0.6 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 15 Ghz 0.9 m Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 15 Ghz 1.2 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 15 Ghz 1.8 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 18 Ghz 0.3 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 18 Ghz 0.6 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 18 Ghz 0.9 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 18 Ghz 1.2 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 23 Ghz 0.3 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 23 Ghz 0.6 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 23 Ghz 0.9 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 7 Ghz 0.9 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 7 Ghz 1.2 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"Andrew 7 Ghz 1.8 m  Antenna ( Single Pole ) for Ceragon Interface\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.3M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.3M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.3M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 1.8M Antenna 7Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 1.8M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 1.8M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 1.8M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.6M Antenna 7Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.6M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.6M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.6M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.9M Antenna 7Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.9M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.9M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 0.9M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 1.2M Antenna 7Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 1.2M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 1.2M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Single Polarized - Ericsson 1.2M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.3M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.3M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.3M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 1.8M Antenna 7Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 1.8M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 1.8M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 1.8M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.6M Antenna 7Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.6M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.6M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.6M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.9M Antenna 7Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.9M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.9M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 0.9M Antenna 23Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 1.2M Antenna 7Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 1.2M Antenna 15Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 1.2M Antenna 18Ghz\",\n" +
                    "\"MW -  - Hardware : Dual Polarized - Ericsson 1.2M Antenna 23Ghz\",\n" +
                    "\"Ericsson 0.3M Antenna 15 Ghz\",\n" +
                    "\"Ericsson 0.3M Antenna 18 Ghz\",\n" +
                    "\"Ericsson 0.3M Antenna 23 Ghz\",\n" +
                    "\"Ericsson 1.8M Antenna 15 Ghz\",\n" +
                    "\"Ericsson1.8M Antenna 18 Ghz\",\n" +
                    "\"Ericsson 1.8M Antenna 23 Ghz\",\n" +
                    "\"Ericsson 0.6M Antenna 15 Ghz\",\n" +
                    "\"Ericsson 0.6M Antenna 18 Ghz\",\n" +
                    "\"Ericsson 0.6M Antenna 23 Ghz\",\n" +
                    "\"Ericsson 0.9M Antenna 15 Ghz\",\n" +
                    "\"Ericsson 0.9M Antenna 18 Ghz\",\n" +
                    "\"Ericsson 0.9M Antenna 23 Ghz\",\n" +
                    "\"Ericsson 1.2M Antenna 15 Ghz\",\n" +
                    "\"Ericsson 1.2M Antenna 18 Ghz\",\n" +
                    "\"Ericsson 1.2M Antenna 23 Ghz\",\n" +
                    "\"Antenna - MW Antenna - Standalone : 0.6mtr, 15Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  0.9mtr, 15Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  1.2mtr, 15Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  1.8mtr, 15Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  0.6mtr, 18Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  0.9mtr, 18Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  1.2mtr, 18Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  0.6mtr, 23Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  0.9mtr, 23Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  1.2mtr, 7Ghz Dual Pol\",\n" +
                    "\"Antenna - MW Antenna - Standalone :  1.8mtr, 7Ghz Dual Pol\",\n" +
                    "\"7GHz ,Single Antenna, 1.0 m\",\n" +
                    "\"15GHz, Single Antenna, 1.0m\",\n" +
                    "\"18GHz, Single Antenna, 1.0m\",\n" +
                    "\"23GHz, Single Antenna, 1.0m\"]"
            ) : new JSONArray("[\"2 Port SB ( 900 ) \",\n" +
                    "\"2 Port (900) 33 Deg \",\n" +
                    "\"2 Port SB ( 1710-2180) \",\n" +
                    "\"4 Port DB ( 900-2170) \",\n" +
                    "\"4 Port SB ( 806-960) \",\n" +
                    "\"4 Port Twin Beam ( 1710-2170) \",\n" +
                    "\"4 Port Twin Beam ( 1710-2600) \",\n" +
                    "\"4 Port UWB (1L+1H)\",\n" +
                    "\"4Port WB - High Gain CellMax\",\n" +
                    "\"6 Port TB ( 900-2170) \",\n" +
                    "\"6-Port UWB (900-2600)\",\n" +
                    "\"6 Port WB ( 1710-2600) \",\n" +
                    "\"6Port WB - High Gain CellMax\",\n" +
                    "\"8-Port WB_Twin Beam(1800-2600)\",\n" +
                    "\"8Port WB - High Gain CellMax\",\n" +
                    "\"10-Port UWB (900-2600)\",\n" +
                    "\"10-Port (1700-2100) Penta Beam \",\n" +
                    "\"Massive Mimo_Ericsson\",\n" +
                    "\"Massive Mimo_Huawei\",\n" +
                    "\"4-Port WB (1710-2690) + MET Model\",\n" +
                    "\"8-Port Twin Beam (1710 -2400) + MET Model\",\n" +
                    "\"2 Port -Camouflage antenna (690-2690)\",\n" +
                    "\"10 Port - High rise (824-2400)\",\n" +
                    "\"8 Port - High rise (1710-2400)\",\n" +
                    "\"4 Port -18 dBi High rise solution (2300-2400) \",\n" +
                    "\"4 Port-22 dBi High rise solution (2300-2400) \",\n" +
                    "\"4Port (698-2690) + MET Model\",\n" +
                    "\"6Port (698-2690) + MET Model\",\n" +
                    "\"6Port (1710-2690) + MET Model\",\n" +
                    "\"12- Port : Six Beam (1695-2690)\",\n" +
                    "\"4-Port Twin Beam (1700-2300) \",\n" +
                    "\"4T4R Twin Beam (1695 - 2400)\",\n" +
                    "\"10-Port Hybrid (694-2690)\",\n" +
                    "\"4-Port 20.1 dBi  (1710-2690)  \",\n" +
                    "\"4-Port 21 dBi (1710-2690)  \",\n" +
                    "\"6-Port 20.3 dBi (1710-2690)  \",\n" +
                    "\"6-Port 21.4 dBi (1710-2690)  \",\n" +
                    "\"8-Port 20.3 dBi (1710-2690)  \",\n" +
                    "\"8-Port 21.4 dBi (1710-2690)  \",\n" +
                    "\"10-Port UWB (700-2600)\",\n" +
                    "\"6-Port WB(1800-2600)\",\n" +
                    "\"8-Port WB(700-2600)\",\n" +
                    "\"8-Port WB(1800-2600)\",\n" +
                    "\"10-Port  (694-2690)\",\n" +
                    "\"10-Port Penta Beam (1710-2180)\",\n" +
                    "\"4-Port WB (1710-2690)\",\n" +
                    "\"4-Port Twin Beam (790-960)\",\n" +
                    "\"6-Port  (700-2600)\",\n" +
                    "\"6-Port(1800-2600)\",\n" +
                    "\"8-Port  (700-2600)\",\n" +
                    "\"8-Port(1800-2600)\",\n" +
                    "\"2 Port High rise solutions  (900-2600) \",\n" +
                    "\"4T4R Twin Beam (1695 - 2690)\",\n" +
                    "\"4T4R Twin Beam (1710 -2400)\",\n" +
                    "\"10-Port  (700-2600)\",\n" +
                    "\"4-Port  (1710-2690)\",\n" +
                    "\"4-Port DMRC  480mm (1710-2690) without Electrical Tilt\",\n" +
                    "\"4 Port  (1710-2690)\",\n" +
                    "\"4Port (698-2690 ) + MET Model\",\n" +
                    "\"4-Port Twin Beam  (1700-2300)\",\n" +
                    "\"4-Port  Twin Beam (790-960)\",\n" +
                    "\"6-Port UWB (700-2600)\",\n" +
                    "\"8-Port UWB (700-2600)\",\n" +
                    "\"TwinBeam  (1710-2690)\",\n" +
                    "\"TwinBeam  (1710-2400)\",\n" +
                    "\"10-Port Hybrid  (694-2400)\"]")
            );
            // bandFrequency, antennaPorts, frequency and highLow match antenna field keys, so
            // Integration antenna rows pick them up by key name.
            opts.put("bandFrequency", new JSONArray("[\"900\",\"1800\",\"900+1800\",\"2100\",\"900+2100\",\"1800+2300\",\"2300\"]"));
            opts.put("antennaPorts", new JSONArray("[\"2\",\"4\",\"6\",\"8\",\"10\",\"100\",\"12\"]"));
            opts.put("frequency", new JSONArray("[\"7\",\"15\",\"18\",\"23\"]"));
            opts.put("highLow", new JSONArray("[\"High\",\"Low\"]"));
            // rruLocation and rruModel match the RRU field keys used when the RRU section is built
            // for Integration.
            opts.put("rruLocation", new JSONArray("[\"Tower Top\",\"Tower Base\",\"Tower Middle\",\"Indoor\",\"Outdoor\"]"));
            opts.put("rruModel", new JSONArray("[\"Huawei AAU5271a  (4G_1C Stand Alone @ 2300 Mhz)\",\"Huawei AAU5271a  (4G_2C Stand Alone @ 2300 Mhz)\",\"RRU2219(2G + 4G_1C @ 900 Mhz)\",\"RRU2219(2G Stand Alone @ 900 Mhz)\",\"RRU2219(4G_1C Stand Alone @ 900 Mhz)\",\"RRU3252 ( 4G_2C Stand Alone @ 2300 Mhz)\",\"RRU3252 (4G_1C Stand Alone @ 2300 Mhz)\",\"RRU3258 (4G_1C Stand Alone @ 2300 Mhz)\",\"RRU3258 (4G_2C Stand Alone @ 2300 Mhz)\",\"RRU3292 (4G_1C Stand Alone @ 2300 Mhz)\",\"RRU3826 (3G_1C Stand Alone @ 2100 Mhz)\",\"RRU3826 (3G_2C Stand Alone @ 2100 Mhz)\",\"RRU3953w (2G + 4G_1C @ 1800 Mhz)\",\"RRU3953w (2G + 4G_1C @ 1800 Mhz)\",\"RRU3953w (2G Stand Alone @ 1800 Mhz)\",\"RRU3953w (2G+4G1C)\",\"RRU3953w (4G_1C Stand Alone @ 1800 Mhz)\",\"RRU3953w (4G1C Stand Alone)\",\"RRU3959 (2G + 3G_1C @ 900 Mhz)\",\"RRU3959 (2G + 4G_1C @ 900 Mhz)\",\"RRU3959 (2G Stand Alone @ 900 Mhz)\",\"RRU3959w (2G + 4G_1C @ 1800 Mhz)\",\"RRU3959w (2G Stand Alone @ 1800 Mhz)\",\"RRU3959w (4G_1C Stand Alone @ 1800 Mhz)\",\"RRU4412 (4G_1C Stand Alone @ 2300 Mhz)\",\"RRU4412 (4G_2C Stand Alone @ 2300 Mhz)\",\"RRU8862 ( 2G Stand Alone @ 900 Mhz)\",\"RRU8862 (2G + 3G_1C @ 900 Mhz)\",\"RRU8872A (2G + 4G_1C @ 1800 Mhz)\",\"RRU8872A (2G Stand Alone @ 1800 Mhz)\",\"RRU8872A (4G_1C Stand Alone @ 1800 Mhz)\",\"RRUAZNA ( 4G_2C Stand Alone @ 2300 Mhz)\",\"RRUAZNA (4G_1C Stand Alone @ 2300 Mhz)\",\"RRUBS8922 FDD (4G_1C Stand Alone @ 1800 Mhz)\",\"RRUBS8922 FDD (4G_2C Stand Alone @ 1800 Mhz)\",\"RRUBS8922 TDD (4G_1C Stand Alone @ 2300 Mhz)\",\"RRUBS8922 TDD (4G_2C Stand Alone @ 2300 Mhz)\",\"RRUFRGP (3G_2C Stand Alone @ 2100 Mhz)\",\"RRUFRGT (3G_1C Stand Alone @ 2100 Mhz)\",\"RRUFRGT (3G_2C Stand Alone @ 2100 Mhz)\",\"RRUFRGY (3G_1C Stand Alone @ 2100 Mhz)\",\"RRUFRGY (3G_2C Stand Alone @ 2100 Mhz)\",\"RRUFXDJ (2G + 3G_1C @ 900 Mhz)\",\"RRUFXDJ (2G Stand Alone @ 900 Mhz)\",\"RRUFXDJ (3G_1C Stand Alone @ 900 Mhz)\",\"RRUFXEB ( 2G Stand Alone @ 1800 Mhz)\",\"RRUFXED (2G + 4G_1C @ 1800 Mhz)\",\"RRUFXED (2G Stand Alone @ 1800 Mhz)\",\"RRUFXED (4G_1C Stand Alone @ 1800 Mhz)\",\"RRUFXEF (2G + 4G_1C @ 1800 Mhz)\",\"RRUFXEF (2G Stand Alone @ 1800 Mhz)\",\"RRUFXEF (4G_1C Stand Alone @ 1800 Mhz)\",\"RRU FXJB   (3G_1C Stand Alone @ 900 Mhz)\",\"RRUFZNI  (4G_1C Stand Alone @ 2300 Mhz)\",\"RRUFZNI  (4G_2C Stand Alone @ 2300 Mhz)\",\"RRUS02 ( 2G Stand Alone @ 900 Mhz)\",\"RRUS02 (2G + 3G_1C @ 900 Mhz)\",\"RRUS02 (3G_1C Stand Alone @ 900 Mhz)\",\"RRUS02 (3G_2C Stand Alone @ 900 Mhz)\",\"RRUS02 (4G_1C Stand Alone @ 900 Mhz)\",\"RRUS02 (4G_2C Stand Alone @ 900 Mhz)\",\"RRUS12 (3G_2C Stand Alone @ 2100 Mhz)\",\"RRUS12 (2G + 4G_1C @ 1800 Mhz)\",\"RRUS12 (2G Stand Alone @ 1800 Mhz)\",\"RRUS12 (3G_1C Stand Alone @ 2100 Mhz)\",\"RRUS12 (3G_2C Stand Alone @ 2100 Mhz)\",\"RRUS12 (4G_1C Stand Alone @ 1800 Mhz)\",\"RRUS12 (4G_1C Stand Alone @ 2100 Mhz)\",\"RRUS12 (4G_2C Stand Alone @ 1800 Mhz)\",\"RRUS12 (4G_2C Stand Alone @ 2100 Mhz)\",\"RRUS14 (2G + 4G_1C @ 1800 Mhz)\",\"RRUS14 (2G Stand Alone @ 1800 Mhz)\",\"RRUS14 (4G_1C Stand Alone @ 1800 Mhz)\",\"RRUS14 (4G_2C Stand Alone @ 1800 Mhz)\",\"RRUAANB  (4G_1C Stand Alone @ 2300 Mhz)\",\"RRU3279  (4G_1C Stand Alone @ 2300 Mhz)\",\"RRUFXJB  (2G Stand Alone @ 900 Mhz)\",\"RRU-FHDI (2G+ 4G_1C @900 MHz)\",\"RRU-FHDI (4G_1C Stand Alone @ 900 Mhz)\",\"ZTE RRU MM6212 (4G_1C Stand Alone @ 2300 Mhz)\",\"ZTE RRU MM6212 (4G_2C Stand Alone @ 2300 Mhz)\",\"RRU3936 (2G+ 4G_1C @1800 MHz)\",\"RRU-FHDI ( 2G Stand Alone @ 900MHz)\",\"Ericssion AIR6468  (4G_1C Stand Alone @ 2300 Mhz)\",\"Ericssion AIR6468  (4G_2C Stand Alone @ 2300 Mhz)\",\"RRU8984E (4G_1C Stand Alone @ 2300MHz)\",\"RRU8984E (4G_2C Stand Alone @ 2300MHz)\",\"RRU R8854E (2G Stand Alone @ 1800MHz)\",\"RRU R8854E (2G+4G_1C @ 1800MHz)\",\"RRU R8854E (2G+4G_2C @ 1800MHz)\",\"RRU R8854E (4G_1C Stand Alone @ 1800MHz)\",\"RRU R8854E (4G_2C Stand Alone @ 1800MHz)\",\"RRUAREA (2G+4G_2C @ 1800MHz)\",\"RRUAREA (4G_2C Stand Alone @ 1800MHz)\",\"RRU2219(2G Stand Alone @ 1800 Mhz)\",\"RRU2219(2G + 4G_1C @ 1800 Mhz)\",\"RRU2219(4G_1C Stand Alone @ 1800 Mhz)\",\"RRU2219 (3G_1C Stand Alone @ 900 Mhz)\",\"RRU2219 (3G_2C Stand Alone @ 900 Mhz)\",\"RRU2219 (4G_2C Stand Alone @ 900 Mhz)\",\"RRU2219 (2G+3G_1C @ 900 Mhz)\",\"RRU2219 (2G+4G_2C @ 900 Mhz)\",\"RRU2219 (3G_1C+4G_1C @ 900 Mhz)\",\"RRU2219 (3G_2C+4G_1C @ 900 Mhz)\",\"RRU2219 (3G_1C+4G_2C @ 900 Mhz)\",\"RRU2219 (4G_2C Stand Alone @ 1800 Mhz)\",\"RRU2219 (2G+4G_2C @ 1800 Mhz)\",\"RRU4418 (4G_1C Stand Alone @ 2300 Mhz)\",\"RRU4418 (4G_2C Stand Alone @ 2300 Mhz)\",\"RRU2219 (3G_1C Stand Alone @2100 Mhz)\",\"RRU2219 (4G_1C Stand Alone @2100 Mhz)\",\"RRU2219 (3G_1C+4G_1C @2100 Mhz)\"]"));
            // Choices for the BTS make row in Integration, looked up as opts.get("btsMake").
            opts.put("btsMake", new JSONArray("[\"BBU3910_RRU 3953w (2G Stand Alone)\"," +
                    "\"BBU3910_RRU3953w (2G+4G1C)\"," +
                    "\"BBU3910_RRU3953w (4G1C Stand Alone)\"," +
                    "\"BBU5216_RRU2219( 2G + 4G_1C @ 900 Mhz)\"," +
                    "\"BBU5216_RRU2219( 2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBU5216_RRU2219( 4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU5216_RRUS14 ( 4G_2C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU5216_RRU4412 (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBU5216_RRUS02 ( 3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU5216_RRUS02 ( 3G_2C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU5216_RRUS02 ( 4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU5216_RRUS02 ( 4G_2C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU5216_RRUS02 (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"BBU5216_RRUS02 (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBU5216_RRUS12 (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBU5216_RRUS12 ( 4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU5216_RRUS12 ( 4G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBU5216_RRUS12 ( 4G_2C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU5216_RRUS12 ( 4G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBU5216_RRUS12 (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBU5216_RRUS12 (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU5216_RRUS12 (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBU5216_RRUS14 ( 2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBU5216_RRUS14 ( 2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU5216_RRUS14 ( 4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUFRGP (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUAirscale_RRUFRGP (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUAirscale_RRU FRGT (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUAirscale_RRUFRGT (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUAirscale_RRUFRGY (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUAirscale_RRUFRGY (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUAirscale_RRUFXDJ (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUAirscale_RRUFXDJ (3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUAirscale_RRUFXEB  (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUFXED (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUFXED (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUFXED (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUFXEF  (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUFXEF  (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUFXEF  (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUFXEF  (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUAirscale_RRUFXJB   (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUAirscale_RRUFXJB   (3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUAirscale_RRUFZNI  (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUBC8910Type1_RRU8862 ( 2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUBC8910Type1_RRU8862 (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"BBUBC8910Type1_RRU8863 (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUBC8910Type1_RRU8872A (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUBC8910Type1_RRU8872A (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUBC8910Type1_RRU8872A (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUBC8910Type1_RRUBS8922 TDD (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUBC8910Type1_RRUBS8922 TDD (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUBC8910Type2_RRU8862 ( 2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUBC8910Type2_RRU8862 (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"BBUBC8910Type2_RRU8863 (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUBC8910Type2_RRU8872A (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUBC8910Type2_RRU8872A (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUBC8910Type2_RRU8872A (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUBC8910Type2_RRUBS8922 FDD (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUBC8910Type2_RRUBS8922 FDD (4G_2C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDBS3900_RRU3252 ( 4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUDBS3900_RRU3252 (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUDBS3900_RRU3826 (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUDBS3900_RRU3826 (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUDBS3900_RRU3953w (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUDBS3900_RRU 3953w (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDBS3900_RRU3953w (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDBS3900_RRU3959 (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"BBUDBS3900_RRU3959 (2G + 4G_1C @ 900 Mhz)\"," +
                    "\"BBUDBS3900_RRU3959 (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDBS3900_RRU3959w (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUDBS3900_RRU3959w (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDBS3900_RRU3959w (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3252 ( 4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3252 (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3292 (4G_1C Stand Alone@2300 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3826 (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3826 (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3953w (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3953w (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3953w (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3959 (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3959 (2G + 4G_1C @ 900 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3959 (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3959w (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3959w (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDBS3900TD_RRU3959w (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDUG_RRU2219( 2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDUG_RRUS02 ( 2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDUG_RRUS12 ( 2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDUG_RRUS14 ( 2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDUS_RRU2219( 4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDUS_RRU2219(2G + 4G_1C @ 900 Mhz)\"," +
                    "\"BBUDUS_RRU4412 (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUDUS_RRU4412 (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUDUS_RRUS02 ( 4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDUS_RRUS02 ( 4G_2C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDUS_RRUS12 ( 4G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUDUS_RRUS12 ( 4G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUDUS_RRUS12 (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUDUS_RRUS12 (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDUS_RRUS12 (4G_2C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDUS_RRUS14 ( 2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUDUS_RRUS14 ( 4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDUS_RRUS14 ( 4G_2C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDUW_RRUS02 ( 3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDUW_RRUS02 ( 3G_2C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUDUW_RRUS02 (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"BBUDUW_RRUS12 (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUDUW_RRUS12 (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFRGP (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFRGP (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFRGT (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFRGT (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFRGY (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFRGY (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXDJ (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXDJ (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXDJ (3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXEB  (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXED (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXED (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXED (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXEF  (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXEF  (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXEF  (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRU FXJB   (3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_MULTI_RRUFXJB  (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_RRUAZNA ( 4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUFSMF_RRUAZNA (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUFSMF_RRUFRGP (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_RRUFRGP (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_RRUFRGT (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_RRUFRGT (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_RRUFRGY (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_RRUFRGY (3G_2C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUFSMF_RRUFXDJ (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"BBUFSMF_RRUFXDJ (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_RRUFXDJ (3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_RRUFXEB  (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_RRUFXED (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUFSMF_RRUFXED (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_RRUFXED (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_RRUFXEF  (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUFSMF_RRUFXEF  (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_RRUFXEF  (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUFSMF_RRU FXJB   (3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_RRUFXJB  (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMFTDD_RRUFZNI  (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUFSMFTDD_RRUFZNI  (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"Huawei BBUUBBPem- 1Sector_AAU5271a  (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"Huawei BBUUBBPem-1 Sector_AAU5271a  (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"Huawei BBUUBBPem-2 Sector_AAU5271a  (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"Huawei BBUUBBPem-2 Sector_AAU5271a  (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"Huawei BBUUBBPem-3 Sector_AAU5271a  (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"Huawei BBUUBBPem-3 Sector_AAU5271a  (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"RBS 2111 ( 2G Stand Alone )\"," +
                    "\"Standalone Qcell FDD 901823 (2G + 3G_1C @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (2G + 3G_1C @ 900 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (2G + 4G_1C @ 900 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (2G + 4G_2C @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (2G + 4G_2C @ 900 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (4G_2C Stand Alone @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD 901823 (4G_2C Stand Alone @ 900 Mhz)\"," +
                    "\"Standalone Qcell FDD MF182126 (2G + 3G_1C @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD MF182126 (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD MF182126 (2G + 4G_2C @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD MF182126 (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"Standalone Qcell FDD MF182126 (4G_2C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUAirscale_RRUAZNA ( 4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUAirscale_RRUAZNA (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"NSN BBUASIA+2ABIA_RRUAANB  (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"Standalone BTS3911E (3G_1C + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUAirscaleMulti_RRUFRGP (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BBUAirscaleMulti _RRUFXED (2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBUAirscaleMulti_RRU-FHDI\u00a0 (2G + 4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUAirscaleMulti_RRU-FHDI\u00a0 (4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUAirscaleMulti_RRUFXEF\u00a0 (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"Standalone BTS3911E (3G_1C + 4G_1C @ 2100 Mhz)\"," +
                    "\"RBS 6101i\"," +
                    "\"RBS 2964\"," +
                    "\"RBS 2204\"," +
                    "\"RBS 2204-PSU\"," +
                    "\"RBS 2954\"," +
                    "\"RBS 2104\"," +
                    "\"RBS 2206\"," +
                    "\"NOKIA 4GTDDMICRO (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"NOKIA 4GFDDMICRO (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"NOKIA 3GMICRO (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"NOKIA 4GTDDPICO (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"NOKIA 4GFDDPICO (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"NOKIA 3GPICO (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"BS 8800  RSU60E-4\"," +
                    "\"BS 8800 RSU60E-2\"," +
                    "\"BS 8800 RSU60E-3\"," +
                    "\"BS 8800 RSU82-2\"," +
                    "\"BS 8800 RSU82-3\"," +
                    "\"RC 8910 RSU60E-2\"," +
                    "\"RC 8910 RSU60E-3\"," +
                    "\"RC 8910 RSU60E-4\"," +
                    "\"RC 8910 RSU82-2\"," +
                    "\"RC 8910 RSU82-3\"," +
                    "\"Small cell Flexi Zone (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"Smallcell BTS 6501 (3G_1C  @ 2100 Mhz)\"," +
                    "\"Smallcell BTS 6502_2203 B1 (3G_1C  @ 2100 Mhz)\"," +
                    "\"Smallcell BTS 6502_2203 B1 (3G_2C  @ 2100 Mhz)\"," +
                    "\"Small cell Flexi Zone (3G_1C Stand Alone @ 2100 Mhz)\"," +
                    "\"Small cell Flexi Zone (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"Small cell Flexi Zone (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"Smallcell BTS 6501 ( 4G_1C @ 1800 Mhz)\"," +
                    "\"Smallcell BTS 6502_ 2203 B3 (4G_1C @ 1800 Mhz)\"," +
                    "\"Small cell Flexi Zone (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"Small cell Flexi Zone (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"ZTE BBU B8200_RRU MM6212 (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"ZTE BBU B8200_RRU MM6212 (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"ULTRA\"," +
                    "\"BBUDBS3900_RRU3936 (2G+ 4G_1C @1800 MHz)\"," +
                    "\"BBUAirscaleMulti_RRU-FHDI\u00a0 (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_RRU-FHDI\u00a0 (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_RRU-FHDI\u00a0 (2G + 4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBUFSMF_RRU-FHDI\u00a0 (4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU 6630 (2G Stand Alone)\"," +
                    "\"BBU 6630 (3G Stand Alone)\"," +
                    "\"BBU 6630 (4G Stand Alone)\"," +
                    "\"BBUDUG_RRU2219( 2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU5216_RRU2219( 2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBU5216_RRU2219( 4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDUS_RRU2219( 4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBUDUS_RRU2219(2G + 4G_1C @ 1800 Mhz)\"," +
                    "\"BBU6630_RRU2219 (2G Stand Alone @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (3G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (3G_2C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (4G_1C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (4G_2C Stand Alone @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (2G+3G_1C @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (2G+4G_1C @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (2G+4G_2C @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (3G_1C+4G_1C @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (3G_2C+4G_1C @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (3G_1C+4G_2C @ 900 Mhz)\"," +
                    "\"BBU6630_RRU2219 (2G Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU6630_RRU2219 (4G_1C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU6630_RRU2219 (4G_2C Stand Alone @ 1800 Mhz)\"," +
                    "\"BBU6630_RRU2219 (2G+4G_1C @ 1800 Mhz)\"," +
                    "\"BBU6630_RRU2219 (2G+4G_2C @ 1800 Mhz)\"," +
                    "\"BBU6630_RRU4418 (4G_1C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBU6630_RRU4418 (4G_2C Stand Alone @ 2300 Mhz)\"," +
                    "\"BBUFSMF_RRUAREA(4G_2C Stand Alone@1800 Mhz)\"," +
                    "\"BBUFSMF_RRUAREA(2G + 4G_2C@1800 Mhz)\"," +
                    "\"Small cell Flexi Zone (4G_1C Stand Alone @ 1800 Mhz\"]"));
            // Choices for the BTS vendor row in Integration.
            opts.put("btsVendor", new JSONArray("[\"NSN\",\"Ericsson\",\"Huawei\",\"ZTE\",\"Telvano Massive MIMO\"]"));

            // Ordinary tasks get their stage from "bin". For "Pending With Installation", bink is
            // "Installation" and accepted is true only if data holds "binAcceptInstallationDt".
            // The save button writes the same key forms, so both sides must stay in step.
            if (!data.has("isSwap")) {
                bink = data.getString("bin").replaceAll("(?i)(pending|with|\\s)", "");
                accepted = data.has("binAccept" + bink + "Dt");
                onsite = data.has("binOnsite" + bink + "Dt");
            } else {
                // Swap tasks key their dates on the "org" value instead, as org + "swapAcceptDt"
                // and org + "swapOnsiteDt". A missing "org" throws and ends init.
                bink = "Swap";
                accepted = data.has(data.getString("org")+"swapAcceptDt");
                onsite = data.has(data.getString("org")+"swapOnsiteDt");
            }
            LinearLayout gen = (LinearLayout) gi(R.id.generalinfo);

            ctt(gen, "sr", "SR Number", " - ", false, null, null, R.drawable.dbbookmark, null);
            ctt(gen, "srt", "SR Type", " - ", false, null, null, R.drawable.dbbookmark, null);
            ctt(gen, "asi", "Telvano Site ID(s)", " - ", false, null, null, R.drawable.dbbookmark, null);
            ctt(gen, "sn", "Site Name", " - ", false, null, null, R.drawable.dbinfo, null);

            // The map is set up asynchronously. The callback stores it in both d0.map and map, and
            // does the rest only when fine location permission is granted. Without that permission
            // there is no marker, no long-press handler and no directions lookup.
            d0.mapView.getMapAsync(new OnMapReadyCallback() {
                @SuppressWarnings({"MissingPermission"})
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    d0.map = mapboxMap;
                    map = mapboxMap;
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();
                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);

                        // A task with "lat" but without "lng" or "sn" throws inside this try. The
                        // marker and camera move are then skipped while the rest of the map setup
                        // continues.
                        if (data.has("lat")) {
                            try {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(data.getString("sn"));
                                map.addMarker(markerOptions);
                                // Centres the camera on the task location at zoom level 15.
                                CameraUpdate position = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                map.animateCamera(position);
                                d0.mapView.onResume();
                            } catch (Exception ignored) {
                            }
                        }
                        //noinspection MissingPermission
                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(@NonNull LatLng point) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });
                        // With a known location the directions are requested at once. Otherwise a
                        // callback is stored and a location fix is requested, and the callback
                        // posts the request through handler. The save and reject flows later
                        // assign their own onLocationFound to the same slot, replacing this one.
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
                public void onMapError(int i, @NonNull String s) {

                }
            });
            LinearLayout ad = (LinearLayout) gi(R.id.adcon);
            ctt(ad, "ad", "Site Address", " - ", false, null, null, R.drawable.dblocation, 0);
            ctt(ad, "city", "City", " - ", false, null, null, R.drawable.dblocation, 0);
            ctt(ad, "cr", "Circle", " - ", false, null, null, R.drawable.dblocation, 0);
            ctt(ad, "pin", "Pincode", " - ", false, null, null, R.drawable.dblocation, 0);
            ctt(ad, "ll", "Lat-Long", " - ", false, null, null, R.drawable.dblocation, 0);

            ctt(ad, "status", "Status", " - ", false, null, null, R.drawable.dblines, null);
            ctt(ad, "distance", "Estimating distance and time", " ", true, null, null, R.drawable.dblines, null);
            ctt(ad, "li", "Locator ID", " - ", false, null, null, R.drawable.dblines, null);
            ctt(ad, "sty", "Site Type", " - ", false, null, null, R.drawable.dbinfo, null);
            ctt(ad, "bst", "Building Status", " - ", false, null, null, R.drawable.dbinfo, null);
            ctt(ad, "bty", "Building Type", " - ", false, null, null, R.drawable.dbinfo, null);
            ctt(ad, "ity", "IBS Type", " - ", false, null, null, R.drawable.dbinfo, null);
            ctt(ad, "ainf", "Infra Provided By Telvano", " - ", false, null, null, R.drawable.dbinfo, null);
            ctt(ad, "opwfc", "Outdoor Pole Req With Feeder Cable", " - ", false, null, null, R.drawable.dbinfo, null);
            ctt(ad, "opwofc", "Outdoor Pole Req Without Feeder Cable", " - ", false, null, null, R.drawable.dbinfo, null);
            LinearLayout tower = (LinearLayout) gi(R.id.towerdetails);
            // Each collapsible section follows the same steps: a header row with key
            // G.randomStr(10) and hideUnhideListener, then a container from getCon set to GONE.
            // Each section therefore opens collapsed and its header toggles it.
            ctt(tower, G.randomStr(10), "Tower Details", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
            LinearLayout towerdetails = getCon(R.id.towerdetails);
            towerdetails.setVisibility(View.GONE);
            ctt(towerdetails, "tt", "Tower Type", " - ", false, null, null, R.drawable.dbtype, null);
            // Parallel arrays: idstrs[i] is the data key and idnames[i] its label, 18 entries
            // each. An entry added to one needs its partner at the same index, and only keys
            // present in data get a row.
            String[] idstrs = {"airtel_id", "ptype", "pload", "dgen", "ntn", "bpmr", "indr", "sck", "dhq", "state", "ten", "tmc", "businessPriority", "mediaFeasibility", "planType", "productType", "powerType", "gain"};
            String[] idnames = {"Telvano Id", "Project Type", "Power Load", "Diesel Generator", "New Town", "BPM Remarks", "Indus Remarks", "Showcase", "DHQ", "State", "Tenure", "Tower Mount Count", "Business Priority", "Media Priority", "Plan Type", "Product Type", "Power Type", "Gain"};
            for (int i = 0; i < idstrs.length; i++) {
                if (data.has(idstrs[i]))
                    ctt(towerdetails, idstrs[i], idnames[i], " - ", false, null, null, R.drawable.dbtype, null);
            }

            // Deletion details come from the nested "dd" object. Each of its three arrays gets a
            // section only when it has at least one item, and the items are numbered from 1 in
            // their header rows.
            if (data.has("dd")) {
                JSONObject dd = data.getJSONObject("dd");
                if (dd.has("deletionBTS") && dd.getJSONArray("deletionBTS").length() > 0) {
                    sv(R.id.delBTSdetails, true, null);
                    LinearLayout dela = (LinearLayout) gi(R.id.delBTSdetails);
                    ctt(dela, G.randomStr(10), "BTS Details(Deletion)", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                    LinearLayout delBTS = getCon(R.id.delBTSdetails);
                    delBTS.setVisibility(View.GONE);
                    for (int x = 0; x < dd.getJSONArray("deletionBTS").length(); x++) {
                        ctt(delBTS, "xx", "BTS " + (x + 1), "", true, null, null, R.drawable.dbbolt, null);
                        LinearLayout scon = getScon(delBTS);
                        // Values are passed in directly rather than through a key. getString
                        // throws when an item lacks "make" or "vendor", which would end init.
                        ctt(scon, "xx", "Make", dd.getJSONArray("deletionBTS").getJSONObject(x).getString("make"), true, null, null, R.drawable.dbbookmark, null);
                        ctt(scon, "xx", "Vendor", dd.getJSONArray("deletionBTS").getJSONObject(x).getString("vendor"), true, null, null, R.drawable.dbbookmark, null);
                    }
                }
                if (dd.has("deletionRRU") && dd.getJSONArray("deletionRRU").length() > 0) {
                    sv(R.id.delRRUdetails, true, null);
                    LinearLayout dela = (LinearLayout) gi(R.id.delRRUdetails);
                    ctt(dela, G.randomStr(10), "RRU Details(Deletion)", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                    LinearLayout delRRU = getCon(R.id.delRRUdetails);
                    delRRU.setVisibility(View.GONE);
                    for (int x = 0; x < dd.getJSONArray("deletionRRU").length(); x++) {
                        ctt(delRRU, "xx", "RRU " + (x + 1), "", true, null, null, R.drawable.dbbolt, null);
                        LinearLayout scon = getScon(delRRU);
                        ctt(scon, "xx", "Model", dd.getJSONArray("deletionRRU").getJSONObject(x).getString("model"), true, null, null, R.drawable.dbbookmark, null);
                        ctt(scon, "xx", "Height", dd.getJSONArray("deletionRRU").getJSONObject(x).getString("height"), true, null, null, R.drawable.dbbookmark, null);
                    }
                }
                if (dd.has("deletionAntenna") && dd.getJSONArray("deletionAntenna").length() > 0) {
                    sv(R.id.delantennadetails, true, null);
                    LinearLayout dela = (LinearLayout) gi(R.id.delantennadetails);
                    ctt(dela, G.randomStr(10), "Antenna Details(Deletion)", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                    LinearLayout delantenna = getCon(R.id.delantennadetails);
                    delantenna.setVisibility(View.GONE);
                    for (int x = 0; x < dd.getJSONArray("deletionAntenna").length(); x++) {
                        ctt(delantenna, "xx", "Antenna " + (x + 1), "", true, null, null, R.drawable.dbbolt, null);
                        LinearLayout scon = getScon(delantenna);
                        ctt(scon, "xx", "Height", dd.getJSONArray("deletionAntenna").getJSONObject(x).getString("antennaHeight"), true, null, null, R.drawable.dbbookmark, null);
                        ctt(scon, "xx", "Port", dd.getJSONArray("deletionAntenna").getJSONObject(x).getString("antennaPort"), true, null, null, R.drawable.dbbookmark, null);
                    }
                }
            }

            // Tower rows depend on "tt": GBT or RTT adds tower height, and RTP or RTT adds
            // building height and number of floors, so an RTT tower shows all three.
            ctt(towerdetails, "at", "SR Type", " - ", false, null, null, R.drawable.dbcom, null);
            if (data.has("tt") && (data.getString("tt").equals("GBT") || data.getString("tt").equals("RTT"))) {
                ctt(towerdetails, "tht", "Tower Height (m)", " - ", false, null, null, R.drawable.dbmeasure1, null);
            }
            if (data.has("tt") && (data.getString("tt").equals("RTP") || data.getString("tt").equals("RTT"))) {
                ctt(towerdetails, "bht", "Building Height (m)", " - ", false, null, null, R.drawable.dbmeasure1, null);
                ctt(towerdetails, "nflr", "No of floors", " - ", false, null, null, R.drawable.dbmeasure1, null);
            }

            // Technologies are checked in the fixed order 2G, 3G, 4G(FD), 4G(TD). Each one present
            // gets its own box with a heading row.
            if (data.has("sites")) {
                sv(R.id.sites, true, null);
                LinearLayout sites = (LinearLayout) gi(R.id.sites);
                ctt(sites, G.randomStr(10), "Sites", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout sitesCon = getCon(R.id.sites);
                sitesCon.setVisibility(View.GONE);
                String[] bt = {"2G", "3G", "4G(FD)", "4G(TD)"};
                for (int x = 0; x < bt.length; x++) {
                    if (data.getJSONObject("sites").has(bt[x])) {
                        LinearLayout scon = getScon(sitesCon);
                        ctt(scon, "xx", bt[x], "-", true, null, null, R.drawable.dggear1, null);
                        // sta and stand pair data keys with their labels by index.
                        String[] sta = {"siteId", "carriers", "bandFrequency", "sectors"};
                        String[] stand = {"Site Id", "Carriers", "Band Frequency", "Sectors"};
                        for (int y = 0; y < sta.length; y++) {
                            if (data.getJSONObject("sites").has(bt[x]) && data.getJSONObject("sites").getJSONObject(bt[x]).has(sta[y])) {
                                if (bt[y].equals("sectors") && bink.equals("Integration")) {
                                    cte(scon, bt[y] + "sec", stand[y], "Tap to edit", true, "str3-100", R.drawable.dygear2);
                                } else
                                    ctt(scon, "xx", stand[y], data.getJSONObject("sites").getJSONObject(bt[x]).getString(sta[y]), true, null, null, R.drawable.dygear2, null);
                            }
                        }
                    }
                }
            }
            // Each BTS item gets its own box. In Integration the make, type, vendor and BBU or BTS
            // location rows are keyed like "makebts0" and offer choices; every other field is
            // shown read-only under the shared key "xx". The Integration save copies "makebts0"
            // and similar keys from data into r.
            if (data.has("bts")) {
                sv(R.id.bts, true, null);
                LinearLayout sites = (LinearLayout) gi(R.id.bts);
                ctt(sites, G.randomStr(10), "BTS", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);

                LinearLayout bsCon = getCon(R.id.bts);
                bsCon.setVisibility(View.GONE);

                for (int i = 0; i < data.getJSONArray("bts").length(); i++) {
                    LinearLayout scon = getScon(bsCon);
                    // keys and names pair by index, with 16 entries each.
                    String[] keys = {"make", "width", "height", "length", "rruCnt", "weight", "btsType", "voltage", "dummyRRU", "btsVendor", "bbuLocation", "btsLocation", "btsRRUPower", "techSupport", "spaceOccupied", "bandFrequency"};
                    String[] names = {"Make", "Width", "Height", "Length", "RRU Count", "Weight", "Type", "Voltage", "Dummy RRU", "Vendor", "BBU Location", "BTS Location", "BTS RRU Power", "Tech Support", "Space Occupied", "Band Frequency"};

                    ctt(scon, "xx", (i + 1) + "", "-", true, null, null, R.drawable.dggear1, null);
                    for (int x = 0; x < keys.length; x++) {
                        if (data.getJSONArray("bts").getJSONObject(i).has(keys[x])) {
                            if ((keys[x].equals("make") || keys[x].equals("bbuLocation") || keys[x].equals("btsLocation") || keys[x].equals("btsType") || keys[x].equals("btsVendor") || keys[x].equals("btsVendor")) && bink.equals("Integration")) {
                                if (keys[x].equals("btsType")) {
                                    // BTS type offers a fixed list of five entries instead of an
                                    // opts entry.
                                    ctt(scon, keys[x] + "bts" + i, names[x], data.getJSONArray("bts").getJSONObject(i).getString(keys[x]), true, new JSONArray("[\"Split Version\",\"Tower Top\",\"Outdoor\",\"Indoor\",\"Small Cell\"]"), null, R.drawable.dygear2, null);
                                } else {
                                    if (keys[x].equals("make")) {
                                        ctt(scon, keys[x] + "bts" + i, names[x], data.getJSONArray("bts").getJSONObject(i).getString(keys[x]), true, opts.get("btsMake"), null, R.drawable.dygear2, null);
                                    } else if (keys[x].equals("btsVendor")) {
                                        ctt(scon, keys[x] + "bts" + i, names[x], data.getJSONArray("bts").getJSONObject(i).getString(keys[x]), true, opts.get("btsVendor"), null, R.drawable.dygear2, null);
                                    } else if (keys[x].equals("btsLocation")) {
                                        ctt(scon, keys[x] + "bts" + i, names[x], data.getJSONArray("bts").getJSONObject(i).getString(keys[x]), true, new JSONArray("[\"On Floor\",\"Above Existing BTS\"]"), null, R.drawable.dygear2, null);
                                    } else if (keys[x].equals("bbuLocation")) {
                                        ctt(scon, keys[x] + "bts" + i, names[x], data.getJSONArray("bts").getJSONObject(i).getString(keys[x]), true, new JSONArray("[\"Indoor Transmission Rack\",\"Outdoor Transmission Rack\"]"), null, R.drawable.dygear2, null);
                                    }
                                }
                            } else {
                                ctt(scon, "xx", names[x], data.getJSONArray("bts").getJSONObject(i).getString(keys[x]), true, null, null, R.drawable.dygear2, null);
                            }
                        }
                    }
                }
            }
            // Nodes follow the BTS pattern. In Integration, type and name are choice rows, while
            // make, manufacturer, remarks and rack space are entry rows, with "num0-1000" for rack
            // space and "str3-100" for the rest. Keys look like "rackSpacenodes1", and the save
            // copies those data keys into r.
            if (data.has("nodes")) {
                sv(R.id.nodes, true, null);
                LinearLayout nodes = (LinearLayout) gi(R.id.nodes);
                ctt(nodes, G.randomStr(10), "Nodes", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout nodesCon = getCon(R.id.nodes);
                nodesCon.setVisibility(View.GONE);
                for (int i = 0; i < data.getJSONArray("nodes").length(); i++) {
                    LinearLayout scon = getScon(nodesCon);
                    String[] keys = {"make", "name", "type", "height", "length", "remarks", "fullRack", "rackSpace", "manufacturer"};
                    String[] names = {"Make", "Name", "Type", "Height", "Length", "Remarks", "Full Rack", "Rack Space", "Manufacturer"};
                    ctt(scon, "xx", (i + 1) + "", "-", true, null, null, R.drawable.dggear1, null);
                    for (int x = 0; x < keys.length; x++) {
                        if (data.getJSONArray("nodes").getJSONObject(i).has(keys[x])) {
                            if ((keys[x].equals("make") || keys[x].equals("manufacturer") || keys[x].equals("name") || keys[x].equals("remarks") || keys[x].equals("rackSpace") || keys[x].equals("type")) && bink.equals("Integration")) {
                                if (keys[x].equals("type")) {
                                    ctt(scon, keys[x] + "nodes" + i, names[x], data.getJSONArray("nodes").getJSONObject(i).getString(keys[x]), true, new JSONArray("[\"Indoor\",\"Outdoor\",\"ID-wall Mount\",\"ID-Cable tray\",\"ID-transmission rack\",\"ID-on top of existing equipment\",\"OD-Transmission Rack\"]"), null, R.drawable.dygear2, null);
                                } else {
                                    if (keys[x].equals("name")) {
                                        ctt(scon, keys[x] + "nodes" + i, names[x], data.getJSONArray("nodes").getJSONObject(i).getString(keys[x]), true, new JSONArray("[\"SIVAGANGAI\",\"DWDM\",\"DFCA\",\"METRO TX HUB\",\"40G NODE\",\"WIMAX 16 D\",\"WIMAX 16 E\",\"TRANSMISSION RACK\",\"MUX\",\"AMM 6P\",\"FIU\",\"X RAP\",\"ROUTER\",\"TRAFIC NODE 20P\",\"FLEXI PACKET\",\"NEC\",\"FMS\",\"CEN\",\"INFOKOOL\",\"PARSWA\",\"DELTA_6601\",\"DELTA_6101I\",\"APM 30H\",\"TMC 11H\",\"IF OTHER SPECIFY\",\"AGG1\",\"AGG2\",\"MCBSC\"]"), null, R.drawable.dygear2, null);
                                    } else {
                                        cte(scon, keys[x] + "nodes" + i, names[x], "Tap to edit", true, keys[x].equals("rackSpace") ? "num0-1000" : "str3-100", R.drawable.dygear2);
                                    }
                                }
                            } else {
                                ctt(scon, "xx", names[x], data.getJSONArray("nodes").getJSONObject(i).getString(keys[x]), true, null, null, R.drawable.dygear2, null);
                            }
                        }
                    }
                }
            }
            // In Integration, RRU rows use keys like "rruModelrru0" and take their choices from
            // opts under the field name, with height as an entry row limited by "num0-100". Other
            // stages show the values read-only under "xx".
            if (data.has("rru")) {
                sv(R.id.rru, true, null);
                LinearLayout rru = (LinearLayout) gi(R.id.rru);
                ctt(rru, G.randomStr(10), "RRU", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout rruCon = getCon(R.id.rru);
                rruCon.setVisibility(View.GONE);
                for (int i = 0; i < data.getJSONArray("rru").length(); i++) {
                    LinearLayout scon = getScon(rruCon);
                    String[] keys = {"rruModel", "rruHeight", "technology", "rruLocation"};
                    String[] names = {"Model", "Height", "Technology", "Location"};
                    ctt(scon, "xx", "RRU " + (i + 1), "-", true, null, null, R.drawable.dggear1, null);
                    for (int x = 0; x < keys.length; x++) {
                        if (data.getJSONArray("rru").getJSONObject(i).has(keys[x])) {
                            if (keys[x].equals("rruHeight") && bink.equals("Integration")) {
                                cte(scon, keys[x] + "rru" + i, names[x], "Tap to edit", true, "num0-100", R.drawable.dygear2);
                            } else {
                                // Choices come from opts only when bink is Integration. opts has
                                // no "rruHeight" entry, but in Integration that field always goes
                                // to the cte branch above.
                                ctt(scon, bink.equals("Integration") ? keys[x] + "rru" + i : "xx", names[x], data.getJSONArray("rru").getJSONObject(i).getString(keys[x]), true, bink.equals("Integration") ? opts.get(keys[x]) : null, null, R.drawable.dygear2, keys[x].equals("technology") ? 4 : null);
                            }
                        }
                    }
                }
            }
            // ToCo details are left out for the two role codes tested here. For every other role
            // they are shown only when the task has "tocoName".
            if (!G.user.app16Role.equals("r280") && !G.user.app16Role.equals("r278") && data.has("tocoName")) {
                sv(R.id.tocodetails, true, null);
                LinearLayout toco = (LinearLayout) gi(R.id.tocodetails);
                ctt(toco, G.randomStr(10), "ToCo Details", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout tococon = getCon(R.id.tocodetails);
                tococon.setVisibility(View.GONE);
                ctt(tococon, "tocoName", "ToCo Name", " - ", false, null, null, R.drawable.dbproduct, null);
                ctt(tococon, "tocoSpocName", "ToCo SPOC", " - ", false, null, null, R.drawable.dguser, null);
                addCallBtn(ctt(tococon, "tocoContactNumber", "Contact", " - ", false, null, null, R.drawable.dgphone, null), "tocoContactNumber");
                ctt(tococon, "tocoSiteID", "ToCo Site ID", " - ", false, null, null, R.drawable.dblines, null);
                ctt(tococon, "tocoRemarks", "ToCo remarks", " - ", false, null, null, R.drawable.dbremarks, null);
            }
            String[] binkeys;
            // For the same two role codes, the single engineer block comes from "binBeforeToCo",
            // which must exist or init stops. Its mobile number is copied into data as
            // "bbtContact" so that the call row can read it.
            if (G.user.app16Role.equals("r280") || G.user.app16Role.equals("r278")) {
                JSONObject user = data.getJSONObject("binBeforeToCo");
                sv(R.id.engdetails, true, null);
                LinearLayout eng = (LinearLayout) gi(R.id.engdetails);
                // The header text strips "pending" and "with" and then trims, so "Pending With
                // Survey" gives "Survey Engineer".
                ctt(eng, G.randomStr(10), user.getString("bin").replaceAll("(?i)(pending|with)", "").trim() + " Engineer", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout engcon = getCon(R.id.engdetails);
                engcon.setVisibility(View.GONE);
                ctt(engcon, "xx", "Name", user.getString("name"), true, null, null, R.drawable.dguser, null);
                data.put("bbtContact", user.getString("mobile"));
                addCallBtn(ctt(engcon, "bbtContact", "Contact", " - ", false, null, null, R.drawable.dgphone, null), "bbtContact");
            } else {
                // One block per stage that has a "<stage>User" object, in this fixed order. flag
                // makes the section call happen only for the first match.
                binkeys = new String[]{"Survey", "Installation", "Integration", "SCFT", "ClusterOptimisation"};
                boolean flag = false;
                for (int x = 0; x < binkeys.length; x++) {
                    if (data.has(binkeys[x] + "User")) {
                        if (!flag) {
                            sv(R.id.engdetails, true, null);
                            flag = true;
                        }
                        // Each user gets a fresh getCon container, with the header created in it
                        // first and the box second. That is the child order hideUnhideListener
                        // expects.
                        LinearLayout enddet = getCon(R.id.engdetails);
                        JSONObject user = data.getJSONObject(binkeys[x] + "User");
                        ctt(enddet, G.randomStr(10), user.getString("bin").replaceAll("(?i)(pending|with)", "").trim() + " Engineer", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                        LinearLayout con = getScon(enddet);
                        con.setVisibility(View.GONE);
                        ctt(con, "xx", "Name", user.getString("name"), true, null, null, R.drawable.dguser, null);
                        // The number is copied into data under, for example, "SurveyContact",
                        // which is the key the call button is given.
                        data.put(binkeys[x] + "Contact", user.getString("mobile"));
                        addCallBtn(ctt(con, binkeys[x] + "Contact", "Contact", " - ", false, null, null, R.drawable.dgphone, null), binkeys[x] + "Contact");
                    }
                }
            }
            if (data.has("attach")) {
                sv(R.id.attach, true, null);
                LinearLayout attach = (LinearLayout) gi(R.id.attach);
                ctt(attach, G.randomStr(10), "Attachments", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout con = getCon(R.id.attach);
                con.setVisibility(View.GONE);
                for (int i = 0; i < data.getJSONArray("attach").length(); i++) {
                    // The row key "xx$" + i carries the attachment index. The click listener
                    // splits it at "$", so "xx$2" opens the "attachmentURL" of item 2 with an
                    // ACTION_VIEW intent.
                    ctt(con, "xx$" + i, data.getJSONArray("attach").getJSONObject(i).getString("attachmentType"), "Tap to open", true, null, null, R.drawable.dbcompose, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                RelativeLayout row = (RelativeLayout) v;
                                // the attachment index is the part after '$' in the row's key
                                int id = Integer.parseInt(d0.idMapReverse.get(row.getChildAt(0).getId()).split("\\$")[1]);
                                String url = data.getJSONArray("attach").getJSONObject(id).getString("attachmentURL");
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // The antenna section and the sensor panel exist only for the four field stages. The
            // section id is passed to sv with true only when the task is already on site, and
            // saveApp16 does the same after an Onsite save.
            if (bink.equals("Survey") || bink.equals("Installation") || bink.equals("Integration") || bink.equals("SCFT")) {
                if (onsite) {
                    sv(R.id.gsma, true, null);
                }
                LinearLayout antenna = (LinearLayout) gi(R.id.gsma);
                ctt(antenna, G.randomStr(10), data.getBoolean("isMW") ? "MW Antenna" : "GSM Antenna", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout gsm = getCon(R.id.gsma);
                // sensorManager is created here, so the measure rows and the panel buttons wired
                // below work only in these stages.
                sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
                ((TextView) gi(R.id.badaccvid)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=-Uq7AmSAjt8&t=39")));
                        } catch (Exception ignored) {
                        }

                    }
                });
                ((Button) gi(R.id.sensorcancelbtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        // Cancel hides the keyboard and calls stopSensorCon, which unregisters the
                        // sensors and passes the two containers to sv.
                        stopSensorCon();
                    }
                });
                ((Button) gi(R.id.sensorsavebtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        try {
                            // For a sensorKey of "antennaAzimuth$0$1", key is "antennaAzimuth" and
                            // id is the remaining "$0$1". id is then appended to field names, so
                            // the matching azimuth and tilt rows of that same antenna are updated.
                            String key = sensorKey.split("\\$")[0];
                            String id = sensorKey.replaceAll(sensorKey.split("\\$")[0], "");
                            Log.d(id, id);
                            // The azimuth is written only if that antenna has an azimuth row. It
                            // is shown with a bold label and stored in data as a rounded whole
                            // number.
                            if (d0.idMap.containsKey("antennaAzimuth" + id)) {
                                ((TextView) gi(d0.idMap.get("antennaAzimuth" + id))).setText(Html.fromHtml("<b>Azimuth: </b>" + Math.round(azimuth)));
                                data.put("antennaAzimuth" + id, Math.round(azimuth));
                            }
                            if (d0.idMap.containsKey(data.getBoolean("isMW") ? "mwAntennaMechanicalTilt" : "antennaMechanicalTilt" + id)) {
                                ((TextView) gi(d0.idMap.get(data.getBoolean("isMW") ? "mwAntennaMechanicalTilt" : "antennaMechanicalTilt" + id))).setText(Html.fromHtml("<b>Mechanical Tilt: </b>" + Math.round(pitch)));
                                data.put(!data.getBoolean("isMW")?"antennaMechanicalTilt" + id: "mwAntennaMechanicalTilt", Math.round(pitch));
                            }
                            // After a measurement is saved, the sensors are released and the panel
                            // is closed, as with cancel.
                            stopSensorCon();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // GSM antennas are read from "rf", which must exist for non-MW tasks. Entries
                // without "gsmAntenna" are skipped, and each antenna gets its own box under a site
                // heading.
                if (!data.getBoolean("isMW")) {
                    gsm.setVisibility(View.GONE);
                    for (int i = 0; i < data.getJSONArray("rf").length(); i++) {
                        JSONObject u = data.getJSONArray("rf").getJSONObject(i);
                        if (!u.has("gsmAntenna")) continue;
                        JSONArray gsmAntenna = u.getJSONArray("gsmAntenna");
                        ctt(gsm, "xx", "Site ID: " + u.getString("airtelSiteID"), " ", true, null, null, R.drawable.dbbookmark, null);
                        for (int j = 0; j < gsmAntenna.length(); j++) {
                            LinearLayout scon = getScon(gsm);
                            JSONObject g = gsmAntenna.getJSONObject(j);
                            String[] gmk = {"antennaMechanicalTilt", "antennaElectricTilt", "antennaHeight", "antennaAzimuth", "heightAvailable", "mountAvailable", "azimuthAvailable", "antennaType", "antennaMake", "antennaModel", "antennaPorts", "bandFrequency", "gain", "antennaAGL"};
                            String[] gmname = {"Mechanical Tilt", "Electrical Tilt", "Height (m)", "Azimuth (deg)", "Is GSM Antenna Height Available", "Is GSM Antenna Mount Available", "Is GSM Antenna Azimuth Available", "Type", "Make", "Model", "Ports", "Band Frequency", "Antenna Gain", "Antenna AGL"};
                            ctt(scon, "xx", "GSM Antenna", (j + 1) + "", true, null, null, R.drawable.dbbolt, null);
                            // Survey and Integration start at k = 2, skipping both tilts. SCFT
                            // starts at 0 and stops after k = 1, so it edits only the mechanical
                            // and electrical tilt. Installation gets all 14 fields.
                            for (int k = bink.equals("Survey") || bink.equals("Integration") ? 2 : 0; k < gmk.length; k++) {

                                // Existing values are cached in data under "field$i$j", such as
                                // "antennaHeight$0$1" for the second antenna of the first site.
                                // Band frequency is the one field that is not cached.
                                if (g.has(gmk[k]) && !gmk[k].equals("bandFrequency"))
                                    data.put(gmk[k] + "$" + i + "$" + j, g.getString(gmk[k]));
                                // A measure row replaces the normal row only when both sensors
                                // exist. Survey and Integration skip the tilts, so only their
                                // azimuth can be measured, while Installation can measure both
                                // azimuth and mechanical tilt.
                                if ((gmk[k].equals("antennaAzimuth") || gmk[k].equals("antennaMechanicalTilt")) && (bink.equals("Installation") || bink.equals("Integration") || bink.equals("Survey"))
                                        && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                                        && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
                                ) {
                                    ctt(scon, gmk[k] + "$" + i + "$" + j, gmname[k], "Tap to measure", true, null, null, R.drawable.dygear2, 0).setOnClickListener(onTiltAzimuthListener);
                                } else if (ArrayUtils.contains(new String[]{"antennaType", "antennaMake", "antennaModel", "antennaPorts", "bandFrequency"}, gmk[k])) {
                                    // Type, make, model, ports and band show the known value or
                                    // "Tap to select". opts choices are attached only in
                                    // Integration.
                                    ctt(scon, gmk[k] + "$" + i + "$" + j, gmname[k], g.has(gmk[k]) ? g.getString(gmk[k]) : "Tap to select", true, bink.equals("Integration") ? opts.get(gmk[k]) : null, null, R.drawable.dyquestion, bink.equals("Integration") && gmk[k].equals("bandFrequency") ? 10 : 1);
                                } else if (ArrayUtils.contains(new String[]{"heightAvailable", "mountAvailable", "azimuthAvailable"}, gmk[k])) {
                                    // The three availability questions always offer Yes and No.
                                    ctt(scon, gmk[k] + "$" + i + "$" + j, gmname[k], "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                                } else {
                                    // The remaining fields are entry rows whose spec depends on
                                    // the field: "num3-30" for gain, "numd3-0-100" for height,
                                    // "num0-10" for either tilt and "num0-1000" for the rest.
                                    cte(scon, gmk[k] + "$" + i + "$" + j, gmname[k], "Tap to edit", true, gmk[k].equals("gain")?"num3-30":gmk[k].equals("antennaHeight")? "numd3-0-100":gmk[k].equals("antennaMechanicalTilt")||gmk[k].equals("antennaElectricTilt")?"num0-10":"num0-1000", R.drawable.dygear2);
                                }
                                if (k == 1 && bink.equals("SCFT")) break;
                            }
                        }
                    }
                } else {
                    gsm.setVisibility(View.GONE);
                    // MW antennas come from "mw" with the same skip rule. The site heading appears
                    // only when the entry carries a site ID.
                    for (int i = 0; i < data.getJSONArray("mw").length(); i++) {
                        JSONObject u = data.getJSONArray("mw").getJSONObject(i);
                        if (!u.has("mwAntenna")) continue;
                        JSONArray mwAntenna = u.getJSONArray("mwAntenna");
                        if (u.has("airtelSiteID"))
                            ctt(gsm, "xx", "Site ID: " + u.getString("airtelSiteID"), " ", true, null, null, R.drawable.dbbookmark, null);
                        for (int j = 0; j < mwAntenna.length(); j++) {
                            LinearLayout scon = getScon(gsm);
                            JSONObject g = mwAntenna.getJSONObject(j);
                            String[] mwk = {"antennaAzimuth", "antennaDiameter", "antennaHeight", "band", "antennaType", "frequency", "antennaModel", "linkId", "highLow"};
                            String[] mwname = {"Azimuth (deg)", "Diameter (m)", "Height (m)", "Band", "Type", "Frequency", "Model", "Link Id", "High Low"};
                            ctt(scon, "xx", "MW Antenna", (i + 1) + "", true, null, null, R.drawable.dbbolt, null);
                            // Survey starts at k = 1, leaving azimuth out, and SCFT stops after k
                            // = 1, keeping azimuth and diameter. Only Installation gets a measure
                            // row, and only for azimuth.
                            for (int k = bink.equals("Survey") ? 1 : 0; k < mwk.length; k++) {
                                if (g.has(mwk[k]))
                                    data.put(mwk[k] + "$" + i + "$" + j, g.getString(mwk[k]));
                                if (mwk[k].equals("antennaAzimuth") && bink.equals("Installation") && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
                                    ctt(scon, mwk[k] + "$" + i + "$" + j, mwname[k], "Tap to measure", true, null, null, R.drawable.dygear2, 0).setOnClickListener(onTiltAzimuthListener);
                                else if (ArrayUtils.contains(new String[]{"frequency", "antennaModel", "highLow", "antennaType"}, mwk[k]))
                                    ctt(scon, mwk[k] + "$" + i + "$" + j, mwname[k], g.has(mwk[k]) ? g.getString(mwk[k]) : "Tap to select", true, bink.equals("Integration") ? opts.get(mwk[k]): null, null, R.drawable.dyquestion, 1);
                                    else if (ArrayUtils.contains(new String[]{"band", "linkId"}, mwk[k])) {
                                    // Band and link ID show their value or "Tap to select" with no
                                    // choices. Frequency, model, high-low and type get opts
                                    // choices in Integration only.
                                    ctt(scon, mwk[k] + "$" + i + "$" + j, mwname[k], g.has(mwk[k]) ? g.getString(mwk[k]) : "Tap to select", true, null, null, R.drawable.dyquestion, 1);
                                }else{
                                    // Diameter and height, and azimuth whenever it is not
                                    // measured, are entry rows limited by "num0-1000".
                                    cte(scon, mwk[k] + "$" + i + "$" + j, mwname[k], "Tap to edit", true, "num0-1000", R.drawable.dygear2);
                                }
                                if (k == 1 && bink.equals("SCFT"))
                                    break;
                            }
                        }
                    }
                }
            }
            // ToCo tasks with "tocoIssue" get the issue list from showToCo, a remarks row and two
            // access-date rows. Both dates must be picked before a ToCo save goes through.
            if (bink.equals("ToCo") && data.has("tocoIssue")) {
                showToCo();
                if (onsite) sv(R.id.tocoinput, true, null);
                LinearLayout parent = (LinearLayout) gi(R.id.tocoinput);
                cte(parent, "remarks", "Remarks", "Tap to enter", true, "str3-5000", R.drawable.dyremarks);
                ctt(parent, "fromDate", "Site Access From", "Select date", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each date row stores its own check in G.selDateCB before opening the
                        // picker. The check reads the picked day from d0.calendar.
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, so any time since
                                // this moment yesterday is accepted. Anything earlier shows the
                                // first invalid-date dialog and stores nothing.
                                if (d0.calendar.getTime().getTime() < new Date().getTime() - 24 * 60 * 60 * 1000) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt1, R.string.close, null);
                                    return null;
                                }
                                // 60 days is 5,184,000,000 ms, which is beyond the int range and
                                // explains the long literal. Days further ahead than that are
                                // refused.
                                if (d0.calendar.getTime().getTime() > new Date().getTime() + 60L * 24 * 3600 * 1000) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt2, R.string.close, null);
                                    return null;
                                }
                                // Only the day is kept, in "dd MMM yyyy" form, so the time of day
                                // from the picker is dropped.
                                String dt = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(d0.calendar.getTime());
                                if (data.has("toDate")) {
                                    // The picked from-day is taken at 11:59:59 PM and the stored
                                    // to-day at 00:00:00 AM, so the from-day must fall strictly
                                    // before the to-day. Picking the same day as the to-day
                                    // compares 23:59:59 with 00:00:00 and is refused.
                                    Date d1 = df.parse(dt + " 11:59:59 PM");
                                    Date d2 = df.parse(data.getString("toDate") + " 00:00:00 AM");
                                    if (d1.getTime() > d2.getTime()) {
                                        ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.a16invaliddt4, R.string.close, null);
                                        return null;
                                    }
                                }
                                // Stored in data, where the ToCo save copies it into r. The label
                                // update goes through handler.
                                data.put("fromDate", dt);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ((TextView) gi(d0.idMap.get("fromDate"))).setText(Html.fromHtml("<b>Site Access From: </b>" + data.getString("fromDate")));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                                return null;
                            }
                        };
                        // Set before the picker opens; the callback stored just above handles the
                        // picked date.
                        d0.tempDisableTimePicker = true;
                        showDatePicker();
                    }
                });
                ctt(parent, "toDate", "Site Access To", "Select date", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Same limits as the from-date: no earlier than one day back and
                                // no later than 60 days ahead.
                                if (d0.calendar.getTime().getTime() < new Date().getTime() - 24 * 60 * 60 * 1000) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt1, R.string.close, null);
                                    return null;
                                }
                                if (d0.calendar.getTime().getTime() > new Date().getTime() + 60L * 24 * 3600 * 1000) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a16invaliddt2, R.string.close, null);
                                    return null;
                                }
                                String dt = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(d0.calendar.getTime());
                                if (data.has("fromDate")) {
                                    Date d1 = df.parse(dt + " 11:59:59 PM");
                                    Date d2 = df.parse(data.getString("fromDate") + " 00:00:00 AM");
                                    // Here the stored from-day starts at 00:00:00 AM and the
                                    // picked to-day ends at 11:59:59 PM. A to-day on or after the
                                    // from-day is therefore accepted, and only an earlier one is
                                    // refused.
                                    if (d2.getTime() > d1.getTime()) {
                                        ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.a16invaliddt4, R.string.close, null);
                                        return null;
                                    }
                                }
                                data.put("toDate", dt);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ((TextView) gi(d0.idMap.get("toDate"))).setText(Html.fromHtml("<b>Site Access To: </b>" + data.getString("toDate")));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                                return null;
                            }
                        };
                        d0.tempDisableTimePicker = true;
                        d0.showDatePicker();
                    }
                });
            }
            if (bink.equals("Swap")) {

            }
            // Survey form of Yes/No questions, most paired with a "Reason" entry row whose key is
            // the question key plus "r". Each reason row's parent is passed to sv with false once
            // created. The question's callback passes true for it when index 1, the second choice,
            // is picked.
            if (bink.equals("Survey")) {
                LinearLayout survey = (LinearLayout) gi(R.id.survey);
                if (onsite) sv(R.id.survey, true, survey);
                ctt(survey, "xx", "Site Survey", " ", true, null, null, R.drawable.dghome, null);
                LinearLayout p1 = getScon(survey);
                // The callback reads the picked index from d0.cind. 0 stores "Easy"; any other
                // index stores "Difficult" and shows an advisory dialog.
                ctt(p1, "siteApproach", "Approach/Access to site for material transportation", "Tap to select", true, new JSONArray("[\"Easy\",\"Difficult\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            data.put("siteApproach", d0.cind == 0 ? "Easy" : "Difficult");
                            if (d0.cind != 0)
                                ((Main) getActivity()).showDialog(R.string.remarks, "If the approach is difficult, please call and ask for chain-pulley", R.string.close, null);
                        } catch (Exception ignored) {
                        }
                        return null;
                    }
                }, R.drawable.dyquestion, 1);
                ctt(p1, "tma-mha", "TMA/MHA", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(p1, "diplexer", "Diplexer", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(p1, "tt", "Tower Type", "Tap to select", true, new JSONArray("[\"GBT\",\"RTT\",\"RTP\",\"Wall Mounted\",\"GBP\",\"COW\",\"NOW\",\"GBT+Revamp\",\"RTT+Revamp\",\"IBS\"]"), null, R.drawable.dyquestion, 1);
                ctt(p1, "mountsAccess", data.getBoolean("isMW") ? "Access to MW Pole mounts" : "Access to GSM Pole mounts", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("mountAccess", G.onDialogListCBData);
                        sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("mountsAccessr")).getParent());
                        return null;
                    }
                }, R.drawable.dyquestion, 1);
                // The reason row must exist before the callback can run, because the callback
                // looks it up in d0.idMap. That is why each cte call directly follows its
                // question.
                cte(p1, "mountsAccessr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                sv(0, false, (RelativeLayout) gi(d0.idMap.get("mountsAccessr")).getParent());

                LinearLayout p2 = getScon(survey);
                ctt(p2, "roxtec", "Roxtec Required", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("roxtec", G.onDialogListCBData);
                        sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("roxtecr")).getParent());
                        return null;
                    }
                }, R.drawable.dyquestion, 1);
                cte(p2, "roxtecr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                sv(0, false, (RelativeLayout) gi(d0.idMap.get("roxtecr")).getParent());

                LinearLayout p3 = getScon(survey);
                // GSM surveys ask about BTS/BBU space according to "sty". "Indoor" asks about
                // indoor space, while any other value, or a missing "sty", asks about outdoor
                // space.
                if (!data.getBoolean("isMW")) {
                    if (data.has("sty")) {
                        if (data.getString("sty").equals("Indoor")) {
                            ctt(p3, "spaceForIndoorBTSBBU", "Space for Indoor BTS/BBU", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    data.put("spaceForIndoorBTSBBU", G.onDialogListCBData);
                                    sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("spaceForIndoorBTSBBUr")).getParent());
                                    return null;
                                }
                            }, R.drawable.dybox, 1);
                            cte(p3, "spaceForIndoorBTSBBUr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("spaceForIndoorBTSBBUr")).getParent());
                        } else {
                            ctt(p3, "spaceForOutdoorBTSBBU", "Space for Outdoor BTS/BBU on existing platform", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    data.put("spaceForOutdoorBTSBBU", G.onDialogListCBData);
                                    sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("spaceForOutdoorBTSBBUr")).getParent());
                                    return null;
                                }
                            }, R.drawable.dybox, 1);
                            cte(p3, "spaceForOutdoorBTSBBUr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("spaceForOutdoorBTSBBUr")).getParent());
                        }
                    } else {
                        ctt(p3, "spaceForOutdoorBTSBBU", "Space for Outdoor BTS/BBU on existing platform", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("spaceForOutdoorBTSBBU", G.onDialogListCBData);
                                sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("spaceForOutdoorBTSBBUr")).getParent());
                                return null;
                            }
                        }, R.drawable.dybox, 1);
                        cte(p3, "spaceForOutdoorBTSBBUr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("spaceForOutdoorBTSBBUr")).getParent());
                    }
                    ctt(p3, "spaceInRoxtec", "Space in existing Roxtec for new feeders", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("spaceInRoxtec", G.onDialogListCBData);
                            sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("spaceInRoxtecr")).getParent());
                            return null;
                        }
                    }, R.drawable.dybox, 1);
                    cte(p3, "spaceInRoxtecr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("spaceInRoxtecr")).getParent());

                    LinearLayout p4 = getScon(survey);
                    ctt(p4, "bbuSpaceNeeded", "BBU space needed", " - ", false, null, null, R.drawable.dbinfo, 0);
                    // Here the first choice, index 0, passes true for the IDU transmission row,
                    // and index 1 passes true for the reason row. The IDU row is passed false
                    // right after it is created further down.
                    ctt(p4, "extraBBSpaceNeeded", "Is extra BBU space required", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("extraBBSpaceNeededr", G.onDialogListCBData);
                            sv(0, G.onDialogListCBIndex == 0, (RelativeLayout) gi(d0.idMap.get("iduTransmissionRequired")).getParent());
                            sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("extraBBSpaceNeededr")).getParent());
                            return null;
                        }
                    }, R.drawable.dybox, 1);
                    cte(p4, "extraBBSpaceNeededr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("extraBBSpaceNeededr")).getParent());


                    LinearLayout p5 = getScon(survey);
                    ctt(p5, "iduTransmissionRequired", "IDU transmission rack space required", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("iduTransmissionRequired", G.onDialogListCBData);
                            sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("iduTransmissionRequiredr")).getParent());
                            return null;
                        }
                    }, R.drawable.dybox, 1);
                    cte(p5, "iduTransmissionRequiredr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("iduTransmissionRequiredr")).getParent());
                    // The IDU question row itself is passed false here, as its reason row is just
                    // above.
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("iduTransmissionRequired")).getParent());

                    ctt(p5, "transmissionRackSpace", "Is space available in already existing Delta/parswa rack", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("transmissionRackSpace", G.onDialogListCBData);
                            sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("transmissionRackSpacer")).getParent());
                            return null;
                        }
                    }, R.drawable.dybox, 1);
                    cte(p5, "transmissionRackSpacer", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("transmissionRackSpacer")).getParent());

                    ctt(getScon(survey), "noRRU", "Number of RRU", " - ", false, null, null, R.drawable.dbinfo, 0);

                    LinearLayout p6 = getScon(survey);
                    ctt(p6, "portAvailability", "Availability of Port on existing RF Antenna/Diplexer/Triplexer/In band Combiner", "Tap to select", true, new JSONArray("[\"Yes\",\"No\",\"Partial\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("portAvailability", G.onDialogListCBData);
                            sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("portAvailabilityr")).getParent());
                            return null;
                        }
                    }, R.drawable.dytype, 1);
                    cte(p6, "portAvailabilityr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("portAvailabilityr")).getParent());
                } else {
                    // MW surveys show an IDU rack row whose optional argument is whether data
                    // already holds "regtrs", plus an IDU port question.
                    ctt(p3, "regtrs", "IDU transmission rack space required", "", data.has("regtrs"), null, null, R.drawable.dybox, 1);
                    ctt(p3, "iduPortAvailability", "IDU Port Availability", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybox, 1);
                }
                ctt(getScon(survey), "noOfMounts", "Number of mounts", " - ", false, null, null, R.drawable.dbinfo, null);

                if (!data.getBoolean("isMW")) {
                    LinearLayout p7 = getScon(survey);
                    ctt(p7, "cableTray", "Cable tray upto BTS/BBU", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("cableTray", G.onDialogListCBData);
                            sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("cableTrayr")).getParent());
                            return null;
                        }
                    }, R.drawable.dybox, 1);
                    cte(p7, "cableTrayr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("cableTrayr")).getParent());
                }
                LinearLayout p7 = getScon(survey);
                ctt(p7, "ecbPoints", "ECB (Earthing) points available", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("ecbPoints", G.onDialogListCBData);
                        sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("ecbPointsr")).getParent());
                        return null;
                    }
                }, R.drawable.dybolt, 1);
                cte(p7, "ecbPointsr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                sv(0, false, (RelativeLayout) gi(d0.idMap.get("ecbPointsr")).getParent());

                ctt(p7, "DCDB", "DCDB available with adequate MCBs", "Tap to select", true, new JSONArray("[\"Yes\",\"No\",\"Partial\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("DCDB", G.onDialogListCBData);
                        sv(0, G.onDialogListCBIndex == 1, (RelativeLayout) gi(d0.idMap.get("DCDBr")).getParent());
                        return null;
                    }
                }, R.drawable.dybolt, 1);
                cte(p7, "DCDBr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                sv(0, false, (RelativeLayout) gi(d0.idMap.get("DCDBr")).getParent());

                // Each MCB entry gets a box with a read-only rating row and an entry row for the
                // count. Existing values are cached in data as "mcbRating$i" and "noMcb$i", and
                // the save falls back to the cached rating when reading the rating row fails.
                if (data.has("mcb")) {
                    for (int i = 0; i < data.getJSONArray("mcb").length(); i++) {
                        JSONObject o = data.getJSONArray("mcb").getJSONObject(i);
                        LinearLayout scon = getScon(p7);
                        ctt(scon, "xx", "MCB Type", (i + 1) + "", true, null, null, R.drawable.dbbolt, null);
                        if (o.has("mcbRating"))
                            data.put("mcbRating$" + i, o.getString("mcbRating"));
                        ctt(scon, "mcbRating$" + i, "MCB Rating", "", true, null, null, R.drawable.dbbolt, null);
                        if (o.has("noMcb"))
                            data.put("noMcb$" + i, o.getString("noMcb"));
                        cte(scon, "noMcb$" + i, "No of MCB", "Tap to enter", true, "num0-1000", R.drawable.dybolt);
                    }
                }
                // The AC question exists only for indoor sites. Here index 0, the first choice,
                // passes true for its reason row.
                if (data.has("sty") && data.getString("sty").equals("Indoor")) {
                    ctt(p7, "acWorking", "Is AC Working", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("acWorking", G.onDialogListCBData);
                            sv(0, G.onDialogListCBIndex == 0, (RelativeLayout) gi(d0.idMap.get("acWorkingr")).getParent());
                            return null;
                        }
                    }, R.drawable.dylines, 1);
                    cte(p7, "acWorkingr", "Reason", "Tap to enter", true, "str3-200", R.drawable.dylines);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("acWorkingr")).getParent());
                }

                ctt(p7, "siteHygiene", "Site Hygiene", "Tap to select", true, new JSONArray("[\"Good\",\"Bad\"]"), null, R.drawable.dylines, 1);

                LinearLayout p8 = getScon(survey);
                // RFAI drives the rest of the survey. The first choice stores "Yes" and passes
                // true for the material request row and the BOQ block; the second choice stores
                // "No". At save, "No" makes every survey question optional and skips the BOQ
                // checks.
                ctt(p8, "rfaiOK", "RFAI OK", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            data.put("rfaiOK", d0.cind == 0 ? "Yes" : "No");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sv(0, d0.cind == 0, (RelativeLayout) gi(d0.idMap.get("materialRequest")).getParent());
                                    sv(R.id.cboq, d0.cind == 0, null);
                                }
                            });

                        } catch (Exception ignored) {
                        }
                        return null;
                    }
                }, R.drawable.dyquestion, null);
                // The material request row starts GONE, so the survey save skips it while it stays
                // GONE.
                ctt(p8, "materialRequest", "Material Request", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, null).setVisibility(View.GONE);
                LinearLayout cboq = (LinearLayout) gi(R.id.cboq);
                // MW surveys have five BOQ fields. GSM surveys have the category C list, with rack
                // type only for outdoor sites and puff seal only for indoor ones. The save looks
                // each key up in d0.idMap and skips any that were not created.
                if (data.getBoolean("isMW")) {
                    cte(cboq, "boqIFCable", "IF cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqIDUDCDB", "IDU to DCDB power cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqRRUDCDB", "RRU to DCDB power cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqCat6Cable", "CAT6 cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    ctt(cboq, "boqRack", "Rack type", "Tap to select", true, new JSONArray("[\"Delta\",\"Parswa\",\"TMC\"]"), null, R.drawable.dybill, 1);
                } else {
                    ctt(cboq, "xx", "Category C BOQ", " ", true, null, null, R.drawable.dghome, null);
                    cte(cboq, "boqCombiner", "Combiner", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqDiplexer", "Diplexer", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqTriplexer", "Triplexer", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqInBandCombiner", "In-Band Combiner", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    if (data.has("sty") && data.getString("sty").equals("Outdoor")) {
                        ctt(cboq, "boqRack", "Rack type", "Tap to select", true, new JSONArray("[\"Delta\",\"Parswa\"]"), null, R.drawable.dybill, 1);
                    }
                    cte(cboq, "boqFeeder", "Feeder (RRU to antenna) (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqJumper", "Jumper cable (RRU to antenna) (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqCPRI", "CPRI Cable (RRU to BBU) (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    ctt(cboq, "boqOFC", "OFC reqd instead of CPRI", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybill, 1);
                    cte(cboq, "boqRRU", "RRU earthing cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqBBU", "BBU earthing cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    if (data.has("sty") && data.getString("sty").equals("Indoor")) {
                        ctt(cboq, "boqPuffSeal", "Puff seal", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybill, 1);
                    }
                    cte(cboq, "boqCat6Cable", "CAT6 cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqSyncCable", "Sync cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                    cte(cboq, "boqAlarmCable", "Alarm cable (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                }
            } else if (bink.equals("Installation")) {
                // Installation form: optional amplifier height and diplexer purpose, a swap
                // question only when "srt" reads SWAP in any letter case, cable lengths per
                // antenna, then Yes/No checklists grouped in boxes.
                LinearLayout installation = (LinearLayout) gi(R.id.installation);
                if (onsite) sv(R.id.installation, true, installation);
                ctt(installation, "xx", "Installation", " ", true, null, null, R.drawable.dghome, null);
                LinearLayout in = getScon(installation);
                cte(in, "towerMountedAmplifierHeight", "Tower mounted amplifier height (m)", "Tap to enter", true, "str3-100", R.drawable.dybill);
                if (data.has("srt") && data.getString("srt").toUpperCase().equals("SWAP")) {
                    ctt(in, "gsmSwap", "GSM Swap done", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                }
                // Unlike the antenna section, every "rf" entry here must have "gsmAntenna" and a
                // site ID, or init stops. Each antenna gets feeder and jumper rows keyed like
                // "feederLengthAntenna$0$1", which the save gathers into "cableLengths".
                if (data.has("rf")) {
                    for (int i = 0; i < data.getJSONArray("rf").length(); i++) {
                        JSONObject br = data.getJSONArray("rf").getJSONObject(i);
                        ctt(in, "xx", "BTS " + (i + 1) + " (Site ID: " + br.getString("airtelSiteID") + ")", " ", true, null, null, R.drawable.dghome, null);
                        for (int j = 0; j < br.getJSONArray("gsmAntenna").length(); j++) {
                            LinearLayout scon = getScon(in);
                            ctt(scon, "xx", "Antenna " + (j + 1), " ", true, null, null, R.drawable.dghome, null);
                            LinearLayout s2 = getScon(scon);
                            cte(s2, "feederLengthAntenna$" + i + "$" + j, "Feeder Length RRU to Antenna (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                            cte(s2, "jumperLengthAntenna$" + i + "$" + j, "Jumper Length RRU to Antenna (m)", "Tap to enter", true, "num0-10000", R.drawable.dybill);
                        }
                    }
                }
                LinearLayout s2 = getScon(in);
                cte(s2, "diplexerPurpose", "Diplexer Purpose", "Tap to enter", true, "str3-100", R.drawable.dybolt);
                ctt(s2, "eNBCabinetShared", "eNB Cabinet Shared with Other Technology", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybookmark, 1);
                ctt(s2, "antennaShared", "Antenna Shared with 2G/3G", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybookmark, 1);
                ctt(s2, "earthingCableConnected", "Installed modules earthing cables and connected to GND bus bar", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybookmark, 1);
                ctt(s2, "powerCableConnected", "Installed and connected power cable as per specification", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybookmark, 1);
                ctt(s2, "enodebInstalled", "E Node B Installed as per agreed solution & site specific documents", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybookmark, 1);
                ctt(s2, "enodebPluginsInstalled", "All E Node B plugin units installed & properly secured in the cabinet", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybookmark, 1);
                cte(s2, "NodeBVoltage", "DC voltage measured on NodeB (in Vdc)", "Tap to enter", true, "num0-10000", R.drawable.dybookmark);
                ctt(s2, "enodebPowerCablesInstalled", "E Node B input power supply cables installed & terminated properly", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybookmark, 1);

                LinearLayout s3 = getScon(in);
                cte(s3, "numGroundingKits", "Number of grounding kits", "Tap to enter", true, "num0-10000", R.drawable.dybolt);
                ctt(s3, "groundingBusBarAvailable", "Grounding Bus Bar available (IGB/EGB) and connected to Earth pit", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                cte(s3, "earthingDetail", "Earthing Details", "Tap to enter", true, "num0-1000000", R.drawable.dybolt);
                ctt(s3, "earthingConnectivity", "Earthing connectivity available", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                ctt(s3, "powerCableTerminatedSytemModule", "Power cable terminated at DCDB/PP with same polarity for system module", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                ctt(s3, "ovpInstalled", "OVP Installed with System Module", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                ctt(s3, "powerCableTerminatedRFModule", "Power Cable terminated at DCDB/PP with same polarity for RF Module", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                ctt(s3, "ovpWithRF", "OVP Installed with RF Module", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                cte(s3, "measuredVoltageSystem", "DC voltage measured on System Module (in Vdc)", "Tap to enter", true, "num0-10000", R.drawable.dybolt);
                cte(s3, "measuredVoltageRF", "DC voltage measured on RF Module (in Vdc)", "Tap to enter", true, "num0-10000", R.drawable.dybolt);
                ctt(s3, "EMPInstalled", "EMP Installed", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);
                ctt(s3, "mhaInstalled", "MHA Installed", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybolt, 1);

                LinearLayout s4 = getScon(in);
                ctt(s4, "feederLabelMarked", "Feeder label marked", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                ctt(s4, "labelledAllCables", "Labelling of all cables ( RF, Power, Alarm & Grounding )", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                ctt(s4, "labelledSyncCables", "Labelling of Sync Cables", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                ctt(s4, "labelledDataCables", "Labelling of Data Cables", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);

                LinearLayout s5 = getScon(in);
                ctt(s5, "connectedAntennaFeeder", "Connected Antenna Jumper/Feeder", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dycompose, 1);
                ctt(s5, "RFCablesRouted", "RF cables routed and clamped properly", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dycompose, 1);
                ctt(s5, "feederConnectorsTightened", "All Feeder / Jumper connectors are tightened", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dycompose, 1);
                ctt(s5, "opticalCablesInstalled", "Ethernet/Optical cable installed & terminated properly", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dycompose, 1);
                ctt(s5, "allConnectorsTightened", "All Connectors tightened correctly(N-Type,DATA,Power,Alarm,Optical,Ethernet)", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dycompose, 1);

                LinearLayout s6 = getScon(in);
                ctt(s6, "siteCleaned", "Site cleaned", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dylines, 1);
                ctt(s6, "alarmBoxInstalled", "Alarm box installed according to site-specific documents.", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dylines, 1);
            } else if (bink.equals("Integration")) {
                // Integration form. The restart question appears only for tasks with "thg", and
                // the save asks for it under the same condition.
                LinearLayout integration = (LinearLayout) gi(R.id.integration);
                if (onsite) sv(R.id.integration, true, integration);
                ctt(integration, "xx", "Integrataion", " ", true, null, null, R.drawable.dghome, null);
                LinearLayout in = getScon(integration);
                cte(in, "ossSiteId", "OSS Site Id", "Tap to edit", true, "str3-100", R.drawable.dybolt);
                ctt(in, "alarmsChecked", "All Alarms Checked and Cleared", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                cte(in, "ahgt", "Antenna Height", "Tap to enter", true, "num0-10000", R.drawable.dybolt);

                if (data.has("thg")) {
                    ctt(in, "eNodeBRestarting", "E Node B Restarting from RNC End", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                }

                ctt(in, "swDownloaded", "SW downloaded successfully and Updated to Latest Version", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(in, "allUnitsWorking", "All the units Working State checked", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(in, "eNodeBCertificateFilled", "Integration Certificate of E Node B filled.", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(in, "siteFolderCompleted", "Site Folder Completed", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(in, "siteCleaned", "Site cleaned", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dylines, 1);
            } else if (bink.equals("SCFT")) {
                // SCFT has a single drive-test question. Its logs are added through the gallery
                // rather than the camera, as set up further down.
                LinearLayout scft = (LinearLayout) gi(R.id.scft);
                if (onsite) sv(R.id.scft, true, scft);
                ctt(scft, "xx", "SCFT", " ", true, null, null, R.drawable.dghome, null);
                ctt(scft, "driveTestPassed", "Drive Test Passed", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
            } else if (bink.equals("ClusterOptimisation")) {
                // Cluster optimisation asks two Yes/No inputs, "coInp1" and "coInp2", both checked
                // at save.
                LinearLayout cluster = (LinearLayout) gi(R.id.cluster);
                if (onsite) sv(R.id.cluster, true, cluster);
                ctt(cluster, "xx", "Cluster Optimisation", " ", true, null, null, R.drawable.dghome, null);
                LinearLayout in = getScon(cluster);
                ctt(in, "coInp1", "Input 1", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
                ctt(in, "coInp2", "Input 2", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);
            } else if (bink.equals("Swap")) {
                // Each "sf" item gets its detail rows and a "Removed" question keyed "inp" plus
                // its index. The Swap save needs an answer for each item and at least as many
                // photos as items.
                LinearLayout swap = (LinearLayout) gi(R.id.swap);
                if (onsite) sv(R.id.swap, true, swap);
                if (data.has("sf")) {
                    for (int i = 0; i < data.getJSONArray("sf").length(); i++) {
                        JSONObject sf = data.getJSONArray("sf").getJSONObject(i);
                        if (sf.has("ItemCode"))
                            ctt(swap, "xx", "Item Code", sf.getString("ItemCode"), true, null, null, R.drawable.dbbolt, null);
                        LinearLayout scon = getScon(swap);
                        if (sf.has("SRNNo"))
                            ctt(scon, "xx", "SRN No", sf.getString("SRNNo"), true, null, null, R.drawable.dbbookmark, null);
                        if (sf.has("SRNDate"))
                            ctt(scon, "xx", "SRN Date", sf.getString("SRNDate"), true, null, null, R.drawable.dbbookmark, null);
                        if (sf.has("Description"))
                            ctt(scon, "xx", "Description", sf.getString("Description"), true, null, null, R.drawable.dbbookmark, null);
                        if (sf.has("Quantity"))
                            ctt(scon, "xx", "Quantity", sf.getString("Quantity"), true, null, null, R.drawable.dbbookmark, null);
                        ctt(scon, "inp" + i, "Removed", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybill, null);
                    }
                }
            }

            // When already on site, the photo container, the remarks field and, for Installation
            // and Integration, the material area are passed to sv with true now. ToCo does not
            // pass rmcon, since it has its own remarks row. Before on site, the save button label
            // shows the next step instead.
            if (onsite) {
                sv(R.id.photocon, true, null);
                if (bink.equals("Installation") || bink.equals("Integration")) {
                    sv(R.id.addmaterialscon, true, null);
                }
                ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
                if (!bink.equals("ToCo"))
                    sv(R.id.rmcon, true, null);
                gi(R.id.btnaddmaterials).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passes the next unused 1-based index. The save handler reads the "mati"
                        // and "qtyi" rows still shown, from 1 up to materialKey.
                        addMaterialInput(++materialKey);
                    }
                });
            } else {
                // The label follows the flags: "On Site" once accepted and "Accept" before.
                // saveApp16 changes it to "On Site" and then "Save" as the task advances.
                if (accepted) {
                    ((Button) gi(R.id.btnsave1)).setText("On Site");
                } else {
                    ((Button) gi(R.id.btnsave1)).setText("Accept");

                }
            }

            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Details16.this.hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });
            // SCFT opens the gallery with "file" for drive test logs, and other stages open the
            // camera through Main. The matching callback set-up follows below.
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Details16.this.hideKeyboard();
                    if (bink.equals("SCFT")) {
                        openGallery("file");
                    } else {
                        ((Main) getActivity()).showCam();
                    }
                }
            });
            if (bink.equals("SCFT"))
                ((TextView) gi(R.id.phototitle1text)).setText("Upload Drive Test Logs");
            gi(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });
            // Initialises the gallery or camera callback to match the photo button above.
            if (bink.equals("SCFT")) {
                initGalleryCB();
            } else {
                initCameraCB();
            }
            // Swap tasks cannot be rejected from this screen.
            if (bink.equals("Swap"))
                sv(R.id.btnrevert, false, null);
            gi(R.id.btnrevert).setOnClickListener(onRejectClick);
            // Three steps keyed on the flags. Not accepted sends "Accept" with an accept
            // timestamp; accepted but not on site sends "Onsite" with an onsite timestamp; on site
            // validates the stage form first. Timestamps go into data under the same keys init
            // reads, and any failed check returns before the location request, so nothing is sent.
            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings({"MissingPermission"})
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    try {

                        if (!accepted) {
                            r.put("action", "Accept");
                            if (bink.equals("Swap"))
                                data.put(data.getString("org")+"swapAcceptDt", df.format(new Date()));
                            else
                                data.put("binAccept" + bink + "Dt", df.format(new Date()));
                        } else {
                            if (!onsite) {
                                r.put("action", "Onsite");
                                if (bink.equals("Swap"))
                                    data.put(data.getString("org")+"swapOnsiteDt", df.format(new Date()));
                                else
                                    data.put("binOnsite" + bink + "Dt", df.format(new Date()));
                            } else {
                                // Once any material row has been added, only the material rows are
                                // checked and the per-stage completion checks below are skipped
                                // entirely. Rows still shown are sent as "mati1" and "qtyi1" up
                                // to numMaterials.
                                if (numMaterials > 0) {
                                    r.put("numMaterials", numMaterials);
                                    r.put("action", "additionalMaterial");
                                    // Must choose the same container as addMaterialInput and its
                                    // cross listener: R.id.pinpcon when data has "id", R.id.c2
                                    // otherwise.
                                    LinearLayout materialCon = (LinearLayout) (data.has("id") ? gi(R.id.pinpcon) : gi(R.id.c2));
                                    int shown = 0;
                                    for (int i = 1; i <= materialKey; i++) {
                                        // Removed rows are no longer in the container, so their
                                        // indexes are skipped. Both the material and the quantity
                                        // must pass, or the save stops.
                                        if (materialCon.findViewWithTag("scon" + i) == null) continue;
                                        if (!getValue(d0.idMap.get("mati" + i), true, true))
                                            return;
                                        if (!getValue(d0.idMap.get("qtyi" + i), true, true))
                                            return;
                                        shown++;
                                        // Moves the values getValue wrote under the original index
                                        // to a compact index. With rows 1 and 3 left, row 3's
                                        // values end up as "mati2" and "qtyi2", matching
                                        // numMaterials of 2.
                                        Object material = r.remove("mati" + i), quantity = r.remove("qtyi" + i);
                                        r.put("mati" + shown, material);
                                        r.put("qtyi" + shown, quantity);
                                    }
                                } else {
                                    // "Complete" first reads the antenna fields for the four field
                                    // stages, then checks the stage-specific fields below. Only
                                    // rows present in d0.idMap are read.
                                    r.put("action", "Complete");
                                    if (bink.equals("Survey") || bink.equals("Installation") || bink.equals("SCFT") || bink.equals("Integration")) {
                                        if (!data.getBoolean("isMW")) {
                                            for (int x = 0; x < data.getJSONArray("rf").length(); x++) {
                                                JSONObject u = data.getJSONArray("rf").getJSONObject(x);
                                                if (!u.has("gsmAntenna")) continue;
                                                JSONArray gsmAntenna = u.getJSONArray("gsmAntenna");
                                                for (int j = 0; j < gsmAntenna.length(); j++) {
                                                    String[] cache = new String[]{"antennaHeight", "antennaAzimuth", "antennaMechanicalTilt", "antennaElectricTilt"};
                                                    String[] getk = new String[]{"antennaType", "antennaMake", "antennaModel", "antennaPorts", "bandFrequency", "antennaAGL", "gain", "antennaHeight", "antennaAzimuth", "antennaMechanicalTilt", "antennaElectricTilt"};
                                                    // Every GSM antenna field is read as optional. SCFT
                                                    // starts at y = 2, skipping type and make.
                                                    for (int y = bink.equals("SCFT") ? 2 : 0; y < getk.length; y++) {
                                                        if (d0.idMap.containsKey(getk[y] + "$" + x + "$" + j)) {
                                                            Log.d("getting", getk[y] + "$" + x + "$" + j);
                                                            if (!getValue(d0.idMap.get(getk[y] + "$" + x + "$" + j), false, false))
                                                                return;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            for (int x = 0; x < data.getJSONArray("mw").length(); x++) {
                                                JSONObject mw = data.getJSONArray("mw").getJSONObject(x);
                                                if (!mw.has("mwAntenna")) continue;
                                                JSONArray mwAntenna = mw.getJSONArray("mwAntenna");
                                                for (int j = 0; j < mwAntenna.length(); j++) {
                                                    String[] mbase = {"antennaAzimuth", "antennaDiameter", "antennaHeight", "band", "antennaType", "frequency", "antennaModel", "linkId", "highLow"};
                                                    // For MW antennas the cached value in data is copied
                                                    // into r first, and the getValue result is ignored,
                                                    // so MW antenna rows never block a save. Survey
                                                    // starts at y = 1 and SCFT stops after y = 1,
                                                    // mirroring how the rows were built.
                                                    for (int y = bink.equals("Survey") ? 1 : 0; y < mbase.length; y++) {
                                                        if (d0.idMap.containsKey(mbase[y] + "$" + x + "$" + j)) {
                                                            if (data.has(mbase[y] + "$" + x + "$" + j))
                                                                r.put(mbase[y] + "$" + x + "$" + j, data.getString(mbase[y] + "$" + x + "$" + j));
                                                            getValue(d0.idMap.get(mbase[y] + "$" + x + "$" + j), false, false);
                                                        }
                                                        if (bink.equals("SCFT") && y == 1) {
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (bink.equals("Survey")) {
                                        // keys and mandatories pair by index, 25 entries for GSM
                                        // and 21 for MW. Keys without a row in d0.idMap are
                                        // skipped below, as are rows that are GONE.
                                        String[] keys = new String[]{"siteApproach", "tma-mha", "diplexer", "tt", "mountsAccess", "spaceForIndoorBTSBBU", "spaceForOutdoorBTSBBU", "spaceInRoxtec", "portAvailability", "cableTray", "alarmToExistingBTSBBU", "noOfGSMPoleMounts", "ecbPoints", "groundingKit", "earthingBar", "earthingConnectivity", "powerAvailable", "DCDB", "emfSignboardWarning", "emfSignboardDanger", "emfSignboardCaution", "ironLadder", "acWorking", "siteHygiene", "materialRequest"};
                                        boolean[] mandatories = new boolean[]{true, true, true, true, false, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true};
                                        if (data.getBoolean("isMW")) {
                                            keys = new String[]{"siteApproach", "tma-mha", "mountsAccess", "transmissionRackSpace", "iduPortAvailability", "cableTray", "alarmToExistingBTSBBU", "noOfMWPoleMounts", "ecbPoints", "groundingKit", "earthingBar", "earthingConnectivity", "powerAvailable", "DCDB", "emfSignboardWarning", "emfSignboardDanger", "emfSignboardCaution", "ironLadder", "acWorking", "siteHygiene", "materialRequest"};
                                            mandatories = new boolean[]{true, true, false, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true};
                                        }
                                        // RFAI must be answered first, because its stored answer
                                        // decides below whether any question is mandatory.
                                        if (!getValue(d0.idMap.get("rfaiOK"), true, true)) return;

                                        boolean otherIssueHi = false;
                                        for (int y = 0; y < keys.length; y++) {
                                            // With RFAI answered "No", every question becomes
                                            // optional for this save.
                                            if (r.getString("rfaiOK").equals("No"))
                                                mandatories[y] = false;
                                            // Only rows whose parent is not GONE are checked, so
                                            // reason rows that are hidden at this point are not
                                            // checked.
                                            if (d0.idMap.containsKey(keys[y]) && ((RelativeLayout) gi(d0.idMap.get(keys[y])).getParent()).getVisibility() != View.GONE) {
                                                if (!getValue(d0.idMap.get(keys[y]), mandatories[y], mandatories[y]))
                                                    return;
                                                else if (r.has(keys[y]) && (r.getString(keys[y]).toLowerCase().equals("no") || r.getString(keys[y]).toLowerCase().equals("partial")))
                                                    otherIssueHi = true;
                                            }
                                        }
                                        if (data.has("mcb")) {
                                            for (int x = 0; x < data.getJSONArray("mcb").length(); x++) {
                                                String[] mk = new String[]{"noMcb", "mcbRating"};
                                                for (int y = 0; y < mk.length; y++) {
                                                    // A missing MCB count stops the save. A failed
                                                    // rating read instead falls back to the value cached
                                                    // in data when init built the row.
                                                    if (!getValue(d0.idMap.get(mk[y] + "$" + x), true, true)) {
                                                        if (mk[y].equals("mcbRating")) {
                                                            if (data.has(mk[y] + "$" + x))
                                                                r.put(mk[y] + "$" + x, data.getString(mk[y] + "$" + x));
                                                        } else
                                                            return;
                                                    }
                                                }
                                            }
                                        }
                                        // BOQ is checked only when RFAI is "Yes". For GSM,
                                        // combiner, diplexer, triplexer, in-band combiner and rack
                                        // pass false as the second argument and the rest pass
                                        // true. MW BOQ rows are read with false, false and their
                                        // result is ignored.
                                        if (r.has("rfaiOK") && r.getString("rfaiOK").equals("Yes")) {
                                            String[] boq;
                                            if (data.getBoolean("isMW")) {
                                                boq = new String[]{"boqIFCable", "boqIDUDCDB", "boqRRUDCDB", "boqCat6Cable", "boqRack"};
                                            } else {
                                                boq = new String[]{"boqCombiner", "boqDiplexer", "boqTriplexer", "boqInBandCombiner", "boqRack", "boqFeeder", "boqJumper", "boqCPRI", "boqOFC", "boqRRUDCDB", "boqBBUDCDB", "boqRRU", "boqBBU", "boqPuffSeal", "boqCat6Cable", "boqSyncCable", "boqAlarmCable"};
                                            }
                                            for (int y = 0; y < boq.length; y++) {
                                                if (d0.idMap.containsKey(boq[y])) {
                                                    if (!data.getBoolean("isMW") && !getValue(d0.idMap.get(boq[y]), !boq[y].equals("boqCombiner") && !boq[y].equals("boqInBandCombiner") && !boq[y].equals("boqDiplexer") && !boq[y].equals("boqTriplexer") && !boq[y].equals("boqRack"), true))
                                                        return;
                                                    if (data.getBoolean("isMW")) {
                                                        getValue(d0.idMap.get(boq[y]), false, false);
                                                    }
                                                }
                                            }
                                        }

                                        // Photos are required only when some answer was "no" or
                                        // "partial", so a survey answered all Yes can complete
                                        // without photos.
                                        if (d0.photos.size() < 1 && otherIssueHi) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, R.string.a16photosmsg, R.string.close, null);
                                            return;
                                        }
                                        // Remarks are read as optional and the result is ignored.
                                        getValue(R.id.rm, false, false);
                                    } else if (bink.equals("Installation")) {
                                        // y > 1 makes every field required except the first two,
                                        // amplifier height and diplexer purpose. Rows that are
                                        // hidden or were never created are skipped.
                                        String[] keys = new String[]{"towerMountedAmplifierHeight", "diplexerPurpose", "eNBCabinetShared", "antennaShared", "gsmSwap", "numSectors", "earthingCableConnected", "powerCableConnected", "enodebInstalled", "enodebPluginsInstalled", "NodeBVoltage", "enodebPowerCablesInstalled", "numGroundingKits", "groundingBusBarAvailable", "earthingDetail", "earthingConnectivity", "powerCableTerminatedSytemModule", "ovpInstalled", "powerCableTerminatedRFModule", "ovpWithRF", "measuredVoltageSystem", "measuredVoltageRF", "EMPInstalled", "mhaInstalled", "feederLabelMarked", "labelledAllCables", "labelledSyncCables", "labelledDataCables", "connectedAntennaFeeder", "RFCablesRouted", "feederConnectorsTightened", "opticalCablesInstalled", "allConnectorsTightened", "siteCleaned", "alarmBoxInstalled"};
                                        for (int y = 0; y < keys.length; y++) {
                                            if (d0.idMap.containsKey(keys[y]) && ((RelativeLayout) gi(d0.idMap.get(keys[y])).getParent()).getVisibility() != View.GONE) {
                                                if (!getValue(d0.idMap.get(keys[y]), y > 1, y > 1))
                                                    return;
                                            }
                                        }
                                        // Builds one array per "rf" entry, each holding one object
                                        // per antenna with both lengths and the antenna's index.
                                        // The split drops the "$x$y" suffix, so
                                        // "feederLengthAntenna$0$1" is stored as
                                        // "feederLengthAntenna" with "index" 1.
                                        if (data.has("rf")) {
                                            JSONArray rff = new JSONArray();
                                            for (int x = 0; x < data.getJSONArray("rf").length(); x++) {
                                                JSONObject b = data.getJSONArray("rf").getJSONObject(x);
                                                JSONArray b1 = new JSONArray();
                                                for (int y = 0; y < b.getJSONArray("gsmAntenna").length(); y++) {
                                                    JSONObject y1 = new JSONObject();
                                                    String[] mk = new String[]{"feederLengthAntenna$" + x + "$" + y, "jumperLengthAntenna$" + x + "$" + y};
                                                    for (int z = 0; z < mk.length; z++) {
                                                        if (!getValue(d0.idMap.get(mk[z]), true, true))
                                                            return;
                                                        y1.put(mk[z].split("\\$")[0], r.getString(mk[z]));
                                                        y1.put("index", y);
                                                    }
                                                    b1.put(y1);
                                                }
                                                rff.put(b1);
                                            }
                                            r.put("cableLengths", rff);
                                        }
                                        // Installation always needs at least one photo.
                                        if (d0.photos.size() < 1) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, R.string.a16photosmsg, R.string.close, null);
                                            return;
                                        }
                                        getValue(R.id.rm, false, false);
                                    } else if (bink.equals("Integration")) {

                                        // Integration selections sit in data under keys like
                                        // "makebts0" and "btsTypebts1". They are copied into r
                                        // only when present, so untouched rows add nothing.
                                        if (data.has("bts") && data.getJSONArray("bts").length() > 0) {

                                            for (int x = 0; x < data.getJSONArray("bts").length(); x++) {
                                                if (data.has("btsTypebts" + x))
                                                    r.put("btsTypebts" + x, data.getString("btsTypebts" + x));
                                                if (data.has("makebts" + x))
                                                    r.put("makebts" + x, data.getString("makebts" + x));
                                                if (data.has("btsVendorbts" + x))
                                                    r.put("btsVendorbts" + x, data.getString("btsVendorbts" + x));

                                                if (data.has("bbuLocationbts" + x))
                                                    r.put("bbuLocationbts" + x, data.getString("bbuLocationbts" + x));

                                                if (data.has("btsLocationbts" + x))
                                                    r.put("btsLocationbts" + x, data.getString("btsLocationbts" + x));
                                            }
                                        }

                                        // Same copy for RRU selections, keyed like "rruModelrru0".
                                        if (data.has("rru") && data.getJSONArray("rru").length() > 0) {

                                            String[] rk = new String[]{"rruModel", "rruHeight", "technology", "rruLocation"};

                                            for (int x = 0; x < data.getJSONArray("rru").length(); x++) {
                                                for (int y = 0; y < rk.length; y++) {
                                                    if (data.has(rk[y] + "rru" + x))
                                                        r.put(rk[y] + "rru" + x, data.getString(rk[y] + "rru" + x));
                                                }
                                            }
                                        }
                                        // Same copy for node fields, keyed like "namenodes0".
                                        if (data.has("nodes") && data.getJSONArray("nodes").length() > 0) {

                                            for (int x = 0; x < data.getJSONArray("nodes").length(); x++) {
                                                if (data.has("makenodes" + x))
                                                    r.put("makenodes" + x, data.getString("makenodes" + x));
                                                if (data.has("namenodes" + x))
                                                    r.put("namenodes" + x, data.getString("namenodes" + x));
                                                if (data.has("typenodes" + x))
                                                    r.put("typenodes" + x, data.getString("typenodes" + x));
                                                if (data.has("remarksnodes" + x))
                                                    r.put("remarksnodes" + x, data.getString("remarksnodes" + x));
                                                if (data.has("manufacturernodes" + x))
                                                    r.put("manufacturernodes" + x, data.getString("manufacturernodes" + x));
                                                if (data.has("rackSpacenodes" + x))
                                                    r.put("rackSpacenodes" + x, data.getString("rackSpacenodes" + x));
                                            }
                                        }
                                        // Every visible Integration checklist row is required. The
                                        // restart question follows when "thg" is present, then at
                                        // least one photo.
                                        String[] keys = new String[]{"ossSiteId", "alarmsChecked", "swDownloaded", "allUnitsWorking", "eNodeBCertificateFilled", "siteFolderCompleted", "siteCleaned"};
                                        for (int y = 0; y < keys.length; y++) {
                                            if (d0.idMap.containsKey(keys[y]) && ((RelativeLayout) gi(d0.idMap.get(keys[y])).getParent()).getVisibility() != View.GONE) {
                                                if (!getValue(d0.idMap.get(keys[y]), true, true))
                                                    return;
                                            }
                                        }
                                        if (data.has("thg") && !getValue(d0.idMap.get("eNodeBRestarting"), true, true))
                                            return;
                                        if (d0.photos.size() < 1) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, R.string.a16photosmsg, R.string.close, null);
                                            return;
                                        }
                                        getValue(R.id.rm, false, false);
                                    } else if (bink.equals("SCFT")) {
                                        // A "Yes" drive test needs at least one file or photo in
                                        // total and makes remarks required. A "No" needs neither.
                                        if (!getValue(d0.idMap.get("driveTestPassed"), true, true)) return;
                                        if (r.getString("driveTestPassed").equals("Yes") && d0.files.size() + d0.photos.size() < 1) {
                                            ((Main) getActivity()).showDialog(R.string.a16scftlog, R.string.a16scftlogmsg, R.string.close, null);
                                            return;
                                        }
                                        getValue(R.id.rm, r.getString("driveTestPassed").equals("Yes"), true);
                                    } else if (bink.equals("ClusterOptimisation")) {
                                        String[] keys = new String[]{"coInp1", "coInp2"};
                                        for (int y = 0; y < keys.length; y++) {
                                            if (d0.idMap.containsKey(keys[y]) && ((RelativeLayout) gi(d0.idMap.get(keys[y])).getParent()).getVisibility() != View.GONE) {
                                                if (!getValue(d0.idMap.get(keys[y]), true, true))
                                                    return;
                                            }
                                        }
                                        if (d0.photos.size() < 1) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, R.string.a16photosmsg, R.string.close, null);
                                            return;
                                        }
                                        getValue(R.id.rm, false, false);
                                    } else if (bink.equals("ToCo")) {
                                        // Punch points come from "tocoIssue". A final point keyed
                                        // "rm" holds remarks rather than a question and is left
                                        // out of the count, so four points ending in "rm" need
                                        // three answers and at least three photos.
                                        int numPunch = 0;
                                        if (data.has("tocoIssue") && data.getJSONObject("tocoIssue").has("punchPoints")) {
                                            JSONArray punch = data.getJSONObject("tocoIssue").getJSONArray("punchPoints");
                                            numPunch = punch.length();
                                            if (numPunch > 0 && punch.getJSONObject(numPunch - 1).getString("k").equals("rm"))
                                                numPunch--;
                                            for (int k = 0; k < numPunch; k++) {
                                                if (!getValue(d0.idMap.get(punch.getJSONObject(k).getString("k")), true, true))
                                                    return;
                                            }
                                        }
                                        if (!getValue(d0.idMap.get("remarks"), true, true))
                                            return;
                                        // Both access dates must have been picked. They are copied
                                        // from data into r only after this check passes.
                                        if (!data.has("fromDate") || !data.has("toDate")) {
                                            ((Main) getActivity()).showDialog(R.string.missinginput, R.string.a16invaliddt3, R.string.close, null);
                                            return;
                                        }
                                        r.put("fromDate", data.getString("fromDate"));
                                        r.put("toDate", data.getString("toDate"));

                                        if (d0.photos.size() < numPunch) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, "You need to upload atleast " + numPunch + " photographs (same as the number of punch points)", R.string.close, null);
                                            return;
                                        }
                                    } else if (bink.equals("Swap")) {
                                        // Swap needs at least one photo per "sf" item before each
                                        // item's "Removed" answer is checked.
                                        if (data.has("sf")) {
                                            int numPunch = data.getJSONArray("sf").length();
                                            if (d0.photos.size() < numPunch) {
                                                ((Main) getActivity()).showDialog(R.string.photostit, "You need to upload atleast " + numPunch + " photographs (same as the number of items)", R.string.close, null);
                                                return;
                                            }
                                            for (int k = 0; k < numPunch; k++) {
                                                if (!getValue(d0.idMap.get("inp" + k), true, true))
                                                    return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs when a location fix arrives. The position and its accuracy go into
                        // r, and the distance in metres from the task's "lat" and "lng" decides
                        // the next step. A save within 100 m goes straight through and one beyond
                        // that needs confirmation, so 150 m on an Onsite save brings up the dialog
                        // while 80 m saves at once.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                r.put("lat", G.currentLocation.getLatitude());
                                r.put("lng", G.currentLocation.getLongitude());
                                r.put("acc", G.currentLocation.getAccuracy());
                                Location routeLocation = new Location("t");
                                routeLocation.setLatitude(data.getDouble("lat"));
                                routeLocation.setLongitude(data.getDouble("lng"));
                                double distance = G.currentLocation.distanceTo(routeLocation);
                                r.put("saveDist", distance);
                                // accepted is read when the fix arrives. An Accept save, made
                                // while accepted is still false, therefore skips the distance rule
                                // whatever the distance.
                                if (distance < 100 || !accepted) {
                                    saveApp16();
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                @SuppressWarnings({"MissingPermission"})
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    saveApp16();
                                                    return null;
                                                }
                                            };

                                            ((Main) getActivity()).showDialog(R.string.confirm, "You are saving the task at a distance of more than 100 meters from customer\u2019s location. Are you sure you want to continue? This will be reported to your supervisor for audit purpose.", R.string.yes, R.string.no);
                                        }
                                    });
                                }
                                return null;
                            }
                        };
                        // A failure reason of "GPS" sends the user to the location settings. Any
                        // other failure shows the no-location dialog, and nothing is saved in
                        // either case.
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                                    ((Main) getActivity()).showGPSSettings(true);
                                else
                                    ((Main) getActivity()).showDialog(R.string.noloctit, R.string.nolocmsg, R.string.ok, R.string.cancel);
                                return null;
                            }
                        };
                        // Must be set before getLocation, because saveApp16 returns immediately
                        // while it is false.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Appends an empty vertical container to the given section and returns it. If the lookup or
     * cast fails it returns null, and the caller's next setVisibility then throws inside init's
     * try, ending the build.
     */
    private LinearLayout getCon(int id)
    {
        try
        {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)gi(id)).addView(con);
            return con;
        }
        catch (Exception ex)
        {
            return null;
        }
    }


    /**
     * Guarded by isWaitingLocation, so only the first call after a save request goes ahead. It
     * calls savePhotos and saveFiles, adds app, stage, task id and time to r, and passes r to
     * saveSyncData. It then updates the screen by action: Accept and Onsite stay on this screen,
     * while any other action resets the pager. Any exception shows the save error dialog.
     */
    private void saveApp16()
    {
        if (!isWaitingLocation) return;
        isWaitingLocation = false;
        try
        {
            // Their return values are not checked, so the save goes on whatever they report.
            savePhotos();
            saveFiles();

            r.put("app", G.app);
            r.put("bink", bink);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));

            // Handed to G.saveSyncData with the function name as a separate argument. The reject
            // path instead puts "fun" inside r and sends it through NetworkHandler.
            G.saveSyncData("saveAppTask", r);

            // Completed or additional-material tasks are disabled, others are stored again
            if (r.getString("action").equals("Complete") || r.getString("action").equals("additionalMaterial"))
                G.dbh.disableTask(Long.parseLong(data.getString("id")));
            else
            {
                // The array passed to insertTasks holds data with the accept or onsite timestamp
                // just written, under the same keys init checks to set the flags.
                JSONArray array = new JSONArray();
                array.put(data);
                G.dbh.insertTasks(array);
            }

            if (r.getString("action").equals("Accept")) // Btn changes to onsite
            {
                accepted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Button) gi(R.id.btnsave1)).setText("On Site");
                    }
                });
            }
            else if (r.getString("action").equals("Onsite")) // Stay on this screen and show the on-site inputs
            {
                // Passes the on-site parts to sv with true: the stage section chosen by bink,
                // photos and remarks. It also rebuilds the ToCo issue list and, for the four field
                // stages, passes the antenna section.
                onsite = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Button) gi(R.id.btnsave1)).setText("Save");

                        // Maps bink to its section id; any value not listed falls through to
                        // R.id.tocoinput.
                        sv(bink.equals("Survey")?R.id.survey:bink.equals("Installation")?R.id.installation:bink.equals("Integration")?R.id.integration:bink.equals("SCFT")?R.id.scft:bink.equals("ClusterOptimisation")?R.id.cluster:bink.equals("Swap")?R.id.swap:R.id.tocoinput,true,null);
                        sv(R.id.photocon, true, null);
                        ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
                        if (!bink.equals("ToCo")) sv(R.id.rmcon, true, null);

                        // showToCo runs again now that onsite is true, so punch points are rebuilt
                        // as Resolved or Not Resolved choices. It clears the old rows first.
                        if (bink.equals("ToCo")) showToCo();
                        if (bink.equals("Survey") || bink.equals("Installation") || bink.equals("Integration") || bink.equals("SCFT")) sv(R.id.gsma,true,null);
                    }
                });

            }
            else
                ((Main)getActivity()).resetPager();

            ((Main)getActivity()).showDialog(R.string.saved,R.string.savedmsg,R.string.close,null);
        }
        catch (Exception ex)
        {
            ((Main)getActivity()).showDialog(R.string.error,R.string.saverrmsg,R.string.close,null);
        }
    }


    /**
     * status is the server's JSON array of reason rows, each with "ptype", "name" and optionally
     * "stype". All rows are kept in opts as "ptypes", and the distinct ptype values are offered as
     * a list in first-seen order. The pick leads to showSubReasons.
     */
    private void showPnames(final String status)
    {
        try
        {
            JSONArray a = new JSONArray(status);
            opts.put("ptypes",a);
            ArrayList<String> ar = new ArrayList<>();
            JSONArray arr = new JSONArray();

            // ar serves only the duplicate test, while arr holds the same values in the form
            // passed to showListDialog. Rows with ptypes A, B, A give the list A, B.
            for (int j=0;j<a.length();j++)
            {
                if (!ar.contains(a.getJSONObject(j).getString("ptype")))
                {
                    ar.add(a.getJSONObject(j).getString("ptype"));
                    arr.put(a.getJSONObject(j).getString("ptype"));
                }
            }

            // The callback reads G.onDialogListCBData as the chosen ptype when it runs.
            G.onDialogListCB = new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    showSubReasons(status,G.onDialogListCBData);
                    return null;
                }
            };
            ((Main)getActivity()).showListDialog(R.string.reason,R.string.cancel,null,arr.toString(),null);
        }
        catch (JSONException ex)
        {

        }
    }


    /**
     * Stores the chosen ptype as "reason", then lists the distinct "name" values of rows with that
     * ptype and collects their "stype" values for a third level. With rows (A, X, s1), (A, X, s2),
     * (A, Y) and (B, Z, s3), picking A lists X and Y and keeps s1 and s2.
     */
    private void showSubReasons(final String status, String o)
    {
        try{

            r.put("reason",o);

            JSONArray arr = new JSONArray();
            int j;
            Boolean found;
            ArrayList<String> ar = new ArrayList<>();
            final JSONArray subSubReasons = new JSONArray();

            // "stype" values are gathered from every matching row before a name is picked, and
            // they are not deduplicated. The third list is therefore the same whichever name is
            // chosen.
            for (j=0;j<opts.get("ptypes").length();j++)
            {
                if (opts.get("ptypes").getJSONObject(j).has("ptype") && opts.get("ptypes").getJSONObject(j).getString("ptype").equals(o))
                {
                    found = false;

                    if (opts.get("ptypes").getJSONObject(j).has("stype"))
                        subSubReasons.put(opts.get("ptypes").getJSONObject(j).getString("stype"));

                    // A row whose ptype matches but has no "name" throws here. This step then ends
                    // with a printed stack trace and no list.
                    if (ar.contains(opts.get("ptypes").getJSONObject(j).getString("name"))) found = true;

                    if (!found)
                    {
                        arr.put(opts.get("ptypes").getJSONObject(j).getString("name"));
                        ar.add(opts.get("ptypes").getJSONObject(j).getString("name"));
                    }
                }
            }

            G.onDialogListCB = new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    showSubSubReasons(status,subSubReasons);
                    return null;
                }
            };

            // The back callback is assigned 200 ms later rather than at once, so until then the
            // slot keeps whatever was stored before. When it runs, back reopens the ptype list
            // from the same status string.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            showPnames(status);
                            return null;
                        }
                    };
                }
            },200);

            ((Main)getActivity()).showListDialog(R.string.subreason,R.string.cancel,R.string.back,arr.toString(),null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Stores the picked name as "subreason" and marks the action "Reject". With stype values a
     * third list follows, whose back button returns to the name list for the stored reason;
     * without them the rejection starts at once.
     */
    private void showSubSubReasons(final String status, final JSONArray subSubReasons)
    {
        try
        {
            r.put("subreason",G.onDialogListCBData);
            r.put("action","Reject");

            if (subSubReasons.length() > 0)
            {
                G.onDialogListCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        r.put("subSubReason", G.onDialogListCBData);
                        onRejectStart();
                        return null;
                    }
                };

                G.onDialogNegativeCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        if (r.has("reason"))
                            showSubReasons(status,r.getString("reason"));
                        return null;
                    }
                };

                ((Main)getActivity()).showListDialog(R.string.subreason,R.string.cancel,R.string.back,subSubReasons.toString(),null);
            }
            else
                onRejectStart();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Fills r with app, stage, task id, time, action and the server function name, then sets both
     * location callbacks. It raises isWaitingLocation and asks for a fix, and onRejectComplete
     * runs once a fix or a non-GPS failure is reported.
     */
    private void onRejectStart()
    {
        try
        {
            r.put("app", G.app);
            r.put("bink", bink);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));
            r.put("action","Reject");
            // Unlike saveApp16, the function name travels inside r, in the same way as the
            // app16GetPRI lookup passes "fun" inside its request object.
            r.put("fun","saveAppTask");

            G.onLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    r.put("lat", G.currentLocation.getLatitude());
                    r.put("lng", G.currentLocation.getLongitude());
                    r.put("acc", G.currentLocation.getAccuracy());
                    onRejectComplete();
                    return null;
                }
            };

            // A "GPS" reason opens the settings and returns, leaving isWaitingLocation true. Any
            // other failure still completes the rejection, adding coordinates only if a current
            // location is known.
            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    if (G.onNoLocationFoundReason != null)
                    {
                        if (G.onNoLocationFoundReason.equals("GPS"))
                        {
                            ((Main)getActivity()).showGPSSettings(true);
                            return null;
                        }
                    }

                    if (G.currentLocation != null)
                    {
                        r.put("lat", G.currentLocation.getLatitude());
                        r.put("lng", G.currentLocation.getLongitude());
                        r.put("acc", G.currentLocation.getAccuracy());
                    }

                    onRejectComplete();
                    return null;
                }
            };

            isWaitingLocation = true;
            ((Main)getActivity()).getLocation();
            ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
        }
        catch (Exception ex)
        {

        }
    }


    /**
     * Sends r once per location request. A null reply shows the connection dialog and "fail" shows
     * the error dialog; any other reply calls deleteTask with the id parsed as a long, resets the
     * pager and shows the saved dialog. The wait dialog is opened after execute is called, and the
     * reply handler dismisses it first.
     */
    private void onRejectComplete()
    {
        if (!isWaitingLocation) return;
        isWaitingLocation = false;
        try
        {
            NetworkHandler nwh = new NetworkHandler();
            nwh.execute(r, new NetworkCallback() {
                @Override
                public void onComplete(final String result) {
                    // Hide the progress dialog
                    ((Main)getActivity()).dismissDialog();

                    try
                    {
                        // Result will be null in case of no internet
                        if (result == null)
                            ((Main)getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg,R.string.close,null);
                        else
                        {
                            if (result.equals("fail")) ((Main)getActivity()).showDialog(R.string.error,R.string.saverrmsg,R.string.close,null);
                            else
                            {
                                // If success, remove the object from the db so that it is not resent
                                G.dbh.deleteTask(Long.parseLong(data.getString("id")));
                                ((Main)getActivity()).resetPager();
                                ((Main)getActivity()).showDialog(R.string.saved,R.string.savedmsg,R.string.close,null);
                            }
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });

            ((Main)getActivity()).showDialog(R.string.wait,R.string.waitmsg,null,null);
        }
        catch (Exception ex)
        {
            ((Main)getActivity()).showDialog(R.string.error,R.string.saverrmsg,R.string.close,null);
        }
    }


    /**
     * Inflates template_detailscon without a parent, gives it full width, wrapped height and an 8
     * dp margin on each side, and appends it, so boxes appear in call order. Unlike getCon it has
     * no try, so a failure propagates to the caller's handler.
     */
    private LinearLayout getScon(LinearLayout parent)
    {
        LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));
        ll.setLayoutParams(lp);
        parent.addView(ll);
        return ll;
    }


    /**
     * Runs on the handler. It clears the azimuth window so the next measurement starts fresh, then
     * passes con1data true and sensorCon false to sv. It unregisters both sensors only while
     * registered, so a second call does not reach the sensor manager.
     */
    private void stopSensorCon()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    azs = null;
                    sv(R.id.con1data, true, null);
                    sv(R.id.sensorCon, false, null);
                    if (isSensorsRegistered)
                    {
                        sensorManager.unregisterListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                        sensorManager.unregisterListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
                    }
                    isSensorsRegistered = false;
                }
                catch (Exception ex)
                {

                }
            }
        });
    }


    /**
     * Rebuilds the ToCo issue box from "tocoIssue", clearing earlier rows first so the second call
     * from saveApp16 does not duplicate them. An "accessIssue" or "infraIssue" shows its remarks
     * and sets the "type" field of r to "access"; otherwise punch points and photos are listed.
     */
    private void showToCo()
    {
        if (((LinearLayout)gi(R.id.tocoissue)).getChildCount() > 0) ((LinearLayout)gi(R.id.tocoissue)).removeAllViews();
        sv(R.id.tocoissue,true,null);
        LinearLayout con = (LinearLayout)gi(R.id.tocoissue);

        try
        {
            JSONObject o = data.getJSONObject("tocoIssue");

            // For the title, an access issue takes precedence over an infra issue, and anything
            // else is treated as survey punch points.
            ctt(con,"xx",o.has("accessIssue")?"Site Access Issue":o.has("infraIssue")?"Infra Issue":"Survey Punch Points"," ",true,null,null,R.drawable.dbhome,null);

            if (o.has("accessIssue") || o.has("infraIssue"))
            {
                ctt(con,"xx","Reason", o.getString("remarks") ,true,null,null,R.drawable.dbremarks,null);
                r.put("type","access");
            }
            else
            {
                if (o.has("punchPoints"))
                {
                    for (int i=0;i<o.getJSONArray("punchPoints").length();i++)
                    {
                        JSONObject q = o.getJSONArray("punchPoints").getJSONObject(i);

                        // A point keyed "rm" carries remarks: its value goes into data as "tocorm"
                        // and shows as a read-only row. Other points show as "title (value)",
                        // read-only before on site and with Resolved or Not Resolved choices once
                        // on site. They are keyed by the point's "k", as the ToCo save expects.
                        if (q.getString("k").equals("rm"))
                        {
                            data.put("tocorm",q.getString("v"));
                            ctt(con,"tocorm","Remarks"," - ",false,null,null,R.drawable.dbremarks,0);
                        }

                        else if (!onsite)
                            ctt(con,q.getString("k"),q.getString("t") + " ("+q.getString("v") + ")","",true,null,null,R.drawable.dbbill,1);
                        else
                            ctt(con,q.getString("k"),q.getString("t") + " ("+q.getString("v") + ")","Tap to select",true,new JSONArray("[\"Resolved\",\"Not Resolved\"]"),null,R.drawable.dyquestion,1);

                    }
                }

                if (o.has("photos"))
                {
                    JSONArray arr = o.getJSONArray("photos");
                    LinearLayout con1 = getScon(con);
                    ctt(con1,"xx","Photos"," ",true,null,null,R.drawable.dgcamera,null);

                    for (int k=0;k<arr.length();k++)
                    {
                        // Photo rows use the key "photo$" plus the index, and the click listener
                        // splits at "$" to find the photo and its "loc".
                        RelativeLayout rl = ctt(con1,"photo$"+k,arr.getJSONObject(k).getString("name"),"Tap to view",true,null,null,R.drawable.dbcamera,null);
                        rl.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    TextView temp = ((TextView)((RelativeLayout)view).getChildAt(0));
                                    int key = Integer.parseInt(d0.idMapReverse.get(temp.getId()).split("\\$")[1]);
                                    String path = data.getJSONObject("tocoIssue").getJSONArray("photos").getJSONObject(key).getString("loc");
                                    // The viewer address is G.url2, a slash, and the stored path
                                    // with every "/konnect" removed.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(G.url2 + "/" + path.replace("/konnect","")));
                                    startActivity(browserIntent);
                                }
                                catch (Exception ex)
                                {

                                }
                            }
                        });
                    }
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Adds one material box tagged "scon" + key, holding a material entry "mati" + key and a
     * quantity entry "qtyi" + key, with a cross icon in the material row. numMaterials rises only
     * if every step before it succeeded.
     */
    private void addMaterialInput(int key)
    {
        try
        {
            // Same container choice as the save and the cross listener: R.id.pinpcon when data has
            // "id", R.id.c2 otherwise.
            LinearLayout c = (LinearLayout)(data.has("id")?gi(R.id.pinpcon):gi(R.id.c2));
            LinearLayout c1 = getScon(c);
            // The tag is how the cross listener and the save loop find this box. The key is the
            // 1-based index taken from materialKey.
            c1.setTag("scon"+key);
            RelativeLayout rl = cte(c1, "mati"+key, "Additional Material", "", true, "str3-1000",R.drawable.dybox);
            cte(c1,"qtyi"+key,"Quantity","",true,"num0-100",R.drawable.dygear2);
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.HORIZONTAL);
            con.setGravity(Gravity.CENTER);

            // Cross to remove the row
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.cross);
            // The cross carries the same key, so its listener can find the box. It is 25 dp
            // square, vertically centred and right-aligned with a 12 dp right margin.
            iv.setTag(key);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
            llp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
            llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            llp.setMargins(0,0,G.dpToPx(12,getActivity()),0);
            iv.setLayoutParams(llp);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        String number = view.getTag().toString();
                        LinearLayout con = (LinearLayout)(data.has("id")?gi(R.id.pinpcon):gi(R.id.c2));
                        int numViews = con.getChildCount();

                        // Removes the first child tagged "scon" + number and lowers numMaterials.
                        // materialKey is left unchanged, so the index is never reused.
                        for (int i=0;i<numViews;i++)
                            if (con.getChildAt(i).getTag().toString().equals("scon"+number))
                            {
                                con.removeViewAt(i);
                                numMaterials--;
                                return;
                            }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            // Inserting at childCount - 1 places the cross before the row's last child, which
            // stays last and must be an ImageView.
            rl.addView(iv,rl.getChildCount() - 1);

            // That last icon gets a 44 dp right margin, which clears the 25 dp cross and its 12 dp
            // margin.
            ImageView iv2 = (ImageView)rl.getChildAt(rl.getChildCount() - 1);
            llp = (RelativeLayout.LayoutParams)iv2.getLayoutParams();
            llp.setMargins(0,0,G.dpToPx(44,getActivity()),0);
            iv2.setLayoutParams(llp);

            // Counted only after the whole box is built. A failure above leaves the count
            // unchanged, although part of the box may already be on screen.
            numMaterials++;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void checkMaterials(Object o)
    {
        final String index = o.toString();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            data.put("mati"+index,G.onDialogListCBData);
                            TextView temp = (TextView) gi(d0.idMap.get("mati"+index));
                            temp.setText(Html.fromHtml("<b>Material: </b>" + G.onDialogPositiveCBData));
                            return null;
                        }
                    };
                    ((Main) getActivity()).showInputDialog(R.string.selectstring, R.string.a16entermat, R.string.confirm, R.string.cancel, null, null, null);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });
    }


    /**
     * Public so the owner can call it when pausing. It only releases the sensors and closes the
     * panel through stopSensorCon.
     */
    public void onPause()
    {
        stopSensorCon();
    }
}
