package in.gida.konnect.Frags;
import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details6 {
    HashMap<String, JSONArray> opts;
    public JSONObject data;
    JSONObject r;
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    Details d0;
    MapboxMap map;
    int numMaterials = 0;
    String prevNE = "";
    Handler handler;
    private Boolean onsite;
    boolean poiCondition = false;
    boolean isWaitingLocation = false;
    boolean ztReceiverRegistered = true;
    private boolean isTap = false;

    private void init() {
        try {
            String app6Role = G.user.app6Role;
            opts.put("pt", new JSONArray("[\"Cash\",\"Cheque\"]"));
            opts.put("cr", new JSONArray("[\"NE tag faulty\",\"NE choked\",\"Closer NE found\",\"Permission issue\",\"NE damaged\"]"));
            opts.put("tcr", new JSONArray("[\"Tag already in use\",\"Tag faulty\"]"));
            opts.put("nec", new JSONArray("[\"Yes\",\"No\"]"));
            opts.put("dslc", new JSONArray("[\"Yes\",\"No\"]"));
            opts.put("tc", new JSONArray("[\"Yes\",\"No\"]"));
            opts.put("poi", new JSONArray("[\"PAN Card\",\"Passport\",\"Voter ID\",\"Driving License\",\"Adhaar Card\"]"));
            opts.put("poa", new JSONArray("[\"Telephone Bill\",\"Electricity Bill\",\"Employer Certificate\",\"Ration Card\",\"Passport\",\"Rent Agreement\",\"Passbook\",\"Adhaar Card\"]"));
            opts.put("ph", new JSONArray("[\"Customer Photograph\"]"));
            opts.put("dslr", new JSONArray("[\"DSL port faulty\",\"DSL port already in use\"]"));
            if (data.has("ontms"))
                opts.put("ontm", data.getJSONArray("ontms"));

            String uType = data.getString("uType");
            String ot = data.has("ot") ? data.getString("ot") : "";
            boolean disconnect = data.has("disconnect");
            boolean staticip = data.has("staticip");
            boolean ftth = data.has("ftth");
            boolean shifting = ot.toLowerCase().matches(".*shifting.*");
            JSONArray catr = new JSONArray(), cadr = new JSONArray(), cancelReasons = new JSONArray();
            String dsl = data.has("dsl") ? data.getString("dsl") : "";
            try {
                for (int i = 0; i < G.user.app6CR.length(); i++) {
                    JSONObject reason = G.user.app6CR.getJSONObject(i);
                    if (uType.equals("r") && reason.getString("t").equals("Runner")) catr.put(reason);
                    if (uType.equals("j") && reason.getString("t").equals("Jumpering"))
                        catr.put(reason);

                    if (uType.equals("w") && reason.getString("t").equals("Configuration") && ftth && !data.has("gont"))
                        catr.put(reason);
                    if (uType.equals("w") && reason.getString("t").equals("Wiring") && reason.getInt("ftth") == 1 && ftth && data.has("gont"))
                        catr.put(reason);
                    if (uType.equals("w") && reason.getString("t").equals("Wiring") && reason.getInt("ftth") == 0 && !ftth)
                        catr.put(reason);
                }
                for (int i = 0; i < catr.length(); i++) {
                    if (staticip && catr.getJSONObject(i).getString("n").matches(".*JT.*")) continue;
                    cadr.put(catr.getJSONObject(i).getString("n"));
                    cancelReasons.put(catr.get(i));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            opts.put("cancelReasons", cancelReasons);
            opts.put("cancelReasonNames", cadr);

                /* Customer Details */
            if (!G.user.app6Role.equals("r76") && !disconnect && !staticip && data.has("cnt1type") && data.has("cnt2type")) {
                stt(R.id.cnt1, null, "sosn", "SOS", "NA", true, null, null);
                gi(R.id.call1btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNumber("sosm");
                    }
                });
                gi(R.id.sms1btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSMS("sosm", null);
                    }
                });
                if (data.has("cnt2mob")) {
                    stt(R.id.cnt2, null, "cnt2", data.has("cnt2type") ? data.getString("cnt2type") : "NA", "NA", true, null, null);
                    gi(R.id.call2btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callNumber("cnt2mob");
                        }
                    });
                    gi(R.id.sms2btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendSMS("cnt2mob", null);
                        }
                    });
                } else sv(R.id.cnt2hold, false, null);
                if (shifting || disconnect || staticip || (ftth && !data.has("cnt1type")))
                    sv(R.id.cnt1hold, false, null);
                if (disconnect || staticip || ftth)
                    sv(R.id.cnt2hold, false, null);
            } else {
                sv(R.id.cntCon, false, null);
            }

            stt(R.id.caf, null, uType.equals("r") ? "caf" : "wo", uType.equals("r") ? "CAF" : "Work order", "NA", true, null, null);
            stt(R.id.cn, null, "cn", "Customer", "NA", true, null, null);
            if (!uType.equals("j")) gi(R.id.cn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callNumber("mob");
                }
            });
            onResume();

            if (uType.equals("j")) sv(R.id.ccust, false, null);

            if (G.user.app6Role.equals("r63")) sv(R.id.mobhold, false, null);

            stt(R.id.apt, null, G.user.app6Role.equals("r76") ? "aptr" : (G.user.app6Role.equals("r62") ? "apt" : "dummy"), "Appointment", "NA", false, null, null);
            stt(R.id.plan, null, "plan", "Plan", "NA", true, null, null);
            stt(R.id.ot, null, "ot", "Order Type", "NA", true, null, null);

                /* Advanced task info  */
            stt(R.id.prod, null, "prod", "Product", " - ", false, null, null);
            stt(R.id.du, null, "du", "DSL ID", " - ", false, null, null);
            stt(R.id.dn, null, "dn", "DEL No", " - ", false, null, null);
            if (data.has("dn") && uType.equals("w"))
                gi(R.id.dn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNumber("dn");
                    }
                });
            stt(R.id.an, null, "an", "Account No", " - ", false, null, null);
            stt(R.id.odt, null, "odt", "Ordered on", " - ", false, null, null);
            stt(R.id.aldt, null, "aldt", "Allocated on", " - ", false, null, null);
            stt(R.id.so, null, "so", "Source", " - ", false, null, null);
            stt(R.id.tt, null, "tt", "Technology", " - ", false, null, null);
            if (data.has("crmr"))
                stt(R.id.crmr, null, "crmr", "CRM Remarks", " - ", false, null, null);
            else sv(R.id.crmrhold, false, null);
            stt(R.id.sic, null, "sic", "Static IP Customer", " - ", false, null, null);
            if (data.has("pin")) stt(R.id.pin, null, "pin", "Pilot Number", " - ", false, null, null);
            else sv(R.id.pinhold, false, null);
            if (data.has("dslcpe"))
                stt(R.id.dslcpe, null, "dslcpe", "DSL CPE", " - ", false, null, null);
            else sv(R.id.dslcphold, false, null);
            if (data.has("vocp"))
                stt(R.id.vocpe, null, "vocp", "Voice CPE", " - ", false, null, null);
            else sv(R.id.vocphold, false, null);
            if (data.has("poiNumber") || data.has("poiType")) {
                sv(R.id.poit, true, null);
                if (data.has("poiType"))
                    ctt(getCon(R.id.poit), "poiType", "POI Type", "", true, null, null, R.drawable.dbbolt, null);
                if (data.has("poiNumber"))
                    ctt(getCon(R.id.poit), "poiNumber", "POI Number", "", true, null, null, R.drawable.dbbolt, null);
            }
            if (data.has("tep")) {
                sv(R.id.tms, true, null);
                addCopyBtn(ctt(getCon(R.id.tms), "tep", "Voice IP Address", "", true, null, null, R.drawable.dbbolt, null), "tep");
            }
            if (data.has("tdg")) {
                sv(R.id.tms, true, null);
                addCopyBtn(ctt(getCon(R.id.tms), "tdg", "Voice Default Gateway", "", true, null, null, R.drawable.dbbolt, null), "tdg");
            }
            if (data.has("tsm")) {
                sv(R.id.tms, true, null);
                addCopyBtn(ctt(getCon(R.id.tms), "tsm", "Voice Subnet Mask", "", true, null, null, R.drawable.dbbolt, null), "tsm");
            }
            if (!data.has("drsuin")) {
                stt(R.id.eqnin, null, "rsuin", "EQN In Port", " - ", false, null, null);
                stt(R.id.eqnout, null, "rsuout", "EQN Out Port", " - ", false, null, null);

                sv(R.id.veqninhold, false, null);
                sv(R.id.veqnouthold, false, null);
                sv(R.id.deqninhold, false, null);
                sv(R.id.deqnouthold, false, null);
            } else {
                sv(R.id.eqninhold, false, null);
                sv(R.id.eqnouthold, false, null);

                stt(R.id.veqnin, null, "vrsuin", "MDF(FLVOICE) In Port", " - ", false, null, null);
                stt(R.id.veqnout, null, "vrsuout", " MDF(FLVOICE) Out Port", " - ", false, null, null);
                stt(R.id.deqnin, null, "drsuin", "MDF(FLDSL) In Port", " - ", false, null, null);
                stt(R.id.deqnout, null, "drsuout", "MDF(FLDSL) Out Port", " - ", false, null, null);
            }
            stt(R.id.dr, null, "dr", "Dispatcher Remarks", " - ", false, null, null);
            stt(R.id.srpc, null, "srpc", "SRP Comments", " - ", false, null, null);

            if (uType.equals("r")) {
                sv(R.id.prodhold, false, null);
                sv(R.id.duhold, false, null);
                sv(R.id.dnhold, false, null);
                sv(R.id.anhold, false, null);
                sv(R.id.eqninhold, false, null);
                sv(R.id.eqnouthold, false, null);

                sv(R.id.veqninhold, false, null);
                sv(R.id.veqnouthold, false, null);
                sv(R.id.deqninhold, false, null);
                sv(R.id.deqnouthold, false, null);
                sv(R.id.drhold, false, null);
            }
            if (uType.equals("w")) {
                sv(R.id.eqninhold, false, null);
                sv(R.id.eqnouthold, false, null);

                sv(R.id.veqninhold, false, null);
                sv(R.id.veqnouthold, false, null);
                sv(R.id.deqninhold, false, null);
                sv(R.id.deqnouthold, false, null);
            }

                /* Show map  */
            if (!d0.mapView.isDestroyed()) {
                d0.mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(MapboxMap m) {
                        d0.map = m;
                        map = m;
                        if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                            LocationComponentOptions options = LocationComponentOptions.builder(getActivity())
                                    .trackingGesturesManagement(true).accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();
                            LocationComponent locationComponent = map.getLocationComponent();
                            locationComponent.activateLocationComponent(getActivity(), options);
                            locationComponent.setLocationComponentEnabled(true);
                            if (data.has("lat")) {
                                LatLng ll = null;
                                try {
                                    ll = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions options1 = new MarkerOptions().position(ll).title(data.getString("cn"));
                                    map.addMarker(options1);
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ll, 15);
                                    map.animateCamera(cameraUpdate);
                                } catch (Exception ex) {
                                }
                            }
                            gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, d0.route);
                                }
                            });
                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(LatLng point) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, d0.route);
                                }
                            });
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
                                                } catch (Exception ex) {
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
            }
            stt(R.id.ad, null, "ad", "Address", "No address available", true, null, null);

            if (uType.equals("r")) {
                sv(R.id.typer, true, null);
                sv(R.id.achold, true, null);
                stt(R.id.vr, null, "vr", "Verification remarks", "NA", false, null, null);
                stt(R.id.ac, null, "ac", "Collection Amount", "NA", true, null, null);
                ste(R.id.pc, null, "pc", "Payment", "Tap to edit", true, "num0-10000");
                stt(R.id.pt, null, "pt", "Payment mode", "Tap to select", true, "pt", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("pt", opts.get("pt").getString(d0.cind));
                        sv(R.id.cqnhold, d0.cind == 1, null);
                        sv(R.id.cqdhold, d0.cind == 1, null);
                        sv(R.id.cqbhold, d0.cind == 1, null);
                        return null;
                    }
                });
                ste(R.id.cqn, null, "cqn", "Cheque No", "Tap to edit", true, "num100000-999999");
                stt(R.id.cqd, null, "cqd", "Cheque Date", "Tap to edit", true, null, null);
                gi(R.id.cqdhold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                String str = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(d0.calendar.getTime());
                                data.put("cqd", str);
                                ((TextView) gi(R.id.cqd)).setText(Html.fromHtml("<b>Cheque Date: </b>" + str));
                                return null;
                            }
                        };
                        hideKeyboard();
                        showDatePicker();
                    }
                });
                ste(R.id.cqb, null, "cqb", "Bank", "Tap to edit", true, "str3-200");
                ste(R.id.rct, null, "rct", "Receipt No", "Tap to edit", true, "str2-25");
                ((RelativeLayout) gi(R.id.poihold)).setTag("poi_POI");
                gi(R.id.poihold).setOnClickListener(d0.individualPhotoClickListener);
                ((TextView) gi(R.id.poi)).setText(Html.fromHtml("<b>POI: </b>Tap to select"));
                ((RelativeLayout) gi(R.id.poahold)).setTag("poa_POA");
                gi(R.id.poahold).setOnClickListener(d0.individualPhotoClickListener);
                ((TextView) gi(R.id.poa)).setText(Html.fromHtml("<b>POA: </b>Tap to select"));
                ((RelativeLayout) gi(R.id.phhold)).setTag("ph_Photograph");
                gi(R.id.phhold).setOnClickListener(d0.individualPhotoClickListener);
                ((TextView) gi(R.id.ph)).setText(Html.fromHtml("<b>Photograph: </b>Tap to select"));
                stt(R.id.rwtm, null, "rwtm", "Wiring apt", "Tap to select", true, null, null);
                gi(R.id.rwtmhold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (d0.calendar.getTime().getTime() < new Date().getTime() + 60000) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg
                                            , R.string.close, null);
                                    return null;
                                }
                                try {
                                    data.put("rwtm", df.format(d0.calendar.getTime()));
                                    ((TextView) gi(R.id.rwtm)).setText(data.getString("rwtm"));
                                } catch (Exception ex) {
                                }
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });
            } else if (uType.equals("j")) {
                sv(R.id.typej, true, null);
                sv(R.id.rsuhold, true, null);
                stt(R.id.rsu, null, "rsu", "RSU", "NA", true, null, null);
                ste(R.id.lne, null, "lne", "Last NE", "NA", true, "str1-11");
                ste(R.id.dsl, null, "dslin", "DSL Port", "NA", true, "str1-11");
                stt(R.id.dslr, null, "dslr", "Reason", "Tap to select", true, "dslr", null);
                stt(R.id.dslc, null, "dslc", "DSL Change", "Tap to select", true, "dslc", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String str = opts.get("dslc").getString(d0.cind);
                                    sv(R.id.dslrhold, str.equals("Yes"), null);
                                    gi(R.id.dsl).setEnabled(d0.cind == 0);
                                    data.put("dslc", str);
                                } catch (Exception ex) {
                                }
                            }
                        });
                        return null;
                    }
                });
                if (disconnect)
                    sv(R.id.dslchold, false, null);
                ste(R.id.plin, null, "plin", "", "NA", true, "str0-10");
                d0.blankKeys.put("plin", "Pillar In Port");
                ste(R.id.plout, null, "plout", "", "NA", true, "str0-10");
                d0.blankKeys.put("plout", "Pillar Out Port");
                ste(R.id.splin, null, "splin", "", "NA", true, "str0-10");
                d0.blankKeys.put("splin", "Sub-pillar In Port");
                ste(R.id.splout, null, "splout", "", "NA", true, "str0-10");
                d0.blankKeys.put("splout", "Sub-pillar Out Port");
                ste(R.id.dpin, null, "dpin", "", "NA", true, "str0-10");
                d0.blankKeys.put("dpin", "DP In Port");
                ste(R.id.dpout, null, "dpout", "", "NA", true, "str0-10");
                d0.blankKeys.put("dpout", "DP Out Port");
                String keys[] = {"pdp1in", "pdp1out", "pdp2in", "pdp2out", "pdp3in", "pdp3out", "pdp4in", "pdp4out", "pdp5in", "pdp5out", "pdp6in", "pdp6out", "pdp7in", "pdp7out", "pdp8in", "pdp8out", "pdp9in", "pdp9out", "pdp10in", "pdp10out"};
                int ids[] = {R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                if (data.has("pdpin")) {
                    ste(R.id.pdpin, null, "pdpin", "", "NA", true, "str0-10");
                    d0.blankKeys.put("pdpin", "PDP In Port");
                    ste(R.id.pdpout, null, "pdpout", "", "NA", true, "str0-10");
                    d0.blankKeys.put("pdpout", "PDP Out Port");
                    for (int i = 0; i < keys.length - 1; i++) {
                        if (!data.has(keys[i]) && !data.has(keys[i + 1])) break;
                        ((LinearLayout) gi(ids[i]).getParent()).setVisibility(View.VISIBLE);
                        ste(ids[i], null, keys[i], "", "NA", true, "str0-10");
                        ste(ids[i + 1], null, keys[i + 1], "", "NA", true, "str0-10");
                        i++;
                    }
                } else {
                    sv(R.id.pdphold, false, null);
                }
                String keys2[] = {"lne", "plin", "plout", "splin", "splout", "dpin", "dpout", "pdpin", "pdpout", "pdp1in", "pdp1out", "pdp2in", "pdp2out", "pdp3in", "pdp3out", "pdp4in", "pdp4out", "pdp5in", "pdp5out", "pdp6in", "pdp6out", "pdp7in", "pdp7out", "pdp8in", "pdp8out", "pdp9in", "pdp9out", "pdp10in", "pdp10out"};
                for (int i = 0; i < keys2.length; i++)
                    if (data.has(keys2[i])) prevNE += data.getString(keys2[i]);
                stt(R.id.cr, null, "cr", "NE Change reason", "Tap to select", true, "cr", null);
                stt(R.id.nec, null, "nec", "NE Change", "Tap to select", true, "nec", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("tc", null);
                        data.put("nec", d0.cind == 0 ? "Yes" : "No");
                        sv(R.id.tchold, d0.cind != 0, null);
                        sv(R.id.tcrhold, d0.cind != 0, null);
                        sv(R.id.crhold, d0.cind == 0, null);
                        int[] ids = {R.id.lne, R.id.plin, R.id.plout, R.id.splin, R.id.splout, R.id.dpin, R.id.dpout, R.id.pdpin, R.id.pdpout, R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                        for (int i = 0; i < ids.length; i++)
                            gi(ids[i]).setEnabled(d0.cind == 0);
                        if (d0.cind == 0)
                            ((Main) getActivity()).showDialog(R.string.updatene, R.string.updatenemsg, R.string.ok, null);
                        return null;
                    }
                });
                if (disconnect) {
                    sv(R.id.nechold, false, null);
                }
                stt(R.id.tcr, null, "tcr", "Tag change reason", "Tap to select", true, "tcr", null);
                stt(R.id.tc, null, "tc", "Tag Change", "Tap to select", true, "tc", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("tc", d0.cind == 0 ? "Yes" : "No");
                        sv(R.id.tcrhold, d0.cind == 0, null);
                        int[] ids = {R.id.plin, R.id.plout, R.id.splin, R.id.splout, R.id.dpin, R.id.dpout, R.id.pdpin, R.id.pdpout, R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                        for (int i = 0; i < ids.length; i++)
                            gi(ids[i]).setEnabled(d0.cind == 0);
                        if (d0.cind == 0)
                            ((Main) getActivity()).showDialog(R.string.updatene, R.string.updatenemsg, R.string.ok, null);
                        return null;
                    }
                });

                    /* Show health check */
                if (data.has("ipa")) {
                    if ((data.has("drsuin") || data.has("vrsuin"))) {
                        //copper details
                        if (data.has("drsuin")) {
                            String arr[] = data.getString("drsuin").split("/");
                            if (arr.length > 2) {
                                r.put("slot", arr[1]);
                                r.put("port", arr[2]);
                            } else {
                                arr = null;
                                if (data.has("vrsuin")) arr = data.getString("vrsuin").split("/");
                                if (arr != null && arr.length > 3) {
                                    r.put("slot", arr[2]);
                                    r.put("port", arr[3]);
                                }
                            }
                        } else if (data.has("vrsuin")) {
                            String arr[] = data.getString("vrsuin").split("/");
                            if (arr.length > 3) {
                                r.put("slot", arr[2]);
                                r.put("port", arr[3]);
                            }
                        }
                        if (r.has("slot")) {
                            data.put("healthCheck", true);
                            View tv = ctt(getCon(R.id.cu), "cuHealth", "Copper Health Check", "Tap to check", true, null, null, R.drawable.dytype, null);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (data.has("hcTime")) {
                                            new Date().getTime();
                                            data.getLong("hcTime");
                                        }
                                        r.put("fun", "app6CopperHealthCheck");
                                        if (data.has("lne")) r.put("lastNE", data.getString("lne"));
                                        r.put("IPAddress", data.getString("ipa"));
                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String res) {
                                                ((Main) getActivity()).dismissDialog();
                                                if (res == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                } else if (res.equals("fail")) {
                                                    try {
                                                        if (data.getInt("healthCount") >= 2) {
                                                            ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>Pending"));
                                                            ((TextView) gi(R.id.cu)).setText(Html.fromHtml("<b>Copper Health Check: </b>Pending"));
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cu, R.string.close, null);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (!res.equals("success")) {
                                                    try {
                                                        data.put("hcTime", new Date().getTime());
                                                        data.put("healthCheckDone", true);
                                                    } catch (JSONException e) {
                                                    }
                                                    ((Main) getActivity()).showDialog(R.string.error, res.replace("\"", ""), R.string.close, null);
                                                    ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>Not OK"));
                                                } else {
                                                    try {
                                                        data.put("hcTime", new Date().getTime());
                                                        data.put("cuHealth", "OK");
                                                        data.put("healthCheckDone", true);
                                                    } catch (JSONException e) {
                                                    }
                                                    ((TextView) gi(d0.idMap.get("cuHealth"))).setText(Html.fromHtml("<b>Copper Health Check: </b>OK"));
                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.saving, R.string.waittaskmsg, null, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }

                int[] neIds = {R.id.dsl, R.id.lne, R.id.plin, R.id.plout, R.id.splin, R.id.splout, R.id.dpin, R.id.dpout, R.id.pdpin, R.id.pdpout, R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                for (int i = 0; i < neIds.length; i++)
                    gi(neIds[i]).setEnabled(false);
            } else {
                sv(R.id.typew, true, null);
                sv(R.id.rsuhold, true, null);
                stt(R.id.rsu, null, "rsu", ftth ? "MDF" : "RSU", "NA", true, null, null);
                if (ftth) {
                    sv(R.id.cpethold, false, null);
                    sv(R.id.cpemhold, false, null);
                    sv(R.id.dpwhold, false, null);
                    sv(R.id.dpoutwhold, false, null);

                    sv(R.id.ftthne, true, null);
                    LinearLayout ftthne = (LinearLayout) gi(R.id.ftthne);
                    data.put("tt1", "NE ID");
                    data.put("tt1in", "In-port");
                    data.put("tt1out", "Out-port");
                    String keys[] = {"tt1", "mdf", "psp", "ssp", "dp", "pdp", "otb"};
                    for (int i = 0; i < keys.length; i++) {
                        if (data.has(keys[i])) {
                            LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_3cols, null);
                            ((EditText) ll.getChildAt(0)).setText(Html.fromHtml((i == 0 ? "<b>" : "") + data.getString(keys[i]) + (i == 0 ? "</b>" : "")));
                            ((EditText) ll.getChildAt(1)).setText(Html.fromHtml((i == 0 ? "<b>" : "") + data.getString(keys[i] + "in") + (i == 0 ? "</b>" : "")));
                            ((EditText) ll.getChildAt(2)).setText(Html.fromHtml((i == 0 ? "<b>" : "") + data.getString(keys[i] + "out") + (i == 0 ? "</b>" : "")));
                            ftthne.addView(ll);
                        }
                    }
                } else {
                    stt(R.id.cpet, null, "cpet", "CPE Type", "NA", true, null, null);
                    stt(R.id.cpem, null, "cpem", "CPE Model", "NA", true, null, null);

                    stt(R.id.dpw, null, "lne", "Last NE", "NA", true, null, null);
                    stt(R.id.dpoutw, null, "lnein", "Last NE In", "NA", true, null, null);
                }
                    /* Show static ip */
                if (staticip) {
                    sv(R.id.staticipcon, true, null);
                    LinearLayout cul = (LinearLayout) gi(R.id.staticipcon);
                    stt(R.id.staticiptit, null, "xx", "Static IP Details", " ", true, null, null);
                    JSONArray jarr = data.getJSONArray("ipd");
                    String strings[] = {"IP Address", "IP Mask", "Gateway", "Interface", "Loopback", "Number of static IPs", "BRAS", "BRAS IP"}, keys[] = {"IPAddress", "IPmask", "Gateway", "Share_interface", "Loopback", "Number_of_static_IPs", "BRAS_Name", "BRAS_ip"};
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jo = jarr.getJSONObject(i);
                        for (int j = 0; j < keys.length; j++)
                            if (jo.has(keys[j])) {
                                RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                                ((TextView) rl.getChildAt(0)).setText(Html.fromHtml("<b>" + strings[j] + ": </b>" + jo.getString(keys[j])));
                                cul.addView(rl);
                            }
                        if (i < jarr.length() - 1) {
                            RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                            rl.getChildAt(rl.getChildCount() - 1).setVisibility(View.GONE);
                            cul.addView(rl);
                        }
                    }
                }
                gi(R.id.vucon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("taskId", data.getString("id"));
                            jo.put("fun", "app6DoVectorUpgrade");
                            new NetworkHandler().execute(jo, new NetworkCallback() {
                                @Override
                                public void onComplete(String res) {
                                    try {
                                        ((Main) getActivity()).dismissDialog();
                                        if (res == null)
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                        else if (res.equals("fail"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.vuerror, R.string.close, null);
                                        else {
                                            sv(R.id.ztcon, !data.has("noZT"), null);
                                            sv(R.id.vucon, false, null);
                                            data.put("vu", 1);
                                            JSONArray jarr = new JSONArray();
                                            jarr.put(data);
                                            G.dbh.insertTasks(jarr);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sv(R.id.btncancel1, false, null);
                                                }
                                            });
                                            ((Main) getActivity()).showDialog(R.string.saved, R.string.vusavedmsg, R.string.close, null);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.vuwait, null, null);
                        } catch (Exception ex) {
                        }
                    }
                });
                final boolean staticipf = staticip, ftthf = ftth;
                gi(R.id.zthold).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!staticipf && !ftthf && (!data.has("rcdt") || !data.has("jcdt"))) {
                                ((Main) getActivity()).showDialog(R.string.pending, R.string.rwpendingmsg, R.string.close, null);
                                return;
                            }
                            if (data.has("ztComplete")) return;
                            boolean dev = G.devServer;
                            JSONObject jo = new JSONObject();
                            jo.put("id", data.getString("id"));
                            jo.put("accountId", data.getString("du"));
                            jo.put("mob", data.getString("mob"));
                            jo.put("workId", data.getString("wo"));
                            jo.put("dt", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()));
                            jo.put("tt", data.getString("tt"));
                            if (data.has("isHuawei")) jo.put("isHuawei", data.getString("isHuawei"));
                            if (data.has("isZTE")) jo.put("isZTE", data.getString("isZTE"));
                            if (data.has("isNokia")) jo.put("isNokia", data.getString("isNokia"));
                            if (data.has("noVoice")) jo.put("noVoice", data.getString("noVoice"));
                            if (data.has("tmCity")) jo.put("tmCity", data.getString("tmCity"));
                            if (data.has("tdg")) jo.put("tdg", data.getString("tdg"));
                            if (data.has("tsm")) jo.put("tsm", data.getString("tsm"));
                            if (data.has("tep")) jo.put("tep", data.getString("tep"));
                            if (data.has("dn")) jo.put("dn", data.getString("dn"));
                            if (data.has("esbCrmResp")) jo.put("esbCrmResp", data.getJSONObject("esbCrmResp"));

                            if (G.devServer) jo.put("devServer", 1);
                            // Write data to json file in sdcard
                            File ext = new File(Environment.getExternalStorageDirectory() + "/konnect");
                            if (!ext.exists()) ext.mkdir();
                            File file = new File(Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
                            if (file.exists()) file.delete();
                            FileOutputStream mFileOutputStream = new FileOutputStream(file.getPath());
                            mFileOutputStream.write(jo.toString().getBytes("UTF-8"));
                            mFileOutputStream.close();
                            // open zerotouch app
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("in.gida.zerotouch");
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.putExtra("kdata", jo.toString());
                            startActivity(intent);
                        } catch (Exception ex) {
                            ((Main) getActivity()).showDialog(R.string.ztnoinstall, R.string.ztnoinstallmsg, R.string.close, null);
                            return;
                        }
                        try {
                            getActivity().registerReceiver(ztReceiver, new IntentFilter("in.gida.zerotouchkonnect"));
                            ztReceiverRegistered = true;
                        } catch (Exception ee) {
                        }
                    }
                });
                ((TextView) gi(R.id.zt)).setText(Html.fromHtml(data.has("ztComplete") ? "<b>Zerotouch: </b>Complete" : "<b>Zerotouch: </b>Tap to open app"));
                checkZerotouch();
            }

            ste(R.id.rm, null, "rm", "Remarks", "Tap to edit", true, "str1-500");
            String field_accept = app6Role.equals("r76") ? "runnerAccept" : (app6Role.equals("r62") ? ((ftth && !data.has("doWiring")) || !data.has("gont") ? "configurationAccept" : "wiringAccept") : "jumperingAccept");
            String field_onsite = app6Role.equals("r76") ? "runnerOnsite" : (app6Role.equals("r62") ? (ftth && !data.has("gont") ? "configurationOnsite" : "wiringOnsite") : "jumperingOnsite");
            if (app6Role.equals("r63")) {
                data.put(field_accept, df.format(new Date()));
                data.put(field_onsite, df.format(new Date()));
                try {
                    JSONArray jarr = new JSONArray();
                    data.remove("outcome");
                    jarr.put(data);
                    G.dbh.insertTasks(jarr);
                } catch (Exception ee) {
                }
            }
            if (ftth && app6Role.equals("r62")) {
                sv(R.id.btnresched1, false, null);
                if (data.has(field_accept) && data.has(field_onsite)) {
                    if (data.has("rfisp"))
                        showFaultyISPFields();
                    else showInputFields();
                }
            }
            if (!data.has(field_accept)) {
                sv(R.id.typer, false, null);
                sv(R.id.typej, false, null);
                ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.accept));
            } else if (!data.has(field_onsite)) {
                sv(R.id.typer, false, null);
                sv(R.id.typej, false, null);
                if (!data.has("gont") || !data.has("doConfig"))
                    ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                if (data.has("gont") && data.has(field_accept)) {
                    ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                    if (data.has("rfisp"))
                        showFaultyISPFields();
                    else
                        showInputFields();
                }
                if (data.has("ccdt")) data.put("configCompleted", 1);
                if (data.has("wcdt")) data.put("wiringCompleted", 1);
            }
            if (data.has(field_accept) && data.has(field_onsite) && (uType.equals("w") && !data.has("noZT")))
                sv(R.id.ztcon, true, null);

            if (data.has("b2b")) {
                ((LinearLayout) gi(R.id.b2b)).setVisibility(View.VISIBLE);
                ctt((LinearLayout) gi(R.id.b2b), G.randomStr(10), "B2B Inputs", " ", true, null, null, R.drawable.dbbookmark, null).setOnClickListener(hideUnhideListener);
                LinearLayout cul = getCon(R.id.b2b);
                cul.setVisibility(View.GONE);
                JSONArray jarr = data.getJSONArray("b2b");
                for (int i = 0; i < jarr.length(); i++) {
                    LinearLayout cul1 = getScon(cul);
                    JSONObject jo = jarr.getJSONObject(i);
                    String keys[] = {"remarks", "by", "dt"}, strings[] = {"Remarks", "By", "Date"};
                    for (int j = 0; j < keys.length; j++)
                        if (jo.has(keys[j]))
                            if (j == 3)
                                addCallBtn(ctt(cul, "xx", strings[j], jo.getString(keys[j]), true, null, null, R.drawable.dguser, null), jo.getString(keys[j]));
                            else
                                ctt(cul1, "xx", strings[j], jo.getString(keys[j]), true, null, null, R.drawable.dygear2, null);
                }
            }
            if (data.has(field_accept) && data.has(field_onsite) && (uType.equals("w") && data.getString("ot").equals("Technology Upgrade") && !data.has("vu"))) {
                sv(R.id.vucon, true, null);
                sv(R.id.ztcon, false, null);
            }
            if (data.has(field_accept) && data.has(field_onsite) && ftth) {
                if (data.has("ccdt")) data.put("configCompleted", 1);
                if (data.has("wcdt")) data.put("wiringCompleted", 1);
            }
            // hide remarks for an accepted GPON task that is not yet configured or onsite
            else if (data.has(field_accept) && data.has("gont") && !data.has("configCompleted") && (!data.has(field_accept) || !data.has(field_onsite)))
                sv(R.id.rmcon, false, null);
            if (data.has(field_accept) && data.has(field_onsite) && (app6Role.equals("r62") || app6Role.equals("r63")) && !data.has("ftth"))
                showInputFields();

            gi(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });
            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                    ((Main) getActivity()).resetPager();
                }
            });
            sv(R.id.btnmarkne, G.user.app6Role.equals("r63") || G.user.app6Role.equals("r62"), null);
            if(ftth)
                sv(R.id.btnmarkne, false, null);
            gi(R.id.btnmarkne).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONArray jarr = new JSONArray();
                        if (G.user.app6Role.equals("r63")) {
                            if (data.has("pln"))
                                jarr.put(data.getString("pln"));
                            if (data.has("spln"))
                                jarr.put(data.getString("spln"));
                            if (data.has("dpn"))
                                jarr.put(data.getString("dpn"));
                        } else {
                            if (data.has("lne"))
                                jarr.put(data.getString("lne"));
                        }
                        if (jarr.length() < 1) {
                            return;
                        }
                        final JSONArray tarr = new JSONArray(jarr.toString());
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                try {
                                    String str = tarr.getString(G.onDialogListCBIndex);
                                    String layer = "DP";
                                    if (data.has("pln") && data.getString("pln").equals(str)) {
                                        layer = "Pillar";
                                    } else if (data.has("spln") && data.getString("spln").equals(str)) {
                                        layer = "Sub-pillar";
                                    } else if (data.has("dpn") && data.getString("dpn").equals(str)) {
                                    } else if (data.has("lne") && data.getString("lne").equals(str)) {
                                        layer = data.getString("lnet");
                                    }
                                    JSONObject jo = new JSONObject();
                                    jo.put("neid", str);
                                    jo.put("neType", layer);
                                    jo.put("neCity", data.getJSONObject("city"));
                                    ((Main) getActivity()).hideDetails(jo);
                                } catch (Exception e) {
                                }
                                return null;
                            }
                        };
                        ((Main) getActivity()).showListDialog(R.string.selectne, null, R.string.close, jarr.toString(), null);
                    } catch (Exception e) {
                    }
                }
            });
            sv(R.id.btnresched1, G.user.app6Role.equals("r62") || G.user.app6Role.equals("r76"), null);
            if (uType.equals("w")) {
                sv(R.id.btncancel1, false, null);
                sv(R.id.btnresched1, false, null);
            }
            if (G.user.app6Role.equals("r76") && !data.has("aptr"))
                sv(R.id.typer, false, null);
            ((Button) gi(R.id.btnresched1)).setText((!data.has("apt") && !data.has("aptr")) ? "Schedule" : "Reschedule");
            final String type = uType;
            final boolean ftthf2 = ftth;
            gi(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("w") && !ftthf2) {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                JSONObject jo = new JSONObject();
                                jo.put("fun", "app6SendOTP");
                                jo.put("taskId", data.getString("id"));
                                if (data.has("email")) jo.put("email", data.getString("email"));
                                jo.put("mobile", data.getString("mob"));
                                new NetworkHandler().execute(jo, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String s) {
                                        try {
                                            ((Main) getActivity()).dismissDialog();
                                            if (s == null) {
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            } else if (s.equals("fail")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                            } else if (s.equals("esbFail")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                            } else {
                                                final String otp = s.split("_")[1];
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                if (G.onDialogPositiveCBData.equals(otp)) {
                                                                    reschedule();
                                                                } else {
                                                                    ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                                                }
                                                                return null;
                                                            }
                                                        };
                                                        ((Main) getActivity()).showInputDialog(R.string.sent, R.string.a6otp, R.string.ok, R.string.cancel, R.string.a6otpt, null, null);
                                                    }
                                                }, 1000);

                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                return null;
                            }
                        };
                        ((Main) getActivity()).showDialog(R.string.confirm, "Rescheduling will require OTP verification", R.string.ok, R.string.cancel);
                    } else {
                        reschedule();
                    }
                }
            });
            sv(R.id.btn6con, data.has(field_accept) && (!data.has("gont") || !data.has("doConfig") || data.has("doWiring") || (data.has("ot") && data.getString("ot").equals("PlanUpgrade"))), null);
            if (data.has("gont") && data.has("ot") && data.getString("ot").equals("PlanUpgrade"))
                sv(R.id.btnresched1, false, null);
            sv(R.id.btnreject1, data.has(field_accept) ? false : true, null);
            gi(R.id.btnreject1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            try {
                                r.put("fun", "app6Reject");
                                r.put("dt", df.format(new Date()));
                                r.put("taskId", data.getString("id"));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        G.onDialogListCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                r.put("reason", G.onDialogListCBData);
                                                saveReject();
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, "[\"Need to Leave the field due to some urgency\",\"Required tools not available\",\"Order belongs to different address/RSU\"]", R.string.app8noreceiverreason);
                                    }
                                }, 100);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, R.string.confirmreject, R.string.reject, R.string.cancel);
                }
            });
            final boolean staticipf2 = staticip;
            gi(R.id.btncancel1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogListCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            final JSONObject jo = opts.get("cancelReasons").getJSONObject(G.onDialogListCBIndex);
                            String reason = jo.getString("n");
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        r.put("reason", jo);
                                        r.put("taskId", data.getString("id"));
                                        if (staticipf2) r.put("staticip", 1);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                    @Override
                                                    public JSONObject call() throws Exception {
                                                        String pc = G.onDialogPositiveCBData;
                                                        if (pc == null || pc.length() < 5)
                                                            ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app8rejectreason, R.string.close, null);
                                                        else {
                                                            r.put("srperpc", pc);
                                                            //get location and cancel
                                                            G.onLocationFound = new Callable() {
                                                                @Override
                                                                public Object call() throws Exception {
                                                                    r.put("lat", G.currentLocation.getLatitude());
                                                                    r.put("lng", G.currentLocation.getLongitude());
                                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                                    onApp6Cancel();
                                                                    return null;
                                                                }
                                                            };
                                                            G.onNoLocationFound = new Callable() {
                                                                @Override
                                                                public Object call() throws Exception {
                                                                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                                        ((Main) getActivity()).showGPSSettings(true);
                                                                        return null;
                                                                    }
                                                                    if (G.currentLocation != null) {
                                                                        r.put("lat", G.currentLocation.getLatitude());
                                                                        r.put("lng", G.currentLocation.getLongitude());
                                                                        r.put("acc", G.currentLocation.getAccuracy());
                                                                    }
                                                                    onApp6Cancel();
                                                                    return null;
                                                                }
                                                            };
                                                            isWaitingLocation = true;
                                                            ((Main) getActivity()).getLocation();
                                                            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                                        }
                                                        return null;
                                                    }
                                                };
                                                ((Main) getActivity()).showInputDialog(R.string.comments, R.string.app8rejectreason, R.string.save, R.string.cancel, R.string.app8rejecthint, null, null);
                                            }
                                        }, 100);
                                    } catch (Exception ex) {
                                    }
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.confirm, "Are you sure you want to cancel the task with the following reason: " + reason, R.string.yes, R.string.back);
                            return null;
                        }
                    };
                    ((Main) getActivity()).showListDialog(R.string.cancelreason, null, R.string.close, opts.get("cancelReasonNames").toString(), null);
                }
            });
            if (disconnect) {
                gi(R.id.btncancel1).setVisibility(View.GONE);
                gi(R.id.btnmarkne).setVisibility(View.GONE);
            }
            if (data.getString("ot").equals("Technology Upgrade") && data.has("vu"))
                sv(R.id.btncancel1, false, null);
            if (ftth && !data.has(field_onsite) && (!data.has("ot") || (data.has("ot") && !data.getString("ot").equals("PlanUpgrade"))))
                sv(R.id.btncancel1, false, null);
            String f_accept = field_accept, f_onsite = field_onsite;
            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (data.has("poiType") && data.has("poiNumber") && poiCondition && !data.has("userOTPVerified")) {
                            if (!data.has("pdfGenerated")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "PDF is not generated. Please generate PDF first.", R.string.cancel, null);
                                return;
                            } else if (!data.has("poiver") || data.getString("poiver").equals("") || data.getString("poiver").equals("No")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "POI verified is selected as \"No\".", R.string.cancel, null);
                                return;
                            } else if (!data.has("addver") || data.getString("addver").equals("") || data.getString("addver").equals("No")) {
                                ((Main) getActivity()).showDialog(R.string.missinginput, "Address verified is selected as \"No\".", R.string.cancel, null);
                                return;
                            } else {
                                if (!data.has("id")) {
                                    return;
                                }
                                if (!data.has("custOTPTriggered")) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("fun", "app6SendOTP");
                                    jo.put("taskId", data.getString("id"));
                                    jo.put("appId", "app6");
                                    jo.put("safo", 1);
                                    jo.put("type", "customer");
                                    new NetworkHandler().execute(jo, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String s) {
                                            ((Main) getActivity()).dismissDialog();
                                            if (s == null)
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            else if (s.equals("fail"))
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                            else if (s.equals("esbFail"))
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                            else if (s.contains("success")) {
                                                ((Main) getActivity()).showDialog(R.string.app6_success, "OTP has been sent successfully", R.string.close, null);
                                                try {
                                                    data.put("custOTPTriggered", true);
                                                    data.put("custOTPGenTime", df.format(new Date()));
                                                    ((TextView) gi(d0.idMap.get("custotp"))).setText(Html.fromHtml("<b>Customer OTP: </b> Tap to enter"));
                                                    ((Main) getActivity()).showDialog(R.string.a6otpt, R.string.a6otp2, R.string.close, null);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } else if (data.has("custOTPTriggered") && !data.has("custOTPVerified")) {
                                    if (!data.has("custotp") || data.getString("custotp").equals("") || data.getString("custotp").length() != 4) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Customer OTP is mandatory. Please enter the value for Customer OTP to proceed.", R.string.cancel, null);
                                        return;
                                    } else {
                                        JSONObject jo = new JSONObject();
                                        jo.put("fun", "app6VerifyOTP");
                                        jo.put("taskId", data.getString("id"));
                                        jo.put("appId", "app6");
                                        jo.put("type", "customer");
                                        jo.put("otp", data.getString("custotp"));
                                        new NetworkHandler().execute(jo, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String s) {
                                                ((Main) getActivity()).dismissDialog();
                                                if (s == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (s.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                else if (s.equals("invalid"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.app6_invalidotp, R.string.close, null);
                                                else if (s.equals("success")) {
                                                    ((Main) getActivity()).showDialog(R.string.app6_success, "OTP has been send successfully", R.string.close, null);
                                                    try {
                                                        data.put("custOTPVerified", true);
                                                        data.put("custOTPGenTime", df.format(new Date()));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        return;
                                    }
                                } else if (data.has("custOTPVerified") && !data.has("userOTPTriggered")) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("fun", "app6SendOTP");
                                    jo.put("taskId", data.getString("id"));
                                    jo.put("appId", "app6");
                                    jo.put("type", "user");
                                    jo.put("safo", 1);
                                    new NetworkHandler().execute(jo, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String s) {
                                            ((Main) getActivity()).dismissDialog();
                                            if (s == null)
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            else if (s.equals("fail"))
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                            else if (s.equals("esbFail"))
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                            else if (s.equals("success")) {
                                                ((Main) getActivity()).showDialog(R.string.app6_success, "OTP has been send successfully", R.string.close, null);
                                                try {
                                                    data.put("userOTPTriggered", true);
                                                    data.put("userOTPGenTime", df.format(new Date()));
                                                    ((TextView) gi(d0.idMap.get("userotp"))).setText(Html.fromHtml("<b>User OTP: </b> Tap to enter"));
                                                    ((Main) getActivity()).showDialog(R.string.a6otpt, R.string.a6otp2, R.string.close, null);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } else if (data.has("userOTPTriggered") && !data.has("userOTPVerified")) {
                                    if (!data.has("userotp") || data.getString("userotp").equals("") || data.getString("userotp").length() != 4) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "User OTP is mandatory. Please enter the value for User OTP to proceed.", R.string.cancel, null);
                                        return;
                                    } else {
                                        JSONObject jo = new JSONObject();
                                        jo.put("fun", "app6VerifyOTP");
                                        jo.put("taskId", data.getString("id"));
                                        jo.put("appId", "app6");
                                        jo.put("type", "user");
                                        jo.put("otp", data.getString("userotp"));
                                        new NetworkHandler().execute(jo, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String s) {
                                                ((Main) getActivity()).dismissDialog();
                                                if (s == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (s.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                else if (s.equals("invalid"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.app6_invalidotp, R.string.close, null);
                                                else if (s.equals("success")) {
                                                    ((Main) getActivity()).showDialog(R.string.app6_success, "OTP has been send successfully", R.string.close, null);
                                                    try {
                                                        data.put("userOTPVerified", true);
                                                        gi(R.id.btnsave1).performClick();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        } else if (!data.has(f_accept)) {
                            //accept
                            data.put(f_accept, df.format(new Date()));
                            data.remove(f_onsite);
                            r.put(f_accept, data.getString(f_accept));
                            r.put("taskId", data.getString("id"));
                            r.put("fun", "app6Accepted");
                            new NetworkHandler().execute(r, new NetworkCallback() {
                                @Override
                                public void onComplete(String s) {
                                    ((Main) getActivity()).dismissDialog();
                                    if (s == null)
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    else if (s.equals("fail"))
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                    else if (s.equals("noatt")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                                    }
                                    else {
                                        try {
                                            JSONArray jarr = new JSONArray();
                                            jarr.put(data);
                                            G.dbh.insertTasks(jarr);
                                        } catch (Exception ee) {
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                                                    sv(R.id.btnreject1, false, null);
                                                    sv(R.id.btn6con, true, null);
                                                    if (data.has(f_accept) && data.has("gont")) {
                                                        ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                                                        if (data.has("rfisp"))
                                                            showFaultyISPFields();
                                                        else showInputFields();
                                                    }
                                                    if (type.equals("r")) {
                                                        sv(R.id.typer, data.has(f_onsite), null);
                                                    } else if (type.equals("w") && data.has(f_onsite)) {
                                                        if (!data.has("noZT"))
                                                            sv(R.id.ztcon, true, null);
                                                        if (data.getString("ot").equals("Technology Upgrade") && !data.has("vu")) {
                                                            sv(R.id.vucon, true, null);
                                                            sv(R.id.ztcon, false, null);
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.app6acceptedmsg, R.string.close, null);
                                    }
                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
                        } else if (data.has("fisp") && data.getString("fisp").equals("Yes")) {
                            hideKeyboard();
                            r.put("fisp", data.getString("fisp"));
                            r.put("fispt", data.getString("fispt"));
                            String keys[] = {"asts"};
                            boolean req[] = {true};
                            if (r.getString("fispt").equals("Faulty Copper Pair") || r.getString("fispt").equals("Faulty Splitter")) {
                                keys = new String[]{"asts", "ncode", "nen"};
                                req = new boolean[]{true, true, false};
                                if (data.has("isHuawei")) {
                                    keys = new String[]{"asts", "ncode", "nen"};
                                    req = new boolean[]{true, true, false};
                                }
                                if (!getValue(d0.idMap.get("nech"), true, true))
                                    return;
                                if (data.getString("nech").equals("Yes"))
                                    req = new boolean[]{true, true, true, true};
                            } else if (r.getString("fispt").equals("Faulty ISP")) {
                                if (!data.has("isHuawei")) {
                                    keys = new String[]{"asts", "stype"};
                                    req = new boolean[]{true, true};
                                }
                            } else if (r.getString("fispt").equals("Technology Changed")) {
                                keys = new String[]{"atype", "nen"};
                                req = new boolean[]{true, true};
                            } else if (r.getString("fispt").equals("NE Changed")) {
                                keys = new String[]{"nen"};
                                req = new boolean[]{true};
                            } else if (r.getString("fispt").equals("Plan Changed")) {
                                keys = new String[0];
                                if (data.has("pcOTPRequired")) {
                                    if (!data.has("*otp*")) {
                                        ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                        return;
                                    }
                                    if (!getValue(d0.idMap.get("otph"), true, true))
                                        return;
                                    if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                        ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                        return;
                                    }
                                }
                                if (!data.has("selPlan")) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6noSelPlan, R.string.close, null);
                                    return;
                                }
                                r.put("selPlan", data.getJSONObject("selPlan"));
                                if (!getValue(d0.idMap.get("nen"), true, true) || !getValue(d0.idMap.get("tech"), true, true))
                                    return;
                            }
                            for (int i = 0; i < keys.length; i++) {
                                if (req[i]) {
                                    if (keys[i].equals("nen")) {
                                        if (!data.has("nen")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6noNE, R.string.close, null);
                                            return;
                                        }
                                        r.put("nen", data.getString("nen"));
                                    } else {
                                        if (!getValue(d0.idMap.get(keys[i]), true, true))
                                            return;
                                        r.put(keys[i], data.getString(keys[i]));
                                    }
                                } else if (keys[i].equals("nen")) {
                                    if (data.has("nen")) r.put("nen", data.getString("nen"));
                                } else if (getValue(d0.idMap.get(keys[i]), true, true)) {
                                    r.put(keys[i], data.getString(keys[i]));
                                }
                            }
                            r.put("uType", type);
                            r.put("app", G.app);
                            r.put("taskId", data.getString("id"));
                            r.put("dt", df.format(new Date()));
                            r.put("id", G.user.id);
                            r.put("fun", "saveAppTask");
                            new NetworkHandler().execute(r, new NetworkCallback() {
                                @Override
                                public void onComplete(String s) {
                                    try {
                                        if (s == null)
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                        else if (s.equals("fail"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                        else if (s.equals("noatt")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                                        } else if (s.equals("success")) {
                                            data.put("configCompleted", 1);
                                            data.remove("outcome");
                                            JSONArray jarr = new JSONArray();
                                            jarr.put(data);
                                            G.dbh.insertTasks(jarr);
                                            if (!d0.mapView.isDestroyed())
                                                d0.mapView.onDestroy();
                                            ((Main) getActivity()).resetPager();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sv(R.id.btncancel1, false, null);
                                                }
                                            });
                                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                        } else {
                                            JSONObject jsonObject = new JSONObject(s);
                                            if ((jsonObject.has("action")) && jsonObject.getString("action").equals("delete")) {
                                                G.dbh.deleteTask(data.getLong("id"));
                                                if (!d0.mapView.isDestroyed())
                                                    d0.mapView.onDestroy();
                                                ((Main) getActivity()).resetPager();
                                                ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                        } else if (!data.has(f_onsite)
                                && (!ftth
                                || (ftth && data.has("gont") && data.has("doWiring"))
                                || (ftth && !data.has("gont")))) {
                            //onsite
                            if (data.has("gont")) {
                                if (!getValue(d0.idMap.get("outcome"), true, true)) return;
                                if (r.getString("outcome").equals("Complete")) {
                                    if (!isTap) {
                                        if (!getValue(d0.idMap.get("onts"), true, true))
                                            return;
                                        if (!getValue(d0.idMap.get("ontcs"), true, true))
                                            return;
                                    } else {
                                        if (!data.has("onts")) {
                                            return;
                                        }
                                        r.put("onts", data.getString("onts"));
                                    }
                                    if (!getValue(d0.idMap.get("ontm"), true, true)) return;
                                    if (!getValue(d0.idMap.get("cmn"), true, true)) return;
                                    if (!getValue(d0.idMap.get("cmno"), true, true)) return;
                                    if (!getValue(d0.idMap.get("cmr"), true, true)) return;
                                    if (!isTap && !r.getString("ontcs").equals(r.getString("onts"))) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "ONT Serial Number is not same as Confirm ONT Serial Number", R.string.close, null);
                                        return;
                                    }
                                    r.remove("ontcs");
                                    if (data.has("ocped")) {
                                        if (!getValue(d0.idMap.get("cper"), true, true)) return;
                                        if (r.getString("cper").equals("Yes")) {
                                            if (!getValue(d0.idMap.get("cper"), true, true)) return;
                                            if (!getValue(d0.idMap.get("pcMacId"), true, true)) return;
                                            if (!getValue(d0.idMap.get("pcSNo"), true, true)) return;
                                            if (!data.has("cpem")) {
                                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                                return;
                                            }
                                        }
                                    }
                                    saveConfig();
                                } else if (r.getString("outcome").equals("Cancel")) {
                                    if (data.getString("outcome").equals("Cancel")) {
                                        if (!getValue(d0.idMap.get("reason"), true, true))
                                            return;
                                    }
                                    if (data.has("reason") && data.getJSONObject("reason").has("otpr") && data.getJSONObject("reason").getString("otpr").equals("Yes")) {
                                        if (!data.has("*otp*")) {
                                            ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                            return;
                                        }
                                        if (!getValue(d0.idMap.get("otph"), true, true))
                                            return;
                                        if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                            ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                            return;
                                        }
                                        if (!getValue(d0.idMap.get("cmn"), true, true) || !getValue(d0.idMap.get("cmno"), true, true) || !getValue(d0.idMap.get("cmr"), true, true))
                                            return;
                                        if (data.has("reason") && data.getJSONObject("reason").has("n") && data.getJSONObject("reason").getString("n").matches(".*interested.*")) {
                                            if (!getValue(d0.idMap.get("rcan"), true, true))
                                                return;
                                        }
                                    }
                                    G.onLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!isWaitingLocation) return null;
                                            ((Main) getActivity()).dismissDialog();
                                            try {
                                                r.put("lat", G.currentLocation.getLatitude());
                                                r.put("lng", G.currentLocation.getLongitude());
                                                r.put("acc", G.currentLocation.getAccuracy());
                                                onApp6Cancel();
                                            } catch (Exception ex) {
                                            }
                                            return null;
                                        }
                                    };
                                    G.onNoLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!isWaitingLocation) return null;
                                            ((Main) getActivity()).dismissDialog();
                                            ((Main) getActivity()).showGPSSettings(true);
                                            return null;
                                        }
                                    };
                                    isWaitingLocation = true;
                                    ((Main) getActivity()).getLocation();
                                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                } else {
                                    //mark onsite
                                    data.put(f_onsite, df.format(new Date()));
                                    r.put(f_onsite, data.getString(f_onsite));
                                    r.put("taskId", data.getString("id"));
                                    r.put("fun", "app6Onsite");
                                    if (G.user.app6Role.equals("r62")) {
                                        G.onLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                if (!isWaitingLocation) return null;
                                                ((Main) getActivity()).dismissDialog();
                                                isWaitingLocation = false;
                                                try {
                                                    r.put("lat", G.currentLocation.getLatitude());
                                                    r.put("lng", G.currentLocation.getLongitude());
                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                    saveOnsite();
                                                } catch (Exception ex) {
                                                }
                                                return null;
                                            }
                                        };
                                        G.onNoLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                if (!isWaitingLocation) return null;
                                                ((Main) getActivity()).dismissDialog();
                                                isWaitingLocation = false;
                                                ((Main) getActivity()).showGPSSettings(true);
                                                return null;
                                            }
                                        };
                                        isWaitingLocation = true;
                                        ((Main) getActivity()).getLocation();
                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                    }
                                }
                            } else {
                                //mark onsite for tasks without gont
                                data.put(f_onsite, df.format(new Date()));
                                r.put(f_onsite, data.getString(f_onsite));
                                r.put("taskId", data.getString("id"));
                                r.put("fun", "app6Onsite");
                                if (G.user.app6Role.equals("r62")) {
                                    G.onLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!isWaitingLocation) return null;
                                            ((Main) getActivity()).dismissDialog();
                                            isWaitingLocation = false;
                                            try {
                                                r.put("lat", G.currentLocation.getLatitude());
                                                r.put("lng", G.currentLocation.getLongitude());
                                                r.put("acc", G.currentLocation.getAccuracy());
                                                saveOnsite();
                                            } catch (Exception ex) {
                                            }
                                            return null;
                                        }
                                    };
                                    G.onNoLocationFound = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!isWaitingLocation) return null;
                                            ((Main) getActivity()).dismissDialog();
                                            isWaitingLocation = false;
                                            ((Main) getActivity()).showGPSSettings(true);
                                            return null;
                                        }
                                    };
                                    isWaitingLocation = true;
                                    ((Main) getActivity()).getLocation();
                                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                }
                            }
                        } else {
                            r.put("uType", type);
                            hideKeyboard();
                            if (type.equals("r")) {
                                if (!getValue(R.id.pc, true, true))
                                    return;
                                if (data.has("ac") && r.getDouble("pc") < data.getDouble("ac")) {
                                    ((Main) getActivity()).showDialog(R.string.a6amt_tit, R.string.a6amt_msg, R.string.close, null);
                                    return;
                                }
                                if (!getValue(R.id.pt, true, true))
                                    return;
                                if (r.getString("pt").equals("Cheque")) {
                                    if (!getValue(R.id.cqn, true, true))
                                        return;
                                    if (!data.has("cqd")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please enter the cheque date. This input is mandatory", R.string.ok, null);
                                        return;
                                    }
                                    if (!getValue(R.id.cqb, true, true))
                                        return;
                                }
                                if (!getValue(R.id.rct, true, true))
                                    return;
                                if (data.has("rwtm")) r.put("rwtm", data.getString("rwtm"));

                                if (!data.has("poi") || data.getString("poi") == null || !data.has("poa") || data.getString("poa") == null || !data.has("ph") || data.getString("ph") == null) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please take photos for POI, POA and customer photograph", R.string.ok, null);
                                    return;
                                }
                                d0.saveIndividualPhotos("poi", 0);
                                d0.saveIndividualPhotos("poa", 1);
                                d0.saveIndividualPhotos("ph", 2);
                            } else if (type.equals("j") && !disconnect) {
                                if (!getValue(R.id.dslc, true, true))
                                    return;
                                if (r.getString("dslc").equals("Yes")) {
                                    if (!getValue(R.id.dslr, true, true))
                                        return;
                                    getValue(R.id.dsl, false, false);
                                    if (!r.has("dsl") || !dsl.equals(r.getString("dsl"))) {
                                        if (!getValue(R.id.dsl, true, true))
                                            return;
                                    } else {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app6dslnotchanged, R.string.close, null);
                                        return;
                                    }
                                }
                                if (!getValue(R.id.nec, true, true))
                                    return;
                                if (r.getString("nec").equals("No")) {
                                    if (!getValue(R.id.tc, true, true))
                                        return;
                                }

                                //fisp related changes
                                if (data.has("fisp") && data.getString("fisp").equals("Yes")) {
                                    hideKeyboard();
                                    r.put("fispt", data.getString("fispt"));
                                    String keys[] = {"stype", "asts"};
                                    boolean req[] = {true, true};
                                    if (r.getString("fispt").equals("Faulty Copper Pair") || r.getString("fispt").equals("Faulty Splitter")) {
                                        keys = new String[]{"asts", "ncode", "nen"};
                                        req = new boolean[]{true, true, false};
                                        if (data.has("isHuawei")) {
                                            keys = new String[]{"asts", "ncode", "nen"};
                                            req = new boolean[]{true, true, false};
                                        }
                                    } else if (r.getString("fispt").equals("Faulty Copper Pair")) {
                                        keys = new String[]{"stype", "asts", "ncode", "nen"};
                                        req = new boolean[]{true, true, true, false};
                                        if (data.has("isHuawei")) {
                                            keys = new String[]{"asts", "ncode", "nen"};
                                            req = new boolean[]{true, true, false};
                                        }
                                    } else if (r.getString("fispt").equals("Technology Changed")) {
                                        keys = new String[]{"atype", "nen"};
                                        req = new boolean[]{true, true};
                                    } else if (r.getString("fispt").equals("NE Changed")) {
                                        keys = new String[]{"nen"};
                                        req = new boolean[]{true};
                                    } else if (r.getString("fispt").equals("Plan Changed")) {
                                        keys = new String[0];
                                        if (data.has("pcOTPRequired")) {
                                            if (!data.has("*otp*")) {
                                                ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                                return;
                                            }
                                            if (!getValue(d0.idMap.get("otph"), true, true))
                                                return;
                                            if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                                ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                                return;
                                            }
                                        }
                                        if (!data.has("selPlan")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6noSelPlan, R.string.close, null);
                                            return;
                                        }
                                        r.put("selPlan", data.getJSONObject("selPlan"));
                                        if (!getValue(d0.idMap.get("nen"), true, true) || !getValue(d0.idMap.get("tech"), true, true))
                                            return;
                                    }
                                    for (int i = 0; i < keys.length; i++) {
                                        if (req[i]) {
                                            if (!getValue(d0.idMap.get(keys[i]), true, true))
                                                return;
                                            r.put(keys[i], data.getString(keys[i]));
                                        } else if (getValue(d0.idMap.get(keys[i]), true, true)) {
                                            r.put(keys[i], data.getString(keys[i]));
                                        }
                                    }
                                }
                                if (!data.has("fisp") || data.getString("fisp").equals("No")) {
                                    if (!getValue(d0.idMap.get("dpr"), true, true))
                                        return;
                                    if (r.getString("dpr").equals("Yes")) {
                                        if (!savePhotos())
                                            return;
                                        if (d0.photos.size() < 1) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, "You need to upload atleast 1 photograph ", R.string.close, null);
                                            return;
                                        }
                                        if (!getValue(d0.idMap.get("sne"), true, true))
                                            return;
                                        if (r.getString("sne").equals("No")) {
                                            if (!getValue(d0.idMap.get("dpno"), true, true))
                                                return;
                                        }
                                    }
                                    for (int i = 0; i < 5; i++) {
                                        if (r.has("photo" + i)) {
                                            File file = new File(Environment.getExternalStorageDirectory() + "/konnect", r.getString("photo" + i));
                                            if (file.exists()) {
                                                byte[] b = new byte[(int) file.length()];
                                                FileInputStream fis = new FileInputStream(file.getPath());
                                                fis.read(b);
                                                fis.close();
                                                r.put("photo" + i, Base64.encodeToString(b, Base64.DEFAULT));
                                            }
                                        }
                                    }
                                    String keys[] = {"lne", "plin", "plout", "splin", "splout", "dpin", "dpout", "pdpin", "pdpout", "pdp1in", "pdp1out", "pdp2in", "pdp2out", "pdp3in", "pdp3out", "pdp4in", "pdp4out", "pdp5in", "pdp5out", "pdp6in", "pdp6out", "pdp7in", "pdp7out", "pdp8in", "pdp8out", "pdp9in", "pdp9out", "pdp10in", "pdp10out"};
                                    String allNE = "";
                                    for (int i = 0; i < keys.length; i++)
                                        if (data.has(keys[i])) allNE += data.getString(keys[i]);
                                    if (data.has("nec") && data.getString("nec").equals("Yes")) {
                                        if (prevNE.equals(allNE)) {
                                            ((Main) getActivity()).showDialog(R.string.error, "You have selected NE Changed, so please update the NE change details", R.string.ok, null);
                                            return;
                                        }
                                        if (!getValue(R.id.lne, true, true))
                                            return;
                                    }
                                    if (data.has("tc")) {
                                        if (data.getString("tc").equals("Yes") && prevNE.equals(allNE)) {
                                            ((Main) getActivity()).showDialog(R.string.error, "You have selected Tag Changed, so please update the tag change details", R.string.ok, null);
                                            return;
                                        }
                                    }
                                    if (data.has("nec") && data.getString("nec").equals("Yes") || data.has("tc") && data.getString("tc").equals("Yes")) {
                                        if (data.has("nec") && data.getString("nec").equals("Yes")) {
                                            if (!getValue(R.id.cr, true, true))
                                                return;
                                        } else if (!getValue(R.id.tcr, true, true))
                                            return;
                                        getValue(R.id.plin, false, false);
                                        getValue(R.id.plout, false, false);
                                        getValue(R.id.splin, false, false);
                                        getValue(R.id.splout, false, false);
                                        getValue(R.id.dpin, false, false);
                                        getValue(R.id.dpout, false, false);
                                        if (data.has("pdpin") && G.user.app6Role.equals("r63")) {
                                            String pdp_keys[] = {"pdpin", "pdpout", "pdp1in", "pdp1out", "pdp2in", "pdp2out", "pdp3in", "pdp3out", "pdp4in", "pdp4out", "pdp5in", "pdp5out", "pdp6in", "pdp6out", "pdp7in", "pdp7out", "pdp8in", "pdp8out", "pdp9in", "pdp9out", "pdp10in", "pdp10out"};
                                            int pdp_ids[] = {R.id.pdpin, R.id.pdpout, R.id.pdp1in, R.id.pdp1out, R.id.pdp2in, R.id.pdp2out, R.id.pdp3in, R.id.pdp3out, R.id.pdp4in, R.id.pdp4out, R.id.pdp5in, R.id.pdp5out, R.id.pdp6in, R.id.pdp6out, R.id.pdp7in, R.id.pdp7out, R.id.pdp8in, R.id.pdp8out, R.id.pdp9in, R.id.pdp9out, R.id.pdp10in, R.id.pdp10out};
                                            for (int i = 0; i < pdp_ids.length - 1; i++) {
                                                if (!data.has(pdp_keys[i]) && !data.has(pdp_keys[i + 1])) break;
                                                getValue(pdp_ids[i], false, false);
                                                getValue(pdp_ids[++i], false, false);
                                            }
                                        }
                                    }
                                    if (numMaterials <= 0 && data.has("materialMandatory")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a6materr, R.string.close, null);
                                        return;
                                    }
                                    for (int i = 0; i < numMaterials; i++) {
                                        if (!data.has("mati" + (i + 1))) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6materr, R.string.close, null);
                                            return;
                                        }
                                        r.put("mati" + i, data.getString("mati" + (i + 1)));
                                        if (!data.has("qtyi" + (i + 1))) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6qtyerr, R.string.close, null);
                                            return;
                                        }
                                        r.put("qtyi" + i, data.getString("qtyi" + (i + 1)));
                                    }
                                    r.put("numMaterials", numMaterials);
                                    if (data.has("healthCheck")) {
                                        if (!data.has("healthCheckDone")) {
                                            if (!data.has("healthCount")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr, R.string.close, null);
                                                return;
                                            }
                                            if (data.getInt("healthCount") < 2)
                                                return;
                                        } else {
                                            if (!data.has("cuHealth")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr2, R.string.close, null);
                                                return;
                                            }
                                            if (data.has("cuHealth") && !data.getString("cuHealth").equals("OK")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr2, R.string.close, null);
                                                return;
                                            }
                                            r.put("healthCheckDone", true);
                                        }
                                    }
                                }
                            } else if (type.equals("w")) {
                                if (!getValue(d0.idMap.get("outcome"), true, true))
                                    return;
                                if (data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring")) {
                                    if (!getValue(d0.idMap.get("cmn"), true, true) || !getValue(d0.idMap.get("cmno"), true, true) || !getValue(d0.idMap.get("cmr"), true, true))
                                        return;
                                }
                                if (data.getString("outcome").equals("Complete") && data.has("ot") && data.getString("ot").equals("PlanUpgrade") && data.has("gont")) {
                                    if (!data.has("cpem")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                        return;
                                    }
                                    r.put("cpem", data.getString("cpem"));
                                    if (!getValue(d0.idMap.get("aucp"), true, true))
                                        return;
                                    if (!getValue(d0.idMap.get("carm"), true, true))
                                        return;
                                    if (r.getString("aucp").equals(r.getString("carm"))) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Both Customer Agreed to Return Modem and Already Using Comaptible CPE can't be " + r.getString("aucp"), R.string.close, null);
                                        return;
                                    }
                                    if (r.getString("aucp").equals("No")) {
                                        if (!getValue(d0.idMap.get("pcMacId"), true, true) || !getValue(d0.idMap.get("pcSNo"), true, true))
                                            return;
                                    }
                                    if (data.has("pcMacId")) {
                                        if (!Pattern.compile("^[A-Fa-f0-9]+$").matcher(r.getString("pcMacId")).matches()) {
                                            ((Main) getActivity()).showDialog(R.string.error, "Invalid MAC ID", R.string.close, null);
                                            return;
                                        }
                                    }
                                }
                                if (data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring") || data.getString("outcome").equals("Cancel")) {
                                    if (data.has("dn") && !data.has("gont") && !shifting) {
                                        if ((data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring"))) {
                                            if(!G.devServer)
                                            if (data.has("clRequired") && checkCallLog(data.getString("dn")).getInt("dur") == 0 && !G.devServer && !G.testServer) {
                                                ((Main) getActivity()).showDialog(R.string.error, "You are saving the task without calling the DEL Number.", R.string.ok, null);
                                                return;
                                            }
                                        }
                                    }
                                    if (data.getString("outcome").equals("Cancel")) {
                                        if (!getValue(d0.idMap.get("reason"), true, true))
                                            return;
                                    }
                                    if (data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring") || (data.has("reason") && data.getJSONObject("reason").has("otpr") && data.getJSONObject("reason").getString("otpr").equals("Yes"))) {
                                        if (data.has("aptTime"))
                                            r.put("aptTime", data.getString("aptTime"));
                                        if (!data.has("gont") || (data.has("gont") && !r.getString("outcome").equals("Complete") && !r.getString("outcome").equals("Complete Wiring"))) {
                                            String key = "*hc*";
                                            if (data.getString("outcome").equals("Cancel")) key = "*otp*";
                                            if (!data.has(key)) {
                                                ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                                return;
                                            }
                                            if (!getValue(d0.idMap.get("otph"), true, true))
                                                return;
                                            if (!data.getString("otph").equals(data.getString(key))) {
                                                ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                                return;
                                            }
                                            if (!data.getString("ot").equals("PlanUpgrade") && !data.getString("outcome").equals("Cancel")) {
                                                if (!data.has("ext") || !data.has("extp")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6noextd, R.string.close, null);
                                                    return;
                                                }
                                                r.put("ext", data.getString("ext"));
                                                r.put("extp", data.getString("extp"));
                                            }
                                        }
                                        if (!getValue(d0.idMap.get("cmn"), true, true) || !getValue(d0.idMap.get("cmno"), true, true))
                                            return;
                                        if (data.has("reason") && data.getJSONObject("reason").has("n") && data.getJSONObject("reason").getString("n").matches(".*interested.*")) {
                                            if (!getValue(d0.idMap.get("rcan"), true, true))
                                                return;
                                        }
                                    }
                                }
                                if (data.getString("outcome").equals("Complete") || data.getString("outcome").equals("Complete Wiring")) {
                                    if (!data.has("ftth")) {
                                        if (!getValue(d0.idMap.get("dpr"), true, true))
                                            return;
                                        if (r.getString("dpr").equals("Yes")) {
                                            if (!savePhotos())
                                                return;
                                            if (d0.photos.size() < 1) {
                                                ((Main) getActivity()).showDialog(R.string.photostit, "You need to upload atleast 1 photograph ", R.string.close, null);
                                                return;
                                            }
                                            if (!getValue(d0.idMap.get("sne"), true, true))
                                                return;
                                            if (r.getString("sne").equals("No")) {
                                                if (!getValue(d0.idMap.get("dpno"), true, true))
                                                    return;
                                            }
                                        }
                                        if (data.has("ocped")) {
                                            if (!getValue(d0.idMap.get("cper"), true, true))
                                                return;
                                            if (r.getString("cper").equals("Yes")) {
                                                if (!getValue(d0.idMap.get("cper"), true, true))
                                                    return;
                                                if (!getValue(d0.idMap.get("pcMacId"), true, true))
                                                    return;
                                                if (!getValue(d0.idMap.get("pcSNo"), true, true))
                                                    return;
                                                if (!data.has("cpem")) {
                                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    if (data.has("pcg")) {
                                        if (!getValue(d0.idMap.get("pcgv"), true, true)) return;
                                    }
                                    if (data.has("irf") && (!data.has("pdfGenerated") && !data.has("gont"))) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please generate the IR form before closing the task", R.string.close, null);
                                        return;
                                    }
                                    if (d0.idMap.containsKey("cmr")) {
                                        if (!getValue(d0.idMap.get("cmr"), true, true)) return;
                                    }
                                    if (d0.idMap.containsKey("cpec")) {
                                        if (!getValue(d0.idMap.get("cpec"), true, true)) return;
                                    }
                                    if (numMaterials <= 0 && data.has("materialMandatory")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a6materr, R.string.close, null);
                                        return;
                                    }
                                    for (int i = 0; i < numMaterials; i++) {
                                        if (!data.has("mati" + (i + 1))) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6materr, R.string.close, null);
                                            return;
                                        }
                                        r.put("mati" + i, data.getString("mati" + (i + 1)));
                                        if (!data.has("qtyi" + (i + 1))) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6qtyerr, R.string.close, null);
                                            return;
                                        }
                                        r.put("qtyi" + i, data.getString("qtyi" + (i + 1)));
                                    }
                                    r.put("numMaterials", numMaterials);
                                    if (data.has("gont")) {
                                        if (data.getString("outcome").equals("Complete")) {
                                            if (d0.idMap.containsKey("onts") && !data.has("onts"))
                                                return;
                                            if (data.has("onts") && data.getString("onts").equals(""))
                                                return;
                                            if (!getValue(d0.idMap.get("ontm"), true, true))
                                                return;
                                            if (d0.idMap.containsKey("ontcs")) {
                                                if (!getValue(d0.idMap.get("onts"), true, true))
                                                    return;
                                                if (!getValue(d0.idMap.get("ontcs"), true, true))
                                                    return;
                                            }
                                            if (d0.idMap.containsKey("ontcs")) {
                                                if (!r.getString("ontcs").equals(r.getString("onts"))) {
                                                    ((Main) getActivity()).showDialog(R.string.missinginput, "ONT Serial Number is not same as Confirm ONT Serial Number", R.string.close, null);
                                                    return;
                                                }
                                            }
                                            if (data.has("onts"))
                                                r.put("onts", data.getString("onts"));
                                            r.remove("ontcs");
                                            if (data.has("ocped")) {
                                                if (!getValue(d0.idMap.get("cper"), true, true))
                                                    return;
                                                if (r.getString("cper").equals("Yes")) {
                                                    if (!getValue(d0.idMap.get("cper"), true, true))
                                                        return;
                                                    if (!getValue(d0.idMap.get("pcMacId"), true, true))
                                                        return;
                                                    if (!getValue(d0.idMap.get("pcSNo"), true, true))
                                                        return;
                                                    if (!data.has("cpem")) {
                                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the CPE Model", R.string.close, null);
                                                        return;
                                                    }
                                                }
                                            }
                                            if (r.has("pcMacId")) {
                                                if (!Pattern.compile("^[A-Fa-f0-9]+$").matcher(r.getString("pcMacId")).matches()) {
                                                    ((Main) getActivity()).showDialog(R.string.error, "Invalid MAC ID", R.string.close, null);
                                                    return;
                                                }
                                            }
                                            saveConfig();
                                            return;
                                        } else if (data.getString("outcome").equals("Complete Wiring")) {
                                            saveWiring();
                                            return;
                                        } else if (data.getString("cpec").equals("No") && !getValue(d0.idMap.get("cpecr"), true, true)) {
                                            return;
                                        }
                                    }
                                    if (!data.has("noZT") || !data.getBoolean("noZT")) {
                                        //do check for zerotouch done
                                        if (!data.has("ztComplete") && (!shifting || (ftth && !data.has("noVoice") && !staticip))) {
                                            JSONObject jo = new JSONObject();
                                            jo.put("fun", "app6VerifyZerotouch");
                                            jo.put("taskId", data.getString("id"));
                                            jo.put("appId", "app6");
                                            jo.put("dslId", data.getString("du"));
                                            new NetworkHandler().execute(jo, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String s) {
                                                    try {
                                                        ((Main) getActivity()).dismissDialog();
                                                        if (s == null) {
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                        } else if (s.equals("fail")) {
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                        } else if (s.equals("invalid task")) {
                                                            ((Main) getActivity()).showDialog(R.string.missinginput, R.string.ztrequiredmsg, R.string.close, null);
                                                        } else if (s.equals("pendingInstallation")) {
                                                            ((Main) getActivity()).showDialog(R.string.missinginput, R.string.ztpendingmsg, R.string.close, null);
                                                        } else {
                                                            data.put("ztComplete", "Yes");
                                                            ((Button) gi(R.id.btnsave1)).callOnClick();
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });
                                            ((Main) getActivity()).showDialog(R.string.ztrequired, R.string.ztcheckmsg, null, null);
                                            return;
                                        } else {
                                            r.put("ztComplete", "Yes");
                                        }
                                    }
                                    if (!data.has("jcdt") && !staticip && !ftth) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app6jcdtmsg, R.string.close, null);
                                        return;
                                    }
                                }
                                if (data.getString("outcome").equals("Reschedule")) {
                                    if (!data.has("*otp*")) {
                                        ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                        return;
                                    }
                                    if (!getValue(d0.idMap.get("cmn"), true, true) || !getValue(d0.idMap.get("cmno"), true, true) || !getValue(d0.idMap.get("cmr"), true, true))
                                        return;
                                    if (!data.has("aptTime")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select the appointment time", R.string.close, null);
                                        return;
                                    }
                                    r.put("aptTime", data.getString("aptTime"));
                                    if (!getValue(d0.idMap.get("otph"), true, true))
                                        return;
                                    if (!data.getString("otph").equals(data.getString("*otp*"))) {
                                        ((Main) getActivity()).showDialog(R.string.a12otptit2, R.string.a12otperr2, R.string.close, null);
                                        return;
                                    }
                                }
                                if (data.getString("outcome").equals("DSL NOC") || data.getString("outcome").equals("Switch NOC")) {
                                    r.put("forward", data.getString("outcome"));
                                }
                            }
                            getValue(R.id.rm, (data.has("noZT") && data.getBoolean("noZT")) || disconnect, false);
                            if (disconnect) r.put("disconnect", disconnect);
                            if (staticip) r.put("staticip", 1);
                            G.onLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (!isWaitingLocation) return null;
                                    ((Main) getActivity()).dismissDialog();
                                    isWaitingLocation = false;
                                    try {
                                        if (G.currentLocation != null) {
                                            r.put("lat", G.currentLocation.getLatitude());
                                            r.put("lng", G.currentLocation.getLongitude());
                                            r.put("acc", G.currentLocation.getAccuracy());
                                        }
                                        r.put("app", G.app);
                                        r.put("taskId", data.getString("id"));
                                        r.put("dt", df.format(new Date()));
                                        r.put("id", G.user.id);
                                        r.put("fun", "saveAppTask");
                                        if (data.has("outcome") && data.getString("outcome").equals("Cancel"))
                                            r.put("fun", "app6Cancel");
                                        if (data.has("outcome") && data.getString("outcome").equals("Reschedule"))
                                            r.put("fun", "app6Reschedule");
                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String s) {
                                                try {
                                                    if (s == null)
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    else if (s.equals("fail"))
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                    else if (s.equals("noatt")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                                                    } else {
                                                        G.dbh.deleteTask(data.getLong("id"));
                                                        if (!d0.mapView.isDestroyed())
                                                            d0.mapView.onDestroy();
                                                        ((Main) getActivity()).resetPager();
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                    }
                                    return null;
                                }
                            };
                            G.onNoLocationFound = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (G.testServer) {
                                        G.onLocationFound.call();
                                        return null;
                                    }
                                    if (!isWaitingLocation) return null;
                                    ((Main) getActivity()).dismissDialog();
                                    isWaitingLocation = false;
                                    ((Main) getActivity()).showGPSSettings(true);
                                    return null;
                                }
                            };

                            if (data.has("outcome") && data.getString("outcome").equals("Reschedule")) {
                                try {
                                    if (G.currentLocation != null) {
                                        r.put("lat", G.currentLocation.getLatitude());
                                        r.put("lng", G.currentLocation.getLongitude());
                                        r.put("acc", G.currentLocation.getAccuracy());
                                    }
                                    r.put("app", G.app);
                                    r.put("taskId", data.getString("id"));
                                    r.put("dt", df.format(new Date()));
                                    r.put("id", G.user.id);
                                    r.put("fun", "app6Reschedule");
                                    new NetworkHandler().execute(r, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String s) {
                                            try {
                                                if (s == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (s.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                else {
                                                    G.dbh.deleteTask(data.getLong("id"));
                                                    if (!d0.mapView.isDestroyed())
                                                        d0.mapView.onDestroy();
                                                    ((Main) getActivity()).resetPager();
                                                    ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                }
                            } else {
                                isWaitingLocation = true;
                                ((Main) getActivity()).getLocation();
                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            if (data.has("lat")) getGMDirections();
            initCameraCB();
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).showCam();
                }
            });
        } catch (Exception ex) {
        }
    }

}
