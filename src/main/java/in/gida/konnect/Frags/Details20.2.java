package in.gida.konnect.Frags;
import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details20 {

    private ViewGroup scon;
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    public JSONObject data;
    Handler handler;
    Details d0;

    boolean isWaitingLocation = false;
    String bin;
    HashMap<String, JSONArray> opts;
    JSONObject r;

    boolean otpVerified = false, feasibility;
    MapboxMap map;
    boolean accepted, onsite, aptTaken;

    private void init() {
        try {

            if (data.has("selectedBTS") && data.has("bts") && !data.has("sbts")) {
                G.bts = data.getJSONArray("bts");
                showBTSFields();
            }

            opts.put("deplyJr", new JSONArray("[\"Local Customer Contact is Not correct\",\"Customer Site Under Construction\",\"Customer Contacted-Appointment denied\",\"Permission Not available for Terrace Feasibility\",\"Customer Site Address is incorrect\",\"Space Not Available for Tower/Pole installation\"]"));

            opts.put("infraJr", new JSONArray("[\"Customer Contacted-Appointment denied\",\"Permission Not available for Mast installation\",\"Customer Changed the Tower Location\",\"Local Customer Contacts not available\",\"Landlord agreement pending\"]"));

            opts.put("installJr", new JSONArray("[\"Pole Permission Not available\",\"Customer Site access Not available\",\"Customer Site Not ready\",\"Earthing & UPS Not available\",\"Customer demanded non standard delivery (Conduting/Fall ceiling)\"]"));

            opts.put("reject", new JSONArray("[\"Customer Access issue\",\"Customer Not Provided Down Time\",\"Rain\",\"Duplicate Complaint \",\"Natural Climates\",\"Public Strike\"]"));
            opts.put("incomplete", new JSONArray("[\"Customer access issue\",\"Customer not providing down time\",\"Customer end earthing issue\",\"Customer end hygiene issue\",\"Customer Owned H/W issue\",\"Link working fine on single Laptop\",\"BTS Owner issue\",\"BTS end access issue\",\"Automated Resolution Reported\",\"Microwave media issue\",\"Fiber Outage\",\"Third Party Vendor Action Required\",\"OEM support\"]"));
            opts.put("cancel", new JSONArray("[\"Customer Access Issue\",\"Customer Not Providing Down Time\",\"Customer End Earthing Issue\",\"Customer End Hygiene Issue\",\"Customer Owned H/W Issue\",\"Link Working Fine On Single Laptop\"]"));

            JSONArray app20FFC = new JSONArray(),app20RC = new JSONArray(),ffcNames = new JSONArray();
            for(int a=0;a<G.user.app20FFC.length();a++)
                app20RC.put(G.user.app20FFC.getJSONObject(a));
            for(int a=0;a<app20RC.length();a++){
                ffcNames.put(app20RC.getJSONObject(a).getString("ffc"));
                app20FFC.put(app20RC.get(a));
            }
            opts.put("ffc", app20FFC);
            opts.put("ffcNames", ffcNames);


            if (data.has("bin") && data.getString("bin").equals("DEPLY GA Ready"))
                bin = "Deply";
            else if (data.has("bin") && data.getString("bin").equals("INFRA RE Ready"))
                bin = "Infra";
            else if (data.has("bin") && data.getString("bin").equals("INSTALL Ready"))
                bin = "Install";
            else if (data.has("bin") && data.getString("bin").equals("TESTING"))
                bin = "Testing";


            accepted = data.has("ass") ? data.has("acceptedDt") : data.has("accepted" + bin + "Dt");
            onsite = data.has("ass") ? data.has("onsiteDt") : data.has("onsite" + bin + "Dt");
            aptTaken = data.has("apt");


            if (data.has("ass")) {
                RelativeLayout cb = ctt((LinearLayout) gi(R.id.contactinfo), G.randomStr(10), "Customer Details", " ", true, null, null, R.drawable.dghome, null);
                cb.setOnClickListener(hideUnhideListener);
                ViewGroup hold = getCon(R.id.contactinfo);
                hold.setVisibility(View.GONE);
                RelativeLayout mob;
                ctt(hold, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
                mob = ctt(hold, "mob", "Mobile Number", " - ", false, null, null, R.drawable.dgphone, null);
                addCallBtn(mob, "mob");
                if (data.has("cc"))
                    ctt(hold, "cc", "Customer City", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("crmNo"))
                    ctt(hold, "crmNo", "Contoso SR Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("rsrn"))
                    ctt(hold, "rsrn", "Remedy SR Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("lsi"))
                    ctt(hold, "lsi", "LSI Number", " - ", false, null, null, R.drawable.dbmeasure1, null);

                if (data.has("lcp"))
                    mob = ctt(hold, "lcp", "Local Contact Person", " - ", false, null, null, R.drawable.dguser, null);

                if (data.has("lcm"))
                    addCallBtn(mob, "lcm");
                if (data.has("bw"))
                    ctt(hold, "bw", "Bandwidth", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cid"))
                    ctt(hold, "cid", "RF circuit ID", " - ", false, null, null, R.drawable.dbmeasure1, null);


                cb = ctt((LinearLayout) gi(R.id.generalinfo), G.randomStr(10), "General Details", " ", true, null, null, R.drawable.dghome, null);
                cb.setOnClickListener(hideUnhideListener);
                hold = getCon(R.id.generalinfo);
                hold.setVisibility(View.GONE);
                if (data.has("sum"))
                    ctt(hold, "sum", "Summary", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("notes"))
                    ctt(hold, "notes", "Notes", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pri"))
                    ctt(hold, "pri", "Priority", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("etn"))
                    ctt(hold, "etn", "ECRM Ticket Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("opc1"))
                    ctt(hold, "opc1", "Op Category 1", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("opc2"))
                    ctt(hold, "opc2", "Op Category 2", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("opc3"))
                    ctt(hold, "opc3", "Op Category 3", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pcat1"))
                    ctt(hold, "pcat1", "Product Category 1", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pcat2"))
                    ctt(hold, "pcat2", "Product Category 2", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pcat3"))
                    ctt(hold, "pcat3", "Product Category 3", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("p2p"))
                    ctt(hold, "p2p", "P2P-IP / P2P-TDM/P2MP", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("agrp"))
                    ctt(hold, "agrp", "Assigned Group", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("itime"))
                    ctt(hold, "itime", "Actual Incident Time", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("fiit"))
                    ctt(hold, "fiit", "Field Present In IWAN Tab", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("ncn"))
                    ctt(hold, "ncn", "Netcool Reference Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("refn"))
                    ctt(hold, "refn", "CRM Reference Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("fl"))
                    ctt(hold, "fl", "Fault Location", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("srDt"))
                    ctt(hold, "srDt", "Contoso SR Creation Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("imc"))
                    ctt(hold, "imc", "Implementation Circle", " - ", false, null, null, R.drawable.dbmeasure1, null);


                cb = ctt((LinearLayout) gi(R.id.networkinfo), G.randomStr(10), "Network Details", " ", true, null, null, R.drawable.dghome, null);
                cb.setOnClickListener(hideUnhideListener);
                hold = getCon(R.id.networkinfo);
                hold.setVisibility(View.GONE);
                if (data.has("etype"))
                    ctt(hold, "etype", "Equipment Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("emake"))
                    ctt(hold, "emake", "Equipment Make", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("btsip"))
                    ctt(hold, "btsip", "BTS IP Address", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("btsId"))
                    ctt(hold, "btsId", "BTS ID", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("bckti"))
                    ctt(hold, "bckti", "BTSOL/ABTS E1 Circuit ID", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cid"))
                    ctt(hold, "cid", "CPE IP Address", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pdet"))
                    ctt(hold, "pdet", "MW BH PCM path details", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("eip"))
                    ctt(hold, "eip", "E-GATE IP Address", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("locatorId"))
                    ctt(hold, "locatorId", "Locator Id", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kamn"))
                    ctt(hold, "kamn", "KAM Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kammn"))
                    ctt(hold, "kammn", "KAM Mobile Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kameid"))
                    ctt(hold, "kameid", "KAM Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("ordty"))
                    ctt(hold, "ordty", "Order Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("prdty"))
                    ctt(hold, "prdty", "Product Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            } else {
                sv(R.id.contactinfo, false, null);

                RelativeLayout cb = ctt((LinearLayout) gi(R.id.generalinfo), G.randomStr(10), "General Details", " ", true, null, null, R.drawable.dghome, null);
                cb.setOnClickListener(hideUnhideListener);
                ViewGroup hold = getCon(R.id.generalinfo);
                hold.setVisibility(View.GONE);
                RelativeLayout mob;
                ctt(hold, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
                mob = ctt(hold, "mob", "Mobile Number", " - ", false, null, null, R.drawable.dgphone, null);
                addCallBtn(mob, "mob");
                if (data.has("cc"))
                    ctt(hold, "cc", "Customer City", " - ", false, null, null, R.drawable.dbmeasure1, null);

                if (data.has("city"))
                    ctt(hold, "city", "Customer City", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cs"))
                    ctt(hold, "cs", "Customer State", " - ", false, null, null, R.drawable.dbmeasure1, null);
                ctt(hold, "oid", "Order ID", " - ", false, null, null, R.drawable.dbbookmark, null);


                if (data.has("media"))
                    ctt(hold, "", "Media Type", data.optString("media"), true, null, null, R.drawable.dbbookmark, 1);

                if (data.has("sla"))
                    ctt(hold, "sla", "SLA Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cr"))
                    ctt(hold, "cr", "Circle", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("lcpn"))
                    ctt(hold, "lcpn", "Local Contact Person Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("lcpm"))
                    ctt(hold, "lcpm", "Local Contact Person Mobile", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("lcpe"))
                    ctt(hold, "lcpe", "Local Contact Person Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("imc"))
                    ctt(hold, "imc", "Implementation Circle", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pme"))
                    ctt(hold, "pme", "PM Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pmn"))
                    ctt(hold, "pmn", "PM Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pmnm")) {
                    mob = ctt(hold, "pmnm", "PM Contact", " - ", false, null, null, R.drawable.dbmeasure1, null);
                    addCallBtn(mob, "pmnm");
                }


                if (data.has("pmt"))
                    ctt(hold, "pmt", "Person Met Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("pmc")) {
                    mob = ctt(hold, "pmc", "Person Met Contact", " - ", false, null, null, R.drawable.dbmeasure1, null);
                    addCallBtn(mob, "pmnm");
                }
                if (data.has("ot"))
                    ctt(hold, "ot", "Task Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cpelt"))
                    ctt(hold, "cpelt", "Customer Latitude", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("cpelg"))
                    ctt(hold, "cpelg", "Customer longitude", " - ", false, null, null, R.drawable.dbmeasure1, null);


                if (data.has("st"))
                    ctt(hold, "st", "Service Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("btsam"))
                    ctt(hold, "btsam", "BTS Antenna Make", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("m6st"))
                    ctt(hold, "m6st", "M6 Status", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("rst"))
                    ctt(hold, "rst", "Remedy Status", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("bw"))
                    ctt(hold, "bw", "Bandwidth", " - ", false, null, null, R.drawable.dbmeasure1, null);

                if (data.has("kamn"))
                    ctt(hold, "kamn", "KAM Name", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kammn"))
                    ctt(hold, "kammn", "KAM Mobile Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("kameid"))
                    ctt(hold, "kameid", "KAM Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("ordty"))
                    ctt(hold, "ordty", "Order Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
                if (data.has("prdty"))
                    ctt(hold, "prdty", "Product Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            }
            d0.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    d0.map = map = mapboxMap;
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        final LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();
                        final LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), customLocationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);
                        if (data.has("lat"))
                            try {
                                LatLng latlng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions marker = new MarkerOptions()
                                        .position(latlng)
                                        .title(data.getString("cn"));
                                map.addMarker(marker);


                                CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(
                                        latlng, 15);
                                map.animateCamera(zoom);
                                d0.mapView.onResume();
                            } catch (Exception e) {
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
                        if (G.currentLocation != null)
                            getGMDirections();
                        else {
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


            stt(R.id.ad, null, "ad", "Customer Address", " - ", false, null, null);
            stt(R.id.ll, null, "ll", "Lat-Long", " - ", false, null, null);

            stt(R.id.apt, null, "apt", "Appointment", "No appointment set", true, null, null);


            if (data.has("ciadd1"))
                ctt((LinearLayout) gi(R.id.custadd), "ciadd1", "Customer Installation Address 1", "", true, null, null, R.drawable.dblocation, null);
            if (data.has("ciadd2"))
                ctt((LinearLayout) gi(R.id.custadd), "ciadd2", "Customer Installation Address 2", "", true, null, null, R.drawable.dblocation, null);
            if (data.has("ciadd3"))
                ctt((LinearLayout) gi(R.id.custadd), "ciadd3", "Customer Installation Address 3", "", true, null, null, R.drawable.dblocation, null);
            if (data.has("pin"))
                ctt((LinearLayout) gi(R.id.custadd), "pin", "Pincode", "-", true, null, null, R.drawable.dbbolt, null);

            if (data.has("city"))
                ctt((LinearLayout) gi(R.id.custadd), "city", "City", "-", true, null, null, R.drawable.dbbolt, null);
            if (data.has("state"))
                ctt((LinearLayout) gi(R.id.custadd), "state", "State", "-", true, null, null, R.drawable.dbbolt, null);


            gi(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogNegativeCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            data.put("apt", df.format(new Date()));
                            data.put("aptChanged", true);
                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                            ((TextView) gi(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + df2.format(new Date())));
                            ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                            return null;
                        }
                    };
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            hideKeyboard();
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (d0.calendar.getTime().getTime() < new Date().getTime() + 1 * 60 * 1000) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    }
                                    if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                        return null;
                                    }

                                    data.put("apt", df.format(d0.calendar.getTime()));
                                    data.put("aptChanged", true);
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(R.id.apt)).setText(Html.fromHtml("<b>Appointment: </b>" + df2.format(d0.calendar.getTime())));
                                    ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));

                                    return null;
                                }
                            };
                            showDatePicker();
                            return null;
                        }
                    };

                    ((Main) getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg, R.string.selecttime, R.string.now);
                }
            });
            if (data.has("apt"))
                ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));


            gi(R.id.spo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                ((Main) getActivity()).showDialog(R.string.call_spo_title, R.string.call_spo_msg, null, null);
                                JSONObject params = new JSONObject();
                                params.put("taskId", data.getString("id"));
                                params.put("fun", "app20CallSPO");
                                (new NetworkHandler()).execute(params, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String callback) {
                                        ((Main) getActivity()).dismissDialog();
                                        if (callback == null) {
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                        } else if (callback.equals("fail")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                        } else {
                                            try {
                                                JSONObject tproj = new JSONObject();
                                                tproj.put("oid", data.getString("id"));
                                                d0.launchSPO(tproj);
                                            } catch (Exception e) {
                                            }

                                        }


                                    }
                                });


                                return null;
                            }
                        };
                        G.onDialogPositive2CB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                showBTSFields2();
                                return null;
                            }
                        };
                        if (data.has("selectedBTS"))
                            ((Main) getActivity()).showDialog(R.string.confirm, R.string.send_spo_request_2, Integer.valueOf(R.string.a20lauchSPO), Integer.valueOf(R.string.a20manualBTS), Integer.valueOf(R.string.cancel));
                        else
                            ((Main) getActivity()).showDialog(R.string.send_spo_request, R.string.send_spo_Request_ques, Integer.valueOf(R.string.a20lauchSPO), Integer.valueOf(R.string.a20manualBTS), Integer.valueOf(R.string.cancel));
                    } catch (Exception e) {
                    }

                }

            });


            if (data.has("ass")) {

                ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
                sv(R.id.btnrevert, true, null);
                sv(R.id.aptholdcon, true, null);
                ((Button) gi(R.id.btnrevert)).setText("Reject");
                if (!accepted) {
                    ((Button) gi(R.id.btnsave1)).setText("Accept");
                    sv(R.id.btncon2, true, null);
                    sv(R.id.btnresched1, false, null);
                } else if (!onsite) {
                    if (data.has("apt"))
                        ((Button) gi(R.id.btnsave1)).setText("Onsite");
                    else
                        sv(R.id.btncon2, true, null);
                } else {


                    showCameraItems();
                    if (!data.has("jrs") && !data.has("jeopardy"))
                        showInpFields();
                }
            } else {
                if (bin.equals("Deply") && onsite) {

                    showCameraItems();

                    ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");
                    sv(R.id.btncon2, true, null);
                    sv(R.id.aptholdcon, true, null);
                    sv(R.id.btnrevert, true, null);
                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                    if (!data.has("jrs") && !data.has("jeopardy"))
                        showInpFields();
                    ((Button) gi(R.id.btnsave1)).setText("Save");
                } else if (bin.equals("Install") && onsite) {

                    sv(R.id.btnrevert, true, null);
                    ((Button) gi(R.id.btnrevert)).setText("Revert");

                    showCameraItems();

                    sv(R.id.btncon2, true, null);
                    sv(R.id.aptholdcon, true, null);
                    if (!data.has("jrs") && !data.has("jeopardy"))
                        showInpFields();
                } else if (bin.equals("Infra") && onsite) {

                    sv(R.id.btnrevert, false, null);

                    if (data.has("startMarked")) {
                        showCameraItems();
                        ((Button) gi(R.id.btnrevert)).setText("Revert");
                        sv(R.id.btnrevert, true, null);
                        sv(R.id.btncon2, true, null);
                        sv(R.id.aptholdcon, true, null);
                    }
                    showInfraShifts();
                } else if (bin.equals("Testing") && onsite) {
                    sv(R.id.btnrevert, true, null);
                    ((Button) gi(R.id.btnsave1)).setText("Save");

                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                    sv(R.id.btncon2, true, null);
                    sv(R.id.aptholdcon, true, null);
                    if (!data.has("jrs") && !data.has("jeopardy"))
                        showInpFields();
                } else if (accepted && aptTaken) {
                    sv(R.id.btnrevert, true, null);
                    ((Button) gi(R.id.btnrevert)).setText("Reject");
                    ((Button) gi(R.id.btnsave1)).setText("On Site");
                    sv(R.id.btncon2, true, null);

                    sv(R.id.aptholdcon, true, null);
                } else if (accepted && !aptTaken) {
                    sv(R.id.btnrevert, false, null);
                    sv(R.id.btncon2, true, null);
                    sv(R.id.aptholdcon, true, null);
                } else
                    ((Button) gi(R.id.btnsave1)).setText("Accept");
                if (data.has("sbts")) {
                    sv(R.id.btnrevert, false, null);
                    sv(R.id.btnresched1, false, null);
                }
                if (data.has("onsiteDeplyDt") && bin.equals("Deply") && !data.has("sbts") && !data.has("jrs") && !data.has("jeopardy")) {
                    sv(R.id.spofeshold, true, null);
                }
            }
            if (!accepted) {
                scon = getScon(getCon(R.id.aptholdcon));
                scon.setVisibility(View.GONE);
            }
            if (onsite && !data.has("jrs") && !data.has("jeopardy"))
                showOTP();

            if (!otpVerified)
                sv(R.id.otphold, false, null);
            String adt = data.getString("adt");
            Date taskDt = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).parse(adt);
            // Revert is hidden once the task has been assigned for more than 30 minutes
            if (!data.has("ass"))
                if (new Date().getTime() - taskDt.getTime() > 30 * 60 * 1000)
                    if ((Button) gi(R.id.btnsave1) != null)
                        if (!((Button) gi(R.id.btnsave1)).getText().toString().equals("Save"))
                            sv(R.id.btnrevert, false, null);

            gi(R.id.btnrevert).setOnClickListener(onRejectClick);

            gi(R.id.btnsotp).setOnClickListener(onOTPListener);
            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    try {
                        if (!accepted) {
                            r.put("action", "Accept");
                            if (data.has("ass"))
                                data.put("acceptedDt", df.format(new Date()));
                            else data.put("accepted" + bin + "Dt", df.format(new Date()));
                        } else if (aptTaken && !data.has("aptChanged")) {
                            if (!onsite) {
                                r.put("action", "Onsite");
                                data.put("onSite" + bin + "Dt", df.format(new Date()));
                            } else if (data.has("jrs") && data.has("jeopardy")) {
                                JSONObject dreq = new JSONObject();
                                if (data.getString("jrs").equals("Local Customer Contact Details are Not Correct")) {
                                    String[] jrsn = {"lspocnm", "lspocnum", "lspoceid"};
                                    for (int jr = 0; jr < jrsn.length; jr++) {
                                        if (!getValue(d0.idMap.get(jrsn[jr]), true, true)) {

                                            return;
                                        }
                                        dreq.put(jrsn[jr], data.getString(jrsn[jr]));

                                    }

                                } else if (data.getString("jrs").equals("Customer Site Address is not Correct")) {
                                    String[] jrsn = {"ciadd1", "ciadd2", "ciadd3", "pin"};
                                    for (int jr = 0; jr < jrsn.length; jr++) {
                                        if (!getValue(d0.idMap.get(jrsn[jr]), true, true)) {
                                            return;
                                        }
                                        dreq.put(jrsn[jr], data.getString(jrsn[jr]));
                                    }
                                } else if (data.getString("jrs").equals("Customer Site is Under Construction")) {
                                    if (!data.has("esrdt")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please input the value of Expected Site Readiness date/Resolution Date. This is a mandatory field.", R.string.close, null);
                                        return;
                                    }
                                    dreq.put("esrdt", data.getString("esrdt"));
                                } else if (data.getString("jrs").equals("Customer Changed the Tower Location")) {
                                    String[] jrsn = {"nlphoto1", "nlphoto2", "nlphoto3"};
                                    String[] jrsn2 = {"New Location Photo 1", "New Location Photo 2", "New Location Photo 3"};
                                    for (int jr = 0; jr < jrsn.length; jr++) {
                                        if (!data.has(jrsn[jr])) {
                                            ((Main) getActivity()).showDialog(R.string.photostit, "Please take " + jrsn2[jr] + " photo. This is a mandatory field", R.string.close, null);
                                            return;
                                        }
                                        d0.saveIndividualPhotos(jrsn[jr], jr);
                                        dreq.put("photo" + jr, r.getString("photo" + jr));
                                        dreq.put("photoName" + jr, r.getString("photoName" + jr));
                                        dreq.put("geocode" + jr, r.getString("geocode" + jr));
                                    }
                                }
                                closeJeopardy(dreq);
                                return;
                            } else {
                                r.put("action", "Complete");
                                if (!data.has("ass")) {
                                    if (bin.equals("Install") && onsite) {


                                        String[] fields = {"btsAzimuth", "btsSectorHeight", "btsSector", "btsMake", "btsCableLength", "femst", "freq", "chbwt","pingSnapShotAttached","customerName","customerContact","signalStrengthUplink","signalStrengthDownlink"};
                                        boolean[] mf = {true, true, true, true, true, true, true, true,true,true,true,true,true};
                                        for (int ff = 0; ff < fields.length; ff++) {
                                            if (mf[ff]) {
                                                if (!getValue(d0.idMap.get(fields[ff]), true, true))
                                                    return;
                                                r.put(fields[ff], data.getString(fields[ff]));
                                            } else {
                                                if (getValue(d0.idMap.get(fields[ff]), true, true))
                                                    r.put(fields[ff], data.getString(fields[ff]));
                                            }
                                        }
                                        if (data.has("febcrsnum"))
                                            r.put("febcrsnum", data.getString("febcrsnum"));
                                        r.put("action", "installComplete");
                                    }
                                    if (bin.equals("Testing") && onsite) {
                                        if (data.has("routerRequired")) {
                                            if (!data.has("cpemm")) {
                                                ((Main) getActivity()).showDialog(R.string.missinginput, "Please input the value of CPE make and model. This is a mandatory field.", R.string.close, null);
                                                return;
                                            }
                                            r.put("cpemm", data.getString("cpemm"));
                                        }
                                        String[] jrsn = {"ttrep", "ptrep", "ccperbc"};
                                        String[] jrsn2 = {"Throughput test report", "Ping test report", "Capture CPE Router Barcode"};
                                        if (data.has("nld")) {
                                            jrsn = new String[]{"ttrep", "ptrep", "bertrep", "ccperbc"};
                                            jrsn2 = new String[]{"Throughput test report", "Ping test report", "BERT report(for clear channel)", "Capture CPE Router Barcode"};
                                        }
                                        if (data.has("mpls")) {
                                            jrsn = new String[]{"ttrep", "ptrep", "ptrslhl", "ccperbc"};
                                            jrsn2 = new String[]{"Throughput test report", "Ping test report", "Ping test report from Spoke location to Hub location", "Capture CPE Router Barcode"};
                                        }
                                        for (int jr = 0; jr < jrsn.length; jr++) {
                                            if (!data.has(jrsn[jr])) {
                                                ((Main) getActivity()).showDialog(R.string.photostit, "Please take " + jrsn2[jr] + " photo. This is a mandatory field", R.string.close, null);
                                                return;
                                            }
                                            d0.saveIndividualPhotos(jrsn[jr], jr);
                                        }
                                        r.put("action", "testingComplete");
                                    }
                                    if (bin.equals("Infra") && onsite) {

                                        String[] fields = {"materialDispatched", "materialReceived", "foundationComplete", "infraComplete"};
                                        boolean[] mf = {true, true, true, true, true, false};
                                        for (int ff = 0; ff < fields.length; ff++) {
                                            if (mf[ff]) {
                                                if (!getValue(d0.idMap.get(fields[ff]), true, true))
                                                    return;

                                                r.put(fields[ff], data.getString(fields[ff]));
                                            }
                                        }
                                        boolean notall = false;
                                        for (int a = 1; a < 4; a++)
                                            if (!r.get(fields[a]).equals("Yes"))
                                                notall = true;
                                        if (notall) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a20infraerr, R.string.close, null);
                                            return;
                                        }
                                        r.put("action", "infraComplete");
                                        saveApp20();
                                    }
                                    if (onsite && bin.equals("Deply")) {
                                        if (data.has("sbts")) {

                                            r.put("bts", data.getString("sbts"));
                                            r.put("action", "saveBTSTask");
                                            r.put("btsId", data.getString("sbts"));
                                            if (!getValue(d0.idMap.get("outcome"), true, true)) return;
                                            if(r.getString("outcome").equals("Complete")){


                                                String[] mf = {"ahg", "bh", "btsaa", "btscr", "lspp", "btspl", "btsam", "isn", "isais", "losis", "olos", "hlos", "losc", "rm", "btsP2PType", "cpept", "abtsbh", "abtsth", "btsmty", "rfty", "intf"};
                                                boolean[] mandatories = {true, true, true, true, true, true, true, true, true, true, true, true, true, false, true, true, true, true, true, true,true};
                                                for (int jj = 0; jj < mf.length; jj++) {
                                                    if (d0.idMap.containsKey(mf[jj]) && ((RelativeLayout) gi(d0.idMap.get(mf[jj]).intValue()).getParent()).getVisibility() != View.GONE) {
                                                        if (!getValue(d0.idMap.get(mf[jj]), mandatories[jj], mandatories[jj]))
                                                            return;
                                                    }
                                                }
                                                if (r.getString("btsP2PType").equals("P2MP")) {
                                                    if (!getValue(d0.idMap.get("p2pen"), true, true))
                                                        return;
                                                    if (r.getString("p2pen").equals("Existing")) {
                                                        if (!getValue(d0.idMap.get("numsc"), true, true))
                                                            return;


                                                        for (int imc = 0; imc < r.getInt("numsc"); imc++)
                                                            if (!getValue(d0.idMap.get("deg" + (imc + 1)), true, true))
                                                                return;
                                                    }

                                                }


                                                String[] photos = {data.getString("sbts") + "btscpe", data.getString("sbts") + "lant", data.getString("sbts") + "sph"};
                                                for (int ph = 0; ph < photos.length; ph++) {
                                                    if (!data.has(photos[ph])) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.app8photoerr, R.string.ok, null);
                                                        if (!G.devServer)
                                                            return;
                                                    }
                                                    d0.saveIndividualPhotos(photos[ph], (ph + 1));
                                                }

                                            }

                                        } else {
                                            r.put("action", "siteSurveyComplete");
                                            data.put("siteSurveyCompletedDt", df.format(new Date()));
                                            feasibility = true;
                                        }
                                    }
                                    r.put("otpVerified", "No");
                                    getValue("otp", false, false);
                                    if (onsite && data.has("*otp*") && !data.has("sbts")) {
                                        if (r.has("otp")) {
                                            if (r.getString("otp").equals(data.getString("*otp*")))
                                                otpVerified = true;
                                            else otpVerified = false;
                                            r.put("otpVerified", otpVerified ? "Yes" : "No");

                                        }
                                    }
                                    if (onsite && !data.has("*otp*") && !data.has("sbts")) {
                                        ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                        return;
                                    }
                                    if (r.getString("action").equals("siteSurveyComplete")) {
                                        String[] fields = {"bht", "rtta", "cl", "dair", "uips", "iop", "ev", "sep", "depo", "pmt", "pmc", "lspp", "ipa", "cpc", "ptr", "whr", "iz"};
                                        boolean[] mf = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false};
                                        for (int ff = 0; ff < fields.length; ff++) {
                                            if (d0.idMap.containsKey(fields[ff]) && ((RelativeLayout) gi(d0.idMap.get(fields[ff]).intValue()).getParent()).getVisibility() != View.GONE) {
                                                if (!getValue(d0.idMap.get(fields[ff]), mf[ff], mf[ff]))
                                                    return;

                                            }
                                        }
                                        String[] feas = {"btslat", "btslng", "btsId", "btsang", "btsad", "btstype", "btsahd"};
                                        for (int a = 0; a < 3; a++) {
                                            for (int b = 0; b < feas.length; b++) {
                                                if (!data.has(feas[b] + (a + 1))) {
                                                    ((Main) getActivity()).showDialog(R.string.invalidinput, "Please complete the feasibility first.", R.string.close, null);

                                                    return;
                                                }
                                                r.put(feas[b] + (a + 1), data.get(feas[b] + (a + 1)));
                                            }
                                        }
                                        String[] photos = {"prtt", "pgbt", "cb", "cbts", "rmp", "ups", "tpl", "ei", "0", "60", "120", "180", "240", "300"};
                                        for (int ph = 0; ph < photos.length; ph++) {
                                            if (!data.has(photos[ph])) {

                                                if (!G.devServer) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.app8photoerr, R.string.ok, null);
                                                    return;
                                                }

                                            }
                                            if (d0.photoHash.containsKey(photos[ph]))
                                                d0.saveIndividualPhotos(photos[ph], (ph + 1));

                                        }
                                    }
                                } else {
                                    if (!getValue(d0.idMap.get("outcome"), true, true)) return;
                                    if (data.getString("outcome").equals("Incomplete")) {
                                        r.put("action", "Incomplete");
                                        if (!(getValue(d0.idMap.get("incr"), true, true))) return;
                                    } else if (data.getString("outcome").equals("Customer Constraint")) {
                                        r.put("action", "siteNotAccessible");
                                        if (!getValue(d0.idMap.get("ccon"), true, true)) return;
                                    } else if (data.getString("outcome").equals("Hardware Constraint")) {
                                        r.put("action", "siteNotAccessible");
                                        if (!getValue(d0.idMap.get("hcon"), true, true)) return;
                                        if (!getValue(d0.idMap.get("htsk"), true, true)) return;
                                    } else if (data.getString("outcome").equals("Resolved")) {
                                        r.put("action", "opsComplete");
                                        if (!(getValue(d0.idMap.get("ffc"), true, true)) || !getValue(d0.idMap.get("rc"), true, true))
                                            return;


                                        JSONObject rco = new JSONObject();
                                        for (int a = 0; a < G.user.app20RC.length(); a++)
                                            if (G.user.app20RC.getJSONObject(a).getString("rc").equals(r.getString("rc"))) {
                                                rco = G.user.app20RC.getJSONObject(a);
                                                break;
                                            }
                                        if (data.has("fl")&& data.getString("fl").equals("BTS")){
                                            if (!getValue(d0.idMap.get("cvisit"), true, true)) return;
                                        }
                                        else{
                                            if (!getValue(d0.idMap.get("bvisit"), true, true)) return;
                                        }

                                        if (!rco.has("outcome")) {
                                            ((Main) getActivity()).showDialog(R.string.invalidselection, R.string.invalidRC, R.string.close, null);
                                            return;
                                        } else
                                        if (rco.getString("outcome").equals("Hardware Replacement"))
                                            if (!getValue(d0.idMap.get("oema"), true, true) || !getValue(d0.idMap.get("oem"), true, true) || !getValue(d0.idMap.get("osn"), true, true) || !getValue(d0.idMap.get("nsn"), true, true) || !getValue(d0.idMap.get("nema"), true, true) || !getValue(d0.idMap.get("nem"), true, true))
                                                return;
                                        r.put("rcObj", rco);
                                        if (!data.has("*otp*")) {
                                            ((Main) getActivity()).showDialog(R.string.otp20_tit, R.string.otp20_msg, R.string.close, null);
                                            return;
                                        }
                                        if (data.has("*otp*")) {

                                            if (!data.has("otp"))otpVerified = false;
                                            if (data.has("otp")) r.put("otp", data.getString("otp"));
                                            if (r.has("otp"))

                                                if (r.getString("otp").equals(data.getString("*otp*")))
                                                    otpVerified = true;

                                            r.put("hcv", otpVerified ? "Yes" : "No");
                                        }
                                        if (!otpVerified) {
                                            if (!data.has("noHCReason")) {
                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                    @Override
                                                    public JSONObject call() throws Exception {
                                                        r.put("noHCReason", G.onDialogListCBData);
                                                        G.onLocationFound = new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                ((Main) getActivity()).dismissDialog();
                                                                r.put("lat", G.currentLocation.getLatitude());
                                                                r.put("lng", G.currentLocation.getLongitude());
                                                                r.put("acc", G.currentLocation.getAccuracy());
                                                                saveApp20();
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
                                                                    ((Main) getActivity()).dismissDialog();
                                                                    r.put("lat", G.currentLocation.getLatitude());
                                                                    r.put("lng", G.currentLocation.getLongitude());
                                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                                }
                                                                saveApp20();
                                                                return null;
                                                            }
                                                        };
                                                        isWaitingLocation = true;
                                                        ((Main) getActivity()).getLocation();
                                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);


                                                        return null;
                                                    }
                                                };
                                                ((Main) getActivity()).showListDialog(R.string.nohc, null, R.string.cancel, (new JSONArray("[\"Local Contact different from provided details\",\"Customer Visit not required\",\"Customer refused to provide code\",\"Contact no is Landline number\",\"Code not received due to Techincal Issues\"]")).toString(), R.string.nohcmsg2);
                                                return;
                                            } else {
                                                r.put("noHCReason", data.getString("noHCReason"));
                                            }
                                        }

                                    }
                                }


                            }
                        } else {
                            r.put("action", "appointment");
                            if (!data.has("apt")) {
                                ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.ppselectapt, R.string.close, null);
                                return;
                            }

                            String aptStr = data.getString("apt");
                            Date aptDt = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).parse(aptStr);
                            if (data.has("ass")) {
                                if (aptDt.getTime() - new Date().getTime() > 4 * 60 * 60 * 1000) {
                                    if (!data.has("hconMarked"))
                                        data.put("delete", true);
                                }
                            }
                            r.put("apt", data.getString("apt"));

                        }
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                ((Main) getActivity()).dismissDialog();
                                r.put("lat", G.currentLocation.getLatitude());
                                r.put("lng", G.currentLocation.getLongitude());
                                r.put("acc", G.currentLocation.getAccuracy());
                                saveApp20();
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
                                    ((Main) getActivity()).dismissDialog();
                                    r.put("lat", G.currentLocation.getLatitude());
                                    r.put("lng", G.currentLocation.getLongitude());
                                    r.put("acc", G.currentLocation.getAccuracy());
                                }
                                saveApp20();

                                return null;
                            }
                        };
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });


            ((TextView) gi(R.id.phototitle1text)).setText("Documents and Pictures");
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    G.onLocationFound = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            r.put("lat", G.currentLocation.getLatitude());
                            r.put("lng", G.currentLocation.getLongitude());
                            r.put("acc", G.currentLocation.getAccuracy());
                            Location slocation = new Location("t");
                            slocation.setLatitude(data.getDouble("lat"));
                            slocation.setLongitude(data.getDouble("lng"));
                            double distance = G.currentLocation.distanceTo(slocation);

                            if (data.has("sd") && data.getInt("sd") < distance) {
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        showCam();
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "You are saving the task at a distance of more than " + data.getInt("sd") + " meters from customer’s location. Are you sure you want to continue? This will be reported to your supervisor for audit purpose.",
                                        R.string.yes, R.string.no);
                            } else {
                                ((Main) getActivity()).dismissDialog();
                                showCam();
                            }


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
                }
            });

            initCameraCB();


            if (data.has("jrs") && data.has("jeopardy")) {
                sv(R.id.btncon2, false, null);
                gi(R.id.spofeshold).setVisibility(View.GONE);
                if (data.getString("jrs").equals("Local Customer Contact Details are Not Correct")) {
                    cte((LinearLayout) gi(R.id.jsrcon), "lspocnm", "Local SPOC Name", "Tap to edit", true, "str3-300", R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "lspocnum", "Local SPOC Mobile Number", "Tap to edit", true, "phone10d", R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "lspoceid", "Local SPOC Email ID", "Tap to edit", true, "email", R.drawable.dgbolt);
                } else if (data.getString("jrs").equals("Customer Site Address is not Correct")) {

                    cte((LinearLayout) gi(R.id.jsrcon), "ciadd1", "Address Line 1", "Tap to edit", true, null, R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "ciadd2", "Address Line 2", "Tap to edit", true, null, R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "ciadd3", "Address Line 3", "Tap to edit", true, null, R.drawable.dgbolt);
                    cte((LinearLayout) gi(R.id.jsrcon), "pin", "Pincode", "Tap to edit", true, null, R.drawable.dgbolt);
                } else if (data.getString("jrs").equals("Customer Site is Under Construction")) {

                    RelativeLayout p = ctt((LinearLayout) gi(R.id.jsrcon), "esrdt", "Expected Site Readiness date/Resolution Date", "Tap to edit", true, null, null, R.drawable.dgbolt, null);


                    p.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();

                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    data.put("esrdt", df.format(new Date()));
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(d0.idMap.get("esrdt"))).setText(Html.fromHtml("<b>Expected Site Readiness date/Resolution Date: </b>" + df2.format(new Date())));
                                    return null;
                                }
                            };
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    G.selDateCB = new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (d0.calendar.getTime().getTime() < new Date().getTime() + 1 * 60 * 1000) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                return null;
                                            }
                                            if (d0.calendar.getTime().getTime() > new Date().getTime() + 15 * 24 * 60 * 60 * 1000) {
                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null);
                                                return null;
                                            }

                                            data.put("esrdt", df.format(d0.calendar.getTime()));
                                            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                            ((TextView) gi(d0.idMap.get("esrdt"))).setText(Html.fromHtml("<b>Expected Site Readiness date/Resolution Date: </b>" + df2.format(d0.calendar.getTime())));
                                            return null;
                                        }
                                    };
                                    showDatePicker();
                                    return null;
                                }
                            };

                            ((Main) getActivity()).showDialog(R.string.selecttime, R.string.app27femtoInstallDt, R.string.selecttime, R.string.now);
                        }
                    });


                } else if (data.getString("jrs").equals("Customer Changed the Tower Location")) {
                    String[] jrsn = {"nlphoto1", "nlphoto2", "nlphoto3"};
                    String[] jrsn2 = {"New Location Photo 1", "New Location Photo 2", "New Location Photo 3"};
                    for (int p = 0; p < jrsn.length; p++) {
                        RelativeLayout cb = ctt((LinearLayout) gi(R.id.jsrcon), jrsn[p], jrsn2[p], "Tap to capture", true, null, null, R.drawable.dbcamera, null);
                        cb.setTag(jrsn[p] + "_" + jrsn2[p]);
                        cb.setOnClickListener(d0.individualPhotoClickListener);
                    }
                }
                ctt((LinearLayout) gi(R.id.jsrcon), "", "Move to Circle Planner", "Tap to send to planner", true, null, null, R.drawable.dbbolt, null).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {


                                try {
                                    JSONObject dreq = new JSONObject();
                                    if (data.getString("jrs").equals("Local Customer Contact Details are Not Correct")) {
                                        String[] jrsn = {"lspocnm", "lspocnum", "lspoceid"};
                                        for (int jr = 0; jr < jrsn.length; jr++) {
                                            if (!getValue(d0.idMap.get(jrsn[jr]), true, true)) continue;

                                            dreq.put(jrsn[jr], data.getString(jrsn[jr]));

                                        }

                                    } else if (data.getString("jrs").equals("Customer Site Address is not Correct")) {
                                        String[] jrsn = {"ciadd1", "ciadd2", "ciadd3", "pin"};
                                        for (int jr = 0; jr < jrsn.length; jr++) {
                                            if (!getValue(d0.idMap.get(jrsn[jr]), true, true)) continue;
                                            dreq.put(jrsn[jr], data.getString(jrsn[jr]));
                                        }
                                    } else if (data.getString("jrs").equals("Customer Site is Under Construction")) {
                                        if (data.has("esrdt"))
                                            dreq.put("esrdt", data.getString("esrdt"));

                                    } else if (data.getString("jrs").equals("Customer Changed the Tower Location")) {

                                        String[] jrsn = {"nlphoto1", "nlphoto2", "nlphoto3"};
                                        String[] jrsn2 = {"New Location Photo 1", "New Location Photo 2", "New Location Photo 3"};
                                        for (int jr = 0; jr < jrsn.length; jr++) {
                                            if (data.has(jrsn[jr])) {
                                                d0.saveIndividualPhotos(jrsn[jr], jr);
                                                dreq.put("photo" + jr, r.getString("photo" + jr));
                                                dreq.put("photoName" + jr, r.getString("photoName" + jr));
                                                dreq.put("geocode" + jr, r.getString("geocode" + jr));
                                            }
                                        }

                                    }
                                    dreq.put("mtc", "1");
                                    closeJeopardy(dreq);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        };

                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a20mtp, R.string.close, null);

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
