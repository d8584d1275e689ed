package in.gida.konnect.Frags;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.mapbox.mapboxsdk.maps.MapboxMap;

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
import org.json.JSONObject;

public class Details20 {

    Details d0;
    private JSONArray app20Opts;
    public JSONObject data;
    MapboxMap map;
    JSONObject ocl;
    private ViewGroup scon;
    HashMap<String, JSONArray> opts;
    String bin;
    Handler handler;
    JSONObject r;
    boolean isWaitingLocation = false;
    boolean accepted, onsite, feasibility, aptTaken;
    private String boqKeyGenerated = null;
    boolean spoCalled = false;
    boolean manualBTS = false;
    boolean otpVerified = false;

    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    public Details20(Details details, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject request) {
        this.d0 = details;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.r = request;
        try {
            if (data.has("bin") && data.getString("bin").equals("DEPLY GA Ready"))
                bin = "Deply";
            else if (data.has("bin") && data.getString("bin").equals("INFRA RE Ready"))
                bin = "Infra";
            else if (data.has("bin") && data.getString("bin").equals("INSTALL Ready"))
                bin = "Install";
            else if (data.has("bin") && data.getString("bin").equals("CPE INSTALLATION & TESTING"))
                bin = "Testing";
            if (data.has(bin + "slaDelay"))
                initDelay();
            else
                init();
        } catch (Exception ex) {
        }
    }

    private RelativeLayout ctt(ViewGroup con, String t, String d, String h, boolean lk, JSONArray opt, Callable cb, int set, Integer val) {
        return d0.ctt(con,t,d,h,lk,opt,cb,set,val);
    }

    private void stt(int id,View v, String t, String d, String h, boolean lk, String opt, Callable cb) {
        d0.stt(id,v,t,d,h,lk,opt,cb);
    }

    private void ste(int id, View v, String t, String d, String h, boolean lk, String val) {
        d0.ste(id,v,t,d,h,lk,val);
    }
    
    private RelativeLayout cte(LinearLayout con, String t, String d, String k, boolean lk, String val, int inputType) {
        return d0.cte(con,t,d,k,lk,val,inputType);
    }

    private  View gi(int id) {
       return d0.gi(id);
    }

    private void hideKeyboard() {
        d0.hideKeyboard();
    }

    private void sv(int id, boolean visible, View top) {
        d0.sv(id,visible,top);
    }

    private boolean getValue(int key, boolean saveData, boolean remarks) {
        return d0.getValue(key,saveData,remarks);
    }

    private boolean getValue(String key, boolean saveData, boolean remarks) {
        return d0.getValue(key,saveData,remarks);
    }

    private AppCompatActivity getActivity() {
        return  (AppCompatActivity) d0.getActivity();
    }

    private void getGMDirections() {
        d0.getGMDirections();
    }

    public void callNumber(String ph) {
        d0.callNumber(ph);
    }

     public void sendSMS(String ph, String msg) {
        d0.sendSMS(ph,msg);
     }

    public JSONObject checkCallLog(String ph) {
        return  d0.checkCallLog(ph);
    }

    public void showDatePicker() {
         d0.showDatePicker();
    }

    public void showTimePicker() {
         d0.showTimePicker();
    }

    public void initCameraCB() {
         d0.initCameraCB();
    }

    private boolean savePhotos() {
        return  d0.savePhotos();
    }

    private Resources getResources() {
        return d0.getResources();
    }

    private void startActivity(Intent intent) {
        d0.startActivity(intent);
    }

    public void onHoldComplete() {
        if (!isWaitingLocation) return;
        isWaitingLocation = false;
        try {
            NetworkHandler network = new NetworkHandler();
            network.execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String re) {
                    ((Main)getActivity()).dismissDialog();
                    try {
                        if (re == null)
                            ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        else if (re.equals("fail")) {
                            ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        }
                        else {
                            if (data.has(bin + "slaDelay")) {
                                G.dbh.deleteTask(Long.parseLong(data.getString("id")));
                                ((Main)getActivity()).resetPager();
                            }
                            ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            ((Main)getActivity()).showDialog(R.string.wait,R.string.waitmsg,null,null);
        } catch (Exception e) {
            ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    private void initDelay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.put("app", G.app);
                    r.put("taskId",data.getString("id"));
                    r.put("dt", df.format(new Date()));
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            data.remove(bin + "slaDelay");
                            init();
                            r.put("action", "HoldTask");
                            r.put("fun", "saveAppTask");
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    r.put("lat",G.currentLocation.getLatitude());
                                    r.put("lng",G.currentLocation.getLongitude());
                                    r.put("acc",G.currentLocation.getAccuracy());
                                    onHoldComplete();
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                        ((Main)getActivity()).showGPSSettings(true);
                                        return null;
                                    }
                                    if (G.currentLocation != null) {
                                        r.put("lat",G.currentLocation.getLatitude());
                                        r.put("lng",G.currentLocation.getLongitude());
                                        r.put("acc",G.currentLocation.getAccuracy());
                                    }
                                    onHoldComplete();
                                    return null;
                                }
                            };
                            isWaitingLocation = true;
                            ((Main)getActivity()).getLocation();
                            ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg,null,null);
                            return null;
                        }
                    };
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            r.put("action", "MoveTask");
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    r.put("lat",G.currentLocation.getLatitude());
                                    r.put("lng",G.currentLocation.getLongitude());
                                    r.put("acc",G.currentLocation.getAccuracy());
                                    onHoldComplete();
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                        ((Main)getActivity()).showGPSSettings(true);
                                        return null;
                                    }
                                    if (G.currentLocation != null) {
                                        r.put("lat",G.currentLocation.getLatitude());
                                        r.put("lng",G.currentLocation.getLongitude());
                                        r.put("acc",G.currentLocation.getAccuracy());
                                    }
                                    onHoldComplete();
                                    return null;
                                }
                            };
                            isWaitingLocation = true;
                            ((Main)getActivity()).getLocation();
                            ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg,null,null);
                            return null;
                        }
                    };
                    ((Main)getActivity()).showDialog(R.string.hold, R.string.holdtask, R.string.hold, R.string.no);
                } catch (Exception e) {

                }
            }
        });
    }

    JSONArray btsDetails = new JSONArray();

    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (((Button) gi(R.id.btnrevert)).getText().toString().equals("Reject")) {
                    JSONArray opt = null;
                    if (!data.has("ass"))
                        opt = new JSONArray("[\"Natural Issues/Curfew\",\"Emergency Leave\",\"Material's Not Available\"]");
                    else {
                        if (onsite)
                            opt = new JSONArray("[\"Customer access issue\",\"Customer not providing down time\",\"Customer end earthing issue\",\"Customer end hygiene issue\",\"Customer Owned H/W issue\",\"Link working fine on single Laptop\"]");
                        else
                            opt = new JSONArray("[\"Far from location  (50-100KM)\",\"Far from location (>100KM)\",\"Wrong circle\",\"Assign different FE\",\"Customer visit not required\",\"Hardware not available\",\"Not able to visit due to rain/other natural reasons\",\"Customer Access issue\",\"Customer Not Provided  Down Time\",\"Duplicate Complaint\",\"Public Strike\"]");
                    }
                    G.onDialogListCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            try {
                                String sel = G.onDialogListCBData;
                                if (sel == null) return null;
                                r.put("rejectreason", sel);
                                r.put("action", "Reject");
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    public JSONObject call() throws Exception {
                                        try {
                                            String remarks = G.onDialogPositiveCBData;
                                            r.put("remarks", remarks);
                                            onRejectStart();
                                        } catch (Exception ex) {

                                        }
                                        return null;
                                    }
                                };
                                ((Main)getActivity()).showInputDialog(R.string.remarks, R.string.whyrevert, R.string.revert, R.string.cancel,R.string.optionalremark,null,null);
                            } catch (Exception e) {

                            }
                            return null;
                        }
                    };
                    ((Main)getActivity()).showListDialog(R.string.reason,R.string.cancel, null, opt.toString(), null);
                } else {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            JSONObject json = new JSONObject();
                            json.put("fun", "app20GetRevertReasons");
                            NetworkHandler network = new NetworkHandler();
                            network.execute(json, new NetworkCallback() {
                                @Override
                                public void onComplete(String re) {
                                    ((Main)getActivity()).dismissDialog();
                                    if (re == null)
                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    else if (re.equals("fail")) {
                                        ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                    } else  {
                                        try {
                                            JSONArray arr = new JSONArray(re);
                                            JSONArray labels = new JSONArray();
                                            for (int i=0;i<arr.length();i++) {
                                                if (arr.getJSONObject(i).has("n"))
                                                    labels.put(arr.getJSONObject(i).getString("n"));
                                            }
                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    int idx = G.onDialogListCBIndex;
                                                    final String sel = G.onDialogListCBData;
                                                    JSONObject json = new JSONObject();

                                                    if (arr.getJSONObject(idx).getString("hold").equals("1")) {
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                    public JSONObject call() throws Exception {
                                                                        JSONObject json = new JSONObject();
                                                                        json.put("jrs", sel);
                                                                        json.put("hold", 0);
                                                                        callMoveToJeopardy(json,0);
                                                                        return null;
                                                                    }
                                                                };
                                                                G.onDialogNegativeCB = new Callable<JSONObject>() {
                                                                    public JSONObject call() throws Exception {
                                                                        JSONObject json = new JSONObject();
                                                                        json.put("jrs", sel);
                                                                        json.put("hold", 1);
                                                                        callMoveToJeopardy(json,1);
                                                                        return null;
                                                                    }
                                                                };
                                                                ((Main) getActivity()).showDialog(R.string.select, "Move to planner or hold?", R.string.a20coordrinator, R.string.a20hold);
                                                            }
                                                        },20);
                                                    } else {
                                                        json.put("jrs", sel);
                                                        json.put("hold", 0);
                                                        callMoveToJeopardy(json, 0);
                                                    }
                                                    return null;
                                                }
                                            };
                                            ((Main)getActivity()).showListDialog(R.string.select,R.string.close, null, labels.toString(), null);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }
                            });
                            return null;
                        }
                    };
                    ((Main)getActivity()).showDialog(R.string.confirm, "Are you sure you want to revert this task?", R.string.confirm, R.string.cancel);
                }
            } catch (Exception e) {

            }
        }
    };

    private View.OnClickListener onOTPListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject request = new JSONObject();
                request.put("taskId", data.getString("id"));
                request.put("fun", "app20SendOTP");
                if (data.has("ass"))
                    request.put("mobile", data.getString("lcm"));
                else
                    request.put("mobile", data.getString("mob"));
                NetworkHandler network = new NetworkHandler();
                network.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(String re) {
                        try {
                            ((Main) getActivity()).dismissDialog();
                            if (re == null)
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            else if (re.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                            } else {
                                data.put("*otp*", re.split("_")[1]);
                                if (G.testServer)
                                    data.put("*otp*", "1212");
                                sv(R.id.otphold, true, null);
                                ((Button) gi(R.id.btnsotp)).setText(getResources().getString(R.string.resend));
                                ((Main) getActivity()).showDialog(R.string.sent, "The Happy Code has been sent to the customer.", R.string.close, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the Happy Code is sent to the customer (" + request.getString("mobile") + ")", null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard();
                LinearLayout body = (LinearLayout) ((LinearLayout) v.getParent()).getChildAt(1);
                body.setVisibility(body.getVisibility()== View.VISIBLE ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    };
}
