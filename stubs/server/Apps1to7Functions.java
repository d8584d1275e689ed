package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the app server's functions behind the task screens of apps 1, 2, 3, 5 and 7
 * (address verification, postpaid leads, SIM delivery, network assets, dues visits): e-mail and
 * customer OTPs (logged in place of the SMS/e-mail), the COCP status e-mail, app2's master lists,
 * appointment slots, CAF PDF, telecaller input, not-reachable SMS, number search
 * (NMS), FSE list, app5's network-element check, and saveAppTask's own cases (premises
 * verification with pending billing accounts; app5's new asset records). The other queued save
 * kinds are CoreFunctions'. State: seed-apps1to7.json.
 */
final class Apps1to7Functions {

    private Apps1to7Functions() {
    }

    static void register(ReplacementServer s) {
        s.fun("app1SendOTP", req -> {
            String email = req.optString("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "fail";
            String otp = otp(s, "app1", req.optString("mobile"), email);
            ReplacementServer.log("email OTP to " + email + " (customer " + req.optString("mobile") + "): " + otp);
            return "sent_" + otp;
        });
        s.fun("app1SendStatusEmail", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (!t.has("em")) return "fail";
            JSONObject st = t.optJSONObject("ovavst");
            String body = "AV status of task " + t.get("id") + (st == null ? "" : ": positive " + st.getJSONObject("positive").get("count")
                    + ", negative " + st.getJSONObject("negative").get("count") + ", hold " + st.getJSONObject("hold").get("count"));
            s.list("sentEmails").put(new JSONObject().put("to", t.getString("em")).put("taskId", t.get("id")).put("body", body).put("by", req.getString("id")));
            ReplacementServer.log("email to " + t.getString("em") + ": " + body);
            return "success";
        });
        s.fun("app2GetMaster", req -> {
            JSONArray out = new JSONArray();
            JSONArray all = s.list("app2Masters");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.getString("type").equals(req.optString("type")) && m.getString("product").equalsIgnoreCase(req.optString("product"))) {
                    out.put(new JSONObject().put("name", m.getString("name")));
                }
            }
            return out;
        });
        s.fun("app2GetAptSlots", req -> aptSlots(s, req));
        s.fun("generateCaf", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            String[] lines = {"Customer Application Form", "Task " + t.get("id"), "Name: " + t.optString("cn"),
                    "Mobile: " + t.optString("mob"), "Address: " + t.optString("ad") + " " + t.optString("pc"),
                    "Product: " + t.optString("p"), "Plan: " + t.optString("pln"),
                    "Number selected: " + req.optString("nc", "-"), "SIM no: " + req.getString("sn")};
            String name = "caf-" + t.get("id") + ".pdf";
            Files.write(Multipart.store().resolve(name), ScreenFunctions.pdf(lines));
            t.put("caf", "/files/" + name);
            return "/files/" + name;
        });
        s.fun("app2SaveTelecallerInput", req -> telecaller(s, req));
        s.fun("sendNotReachableSMS", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            s.list("smsSent").put(new JSONObject().put("kind", "notReachable").put("taskId", t.get("id")).put("mobile", t.getString("mob")));
            ReplacementServer.log("SMS to " + t.getString("mob") + ": we tried to reach you about your postpaid request");
            return "sent";
        });
        s.fun("checkNMS", req -> {
            CoreFunctions.task(s, req);
            JSONArray out = new JSONArray();
            JSONArray all = s.list("nmsNumbers");
            String nt = req.optString("nt", "Both"), number = req.optString("number");
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                if (n.has("blockedFor")) continue;
                boolean vanity = !n.getString("total").equals("0");
                if ((nt.equals("Vanity") && !vanity) || (nt.equals("Free") && vanity)) continue;
                if (!number.isEmpty() && !n.getString("number").contains(number)) continue;
                out.put(n);
                if (req.optString("srt").equals("Top 10") && out.length() == 10) break;
            }
            return out;
        });
        s.fun("app2SendOTP", req -> {
            if (!req.optString("mobile").matches("[6-9][0-9]{9}")) return "fail";
            String otp = otp(s, "app2", req.getString("mobile"), null);
            ReplacementServer.log("SMS OTP to " + req.getString("mobile") + " (" + req.optString("cn") + "): " + otp);
            return "sent_" + otp;
        });
        s.fun("app2GetFSE", req -> {
            JSONArray out = new JSONArray();
            JSONArray users = s.list("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.has("app2Role") && !u.getString("app2Role").equals("r13")) {
                    out.put(new JSONObject().put("id", u.getString("id")).put("userid", u.getString("mobile")).put("name", u.getString("name")));
                }
            }
            return out;
        });
        s.fun("verifyApp5NE", req -> verifyNE(s, req));
        ReplacementServer.Fun save = s.funs.get("saveAppTask");
        s.fun("saveAppTask", req -> {
            if (req.optString("app").equals("app5")) return saveAsset(s, req);
            if (req.has("pv")) {
                JSONArray pba = CoreFunctions.task(s, req).optJSONArray("pba");
                if (pba != null && pba.length() > 0) return "baIdsPending";
            }
            Object r = save.call(req);
            // a lead's journey: the FSE's start and arrival are kept as the task's flags
            String action = req.optString("action");
            if (action.equals("journey start")) CoreFunctions.task(s, req).put("start", 1);
            if (action.equals("onsite")) CoreFunctions.task(s, req).put("onsite", 1);
            return r;
        });
    }

    /** A 4-digit OTP, kept with whom it went to (the app checks it itself). */
    static String otp(ReplacementServer s, String kind, String mobile, String email) throws Exception {
        String otp = String.valueOf(1000 + AppServer.RANDOM.nextInt(9000));
        s.list("otpsSent").put(new JSONObject().put("kind", kind).put("mobile", mobile).put("email", email).put("otp", otp));
        return otp;
    }

    /** The pincode's slots of the day, less those other tasks of that pincode hold at that day. */
    static Object aptSlots(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject area = ScreenFunctions.find(s.list("app2Slots"), "pincode", req.optString("pincode"));
        if (area == null) return "{\"error\":\"pincode not served\"}";
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH), slot = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String d = day.format(df.parse(req.getString("dt")));
        JSONArray out = new JSONArray(), slots = area.getJSONArray("slots"), tasks = s.list("tasks");
        for (int i = 0; i < slots.length(); i++) {
            boolean taken = false;
            for (int j = 0; j < tasks.length(); j++) {
                JSONObject t = tasks.getJSONObject(j);
                if (!t.optString("pc").equals(area.getString("pincode")) || !t.has("apt")) continue;
                java.util.Date apt = df.parse(t.getString("apt"));
                taken |= day.format(apt).equals(d) && slot.format(apt).equals(slots.getString(i));
            }
            if (!taken) out.put(slots.getString(i));
        }
        return new JSONObject().put("slots", out);
    }

    /**
     * The telecaller's outcome: an appointment hands the lead to the chosen FSE ("delete": it
     * leaves the telecaller's list); another area needs a served pincode; a callback stays.
     */
    static Object telecaller(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject t = CoreFunctions.task(s, req);
        String outcome = req.getString("outcome");
        JSONObject rec = CoreFunctions.copy(req).put("taskId", t.get("id")).put("uid", req.getString("id")).put("kind", "app2SaveTelecallerInput");
        if (outcome.equals("Save Appointment")) {
            JSONObject fse = AppServer.user(s, req.getJSONObject("feng").getString("id"));
            if (fse == null) return "fail";
            t.put("uid", fse.getString("id")).put("apt", req.getString("aptTime")).put("outcome", outcome);
            s.list("saves").put(rec);
            return "delete";
        }
        if (outcome.equals("Other area lead")) {
            if (ScreenFunctions.find(s.list("app2Slots"), "pincode", req.optString("pc")) == null) return "invalidPincode";
            t.put("ad", req.getString("ad")).put("pc", req.getString("pc")).put("outcome", outcome);
            t.remove("uid");
            s.list("saves").put(rec);
            return "delete";
        }
        t.put("cbTime", req.getString("cbTime")).put("outcome", outcome);
        s.list("saves").put(rec);
        return "saved";
    }

    /**
     * An NE id's first three letters name its RSU, which must be one of the city's; a new asset
     * must not be stored yet, an existing one must be.
     */
    static Object verifyNE(ReplacementServer s, JSONObject req) throws Exception {
        String cityId = req.getString("cityId");
        boolean ne = req.getString("dataType").equals("Network Element");
        String key = ne ? "neid" : "man", id = req.getString(key).toUpperCase();
        if (ne) {
            JSONObject city = ScreenFunctions.find(s.list("app5Rsus"), "cityId", cityId);
            if (city == null || !city.getJSONArray("rsu").toString().contains("\"" + id.substring(0, 3) + "\"")) return "invalidRSU";
        }
        boolean stored = false;
        JSONArray assets = s.list("networkAssets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject a = assets.getJSONObject(i);
            stored |= a.optString(key).equalsIgnoreCase(id) && a.optString("cityId").equals(cityId);
        }
        String upd = req.optString("updtype", "New");
        if (upd.equals("New") && stored) return "exists";
        if (upd.equals("Existing") && !stored) return "invalid";
        return "ok";
    }

    /** app5's record of a network asset (its task id is a made-up negative number): a new asset, or the stored one updated. */
    static Object saveAsset(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject rec = CoreFunctions.copy(req).put("taskId", req.get("taskId")).put("uid", req.getString("id"));
        if (rec.opt("city") instanceof JSONObject) rec.put("cityId", rec.getJSONObject("city").getString("id"));
        String key = rec.has("neid") ? "neid" : "man";
        JSONArray assets = s.list("networkAssets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject a = assets.getJSONObject(i);
            if (rec.has(key) && a.optString(key).equalsIgnoreCase(rec.getString(key)) && a.optString("cityId").equals(rec.optString("cityId"))) {
                for (java.util.Iterator<String> k = rec.keys(); k.hasNext(); ) {
                    String n = k.next();
                    a.put(n, rec.get(n));
                }
                return "saved";
            }
        }
        assets.put(rec);
        return "saved";
    }
}
