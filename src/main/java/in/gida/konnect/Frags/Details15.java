/*
 * Builds a form of site, tower, antenna, space and power fields inside the view owned by a Details
 * object, then validates it and records it together with the device location. init creates seven
 * collapsible sections. Each has a header row that shows or hides a container of field rows.
 * Several count fields drive updateBoxes through TextWatchers, which add or remove numbered
 * sub-sections, nested down to channels and MCBs inside each SMPS section. The save button runs
 * runGetValue over the seven sections in order; only when all pass does it store two location
 * callbacks, set isWaitingLocation and ask Main for a location. saveApp15, reached from those
 * callbacks, fills the shared JSONObject r and hands it to G.saveSyncData.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.m4b.maps.GoogleMap;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from isWaitingLocation, this class keeps no view state of its own. Every view lookup and
 * row creation goes through details, so an instance only works alongside the Details whose view
 * contains R.id.gd and the other section layouts.
 */
public class Details15 {
    Details details;
    public JSONObject data;
    HashMap<String, JSONArray> opts;
    Handler handler;
    /**
     * Record filled by the location callbacks and by saveApp15, then passed to G.saveSyncData. It
     * comes from the caller, so keys already in it are kept, while lat, lng, acc, app, taskId, dt
     * and id are overwritten by JSONObject.put.
     */
    JSONObject r;

    /**
     * Calls init straight away, so details must already have a view in which every section id
     * resolves. A failure there ends init silently because of its outer catch.
     */
    public Details15(Details d, JSONObject da, HashMap<String, JSONArray> o, Handler h, JSONObject r) {
        details = d;
        data = da;
        opts = o;
        handler = h;
        this.r = r;
        init();
    }

    /**
     * Forwards every argument unchanged to details.ctt. Section headers pass null options; form
     * rows pass a JSONArray of choices. The returned RelativeLayout is what header click listeners
     * are attached to.
     */
    private RelativeLayout createChoiceRow(ViewGroup parent, String tag, String title, String def, boolean editable, JSONArray options, Callable cb, int img, Integer txt) {
        return details.ctt(parent, tag, title, def, editable, options, cb, img, txt);
    }

    /**
     * Forwards to details.cte. Callers read child 0 of the returned row as an EditText, and later
     * lookups through details.idMap under the same tag find that input, so the tag also serves as
     * the field key.
     */
    private RelativeLayout createEditRow(LinearLayout parent, String tag, String title, String def, boolean addToHeader, String validator, int img) {
        return details.cte(parent, tag, title, def, addToHeader, validator, img);
    }

    /**
     * Resolves an id through details.gi; both layout ids and ids taken from details.idMap are
     * looked up this way.
     */
    private View findView(int id) {
        return details.gi(id);
    }

    private void hideKeyboard() {
        details.hideKeyboard();
    }

    private void setViewVisibility(int id, boolean v, View cont) {
        details.sv(id, v, cont);
    }

    /**
     * Supplies the id that addNumCon gives each count container and records in details.idMap.
     */
    private int getViewId() {
        return details.getViewId();
    }

    /**
     * Returns the verdict of details.getValue; runGetValue and getNumConValues stop at the first
     * false it gives.
     */
    private boolean getValue(int id, boolean showmsg, boolean within) {
        return details.getValue(id, showmsg, within);
    }

    /**
     * Callers cast the result to Main or use it as a Context, so it has to be non-null whenever
     * the form is built or clicked.
     */
    private FragmentActivity getActivity() {
        return details.getActivity();
    }

    private View getView() {
        return details.getView();
    }

    private void getGMDirections() {
        details.getGMDirections();
    }

    public void callNumber(String no) {
        details.callNumber(no);
    }

    public void sendSMS(String no, String body) {
        details.sendSMS(no, body);
    }

    public JSONObject checkCallLog(String no) {
        return details.checkCallLog(no);
    }

    public void showDatePicker() {
        details.showDatePicker();
    }

    public void showTimePicker() {
        details.showTimePicker();
    }

    public void initCameraCB() {
        details.initCameraCB();
    }

    private boolean savePhotos() {
        return details.savePhotos();
    }

    private Resources getResources() {
        return details.getResources();
    }

    private void startActivity(Intent i) {
        details.startActivity(i);
    }

    GoogleMap map;
    /**
     * Set just before a location is requested and cleared by the first saveApp15 run. A second or
     * repeated callback therefore cannot save the same record twice.
     */
    boolean isWaitingLocation = false;

    /**
     * Builds all seven sections in a fixed order inside one try block. Any exception, such as a
     * missing layout id, a bad JSONArray literal or a null from getCon, ends construction at that
     * point with no message, leaving later sections and the button listeners unset.
     */
    private void init() {
        try {
            // The header is added to the section layout before getCon adds the container, so the
            // container is read back as child 1 by hideUnhideListener and runGetValue; swapping
            // these two calls would break both.
            RelativeLayout l = createChoiceRow((LinearLayout) findView(R.id.gd), G.randomStr(10), "General Information", " ", true, null, null, R.drawable.dbhome, null);
            l.setOnClickListener(hideUnhideListener);
            LinearLayout con = getCon(R.id.gd);
            // Sections start collapsed; runGetValue makes one visible again when one of its direct
            // rows fails.
            con.setVisibility(View.GONE);

            // siteName, technology, address, pincode, siteLat and siteLng are the keys listed in
            // runGetValue's mand array, so renaming any of these tags needs the same change there.
            createEditRow(con, "siteName", "Site Name", "Tap to edit", true, "str3-300", R.drawable.dycom);
            createChoiceRow(con, "technology", "Technology", "Tap to select", true, new JSONArray("[\"2G\",\"3G\",\"4G\"]"), null, R.drawable.dytype, 3);
            createEditRow(con, "address", "Address", "Tap to edit", true, "str5-500", R.drawable.dylandmark);
            createEditRow(con, "pincode", "Pincode", "Tap to edit", true, "num100000-999999", R.drawable.dylandmark);
            createEditRow(con, "landmark", "Landmark", "Tap to edit", true, "str3-300", R.drawable.dylandmark);
            createEditRow(con, "buildingHeight", "Building Height (m)", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
            createEditRow(con, "siteLat", "Site Lat", "Tap to edit", true, "num6-36", R.drawable.dylocation);
            createEditRow(con, "siteLng", "Site Long", "Tap to edit", true, "num68-98", R.drawable.dylocation);
            createChoiceRow(con, "siteType", "Site Type", "Tap to select", true, new JSONArray("[\"Indoor\",\"Outdoor\"]"), null, R.drawable.dytype, null);

            l = createChoiceRow((LinearLayout) findView(R.id.td), G.randomStr(10), "Tower Details", " ", true, null, null, R.drawable.dblines, null);
            l.setOnClickListener(hideUnhideListener);
            con = getCon(R.id.td);
            con.setVisibility(View.GONE);

            createChoiceRow(con, "towerType", "Tower Type", "Tap to select", true, new JSONArray("[\"RTT\",\"RTP\",\"GBT\"]"), null, R.drawable.dytype, null);
            createEditRow(con, "towerHeight", "Tower Height (m)", "Tap to edit", true, "num0-1000", R.drawable.dyquestion);
            createEditRow(con, "panels", "No. of Panels", "Tap to edit", true, "num0-1000", R.drawable.dybookmark);
            createEditRow(con, "noOfCrossings", "No. of Crossings", "Tap to edit", true, "num0-10009", R.drawable.dykeys);
            createChoiceRow(con, "towerConfig", "Tower Configuration", "Tap to select", true, new JSONArray("[\"3 Legged Hybrid\",\"6 Legged Hybrid\",\"3 Legged Angular\",\"4 Legged Angular\",\"3 Legged Ramboll\"]"), null, R.drawable.dytype, null);
            createEditRow(con, "baseWidth", "Tower Base Width (m)", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
            createEditRow(con, "topWidth", "Tower Top Width (m)", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
            createEditRow(con, "topHeight", "Top Vertical Portion Ht (m)", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
            createEditRow(con, "bottomLegs", "Bottom-most Legs Dia (mm)", "Tap to edit", true, "num0-1000", R.drawable.dyboxes);
            createEditRow(con, "noBolts", "Foundation Bolts per Leg", "Tap to edit", true, "num0-1000", R.drawable.dyboxes);
            createEditRow(con, "boltsDia", "Foundation Bolts Dia (mm)", "Tap to edit", true, "num0-10000", R.drawable.dyboxes);
            createChoiceRow(con, "regularNuts", "Regular Nuts in Foundation Bolts", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, null);
            createChoiceRow(con, "lockNuts", "Lock nuts in Foundation Bolts", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, null);
            createChoiceRow(con, "foundationCrack", "Crack in Tower Foundation", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, null);
            createChoiceRow(con, "dcMeter", "DC Energy Meter", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dymeasure1, null);
            createChoiceRow(con, "nmsBox", "NMS Box", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dymeasure1, null);

            l = createChoiceRow((LinearLayout) findView(R.id.ald), G.randomStr(10), "Existing Antenna Loading Details", " ", true, null, null, R.drawable.dbboxes, null);
            l.setOnClickListener(hideUnhideListener);
            con = getCon(R.id.ald);
            con.setVisibility(View.GONE);

            // Count rows follow one pattern: the edit row, then addNumCon right after it so the
            // repeated sections appear under the row, then a watcher that calls updateBoxes with
            // the same key. The key given to addNumCon must equal the literal used inside the
            // watcher, because updateBoxes finds the container under that key plus _numCon.
            l = createEditRow(con, "gsmNo", "No. of GSM Antenna", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            // Registers gsmNo_numCon. Without it, updateBoxes would look up a null id, and its
            // catch would drop every change to the count.
            addNumCon(con, "gsmNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(gsmNo);
            l = createEditRow(con, "mwNo", "No. of Microwave Antenna", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            addNumCon(con, "mwNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(mwNo);

            l = createChoiceRow((LinearLayout) findView(R.id.al), G.randomStr(10), "Additional Load", " ", true, null, null, R.drawable.dbboxes, null);
            l.setOnClickListener(hideUnhideListener);
            con = getCon(R.id.al);
            con.setVisibility(View.GONE);

            l = createEditRow(con, "mwMountNo", "Available Microwave Mounts", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            addNumCon(con, "mwMountNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(mwMountNo);
            l = createEditRow(con, "gsmMountNo", "Available GSM Mounts", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            addNumCon(con, "gsmMountNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(gsmMountNo);

            l = createChoiceRow((LinearLayout) findView(R.id.sd), G.randomStr(10), "Space Details", " ", true, null, null, R.drawable.dbboxes, null);
            l.setOnClickListener(hideUnhideListener);
            con = getCon(R.id.sd);
            con.setVisibility(View.GONE);

            l = createEditRow(con, "opNo", "No. of Operators", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            addNumCon(con, "opNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(opNo);
            l = createEditRow(con, "txRackNo", "No. of Tx Racks", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            addNumCon(con, "txRackNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(txRackNo);
            createEditRow(con, "shelterMake", "Make of Shelter", "Tap to edit", true, "str3-300", R.drawable.dyhome);
            createEditRow(con, "shelterLength", "Shelter Length (m)", "Tap to edit", true, "num0-1000", R.drawable.dyhome);
            createEditRow(con, "shelterWidth", "Shelter Width (m)", "Tap to edit", true, "num0-1000", R.drawable.dyhome);
            createEditRow(con, "shelterHeight", "Shelter Height (m)", "Tap to edit", true, "num0-1000", R.drawable.dyhome);
            createChoiceRow(con, "shelterExp", "Expansion Scope (ODBTS Possible)", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyhome, null);
            createChoiceRow(con, "shelterSpace", "Space for Another Shelter/OD Cage", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyhome, null);

            l = createChoiceRow((LinearLayout) findView(R.id.dl), G.randomStr(10), "DC Load", " ", true, null, null, R.drawable.dbboxes, null);
            l.setOnClickListener(hideUnhideListener);
            con = getCon(R.id.dl);
            con.setVisibility(View.GONE);

            // smpsNo gets a watcher that reads its key from details.curEdit instead of a literal.
            // Its sections nest further count containers for channels and MCBs.
            l = createEditRow(con, "smpsNo", "No. of SMPS", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            addNumCon(con, "smpsNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(smpsNo);

            l = createChoiceRow((LinearLayout) findView(R.id.id), G.randomStr(10), "Infra Details", " ", true, null, null, R.drawable.dbboxes, null);
            l.setOnClickListener(hideUnhideListener);
            con = getCon(R.id.id);
            con.setVisibility(View.GONE);

            l = createEditRow(con, "acNo", "No. of AC", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            addNumCon(con, "acNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(acNo);
            createEditRow(con, "impsMake", "Make of IMPS", "Tap to edit", true, "str3-300", R.drawable.dytoggle);
            createEditRow(con, "impsRating", "IMPS Rating", "Tap to edit", true, "num0-1000", R.drawable.dytoggle);
            createEditRow(con, "piuRange", "PIU Range", "Tap to edit", true, "str3-300", R.drawable.dytoggle);
            createEditRow(con, "dgMake", "Make of DG", "Tap to edit", true, "str3-300", R.drawable.dybolt);
            createEditRow(con, "dgRating", "Rating of DG", "Tap to edit", true, "num0-10000", R.drawable.dybolt);
            createEditRow(con, "dgBedLength", "DB Bed Length (m)", "Tap to edit", true, "num0-1000", R.drawable.dybolt);
            createEditRow(con, "dgBedWidth", "DB Bed Width (m)", "Tap to edit", true, "num0-1000", R.drawable.dybolt);
            createEditRow(con, "dgBedHeight", "DB Bed Height (m)", "Tap to edit", true, "num0-1000", R.drawable.dybolt);
            createChoiceRow(con, "dgAMF", "DG AMF", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, null);
            createEditRow(con, "rectifierModule", "No. of Equipped Rectifier Modules", "Tap to edit", true, "num0-1000", R.drawable.dylines);
            createEditRow(con, "freeSlots", "Free Slots", "Tap to edit", true, "num0-1000", R.drawable.dylines);
            createEditRow(con, "moduleRating", "Rating Per Module (Amp)", "Tap to edit", true, "num0-1000", R.drawable.dylines);

            // The battery container is added here, between the rectifier rows and the EB rows, so
            // battery sections appear at that point in the section.
            l = createEditRow(con, "batNo", "No. of Battery Banks", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
            addNumCon(con, "batNo");
            ((EditText) l.getChildAt(0)).addTextChangedListener(batNo);

            createChoiceRow(con, "ebPower", "Main EB Power Availability", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dypulse, null);
            createEditRow(con, "sanctionedLoad", "Sanctioned Load for Mains (KW)", "Tap to edit", true, "num0-1000", R.drawable.dypulse);
            createEditRow(con, "tpnRating", "Rating for TPN Box (Amp)", "Tap to edit", true, "num0-1000", R.drawable.dypulse);

            // Hides the keyboard before Main.resetPager runs. The host activity must be a Main, or
            // the cast throws inside this click handler.
            findView(R.id.btnback1).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard();
                            ((Main) getActivity()).resetPager();
                        }
                    }
            );
            // Like the back button, this dismisses the keyboard first and relies on the host being
            // Main to open the camera through showCam.
            findView(R.id.phototitle1).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard();
                            ((Main) getActivity()).showCam();
                        }
                    }
            );
            // Tapping this view only dismisses the keyboard.
            findView(R.id.con1).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard();
                        }
                    }
            );
            initCameraCB();
            findView(R.id.btnsave1).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard();
                            try {
                                // Sections are checked in screen order, and the loop returns at
                                // the first one that fails, so later sections are not validated
                                // and at most one section is expanded.
                                int[] in = new int[] {R.id.gd, R.id.td, R.id.ald, R.id.al, R.id.sd, R.id.dl, R.id.id};
                                for(int i=0; i<in.length; i++) {
                                    if(!runGetValue(in[i])) return;
                                }
                                // Both callbacks and the flag are set before getLocation is
                                // requested. This one copies latitude, longitude and accuracy from
                                // G.currentLocation into r, then calls saveApp15.
                                G.onLocationFound = new Callable<Object>() {
                                    public Object call() throws Exception {
                                        r.put("lat", G.currentLocation.getLatitude());
                                        r.put("lng", G.currentLocation.getLongitude());
                                        r.put("acc", G.currentLocation.getAccuracy());
                                        saveApp15();
                                        return null;
                                    }
                                };
                                G.onNoLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // A null reason skips this branch and falls through to
                                        // saving. When the reason is "GPS", the callback opens the
                                        // GPS settings and returns without saving, leaving
                                        // isWaitingLocation true so a later callback can still
                                        // save.
                                        if(G.onNoLocationFoundReason!=null && G.onNoLocationFoundReason.equals("GPS")) {
                                            ((Main) getActivity()).showGPSSettings(true);
                                            return null;
                                        }
                                        // Coordinates are added only when G.currentLocation is
                                        // non-null, so a record saved through this path may have
                                        // no lat, lng or acc.
                                        if(G.currentLocation!=null) {
                                            r.put("lat", G.currentLocation.getLatitude());
                                            r.put("lng", G.currentLocation.getLongitude());
                                            r.put("acc", G.currentLocation.getAccuracy());
                                        }
                                        saveApp15();
                                        return null;
                                    }
                                };
                                // Must be true before any callback reaches saveApp15, which
                                // returns at once otherwise. The wait dialog is shown after the
                                // location request is made.
                                isWaitingLocation = true;
                                ((Main) getActivity()).getLocation();
                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                            } catch (Exception e) {

                            }
                        }
                    }
            );
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the GSM antenna sections from the typed count, but only when the gsmNo field is not
     * focused; a change made while the field has focus leaves the sections as they are.
     */
    private TextWatcher gsmNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                EditText e = (EditText) findView(details.idMap.get("gsmNo"));
                if(e.hasFocus()) return;
                int no = 0;
                if (editable.toString().length() > 0) {
                    try {
                        // Non-digits are stripped first, so "4a" gives 4 and "-3" gives 3. An
                        // empty result, or one above the int range such as "3000000000", makes
                        // parseInt throw, so the count stays 0 and every section is removed.
                        no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                    } catch (Exception e1) {

                    }
                }
                updateBoxes("gsmNo", no);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Same focus rule and digit stripping as gsmNo, driving the microwave antenna sections, each
     * with diameter and height rows.
     */
    private TextWatcher mwNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText e = (EditText) findView(details.idMap.get("mwNo"));
            if(e.hasFocus()) return;
            int no = 0;
            if (editable.toString().length() > 0) {
                try {
                    no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                } catch (Exception e1) {

                }
            }
            updateBoxes("mwNo", no);
        }
    };

    /**
     * Same focus rule and parsing as gsmNo, for microwave mount sections, each holding one height
     * row.
     */
    private TextWatcher mwMountNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                EditText e = (EditText) findView(details.idMap.get("mwMountNo"));
                if(e.hasFocus()) return;
                int no = 0;
                if (editable.toString().length() > 0) {
                    try {
                        no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                    } catch (Exception e1) {

                    }
                }
                updateBoxes("mwMountNo", no);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Same focus rule and parsing as gsmNo, for GSM mount sections, each holding one height row.
     */
    private TextWatcher gsmMountNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText e = (EditText) findView(details.idMap.get("gsmMountNo"));
            if(e.hasFocus()) return;
            int no = 0;
            if (editable.toString().length() > 0) {
                try {
                    no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                } catch (Exception e1) {

                }
            }
            updateBoxes("gsmMountNo", no);
        }
    };

    /**
     * Same focus rule and parsing as gsmNo, for operator sections with BTS type, network type and
     * BTS count.
     */
    private TextWatcher opNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                EditText e = (EditText) findView(details.idMap.get("opNo"));
                if(e.hasFocus()) return;
                int no = 0;
                if (editable.toString().length() > 0) {
                    try {
                        no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                    } catch (Exception e1) {

                    }
                }
                updateBoxes("opNo", no);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Same focus rule and parsing as gsmNo, for Tx rack sections, each holding a size row.
     */
    private TextWatcher txRackNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText e = (EditText) findView(details.idMap.get("txRackNo"));
            if(e.hasFocus()) return;
            int no = 0;
            if (editable.toString().length() > 0) {
                try {
                    no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                } catch (Exception e1) {

                }
            }
            updateBoxes("txRackNo", no);
        }
    };

    /**
     * Same focus rule and parsing as gsmNo, for AC sections with rating and make.
     */
    private TextWatcher acNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText e = (EditText) findView(details.idMap.get("acNo"));
            if(e.hasFocus()) return;
            int no = 0;
            if (editable.toString().length() > 0) {
                try {
                    no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                } catch (Exception e1) {

                }
            }
            updateBoxes("acNo", no);
        }
    };

    /**
     * Same focus rule and parsing as gsmNo, for battery bank sections with make, rating and
     * voltage.
     */
    private TextWatcher batNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText e = (EditText) findView(details.idMap.get("batNo"));
            if(e.hasFocus()) return;
            int no = 0;
            if (editable.toString().length() > 0) {
                try {
                    no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                } catch (Exception e1) {

                }
            }
            updateBoxes("batNo", no);
        }
    };

    /**
     * The focus check uses the smpsNo field, but the key passed to updateBoxes comes from
     * details.curEdit. If curEdit carries another field's tag, that field's sections are rebuilt
     * instead.
     */
    private TextWatcher smpsNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText e = (EditText) findView(details.idMap.get("smpsNo"));
            if(e.hasFocus()) return;
            int no = 0;
            if (editable.toString().length() > 0) {
                try {
                    no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                } catch (Exception e1) {

                }
            }
            // The part before the first underscore is taken as the key; a tag such as smpsNo_x
            // gives smpsNo.
            String tag = details.curEdit.getTag().toString();
            String[] parts = tag.split("_");
            updateBoxes(parts[0], no);
        }
    };

    /**
     * One instance is shared by the channel-count row of every SMPS section, so it cannot hold a
     * fixed key; it takes the key from details.curEdit instead of from its own row. With curEdit
     * tagged smpsNoChannelNo0_x, it calls updateBoxes("smpsNoChannelNo0", n), which builds channel
     * sections.
     */
    private TextWatcher channelNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Does nothing while curEdit is null or still focused, matching the focus rule of the
            // fixed-key watchers.
            if (details.curEdit != null && !details.curEdit.hasFocus()) {
                int no = 0;
                if (editable.toString().length() > 0) {
                    try {
                        no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                    } catch (Exception e1) {

                    }
                }
                String tag = details.curEdit.getTag().toString();
                String[] parts = tag.split("_");
                updateBoxes(parts[0], no);
            }
        }
    };

    /**
     * Shared the same way by every MCB-count row. A key such as smpsNoChannelNo0MCBNo1 contains
     * both MCBNo and ChannelNo; updateBoxes tests MCBNo first, so MCB sections are built.
     */
    private TextWatcher mcbNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (details.curEdit != null && !details.curEdit.hasFocus()) {
                int no = 0;
                if (editable.toString().length() > 0) {
                    try {
                        no = Integer.parseInt(editable.toString().replaceAll("(?i)[^\\d]*", ""));
                    } catch (Exception e1) {

                    }
                }
                String tag = details.curEdit.getTag().toString();
                String[] parts = tag.split("_");
                updateBoxes(parts[0], no);
            }
        }
    };

    /**
     * Validates one section by walking the children of its container, which is child 1 of the
     * section layout. A child tagged with the numCon_ prefix holds repeated sections and is
     * checked by getNumConValues. An untagged LinearLayout is a count container that never held a
     * section and is skipped. Any other child is treated as a row whose first child carries the
     * field id.
     */
    private boolean runGetValue(int child) {
        try {
            // A row whose first child's id equals the idMap id of one of these keys gets true as
            // getValue's showmsg argument; every other direct row in the seven sections gets
            // false.
            String[] mand = new String[] {"siteName", "technology", "address", "pincode", "siteLat", "siteLng"};

            LinearLayout rl = (LinearLayout) findView(child);
            LinearLayout cl = (LinearLayout) rl.getChildAt(1);

            for (int i = 0; i < cl.getChildCount(); i++) {
                ViewGroup l = (ViewGroup) cl.getChildAt(i);
                boolean within = false;
                // A failing repeated section returns false without expanding the outer container.
                if(l.getTag()!=null && l.getTag().toString().matches("numCon_.*")) {
                    boolean res = getNumConValues((LinearLayout) l);
                    if(!res) {
                        return false;
                    }
                } else if(l.getTag()==null && l instanceof LinearLayout) continue;
                else {
                    // A child that is neither a tagged container nor an untagged LinearLayout must
                    // be a RelativeLayout. A ClassCastException here is caught below and ends
                    // validation with false.
                    l = (RelativeLayout) l;
                    for(int j=0; j<mand.length; j++) {
                        if(l.getChildAt(0).getId()==details.idMap.get(mand[j])) {
                            within = true;
                            break;
                        }
                    }
                    boolean valid = getValue(l.getChildAt(0).getId(), within, true);
                    if(!valid) {
                        // Expands the section so the failing row can be seen; only failures in
                        // direct rows do this.
                        cl.setVisibility(View.VISIBLE);
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e) {

        }
        // Any exception, including a missing section layout, counts as failure, so the save
        // handler stops without saving.
        return false;
    }

    /**
     * Walks each numbered section in a container and validates its rows with showmsg always true.
     * It recurses into nested containers, from SMPS sections to channels to MCBs. The child at
     * index 0 of each section is skipped; updateBoxes adds the numbered title row before any field
     * row. Returns false on the first invalid row or on any exception, and true for a container
     * with no sections.
     */
    private boolean getNumConValues(LinearLayout numCon) {
        try {
            for(int i=0; i<numCon.getChildCount(); i++) {
                LinearLayout holder = (LinearLayout) numCon.getChildAt(i);
                for(int j=1; j<holder.getChildCount(); j++) {
                    ViewGroup c = (ViewGroup) holder.getChildAt(j);
                    // Nested containers added by addNumCon inside a section are reached here; an
                    // untagged one has no sections yet and is skipped.
                    if(c.getTag()!=null && c.getTag().toString().matches("numCon_.*")) {
                        boolean res = getNumConValues((LinearLayout) c);
                        if(!res) {
                            return false;
                        }
                    } else if(c.getTag()==null && c instanceof LinearLayout) continue;
                    else {
                        // Same rule as runGetValue: anything else must be a RelativeLayout whose
                        // first child holds the field id.
                        c = (RelativeLayout) c;
                        ((TextView) c.getChildAt(0)).getText().toString();
                        boolean valid = getValue(c.getChildAt(0).getId(), true, true);
                        if(!valid) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Runs at most once per save request. The flag check and reset make later callbacks return at
     * once, and because the flag is cleared before the try, a failed save is not retried by
     * another callback. An exception in any step shows the error dialog instead of the saved
     * dialog.
     */
    private void saveApp15() {
        if(!isWaitingLocation) return;
        isWaitingLocation = false;
        try {
            r.put("app", G.app);
            // Math.round returns a long, and the result is never positive. A random value of 0.25
            // gives -250000000, and the full range is -1000000000 to 0.
            r.put("taskId", -1 * Math.round(Math.random() * 1000000000));
            // Time of saving in df's pattern, taken when the callback runs rather than when the
            // button was pressed.
            r.put("dt", df.format(new Date()));
            r.put("id", G.user.id);
            // Runs before r is handed to G.saveSyncData; its boolean result does not change what
            // follows.
            savePhotos();
            G.saveSyncData("saveAppTask", r);
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    // Adds or removes repeated sections so the field's container holds exactly count of them
    private void updateBoxes(String what, int count) {
        // The container is found through idMap under what+"_numCon". For an unregistered key the
        // null id fails when unboxed, and the catch leaves the form unchanged. Any exception
        // raised during building is swallowed as well, which can leave fewer sections than count.
        try {
            LinearLayout boxLayout = (LinearLayout) findView(details.idMap.get(what+"_numCon"));
            // Equal counts return early. Otherwise sections are trimmed from the end, so lowering
            // 3 to 1 drops sections 2 and 3 with what was typed in them, and raising the count
            // again builds new rows.
            if(count==boxLayout.getChildCount()) return;
            while(count<boxLayout.getChildCount()) boxLayout.removeViewAt(boxLayout.getChildCount()-1);
            while(boxLayout.getChildCount()<count) {
                // no is the 1-based number used in titles; no-1 is the 0-based suffix used in
                // keys. With 0 sections and a count of 2, the first pass makes GSM Antenna 1 with
                // keys like gsmNoAzimuth0, and the second makes GSM Antenna 2 with gsmNoAzimuth1.
                int no = boxLayout.getChildCount()+1;
                // Inflated with a null root, so the params below set the layout explicitly: full
                // width, wrapped height and 8 dp margins on each side.
                LinearLayout section = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
                LinearLayout.LayoutParams secParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                secParam.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));
                section.setLayoutParams(secParam);
                boxLayout.addView(section);
                // Rewritten on every addition, so after two sections it reads numCon_gsmNo1. The
                // validators read only the numCon_ prefix, and removing sections does not clear
                // the tag.
                boxLayout.setTag("numCon_"+what+(no-1));
                // Fixed keys are compared exactly. Nested keys are built by appending to what, so
                // they are matched by pattern further down. A key matching no branch still gets an
                // empty inflated section.
                if(what.equals("gsmNo")) {
                    createChoiceRow(section, G.randomStr(10), "GSM Antenna "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createEditRow(section, what+"Azimuth"+(no-1), "Azimuth", "Tap to edit", true, "num-180-180", R.drawable.dykeys);
                    createEditRow(section, what+"Length"+(no-1), "Length (m)", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                    createEditRow(section, what+"Width"+(no-1), "Width (m)", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                    createEditRow(section, what+"Height"+(no-1), "Height from Tower Top", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                } else if(what.equals("mwNo")) {
                    createChoiceRow(section, G.randomStr(10), "Microwave Antenna "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createEditRow(section, what+"Diameter"+(no-1), "Diameter (m)", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                    createEditRow(section, what+"Height"+(no-1), "Height from Tower Top", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                } else if(what.equals("mwMountNo")) {
                    createChoiceRow(section, G.randomStr(10), "Microwave Mount"+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createEditRow(section, what+"Height"+(no-1), "Height of MW Antenna Mount", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                } else if(what.equals("gsmMountNo")) {
                    createChoiceRow(section, G.randomStr(10), "GSM Mount "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createEditRow(section, what+"Height"+(no-1), "Height of GSM Antenna Mount", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                } else if(what.equals("opNo")) {
                    createChoiceRow(section, G.randomStr(10), "Operator "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createChoiceRow(section, what+"BTSType"+(no-1), "BTS Type", "Tap to select", true, new JSONArray("[\"ID\",\"OD\",\"Tower Top\"]"), null, R.drawable.dytype, null);
                    createChoiceRow(section, what+"NetworkType"+(no-1), "Network Type", "Tap to select", true, new JSONArray("[\"2G\",\"3G\",\"4G\"]"), null, R.drawable.dytype, null);
                    createEditRow(section, what+"NoBTS"+(no-1), "No. of BTS", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                } else if(what.equals("txRackNo")) {
                    createChoiceRow(section, G.randomStr(10), "Tx Rack "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createEditRow(section, what+"Size"+(no-1), "Size", "Tap to edit", true, "str3-1000", R.drawable.dykeys);
                } else if(what.equals("smpsNo")) {
                    createChoiceRow(section, G.randomStr(10), "SMPS "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createEditRow(section, what+"SmpsMake"+(no-1), "SMPS Make", "Tap to edit", true, "str3-300", R.drawable.dykeys);
                    createEditRow(section, what+"SmpsPower"+(no-1), "SMPS Power (W)", "Tap to edit", true, "num0-100000", R.drawable.dykeys);
                    // Each SMPS section holds its own channel-count row and container, keyed
                    // smpsNoChannelNo plus the index, e.g. smpsNoChannelNo0, and watched by the
                    // shared channelNo watcher.
                    RelativeLayout l = createEditRow(section, what+"ChannelNo"+(no-1), "No. of Channels", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
                    addNumCon(section, what+"ChannelNo"+(no-1));
                    ((EditText) l.getChildAt(0)).addTextChangedListener(channelNo);
                } else if(what.matches(".*MCBNo.*")) {
                    // This MCBNo test comes before the ChannelNo test because MCB keys such as
                    // smpsNoChannelNo0MCBNo0 also contain ChannelNo; with the order swapped, they
                    // would build channel sections again.
                    createChoiceRow(section, G.randomStr(10), "MCB "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createChoiceRow(section, what+"MCBPower"+(no-1), "MCB Power (Amp)", "Tap to select", true, new JSONArray("[\"16\",\"32\",\"64\",\"80\"]"), null, R.drawable.dykeys, null);
                    createEditRow(section, what+"MCBEquipment"+(no-1), "Equipment", "Tap to edit", true, "str3-1000", R.drawable.dykeys);
                    createEditRow(section, what+"MCBLoad"+(no-1), "DC Load", "Tap to edit", true, "num0-10000", R.drawable.dykeys);
                } else if(what.matches(".*ChannelNo.*")) {
                    // Reached with keys like smpsNoChannelNo0. Each channel adds an MCB-count row
                    // and container keyed what+MCBNo+index, e.g. smpsNoChannelNo0MCBNo0.
                    createChoiceRow(section, G.randomStr(10), "Channel "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    RelativeLayout l = createEditRow(section, what+"MCBNo"+(no-1), "No. of MCB", "Tap to edit", true, "num0-30", R.drawable.dyquestion);
                    addNumCon(section, what+"MCBNo"+(no-1));
                    ((EditText) l.getChildAt(0)).addTextChangedListener(mcbNo);
                } else if(what.equals("acNo")) {
                    createChoiceRow(section, G.randomStr(10), "AC "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createEditRow(section, what+"ACRating"+(no-1), "Rating of AC", "Tap to edit", true, "num0-100000", R.drawable.dykeys);
                    createEditRow(section, what+"ACMake"+(no-1), "Make of AC", "Tap to edit", true, "str3-300", R.drawable.dykeys);
                } else if(what.equals("batNo")) {
                    createChoiceRow(section, G.randomStr(10), "Battery Bank "+no, " ", true, null, null, R.drawable.dbboxes, null);
                    createEditRow(section, what+"BatMake"+(no-1), "Make of Battery", "Tap to edit", true, "str3-300", R.drawable.dykeys);
                    createEditRow(section, what+"BatRating"+(no-1), "Rating of Battery (Ah)", "Tap to edit", true, "num0-100000", R.drawable.dykeys);
                    createEditRow(section, what+"BatVoltage"+(no-1), "Battery Voltage (24/48)", "Tap to edit", true, "num0-1000", R.drawable.dykeys);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Appends a new vertical container to the section layout and returns it. The null returned on
     * failure makes the next setVisibility call in init throw, which ends init.
     */
    private LinearLayout getCon(int id) {
        try {
            LinearLayout cl = new LinearLayout(getActivity());
            cl.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findView(id)).addView(cl);
            return cl;
        } catch (Exception e) {
            return null;
        }
    }

    // Adds an empty container for the repeated sections of a field and registers it under "<field>_numCon"
    private void addNumCon(LinearLayout pcl, String suffix) {
        LinearLayout s2 = new LinearLayout(getActivity());
        s2.setOrientation(LinearLayout.VERTICAL);
        // This id is what idMap stores, so updateBoxes can find the container later. The container
        // stays untagged until a section is added, and the validators skip it while it is
        // untagged.
        int id = getViewId();
        s2.setId(id);
        details.idMap.put(suffix+"_numCon", id);
        // Added to pcl directly after the count row created just before, so the sections appear
        // right under that row.
        pcl.addView(s2);
    }

    /**
     * Assumes the clicked header's parent is a LinearLayout whose child 1 is the section's
     * container.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                hideKeyboard();
                LinearLayout parent = (LinearLayout) view.getParent();
                LinearLayout cont = (LinearLayout) parent.getChildAt(1);
                // Toggles between VISIBLE and GONE; GONE, unlike INVISIBLE, also frees the space
                // the container took.
                cont.setVisibility(cont.getVisibility()==View.VISIBLE? View.GONE : View.VISIBLE);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Formats as day, short month name, four-digit year and 12-hour time with seconds and an AM/PM
     * marker. Locale.ENGLISH keeps the month name and marker in English whatever the device
     * language.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
}
