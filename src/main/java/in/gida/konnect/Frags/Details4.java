package in.gida.konnect.Frags;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class containing all methods that populate data on screen
 */

public class Details4 {

    /**
     * Raw record for this screen. The constructor reads its "rank" and "sr" keys to choose which
     * screen to build.
     */
    public JSONObject data;
    boolean isWaitingLocation = false;
    JSONObject r;
    HashMap<String, JSONArray> opts;
    Handler handler;
    Details d0;
    MapboxMap map;
    JSONArray gstAccountsArr;
    HashMap<String, Boolean> lobs;
    HashMap<String, String> issuePh;
    public Calendar calendar;
    boolean bvFlag = false, dvrFlag = false, draftFlag=false;
    /**
     * Locale.ENGLISH keeps month names and the AM/PM marker in English whatever the device
     * language. "hh" is the 12-hour clock, so the "a" marker is needed to tell morning from
     * evening.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    int type = 0;

    public Details4(Details parent , JSONObject data, HashMap<String, JSONArray> opts, Handler handle, JSONObject issue) {
        d0 = parent;
        this.data = data;
        this.opts = opts;
        this.handler = handle;
        this.r = issue;
        // "rank" is checked before "sr", so a record holding both is shown as a rank. init() runs
        // only when neither key is present.
        if (this.data.has("rank")) {
            showRank();
        } else {
            if (this.data.has("sr"))
                crmSR();
            else
                init();
        }
    }

    private RelativeLayout ctt(ViewGroup row, String action, String label, String value, boolean canEdit, JSONArray options, Callable cb, int param, Integer btnNum) {
        return d0.ctt(row,  action,  label,  value,  canEdit,  options, cb, param, btnNum);
    }

    private void addCallBtn(RelativeLayout listItem, String value) {
        d0.addCallBtn(listItem, value);
    }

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
     * The parent's activity must be an AppCompatActivity, or this cast throws ClassCastException.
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

    private int getViewId() {return d0.getViewId();}

    private boolean getValue(int value, boolean isBoolean,boolean canBeEmpty) {
        return d0.getValue(value, isBoolean, canBeEmpty);
    }

    private void getGMDirections() {d0.getGMDirections();}

    public void callNumber(String num) {
        d0.callNumber(num);
    }

    public void sendSMS(String num ,String msg) {
        d0.sendSMS(num, msg);
    }

    public JSONObject checkCallLog(String num) {
        return d0.checkCallLog(num);
    }

    public void showDatePicker() {d0.showDatePicker();}

    public void showTimePicker() {
        d0.showTimePicker();
    }

    public void initCameraCB() {
        d0.initCameraCB();
    }

    private boolean savePhotos() {
        return d0.savePhotos();
    }

    private Resources getResources() { return d0.getResources();}

    private void startActivity(Intent i) { d0.startActivity(i);}

    public void initGalleryCB() {
        d0.initGalleryCB();
    }

    public void openGallery(String path) {
        d0.openGallery(path);
    }

    JSONArray res = new JSONArray();

    /**
     * Expects the clicked header and the section body to share a LinearLayout parent, with the
     * body at index 1. Any other layout throws, the exception is caught, and the click does
     * nothing.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard();
                LinearLayout hideV = (LinearLayout) ((LinearLayout) v.getParent()).getChildAt(1);
                // Toggles between VISIBLE and GONE. A body that is INVISIBLE becomes VISIBLE.
                hideV.setVisibility(hideV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private TextWatcher onContactEdited = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Any edit, including clearing the field, shows the contact buttons. Nothing here hides
        // them again.
        @Override
        public void afterTextChanged(Editable s) {
            sv(R.id.contactbtns, true,null);
        }
    };

    private View.OnClickListener onAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==null)return;
            try {
                // Only a RelativeLayout works here. Its first child's id is mapped back through
                // d0.idMapReverse to the account type that is sent to the server.
                RelativeLayout parent = (RelativeLayout) v;
                View viewById = parent.getChildAt(0);
                int id = viewById.getId();
                final String key = d0.idMapReverse.get(id);
                final JSONObject data = new JSONObject();
                // The local "data" shadows the field, so the customer id must be read through
                // Details4.this. A record without "id" throws before any request is sent.
                data.put("custId", Details4.this.data.getString("id"));
                data.put("type", key);
                data.put("fun", "app4GetCustomerInfo");
                NetworkHandler networkHandler = new NetworkHandler();
                networkHandler.execute(data, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        try {
                            // A null result means no reply was received, so the connectivity
                            // dialog is shown instead of the error dialog.
                            if (result == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                return;
                            }
                            // The title follows the key, for example "monum" gives "MSISDNs". Any
                            // key not listed falls back to "DELs".
                            if (result.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                            } else {
                                    ((Main) getActivity()).showApp4List(result, "", key.equals("daac") ? "Data Accounts" : key.equals("datanum") ? "LSIs" :key.equals("moac")?"MO Accounts":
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

}
