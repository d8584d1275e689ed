package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The map screen as the Details screens open it: markers, the route line, address search and the pick modes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderTable.class)
public class MapScreenTest {

    Main main;

    @Before
    public void open() throws Exception {
        Robo.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robo.launch().get();
    }

    static MapboxMap map(Main main) {
        ShadowLooper.idleMainLooper();
        MapView v = main.getSupportFragmentManager().findFragmentByTag("map").getView().findViewById(R.id.map);
        MapboxMap[] m = new MapboxMap[1];
        v.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            public void onMapReady(MapboxMap x) {
                m[0] = x;
            }

            public void onMapError(int code, String message) {
            }
        });
        ShadowLooper.idleMainLooper();
        return m[0];
    }

    @Test
    public void taskAndAvMarkersAndRouteFromFirstFix() throws Exception {
        G.app = "app7";
        JSONObject route = new JSONObject("{bounds:{northeast:{lat:43.252,lng:-120.2},southwest:{lat:38.5,lng:-126.453}},"
                + "legs:[{steps:[{polyline:{points:'_p~iF~ps|U_ulLnnqC'}},{polyline:{points:'_t~fGfzxbW'}}]}]}");
        main.showMap(new JSONObject("{lat:28.6139,lng:77.209,cn:'Sunrise Textiles',avLat:28.62,avLng:77.215}"), route);
        MapboxMap map = map(main);
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Sunrise Textiles", markers.get(0).getTitle());
        assertEquals(R.drawable.loc_con, markers.get(1).getIcon().getResourceId());
        assertEquals(0, map.getPolylines().size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.4);
        fix.setLongitude(-120.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // both steps' points, decoded in order
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(3, line.size());
        assertEquals(38.5, line.get(0).getLatitude(), 1e-6);
        assertEquals(-120.95, line.get(1).getLongitude(), 1e-6);
        assertEquals(43.252, line.get(2).getLatitude(), 1e-6);
        // the camera fits the route's box: east and west as the route gives them
        assertEquals(-120.2, map.getCamera().bounds.longitudeEast, 1e-9);
        assertEquals(-126.453, map.getCamera().bounds.longitudeWest, 1e-9);
    }

    @Test
    public void app21SearchesTheAddressThenHandsBackTheTappedPoint() throws Exception {
        GeocoderTable.put("Connaught Place, New Delhi", 28.6315, 77.2167, "IN");
        GeocoderTable.put("Connaught Place, London", 51.51, -0.16, "GB");
        G.app = "app21";
        JSONObject[] picked = new JSONObject[1];
        G.app21LCB = () -> picked[0] = G.app21LData;
        main.showMap(new JSONObject("{ad:'Connaught Place, New Delhi'}"), null);
        MapboxMap map = map(main);
        Robo.until(() -> map.getMarkers().size() == 1);
        assertEquals(28.6315, map.getMarkers().get(0).getPosition().getLatitude(), 1e-6);

        // a result outside India is dropped: the marker stays
        android.widget.EditText bar = main.getSupportFragmentManager().findFragmentByTag("map").getView().findViewById(R.id.addressbar);
        bar.setText("Connaught Place, London");
        bar.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(28.6315, map.getMarkers().get(0).getPosition().getLatitude(), 1e-6);

        map.click(new LatLng(28.64, 77.22));
        Button use = main.getSupportFragmentManager().findFragmentByTag("map").getView().findViewById(R.id.app21mapbtn);
        use.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(28.64, picked[0].getDouble("lat"), 1e-9);
        assertEquals(77.22, picked[0].getDouble("lng"), 1e-9);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("map"));
        G.app21LCB = null;
    }

    @Test
    public void app12FeasibilityAtTappedPointAndNetworkElementPick() throws Exception {
        Robo.login(main, "9876543210", "field123");
        GeocoderTable.put("Janpath, New Delhi", 28.6139, 77.2090, "IN");
        G.app = "app12";
        JSONObject[] got = new JSONObject[2];
        G.app12FsCB = () -> got[0] = G.app12FsData;
        main.showMap(new JSONObject("{ad2:'Janpath, New Delhi'}"), null);
        MapboxMap fsMap = map(main);
        View screen = ScreensUi.screen(main, "map");
        Robo.until(() -> fsMap.getMarkers().size() == 1);
        fsMap.click(new LatLng(28.6141, 77.2093));
        screen.findViewById(R.id.app12mapbtn).performClick();
        ScreensUi.awaitDialog(main, R.string.fs);
        assertTrue(ScreensUi.dialogMsg(main).startsWith("Feasible: DP DP-DL-0142"));
        ScreensUi.tap(main, R.id.positiveBtn);
        assertEquals("DP-DL-0142", got[0].getString("neid"));
        assertEquals(28.6141, got[0].getDouble("lat"), 1e-9);
        assertNull(G.app12FsCB);
        assertNull(ScreensUi.screen(main, "map"));

        G.app12SPCB = () -> got[1] = G.app12SPData;
        main.showMap(new JSONObject("{tags:[{neid:'DP-1',neType:'DP',lat:28.61,lng:77.20},{neid:'PL-7',neType:'Pillar',lat:28.62,lng:77.21,spareTags:'4'}]}"), null);
        MapboxMap map = map(main);
        assertEquals(R.drawable.ic_location_on_azure_24dp, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(R.drawable.ic_location_on_orange_24dp, map.getMarkers().get(1).getIcon().getResourceId());
        map.clickMarker(map.getMarkers().get(1));
        assertEquals("Pillar: PL-7, Spare tags: 4", ScreensUi.dialogMsg(main));
        ScreensUi.tap(main, R.id.negativeBtn);
        assertEquals("PL-7", got[1].getString("neid"));
        assertNull(ScreensUi.screen(main, "map"));
    }
}
