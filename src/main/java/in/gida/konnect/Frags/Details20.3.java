package in.gida.konnect.Frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details20 {
    public JSONObject data;
    JSONObject r;
    Details d0;
    private JSONArray app20Opts;

    private void showCameraItems() {
                if(!data.has("jrs") && !data.has("jeopardy")){
                try {
                    sv(R.id.docphotocon,true,null);
                    RelativeLayout items = ctt((LinearLayout) gi(R.id.docphotocon), "docphotol", "Documents and Pictures", "", true, null, null, R.drawable.dycamera, null);


                    // The first matching bin value wins. "ass" is checked only when bin matches
                    // none of these, and "Others" is the fallback list.
                    if(data.has("bin") && data.getString("bin").equals("DEPLY GA Ready")){
                        app20Opts=new JSONArray("[\"BTS Pictures\",\"CPE Pictures\"]");
                    }else if(data.has("bin") && data.getString("bin").equals("INFRA RE Ready")){
                        app20Opts=new JSONArray("[\"Tower Picture\",\"Earthing Pit picture\",\"Earthing cable/power cable routing\",\"Lightning arrester connectivity\",\"Aviation lamp connectivity with power\"]");
                    }
                    else if(data.has("bin") && data.getString("bin").equals("INSTALL Ready")){
                        app20Opts=new JSONArray("[\"Tower Earthing Cabling Route\",\"Tower Power Cabling Route\",\"Tower Lighting\",\"Attach IR\",\"Earthing Pit picture\",\"Earthing cable/power cable routing\",\"Lighting arrester connectivity\",\"Aviation lamp connectivity with power\",\"Pole/Tower installation picture\",\"RF installation picture\",\"BTS end sector picture\",\"Cable conducting picture\",\"WAN IP ping picture\",\"Labeling picture\",\"POE picture\"]");
                    }else if(data.has("ass") ){
                        app20Opts=new JSONArray("[\"FESR\",\"RF Snaps\",\"WAN IP Ping Snap\",\"Earthing Snap \",\"Site Hygiene Snap\",\"LOS\"]");
                    }
                    else{
                        app20Opts=new JSONArray("[\"Others\"]");

                    }

                    // This runs after a list is chosen, so it can be appended to any of the lists
                    // above.
                    if(data.has("mpls") && bin.equals("Install")){
                        app20Opts.put("End-To-End Ping Snapshot");
                    }

                    items.setOnClickListener(hideUnhideListener);
                    LinearLayout con = getCon(R.id.docphotocon);
                    // The tile container starts hidden. The header row gets hideUnhideListener.
                    con.setVisibility(View.GONE);

                    for (int i = 0; i < app20Opts.length(); i++) {
                        // tile id is the option text without spaces and slashes, lower-cased
                        String tid = app20Opts.getString(i).replace(" ", "").replace("/","").toLowerCase();
                        RelativeLayout icon = ctt(con,tid, app20Opts.getString(i), "Tap to Capture", true, null, null,R.drawable.dbcamera, null);
                        // The tag is the tile id, "_" and the original text, e.g. "RF Snaps" gives
                        // "rfsnaps_RF Snaps". The click listener gets both from one value.
                        icon.setTag(tid+"_"+ app20Opts.getString(i));
                        icon.setOnClickListener(d0.individualPhotoClickListener);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                }
    }

    private void hideCameraItems() {
        sv(R.id.docphotocon,false,null);
        // The list is cleared so the next showCameraItems builds it again from data.
        app20Opts=null;
    }

    private void addCallBtn(RelativeLayout container,String no){
        ImageView view=new ImageView(getActivity());
        view.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(G.dpToPx(25, (getActivity())),G.dpToPx(25, (getActivity())));
        layoutParams.setMargins(0, 0, G.dpToPx(10, (getActivity())), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        view.setLayoutParams(layoutParams);
        // Index 2 puts the icon third among the children. The container must already hold at least
        // two children, or addView throws IndexOutOfBoundsException.
        container.addView(view,2);
        // The tag carries the number for the click handler below.
        view.setTag(no);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });
    }
    private LinearLayout getScon(LinearLayout con){
        // The layout is inflated with no parent, so its root layout params are not applied. The
        // ones set below are used instead.
        LinearLayout exMainCon=(LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.template_detailscon,null);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vp.setMargins(G.dpToPx(8,getActivity()), G.dpToPx(8,getActivity()), G.dpToPx(8,getActivity()), G.dpToPx(8,getActivity()));
        exMainCon.setLayoutParams(vp);
        con.addView(exMainCon);
        return exMainCon;
    }
    private LinearLayout getCon(int pid){
        try{
            LinearLayout payCon=new LinearLayout(getActivity());
            payCon.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)gi(pid)).addView(payCon);
            return payCon;
        }catch (Exception e){
            // Returns null when the parent view is missing or is not a LinearLayout.
            return null;
        }

    }
    private void callMoveToJeopardy(JSONObject answers,int id){
        try {
            // The "fun" value is also the sync key passed to saveSyncData below.
            answers.put("fun", "app20MoveToJeopardy");
            answers.put("taskId", data.getString("id"));
            answers.put("app", "app20");
            answers.put("appId", "app20");
            G.saveSyncData("app20MoveToJeopardy", answers);
            // the task is only disabled locally when id is 0
            if(id==0) G.dbh.disableTask(Long.parseLong(data.getString("id")));
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Unlike callMoveToJeopardy, this always disables the task.
     */
    private void closeJeopardy(JSONObject answers){
        try {
            answers.put("fun", "app20CloseJeopardy");
            answers.put("taskId", data.getString("id"));
            answers.put("app", "app20");
            answers.put("appId", "app20");
            G.saveSyncData("app20CloseJeopardy", answers);
            G.dbh.disableTask(Long.parseLong(data.getString("id")));
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception e) {e.printStackTrace();}
    }

    boolean isWaitingLocation = false;
    private void onRejectStart() {
        try {
            // r is reused across rejects, so each of these keys is overwritten on every attempt.
            r.put("app",  G.app);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));
            r.put("action", "Reject");
            r.put("fun", "saveAppTask");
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
            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    // For a "GPS" reason this returns without calling onRejectComplete, so
                    // isWaitingLocation stays true and the pending reject is not dropped.
                    if (G.onNoLocationFoundReason!=null &&G.onNoLocationFoundReason.equals("GPS")){
                        ((Main) getActivity()).showGPSSettings(true);
                        return null;
                    }
                    // With no location at all, the reject is still sent, just without lat, lng and
                    // acc.
                    if (G.currentLocation != null) {
                        r.put("lat", G.currentLocation.getLatitude());
                        r.put("lng", G.currentLocation.getLongitude());
                        r.put("acc", G.currentLocation.getAccuracy());
                    }
                    onRejectComplete();
                    return null;
                }
            };
            // The flag is set before the location request, so a callback that fires during
            // getLocation still gets past the guard in onRejectComplete.
            isWaitingLocation = true;
            ((Main) getActivity()).getLocation();
            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        } catch (Exception e) {
        }
    }
    private void onRejectComplete() {
        // Both location callbacks end in this method. The flag is cleared before anything else, so
        // a second call returns here and the reject is sent at most once per onRejectStart.
        if (!isWaitingLocation) return;
        isWaitingLocation = false;
        try {
            NetworkHandler handler = new NetworkHandler();
            handler.execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    ((Main) getActivity()).dismissDialog();
                    try {
                        if (result == null)
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        else if (result.equals("fail"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        else {
                            // The task is removed locally only when the reply is neither null nor
                            // "fail".
                            G.dbh.deleteTask(Long.parseLong(data.getString("id")));
                            ((Main) getActivity()).resetPager();
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    String bin;
    /**
     * The locale is fixed to English so month names and AM/PM do not follow the device language.
     * "hh" with "a" gives 12-hour time.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

}
