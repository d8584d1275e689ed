/*
 * Builds and drives the detail screen for one task in a role-based field workflow, drawing every
 * row, view lookup and platform action from the parent Details instance. init fills the contact
 * and general sections from the task JSON in data and wires the appointment, back, save and camera
 * controls. The save button picks the next action (Accept, Onsite or Complete for role "r456",
 * Complete for other roles) from the timestamps already in data. It then requests a location
 * through the global G callbacks, and saveApp22 sends or stores the request. The three share data
 * (task state), request (outgoing payload) and the isWaitingLocation flag; showInputFields adds
 * role-specific rows once the task is on site.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.m4b.maps.GoogleMap;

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

/**
 * Holds no layout of its own: every wrapper below forwards to parent, so view ids and row ids
 * resolve against the parent's inflated view.
 */
public class Details22 {
    GoogleMap map;
    Details parent;

    /**
     * Set just before a location request and cleared first thing in saveApp22, so only the first
     * location callback after a save tap leads to a save.
     */
    boolean isWaitingLocation = false;
    /**
     * Timestamp format used for everything stored in data or request: 12-hour clock with AM/PM
     * marker, seconds included, and English month abbreviations whatever the device locale.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Task being shown; keys such as "acceptedDt", "onsiteDt", "apd", "otpv" and "*otp*" decide
     * which step, buttons and inputs appear.
     */
    public JSONObject data;
    HashMap<String,JSONArray> opts;
    Handler handler;
    /**
     * Outgoing payload shared by the save handler, the location callbacks and saveApp22; the same
     * object collects "action", OTP flags, coordinates and task metadata before it is sent.
     */
    JSONObject request;
    private ViewGroup scon;


    /**
     * init runs inside the constructor, so the parent's views must already be resolvable through
     * parent when this object is created.
     */
    public Details22(Details parent,JSONObject data,HashMap<String,JSONArray> opts,Handler handler,JSONObject request){
        this.parent = parent;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.request = request;
        init();
    }

    private RelativeLayout addSelectRow(ViewGroup scon, String idStr, String titleStr, String defStr, boolean isDisabled, JSONArray options, final Callable callback, int imgId, Integer altLook){
        return parent.ctt(scon,idStr,titleStr,defStr,isDisabled,options,callback,imgId,altLook);
    }

    private void setupSelectText(int id,View parent1,String idStr,String title,String defStr,boolean isDisabled,String cb,final Callable callback){
        parent.stt(id,parent1,idStr,title,defStr,isDisabled,cb,callback);
    }
    private RelativeLayout addInputRow(final LinearLayout scon,String idStr,String defStr,String placeholderStr,boolean isDisabled,String extra,int imgId) {
        return parent.cte(scon,idStr,defStr,placeholderStr,isDisabled,extra,imgId);
    }
    private void setupInputText(int id,final View parent1,final String idStr, String title, String placeholder, final boolean isDisabled, String extra) {
        parent.ste(id,parent1,idStr,title,placeholder,isDisabled,extra);
    }

    /**
     * View lookups throughout this class are routed to parent, so an id missing there gives null,
     * and the callers' casts or setters then throw into their catch blocks.
     */
    private View findViewById(int id) {
        return parent.gi(id);
    }



    private void hideKeyboard() {
        parent.hideKeyboard();
    }

    private void setViewVisibility(int id, boolean isVisible, View parent1) {
        parent.sv(id,isVisible,parent1);
    }
    private int getViewId() {
        return parent.getViewId();
    }
    /**
     * The callers return early on false, then read request for the same key, so they rely on that
     * value being in request after a true result.
     */
    private boolean getValue(int id, boolean isInput, boolean isClear) {
        return parent.getValue(id,isInput,isClear);
    }
    private boolean getValue(String idStr, boolean isInput, boolean isClear) {
        return parent.getValue(idStr,isInput,isClear);
    }
    private FragmentActivity getActivity() {
        return parent.getActivity();
    }

    private View getView() {
        return parent.getView();
    }
    private void getGMDirections() {
        parent.getGMDirections();
    }

    public void callNumber(String no) {
        parent.callNumber(no);
    }

    public void sendSMS(String intent, String textToSend) {
        parent.sendSMS(intent,textToSend);
    }

    public JSONObject checkCallLog(String tryNum) {
        return parent.checkCallLog(tryNum);
    }

    public void showDatePicker(){
        parent.showDatePicker();
    }
    public void showTimePicker(){
        parent.showTimePicker();
    }

    public void initCameraCB() {
        parent.initCameraCB();
    }
    private boolean savePhotos() {
        return parent.savePhotos();
    }
    private Resources getResources() {
        return parent.getResources();
    }

    private void startActivity(Intent browserIntent) {
        parent.startActivity(browserIntent);
    }

    /**
     * Builds the static rows first, then sets listeners, then fixes the save button label and
     * section visibility from the task's progress. The whole method sits in one try, so any
     * exception, such as data.getString on lat or lng, stops the remaining setup without a
     * message.
     */
    private void init(){
        try{

            LinearLayout contactInfoCon = (LinearLayout) findViewById(R.id.contactinfo);


            RelativeLayout ril = addSelectRow(contactInfoCon,"cn","Retailer Name"," - ",false,null,null,R.drawable.dguser,null);
            RelativeLayout ril2 = addSelectRow(contactInfoCon,"mob","Mobile Number"," - ",false,null,null,R.drawable.dgphone,null);
            // Call icons go on the mobile rows only; the key string ("mob" or "mobile") is what
            // later reaches callNumber.
            addCallBtn(ril2,"mob");

            contactInfoCon = (LinearLayout) findViewById(R.id.contactinfo);
            // The TSM name and number rows are added only when the task JSON carries "tsm".
            if(data.has("tsm")){
                RelativeLayout ril3 = addSelectRow(contactInfoCon,"tsm","TSM Name"," - ",false,null,null,R.drawable.dguser,null);
                RelativeLayout ril4 = addSelectRow(contactInfoCon,"mobile","Mobile Number"," - ",false,null,null,R.drawable.dgphone,null);
                addCallBtn(ril4,"mobile");
            }



            LinearLayout generalInfoCon = (LinearLayout) findViewById(R.id.generalinfo);
            addSelectRow(generalInfoCon,"cid","CRM Order ID"," - ",false,null,null,R.drawable.dbbookmark,null);
            if(data.has("rt"))
                addSelectRow(generalInfoCon,"rt","Request Type"," - ",false,null,null,R.drawable.dbmeasure1,null);
            if(data.has("geo"))
                addSelectRow(generalInfoCon,"geo","Geography"," - ",false,null,null,R.drawable.dbmeasure1,null);
            if(data.has("element"))
                addSelectRow(generalInfoCon,"element","Element"," - ",false,null,null,R.drawable.dbmeasure1,null);
            if(data.has("segment"))
                addSelectRow(generalInfoCon,"segment","Segment"," - ",false,null,null,R.drawable.dbmeasure1,null);
            if(data.has("norm"))
                addSelectRow(generalInfoCon,"norm","Norm"," - ",false,null,null,R.drawable.dbmeasure1,null);
            if(data.has("length"))
            addSelectRow(generalInfoCon,"length","Length"," - ",false,null,null,R.drawable.dbmeasure1,null);
            if(data.has("width"))
            addSelectRow(generalInfoCon,"width","Width"," - ",false,null,null,R.drawable.dbmeasure1,null);
            if(data.has("Area"))
                addSelectRow(generalInfoCon,"area","Area"," - ",false,null,null,R.drawable.dbmeasure1,null);
            // Shows the coordinates as lat and lng joined by a hyphen, under the row id "xx" that
            // is reused for several header rows in this class.
            if(data.has("lat") && data.has("lng"))
                addSelectRow(generalInfoCon,"xx","Lat-Lng",data.getString("lat") + "-" + data.getString("lng"),false,null,null,R.drawable.dbmeasure1,null);
            addSelectRow(generalInfoCon,"status","Status"," - ",false,null,null,R.drawable.dbstart,null);

            // The appointment row is disabled for direct editing; changes come only through the
            // apthold click flow below.
            setupSelectText(R.id.apt,null,"apt","Appointment","Tap to select",true,null,null);
            findViewById(R.id.apthold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stamps the current time as the appointment. Unlike the picker path it does
                    // not set "aptChanged", so saveApp22 will not copy this apt into the request.
                    G.onDialogNegativeCB = new Callable<JSONObject>(){
                        public JSONObject call() throws Exception {
                            data.put("apt",df.format(new Date()));
                            // Display format drops seconds, while the stored value keeps them
                            // through df.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView) findViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + sdf.format(new Date())));
                            return null;
                        }
                    };

                    // Installs the date callback before opening the date picker, so the picker's
                    // result is validated and stored by the code below.
                    G.onDialogPositiveCB = new Callable<JSONObject>(){
                        public JSONObject call() throws Exception {
                            hideKeyboard();

                            // Reads the chosen moment from parent.calendar. The comparisons are
                            // strict, so a time exactly one minute or exactly seven days ahead is
                            // accepted; out-of-range choices show a dialog and leave data
                            // unchanged.
                            G.selDateCB = new Callable(){
                                public Object call() throws Exception {
                                    // appointment must be at least a minute ahead and at most 7 days ahead
                                    if(parent.calendar.getTime().getTime() < new Date().getTime() + 60000){
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    }
                                    if(parent.calendar.getTime().getTime() > new Date().getTime() + 604800000){
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                        return null;
                                    }
                                    // "aptChanged" is the marker saveApp22 checks before sending
                                    // apt to the server.
                                    data.put("apt",df.format(parent.calendar.getTime()));
                                    data.put("aptChanged",true);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) findViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + sdf.format(parent.calendar.getTime())));
                                    return null;
                                }
                            };
                            showDatePicker(); return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg, R.string.selecttime, R.string.now);
                }
            });
            // The revert button is never shown on this screen.
            findViewById(R.id.btnrevert).setVisibility(View.GONE);



            setupSelectText(R.id.ad,null,"ad","Installation Address"," - ",false,null,null);
            setupSelectText(R.id.ll,null,"ll","Lat-Long"," - ",false,null,null);


            // Input section stays hidden until the task is on site; showInputFields makes it
            // visible.
            findViewById(R.id.inpcon).setVisibility(View.GONE);




            findViewById(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });



            // Decides the action from the task's progress, validates what that step needs, then
            // hands off to a location request; saveApp22 runs only from the location callbacks.
            findViewById(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    hideKeyboard();
                    try{

                        // Role "r456" steps through the task in order: no acceptedDt gives Accept,
                        // no onsiteDt gives Onsite, and otherwise the form is validated and the
                        // action is Complete.
                        if(G.user.app22Role.equals("r456")){
                            if(!data.has("acceptedDt")){
                                request.put("action","Accept");
                                // acceptedDt is written into data before saving, so the copy
                                // stored by saveApp22's else branch carries it and the next init
                                // labels the button "On Site".
                                data.put("acceptedDt",df.format(new Date()));
                            } else if(!data.has("onsiteDt")){
                                request.put("action","Onsite");
                            } else{
                                if(!getValue("cmet",true,true)) return;
                                if(!getValue("cnoo",true,true)) return;
                                String otpEntered = null;
                                // Its boolean result is ignored, so an empty or invalid OTP does
                                // not block completion.
                                getValue("otp",false,false);
                                // otpVerified is set only when the entered OTP equals the one kept
                                // in data from the send step; a mismatch still completes, just
                                // without the flag.
                                if(request.has("otp") && data.has("*otp*")){
                                    otpEntered = request.getString("otp");
                                    if(otpEntered.equals(data.getString("*otp*"))) request.put("otpVerified", true);
                                }
                                // Completion needs at least one photo in parent.photos; with zero
                                // the save stops here.
                                if(parent.photos.size() < 1){
                                    ((Main) getActivity()).showDialog(R.string.photostit, "You need to upload atleast 1 photograph", R.string.close, null);
                                    return;
                                }
                                request.put("action","Complete");
                            }
                        } else{
                            // Roles other than "r456" must pick a decision and a confirmation
                            // before completing.
                            if(!getValue("decision",true,true)) return;
                            if(!getValue("confirm",true,true)) return;


                            if(data.has("rm")) request.put("rm",data.getString("rm"));
                            request.put("action","Complete");

                            // Same OTP check as above, but only request is tested for "otp"; a
                            // missing "*otp*" in data makes getString throw into the catch.
                            if(request.has("otp") && request.getString("otp").equals(data.getString("*otp*"))) request.put("otpVerified", true);
                        }

                        // Success path: copies latitude, longitude and accuracy from
                        // G.currentLocation into request, then saves.
                        G.onLocationFound = new Callable(){
                            public Object call() throws Exception {
                                request.put("lat",G.currentLocation.getLatitude());
                                request.put("lng",G.currentLocation.getLongitude());
                                request.put("acc",G.currentLocation.getAccuracy());
                                saveApp22();
                                return null;
                            }
                        };

                        // When the reason is "GPS" no save happens and isWaitingLocation stays
                        // true, so a later location callback can still complete it. Any other
                        // reason saves anyway, with the last known location if there is one.
                        G.onNoLocationFound = new Callable(){
                            public Object call() throws Exception {
                                if(G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")){
                                    ((Main) getActivity()).showGPSSettings(true);
                                } else{
                                    if(G.currentLocation != null){
                                        request.put("lat",G.currentLocation.getLatitude());
                                        request.put("lng",G.currentLocation.getLongitude());
                                        request.put("acc",G.currentLocation.getAccuracy());
                                    }
                                    saveApp22();
                                }
                                return null;
                            }
                        };

                        // Must be set before getLocation, otherwise saveApp22 would return at its
                        // first check.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg,null,null);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

           ((Button) findViewById(R.id.btnsave1)).setText("Accept");
           // The labels overwrite each other in order, so the final one matches the furthest step
           // in data: "Accept", then "On Site", then "Save".
           if(data.has("acceptedDt")) ((Button) findViewById(R.id.btnsave1)).setText("On Site");
            // Once on site, input fields and photos appear and the appointment control is hidden.
            // Role "r459" then also loses photos and buttons, and role "r460" loses photos, and
            // its buttons too once data has "apd".
            if(data.has("onsiteDt")){

                ((Button) findViewById(R.id.btnsave1)).setText("Save");
                showInputFields();
                findViewById(R.id.photocon).setVisibility(View.VISIBLE);
                findViewById(R.id.apthold).setVisibility(View.GONE);
                if(G.user.app22Role.equals("r459")){
                    findViewById(R.id.photocon).setVisibility(View.GONE);
                    findViewById(R.id.buttons).setVisibility(View.GONE);
                    findViewById(R.id.apthold).setVisibility(View.GONE);
                }
                if(G.user.app22Role.equals("r460")){
                    findViewById(R.id.photocon).setVisibility(View.GONE);
                    if(data.has("apd")) findViewById(R.id.buttons).setVisibility(View.GONE);
                }
            }


            findViewById(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).showCam();
                }
            });
            // Camera callback setup is delegated to parent; the photo title row opens the camera
            // through Main.
            initCameraCB();


        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Appends an empty vertical LinearLayout to the container with the given id and returns it;
     * returns null if the lookup or cast fails, and callers then fail on first use.
     */
    private LinearLayout getCon(int id){
        try{
            LinearLayout lll = new LinearLayout(getActivity());
            lll.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findViewById(id)).addView(lll);
            return lll;
        } catch(Exception e){
            return null;
        }
    }

    /**
     * Called from both location callbacks; the flag check makes the second call a no-op. It fills
     * the common fields, then branches on action: "Appointment" and "Onsite" go to the network and
     * wait for a response, and every other action goes to G.saveSyncData and the local task store
     * at once.
     */
    private void saveApp22()  {
        if(!isWaitingLocation) return;
        isWaitingLocation = false;
        try{
            // Its boolean result is not checked, so the save goes ahead whatever it returns.
            savePhotos();
            request.put("app",G.app);
            request.put("taskId",data.getString("id"));
            request.put("dt",df.format(new Date()));
            request.put("fun","saveAppTask");
            // apt is sent only when the picker path set "aptChanged".
            if(data.has("aptChanged")) request.put("apt",data.getString("apt"));

            if(request.getString("action").equals("Appointment")) {
                new NetworkHandler().execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(String resp) {
                        ((Main) getActivity()).dismissDialog();
                        // Response handling: null means no connection, "fail" and "invalid" map to
                        // error dialogs, and anything else counts as success.
                        if (resp == null)
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        else if (resp.equals("fail"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        else if (resp.equals("invalid"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                        else {
                            // resetPager is posted to handler and any exception from it is
                            // swallowed, so the success dialog below still shows.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((Main) getActivity()).resetPager();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    }});
                ((Main) getActivity()).showDialog(R.string.wait, R.string.a12smswait, null, null);
            } else if(request.getString("action").equals("Onsite")) {
                new NetworkHandler().execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(String resp) {
                        ((Main) getActivity()).dismissDialog();
                        // Same response handling as the appointment branch, except that "overlap"
                        // gets its own error message.
                        if (resp == null)
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        else if (resp.equals("fail"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        else if (resp.equals("overlap"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17overlap, R.string.close, null);
                        else {
                            try {
                                // onsiteDt is recorded in data only after the server accepts, so
                                // the next save takes the Complete path.
                                data.put("onsiteDt",df.format(new Date()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The view changes are posted to handler (nested twice) rather than
                            // run inside onComplete. They switch the screen to its on-site state:
                            // "Save" label, photos for "r456", appointment hidden, input fields
                            // built.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((Button) findViewById(R.id.btnsave1)).setText("Save");
                                            if(G.user.app22Role.equals("r456")) findViewById(R.id.photocon).setVisibility(View.VISIBLE);


                                            findViewById(R.id.apthold).setVisibility(View.GONE);

                                            showInputFields();
                                        }
                                    });
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    }});
            } else{
                // Accept, Complete and the other non-network actions are handed to G.saveSyncData
                // under the same fun name, without waiting for a network response.
                G.saveSyncData("saveAppTask",request);
                // Terminal actions disable the task by its id parsed as a long, and a non-numeric
                // id throws into the catch, which shows the save error. Any other action, such as
                // Accept, stores the updated data as a one-element array instead.
                if(request.getString("action").equals("Forward") || request.getString("action").equals("Complete") || request.getString("action").equals("Cancel") || request.getString("action").equals("Incomplete") || request.getString("action").equals("Reject") || request.getString("action").equals("Mark Delayed")) G.dbh.disableTask(Long.parseLong(data.getString("id")));
                else{
                    JSONArray ttt = new JSONArray();
                    ttt.put(data);
                    G.dbh.insertTasks(ttt);
                }
                ((Main) getActivity()).resetPager();
                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
            }


        } catch (Exception e){
            e.printStackTrace();
            ((Main) getActivity()).showDialog(R.string.error,R.string.saverrmsg,R.string.close,null);
        }
    }

    /**
     * Inflating with a null root drops the template's own layout params, so full width, wrap
     * height and 8dp margins on every side are set here before appending to con.
     */
    private LinearLayout getScon(LinearLayout con){
        LinearLayout lll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lay.setMargins(G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()));
        lll.setLayoutParams(lay);
        con.addView(lll);
        return  lll;
    }

    /**
     * Adds a 25dp icon, vertically centred and right-aligned with a 10dp right margin, at child
     * index 2 of the row; the row must already have at least two children or addView throws. The
     * tag holds the key passed in, and the click sends that key to callNumber.
     */
    private void addCallBtn(RelativeLayout con, String no){
        ImageView calll = new ImageView(getActivity());
        calll.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25,getActivity()),G.dpToPx(25,getActivity()));
        lp.setMargins(0,0,G.dpToPx(10,getActivity()),0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        calll.setLayoutParams(lp);
        con.addView(calll,2);
        calll.setTag(no);
        calll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber(view.getTag().toString());
            }
        });
    }



    /**
     * Builds the same right-aligned icon as addCallBtn but with the alert drawable; tapping it
     * also passes the stored key to callNumber.
     */
    private void addInfoBtn(RelativeLayout con, String no){
        ImageView calll = new ImageView(getActivity());
        calll.setImageResource(R.drawable.alert);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25,getActivity()),G.dpToPx(25,getActivity()));
        lp.setMargins(0,0,G.dpToPx(10,getActivity()),0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        calll.setLayoutParams(lp);
        con.addView(calll,2);
        calll.setTag(no);
        calll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber(view.getTag().toString());
            }
        });
    }

    /**
     * Toggles the second child of the tapped view's parent between visible and gone; this expects
     * that parent to be a LinearLayout whose child at index 1 is also a LinearLayout.
     */
    private View.OnClickListener  hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                hideKeyboard();
                LinearLayout child = (LinearLayout) ((LinearLayout) view.getParent()).getChildAt(1);
                child.setVisibility((child.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Makes the input section visible and builds rows by role. "r456" gets editable met-name,
     * met-mobile and OTP inputs, "r460" gets read-only copies plus photo links, and "r460" without
     * "apd" also gets the decision choices. Any exception is swallowed, so the rows after the
     * failing one are skipped silently.
     */
    private void showInputFields() {
        try{
            findViewById(R.id.inpcon).setVisibility(View.VISIBLE);

            if(G.user.app22Role.equals("r456") || G.user.app22Role.equals("r460")){
                // The remarks container is shown only before approval ("apd" absent), though the
                // remarks input is set up either way.
                if(!data.has("apd")) setViewVisibility(R.id.rmcon,true,null);
                setupInputText(R.id.rm,null,"rm","Remarks","Tap to enter",true,"str3-1000");
                LinearLayout con = getCon(R.id.inpcon);
                // This first detail box is replaced for both roles below, so later rows go into
                // the box created after each header.
                LinearLayout scon = getScon(con);

                if(G.user.app22Role.equals("r456")) {
                    addSelectRow(con, "xx", "Enter Details", " - ", true, null, null, R.drawable.dbinfo, 0);
                    scon = getScon(con);
                    // The extra strings ("str3-1000", "phone10d") are passed through to parent as
                    // each input's rule; the save handler reads "cmet" and "cnoo" with getValue.
                    addInputRow(scon, "cmet", "Retailer Met Name", "-", true, "str3-1000", R.drawable.dygear2);
                    addInputRow(scon, "cnoo", "Retailer Met Mobile", "", true, "phone10d", R.drawable.dytype);
                } else if(G.user.app22Role.equals("r460")) {
                    addSelectRow(con, "xx", "Entered by Agent", " - ", true, null, null, R.drawable.dbinfo, 0);
                    scon = getScon(con);
                    addSelectRow(scon, "cmet", "Retailer Met Name", "-", true, null, null, R.drawable.dygear2,null);
                    addSelectRow(scon, "cnoo", "Retailer Met Number", "", true, null, null, R.drawable.dytype,null);
                    // Each photo row gets id "photo$" plus its index, so the click handler can get
                    // back to the array entry.
                    if(data.has("photos")){
                        JSONArray ppp = data.getJSONArray("photos");
                        addSelectRow(scon, "xx", "Photos", " ", true, null, null, R.drawable.dgcamera,null);
                        for(int i = 0; i < ppp.length(); i++){
                            JSONObject photoObj = ppp.getJSONObject(i);
                            RelativeLayout ril = addSelectRow(scon, "photo$"+i, photoObj.getString("name"), "Tap to view", true, null, null, R.drawable.dbcamera,null);
                            ril.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        TextView tvv = (TextView) ((RelativeLayout) view).getChildAt(0);
                                        // Maps the row's first child id back to its string id and
                                        // parses the part after '$'; for example "photo$2" gives
                                        // index 2, and the entry's "loc" is opened in a viewer.
                                        int index = Integer.parseInt(parent.idMapReverse.get(tvv.getId()).split("\\$")[1]);
                                        String loc = data.getJSONArray("photos").getJSONObject(index).getString("loc");
                                        // Every "/konnect" occurrence is removed from loc before
                                        // it is appended to G.url2 with a slash.
                                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(G.url2+"/"+loc.replace("/konnect",""))));
                                    } catch (Exception e){}
                                }
                            });
                        }
                    }
                }


                // OTP entry is offered only to "r456" while data has no "otpv". The button label
                // shows "Resend OTP" if an OTP was already stored in data.
                if(!data.has("otpv") && G.user.app22Role.equals("r456")) {
                        addInputRow(scon, "otp", "Enter OTP", "", true, "num3-100000", R.drawable.dytype);
                        addSelectRow(scon, "otph", "", (data.has("*otp*")) ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert,null).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    // The met mobile must pass validation first, because the OTP
                                    // goes to the number then read from the field request.
                                    if(!getValue("cnoo",true,true)) return;
                                    // A separate local request is built so the save payload is not
                                    // changed; the mobile is still read from the outer request.
                                    JSONObject request = new JSONObject();
                                    request.put("fun","app22SendOTP");
                                    request.put("mobile",Details22.this.request.getString("cnoo"));
                                    new NetworkHandler().execute(request, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String resp) {
                                            try{
                                                ((Main) getActivity()).dismissDialog();

                                                if (resp == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (resp.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                else {
                                                    // Keeps the part after the first underscore of the
                                                    // response, so a response shaped "a_b" stores "b"
                                                    // for the save handler to compare. A response with
                                                    // no underscore throws, and the swallowing catch
                                                    // leaves no dialog.
                                                    data.put("*otp*",resp.split("_")[1]);
                                                    // Reveals the OTP input holder and relabels the
                                                    // button, found through parent.idMap under "otph".
                                                    setViewVisibility(R.id.otphold,true, null);
                                                    ((TextView) findViewById(parent.idMap.get("otph"))).setText(Html.fromHtml("Resend OTP"));
                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer on " + Details22.this.request.getString("cnoo"), R.string.close, null);
                                                }
                                            } catch (Exception e){}

                                        }});

                                        ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer (" + Details22.this.request.getString("cnoo") + ")",null,null);


                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

            }

            // Outside the role block, scon here is the ViewGroup field rather than the earlier
            // local, so this assignment updates the field.
            if(G.user.app22Role.equals("r460") && !data.has("apd")){
                LinearLayout lll2 = (LinearLayout) getCon(R.id.inpcon);
                addSelectRow(lll2, "xx", "My Decision", " - ", true, null, null, R.drawable.dbinfo,0);
                lll2 = (LinearLayout) getCon(R.id.inpcon);
                scon = getScon(lll2);
                // The last argument (1) selects the parent's alternate look for these option rows;
                // the save handler requires "decision" and "confirm" from other roles before
                // completing.
                addSelectRow(scon, "decision", "Grant Approval", "", true, new JSONArray("[\"Approve\",\"Disapprove\"]"), null, R.drawable.dbbill,1);
                addSelectRow(scon, "confirm", "Confirmation by", "", true, new JSONArray("[\"Self\",\"Others\"]"), null, R.drawable.dbbill,1);
            }

        } catch (Exception e){

        }
    }

}
