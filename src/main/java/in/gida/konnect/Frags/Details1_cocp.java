/*
 * Runs the AV task form inside a Details screen. init fills the rows through parentDetails, wires
 * every button and sets up the map. Task numbers live in numPickerArr, each tagged with a blockid:
 * -1 while unassigned, 0 for the remaining-numbers block, or the random id of a block made by
 * addAvBlock. blocks, blockJsons and the status and summary tiles are kept in step with that array
 * by updateAvBlockStatus, updateSummary and chNumsText. Saving validates the fields, an optional
 * OTP and block completeness, and builds taskJson's "avd" list. It then waits for a location
 * through the G.onLocationFound and G.onNoLocationFound slots, where onLocationFound applies the
 * distance and neighbour checks before saveApp1Cocp.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field is shared by the anonymous listeners created in init and addAvBlock, so all reads
 * and writes happen from view callbacks and handler posts rather than in one linear flow.
 */
public class Details1_cocp {
    /**
     * Last OTP returned by the server for otpEmail; it stays null until onOTPListener gets a reply
     * other than "fail", and the save step asks for an OTP whenever it is null.
     */
    String otp;
    // the e-mail that the OTP was sent for
    String otpEmail;
    /**
     * Result object that the save, wrong-address and OTP paths fill and read; the wrong-address
     * path replaces it with its own object before requesting a location.
     */
    JSONObject taskJson;
    /**
     * Task record driving the form; init also writes derived keys into it, such as "cnos", the
     * chosen "comt" and cleared reason selections.
     */
    public JSONObject data;
    Details parentDetails;
    /**
     * Selections for the remaining-numbers block (numbers with blockid 0): "avs" holds the status
     * string and "avr" the whole reason object.
     */
    JSONObject remNumBlockJson = new JSONObject();
    /**
     * Reason objects in the same order as the "avr00" labels, so the picked index selects the
     * matching object.
     */
    JSONArray remAvrOpts;
    /**
     * numPickerArr entries have the form {num, name, blockid}; the other arrays are filled in
     * init.
     */
    public JSONArray posOpts, negOpts, holdOpts, avReasons, avr1Opts, numPickerArr = new JSONArray();
    /**
     * Lets the location callbacks through only while a save or wrong-address submit is waiting, so
     * each wait submits at most once.
     */
    boolean isWaitingLocation = false;
    /**
     * Locale.ENGLISH keeps month names and the AM/PM marker independent of the device language.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Option lists shared with parentDetails and looked up by the key passed to setTileText, e.g.
     * "avs00" or "avr" plus a block id.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Tile callbacks post their view work through this handler instead of touching views directly.
     */
    Handler handler;
    /**
     * blockInd counts editable blocks and is also the child index for the next insert; avlBlockInd
     * numbers read-only verified blocks and keeps counting across displayAvlCocp calls.
     */
    int blockInd = 0, avlBlockInd = 0;
    /**
     * cocn entries, used by getNameFromNumber to turn a number into its "un" name.
     */
    JSONArray cocnArr = new JSONArray();
    /**
     * blocks and blockJsons describe the same editable block at the same index; both are appended
     * and removed together so the save code can index one by the other.
     */
    ArrayList<View> blocks = new ArrayList<>();
    ArrayList<JSONObject> blockJsons = new ArrayList<>();
    ArrayList<EditText> blockAvrms = new ArrayList<>();
    /**
     * Set when the map is ready; the same instance is also given to parentDetails.map.
     */
    MapboxMap map;

    /**
     * init runs at once, so parentDetails must already have its views, idMap and mapView in place
     * for the lookups.
     */
    public Details1_cocp(Details parentDetails, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject taskJson) {
        this.parentDetails = parentDetails;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.taskJson = taskJson;
        init();


    }


    /**
     * Forwards to parentDetails.ctt with every argument unchanged; init passes 0, 1 or null as
     * cocp.
     */
    private RelativeLayout createTextRow(ViewGroup layout, String key, String title, String value, boolean editable, JSONArray optArr, Callable cb, int iconId, Integer cocp) {

        return parentDetails.ctt(layout, key, title, value, editable, optArr, cb, iconId, cocp);
    }

    /**
     * These thin wrappers forward to parentDetails so the form code below can call them as if it
     * lived in the screen itself.
     */
    private void setTileText(int layoutId, View layout, String key, String title, String value, boolean editable, String options, Callable cb) {

        parentDetails.stt(layoutId, layout, key, title, value, editable, options, cb);
    }

    private void setEditableField(int layoutId, View layout, String key, String title, String hintText, boolean editable, String editType) {

        parentDetails.ste(layoutId, layout, key, title, hintText, editable, editType);
    }

    private RelativeLayout createEditRow(LinearLayout layout, String key, String title, String hintText, boolean editable, String editType, int icon) {

        return parentDetails.cte(layout, key, title, hintText, editable, editType, icon);
    }

    private View getViewById(int id) {

        return parentDetails.gi(id);
    }

    private void hideKeyboard() {

        parentDetails.hideKeyboard();
    }

    private void setSectionVisible(int layoutId, boolean visible, View layout) {

        parentDetails.sv(layoutId, visible, layout);
    }

    private boolean getValue(int id, boolean check, boolean perform) {

        return parentDetails.getValue(id, check, perform);
    }

    /**
     * Resolves a field key to its view id through parentDetails.idMap before delegating; check and
     * perform are passed through as given.
     */
    private boolean getValue(String key, boolean check, boolean perform) {

        return parentDetails.getValue(parentDetails.idMap.get(key), check, perform);
    }

    /**
     * The cast assumes the hosting activity is an AppCompatActivity; callers cast it further to
     * Main.
     */
    private AppCompatActivity getActivity() {

        return (AppCompatActivity) parentDetails.getActivity();
    }

    private View getView() {

        return parentDetails.getView();
    }


    private void getGMDirections() {
        parentDetails.getGMDirections();
    }

    public void callNumber(String number) {
        parentDetails.callNumber(number);
    }

    private void addCallBtn(RelativeLayout row, String no) {
        parentDetails.addCallBtn(row, no);
    }

    public void sendSMS(String number, String body) {
        parentDetails.sendSMS(number, body);
    }

    public JSONObject checkCallLog(String no) {
        return parentDetails.checkCallLog(no);
    }

    public void showDatePicker() {
        parentDetails.showDatePicker();
    }

    public void showTimePicker() {
        parentDetails.showTimePicker();
    }

    public void initCameraCB() {
        parentDetails.initCameraCB();
    }

    private boolean savePhotos() {
        return parentDetails.savePhotos();
    }

    private Resources getResources() {
        return parentDetails.getResources();
    }

    private void startActivity(Intent i) {
        parentDetails.startActivity(i);
    }

    /**
     * Runs the whole setup in one try block, so an exception at any step silently skips every row,
     * listener and map setup after it.
     */
    private void init() {
        try {
            // Ids point into avReasons: posOpts selects the positive reasons, while negOpts and
            // holdOpts hold the same ids, so Hold and Negative blocks offer identical reason
            // lists.
            posOpts = new JSONArray("[11,14,15]");
            negOpts = new JSONArray("[2,3,4,5,6,7,8,9,10,16,17,18,19,20,21]");
            holdOpts = new JSONArray("[2,3,4,5,6,7,8,9,10,16,17,18,19,20,21]");
            avReasons = new JSONArray("[{\"id\":2,\"code\":\"OSA\",\"n\":\"Out Of Service Area\"},{\"id\":3,\"code\":\"CDA\",\"n\":\"Customer Denied Applying\"},{\"id\":4,\"code\":\"CSC\",\"n\":\"Customer Surrendered Connection\"},{\"id\":5,\"code\":\"CDF\",\"n\":\"Customer Different\"},{\"id\":6,\"code\":\"CDR\",\"n\":\"Customer Document Related Rejection\"},{\"id\":7,\"code\":\"HRAP\",\"n\":\"High Risk Area & Profile\"},{\"id\":8,\"code\":\"HRP\",\"n\":\"High Risk Profile\"},{\"id\":9,\"code\":\"HRA\",\"n\":\"High Risk Area\"},{\"id\":10,\"code\":\"SFT\",\"n\":\"Customer Shifted\"},{\"id\":11,\"code\":\"OK\",\"n\":\"Positive\"},{\"id\":14,\"code\":\"OKNA\",\"n\":\"Minor Modifications In Name & Billing Address\"},{\"id\":15,\"code\":\"OKNC\",\"n\":\"Neigbour Confirmation\"},{\"id\":16,\"code\":\"AUT\",\"n\":\"Address Untraceable\"},{\"id\":17,\"code\":\"CNF\",\"n\":\"Customer Not Found\"},{\"id\":18,\"code\":\"CNM\",\"n\":\"Customer Not Met Or Not Contactable\"},{\"id\":19,\"code\":\"IND\",\"n\":\"Information Denied\"},{\"id\":20,\"code\":\"SIM\",\"n\":\"Sim Not Received\"},{\"id\":21,\"code\":\"DNG\",\"n\":\"4G Device Or Demo Not Given\"}]");
            // Two or more earlier rounds in "avl" drop Hold from the status list: an avl of length
            // 2 gives [Positive, Negative], while length 1 or no avl gives all three.
            opts.put("avs", data.has("avl") && data.getJSONArray("avl").length() >= 2 ? new JSONArray("[\"Positive\",\"Negative\"]") : new JSONArray("[\"Positive\",\"Hold\",\"Negative\"]"));
            opts.put("comt", new JSONArray("[\"MNC\",\"Pvt. Ltd\",\"Limited\",\"Govt.\",\"PSU/Public ltd.\",\"IT/Software\",\"BPO\",\"Ecommerce\",\"Retail/Departmental Stores\",\"Medial/Permaceticals\",\"Hospitality/Service\",\"Professional firms\",\"Others\"]"));
            if (data.has("cocn")) {
                cocnArr = data.getJSONArray("cocn");
            }
            // With earlier rounds, only numbers marked for re-verification are offered: items of
            // the last avl entry's "avd" with aav "true" list numbers in "bm", and each one
            // matching a cocn "mno" becomes an unassigned picker entry.
            if (data.has("avl")) {
                try {
                    JSONArray avd = data.getJSONArray("avl").getJSONObject(data.getJSONArray("avl").length() - 1).getJSONArray("avd");
                    //first loop for finding all the aav:true
                    for (int i = 0; i < avd.length(); i++) {
                        if (avd.getJSONObject(i).has("aav") && avd.getJSONObject(i).getString("aav").equals("true")) {
                            JSONArray bm = avd.getJSONObject(i).getJSONArray("bm");
                            //second loop for pushing the new bm array in the array
                            for (int k = 0; k < bm.length(); k++) {
                                // "cocn" is read again on each pass; if it is absent this throws
                                // and the empty catch keeps whatever entries were already added.
                                for (int l = 0; l < data.getJSONArray("cocn").length(); l++) {
                                    JSONObject cocnObj = data.getJSONArray("cocn").getJSONObject(l);
                                    if (bm.getString(k).equals(cocnObj.getString("mno"))) {
                                        // A blockid of -1 marks the number as not yet assigned to
                                        // any block.
                                        numPickerArr.put(new JSONObject().put("num", cocnObj.get("mno")).put("name", cocnObj.get("un")).put("blockid", -1L));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // On a first round, every cocn number starts unassigned.
                try{
                    if (data.has("cocn")) {
                        for (int i = 0; i < data.getJSONArray("cocn").length(); i++) {
                            JSONObject cocnObj = data.getJSONArray("cocn").getJSONObject(i);
                            numPickerArr.put(new JSONObject().put("num", cocnObj.get("mno")).put("name", cocnObj.get("un")).put("blockid", -1L));
                        }
                    }
                }catch (Exception e){
                }
            }



            LinearLayout c1 = (LinearLayout) getViewById(R.id.c1);
            createTextRow(c1, "com", "Company Name", "", false, null, null, R.drawable.dgusers, 0);
            createTextRow(c1, "conm", "Coordinator Name", "", false, null, null, R.drawable.dguser, 0);
              // "cnos" is derived from the length of cocn, so the Applied Numbers row shows a
              // count, e.g. 4 entries shows 4.
              if(data.has("cocn")) {
                  data.put("cnos", data.getJSONArray("cocn").length());
              }
            createTextRow(c1, "cnos", "Applied Numbers", "", false, null, null, R.drawable.dgphone, 0);
            RelativeLayout mobEd = createTextRow(c1, "mob", "Contact No", "", false, null, null, R.drawable.dgphone, 0);
            // The call button is keyed by the field name, here "mob", and is attached to the row
            // just created.
            addCallBtn(mobEd, "mob");
            RelativeLayout altEd = createTextRow(c1, "alt", "Alternate No", "", false, null, null, R.drawable.dgphone, 0);
            addCallBtn(altEd, "alt");
            createTextRow(c1, "em", "E-mail", "", false, null, null, R.drawable.dgemail, 0);
            createTextRow(c1, "rcdt", "Received on ", " - ", true, null, null, R.drawable.dbtime, 0);
            createTextRow(c1, "adt", "Allocated on", " - ", false, null, null, R.drawable.dbtime, 0);
            createTextRow(c1, "mct", "Connection type", "", false, null, null, R.drawable.dbtype, 0);
            LinearLayout c2 = (LinearLayout) getViewById(R.id.c2);
            RelativeLayout ad = createTextRow(c2, "ad", "Address", "No address available", true, null, null, R.drawable.locgreen, 0);
            RelativeLayout ct = createTextRow(c2, "ct", "City", "", false, null, null, R.drawable.locgreen, 0);
            RelativeLayout district = createTextRow(c2, "dst", "District", "", false, null, null, R.drawable.locgreen, 0);
            RelativeLayout state = createTextRow(c2, "st", "State", "", false, null, null, R.drawable.locgreen, 0);
            RelativeLayout distance = createTextRow(c2, "distance", "Estimating distance and time", " ", true, null, null, R.drawable.dblines, null);
            createEditRow(c2, "lm", "Landmark", "Tap to edit", true, "str5-200", R.drawable.dylandmark);

            LinearLayout c3 = (LinearLayout) getViewById(R.id.c3);
            // parentDetails.cind is the picked index into the comt list; the pick is stored in
            // data and choosing "Others" shows the row holding the tocOthers field.
            createTextRow(c3, "comt", "Type of company", "Tap to select", true, opts.get("comt"), new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                data.put("comt", opts.get("comt").getString(parentDetails.cind));
                                // The field's parent is toggled rather than the field itself, so
                                // the whole row hides and shows with it.
                                View parent = (View) getViewById(parentDetails.idMap.get("tocOthers")).getParent();
                                parent.setVisibility(opts.get("comt").getString(parentDetails.cind).equals("Others") ? View.VISIBLE : View.GONE);
                            } catch (Exception e2) {
                            }
                        }
                    });
                    return null;
                }
            }, R.drawable.dyquestion, 1);
            // Hidden until "Others" is picked as the company type.
            View tocOthers = createEditRow(c3, "tocOthers", "Details", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
            tocOthers.setVisibility(View.GONE);
            // Each add button makes a block of one type (0 Positive, 2 Negative, 1 Hold); blockInd
            // is bumped first because addAvBlock uses it as both the label and the insert index.
            getViewById(R.id.addavblockholdpos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockInd++;
                    hideKeyboard();
                    addAvBlock(0);
                }
            });
            getViewById(R.id.addavblockholdneg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockInd++;
                    hideKeyboard();
                    addAvBlock(2);
                }
            });
            getViewById(R.id.addavblockhold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockInd++;
                    hideKeyboard();
                    addAvBlock(1);
                }
            });
            // Opens the picker for the remaining block with target id 0, the blockid that the
            // remaining-block code later gathers.
            getViewById(R.id.rnumstvhold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).showApp1NumPicker(numPickerArr, 0, 0);

                }
            });


            setTileText(R.id.rnums, null, "remnums", "Numbers", "Tap to select", true, null, null);
            // Same rule as "avs": two or more earlier rounds leave out Hold.
            opts.put("avs00", data.has("avl") && data.getJSONArray("avl").length() >= 2 ? new JSONArray("[\"Positive\",\"Negative\"]") : new JSONArray("[\"Positive\",\"Hold\",\"Negative\"]"));
            // Picking a status for the remaining block stores it, refreshes its tick and the
            // summary, then rebuilds the reason list for that status and clears any earlier reason
            // pick.
            setTileText(R.id.rnumavs, null, "avs", "AV Status", "Tap to select", true, "avs00", new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                remNumBlockJson.put("avs", opts.get("avs00").getString(parentDetails.cind));
                                updateAvBlockStatus(0);
                                updateSummary();
                                avr1Opts = new JSONArray();
                                // cind 0 is Positive; in the two-option list cind 1 is Negative
                                // but maps to holdOpts, which carries the same ids as negOpts, so
                                // the reasons match either way.
                                JSONArray arr = parentDetails.cind == 0 ? posOpts : (parentDetails.cind == 1 ? holdOpts : negOpts);
                                for (int i = 0; i < arr.length(); i++) {
                                    // Keeps the order of arr rather than avReasons: posOpts
                                    // [11,14,15] yields OK, OKNA, OKNC.
                                    for (int k = 0; k < avReasons.length(); k++) {
                                        if (avReasons.getJSONObject(k).getInt("id") == arr.getInt(i)) {
                                            avr1Opts.put(avReasons.getJSONObject(k));
                                            break;
                                        }
                                    }
                                }
                                // Labels combine name and code, e.g. "Positive (OK)".
                                JSONArray val = new JSONArray();
                                for (int i = 0; i < avr1Opts.length(); i++) {
                                    val.put(avr1Opts.getJSONObject(i).getString("n") + " (" + avr1Opts.getJSONObject(i).getString("code") + ")");
                                }
                                opts.put("avr00", val);
                                // remAvrOpts is kept in step with "avr00" so the reason callback
                                // below can index it.
                                remAvrOpts = avr1Opts;
                                setSectionVisible(R.id.rnumavrhold, true, null);
                                setSectionVisible(R.id.rnumavrmhold, true, null);
                                // Putting null removes the key, which drops the previous reason
                                // selection for the new list.
                                data.put("avr00", null);
                                ((TextView) getViewById(R.id.rnumavr)).setText(Html.fromHtml("<b>Reason: </b>Tap to select"));
                                RelativeLayout v = (RelativeLayout) getViewById(R.id.rnumavr).getParent();
                                // The tile's last child view is hidden along with resetting the
                                // text to its placeholder.
                                v.getChildAt(v.getChildCount() - 1).setVisibility(View.GONE);
                            } catch (Exception av_st00) {
                            }
                        }
                    });
                    return null;
                }
            });
            // cind indexes remAvrOpts in the same order as the "avr00" labels, so "avr" stores the
            // full reason object with id, code and n.
            setTileText(R.id.rnumavr, null, "avr", "Reason", "Tap to select", true, "avr00", new Callable() {
                @Override
                public Object call() throws Exception {

                    JSONObject opt = remAvrOpts.getJSONObject(parentDetails.cind);
                    remNumBlockJson.put("avr", opt);
                    updateAvBlockStatus(0);
                    return null;
                }
            });
            // The reason and remark rows stay hidden until a status is picked.
            setSectionVisible(R.id.rnumavrhold, false, null);
            setEditableField(R.id.rnumavrm, null, "avrm", "AV Remarks", "Tap to edit", true, "str2-200");
            setSectionVisible(R.id.rnumavrmhold, false, null);
            // Collapse and expand for the remaining block: the arrow turns to 90 when closed and
            // 270 when open, and closing refreshes the summary.
            getViewById(R.id.rnumhold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    if (getViewById(R.id.rnumblockhold).isShown()) {
                        getViewById(R.id.rarrow).setRotation(90);
                        getViewById(R.id.rnumblockhold).setVisibility(View.GONE);
                        updateSummary();

                    } else {
                        getViewById(R.id.rarrow).setRotation(270);
                        getViewById(R.id.rnumblockhold).setVisibility(View.VISIBLE);
                    }
                }
            });
            LinearLayout meetCon = (LinearLayout) getViewById(R.id.meetcon);
            View meetName = createEditRow(meetCon, "pm", "Person Met", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
            View meetDesignation = createEditRow(meetCon, "pmds", "Designation", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
            View meetNumber = createEditRow(meetCon, "pmno", "Contact Number", "Tap to edit", true, "phone10d", R.drawable.dyquestion);
            View meetDepartment = createEditRow(meetCon, "dept", "Department", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
            View meetPMem = createEditRow(meetCon, "pmem", "E-mail ID", "Tap to edit", true, "email", R.drawable.dyquestion);

            LinearLayout ebCon = (LinearLayout) getViewById(R.id.ebcon);
            View eBill = createTextRow(ebCon, "eb", "E-bill", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dybill, 1);
            View currentEmail = createTextRow(ebCon, "em", "Current Email", " - ", false, null, null, R.drawable.dgemail, 0);
            View newEmail = createEditRow(ebCon, "nem", "New Email", "Mandatory for ebill", true, "email", R.drawable.dyemail);
            View ebPhone = createEditRow(ebCon, "alt", "Alternate No", "Tap to edit", true, "phone", R.drawable.dyphone);

            LinearLayout c5 = (LinearLayout) getViewById(R.id.c5);
            View nf = createEditRow(c5, "nf", "Total floors in building", "Tap to edit", true, "numo-0-100", R.drawable.dyboxes);
            View cf = createEditRow(c5, "cf", "AV done on which floor", "Tap to edit", true, "numo-5-100", R.drawable.dyboxes);
            View ef = createTextRow(c5, "ef", "Ease of finding address", "Tap to select", true, new JSONArray("[\"Easy\",\"Difficult\"]"), null, R.drawable.dyboxes, 1);
            View al = createTextRow(c5, "al", "Address Location", "Tap to select", true, new JSONArray("[\"Interior\",\"Main Road\"]"), null, R.drawable.dyboxes, 1);
            View bc = createTextRow(c5, "bc", "Building colour", "Tap to select", true, new JSONArray("[\"Red\",\"Green\",\"Blue\",\"Orange\",\"Yellow\",\"White\",\"Black\",\"Pink\",\"Grey\",\"Brown\"]"), null, R.drawable.dyboxes, 1);
            setEditableField(R.id.otp, null, "otp", "OTP", "Tap to enter", true, "str4-4");
            getViewById(R.id.otpbtn).setOnClickListener(onOTPListener);
            // Runs the checks in order and returns at the first failure, after a dialog or a
            // scroll to the field; an exception anywhere ends the save silently.
            getViewById(R.id.cbtnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        hideKeyboard();
                        // Company type is checked first; without it, the else branch at the end
                        // asks for it.
                        if (data.has("comt")) {
                            if (data.get("comt").equals("Others")) {
                                // The field text can start with its "Details: " title, which is
                                // stripped before the empty check.
                                String txt = ((EditText) getViewById(parentDetails.idMap.get("tocOthers"))).getText().toString().replace("Details: ", "");
                                if (txt.isEmpty()) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, R.string.toc_others, R.string.ok, null);
                                    parentDetails.scrollToView(getViewById(parentDetails.idMap.get("comt")));
                                    return;
                                } else {
                                    // Stored as type and detail joined by "|", e.g.
                                    // "Others|Courier hub".
                                    taskJson.put("comt", data.get("comt") + "|" + txt);
                                }
                            } else {
                                taskJson.put("comt", data.get("comt"));
                            }
                            // Landmark is read without the required check, so an empty value does
                            // not block saving.
                            getValue("lm", false, true);
                            // Required fields pass check=true; getValue returning false stops the
                            // save.
                            if (!getValue("pm", true, true)) {
                                return;
                            }
                            if (!getValue("pmds", true, true)) {
                                return;
                            }
                            if (!getValue("pmno", true, true)) {
                                return;
                            }
                            if (!getValue("dept", true, true)) {
                                return;
                            }
                            if (!getValue("pmem", true, true)) {
                                return;
                            }
                            if (!getValue("eb", false, true)) {
                                return;
                            }
                            // New email is required only when e-bill is "Yes" and the task has no
                            // current "em".
                            if (!getValue("nem", taskJson.has("eb") && !data.has("em") && taskJson.getString("eb").equals("Yes"), true)) {
                                return;
                            }
                            if (!getValue("alt", false, true)) {
                                return;
                            }
                            // Floor, location and colour fields are all required.
                            String[] fields = {"nf", "cf", "ef", "al", "bc"};
                            for (String field : fields) {
                                if (!getValue(field, true, true)) {
                                    return;
                                }
                            }
                            // An OTP is needed only for a new email that differs from the current
                            // one, or when there is none, and only if e-bill is not "No".
                            if (taskJson.has("nem") && (!data.has("em") || !data.getString("em").equals(taskJson.getString("nem")))) {
                                if (taskJson.optString("eb").equals("No")) {
                                    setSectionVisible(R.id.otpcon, false, null);
                                    ((LinearLayout) getViewById(R.id.otpcon)).setVisibility(View.GONE);
                                } else {
                                    // A null otp means none was sent, and a different otpEmail
                                    // means it was sent for another address; either way the save
                                    // stops and shows the OTP section.
                                    if (otp == null || !otpEmail.equals(taskJson.getString("nem"))) {
                                        setSectionVisible(R.id.otpcon, true, null);
                                        ((Main) getActivity()).showDialog(R.string.otprequired, R.string.app1otp, R.string.ok, null);
                                        return;
                                    } else if (!getValue(R.id.otp, true, true)) {
                                        return;
                                    } else if (!otp.equals(taskJson.getString("otp"))) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app1otpmiss, R.string.close, null);
                                        return;
                                    }
                                }
                            }

                            JSONArray appCocpAvl = new JSONArray();
                            int unlinked = 0;
                            // Every number must belong to a block or to the remaining block; e.g.
                            // 2 entries still at -1 stop the save with a message naming 2.
                            for (int i = 0; i < numPickerArr.length(); i++) {
                                if (numPickerArr.getJSONObject(i).getLong("blockid") == -1) {
                                    unlinked++;
                                }
                            }
                            if (unlinked != 0) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, getActivity().getString(R.string.uns_numbers_remain1) + " " + unlinked + " " + getActivity().getString(R.string.uns_numbers_remain2), R.string.ok, null);
                                parentDetails.scrollToView(getViewById(R.id.addavblockhold));
                                return;
                            }
                            JSONObject remNumBLock = null;
                            ArrayList<JSONObject> finalBlockJsons = new ArrayList<>();
                            // Copies go through toString, so removing blockid and adding bno below
                            // leave blockJsons untouched for another save attempt.
                            for (int i = 0; i < blockJsons.size(); i++) {
                                finalBlockJsons.add(new JSONObject(blockJsons.get(i).toString()));
                            }
                            // The remaining block is copied the same way.
                            remNumBLock = new JSONObject(remNumBlockJson.toString());
                            JSONArray nums = new JSONArray();
                            for (int i = 0; i < finalBlockJsons.size(); i++) {
                                // Gathers this block's numbers; nums is reset only after use, and
                                // a block with no numbers gets no "bno" and is left out of the
                                // submission.
                                for (int k = 0; k < numPickerArr.length(); k++) {
                                    if (numPickerArr.getJSONObject(k).getLong("blockid") == finalBlockJsons.get(i).getLong("blockid")) {
                                        nums.put(numPickerArr.getJSONObject(k).get("num"));
                                    }
                                }
                                if (nums.length() != 0) {
                                    for (int j = 0; j < blocks.size(); j++) {
                                        // Tags hold the Long block id set in addAvBlock; the cast
                                        // unboxes it for the comparison.
                                        if ((long) blocks.get(j).getTag() == finalBlockJsons.get(i).getLong("blockid")) {
                                            EditText avrm = (EditText) blocks.get(j).findViewById(R.id.numavrm);
                                            String avremark = avrm.getText().toString();
                                            // Each _name_ in the remark field's tag is a title
                                            // prefix to strip, e.g. a tag with _AV Remarks_ turns
                                            // "AV Remarks: gate locked" into "gate locked". The
                                            // placeholder "Tap to edit" becomes an empty remark,
                                            // and an empty result leaves avrm unset.
                                            Pattern pattern = Pattern.compile("_(.*?)_");
                                            Matcher matcher = pattern.matcher(avrm.getTag().toString());
                                            while (matcher.find()) {
                                                avremark = avremark.replace(matcher.group(1) + ": ", "");
                                                if (avremark.length() > 0) {
                                                    if (avremark.equals("Tap to edit")) {
                                                        finalBlockJsons.get(i).put("avrm", "");
                                                    } else {
                                                        finalBlockJsons.get(i).put("avrm", avremark);
                                                    }
                                                }
                                            }

                                        }

                                    }

                                    // blockid is internal to the form; the submitted block carries
                                    // its numbers as "bno" instead.
                                    finalBlockJsons.get(i).remove("blockid");
                                    finalBlockJsons.get(i).put("bno", nums);
                                    nums = new JSONArray();

                                }
                            }
                            // Uses the shared indexes of blocks and finalBlockJsons to focus the
                            // failing block; the message numbers blocks from 1.
                            for (int i = 0; i < finalBlockJsons.size(); i++) {
                                if (finalBlockJsons.get(i).has("bno") && finalBlockJsons.get(i).has("avr") && finalBlockJsons.get(i).has("avs")) {
                                    appCocpAvl.put(finalBlockJsons.get(i));
                                } else if (!finalBlockJsons.get(i).has("avs") && finalBlockJsons.get(i).has("bno")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please select AV status for block " + (i + 1) + ".", R.string.ok, null);
                                    blocks.get(i).getParent().requestChildFocus(blocks.get(i), blocks.get(i));
                                    return;

                                } else if (!finalBlockJsons.get(i).has("avr") && finalBlockJsons.get(i).has("bno")) {
                                    // The blk_tag tag holds the type as "0", "1" or "2", turned
                                    // back into its name for the dialog.
                                    String typeBlock = blocks.get(i).getTag(R.string.blk_tag).toString().equals("0") ? "Positive" : (blocks.get(i).getTag(R.string.blk_tag).toString().equals("1") ? "Hold" : "Negative");
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please select AV reason for " + typeBlock + " block " + (i + 1) + ".", R.string.ok, null);
                                    blocks.get(i).getParent().requestChildFocus(blocks.get(i), blocks.get(i));
                                    return;
                                }
                            }

                            // Numbers with blockid 0 form the remaining block, which is submitted
                            // only when at least one such number exists.
                            JSONArray nmos = new JSONArray();
                            for (int j = 0; j < numPickerArr.length(); j++) {
                                if (numPickerArr.getJSONObject(j).getLong("blockid") == 0) {
                                    nmos.put(numPickerArr.getJSONObject(j).get("num"));
                                }
                            }
                            if (nmos.length() != 0) {
                                remNumBLock.remove("blockid");
                                // The remaining block's remark is found under ccon1 and cleaned
                                // with the same tag rule as the other blocks.
                                EditText avrm = (EditText) getViewById(R.id.ccon1).findViewById(R.id.rnumavrm);
                                String avremark2 = avrm.getText().toString();
                                Pattern pattern = Pattern.compile("_(.*?)_");
                                Matcher matcher = pattern.matcher(avrm.getTag().toString());
                                while (matcher.find()) {
                                    avremark2 = avremark2.replace(matcher.group(1) + ": ", "");
                                    if (avremark2.length() > 0) {
                                        if (avremark2.equals("Tap to edit")) {
                                            remNumBLock.put("avrm", "");
                                        } else {
                                            remNumBLock.put("avrm", avremark2);
                                        }
                                    }

                                }
                                remNumBLock.put("bno", nmos);
                                // Status, reason and numbers are all needed; a missing status or
                                // reason stops the save and scrolls to the remaining block.
                                if (remNumBLock.has("bno") && remNumBLock.has("avr") && remNumBLock.has("avs")) {
                                    appCocpAvl.put(remNumBLock);
                                } else if (!remNumBLock.has("avs") && remNumBLock.has("bno")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, R.string.av_status_rem_block, R.string.ok, null);
                                    parentDetails.scrollToView(getViewById(R.id.rnumhold));
                                    return;
                                } else if (!remNumBLock.has("avr") && remNumBLock.has("bno")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, R.string.av_reason_remblk_dialog, R.string.ok, null);
                                    parentDetails.scrollToView(getViewById(R.id.rnumhold));
                                    return;
                                }

                            }
                            // "avd" lists the added blocks in list order, then the remaining
                            // block.
                            taskJson.put("avd", appCocpAvl);

                            // At least one photo is required before a location is requested.
                            if (parentDetails.photos.size() < 1) {
                                ((Main) getActivity()).showDialog(R.string.photostit, R.string.photosmsg, R.string.close, null);
                                return;
                            }
                            // G.onLocationFound and G.onNoLocationFound are single slots:
                            // assigning here replaces the map's directions callback set in init,
                            // so the next fix drives the save.
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    taskJson.put("lat", G.currentLocation.getLatitude());
                                    taskJson.put("lng", G.currentLocation.getLongitude());
                                    taskJson.put("acc", G.currentLocation.getAccuracy());
                                    onLocationFound();
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // A "GPS" reason opens the settings and leaves
                                    // isWaitingLocation set; any other reason saves with the last
                                    // known location if there is one, or without coordinates.
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                        ((Main) getActivity()).showGPSSettings(true);
                                    } else {
                                        if (G.currentLocation != null) {
                                            taskJson.put("lat", G.currentLocation.getLatitude());
                                            taskJson.put("lng", G.currentLocation.getLongitude());
                                            taskJson.put("acc", G.currentLocation.getAccuracy());
                                        }
                                        onLocationFound();

                                    }
                                    return null;
                                }
                            };
                            // Set before requesting a location so the callback, which returns
                            // early while this is false, gets through once.
                            isWaitingLocation = true;

                            ((Main) getActivity()).getLocation();
                            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

                        } else {

                            ((Main) getActivity()).showDialog(R.string.missinginput, R.string.toc_dialog, R.string.ok, null);
                            parentDetails.scrollToView(getViewById(parentDetails.idMap.get("comt")));

                        }
                    } catch (Exception saveBtn) {
                    }
                }
            });
            // Back only hides the keyboard and resets the pager; nothing entered is stored.
            getViewById(R.id.cbtnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });
            getViewById(R.id.cphototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).showCam();
                }
            });
            // Tapping the form background only hides the keyboard.
            getViewById(R.id.ccon1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });
            // Revert runs only after confirmation: the positive callback passes taskId and app to
            // G.saveSyncData as "revertAVTask", disables the task locally and resets the pager.
            getViewById(R.id.cbtnrevert1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {
                                JSONObject syncData = new JSONObject();
                                syncData.put("taskId", data.getString("id"));
                                syncData.put("app", G.app);
                                G.saveSyncData("revertAVTask", syncData);
                                G.dbh.disableTask(data.getLong("id"));
                                ((Main) getActivity()).resetPager();
                            } catch (Exception revert) {
                            }
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, R.string.confirmrevertmsg, R.string.revert, R.string.cancel);

                }
            });
            getViewById(R.id.cbtnwrongaddress1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirmed wrong-address report lists every task number in "autno",
                    // whatever its blockid, plus the current time in df's format.
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {
                                JSONObject data1 = new JSONObject();
                                data1.put("taskId", data.getString("id"));
                                data1.put("dt", df.format(new Date()));
                                JSONArray autno = new JSONArray();
                                for (int i = 0; i < numPickerArr.length(); i++) {
                                    autno.put(numPickerArr.getJSONObject(i).getString("num"));
                                }

                                data1.put("autno", autno);
                                G.onLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        taskJson.put("lat", G.currentLocation.getLatitude());
                                        taskJson.put("lng", G.currentLocation.getLongitude());
                                        taskJson.put("acc", G.currentLocation.getAccuracy());
                                        onApp1CocpWrongAddress();
                                        return null;
                                    }
                                };
                                G.onNoLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                            ((Main) getActivity()).showGPSSettings(true);
                                        } else {
                                            if (G.currentLocation != null) {
                                                taskJson.put("lat", G.currentLocation.getLatitude());
                                                taskJson.put("lng", G.currentLocation.getLongitude());
                                                taskJson.put("acc", G.currentLocation.getAccuracy());
                                            }
                                            onApp1CocpWrongAddress();

                                        }
                                        return null;
                                    }
                                };
                                // taskJson is replaced before the location request, so the
                                // callbacks above write lat, lng and acc into data1, which
                                // onApp1CocpWrongAddress then sends.
                                taskJson = data1;
                                isWaitingLocation = true;
                                ((Main) getActivity()).getLocation();
                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

                            } catch (Exception address) {
                            }
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, R.string.cantfindaddressmsg, R.string.yes, R.string.cancel);
                }
            });
            // Asks for confirmation, then calls "app1SendStatusEmail" for this task; a reply of
            // "success" in any letter case shows the success dialog, and any other reply or null
            // shows the failure dialog.
            getViewById(R.id.ove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                ((Main) getActivity()).showDialog(R.string.send_email_cocp, R.string.send_em_cocp_msg, null, null);
                                // This local data shadows the field, hence the qualified
                                // Details1_cocp.this.data for the task id.
                                JSONObject data = new JSONObject();
                                data.put("taskId", Details1_cocp.this.data.getString("id"));
                                data.put("fun", "app1SendStatusEmail");
                                new NetworkHandler().execute(data, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String result) {
                                        ((Main) getActivity()).dismissDialog();
                                        if (result != null && result.equalsIgnoreCase("success")) {
                                            ((Main) getActivity()).showDialog(R.string.tsk_cmplete, R.string.tsk_complete_success, null, R.string.ok);
                                        } else {
                                            ((Main) getActivity()).showDialog(R.string.tsk_cmplete, R.string.task_complete_fail, null, R.string.ok);
                                        }
                                    }
                                });
                                return null;
                            }
                        };
                        ((Main) getActivity()).showDialog(R.string.send_email_cocp, R.string.send_em_cocp_ques, R.string.yes, R.string.cancel);
                    } catch (Exception send_email) {
                    }
                }
            });

            // Earlier rounds get a read-only section: per-status counts from "ovavst" when
            // present, and the blocks of every avl round.
            if (data.has("avl")) {
                try {
                    setSectionVisible(R.id.cocpavl, true, null);
                    if (data.has("ovavst")) {
                        setTileText(R.id.ovp, null, "", "Positive Numbers", data.getJSONObject("ovavst").getJSONObject("positive").getString("count"), true, null, null);
                        setTileText(R.id.ovn, null, "", "Negative Numbers", data.getJSONObject("ovavst").getJSONObject("negative").getString("count"), true, null, null);
                        setTileText(R.id.ovh, null, "", "Hold Numbers", data.getJSONObject("ovavst").getJSONObject("hold").getString("count"), true, null, null);

                        getViewById(R.id.ovp).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The count arrives as a string; a non-numeric value throws
                                    // and the tap does nothing.
                                    if (Integer.valueOf(data.getJSONObject("ovavst").getJSONObject("positive").getString("count")) > 0) {
                                        verifiedNumsDisplay("positive");
                                    } else {
                                        ((Main) getActivity()).showDialog(R.string.no_num_head, R.string.no_num_msg, null, R.string.ok);
                                    }
                                } catch (Exception ovp) {
                                }
                            }
                        });
                        getViewById(R.id.ovn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (Integer.valueOf(data.getJSONObject("ovavst").getJSONObject("negative").getString("count")) > 0) {
                                        verifiedNumsDisplay("negative");
                                    } else {
                                        ((Main) getActivity()).showDialog(R.string.no_num_head, R.string.no_num_msg, null, R.string.ok);
                                    }
                                } catch (Exception ovn) {
                                }
                            }
                        });
                        getViewById(R.id.ovh).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (Integer.valueOf(data.getJSONObject("ovavst").getJSONObject("hold").getString("count")) > 0) {
                                        verifiedNumsDisplay("hold");
                                    } else {
                                        ((Main) getActivity()).showDialog(R.string.no_num_head, R.string.no_num_msg, null, R.string.ok);
                                    }
                                } catch (Exception ovh) {
                                }
                            }
                        });

                    } else {
                        setSectionVisible(R.id.ovavsthold, false, null);
                    }
                    // Each round's blocks are appended in avl order, and avlBlockInd keeps
                    // numbering across rounds.
                    for (int i = 0; i < data.getJSONArray("avl").length(); i++) {
                        JSONArray avd = data.getJSONArray("avl").getJSONObject(i).getJSONArray("avd");
                        displayAvlCocp(avd);
                    }
                } catch (Exception avl_coc) {
                }
            } else {
                setSectionVisible(R.id.cocpavl, false, null);
            }
            // Once the map is ready and fine location is granted, shows the user's location, marks
            // the task at zoom 15 if it has coordinates, and requests a location for distance.
            parentDetails.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    parentDetails.map = mapboxMap;
                    map = mapboxMap;

                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationComponentOptions options = LocationComponentOptions.builder(getActivity()).trackingGesturesManagement(true).accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();

                        LocationComponent lc = map.getLocationComponent();
                        lc.activateLocationComponent(getActivity(), options);
                        lc.setLocationComponentEnabled(true);
                        // Needs both lat and lng; a missing lng throws and skips the marker and
                        // camera move.
                        if (data.has("lat")) {
                            try {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(data.getString("cn"));
                                map.addMarker(markerOptions);
                                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                map.animateCamera(update);
                                parentDetails.mapView.onResume();
                            } catch (Exception e) {
                            }
                        }
                        // Directions are fetched at once if a location is already known, and again
                        // after the next fix through the handler.
                        if (G.currentLocation != null) getGMDirections();
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            getGMDirections();
                                        } catch (Exception location) {
                                        }
                                    }
                                });
                                return null;
                            }
                        };
                        ((Main) getActivity()).getLocation();// to get distance on maps
                    }
                }

                @Override
                public void onMapError(int error, String mapError) {
                }
            });

            // Runs after the map request is queued; the map callback itself arrives later.
            parentDetails.initCameraCB();

        } catch (Exception init) {
        }
    }


    /**
     * Called only from the save path's location callbacks here; the flag makes any later callback
     * return early, and it is cleared before any branch, so a cancelled confirmation needs a new
     * save tap.
     */
    private void onLocationFound() {
        try {
            if (!isWaitingLocation) return;
            ((Main) getActivity()).dismissDialog();
            isWaitingLocation = false;
            if (G.currentLocation != null && data.has("lat")) {
                Location c2 = new Location("t");
                c2.setLatitude(data.getDouble("lat"));
                c2.setLongitude(data.getDouble("lng"));
                // Straight-line distance in metres between the current fix and the task's
                // coordinates.
                double distance = G.currentLocation.distanceTo(c2);
                taskJson.put("saveDist", distance);

                // neighbour confirmation (reason id 15) is rejected for high risk tasks
                Boolean neighborCheck = true;
                if (taskJson.has("avd") && data.has("hrp") || data.has("hrs")) {
                    JSONArray av = taskJson.getJSONArray("avd");
                    // Any submitted block whose reason id is 15 fails the check; the loop stops at
                    // the first one found.
                    for (int i = 0; i < av.length(); i++) {
                        if (av.getJSONObject(i).getJSONObject("avr").getInt("id") == 15) {
                            neighborCheck = false;
                            break;
                        }
                    }
                }

                if (neighborCheck) {
                    // Under 500 m saves at once, e.g. 320 m; 650 m asks for confirmation and saves
                    // only on the positive button.
                    if (distance < 500) {
                        saveApp1Cocp();
                    } else {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                saveApp1Cocp();
                                return null;
                            }
                        };
                        ((Main) getActivity()).showDialog(R.string.confirm, "You are saving the task at a distance of more than 500 meters from customer’s location. Are you sure you want to continue? This will be reported to your supervisor for audit purpose.", R.string.save, R.string.cancel);
                    }
                } else {
                    ((Main) getActivity()).showDialog(R.string.notallowed, "Neighbour confirmation not allowed for high risk pincodes.", null, R.string.ok);
                }

            } else {
                // Without a current location or task coordinates, no distance is computed and the
                // task is saved directly.
                saveApp1Cocp();
            }

        } catch (Exception e){
        }
    }

    /**
     * Adds task identity, time and user fields to taskJson; the photos must save first, otherwise
     * nothing is stored and an error dialog shows.
     */
    private void saveApp1Cocp() {
        try {
            taskJson.put("app", G.app);
            taskJson.put("cocp", 1);
            taskJson.put("taskId", data.getString("id"));
            if (!savePhotos()) {
                ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                return;
            }
            taskJson.put("dt", df.format(new Date()));
            taskJson.put("id", G.user.id);
            taskJson.put("name", G.user.name);
            // The current email is sent along only when the task has one.
            if (data.has("em")) {
                taskJson.put("em", data.getString("em"));
            }
            // The record goes to G.saveSyncData as "saveAppTask" before the task is disabled and
            // the pager reset; any exception shows the same save error.
            G.saveSyncData("saveAppTask", taskJson);
            G.dbh.disableTask(data.getLong("id"));
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception saved) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);

        }

    }

    /**
     * Same guard as onLocationFound; here taskJson is the wrong-address object built in the
     * confirm callback, and it is passed on as "cantFindAVAddress".
     */
    private void onApp1CocpWrongAddress() {
        try {
            if (!isWaitingLocation) return;
            isWaitingLocation = false;
            ((Main) getActivity()).dismissDialog();
            taskJson.put("app", G.app);
            taskJson.put("taskId", data.getString("id"));
            G.saveSyncData("cantFindAVAddress", taskJson);
            G.dbh.disableTask(data.getLong("id"));
            ((Main) getActivity()).resetPager();
        } catch (Exception sync) {

        }
    }

    /**
     * Lists the numbers under ovavst[key].mobileNumbers with names taken from cocn, and shows them
     * in the picker with the -1 and 1 arguments used for read-only lists.
     */
    private void verifiedNumsDisplay(String key) {
        try {
            JSONArray numArr = new JSONArray();
            JSONArray mobileArr = data.getJSONObject("ovavst").getJSONObject(key).getJSONArray("mobileNumbers");
            for (int i = 0; i < mobileArr.length(); i++) {
                numArr.put(new JSONObject().put("num", mobileArr.getString(i)).put("name", getNameFromNumber(mobileArr.getString(i))));
            }
            ((Main) getActivity()).showApp1NumPicker(numArr, -1, 1);

        } catch (Exception opt) {

        }
    }

    /**
     * A blockId of 0 means the remaining block: it gets a tick only when at least one number has
     * blockid 0 and both status and reason are chosen, otherwise a minus.
     */
    private void updateAvBlockStatus(long blockId) {
        try {
            if (blockId == 0) {
                boolean isRemblockNum = false;
                for (int i = 0; i < numPickerArr.length(); i++) {
                    if (numPickerArr.getJSONObject(i).getLong("blockid") == blockId) {
                        isRemblockNum = true;
                        break;
                    }
                }
                if (isRemblockNum && remNumBlockJson.has("avs") && remNumBlockJson.has("avr")) {
                    ((ImageView) getViewById(R.id.rnumavstatus)).setImageResource(R.drawable.tick);
                } else {
                    ((ImageView) getViewById(R.id.rnumavstatus)).setImageResource(R.drawable.minus);
                }
                return;
            }

            boolean isBlockNum = false;
            for (int k = 0; k < blockJsons.size(); k++) {
                for (int i = 0; i < numPickerArr.length(); i++) {
                    if (numPickerArr.getJSONObject(i).getLong("blockid") == blockJsons.get(k).getLong("blockid")) {
                        isBlockNum = true;
                        break;
                    }
                }
            }
            // Looks for this block's own record with both "avs" and "avr" set.
            boolean isAvStatusReasonReceived = false;
            for (int j = 0; j < blockJsons.size(); j++) {
                if (blockId == blockJsons.get(j).getLong("blockid")) {
                    if (blockJsons.get(j).has("avs") && blockJsons.get(j).has("avr")) {
                        isAvStatusReasonReceived = true;
                        break;
                    }
                }
            }
            // Updates the icon only on the view whose tag equals blockId.
            for (int i = 0; i < blocks.size(); i++) {
                if ((long) blocks.get(i).getTag() == blockId) {
                    if (isBlockNum && isAvStatusReasonReceived) {
                        ((ImageView) blocks.get(i).findViewById(R.id.avblockstatusic)).setImageResource(R.drawable.tick);
                    } else {
                        ((ImageView) blocks.get(i).findViewById(R.id.avblockstatusic)).setImageResource(R.drawable.minus);
                    }

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Counts numbers, not blocks: each assigned number adds one to its block's status, and each
     * remaining-block number adds one to the remaining status. A Positive block with 3 numbers
     * plus 2 remaining numbers marked Negative gives pos 3 and neg 2, with the Hold badge hidden.
     */
    private void updateSummary() {
        try {
            int pos = 0, neg = 0, hold = 0;
            for (int j = 0; j < blockJsons.size(); j++) {
                for (int i = 0; i < numPickerArr.length(); i++) {
                    if (numPickerArr.getJSONObject(i).getLong("blockid") == blockJsons.get(j).getLong("blockid")) {
                        if (blockJsons.get(j).get("avs").equals("Positive")) {
                            pos++;
                        }
                        if (blockJsons.get(j).get("avs").equals("Negative")) {
                            neg++;
                        }
                        if (blockJsons.get(j).get("avs").equals("Hold")) {
                            hold++;
                        }

                    }
                }
            }
            for (int i = 0; i < numPickerArr.length(); i++) {
                if (numPickerArr.getJSONObject(i).getLong("blockid") == 0 && remNumBlockJson.has("avs")) {
                    if (remNumBlockJson.get("avs").equals("Positive")) {
                        pos++;
                    }
                    if (remNumBlockJson.get("avs").equals("Negative")) {
                        neg++;
                    }
                    if (remNumBlockJson.get("avs").equals("Hold")) {
                        hold++;
                    }
                }
            }
            // Each badge and its icon are shown with the count only when the count is above zero.
            if (pos > 0) {
                setSectionVisible(R.id.spicon, true, null);
                setSectionVisible(R.id.spnum, true, null);
                ((TextView) getViewById(R.id.ccon1).findViewById(R.id.spnum)).setText("" + pos);
            }else{
                setSectionVisible(R.id.spicon, false, null);
                setSectionVisible(R.id.spnum, false, null);
            }
            if (neg > 0) {
                setSectionVisible(R.id.snicon, true, null);
                setSectionVisible(R.id.snnum, true, null);
                ((TextView) getViewById(R.id.ccon1).findViewById(R.id.snnum)).setText("" + neg);
            }else{
                setSectionVisible(R.id.snicon, false, null);
                setSectionVisible(R.id.snnum, false, null);
            }
            if (hold > 0) {
                setSectionVisible(R.id.shicon, true, null);
                setSectionVisible(R.id.shnum, true, null);
                ((TextView) getViewById(R.id.ccon1).findViewById(R.id.shnum)).setText("" + hold);
            }else{
                setSectionVisible(R.id.shicon, false, null);
                setSectionVisible(R.id.shnum, false, null);
            }
        } catch (Exception sum) {

        }
    }

    /**
     * Public refresh after numbers are picked: it updates the given block's tick, then recounts
     * every tile. For example, 2 numbers with blockid 0 show "(2)" with a tick, while none shows
     * "Tap to select" with a minus.
     */
    public void chNumsText(long blockId) {
        try {
            updateAvBlockStatus(blockId);
            int c = 0;
            for (int i = 0; i < numPickerArr.length(); i++) {
                if (numPickerArr.getJSONObject(i).getLong("blockid") == 0) {
                    c++;
                }
            }
            getViewById(R.id.rnumsind).setVisibility(View.VISIBLE);
            if (c > 0) {
                setTileText(R.id.rnums, null, "remnums", "Numbers", "(" + c + ")", true, null, null);
                ((ImageView) getViewById(R.id.rnumsind)).setImageResource(R.drawable.tick);
            } else {
                setTileText(R.id.rnums, null, "remnums", "Numbers", "Tap to select", true, null, null);
                ((ImageView) getViewById(R.id.rnumsind)).setImageResource(R.drawable.minus);
            }

            // Same count per editable block, matching numbers against each view's Long tag.
            for (int j = 0; j < blocks.size(); j++) {
                int g = 0;
                for (int i = 0; i < numPickerArr.length(); i++) {
                    if (numPickerArr.getJSONObject(i).getLong("blockid") == (long) blocks.get(j).getTag()) {
                        g++;
                    }
                }
                blocks.get(j).findViewById(R.id.avbnumsind).setVisibility(View.VISIBLE);

                if (g > 0) {
                    setTileText(0, blocks.get(j).findViewById(R.id.addnum), "addnum", "Numbers", "(" + g + ")", true, null, null);
                    ((ImageView) blocks.get(j).findViewById(R.id.avbnumsind)).setImageResource(R.drawable.tick);
                } else {
                    setTileText(0, blocks.get(j).findViewById(R.id.addnum), "addnum", "Numbers", "Tap to select", true, null, null);
                    ((ImageView) blocks.get(j).findViewById(R.id.avbnumsind)).setImageResource(R.drawable.minus);
                }

            }
        } catch (Exception then) {
        }
    }

    /**
     * Builds read-only blocks from one earlier round; the data part starts collapsed and the
     * remove and remarks rows are hidden.
     */
    private void displayAvlCocp(JSONArray avd) {
        try {
            LayoutInflater inflater = (LayoutInflater) parentDetails.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int j = 0; j < avd.length(); j++) {
                final JSONObject avblocks = avd.getJSONObject(j);
                // Entries with "aav" are the numbers queued for re-verification, so they get no
                // read-only block.
                if (avblocks.has("aav")) {
                    continue;
                } else {
                    View block = inflater.inflate(R.layout.avblock_layout, null);
                    ((LinearLayout) getViewById(R.id.cocpavl)).addView(block);
                    ((TextView) block.findViewById(R.id.blockind)).setText("" + ++avlBlockInd);
                    ((TextView) block.findViewById(R.id.bn)).setText("Verified AV Block " + avlBlockInd);
                    block.findViewById(R.id.remblock).setVisibility(View.GONE);
                    block.findViewById(R.id.avblockdatahold).setVisibility(View.GONE);
                    block.findViewById(R.id.avblockhold).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            if (block.findViewById(R.id.avblockdatahold).isShown()) {
                                block.findViewById(R.id.arrow).setRotation(90);
                                block.findViewById(R.id.avblockdatahold).setVisibility(View.GONE);
                                updateSummary();

                            } else {
                                block.findViewById(R.id.arrow).setRotation(270);
                                block.findViewById(R.id.avblockdatahold).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    block.findViewById(R.id.addnumhold).setVisibility(View.VISIBLE);
                    // The numbers tile shows the count of "bm", e.g. "(3)".
                    setTileText(0, block.findViewById(R.id.addnum), "", "Numbers", "(" + avblocks.getJSONArray("bm").length() + ")", true, null, null);
                    block.findViewById(R.id.addnum).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Tapping lists the block's numbers with names from cocn, or ""
                                // when a number is not found there.
                                JSONArray bmNArr = new JSONArray();
                                JSONArray bmn = avblocks.getJSONArray("bm");
                                for (int k = 0; k < bmn.length(); k++) {
                                    bmNArr.put(new JSONObject().put("num", bmn.getString(k)).put("name", getNameFromNumber(bmn.getString(k))));
                                }

                                ((Main) getActivity()).showApp1NumPicker(bmNArr, -1, 1);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // The icon follows the stored status; any other status string leaves the
                    // layout's default icon.
                    if (avblocks.has("avs")) {
                        block.findViewById(R.id.numavshold).setVisibility(View.VISIBLE);
                        setTileText(0, block.findViewById(R.id.numavs), "", "AV Status", avblocks.getString("avs"), true, null, null);
                        if (avblocks.getString("avs").equals("Positive")) {
                            ((ImageView) block.findViewById(R.id.avblockstatusic)).setImageResource(R.drawable.p_ic);
                        }
                        if (avblocks.getString("avs").equals("Negative")) {
                            ((ImageView) block.findViewById(R.id.avblockstatusic)).setImageResource(R.drawable.n_ic);
                        }
                        if (avblocks.getString("avs").equals("Hold")) {
                            ((ImageView) block.findViewById(R.id.avblockstatusic)).setImageResource(R.drawable.h_ic);
                        }
                    } else {
                        block.findViewById(R.id.numavshold).setVisibility(View.GONE);
                    }
                    if (avblocks.has("avr")) {
                        block.findViewById(R.id.numavrhold).setVisibility(View.VISIBLE);
                        setTileText(0, block.findViewById(R.id.numavr), "", "Reason", avblocks.getString("avr"), true, null, null);
                    } else {
                        block.findViewById(R.id.numavrhold).setVisibility(View.GONE);
                    }
                    block.findViewById(R.id.numavrmhold).setVisibility(View.GONE);

                }
            }
        } catch (Exception avlf) {
        }
    }

    /**
     * Builds one editable block of type 0 Positive, 1 Hold or any other value Negative, with its
     * status fixed by the type; the caller must bump blockInd first, as the add buttons do.
     */
    private void addAvBlock(int type) {
        try {
            final JSONObject blockJson = new JSONObject();
            // Random id from 0 to 10000000, e.g. 0.4321 gives 4321000; numbers are linked to this
            // block when their blockid equals it.
            final long blockId = Math.round(Math.random() * 10000000);
            blockJson.put("blockid", blockId);

            LayoutInflater inflater = (LayoutInflater) parentDetails.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View block = inflater.inflate(R.layout.avblock_layout, null);
            // The default tag holds the Long id read back by the (long) casts; blk_tag holds the
            // type as a string for the messages and labels.
            block.setTag(blockId);
            block.setTag(R.string.blk_tag, "" + type);
            ((LinearLayout) getViewById(R.id.cocpav)).addView(block, blockInd);
            blocks.add(block);
            blockJsons.add(blockJson);
            ((TextView) block.findViewById(R.id.blockind)).setText(String.valueOf(blockInd));
            ((TextView) block.findViewById(R.id.blockind)).setTextColor(Color.parseColor(type == 0 ? "#FF569944" : (type == 1 ? "#FFfdc400" : "#FFd71e43")));
            ((ImageView) block.findViewById(R.id.indsq)).setImageResource(type == 0 ? R.drawable.block_ind_sq_green : (type == 1 ? R.drawable.dialog_btn_yellow : R.drawable.block_ind_sq_red));
            String typeName = type == 0 ? "Positive" : (type == 1 ? "Hold" : "Negative");
            ((TextView) block.findViewById(R.id.bn)).setText(typeName + " AV Block");
            // Removing a block sends its numbers back to -1, so the save check counts them again.
            // It then removes the view and both records and relabels the rest 1..n, so removing
            // block 2 of 3 makes the old block 3 show 2.
            block.findViewById(R.id.remblock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (int i = 0; i < numPickerArr.length(); i++) {
                            if (numPickerArr.getJSONObject(i).getLong("blockid") == blockJson.getLong("blockid")) {
                                numPickerArr.getJSONObject(i).put("blockid", -1L);
                            }
                        }
                        ((LinearLayout) getViewById(R.id.cocpav)).removeView(block);
                        // blockInd drops with the count so the next block is inserted and labelled
                        // after the remaining ones.
                        blockInd--;
                        if (blocks.contains(block)) {
                            blocks.remove(block);
                        }
                        if (blockJsons.contains(blockJson)) {
                            blockJsons.remove(blockJson);
                        }
                        for (int j = 0; j < blocks.size(); j++) {
                            ((TextView) blocks.get(j).findViewById(R.id.blockind)).setText(String.valueOf(j + 1));
                            String typeBlock = blocks.get(j).getTag(R.string.blk_tag).toString().equals("0") ? "Positive" : (blocks.get(j).getTag(R.string.blk_tag).toString().equals("1") ? "Hold" : "Negative");
                            ((TextView) blocks.get(j).findViewById(R.id.bn)).setText(typeBlock + " AV Block");
                        }
                        updateSummary();
                    } catch (Exception e) {
                    }
                }
            });
            block.findViewById(R.id.avblockhold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    if (block.findViewById(R.id.avblockdatahold).isShown()) {
                        block.findViewById(R.id.arrow).setRotation(90);
                        block.findViewById(R.id.avblockdatahold).setVisibility(View.GONE);
                        updateSummary();

                    } else {
                        block.findViewById(R.id.arrow).setRotation(270);
                        block.findViewById(R.id.avblockdatahold).setVisibility(View.VISIBLE);
                    }
                }
            });
            block.findViewById(R.id.addnum).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Main) getActivity()).showApp1NumPicker(numPickerArr, blockId, 0);
                }
            });
            setTileText(0, block.findViewById(R.id.addnum), "addnum", "Numbers", "Tap to select", true, null, null);
            // The status tile shows the type's name under the options key "avs" plus the id; the
            // block's status is fixed by its type.
            setTileText(0, block.findViewById(R.id.numavs), blockId + "avs", "AV Status", type == 0 ? "Positive" : (type == 1 ? "Hold" : "Negative"), true, "avs" + blockId, new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    return null;
                }
            });
            // The status is stored directly because the block type decides it.
            blockJson.put("avs", type == 0 ? "Positive" : (type == 1 ? "Hold" : "Negative"));
            updateAvBlockStatus(blockId);
            updateSummary();
            avr1Opts = new JSONArray();
            // Same reason-list build as the remaining block, keeping the order of the chosen id
            // array.
            JSONArray arr = type == 0 ? posOpts : (type == 1 ? holdOpts : negOpts);
            for (int i = 0; i < arr.length(); i++) {
                for (int k = 0; k < avReasons.length(); k++) {
                    if (avReasons.getJSONObject(k).getInt("id") == arr.getInt(i)) {
                        avr1Opts.put(avReasons.getJSONObject(k));
                        break;
                    }
                }
            }
            JSONArray val = new JSONArray();
            for (int i = 0; i < avr1Opts.length(); i++) {
                val.put(avr1Opts.getJSONObject(i).getString("n") + " (" + avr1Opts.getJSONObject(i).getString("code") + ")");
            }
            // Per-block options key, e.g. "avr4321000", so each block keeps its own reason list.
            opts.put("avr" + blockId, val);
            // this block's reasons: avr1Opts is replaced by the next block or status pick
            final JSONArray blockAvrOpts = avr1Opts;
            block.findViewById(R.id.numavrhold).setVisibility(View.VISIBLE);
            block.findViewById(R.id.numavrmhold).setVisibility(View.VISIBLE);
            // Putting null clears any stored selection under this block's reason key.
            data.put("avr" + blockId, null);
            ((TextView) block.findViewById(R.id.numavr)).setText(Html.fromHtml("<b>Reason: </b>Tap to select"));
            RelativeLayout v = (RelativeLayout) block.findViewById(R.id.numavr).getParent();
            v.getChildAt(v.getChildCount() - 1).setVisibility(View.GONE);
            // cind indexes blockAvrOpts in the label order, so "avr" stores the whole reason
            // object before the tick is refreshed.
            setTileText(0, block.findViewById(R.id.numavr), blockId + "avr", "Reason", "Tap to select", true, "avr" + blockId, new Callable() {
                @Override
                public Object call() throws Exception {
                    JSONObject os = blockAvrOpts.getJSONObject(parentDetails.cind);
                    blockJson.put("avr", os);
                    updateAvBlockStatus(blockId);
                    return null;
                }
            });
            // The remarks field key is the block id plus "avrm"; its text is cleaned at save time
            // using the field's tag.
            setEditableField(0, block.findViewById(R.id.numavrm), blockId + "avrm", "AV Remarks", "Tap to edit", true, "str2-200");
        } catch (Exception annet) {
        }

    }

    /**
     * Returns the "un" of the first cocn entry whose "mno" equals num, or "" when none matches or
     * reading fails.
     */
    private String getNameFromNumber(String num) {
        try {
            for (int i = 0; i < cocnArr.length(); i++) {
                if (cocnArr.getJSONObject(i).getString("mno").equals(num)) {
                    return cocnArr.getJSONObject(i).getString("un");
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends an OTP request for the entered new email; nothing is sent unless "nem" passes its
     * check.
     */
    private View.OnClickListener onOTPListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!getValue("nem", true, true)) return;
                JSONObject data1 = new JSONObject();
                data1.put("fun", "app1SendOTP");
                String mobile;
                // The phone is chosen in the order "mob", then "alt", then "m"; a task with none
                // of these throws, and the stack trace is printed.
                if (data.has("mob")) {
                    mobile = data.getString("mob");
                } else if (data.has("alt")) {
                    mobile = data.getString("alt");
                } else {
                    mobile = data.getString("m");
                }
                data1.put("mobile", mobile);
                data1.put("email", taskJson.getString("nem"));
                new NetworkHandler().execute(data1, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        try {
                            ((Main) getActivity()).dismissDialog();
                            if (result == null)
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            else {
                                if (result.equals("fail")) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                } else {
                                    // The OTP is the text after the first underscore, e.g. a reply
                                    // "X_1234" gives "1234"; a reply without an underscore throws
                                    // and is ignored.
                                    otp = result.split("_")[1];
                                    // Records which email the OTP belongs to, so the save check
                                    // asks for a new OTP if the email changes.
                                    otpEmail = data1.getString("email");
                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer on " + (data.has("mob") ? data.getString("mob") : (data.has("alt") ? data.getString("alt") : data.getString("m"))), R.string.close, null);
                                }
                            }
                        } catch (Exception e1) {
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer (" + data1.getString("mobile") + ")", null, null);
            } catch (Exception otpListener) {
                otpListener.printStackTrace();
            }
        }
    };
}
