package com.weldazo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.weldazo.services.account.MapmyIndiaAccountManager;
import com.weldazo.services.api.PlaceResponse;
import com.weldazo.services.api.auth.EncodingRepo;
import com.weldazo.services.api.auth.MapmyIndiaAuthentication;
import com.weldazo.services.api.auth.MapmyIndiaVectorKey;
import com.weldazo.services.api.auth.model.AtlasAuthToken;
import com.weldazo.services.api.auth.model.PublicKeyToken;
import com.weldazo.services.api.directions.MapmyIndiaDirections;
import com.weldazo.services.api.directions.legacy.MapmyIndiaDirectionsLegacy;
import com.weldazo.services.api.directions.legacy.model.LegacyRouteResponse;
import com.weldazo.services.api.directions.models.DirectionsResponse;
import com.weldazo.services.api.directions.models.DirectionsRoute;
import com.weldazo.services.api.eloc.MapmyIndiaELoc;
import com.weldazo.services.api.geocoding.legacy.MapmyIndiaGeocodingLegacy;
import com.weldazo.services.api.google.directions.GoogleDirections;
import com.weldazo.services.api.hateaosnearby.MapmyIndiaHateosNearby;
import com.weldazo.services.api.nearby.MapmyIndiaNearby;
import com.weldazo.services.api.nearby.model.NearbyAtlasResponse;
import com.weldazo.services.api.reversegeocode.MapmyIndiaReverseGeoCode;
import com.weldazo.services.crypto.Exceptions.InvalidJumpTableException;
import com.weldazo.services.crypto.codec.encode.Encoder;
import com.weldazo.services.exception.ServicesException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.ReplacementServer;

/** The map REST services library through its own builders, against the replacement server. */
public class MapServicesTest {

    static final String REST_KEY = "rk5c2e9a71d04b4f8e";
    static final Point INDIA_GATE = Point.fromLngLat(77.22951, 28.612912);
    static final Point CONNAUGHT_PLACE = Point.fromLngLat(77.216667, 28.631451);
    static final Point RED_FORT = Point.fromLngLat(77.24102, 28.656159);

    ReplacementServer s;
    MapmyIndiaAccountManager account = MapmyIndiaAccountManager.getInstance();

    @Before
    public void setUp() throws Exception {
        s = ReplacementServer.start();
        s.reset();
        System.setProperty("konnect.mapmyindia", s.base() + "/advancedmaps/v1/");
        account.setRestAPIKey(REST_KEY);
        account.setAtlasClientId("atlas-client-konnect");
        account.setAtlasClientSecret("s3cr3t-konnect-atlas");
        account.setAtlasGrantType("client_credentials");
        account.setMapSDKKey("mk7f3b9d2c5e1a8b6d4f0c9e2a7b5d3");
        account.setAccessToken(null);
    }

    @Test
    public void tokenVectorKeyAndOneRenewalOn401() throws Exception {
        Response<AtlasAuthToken> token = new MapmyIndiaAuthentication.Builder().build().executeCall();
        assertEquals(200, token.code());
        account.setAccessToken(token.body().accessToken);

        Response<PublicKeyToken> key = new MapmyIndiaVectorKey.Builder().build().executeCall();
        assertEquals("pk-konnect-vector-01", key.body().publicKey);
        String sent = lastRequest().getJSONObject("params").getString("key");
        assertTrue(sent.length() == 62 && !sent.contains("mk7f"));

        // a stale token: the 401 makes the interceptor fetch one new token and retry once
        account.setAccessToken("stale");
        assertEquals(200, new MapmyIndiaVectorKey.Builder().build().executeCall().code());
        assertEquals(2, s.list("mapTokens").length());
        assertEquals(s.list("mapTokens").getJSONObject(1).getString("token"), account.getAccessToken());

        account.setMapSDKKey("mk0000wrongkey");
        assertEquals(403, new MapmyIndiaVectorKey.Builder().build().executeCall().code());
    }

    @Test
    public void failedRenewalGivesBackTheRejection() throws Exception {
        account.setAccessToken("stale");
        account.setAtlasClientSecret("wrong");
        Response<NearbyAtlasResponse> r = new MapmyIndiaNearby.Builder().setKeyword("coffee").build().executeCall();
        assertEquals(401, r.code());
        assertEquals(0, s.list("mapTokens").length());
        assertEquals("stale", account.getAccessToken());
    }

    @Test
    public void jumpTableMustHoldExactlyTheLetters() throws Exception {
        HashMap<String, String> table = new EncodingRepo().getJumpTable();
        table.remove("q");
        for (String extra : new String[]{null, "Q"}) {
            if (extra != null) table.put(extra, "x"); // 26 entries again, but not a..z
            try {
                new Encoder().encodeToken("abc123", () -> table);
                fail();
            } catch (InvalidJumpTableException expected) {
            }
        }
    }

    @Test
    public void eLocGeocodeReverseGeocodeAndNearbyPages() throws Exception {
        PlaceResponse eLoc = new MapmyIndiaELoc.Builder().setELoc("IG7Q2X").build().executeCall().body();
        assertEquals("India Gate", eLoc.results.get(0).poi);
        PlaceResponse geo = new MapmyIndiaGeocodingLegacy.Builder().setAddress("Janpath, New Delhi").build()
                .executeCall().body();
        assertEquals("JF2P6T", geo.results.get(0).eLoc);
        PlaceResponse rev = new MapmyIndiaReverseGeoCode.Builder().setLocation(28.6295, 77.2240).build()
                .executeCall().body();
        assertEquals("Barakhamba Fuel Station", rev.results.get(0).poi);
        refused(() -> new MapmyIndiaReverseGeoCode.Builder().setLocation(0, 77.2).build());
        refused(() -> new MapmyIndiaReverseGeoCode.Builder().setLocation(28.6, -1).build());

        account.setAccessToken(new MapmyIndiaAuthentication.Builder().build().executeCall().body().accessToken);
        NearbyAtlasResponse first = new MapmyIndiaNearby.Builder().setKeyword("petrol pump")
                .setLocation(28.6315, 77.2167).setRadius(5000).build().executeCall().body();
        assertEquals(Arrays.asList("BF1P4R", "JF2P6T"), eLocs(first));
        MapmyIndiaHateosNearby.Builder next = new MapmyIndiaHateosNearby.Builder();
        next.setBaseUrl(first.pageInfo.nextPage);
        NearbyAtlasResponse second = next.build().executeCall().body();
        assertEquals(Arrays.asList("MF9P2W"), eLocs(second));
        assertNull(second.pageInfo.nextPage);
    }

    @Test
    public void legacyRouteWithViaPointAndAvoidFlags() throws Exception {
        LegacyRouteResponse r = new MapmyIndiaDirectionsLegacy.Builder<>().setOrigin(INDIA_GATE)
                .setDestination(RED_FORT).setCoordinates(Arrays.asList(CONNAUGHT_PLACE))
                .avoid(false, false, true, true).build().executeCall().body();
        LegacyRouteResponse.Trip trip = r.results.trips.get(0);
        assertTrue(trip.length > 5800 && trip.length < 6300); // through Connaught Place, not the 4.9 km straight
        assertEquals(trip.length / 10, trip.duration, 1);
        assertEquals(3, trip.advices.size());
        assertEquals("3", lastRequest().getJSONObject("params").getString("avoids"));

        List<Point> via = new ArrayList<>(Collections.nCopies(16, CONNAUGHT_PLACE));
        new MapmyIndiaDirectionsLegacy.Builder<>().setOrigin(INDIA_GATE).setDestination(RED_FORT)
                .setCoordinates(via).build(); // 18 points
        via.add(CONNAUGHT_PLACE);
        refused(() -> new MapmyIndiaDirectionsLegacy.Builder<>().setOrigin(INDIA_GATE).setDestination(RED_FORT)
                .setCoordinates(via).build());
        refused(() -> new MapmyIndiaDirectionsLegacy.Builder<>().setOrigin(INDIA_GATE).build());
    }

    @Test
    public void routeAdvWithWaypointsBearingsAndRadiuses() throws Exception {
        // the README's example
        MapmyIndiaAccountManager.getInstance().setRestAPIKey(REST_KEY);
        MapmyIndiaDirections request = MapmyIndiaDirections.builder()
                .origin(Point.fromLngLat(77.22951, 28.612912))         // India Gate (longitude, latitude)
                .addWaypoint(Point.fromLngLat(77.216667, 28.631451))   // Connaught Place
                .destination(Point.fromLngLat(77.24102, 28.656159))    // Red Fort
                .addBearing(90.0, 45.0).addBearing(null, null).addBearing(10.0, 20.0)
                .radiuses(100, 200, 300)
                .build();
        Response<DirectionsResponse> response = request.executeCall();
        DirectionsRoute route = response.body().routes().get(0);
        System.out.printf("%.0f m, %.0f s%n", route.distance(), route.duration());

        assertTrue(route.distance() > 5800 && route.distance() < 6300);
        List<Point> line = PolylineUtils.decode(route.geometry(), 6);
        assertEquals(77.216667, line.get(1).longitude(), 1e-6);
        assertEquals("90,45;;10,20", route.routeOptions().bearings());
        assertEquals("100;200;300", route.routeOptions().radiuses());

        String[] message = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        MapmyIndiaDirections.builder().origin(INDIA_GATE).destination(RED_FORT).radiuses(100).build()
                .enqueueCall(new Callback<DirectionsResponse>() {
                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> r) {
                        done.countDown();
                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                        message[0] = t.getMessage();
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("Number of radiuses must match the number of coordinates.", message[0]);
    }

    @Test
    public void googleDirectionsPassThrough() throws Exception {
        String body = new GoogleDirections.Builder<>().setAPIKey("gk-konnect-directions").setOrigin(INDIA_GATE)
                .setDestination(RED_FORT).build().executeCall().body().string();
        JSONObject leg = new JSONObject(body).getJSONArray("routes").getJSONObject(0).getJSONArray("legs")
                .getJSONObject(0);
        assertEquals(28.612912, leg.getJSONObject("start_location").getDouble("lat"), 1e-6);
        assertEquals(4940, leg.getJSONObject("distance").getInt("value"), 60);

        // a waypoint is passed on: the route runs through it
        body = new GoogleDirections.Builder<>().setAPIKey("gk-konnect-directions").setOrigin(INDIA_GATE)
                .setCoordinates(List.of(CONNAUGHT_PLACE)).setDestination(RED_FORT).build().executeCall().body().string();
        JSONArray legs = new JSONObject(body).getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
        assertEquals(2, legs.length());
        assertEquals(28.631451, legs.getJSONObject(0).getJSONObject("end_location").getDouble("lat"), 1e-6);
        // waypoints with no origin or destination make no route
        refused(() -> new GoogleDirections.Builder<>().setAPIKey("gk-konnect-directions")
                .setCoordinates(List.of(INDIA_GATE, RED_FORT)).build());
    }

    @Test
    public void missingRestKeyRefusedBeforeAnyRequest() {
        for (String key : new String[]{null, " "}) {
            account.setRestAPIKey(key);
            refused(() -> new MapmyIndiaELoc.Builder().setELoc("IG7Q2X").build());
            refused(() -> new MapmyIndiaNearby.Builder().setKeyword("coffee").build());
            refused(() -> new MapmyIndiaDirectionsLegacy.Builder<>().setOrigin(INDIA_GATE).setDestination(RED_FORT).build());
            refused(() -> MapmyIndiaDirections.builder().origin(INDIA_GATE).destination(RED_FORT).build());
        }
        assertEquals(0, s.list("mapRequests").length());
    }

    private static void refused(Runnable build) {
        try {
            build.run();
            fail("built");
        } catch (ServicesException expected) {
        }
    }

    private JSONObject lastRequest() throws Exception {
        return s.list("mapRequests").getJSONObject(s.list("mapRequests").length() - 1);
    }

    private static List<String> eLocs(NearbyAtlasResponse r) {
        List<String> out = new ArrayList<>();
        for (NearbyAtlasResponse.NearbyPlace p : r.suggestedLocations) out.add(p.eLoc);
        return out;
    }
}
