/*
 * Shows a map inside a fragment, places markers from JSON handed in as arguments and, depending on
 * G.app, lets the user pick a point or a network element and hands the choice back through
 * callbacks stored on G. newInstance packs the JSON strings, onCreateView parses them and creates
 * the MapView, and onActivityCreated calls init, which waits for the map asynchronously and then
 * adds markers, listeners and the location component. The field ll is shared state: map taps,
 * address searches and location callbacks write it, and the pick buttons read it. init needs
 * getView() to be non-null, so it only works once onCreateView has returned.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment hosting a MapView whose behaviour is chosen at map-ready time from G.app and from which
 * G callbacks are non-null.
 */
public class MapFrag extends Fragment {



    /**
     * The system recreates fragments through a public no-argument constructor, so arguments must
     * travel in the Bundle built by newInstance rather than through constructor parameters.
     */
    public MapFrag() {}
    /**
     * Parsed from the "d" argument in onCreateView and stays null if parsing fails; in that case
     * the first data.has call in onMapReady throws and the outer catch skips every marker branch.
     */
    JSONObject data;
    /**
     * Parsed from the optional "r" argument and null when none was given, in which case the first
     * location update draws no route.
     */
    JSONObject route;

    /**
     * Set by init so that the map callbacks and listeners are registered only once for each
     * fragment instance.
     */
    boolean isInit =false;
    /**
     * Set on the first location update so that the route is drawn once, not on every later
     * position change.
     */
    boolean isDirInit =false;


    private MapView mapView;
    private MapboxMap map;
    private LatLng markedPoint;

    /**
     * Both arguments are JSON text. "r" is only stored when routeData is non-null, so
     * getString("r") later returns null and route stays null, which avoids parsing a null string.
     */
    public static final MapFrag newInstance(String data, String routeData)
    {
        MapFrag f = new MapFrag();
        Bundle bdl = new Bundle(1);
        bdl.putString("d", data);
        if(routeData!=null) {
            bdl.putString("r", routeData);
        }
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.frag_map, container, false);

        try {
            // A parse failure or missing arguments are swallowed here and leave data null; see the
            // note on the data field for what that does later.
            data =  new JSONObject(getArguments().getString("d"));
        } catch (Exception e) {
        }

        try {
            // The null check stops new JSONObject from being given a null string when no route was
            // passed.
            if(getArguments().getString("r")!=null)
                route =  new JSONObject(getArguments().getString("r"));
        } catch (Exception e) {
        }

        mapView = v.findViewById(R.id.map);
        // MapView needs every lifecycle event forwarded to it. onCreate receives the saved state
        // here, and the overrides below pass on start, resume, pause, stop, low memory, save and
        // destroy.
        mapView.onCreate(savedInstanceState);

        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it reads getView(), which is only set
        // once onCreateView has returned.
        init();
    }

    @Override
    public void onStart(){
        super.onStart();
        // onDestroyView already calls mapView.onDestroy, so these isDestroyed checks stop the
        // later callbacks from driving a map that has already been torn down.
        if(!mapView.isDestroyed())
            mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!mapView.isDestroyed())
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!mapView.isDestroyed())
            mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!mapView.isDestroyed())
            mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When onDestroyView has already destroyed the map, this check skips a second destroy
        // call.
        if(!mapView.isDestroyed())
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // mapView is null until onCreateView assigns it, so this null check guards a low-memory
        // call that arrives before the view exists.
        if(mapView!=null)
            if(!mapView.isDestroyed())
                mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed together with the fragment's view; the isDestroyed checks in
        // onDestroy and the other callbacks depend on this call.
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding the bundle lets mapView.onCreate(savedInstanceState) in onCreateView restore
        // the map's own state.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Created in init on the thread that calls it, which is the UI thread here; the geocoder
     * thread and location callbacks post map changes through it.
     */
    Handler handler;
    /**
     * Stays hidden unless the app12 or app21 point-picking mode makes it visible and wires up
     * search.
     */
    EditText addressbar;

    public void init() {
        // Returns when setup has already run or the fragment has no view yet, so onActivityCreated
        // can call it without a separate check.
        if(isInit || getView()==null)
            return;

        isInit=true;
        handler = new Handler();

        addressbar = getView().findViewById(R.id.addressbar);

        // The map loads asynchronously. Everything below, including markers, click handlers and
        // the location component, runs only after onMapReady supplies the MapboxMap.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                map = mapboxMap;

                // Location puck options: gesture-aware tracking and an accuracy circle drawn in
                // the primary colour.
                LocationComponentOptions locationComponentOptions =
                        LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                .build();

                // Get an instance of the component
                LocationComponent locationComponent = map.getLocationComponent();
                // The component is activated on every run, but it is only enabled below when fine
                // location permission is granted.
                locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);

                try {
                    // Without fine location permission this whole block is skipped, so no markers,
                    // pick buttons or address bar appear; only the camera and render modes at the
                    // end are applied.
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                        locationComponent.setLocationComponentEnabled(true);
                        IconFactory mapIconFactory = IconFactory.getInstance(getActivity());



                        // A "lat" key also requires "lng"; if "lng" is missing getDouble throws,
                        // and the outer catch then skips every branch after this one.
                        if(data.has("lat")) {
                            LatLng position = new LatLng(
                                    data.getDouble("lat"),
                                    data.getDouble("lng")
                            );
                            MarkerOptions options = new MarkerOptions()
                                    .position(position)
                                    .title(data.has("cn") ? data.getString("cn") : "");
                            map.addMarker(options);

                            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(position, 15.0);
                            map.animateCamera(cameraPosition);
                            mapView.onResume();
                        }

                        // Adds a second marker with a custom icon. The camera only moves to it
                        // when no "lat" marker has already claimed the view.
                        if(G.app.equals("app7") && data.has("avLat")) {
                            LatLng position = new LatLng(
                                data.getDouble("avLat"),
                                data.getDouble("avLng")
                            );
                            MarkerOptions options = new MarkerOptions()
                                    .position(position)
                                    .title("AV Location")
                                    .icon(mapIconFactory.fromResource(R.drawable.loc_con));
                            map.addMarker(options);

                            if(!data.has("lat")) {
                                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(position, 15.0);
                                map.animateCamera(cameraPosition);
                            }
                        }

                        // Shown only to users whose app8Role is r100 or r101. Its camera move runs
                        // after any move for the "lat" marker, so in the end the view centres on
                        // the driver.
                        if(G.app.equals("app8") && data.has("drLat") && (G.user.app8Role.equals("r100") || G.user.app8Role.equals("r101"))) {
                            LatLng position = new LatLng(
                                    data.getDouble("drLat"),
                                    data.getDouble("drLng")
                            );
                            MarkerOptions options = new MarkerOptions()
                                    .position(position)
                                    .title("Driver Location")
                                    .icon(mapIconFactory.fromResource(R.drawable.loc_con));
                            map.addMarker(options);

                            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(position, 15.0);
                            map.animateCamera(cameraPosition);
                        }

                        // Location-feasibility picking mode, active only while G.app12FsCB is set.
                        if(G.app.equals("app12") && G.app12FsCB!=null) {
                            // Each tap clears every annotation on the map, including markers added
                            // above, then leaves one marker at the tapped point and stores that
                            // point in ll for the button handler.
                            map.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(@NonNull LatLng point) {
                                    ll=point;
                                    map.clear();
                                    MarkerOptions options = new MarkerOptions()
                                            .position(ll);
                                    map.addMarker(options);
                                }
                            });

                            Button mapbtn = (Button)getView().findViewById(R.id.app12mapbtn);
                            mapbtn.setVisibility(View.VISIBLE);
                            mapbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    try {
                                        // Shows the "pick a location" prompt instead of sending a
                                        // request when nothing has been picked or the longitude is
                                        // zero or negative; for example, a tap at latitude 28.6,
                                        // longitude 77.2 goes on to the request.
                                        if(ll==null || ll.getLongitude()<=0) {
                                            ((Main)getActivity()).showDialog(R.string.a12loctit, R.string.a12locmsg, R.string.close, null);

                                        }
                                        else {
                                            // The request carries the function name and the picked
                                            // coordinates.
                                            JSONObject jo = new JSONObject();
                                            jo.put("fun", "app12CheckFeasibility");
                                            jo.put("lat", ll.getLatitude());
                                            jo.put("lng", ll.getLongitude());
                                            // The wait dialog is shown right after the request
                                            // starts, and onComplete dismisses it before acting. A
                                            // null result is treated as no connectivity, "fail" as
                                            // a server error, and anything else as a JSON object
                                            // with a "msg" field.
                                            new NetworkHandler().execute(jo, new NetworkCallback() {
                                                @Override
                                                public void onComplete(String result) {
                                                    ((Main)getActivity()).dismissDialog();
                                                    try {
                                                        if (result == null) {
                                                            ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                        }
                                                        else if (result.equals("fail")) {
                                                            ((Main)getActivity()).showDialog(R.string.error, R.string.fserror, R.string.close, null);
                                                        }
                                                        else {
                                                            final JSONObject fsData = new JSONObject(result);

                                                            // Installed on G before the dialog that shows msg
                                                            // with Save and Cancel. When run, it adds the picked
                                                            // point to the server response, publishes that as
                                                            // G.app12FsData, calls app12FsCB and hides the map.
                                                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                @Override
                                                                public JSONObject call() throws Exception {
                                                                    try {
                                                                        // ll is read when this callback runs rather than
                                                                        // when the check above ran, so it holds whatever
                                                                        // point is current at confirmation time.
                                                                        fsData.put("lat", ll.getLatitude());
                                                                        fsData.put("lng", ll.getLongitude());

                                                                        G.app12FsData = fsData;

                                                                        G.app12FsCB.call();
                                                                        // Clearing the callback after its call means the
                                                                        // same result is delivered to it only once.
                                                                        G.app12FsCB=null;


                                                                    } catch (Exception e) {
                                                                    }
                                                                    ((Main)getActivity()).hideMap();
                                                                    return null;
                                                                }
                                                            };

                                                            //show feasibility message here
                                                            ((Main)getActivity()).showDialog(R.string.fs, fsData.getString("msg"), R.string.save, R.string.cancel);


                                                        }
                                                    }
                                                    catch(Exception e){
                                                    }
                                                }
                                            });
                                            ((Main)getActivity()).showDialog(R.string.wait, R.string.fscheck, null, null);


                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            // The address bar is shown only in this mode and in app21; its search
                            // moves the picked point to the geocoded address.
                            addressbar.setVisibility(View.VISIBLE);


                            // The first address key present wins, checked in the order ad2, ad3,
                            // ad17; for example, data holding only ad3 and ad17 is searched by its
                            // ad3 value.
                            if(data.has("ad2") || data.has("ad3") || data.has("ad17")) {
                                String add="";
                                if(data.has("ad2")) {
                                    add = data.getString("ad2");
                                }
                                else if(data.has("ad3")) {
                                    add = data.getString("ad3");
                                }
                                else {
                                    add = data.getString("ad17");
                                }

                                addressbar.setText(add);
                                searchAddress(add);
                            }

                            else {
                                // With no stored address, the camera centres on the device
                                // location through the callbacks set up in goToCurrentLocation.
                                goToCurrentLocation();

                            }

                            addressbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the IME search action triggers a lookup, and only for
                                    // text of at least two characters. Returning false leaves the
                                    // default editor handling in place.
                                    if(actionId== EditorInfo.IME_ACTION_SEARCH){
                                        String s = addressbar.getText().toString();
                                        if(s!=null && s.length()>=2){

                                            searchAddress(s);
                                        }
                                    }
                                    return false;
                                }
                            });
                        }

                        // Element-selection mode, active while G.app12SPCB is set. Because
                        // app12SPCB is non-null, goToCurrentLocation zooms to 30 instead of 15
                        // here.
                        if(G.app.equals("app12") && G.app12SPCB!=null) {
                            goToCurrentLocation();

                            // A "tags" array is required; if it is missing, getJSONArray throws
                            // and the outer catch skips this branch and the app21 branch.
                            final JSONArray tags = data.getJSONArray("tags");

                            // Collects the position of every placed marker so that the camera can
                            // be fitted to all of them at the end.
                            final LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
                            for (int r=0; r<tags.length(); r++) {
                                JSONObject jsonObject = tags.getJSONObject(r);
                                if(jsonObject.has("lat") && jsonObject.has("lng")) {
                                    LatLng position = new LatLng(
                                            jsonObject.getDouble("lat"),
                                            jsonObject.getDouble("lng")
                                    );

                                    Marker marker = map.addMarker(
                                            new MarkerOptions()
                                                    .position(position)
                                    );
                                    // The marker id is set to the array index so the click handler
                                    // can map a marker back to its tag. Tags without coordinates
                                    // are skipped but keep their index, so ids still line up with
                                    // array positions.
                                    marker.setId(r);

                                    IconFactory iconFactory = IconFactory.getInstance(getActivity());
                                    // Picks an icon colour from the neType value; any other type,
                                    // or a tag without neType, keeps the default marker icon.
                                    if (jsonObject.has("neType")) {
                                        if (jsonObject.getString("neType").equals("Pillar"))
                                            marker.setIcon(iconFactory.fromResource(R.drawable.ic_location_on_orange_24dp));
                                        if (jsonObject.getString("neType").equals("Sub-Pillar"))
                                            marker.setIcon(iconFactory.fromResource(R.drawable.ic_location_on_cyan_24dp));
                                        if (jsonObject.getString("neType").equals("DP"))
                                            marker.setIcon(iconFactory.fromResource(R.drawable.ic_location_on_azure_24dp));
                                        if (jsonObject.getString("neType").equals("PDP"))
                                            marker.setIcon(iconFactory.fromResource(R.drawable.ic_location_on_blue_24dp));
                                        if (jsonObject.getString("neType").equals("Primary Splitter"))
                                            marker.setIcon(iconFactory.fromResource(R.drawable.ic_location_on_green_24dp));
                                        if (jsonObject.getString("neType").equals("RSU"))
                                            marker.setIcon(iconFactory.fromResource(R.drawable.ic_location_on_magneta_24dp));
                                    }

                                    latLngBounds.include(marker.getPosition());
                                }
                            }

                            map.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(@NonNull Marker marker) {

                                    try {
                                        // Turns the marker id back into the tags index set when
                                        // the marker was created.
                                        final int idx = (int) marker.getId();
                                        final JSONObject tag = tags.getJSONObject(idx);
                                        // the dialog's only button (OK) is its negative one
                                        G.onDialogNegativeCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try {
                                                    G.app12SPData = tag;
                                                    G.app12SPCB.call();
                                                    G.app12SPCB = null;
                                                    ((Main)getActivity()).hideMap();
                                                }
                                                catch (Exception e) {}
                                                return null;
                                            }
                                        };
                                        // Builds, for example, "DP: N1, Spare tags: 3" from
                                        // neType, neid and the optional spareTags and maxSpeed. A
                                        // tag missing neType or neid throws, and no dialog is
                                        // shown.
                                        String msg = tag.getString("neType") + ": " + tag.getString("neid")
                                                + (tag.has("spareTags")?", Spare tags: "+tag.getString("spareTags"):"")
                                                + (tag.has("maxSpeed")?", Max Speed: "+tag.getString("maxSpeed"):"")
                                        ;
                                        ((Main)getActivity()).showDialog(R.string.a6element, msg, null, R.string.ok);
                                    }
                                    catch (Exception e) {}

                                    // Returning false leaves the click unconsumed, so the map's
                                    // default marker handling still runs.
                                    return false;
                                }
                            });


                            // Fits the camera to every tagged element with 80 pixels of padding.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 80);
                            map.animateCamera(cu);


                        }

                        // Plain location-picking mode, active while G.app21LCB is set. Taps work
                        // as in the app12 mode, but the button hands the point back directly
                        // without a server check.
                        if(G.app.equals("app21") && G.app21LCB!=null) {
                            map.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(@NonNull LatLng point) {
                                    ll=point;
                                    map.clear();
                                    MarkerOptions options = new MarkerOptions()
                                            .position(ll);
                                    map.addMarker(options);
                                }
                            });

                            Button mapbtn = (Button)getView().findViewById(R.id.app21mapbtn);
                            mapbtn.setVisibility(View.VISIBLE);
                            mapbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    try {
                                        // Uses the same rule as the app12 button: no picked point,
                                        // or a longitude of zero or below, shows the prompt
                                        // instead.
                                        if(ll==null || ll.getLongitude()<=0) {
                                            ((Main)getActivity()).showDialog(R.string.a12loctit, R.string.a12locmsg, R.string.close, null);
                                        }
                                        else {
                                            JSONObject jo = new JSONObject();
                                            jo.put("lat", ll.getLatitude());
                                            jo.put("lng", ll.getLongitude());
                                            // The picked coordinates are published on G before the
                                            // callback runs so that the callback can read them.
                                            G.app21LData = jo;
                                            G.app21LCB.call();
                                            ((Main)getActivity()).hideMap();
                                        }
                                    }
                                    catch (Exception e) {}
                                }
                            });

                            addressbar.setVisibility(View.VISIBLE);

                            // This mode reads a single "ad" key, searching it when present and
                            // otherwise centring on the device location.
                            if(!data.has("ad"))
                                goToCurrentLocation();
                            else {
                                String add = data.getString("ad");
                                addressbar.setText(add);
                                searchAddress(add);
                            }

                            addressbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if(actionId== EditorInfo.IME_ACTION_SEARCH){
                                        String s = addressbar.getText().toString();
                                        if(s!=null && s.length()>=2){

                                            searchAddress(s);
                                        }
                                    }
                                    return false;
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    // A failure in any branch above stops the remaining branches, but the location
                    // engine and camera setup below still run.
                    e.printStackTrace();
                }

                // When the component has no location engine, no listener is added and the route is
                // never drawn.
                LocationEngine locationEngine = locationComponent.getLocationEngine();

                if (locationEngine != null) {
                    locationEngine.addLocationEngineListener(new LocationEngineListener() {
                        @Override
                        public void onConnected() {

                        }

                        @Override
                        public void onLocationChanged(Location location) {
                            try {
                                // Only the first location update does this work; later updates
                                // return at once.
                                if(isDirInit)
                                    return;
                                isDirInit=true;

                                if(route!=null) {
                                    // The route JSON needs bounds with northeast and southwest
                                    // corners, and a legs array whose first leg carries steps; any
                                    // other legs are ignored.
                                    JSONObject bounds = route.getJSONObject("bounds");
                                    JSONArray legs = route.getJSONArray("legs");
                                    JSONArray steps = legs.getJSONObject(0).getJSONArray("steps");


                                    LatLngBounds latLngBounds = LatLngBounds.from(
                                            bounds.getJSONObject("northeast").getDouble("lat"),
                                            bounds.getJSONObject("northeast").getDouble("lng"),
                                            bounds.getJSONObject("southwest").getDouble("lat"),
                                            bounds.getJSONObject("southwest").getDouble("lng")
                                    );

                                    // Jumps without animation so the whole route is in view, with
                                    // 80 pixels of padding.
                                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 80));
                                    PolylineOptions polylineOptions = new PolylineOptions();
                                    for (int j = 0; j < steps.length(); j++) {
                                        // Each step's "points" string goes through G.decodePoly,
                                        // and the result is appended, so every step joins one
                                        // polyline in order.
                                        polylineOptions.addAll(G.decodePoly(steps.getJSONObject(j).getJSONObject("polyline").getString("points")));
                                    }

                                    Polyline polyline = map.addPolyline(polylineOptions);
                                    polyline.setColor(Color.BLUE);
                                    polyline.setWidth(3f);

                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    });
                }

                // Set after the permission-gated block on every run, so the camera tracks the user
                // with a compass-style puck even when no markers were added.
                locationComponent.setCameraMode(CameraMode.TRACKING);
                locationComponent.setRenderMode(RenderMode.COMPASS);

            }

            @Override
            public void onMapError(int i, String s) {


            }
        });

    }

    /**
     * Installs the found and not-found callbacks on G, then asks the activity for a location. Both
     * callbacks post map changes to handler, which was created on the UI thread in init.
     */
    private void goToCurrentLocation () {
        G.onLocationFound = new Callable() {
            @Override
            public Object call() throws Exception {
                if(map!=null && G.currentLocation!=null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ll = new LatLng(G.currentLocation.getLatitude(), G.currentLocation.getLongitude());
                            // Zoom 30 is used while element selection (app12SPCB) is active,
                            // otherwise 15. ll is also updated, so the location counts as the
                            // picked point.
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, G.app12SPCB!=null?30:15));

                        }
                    });

                }
                return null;
            }
        };

        G.onNoLocationFound = new Callable() {
            @Override
            public Object call() throws Exception {
                // A "GPS" reason opens the GPS settings prompt and stops there, without moving the
                // camera.
                if(G.onNoLocationFoundReason!=null && G.onNoLocationFoundReason.equals("GPS")) {
                    ((Main)getActivity()).showGPSSettings(true);
                    return null;
                }

                // For any other reason, falls back to the last known G.currentLocation, if one
                // exists, at zoom 15.
                if(map!=null && G.currentLocation!=null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ll = new LatLng(G.currentLocation.getLatitude(), G.currentLocation.getLongitude());
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15.0));
                        }
                    });
                }
                return null;
            }
        };

        ((Main)getActivity()).getLocation();
    }


    /**
     * The picked point shared by map taps, searchAddress and goToCurrentLocation, and read by the
     * app12 and app21 buttons; it is null until one of them sets it.
     */
    LatLng ll;

    private void searchAddress(final String query)
    {
        // Geocoding by name is a blocking lookup, so it runs on a new background thread and only
        // the map updates are posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Geocoder selected_place_geocoder = new Geocoder(getActivity().getBaseContext());

                    // Asks for at most one match. An empty list makes get(0) throw, and the catch
                    // swallows that, so the map stays as it is.
                    List<Address> address = selected_place_geocoder.getFromLocationName(query, 1);
                    if (address != null && !address.equals("")) {
                        final Address add = address.get(0);
                        // Only results with the country code IN move the map; any other result is
                        // silently ignored.
                        if (add.getCountryCode().equals("IN")) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaces every annotation with one marker at the found
                                    // address, stores it as the picked point and zooms to 15.
                                    ll = new LatLng(add.getLatitude(), add.getLongitude());
                                    map.clear();
                                    MarkerOptions options = new MarkerOptions()
                                            .position(ll);
                                    map.addMarker(options);
                                    CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(ll, 15.0);
                                    map.animateCamera(cameraPosition);

                                    // Hides the keyboard and clears the address bar's focus once
                                    // the map has moved to the result.
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(addressbar.getWindowToken(), 0);
                                    if(addressbar.hasFocus())
                                        addressbar.clearFocus();
                                }
                            });
                        }

                    }
                } catch (Exception ex) {
                }
            }
        }).start();

    }

}
