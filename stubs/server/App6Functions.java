// Stand-in for the app's server functions of app6 (broadband field tasks, Details6): OTPs, accept /
// onsite / reject / cancel / reschedule, copper health check, vector upgrade, Zerotouch check, IR form,
// materials, modems, plans, products, providers and NE lookups, worked out from the request and the
// stored app6 data (stubs/data/seed-app6.json).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/** app6 functions of the app's JSON server. */
final class App6Functions {

    private App6Functions() {
    }

    static void register(ReplacementServer s) {
        s.fun("app6CopperHealthCheck", req -> healthCheck(s, req));
        s.fun("app6DoVectorUpgrade", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (!t.optString("ot").equals("Technology Upgrade") || t.has("vu")) return "fail";
            t.put("vu", 1);
            return "success";
        });
        s.fun("app6SendOTP", req -> sendOtp(s, req));
        s.fun("app6VerifyOTP", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            JSONObject o = otp(s, req.getString("taskId"), req.optString("type"));
            if (o == null || !o.getString("otp").equals(req.optString("otp"))) return "invalid";
            s.list("app6Otps").remove(indexOf(s.list("app6Otps"), o));
            t.put(req.optString("type") + "OTPVerified", true);
            return "success";
        });
        s.fun("app6Reject", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (req.optString("reason").isEmpty()) return "fail";
            t.put("rejectReason", req.getString("reason")).put("rejectDt", req.optString("dt")).put("deleted", true);
            return "success";
        });
        s.fun("app6Accepted", req -> stamp(s, req, "Accept"));
        s.fun("app6Onsite", req -> {
            if (!req.has("lat") || !req.has("lng")) return "fail";
            Object out = stamp(s, req, "Onsite");
            CoreFunctions.task(s, req).put("onsiteLat", req.getDouble("lat")).put("onsiteLng", req.getDouble("lng"));
            return out;
        });
        s.fun("app6VerifyZerotouch", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (!t.optString("du").equals(req.optString("dslId"))) return "invalid task";
            if (!t.optString("ztStatus").equals("complete")) return "pendingInstallation";
            t.put("ztComplete", "Yes");
            return "verified";
        });
        s.fun("app6Reschedule", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            String apt = req.has("aptTime") ? req.getString("aptTime") : req.has("aptr") ? req.getString("aptr") : req.optString("apt");
            if (apt.isEmpty()) return "fail";
            t.put(req.has("aptr") ? "aptr" : "apt", apt).put("vdt", apt);
            if (req.has("cmn")) t.put("rescheduledWith", req.getString("cmn"));
            return "success";
        });
        s.fun("app6RescheduleModemTask", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (req.optString("ndt").isEmpty() || req.optString("reason").length() < 3) return "fail";
            t.put("vdt", req.getString("ndt")).put("rescheduleReason", req.getString("reason"));
            return "success";
        });
        s.fun("app6GetMaterials", req -> {
            JSONArray out = new JSONArray(), all = s.list("app6Materials");
            String chosen = req.has("materials") ? req.getJSONArray("materials").toString() : "[]";
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (req.has("bin") && !m.getJSONArray("bins").toString().contains("\"" + req.getString("bin") + "\"")) continue;
                if (chosen.contains("\"" + m.getString("name") + "\"")) continue;
                JSONObject c = new JSONObject(m.toString());
                c.remove("bins");
                out.put(c);
            }
            return out;
        });
        s.fun("app6CancelDelivery", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (!req.has("reason")) return "fail";
            t.put("deliveryCancelReason", req.getString("reason")).put("nextStep", req.optString("nextStep"));
            if (req.optString("nextStep").equals("Send to wiring engineer")) t.put("deleted", true);
            return "success";
        });
        s.fun("app6UpdateComments", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (t.has("irf") && !t.has("irPdf")) return "noir";
            if (req.optString("comments").length() < 5) return "fail";
            if (!t.has("comments")) t.put("comments", new JSONArray());
            t.getJSONArray("comments").put(new JSONObject().put("c", req.getString("comments")).put("by", req.getString("id")));
            return "success";
        });
        s.fun("app6ViewPDF", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            return t.has("irPdf") ? new JSONObject().put("url", t.getString("irPdf")) : "noir";
        });
        s.fun("app6GetModems", req -> s.list("app6Modems"));
        s.fun("app6SendNRSMS", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            long now = System.currentTimeMillis();
            if (now - t.optLong("nrSmsAt", 0) < 10 * 60 * 1000L) return "rushed";
            t.put("nrSmsAt", now).put("nrSmsCount", t.optInt("nrSmsCount") + 1);
            ReplacementServer.log("SMS to " + t.getString("mob") + ": our engineer tried to call you about your broadband order");
            return "success";
        });
        s.fun("app6GetPlans", req -> {
            CoreFunctions.task(s, req);
            JSONArray out = new JSONArray(), all = s.list("app6Plans");
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (p.getString("tech").equals(req.optString("tech")) && p.getString("speed").equals(req.optString("speed"))) out.put(p);
            }
            return out.length() == 0 ? "noPlans" : out;
        });
        s.fun("app6GetProducts", req -> s.list("app6Products"));
        s.fun("app6GetProviders", req -> {
            JSONArray out = new JSONArray(), all = s.list("app6Providers");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("prodId").equals(req.optString("prodId"))) out.put(all.getJSONObject(i));
            return out;
        });
        s.fun("appCheckNewPlan", req -> {
            JSONObject t = CoreFunctions.task(s, req), plan = req.getJSONObject("plan");
            t.put("newPlan", plan.getString("title")).put("nen", req.optString("nen"));
            ReplacementServer.log("SMS to " + t.getString("mob") + ": your plan will change to " + plan.getString("title"));
            // a plan dearer than the present one needs the customer's OTP
            if (plan.optDouble("price", 0) > t.optDouble("planPrice", 0)) {
                String otp = newOtp(s, t, "plan", t.getString("mob"));
                return new JSONObject().put("status", "otpr").put("otp", otp);
            }
            return new JSONObject().put("status", "notified");
        });
        s.fun("a6GetNE", req -> {
            JSONArray out = new JSONArray(), all = s.list("app6NEs");
            String city = req.optJSONObject("city") == null ? null : req.getJSONObject("city").optString("n");
            for (int i = 0; i < all.length(); i++) {
                JSONObject ne = all.getJSONObject(i);
                if (!ne.getString("rsu").equalsIgnoreCase(req.optString("rsu")) || ne.optBoolean("ftth") != req.has("ftth")) continue;
                if (city != null && !city.equals(ne.optString("city"))) continue;
                out.put(new JSONObject().put("name", ne.getString("name")).put("neType", ne.getString("type")));
            }
            if (out.length() == 0) return "fail";
            return new JSONObject().put("nes", out);
        });
        s.fun("app6CheckNE", req -> {
            JSONArray all = s.list("app6NEs");
            String name = req.getJSONObject("selNE").getString("name");
            for (int i = 0; i < all.length(); i++) {
                JSONObject ne = all.getJSONObject(i);
                if (ne.getString("name").equals(name)) return ne.getInt("used") >= ne.getInt("ports") ? "choked" : "ok";
            }
            return "fail";
        });
        // the queued kinds are stored by CoreFunctions; on top of that a cancelled task leaves the
        // list and a generated IR form becomes a PDF that app6ViewPDF hands out
        ReplacementServer.Fun store = s.funs.get("app6Cancel");
        s.fun("app6Cancel", req -> {
            Object out = store.call(req);
            CoreFunctions.task(s, req).put("deleted", true);
            return out;
        });
        ReplacementServer.Fun pdf = s.funs.get("app6GeneratePDF");
        s.fun("app6GeneratePDF", req -> {
            Object out = pdf.call(req);
            JSONObject t = CoreFunctions.task(s, req);
            String name = "ir-" + t.get("id") + ".pdf";
            Files.createDirectories(Multipart.store());
            Files.write(Multipart.store().resolve(name), irForm(t).getBytes(StandardCharsets.ISO_8859_1));
            t.put("irPdf", "/files/" + name);
            return out;
        });
        // the direct saves of app6 that the screen reads as "success" (ONT configuration, wiring,
        // faulty ISP, B2B steps)
        ReplacementServer.Fun save = s.funs.get("saveAppTask");
        s.fun("saveAppTask", req -> {
            JSONObject t;
            try {
                t = CoreFunctions.task(s, req);
            } catch (Exception e) {
                return save.call(req);
            }
            if (!t.optString("a").equals("app6")) return save.call(req);
            // a modem delivery must hand over the modem the order names and take back the old one
            if (t.has("mdn") && req.has("mdn") && !t.getString("mdn").equalsIgnoreCase(req.getString("mdn"))) return "mdnMismatch";
            if (t.has("omdn") && req.optString("mrt").equals("Yes") && !t.getString("omdn").equalsIgnoreCase(req.optString("omdn"))) return "mdrMismatch";
            Object out = save.call(req);
            String action = req.optString("action");
            boolean step = req.has("b2b") && (action.equals("accept") || action.equals("onsite"));
            String now = App4Functions.now();
            if (step) t.put(action.equals("accept") ? "configurationAccept" : "configurationOnsite", now);
            if (req.has("ONTC")) t.put("configCompleted", 1);
            if (req.has("ONTW")) t.put("wiringCompleted", 1);
            if (req.has("mdn")) t.put("delivered", true);
            // a finished task leaves the user's list; configuration, wiring, faulty-ISP saves and B2B steps keep it
            if (!step && !req.has("ONTC") && !req.has("ONTW") && !req.has("fisp")) t.put("deleted", true);
            return req.has("ONTC") || req.has("ONTW") || req.has("fisp") || req.has("b2b") ? "success" : out;
        });
    }

    static int indexOf(JSONArray a, Object o) {
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == o) return i;
        return -1;
    }

    /** The OTP waiting for this task and purpose, or null. */
    static JSONObject otp(ReplacementServer s, String taskId, String purpose) throws Exception {
        JSONArray a = s.list("app6Otps");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.getString("taskId").equals(taskId) && o.getString("purpose").equals(purpose)) return o;
        }
        return null;
    }

    /** A new 4-digit OTP (1000-9999) for the task and purpose (replacing an earlier one), "sent" by SMS to the log. */
    static String newOtp(ReplacementServer s, JSONObject t, String purpose, String mobile) throws Exception {
        JSONObject old = otp(s, t.getString("id"), purpose);
        if (old != null) s.list("app6Otps").remove(indexOf(s.list("app6Otps"), old));
        String otp = String.valueOf(1000 + AppServer.RANDOM.nextInt(9000));
        s.list("app6Otps").put(new JSONObject().put("taskId", t.getString("id")).put("purpose", purpose).put("otp", otp));
        ReplacementServer.log("SMS to " + mobile + ": OTP " + otp + " for task " + t.get("id") + " (" + purpose + ")");
        return otp;
    }

    /**
     * SAFO OTPs (safo: 1) go to the customer or to the user and are checked here by app6VerifyOTP;
     * the cancel / reschedule / happy-code OTPs come back as "sent_OTP" for the screen to compare.
     */
    static Object sendOtp(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject t = CoreFunctions.task(s, req);
        if (req.has("safo")) {
            String type = req.optString("type");
            String mobile = type.equals("user") ? AppServer.user(s, req.getString("id")).getString("mobile") : t.getString("mob");
            newOtp(s, t, type, mobile);
            return "success";
        }
        String purpose = req.has("cancel") ? "cancel" : req.has("rtr") ? "happycode" : "reschedule";
        String mobile = req.optString("mobile", t.getString("mob"));
        if (!mobile.equals(t.getString("mob"))) return "fail";
        return "sent_" + newOtp(s, t, purpose, mobile);
    }

    /** Stores the accept / onsite time the screen sends (configurationAccept, wiringOnsite, ...). */
    static Object stamp(ReplacementServer s, JSONObject req, String suffix) throws Exception {
        JSONObject t = CoreFunctions.task(s, req);
        boolean any = false;
        for (Iterator<String> k = req.keys(); k.hasNext(); ) {
            String key = k.next();
            if (key.endsWith(suffix)) {
                t.put(key, req.get(key));
                any = true;
            }
        }
        return any ? "success" : "fail";
    }

    /** The line's health: the port of the exchange at IPAddress/slot/port; OK within the seeded limits. */
    static Object healthCheck(ReplacementServer s, JSONObject req) throws Exception {
        JSONArray ports = s.list("app6Ports");
        for (int i = 0; i < ports.length(); i++) {
            JSONObject p = ports.getJSONObject(i);
            if (!p.getString("ip").equals(req.optString("IPAddress")) || !p.getString("slot").equals(req.optString("slot"))
                    || !p.getString("port").equals(req.optString("port"))) continue;
            if (p.getDouble("snr") < 6) return "Line not OK: SNR margin " + p.get("snr") + " dB";
            if (p.getDouble("att") > 50) return "Line not OK: attenuation " + p.get("att") + " dB";
            return "success";
        }
        return "fail";
    }

    /** A one-page PDF of the installation report with the task's customer and work order. */
    static String irForm(JSONObject t) throws Exception {
        String text = "Installation report " + t.optString("wo") + " " + t.optString("cn");
        String stream = "BT /F1 12 Tf 40 780 Td (" + text.replace("(", "").replace(")", "") + ") Tj ET";
        return "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                + "4 0 obj<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream endobj\n"
                + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
    }
}
