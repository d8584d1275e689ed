// Stand-in for the SPO gateway (https://gateway.example/SpoGateway/action/...) that SPOSDK talks to, and
// the two feasibility services it consults (http://203.0.113.10/UnifiedFeasibility/Service1.svc/GetFeasibilityData
// and /SPOMobilityService/Service1.svc/GetMobilityData), which can't be had here.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The gateway takes SPOSDK's sealed requests {data, key, timestamp, dataContentType}: key is the
 * 12-character request key under RSA/ECB/PKCS1 with public_java.key (its private half is
 * stubs/data/spo-gateway-private.key); data and timestamp are under that key with SecurityApp's
 * cipher (AES-256/CBC/PKCS5, key SHA-256 of the request key, IV in front, Base64). A request older
 * than 5 minutes, or one that does not open, is refused (HTTP 401 / 400).
 * <ul>
 * <li>validatetoken {token, orderId, appId}: checks the token against db "spoTokens" (issued to
 * that app for that order, not expired; or, for a sales lookup, "loginTokens") and answers status
 * 200 with resultCode "0", or "1" and the reason.</li>
 * <li>consumeAPISPO {endPointUrl, method, authflag, token, orderId, appId ...}: with authflag
 * "true" the token must pass the same check (else HTTP 401); then it calls the endpoint (its host
 * resolved by the setting konnect.host.&lt;host&gt;; without it the service counts as unreachable)
 * and answers {status, networkUserData|result: the service's reply}.</li>
 * </ul>
 * The services answer {"GetMobilityDataResultResult": [sites]} from stubs/data/spo-sites.json:
 * the sites within 5 km of lat/lon, nearest first; GetFeasibilityData adds distance (whole metres,
 * as the app's hop distance rows read it) and angle (bearing in degrees) to each.
 */
public final class SpoServer {

    static final double RANGE_KM = 5;
    static final long MAX_AGE_MS = 5 * 60 * 1000;
    /** The services the gateway knows: path prefix -> the key its reply goes under. */
    static final Map<String, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put("/UnifiedFeasibility/", "networkUserData");
        SERVICES.put("/SPOMobilityService/", "result");
    }

    private SpoServer() {
    }

    static void register(ReplacementServer s) {
        s.path("/SpoGateway/action/", ex -> gateway(s, ex));
        s.path("/UnifiedFeasibility/Service1.svc/GetFeasibilityData", ex -> sites(s, ex, true));
        s.path("/SPOMobilityService/Service1.svc/GetMobilityData", ex -> sites(s, ex, false));
    }

    // ---------------------------------------------------------------- gateway

    static void gateway(ReplacementServer s, HttpExchange ex) throws Exception {
        String action = ex.getRequestURI().getPath().substring("/SpoGateway/action/".length());
        JSONObject req;
        try {
            JSONObject sealed = new JSONObject(new String(ReplacementServer.body(ex), StandardCharsets.UTF_8));
            byte[] key = rsaDecrypt(s, sealed.getString("key"));
            long ts = Long.parseLong(aesDecrypt(key, sealed.getString("timestamp")));
            if (Math.abs(System.currentTimeMillis() - ts) > MAX_AGE_MS) {
                json(ex, 401, status("401", "Request expired"));
                return;
            }
            req = new JSONObject(aesDecrypt(key, sealed.getString("data")));
        } catch (Exception e) {
            ReplacementServer.log("spo gateway: request does not open: " + e);
            json(ex, 400, status("400", "Bad request"));
            return;
        }
        ReplacementServer.log("spo gateway " + action + " order " + req.optString("orderId"));
        if (action.equals("validatetoken")) {
            String refusal = checkToken(s, req);
            JSONObject out = status("200", "OK");
            out.put("result", new JSONObject().put("resultCode", refusal == null ? "0" : "1")
                    .put("resultMessage", refusal == null ? "Token validated" : refusal));
            json(ex, 200, out);
        } else if (action.equals("consumeAPISPO")) {
            if ("true".equals(req.optString("authflag"))) {
                String refusal = checkToken(s, req);
                if (refusal != null) {
                    json(ex, 401, status("401", refusal));
                    return;
                }
            }
            json(ex, 200, consume(req.optString("endPointUrl"), req.optString("method", "get")));
        } else {
            json(ex, 404, status("404", "Unknown action"));
        }
    }

    /**
     * Null when the token was issued to this app for this order and has not expired, or is the app's
     * login token (LoginFunctions) for a sales lookup: the order is the user's id, the app one of the
     * user's, the service the mobility one; else why not.
     */
    static String checkToken(ReplacementServer s, JSONObject req) throws Exception {
        JSONArray tokens = s.list("spoTokens");
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject t = tokens.optJSONObject(i);
            if (t == null || !t.optString("token").equals(req.optString("token"))) continue;
            if (!t.optString("appId").equals(req.optString("appId"))) return "Token not issued to this application";
            if (!t.optString("orderId").equals(req.optString("orderId"))) return "Token not valid for this order";
            if (t.optLong("expires", Long.MAX_VALUE) < System.currentTimeMillis()) return "Token expired";
            return null;
        }
        JSONArray logins = s.list("loginTokens");
        for (int i = 0; i < logins.length(); i++) {
            JSONObject t = logins.getJSONObject(i);
            if (!t.getString("token").equals(req.optString("token"))) continue;
            JSONArray apps = AppServer.user(s, t.getString("userId")).optJSONArray("apps");
            boolean app = false;
            for (int j = 0; apps != null && j < apps.length(); j++) app |= apps.getString(j).equals(req.optString("appId"));
            if (!app) return "Token not issued to this application";
            if (!t.getString("userId").equals(req.optString("orderId"))) return "Token not valid for this order";
            if (req.has("endPointUrl") && !req.getString("endPointUrl").contains("/SPOMobilityService/")) return "Token not valid for this service";
            return null;
        }
        return "Invalid token";
    }

    /** Calls the endpoint and puts its reply under the key of its service. */
    static JSONObject consume(String endPointUrl, String method) throws Exception {
        URI uri;
        try {
            uri = new URI(endPointUrl);
        } catch (Exception e) {
            return status("400", "Bad endPointUrl");
        }
        String key = null;
        for (Map.Entry<String, String> e : SERVICES.entrySet())
            if (uri.getPath() != null && uri.getPath().startsWith(e.getKey())) key = e.getValue();
        String base = uri.getHost() == null ? null : System.getProperty("konnect.host." + uri.getHost());
        if (key == null || base == null || !"get".equalsIgnoreCase(method)) return status("404", "Unknown service");
        HttpURLConnection c = (HttpURLConnection) new URL(base + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        int code = c.getResponseCode();
        if (code != 200) return status("502", "Service answered " + code);
        String body;
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        return status("200", "OK").put(key, new JSONObject(body));
    }

    static byte[] rsaDecrypt(ReplacementServer s, String b64) throws Exception {
        PrivateKey pk = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(s.dataDir.resolve("spo-gateway-private.key"))));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pk);
        return rsa.doFinal(Base64.getMimeDecoder().decode(b64));
    }

    static String aesDecrypt(byte[] requestKey, String b64) throws Exception {
        byte[] all = Base64.getDecoder().decode(b64);
        SecretKeySpec k = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(requestKey), "AES");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(aes.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    static JSONObject status(String code, String message) throws Exception {
        return new JSONObject().put("status", new JSONObject().put("status", code).put("message", message));
    }

    static void json(HttpExchange ex, int code, JSONObject o) throws Exception {
        ReplacementServer.reply(ex, code, "application/json", o.toString());
    }

    // ---------------------------------------------------------------- feasibility services

    static void sites(ReplacementServer s, HttpExchange ex, boolean feasibility) throws Exception {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
        } catch (Exception e) {
            ReplacementServer.reply(ex, 400, "text/plain", "lat and lon required");
            return;
        }
        JSONArray all = new JSONObject(s.read("spo-sites.json")).getJSONArray("sites");
        java.util.List<JSONObject> near = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject site = all.getJSONObject(i);
            double d = km(lat, lon, site.getDouble("latitude"), site.getDouble("longitude"));
            if (d <= RANGE_KM) near.add(site.put("_d", d));
        }
        near.sort((a, b) -> Double.compare(a.optDouble("_d"), b.optDouble("_d")));
        JSONArray out = new JSONArray();
        for (JSONObject site : near) {
            double slat = site.getDouble("latitude"), slon = site.getDouble("longitude");
            if (feasibility) {
                JSONObject o = new JSONObject();
                for (String k : new String[]{"site_id", "fiberised_sites", "p2mp_site", "ip_enabled", "hops", "bw_in_mbps", "link_id", "p2p_customer", "fiberpop", "address"})
                    o.put(k, site.optString(k));
                o.put("latitude", String.valueOf(slat)).put("longitude", String.valueOf(slon));
                o.put("distance", String.format(java.util.Locale.ROOT, "%.0f", site.getDouble("_d") * 1000));
                o.put("angle", String.format(java.util.Locale.ROOT, "%.1f", bearing(lat, lon, slat, slon)));
                out.put(o);
            } else {
                out.put(new JSONObject().put("lat", String.valueOf(slat)).put("lon", String.valueOf(slon))
                        .put("circle", site.optString("circle")).put("siteid", site.optString("site_id")));
            }
        }
        json(ex, 200, new JSONObject().put("GetMobilityDataResultResult", out));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing from the point to the site, degrees clockwise from north. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
