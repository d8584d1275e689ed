/*
 * Shows a map on which the user picks a point, by GPS, the my-location button, a long press or a
 * place-name search. It then asks the SDK for sites around that point and marks the point feasible
 * when the nearest returned site lies under 2000 metres. onCreateView requests the map, onMapReady
 * wires the listeners and replays a resume that arrived early, and onResume reads the GPS
 * position, starts a reverse-geocode and calls getpoints until a valid response has come in.
 * getpoints sends second_lat/second_long to the SDK with this fragment as callback; onSdkResponse
 * fills five parallel lists with one entry per site, and filterall turns them into a single marker
 * at the chosen point. Every marker is built from the shared markerOptions that onResume creates,
 * so onResume must have run with the map ready before any marker is drawn.
 */
package com.zalmevex.feasibilityapp.fragement;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalmevex.feasibilityapp.MainActivity;
import com.zalmevex.feasibilityapp.R;
import com.zalmevex.feasibilityapp.utils.AppUtils;
import com.zalmevex.feasibilityapp.utils.Constants;
import com.zalmevex.feasibilityapp.utils.GPSTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torlanor.util.Util;
import com.mitalor.sdk.dao.GetMobilityDataResultResult;
import com.mitalor.sdk.dao.LocationCordinate;
import com.mitalor.sdk.dao.MainSalesResult;
import com.mitalor.sdk.listeners.SdkCallBack;
import com.mitalor.sdk.util.ApiTag;
import com.mitalor.sdk.util.RoleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Serves both as the SDK callback for the site request and as the callback that receives the map.
 */
public class HomeSalesFragment extends Fragment implements SdkCallBack,
        OnMapReadyCallback {

    private TextView tv_address,mTvNotification;
    private RelativeLayout relativefilter;
    private ProgressDialog proDialog;
    private GoogleMap googleMap;
    /**
     * Activity captured in onMapReady; the static RSAEncrypt opens its key asset through it, so
     * RSAEncrypt needs onMapReady to have run in some instance first.
     */
    private static Context mcon;
    /**
     * The currently chosen point. GPS, the my-location button, a long press and a name search each
     * overwrite it, and getpoints, the distance calculation and every marker read it. Both values
     * are 0.0 until one of those sets them.
     */
    private double second_lat, second_long;
    private String address;
    private ImageButton close;
    private GPSTracker gps;
    /**
     * Set once a valid site response arrives; from then on onResume no longer calls getpoints or
     * reapplies the map type.
     */
    private boolean pointsaquired = false;
    /**
     * One MarkerOptions reused for every marker; each draw overwrites its position, title and icon
     * before addMarker. It stays null until onResume creates it.
     */
    private MarkerOptions markerOptions;
    /**
     * Parallel lists filled by onSdkResponse: index i in each refers to the same site, holding its
     * latitude, longitude, circle, site id and formatted distance as strings. filterall and the
     * info window look sites up by that shared index.
     */
    private List<String> lat_list = new ArrayList<String>();
    private List<String> lon_list = new ArrayList<String>();
    private List<String> circle_list = new ArrayList<String>();
    private List<String> sites_list = new ArrayList<String>();
    private List<String> distance_list = new ArrayList<String>();
    private GetMobilityDataResultResult getMobilityDataResultResult = null;

    /**
     * Set in onMapReady; onResume returns early while it is false because googleMap and gps are
     * still null.
     */
    private boolean isMapReady;

    AppUtils appUtils = AppUtils.getInstance();

    public HomeSalesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // Search a location by name and mark it
    public void addsearch(String address) {
        // Needs googleMap, so it is only valid after onMapReady. Old markers are removed before
        // the name lookup starts off the main thread; GeocoderTask then hands the first match to
        // showMarker.
        googleMap.clear();
        new GeocoderTask().execute(address);
    }

    // Activity dismiss dialog
    private void dismisDialog() {

        // proDialog is null until showDialog runs, and getpoints only shows it when the SDK is
        // initialised, while the callbacks below dismiss unconditionally.
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    // Activity show dialog
    public void showDialog() {

        // A new dialog replaces the reference on each call. It cannot be cancelled by back or an
        // outside touch, so it stays up until one of the SDK callbacks dismisses it.
        proDialog = new ProgressDialog(getActivity());
        proDialog.setMessage("Loading...");
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setCancelable(false);
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.show();

    }

    // Sales SDK response.
    @Override
    public void onSdkResponse(Object object, int apiTag) {

        // Dismissed first so the spinner goes away even if the result below cannot be read.
        dismisDialog();
        try{
            // A response of another type throws ClassCastException here and is dropped by the
            // catch below, like any parse failure.
            MainSalesResult mainSalesResult = (MainSalesResult) object;
            boolean status = Constants.isResponseValid(getActivity(),
                    ((MainSalesResult) object).getStatus());
            // Only a valid response replaces the stored sites; otherwise the lists and the marker
            // on the map are left as they were.
            if (status) {
                pointsaquired = true;

                // Cleared so a repeated response does not append to the sites from an earlier one.
                lat_list.clear();
                lon_list.clear();
                circle_list.clear();
                sites_list.clear();
                distance_list.clear();

                for (GetMobilityDataResultResult mData : mainSalesResult
                        .getResult().getGetMobilityDataResultResult()) {
                    // Location objects with an empty provider serve only as holders for
                    // distanceTo; A is the chosen point, B the site.
                    Location locationA = new Location("");
                    locationA.setLatitude(second_lat);
                    locationA.setLongitude(second_long);

                    Location locationB = new Location("");
                    // parseDouble throws on a missing or non-numeric coordinate; the catch then
                    // abandons the rest of the loop, leaving the lists partly filled and filterall
                    // not run.
                    locationB.setLatitude(Double.parseDouble(mData.getLat()));
                    locationB.setLongitude(Double.parseDouble(mData.getLon()));

                    // distance is in Meters.....important
                    float distance = locationA.distanceTo(locationB);

                    lat_list.add(mData.getLat());
                    lon_list.add(mData.getLon());
                    // Distance from the selected point to the site in metres, kept as a string
                    // with at most two decimals and a dot whatever the device's language; for
                    // example, 1523.456 becomes "1523.46". filterall and the info window parse it
                    // back.
                    distance_list.add(String.valueOf(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US))
                            .format(distance)));
                    circle_list.add(mData.getCircle());
                    sites_list.add(mData.getSiteid());
                }

                // Redraws the map from the freshly filled lists.
                filterall();
            }
        }catch (Exception e){

            // Any Exception ends the handler silently; the map keeps whatever marker it had.
            return;
        }

    }

    // SDK error response.

    @Override
    public void onError(String error, int apiTag) {
        // Only the spinner is closed; no message is shown on this path.
        dismisDialog();
    }

    // SDK error response.
    @Override
    public void onApiException(Throwable error, String message) {
        dismisDialog();
        // Unlike onError, this path shows the SDK's message to the user.
        Util.showToast(getActivity(), message);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Set before anything else so that the onResume replay at the end passes its guard.
        isMapReady = true;
        this.googleMap = googleMap;
        mcon = getActivity();
        gps = new GPSTracker(getActivity());
        // check if GPS enabled
        if (gps.canGetLocation()) {

            // When no location is available the point keeps its previous value, 0.0, 0.0 on first
            // start, and the camera below centres there.
            second_lat = gps.getLatitude();
            second_long = gps.getLongitude();

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();

        }
        // Shows the location dot and the my-location button; the Maps API throws SecurityException
        // here if location permission has not been granted.
        googleMap.setMyLocationEnabled(true);
        // Zoom level 14 around the chosen point.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(second_lat, second_long)).zoom(14)
                .build();
        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));

        googleMap.getUiSettings().setCompassEnabled(true);

        // Set a listener for location button clicks
        googleMap
                .setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        // When GPS has a fix, the map is cleared, the point moves to it, its
                        // address is looked up and sites are fetched for it; otherwise the click
                        // only gets the map's default handling.
                        if (gps.canGetLocation()) {
                            googleMap.clear();
                            second_lat = gps.getLatitude();
                            second_long = gps.getLongitude();
                            // Geocoder code
                            new FetchAddressGeoTask().execute(
                                    String.valueOf(second_lat),
                                    String.valueOf(second_long));
                            getpoints();
                        }
                        // Returning false lets the map also run its default behaviour of centring
                        // on the user's location.
                        return false;
                    }
                });

        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press makes the pressed spot the chosen point, with the same clear,
                // reverse-geocode and fetch steps as the location button.
                googleMap.clear();
                second_lat = latLng.latitude;
                second_long = latLng.longitude;

                //Geocoder code
                new FetchAddressGeoTask()
                        .execute(String.valueOf(second_lat),
                                String.valueOf(second_long));
                getpoints();
            }
        });

        // a resume that came before the map was ready runs now
        if (isResumed())
            onResume();
    }

    /**
     * Fills the default info-window frame, since getInfoWindow returns null. The marker's snippet
     * must hold an index into the parallel site lists; a missing, non-numeric or out-of-range
     * snippet throws, and the catch returns null so the map falls back to its default contents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view is inflated once and refilled for whichever marker is opened.
         */
        private View myContentsView1 = null;

        MyInfoWindowAdapter() {
            myContentsView1 = LayoutInflater.from(getActivity()).inflate(
                    R.layout.sales_custom_window, null);
        }

        // on taking any series of action on maps, this method will execute
        @Override
        public View getInfoContents(Marker marker) {

            try {
                int poss = Integer.valueOf(marker.getSnippet());
                TextView tvTitle = ((TextView) myContentsView1
                        .findViewById(R.id.reltop));
                TextView tvTitle2 = ((TextView) myContentsView1
                        .findViewById(R.id.reltop2));
                tvTitle2.setVisibility(View.VISIBLE);
                tvTitle.setText("iWAN Sites");
                tvTitle.setTextColor(Color.parseColor("#DE3034"));

                TextView site_id = ((TextView) myContentsView1
                        .findViewById(R.id.site_id));

                TextView distance = ((TextView) myContentsView1
                        .findViewById(R.id.distance));

                TextView circle = ((TextView) myContentsView1
                        .findViewById(R.id.circle));
                TextView coordinates = ((TextView) myContentsView1
                        .findViewById(R.id.co_ordinates));

                // Shown in LatLng's toString form.
                coordinates.setText(String.valueOf(marker.getPosition()));

                // The stored distance string is parsed back and reformatted with up to six
                // decimals in the device's default locale. For example, "1523.46" becomes the
                // float 1523.4599609375 and is shown as "1523.459961", with a comma separator in
                // locales that use one.
                double distance_meters = Float.valueOf(distance_list
                        .get(poss));

                String distString = String.valueOf(new DecimalFormat(
                        "#.######").format(distance_meters));

                site_id.setText("Site ID : " + sites_list.get(poss));
                distance.setText("Distance : " + distString);
                // The circle value from the response is shown under the label Angle.
                circle.setText("Angle : " + circle_list.get(poss));

                return myContentsView1;
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        public View getInfoWindow(Marker arg0) {
            return null;
        }
    }

    /**
     * Reverse-geocodes the chosen point on a background thread and writes the address into
     * tv_address on the main thread. The point travels as two strings to fit AsyncTask's String
     * varargs.
     */
    private class FetchAddressGeoTask extends
            AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... params) {
            List<Address> addresses = null;
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                // Asks for at most one result; an IOException leaves addresses null, and
                // onPostExecute then skips the rebuild.
                addresses = geocoder.getFromLocation(
                        Double.parseDouble(params[0]),
                        Double.parseDouble(params[1]), 1);
            } catch (IOException e) {

            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {

            if (null != addresses && addresses.size() > 0) {
                address = "";
                // Joins up to four address lines of the first result, skipping the ones
                // AppUtils.isStringEmpty reports as empty; the first three get a trailing ", " and
                // the fourth none. For lines "A", "", "C", "D" the result is "A, C, D"; if only
                // the first is set it is "A, ".
                for (int i = 0; i < 4; i++)
                    if (i == 0) {
                        if (!AppUtils.isStringEmpty(addresses.get(0)
                                .getAddressLine(i)))
                            address += addresses.get(0).getAddressLine(i) + ", ";
                    } else if (i == 1) {
                        if (!AppUtils.isStringEmpty(addresses.get(0)
                                .getAddressLine(i)))
                            address += addresses.get(0).getAddressLine(i) + ", ";
                    } else if (i == 2) {
                        if (!AppUtils.isStringEmpty(addresses.get(0)
                                .getAddressLine(i)))
                            address += addresses.get(0).getAddressLine(i) + ", ";
                    } else {
                        if (!AppUtils.isStringEmpty(addresses.get(0)
                                .getAddressLine(i)))
                            address += addresses.get(0).getAddressLine(i);
                    }

                // A not-found pin is drawn while no sites are in for this point; filterall clears
                // and replaces it when the site response arrives.
                if (lat_list.isEmpty()) {
                    googleMap.addMarker(markerOptions
                            .position(new LatLng(second_lat, second_long))
                            .title("NO Sites found in 2 KM range")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_fiber)));

                    mTvNotification.setText(R.string.not_fisible);
                }

            }
            // If the lookup found nothing, address keeps its previous value, so the view may show
            // the address of an earlier point.
            if (!AppUtils.isStringEmpty(address))
                tv_address.setText(address);
        }
    }

    /**
     * Forward-geocodes a place name typed by the user, taking only the first match.
     */
    private class GeocoderTask extends
            AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... locationName) {
            List<Address> addresses = null;
            Geocoder geocoder = new Geocoder(getActivity());
            try {
                addresses = geocoder.getFromLocationName(locationName[0], 1);
            } catch (IOException e) {

            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // No match, or a lookup that threw IOException, only shows a toast; the map stays
            // cleared from addsearch.
            if (addresses == null || addresses.size() == 0) {
                Toast.makeText(getActivity(), "No Location found",
                        Toast.LENGTH_SHORT).show();
            } else {
                List<LatLng> latLngs = new ArrayList<LatLng>();
                showMarker(addresses.get(0));
            }
        }
    }

    /**
     * Builds the address text the same way as FetchAddressGeoTask, but stores it in the address
     * field without writing tv_address. It makes the found place the chosen point, draws the
     * not-found pin there until the site response replaces it, pans the camera without changing
     * zoom and then fetches sites.
     */
    private void showMarker(Address address) {
        String addressstring = "";
        if (!AppUtils.isStringEmpty(address.getAddressLine(0)))
            addressstring += address.getAddressLine(0) + ", ";
        if (!AppUtils.isStringEmpty(address.getAddressLine(1)))
            addressstring += address.getAddressLine(1) + ", ";
        if (!AppUtils.isStringEmpty(address.getAddressLine(2)))
            addressstring += address.getAddressLine(2) + ", ";
        if (!AppUtils.isStringEmpty(address.getAddressLine(3)))
            addressstring += address.getAddressLine(3);
        this.address = addressstring;

        second_lat = address.getLatitude();
        second_long = address.getLongitude();

        googleMap.addMarker(markerOptions
                .position(new LatLng(second_lat, second_long))
                .title("NO Sites found in 2 KM range")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_fiber)));

        mTvNotification.setText(R.string.not_fisible);

        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
                second_lat, second_long)));

        getpoints();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sales_home,
                container, false);
        // The map lives in a child fragment of the inflated layout; onMapReady receives the map
        // later, so nothing here touches googleMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        initViews(rootView);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button only hides the filter panel.
                relativefilter.setVisibility(View.GONE);
            }
        });

        return rootView;
    }

    // Init'ing the views
    private void initViews(View rootView) {
        tv_address = (TextView) rootView.findViewById(R.id.tv_add);
        mTvNotification = (TextView) rootView.findViewById(R.id.tv_notification);
        relativefilter = (RelativeLayout) rootView.findViewById(R.id.rel_filter);
        close = (ImageButton) rootView.findViewById(R.id.close);



    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs gps and googleMap from onMapReady; a resume before the map is ready is run by
        // onMapReady.
        if (!isMapReady)
            return;
        // Each resume moves the chosen point back to the GPS position, replacing one chosen by
        // long press or search.
        second_lat = gps.getLatitude();
        second_long = gps.getLongitude();
        // set info window of google maps
        googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
        markerOptions = new MarkerOptions();
        new FetchAddressGeoTask().execute(String.valueOf(second_lat),
                String.valueOf(second_long));
        // Sites are fetched and the map type applied only until a valid response sets
        // pointsaquired.
        if (!pointsaquired) {
            getpoints();
            // switch different layers of maps

            if (Constants.map_type.equals("hybrid")) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (Constants.map_type.equals("satellite")) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

        }
    }

    // show points and marker into maps
    public void filterall() {
        // Picks the nearest site closer than 2000 metres. a starts at that limit and poss at the
        // placeholder 111; each strictly smaller distance replaces both, so ties keep the first
        // site and a site at exactly 2000 does not count. For distances "2500", "830.5", "1200"
        // the loop ends with a = 830.5 and poss = 1. The marker is placed at the chosen point, not
        // at the site.
        googleMap.clear();
        float a = 2000;
        int poss = 111;
        for (int i = 0; i < lat_list.size(); i++) {
            if ((Float.valueOf(distance_list.get(i)) < a)) {
                a = Float.valueOf(distance_list.get(i));
                poss = i;
            }
        }
        // a drops below 2000 only when the loop picked an index, so poss is a real index here;
        // with empty lists the not-found pin is drawn.
        if (a < 2000) {
            googleMap.addMarker(markerOptions
                    .position(new LatLng(second_lat, second_long))
                    .title("Site id : " + sites_list.get(poss) + " , Distance : "
                            + distance_list.get(poss) + " Mtr")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_p2mp)));
            mTvNotification.setText(R.string.fisible);
        } else {
            googleMap.addMarker(markerOptions
                    .position(new LatLng(second_lat, second_long))
                    .title("NO Sites found in 2 KM range")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_fiber)));
            mTvNotification.setText(R.string.not_fisible);
        }
    }

    // Fetch points from server , set here coordinate
    public void getpoints() {
        // the sites in the lists were found around the previous point
        lat_list.clear();
        // Sends the chosen point to the SDK as a sales request, with this fragment as the
        // callback, so the reply arrives in onSdkResponse, onError or onApiException. The host
        // must be MainActivity or the casts below throw.
        lon_list.clear();
        circle_list.clear();
        sites_list.clear();
        distance_list.clear();
        LocationCordinate locationCordinate = new LocationCordinate();
        locationCordinate.setLattitude(second_lat);
        locationCordinate.setLongitude(second_long);

        // Without an initialised SDK nothing is sent and no spinner is shown, so the lists stay
        // empty and the not-found pin from the address lookup remains.
        if (((MainActivity) getActivity()).isSdkInitialize()) {
            showDialog();

            ((MainActivity) getActivity()).mSdk.consumeSpoApi(locationCordinate,
                    RoleType.sales, "", this, ApiTag.CONSUME_API);
        }
    }

    @Override
    public void onDetach() {
        // gps is null if the map never became ready.
        if (gps != null) gps.stopUsingGPS();
        super.onDetach();
    }

    // RSA encryption with the public key stored in the app's assets.

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static String RSAEncrypt(final String plain)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, IOException, InvalidKeySpecException,
            ClassNotFoundException {
        // Encrypts the UTF-8 bytes of plain with RSA and PKCS#1 v1.5 padding under the public key
        // read from public_java.key, returning Base64 text. mcon must already be set by
        // onMapReady. With this padding the input can be at most the key length in bytes minus 11,
        // and Base64.DEFAULT adds line breaks to the output.
        String crypto;

        InputStream in = mcon.getAssets().open("public_java.key");
        byte[] keyBytes = getBytes(in);

        // The asset must hold an X.509 SubjectPublicKeyInfo encoding of the key.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFact = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFact.generatePublic(keySpec);

        // get an RSA cipher object
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] cipherData = cipher.doFinal(plain.getBytes("UTF-8"));
        crypto = Base64.encodeToString(cipherData, Base64.DEFAULT);

        return crypto;
    }

    // Read all bytes from a stream.
    public static byte[] getBytes(final InputStream inputStream)
            throws IOException {

        // A ByteArrayInputStream reports all its remaining bytes through available(), so one read
        // fills the buffer. Other streams are copied in chunks of at most 1024 bytes until read
        // returns -1, for example 1024, 1024 and 452 bytes for a 2500-byte asset.
        if (!(inputStream instanceof ByteArrayInputStream)) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } else {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);
            return buffer;
        }
    }

    /**
     * True only when there is an active network that reports itself both available and connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }
}
