/*
 * Builds and runs the detail screen for one app12 task. The screen section is chosen by the
 * integer type in data: beat plan, lead, existing customer, market activity, dashboard, work
 * orders, and several input forms. Field rendering, value reading, pickers and dialogs are
 * delegated to the Details host, so this class mostly decides which rows to show and which
 * listeners to attach. Choices made in callbacks are written into data. Typed values reach request
 * through host value reads. The save button copies what is needed from data into request, waits
 * for a location fix and hands request to saveData for queued sync. Network replies arrive through
 * NetworkCallback and are posted through handler before views are touched.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.m4b.maps.GoogleMap;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a fragment itself: it owns no layout and reaches views, resources, the activity and pickers
 * only through host. The constructor runs init straight away and init immediately looks views up
 * through host, so host must be able to answer those lookups when this object is created.
 */
public class Details12 {

    Details host;
    /**
     * Set true just before each location request from the save button and cleared by saveData. If
     * both the found and not-found callbacks fire, or one fires twice, the second call finds it
     * false and returns, so request is queued at most once per tap.
     */
    boolean isWaitingLocation = false;
    /**
     * Task JSON that the screen reads and writes selections into (spid2, fs, bp, st2, nms and
     * others). It is the caller's object, not a copy, so every put here is visible to whoever else
     * holds it. Several replies also store it locally through G.dbh.insertTasks.
     */
    public JSONObject data;
    ArrayList<Location> locArr;
    /**
     * False when data carries a noEdit key, otherwise true. Most sections read it to decide
     * whether a field takes input, whether an option list is offered and whether tap listeners are
     * attached at all.
     */
    boolean edit = false;
    /**
     * Selects the screen section in init, the validation branch in the save handler, the spid key
     * suffix in selectSubPillar and getNE, and the image title in the photo viewer.
     */
    int type = 0;
    HashMap<String, Boolean> competitors = new HashMap<String, Boolean>();
    HashMap<String, Boolean> products = new HashMap<String, Boolean>();

    /**
     * Option lists keyed by name, shared with host through the constructor map. A spinner is given
     * a key into this map, and its callback reads host.cind as an index into the same array. The
     * entry order written in init is therefore part of the logic: status index 0 is Interested and
     * ns3 index 0 is Change Plan.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Parsed beat-plan payload holding beats, dts, ids and tags arrays. Types other than 1 load it
     * from the a12beats preference only, so getTodayNEID can prefill today's sub-pillar. For type
     * 1, generateBeats replaces it and the save and delete paths rewrite its beats array.
     */
    JSONObject beatsData;
    /**
     * Rows in on-screen order, built by generateBeats: real beats plus placeholder objects for
     * dates in dts that have no beat. Each row view carries its index here as its tag, which
     * editBeat turns back into the object.
     */
    ArrayList<JSONObject> beats;
    ArrayList<JSONObject> locData;
    int locationCount = 0;
    Handler handler;
    GoogleMap map;
    /**
     * Date strings in the day-only form, read from the beats payload. Index 0 marks the row that
     * cannot be tapped in the list.
     */
    JSONArray dts;
    /**
     * Output object shared with host. Host value reads and the save handler fill it, and it is
     * sent as it stands to saveData or to a NetworkHandler call. Keys written by earlier taps
     * (fun, type, lat) stay in it for later requests from the same screen.
     */
    JSONObject request;

    JSONArray cfArr = new JSONArray();
    JSONArray pfArr = new JSONArray();
    /**
     * Beat being edited in the type 1 screen, or null while the list is shown. The back button
     * returns to the list when it is set, and the save button stores it locally instead of
     * uploading.
     */
    JSONObject currentBeat;

    /**
     * Main timestamp format. It writes and parses cache stamps, follow-up dates, beat dt values
     * and save times, so stored strings must keep this exact pattern with seconds and AM/PM.
     * English month names keep parsing independent of the device language.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    /**
     * Day-only pattern used by getTodayNEID to build today's beat key. It is created without an
     * explicit Locale, so month names follow the device default.
     */
    public SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy");

    /**
     * This wrapper and those through startActivity pass their arguments unchanged to the host
     * Details instance and return its result. All field setup, lookup, keyboard, picker, call, SMS
     * and photo behaviour, and its handling of null arguments, therefore lives in host.
     */
    private void addSpinnerField(int vi, View parentView, String vna, String title, String errorText, boolean edit, String optvi, Callable edCallVi) {
        host.stt(vi, parentView, vna, title, errorText, edit, optvi, edCallVi);
    }

    /**
     * Returns the row host builds. Callers in the type 16 and 17 sections attach click listeners
     * to that returned row, so it must be the tappable view.
     */
    private RelativeLayout addOptionRow(ViewGroup con, String key, String title, String val, boolean editable, JSONArray options, Callable callback, int iconResId, Integer length) {
        return host.ctt(con, key, title, val, editable, options, callback, iconResId, length);
    }

    private void addEditField(int vi, View parentView, String vna, String title, String errorText, boolean edit, String optvi) {
        host.ste(vi, parentView, vna, title, errorText, edit, optvi);
    }

    private View findView(int vi) {
        return host.gi(vi);
    }

    private void hideKeyboard() {
        host.hideKeyboard();
    }

    private void setHoldVisible(int holderId, boolean visible, View view) {
        host.sv(holderId, visible, view);
    }

    /**
     * The boolean is treated as pass or fail: a false result ends the save path at once. Code
     * after these calls reads the field's value back from request under the field's key (for
     * example request.getString("ls2") or request.getString("st2")).
     */
    private boolean getValue(int vi, boolean errorMsg, boolean isMandatory) {
        return host.getValue(vi, errorMsg, isMandatory);
    }

    /**
     * The cast here is to AppCompatActivity, but most callers cast the result further to Main.
     * Every dialog, map, camera and pager path therefore needs the host to be attached to a Main
     * activity.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) host.getActivity();
    }

    private void getGMDirections() {
        host.getGMDirections();
    }

    public void callNumber(String i) {
        host.callNumber(i);
    }

    public void sendSMS(String mobile, String message) {
        host.sendSMS(mobile, message);
    }

    public JSONObject checkCallLog(String tmpNumber) {
        return host.checkCallLog(tmpNumber);
    }

    public void showDatePicker() {
        host.showDatePicker();
    }

    public void showTimePicker() {
        host.showTimePicker();
    }

    public void initCameraCB() {
        host.initCameraCB();
    }

    private boolean savePhotos() {
        return host.savePhotos();
    }

    private Resources getResources() {
        return host.getResources();
    }

    private void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    /**
     * Stores its collaborators, then calls init immediately. The map hm is filled in place by
     * init, and request must be non-null because several listeners write into it without checking.
     */
    public Details12(Details host, JSONObject data, HashMap<String, JSONArray> hm, Handler h, JSONObject request) {
        this.host = host;
        this.data = data;
        opts = hm;
        handler = h;
        this.request = request;
        init();
    }

    /**
     * Sets up the whole screen in one try block whose catch is empty. The first JSON error, bad
     * cast or missing view stops setup silently, and whatever comes after it is never attached,
     * including the back and save listeners near the end.
     */
    private void init() {
        try {
            // A task without an integer type throws here, so nothing else in init runs.
            type = data.getInt("type");
            edit = data.has("noEdit") ? false : true;
            TextView mTitle = (TextView) findView(R.id.title);
            // The option lists below are registered before any section is built, because spinner
            // setup and the index-based callbacks (status, ns3, vt, lsrc and others) look them up
            // by these keys.
            opts.put("status", new JSONArray("[\"Interested\",\"Not Interested\"]"));
            opts.put("ls", new JSONArray("[\"Cold Calling\",\"Roadshow\",\"Brochure activity\",\"Sunboard activity\",\"Other\"]"));
            opts.put("ns3", new JSONArray("[\"Change Plan\",\"Check Account Details\",\"Not Interested\"]"));
            opts.put("activity", new JSONArray("[\"Roadshow\",\"Brochure\",\"Sunboard\",\"Other\"]"));
            opts.put("btype", new JSONArray("[\"High rise\",\"Flat bed\",\"RWA\"]"));
            opts.put("adtype", new JSONArray("[\"Residential\",\"Commercial\"]"));
            opts.put("paytype", new JSONArray("[\"Cheque\",\"Online Payment\"]"));
            opts.put("vt", new JSONArray("[\"Cold-calling\",\"Roadshow\",\"Brochure\",\"Sunboard\"]"));
            opts.put("lsrc", new JSONArray("[\"Market Activity\",\"Other\"]"));
            opts.put("params", new JSONArray("[\"CAF\",\"Order Id\"]"));

            // Collects one neidTmCityId per entry of G.user.app12Tags, in the same order. Types 17
            // and 20 offer this list, and their save paths map the chosen string back to the full
            // tag object by string equality.
            JSONArray tIds = new JSONArray();
            for (int i = 0; i < G.user.app12Tags.length(); i++) {
                tIds.put(G.user.app12Tags.getJSONObject(i).getString("neidTmCityId"));
            }
            opts.put("tagIds", tIds);


            // Screens other than the beat plan never fetch beats; they only read the cached copy.
            // With no cache, beatsData stays null, getTodayNEID returns null and no sub-pillar is
            // prefilled.
            if (type != 1) {
                String bs = ((Main) getActivity()).sp.getString("a12beats", null);
                if (bs != null) {
                    beatsData = new JSONObject(bs);
                }
            }

            // The beat-plan screen hides the save button at first. It reappears through doEditBeat
            // or a delete, so the plan can only be uploaded after something has changed.
            if (type == 1) {
                findView(R.id.con1).setVisibility(View.VISIBLE);
                mTitle.setText("Beat Plan");
                findView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });
                setHoldVisible(R.id.btnsave1, false, null);
                final SharedPreferences sp = ((Main) getActivity()).sp;
                String s = sp.getString("a12beats", null);
                boolean old = false;
                // Decides whether the cached plan is stale. An absent or unparseable stamp counts
                // as old.
                String dt = sp.getString("a12beatsdt", null);
                if (dt != null) {
                    try {
                        Date d1 = df.parse(dt);
                        // The cached plan is reused while it is under 900000 ms (15 minutes) old.
                        // Cached 14 minutes 59 seconds ago means reuse; cached exactly 15 minutes
                        // ago means a fresh fetch.
                        old = new Date().getTime() - d1.getTime() < 900000 ? false : true;
                    } catch (Exception e) {
                        old = true;
                    }
                } else
                    old = true;
                if (s == null || old) {
                    JSONObject i = new JSONObject();
                    i.put("fun", "app12GetBeats");
                    // The wait dialog is shown after execute is called and is dismissed first
                    // thing in the reply. A null result means no connection and "fail" means a
                    // server error. Both show a dialog and call resetPager, so the screen is left
                    // rather than shown empty.
                    new NetworkHandler().execute(i, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            ((Main) getActivity()).dismissDialog();
                            if (result == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                ((Main) getActivity()).resetPager();
                            } else if (result.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a12beaterr, R.string.close, null);
                                ((Main) getActivity()).resetPager();
                            } else {
                                try {
                                    // Parsing before writing keeps a malformed reply out of the
                                    // cache. The raw string is stored, so the next open parses it
                                    // again, and the stamp is written in df's format for the age
                                    // check above.
                                    JSONObject r = new JSONObject(result);
                                    SharedPreferences.Editor se = sp.edit();
                                    se.putString("a12beats", result);
                                    se.putString("a12beatsdt", df.format(new Date()));
                                    se.commit();
                                    // generateBeats posts its view work through handler, so it can
                                    // be called from this network reply.
                                    generateBeats(r);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                    ((Main) getActivity()).showDialog(R.string.wait, R.string.a12beatwait, null, null);
                } else {
                    // Cache hit: the plan is built from preferences without any request.
                    generateBeats(new JSONObject(s));
                }
            } else if (type == 2) {
                // Lead screen. The steps below read data keys written by earlier saves (ls2,
                // spid2, fs, bp, nms, st2, fd2, payref) to restore each row's state before
                // listeners are attached.
                findView(R.id.con2).setVisibility(View.VISIBLE);
                setHoldVisible(R.id.st2con, true, null);
                // The title is checked in order: fd2 means a follow-up, else cdt means a closed
                // lead, else a new lead. A task holding both fd2 and cdt is titled Follow up.
                mTitle.setText(data.has("fd2") ? "Follow up" : data.has("cdt") ? "Closed Lead" : "Create Lead");
                addEditField(R.id.cn2, null, "cn2", "Customer", "Tap to edit", true, "str3-100");
                addEditField(R.id.mob2, null, "mob2", "Mobile", "Tap to edit", true, "str10-10");
                // callNumber receives the data key mob2, not the number, and the tap does nothing
                // until a mobile has been stored in data.
                findView(R.id.mob2icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.has("mob2")) {
                            callNumber("mob2");
                        }
                    }
                });
                // Lead source can be set only once. When data already has ls2, both the option key
                // and the callback are null, and below the lso2 field is made unfocusable as well.
                addSpinnerField(R.id.ls2, null, "ls2", "Lead Source", "Tap to select", true, data.has("ls2") ? null : "ls", data.has("ls2") ? null : new Callable() {
                    @Override
                    public Object call() throws Exception {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // host.cind indexes the same ls array shown to the user, so
                                    // index 4 gives Other. That both stores the source and toggles
                                    // the lso2 holder.
                                    String inp = opts.get("ls").getString(host.cind);
                                    data.put("ls2", inp);
                                    setHoldVisible(R.id.lso2hold, inp.equals("Other") ? true : false, null);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        return null;
                    }
                });
                addEditField(R.id.lso2, null, "lso2", "Other", "Tap to edit", true, "str5-100");
                if (data.has("ls2")) {
                    findView(R.id.lso2).setFocusable(false);
                }
                setHoldVisible(R.id.lso2hold, data.has("lso2") ? true : false, null);
                addEditField(R.id.ad2, null, "ad2", "Address", "Tap to edit", edit, "str5-500");
                addEditField(R.id.pin2, null, "pin2", "Pincode", "Tap to edit", edit, "str6-6");
                addSpinnerField(R.id.adtype2, null, "adtype2", "Address type", "Tap to select", edit, edit ? "adtype" : null, null);
                addSpinnerField(R.id.btype2, null, "btype2", "Building type", "Tap to select", edit, edit ? "btype" : null, null);

                // Prefills the sub-pillar from today's beat only when the lead has none. spid is
                // then set from whichever spid2 object is present, because the Sub-Pillar row
                // below displays the spid key rather than spid2.
                if (!data.has("spid2")) {
                    JSONObject sp1 = getTodayNEID();
                    if (sp1 != null) {
                        data.put("spid2", sp1);
                        data.put("spid", sp1.getString("neid"));
                    }
                }
                if (data.has("spid2")) {
                    data.put("spid", data.getJSONObject("spid2").getString("neid"));
                }
                addSpinnerField(R.id.spid2, null, "spid", "Sub-Pillar", "Tap to select", edit, null, null);
                if (edit) {
                    // Sub-pillar choice goes through the shared map picker in selectSubPillar. It
                    // writes spid plus type, which is spid2 here.
                    findView(R.id.spid2).setOnClickListener(selectSubPillar);
                }
                // A stored feasibility object is shown through its msg text under the fs2 key.
                if (data.has("fs")) {
                    data.put("fs2", data.getJSONObject("fs").getString("msg"));
                }
                addSpinnerField(R.id.fs2, null, "fs2", "Feasibility", "Tap to check", true, null, null);
                if (data.has("st2") && data.getString("st2").equals("Interested")) {
                    setHoldVisible(R.id.int2con, true, null);
                }
                if (edit) {
                    // Feasibility check. G.app12FsCB is registered before the map screen opens,
                    // and the map side must set G.app12FsData before calling it. The callback
                    // reads that object and then clears both statics, so a later map session
                    // cannot reach this handler again.
                    findView(R.id.fs2hold).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            G.app12FsCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject fm = G.app12FsData;
                                                data.put("fs2", fm.getString("msg"));
                                                data.put("fs", fm);
                                                G.app12FsCB = null;
                                                G.app12FsData = null;
                                                TextView fsi = (TextView) findView(R.id.fs2);
                                                fsi.setText(Html.fromHtml("<b>Feasibility: </b>" + fm.getString("msg")));
                                                // The bill-plan, number and photo holders all follow
                                                // the result flag, so a failed re-check turns them
                                                // off again.
                                                setHoldVisible(R.id.bp2hold, fm.getBoolean("result") ? true : false, null);
                                                setHoldVisible(R.id.nms2hold, fm.getBoolean("result") ? true : false, null);
                                                setHoldVisible(R.id.photocon, fm.getBoolean("result") ? true : false, null);
                                                // A passing check fetches plans for the tmCityId
                                                // returned with the feasibility. If a plan was
                                                // chosen earlier, the payment holder is turned on
                                                // again, because the bill plan still stands.
                                                if (fm.getBoolean("result")) {
                                                    if (data.has("bp2")) {
                                                        setHoldVisible(R.id.paycon, true, null);
                                                    }
                                                    JSONObject i = new JSONObject();
                                                    i.put("fun", "app12GetBillPlans");
                                                    i.put("cityId", fm.getString("tmCityId"));
                                                    new NetworkHandler().execute(i, new NetworkCallback() {
                                                        @Override
                                                        public void onComplete(String result) {
                                                            try {
                                                                ((Main) getActivity()).dismissDialog();
                                                                if (result == null) {
                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                } else if (result.equals("fail")) {
                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a12bperr, R.string.close, null);
                                                                } else {
                                                                    // An empty reply shows the no-plans dialog and
                                                                    // leaves any earlier billplans untouched. Otherwise
                                                                    // names go to opts and full objects to data at
                                                                    // matching indexes, so the bp2 callback can apply
                                                                    // host.cind to either.
                                                                    JSONArray bps = new JSONArray(result);
                                                                    JSONArray bpNames = new JSONArray();
                                                                    if (bps.length() < 1) {
                                                                        ((Main) getActivity()).showDialog(R.string.noplans, R.string.a12noplans, R.string.close, null);
                                                                    } else {
                                                                        for (int i = 0; i < bps.length(); i++) {
                                                                            bpNames.put(bps.getJSONObject(i).getString("name"));
                                                                        }
                                                                        opts.put("billplans", bpNames);
                                                                        data.put("billplans", bps);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                                    ((Main) getActivity()).showDialog(R.string.wait, R.string.a12bp, null, null);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    return null;
                                }
                            };
                            // The address field is read first so that an address typed but not yet
                            // saved is copied from request into data before data is handed to the
                            // map screen.
                            try {
                                getValue(R.id.ad2, false, false);
                                if (request.has("ad2")) {
                                    data.put("ad2", request.getString("ad2"));
                                }
                            } catch (Exception ee) {
                            }
                            ((Main) getActivity()).showMap(data, null);
                        }
                    });
                }
                // A stored plan object is shown by its name under bp2.
                if (data.has("bp")) {
                    data.put("bp2", data.getJSONObject("bp").getString("name"));
                }
                addSpinnerField(R.id.bp2, null, "bp2", "Bill Plan", "Tap to select", true, edit ? "billplans" : null, edit ? new Callable() {
                    @Override
                    public Object call() throws Exception {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // host.cind picks from the full plan objects stored with the
                                    // fetch, whose order matches the names offered in opts.
                                    JSONObject bp = data.getJSONArray("billplans").getJSONObject(host.cind);
                                    data.put("bp", bp);
                                    data.put("bp2", bp.getString("name"));
                                    TextView bpi = (TextView) findView(R.id.bp2);
                                    // Non-breaking spaces in plan names are turned into plain
                                    // spaces for display.
                                    bpi.setText(Html.fromHtml("<b>Bill Plan: </b>" + bp.getString("name").replaceAll("\u00a0", " ")));
                                    data.put("paybill", bp.getString("pay"));
                                    ((TextView) findView(R.id.paybill)).setText(Html.fromHtml("<b>Monthly bill (Rs): </b>" + bp.getString("pay")));
                                    // Activation charges count only when act exists and is above
                                    // 0. Otherwise the activation row is turned off and payact
                                    // keeps any earlier value.
                                    if (bp.has("act") && bp.getInt("act") > 0) {
                                        data.put("payact", bp.getString("act"));
                                        ((TextView) findView(R.id.payact)).setText(Html.fromHtml("<b>Activation charges (Rs): </b>" + bp.getString("act")));
                                    } else {
                                        setHoldVisible(R.id.payacthold, false, null);
                                    }
                                    // The payment amount starts at the plan's activation charge.
                                    // optInt and optDouble give 0 when the plan has no act field.
                                    data.put("payamt", bp.optInt("act"));
                                    ((TextView) findView(R.id.payamt)).setText(Html.fromHtml("<b>Payment amount (Rs): </b>" + (int) Math.round(bp.optDouble("act", 0))));
                                    setHoldVisible(R.id.photodisplaycon, false, null);
                                    setHoldVisible(R.id.paycon, true, null);
                                } catch (Exception e) {
                                }
                            }
                        });
                        return null;
                    }
                } : null);
                // Reopening a lead that passed feasibility and already has plans rebuilds the name
                // list in opts from the stored objects. The bp2 spinner then has options without a
                // new fetch.
                if (data.has("fs") && data.getJSONObject("fs").getBoolean("result") && data.has("billplans")) {
                    setHoldVisible(R.id.nms2hold, true, null);
                    setHoldVisible(R.id.bp2hold, true, null);
                    // The photo holder stays off for leads whose sts is Not Interested, even after
                    // a passing feasibility.
                    if (edit && (!data.has("sts") || !data.getString("sts").equals("Not Interested"))) {
                        setHoldVisible(R.id.photocon, true, null);
                    }
                    JSONArray bps = data.getJSONArray("billplans");
                    JSONArray bpNames = new JSONArray();
                    for (int i = 0; i < bps.length(); i++) {
                        bpNames.put(bps.getJSONObject(i).getString("name"));
                    }
                    opts.put("billplans", bpNames);
                }
                // A stored number object is shown through its number field under nms2.
                if (data.has("nms")) {
                    data.put("nms2", data.getJSONObject("nms").getString("number"));
                }
                addSpinnerField(R.id.nms2, null, "nms2", "Number", "Tap to search", true, null, null);
                if (edit) {
                    // Number search needs the fs object with city and neid. Without a feasibility
                    // result, getJSONObject throws, the catch ends the tap, and no request or wait
                    // dialog appears.
                    findView(R.id.nms2hold).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            try {
                                JSONObject i = new JSONObject();
                                i.put("fun", "app12GetNMSOptions");
                                i.put("city", data.getJSONObject("fs").getString("city"));
                                // rsu is the first three characters of the feasibility neid, so
                                // ABC1234 sends ABC. A neid shorter than three characters throws
                                // inside the try and nothing is sent.
                                i.put("rsu", data.getJSONObject("fs").getString("neid").substring(0, 3));
                                new NetworkHandler().execute(i, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String result) {
                                        try {
                                            ((Main) getActivity()).dismissDialog();
                                            if (result == null || result.equals("fail")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.nmserror, R.string.close, null);
                                            } else {
                                                // data gets the number object on the callback's
                                                // thread. Only the label text and the nms2 string
                                                // are posted through handler.
                                                final JSONObject d = new JSONObject(result);
                                                data.put("nms", d);
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            TextView nms2i = (TextView) findView(R.id.nms2);
                                                            nms2i.setText(Html.fromHtml("<b>Number: </b>" + d.getString("number")));
                                                            data.put("nms2", d.getString("number"));
                                                        } catch (Exception e1) {
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception e3) {
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.wait, R.string.waitnsmmsg, null, null);
                            } catch (Exception ee) {
                            }
                        }
                    });
                }
                // Status list with Interested at index 0 and Not Interested at index 1. When not
                // editable, neither options nor a callback are given.
                addSpinnerField(R.id.st2, null, "st2", "Status", "Tap to select", true, edit ? "status" : null, edit ? new Callable() {
                    @Override
                    public Object call() throws Exception {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    data.put("st2", opts.get("status").getString(host.cind));
                                    // Index 0 (Interested) shows the interest block and the
                                    // follow-up holder. The photo holder also needs a passing
                                    // stored feasibility, so Interested with a failed check keeps
                                    // photos off.
                                    findView(R.id.int2con).setVisibility(host.cind == 0 ? View.VISIBLE : View.GONE);
                                    setHoldVisible(R.id.fd2hold, host.cind == 0, null);
                                    setHoldVisible(R.id.photocon, (host.cind == 0 && data.has("fs") && data.getJSONObject("fs").getBoolean("result")) ? true : false, null);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        return null;
                    }
                } : null);
                addEditField(R.id.rm2, null, "rm2", "Remarks", "Tap to edit", edit, "str5-500");
                // An editable lead that already has a follow-up keeps its follow-up holder on
                // without re-selecting status.
                if (edit && data.has("fd2")) {
                    setHoldVisible(R.id.fd2hold, true, null);
                }
                addSpinnerField(R.id.fd2, null, "fd2", "Follow up", "Tap to select date", edit, null, null);
                if (edit) {
                    findView(R.id.fd2hold).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            // G.selDateCB is registered before showDatePicker. The picker side
                            // fills host.calendar and calls it, and the limits are checked against
                            // the current time at that moment.
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // The follow-up must be at least 60000 ms ahead. A time 30
                                    // seconds from now is rejected with the invalid-date dialog
                                    // and fd2 is left unchanged.
                                    if (host.calendar.getTime().getTime() < new Date().getTime() + 60000) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    }
                                    // The upper bound is 31 days, 31 × 86400 × 1000 =
                                    // 2,678,400,000 ms. The L suffix keeps this in long
                                    // arithmetic, since the product exceeds the int maximum of
                                    // 2,147,483,647 and would wrap otherwise.
                                    if (host.calendar.getTime().getTime() > new Date().getTime() + (31L * 86400 * 1000)) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                        return null;
                                    }
                                    // fd2 is stored with seconds through df, which the save and
                                    // sync paths read, but shown to the user without seconds.
                                    data.put("fd2", df.format(host.calendar.getTime()));
                                    SimpleDateFormat dfTmp = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    TextView fd2i = (TextView) findView(R.id.fd2);
                                    fd2i.setText(Html.fromHtml("<b>Follow up: </b>" + dfTmp.format(host.calendar.getTime())));
                                    // A read-only lead has no usable save button, so a follow-up
                                    // change is sent at once with app12UpdateFollowUp, and on
                                    // success the task is stored locally and the pager reset.
                                    if (!edit) {
                                        try {
                                            JSONObject i = new JSONObject();
                                            i.put("taskId", data.getString("id"));
                                            i.put("fd2", data.getString("fd2"));
                                            i.put("fun", "app12UpdateFollowUp");
                                            new NetworkHandler().execute(i, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String result) {
                                                    ((Main) getActivity()).dismissDialog();
                                                    if (result == null) {
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    } else if (result.equals("fail")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                    } else {
                                                        try {
                                                            JSONArray tarr = new JSONArray();
                                                            tarr.put(data);
                                                            // alert is put after data was added to tarr, but
                                                            // tarr holds the same object rather than a copy, so
                                                            // insertTasks sees the alert text.
                                                            data.put("alert", "Follow up on " + data.getString("fd2") + ", Status: " + data.getString("sts"));
                                                            G.dbh.insertTasks(tarr);
                                                            ((Main) getActivity()).resetPager();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            });
                                            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                                        } catch (Exception e) {
                                        }
                                    }
                                    return null;
                                }
                            };
                            showDatePicker();
                        }
                    });
                }
                // A closed lead (cdt present) turns the follow-up holder off, overriding the
                // earlier turn-on.
                if (data.has("cdt")) {
                    setHoldVisible(R.id.fd2hold, false, null);
                }

                // The payment block comes up when an amount is stored, or when feasibility passed
                // and a plan was chosen. A stored payment reference then removes the link-sending
                // holder, since that payment is already recorded.
                if (data.has("payamt") || (data.has("fs") && data.getJSONObject("fs").getBoolean("result") && data.has("bp"))) {
                    setHoldVisible(R.id.paycon, true, null);
                    if (data.has("payref")) {
                        setHoldVisible(R.id.paylinkcon, false, null);
                    }
                }
                // Plan charges are copied into data for the display rows below. payamt is taken
                // from act only when not already stored, so an amount saved earlier survives
                // reopening.
                if (data.has("bp")) {
                    JSONObject bp = data.getJSONObject("bp");
                    data.put("paybill", bp.getString("pay"));
                    data.put("payact", bp.getString("act"));
                    if (!data.has("payamt")) {
                        data.put("payamt", bp.getDouble("act"));
                    }
                }
                addSpinnerField(R.id.paybill, null, "paybill", "Monthly bill (Rs)", " - ", true, null, null);
                addSpinnerField(R.id.payact, null, "payact", "One time charges (Rs)", " - ", true, null, null);
                addEditField(R.id.payamt, null, "payamt", "Total payment (Rs)", "Tap to edit", true, "num0-1000000");
                // Payment mode becomes a fixed display once a payment reference exists, because no
                // option key is passed.
                addSpinnerField(R.id.paytype, null, "paytype", "Payment mode", "Tap to select", true, edit && !data.has("payref") ? "paytype" : null, null);
                addEditField(R.id.payref, null, "payref", "Payment reference", "Tap to enter", true, "str5-50");
                addEditField(R.id.fdp, null, "fdp", "Final DP", "Tap to enter", true, "str5-20");
                addEditField(R.id.caf, null, "caf", "CAF Number", "Tap to enter", true, "str6-20");

                if (edit) {
                    // Sending the payment link needs a valid amount first. getValue with the error
                    // flag shows the field's problem, and false stops the tap.
                    findView(R.id.btnpaylink).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                hideKeyboard();
                                if (!getValue(R.id.payamt, true, true))
                                    return;
                                JSONObject i = new JSONObject();
                                i.put("fun", "app12SendPaymentLink");
                                i.put("mobile", data.getString("mob2"));
                                i.put("paybill", data.getString("paybill"));
                                if (data.has("payact")) {
                                    i.put("payact", data.getString("payact"));
                                }
                                // The amount sent is the freshly read value in request, while the
                                // bill and activation figures come from the chosen plan in data.
                                i.put("payamt", request.getString("payamt"));
                                new NetworkHandler().execute(i, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String result) {
                                        ((Main) getActivity()).dismissDialog();
                                        if (result == null) {
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                        } else if (result.equals("fail")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a12paysmserr, R.string.close, null);
                                        } else {
                                            ((Main) getActivity()).showDialog(R.string.smssent, R.string.a12paysmsdone, R.string.close, null);
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.wait, R.string.a12paysms, null, null);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    setHoldVisible(R.id.paylinkcon, false, null);
                }
                if (edit) {
                    // The photo holder opens for an editable lead only when feasibility passed,
                    // st2 is set and not Not Interested, and none of photo0 to photo2 exists yet.
                    if (data.has("fs") && data.getJSONObject("fs").getBoolean("result") && data.has("st2") && !data.getString("st2").equals("Not Interested") && !data.has("photo0") && !data.has("photo1") && !data.has("photo2")) {
                        setHoldVisible(R.id.photocon, true, null);
                    }
                    ((TextView) findView(R.id.phototitle1text)).setText("Photos/Documents");
                    G.shouldRotate = true;
                    initCameraCB();
                    findView(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            ((Main) getActivity()).showCam();
                        }
                    });
                    // An existing payment reference freezes amount and reference so the recorded
                    // payment cannot be edited.
                    if (data.has("payref")) {
                        findView(R.id.payamt).setFocusable(false);
                        findView(R.id.payref).setFocusable(false);
                    }
                    // Each stored photo among slots 0 to 14 adds a null photo and its title to
                    // host's lists. The save check for POI, POA and CAF titles then counts
                    // documents uploaded earlier without re-taking them.
                    for (int i = 0; i < 15; i++) {
                        if (data.has("photo" + i)) {
                            host.photos.add(null);
                            host.photoTitles.add(data.getString("photoName" + i));
                        }
                    }

                } else {
                    // Read-only leads make every typed field unfocusable, so taps do not open the
                    // keyboard.
                    findView(R.id.cn2).setFocusable(false);
                    findView(R.id.mob2).setFocusable(false);
                    findView(R.id.ad2).setFocusable(false);
                    findView(R.id.pin2).setFocusable(false);
                    findView(R.id.rm2).setFocusable(false);
                    findView(R.id.payamt).setFocusable(false);
                    findView(R.id.payref).setFocusable(false);
                    findView(R.id.fdp).setFocusable(false);
                    findView(R.id.caf).setFocusable(false);
                    ((TextView) findView(R.id.photodisplaytitle1text)).setText("Uploaded Photos/Documents");
                }
                addSpinnerField(R.id.rcdt2, null, "rcdt2", "Created", " - ", false, null, null);
                // The label reads Closed on only when sts equals Closed exactly; every other
                // status shows Updated on.
                addSpinnerField(R.id.dt2, null, "mdt2", data.has("sts") && data.getString("sts").equals("Closed") ? "Closed on" : "Updated on ", " - ", false, null, null);
                findView(R.id.con2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });

                // An Ordered lead turns the save button into Track, which the save handler sends
                // to the order-status branch before any validation.
                if (data.has("sts") && data.getString("sts").equals("Ordered")) {
                    setHoldVisible(R.id.btnsave1, true, null);
                    ((Button) findView(R.id.btnsave1)).setText("Track");
                }
                // Installation details appear only after a status code has been stored by an
                // earlier tracking reply.
                if (data.has("orderStatusCode")) {
                    setHoldVisible(R.id.installcon, true, null);
                    updateInstallCon();
                }
                // Only editable leads whose sts begins with Rejected (regex Rejected.*) get the
                // reject action, which asks for a reason through the input dialog.
                if (edit && (data.has("sts") && data.getString("sts").matches("Rejected.*"))) {
                    setHoldVisible(R.id.btnreject1, true, null);
                    findView(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The input dialog fills G.onDialogPositiveCBData before calling this.
                            // A null reason or one shorter than 5 characters returns without any
                            // message or request.
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        String reason = G.onDialogPositiveCBData;
                                        if (reason != null && reason.length() >= 5) {
                                            JSONObject req = new JSONObject();
                                            req.put("fun", "app12RejectLead");
                                            req.put("reason", reason);
                                            req.put("id", G.user.id);
                                            req.put("taskId", data.getString("id"));
                                            new NetworkHandler().execute(req, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String result) {
                                                    try {
                                                        if (result == null) {
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                        } else if (result.equals("fail")) {
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                        } else {
                                                            // On success the task is removed from local storage
                                                            // by its numeric id before the pager resets. A
                                                            // non-numeric id throws here and the success dialog
                                                            // is skipped.
                                                            G.dbh.deleteTask(data.getLong("id"));
                                                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                            ((Main) getActivity()).resetPager();
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                    }
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showInputDialog(R.string.reject, R.string.app8rejectreason, R.string.reject, R.string.cancel, R.string.app8rejecthint, null, null);
                        }
                    });
                }
            } else if (type == 3) {
                // Existing customer screen. The save button is turned off until customer details
                // have been loaded, and always when not editable.
                findView(R.id.con3).setVisibility(View.VISIBLE);
                if (!data.has("cn3") || !edit) {
                    setHoldVisible(R.id.btnsave1, false, null);
                }
                mTitle.setText(edit == false ? "Closed Lead" : "Existing Customer");
                // Customer lookup by number through the input dialog. The callback reads the
                // entered text from G.onDialogPositiveCBData.
                findView(R.id.cust3btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                try {
                                    String mob3in = G.onDialogPositiveCBData;
                                    if (mob3in == null)
                                        return null;
                                    // Entries shorter than 5 characters are rejected with a dialog
                                    // before any request is made; a cancelled dialog (null) simply
                                    // returns.
                                    if (mob3in.length() < 5) {
                                        ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.a12num3err, R.string.close, null);
                                    } else {
                                        JSONObject req = new JSONObject();
                                        req.put("fun", "app12GetCustomerDetails");
                                        req.put("number", mob3in);
                                        new NetworkHandler().execute(req, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                ((Main) getActivity()).dismissDialog();
                                                try {
                                                    if (result == null) {
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    } else if (result.equals("fail")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a12gcderr, R.string.close, null);
                                                    } else {
                                                        final JSONObject res = new JSONObject(result);
                                                        // A reply that parses but carries err is shown
                                                        // together with that server text, and the form is
                                                        // not filled.
                                                        if (res.has("err")) {
                                                            ((Main) getActivity()).showDialog(R.string.error, "There was an error in checking the customer's details, please try again or contact IT. Error: " + res.getString("err"), R.string.close, null);
                                                        } else {
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // Each field is read with getString, so a reply
                                                                        // lacking any one of them throws and
                                                                        // initCustomerDetails never runs.
                                                                        data.put("cn3", res.getString("cn"));
                                                                        data.put("mob3", res.getString("mob"));
                                                                        data.put("dsl3", res.getString("dslid"));
                                                                        data.put("aid3", res.getString("aid"));
                                                                        data.put("ad3", res.getString("ad"));
                                                                        data.put("bp3", res.getString("bp"));
                                                                        data.put("bpid3", res.getString("bpid"));
                                                                        data.put("caf3", res.getString("caf"));
                                                                        data.put("circle", res.getString("circle"));
                                                                        initCustomerDetails();
                                                                    } catch (Exception ee) {
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.wait, R.string.a12gcdmsg, null, null);

                                    }
                                } catch (Exception e) {
                                }
                                return null;
                            }
                        };
                        ((Main) getActivity()).showInputDialog(R.string.a12custdetails, R.string.a12num3msg, R.string.check, R.string.cancel, R.string.a12num3, null, null);
                    }
                });
                // A reopened customer task already holding cn3 is laid out straight away without a
                // lookup.
                if (data.has("cn3")) {
                    initCustomerDetails();
                }
                addSpinnerField(R.id.rcdt3, null, "rcdt3", "Created", " - ", false, null, null);
                addSpinnerField(R.id.dt3, null, "mdt3", data.has("sts") && data.getString("sts").equals("Closed") ? "Closed on" : "Updated on ", " - ", false, null, null);
                findView(R.id.con3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });
            } else if (type == 6) {
                // Market activity screen, with the type list, a sub-pillar taken from today's beat
                // or the map, location, comments and photos.
                findView(R.id.con6).setVisibility(View.VISIBLE);
                mTitle.setText("Market Activity");
                addSpinnerField(R.id.at, null, "at", "Type", "Tap to select", true, edit ? "activity" : null, edit ? new Callable() {
                    @Override
                    public Object call() throws Exception {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The same activity array shown to the user is indexed with
                                    // host.cind, so index 3 gives Other and toggles the ato
                                    // holder.
                                    String t = opts.get("activity").getString(host.cind);
                                    data.put("at", t);
                                    setHoldVisible(R.id.atohold, t.equals("Other") ? true : false, null);
                                } catch (Exception ee) {
                                }
                            }
                        });
                        return null;
                    }
                } : null);
                addEditField(R.id.ato, null, "ato", "Other", "Tap to edit", false, "str5-100");
                addSpinnerField(R.id.vdt, null, "vdt", "Date", " - ", false, null, null);
                // For a stored task, spid is set from spid6 so that the Sub-Pillar row shows it.
                if (data.has("spid6")) {
                    data.put("spid", data.getString("spid6"));
                }
                // Only new editable activities prefill from today's beat. The beat's location,
                // copied into the tag by getTodayNEID, also fills loc.
                if (edit && !data.has("spid6")) {
                    JSONObject sp1 = getTodayNEID();
                    if (sp1 != null) {
                        data.put("spid6", sp1);
                        data.put("spid", sp1.getString("neid"));
                        if (sp1.has("location")) {
                            data.put("loc", sp1.getString("location"));
                        }
                    }
                }
                addSpinnerField(R.id.spid6, null, "spid", "Sub-Pillar", "Tap to select", edit, null, null);
                if (edit) {
                    findView(R.id.spid6).setOnClickListener(selectSubPillar);
                }
                addEditField(R.id.loc, null, "loc", "Location", "Tap to edit", true, "str2-200");
                addEditField(R.id.rm6, null, "rm6", "Comments", "Tap to edit", true, "str2-1000");
                // Editable activities get the camera section, and the save path requires at least
                // three photos.
                if (edit) {
                    findView(R.id.photocon).setVisibility(View.VISIBLE);
                    ((TextView) findView(R.id.phototitle1text)).setText("Photographs");
                    initCameraCB();
                    findView(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            ((Main) getActivity()).showCam();
                        }
                    });
                } else {
                    findView(R.id.loc).setFocusable(false);
                    findView(R.id.rm6).setFocusable(false);
                    ((TextView) findView(R.id.photodisplaytitle1text)).setText("Photographs");
                }
                findView(R.id.con6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });
            } else if (type == 8) {
                // Dashboard screen, cached in preferences like the beat plan but for 1800000 ms
                // (30 minutes). Cached 29 minutes ago means reuse; 30 minutes or more means a
                // refetch.
                findView(R.id.con8).setVisibility(View.VISIBLE);
                mTitle.setText("Sales Dashboard");
                setHoldVisible(R.id.btnsave1, false, null);
                final SharedPreferences sp = ((Main) getActivity()).sp;
                String s = sp.getString("a12dashboard", null);
                boolean old = false;
                String dt = sp.getString("a12dashboarddt", null);
                if (dt != null) {
                    try {
                        Date d1 = df.parse(dt);
                        old = new Date().getTime() - d1.getTime() < 1800000 ? false : true;
                    } catch (Exception e) {
                        old = true;
                    }
                } else
                    old = true;
                if (s == null || old) {
                    JSONObject i = new JSONObject();
                    i.put("fun", "app12GetDashboard");
                    new NetworkHandler().execute(i, new NetworkCallback() {
                        @Override
                        public void onComplete(String result) {
                            ((Main) getActivity()).dismissDialog();
                            if (result == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                ((Main) getActivity()).resetPager();
                            } else if (result.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a12dberr, R.string.close, null);
                                ((Main) getActivity()).resetPager();
                            } else {
                                try {
                                    // The dashboard reply must be a JSON array. Parsing before
                                    // caching keeps malformed replies out of the a12dashboard
                                    // preference.
                                    JSONArray r = new JSONArray(result);
                                    SharedPreferences.Editor se = sp.edit();
                                    se.putString("a12dashboard", result);
                                    se.putString("a12dashboarddt", df.format(new Date()));
                                    se.commit();
                                    generateDashboard(r);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                    ((Main) getActivity()).showDialog(R.string.wait, R.string.a12dbwait, null, null);
                } else {
                    generateDashboard(new JSONArray(s));
                }
                findView(R.id.con8).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });
            } else if (type == 10) {
                // Work orders are built from the in-memory G.tasks list, not fetched. Only app12
                // tasks of type 2 with a cdt key (closed leads) are kept.
                mTitle.setText("Work Orders");
                JSONArray woTasks = new JSONArray();
                for (int i = 0; i < G.tasks.size(); i++) {
                    JSONObject tmpData = G.tasks.get(i);
                    if (tmpData.getString("a").equals("app12") && tmpData.getInt("type") == 2 && tmpData.has("cdt")) {
                        woTasks.put(tmpData);
                    }
                }
                // With no work orders, the dialog is shown and the return skips everything after
                // this branch, including the back and save listeners.
                if (woTasks.length() < 1) {
                    ((Main) getActivity()).showDialog(R.string.noworkorders, R.string.noworkordersmsg, R.string.close, null);
                    ((Main) getActivity()).hideDetails();
                    return;
                }
                setHoldVisible(R.id.con10, true, null);
                setHoldVisible(R.id.btnsave1, false, null);
                LinearLayout wohold = (LinearLayout) findView(R.id.wohold);
                wohold.removeAllViews();
                for (int i = 0; i < woTasks.length(); i++) {
                    // Each work order reuses the beat row layout and writes its three child
                    // TextViews as name, status and dates.
                    LinearLayout lbr = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.list_beat_row, null);
                    JSONObject task = woTasks.getJSONObject(i);
                    TextView tmpa = (TextView) lbr.getChildAt(0);
                    tmpa.setText(Html.fromHtml("<b>" + task.getString("cn2") + "</b> (" + task.getString("mob2") + ")"));
                    tmpa = (TextView) lbr.getChildAt(1);
                    // Status line: sts, then the order id if any, then the status code or the
                    // words Pending Status Update.
                    tmpa.setText(Html.fromHtml("<b>" + task.getString("sts") + "</b>" + (task.has("oid") ? ", Order ID: " + task.getString("oid") : "") + " (" + (task.has("orderStatusCode") ? task.getString("orderStatusCode") : "Pending Status Update") + ")"));
                    tmpa = (TextView) lbr.getChildAt(2);
                    String ostr = "";
                    // Ordered on and Assigned on are joined without a break; every later part
                    // begins with br. A task with odt and dueDt gives "Ordered on X", a break,
                    // then "Due on Y".
                    if (task.has("odt")) {
                        ostr += "<b>Ordered on </b>" + task.getString("odt");
                    }
                    if (task.has("assignedDt")) {
                        ostr += "<b>Assigned on </b>" + task.getString("assignedDt");
                    }
                    if (task.has("dueDt")) {
                        ostr += "<br><b>Due on </b>" + task.getString("dueDt");
                    }
                    if (task.has("salesInput")) {
                        ostr += "<br><b>Sales Input: </b>" + task.getString("salesInput");
                    }
                    if (task.has("salesRemarks")) {
                        ostr += "<br><b>Remarks: </b>" + task.getString("salesRemarks");
                    }
                    if (task.has("installAddress")) {
                        ostr += "<br><b>Address: </b>" + task.getString("installAddress");
                    }
                    tmpa.setText(Html.fromHtml(ostr));
                    wohold.addView(lbr);
                }
            } else if (type == 12) {
                // Form for a customer plus several extra numbers. The reject button is renamed Add
                // and appends phone rows into ohhold.
                mTitle.setText("One Home");
                setHoldVisible(R.id.con12, true, null);
                addEditField(R.id.cn12, null, "cn12", "Customer name", "Tap to edit", true, "str5-200");
                addEditField(R.id.mob12, null, "mob12", "Customer Mobile", "Tap to edit", true, "phone");
                findView(R.id.con12).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });
                setHoldVisible(R.id.btnreject1, true, null);
                ((Button) findView(R.id.btnreject1)).setText("Add");
                findView(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            hideKeyboard();
                            LinearLayout holder = (LinearLayout) findView(R.id.ohhold);
                            RelativeLayout rlv = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_inputtext, null);
                            EditText edv = (EditText) rlv.getChildAt(0);
                            // pick a random view id that is not already in use
                            int r = (int) Math.round(Math.random() * 1000000);
                            while (findView(r) != null) {
                                r = (int) Math.round(Math.random() * 1000000);
                            }
                            edv.setId(r);
                            holder.addView(rlv);
                            edv.setInputType(InputType.TYPE_CLASS_PHONE);
                            // The row is registered with host under its numeric id as the key, for
                            // example id 4821 becomes key "4821".
                            addEditField(r, null, r + "", "Mobile", "Tap to edit", true, "phone");
                            ImageView rmimg = (ImageView) rlv.getChildAt(2);
                            // The template's third child is pushed 45 dp from the right edge,
                            // leaving room for the cross icon that sits at the right with a 10 dp
                            // margin.
                            RelativeLayout.LayoutParams rmlp = (RelativeLayout.LayoutParams) rmimg.getLayoutParams();
                            rmlp.setMargins(0, 0, G.dpToPx(45, getActivity()), 0);
                            rmimg.setLayoutParams(rmlp);
                            ImageView removeRow = new ImageView(getActivity());
                            removeRow.setImageResource(R.drawable.cross);
                            RelativeLayout.LayoutParams lpparams = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
                            lpparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            lpparams.addRule(RelativeLayout.CENTER_VERTICAL);
                            lpparams.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
                            removeRow.setLayoutParams(lpparams);
                            removeRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cross removes its own row (its parent) from ohhold; the
                                    // save path then never sees it.
                                    RelativeLayout p = (RelativeLayout) v.getParent();
                                    ((LinearLayout) findView(R.id.ohhold)).removeView(p);
                                }
                            });
                            // Inserting at index 2 places the cross just before the shifted child,
                            // so child 0 remains the EditText that the save path reads.
                            rlv.addView(removeRow, 2);
                        } catch (Exception e) {

                        }
                    }
                });
                // The click is fired once at setup so the form starts with one extra-number row.
                findView(R.id.btnreject1).callOnClick();
            } else if (type == 13) {
                // Status lookup by CAF or order id. The save button becomes Get Details and both
                // buttons are widened to 120 dp.
                mTitle.setText("One Home");
                setHoldVisible(R.id.con13, true, null);
                addSpinnerField(R.id.dd13, null, "dd13", "Parameter To Search", "Tap to select", true, "params", null);
                addEditField(R.id.caf13, null, "caf13", "CAF No/Order ID", "Tap to enter", true, "str6-20");
                Button sb = (Button) findView(R.id.btnsave1);
                sb.setText("Get Details");
                LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams) sb.getLayoutParams();
                slp.width = G.dpToPx(120, getActivity());
                sb.setLayoutParams(slp);
                Button sb2 = (Button) findView(R.id.btnback1);
                slp = (LinearLayout.LayoutParams) sb2.getLayoutParams();
                slp.width = G.dpToPx(120, getActivity());
                sb2.setLayoutParams(slp);
            } else if (type == 16) {
                setHoldVisible(R.id.inpcon, true, null);
                // Color legend header. hideUnhideListener flips the second child of the clicked
                // row's parent, and ccHold is appended to inpcon right after this row and starts
                // hidden.
                addOptionRow((LinearLayout) findView(R.id.inpcon), G.randomStr(10), "Color Coding", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                LinearLayout ccHold = getCon(R.id.inpcon);
                ccHold.setVisibility(View.GONE);
                addOptionRow(ccHold, "xx", "RSU", "<font color=\"#FF00FF\">Magenta</font>", true, null, null, R.drawable.dytime, null);
                addOptionRow(ccHold, "xx", "Pillar", "<font color=\"#FFA500\">Orange</font>", true, null, null, R.drawable.dytime, null);
                addOptionRow(ccHold, "xx", "Sub-Pillar", "<font color=\"#00FFFF\">Cyan</font>", true, null, null, R.drawable.dytime, null);
                addOptionRow(ccHold, "xx", "DP", "<font color=\"#007FFF\">Azure</font>", true, null, null, R.drawable.dytime, null);
                addOptionRow(ccHold, "xx", "PDP", "<font color=\"#0000FF\">Blue</font>", true, null, null, R.drawable.dytime, null);
                addOptionRow(ccHold, "xx", "Primary Splitter", "<font color=\"#008000\">Green</font>", true, null, null, R.drawable.dytime, null);
                ((Button) findView(R.id.btnsave1)).setText("View");
            } else if (type == 17) {
                setHoldVisible(R.id.inpcon, true, null);

                // With a market activity running, its details are shown as fixed rows. Without
                // one, the user picks an RSU from tagIds to start a new activity.
                if (G.user.app12MarketActivity != null) {
                    addOptionRow(getCon(R.id.inpcon), "xx", "RSU", G.user.app12MarketActivity.getString("rsu"), true, null, null, R.drawable.dytime, null);
                    addOptionRow(getCon(R.id.inpcon), "xx", "Activity Name", G.user.app12MarketActivity.getString("activityName"), true, null, null, R.drawable.dytime, null);
                    addOptionRow(getCon(R.id.inpcon), "xx", "Activity Type", G.user.app12MarketActivity.getString("activityType"), true, null, null, R.drawable.dytime, null);
                    if (G.user.app12MarketActivity.has("rwa")) {
                        addOptionRow(getCon(R.id.inpcon), "xx", "RWA", G.user.app12MarketActivity.getString("rwa"), true, null, null, R.drawable.dytime, null);
                    }
                } else {
                    addOptionRow(getCon(R.id.inpcon), "rsu17", "RSU", "Tap to select", true, opts.get("tagIds"), null, R.drawable.dytime, null);
                }

                // New lead. The lead source list comes from lsrc, whose index 0 is Market Activity
                // and index 1 is Other.
                if (!data.has("id")) {
                    addOptionRow(getCon(R.id.inpcon), "ls17", "Lead Source", "Tap to select", true, opts.get("lsrc"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            try {
                                data.put("ls17", G.onDialogListCBData);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Rows built for an earlier lead source choice are
                                            // turned off and their keys removed. Choosing the
                                            // source twice leaves only the rows for the latest
                                            // choice.
                                            if (host.idMap.containsKey("an")) {
                                                setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get("an")).getParent());
                                            }
                                            if (host.idMap.containsKey("at")) {
                                                setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get("at")).getParent());
                                            }
                                            if (host.idMap.containsKey("orm")) {
                                                setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get("orm")).getParent());
                                            }
                                            data.remove("an");
                                            data.remove("at");
                                            data.remove("orm");
                                            // Index 0 asks for activity name and type only when no
                                            // activity is running; index 1 (Other) asks for
                                            // remarks.
                                            if (host.cind == 0) {
                                                if (G.user.app12MarketActivity == null) {
                                                    addEditRow(getCon(R.id.inpcon), "an", "Activity Name", "", true, "str5-20", R.drawable.dygear2);
                                                    addOptionRow(getCon(R.id.inpcon), "at", "Activity Type", "Tap to select", true, new JSONArray("[\"Residential cold call\",\"Open market canopy\",\"Commercial cold calls\",\"Visibility drive\",\"RWA\"]"), new Callable() {
                                                        @Override
                                                        public Object call() throws Exception {
                                                            data.put("at", G.onDialogListCBData);
                                                            // Switching activity type removes any earlier RWA
                                                            // row and value. Index 4 (RWA) adds a new RWA row.
                                                            if (data.has("rwa")) {
                                                                setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get("rwa")).getParent());
                                                            }
                                                            data.remove("rwa");
                                                            if (G.onDialogListCBIndex == 4) {
                                                                addOptionRow(getCon(R.id.inpcon), "rwa", "RWA", "Tap to select", true, new JSONArray("[\"Dropdown 1\",\"Dropdown 2\"]"), null, R.drawable.dytime, 1);
                                                            }
                                                            return null;
                                                        }
                                                    }, R.drawable.dytime, 1);
                                                }
                                            } else if (host.cind == 1) {
                                                addEditRow(getCon(R.id.inpcon), "orm", "Remarks", "", true, "str3-100", R.drawable.dygear2);
                                            }
                                        } catch (Exception ee) {
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }, R.drawable.dytime, 1);
                    // Customer rows are offered only inside a running market activity. Without
                    // one, saving creates the activity instead of a lead.
                    if (G.user.app12MarketActivity != null) {
                        addEditRow(getCon(R.id.inpcon), "cn17", "Customer name", "Tap to edit", true, "str5-200", R.drawable.dygear2);
                        addEditRow(getCon(R.id.inpcon), "mob17", "Customer Mobile", "Tap to edit", true, "phone", R.drawable.dygear2);
                        addEditRow(getCon(R.id.inpcon), "ad17", "Customer Address", "Tap to edit", true, "str5-200", R.drawable.dygear2);
                        addOptionRow(getCon(R.id.inpcon), "product17", "Product", "Tap to select", true, new JSONArray("[\"Home Wifi\",\"Postpaid\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                data.put("product17", G.onDialogListCBData);
                                if (host.idMap.containsKey("fs17")) {
                                    setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get("fs17")).getParent());
                                }
                                // Product index 0 (Home Wifi) adds a feasibility row, which the
                                // save path requires for that product.
                                if (host.cind == 0) {
                                    addOptionRow(getCon(R.id.inpcon), "fs17", "Feasibility", "Tap to check", true, null, null, R.drawable.alert, 1).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideKeyboard();
                                            G.app12FsCB = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    // Same static handshake as the lead feasibility:
                                                    // G.app12FsData is read, then both statics are
                                                    // cleared.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                JSONObject fm = G.app12FsData;
                                                                data.put("fs17", fm.getString("msg"));
                                                                data.put("fs", fm);
                                                                G.app12FsCB = null;
                                                                G.app12FsData = null;
                                                                TextView fsi = (TextView) findView(host.idMap.get("fs17"));
                                                                fsi.setText(Html.fromHtml("<b>Feasibility: </b>" + fm.getString("msg")));
                                                            } catch (Exception ee) {
                                                            }
                                                        }
                                                    });
                                                    return null;
                                                }
                                            };
                                            ((Main) getActivity()).showMap(data, null);
                                        }
                                    });
                                }
                                return null;
                            }
                        }, R.drawable.dytime, 1);
                    }
                } else {
                    // Existing lead: customer and product rows are display-only.
                    addOptionRow(getCon(R.id.inpcon), "cn17", "Customer Name", "", true, null, null, R.drawable.dytime, null);
                    addOptionRow(getCon(R.id.inpcon), "mob17", "Customer Mobile", "", true, null, null, R.drawable.dytime, null);
                    addOptionRow(getCon(R.id.inpcon), "ad17", "Customer Address", "", true, null, null, R.drawable.dytime, null);
                    // The address can be changed unless the lead is Complete or Dropped.
                    if (!data.getString("sts").equals("Complete") && !data.getString("sts").equals("Dropped")) {
                        addOptionRow(getCon(R.id.inpcon), "", "Change Address", "", true, null, null, R.drawable.alert, null).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        try {
                                            String ad = G.onDialogPositiveCBData;
                                            // Addresses under 5 characters are ignored. An
                                            // accepted one sets addChanged and clears fs17, so a
                                            // Home Wifi lead must pass feasibility again before
                                            // the save path lets it through.
                                            if (ad != null && ad.length() >= 5) {
                                                data.put("addChanged", 1);
                                                data.put("ad17", G.onDialogPositiveCBData);
                                                ((TextView) findView(host.idMap.get("ad17"))).setText(Html.fromHtml("<b>Customer Address: </b>" + G.onDialogPositiveCBData));
                                                data.remove("fs17");
                                                ((TextView) findView(host.idMap.get("fs17"))).setText(Html.fromHtml("<b>Feasibility: </b>" + "Tap to check"));
                                            }
                                        } catch (Exception e) {
                                        }
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showInputDialog(R.string.add12, R.string.update, R.string.confirm, R.string.cancel, R.string.update, null, null);
                            }
                        });
                    }
                    addOptionRow(getCon(R.id.inpcon), "product17", "Product", "", true, null, null, R.drawable.dytime, null);
                    if (data.has("fs17")) {
                        addOptionRow(getCon(R.id.inpcon), "fs17", "Feasibility", "Tap to check", true, null, null, R.drawable.alert, 1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard();
                                G.app12FsCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject fm = G.app12FsData;
                                                    data.put("fs17", fm.getString("msg"));
                                                    data.put("fs", fm);
                                                    G.app12FsCB = null;
                                                    G.app12FsData = null;
                                                    TextView fsi = (TextView) findView(host.idMap.get("fs17"));
                                                    fsi.setText(Html.fromHtml("<b>Feasibility: </b>" + fm.getString("msg")));
                                                } catch (Exception ee) {
                                                }
                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showMap(data, null);
                            }
                        });
                    }
                    // Only Open leads can move to Closed or Dropped, and they get an editable
                    // remarks row.
                    if ((!data.has("st17") ? false : true) && data.getString("st17").equals("Open")) {
                        addOptionRow(getCon(R.id.inpcon), "st17", "Status", "Tap to select", true, new JSONArray("[\"Closed\",\"Dropped\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Choosing a status cancels a pending follow-up change and turns
                                // the follow-up row off. Status and follow-up are therefore
                                // alternatives in one save.
                                data.remove("fdChanged");
                                setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get("fd17")).getParent());
                                data.put("st17", G.onDialogListCBData);
                                if (host.idMap.containsKey("cr17")) {
                                    setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get("cr17")).getParent());
                                }
                                if (host.idMap.containsKey("caf17")) {
                                    setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get("caf17")).getParent());
                                }
                                data.remove("cr17");

                                // Index 0 (Closed) asks for a CAF number; index 1 (Dropped) asks
                                // for a reason from a fixed list.
                                if (G.onDialogListCBIndex == 0) {
                                    addEditRow(getCon(R.id.inpcon), "caf17", "CAF Number", "", true, "str3-100", R.drawable.dygear2);
                                } else if (G.onDialogListCBIndex == 1) {
                                    addOptionRow(getCon(R.id.inpcon), "cr17", "Reason", "Tap to select", true, new JSONArray("[\"Choked Network\",\"No Network Area\",\"Wiring issue\",\"Customer using competition\",\"Customer using competition ARP\",\"Limited internet usage\"]"), null, R.drawable.dytime, 1);
                                }

                                return null;
                            }
                        }, R.drawable.dytime, 1);
                        addEditRow(getCon(R.id.inpcon), "orm", "Remarks", "", true, "str3-100", R.drawable.dygear2);
                    } else {
                        // Non-open leads show status and any stored CAF number or drop reason as
                        // fixed rows.
                        addOptionRow(getCon(R.id.inpcon), "st17", "Status", "", true, null, null, R.drawable.dytime, 1);
                        if (data.has("caf17")) {
                            addOptionRow(getCon(R.id.inpcon), "caf17", "CAF Number", "", true, null, null, R.drawable.dytime, 1);
                        }
                        if (data.has("cr17")) {
                            addOptionRow(getCon(R.id.inpcon), "cr17", "Reason For Dropping", "", true, null, null, R.drawable.dytime, 1);
                        }
                    }
                }
                // Follow-up is offered for a new lead inside a running activity, or for an
                // existing lead still Open.
                if ((G.user.app12MarketActivity != null && !data.has("st17")) || (data.has("st17") && data.getString("st17").equals("Open"))) {
                    addOptionRow(getCon(R.id.inpcon), "fd17", "Follow up", "Tap to select date", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Same window as the lead follow-up: at least one minute and
                                    // at most 31 days ahead.
                                    if (host.calendar.getTime().getTime() < new Date().getTime() + 60000) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    }
                                    if (host.calendar.getTime().getTime() > new Date().getTime() + (31L * 86400 * 1000)) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                        return null;
                                    }
                                    // fdChanged marks that the follow-up was picked in this
                                    // session; the save path sends fd17 only when it is set.
                                    data.put("fdChanged", true);
                                    data.put("fd17", df.format(host.calendar.getTime()));
                                    SimpleDateFormat dfTmp = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    TextView fd2i = (TextView) findView(host.idMap.get("fd17"));
                                    fd2i.setText(Html.fromHtml("<b>Follow up: </b>" + dfTmp.format(host.calendar.getTime())));
                                    return null;
                                }
                            };
                            showDatePicker();
                        }
                    });
                }
                ((Button) findView(R.id.btnsave1)).setText(G.user.app12MarketActivity != null ? "Save" : "Start");
                // The End button appears only for a new entry inside a running activity, so the
                // data.has("id") test inside the text choice always gives End here.
                if (G.user.app12MarketActivity != null && !data.has("id")) {
                    setHoldVisible(R.id.btnreject1, true, null);
                    ((Button) findView(R.id.btnreject1)).setText(data.has("id") ? "Drop" : "End");
                }
                // The listener covers both cases: reject an existing lead with a reason, or end
                // the running market activity.
                findView(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Reject the lead
                        if (data.has("id")) {
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        String reason = G.onDialogPositiveCBData;
                                        // Reasons shorter than 5 characters, or a cancelled
                                        // dialog, send nothing.
                                        if (reason != null && reason.length() >= 5) {
                                            JSONObject req = new JSONObject();
                                            req.put("fun", "app12RejectLead");
                                            req.put("reason", reason);
                                            req.put("id", G.user.id);
                                            req.put("taskId", data.getString("id"));
                                            new NetworkHandler().execute(req, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String result) {
                                                    try {
                                                        if (result == null) {
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                        } else if (result.equals("fail")) {
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                        } else {
                                                            G.dbh.deleteTask(data.getLong("id"));
                                                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                            ((Main) getActivity()).resetPager();
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                    }
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showInputDialog(R.string.reject, R.string.app8rejectreason, R.string.reject, R.string.cancel, R.string.app8rejecthint, null, null);
                        }
                        //End the market activity
                        else {
                            // Ending asks for confirmation first. The positive callback sends
                            // saveAppTask with the running activity's id.
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        JSONObject i = new JSONObject();
                                        i.put("fun", "saveAppTask");
                                        i.put("id", G.user.id);
                                        i.put("app", "app12");
                                        i.put("taskId", G.user.app12MarketActivity.getString("id"));
                                        new NetworkHandler().execute(i, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                try {
                                                    if (result == null) {
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    } else if (result.equals("fail")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                    } else {
                                                        // Success clears the running activity on G.user, so
                                                        // the next type 17 screen starts a new activity.
                                                        G.user.app12MarketActivity = null;
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                        ((Main) getActivity()).resetPager();
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                    ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.confirm, "Market Activity will end. You will have to create a new market activity.", R.string.ok, R.string.cancel);
                        }
                    }
                });

            } else if (type == 20) {
                // Issue report. Choosing an issue rebuilds the dependent rows for that issue.
                setHoldVisible(R.id.inpcon, true, null);
                addOptionRow(getCon(R.id.inpcon), "issue20", "Issue", "", true, new JSONArray("[\"Installation related issues\",\"Network fault issues\",\"Network expansion request\",\"Customer related complaints\",\"Competition feedback\",\"Sales support\",\"Other\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("issue20", G.onDialogListCBData);
                        // Values and rows for caf20, rsu20, del20 and rm are cleared before rows
                        // for the new issue are added, so a second choice does not stack rows.
                        String[] tls = new String[]{"caf20", "rsu20", "del20", "rm"};
                        for (int i = 0; i < tls.length; i++) {
                            data.remove(tls[i]);
                            if (host.idMap.containsKey(tls[i])) {
                                setHoldVisible(0, false, (RelativeLayout) findView(host.idMap.get(tls[i])).getParent());
                            }
                        }
                        addOptionRow(getCon(R.id.inpcon), "rsu20", "RSU", "Tap to select", true, opts.get("tagIds"), null, R.drawable.dytime, null);

                        // Index 0 (installation) asks for an order or CAF id, 1 and 2 (network)
                        // ask for a network element, and 3 (customer) asks for a DEL number. The
                        // rest get only remarks, which the save path then makes mandatory.
                        if (G.onDialogListCBIndex == 0) {
                            addEditRow(getCon(R.id.inpcon), "caf20", "Order ID/CAF Number", "", true, "str5-20", R.drawable.dygear2);
                        } else if (G.onDialogListCBIndex == 1 || G.onDialogListCBIndex == 2) {
                            addEditRow(getCon(R.id.inpcon), "ne20", "Network Element/RSU", "", true, "str3-20", R.drawable.dygear2);
                        } else if (G.onDialogListCBIndex == 3) {
                            addEditRow(getCon(R.id.inpcon), "del20", "Customer DEL Number", "", true, "str5-20", R.drawable.dygear2);
                        }
                        addEditRow(getCon(R.id.inpcon), "rm", "Remarks", "", true, "str5-20", R.drawable.dygear2);
                        return null;
                    }
                }, R.drawable.dytime, null);
            }

            // Uploaded photos are shown for any task type holding photo0 through photo4.
            if (data.has("photo0") || data.has("photo1") || data.has("photo2") || data.has("photo3") || data.has("photo4")) {
                try {
                    findView(R.id.photodisplaycon).setVisibility(View.VISIBLE);
                    ((TextView) findView(R.id.photodisplaytitle1text)).setText("Uploaded Photos");
                    LinearLayout ph1 = (LinearLayout) findView(R.id.photodisplaylist1);
                    for (int i = 0; i < 5; i++) {
                        if (data.has("photo" + i)) {
                            JSONObject tmpData = data.getJSONObject("photo" + i);
                            ImageView nimage = new ImageView(getActivity());
                            // Each thumbnail is dpToPx(150) minus 25 px high and 0.8 of that wide.
                            // If dpToPx(150) gives 450, that is 425 by 340 px.
                            int imgWidth = (int) ((G.dpToPx(150, getActivity()) - 25) * 0.8f);
                            LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(imgWidth, G.dpToPx(150, getActivity()) - 25);
                            np.setMargins(10, 10, 0, 10);
                            nimage.setLayoutParams(np);
                            np.gravity = Gravity.CENTER_VERTICAL;
                            ph1.addView(nimage);
                            // The stored loc path has /konnect removed before being prefixed with
                            // G.url2 for Glide.
                            String purl = tmpData.getString("loc").replace("/konnect", "");
                            Glide.with(host.getContext()).asBitmap().load(G.url2 + purl).placeholder(R.drawable.placeholder).fitCenter().into(nimage);
                            nimage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A tap re-encodes the displayed bitmap as JPEG at quality
                                        // 100 and passes the bytes to showImage. A drawable that
                                        // is not a BitmapDrawable makes the cast throw and the tap
                                        // does nothing.
                                        Bitmap bm = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                                        ((Main) getActivity()).showImage(type == 6 ? "Market Activity" : "Documents", stream.toByteArray());
                                    } catch (Exception ee) {
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception eee) {
                }
            }
            // Back leaves the beat editor for the list when a beat is being edited; otherwise it
            // resets the pager.
            findView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    if (currentBeat != null) {
                        currentBeat = null;
                        setHoldVisible(R.id.listhold, true, null);
                        setHoldVisible(R.id.editbeathold, false, null);
                    } else {
                        ((Main) getActivity()).resetPager();
                    }
                }
            });
            // Save runs per-type validation. Any failed check returns with host's message. Types 1
            // and 13 send their own requests, types 2 (Ordered) and 16 have their own paths, and
            // the rest wait for a location and end in saveData.
            findView(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        hideKeyboard();
                        // type goes in first, because even the early-return branches send request
                        // as it stands.
                        request.put("type", type);
                        if (type == 1) {
                            if (currentBeat != null) {
                                host.isDataInput = true;
                                //Validate
                                if (!currentBeat.has("neid"))
                                    return;
                                if (!currentBeat.has("spareTags"))
                                    return;

                                // Old values are removed before reading, so an emptied field does
                                // not keep text from an earlier beat.
                                if (request.has("beatlocation"))
                                    request.remove("beatlocation");
                                if (request.has("beatrm"))
                                    request.remove("beatrm");

                                getValue(R.id.beatlocation, false, false);
                                getValue(R.id.beatrm, false, false);

                                if (request.has("beatlocation")) {
                                    currentBeat.put("location", request.getString("beatlocation"));
                                }
                                if (request.has("beatrm")) {
                                    currentBeat.put("remarks", request.getString("beatrm"));
                                }

                                // currentBeat goes first, then every stored beat is copied except
                                // one with the same neid and dt, which is the old form of this
                                // beat. Finding that match stamps editedBy and editDt; a new beat
                                // gets no stamp.
                                JSONArray narr = new JSONArray();
                                narr.put(currentBeat);
                                for (int i = 0; i < beatsData.getJSONArray("beats").length(); i++) {
                                    JSONObject tdata = beatsData.getJSONArray("beats").getJSONObject(i);
                                    if (!tdata.has("neid") || !tdata.getString("neid").equals(currentBeat.getString("neid")) || !tdata.getString("dt").equals(currentBeat.getString("dt"))) {
                                        narr.put(tdata);
                                    } else {
                                        currentBeat.put("editedBy", G.user.id);
                                        currentBeat.put("editDt", df.format(new Date()));
                                    }
                                }
                                beatsData.put("beats", narr);

                                // Clearing currentBeat before rebuilding makes the next save
                                // upload the plan rather than store a beat.
                                currentBeat = null;

                                generateBeats(beatsData);
                                setHoldVisible(R.id.listhold, true, null);
                                setHoldVisible(R.id.editbeathold, false, null);

                                return;
                            }
                            JSONObject i = new JSONObject();
                            i.put("fun", "app12SaveBeats");
                            JSONArray barr = new JSONArray();
                            // Only rows with a neid are uploaded, so placeholder dates never reach
                            // the server.
                            for (int ii = 0; ii < beats.size(); ii++) {
                                JSONObject bi = beats.get(ii);
                                if (bi.has("neid")) {
                                    barr.put(bi);
                                }
                            }
                            i.put("beats", barr);
                            i.put("ids", beatsData.getJSONArray("ids"));
                            new NetworkHandler().execute(i, new NetworkCallback() {
                                @Override
                                public void onComplete(String result) {
                                    host.isDataInput = false;
                                    ((Main) getActivity()).dismissDialog();
                                    if (result == null) {
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    } else if (result.equals("fail")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                    } else {
                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                        // A successful upload removes the cached plan and its
                                        // stamp, so the next open fetches the saved plan.
                                        SharedPreferences.Editor se = ((Main) getActivity()).sp.edit();
                                        se.remove("a12beats");
                                        se.remove("a12beatsdt");
                                        se.commit();
                                        ((Main) getActivity()).resetPager();
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                            return;
                        } else if (type == 2) {
                            // An Ordered lead's button is Track: it queries order status and
                            // returns before any validation.
                            if (data.has("sts") && data.getString("sts").equals("Ordered")) {
                                JSONObject tinp = new JSONObject();
                                tinp.put("fun", "app12GetOrderStatus");
                                tinp.put("taskId", data.getString("id"));
                                tinp.put("orderId", data.getString("oid"));
                                tinp.put("cafNumber", data.getString("caf"));
                                new NetworkHandler().execute(tinp, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String result) {
                                        try {
                                            ((Main) getActivity()).dismissDialog();
                                            if (result == null) {
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            } else if (result.matches("fail.*")) {
                                                String[] failTmp = result.split("_");
                                                ((Main) getActivity()).showDialog(R.string.error, "Sorry, there was an error in tracking the order status. " + (failTmp.length > 1 ? "Error: " + failTmp[1] : ""), R.string.close, null);
                                            } else {
                                                JSONObject rtmp = new JSONObject(result);
                                                String status = rtmp.getString("status");
                                                // In Progress only shows the status code and due
                                                // date. Any other status is stored in data, saved
                                                // locally and shown in the installation section.
                                                if (status.equals("In Progress")) {
                                                    ((Main) getActivity()).showDialog(R.string.inprogress, "The order is still in progress (" + rtmp.getString("statusCode") + ") " + (rtmp.has("dueDt") ? "with due date: " + rtmp.getString("dueDt") : ""), R.string.close, null);
                                                } else {
                                                    data.put("sts", status);
                                                    if (status.equals("Installed")) {
                                                        data.put("installAddress", rtmp.getString("installAddress"));
                                                    }
                                                    if (rtmp.has("dueDt")) {
                                                        data.put("dueDt", rtmp.getString("dueDt"));
                                                    }
                                                    if (rtmp.has("assignedDt")) {
                                                        data.put("assignedDt", rtmp.getString("assignedDt"));
                                                    }
                                                    if (rtmp.has("statusCode")) {
                                                        data.put("orderStatusCode", rtmp.getString("statusCode"));
                                                    }
                                                    if (rtmp.has("remarks")) {
                                                        data.put("salesRemarks", rtmp.getString("remarks"));
                                                    }
                                                    if (rtmp.has("salesInput")) {
                                                        data.put("salesInput", rtmp.getString("salesInput"));
                                                    }
                                                    JSONArray tmpta = new JSONArray();
                                                    tmpta.put(data);
                                                    G.dbh.insertTasks(tmpta);
                                                    updateInstallCon();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.wait, R.string.a12trackwait, null, null);
                                return;
                            }
                            //validate new
                            if (!getValue(R.id.cn2, true, true))
                                return;
                            if (!getValue(R.id.mob2, true, true))
                                return;
                            // Lead source is validated only the first time. Later saves copy the
                            // stored ls2 and lso2 from data, which also covers a source chosen
                            // through the callback.
                            if (!data.has("ls2")) {
                                if (!getValue(R.id.ls2, true, true))
                                    return;
                                if (request.getString("ls2").equals("Other")) {
                                    if (!data.has("lso2")) {
                                        if (!getValue(R.id.lso2, true, true))
                                            return;
                                    }
                                }
                            }
                            request.put("ls2", data.getString("ls2"));
                            if (data.has("lso2")) {
                                request.put("lso2", data.getString("lso2"));
                            }
                            if (!getValue(R.id.st2, true, true))
                                return;
                            request.put("st2", data.getString("st2"));
                            String s = request.getString("st2");
                            // Address, pincode and types are read without error display here. They
                            // become mandatory only when the lead is complete.
                            getValue(R.id.ad2, false, false);
                            getValue(R.id.pin2, false, false);
                            getValue(R.id.adtype2, false, false);
                            getValue(R.id.btype2, false, false);
                            if (data.has("fs")) {
                                request.put("fs", data.getJSONObject("fs"));
                            }
                            // A sub-pillar is required; without one the save stops with the
                            // sub-pillar dialog.
                            if (!data.has("spid2")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, R.string.a12spid, R.string.close, null);
                                return;
                            }
                            request.put("spid2", data.getJSONObject("spid2"));
                            // Not Interested needs only remarks. Plans, number, photos and payment
                            // are skipped.
                            if (s.equals("Not Interested")) {
                                if (!getValue(R.id.rm2, true, true))
                                    return;
                            } else {
                                if (data.has("bp")) {
                                    request.put("bp", data.getJSONObject("bp"));
                                }
                                if (data.has("billplans")) {
                                    request.put("billplans", data.getJSONArray("billplans"));
                                }
                                if (data.has("nms")) {
                                    request.put("nms", data.getJSONObject("nms"));
                                }
                                getValue(R.id.rm2, false, false);
                                // Photo titles are scanned for the substrings POI, POA and CAF.
                                // Titles "POI front" and "CAF page 1" give POI and CAF but not
                                // POA.
                                boolean isPOI = false, isPOA = false, isCAF = false;
                                if (host.photoTitles.size() > 0) {
                                    JSONArray phtmp = new JSONArray();
                                    for (int i = 0; i < host.photoTitles.size(); i++) {
                                        if (host.photoTitles.get(i).matches(".*POI.*")) {
                                            isPOI = true;
                                        }
                                        if (host.photoTitles.get(i).matches(".*POA.*")) {
                                            isPOA = true;
                                        }
                                        if (host.photoTitles.get(i).matches(".*CAF.*")) {
                                            isCAF = true;
                                        }
                                        phtmp.put(host.photoTitles.get(i));
                                    }
                                    request.put("photoTitles", phtmp);
                                    // When photos exist, they are saved before location is
                                    // requested. A failure shows the save-error dialog and stops.
                                    if (!savePhotos()) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                        return;
                                    }
                                }
                                boolean isPayOK = true;
                                // Without a stored payment reference, amount, mode and reference
                                // are read from the form and any miss marks payment as incomplete.
                                // With one, the stored trio is copied as it stands.
                                if (!data.has("payref")) {
                                    if (!getValue(R.id.payamt, false, false))
                                        isPayOK = false;
                                    if (!getValue(R.id.paytype, false, false))
                                        isPayOK = false;
                                    // The reference shows its error only once a payment mode was
                                    // read, so an untouched payment section fails quietly.
                                    if (!getValue(R.id.payref, request.has("paytype") ? true : false, true))
                                        isPayOK = false;
                                } else {
                                    String[] stmp = new String[]{"payamt", "paytype", "payref"};
                                    for (int i = 0; i < stmp.length; i++) {
                                        request.put(stmp[i], data.getString(stmp[i]));
                                    }
                                }
                                getValue(R.id.fdp, false, true);
                                getValue(R.id.caf, false, true);
                                // Any incomplete part (payment, POI, POA or CAF) keeps the lead
                                // open and requires a follow-up date. When everything is present,
                                // address, pincode and CAF number must pass and fd2 is removed.
                                if (!isPayOK || !isPOI || !isPOA || !isCAF) {
                                    if (!data.has("fd2")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, R.string.a12fd2, R.string.close, null);
                                        return;
                                    }
                                    request.put("fd2", data.getString("fd2"));
                                } else {
                                    if (!getValue(R.id.ad2, true, false))
                                        return;
                                    if (!getValue(R.id.pin2, true, false))
                                        return;
                                    if (!getValue(R.id.caf, true, true))
                                        return;
                                    data.remove("fd2");
                                }
                            }
                        } else if (type == 3) {
                            // Customer details are copied from data. A missing one throws, and the
                            // outer catch only prints the stack.
                            String[] tmps = new String[]{"cn3", "mob3", "ad3", "aid3", "dsl3", "bp3", "bpid3"};
                            for (int i = 0; i < tmps.length; i++) {
                                request.put(tmps[i], data.getString(tmps[i]));
                            }
                            getValue(R.id.alt3, false, false);
                            if (!getValue(R.id.ls3, true, true))
                                return;
                            if (request.getString("ls3").equals("Other")) {
                                if (!data.has("lso3")) {
                                    if (!getValue(R.id.lso3, true, true))
                                        return;
                                }
                            }
                            if (!data.has("spid3")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, R.string.a12spid, R.string.close, null);
                                return;
                            }
                            request.put("spid3", data.getJSONObject("spid3"));
                            if (!getValue(R.id.ns3, true, true))
                                return;
                            String ns3 = request.getString("ns3");
                            // Change Plan needs a feasibility result, a chosen new plan and the
                            // code sent by SMS before saving.
                            if (ns3.equals("Change Plan")) {
                                if (!data.has("fs")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, R.string.a12fs, R.string.close, null);
                                    return;
                                }
                                request.put("fs", data.getJSONObject("fs"));
                                if (!getValue(R.id.bps3, true, true))
                                    return;
                                request.put("bps", data.getJSONObject("bps"));
                                if (!data.has("otp")) {
                                    ((Main) getActivity()).showDialog(R.string.a12otptit1, R.string.a12otperr1, R.string.close, null);
                                    return;
                                }
                                if (!getValue(R.id.otp, true, true))
                                    return;
                                if (!request.getString("reotp").equals(data.getString("otp"))) {
                                    ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                    return;
                                }

                            }
                            // A sent app link is recorded as sms3 Yes. Check Account Details
                            // cannot be saved until the link was sent.
                            if (data.has("sms3")) {
                                request.put("sms3", "Yes");
                            } else {
                                if (ns3.equals("Check Account Details")) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a12smsman, R.string.close, null);
                                    return;
                                }
                            }
                            getValue(R.id.rm3, false, false);
                        } else if (type == 6) {
                            // Type, location and comments are mandatory, and Other also needs ato.
                            int[] tlist = new int[]{R.id.at, R.id.loc, R.id.rm6};
                            for (int i = 0; i < tlist.length; i++) {
                                if (!getValue(tlist[i], true, true))
                                    return;
                            }
                            if (request.getString("at").equals("Other")) {
                                if (!getValue(R.id.ato, true, true))
                                    return;
                            }
                            if (!data.has("spid6")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, R.string.a12spid, R.string.close, null);
                                return;
                            }
                            request.put("spid6", data.getJSONObject("spid6"));
                            // Fewer than three photos stops the save, counted from host.photos.
                            if (host.photos.size() < 3) {
                                ((Main) getActivity()).showDialog(R.string.photostit, "You need to take atleast 3 photographs of the market activity", R.string.close, null);
                                return;
                            }
                        } else if (type == 12) {
                            if (!getValue(R.id.cn12, true, true))
                                return;
                            if (!getValue(R.id.mob12, true, true))
                                return;
                            JSONArray nums = new JSONArray();
                            ArrayList<String> completedNums = new ArrayList<String>();
                            LinearLayout holder = (LinearLayout) findView(R.id.ohhold);
                            // Each extra row is read in order. Empty rows are removed and i is
                            // stepped back so the next row, now at the same index, is not skipped.
                            for (int i = 0; i < holder.getChildCount(); i++) {
                                RelativeLayout rlv = (RelativeLayout) holder.getChildAt(i);
                                EditText edv = (EditText) rlv.getChildAt(0);
                                // Non-digits are stripped and numbers longer than 10 digits keep
                                // their last 10. A 12-digit entry with a leading country code
                                // becomes its final 10 digits, while fewer than 10 digits is
                                // rejected.
                                String numNow = edv.getText().toString().replaceAll("[^\\d]", "");
                                if (numNow.length() < 1) {
                                    holder.removeView(holder.getChildAt(i));
                                    i--;
                                } else {
                                    if (!G.valPh(numNow) || numNow.length() < 10) {
                                        ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.invalidnumbermsg, R.string.close, null);
                                        return;
                                    } else {
                                        if (numNow.length() > 10) {
                                            numNow = numNow.substring(numNow.length() - 10);
                                        }

                                        // An extra number equal to the main mobile stops the save.
                                        // Repeats among extras and the user's own number are
                                        // silently dropped instead.
                                        if (numNow.equals(request.getString("mob12"))) {
                                            ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.ohduplicate, R.string.close, null);
                                            return;
                                        }

                                        if (!completedNums.contains(numNow) && !numNow.equals(G.user.mobile)) {
                                            nums.put(numNow);
                                            completedNums.add(numNow);
                                        }
                                    }
                                }
                            }

                            request.put("numbers", nums);
                            // The first entry of G.user.app12Tags is sent as the sub-pillar; with
                            // no tags, getJSONObject(0) throws and nothing is saved.
                            request.put("spid12", G.user.app12Tags.getJSONObject(0));
                        } else if (type == 13) {
                            if (!getValue(R.id.caf13, true, true)) {
                                return;
                            }
                            if (!getValue(R.id.dd13, true, true)) {
                                return;
                            }
                            // The lookup sends request itself, so dd13 and caf13 read above travel
                            // with the fun name. It returns before any location request.
                            request.put("fun", "getWorkOrderStatus");
                            new NetworkHandler().execute(request, new NetworkCallback() {
                                @Override
                                public void onComplete(final String result) {
                                    ((Main) getActivity()).dismissDialog();
                                    if (result == null) {
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    } else if (result.equals("fail")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a12woserr, R.string.close, null);
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setHoldVisible(R.id.woshold, true, null);
                                                ((TextView) findView(R.id.wos)).setText(Html.fromHtml("<b>Status: </b>" + result));
                                            }
                                        });
                                    }
                                }
                            });
                            return;
                        } else if (type == 16) {
                            // Type 16 asks for a location, sends it as app12GetNe through getNE
                            // and returns. saveData is never called for it.
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    request.put("lat", G.currentLocation.getLatitude());
                                    request.put("lng", G.currentLocation.getLongitude());
                                    request.put("acc", G.currentLocation.getAccuracy());
                                    request.put("fun", "app12GetNe");
                                    getNE();
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // A GPS reason opens location settings and leaves
                                    // isWaitingLocation set.
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                        ((Main) getActivity()).showGPSSettings(true);
                                        return null;
                                    }
                                    // Without a fresh fix, the last known G.currentLocation is
                                    // used if present; only with neither is the no-location dialog
                                    // shown.
                                    if (G.currentLocation != null) {
                                        request.put("lat", G.currentLocation.getLatitude());
                                        request.put("lng", G.currentLocation.getLongitude());
                                        request.put("acc", G.currentLocation.getAccuracy());
                                        request.put("fun", "app12GetNe");
                                        getNE();
                                        return null;
                                    }
                                    ((Main) getActivity()).dismissDialog();
                                    ((Main) getActivity()).showDialog(R.string.noloctit, R.string.nolocmsg, R.string.ok, R.string.cancel);
                                    return null;
                                }
                            };
                            isWaitingLocation = true;
                            ((Main) getActivity()).getLocation();
                            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                            return;
                        } else if (type == 17) {
                            // New leads need a lead source. An RSU is needed only when no activity
                            // is running, because that path creates one.
                            if (!data.has("id")) {
                                if (!getValue(host.idMap.get("ls17"), true, true)) {
                                    return;
                                }

                                if (G.user.app12MarketActivity == null) {
                                    if (!getValue(host.idMap.get("rsu17"), true, true)) {
                                        return;
                                    }
                                }

                                if (G.user.app12MarketActivity != null) {
                                    request.put("marketActivity", G.user.app12MarketActivity);
                                    if (request.getString("ls17").equals("Other")) {
                                        if (!getValue(host.idMap.get("orm"), true, true)) {
                                            return;
                                        }
                                    }
                                    if (!getValue(host.idMap.get("cn17"), true, true) || !getValue(host.idMap.get("product17"), true, true) || !getValue(host.idMap.get("mob17"), true, true)) {
                                        return;
                                    }
                                    getValue(host.idMap.get("ad17"), false, false);

                                    // Home Wifi needs a feasibility object before saving; Postpaid
                                    // does not.
                                    if (request.getString("product17").equals("Home Wifi") && !data.has("fs")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a12fs, R.string.close, null);
                                        return;
                                    }
                                    if (data.has("fs17")) {
                                        request.put("fs17", data.getString("fs17"));
                                    }
                                    if (data.has("fs")) {
                                        request.put("fs", data.getJSONObject("fs"));
                                    }
                                    if (data.has("fd17")) {
                                        request.put("fd17", data.getString("fd17"));
                                    }
                                } else {
                                    // Without a running activity, Other is not allowed. The save
                                    // becomes a type 6 creation flagged with create, needing
                                    // activity type, name and, for RWA, the RWA choice.
                                    if (request.getString("ls17").equals("Other")) {
                                        ((Main) getActivity()).showDialog(R.string.nomacttit, R.string.nomactmsg, R.string.close, null);
                                        return;
                                    }
                                    request.put("type", 6);
                                    request.put("create", true);
                                    if (!getValue(host.idMap.get("at"), true, true) || !getValue(host.idMap.get("an"), true, true)) {
                                        return;
                                    }
                                    if (data.getString("at").equals("RWA")) {
                                        if (!getValue(host.idMap.get("rwa"), true, true)) {
                                            return;
                                        }
                                    }

                                    // The chosen RSU string is mapped back to its tag object. If
                                    // two tags share the same id, the last one wins.
                                    for (int i = 0; i < G.user.app12Tags.length(); i++) {
                                        if (G.user.app12Tags.getJSONObject(i).getString("neidTmCityId").equals(data.getString("rsu17"))) {
                                            request.put("rsu17", G.user.app12Tags.getJSONObject(i));
                                        }
                                    }
                                }
                            } else {
                                // An existing lead saves when a status is read, or when a
                                // follow-up or address change is pending. With none of these the
                                // save stops.
                                if (!getValue(host.idMap.get("st17"), true, true) && !data.has("fdChanged") && !data.has("addChanged")) {
                                    return;
                                }
                                // A changed address on a Home Wifi lead needs a fresh fs17, which
                                // the address dialog cleared.
                                if (data.has("addChanged")) {
                                    if (data.getString("product17").equals("Home Wifi") && !data.has("fs17")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a12fs, R.string.close, null);
                                        return;
                                    }
                                    request.put("ad17", data.getString("ad17"));
                                    if (data.has("fs")) {
                                        request.put("fs", data.getJSONObject("fs"));
                                    }
                                }
                                // A picked follow-up is sent alone. Otherwise the status rules
                                // apply: Open needs an address change or feasibility, Dropped
                                // needs a reason and Closed needs a CAF number.
                                if (data.has("fd17") && data.has("fdChanged")) {
                                    request.put("fd17", data.getString("fd17"));
                                } else {
                                    if (request.getString("st17").equals("Open")) {
                                        if (!data.has("addChanged") && !data.has("fs17")) {
                                            ((Main) getActivity()).showDialog(R.string.notallowed, R.string.no12, R.string.ok, null);
                                            return;
                                        }
                                    }
                                    if (request.getString("st17").equals("Dropped")) {
                                        if (!getValue(host.idMap.get("cr17"), true, true)) {
                                            return;
                                        }
                                    }
                                    if (request.getString("st17").equals("Closed")) {
                                        if (!getValue(host.idMap.get("caf17"), true, true)) {
                                            return;
                                        }
                                    }
                                    if (data.has("orm")) {
                                        request.put("orm", data.getString("orm"));
                                    }
                                }
                            }
                        } else if (type == 20) {
                            // Issue and RSU are mandatory. The RSU string is then replaced with
                            // its full tag object.
                            if (!getValue(host.idMap.get("issue20"), true, true)) {
                                return;
                            }
                            if (!getValue(host.idMap.get("rsu20"), true, true)) {
                                return;
                            }

                            for (int i = 0; i < G.user.app12Tags.length(); i++) {
                                if (G.user.app12Tags.getJSONObject(i).getString("neidTmCityId").equals(data.getString("rsu20"))) {
                                    request.put("rsu20", G.user.app12Tags.getJSONObject(i));
                                }
                            }

                            // Remarks are read quietly first, so they travel even when optional.
                            // Only issues outside the first three make them mandatory.
                            getValue(host.idMap.get("rm"), false, false);
                            if (request.getString("issue20").equals("Installation related issues")) {
                                if (!getValue(host.idMap.get("caf20"), true, true)) {
                                    return;
                                }
                            } else if (request.getString("issue20").equals("Network fault issues") || request.getString("issue20").equals("Network expansion request")) {
                                if (!getValue(host.idMap.get("ne20"), true, true)) {
                                    return;
                                }
                            } else {
                                if (!getValue(host.idMap.get("rm"), true, true)) {
                                    return;
                                }
                                if (data.has("del20")) {
                                    request.put("del20", data.getString("del20"));
                                }
                            }
                        }
                        // Every branch that reaches here waits for a location. A fix adds lat and
                        // lng and saves.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                request.put("lat", G.currentLocation.getLatitude());
                                request.put("lng", G.currentLocation.getLongitude());
                                saveData();
                                return null;
                            }
                        };

                        // No fix still saves without coordinates unless the reason is GPS, in
                        // which case settings open and isWaitingLocation stays set.
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }
                                saveData();
                                return null;
                            }
                        };
                        // The flag is set before getLocation so that the first callback passes
                        // saveData's guard.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // These checks run in order and later ones win. A read-only Ordered lead gets its
            // Track button back, type 17 always gets the button, and Closed or Dropped status
            // hides it even for type 17.
            if (!edit) {
                setHoldVisible(R.id.btnsave1, false, null);
            }
            if (data.has("sts") && data.getString("sts").equals("Ordered")) {
                setHoldVisible(R.id.btnsave1, true, null);
            }
            if (data.getInt("type") == 17) {
                setHoldVisible(R.id.btnsave1, true, null);
            }
            if (data.has("sts") && (data.getString("sts").equals("Closed") || data.getString("sts").equals("Dropped"))) {
                setHoldVisible(R.id.btnsave1, false, null);
            }

            // Dispute remarks appear when either DSA or verification remarks exist, and all three
            // remark rows are filled from data.
            if (data.has("dsarm") || data.has("dvrm")) {
                setHoldVisible(R.id.disputecon, true, null);
                addSpinnerField(R.id.dsarm, null, "dsarm", "DSA Remarks", " ", false, null, null);
                addSpinnerField(R.id.dvrm, null, "dvrm", "Verification Remarks", " ", false, null, null);
                addSpinnerField(R.id.sprm, null, "sprm", "SPOKE Remarks", " ", false, null, null);
            }
        } catch (Exception r) {
        }
    }

    /**
     * Queues the assembled request for sync and leaves the screen. It runs only from the location
     * callbacks and does nothing when no location wait is pending.
     */
    private void saveData() {
        try {
            // Blocks a second save when both location callbacks fire, or one fires twice.
            if (!isWaitingLocation) {
                return;
            }
            isWaitingLocation = false;
            ((Main) getActivity()).dismissDialog();
            // Market activity photos are saved here, after the fix. Type 2 saves its photos
            // earlier, during validation.
            if (type == 6) {
                if (!savePhotos()) {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    return;
                }
            }
            request.put("type", type);
            // A type 17 save without a running activity creates the activity, so it is queued as
            // type 6.
            if (type == 17 && G.user.app12MarketActivity == null) {
                request.put("type", 6);
            }
            request.put("app", "app12");
            if (!data.has("id")) {
                // New tasks get a temporary negative id from 0 to -1,000,000,000. A random value
                // of 0.25 gives -250,000,000, so it cannot clash with a positive server id.
                request.put("taskId", Math.round(Math.random() * 1000000000) * -1);
            } else {
                request.put("taskId", data.getString("id"));
                // An existing task is disabled locally until the queued save syncs.
                G.dbh.disableTask(data.getLong("id"));
            }
            request.put("dt", df.format(new Date()));
            request.put("id", G.user.id);
            // Only queued here; the network work happens in saveSyncData. The success dialog
            // therefore confirms queuing, not delivery.
            G.saveSyncData("saveAppTask", request);
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Lays out a loaded customer and attaches the lookup, feasibility, plan, link and code
     * actions. It runs after a lookup or on reopening a task with cn3.
     */
    private void initCustomerDetails() {
        try {
            setHoldVisible(R.id.num3con, false, null);
            // Read-only tasks restore the stored sub-pillar and, for Change Plan, show the stored
            // feasibility and new plan.
            if (!edit) {
                data.put("spid", data.getString("spid3"));
                findView(R.id.lso3).setFocusable(false);
                setHoldVisible(R.id.btnsave1, false, null);
                if (data.getString("ns3").equals("Change Plan")) {
                    setHoldVisible(R.id.fs3hold, true, null);
                    data.put("fs3", data.getJSONObject("fs").getString("msg"));
                    setHoldVisible(R.id.bps3hold, true, null);
                    data.put("bps3", data.getJSONObject("bps").getString("bp"));
                }
                findView(R.id.rm3).setFocusable(false);
            } else {
                setHoldVisible(R.id.btnsave1, true, null);
            }
            setHoldVisible(R.id.cn3con, true, null);
            addSpinnerField(R.id.cn3, null, "cn3", "Customer name", " - ", true, null, null);
            addSpinnerField(R.id.mob3, null, "mob3", "Telephone No", " - ", true, null, null);
            findView(R.id.mob3icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.has("mob3")) {
                        callNumber("mob3");
                    }
                }
            });
            addEditField(R.id.alt3, null, "alt3", "Alternate No", "Tap to edit", edit, "phone");
            findView(R.id.alt3icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getValue(R.id.alt3hold, false, false);
                    if (request.has("alt3")) {
                        callNumber("alt3");
                    }
                }
            });
            addSpinnerField(R.id.ad3, null, "ad3", "Address", " - ", true, null, null);
            addSpinnerField(R.id.aid3, null, "aid3", "Account ID", " - ", false, null, null);
            addSpinnerField(R.id.dsl3, null, "dsl3", "DSL ID", " - ", false, null, null);
            addSpinnerField(R.id.bp3, null, "bp3", "Bill Plan", " - ", false, null, null);
            addSpinnerField(R.id.bpid3, null, "bpid3", "Bill Plan ID", " - ", false, null, null);
            // Lead source here follows the same rule as the lead screen: index 4 (Other) toggles
            // lso3.
            addSpinnerField(R.id.ls3, null, "ls3", "Lead Source", "Tap to select", true, edit ? "ls" : null, edit ? new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String inp = opts.get("ls").getString(host.cind);
                                data.put("ls3", inp);
                                setHoldVisible(R.id.lso3hold, inp.equals("Other") ? true : false, null);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    return null;
                }
            } : null);
            addEditField(R.id.lso3, null, "lso3", "Other", "Tap to edit", true, "str5-100");
            setHoldVisible(R.id.lso3hold, data.has("lso3") ? true : false, null);
            // Change Plan (index 0) reveals feasibility. Plan, SMS and code rows appear only if
            // the earlier step finished.
            addSpinnerField(R.id.ns3, null, "ns3", "Customer Interest", " ", true, edit ? "ns3" : null, edit ? new Callable() {
                @Override
                public Object call() throws Exception {
                    try {
                        String inp = opts.get("ns3").getString(host.cind);
                        data.put("ns3", inp);
                        setHoldVisible(R.id.fs3hold, host.cind == 0, null);
                        setHoldVisible(R.id.bps3hold, (host.cind == 0 && data.has("fs3")), null);
                        setHoldVisible(R.id.smsotphold, (host.cind == 0 && data.has("bps")), null);
                        setHoldVisible(R.id.otphold, (host.cind == 0 && data.has("otp")), null);
                    } catch (Exception ignored) {
                    }
                    return null;
                }
            } : null);
            addSpinnerField(R.id.fs3, null, "fs3", "Feasibility", "Tap to check", true, null, null);
            if (edit) {
                findView(R.id.fs3hold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        // A new check clears any chosen plan and hides the SMS and code rows. A
                        // stale plan cannot be saved with a new feasibility.
                        G.app12FsCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject fm = G.app12FsData;
                                            data.put("fs3", fm.getString("msg"));
                                            data.put("fs", fm);
                                            G.app12FsCB = null;
                                            G.app12FsData = null;
                                            TextView fsi = (TextView) findView(R.id.fs3);
                                            fsi.setText(Html.fromHtml("<b>Feasibility: </b>" + fm.getString("msg")));
                                            setHoldVisible(R.id.bps3hold, fm.getBoolean("result") ? true : false, null);
                                            data.remove("bps3");
                                            data.remove("bps");
                                            fsi = (TextView) findView(R.id.bps3);
                                            fsi.setText(Html.fromHtml("<b>New bill plan: </b>" + "Tap to select"));
                                            setHoldVisible(R.id.otphold, false, null);
                                            setHoldVisible(R.id.smsotphold, false, null);
                                            if (fm.getBoolean("result")) {
                                                JSONObject i = new JSONObject();
                                                i.put("fun", "app12GetBillPlanOptions");
                                                // Plan options are fetched with the feasibility's
                                                // maxSpeed and the customer's DSL and account ids.
                                                i.put("maxSpeed", fm.getString("maxSpeed"));
                                                i.put("dslid", data.getString("dsl3"));
                                                i.put("aid", data.getString("aid3"));
                                                i.put("type", "FLDSL");
                                                new NetworkHandler().execute(i, new NetworkCallback() {
                                                    @Override
                                                    public void onComplete(String result) {
                                                        try {
                                                            ((Main) getActivity()).dismissDialog();
                                                            if (result == null) {
                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                            } else if (result.equals("fail")) {
                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a12bperr, R.string.close, null);
                                                            } else {
                                                                JSONArray bps = new JSONArray(result);
                                                                JSONArray bpNames = new JSONArray();
                                                                // Names come from each object's bp field into opts
                                                                // under bp, and the objects go to data.billplans,
                                                                // with matching indexes for the bps3 callback.
                                                                for (int i = 0; i < bps.length(); i++) {
                                                                    bpNames.put(bps.getJSONObject(i).getString("bp"));
                                                                }
                                                                opts.put("bp", bpNames);
                                                                data.put("billplans", bps);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                                ((Main) getActivity()).showDialog(R.string.wait, R.string.a12bp, null, null);
                                            }
                                        } catch (Exception ee) {
                                        }
                                    }
                                });
                                return null;
                            }
                        };
                        ((Main) getActivity()).showMap(data, null);
                    }
                });
            }
            // Picking a plan stores its object and name, then reveals the SMS and code rows.
            addSpinnerField(R.id.bps3, null, "bps3", "New bill plan", "Tap to select", edit, edit ? "bp" : null, edit ? new Callable() {
                @Override
                public Object call() throws Exception {
                    try {
                        data.put("bps", data.getJSONArray("billplans").getJSONObject(host.cind));
                        data.put("bps3", opts.get("bp").getString(host.cind));
                        setHoldVisible(R.id.smsotphold, true, null);
                        setHoldVisible(R.id.otphold, true, null);
                    } catch (Exception ignored) {
                    }
                    return null;
                }
            } : null);
            if (edit) {
                // Prefills the sub-pillar from today's beat only for editable tasks without one.
                if (!data.has("spid3")) {
                    JSONObject sp1 = getTodayNEID();
                    if (sp1 != null) {
                        data.put("spid3", sp1);
                        data.put("spid", sp1.getString("neid"));
                    }
                }
            }
            addSpinnerField(R.id.spid3, null, "spid", "Sub-Pillar", "Tap to select", edit, null, null);
            if (edit) {
                findView(R.id.spid3).setOnClickListener(selectSubPillar);
            }
            // The app-link row is bound to key xx, so its own value is never read into request.
            // The sms3 flag is written in data by the reply instead.
            addSpinnerField(R.id.sms3, null, "xx", "Send MyAirtel Link", " ", edit, null, null);
            if (edit) {
                findView(R.id.sms3hold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            getValue(R.id.alt3hold, false, false);
                            JSONObject i = new JSONObject();
                            i.put("fun", "app12SendMyAirtelLink");
                            // The link goes to the alternate number when one was read into
                            // request, else to the account number in mob3.
                            i.put("mobile", request.has("alt3") ? request.getString("alt3") : data.getString("mob3"));
                            new NetworkHandler().execute(i, new NetworkCallback() {
                                @Override
                                public void onComplete(String result) {
                                    ((Main) getActivity()).dismissDialog();
                                    if (result == null) {
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    } else if (result.equals("fail")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a12smserr, R.string.close, null);
                                    } else {
                                        ((Main) getActivity()).showDialog(R.string.smssent, R.string.a12smssent, R.string.close, null);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((TextView) findView(R.id.sms3)).setText(Html.fromHtml("<b>My Airtel Link Sent"));
                                                try {
                                                    data.put("sms3", "Yes");
                                                } catch (Exception ee) {
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.a12smswait, null, null);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // A sent link stays marked on reopening.
            if (data.has("sms3")) {
                setHoldVisible(R.id.sms3hold, true, null);
                ((TextView) findView(R.id.sms3)).setText(Html.fromHtml("<b>My Airtel Link Sent"));
            }
            if (edit) {
                findView(R.id.smsotpbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            getValue(R.id.alt3hold, false, false);
                            JSONObject i = new JSONObject();
                            i.put("fun", "app12SendOTP");
                            i.put("mobile", request.has("alt3") ? request.getString("alt3") : data.getString("mob3"));
                            // The chosen plan name is sent with the code request when one exists.
                            if (data.has("bps3")) {
                                i.put("planName", data.getString("bps3"));
                            }
                            new NetworkHandler().execute(i, new NetworkCallback() {
                                @Override
                                public void onComplete(String result) {
                                    ((Main) getActivity()).dismissDialog();
                                    if (result == null) {
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    } else if (result.equals("fail")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a12smserr, R.string.close, null);
                                    } else {
                                        try {
                                            ((Main) getActivity()).showDialog(R.string.smssent, R.string.a12smssent, R.string.close, null);
                                            String otpround1 = new String(Base64.decode(result, Base64.DEFAULT), "UTF-8");
                                            data.put("otp", otpround1.substring(2));
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setHoldVisible(R.id.otphold, true, null);
                                                }
                                            });
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.a12smswait, null, null);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            addEditField(R.id.otp, null, "reotp", "OTP", "Tap to enter", true, "str6-6");
            if (!edit) {
                setHoldVisible(R.id.smsotphold, false, null);
                setHoldVisible(R.id.otphold, false, null);
            }
            addEditField(R.id.rm3, null, "rm3", "Remarks", "Tap to edit", edit, "str5-500");
        } catch (Exception e) {
        }
    }

    /**
     * Adds one row per dashboard entry with four text columns from f1 to f4. It runs through
     * handler, so it can be called from a network reply.
     */
    private void generateDashboard(final JSONArray arr) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout dbh = (LinearLayout) findView(R.id.dbhold);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject r = arr.getJSONObject(i);
                        String f1 = r.getString("f1");
                        String f2 = r.getString("f2");
                        String f3 = r.getString("f3");
                        String f4 = r.getString("f4");
                        LinearLayout dba = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app12_db_row, null);
                        ((TextView) dba.getChildAt(0)).setText(f1);
                        ((TextView) dba.getChildAt(1)).setText(f2);
                        ((TextView) dba.getChildAt(2)).setText(f3);
                        ((TextView) dba.getChildAt(3)).setText(f4);
                        // Rows whose first column is Sales, Activities, Leads, Interest or Bill
                        // Plan Changes are bold, which marks them as section headings.
                        if (f1.equals("Sales") || f1.equals("Activities") || f1.equals("Leads") || f1.equals("Interest") || f1.equals("Bill Plan Changes")) {
                            for (int b = 0; b < 4; b++) {
                                ((TextView) dba.getChildAt(b)).setTypeface(null, Typeface.BOLD);
                            }
                        }
                        dbh.addView(dba);
                    }
                } catch (Exception ee) {
                }
            }
        });
    }

    /**
     * Opens the map picker with the user's tags. The chosen tag is stored as spid plus type, so
     * type 2 writes spid2 and type 6 writes spid6.
     */
    private View.OnClickListener selectSubPillar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject tInput = new JSONObject();
                tInput.put("tags", G.user.app12Tags);
                G.app12SPCB = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            final JSONObject t = G.app12SPData;
                            data.put("spid" + type, t);
                            if (t.has("location")) {
                                data.put("location", t.getString("location"));
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Types 2 and 3 update their own rows and every other type
                                        // updates spid6. The row's last child turns into a tick.
                                        TextView spinfo = (TextView) findView(type == 2 ? R.id.spid2 : (type == 3 ? R.id.spid3 : R.id.spid6));
                                        spinfo.setText(Html.fromHtml("<b>Sub-pillar: </b>" + t.getString("neid")));
                                        RelativeLayout rlv = (RelativeLayout) findView(type == 2 ? R.id.spid2 : (type == 3 ? R.id.spid3 : R.id.spid6)).getParent();
                                        ImageView ivTmp = (ImageView) rlv.getChildAt(rlv.getChildCount() - 1);
                                        ivTmp.setImageResource(R.drawable.tick);
                                        ivTmp.setTag("tick");
                                        ivTmp.setVisibility(View.VISIBLE);
                                        // Only market activity copies the sub-pillar's location
                                        // into loc.
                                        if (t.has("location") && type == 6) {
                                            data.put("loc", t.getString("location"));
                                            EditText locinp = (EditText) findView(R.id.loc);
                                            locinp.setText(Html.fromHtml("<b>Location: </b>" + t.getString("location")));
                                        }
                                    } catch (Exception ee) {
                                    }
                                }
                            });
                        } catch (Exception ee) {
                        }
                        return null;
                    }
                };

                ((Main) getActivity()).showMap(tInput, null);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Rebuilds the beat list from a payload and keeps it in beatsData. Every stored beat is
     * listed, plus a placeholder for each date in dts with no beat, in time order.
     */
    private void generateBeats(final JSONObject beatsObj) {
        beatsData = beatsObj;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout lh = (LinearLayout) findView(R.id.listhold);
                    lh.removeAllViews();
                    JSONArray bl = beatsObj.getJSONArray("beats");
                    dts = beatsObj.getJSONArray("dts");
                    JSONObject dmap = new JSONObject();
                    beats = new ArrayList<JSONObject>();
                    SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                    for (int i = 0; i < bl.length(); i++) {
                        JSONObject bi = bl.getJSONObject(i);
                        // Each beat's full timestamp is reduced to its day, so a beat at any time
                        // of a day marks that day as planned.
                        dmap.put(df1.format(df.parse(bi.getString("dt"))), "1");
                        beats.add(bi);
                    }
                    for (int i = 0; i < dts.length(); i++) {
                        if (!dmap.has(dts.getString(i))) {
                            JSONObject tmp = new JSONObject();
                            // Placeholders get midnight in df's pattern, so the comparator and the
                            // today check in getTodayNEID can parse and match them.
                            tmp.put("dt", dts.getString(i) + " 00:00:00 AM");
                            beats.add(tmp);
                        }
                    }

                    // Sorting by dt puts placeholders at the start of their day.
                    Collections.sort(beats, new DTComparator());

                    for (int i = 0; i < beats.size(); i++) {
                        JSONObject di = beats.get(i);
                        LinearLayout rlv = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.list_beat_row, null);
                        lh.addView(rlv);
                        rlv.setTag(i);
                        // Rows on the first date in dts get no tap listener, so that day cannot be
                        // edited.
                        if (!di.getString("dt").equals(dts.getString(0) + " 00:00:00 AM")) {
                            rlv.setOnClickListener(editBeat);
                        }
                        if (!di.has("neid")) {
                            ((TextView) rlv.getChildAt(0)).setText("No Beat Planned");
                            ((TextView) rlv.getChildAt(1)).setText("Date: " + df2.format(df1.parse(di.getString("dt"))));
                            ((TextView) rlv.getChildAt(2)).setText(di.getString("dt").equals(dts.getString(0) + " 00:00:00 AM") ? "" : "No beat plan setup, tap to add a beat plan");
                        } else {
                            // A planned row shows the location before the neid when present, and
                            // spare tags default to 0.
                            String line1 = (di.has("location") ? di.getString("location") + ": " : "") + di.getString("neid");
                            ((TextView) rlv.getChildAt(0)).setText(line1);
                            String line2 = "Date: " + df2.format(df1.parse(di.getString("dt"))) + ". Spare tags: " + (di.has("spareTags") ? di.getString("spareTags") : "0");
                            ((TextView) rlv.getChildAt(1)).setText(line2);
                            String line3 = (di.has("visitType") ? "Visit type: " + di.getString("visitType") : "") + (di.has("visitType") && di.has("remarks") && di.getString("remarks").length() > 0 ? "<br>" : "") + (di.has("remarks") && di.getString("remarks").length() > 0 ? "Remarks: " + di.getString("remarks") : "");
                            ((TextView) rlv.getChildAt(2)).setText(Html.fromHtml(line3));
                        }

                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A tap on an empty day opens the editor at once. A planned day asks whether to edit it, add
     * another beat on the same date, or delete it.
     */
    private View.OnClickListener editBeat = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                int tag = Integer.parseInt(v.getTag().toString());
                currentBeat = beats.get(tag);
                if (!currentBeat.has("neid")) {
                    doEditBeat();
                } else {
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            setHoldVisible(R.id.btnsave1, true, null);
                            ((LinearLayout) v.getParent()).removeView(v);
                            JSONArray barr = beatsData.getJSONArray("beats");
                            JSONArray narr = new JSONArray();
                            for (int i = 0; i < barr.length(); i++) {
                                JSONObject tdata = barr.getJSONObject(i);
                                // Delete keeps only beats with a neid that differ from the current
                                // one in neid or dt, then rebuilds the list and turns the save
                                // button on.
                                if (tdata.has("neid") && (!currentBeat.getString("neid").equals(tdata.getString("neid")) || !currentBeat.getString("dt").equals(tdata.getString("dt")))) {
                                    narr.put(tdata);
                                }
                            }
                            beatsData.put("beats", narr);
                            currentBeat = null;
                            generateBeats(beatsData);
                            return null;
                        }
                    };
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            doEditBeat();
                            return null;
                        }
                    };
                    G.onDialogPositive2CB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            // Add replaces currentBeat with a fresh object carrying only the date,
                            // so the save path adds a new beat.
                            JSONObject bp = new JSONObject();
                            bp.put("dt", currentBeat.getString("dt"));
                            currentBeat = bp;
                            doEditBeat();
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.editbeat, R.string.editbeatmsg, R.string.edit, R.string.add, R.string.delete);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Finds today's beat and returns the user's tag with the same neid. Today's key is df2's day
     * plus midnight, matching the placeholder form.
     */
    private JSONObject getTodayNEID() {
        if (beatsData == null) {
            return null;
        }
        try {
            JSONArray barr = beatsData.getJSONArray("beats");
            JSONArray tagArr = G.user.app12Tags;
            for (int i = 0; i < barr.length(); i++) {
                JSONObject adata = barr.getJSONObject(i);
                if (adata.has("neid") && adata.has("dt") && adata.getString("dt").equals(df2.format(new Date()) + " 00:00:00 AM")) {
                    for (int ii = 0; ii < tagArr.length(); ii++) {
                        JSONObject tmp = tagArr.getJSONObject(ii);
                        if (tmp.getString("neid").equals(adata.getString("neid"))) {
                            if (adata.has("location")) {
                                // tmp is the entry inside G.user.app12Tags, not a copy, so the
                                // beat's location is written onto the shared tag.
                                tmp.put("location", adata.getString("location"));
                            }
                            return tmp;
                        }
                    }
                    // Only the first beat for today is used; if its neid has no tag, null is
                    // returned without trying later beats.
                    return null;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Fills the installation section from data through handler, so the tracking reply can call it.
     */
    private void updateInstallCon() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Installed or Order Cancelled turns the Track button off, since tracking has
                    // ended.
                    if (data.getString("sts").equals("Installed") || data.getString("sts").equals("Order Cancelled")) {
                        setHoldVisible(R.id.btnsave1, false, null);
                    }
                    ((TextView) findView(R.id.ost)).setText(Html.fromHtml("<b>Order Status: </b>" + data.getString("sts") + " (" + data.getString("orderStatusCode") + ")"));
                    // Assigned and due dates share a row; without either, the row is turned off.
                    if (!data.has("dueDt") && !data.has("assignedDt")) {
                        setHoldVisible(R.id.dtshold, false, null);
                    } else {
                        ((TextView) findView(R.id.dts)).setText(Html.fromHtml((data.has("assignedDt") ? "<b>Assigned Date: </b>" + data.getString("assignedDt") : "") + "<br>" + (data.has("dueDt") ? "<b>Due Date: </b>" + data.getString("dueDt") : "")));
                    }
                    String srm = data.has("salesRemarks") ? "<b>Sales Remarks: </b>" + data.getString("salesRemarks") : "";
                    if (data.has("salesInput")) {
                        srm = srm + (srm.length() > 0 ? "<br>" : "") + "<b>Sales Input: </b>" + data.getString("salesInput");
                    }
                    if (data.has("installAddress")) {
                        srm = srm + (srm.length() > 0 ? "<br>" : "") + "<b>Installed at: </b>" + data.getString("installAddress");
                    }
                    if (srm.length() < 1) {
                        setHoldVisible(R.id.srmhold, false, null);
                    } else {
                        ((TextView) findView(R.id.srm)).setText(Html.fromHtml(srm));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Orders beats by parsed dt, earliest first. Any value that fails to parse compares as later.
     */
    public static class DTComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject m1, JSONObject m2) {
            try {
                return new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).parse(m1.getString("dt")).getTime() <= new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).parse(m2.getString("dt")).getTime() ? -1 : 1;
            } catch (Exception e) {
                return 1;
            }
        }
    }

    /**
     * Shows the beat editor through handler and fills it from currentBeat.
     */
    private void doEditBeat() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setHoldVisible(R.id.btnsave1, true, null);
                    setHoldVisible(R.id.listhold, false, null);
                    setHoldVisible(R.id.editbeathold, true, null);
                    final JSONObject tmp = currentBeat;
                    addSpinnerField(R.id.beatneid, null, "x", "Sub-pillar", "Tap to select", true, null, null);
                    findView(R.id.beatneidhold).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View o) {
                            try {
                                JSONObject tInput = new JSONObject();
                                // The picker offers the tags from the beats payload, not the
                                // user's tags.
                                tInput.put("tags", beatsData.getJSONArray("tags"));
                                G.app12SPCB = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        try {
                                            final JSONObject t = G.app12SPData;
                                            currentBeat.put("neid", t.getString("neid"));
                                            // Spare tags default to 0, so the save check for
                                            // spareTags passes even when the map gives none.
                                            currentBeat.put("spareTags", t.has("spareTags") ? t.getString("spareTags") : "0");
                                            if (t.has("location")) {
                                                currentBeat.put("location", t.getString("location"));
                                            }
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (t.has("location")) {
                                                            data.put("beatlocation", t.getString("location"));
                                                        }
                                                        EditText locinp = (EditText) findView(R.id.beatlocation);
                                                        locinp.setText(Html.fromHtml("<b>Location: </b>" + (t.has("location") ? t.getString("location") : "Tap to edit")));
                                                        TextView spinfo = (TextView) findView(R.id.beatneid);
                                                        spinfo.setText(Html.fromHtml("<b>Sub-pillar: </b>" + t.getString("neid")));
                                                    } catch (Exception ee) {
                                                    }
                                                }
                                            });
                                        } catch (Exception ee) {
                                        }
                                        return null;
                                    }
                                };

                                ((Main) getActivity()).showMap(tInput, null);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Visit type is written straight into currentBeat and is not read from request
                    // at save.
                    addSpinnerField(R.id.beatvt, null, "xx", "Visit Type", "Tap to select", true, "vt", new Callable() {
                        @Override
                        public Object call() throws Exception {
                            try {
                                currentBeat.put("visitType", opts.get("vt").getString(host.cind));
                            } catch (Exception e) {
                            }
                            return null;
                        }
                    });
                    addEditField(R.id.beatlocation, null, "beatlocation", "Location", "Tap to edit", true, "str3-100");
                    addEditField(R.id.beatrm, null, "beatrm", "Remarks", "Tap to edit", true, "str3-100");

                    TextView bvi = (TextView) findView(R.id.beatneid);
                    bvi.setText(Html.fromHtml("<b>Sub-pillar: </b>" + (tmp.has("neid") ? tmp.getString("neid") : "Tap to select")));
                    EditText eInp = (EditText) findView(R.id.beatlocation);
                    eInp.setText(Html.fromHtml("<b>Location: </b>" + (tmp.has("location") ? tmp.getString("location") : "Tap to edit")));
                    bvi = (TextView) findView(R.id.beatvt);
                    bvi.setText(Html.fromHtml("<b>Visit Type: </b>" + (tmp.has("visitType") ? tmp.getString("visitType") : "Tap to select")));
                    eInp = (EditText) findView(R.id.beatrm);
                    eInp.setText(Html.fromHtml("<b>Remarks: </b>" + (tmp.has("remarks") ? tmp.getString("remarks") : "Tap to edit")));

                } catch (Exception r) {
                }
            }
        });
    }

    /**
     * Toggles the second child of the tapped row's parent, used for the color legend.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard();
                LinearLayout parent = (LinearLayout) v.getParent();
                LinearLayout eview = (LinearLayout) parent.getChildAt(1);
                eview.setVisibility(eview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each call appends a new vertical holder to the container, so rows added through getCon stack
     * in call order. It returns null on failure, and the caller then fails.
     */
    private LinearLayout getCon(int id) {
        try {
            LinearLayout holder = new LinearLayout(getActivity());
            holder.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findView(id)).addView(holder);
            return holder;
        } catch (Exception e) {
            return null;
        }
    }

    private RelativeLayout addEditRow(LinearLayout holder, String key, String title, String errorText, boolean editable, String validation, int iconId) {
        return host.cte(holder, key, title, errorText, editable, validation, iconId);
    }

    /**
     * Sends request (fun app12GetNe) and opens the map picker with the returned tags. unavailable
     * has its own message.
     */
    private void getNE() {
        new NetworkHandler().execute(request, new NetworkCallback() {
            @Override
            public void onComplete(String result) {
                ((Main) getActivity()).dismissDialog();
                if (result == null) {
                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                } else if (result.equals("fail")) {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                } else if (result.equals("unavailable")) {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.slotsUnavailable, R.string.close, null);
                } else {
                    try {
                        JSONObject tInput = new JSONObject();
                        tInput.put("tags", new JSONArray(result));
                        G.app12SPCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                try {
                                    final JSONObject t = G.app12SPData;
                                    // Stored as spid plus type; for type 16 that is spid16.
                                    data.put("spid" + type, t);
                                    if (t.has("location")) {
                                        data.put("location", t.getString("location"));
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                TextView spinfo = (TextView) findView(type == 2 ? R.id.spid2 : (type == 3 ? R.id.spid3 : R.id.spid6));
                                                spinfo.setText(Html.fromHtml("<b>Sub-pillar: </b>" + t.getString("neid")));
                                                RelativeLayout rlv = (RelativeLayout) findView(type == 2 ? R.id.spid2 : (type == 3 ? R.id.spid3 : R.id.spid6)).getParent();
                                                ImageView ivTmp = (ImageView) rlv.getChildAt(rlv.getChildCount() - 1);
                                                ivTmp.setImageResource(R.drawable.tick);
                                                ivTmp.setTag("tick");
                                                ivTmp.setVisibility(View.VISIBLE);
                                                if (t.has("location") && type == 6) {
                                                    data.put("loc", t.getString("location"));
                                                    EditText locinp = (EditText) findView(R.id.loc);
                                                    locinp.setText(Html.fromHtml("<b>Location: </b>" + t.getString("location")));
                                                }

                                            } catch (Exception ee) {

                                            }
                                        }
                                    });
                                } catch (Exception ee) {
                                }
                                return null;
                            }
                        };

                        ((Main) getActivity()).showMap(tInput, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
