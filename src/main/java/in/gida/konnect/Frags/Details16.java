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

/**
 * Screen logic for one details variant. View lookups, dialogs, pickers and activity calls all go
 * through the Details instance d0, so this class holds no views of its own.
 */
public class Details16 {
    boolean accepted, onsite;
    MapboxMap map;
    String bink;
    public JSONObject data;
    HashMap<String, JSONArray> opts;
    Handler handler;
    Details d0;
    JSONObject r;

    public Details16(Details b, JSONObject data, HashMap<String, JSONArray> o, Handler h, JSONObject rj) {
        d0 = b;
        this.data = data;
        opts = o;
        handler = h;
        r = rj;
        // Runs last, after every field it may read has been assigned.
        init();
    }
    //common Details functions tied to d0 object
    @SuppressWarnings("unchecked")
    private RelativeLayout ctt(ViewGroup v, String label, String key, String val,
                                      boolean optional, JSONArray data, Callable callback,
                                      int image, Integer iIcon) {
        return d0.ctt(v, label, key, val, optional, data, callback, image, iIcon);
    }
    private void addCallBtn(RelativeLayout container, String paramM) {
        d0.addCallBtn(container, paramM);
    }
    private void stt(int layoutSize, View view, String label, String key,
                                 String value, boolean mandatory, String param, Callable callback) {
        d0.stt(layoutSize, view, label, key, value, mandatory, param, callback);
    }
    private RelativeLayout cte(LinearLayout parent, String label, String key, String value, boolean mandatory,
                                         String param, int iIcon) {
        return d0.cte(parent, label, key, value, mandatory, param, iIcon);
    }
    private void ste(int layoutSize, View view, String label, String key,
                             String value, boolean mandatory, String param) {
        d0.ste(layoutSize, view, label, key, value, mandatory, param);
    }
    private View gi(int id) { return d0.gi(id); }
    private void hideKeyboard() { d0.hideKeyboard(); }
    private void sv(int id, boolean v, View pView) { d0.sv(id, v, pView); }
    private int getViewId(){ return d0.getViewId();}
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
    boolean isWaitingLocation = false;
    /**
     * The English locale keeps month names and the AM/PM marker in English on any device. The hh
     * pattern gives 12-hour clock values.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    int numMaterials = 0;
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                hideKeyboard();
                // Expects the tapped view's parent to be a LinearLayout whose second child is also
                // a LinearLayout. That second child is toggled between shown and gone. Any other
                // layout throws, and the error is only printed.
                LinearLayout parent = (LinearLayout) v.getParent();
                LinearLayout sibling = (LinearLayout) parent.getChildAt(1);
                sibling.setVisibility(sibling.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // Accepted jobs of these four types are rejected by first fetching a list from the
                // server and showing the "rc" section. Every other case asks for typed remarks.
                if(accepted && (bink.equals("Survey") || bink.equals("Installation") ||
                        bink.equals("Integration") || bink.equals("SCFT"))){
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("fun", "app16GetPRI");
                    new NetworkHandler().execute(jsonParams, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            // A null result is treated as no connectivity and the literal "fail"
                            // as a server error. Any other string is handed to showPnames.
                            if(result == null){
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle,
                                        R.string.checkinternetmsg, R.string.close, null);

                            }else{
                                if(result.equals("fail"))
                                    ((Main) getActivity()).showDialog(R.string.error,
                                            R.string.internalerror, R.string.close, null);
                                else {
                                    showPnames(result);
                                    sv(d0.idMap.get("rc"), true, null);
                                }
                            }
                        }
                    });
                }else{
                    // The global callback is set before the input dialog is shown. It reads the
                    // entered text from G.onDialogPositiveCBData.
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try{
                                String data = G.onDialogPositiveCBData;
                                // A reason under 4 characters, or none at all, is ignored without
                                // any message, and the reject is not started.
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
    private SensorManager sensorManager;
    private float[] accels = new float[3],  mags = new float[3], orientation = new float[3],
            rot = new float[9], si = new float[9];
    private float[] azs = null;
    private float azimuth = 0f,pitch = 0f;
    private String sensorKey = "";
    private int sensorAccuracy;
    private View.OnClickListener onTiltAzimuthListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                RelativeLayout parent = (RelativeLayout) view;
                View child = parent.getChildAt(0);
                int childId = child.getId();
                // The sensor key comes from the id of the tapped container's first child, looked
                // up in the reverse id map.
                sensorKey = d0.idMapReverse.get(childId);
                // The flag stops repeated taps from registering the listener again. If either
                // sensor fails to register, the panel is not shown.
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
                // The panel fills the screen height minus 70dp.
                params.height = (int)((Main)getActivity()).sheight - G.dpToPx(70, getActivity());
                layout.setLayoutParams(params);
                layout.setVisibility(View.VISIBLE);
                ((ScrollView) gi(R.id.sv)).scrollTo(0, 0);
                hideKeyboard();
            }catch (Exception e){ }
        }
    };

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent se) {
            try{
                switch (se.sensor.getType()) {
                    case Sensor.TYPE_MAGNETIC_FIELD: mags = se.values.clone(); break;
                    case Sensor.TYPE_ACCELEROMETER: accels = se.values.clone(); break;
                }
                // Both arrays are cleared after use, so the next azimuth waits until each sensor
                // has delivered a fresh reading.
                if (mags != null && accels != null) {
                    SensorManager.getRotationMatrix(rot, si, accels, mags);
                    float az = 0f;
                    if(SensorManager.getRotationMatrix(rot, si, accels, mags)) {
                        // getOrientation returns azimuth in -180..180 degrees. Adding 360 before
                        // the modulo keeps the result in 0..360, since Java's % keeps the sign of
                        // a negative operand. For example, -90 becomes 270.
                        az = (float) (Math.toDegrees(SensorManager.getOrientation(rot, orientation)[0])+360) % 360;
                        // Pitch lies in -90..90 degrees, so adding 90 gives a tilt of 0..180. A
                        // device lying flat reads 90.
                        pitch = (float) Math.toDegrees(SensorManager.getOrientation(rot, orientation)[1]) % 360 + 90;
                    }
                    //clear accels/mags
                    mags = null;
                    accels = null;
                    // keep the last 10 azimuth values and average them
                    if(azs == null){
                        azs = new float[10];
                        for (int i = 0; i < 10; i++) {
                            azs[i] = az;
                        }
                        azimuth = az;
                    }else{
                        float sum = 0;
                        // Shifts the window left by one and sums the nine kept values. The average
                        // is then that sum plus the new value, divided by 10. For example, nine
                        // values of 100 and a new value of 110 give 101.
                        for (int i = 1; i < 10; i++) {
                            azs[i - 1] = azs[i];
                            sum += azs[i];
                        }
                        azs[9] = az;
                        azimuth = (sum + az) / 10;
                    }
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

        public void onAccuracyChanged(Sensor sensor, int i) {
            // Only a change in accuracy updates the indicators.
            if(sensorAccuracy == i) return;
            sensorAccuracy = i;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 3 is SensorManager.SENSOR_STATUS_ACCURACY_HIGH. Any lower status shows the
                    // bad-accuracy indicator.
                    sv(R.id.goodacc, sensorAccuracy == 3, null);
                    sv(R.id.badacc, sensorAccuracy != 3, null);
                }
            });
        }
    };

}
