/*
 * Builds and runs the detail screen for one field task held as a JSON object, handing almost all
 * view work to the Details parent. The constructor fills the shared options map with reason lists,
 * adds the info rows and the map, and wires the action buttons. Each button flow writes keys into
 * the shared request object, sets the G.onLocationFound and G.onNoLocationFound callbacks and then
 * asks Main for a location. Those callbacks add coordinates and call saveApp19, which acts only
 * while isWaitingLocation is set. It sends Complete, Appointment and Onsite to the network, hands
 * other actions to G.saveSyncData, and then updates the stored task and the buttons.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no view of its own: the constructor builds everything at once, and the lambdas created
 * there read these fields later, when buttons, dialogs or location results fire.
 */
public class Details19 {
    /**
     * Outgoing payload shared by every flow on this screen and never reset here, so keys put by
     * one attempt, such as revertReason or lat, are still present when a later action is built.
     */
    JSONObject request;
    /**
     * Owner of the views and helper methods; most private methods below simply forward to it.
     */
    Details parent;
    Handler handler;
    /**
     * Option lists keyed by name; init adds six keys, and the three *Names arrays are turned into
     * strings with toString for showListDialog.
     */
    HashMap<String, JSONArray> opts;
    /**
     * Task record whose workflow state is read by key presence (has), not by value: ast,
     * aptChanged, re, fieldTaskAcceptedDt and fieldTaskOnsiteDt decide the button labels and which
     * action Save sends.
     */
    public JSONObject data;
    MapboxMap map;
    /**
     * Gate for saveApp19: every flow sets it just before asking for a location, and saveApp19
     * clears it, so only the first location callback after a request saves and any later one
     * returns early.
     */
    boolean isWaitingLocation = false;
    /**
     * init and getScon declare local variables with this same name, so their containers never
     * reach this field.
     */
    private ViewGroup scon;
    /**
     * Formats stored timestamps with seconds and an English AM/PM marker, so 14:05:09 comes out as
     * 02:05:09 PM in the time part; it is used for ast, both fieldTask*Dt keys and the request's
     * dt.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    /**
     * Returns the new row so that callers can attach a call button or a click listener to it, as
     * init does for mob and the tag-details header.
     */
    private RelativeLayout createTextRow(ViewGroup con, String tag, String label, String val, boolean editable, JSONArray options, @Nullable Callable onSelectCB, int iconId, @Nullable Integer idm) {
        return parent.ctt(con, tag, label, val, editable, options, onSelectCB, iconId, idm);
    }

    /**
     * Unlike createTextRow, this addresses the row by a view id rather than a container; init uses
     * it for R.id.apt, R.id.ad and R.id.ll.
     */
    private void setTextRow(int id, @Nullable View row, @Nullable String tag, String label, String val, boolean editable, @Nullable String iDo, @Nullable Callable onSelectCB) {
        parent.stt(id, row, tag, label, val, editable, iDo, onSelectCB);
    }

    /**
     * Edit rows are created with a tag such as bontm or tc; the Save handler later reads the same
     * tags through parent.idMap and checks them with getValue.
     */
    private RelativeLayout createEditRow(LinearLayout root, String tag, String label, String val, boolean editable, @Nullable String interpolateId, int iconId) {
        return parent.cte(root, tag, label, val, editable, interpolateId, iconId);
    }

    private void setEditRow(int id, View row, String tag, String label, String val, boolean editable, String iDo) {
        parent.ste(id, row, tag, label, val, editable, iDo);
    }

    /**
     * Every view lookup in this class goes through this wrapper, and callers cast the result
     * straight to the type they expect.
     */
    private View getViewById(int id) {
        return parent.gi(id);
    }

    private void hideKeyboard() {
        parent.hideKeyboard();
    }

    /**
     * Used to hide or show btncon2, btnreject1 and rmcon as the task moves between states.
     */
    private void setViewVisible(int id, boolean vis, @Nullable View alterView) {
        parent.sv(id, vis, alterView);
    }

    private int getViewId() {
        return parent.getViewId();
    }


    /**
     * The Save handler calls this with required and input both true; a false result makes the
     * handler return before any location is requested.
     */
    private boolean getValue(int viewId, boolean required, boolean input) {
        return parent.getValue(viewId, required, input);
    }

    /**
     * Callers cast this further to Main to reach its dialog, map, pager and location helpers.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) parent.getActivity();
    }

    private View getView() {
        return parent.getView();
    }

    /**
     * Called from the map callback once a current location exists, either at once or after
     * G.onLocationFound fires.
     */
    private void getGMDirections() {
        parent.getGMDirections();
    }

    public void callNumber(String phno) {
        parent.callNumber(phno);
    }

    public void sendSMS(String phno, String msg) {
        parent.sendSMS(phno, msg);
    }


    /**
     * Returns whatever the parent returns.
     */
    public JSONObject checkCallLog(String phno) {
        return parent.checkCallLog(phno);
    }

    public void showDatePicker() {
        parent.showDatePicker();
    }

    public void showTimePicker() {
        parent.showTimePicker();
    }

    public void initCameraCB() {
        parent.initCameraCB();
    }

    /**
     * saveApp19 calls this first, before it adds the common request fields.
     */
    private boolean savePhotos() {
        return parent.savePhotos();
    }

    private Resources getResources() {
        return parent.getResources();
    }

    private void startActivity(Intent intent) {
        parent.startActivity(intent);
    }

    /**
     * Stores its collaborators and builds the whole screen at once through init, so the parent's
     * views and G.user's reason arrays must be ready before construction.
     */
    public Details19(Details parent, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject request) {
        this.parent = parent;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.request = request;
        // Runs last so that every field used by init and by the lambdas it creates is already
        // assigned.
        init();
    }

    /**
     * Works in two independent try blocks: the first copies the reason lists into opts, the second
     * builds rows, the map and button handlers; a failure in the first does not stop the second.
     */
    private void init() {
        try {
            // Each of the three blocks copies one G.user array into temp and then splits it into
            // the full objects and their "n" strings, so a list of [{"n":"A"},{"n":"B"}] gives
            // cancellation both objects and cancellationReasonNames ["A","B"].
            JSONArray cancellationReasons = new JSONArray();
            JSONArray cancellationReasonsn = new JSONArray();
            JSONArray temp = new JSONArray();
            // getJSONObject and getString throw for an entry that is not an object or lacks "n";
            // the exception skips every block after this point, leaving those opts keys unset.
            for (int i = 0; i < G.user.app19CR.length(); i++)
                temp.put(G.user.app19CR.getJSONObject(i));
            for (int i = 0; i < temp.length(); i++) {
                cancellationReasonsn.put(temp.getJSONObject(i).getString("n"));
                cancellationReasons.put(temp.get(i));
            }
            // The names array is what the list dialogs show; the full objects are stored alongside
            // under a separate key.
            opts.put("cancellation", cancellationReasons);
            opts.put("cancellationReasonNames", cancellationReasonsn);
            // Same copy-and-split pattern for the revert reasons used by the Reject flows.
            JSONArray revertReasons = new JSONArray(), revertReasonsn = new JSONArray();
            temp = new JSONArray();
            for (int i = 0; i < G.user.app19RR.length(); i++)
                temp.put(G.user.app19RR.getJSONObject(i));
            for (int i = 0; i < temp.length(); i++) {
                revertReasonsn.put(temp.getJSONObject(i).getString("n"));
                revertReasons.put(temp.get(i));
            }
            opts.put("revertReasons", revertReasons);
            opts.put("revertReasonNames", revertReasonsn);
            // Same pattern for the reasons asked when an existing appointment is moved.
            JSONArray rescheduleReasons = new JSONArray();
            JSONArray rescheduleReasonsn = new JSONArray();
            temp = new JSONArray();
            for (int i = 0; i < G.user.app19RAR.length(); i++)
                temp.put(G.user.app19RAR.getJSONObject(i));
            for (int i = 0; i < temp.length(); i++) {
                rescheduleReasonsn.put(temp.getJSONObject(i).getString("n"));
                rescheduleReasons.put(temp.get(i));
            }
            opts.put("rescheduleReasons", rescheduleReasons);
            opts.put("rescheduleReasonNames", rescheduleReasonsn);
        } catch (Exception e) {
            // a failure while loading the reason lists does not stop the details from being built
        }
        // Any exception from here on lands in the outer catch, so views set up after the failing
        // step are left unwired.
        try {
            // Rows are created with tags matching the data keys and " - " as the value passed in.
            LinearLayout tabl = (LinearLayout) getViewById(R.id.contactinfo);
            RelativeLayout row = createTextRow(tabl, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
            row = createTextRow(tabl, "mob", "Mobile Number", " - ", false, null, null, R.drawable.dgphone, null);
            // The call button's tag is the literal string "mob", and that string is what
            // callNumber receives on click.
            addCallBtn(row, "mob");

            // Apart from cid and status, each general-info row is added only when data has its
            // key, so the set of rows differs from task to task.
            tabl = (LinearLayout) getViewById(R.id.generalinfo);
            createTextRow(tabl, "cid", "CRM Order ID", " - ", false, null, null, R.drawable.dbbookmark, null);
            if (data.has("tmCity"))
                createTextRow(tabl, "tmCity", "City", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tt"))
                createTextRow(tabl, "tt", "Task Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("pt"))
                createTextRow(tabl, "pt", "PRI Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tp"))
                createTextRow(tabl, "tp", "Tariff Plan", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tech"))
                createTextRow(tabl, "tech", "Technology", " - ", false, null, null, R.drawable.dbmeasure1, null);
            // The appointment goes into the existing R.id.apt view instead of a new row, with "No
            // appointment set" as the value passed.
            if (data.has("ast"))
                setTextRow(R.id.apt, null, "ast", "Appointment", "No appointment set", true, null, null);
            if (data.has("aet"))
                createTextRow(tabl, "aet", "Appointment End Time", " - ", false, null, null, R.drawable.dbmeasure1, null);
            // From here the optional rows are passed editable true with "-" as the value.
            if (data.has("ltg"))
                createTextRow(tabl, "ltg", "Switch-LTG", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("klm"))
                createTextRow(tabl, "klm", "Switch-KLM", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("sdh"))
                createTextRow(tabl, "sdh", "SDH/CEN- KLM", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("crmz"))
                createTextRow(tabl, "crmz", "CRM Zone", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("cafn"))
                createTextRow(tabl, "cafn", "CAF Number", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("sin"))
                createTextRow(tabl, "sin", "SI Number", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("acn"))
                createTextRow(tabl, "acn", "Account Number", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("pin"))
                createTextRow(tabl, "pin", "Pilot Number", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("ft"))
                createTextRow(tabl, "ft", "Facility Type", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("pt"))
                createTextRow(tabl, "pt", "SDH/CEN- KLM", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("chn"))
                createTextRow(tabl, "chn", "Product Type", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("pn"))
                createTextRow(tabl, "pn", "Channels", "-", true, null, null, R.drawable.dygear2, null);
            if (data.has("prir"))
                createTextRow(tabl, "prir", "TX NOC Remarks", "-", true, null, null, R.drawable.dygear2, null);


            // Status is added unconditionally as the last general-info row.
            createTextRow(tabl, "status", "Status", " - ", false, null, null, R.drawable.dbstart, null);

            // Builds a collapsible card: a header row, then a container of sub-cards for the
            // network hierarchy levels present in td.
            if (data.has("td")) {
                row = createTextRow((LinearLayout) getViewById(R.id.tagdetails), G.randomStr(10), "Tag Details", " ", true, null, null, R.drawable.dghome, null);
                // hideUnhideListener toggles child 1 of the header's parent, so this relies on the
                // header being the first child of tagdetails and getCon's container the second.
                row.setOnClickListener(hideUnhideListener);
                LinearLayout con = getCon(R.id.tagdetails);
                // The body starts collapsed until the header is tapped.
                con.setVisibility(View.GONE);
                // Levels are visited in this fixed array order, not in JSON order; with td =
                // {"Pillar":{"Name":"P1","InPort":"3"}} one sub-card is built with rows Pillar,
                // Name P1 and InPort 3.
                String[] hierarchy = {"MDF", "Pillar", "MUX", "Chassis", "CustomerEnd", "SubPillar", "DP", "PDP"};
                String[] details = {"Name", "InPort", "OutPort", "Location"};
                for (int i = 0; i < hierarchy.length; i++) {
                    if (data.getJSONObject("td").has(hierarchy[i])) {
                        // Each level present in td gets its own sub-card, whose first row carries
                        // the level name.
                        LinearLayout scon = getScon(con);
                        createTextRow(scon, "xx", hierarchy[i], "-", true, null, null, R.drawable.dggear1, null);
                        for (int j = 0; j < details.length; j++) {
                            if (data.getJSONObject("td").has(hierarchy[i])) {
                                if (data.getJSONObject("td").getJSONObject(hierarchy[i]).has(details[j])) {
                                    // Only the four fields in details are shown; any other key
                                    // inside a level is ignored.
                                    createTextRow(scon, "xx", details[j], data.getJSONObject("td").getJSONObject(hierarchy[i]).getString(details[j]), true, null, null, R.drawable.dygear2, null);
                                }
                            }
                        }
                    }
                }

            }
            // Map setup waits for the map to be ready and then runs inside this callback, after
            // init itself has returned.
            parent.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    // The map is stored both on the parent and here, and the following calls use
                    // this class's copy.
                    parent.map = mapboxMap;
                    map = mapboxMap;
                    if (map != null) {
                        // Without fine-location permission at this moment, nothing below runs: no
                        // location puck, marker, address click, long-press handler or directions.
                        if (ContextCompat.checkSelfPermission((AppCompatActivity) parent.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder((AppCompatActivity) parent.getActivity())
                                    .trackingGesturesManagement(true)
                                    .accuracyColor(ContextCompat.getColor((AppCompatActivity) parent.getActivity(), R.color.colorPrimary))
                                    .build();
                            // The location component is activated with these options before being
                            // enabled; it needs activation before it can be used.
                            LocationComponent locationComponent = map.getLocationComponent();
                            locationComponent.activateLocationComponent((AppCompatActivity) parent.getActivity(), locationComponentOptions);
                            locationComponent.setLocationComponentEnabled(true);
                            // lat, lng and sn are read with throwing getters inside this try, so a
                            // task with lat but no lng or sn gets no marker and no camera move,
                            // and the error is dropped.
                            if (data.has("lat")) {
                                try {
                                    LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions marker = new MarkerOptions()
                                            .position(latLng)
                                            .title(data.getString("sn"));
                                    map.addMarker(marker);

                                    // Zoom level 15, centred on the task's coordinates.
                                    CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                    map.animateCamera(location);
                                    parent.mapView.onResume();
                                } catch (Exception e) {

                                }
                            }
                            // A tap on the address row and a long press on the map both open the
                            // full map through Main.showMap with the task data and parent.route.
                            getViewById(R.id.ad).setOnClickListener((View view) -> {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, parent.route);
                            });
                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(@NonNull LatLng point) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, parent.route);
                                }
                            });
                            // With a location already known, directions are requested at once;
                            // otherwise the request is deferred until a location arrives.
                            if (G.currentLocation != null)
                                getGMDirections();
                            else {
                                // This callback is replaced by any later flow that sets
                                // G.onLocationFound before a location arrives, and in that case
                                // directions are not fetched.
                                G.onLocationFound = () -> {
                                    // Posted to the handler passed in, so getGMDirections runs on
                                    // that handler's thread rather than in the caller of the
                                    // location callback.
                                    handler.post(() -> {
                                        try {
                                            getGMDirections();
                                        } catch (Exception e) {

                                        }
                                    });
                                    // Returns null because the callback has the Callable shape.
                                    return null;
                                };
                                ((Main) getActivity()).getLocation();
                            }
                        }
                    }
                }

                @Override
                public void onMapError(int i, String s) {

                }
            });

            // The address and coordinates go into existing views by id, like the appointment row.
            setTextRow(R.id.ad, null, "ad", "Installation Address", " - ", false, null, null);
            setTextRow(R.id.ll, null, "ll", "Lat-Long", " - ", false, null, null);
            // The input container stays hidden until the task is on site; showInputFields makes it
            // visible.
            getViewById(R.id.inpcon).setVisibility(View.GONE);


            // Back leaves the task by resetting Main's pager, and nothing is saved.
            getViewById(R.id.btnback1).setOnClickListener((View view) -> {
                hideKeyboard();
                ((Main) getActivity()).resetPager();
            });
            // btnrevert shares onRejectClick, which chooses Cancel or Reject from
            // fieldTaskAcceptedDt.
            getViewById(R.id.btnrevert).setOnClickListener(onRejectClick);
            // Reject from the on-site state: pick a revert reason, then fetch a location, then
            // save. btnreject1 is hidden until fieldTaskOnsiteDt exists.
            getViewById(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list callback must be in place before showListDialog opens; the chosen
                    // name arrives in G.onDialogListCBData.
                    G.onDialogListCB = () -> {
                        String rr = G.onDialogListCBData;
                        request.put("revertReason", rr);
                        request.put("action", "Reject");
                        // Reads G.currentLocation without a null check, so it expects Main to have
                        // set it before this fires.
                        G.onLocationFound = () -> {
                            request.put("lat", G.currentLocation.getLatitude());
                            request.put("lng", G.currentLocation.getLongitude());
                            request.put("acc", G.currentLocation.getAccuracy());
                            saveApp19();
                            return null;
                        };
                        // For the reason "GPS" only the settings prompt is shown, and
                        // isWaitingLocation stays true so a later location callback can still
                        // save.
                        G.onNoLocationFound = () -> {
                            if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                                ((Main) getActivity()).showGPSSettings(true);
                            else {
                                // For any other reason the save goes ahead, with the last known
                                // coordinates when there are any and without new ones otherwise.
                                if (G.currentLocation != null) {
                                    request.put("lat", G.currentLocation.getLatitude());
                                    request.put("lng", G.currentLocation.getLongitude());
                                    request.put("acc", G.currentLocation.getAccuracy());
                                }
                                saveApp19();
                            }
                            return null;
                        };
                        // Set before getLocation, so that even a callback fired during that call
                        // passes saveApp19's check.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                        return null;
                    };
                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("revertReasonNames").toString(), null);
                }
            });
            // Opens a two-choice dialog: the positive button picks a date and time, the negative
            // one sets the appointment to now.
            getViewById(R.id.btnresched1).setOnClickListener((View view) -> {
                // Schedules for the current moment with no range check, unlike the picker branch.
                G.onDialogNegativeCB = () -> {
                    // An existing ast marks this as a reschedule; re then makes the flow ask for a
                    // reason and send at once, while a first scheduling only sets aptChanged and
                    // waits for Save.
                    if (data.has("ast"))
                        data.put("re", true);
                    // Stored with seconds through df, while the label below omits them.
                    data.put("ast", df.format(new Date()));
                    data.put("aptChanged", true);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                    ((TextView) getViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + timeFormat.format(new Date())));
                    ((Button) getViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));

                    // Only a reschedule sends from here; a first schedule is sent later by the
                    // Save button's aptChanged branch.
                    if (data.has("re")) {
                        // Posted to the handler, so the reason list opens in a later message after
                        // this dialog callback has returned.
                        handler.post(() -> {
                            G.onDialogListCB = () -> {
                                String rar = G.onDialogListCBData;
                                request.put("rescheduleReason", rar);
                                // The request takes the new ast from data, which was just written
                                // above.
                                request.put("ast", data.getString("ast"));
                                request.put("action", "Appointment");
                                // getLocation arms the location callbacks, and saveApp19 then
                                // sends the Appointment action over the network.
                                getLocation();
                                return null;
                            };
                            ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("rescheduleReasonNames").toString(), null);
                        });
                    }
                    return null;
                };
                // The positive choice opens the date picker; selDateCB reads the chosen value from
                // parent.calendar when it is called back.
                G.onDialogPositiveCB = () -> {
                    hideKeyboard();
                    G.selDateCB = () -> {
                        // re is set before the range checks, so a rejected choice still leaves an
                        // existing appointment marked for rescheduling.
                        if (data.has("ast"))
                            data.put("re", true);
                        // the appointment must be at least a minute and at most seven days ahead
                        if (parent.calendar.getTime().getTime() < new Date().getTime() + 60000)
                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                        else if (parent.calendar.getTime().getTime() > new Date().getTime() + 604800000)
                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                        else {
                            // For a time picked two hours ahead, both checks pass, since 7,200,000
                            // ms lies between 60,000 and 604,800,000, and the value is stored.
                            data.put("ast", df.format(parent.calendar.getTime()));
                            data.put("aptChanged", true);
                            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView) getViewById(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + timeFormat.format(parent.calendar.getTime())));
                            ((Button) getViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                            // The same reason-then-send sequence as the negative branch.
                            if (data.has("re")) {
                                handler.post(() -> {
                                    G.onDialogListCB = () -> {
                                        String rar = G.onDialogListCBData;
                                        request.put("rescheduleReason", rar);
                                        request.put("ast", data.getString("ast"));
                                        request.put("action", "Appointment");
                                        getLocation();
                                        return null;
                                    };
                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("rescheduleReasonNames").toString(), null);
                                });
                            }
                        }
                        return null;
                    };
                    showDatePicker();
                    return null;
                };
                ((Main) getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg, R.string.selecttime, R.string.now);
            });
            // Save follows the task's state through key presence: no appointment is an error; a
            // pending appointment change is sent first; then Accept, then Onsite, then a validated
            // Complete.
            getViewById(R.id.btnsave1).setOnClickListener((View view) -> {
                hideKeyboard();
                try {
                    // A task with neither key has never been scheduled, so nothing is sent and the
                    // user is told to schedule first.
                    if (!data.has("aptChanged") && !data.has("ast")) {
                        ((Main) getActivity()).showDialog(R.string.error, "Please schedule appointment before submitting", R.string.close, null);
                        return;
                    }
                    // aptChanged takes priority over ast, so an unsent schedule change is always
                    // sent before any Accept, Onsite or Complete step.
                    if (data.has("aptChanged")) {
                        request.put("action", "Appointment");
                        request.put("ast", data.getString("ast"));
                        // A reschedule first asks for a reason, and the reason callback then
                        // starts getLocation; a first scheduling requests the location directly.
                        if (data.has("re")) {
                            handler.post(() -> {
                                G.onDialogListCB = () -> {
                                    String rar = G.onDialogListCBData;
                                    request.put("rescheduleReason", rar);
                                    request.put("action", "Appointment");
                                    getLocation();
                                    return null;
                                };
                                ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("rescheduleReasonNames").toString(), null);
                            });
                        } else {
                            getLocation();
                        }

                    } else if (data.has("ast")) {
                        // The timestamp is written to data before the save, so the next press of
                        // Save takes the Onsite branch.
                        if (!data.has("fieldTaskAcceptedDt")) {
                            request.put("action", "Accept");
                            data.put("fieldTaskAcceptedDt", df.format(new Date()));
                        } else if (!data.has("fieldTaskOnsiteDt")) {
                            // Likewise marks on-site locally; saveApp19 sends Onsite over the
                            // network and shows the input fields on success.
                            request.put("action", "Onsite");
                            data.put("fieldTaskOnsiteDt", df.format(new Date()));
                        } else {
                            // For a task with both ftth and gont, only the BONT model and serial
                            // rows are checked, and the request gets ftth and gont set to 1.
                            if (data.has("ftth") && data.has("gont")) {
                                if (!(getValue(parent.idMap.get("bontm"), true, true) && getValue(parent.idMap.get("bonts"), true, true)))
                                    return;
                                request.put("ftth", 1);
                                request.put("gont", 1);
                            } else {
                                // Otherwise all four Yes/No rows are required, and each Yes
                                // demands its follow-up fields, for example tc Yes requires tcr
                                // and lc Yes requires ltg, klm and sdh.
                                if (!getValue(parent.idMap.get("tc"), true, true) || !getValue(parent.idMap.get("pc"), true, true) || !getValue(parent.idMap.get("lc"), true, true) || !getValue(parent.idMap.get("vc"), true, true))
                                    return;
                                // data's tc was written by the Tag Changed row's callback in
                                // showInputFields.
                                if (data.getString("tc").equals("Yes") && !getValue(parent.idMap.get("tcr"), true, true))
                                    return;
                                if (data.getString("pc").equals("Yes") && !getValue(parent.idMap.get("pcr"), true, true)) {
                                    return;
                                }
                                if (data.getString("lc").equals("Yes") && (!getValue(parent.idMap.get("ltg"), true, true) || !getValue(parent.idMap.get("klm"), true, true) || !getValue(parent.idMap.get("sdh"), true, true))) {
                                    return;
                                }
                                // The port list is sent only when a tag change reason exists, and
                                // it has one entry per level, all eight including MDF.
                                if (data.has("tcr")) {
                                    String[] hierarchy = {"MDF", "Pillar", "MUX", "Chassis", "CustomerEnd", "SubPillar", "DP", "PDP"};
                                    String[] details = {"InPort", "OutPort"};
                                    JSONArray tempMdf = new JSONArray();
                                    for (int i = 0; i < hierarchy.length; i++) {
                                        JSONObject t = new JSONObject();
                                        t.put("f1", hierarchy[i]);
                                        // The keys match the edit-row tags built in
                                        // showInputFields, such as PillarInPort; a missing one
                                        // becomes boolean false, so Pillar with only InPort "5"
                                        // gives {"f1":"Pillar","f2":"5","f3":false}.
                                        t.put("f2", (data.has(hierarchy[i] + details[0]) ? data.getString(hierarchy[i] + details[0]) : false));
                                        t.put("f3", (data.has(hierarchy[i] + details[1]) ? data.getString(hierarchy[i] + details[1]) : false));
                                        tempMdf.put(t);
                                    }
                                    request.put("mdf", tempMdf);
                                }

                            }
                            // Remarks are optional and copied only when data has rm.
                            if (data.has("rm"))
                                request.put("rm", data.getString("rm"));
                            // Set only after every check above has passed.
                            request.put("action", "Complete");
                        }
                        // Only the location callbacks save here. As in the other flows, saveApp19
                        // is not called directly, so the save waits for a location result.
                        G.onLocationFound = () -> {
                            request.put("lat", G.currentLocation.getLatitude());
                            request.put("lng", G.currentLocation.getLongitude());
                            request.put("acc", G.currentLocation.getAccuracy());
                            saveApp19();
                            return null;
                        };
                        G.onNoLocationFound = () -> {
                            if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                                ((Main) getActivity()).showGPSSettings(true);
                            else {
                                if (G.currentLocation != null) {
                                    request.put("lat", G.currentLocation.getLatitude());
                                    request.put("lng", G.currentLocation.getLongitude());
                                    request.put("acc", G.currentLocation.getAccuracy());
                                }
                                saveApp19();
                            }
                            return null;
                        };
                        // Set before getLocation for the same reason as in the other flows.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    }
                } catch (Exception e) {
                    // Exceptions are only printed; the user sees no dialog for them.
                    e.printStackTrace();
                }
            });
            ((Button) getViewById(R.id.btnsave1)).setText(data.has("ast") ? "Accept" : "Submit");
            ((Button) getViewById(R.id.btnrevert)).setText(data.has("fieldTaskAcceptedDt") ? "Cancel" : "Revert");
            ((Button) getViewById(R.id.btnresched1)).setText(data.has("ast") ? "Reschedule" : "Schedule");

            // Once a task is scheduled, the second button row stays hidden until the task is on
            // site.
            if (data.has("ast") && !data.has("fieldTaskOnsiteDt"))
                setViewVisible(R.id.btncon2, false, null);
            // Reject from the on-site state is offered only after arrival; before that, btnrevert
            // covers reverting or cancelling.
            if (!data.has("fieldTaskOnsiteDt"))
                setViewVisible(R.id.btnreject1, false, null);
            // An accepted, scheduled task shows On Site, so Save sends the Onsite action next.
            if (data.has("fieldTaskAcceptedDt") && data.has("ast"))
                ((Button) getViewById(R.id.btnsave1)).setText("On Site");
            // An on-site task gets the Save label and the completion inputs, the same state
            // saveApp19 sets after a successful Onsite.
            if (data.has("fieldTaskOnsiteDt")) {
                ((Button) getViewById(R.id.btnsave1)).setText("Save");
                showInputFields();
            }
        } catch (Exception e) {
            // Any failure while building the screen is printed, and the rest of setup is skipped.
            e.printStackTrace();

        }

    }

    /**
     * Appends a new vertical LinearLayout to the given view and returns it; each call adds another
     * container, so showInputFields gives every input row its own. It returns null if anything
     * fails, for example when the id is not a LinearLayout.
     */
    private LinearLayout getCon(int parentId) {
        try {
            LinearLayout newCon = new LinearLayout(getActivity());
            newCon.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) getViewById(parentId)).addView(newCon);
            return newCon;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Toggles the second child of the clicked row's parent between VISIBLE and GONE; any cast
     * failure is caught and printed.
     */
    private View.OnClickListener hideUnhideListener = (View row) -> {
        try {
            hideKeyboard();
            LinearLayout cardCon = (LinearLayout) row.getParent();
            LinearLayout con = (LinearLayout) cardCon.getChildAt(1);

            con.setVisibility((con.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Inflated with a null root, so the XML's root layout params are not applied; explicit
     * MATCH_PARENT by WRAP_CONTENT params with an 8 dp margin on every side are set instead.
     */
    private LinearLayout getScon(LinearLayout root) {
        LinearLayout scon = (LinearLayout) ((AppCompatActivity) parent.getActivity()).getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(8, (AppCompatActivity) parent.getActivity()), G.dpToPx(8, (AppCompatActivity) parent.getActivity()), G.dpToPx(8, (AppCompatActivity) parent.getActivity()), G.dpToPx(8, (AppCompatActivity) parent.getActivity()));
        scon.setLayoutParams(lp);
        root.addView(scon);
        return scon;
    }

    /**
     * Acts on the clicked row's tag: a space means a retest request, a comma means forwarding to
     * another bin, anything else just marks the row's label Resolved.
     */
    private View.OnClickListener edtFieldError = (View row) -> {

        JSONObject data2 = new JSONObject();
        if (row.getTag() != null)
            data2 = (data2.optJSONObject(row.getTag().toString()));
        if (row.getTag() != null && row.getTag().toString().contains(" ")) {
            // Takes the second space-separated token, so the tag "x line" gives the retest key
            // "line".
            String retestKey = row.getTag().toString().split(" ")[1];
            G.onDialogPositiveCB = () -> {
                try {
                    // These keys are added to the shared request, which saveApp19 also reuses.
                    request.put("fun", "app17EDT");
                    request.put("si", data.getString("dsl"));
                    request.put("dt", df.format(new Date()));
                    request.put("taskId", data.getString("id"));
                    request.put("retestKey", retestKey);
                    // The response strings are handled as null for no connectivity, "fail",
                    // "invalid" and anything else as success.
                    NetworkHandler networkHandler = new NetworkHandler();
                    networkHandler.execute(request, new NetworkCallback() {
                        @Override
                        public void onComplete(String response) {
                            ((Main) getActivity()).dismissDialog();
                            Integer closeLabel = R.string.close;

                            if (response == null)
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, closeLabel, null);
                            else if (response.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, closeLabel, null);
                                try {
                                    // Counts failed retests in data: the first gives 1, the second
                                    // reaches 2, which sets the EDT row to Pending and shows the
                                    // pending dialog.
                                    data.put("edtCount", (data.has("edtCount") ? data.getInt("edtCount") + 1 : 1));
                                    if (data.getInt("edtCount") >= 2) {
                                        ((TextView) getViewById(parent.idMap.get("edts"))).setText(Html.fromHtml("<b>EDT: </b>Pending"));
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17pendingDHP, closeLabel, null);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (response.equals("invalid"))
                                ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, closeLabel, null);
                            else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // On success the response is parsed, the retest flag
                                            // for the key is added to the parsed object, and scon
                                            // is made visible on the handler.
                                            JSONObject res = new JSONObject(response);
                                            res.put("retest" + retestKey, true);
                                            scon.setVisibility(View.VISIBLE);

                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, closeLabel, null);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            };
            ((Main) getActivity()).showDialog(R.string.confirm, "Resolved?", R.string.confirm, R.string.cancel);
        } else if (row.getTag().toString().contains(",")) {
            // The text after the first comma names the target bin, so "x,B2" forwards to B2.
            String toBin = row.getTag().toString().split(",")[1];
            G.onDialogPositiveCB = () -> {
                // Forward is not one of the network actions in saveApp19, so it is handed to
                // saveSyncData there and the task is disabled locally.
                request.put("action", "Forward");
                request.put("toBin", toBin);
                request.put("binForwardingReason", "Recommended by EDT workflow");
                G.onLocationFound = () -> {
                    request.put("lat", G.currentLocation.getLatitude());
                    request.put("lng", G.currentLocation.getLongitude());
                    request.put("acc", G.currentLocation.getAccuracy());
                    saveApp19();
                    return null;
                };
                G.onNoLocationFound = () -> {
                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                        ((Main) getActivity()).showGPSSettings(true);
                    else {
                        if (G.currentLocation != null) {
                            request.put("lat", G.currentLocation.getLatitude());
                            request.put("lng", G.currentLocation.getLongitude());
                            request.put("acc", G.currentLocation.getAccuracy());
                        }
                        saveApp19();
                    }
                    return null;
                };
                isWaitingLocation = true;
                ((Main) getActivity()).getLocation();
                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                return null;
            };
            ((Main) getActivity()).showDialog(R.string.confirm, "EDT workflow recommends for this task  to be forwarded to " + toBin + " bin.Continue?", R.string.confirm, R.string.cancel);
        } else {
            // Expects a RelativeLayout whose first child is a TextView; the text before the first
            // colon is kept, so "EDT: Pending" becomes "EDT:Resolved".
            TextView t = (TextView) ((RelativeLayout) row).getChildAt(0);
            String x = t.getText().toString().split(":")[0] + ":";
            G.onDialogPositiveCB = () -> {
                t.setText(x + "Resolved");
                return null;
            };
            ((Main) getActivity()).showDialog(R.string.confirm, "Resolved?", R.string.confirm, R.string.cancel);
        }
    };


    /**
     * Confirms first; then an accepted task is cancelled with a cancellation reason, and any other
     * task is rejected with a revert reason.
     */
    private View.OnClickListener onRejectClick = (View row) -> {
        try {
            G.onDialogPositiveCB = () -> {

                // The reason list opens 100 ms after the confirm callback, through the handler,
                // instead of from inside that callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // This matches the button label, which reads Cancel once
                        // fieldTaskAcceptedDt exists.
                        if (data.has("fieldTaskAcceptedDt")) {
                            G.onDialogListCB = () -> {
                                String cr = G.onDialogListCBData;
                                request.put("action", "Cancel");
                                request.put("cancelReason", cr);
                                // The same pair of location callbacks as in the other flows; a
                                // location result leads to saveApp19 with action Cancel.
                                G.onLocationFound = () -> {
                                    request.put("lat", G.currentLocation.getLatitude());
                                    request.put("lng", G.currentLocation.getLongitude());
                                    request.put("acc", G.currentLocation.getAccuracy());
                                    saveApp19();
                                    return null;
                                };
                                G.onNoLocationFound = () -> {
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                                        ((Main) getActivity()).showGPSSettings(true);
                                    else {
                                        if (G.currentLocation != null) {
                                            request.put("lat", G.currentLocation.getLatitude());
                                            request.put("lng", G.currentLocation.getLongitude());
                                            request.put("acc", G.currentLocation.getAccuracy());
                                        }
                                        saveApp19();
                                    }
                                    return null;
                                };
                                isWaitingLocation = true;
                                ((Main) getActivity()).getLocation();
                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                return null;
                            };
                            ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("cancellationReasonNames").toString(), null);
                        } else {

                            // Before acceptance the same button reverts, using the revert reason
                            // list and action Reject.
                            G.onDialogListCB = () -> {
                                String rr = G.onDialogListCBData;
                                request.put("revertReason", rr);
                                request.put("action", "Reject");
                                G.onLocationFound = () -> {
                                    request.put("lat", G.currentLocation.getLatitude());
                                    request.put("lng", G.currentLocation.getLongitude());
                                    request.put("acc", G.currentLocation.getAccuracy());
                                    saveApp19();
                                    return null;
                                };
                                G.onNoLocationFound = () -> {
                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                                        ((Main) getActivity()).showGPSSettings(true);
                                    else {
                                        if (G.currentLocation != null) {
                                            request.put("lat", G.currentLocation.getLatitude());
                                            request.put("lng", G.currentLocation.getLongitude());
                                            request.put("acc", G.currentLocation.getAccuracy());
                                        }
                                        saveApp19();
                                    }
                                    return null;
                                };
                                isWaitingLocation = true;
                                ((Main) getActivity()).getLocation();
                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                return null;
                            };
                            ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("revertReasonNames").toString(), null);
                        }
                    }
                }, 100);
                return null;
            };
            ((Main) getActivity()).showDialog(R.string.confirm, R.string.confirmreject, R.string.confirm, R.string.cancel);
        } catch (Exception e) {
        }
    };

    /**
     * Sends the request that the location callbacks have completed: the common fields are added,
     * then Complete, Appointment and Onsite go to the network and every other action goes to
     * G.saveSyncData.
     */
    private void saveApp19() {
        // Ignores calls made when no location request is open, so a duplicate callback does not
        // save twice.
        if (!isWaitingLocation)
            return;
        // Cleared before any work, so even a failed save needs a new location request before it
        // can run again.
        isWaitingLocation = false;
        try {
            savePhotos();
            // Common fields for every action, with dt taken at save time rather than when the
            // button was pressed.
            request.put("app", G.app);
            request.put("taskId", data.getString("id"));
            request.put("dt", df.format(new Date()));
            request.put("fun", "saveAppTask");
            // On success the task is disabled in G.dbh and the pager reset on the handler;
            // failures only show a dialog, and the task stays open.
            if (request.getString("action").equals("Complete")) {
                NetworkHandler networkHandler = new NetworkHandler();
                networkHandler.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(String res) {
                        ((Main) getActivity()).dismissDialog();

                        // Every network response dialog in this class uses the same close label.
                        Integer closeLabel = R.string.close;

                        if (res == null)
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, closeLabel, null);
                        else if (res.equals("fail"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, closeLabel, null);
                        else if (res.equals("invalid")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, closeLabel, null);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Long.parseLong throws for a non-numeric id; the
                                        // exception is swallowed and the pager is not reset.
                                        G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                        ((Main) getActivity()).resetPager();
                                    } catch (Exception e) {

                                    }

                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, closeLabel, null);
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
            } else if (request.getString("action").equals("Appointment")) {
                // On success the task is stored again through insertTasks without aptChanged, so
                // when it is reopened the Save button moves on to Accept.
                NetworkHandler networkHandler = new NetworkHandler();
                networkHandler.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(String res) {
                        ((Main) getActivity()).dismissDialog();

                        Integer closeLabel = R.string.close;

                        if (res == null)
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, closeLabel, null);
                        else if (res.equals("fail"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, closeLabel, null);
                        else if (res.equals("invalid")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, closeLabel, null);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray temp = new JSONArray();
                                        // Removed before storing, because a stored aptChanged
                                        // would send the Appointment action again on the next
                                        // Save.
                                        data.remove("aptChanged");
                                        temp.put(data);
                                        G.dbh.insertTasks(temp);
                                        ((Main) getActivity()).resetPager();
                                    } catch (Exception e) {

                                    }

                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, closeLabel, null);
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
            } else if (request.getString("action").equals("Onsite")) {
                // Onsite has its own "overlap" response; on success the screen moves into the
                // on-site state without leaving it.
                NetworkHandler networkHandler = new NetworkHandler();
                networkHandler.execute(request, new NetworkCallback() {
                    @Override
                    public void onComplete(String res) {
                        ((Main) getActivity()).dismissDialog();
                        Integer closeLabel = R.string.close;

                        if (res == null)
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, closeLabel, null);
                        else if (res.equals("fail"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, closeLabel, null);
                        else if (res.equals("overlap"))
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17overlap, closeLabel, null);
                        else {
                            // The button, visibility and input updates match what init sets for a
                            // task that already has fieldTaskOnsiteDt.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.post(() -> {
                                        ((Button) getViewById(R.id.btnsave1)).setText("Save");
                                        setViewVisible(R.id.btnreject1, true, null);
                                        setViewVisible(R.id.btncon2, true, null);
                                        showInputFields();
                                    });
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, closeLabel, null);
                        }
                    }
                });

            } else {
                // These actions are queued and the local state updated at once, without waiting
                // for a server reply.
                G.saveSyncData("saveAppTask", request);
                // These actions take the task out of the local list; Accept does not.
                if (request.getString("action").equals("Forward") || request.getString("action").equals("Cancel") || request.getString("action").equals("Incomplete") || request.getString("action").equals("Reject") || request.getString("action").equals("Mark Delayed"))
                    G.dbh.disableTask(Long.parseLong(data.getString("id")));
                // Accept keeps the screen open and only relabels Save, since fieldTaskAcceptedDt
                // is already set and the next press sends Onsite; every other queued action resets
                // the pager.
                if (request.getString("action").equals("Accept"))
                    handler.post(() -> {
                        ((Button) getViewById(R.id.btnsave1)).setText("On Site");
                    });
                else
                    ((Main) getActivity()).resetPager();
                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
            }
        } catch (Exception e) {
            // Any exception, such as a missing "action" or "id", ends in the generic save error
            // dialog.
            e.printStackTrace();
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Adds a 25 dp square icon, vertically centred against the right edge with a 10 dp right
     * margin; -1 is RelativeLayout.TRUE for addRule. Inserting at index 2 requires the row to have
     * at least two children already.
     */
    private void addCallBtn(RelativeLayout container, String phno) {
        ImageView callBtn = new ImageView((AppCompatActivity) parent.getActivity());
        callBtn.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25, (AppCompatActivity) parent.getActivity()), G.dpToPx(25, (AppCompatActivity) parent.getActivity()));
        lp.setMargins(0, 0, G.dpToPx(10, (AppCompatActivity) parent.getActivity()), 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        callBtn.setLayoutParams(lp);
        container.addView(callBtn, 2);
        // The phone argument is kept as the view's tag and read back on click.
        callBtn.setTag(phno);
        callBtn.setOnClickListener((View v) -> {
            callNumber(v.getTag().toString());
        });
    }

    /**
     * Same layout as addCallBtn, with the alert icon; a click also calls callNumber with the tag.
     */
    private void addInfoBtn(RelativeLayout container, String phno) {
        ImageView callBtn = new ImageView((AppCompatActivity) parent.getActivity());
        callBtn.setImageResource(R.drawable.alert);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(G.dpToPx(25, (AppCompatActivity) parent.getActivity()), G.dpToPx(25, (AppCompatActivity) parent.getActivity()));
        lp.setMargins(0, 0, G.dpToPx(10, (AppCompatActivity) parent.getActivity()), 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        callBtn.setLayoutParams(lp);
        container.addView(callBtn, 2);
        callBtn.setTag(phno);
        callBtn.setOnClickListener((View v) -> {
            callNumber(v.getTag().toString());
        });
    }

    /**
     * Shows the completion inputs: a remarks row, then either the two BONT fields for an FTTH task
     * with gont or the four Yes/No questions with their follow-up rows.
     */
    private void showInputFields() {

        getViewById(R.id.inpcon).setVisibility(View.VISIBLE);
        getViewById(R.id.btncon2).setVisibility(View.VISIBLE);
        setViewVisible(R.id.rmcon, true, null);
        // The remarks row passes "str3-1000" as its iDo argument.
        setEditRow(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
        try {
            if (data.has("ftth") && data.has("gont")) {
                if (data.has("gont")) {
                    // Each edit row goes into its own getCon container under inpcon; the tags
                    // bontm and bonts are the ones the Save handler checks.
                    createEditRow(getCon(R.id.inpcon), "bontm", "BONT Model Number", "-", true, null, R.drawable.dygear2);
                    createEditRow(getCon(R.id.inpcon), "bonts", "BONT Serial Number", "-", true, null, R.drawable.dygear2);
                }
            } else {
                // Each dropdown callback stores the choice in data under its own key, which the
                // Save handler then reads with getString.
                createTextRow(getCon(R.id.inpcon), "tc", "Tag Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("tc", G.onDialogListCBData);
                        LinearLayout tinpcon = (LinearLayout) getViewById(R.id.tinpcon);
                        tinpcon.setVisibility(View.VISIBLE);
                        // Existing children are removed first, so choosing again rebuilds the rows
                        // instead of adding duplicates.
                        if (tinpcon.getChildCount() > 0)
                            tinpcon.removeAllViews();
                        // With parent.cind equal to 0 the reason and port rows are built; any
                        // other value hides the container.
                        if (parent.cind == 0) {
                            tinpcon.setVisibility(View.VISIBLE);
                            createTextRow(tinpcon, "tcr", "Tag Change Reason", "", true, new JSONArray("[\"Tag already in use\",\"Tag faulty\"]"), null, R.drawable.dytype, 1);
                            // MDF is left out here; its ports are entered through the Port Changed
                            // rows, and the Save handler still collects all eight levels.
                            String[] hierarchy = {"Pillar", "MUX", "Chassis", "CustomerEnd", "SubPillar", "DP", "PDP"};
                            for (int i = 0; i < hierarchy.length; i++) {
                                createTextRow(tinpcon, "xx", hierarchy[i], "-", true, null, null, R.drawable.dggear1, null);
                                String[] details = {"InPort", "OutPort"};
                                for (int j = 0; j < details.length; j++) {
                                    // Tags such as PillarInPort are the keys the Save handler
                                    // reads into the mdf array; the value is filled from td when
                                    // that level and field exist, and is empty otherwise.
                                    createEditRow(tinpcon, hierarchy[i] + details[j], details[j], (data.getJSONObject("td").has(hierarchy[i])) && (data.getJSONObject("td").getJSONObject(hierarchy[i]).has(details[j])) ? data.getJSONObject("td").getJSONObject(hierarchy[i]).getString(details[j]) : "", true, null, R.drawable.dygear2);
                                }
                            }
                        } else
                            tinpcon.setVisibility(View.GONE);
                        return null;
                    }
                }, R.drawable.dytype, 1);
                // Built like Tag Changed, but only for MDF, and only when td has an MDF entry.
                createTextRow(getCon(R.id.inpcon), "pc", "Port Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("pc", G.onDialogListCBData);
                        LinearLayout pinpcon = (LinearLayout) getViewById(R.id.pinpcon);
                        if (pinpcon.getChildCount() > 0)
                            pinpcon.removeAllViews();
                        if (parent.cind == 0) {
                            pinpcon.setVisibility(View.VISIBLE);
                            createTextRow(pinpcon, "pcr", "Port Change Reason", "", true, new JSONArray("[\"Port already in use\",\"Port faulty\"]"), null, R.drawable.dytype, 1);
                            String[] hierarchy = {"MDF"};
                            for (int i = 0; i < hierarchy.length; i++) {
                                if (data.getJSONObject("td").has(hierarchy[i])) {
                                    createTextRow(pinpcon, "xx", hierarchy[i], "-", true, null, null, R.drawable.dggear1, null);
                                    String[] details = {"InPort", "OutPort"};
                                    for (int j = 0; j < details.length; j++) {
                                        createEditRow(pinpcon, hierarchy[i] + details[j], details[j], (data.getJSONObject("td").has(hierarchy[i])) ? data.getJSONObject("td").getJSONObject(hierarchy[i]).getString(details[j]) : "", true, null, R.drawable.dygear2);
                                    }
                                }
                            }
                        } else
                            pinpcon.setVisibility(View.GONE);
                        return null;
                    }
                }, R.drawable.dytype, 1);
                // The three edit rows use the tags ltg, klm and sdh that the Save handler requires
                // when lc is Yes.
                createTextRow(getCon(R.id.inpcon), "lc", "LTG/KLM Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("lc", G.onDialogListCBData);
                        LinearLayout linpcon = (LinearLayout) getViewById(R.id.linpcon);
                        if (linpcon.getChildCount() > 0)
                            linpcon.removeAllViews();
                        if (parent.cind == 0) {
                            linpcon.setVisibility(View.VISIBLE);
                            createEditRow(linpcon, "ltg", "Switch-LTG", "-", true, null, R.drawable.dygear2);
                            createEditRow(linpcon, "klm", "Switch-KLM", "-", true, null, R.drawable.dygear2);
                            createEditRow(linpcon, "sdh", "SDH/CEN- KLM", "-", true, null, R.drawable.dygear2);
                        } else
                            linpcon.setVisibility(View.GONE);
                        return null;
                    }
                }, R.drawable.dytype, 1);
                // No follow-up rows, but Save still requires an answer.
                createTextRow(getCon(R.id.inpcon), "vc", "VAM Call Done", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms the same two location callbacks as the inline flows, sets the save gate, requests a
     * location and shows the wait dialog; the appointment flows call this after their request keys
     * are set.
     */
    private void getLocation() {
        G.onLocationFound = () -> {
            request.put("lat", G.currentLocation.getLatitude());
            request.put("lng", G.currentLocation.getLongitude());
            request.put("acc", G.currentLocation.getAccuracy());
            saveApp19();
            return null;
        };
        G.onNoLocationFound = () -> {
            if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                ((Main) getActivity()).showGPSSettings(true);
            else {
                if (G.currentLocation != null) {
                    request.put("lat", G.currentLocation.getLatitude());
                    request.put("lng", G.currentLocation.getLongitude());
                    request.put("acc", G.currentLocation.getAccuracy());
                }
                saveApp19();
            }
            return null;
        };
        // Set before the request for the same reason as in the inline flows.
        isWaitingLocation = true;
        ((Main) getActivity()).getLocation();
        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
    }

}
