// Stands in for the map directions service the task screens ask for a route (a Google-Maps-style
// directions JSON API, which can't be reached here): a plain computed route between the two points.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng answers one route of one leg:
 * the great-circle distance (times 1.3 for the roads), the time at 25 km/h, two steps (origin to
 * the midpoint to the destination) with encoded polylines, and the bounds of both points.
 */
final class DetailsServer {

    private DetailsServer() {
    }

    static void register(ReplacementServer s) {
        s.path("/maps/api/directions/json", DetailsServer::directions);
    }

    static void directions(HttpExchange ex) throws Exception {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String p : query.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        JSONObject out;
        try {
            double[] o = point(q.get("origin")), d = point(q.get("destination"));
            out = new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route(o, d)));
        } catch (Exception e) {
            out = new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        }
        ReplacementServer.reply(ex, 200, "application/json", out.toString());
    }

    static double[] point(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    static JSONObject route(double[] o, double[] d) throws Exception {
        double[] mid = {(o[0] + d[0]) / 2, (o[1] + d[1]) / 2};
        double meters = haversine(o, d) * 1.3;
        long secs = Math.round(meters / (25000.0 / 3600));
        JSONArray steps = new JSONArray().put(step(o, mid, meters / 2, secs / 2)).put(step(mid, d, meters / 2, secs - secs / 2));
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("value", Math.round(meters)).put("text", distanceText(meters)))
                .put("duration", new JSONObject().put("value", secs).put("text", durationText(secs)))
                .put("start_location", latLng(o)).put("end_location", latLng(d))
                .put("steps", steps);
        JSONObject bounds = new JSONObject()
                .put("northeast", new JSONObject().put("lat", Math.max(o[0], d[0])).put("lng", Math.max(o[1], d[1])))
                .put("southwest", new JSONObject().put("lat", Math.min(o[0], d[0])).put("lng", Math.min(o[1], d[1])));
        return new JSONObject().put("bounds", bounds).put("legs", new JSONArray().put(leg)).put("summary", "Direct");
    }

    static JSONObject step(double[] a, double[] b, double meters, long secs) throws Exception {
        return new JSONObject().put("start_location", latLng(a)).put("end_location", latLng(b))
                .put("distance", new JSONObject().put("value", Math.round(meters)).put("text", distanceText(meters)))
                .put("duration", new JSONObject().put("value", secs).put("text", durationText(secs)))
                .put("polyline", new JSONObject().put("points", encode(new double[][]{a, b})));
    }

    static JSONObject latLng(double[] p) throws Exception {
        return new JSONObject().put("lat", p[0]).put("lng", p[1]);
    }

    static double haversine(double[] a, double[] b) {
        double r = 6371000, la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double dla = la2 - la1, dlo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    static String distanceText(double m) {
        return m < 1000 ? Math.round(m) + " m" : String.format(java.util.Locale.ENGLISH, "%.1f km", m / 1000);
    }

    static String durationText(long s) {
        long min = Math.max(1, Math.round(s / 60.0));
        return min < 60 ? min + " mins" : (min / 60) + " hours " + (min % 60) + " mins";
    }

    /** The encoded polyline format (1e5 precision, zig-zag, 5-bit chunks + 63). */
    static String encode(double[][] pts) {
        StringBuilder sb = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            enc(lat - plat, sb);
            enc(lng - plng, sb);
            plat = lat;
            plng = lng;
        }
        return sb.toString();
    }

    static void enc(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
