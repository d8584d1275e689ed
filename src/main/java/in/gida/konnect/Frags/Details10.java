/*
 * Runs the detail form for one task of the app10 kind. Everything is set up from the constructor:
 * it fills the option lists, binds read-only and input rows to keys of the task JSON, wires the
 * map, and attaches click handlers. Picks and edits are written into data, and save-time checks
 * put values into response. The save handler then checks the rows for the chosen status, calls
 * getLocation to attach coordinates, and calls saveApp10 to post response through NetworkHandler
 * and update the local task store. isWaitingLocation must be set before saveApp10 runs. Without
 * it, saveApp10 returns without sending anything.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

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
import org.json.JSONObject;

public class Details10 {
    /**
     * One formatter serves three jobs: it parses the "ae" and "sla" strings and it formats the
     * outgoing "dt" stamp. The pattern uses a 12-hour clock with an AM/PM marker. Locale.ENGLISH
     * keeps month abbreviations and AM/PM parsing the same whatever the device language is.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Holds the option lists by name. A text row given an optsK key offers the list stored under
     * that key. Its callback then reads the chosen entry with getString(details.cind).
     */
    HashMap<String, JSONArray> opts;
    /**
     * The callbacks below post their view updates and directions requests through this handler
     * instead of changing views inline.
     */
    Handler handler;
    Details details;
    /**
     * The task record as loaded. Status, outcome, STB type and spares picks are written back into
     * it, and saveApp10 reads id, mob and status from it.
     */
    public JSONObject data;
    /**
     * The outgoing payload. The save handler reads hcv and stbtype from it after getValue has
     * accepted those rows. saveApp10 then adds metadata and sends it as a whole.
     */
    JSONObject response;
    /**
     * A gate for saveApp10. The accept, reject and getLocation paths set it to true. saveApp10
     * clears it before sending, so one armed save sends at most once even when several location
     * callbacks fire.
     */
    boolean isWaitingLocation = false;
    MapboxMap map;

    /**
     * All views that init looks up through Details must already exist when this object is built,
     * because init runs straight from the constructor.
     */
    public Details10(Details _details, JSONObject _data, HashMap<String, JSONArray> _opts, Handler _handler, JSONObject _response) {
        details = _details;
        data = _data;
        opts = _opts;
        handler = _handler;
        response = _response;
        init();
    }

    /**
     * This and the following private and public wrappers only forward to the owning Details, so
     * the code in init reads as if it sat in that fragment. They add no logic of their own.
     */
    private void setupTextRow(int id, View row, String key, String tl, String plch, boolean isMand, String optsK, Callable cb) {
        details.stt(id, row, key, tl, plch, isMand, optsK, cb);
    }

    private void setupEditRow(int id, View row, String key, String tl, String plch, boolean isMand, String editTextType) {
        details.ste(id, row, key, tl, plch, isMand, editTextType);
    }

    private View findView(int id) {
        return details.gi(id);
    }

    private void hideKeyboard() {
        details.hideKeyboard();
    }

    private void setViewVisible(int id, boolean visible, View fv) {
        details.sv(id, visible, fv);
    }

    /**
     * Returns false when a row fails its check. Every caller in the save handler returns at once
     * in that case, which stops the save.
     */
    private boolean getValue(int id, boolean isMand, boolean isListMand) {
        return details.getValue(id, isMand, isListMand);
    }

    private FragmentActivity getActivity() {
        return details.getActivity();
    }

    private void getGMDirections() {
        details.getGMDirections();
    }

    public void callNumber(String number) {
        details.callNumber(number);
    }

    public void sendSMS(String number, String msg) {
        details.sendSMS(number, msg);
    }

    public JSONObject checkCallLog(String number) {
        return details.checkCallLog(number);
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

    private void startActivity(Intent intent) {
        details.startActivity(intent);
    }

    /**
     * The whole setup runs in one try. If anything throws (for example a missing "tt" or an "ae"
     * that does not parse), the rest of the setup is skipped, including the save button wiring.
     */
    private void init() {
        try {
            String opt;
            // The status choices depend on the current status. A task already "On site" can only
            // become "Incomplete" or "Complete". Any other status, such as "Assigned", offers "On
            // site" or "Incomplete".
            if (data.has("status") && data.getString("status").equals("On site"))
                opt = "[\"Incomplete\",\"Complete\"]";
            else opt = "[\"On site\",\"Incomplete\"]";
            opts.put("status", new JSONArray(opt));

            // Feeds the "Reason" row bound to irm further down. That row is only required when the
            // status is Incomplete.
            opts.put("ireason", new JSONArray("[\"Customer not present\",\"Unable to reach\",\"Broken Cable\",\"Electricity Issue\",\"Address not traceable\",\"Not ready to Pay\",\"NO Terrace Permission\"]"));
            // Feeds the Spares picker. Each pick creates a quantity row through addSpare.
            opts.put("sparelist", new JSONArray("[\"Cable RG06\",\"Cable RG11\",\"Conn RG06\",\"Conn RG11\",\"Dish Antenna 120\",\"Dish Antenna 60\",\"Dish Antenna 72\",\"Dish Antenna 90\",\"Dish Assembly\",\"LNBF Arm\",\"LNBF Clamp\",\"LNBF Dual\",\"LNBF Quad\"]"));

            // Used only in the non-service branch, by the stbtype picker.
            opts.put("stbtype", new JSONArray("[\"EXTHD REC\",\"HD\",\"Normal\",\"DVR AV\",\"HD DVR\",\"DVR\",\"SD Plus\",\"CAM\",\"HDB\",\"HD PD STB\",\"HD USB\",\"HEVC\",\"AND CAM\"]"));
            // Offered in a list dialog by the save handler when a service task is saved after its
            // SLA time.
            opts.put("osr", new JSONArray("[\"Manpower issue\",\"Backend co-ordinator not available\",\"Partner issue\",\"Stock not available\",\"DP not working\",\"ICRM down\",\"Inbound connectivity issue\",\"Delay from C2S\",\"Customer appointment issue\",\"Monsoon impact\"]"));

            // data must hold "tt". getString throws without it, and the outer catch would end
            // setup here.
            boolean isService = data.getString("tt").equals("Service");
            String outcomeArr = "[\"Resolved\"]";
            // Only service tasks can end as Cancelled. Other tasks always resolve.
            if (isService) outcomeArr = "[\"Resolved\",\"Cancelled\"]";
            opts.put("outcome", new JSONArray(outcomeArr));

            // Read-only rows: the title changes to SR Number for service tasks, and the
            // placeholder is shown when the key is absent.
            setupTextRow(R.id.oid, null, "oid", isService ? "SR Number" : "Order ID", " - ", false, null, null);
            setupTextRow(R.id.stb, null, "stb", "STB Type", " - ", false, null, null);
            setupTextRow(R.id.bxt, null, "bxt", "Box Type", " - ", false, null, null);
            setupTextRow(R.id.csid, null, "csid", "Customer ID", " - ", false, null, null);
            setupTextRow(R.id.cn, null, "cn", "Name", "", false, null, null);
            setupTextRow(R.id.mob, null, "mob", "Contact No", "", false, null, null);
            // Tapping the contact row passes the key string "mob" to callNumber, not the stored
            // number.
            findView(R.id.mob).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callNumber("mob");
                }
            });
            setupTextRow(R.id.cli, null, "cli", "CLI", " - ", false, null, null);
            findView(R.id.cli).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a "cli" value the tap does nothing.
                    if (!data.has("cli")) return;
                    callNumber("cli");
                }
            });
            setupTextRow(R.id.as, null, "as", "Appointment start", " - ", false, null, null);
            setupTextRow(R.id.ae, null, "ae", "Appointment end", " - ", false, null, null);
            setupTextRow(R.id.sla, null, "sla", "SLA time", " - ", false, null, null);
            setupTextRow(R.id.ot, null, "ot", "Order type", " - ", false, null, null);
            setupTextRow(R.id.sin, null, "sin", "SI Number", " - ", false, null, null);
            setupTextRow(R.id.vl, null, "vl", "Validity", " - ", false, null, null);
            setupTextRow(R.id.wr, null, "wr", "Warranty Status", " - ", false, null, null);
            setupTextRow(R.id.bl, null, "bl", "Balance", " - ", false, null, null);
            setupTextRow(R.id.fs, null, "fs", "Free Service", " - ", false, null, null);

            // The map arrives asynchronously. Everything inside onMapReady runs later than the
            // rest of init, possibly after the user has started editing.
            details.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap map) {
                    details.map = map;
                    Details10.this.map = map;
                    // Compares against 0, which is PackageManager.PERMISSION_GRANTED. Without the
                    // fine-location grant, no marker is placed, the address row and map long-press
                    // stay unbound, and no directions are requested.
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                        LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();
                        LocationComponent locationComponent = Details10.this.map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);
                        // A marker is added only when "lat" exists. If "lng" or "cn" is missing,
                        // getDouble or getString throws, and the empty catch skips the marker, the
                        // camera move and onResume.
                        if (data.has("lat")) {
                            try {
                                LatLng center = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions markerOptions = new MarkerOptions().position(center).title(data.getString("cn"));
                                Details10.this.map.addMarker(markerOptions);
                                // Zoom 15 centres the camera on the customer location.
                                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, 15.0);
                                Details10.this.map.animateCamera(update);
                                details.mapView.onResume();
                            } catch (Exception ex) {
                            }
                        }
                        // Tapping the address opens the full map in Main with this task and the
                        // route held by details.
                        findView(R.id.ad).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, details.route);
                            }
                        });
                        Details10.this.map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(LatLng point) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, details.route);
                            }
                        });
                        // When a location is already known, directions are fetched at once.
                        // Otherwise a callback is placed in G.onLocationFound and Main is asked
                        // for a location. The callback posts getGMDirections through handler.
                        // getLocation below assigns the same field, so a directions callback still
                        // pending when saving starts is replaced.
                        if (G.currentLocation != null) {
                            getGMDirections();
                        } else {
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
                }

                @Override
                public void onMapError(int i, String s) {
                }
            });
            // Address and pincode are marked mandatory, but the save handler never passes their
            // ids to getValue.
            setupTextRow(R.id.ad, null, "ad", "Address", "No address available", true, null, null);
            setupTextRow(R.id.pin, null, "pin", "Pincode", " - ", true, null, null);
            setupTextRow(R.id.prm, null, "prm", "Past remarks", " - ", false, null, null);

            // The service container, with sub type and sub-sub type, is shown only for service
            // tasks.
            if (isService) {
                setViewVisible(R.id.serviceCon, true, null);
                setupTextRow(R.id.pst, null, "pst", "Sub type", " - ", false, null, null);
                setupTextRow(R.id.psst, null, "psst", "Sub sub type", " - ", false, null, null);
            }

            // The status picker writes the chosen label into data and shows the reason row only
            // for Incomplete. Choosing "On site" returns early, so the completion and spares
            // containers keep their previous visibility. For example, picking "Complete" hides
            // irmhold and shows compcon and spareshold.
            setupTextRow(R.id.status, null, "status", "Status", "Tap to select", true, "status", new Callable() {
                @Override
                public Object call() throws Exception {
                    try {
                        String status = opts.get("status").getString(details.cind);
                        data.put("status", status);
                        setViewVisible(R.id.irmhold, status.equals("Incomplete"), null);
                        if (status.equals("On site"))
                            return null;
                        setViewVisible(R.id.compcon, status.equals("Complete"), null);
                        setViewVisible(R.id.spareshold, status.equals("Complete"), null);
                    } catch (Exception ex) {
                    }
                    return null;
                }
            });

            // seconds left until the appointment ends
            double diff = (df.parse(data.getString("ae")).getTime() - (new Date()).getTime()) / 1000;
            // diff comes from whole-second division of the millisecond gap. If "ae" is 90 minutes
            // ahead, diff is 5400, which is more than 3600, so an Assigned task gets the
            // accept/reject buttons. Within an hour of the end, or after it, the normal status row
            // stays.
            if (data.getString("status").equals("Assigned") && diff > 60 * 60) {
                // The status row is hidden, and the save button is relabelled "Accept". The save
                // handler checks for that exact text to take its accept path.
                setViewVisible(R.id.statushold, false, null);
                ((Button) findView(R.id.btnsave1)).setText("Accept");
                setViewVisible(R.id.btnreject1, true, null);
                findView(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The reject reason comes back through G.onDialogPositiveCBData once the
                        // dialog is confirmed. A missing reason, or one shorter than 5 characters
                        // (such as "late"), is ignored. Otherwise the save is armed and sent
                        // directly, without a location lookup.
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                try {
                                    String nssDialogPositiveCBData = G.onDialogPositiveCBData;
                                    if (nssDialogPositiveCBData == null || nssDialogPositiveCBData.length() < 5)
                                        return null;
                                    response.put("status", "Rejected");
                                    response.put("reason", nssDialogPositiveCBData);
                                    isWaitingLocation = true;
                                    saveApp10();
                                } catch (Exception ex) {
                                }
                                return null;
                            }
                        };
                        ((Main) getActivity()).showInputDialog(R.string.reason, R.string.revertReason, R.string.revert, R.string.close, R.string.reason, null, null);
                    }
                });
            }

            // The Incomplete reason row, picked from the ireason list.
            setupTextRow(R.id.irm, null, "irm", "Reason", "Tap to select", true, "ireason", null);

            if (isService) {
                // Service tasks hide the STB ID, VC ID, STB type and Android ID rows, because the
                // save path for them checks resolution code and happy code instead.
                int[] h1ids = {R.id.stbidhold, R.id.vcidhold, R.id.stbtypehold, R.id.andidhold};
                for (int i = 0; i < h1ids.length; i++)
                    setViewVisible(h1ids[i], false, null);

                // On each outcome pick, any earlier resolution code is removed so it cannot carry
                // over from the other outcome. The label reset runs through handler. The
                // resolution code list is then loaded from data.rclist under the lower-cased
                // outcome, so "Cancelled" reads key "cancelled". The rc row offers whatever opts
                // holds under "rclist" at tap time.
                setupTextRow(R.id.oc, null, "oc", "Outcome", "Tap to select", true, "outcome", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            String outcome = opts.get("outcome").getString(details.cind);
                            data.put("oc", outcome);
                            if (data.has("rc")) data.remove("rc");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) findView(R.id.rc)).setText(Html.fromHtml("<b>Resolution code: </b>Tap to select"));
                                    setViewVisible(R.id.rchold, true, null);
                                }
                            });
                            opts.put("rclist", data.getJSONObject("rclist").getJSONArray(data.getString("oc").toLowerCase()));
                        } catch (Exception ex) {
                        }
                        return null;
                    }
                });
                setupTextRow(R.id.rc, null, "rc", "Resolution code", "Tap to select", true, "rclist", null);
                setupEditRow(R.id.hcv, null, "hcv", "Happy code", "Tap to enter", true, "str1-1000");

                // Asks the server to send a happy code for this SR. The request uses the task id,
                // contact number and SR number, and "fun" selects the server call. The wait dialog
                // opens after execute is called, and onComplete dismisses it before acting on the
                // reply.
                findView(R.id.hcvbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboard();
                        try {
                            JSONObject data1 = new JSONObject();
                            data1.put("taskId", data.getString("id"));
                            data1.put("contactPhoneNumber", data.getString("mob"));
                            data1.put("srNumber", data.getString("oid"));
                            data1.put("fun", "app10TriggerHappyCode");
                            new NetworkHandler().execute(data1, new NetworkCallback() {
                                @Override
                                public void onComplete(String s) {
                                    ((Main) getActivity()).dismissDialog();
                                    // Replies map to messages: null means no connection, "fail"
                                    // and "invalid" get their own errors, and any other text
                                    // counts as success. On success, G.testServer also fills the
                                    // happy-code field from data.hc.
                                    int iClose = R.string.close;
                                    if (s == null) {
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, iClose, null);
                                    } else {
                                        if (s.equals("fail")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcerrmsg, iClose, null);
                                        } else {
                                            if (s.equals("invalid")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.app10hcerr, iClose, null);
                                            } else {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            ((Main) getActivity()).showDialog(R.string.done, R.string.enterhc, iClose, null);
                                                            if (G.testServer) {
                                                                EditText edv = (EditText) findView(R.id.hcv);
                                                                edv.requestFocus();
                                                                String tmpL = data.getString("hc");
                                                                edv.setText(tmpL);
                                                            }
                                                            hideKeyboard();
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.waithc, null, null);
                        } catch (Exception ex) {
                        }
                    }
                });

            } else {
                // Non-service tasks hide the resolution code, happy code and trigger-button rows,
                // since their Complete path checks STB details instead.
                int[] h1ids = {R.id.rchold, R.id.hcvhold, R.id.hcvbtncon};
                for (int i = 0; i < h1ids.length; i++)
                    setViewVisible(h1ids[i], false, null);

                setupTextRow(R.id.oc, null, "oc", "Outcome", "Tap to select", true, "outcome", null);
                setupEditRow(R.id.stbid, null, "stbid", "STB ID", "Tap to enter", true, "str11-11");
                setupEditRow(R.id.vcid, null, "vcid", "VC ID", "Tap to enter", true, "str11-11");
                // The Android ID row is shown only when the picked STB type is "AND CAM". The
                // visibility change is posted through handler.
                setupTextRow(R.id.stbtype, null, "stbtype", "STB Type", "Tap to select", true, "stbtype", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            String stbtype = opts.get("stbtype").getString(details.cind);
                            data.put("stbtype", stbtype);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setViewVisible(R.id.andidhold, stbtype.equals("AND CAM"), null);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                        return null;
                    }
                });
                // When the task already carries "stb", the picker is hidden. The save handler then
                // copies data.stb into response instead of validating the picker.
                if (data.has("stb")) setViewVisible(R.id.stbtypehold, false, null);
                setupEditRow(R.id.andid, null, "andid", "Android ID", "Tap to enter", true, "str11-11");
                // Sets the starting visibility of the Android ID row from the stored STB type.
                // Later stbtype picks update it again.
                setViewVisible(R.id.andidhold, data.has("stb") && data.getString("stb").equals("AND CAM"), null);
            }

            setupEditRow(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str5-200");

            // The spares picker is bound to the unused key "xx". Its callback adds a quantity row
            // and resets the label, so the row always reads "Tap to add".
            setupTextRow(R.id.sptit, null, "xx", "Spares", "Tap to add", true, "sparelist", new Callable() {
                @Override
                public Object call() throws Exception {
                    try {
                        String spare = opts.get("sparelist").getString(details.cind);
                        addSpare(spare);
                        ((TextView) findView(R.id.sptit)).setText(Html.fromHtml("<b>Spares: </b>Tap to add"));
                    } catch (Exception ex) {
                    }
                    return null;
                }
            });

            // Clears any spares left in data, so getSpares counts only rows created through
            // addSpare during this form.
            data.remove("spares");

            findView(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });

            // Tapping the outer container only hides the keyboard.
            findView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                }
            });

            // The save flow runs in this order: the accept shortcut, a valid status, refusal of
            // "Accepted", then checks for the chosen status, the happy code and the SLA reason.
            // Only after all of these does it request a location, and saving follows from the
            // location callbacks. Any exception shows the generic save error.
            findView(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideKeyboard();
                        Button bv = (Button) findView(R.id.btnsave1);
                        // Accept skips all checks and sends at once with status "Accepted". data
                        // is updated too, so saveApp10 keeps the task stored locally.
                        if (bv.getText().toString().equals("Accept")) {
                            response.put("status", "Accepted");
                            data.put("status", "Accepted");
                            isWaitingLocation = true;
                            saveApp10();
                            return;
                        }
                        if (!getValue(R.id.status, true, true)) return;
                        String status = data.getString("status");
                        // A task that is already Accepted must be moved to another status before
                        // it can be saved again.
                        if (status.equals("Accepted")) {
                            ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app10accpetmsg, R.string.close, null);
                            return;
                        }
                        response.put("status", status);
                        // Incomplete only needs a reason. On site falls through with no extra
                        // checks.
                        if (status.equals("Incomplete")) {
                            if (!getValue(R.id.irm, true, true)) return;
                        } else if (status.equals("Complete")) {
                            int[] ids;
                            if (isService) {
                                ids = new int[]{R.id.rc, R.id.hcv, R.id.oc, R.id.rm};
                            } else {
                                ids = new int[]{R.id.stbid, R.id.vcid, R.id.oc, R.id.rm};
                            }
                            for (int i = 0; i < ids.length; i++) {
                                if (!getValue(ids[i], true, true)) return;
                            }
                            // For non-service tasks the STB type comes from data.stb when present,
                            // otherwise from the validated picker. response.getString throws if
                            // neither supplied it, which leads to the generic save error.
                            if (!isService) {
                                if (data.has("stb"))
                                    response.put("stbtype", data.getString("stb"));
                                else if (!getValue(R.id.stbtype, true, true)) return;
                                // An "AND CAM" box also needs a valid Android ID.
                                if (response.getString("stbtype").equals("AND CAM")) {
                                    if (!getValue(R.id.andid, true, true)) return;
                                }
                            }

                            if (isService) {
                                // The entered happy code must equal data.hc exactly. A mismatch
                                // stops the save, and a missing "hc" throws into the generic save
                                // error.
                                String tmpHC = data.getString("hc");
                                String enteredHC = response.getString("hcv");
                                if (!tmpHC.equals(enteredHC)) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.ok, null);
                                    return;
                                }
                            }

                            // getSpares returns an empty array rather than null, so a Complete
                            // save always carries "spares", possibly empty.
                            JSONArray arr = getSpares();
                            if (arr != null) response.put("spares", arr);

                            // Applies only to service tasks with an SLA time. If the dialog
                            // returns a null choice, nothing is saved. The return at the end of
                            // this block keeps getLocation from running a second time at the
                            // bottom.
                            if (data.has("sla") && isService) {
                                Date sla = df.parse(data.getString("sla"));
                                Date now = new Date();
                                // past the SLA a reason for the delay has to be chosen first
                                if (now.getTime() > sla.getTime()) {
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            try {
                                                String res = G.onDialogListCBData;
                                                if (res == null) return null;
                                                response.put("osr", res);
                                                getLocation();
                                            } catch (Exception ex) {
                                            }
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showListDialog(R.string.osrtit, R.string.save, R.string.cancel, opts.get("osr").toString(), R.string.osrmsg);
                                } else {
                                    getLocation();
                                }
                                return;
                            }
                        }
                        // Incomplete, On site, non-service Complete, and service Complete without
                        // "sla" all end here.
                        getLocation();
                    } catch (Exception ex) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Registers both location outcomes before arming the save and asking Main for a fix, so either
     * callback finds isWaitingLocation set. A found fix adds latitude, longitude and accuracy and
     * then saves.
     */
    private void getLocation() {
        try {
            G.onLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    response.put("lat", G.currentLocation.getLatitude());
                    response.put("lng", G.currentLocation.getLongitude());
                    response.put("acc", G.currentLocation.getAccuracy());
                    saveApp10();
                    return null;
                }
            };
            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    // When the failure reason is "GPS", GPS settings are opened and nothing is
                    // saved. isWaitingLocation stays true, so a later location callback can still
                    // complete the save. Any other reason saves with the last known coordinates,
                    // or with none.
                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                        ((Main) getActivity()).showGPSSettings(true);
                        return null;
                    }
                    if (G.currentLocation != null) {
                        response.put("lat", G.currentLocation.getLatitude());
                        response.put("lng", G.currentLocation.getLongitude());
                        response.put("acc", G.currentLocation.getAccuracy());
                    }
                    saveApp10();
                    return null;
                }
            };
            isWaitingLocation = true;
            ((Main) getActivity()).getLocation();
            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Adds the app tag, a timestamp, the task id and a call-log summary for data.mob from
     * checkCallLog. That summary gives the log array, a call count from "nodur" and a duration
     * from "dur". A missing key throws and shows the save error.
     */
    private void saveApp10() {
        try {
            if (!isWaitingLocation) return;
            ((Main) getActivity()).dismissDialog();
            isWaitingLocation = false;
            response.put("app", "app10");
            response.put("dt", df.format(new Date()));
            response.put("taskId", data.getString("id"));
            JSONObject log = checkCallLog(data.getString("mob"));
            response.put("log", log.getJSONArray("log"));
            response.put("callCnt", log.getInt("nodur"));
            response.put("callDur", log.getDouble("dur"));
            response.put("fun", "saveAppTask");
            new NetworkHandler().execute(response, new NetworkCallback() {
                @Override
                public void onComplete(String s) {
                    ((Main) getActivity()).dismissDialog();
                    int iClose = R.string.close;
                    // A JSON reply carrying "msg" is an SR validation failure and shows that text.
                    // Replies that are not JSON throw inside this block and fall through to the
                    // plain-string checks.
                    if (s != null) {
                        try {
                            JSONObject _obj = new JSONObject(s);
                            if (_obj.has("msg")) {
                                ((Main) getActivity()).showDialog(R.string.vsrfail, "Sorry, the SR validation failed. Reason: " + _obj.getString("msg"), iClose, null);
                                return;
                            }
                        } catch (Exception ex) {
                        }
                    }
                    if (s == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, iClose, null);
                    } else {
                        // An "incorrect" reply is split on underscores, so a reply like
                        // "incorrect_mismatch" shows "Error validating STB: mismatch". A bare
                        // "incorrect" gets the generic STB message.
                        if (s.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, iClose, null);
                        } else if (s.equals("osr")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.osrreq, iClose, null);
                        } else if (s.equals("incorrect") || s.matches("incorrect.*")) {
                            String[] arr = s.split("_");
                            ((Main) getActivity()).showDialog(R.string.error, arr.length > 1 ? "Error validating STB: " + arr[1] : "Sorry, there was an error in validating the STB. Please try again or contact IT", iClose, null);
                        } else {
                            try {
                                // On success, tasks left "On site" or "Accepted" are written back
                                // through insertTasks, so reopening one offers the matching status
                                // choices. Every other status, including a rejection (which leaves
                                // data.status unchanged), removes the task by id.
                                String status = data.getString("status");
                                if (status.equals("On site") || status.equals("Accepted")) {
                                    JSONArray temp = new JSONArray();
                                    temp.put(data);
                                    G.dbh.insertTasks(temp);
                                } else {
                                    G.dbh.deleteTask(data.getLong("id"));
                                }
                                ((Main) getActivity()).resetPager();
                                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, iClose, null);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * Spares are kept unique by name. A repeated pick returns before any row is created. New
     * entries start with quantity 0.
     */
    private void addSpare(String spare) {
        try {
            if (!data.has("spares")) data.put("spares", new JSONArray());
            JSONArray arr = data.getJSONArray("spares");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String tmpL = obj.getString("name");
                if (tmpL.equals(spare)) return;
            }
            JSONObject obj = new JSONObject();
            obj.put("name", spare);
            obj.put("qty", 0);
            arr.put(obj);
            data.put("spares", arr);

            LinearLayout con = (LinearLayout) findView(R.id.sparescon);
            LinearLayout child = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app10_spare, null);
            // The row tag is the spare name with all whitespace removed, for example "Cable RG06"
            // becomes "CableRG06". getSpares finds the row by the same stripped name.
            child.setTag(spare.replaceAll("\\s*", ""));

            // The inflated layout is expected to hold the name label at child 0 and the quantity
            // field at child 1. getSpares reads child 1.
            con.addView(child);
            ((TextView) child.getChildAt(0)).setText(spare);
            ((EditText) child.getChildAt(1)).setText("0");
        } catch (Exception ex) {
        }
    }

    /**
     * Reads each quantity field back into the matching spare object in data, and returns only
     * spares with a quantity of at least 1. For example, "2" is kept with qty 2, while "0" or a
     * non-numeric entry is left out. A row that cannot be found ends the loop, and the array built
     * so far is returned.
     */
    private JSONArray getSpares() {
        JSONArray arr = new JSONArray();
        try {
            if (!data.has("spares")) return arr;
            JSONArray darr = data.getJSONArray("spares");
            for (int i = 0; i < darr.length(); i++) {
                JSONObject obj = darr.getJSONObject(i);
                String tmpL = obj.getString("name").replaceAll("\\s+", "");
                View rv = details.getView().findViewWithTag(tmpL);
                EditText ev = (EditText) ((LinearLayout) rv).getChildAt(1);
                String val = ev.getText().toString();
                try {
                    int tmpI = Integer.parseInt(val);
                    obj.put("qty", tmpI);
                    if (tmpI >= 1) arr.put(obj);
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
        return arr;
    }
}
