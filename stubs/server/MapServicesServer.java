package server;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.sun.net.httpserver.HttpExchange;
import com.weldazo.services.api.auth.EncodingRepo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the map REST services of com.weldazo.services (MapmyIndia's token endpoint, vector
 * key, eLoc, geocode, reverse geocode, nearby with its next-page URL, legacy route, route_adv
 * directions and the Google directions pass-through). Answers from stubs/data/places.json and
 * from plain computed routes: straight segments between the given points, distance by the
 * haversine formula, duration from a fixed speed. Issued tokens and every request seen are kept
 * in db ("mapTokens", "mapRequests").
 */
final class MapServicesServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long TOKEN_LIFE_S = 86400;

    private MapServicesServer() {
    }

    static void register(ReplacementServer s) {
        JSONObject data;
        try {
            data = new JSONObject(s.read("places.json"));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/places.json", e);
        }
        s.path("/api/security/oauth/token", ex -> token(s, data, ex));
        s.path("/api/security/vector_key", ex -> {
            Map<String, String> form = params(new String(ReplacementServer.body(ex), StandardCharsets.UTF_8));
            if (bearer(s, ex, form)) vectorKey(data, ex, form.get("key"));
        });
        s.path("/api/places/nearby/json", ex -> {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (bearer(s, ex, q)) nearby(data, ex, q);
        });
        s.path("/advancedmaps/v1/", ex -> advancedMaps(s, data, ex));
    }

    // --- OAuth ---

    private static void token(ReplacementServer s, JSONObject data, HttpExchange ex) throws Exception {
        Map<String, String> f = params(new String(ReplacementServer.body(ex), StandardCharsets.UTF_8));
        record(s, ex, f);
        JSONObject account = find(data.getJSONArray("accounts"), "clientId", f.get("client_id"));
        if (!"client_credentials".equals(f.get("grant_type")) || account == null
                || !account.getString("clientSecret").equals(f.get("client_secret"))) {
            json(ex, 401, new JSONObject().put("error", "invalid_client"));
            return;
        }
        String token = hex(16);
        s.list("mapTokens").put(new JSONObject().put("token", token).put("clientId", f.get("client_id"))
                .put("expires", System.currentTimeMillis() + TOKEN_LIFE_S * 1000));
        json(ex, 200, new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("expires_in", TOKEN_LIFE_S));
    }

    /** Answers 401 unless the request carries a live bearer token issued here. */
    private static boolean bearer(ReplacementServer s, HttpExchange ex, Map<String, String> params) throws Exception {
        record(s, ex, params);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.toLowerCase(Locale.US).startsWith("bearer ")) {
            JSONObject t = find(s.list("mapTokens"), "token", auth.substring(7).trim());
            if (t != null && t.getLong("expires") > System.currentTimeMillis()) return true;
        }
        json(ex, 401, new JSONObject().put("error", "invalid_token"));
        return false;
    }

    // --- vector key: reverses the request encoding (Encoder with EncodingRepo's jump table) ---

    private static void vectorKey(JSONObject data, HttpExchange ex, String encoded) throws Exception {
        Map<Character, Character> back = new HashMap<>();
        for (Map.Entry<String, String> e : new EncodingRepo().getJumpTable().entrySet()) {
            back.put(e.getValue().charAt(0), e.getKey().charAt(0));
        }
        StringBuilder ts = new StringBuilder();
        StringBuilder key = new StringBuilder();
        for (int i = 0; encoded != null && i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (i % 2 == 0) ts.append(c);
            else key.append(Character.isDigit(c) ? c : back.getOrDefault(c, '?'));
        }
        // The timestamp fills the even places (13 digits now); random digits pad the shorter side.
        String stamp = ts.length() >= 13 ? ts.substring(0, 13) : "";
        boolean fresh = stamp.matches("\\d{13}")
                && Math.abs(System.currentTimeMillis() - Long.parseLong(stamp)) < 10 * 60 * 1000;
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; fresh && i < accounts.length(); i++) {
            String known = accounts.getJSONObject(i).getString("mapSdkKey");
            String k = key.toString();
            boolean same = k.equals(known) || (known.length() < stamp.length() && k.length() == stamp.length()
                    && k.startsWith(known) && k.substring(known.length()).matches("[1-9]*"));
            if (same) {
                json(ex, 200, new JSONObject().put("publicKey", accounts.getJSONObject(i).getString("publicKey")));
                return;
            }
        }
        json(ex, 403, new JSONObject().put("error", "unknown or stale map key"));
    }

    // --- nearby, pages of nearbyPageSize; nextPage is this endpoint's URL with the next page ---

    private static void nearby(JSONObject data, HttpExchange ex, Map<String, String> q) throws Exception {
        String keyword = q.getOrDefault("keywords", "").toLowerCase(Locale.US);
        double[] ref = latLng(q.getOrDefault("refLocation", "0,0"));
        int radius = q.containsKey("radius") ? Integer.parseInt(q.get("radius")) : 10000;
        double[][] bounds = null;
        if (q.containsKey("bounds")) {
            String[] b = q.get("bounds").split(";");
            bounds = new double[][]{latLng(b[0]), latLng(b[1])};
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            boolean match = p.getString("poi").toLowerCase(Locale.US).contains(keyword);
            JSONArray kws = p.getJSONArray("keywords");
            for (int k = 0; k < kws.length(); k++) match |= kws.getString(k).contains(keyword);
            int d = (int) Math.round(metres(ref[0], ref[1], p.getDouble("lat"), p.getDouble("lng")));
            if (!match || keyword.isEmpty() || d > radius) continue;
            if (bounds != null && !inside(bounds, p.getDouble("lat"), p.getDouble("lng"))) continue;
            found.add(new JSONObject().put("placeName", p.getString("poi")).put("eLoc", p.getString("eLoc"))
                    .put("placeAddress", p.getString("address")).put("distance", d));
        }
        boolean desc = q.getOrDefault("sort", "").endsWith("desc");
        found.sort((a, b) -> (desc ? -1 : 1) * Integer.compare(a.optInt("distance"), b.optInt("distance")));
        int size = data.getInt("nearbyPageSize");
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        int pages = Math.max(1, (found.size() + size - 1) / size);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.put(found.get(i));
        JSONObject info = new JSONObject().put("page", page).put("totalPages", pages);
        if (page < pages) {
            // A path ending in "/": the next-page URL also serves the client as a Retrofit base URL.
            StringBuilder next = new StringBuilder("http://" + ex.getRequestHeaders().getFirst("Host")
                    + "/api/places/nearby/json/?");
            q.put("page", String.valueOf(page + 1));
            q.remove("region");
            for (Map.Entry<String, String> e : q.entrySet()) {
                next.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            info.put("nextPage", next.substring(0, next.length() - 1));
        }
        json(ex, 200, new JSONObject().put("suggestedLocations", list).put("pageInfo", info));
    }

    // --- the REST-key services under /advancedmaps/v1/{key}/... ---

    private static void advancedMaps(ReplacementServer s, JSONObject data, HttpExchange ex) throws Exception {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        record(s, ex, q);
        String[] seg = ex.getRequestURI().getPath().substring("/advancedmaps/v1/".length()).split("/");
        if (seg[0].equals("google_directions")) {
            googleDirections(data, ex, q);
            return;
        }
        if (find(data.getJSONArray("accounts"), "restKey", seg[0]) == null || seg.length < 2) {
            json(ex, 401, new JSONObject().put("error", "invalid rest key"));
            return;
        }
        JSONArray places = data.getJSONArray("places");
        switch (seg[1]) {
            case "place_detail":
                placeAnswer(ex, find(places, "eLoc", q.get("place_id")));
                return;
            case "geo_code":
                placeAnswer(ex, geocode(places, q.getOrDefault("addr", "")));
                return;
            case "rev_geocode":
                placeAnswer(ex, nearest(places, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng"))));
                return;
            case "route":
                if (seg.length == 2) {
                    legacyRoute(data, ex, q);
                    return;
                }
                // falls through: the directions API's "route" resource
            case "route_adv":
                if (seg.length == 4) {
                    directions(data, ex, q, seg[2], seg[3]);
                    return;
                }
                break;
            default:
                break;
        }
        json(ex, 404, new JSONObject().put("error", "no such service"));
    }

    private static void placeAnswer(HttpExchange ex, JSONObject p) throws Exception {
        JSONArray results = new JSONArray();
        if (p != null) {
            results.put(new JSONObject().put("eLoc", p.getString("eLoc")).put("poi", p.getString("poi"))
                    .put("formattedAddress", p.getString("address")).put("lat", p.getDouble("lat"))
                    .put("lng", p.getDouble("lng")));
        }
        json(ex, 200, new JSONObject().put("responseCode", p == null ? 204 : 200).put("results", results));
    }

    /** The place whose name and address hold the most words of the address asked for. */
    private static JSONObject geocode(JSONArray places, String addr) throws Exception {
        JSONObject best = null;
        int bestScore = 0;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            String text = (p.getString("poi") + " " + p.getString("address")).toLowerCase(Locale.US);
            int score = 0;
            for (String w : addr.toLowerCase(Locale.US).split("[^\\p{Alnum}]+")) {
                if (!w.isEmpty() && text.contains(w)) score++;
            }
            if (score > bestScore) {
                best = p;
                bestScore = score;
            }
        }
        return best;
    }

    private static JSONObject nearest(JSONArray places, double lat, double lng) throws Exception {
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double d = metres(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
            if (d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** start | viapoints... | destination, all "lat,lng"; advices per segment when with_advices=1. */
    private static void legacyRoute(JSONObject data, HttpExchange ex, Map<String, String> q) throws Exception {
        List<double[]> pts = new ArrayList<>();
        if (q.containsKey("start")) pts.add(latLng(q.get("start")));
        if (q.containsKey("viapoints")) {
            for (String v : q.get("viapoints").split("\\|")) pts.add(latLng(v));
        }
        if (q.containsKey("destination")) pts.add(latLng(q.get("destination")));
        if (pts.size() < 2) {
            json(ex, 400, new JSONObject().put("responseCode", 400).put("error", "start and destination needed"));
            return;
        }
        JSONObject speeds = data.getJSONObject("speedsKmh");
        double speed = speeds.getDouble("true".equals(q.get("with_traffic")) ? "legacyTraffic" : "legacy") / 3.6;
        double length = 0;
        JSONArray advices = new JSONArray();
        for (int i = 1; i < pts.size(); i++) {
            double d = metres(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
            length += d;
            advices.put(String.format(Locale.US, "Head %s for %d m", compass(pts.get(i - 1), pts.get(i)), Math.round(d)));
        }
        advices.put(pts.size() > 2 ? "Arrive at the destination after " + (pts.size() - 2) + " via points"
                : "Arrive at the destination");
        JSONObject trip = new JSONObject().put("length", Math.round(length)).put("duration", Math.round(length / speed));
        if ("1".equals(q.get("with_advices"))) trip.put("advices", advices);
        json(ex, 200, new JSONObject().put("responseCode", 200)
                .put("results", new JSONObject().put("trips", new JSONArray().put(trip))));
    }

    /** route_adv/{profile}/{lon,lat;...}: radiuses and bearings, when given, one per coordinate. */
    private static void directions(JSONObject data, HttpExchange ex, Map<String, String> q, String profile,
                                   String coordinates) throws Exception {
        JSONObject speeds = data.getJSONObject("speedsKmh");
        String[] c = coordinates.split(";");
        String error = null;
        if (!speeds.has(profile) || profile.startsWith("legacy")) {
            error = "Profile " + profile + " is not known.";
        } else if (c.length < 2) {
            error = "At least two coordinates are needed.";
        } else if (q.containsKey("radiuses") && q.get("radiuses").split(";", -1).length != c.length) {
            error = "Number of radiuses must match the number of coordinates.";
        } else if (q.containsKey("bearings")) {
            String[] b = q.get("bearings").split(";", -1);
            if (b.length != c.length) error = "Number of bearings must match the number of coordinates.";
            for (int i = 0; error == null && i < b.length; i++) {
                if (b[i].isEmpty()) continue;
                String[] ad = b[i].split(",");
                if (ad.length != 2 || Double.parseDouble(ad[0]) > 360 || Double.parseDouble(ad[1]) > 180) {
                    error = "Bearing " + b[i] + " must be angle (0-360),deviation (0-180).";
                }
            }
        }
        if (error != null) {
            json(ex, 422, new JSONObject().put("code", "InvalidInput").put("message", error));
            return;
        }
        List<Point> points = new ArrayList<>();
        for (String p : c) {
            String[] ll = p.split(",");
            points.add(Point.fromLngLat(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
        }
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            distance += metres(points.get(i - 1).latitude(), points.get(i - 1).longitude(),
                    points.get(i).latitude(), points.get(i).longitude());
        }
        int precision = "polyline6".equals(q.get("geometries")) ? 6 : 5;
        JSONObject route = new JSONObject().put("distance", Math.round(distance * 10) / 10.0)
                .put("duration", Math.round(distance / (speeds.getDouble(profile) / 3.6) * 10) / 10.0)
                .put("geometry", PolylineUtils.encode(points, precision));
        json(ex, 200, new JSONObject().put("code", "Ok").put("routes", new JSONArray().put(route)));
    }

    /** Google's directions JSON: one route, one leg, straight from origin to destination. */
    private static void googleDirections(JSONObject data, HttpExchange ex, Map<String, String> q) throws Exception {
        JSONArray keys = data.getJSONArray("googleKeys");
        boolean known = false;
        for (int i = 0; i < keys.length(); i++) known |= keys.getString(i).equals(q.get("key"));
        if (!known) {
            json(ex, 200, new JSONObject().put("status", "REQUEST_DENIED").put("routes", new JSONArray())
                    .put("error_message", "The provided API key is invalid."));
            return;
        }
        // one leg from each stop to the next: origin, the waypoints in order, destination
        List<String> stops = new ArrayList<>();
        stops.add(q.get("origin"));
        if (q.containsKey("waypoints")) stops.addAll(Arrays.asList(q.get("waypoints").split("\\|")));
        stops.add(q.get("destination"));
        JSONArray legs = new JSONArray();
        for (int i = 1; i < stops.size(); i++) {
            double[] o = latLng(stops.get(i - 1));
            double[] d = latLng(stops.get(i));
            long m = Math.round(metres(o[0], o[1], d[0], d[1]));
            long secs = Math.round(m / (data.getJSONObject("speedsKmh").getDouble("driving") / 3.6));
            legs.put(new JSONObject()
                    .put("distance", new JSONObject().put("value", m).put("text", String.format(Locale.US, "%.1f km", m / 1000.0)))
                    .put("duration", new JSONObject().put("value", secs).put("text", (secs + 30) / 60 + " mins"))
                    .put("start_location", new JSONObject().put("lat", o[0]).put("lng", o[1]))
                    .put("end_location", new JSONObject().put("lat", d[0]).put("lng", d[1])));
        }
        json(ex, 200, new JSONObject().put("status", "OK")
                .put("routes", new JSONArray().put(new JSONObject().put("legs", legs))));
    }

    // --- helpers ---

    private static void record(ReplacementServer s, HttpExchange ex, Map<String, String> params) throws Exception {
        s.list("mapRequests").put(new JSONObject().put("path", ex.getRequestURI().getPath())
                .put("params", new JSONObject(params)));
    }

    static Map<String, String> params(String raw) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; value != null && i < a.length(); i++) {
            if (value.equals(a.getJSONObject(i).optString(key, null))) return a.getJSONObject(i);
        }
        return null;
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static boolean inside(double[][] b, double lat, double lng) {
        return lat >= Math.min(b[0][0], b[1][0]) && lat <= Math.max(b[0][0], b[1][0])
                && lng >= Math.min(b[0][1], b[1][1]) && lng <= Math.max(b[0][1], b[1][1]);
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private static String compass(double[] from, double[] to) {
        double y = Math.sin(Math.toRadians(to[1] - from[1])) * Math.cos(Math.toRadians(to[0]));
        double x = Math.cos(Math.toRadians(from[0])) * Math.sin(Math.toRadians(to[0]))
                - Math.sin(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.cos(Math.toRadians(to[1] - from[1]));
        double deg = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        String[] names = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        return names[(int) Math.round(deg / 45) % 8];
    }

    private static String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", RANDOM.nextInt(256)));
        return b.toString();
    }

    private static void json(HttpExchange ex, int code, JSONObject o) throws Exception {
        ReplacementServer.reply(ex, code, "application/json", o.toString());
    }
}
