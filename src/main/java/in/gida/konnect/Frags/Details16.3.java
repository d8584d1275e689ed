package in.gida.konnect.Frags;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Details16 {

    HashMap<String,JSONArray> opts;

    public JSONObject data;
    JSONObject r;

    String bink;
    boolean accepted;
    boolean onsite;

    Details d0;
    Handler handler;

    private SensorManager sensorManager;

    boolean isWaitingLocation = false;

    /**
     * Locale.ENGLISH keeps month names and the AM/PM marker in English on every device. The hours
     * use the 12-hour clock.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    int numMaterials = 0;

    private boolean isSensorsRegistered = false;
    private float[] azs = null;

    /**
     * Returns null if the view with this id is not a LinearLayout or cannot take the new child.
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

    private void saveApp16()
    {
        // Runs only while a location wait is pending. The flag is cleared before saving, so a
        // second callback for the same wait does not store the task twice.
        if (!isWaitingLocation) return;
        isWaitingLocation = false;
        try
        {
            savePhotos();
            saveFiles();

            r.put("app", G.app);
            r.put("bink", bink);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));

            // The record is queued for sync before the local task row is changed.
            G.saveSyncData("saveAppTask", r);

            // Completed or additional-material tasks are disabled, others are stored again
            if (r.getString("action").equals("Complete") || r.getString("action").equals("additionalMaterial"))
                G.dbh.disableTask(Long.parseLong(data.getString("id")));
            else
            {
                // Other actions put the current task back into the database as a one-element
                // array.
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
                onsite = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Button) gi(R.id.btnsave1)).setText("Save");

                        // Maps bink to its input container. Any value not listed, including
                        // "ToCo", uses tocoinput.
                        sv(bink.equals("Survey")?R.id.survey:bink.equals("Installation")?R.id.installation:bink.equals("Integration")?R.id.integration:bink.equals("SCFT")?R.id.scft:bink.equals("ClusterOptimisation")?R.id.cluster:bink.equals("Swap")?R.id.swap:R.id.tocoinput,true,null);
                        sv(R.id.photocon, true, null);
                        ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
                        // ToCo tasks do not show the general remarks container.
                        if (!bink.equals("ToCo")) sv(R.id.rmcon, true, null);

                        if (bink.equals("ToCo")) showToCo();
                        if (bink.equals("Survey") || bink.equals("Installation") || bink.equals("SCFT")) sv(R.id.gsma,true,null);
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

    private void showPnames(final String status)
    {
        try
        {
            // status is a JSON array of entries that each carry "ptype". The list shows each
            // distinct ptype once, in first-seen order; entries with ptypes A, B, A give [A, B].
            JSONArray a = new JSONArray(status);
            opts.put("ptypes",a);
            ArrayList<String> ar = new ArrayList<>();
            JSONArray arr = new JSONArray();

            for (int j=0;j<a.length();j++)
            {
                if (!ar.contains(a.getJSONObject(j).getString("ptype")))
                {
                    ar.add(a.getJSONObject(j).getString("ptype"));
                    arr.put(a.getJSONObject(j).getString("ptype"));
                }
            }

            // Picking a primary reason passes the chosen text on to showSubReasons.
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

    private void showSubReasons(final String status, String o)
    {
        try{

            r.put("reason",o);

            JSONArray arr = new JSONArray();
            int j;
            Boolean found;
            ArrayList<String> ar = new ArrayList<>();
            final JSONArray subSubReasons = new JSONArray();

            // Keeps only entries whose ptype equals the chosen reason, and lists each name once.
            // Every stype of those entries is collected without removing duplicates. A matching
            // entry with no "name" throws, and this ends the method in the catch.
            for (j=0;j<opts.get("ptypes").length();j++)
            {
                if (opts.get("ptypes").getJSONObject(j).has("ptype") && opts.get("ptypes").getJSONObject(j).getString("ptype").equals(o))
                {
                    found = false;

                    if (opts.get("ptypes").getJSONObject(j).has("stype"))
                        subSubReasons.put(opts.get("ptypes").getJSONObject(j).getString("stype"));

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

            // The back handler for the sub-reason list is installed 200 ms later, not at once.
            // Back then reopens the primary reason list for the same status.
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

    private void showSubSubReasons(final String status, final JSONArray subSubReasons)
    {
        try
        {
            // G.onDialogListCBData holds the value picked in the sub-reason list when this runs.
            r.put("subreason",G.onDialogListCBData);
            r.put("action","Reject");

            // With no stype values, the third list is skipped and the reject starts straight away.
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
                        // Back from the third list rebuilds the sub-reason list from the reason
                        // stored in r.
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

    private void onRejectStart()
    {
        try
        {
            r.put("app", G.app);
            r.put("bink", bink);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));
            // The action is set to Reject again, and "fun" names the server call, because r is
            // sent directly by NetworkHandler rather than queued.
            r.put("action","Reject");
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

            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    // When the reason is "GPS", the code opens the GPS settings and returns
                    // without completing. isWaitingLocation stays true, so a later location
                    // callback can still finish the reject.
                    if (G.onNoLocationFoundReason != null)
                    {
                        if (G.onNoLocationFoundReason.equals("GPS"))
                        {
                            ((Main)getActivity()).showGPSSettings(true);
                            return null;
                        }
                    }

                    // Falls back to the last known location if there is one. Otherwise the reject
                    // is sent with no lat, lng or acc fields.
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

            // The flag is set before the location request starts, so a callback that fires during
            // getLocation() is not ignored by the guard in onRejectComplete.
            isWaitingLocation = true;
            ((Main)getActivity()).getLocation();
            ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);
        }
        catch (Exception ex)
        {

        }
    }

    private void onRejectComplete()
    {
        // Both location callbacks lead here, so the flag is checked and cleared before any work.
        // This way only the first call sends the reject request, and any later call returns at
        // once.
        if (!isWaitingLocation) return;
        isWaitingLocation = false;
        try
        {
            NetworkHandler nwh = new NetworkHandler();
            // The result is null when there is no network and "fail" on a server error. Any other
            // value counts as success.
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

    private LinearLayout getScon(LinearLayout parent)
    {
        LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        // Full width with an 8 dp margin on every side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));
        ll.setLayoutParams(lp);
        parent.addView(ll);
        return ll;
    }

    private void stopSensorCon()
    {
        // Posted to the handler, so the view changes and sensor unregistering happen on the
        // handler's thread. Listeners are unregistered only if they were registered.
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

    private void showToCo()
    {
        // Old rows are cleared first, so calling this again (for example after "Onsite") does not
        // add the issue rows twice.
        if (((LinearLayout)gi(R.id.tocoissue)).getChildCount() > 0) ((LinearLayout)gi(R.id.tocoissue)).removeAllViews();
        sv(R.id.tocoissue,true,null);
        LinearLayout con = (LinearLayout)gi(R.id.tocoissue);

        try
        {
            JSONObject o = data.getJSONObject("tocoIssue");

            // The heading follows the first key present: accessIssue, then infraIssue, and
            // otherwise punch points.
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

                        // A punch point with key "rm" is copied into data as "tocorm" and shown as
                        // a remarks row. Other points are read-only until on site, and then offer
                        // Resolved or Not Resolved.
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
                        RelativeLayout rl = ctt(con1,"photo$"+k,arr.getJSONObject(k).getString("name"),"Tap to view",true,null,null,R.drawable.dbcamera,null);
                        rl.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    TextView temp = ((TextView)((RelativeLayout)view).getChildAt(0));
                                    // The row key has the form "photo$k", and the part after "$"
                                    // is the photo index. For example, "photo$2" gives index 2 in
                                    // the "photos" array.
                                    int key = Integer.parseInt(d0.idMapReverse.get(temp.getId()).split("\\$")[1]);
                                    String path = data.getJSONObject("tocoIssue").getJSONArray("photos").getJSONObject(key).getString("loc");
                                    // Every "/konnect" in the stored location is removed before it
                                    // is joined to G.url2.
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

    private void addMaterialInput(int key)
    {
        try
        {
            // The container depends on whether data has an "id". The remove handler makes the same
            // choice and must stay in step with this line, or the row will not be found.
            LinearLayout c = (LinearLayout)(data.has("id")?gi(R.id.pinpcon):gi(R.id.c2));
            LinearLayout c1 = getScon(c);
            // The remove handler finds this row by the tag "scon" plus key, so the tag and the
            // cross's tag must use the same key.
            c1.setTag("scon"+key);
            RelativeLayout rl = cte(c1, "mati"+key, "Additional Material", "", true, "str3-1000",R.drawable.dybox);
            cte(c1,"qtyi"+key,"Quantity","",true,"num0-100",R.drawable.dygear2);
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.HORIZONTAL);
            con.setGravity(Gravity.CENTER);

            // Cross to remove the row
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.cross);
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

                        for (int i=0;i<numViews;i++)
                            if (con.getChildAt(i).getTag().toString().equals("scon"+number))
                            {
                                con.removeViewAt(i);
                                // Kept equal to the number of material rows now shown.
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

            // The cross is inserted before the row's last child, so that child stays last. That
            // child is then moved 44 dp from the right edge to clear the 25 dp cross and its 12 dp
            // margin (37 dp), leaving a 7 dp gap.
            rl.addView(iv,rl.getChildCount() - 1);

            ImageView iv2 = (ImageView)rl.getChildAt(rl.getChildCount() - 1);
            llp = (RelativeLayout.LayoutParams)iv2.getLayoutParams();
            llp.setMargins(0,0,G.dpToPx(44,getActivity()),0);
            iv2.setLayoutParams(llp);

            // Counted only after the whole row has been built. A row that fails partway is caught
            // below and is not counted.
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

    public void onPause()
    {
        // Sensor listeners are released whenever the screen pauses.
        stopSensorCon();
    }

}
