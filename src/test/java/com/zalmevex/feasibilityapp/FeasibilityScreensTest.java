package com.zalmevex.feasibilityapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mitalor.sdk.SPOSDKTest;
import com.zalmevex.feasibilityapp.dao.BeatDetailsModel;
import com.zalmevex.feasibilityapp.fragement.Compass;
import com.zalmevex.feasibilityapp.fragement.HomeFragment;
import com.zalmevex.feasibilityapp.fragement.HomeSalesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import in.gida.konnect.Main;
import in.gida.konnect.Robo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeasibilityScreensTest.ShadowPlaces.class)
public class FeasibilityScreensTest {

    /** The geocoding service (a network service, not here): one searchable place, no reverse lookups. */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            if (!name.equalsIgnoreCase("Whitefield")) return Collections.emptyList();
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Whitefield");
            a.setAddressLine(1, "Bengaluru");
            a.setLatitude(12.9698);
            a.setLongitude(77.7500);
            return Collections.singletonList(a);
        }

        static String here;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            if (here == null) return Collections.emptyList();
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, here);
            return Collections.singletonList(a);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ActivityController<MainActivity> controller;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        SPOSDKTest.spoServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9756);
        here.setLongitude(77.6050);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    @After
    public void tearDown() {
        ShadowPlaces.here = null;
        Locale.setDefault(locale);
    }

    /** MainActivity started for the seeded order, as its caller does, until its map screen is up. */
    private <T extends Fragment> T start(String role, Class<T> screen) {
        return start(new Intent(app, MainActivity.class).putExtra("role", role).putExtra("oid", "T-20-5001")
                .putExtra("token", "SPO-7Q4K-2291").putExtra("appId", "KONNECT-FIELD")
                .putExtra("userIdentifier", "9876543210").putExtra("deviceId", "device-1"), screen);
    }

    private <T extends Fragment> T start(Intent i, Class<T> screen) {
        controller = Robolectric.buildActivity(MainActivity.class, i).setup();
        activity = controller.get();
        Robo.until(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container_body)));
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container_body));
    }

    private static GoogleMap map(Fragment screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Robo.until(() -> map[0] != null);
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> t = new ArrayList<>();
        for (Marker m : map.getMarkers()) t.add(m.getTitle());
        return t;
    }

    private static Marker marker(GoogleMap map, String title, int nth) {
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(title) && nth-- == 0) return m;
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void networkMapDrawsFilteredSitesAndReturnsThreeChosen() {
        HomeFragment home = start("Network", HomeFragment.class);
        GoogleMap map = map(home);
        // centred on the fix; the default filter shows the fiberised P2MP sites
        Robo.until(() -> map.getMarkers().size() == 3);
        assertEquals(12.9756, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(List.of("12.9756,77.605", "Fiberised & P2MP", "Fiberised & P2MP"), titles(map));

        // P2MP and microwave sites by their hops: one (the default), two, more than two
        tap(R.id.p2mp);
        assertEquals(List.of("12.9756,77.605", "P2MP"), titles(map));
        tap(R.id.two);
        assertEquals(List.of("12.9756,77.605", "P2MP"), titles(map));
        tap(R.id.microwave);
        tap(R.id.two);
        assertEquals(List.of("12.9756,77.605"), titles(map));
        tap(R.id.greatertwo);
        assertEquals(List.of("12.9756,77.605", "MICROWAVE"), titles(map));
        assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.greatertwo)).getCurrentTextColor());
        tap(R.id.fiberised);
        assertEquals(List.of("12.9756,77.605", "IP Enabled", "Fiberised", "IP Enabled", "IP Enabled"), titles(map));

        // a long press centres on the point: the sites there; the my-location button comes back
        map.performLongClick(new LatLng(12.9698, 77.7500));
        Robo.until(() -> titles(map).equals(List.of("12.9698,77.75", "IP Enabled", "IP Enabled")));
        map.performMyLocationButtonClick(null);
        Robo.until(() -> map.getMarkers().size() == 5);

        // a place searched by name becomes the centre
        EditText search = activity.findViewById(R.id.spo_search);
        search.setText("Whitefield");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Robo.until(() -> titles(map).get(0).equals("12.9698,77.75"));
        map.performMyLocationButtonClick(null);
        Robo.until(() -> map.getMarkers().size() == 5);

        // the centre pin's window opens the compass
        map.getMarkers().get(0).showInfoWindow();
        map.performInfoWindowClick();
        Robo.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Compass);
        assertEquals(app.getString(R.string.spo_compass_unavailable), ((TextView) activity.findViewById(R.id.compass_heading)).getText().toString());
        activity.onBackPressed();
        Robo.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container_body) == home);

        // a site's info window, then choosing it; the third choice goes back to the caller
        marker(map, "Fiberised", 0).showInfoWindow();
        View window = map.getInfoWindowView();
        assertEquals("Site ID : KA-BLR-0103", ((TextView) window.findViewById(R.id.site_id)).getText().toString());
        assertEquals("Cubbon Park, Bengaluru", ((TextView) activity.findViewById(R.id.tv_add)).getText().toString());
        map.performInfoWindowClick();
        map.performInfoWindowClick();
        marker(map, "IP Enabled", 0).showInfoWindow();
        map.performInfoWindowClick();
        assertFalse(activity.isFinishing());
        marker(map, "IP Enabled", 1).showInfoWindow();
        map.performInfoWindowClick();

        assertTrue(activity.isFinishing());
        assertEquals(222, shadowOf(activity).getResultCode());
        ArrayList<BeatDetailsModel> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("Data");
        List<String> ids = new ArrayList<>();
        for (BeatDetailsModel b : chosen) ids.add(b.getSiteId() + " " + b.getTitle());
        assertEquals(List.of("KA-BLR-0103 Fiberised", "KA-BLR-0102 IP", "KA-BLR-0104 IP"), ids);
    }

    @Test
    public void salesMapTellsWhetherASiteIsWithinTwoKm() {
        Locale.setDefault(Locale.GERMANY); // a device whose numbers take a decimal comma
        HomeSalesFragment home = start("sales", HomeSalesFragment.class);
        GoogleMap map = map(home);
        TextView note = activity.findViewById(R.id.tv_notification);
        Robo.until(() -> note.getText().toString().equals(app.getString(R.string.fisible)));
        assertEquals(1, map.getMarkers().size());
        assertTrue(titles(map).toString(), titles(map).get(0).matches("Site id : KA-BLR-0101 , Distance : 49\\d\\.?\\d* Mtr"));

        // back on the screen, its address is looked up again and the site found stays
        ShadowPlaces.here = "MG Road";
        controller.pause().resume();
        Robo.until(() -> ((TextView) activity.findViewById(R.id.tv_add)).getText().toString().startsWith("MG Road"));
        assertEquals(app.getString(R.string.fisible), note.getText().toString());
        assertTrue(titles(map).toString(), titles(map).get(0).startsWith("Site id : KA-BLR-0101"));

        // 5 km north: three sites within the service's 5 km, none within 2 km
        map.performLongClick(new LatLng(13.0206, 77.6050));
        Robo.until(() -> note.getText().toString().equals(app.getString(R.string.not_fisible)));
        assertEquals(List.of("NO Sites found in 2 KM range"), titles(map));

        // the screen closes: the position is no longer followed
        controller.pause().stop().destroy();
        assertEquals(List.of(), shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners());
    }

    @Test
    public void potentialCustomersOpensTheSalesMapWithTheLoginToken() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Main m = Robo.home("9876543210", "field123");
        Robo.tapRow(Robo.list(m), "Business Sales");
        Robo.tapDialogRow(m, 1);
        Robo.tapRow(Robo.list(m), "Potential Customers");
        Intent i = shadowOf(m).getNextStartedActivity();
        start(i, HomeSalesFragment.class);
        TextView note = activity.findViewById(R.id.tv_notification);
        Robo.until(() -> note.getText().toString().equals(app.getString(R.string.fisible)));

        // the login token is the user's own: with an order's id it is refused
        MainActivity order = Robolectric.buildActivity(MainActivity.class, new Intent(i).putExtra("oid", "T-20-5001")).setup().get();
        Robo.until(order::isFinishing);
        assertEquals("Token not valid for this order", ShadowToast.getTextOfLatestToast());
    }
}
