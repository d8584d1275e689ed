package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's server functions of the task screens of apps 20 to 25 (Details20 …
 * Details25): revert reasons, customer/supervisor OTPs (random, logged in place of the SMS, kept
 * on the task and checked) and happy codes (the same, not checked), the SPO token, the BTS checks,
 * CBFT creation for app21 companies, the master lists, the EDT retest, and the app20 infra-shift
 * and app24/25 visit saves. Other saves go to CoreFunctions' saveAppTask.
 */
final class Apps20to25Functions {

    private Apps20to25Functions() {
    }

    static void register(ReplacementServer s) {
        s.fun("app20GetRevertReasons", req -> s.list("app20RevertReasons"));
        s.fun("app20SendOTP", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            String mobile = t.optString(t.has("ass") ? "lcm" : "mob");
            if (!mobile.equals(req.optString("mobile"))) return "fail";
            return "sent_" + code(t, "otp20", mobile);
        });
        s.fun("app20CallSPO", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            String token = "SPO-" + Long.toHexString(AppServer.RANDOM.nextLong()).toUpperCase();
            s.list("spoTokens").put(new JSONObject().put("token", token).put("orderId", t.getString("id"))
                    .put("appId", t.getString("a")).put("expires", System.currentTimeMillis() + 30 * 60 * 1000));
            return new JSONObject().put("token", token);
        });
        // the coordinator's installation reference, once the coordinator has closed it
        s.fun("a20CheckCoordInstall", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            return t.has("coordInstallRef") ? t.getString("coordInstallRef") : "coordPending";
        });
        // "Visit Not Required" is allowed only when every selected BTS was visited before
        s.fun("a20CheckBTSNoVisit", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            JSONArray sel = t.optJSONArray("selectedBTS");
            JSONArray visited = t.optJSONArray("visitedBTS");
            if (sel == null || sel.length() == 0) return "notAllowed";
            for (int i = 0; i < sel.length(); i++) {
                boolean seen = false;
                for (int j = 0; visited != null && j < visited.length(); j++) seen |= visited.getString(j).equals(sel.getString(i));
                if (!seen) return "notAllowed";
            }
            return "ok";
        });
        s.fun("app21CreateCBFTTask", req -> {
            JSONObject c = company(s, req);
            if (c == null) return "fail";
            if (!c.optString("status").equals("Interested") && !c.optString("status").equals("Quotation")) return "invalidStatus";
            if (c.has("cbftId")) return new JSONObject().put("businessError", true).put("msg", "A CBFT task " + c.getString("cbftId") + " already exists for this company");
            if (!c.optString("cmn").matches("[6-9][0-9]{9}")) return new JSONObject().put("businessError", true).put("msg", "The contact mobile number of the company is missing");
            String id = "CBFT" + (100000 + AppServer.RANDOM.nextInt(900000));
            c.put("cbftId", id);
            s.list("cbftTasks").put(new JSONObject().put("cbftId", id).put("companyId", c.get("id")).put("appId", req.optString("appId")).put("by", req.getString("id")));
            return new JSONObject().put("cbftId", id);
        });
        s.fun("app22SendOTP", req -> {
            String mobile = req.optString("mobile");
            if (!mobile.matches("[6-9][0-9]{9}")) return "fail";
            String otp = String.format("%04d", AppServer.RANDOM.nextInt(10000));
            ReplacementServer.log("SMS to " + mobile + ": your OTP is " + otp);
            s.list("otps22").put(new JSONObject().put("mobile", mobile).put("otp", otp).put("by", req.getString("id")));
            return "sent_" + otp;
        });
        s.fun("app23GetMaster", req -> master(s, "app23Masters", req));
        s.fun("app24GetMaster", req -> master(s, "app24Masters", req));
        s.fun("app25GetMaster", req -> master(s, "app25Masters", req));
        s.fun("app23SendOTP", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (!t.optString("siteId").equals(req.optString("siteId"))) return "invalid";
            if (req.has("apt")) return code(t, "cotp", t.getString("mob")); // the customer's appointment code, checked on the device
            code(t, "sotp", t.getString("supm"));
            return t.getString("supn") + " (" + mask(t.getString("supm")) + ")";
        });
        s.fun("app23CheckOTP", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            return t.has("sotp") && t.getString("sotp").equals(req.optString("otp")) ? "valid" : "invalid";
        });
        ReplacementServer.Fun edt = s.funs.get("app17EDT"); // Apps16to19Functions' EDT of the app17 lines
        s.fun("app17EDT", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            String si = req.optString("si");
            if (!si.equals(t.optString("dsl"))) return "invalid";
            JSONArray lines = s.list("edtLines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                if (!l.getString("si").equals(si)) continue;
                JSONObject res = new JSONObject(l.toString()).put("dt", req.optString("dt"));
                if (req.has("retestKey")) t.put("retest" + req.getString("retestKey"), res);
                return res;
            }
            return edt.call(req);
        });
        s.fun("app24ResendHappyCode", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (!t.optString("siteId").equals(req.optString("siteId"))) return "invalid";
            code(t, "hc", t.getString("custNo"));
            return "sent";
        });
        s.fun("app25ResendHappyCode", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            code(t, "hc", t.getString("custNo"));
            return "sent";
        });
        s.fun("app25SendOTP", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (req.optString("pwcapt").isEmpty()) return "fail";
            code(t, "pwcOtp", t.getString("custNo"));
            t.put("pwcapt", req.getString("pwcapt"));
            return mask(t.getString("custNo"));
        });
        // the infra shift's day start/end, app23's cabling, app25's PWC code and app20's moved task differ; other saves are CoreFunctions'
        ReplacementServer.Fun save = s.funs.get("saveAppTask");
        s.fun("saveAppTask", req -> {
            if (req.optString("app").equals("app23") && req.optString("action").equals("Complete") && req.optString("status").equals("Cabling")) {
                save.call(req); // cabling done: the task moves on, and the reply names its next status
                CoreFunctions.task(s, req).put("status", "Installation");
                return "Installation";
            }
            if (req.optString("app").equals("app25") && req.optString("action").equals("PWC") && req.has("pwcapt")) {
                JSONObject t = CoreFunctions.task(s, req);
                if (!req.optString("otp").equals(t.optString("pwcOtp"))) return "wrongotp";
            }
            if (req.optString("action").equals("MoveTask")) { // an SLA-delayed task handed back: it leaves the user's list
                Object out = save.call(req);
                CoreFunctions.task(s, req).put("deleted", true);
                return out;
            }
            // a new visit (Details24/25): stored, and answered with the appointment it was sent, which the screen reads back
            if (req.optString("action").equals("Visit")) {
                Object out = save.call(req);
                return "saved".equals(out) ? new JSONObject().put("apt", req.getString("apt")).put("vdt", req.optString("vdt", null)) : out;
            }
            if (!req.optString("action").equals("saveInfraShift")) return save.call(req);
            JSONObject t = CoreFunctions.task(s, req);
            // the shift's times are the server's, taken when the save arrives
            String now = App4Functions.now();
            boolean start = req.optString("outcome").equals("start");
            JSONArray shifts = t.optJSONArray("shifts");
            if (shifts == null) t.put("shifts", shifts = new JSONArray());
            if (start == t.has("startMarked")) return "fail";
            if (!start) {
                t.remove("startMarked");
                shifts.getJSONObject(shifts.length() - 1).put("end", now);
                return "end";
            }
            t.put("startMarked", true);
            shifts.put(new JSONObject().put("start", now));
            return new JSONObject().put("start", now).put("shift", shifts.length());
        });
    }

    /** A random 4-digit code kept on the task under key and sent (logged) to the mobile. */
    static String code(JSONObject task, String key, String mobile) throws Exception {
        String c = String.format("%04d", AppServer.RANDOM.nextInt(10000));
        task.put(key, c);
        ReplacementServer.log("SMS to " + mobile + ": code " + c + " for task " + task.get("id"));
        return c;
    }

    static String mask(String mobile) {
        return "XXXXXX" + mobile.substring(mobile.length() - 4);
    }

    /** The entries of a master list of this type (and of the asked bin / ffc, for entries that name one), as {name} or the stored shape. */
    static JSONArray master(ReplacementServer s, String list, JSONObject req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = s.list(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (!m.getString("type").equals(req.optString("type"))) continue;
            if (m.has("bin") && !m.getString("bin").equals(req.optString("bin"))) continue;
            if (m.has("ffc") && !m.getString("ffc").equals(req.optString("ffc"))) continue;
            JSONObject e = new JSONObject(m.toString());
            e.remove("type");
            out.put(e);
        }
        return out;
    }

    /** The app21 company named by taskId, if it is the user's (or nobody's). */
    static JSONObject company(ReplacementServer s, JSONObject req) throws Exception {
        JSONArray all = s.list("app21Companies");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("id").equals(req.optString("taskId")) && (!c.has("pwu") || c.getString("pwu").equals(req.getString("id"))))
                return c;
        }
        return null;
    }
}
