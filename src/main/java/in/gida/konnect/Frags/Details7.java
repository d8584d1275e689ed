/*
 * Builds and drives one task's detail form: it fills labelled fields from the task JSON in data,
 * draws the task on a Mapbox map, lists earlier visits, and collects an interaction, disposition,
 * follow-up, remarks and optional card payment into record. Nearly all view work and platform
 * calls are forwarded to the owning Details instance. Choice lists live in the shared opts map,
 * and selection callbacks read the chosen index from parent.cind after the parent's picker runs.
 * Work triggered from outside (location found, dialog choice, payment finished) arrives through
 * callback slots on G and is reposted through handler. Saving validates fields in a fixed order,
 * waits for a location attempt, and only then writes record through saveApp7.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.IconFactory;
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
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no view of its own: every field and button it wires up belongs to the Details passed in, and
 * the constructor does all the setup at once.
 */
public class Details7 {
    /**
     * Assigned only inside onMapReady, so it stays null until the map has loaded.
     */
    MapboxMap map;
    Details parent;
    /**
     * Set just before a location request on save and cleared by saveApp7, so only the first
     * location callback after a save tap leads to a save.
     */
    boolean isWaitingLocation = false;
    /**
     * Task data; init and the callbacks modify it in place, for example rewriting ad, adding
     * avlata, pa, disp, dispCode, fd and payment results.
     */
    public JSONObject data;
    /**
     * Choice lists keyed by field key (intr, adrt, disp); the picker index parent.cind is read
     * against these arrays.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Every callback that arrives from outside is posted through this handler before it touches
     * views or data.
     */
    Handler handler;
    /**
     * Timestamp pattern with seconds and an AM/PM marker in English month names, used for the
     * follow-up value and the save time.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Output object that collects the values to be synced; the save code reads
     * record.getString("intr") right after validating intr, so it relies on getValue placing the
     * value there.
     */
    JSONObject record;
    /**
     * init runs inside the constructor, so the parent's views and mapView must already exist when
     * this object is built; otherwise the outer catch in init ends setup silently.
     */
    public Details7(Details d, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject record) {
        this.parent = d;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.record = record;
        init();
    }
    /**
     * This helper and the ones after it, down to startActivity, each pass their arguments straight
     * to a method on parent and return its result, so init can call them as if they were local.
     */
    private void setupField(int vId, View convertView, String key, String Title, String Placeholder, boolean isRequired, String vName, Callable cb) {
        parent.stt(vId, convertView, key, Title, Placeholder, isRequired, vName, cb);
    }
    private void setupEditableField(int vId, View convertView, String key, String Title, String Placeholder, boolean isRequired, String vName) {
        parent.ste(vId, convertView, key, Title, Placeholder, isRequired, vName);
    }
    private View findView(int id) {
        return parent.gi(id);
    }
    private void hideKeyboard() {
        parent.hideKeyboard();
    }
    /**
     * The parameter named parent hides the field of the same name, which is why the call goes
     * through this.parent.
     */
    private void setViewVisible(int id, boolean visible, View parent) {
        this.parent.sv(id, visible, parent);
    }
    private boolean getValue(int id, boolean validate, boolean saveToData) {
        return parent.getValue(id, validate, saveToData);
    }
    /**
     * The cast throws ClassCastException if the hosting activity is not an AppCompatActivity.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity)parent.getActivity();
    }
    private View getView() {
        return parent.getView();
    }
    private void getGMDirections() {
        parent.getGMDirections();
    }
    public void callNumber(String key) {
        parent.callNumber(key);
    }
    public void sendSMS(String msg, String to) {
        parent.sendSMS(msg, to);
    }
    public JSONObject checkCallLog(String num) {
        return parent.checkCallLog(num);
    }
    public void showDatePicker() {
        this.parent.showDatePicker();
    }
    public void showTimePicker() {
        this.parent.showTimePicker();
    }
    public void initCameraCB() {
        this.parent.initCameraCB();
    }
    private boolean savePhotos() {
        return parent.savePhotos();
    }
    private Resources getResources() {
        return parent.getResources();
    }
    private void startActivity(Intent i) {
        this.parent.startActivity(i);
    }
    /**
     * The whole body sits in one try, so any JSON or view exception ends all remaining setup with
     * nothing shown; later fields and listeners are then left unwired.
     */
    private void init () {
        try {
            // Fixed option lists are put into the shared map, replacing any earlier entry under
            // the same key; index 0 of intr is Call and index 1 is Visit.
            opts.put("intr", new JSONArray("[\"Call\",\"Visit\"]"));
            opts.put("adrt", new JSONArray("[\"Office\",\"Residence\",\"Shop\"]"));
            setupField(R.id.cn, null, "cn", "Name", "", false, null, null);

            setupField(R.id.mob, null, "mob", "Mobile", "", false, null, null);
            findView(R.id.mobicon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { callNumber("mob"); }
            });

            setupField(R.id.alt, null, "alt", "Alternate No", "", false, null, null);
            findView(R.id.alticon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { callNumber("alt"); }
            });

            setupField(R.id.bc, null, "bc", "Bill Company", "", false, null, null);
            // A payt value stored as the text "null" is dropped, so the payment call below falls
            // back to "bill_collection" instead of sending that text.
            if (data.has("payt") && data.getString("payt").equals("null")) {
                data.remove("payt");
            }
            // Map setup runs later, when the map is ready. Markers, the address tap, the
            // long-press handler and directions are wired only when the map is non-null and
            // fine-location permission is already granted; without permission none of them are set
            // up here.
            parent.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap m) {
                    map = m;
                    if (map != null) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Location puck options: gesture handling for tracking is turned on
                            // and the accuracy circle uses the app's primary colour.
                            LocationComponentOptions options = LocationComponentOptions.builder(getActivity()).trackingGesturesManagement(true).accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();
                            LocationComponent locationComponent = map.getLocationComponent();
                            locationComponent.activateLocationComponent(getActivity(), options);
                            locationComponent.setLocationComponentEnabled(true);

                            // The lat check alone gates the markers; a missing lng or cn throws
                            // inside this inner try, which skips the markers and camera move but
                            // still lets the listeners below be registered.
                            if (data.has("lat")) {
                                try {
                                    LatLng latlng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions mo = new MarkerOptions().position(latlng).title(data.getString("cn"));
                                    map.addMarker(mo);
                                    // The second marker uses the drawable loc_con so it can be
                                    // told apart from the task marker.
                                    if (data.has("avLat")) {
                                        latlng = new LatLng(data.getDouble("avLat"), data.getDouble("avLng"));
                                        IconFactory iconFactory = IconFactory.getInstance(getActivity());
                                        mo = new MarkerOptions().position(latlng).title("AV Location").icon(iconFactory.fromResource(R.drawable.loc_con));
                                        map.addMarker(mo);
                                    }
                                    // The camera centres on whichever point latlng was last set
                                    // to. With both avLat and lat present it zooms to level 15 on
                                    // the AV point; with lat only it zooms to the task point.
                                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, 15);
                                    map.animateCamera(update);
                                    parent.mapView.onResume();
                                } catch (Exception err) {   }
                            }

                            // Tapping the address and long-pressing the map lead to the same
                            // screen, Main.showMap with the task data and the parent's route.
                            findView(R.id.ad).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, parent.route);
                                }
                            });

                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(@NonNull LatLng point) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, parent.route);
                                }
                            });

                            // With a known location the directions are fetched at once. Otherwise
                            // a callback is left in G.onLocationFound and a location request is
                            // started, and getGMDirections runs when that callback is called.
                            if (G.currentLocation != null) {
                                getGMDirections();
                            } else {
                                G.onLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // Posting through handler runs getGMDirections on the
                                        // handler's thread rather than on the thread that called
                                        // the callback; its exceptions are swallowed.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    getGMDirections();
                                                } catch (Exception err) { }
                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).getLocation();
                            }
                        }
                    }
                }
                @Override
                public void onMapError(int i, @NonNull String s) { }
            });

            // Appends a dash and the pc value to the stored address when pc exists, so ad "A" with
            // pc "B" becomes "A - B" before the field shows it.
            if (data.has("ad")) {
                data.put("ad", data.getString("ad") + (data.has("pc") ? " - " + data.getString("pc") : ""));
            }
            setupField(R.id.ad, null, "ad", "Address", "No address available", true, null, null);
            // avlata is display text only: "Available" when AV coordinates exist, otherwise the
            // field shows its " - " placeholder.
            if (data.has("avLat")) {
                data.put("avlata", "Available");
            }
            setupField(R.id.avlata, null, "avlata", "AV Location", " - ", false, null, null);
            setupField(R.id.bi, null, "bi", "Billed ID", " - ", false, null, null);
            setupField(R.id.ab, null, "ab", "Allocation bucket", " - ", false, null, null);
            setupField(R.id.aldt, null, "aldt", "Date of allocation", " - ", false, null, null);
            setupField(R.id.bd, null, "bd", "Barring date", " - ", false, null, null);
            setupField(R.id.aos, null, "aos", "Allocated outstanding", " - ", false, null, null);
            setupField(R.id.cs, null, "cs", "Status", " - ", false, null, null);
            setupField(R.id.avr, null, "avr", "AV Remarks", " - ", false, null, null);

            // Hides the whole last-payment container when there is no lpm; the four fields below
            // are still set up either way.
            if (!data.has("lpm")) {
                setViewVisible(R.id.lpmcon, false, null);
            }
            setupField(R.id.lpt, null, "lpt", "Last payment details", " ", true, null, null);
            setupField(R.id.lpm, null, "lpm", "Mode", " - ", true, null, null);
            setupField(R.id.lpd, null, "lpd", "Date", " - ", true, null, null);
            setupField(R.id.lpa, null, "lpa", "Amount", " - ", true, null, null);

            // Each visit must have disposition.n. A missing key throws, and the outer catch stops
            // all later setup.
            if (data.has("visits")) {
                setViewVisible(R.id.pvcon, true, null);
                JSONArray visits = data.getJSONArray("visits");
                for (int i = 0; i < visits.length(); i++) {
                    JSONObject visit = visits.getJSONObject(i);
                    // Each visit is drawn from a fresh template. Child 0 gets the HTML line, for
                    // example "<b>D:</b> N" for visitDt D and disposition name N. Child 1 gets
                    // "Follow up: F" and a newline when followUpDt F exists, then the remarks (or
                    // nothing), and is made visible.
                    RelativeLayout rl = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                    TextView tv = ((TextView)rl.getChildAt(0));
                    String msg = "<b>"+ visit.optString("visitDt")+":</b> " + visit.getJSONObject("disposition").getString("n");
                    tv.setText(Html.fromHtml(msg));
                    tv = ((TextView)rl.getChildAt(1));
                    msg = (visit.has("followUpDt") ? "Follow up: " + visit.getString("followUpDt") + "\n" : "") + (visit.has("remarks") ? visit.getString("remarks") : "");
                    tv.setText(msg);
                    tv.setVisibility(View.VISIBLE);
                    // Rows are appended to pvcon in the array's order, below anything already in
                    // that layout.
                    LinearLayout childView = (LinearLayout)findView(R.id.pvcon);
                    childView.addView(rl);
                }
            }

            // After a choice is made, the callback stores the chosen label in data and shows the
            // address-type row only when the index is not 0. Picking Call (0) hides it and picking
            // Visit (1) shows it.
            setupField(R.id.intr, null, "intr", "Interaction", "Tap to select", true, "intr", new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                data.put("intr", opts.get("intr").getString(parent.cind));
                                setViewVisible(R.id.adrthold, parent.cind != 0, null);
                            } catch (Exception err) { }
                        }
                    });
                    return null;
                }
            });

            setupField(R.id.adrt, null, "adrt", "Address type", "Tap to select", true, "adrt", null);
            // Builds the disposition labels from the n field of each G.user.app7Disp entry in the
            // same order. Because of this, parent.cind indexes both this list and app7Disp to the
            // same disposition.
            JSONArray app7Disp = new JSONArray();
            for (int i = 0; i < G.user.app7Disp.length(); i++) {
                app7Disp.put(G.user.app7Disp.getJSONObject(i).getString("n"));
            }
            opts.put("disp", app7Disp);
            setupField(R.id.disp, null, "disp", "Disposition", "Tap to select", true, "disp", new Callable() {
                @Override
                public Object call() throws Exception {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The full disposition object is kept as dispCode. Both save paths
                                // later copy it to record and throw if it is absent, which happens
                                // when no disposition has been picked.
                                JSONObject dispCode = G.user.app7Disp.getJSONObject(parent.cind);
                                data.put("disp", opts.get("disp").getString(parent.cind));
                                data.put("dispCode", dispCode);
                                // fw equal to 1 shows the follow-up row and code PAID shows the
                                // payment block. Each flag is re-evaluated on every pick, so
                                // choosing another disposition hides rows shown earlier.
                                setViewVisible(R.id.fdhold, dispCode.has("fw") && dispCode.getInt("fw") == 1, null);
                                setViewVisible(R.id.collectcon, dispCode.has("code") && dispCode.getString("code").equals("PAID"), null);
                                // For code ANF, when an avad is present and differs from the
                                // current ad, a dialog is shown, ad is replaced by avad, the label
                                // is rewritten, and the updated task is written back through
                                // G.dbh.insertTasks as a one-element array.
                                if (dispCode.has("code") && dispCode.getString("code").equals("ANF")) {
                                    if (data.has("avad") && !data.getString("avad").equals(data.getString("ad"))) {
                                        ((Main) getActivity()).showDialog(R.string.a7avaddress, R.string.a7avaddressmsg, R.string.close, null);
                                        data.put("ad", data.getString("avad"));
                                        ((TextView)findView(R.id.ad)).setText(Html.fromHtml("<b>AV Address: </b>" + data.getString("avad")));
                                        JSONArray ar = new JSONArray(); ar.put(data);
                                        G.dbh.insertTasks(ar);
                                    }
                                }
                            } catch (Exception err) { }
                        }
                    });
                    return null;
                }
            });
            setupField(R.id.fd, null, "fd", "Follow up", "Tap to select date", true, null, null);
            // The date callback is put in G.selDateCB before the picker opens, so it reads
            // whatever parent.calendar holds when the picker finishes.
            findView(R.id.fdhold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    G.selDateCB = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            // The follow-up must be at least a minute ahead and no more than 31 days away
                            if (parent.calendar.getTime().getTime() < new Date().getTime() + 60000) {
                                ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                return null;
                            }
                            // 2678400000 ms is 31 × 86,400,000 ms. A picked time more than 31 days
                            // ahead gets a dialog and leaves fd unchanged, like the one-minute
                            // check above.
                            if (parent.calendar.getTime().getTime() > new Date().getTime() + 2678400000L) {
                                ((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                return null;
                            }
                            // data keeps the seconds-precision df form, while the label uses a
                            // shorter pattern without seconds; the save path reads data's value.
                            data.put("fd", df.format(parent.calendar.getTime()));
                            SimpleDateFormat _df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView)findView(R.id.fd)).setText(Html.fromHtml("<b>Follow up: </b>" + _df.format(parent.calendar.getTime())));
                            return null;
                        }
                    };
                    showDatePicker();
                }
            });
            // The last argument is a validation spec string passed through to the parent
            // unchanged, as on the editable fields below.
            setupEditableField(R.id.rm, null, "rm", "Remarks", "Tap to edit", true, "str4-200");
            setupField(R.id.ct, null, "ct", "Collect Payment", " ", true, null, null);
            // Payment amount starts as the outstanding amount when one is present.
            if (data.has("aos")) {
                data.put("pa", data.getString("aos"));
            }
            setupEditableField(R.id.pa, null, "pa", "Payment Amount", "Tap to edit", true, "num1-1000000");
            setupEditableField(R.id.wa, null, "wa", "Waiver Amount", "Tap to edit", true, "num0-500");
            setupEditableField(R.id.am, null, "am", "Alt Mobile", "Tap to edit", true, "phone");
            setupEditableField(R.id.ae, null, "ae", "Alt Email", "Tap to edit", true, "email");

            setupField(R.id.ez, null, "ez", "EzTap Payment", "Tap to pay", true, null, null);
            // Validates in the same order as the save button: intr, adrt only for a Visit, disp,
            // fd only while its row is visible, rm and pa. The first failure returns, and any
            // exception is swallowed. wa, am and ae are then read without validation, before the
            // payment method list is shown.
            findView(R.id.ezhold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideKeyboard();
                        if (!getValue(R.id.intr, true, true)) {
                            return;
                        }
                        if (record.getString("intr").equals("Visit")) {
                            if (!getValue(R.id.adrt, true, true)) {
                                return;
                            }
                        }
                        if (!getValue(R.id.disp, true, true)) {
                            return;
                        }
                        // Throws, and so silently ends the click, when no disposition has been
                        // chosen yet, because dispCode is only set by the disposition callback.
                        record.put("dispCode", data.getJSONObject("dispCode"));
                        if (findView(R.id.fdhold).getVisibility() == View.VISIBLE) {
                            if (!getValue(R.id.fd, true, true)) {
                                return;
                            }
                        }
                        if (!getValue(R.id.rm, true, true)) {
                            return;
                        }
                        if (!getValue(R.id.pa, true, true)) {
                            return;
                        }
                        getValue(R.id.wa, false, false);
                        getValue(R.id.am, false, false);
                        getValue(R.id.ae, false, false);
                        // The callback is put in place before the three-item method list (Cash,
                        // Cheque, Credit/Debit card) is shown. It reads the chosen position from
                        // G.onDialogListCBIndex and does its work through handler.
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Payment arguments fall back step by step: email is a
                                        // non-empty ae, else em, else null; invoice defaults to
                                        // "999999"; the alternate number falls back to mob; lob
                                        // defaults to "mobile"; the amount is read from record's
                                        // pa.
                                        try {
                                            // Put in place before the payment starts so the result
                                            // can be handled. It clears itself first, so a second
                                            // completion signal finds no handler here.
                                            G.onPayCompleteCB = new Callable<JSONObject>() {
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                G.onPayCompleteCB = null;
                                                                // Parses G.onPayCompleteData as JSON. authCode is
                                                                // optional, but amt and txnId are required; if
                                                                // either is missing the rest is skipped and no save
                                                                // is triggered.
                                                                JSONObject resp = new JSONObject(G.onPayCompleteData);
                                                                if (resp.has("authCode")) {
                                                                    data.put("authCode", resp.getString("authCode"));
                                                                }
                                                                data.put("paidAmt", resp.getString("amt"));
                                                                data.put("txnId", resp.getString("txnId"));
                                                                // Completing a payment runs the normal save flow by
                                                                // clicking the save button, which reads the paidAmt
                                                                // and txnId just stored.
                                                                findView(R.id.btnsave1).callOnClick();
                                                            } catch (Exception err) { }
                                                        }
                                                    });
                                                    return null;
                                                }
                                            };
                                            ((Main) getActivity()).startEzePayment(record.getDouble("pa"),
                                                    G.onDialogListCBIndex,
                                                    data.getString("id"),
                                                    data.has("payt") ? data.getString("payt") : "bill_collection",
                                                    G.user.mobile,
                                                    data.getString("mob"),
                                                    data.getString("bi"),
                                                    data.has("ae") && data.getString("ae").length() > 0 ? data.getString("ae") : (data.has("em") ? data.getString("em") : null),
                                                    data.has("inv") ? data.getString("inv") : "999999",
                                                    data.has("am") ? data.getString("am") : data.getString("mob"),
                                                    data.has("lob") ? data.getString("lob") : "mobile"
                                            );
                                        } catch (Exception err) { }
                                    }
                                });
                                return null;
                            }
                        };
                        ((Main)getActivity()).showListDialog(R.string.paymentmethod, R.string.cancel, null, new JSONArray("[\"Cash\",\"Cheque\",\"Credit/Debit card\"]").toString(),  null);
                    } catch (Exception err) { }
                }
            });

            findView(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main)getActivity()).showCam();
                }
            });
            // Tapping the content area only dismisses the keyboard.
            findView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                }
            });
            // Going back hides the keyboard and resets the pager without saving anything.
            findView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main)getActivity()).resetPager();
                }
            });
            // Save validation follows the same order as the payment path, with one difference: the
            // follow-up is taken from data, where the date callback put it, rather than through
            // getValue.
            findView(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!getValue(R.id.intr, true, true)) {
                            return;
                        }
                        if (record.getString("intr").equals("Visit")) {
                            if (!getValue(R.id.adrt, true, true)) {
                                return;
                            }
                        }
                        if (!getValue(R.id.disp, true, true)) {
                            return;
                        }
                        record.put("dispCode", data.getJSONObject("dispCode"));
                        if (findView(R.id.fdhold).getVisibility() == View.VISIBLE) {
                            if (data.has("fd")) {
                                record.put("fd", data.getString("fd"));
                            } else {
                                ((Main)getActivity()).showDialog(R.string.missinginput, "Please enter the follow-up date before saving", R.string.close, null);
                                return;
                            }
                        }
                        if (!getValue(R.id.rm, true, true)) {
                            return;
                        }

                        // Payment fields are required only while the payment block is visible.
                        // paidAmt and txnId must already be in data from a finished payment;
                        // otherwise getString throws and the save stops with no message.
                        if (findView(R.id.collectcon).getVisibility() == View.VISIBLE) {
                            if (!getValue(R.id.pa, true, true)) {
                                return;
                            }
                            getValue(R.id.wa, false, false);
                            if (data.has("authCode")) {
                                record.put("authCode", data.getString("authCode"));
                            }
                            record.put("paidAmt", data.getString("paidAmt"));
                            record.put("txnId", data.getString("txnId"));
                        }
                        // Both location outcomes are set before the request. Found stores lat and
                        // lng in record and saves. Not found with reason "GPS" opens GPS settings
                        // without saving, and any other reason saves without coordinates.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                record.put("lat", G.currentLocation.getLatitude());
                                record.put("lng", G.currentLocation.getLongitude());
                                saveApp7();
                                return null;
                            }
                        };
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                    ((Main) getActivity()).showGPSSettings(true);
                                } else {
                                    saveApp7();
                                }
                                return null;
                            }
                        };
                        // Must be set before getLocation, because a location callback may call
                        // saveApp7, and saveApp7 returns at once while this flag is false.
                        isWaitingLocation = true; 
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    } catch (Exception err) { }
                }
            });
            // Sets up the parent's camera callback once the form is wired.
            initCameraCB();
            // Directions are also requested here whenever the task has a lat, separately from the
            // map-ready path above.
            if (data.has("lat")) {
                getGMDirections();
            }
        } catch (Exception err) {  }
    }

    /**
     * Finishes a save once the location wait ends. It fills in the app, task, timestamp and user
     * fields on record, queues it for sync, disables the local task and resets the pager; any
     * failure shows the save-error dialog.
     */
    private void saveApp7() {
        try {
            // The check and the reset two lines below make repeat calls do nothing, so only the
            // first location outcome after a save tap saves.
            if (!isWaitingLocation) { return; }
            ((Main) getActivity()).dismissDialog();
            isWaitingLocation = false;
            record.put("app", G.app);
            record.put("taskId", data.getString("id"));
            // Photos are saved before any sync data. On failure the flag has already been cleared,
            // so a later location callback will not retry the save.
            if (!savePhotos()) {
                ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                return;
            }
            // The save time uses df, giving day, short English month, year, and 12-hour time with
            // seconds and an AM/PM marker.
            record.put("dt", this.df.format(new Date()));
            record.put("id", G.user.id);
            // Queues record for sync under the "saveAppTask" name first, then disables the task by
            // its numeric id. If the id cannot be read as a long, the catch shows the error dialog
            // after the sync data has already been queued.
            G.saveSyncData("saveAppTask", record);
            G.dbh.disableTask(data.getLong("id"));
            ((Main) getActivity()).resetPager();
            ((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
        } catch (Exception err) {
            ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

}
