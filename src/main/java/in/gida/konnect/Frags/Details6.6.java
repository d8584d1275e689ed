package in.gida.konnect.Frags;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.util.ArrayUtils;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import org.json.JSONObject;

public class Details6 {

    public JSONObject data;
    JSONObject r;
    Details d0;

    boolean isWaitingLocation = false;

    private void onApp6ModemSave(){
        // Runs only while a location request is pending. The flag is cleared before anything else,
        // so a second location callback cannot send the task twice.
        if(!isWaitingLocation) return;

        isWaitingLocation = false;
        ((Main)getActivity()).dismissDialog();

        try {
            r.put("taskId", data.getString("id"));
            r.put("app", data.getString("a"));
            r.put("uType", data.getString("uType"));

            if(!savePhotos())
                return;

            // Up to five slots, photo0 to photo4. Each holds a file name under "konnect" on
            // external storage and is replaced by the file's Base64 content. If the file does not
            // exist, the file name itself is sent.
            for(int i = 0; i < 5; i++){
                if(r.has("photo" + i)) {
                    File imgFile = new  File(Environment.getExternalStorageDirectory() + "/konnect", r.getString("photo" + i));
                    if (imgFile.exists()) {
                        // The buffer is sized to the whole file, so the full image is read in one
                        // call.
                        byte[] b = new byte[(int) imgFile.length()];
                        FileInputStream fileInputStream = new FileInputStream(imgFile.getPath());
                        fileInputStream.read(b);
                        fileInputStream.close();
                        r.put("photo" + i, Base64.encodeToString(b, Base64.DEFAULT));
                    }
                }
            }

            r.put("fun", "saveAppTask");

            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String r) {
                    try {
                        ((Main) getActivity()).dismissDialog();
                        // Null is tested first because equals on a null reply would throw. Error
                        // replies keep the local task so the user can retry. "completed",
                        // "cancelled" and any unrecognised reply remove the task and reset the
                        // pager.
                        if (r == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (r.equals("fail") || r.equals("noLogin")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else if (r.equals("mdrMismatch")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdrmismatch, R.string.close, null);
                        } else if (r.equals("completed") || r.equals("cancelled")) {
                            ((Main) getActivity()).showDialog(R.string.completed, R.string.completedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            // The map is destroyed only if it is still alive, so it is never
                            // destroyed twice.
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        } else if (r.equals("mdnMissing")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdnmissing, R.string.close, null);
                        } else if (r.equals("mdnMismatch")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdnmismatch, R.string.close, null);
                        } else if (r.equals("tryLater")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6trylater, R.string.close, null);
                        } else {
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        }
                    } catch(Exception e){}
                }
            });

            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
        } catch (Exception e) {}
    }

    /**
     * Unlike the modem and B2B saves, this path does not wait for a location. Every missing input
     * shows a dialog and returns before anything is written or queued.
     */
    private void onApp6PDFSave(){
        try {
            r.put("taskId", data.getString("id"));
            r.put("app", data.getString("a"));
            r.put("uType", data.getString("uType"));

            if(!savePhotos())
                return;

            if(!data.has("esign") || !data.has("csign")) {
                ((Main) getActivity()).showDialog(R.string.missinginput, "Please save the signatures first", R.string.close, null);
                return;
            }

            if(!data.has("mphoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take your photo first", R.string.close, null);
                return;
            }

            if(!data.has("rsfphoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take photo of Rossette/Splitter/Face plate", R.string.close, null);
                return;
            }

            if(!data.has("cpephoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take photo of CPE location first", R.string.close, null);
                return;
            }

            if(!data.has("rsfphoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take photo of Rossette/Splitter/Face plate", R.string.close, null);
                return;
            }

            if(!data.has("cpephoto")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please take photo of CPE location first", R.string.close, null);
                return;
            }

            // Order matters: "aucp" and "cper" come before "pcMacId" and "pcSNo", so their values
            // are already in r when the exemption below reads them. A field is checked only when
            // the form has it in idMap.
            String[] ids = new String[]{"cmn", "cmno", "cmr", "aucp", "cpem", "cper", "pcMacId", "pcSNo", "ontm", "ontc", "pcgv", "carm"};

            for (int i = 0; i < ids.length; i++) {
                if(d0.idMap.containsKey(ids[i])) {
                    // The CPE model is required only when "cper" is "Yes". Its value comes from
                    // the task data, not from a view.
                    if(ids[i].equals("cpem")) {
                        if(data.has("cper") && data.getString("cper").equals("Yes")) {
                            if(data.has("cpem")) {
                                r.put("cpem", data.getString("cpem"));
                            } else {
                                ((Main)getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                return;
                            }
                        }
                    } else if (d0.idMap.containsKey(ids[i]) && !getValue(d0.idMap.get(ids[i]), true, true)) {
                        // PC MAC id and serial number may stay empty when no PC is used or the CPE is not provided
                        if(ArrayUtils.contains(new String[]{"pcMacId", "pcSNo"}, ids[i]) && ((r.has("aucp") && r.getString("aucp").equals("No")) || (r.has("cper") && r.getString("cper").equals("No")))) {

                        } else {
                            return;
                        }
                    }
                }
            }

            if(data.has("cpec"))
                r.put("cpec", data.getString("cpec"));

            if(d0.idMap.containsKey("cpec") && !data.has("cpec")) {
                ((Main)getActivity()).showDialog(R.string.missinginput, "Please select one of the option from CPE at Center Location. This is a mandatory field.", R.string.close, null);
                return;
            }

            // If "cpec" never reached r, getString throws and the catch ends the save, so nothing
            // is queued.
            if (r.getString("cpec").equals("No") && !getValue(d0.idMap.get("cpecr"), true, true))
                return;

            // Photos and signatures are written only after every check above has passed.
            d0.saveIndividualPhotos("esign", 15);
            d0.saveIndividualPhotos("csign", 16);

            // The stored value is replaced with its own key name before saveIndividualPhotos runs
            // for that key.
            if(data.has("mphoto")){
                data.put("mphoto","mphoto");
                d0.saveIndividualPhotos("mphoto", 18);
            }

            if(data.has("rsfphoto")){
                data.put("rsfphoto","rsfphoto");
                d0.saveIndividualPhotos("rsfphoto", 12);
            }

            if(data.has("cpephoto")){
                data.put("cpephoto","cpephoto");
                d0.saveIndividualPhotos("cpephoto", 13);
            }

            // The request is queued under "app6GeneratePDF" instead of being sent here. The dialog
            // that follows confirms only the queueing.
            G.saveSyncData("app6GeneratePDF", r);

            ((Main) getActivity()).showDialog(R.string.saved, R.string.pdfmsg, R.string.close, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same location guard and response handling as the modem save. No photos are sent, and
     * "action" is copied from the task, so the task must have an "action" key or the save ends in
     * the catch.
     */
    private void onApp6B2BSave(){
        if(!isWaitingLocation) return;

        isWaitingLocation = false;
        ((Main)getActivity()).dismissDialog();

        try {
            r.put("taskId", data.getString("id"));
            r.put("app", data.getString("a"));
            r.put("uType", data.getString("uType"));
            r.put("action", data.getString("action"));

            r.put("fun", "saveAppTask");

            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String r) {
                    try {
                        ((Main) getActivity()).dismissDialog();
                        if (r == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (r.equals("fail") || r.equals("noLogin")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else if (r.equals("mdrMismatch")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdrmismatch, R.string.close, null);
                        } else if (r.equals("completed") || r.equals("cancelled")) {
                            ((Main) getActivity()).showDialog(R.string.completed, R.string.completedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        } else if (r.equals("mdnMissing")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdnmissing, R.string.close, null);
                        } else if (r.equals("mdnMismatch")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.mdnmismatch, R.string.close, null);
                        } else if (r.equals("tryLater")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6trylater, R.string.close, null);
                        } else {
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        }
                    } catch(Exception e){}
                }
            });

            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
        } catch (Exception e) {}
    }

    private void onApp6DeliveryCancel1(){
        try{
            r.put("fun", "app6CancelDelivery");
            r.put("taskId", data.getString("id"));
            r.put("app", "app6");

            G.onLocationFound = new Callable() {
                public Object call() throws Exception {
                    r.put("lat", G.currentLocation.getLatitude());
                    r.put("lng", G.currentLocation.getLongitude());
                    r.put("acc", G.currentLocation.getAccuracy());

                    onApp6DeliveryCancel2();
                    return null;
                }
            };

            G.onNoLocationFound = new Callable() {
                public Object call() throws Exception {
                    // A GPS failure opens the settings screen and sends nothing. The flag stays
                    // set, so a later location callback can still submit.
                    if(G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")){
                        ((Main)getActivity()).showGPSSettings(true);
                        return null;
                    }

                    // Falls back to the last known location if there is one. Otherwise the cancel
                    // is sent without coordinates.
                    if(G.currentLocation != null) {
                        r.put("lat", G.currentLocation.getLatitude());
                        r.put("lng", G.currentLocation.getLongitude());
                        r.put("acc", G.currentLocation.getAccuracy());
                    }

                    onApp6DeliveryCancel2();
                    return null;
                }
            };

            // The flag is set before the location request starts, so a callback that fires
            // straight away still passes the guard in onApp6DeliveryCancel2.
            isWaitingLocation = true;
            ((Main)getActivity()).getLocation();
            ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        } catch (Exception e) {}
    }

    private void onApp6DeliveryCancel2(){
        // Both location callbacks lead here. The flag is cleared on the first call, so only one
        // cancel request is sent for each location request.
        if(!isWaitingLocation) return;

        isWaitingLocation = false;
        ((Main)getActivity()).dismissDialog();

        try {
            // The return value is ignored, so this field never blocks the cancel.
            getValue(R.id.rm, false, false);

            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String r) {
                    try {
                        ((Main) getActivity()).dismissDialog();
                        // Any reply other than null, "fail" or "noLogin" counts as success and
                        // deletes the local task.
                        if (r == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (r.equals("fail") || r.equals("noLogin")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else {
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            G.dbh.deleteTask(data.getLong("id"));
                            if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                            ((Main) getActivity()).resetPager();
                        }
                    } catch(Exception e){}
                }
            });

            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
        } catch (Exception e) {}
    }

    /**
     * Appends a vertical LinearLayout to the view returned by gi(n). Returns null if any step
     * throws, so callers must check for null.
     */
    private LinearLayout getCon(int n){
        try{
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)gi(n)).addView(ll);
            return ll;
        } catch (Exception e){
            return null;
        }
    }

    private LinearLayout getScon(LinearLayout ll){
        // The view is inflated without a parent, so its layout params are set here: full width,
        // wrapped height, 8dp margins on every side.
        LinearLayout scon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));
        scon.setLayoutParams(lp);
        ll.addView(scon);

        return scon;
    }

    private void addCallBtn(RelativeLayout rl, String id){
        ImageView btn = new ImageView(getActivity());
        btn.setImageResource(R.drawable.callsmall);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()),G.dpToPx(25, getActivity()));
        lp.setMargins(0,0,G.dpToPx(10, getActivity()),0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        btn.setLayoutParams(lp);

        // Inserting at index 2 requires rl to already hold at least two children. Otherwise
        // addView throws.
        rl.addView(btn, 2);
        // The tag carries id to callNumber when the button is tapped.
        btn.setTag(id);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber(view.getTag().toString());
            }
        });
    }
    private void addCopyBtn(RelativeLayout rl, String id){
        ImageView btn = new ImageView(getActivity());
        btn.setImageResource(R.drawable.dbbill);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()),G.dpToPx(25, getActivity()));
        lp.setMargins(0,0,G.dpToPx(10, getActivity()),0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        btn.setLayoutParams(lp);

        rl.addView(btn, 2);
        // The tag is a key into the task data. A tap copies that key's value, and a missing key
        // leaves the clipboard unchanged.
        btn.setTag(id);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) ((Main)getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", data.getString(view.getTag().toString()));
                    clipboard.setPrimaryClip(clip);
                } catch (Exception e){}
            }
        });
    }

}
