package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Stand-in for the servers of the line-diagnostics SDK com.quavelin (reached at 203.0.113.10:80
 * through the setting konnect.host.203.0.113.10): the DHP server /dhpApp/client/*, the EDT server
 * /edtApp/client/getData and /edtApp/copper/get/chc/status, and the public-IP service
 * api.ipify.org (konnect.host.api.ipify.org = base + "/ipify"), which answers the caller's own
 * address. Lines come from stubs/data/quavelin-lines.json; SRs, completions and saves from the
 * state (seed-quavelin.json). Every request's urlkey must be MD5(value + shared secret) as
 * com.quavelin.util.Utils.getMd5passSectrete makes it, else 401.
 */
final class QuavelinServer {

    /** The shared secret of the urlkey (a placeholder, as in the SDK). */
    static final String SECRET = "URL_KEY_SECRET_PLACEHOLDER";
    static final String SECURE = "SECURE_CODE_PLACEHOLDER";

    private QuavelinServer() {
    }

    static void register(ReplacementServer s) {
        s.path("/ipify", ex -> ReplacementServer.reply(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress()));
        s.path("/dhpApp/client/", ex -> dhp(s, ex));
        s.path("/edtApp/client/getData", ex -> {
            JSONObject q = request(ex);
            if (!key(ex, q.optString("dslId"), q.optString("urlKey"))) return;
            json(ex, edt(s, q.optString("dslId"), q.optString("mode", "complete")));
        });
        s.path("/edtApp/copper/get/chc/status", ex -> {
            JSONObject q = request(ex);
            JSONObject out = new JSONObject().put("statusCode", 404).put("message", "No health check for this RSU");
            JSONArray chc = lines(s).getJSONArray("chc");
            for (int i = 0; i < chc.length(); i++) {
                JSONObject c = chc.getJSONObject(i);
                if (c.getString("rsuIpFormat").equals(q.optString("rsuIpFormat")) && c.getString("lastNE").equals(q.optString("lastNE")))
                    out = new JSONObject().put("statusCode", 200).put("message", "Success").put("body", c.getJSONObject("body"));
            }
            json(ex, out);
        });
    }

    static void dhp(ReplacementServer s, HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/dhpApp/client/".length());
        JSONObject q = request(ex);
        JSONObject out = new JSONObject().put("statusCode", 200).put("message", "Success");
        switch (name) {
            case "ssid_passwd": {
                if (!key(ex, q.optString("srno"), q.optString("urlkey"))) return;
                JSONObject sr = find(s.list("quavelinSrs"), "srno", q.optString("srno"));
                JSONObject line = sr == null ? null : line(s, sr.getString("dslId"));
                if (line == null || !line.has("ssid")) {
                    out.put("statusCode", 404).put("message", "No DHP Wi-Fi for this SR");
                } else {
                    out.put("result", new JSONArray().put(new JSONObject().put("ssid", line.getString("ssid")).put("passwd", line.getString("passwd"))));
                }
                break;
            }
            case "check": {
                if (!key(ex, q.optString("srno"), q.optString("urlkey"))) return;
                JSONObject line = line(s, q.optString("dslId"));
                if (!SECURE.equals(q.optString("secure")) || line == null || !line.has("dhp")) {
                    out.put("statusCode", 404).put("message", "No DHP readings for this DSL id");
                } else {
                    out.put("dhpParams", dhpParams(s, line));
                }
                break;
            }
            case "get_data": {
                if (!key(ex, q.optString("srno"), q.optString("urlkey"))) return;
                JSONObject line = find(lines(s).getJSONArray("lines"), "ip", q.optString("ip"));
                if (line == null) out.put("statusCode", 404).put("message", "No line behind this IP").put("result", new JSONObject());
                else out.put("result", new JSONObject().put("DSLID", line.getString("dslId")));
                break;
            }
            case "oss_billplan":
                if (!key(ex, q.optString("srno"), q.optString("urlkey"))) return;
                out.put("result", lines(s).getJSONArray("billPlans"));
                break;
            case "save_data": {
                if (!key(ex, q.optString("SRNO"), q.optString("urlkey"))) return;
                s.list("quavelinSaves").put(q);
                JSONObject line = line(s, q.optString("dslid"));
                out = new JSONObject().put("SUCCESS", "true").put("MESSAGE", "Saved").put("cpe_id", line == null ? "" : line.optString("cpeId"));
                break;
            }
            case "scr_save_data": {
                if (!key(ex, q.optString("SRNO"), q.optString("urlkey"))) return;
                JSONObject line = line(s, q.optString("dslid"));
                s.list("quavelinScr").put(new JSONObject().put("usermobileno", q.optString("usermobileNo"))
                        .put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("SrNumber", q.optString("SRNO"))
                        .put("DhpStatus", "Completed").put("Problem", q.optString("Problem")).put("Resolution", q.optString("resolution"))
                        .put("CustomerRating", q.optString("CustomerFeedBack")).put("CustomerNumber", line == null ? "" : line.optString("rtn")));
                out = new JSONObject().put("SUCCESS", "true").put("MESSAGE", "Saved").put("cpe_id", line == null ? "" : line.optString("cpeId"));
                break;
            }
            case "scr_sr_history":
            case "scr_sr_search": {
                String mobile = q.optString("usermobileno");
                if (!key(ex, mobile, q.optString("urlkey"))) return;
                JSONArray result = new JSONArray();
                JSONArray all = s.list("quavelinScr");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject h = all.getJSONObject(i);
                    boolean match = name.equals("scr_sr_history") ? q.optString("date").isEmpty() || h.optString("date").equals(q.optString("date"))
                            : h.optString("SrNumber").toUpperCase().contains(q.optString("srno").toUpperCase());
                    if (h.optString("usermobileno").equals(mobile) && match) result.put(h);
                }
                out.put("result", result);
                break;
            }
            case "resolution":
            case "problem":
            case "relation":
            case "rtn": {
                if (!key(ex, q.optString("SRNO"), q.optString("urlkey"))) return;
                JSONObject line = line(s, q.optString("dslid"));
                if (line == null) out.put("statusCode", 404).put("message", "DSL id not found");
                else if (name.equals("rtn")) out.put("RTN", line.getString("rtn"));
                else out.put("result", lines(s).getJSONArray(name.equals("problem") ? "problems" : name + "s"));
                break;
            }
            default:
                ReplacementServer.reply(ex, 404, "text/plain", "not found");
                return;
        }
        json(ex, out);
    }

    /** The EDT answer for a line: the figures the mode asks for. */
    static JSONObject edt(ReplacementServer s, String dslId, String mode) throws Exception {
        JSONObject line = line(s, dslId);
        if (line == null) return new JSONObject().put("statusCode", 404).put("message", "DSL ID not found");
        String[] keys;
        String from = "edt";
        switch (mode.toLowerCase()) {
            case "complete": keys = null; break;
            case "copper": keys = new String[]{"copper_status", "copper_conclusion", "remark_copper_recheck"}; break;
            case "length": keys = new String[]{"copper_status", "copper_conclusion", "remark_copper_recheck", "line_length"}; break;
            case "bridgetap": keys = new String[]{"bridgetap"}; break;
            case "snr_data": keys = new String[]{"snr_parameter", "snr_parameter_status", "data_rate", "data_rate_status"}; break;
            case "datarate": keys = new String[]{"data_rate", "data_rate_status"}; break;
            case "ftth": keys = null; from = "ftth"; break;
            case "opticalpower": keys = new String[]{"Optical_Signal_Status", "Optical_Signal_Level_Rx", "FTTH_Line_Status", "ONT_Serial_No", "Customer_IP"}; from = "ftth"; break;
            default: return new JSONObject().put("statusCode", 400).put("message", "Unknown mode " + mode);
        }
        JSONObject figures = line.optJSONObject(from);
        if (figures == null) return new JSONObject().put("statusCode", 404).put("message", "No " + from + " figures for this line");
        JSONObject body = new JSONObject();
        for (Iterator<String> k = figures.keys(); k.hasNext(); ) {
            String key = k.next();
            if (keys == null || java.util.Arrays.asList(keys).contains(key)) body.put(key, figures.get(key));
        }
        return new JSONObject().put("statusCode", 200).put("message", "Success").put("body", body);
    }

    /**
     * The DHP readings as the SDK splits them: messageId, date, time, Profile_dn, Profile_up,
     * Attainable_dn, Attainable_up, postDR, SNR_dn, postSNR, SNR_up, Attenuation_dn,
     * Attenuation_up, BillPlan, na_yes_no. postDR/postSNR are those of the line's latest save_data.
     */
    static String dhpParams(ReplacementServer s, JSONObject line) throws Exception {
        JSONObject d = line.getJSONObject("dhp");
        String postDR = "", postSNR = "";
        JSONArray saves = s.list("quavelinSaves");
        for (int i = 0; i < saves.length(); i++) {
            JSONObject v = saves.getJSONObject(i);
            if (v.optString("dslid").equals(line.getString("dslId"))) {
                postDR = v.optString("post_attainable");
                postSNR = v.optString("post_snr");
            }
        }
        return String.join(",", d.getString("messageId"), d.getString("date"), d.getString("time"), d.getString("Profile_dn"),
                d.getString("Profile_up"), d.getString("Attainable_dn"), d.getString("Attainable_up"), postDR, d.getString("SNR_dn"),
                postSNR, d.getString("SNR_up"), d.getString("Attenuation_dn"), d.getString("Attenuation_up"), line.getString("billPlan"),
                d.optString("na_yes_no", "0"));
    }

    static JSONObject lines(ReplacementServer s) throws Exception {
        return new JSONObject(s.read("quavelin-lines.json"));
    }

    static JSONObject line(ReplacementServer s, String dslId) throws Exception {
        return find(lines(s).getJSONArray("lines"), "dslId", dslId);
    }

    static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        }
        return null;
    }

    /** Query parameters of a GET, or the JSON body of a POST. */
    static JSONObject request(HttpExchange ex) throws Exception {
        if (ex.getRequestMethod().equals("POST")) {
            String body = new String(ReplacementServer.body(ex), StandardCharsets.UTF_8);
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }
        JSONObject q = new JSONObject();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** Checks urlkey = MD5(value + secret); answers 401 when it is wrong. */
    static boolean key(HttpExchange ex, String value, String urlkey) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest((value + SECRET).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b & 0xff));
        if (sb.toString().equals(urlkey)) return true;
        ReplacementServer.log("quavelin: wrong urlkey on " + ex.getRequestURI().getPath());
        ReplacementServer.reply(ex, 401, "text/plain", "invalid urlkey");
        return false;
    }

    static void json(HttpExchange ex, JSONObject out) throws Exception {
        ReplacementServer.reply(ex, 200, "application/json", out.toString());
    }
}
