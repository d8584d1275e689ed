package in.gida.konnect.Frags;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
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
 * Drives one task's detail screen through three presses of one button (accept, then onsite, then
 * save with an outcome), keeping the stage in accepted and onsite and the values in data.
 */
public class Details6 {

    MapboxMap map;

    public JSONObject data;
    private Boolean accepted;
    private Boolean onsite;
    JSONObject r;
    Details d0;
    HashMap<String, JSONArray> opts;
    Handler handler;
    boolean isWaitingLocation = false;

    /**
     * 12-hour clock with an AM/PM marker and English month names whatever the device locale. The
     * accept and onsite timestamps are written with it.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);


    // Builds the contact, general and tag detail rows, sets up the map, and handles the save and photo actions.
    private void init4() {
        try {
            sv(R.id.cntCon, false, null);
            sv(R.id.mdcon2, false, null);
            sv(R.id.mdcon1, false, null);
            sv(R.id.inscon1, false, null);
            sv(R.id.rmcon, false, null);
            sv(R.id.btn6con, false, null);
            sv(R.id.btnreject1, false, null);
            sv(R.id.b2b, true, null);
            LinearLayout contactinfo = (LinearLayout) gi(R.id.contactinfo);
            JSONArray reasons = new JSONArray();
            JSONArray reasonsNames = new JSONArray();

            JSONArray resn = new JSONArray();
            String uType = data.getString("uType");
            boolean isFTTH=data.has("ftth");
            // A task already holding these timestamps resumes at the matching stage. uType "j"
            // skips accept and onsite and opens on the save stage.
            accepted = data.has("configurationAccept");
            onsite = data.has("configurationOnsite");
            if(uType.equals("j")){
                accepted=true;
                onsite=true;
            }

            // Keeps only the entries of G.user.app6CR that fit this task. "r" keeps Runner and "j"
            // keeps Jumpering. "w" keeps Configuration when FTTH without "gont", Wiring with ftth
            // 1 when FTTH with "gont", and Wiring with ftth 0 when not FTTH. Any other uType
            // yields an empty list.
            for(int i=0; i < G.user.app6CR.length(); i++){
                try {
                    JSONObject resnsn=G.user.app6CR.getJSONObject(i);
                        if(uType.equals("r")){
                            if (resnsn.getString("t").equals("Runner")) {
                                resn.put(resnsn);
                            }
                        }
                        if(uType.equals("j")){
                            if (resnsn.getString("t").equals("Jumpering")) {
                                resn.put(resnsn);
                            }
                        }
                    if(uType.equals("w")){
                        if (resnsn.getString("t").equals("Configuration") && isFTTH && !data.has("gont")) {
                            resn.put(resnsn);
                        }
                    }
                    if(uType.equals("w")){
                        // getInt throws when a Wiring entry lacks "ftth", so for "w" such an entry
                        // ends the collection.
                        if (resnsn.getString("t").equals("Wiring") && resnsn.getInt("ftth")==1 && isFTTH  && data.has("gont")) {
                            resn.put(resnsn);
                        }
                    }
                    if(uType.equals("w")){
                        if (resnsn.getString("t").equals("Wiring")  && resnsn.getInt("ftth")==0 && !isFTTH) {
                            resn.put(resnsn);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // stop collecting reasons at the first unreadable entry
                    break;
                }
            }


            // Names and full entries are appended in the same order, so index i of
            // cancelReasonNames matches index i of cancelReasons.
            for (int i = 0; i < resn.length(); i++) {
                reasonsNames.put(resn.getJSONObject(i).getString("n"));
                reasons.put(resn.get(i));
            }
            opts.put("cancelReasons", reasons);
            opts.put("cancelReasonNames", reasonsNames);

            RelativeLayout contrel=ctt(contactinfo, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null);
            addCallBtn(contrel, "mob");
            // The location layer, task marker, directions and the map-opening listeners are set up
            // only when fine location permission is granted. Without it the address click and map
            // long click do nothing.
            d0.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    d0.map = mapboxMap;
                    map = mapboxMap;
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        LocationComponentOptions options = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();

                        LocationComponent locationComponent = map.getLocationComponent();
                        locationComponent.activateLocationComponent(getActivity(), options);
                        locationComponent.setLocationComponentEnabled(true);
                        // A missing "lng" or "cn" throws here and is swallowed, so there is no
                        // marker and the camera does not move.
                        if (data.has("lat")) {
                            try {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(data.getString("cn"));
                                map.addMarker(markerOptions);
                                // Zoom 15 frames the street level around the task.
                                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                map.animateCamera(cameraPosition);
                            } catch (Exception e) {
                            }
                        }

                        gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });

                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(@NonNull LatLng point) {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });
                        // With no known location, directions wait for the next fix. The callback
                        // goes through handler so getGMDirections runs on the handler's thread.
                        if (G.currentLocation != null) {
                            getGMDirections();
                        } else {
                            // G.onLocationFound holds one callback, so a later save press replaces
                            // this one and directions are then not fetched by it.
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

            stt(R.id.ad, null, "ad", "Address", "No address available", true, null, null);

            LinearLayout generalinfo = (LinearLayout) gi(R.id.generalinfo);
            generalinfo.setVisibility(View.VISIBLE);
            ctt(generalinfo, "wo", "Work Order", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("pt")) {
                ctt(generalinfo, "pt", "Product", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("spt")) {
                ctt(generalinfo, "spt", "Sub Product", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("media")) {
                ctt(generalinfo, "media", "Media", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("bw")) {
                ctt(generalinfo, "bw", "Bandwidth", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("cid")) {
                ctt(generalinfo, "cid", "Circuit ID", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("pmn")) {
                RelativeLayout row=ctt(generalinfo, "pmn", "PM Name", "", true, null, null, R.drawable.dygear2, null);
                if (data.has("pmcn")) {
                    addCallBtn(row,"pmcn");
                }
            }
            if (data.has("tmCity")) {
                ctt(generalinfo, "tmCity", "City", "", true, null, null, R.drawable.dygear2, null);
            }
            if (data.has("tmCircle")) {
                ctt(generalinfo, "tmCircle", "Circle", "", true, null, null, R.drawable.dygear2, null);
            }

            // Each tag-detail header present under "td" gets its own block with whichever of Name,
            // InPort, OutPort and Location it has. The block list starts hidden and the title row
            // toggles it.
            if(data.has("td")){
                LinearLayout tagdetailscon=(LinearLayout) gi(R.id.tagdetails);
                RelativeLayout row=ctt(tagdetailscon, G.randomStr(10), "Tag Details", " ", true, null, null, R.drawable.dghome, null);
                row.setVisibility(View.VISIBLE);
                row.setOnClickListener(hideUnhideListener);
                LinearLayout b2c=getCon(R.id.tagdetails);
                b2c.setVisibility(View.GONE);

                String[] headers={"MDF", "Pillar", "SubPillar", "FDT", "OTB", "FATBox","PrimarySplitter", "DP", "PDP"};
                String[] suffix={"Name", "InPort", "OutPort", "Location"};
                for(int i=0; i<headers.length;i++){
                    if(!data.getJSONObject("td").has(headers[i])){
                        continue;
                    }

                    LinearLayout con=getScon(b2c);
                    ctt(con,"xx",headers[i],"-", true, null, null, R.drawable.dggear1, null);
                    for(int j=0; j<suffix.length;j++){
                        if(data.getJSONObject("td").has(headers[i]) && data.getJSONObject("td").getJSONObject(headers[i]).has(suffix[j])) {
                            ctt(con, "xx", suffix[j], data.getJSONObject("td").getJSONObject(headers[i]).getString(suffix[j]), true, null, null, R.drawable.dygear2, null);
                        }
                    }
                }


            }


                // Button label follows the stage: Accept, then Onsite, and the input fields once
                // onsite.
                if (onsite) {
                    showInputFields2();
                } else {
                    if (accepted) {
                        ((Button)gi(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                    } else {
                        ((Button)gi(R.id.btnsave1)).setText(getResources().getString(R.string.accept));
                    }
                }


                gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The timestamp goes into data before the server answers. A failed
                            // send still leaves the key set locally.
                            if (!accepted) {
                                data.put("configurationAccept", df.format(new Date()));
                                r.put("action", "accept");
                            } else if (!onsite) {
                                data.put("configurationOnsite", df.format(new Date()));
                                r.put("action", "onsite");
                            } else {


                                    // A non-FTTH task needs "jcdt" before saving unless uType is
                                    // "j". Otherwise a pending dialog is shown and nothing is
                                    // sent.
                                    if(!data.has("ftth") && !data.has("jcdt") && !data.getString("uType").equals("j")) {
                                        ((Main) getActivity()).showDialog(R.string.pending, R.string.app6jcdtmsg, R.string.close, null);
                                        return;
                                    }else{
                                        // A false from getValue stops the save with nothing sent.
                                        if (!getValue(d0.idMap.get("outcome"), true, true)) {
                                            return;
                                        }

                                        // Outcome SRP-ERP makes the srp field mandatory.
                                        if (data.getString("outcome").equals("SRP-ERP")) {
                                            if (!getValue(d0.idMap.get("srp"), true, true)) {
                                                return;
                                            }
                                            r.put("srp", data.getString("srp"));
                                        }
                                            // For jumpering marked Complete, tc is required, and
                                            // tcr too when tc is Yes.
                                            if (data.getString("uType").equals("j") && r.getString("outcome").equals("Complete")){
                                                if (!getValue(d0.idMap.get("tc"), true, true)) {
                                                    return;
                                                }

                                                if (r.getString("tc").equals("Yes")) {
                                                    if (!getValue(d0.idMap.get("tcr"), true, true)){
                                                        return;
                                                    }
                                                }
                                                // Builds five rows, one per header. f2 and f3 take
                                                // the header's InPort and OutPort values from data,
                                                // or false when absent. With only DPInPort set to
                                                // "3", the DP row is
                                                // {"f1":"DP","f2":"3","f3":false}. The local df
                                                // hides the date-format field inside this block.
                                                if (data.has("tcr")) {
                                                    String[] headers={"MDF", "Pillar", "SubPillar", "DP", "PDP"};
                                                    String[] suffix={"InPort", "OutPort"};
                                                    JSONArray df=new JSONArray();
                                                    for(int i=0; i<headers.length;i++){
                                                        JSONObject row= new JSONObject();
                                                        row.put("f1", headers[i]);
                                                        row.put("f2", data.has(headers[i]+suffix[0]) ? data.getString(headers[i]+suffix[0]):false);
                                                        row.put("f3", data.has(headers[i]+suffix[1]) ? data.getString(headers[i]+suffix[1]):false);
                                                        df.put(row);
                                                    }
                                                    r.put("mdf", df);
                                            }
                                        }
                                    // On the save stage the chosen outcome becomes the action, so
                                    // the response handler treats it as a final save.
                                    r.put("action", data.getString("outcome"));
                                    if(data.has("rm")){
                                        r.put("rm", data.getString("rm"));
                                    }
                                }
                            }
                            }catch(JSONException e){
                            e.printStackTrace();
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                            return;
                        }


                        // Every press sends only after a location attempt ends. isWaitingLocation
                        // drops callbacks that arrive when no press is waiting, so one press
                        // yields at most one send.
                        G.onLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (!isWaitingLocation) {
                                    return null;
                                }
                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;

                                try {
                                    // Coordinates and accuracy are added only when a fix exists.
                                    // The request is sent either way.
                                    if (G.currentLocation != null) {
                                        r.put("lat", G.currentLocation.getLatitude());
                                        r.put("lng", G.currentLocation.getLongitude());
                                        r.put("acc", G.currentLocation.getAccuracy());
                                    }
                                    r.put("app", G.app);
                                    r.put("taskId", data.getString("id"));
                                    r.put("id", G.user.id);
                                    r.put("fun", "saveAppTask");
                                    r.put("b2b", 1);
                                    r.put("uType", data.getString("uType"));


                                    NetworkHandler handler = new NetworkHandler();
                                    handler.execute(r, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String response) {
                                            try {

                                                // A null response means no connection and "fail"
                                                // means a server error. Any other text counts as
                                                // success.
                                                if (response == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                } else if (response.equals("fail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                } else {
                                                    ((Main) getActivity()).dismissDialog();

                                                    // The stage advances only after success, so a failed
                                                    // accept or onsite press can be repeated.
                                                    if (r.getString("action").equals("accept")) {
                                                        Details6.this.handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                accepted = true;

                                                                    ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.onsite));
                                                            }
                                                        });
                                                    } else if (r.getString("action").equals("onsite")) {
                                                        onsite = true;
                                                        ((Button) gi(R.id.btnsave1)).setText(getResources().getString(R.string.save));
                                                        showInputFields2();
                                                    } else {
                                                        // A final save removes the task from the local
                                                        // store, destroys the map view once, and resets the
                                                        // pager.
                                                        G.dbh.deleteTask(data.getLong("id"));
                                                        if (!d0.mapView.isDestroyed()) {
                                                            d0.mapView.onDestroy();
                                                        }
                                                        ((Main) getActivity()).resetPager();
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                    }
                                                }

                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);

                                } catch (Exception e) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                }

                                return null;
                            }
                        };

                        // On the test server a missing fix goes straight to the send.
                        // isWaitingLocation is still true here, so the guard in onLocationFound
                        // lets it through without coordinates.
                        G.onNoLocationFound = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (G.testServer) {
                                    G.onLocationFound.call();
                                    return null;
                                }
                                if (!isWaitingLocation) {
                                    return null;
                                }
                                ((Main) getActivity()).dismissDialog();
                                isWaitingLocation = false;
                                ((Main) getActivity()).showGPSSettings(true);
                                return null;
                            }
                        };
                        // Set before getLocation so a callback fired during that call passes the
                        // guard.
                        isWaitingLocation = true;
                        ((Main) getActivity()).getLocation();
                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

                    }
                });
                initCameraCB();

                gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        ((Main) getActivity()).showCam();
                    }
                });

        } catch (Exception e) {
        }
    }

}
