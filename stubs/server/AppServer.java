package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's own server: POST G.url with a JSON body (or a multipart form from
 * FormUpload) whose key "fun" names the function, and the web host G.url2. Replies follow the
 * callers' conventions: "fail", bare refusal words, "logout"/"noLogin" for a request whose id has
 * no session, JSON otherwise. Functions are added by each screen's part through {@link #fun}.
 */
public final class AppServer {

    /** Functions that need no logged-in id. */
    static final Set<String> OPEN = new HashSet<>(java.util.Arrays.asList("checkAppLogin", "generateOTP", "mcLogin"));

    static final SecureRandom RANDOM = new SecureRandom();

    /** user id -> device id of its session. */
    public static final Map<String, String> sessions = new HashMap<>();
    /** mobile -> OTP issued and not yet used. */
    public static final Map<String, String> otps = new HashMap<>();
    /** Mobile Connect codes issued by the /mobileconnect page: code -> mobile. */
    static final Map<String, String> mcCodes = new HashMap<>();

    private AppServer() {
    }

    /** Drops the sessions, OTPs and codes issued so far (with the seed's reload). */
    static void clear() {
        sessions.clear();
        otps.clear();
        mcCodes.clear();
        LoginFunctions.otpCount.clear();
    }

    static void register(ReplacementServer s) {
        s.path("/api", ex -> api(s, ex));
        s.path("/mobileconnect", ex -> mobileConnect(s, ex));
        s.path("/files/", ex -> file(s, ex));
        LoginFunctions.register(s);
        CoreFunctions.register(s);
    }

    static void api(ReplacementServer s, HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ReplacementServer.body(ex);
        JSONObject req;
        if (type != null && type.startsWith("multipart/form-data")) {
            req = Multipart.parse(s, type, body);
        } else {
            req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
        String fun = req.optString("fun");
        ReplacementServer.log("fun " + fun);
        Object out;
        ReplacementServer.Fun f = s.funs.get(fun);
        synchronized (s) {
            if (!OPEN.contains(fun) && !hasSession(req)) {
                out = req.has("id") ? "logout" : "noLogin";
            } else if (f == null) {
                out = "fail";
            } else {
                try {
                    out = f.call(req);
                } catch (Exception e) {
                    ReplacementServer.log(fun + " failed: " + e);
                    out = "fail";
                }
            }
        }
        ReplacementServer.reply(ex, 200, "application/json", String.valueOf(out));
    }

    static boolean hasSession(JSONObject req) {
        String dev = sessions.get(req.optString("id", null));
        return dev != null && dev.equals(req.optString("deviceId"));
    }

    /** The seeded user with this id, or null. */
    public static JSONObject user(ReplacementServer s, String id) throws Exception {
        JSONArray users = s.list("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        }
        return null;
    }

    public static JSONObject userByMobile(ReplacementServer s, String mobile) throws Exception {
        JSONArray users = s.list("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("mobile").equals(mobile)) return users.getJSONObject(i);
        }
        return null;
    }

    public static String otp() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** The Mobile Connect page: the operator's consent, answered at once with a redirect carrying code= (or error=). */
    static void mobileConnect(ReplacementServer s, HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String mobile = q.get("userid");
        String location;
        synchronized (s) {
            if (mobile != null && userByMobile(s, mobile) != null) {
                String code = Long.toHexString(RANDOM.nextLong());
                mcCodes.put(code, mobile);
                location = s.base() + "/mobileconnect/done?code=" + code;
            } else {
                location = s.base() + "/mobileconnect/done?error=access_denied";
            }
        }
        if (ex.getRequestURI().getPath().endsWith("/done")) {
            ReplacementServer.reply(ex, 200, "text/html", "<html><body>Mobile Connect</body></html>");
            return;
        }
        ex.getResponseHeaders().set("Location", location);
        ReplacementServer.reply(ex, 302, "text/html", "");
    }

    /** Files the server stored or wrote (uploads, PDFs), under url2/files/. */
    static void file(ReplacementServer s, HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path p = Multipart.store().resolve(name).normalize();
        if (!p.startsWith(Multipart.store()) || !Files.isRegularFile(p)) {
            ReplacementServer.reply(ex, 404, "text/plain", "not found");
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        ReplacementServer.reply(ex, 200, type, Files.readAllBytes(p));
    }

    public static Map<String, String> query(String raw) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
