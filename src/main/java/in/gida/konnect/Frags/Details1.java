/*
 * Builds the first page of a field address-verification task and saves its result. The constructor
 * fills the task's detail sections from the task record `data`, wires the option rows, and
 * registers the save, revert, wrong-address, OTP and map listeners. Option rows share `opts` with
 * the host, and the Details host supplies row building, validation and `host.cind`, the index a
 * selection callback reads. Saving runs a chain of validations, asks for a location, and only then
 * calls `onLocationFound` and `saveApp1`. `isWaitingLocation` ensures each location request
 * finishes at most one save.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import in.gida.konnect.Adapters.LogAdapater;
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
 * Page logic for a Details host. Every view lookup, row builder and validator is forwarded to that
 * host, so this class keeps only the task's state and its listeners.
 */
public class Details1 {
    Details host;
    /**
     * The whole page is built in the constructor through `init`, so the host must already have its
     * views and `idMap` ready when this is created.
     */
    public Details1(Details host, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject payload) {
        this.host = host;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.payload = payload;
        init();
    }

    /**
     * Task record shown on the page. `init` and the selection callbacks also write chosen values
     * into it, such as `avs`, `avr`, `bat` and `htype`.
     */
    public JSONObject data;
    /**
     * Option lists keyed by row key, shared with the host. `init` adds `bat`, `htype` and `avs`,
     * while the callbacks later replace `avr` and `rc` when a parent choice changes.
     */
    HashMap<String, JSONArray> opts;
    /**
     * The `avs`, `bat` and `htype` callbacks post their view updates through this handler instead
     * of changing views inside `call()`.
     */
    Handler handler;
    /**
     * Object that collects the values to be saved. The save checks read selections back from it,
     * and the wrong-address flow replaces it entirely.
     */
    JSONObject payload;
    /**
     * Each private helper below forwards its arguments unchanged to the host. This lets the page
     * code call fragment-style methods such as `findViewById` or `getActivity` directly.
     */
    private RelativeLayout createTextRow(ViewGroup parent, String id, String str, String hint, boolean required, JSONArray opts, Callable cb, int icon, Integer arrow)
    {return host.ctt(parent, id, str,hint,required,opts,cb,icon,arrow);}
    private void addSelectRow(int cid, View parent, String key, String label,String hint, boolean required, String jsonData, Callable cb)
    {host.stt(cid,parent,key,label,hint,required,jsonData,cb);}
    private void addEditTextRow(int cid, View parent, String key, String label, String hint, boolean required, String type)
    {host.ste(cid,parent,key,label,hint,required,type);}
    private RelativeLayout createEditRow(LinearLayout parent, String key, String str, String hint, boolean required, String type, int icon)
    {return host.cte(parent,key,str,hint,required,type,icon);}
    private View findViewById(int id)
    {return host.gi(id);}
    private void hideKeyboard()
    {host.hideKeyboard();}
    private void setViewVisible(int id, boolean visible, View parent)
    {host.sv(id,visible,parent);}
    private boolean getValue(int id, boolean mandatory, boolean showError)
    {return host.getValue(id,mandatory,showError);}
    /**
     * Key-based overload: the row key is first turned into its view id through `host.idMap`, then
     * validated like the id overload.
     */
    private boolean getValue(String key, boolean mandatory, boolean showError)
    {return host.getValue(host.idMap.get(key),mandatory,showError);}
    private AppCompatActivity getActivity()
    {return (AppCompatActivity) host.getActivity();}
    private View getView()
    {return host.getView();}
    private void getGMDirections()
    {host.getGMDirections();}
    public void callNumber(String no)
    {host.callNumber(no);}
    private void addCallBtn(RelativeLayout row, String key)
    {host.addCallBtn(row,key);}
    public void sendSMS(String no, String msg)
    {host.sendSMS(no,msg);}
    public JSONObject checkCallLog(String no)
    {return host.checkCallLog(no);}
    public void showDatePicker()
    {host.showDatePicker();}
    public void showTimePicker()
    {host.showTimePicker();}
    public void initCameraCB()
    {host.initCameraCB(); }
    private boolean savePhotos()
    {
        return host.savePhotos();
    }
    private Resources getResources()
    {
        return host.getResources();
    }
    private void startActivity(Intent intent)
    {
        host.startActivity(intent);
    }
    /**
     * `posOpts`, `negOpts` and `holdOpts` hold the reason ids allowed for each AV status.
     * `avReasons` is the lookup table for those ids. `avr1Opts` is rebuilt whenever a status is
     * picked, and its order matches the visible reason list.
     */
    public JSONArray  posOpts, negOpts, holdOpts, avr1Opts, avReasons;
    MapboxMap map;

    private void init() {
        try {
            // The same id lists are used twice: to build the reason picker and to re-check the
            // status/reason pair on save.
            posOpts = new JSONArray("[11,14,15]");
            negOpts = new JSONArray("[2,3,4,5,6,7,8,9,10,16,17,18,19,20,21]");
            holdOpts = new JSONArray("[2,3,4,5,6,7,8,9,10,16,17,18,19,20,21]");
            // Each reason has a numeric `id`, a short `code` and a display name `n`. Only `id` is
            // compared by the rest of the code.
            avReasons = new JSONArray("[{\"id\":2,\"code\":\"OSA\",\"n\":\"Out Of Service Area\"},{\"id\":3,\"code\":\"CDA\",\"n\":\"Customer Denied Applying\"},{\"id\":4,\"code\":\"CSC\",\"n\":\"Customer Surrendered Connection\"},{\"id\":5,\"code\":\"CDF\",\"n\":\"Customer Different\"},{\"id\":6,\"code\":\"CDR\",\"n\":\"Customer Document Related Rejection\"},{\"id\":7,\"code\":\"HRAP\",\"n\":\"High Risk Area & Profile\"},{\"id\":8,\"code\":\"HRP\",\"n\":\"High Risk Profile\"},{\"id\":9,\"code\":\"HRA\",\"n\":\"High Risk Area\"},{\"id\":10,\"code\":\"SFT\",\"n\":\"Customer Shifted\"},{\"id\":11,\"code\":\"OK\",\"n\":\"Positive\"},{\"id\":14,\"code\":\"OKNA\",\"n\":\"Minor Modifications In Name & Billing Address\"},{\"id\":15,\"code\":\"OKNC\",\"n\":\"Neigbour Confirmation\"},{\"id\":16,\"code\":\"AUT\",\"n\":\"Address Untraceable\"},{\"id\":17,\"code\":\"CNF\",\"n\":\"Customer Not Found\"},{\"id\":18,\"code\":\"CNM\",\"n\":\"Customer Not Met Or Not Contactable\"},{\"id\":19,\"code\":\"IND\",\"n\":\"Information Denied\"},{\"id\":20,\"code\":\"SIM\",\"n\":\"Sim Not Received\"},{\"id\":21,\"code\":\"DNG\",\"n\":\"4G Device Or Demo Not Given\"}]");
            opts.put("bat", new JSONArray("[\"Home\",\"Office\",\"PG\",\"Guesthouse\",\"Others\"]"));
            opts.put("htype", new JSONArray("[\"Owned\",\"Rented\"]"));
            // A task whose `avl` log already has two or more entries is offered only Positive and
            // Negative. Other tasks also get Hold, in the middle position.
            opts.put("avs", data.has("avl") && data.getJSONArray("avl").length() >= 2 ? new JSONArray("[\"Positive\",\"Negative\"]") : new JSONArray("[\"Positive\",\"Hold\",\"Negative\"]"));
            LinearLayout con = (LinearLayout) findViewById(R.id.c1);
            createTextRow(con, "cn", "Name", "", false, null, null, R.drawable.dguser, 0);
            createTextRow(con, "fsn", "Parent/Spouse", "", false, null, null, R.drawable.dgusers, 0);
            // The applied number gets a call button only for the product types listed below. The
            // `pt` value is lower-cased before the comparison, so "MNP" and "mnp" both match. Note
            // that the button is registered with key `mob`, not `m`.
            RelativeLayout row2 = createTextRow(con, "m", "Applied No", "", false, null, null, R.drawable.dgphone, 0);
            if (data.has("pt")) {
                String t = data.getString("pt").toLowerCase();
                if (t.equals("pre to post") || t.equals("mnp") || t.equals("postpaid mnp") || t.equals("pretopost"))
                    addCallBtn(row2, "mob");
            }
            RelativeLayout row3 = createTextRow(con, "mob", "Contact No", "", false, null, null, R.drawable.dgphone, 0);
            addCallBtn(row3, "mob");
            RelativeLayout row4 = createTextRow(con, "mob2", "Alternate No", "", false, null, null, R.drawable.dgphone, 0);
            addCallBtn(row4, "mob2");
            createTextRow(con, "com", "Company", "", false, null, null, R.drawable.dgcom, 0);
            createTextRow(con, "rcdt", "Received on ", " - ", true, null, null, R.drawable.dbtime, 0);
            createTextRow(con, "adt", "Allocated on", " - ", false, null, null, R.drawable.dbtime, 0);
            createTextRow(con, "mct", "Connection type", "", false, null, null, R.drawable.dbtype, 0);
            createTextRow(con, "pt", "Product Type", " - ", true, null, null, R.drawable.dbtype, 0);
            createTextRow(con, "bp", "Bill Plan", " - ", true, null, null, R.drawable.dbbill, 0);
            con = (LinearLayout) findViewById(R.id.c2);
            // Appends the pin code to the address before the row is built, so the row and the map
            // opened from it both get the joined text. For example, `ad` "12 Park St" with `pc`
            // "560001" becomes "12 Park St - 560001".
            if (data.has("ad"))
                data.put("ad", data.getString("ad") + (data.has("pc") ? " - " + data.getString("pc") : ""));
            RelativeLayout addrRow = createTextRow(con, "ad", "Address", "No address available", true, null, null, R.drawable.locgreen, 0);
            // Tapping the address hides the keyboard and opens the full map with the task and the
            // host's route.
            addrRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).showMap(data, host.route);
                }
            });
            createTextRow(con, "ct", "City", "", false, null, null, R.drawable.locgreen, 0);
            createTextRow(con, "dst", "District", "", false, null, null, R.drawable.locgreen, 0);
            createTextRow(con, "st", "State", "", false, null, null, R.drawable.locgreen, 0);
            RelativeLayout distCon = createTextRow(con, "distance", "Estimating distance and time", " ", true, null, null, R.drawable.dblines, null);
            createTextRow(con, "lm", "Landmark", "", false, null, null, R.drawable.dglandmark, 0);
            createEditRow(con, "nlm", "New Landmark", "Tap to edit", true, "str5-200", R.drawable.dylandmark);
            createTextRow(con, "ad2", "Alternate Address", "", false, null, null, R.drawable.locgreen, 0);
            con = (LinearLayout) findViewById(R.id.c3);
            // The remarks section is shown only if at least one of the three remark keys exists;
            // otherwise the whole container is hidden.
            if (data.has("rv") || data.has("tc") || data.has("ra")) {
                createTextRow(con, "rv", "Reverification Remarks", " - ", false, null, null, R.drawable.dbremarks, 0);
                createTextRow(con, "tc", "Telecaller Remarks", " - ", false, null, null, R.drawable.dbremarks, 0);
                createTextRow(con, "ra", "Reallocation Remarks", " - ", false, null, null, R.drawable.dbremarks, 0);
            } else {
                con.setVisibility(View.GONE);
            }
            // The log list gets a fixed height of 100 dp per entry, converted to pixels. Three
            // entries, for example, give 300 dp. Any failure here leaves the list as it was.
            if (data.has("avl")) {
                try {
                    ListView avl = (ListView) findViewById(R.id.avl);
                    ViewGroup.LayoutParams params = avl.getLayoutParams();
                    int h = G.dpToPx(100, getActivity()) * data.getJSONArray("avl").length();
                    params.height = h;
                    avl.setLayoutParams(params);
                    avl.requestLayout();
                    avl.setAdapter(new LogAdapater(data.getJSONArray("avl")));
                } catch (Exception e) {
                }
            } else
                setViewVisible(R.id.avlcon, false, null);

            con = (LinearLayout) findViewById(R.id.c4);
            // On a status pick, the callback posts work that stores the chosen label and rebuilds
            // the reason choices for that status. It then shows the reason and remarks rows and
            // resets the reason to its unselected hint.
            RelativeLayout avsRow = createTextRow(con, "avs", "AV Status", "Tap to select", true, opts.get("avs"), new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // `host.cind` is the index of the tapped option within
                                // `opts.get("avs")`.
                                data.put("avs", opts.get("avs").getString(host.cind));

                                avr1Opts = new JSONArray();
                                // Index 0 takes the positive ids, index 1 the hold ids, and any
                                // other index the negative ids.
                                JSONArray r = host.cind == 0 ? posOpts : host.cind == 1 ? holdOpts : negOpts;
                                // Keeps the order of the id list and takes the first table entry
                                // with a matching id. For example, index 0 yields the entries for
                                // 11, 14 and 15, in that order.
                                for (int i = 0; i < r.length(); i++) {
                                    for (int j = 0; j < avReasons.length(); j++) {
                                        if (avReasons.getJSONObject(j).getInt("id") == r.getInt(i)) {
                                            avr1Opts.put(avReasons.getJSONObject(j));
                                            break;
                                        }
                                    }
                                }

                                // Display labels are "name (code)", such as "Positive (OK)".
                                // Because they are built in `avr1Opts` order, the index of a label
                                // is also the index of its reason object.
                                r = new JSONArray();
                                for (int i = 0; i < avr1Opts.length(); i++)
                                    r.put(avr1Opts.getJSONObject(i).getString("n") + " (" + avr1Opts.getJSONObject(i).getString("code") + ")");
                                opts.put("avr", r);

                                ((RelativeLayout) findViewById(host.idMap.get("avr")).getParent()).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(host.idMap.get("avrm")).getParent()).setVisibility(View.VISIBLE);

                                // Clears any reason chosen under the previous status, so a reason
                                // that belongs to another status cannot stay selected.
                                data.put("avr", null);
                                ((TextView) findViewById(host.idMap.get("avr"))).setText(Html.fromHtml("<b>Reason: </b>Tap to select"));
                                RelativeLayout con = (RelativeLayout) findViewById(host.idMap.get("avr")).getParent();
                                con.getChildAt(con.getChildCount() - 1).setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    });
                    return null;
                }
            }, R.drawable.dyquestion, 1);
            // Runs without the handler and picks the reason object at the tapped index of
            // `avr1Opts`. That index lines up with the labels built in the status callback.
            RelativeLayout avrRow = createTextRow(con, "avr", "Reason", "Tap to select", true, new JSONArray(), new Callable() {
                @Override
                public Object call() throws Exception {

                    JSONObject reason = avr1Opts.getJSONObject(host.cind);
                    data.put("avr", reason);

                    // Reasons 2, 16, 17 and 18 hide the meeting and e-bill sections. Only 2 and 16
                    // hide the building section, and only 2 hides photos. The save checks follow
                    // these same id groups.
                    int id = reason.getInt("id");
                    setViewVisible(R.id.meetcon, !(id == 2 || id == 16 || id == 17 || id == 18), null);
                    setViewVisible(R.id.ebcon, !(id == 2 || id == 16 || id == 17 || id == 18), null);
                    setViewVisible(R.id.c5, !(id == 2 || id == 16), null);
                    setViewVisible(R.id.photocon, !(reason.getInt("id") == 2), null);
                    return null;
                }
            }, R.drawable.dyquestion, 1);
            // The reason and remarks rows stay hidden until a status is chosen, because the reason
            // list is empty until then.
            avrRow.setVisibility(View.GONE);
            RelativeLayout avrmRow = createEditRow(con, "avrm", "AV Remarks", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
            avrmRow.setVisibility(View.GONE);
            con = (LinearLayout) findViewById(R.id.meetcon);
            // Index 1 of `bat` is "Office" and switches the relation list to workplace roles;
            // every other type gets the family/household list. The follow-up rows are then shown
            // per type: home type for index 0, landlord only for a Home that is already marked
            // Rented, and employee ID and department for Office.
            RelativeLayout batRow = createTextRow(con, "bat", "Address Type", "Tap to select", true, opts.get("bat"), new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                data.put("bat", opts.get("bat").getString(host.cind));
                                if (host.cind != 1)
                                    opts.put("rc", new JSONArray("[\"Self\",\"Mother\",\"Father\",\"Sister\",\"Brother\",\"Spouse\",\"Other family member\",\"Flatmate\",\"Domestic help\",\"Neighbour\",\"Others\"]"));
                                else {
                                    if (host.cind == 1)
                                        opts.put("rc", new JSONArray("[\"Self\",\"Colleague\",\"Staff\",\"Admin/HR\",\"Security Guard\",\"Others\"]"));
                                }

                                ((RelativeLayout) findViewById(host.idMap.get("rc")).getParent()).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(host.idMap.get("htype")).getParent()).setVisibility(host.cind == 0 ? View.VISIBLE : View.GONE);
                                ((RelativeLayout) findViewById(host.idMap.get("landlord")).getParent()).setVisibility(host.cind == 0 && data.has("htype") && data.getString("htype").equals("Rented") ? View.VISIBLE : View.GONE);
                                ((RelativeLayout) findViewById(host.idMap.get("emid")).getParent()).setVisibility(host.cind == 1 ? View.VISIBLE : View.GONE);
                                ((RelativeLayout) findViewById(host.idMap.get("dept")).getParent()).setVisibility(host.cind == 1 ? View.VISIBLE : View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    });
                    return null;
                }
            }, R.drawable.dyquestion, 1);
            createEditRow(con, "pm", "Person Met", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
            // Starts with no options; its list is supplied under `rc` once an address type is
            // picked.
            RelativeLayout rcRow = createTextRow(con, "rc", "Relation to customer", "Tap to select", true, new JSONArray(), null, R.drawable.dyquestion, 1);
            rcRow.setVisibility(View.GONE);
            // Index 1 of `htype` is "Rented", and choosing it reveals the landlord row.
            RelativeLayout htypeRow = createTextRow(con, "htype", "Type of home", "Tap to select", true, opts.get("htype"), new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                data.put("htype", opts.get("htype").getString(host.cind));
                                ((RelativeLayout) findViewById(host.idMap.get("landlord")).getParent()).setVisibility(host.cind == 1 ? View.VISIBLE : View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    });
                    return null;
                }
            }, R.drawable.dyquestion, 1);
            htypeRow.setVisibility(View.GONE);
            RelativeLayout llRow = createEditRow(con, "landlord", "Landlord", "Tap to edit", true, "str5-200", R.drawable.dyquestion);
            llRow.setVisibility(View.GONE);
            RelativeLayout idRow = createEditRow(con, "emid", "Employee ID", "Tap to edit", true, "str2-100", R.drawable.dyquestion);
            idRow.setVisibility(View.GONE);
            RelativeLayout deptRow = createEditRow(con, "dept", "Department", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
            deptRow.setVisibility(View.GONE);

            con = (LinearLayout) findViewById(R.id.ebcon);
            // The e-bill answer decides on save whether a new e-mail is mandatory.
            RelativeLayout ebRow = createTextRow(con, "eb", "E-bill", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybill, 1);
            RelativeLayout emRow = createTextRow(con, "em", "Current Email", " - ", false, null, null, R.drawable.dgemail, 0);
            RelativeLayout nemRow = createEditRow(con, "nem", "New Email", "Mandatory for ebill", true, "email", R.drawable.dyemail);
            RelativeLayout altRow = createEditRow(con, "alt", "Alternate No", "Tap to edit", true, "phone", R.drawable.dyphone);

            con = (LinearLayout) findViewById(R.id.c5);
            // Building details live in section `c5`, which the reason callback hides for reasons 2
            // and 16.
            RelativeLayout nfRow = createEditRow(con, "nf", "Total floors in building", "Tap to edit", true, "numo-0-100", R.drawable.dyboxes);
            RelativeLayout cfRow = createEditRow(con, "cf", "AV done on which floor", "Tap to edit", true, "numo-5-100", R.drawable.dyboxes);
            RelativeLayout efRow = createTextRow(con, "ef", "Ease of finding address", "Tap to select", true, new JSONArray("[\"Easy\",\"Difficult\"]"), null, R.drawable.dyboxes, 1);
            RelativeLayout alRow = createTextRow(con, "al", "Address Location", "Tap to select", true, new JSONArray("[\"Interior\",\"Main Road\"]"), null, R.drawable.dyboxes, 1);
            RelativeLayout bcRow = createTextRow(con, "bc", "Building colour", "Tap to select", true, new JSONArray("[\"Red\",\"Green\",\"Blue\",\"Orange\",\"Yellow\",\"White\",\"Black\",\"Pink\",\"Grey\",\"Brown\"]"), null, R.drawable.dyboxes, 1);

            // The OTP entry belongs to the `otpcon` container, which the save handler reveals when
            // a changed e-mail still needs confirming.
            addEditTextRow(R.id.otp, null, "otp", "Email OTP", "Tap to enter", true, "str4-4");
            findViewById(R.id.otpbtn).setOnClickListener(onOTPListener);

            // Back hides the keyboard and returns the pager to its start.
            findViewById(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });

            findViewById(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).showCam();
                }
            });

            findViewById(R.id.rcon1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });

            // Save runs nested checks and returns at the first failing field. Only when every
            // check passes does it start a location request whose callback finishes the save.
            findViewById(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    try {
                        // Keys missing from `idMap` are skipped. Status and reason must be filled,
                        // while remarks and the new landmark are validated only if present.
                        String keys[] = {"avs", "avr", "avrm", "nlm"};
                        boolean mandatory[] = {true, true, false, false};
                        for (int i = 0; i < keys.length; i++) {
                            if (host.idMap.containsKey(keys[i]) && !getValue(host.idMap.get(keys[i]), mandatory[i], true))
                                return;
                        }

                        // Re-checks that the saved reason is allowed for the saved status. For
                        // example, a Positive status allows only 11, 14 or 15, so reason 16 would
                        // show the invalid-selection dialog.
                        int id = payload.getJSONObject("avr").getInt("id");
                        JSONArray r = payload.getString("avs").equals("Positive") ? posOpts : payload.getString("avs").equals("Hold") ? holdOpts : negOpts;
                        boolean match = false;
                        for (int i = 0; i < r.length(); i++) {
                            if (r.getInt(i) == id) {
                                match = true;
                                break;
                            }
                        }

                        if (!match) {
                            ((Main) getActivity()).showDialog(R.string.invalidselection, R.string.invalidavr, R.string.ok, null);
                        } else {
                            // For reasons 2, 16, 17 and 18 the meeting and e-bill fields are still
                            // checked, but they are not mandatory.
                            boolean validateAll = !(id == 2 || id == 16 || id == 17 || id == 18);
                            // Home type is mandatory only when the address type is "Home".
                            if (getValue("bat", validateAll, true) && getValue("pm", validateAll, true) && getValue("rc", validateAll, true) && getValue("htype", payload.has("bat") && payload.getString("bat").equals("Home"), true)) {

                                if (payload.has("bat") && payload.getString("bat").equals("Home")) {
                                    if (!(getValue("htype", validateAll, true) && (!payload.getString("htype").equals("Rented") || getValue("landlord", validateAll, true))))
                                        return;
                                } else if (payload.has("bat") && payload.getString("bat").equals("Office")) {
                                    if (!(getValue("emid", validateAll, true) && getValue("dept", validateAll, true)))
                                        return;
                                }

                                if (getValue("eb", validateAll, true)) {
                                    // A new e-mail is required only when fields are mandatory,
                                    // e-bill is "Yes" and the task has no current e-mail. The
                                    // alternate number is never mandatory.
                                    if (getValue("nem", validateAll && payload.has("eb") && !data.has("em") && payload.getString("eb").equals("Yes"), true)) {
                                        if (getValue("alt", false, true)) {

                                            // Reasons 17 and 18 still require the building
                                            // details, because that section stays visible for
                                            // them.
                                            if (id == 17 || id == 18)
                                                validateAll = true;
                                            String keys1[] = {"nf", "cf", "ef", "al", "bc"};
                                            for (int i = 0; i < keys1.length; i++) {
                                                if (validateAll && !getValue(keys1[i], true, true))
                                                    return;
                                            }

                                            // Uses the absolute floor, so with 4 total floors a
                                            // floor of -2 passes and a floor of 6 is rejected.
                                            if (payload.has("nf") && payload.has("cf") && Math.abs(Integer.parseInt(payload.getString("cf"))) > Integer.parseInt(payload.getString("nf"))) {
                                                ((Main) getActivity()).showDialog(R.string.invalidselection, "Actual floor lies outside the total number of floors", R.string.ok, null);
                                            } else {
                                                // a changed e-mail has to be confirmed with the OTP sent for it first
                                                if (payload.has("nem") && (!data.has("em") || !data.getString("em").equals(payload.getString("nem")))) {
                                                    // A missing code means no OTP has been sent yet. A
                                                    // different `otpEmail` means the code was sent for
                                                    // an earlier address, so the OTP row is revealed and
                                                    // the save stops.
                                                    if (otp == null || !otpEmail.equals(payload.getString("nem"))) {
                                                        setViewVisible(R.id.otpcon, true, null);
                                                        ((Main) getActivity()).showDialog(R.string.otprequired, R.string.app1otp, R.string.ok, null);
                                                        return;
                                                    }
                                                    // The typed OTP is first validated as a field, then
                                                    // compared with the code from the send reply.
                                                    if (!getValue(R.id.otp, true, true))
                                                        return;
                                                    if (!otp.equals(payload.getString("otp"))) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app1otpmiss, R.string.close, null);
                                                        return;
                                                    }
                                                }
                                                // At least one photo is required unless the reason
                                                // is 2, which matches the photo section hidden for
                                                // that reason.
                                                if (host.photos.size() < 1 && payload.getJSONObject("avr").getInt("id") != 2) {
                                                    ((Main) getActivity()).showDialog(R.string.photostit, R.string.photosmsg, R.string.close, null);
                                                } else {
                                                    // Both outcome callbacks are set before the location
                                                    // is requested. On success they copy latitude,
                                                    // longitude and accuracy into the payload, then
                                                    // continue with the distance check.
                                                    G.onLocationFound = new Callable() {
                                                        @Override
                                                        public Object call() throws Exception {
                                                            payload.put("lat", G.currentLocation.getLatitude());
                                                            payload.put("lng", G.currentLocation.getLongitude());
                                                            payload.put("acc", G.currentLocation.getAccuracy());
                                                            onLocationFound();
                                                            return null;
                                                        }
                                                    };
                                                    // A failure whose reason is "GPS" opens the GPS
                                                    // settings and leaves the wait flag set. Any other
                                                    // failure proceeds with the last known location if
                                                    // there is one, or with none at all.
                                                    G.onNoLocationFound = new Callable() {
                                                        @Override
                                                        public Object call() throws Exception {
                                                            if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                                ((Main) getActivity()).showGPSSettings(true);
                                                            } else {
                                                                if (G.currentLocation != null) {
                                                                    payload.put("lat", G.currentLocation.getLatitude());
                                                                    payload.put("lng", G.currentLocation.getLongitude());
                                                                    payload.put("acc", G.currentLocation.getAccuracy());
                                                                }
                                                                onLocationFound();
                                                            }
                                                            return null;
                                                        }
                                                    };
                                                    // The flag is raised before requesting the location,
                                                    // so that `onLocationFound` accepts the first result
                                                    // and ignores any later one.
                                                    isWaitingLocation = true;
                                                    ((Main) getActivity()).getLocation();
                                                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });


            // Revert acts only after the confirmation dialog's positive button. It queues a
            // `revertAVTask` record with the task id and app, disables the task locally and resets
            // the pager.
            findViewById(R.id.btnrevert1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {
                                JSONObject revertData = new JSONObject();
                                revertData.put("taskId", data.getString("id"));
                                revertData.put("app", G.app);
                                G.saveSyncData("revertAVTask", revertData);
                                G.dbh.disableTask(data.getLong("id"));
                                ((Main) getActivity()).resetPager();
                            } catch (Exception e) {
                            }
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, R.string.confirmrevertmsg, R.string.revert, R.string.cancel);
                }
            });

            // After confirmation this reports that the address could not be found. The report is
            // stamped with the current time and the location, if available, then passed to
            // `onApp1WrongAddress`.
            findViewById(R.id.btnwrongaddress1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {
                                JSONObject addressData = new JSONObject();
                                addressData.put("taskId", data.getString("id"));
                                addressData.put("dt", df.format(new Date()));
                                G.onLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        payload.put("lat", G.currentLocation.getLatitude());
                                        payload.put("lng", G.currentLocation.getLongitude());
                                        payload.put("acc", G.currentLocation.getAccuracy());
                                        onApp1WrongAddress();
                                        return null;
                                    }
                                };
                                G.onNoLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                            ((Main) getActivity()).showGPSSettings(true);
                                        } else {
                                            Location l = G.currentLocation;
                                            onApp1WrongAddress();
                                        }
                                        return null;
                                    }
                                };
                                // Replacing `payload` before the location request means the
                                // callbacks add coordinates to this address report, not to the
                                // form values.
                                payload = addressData;
                                isWaitingLocation = true;
                                ((Main) getActivity()).getLocation();
                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                            } catch (Exception e) {
                            }

                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, R.string.cantfindaddressmsg, R.string.yes, R.string.cancel);
                }
            });

            // When the map is ready, it is shared with the host and set up further only if
            // fine-location permission is granted.
            host.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    host.map = mapboxMap;
                    map = mapboxMap;

                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationComponentOptions customOptions = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();
                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), customOptions);
                        locationComponent.setLocationComponentEnabled(true);
                        // A task with coordinates gets a marker titled with the customer name, and
                        // the camera moves to it at zoom 15.
                        if (data.has("lat")) {
                            try {
                                LatLng place = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions options = new MarkerOptions().position(place).title(data.getString("cn"));
                                map.addMarker(options);
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place, 15);
                                map.animateCamera(cameraUpdate);
                                host.mapView.onResume();
                            } catch (Exception e) {
                            }
                        }

                        // A long press on the small map opens the full map, like tapping the
                        // address row.
                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(LatLng point) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, host.route);
                            }
                        });

                        // Directions are requested at once if a location is already known. The
                        // callback set below requests them again, on the handler, for later
                        // location results.
                        if (G.currentLocation != null)
                            getGMDirections();

                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            getGMDirections();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        };

                        ((Main) getActivity()).getLocation();
                    }
                }

                @Override
                public void onMapError(int i, String s) {
                }
            });

            // Runs last in `init`, after every row and listener exists.
            initCameraCB();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code taken from the OTP send reply, still null until a send succeeds.
     */
    String otp;
    // the e-mail that the OTP was sent for
    String otpEmail;

    /**
     * Set just before each location request and cleared by the first handler that runs, so a
     * second location callback cannot save twice.
     */
    boolean isWaitingLocation = false;

    /**
     * Decides whether a result can be saved, based on the distance between the current fix and the
     * task's coordinates.
     */
    private void onLocationFound() {
        try {
            if (!isWaitingLocation)
                return;
            ((Main) getActivity()).dismissDialog();
            isWaitingLocation = false;
            // Without a current fix or task coordinates, the task is saved with no distance check.
            if (G.currentLocation != null && data.has("lat")) {
                Location l = new Location("t");
                l.setLatitude(data.getDouble("lat"));
                l.setLongitude(data.getDouble("lng"));
                // `distanceTo` gives meters, and that value is also sent as `saveDist`.
                double d = G.currentLocation.distanceTo(l);
                payload.put("saveDist", d);
                int id = payload.getJSONObject("avr").getInt("id");
                // Reason 15 is refused when the task carries `hrp` or `hrs`, whatever the
                // distance.
                if (id == 15 && (data.has("hrp") || data.has("hrs"))) {
                    ((Main) getActivity()).showDialog(R.string.notallowed, "Neighbour confirmation not allowed for high risk pincodes/sales channels.", null, R.string.ok);
                } else {
                    // Under 500 m, or for reasons 2 and 16, the save happens at once. For example,
                    // 1200 m with reason 11 asks for confirmation first, and the save happens only
                    // on the positive button.
                    if (d < 500 || id == 2 || id == 16) {
                        saveApp1();
                    } else {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                saveApp1();
                                return null;
                            }
                        };
                        ((Main) getActivity()).showDialog(R.string.confirm, "You are saving the task at a distance of more than 500 meters from customer’s location. Are you sure you want to continue? This will be reported to your supervisor for audit purpose.", R.string.yes, R.string.no);
                    }
                }
            } else
                saveApp1();
        } catch (Exception e) {
        }
    }

    /**
     * Time stamp for saved records: day, English month abbreviation and year, then a 12-hour time
     * with an AM/PM marker. The English locale is fixed, so month names don't follow the device
     * language.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    /**
     * Finishes a save: photos are saved first, and only if that succeeds is the payload stamped
     * with time and user id, queued as `saveAppTask`, and the task disabled. Any exception shows
     * the same error dialog as a photo failure.
     */
    private void saveApp1() {
        try {
            payload.put("app", G.app);
            payload.put("taskId", data.getString("id"));
            if (!savePhotos())
                ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
            else {
                payload.put("dt", df.format(new Date()));
                payload.put("id", G.user.id);
                G.saveSyncData("saveAppTask", payload);
                G.dbh.disableTask(data.getLong("id"));
                ((Main) getActivity()).resetPager();
                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
            }
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Same wait-flag guard as `onLocationFound`. It adds app and task id to the address report,
     * queues it as `cantFindAVAddress`, disables the task and resets the pager.
     */
    private void onApp1WrongAddress() {
        try {
            if (!isWaitingLocation)
                return;
            isWaitingLocation = false;
            ((Main)getActivity()).dismissDialog();
            payload.put("app", G.app);
            payload.put("taskId", data.getString("id"));
            G.saveSyncData("cantFindAVAddress", payload);
            G.dbh.disableTask(data.getLong("id"));
            ((Main) getActivity()).resetPager();
        }catch (Exception e){
        }
    }

    /**
     * Sends an OTP for the new e-mail. The mobile number used is `mob`, then `alt`, then `m`,
     * whichever the task has first.
     */
    private View.OnClickListener onOTPListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!getValue("nem", true, true))
                    return;

                // This local request object shadows the `payload` field, which is why the e-mail
                // is read through `Details1.this.payload`.
                JSONObject payload = new JSONObject();
                payload.put("fun", "app1SendOTP");
                payload.put("mobile", data.has("mob") ? data.getString("mob") : data.has("alt") ? data.getString("alt") : data.getString("m"));
                payload.put("email", Details1.this.payload.getString("nem"));
                new NetworkHandler().execute(payload, new NetworkCallback() {
                    @Override
                    public void onComplete(String rep) {
                        try {
                            ((Main) getActivity()).dismissDialog();
                            if (rep == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            } else if (rep.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                            } else {
                                // A reply other than null or "fail" is split on "_", and the
                                // second part is kept as the code. For example, "ok_1234" gives
                                // "1234". The address it was sent for is remembered so the save
                                // can tell whether the e-mail has changed since.
                                otp = rep.split("_")[1];
                                otpEmail = payload.getString("email");
                                ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer on " + (data.has("mob") ? data.getString("mob") : data.has("alt") ? data.getString("alt") : data.getString("m")), R.string.close, null);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer (" + payload.getString("mobile") + ")", null, null);
            } catch (Exception e) {
                // Failures while building or sending the request are only printed; no dialog is
                // shown.
                e.printStackTrace();
            }
        }
    };
}
