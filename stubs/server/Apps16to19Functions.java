package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the app server's functions behind the task screens of apps 16 to 19 (Details16,
 * Details17, Details18, Details19): computed from the request and the stored tasks and masters.
 */
final class Apps16to19Functions {

    private Apps16to19Functions() {
    }

    static final SimpleDateFormat DF = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /** The visit windows of a day (start hour, end hour). */
    static final int[][] WINDOWS = {{10, 12}, {12, 14}, {14, 16}, {16, 18}};

    static void register(ReplacementServer s) {
        // app17's Complete with the customer's happy code: a code other than the SR's (seeded or resent) is refused
        ReplacementServer.Fun save = s.funs.get("saveAppTask");
        s.fun("saveAppTask", req -> {
            if (req.optString("app").equals("app17") && req.optString("action").equals("Complete") && req.has("hc")
                    && !req.getString("hc").equals(CoreFunctions.task(s, req).optString("happyCode"))) return "invalid";
            return save.call(req);
        });
        // Details18's appointment save (its table kind): stored onto the task like the other queued saves
        s.fun("saveRVApt", req -> CoreFunctions.store(s, req));
        // Details16's reject reasons: the PRI master (ptype > name > stype) in "app16PRI"
        s.fun("app16GetPRI", req -> s.list("app16PRI"));
        s.fun("app17GetSlots", req -> slots(s, req));
        s.fun("app17GetPlans", req -> plans(s, req));
        s.fun("app17EDT", req -> edt(s, req));
        // mobile coverage at the customer's: poor below -105 dBm RSRP or -15 dB RSRQ; then the makes and models that support VoWiFi
        s.fun("app17VOWiFiCheck", req -> {
            JSONArray makes = s.list("app17VoWiFiDevices");
            if (req.optString("mode").equals("getDevices")) {
                for (int i = 0; i < makes.length(); i++)
                    if (makes.getJSONObject(i).getString("make").equals(req.optString("make")))
                        return new JSONObject().put("devices", makes.getJSONObject(i).getJSONArray("models"));
                return "fail";
            }
            s.list("app17Coverage").put(new JSONObject().put("si", req.optString("si")).put("rsrp", req.optString("rsrp")).put("rsrq", req.optString("rsrq")));
            if (Double.parseDouble(req.getString("rsrp")) >= -105 && Double.parseDouble(req.optString("rsrq", "0")) >= -15) return "noIssue";
            JSONArray out = new JSONArray();
            for (int i = 0; i < makes.length(); i++) out.put(makes.getJSONObject(i).getString("make"));
            return out;
        });
        // the line's last health figures kept by the network (voice and line info)
        s.fun("app17DTCache", req -> {
            JSONObject line = line(s, req.getString("si"));
            if (line == null || !line.has("dt")) return "fail";
            return line.getJSONObject("dt");
        });
        // the CRM view of the line: active/inactive (checkInactive), else its technology (ftth/noFTTH)
        s.fun("app17GetCRM", req -> {
            CoreFunctions.task(s, req);
            JSONObject line = line(s, req.optString("dslId"));
            if (line == null) return "fail";
            if (req.has("checkInactive")) return line.optString("crmStatus").equals("Inactive") ? "inactive" : "active";
            return line.optString("tech").equals("FTTH") ? "ftth" : "noFTTH";
        });
        s.fun("app17LogEDTError", req -> {
            s.list("app17EdtErrors").put(new JSONObject().put("taskId", req.optString("taskId")).put("sr", req.optString("sr"))
                    .put("dslId", req.optString("dslId")).put("error", req.optString("error")).put("dt", req.optString("dt")));
            return "logged";
        });
        // the resolution codes (RC) of the picked FFC for the SR's problem type and product
        s.fun("app17GetMaster", req -> {
            JSONArray out = new JSONArray(), all = s.list(req.getString("type"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.optString("ffc").equalsIgnoreCase(req.optString("ffc")) && m.optString("pt").equals(req.optString("pt"))
                        && m.optString("product").equals(req.optString("product"))) out.put(m);
            }
            return out;
        });
        // a new happy code for the customer: random, sent by SMS (logged) and kept on the task for the completion check
        s.fun("app17ResendHappyCode", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            String hc = String.format(Locale.ENGLISH, "%06d", AppServer.RANDOM.nextInt(1000000));
            t.put("happyCode", hc);
            s.list("app17HappyCodes").put(new JSONObject().put("taskId", req.getString("taskId")).put("hc", hc).put("reason", req.optString("rtr")));
            ReplacementServer.log("SMS to " + t.optString("mob") + ": share happy code " + hc + " with the engineer once your line works");
            return "sent";
        });
        s.fun("app17CheckCPE", req -> {
            JSONObject line = line(s, req.getString("dsl"));
            CoreFunctions.task(s, req);
            if (line == null || line.getInt("cpeBandwidth") < Integer.parseInt(req.getString("bandwidth"))) return "fail";
            return line.getString("cpe") + " supports " + req.getString("bandwidth") + " Mbps";
        });
        s.fun("app17SendOTP", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            String otp = String.format(Locale.ENGLISH, "%04d", AppServer.RANDOM.nextInt(10000));
            s.list("app17Otps").put(new JSONObject().put("taskId", req.getString("taskId")).put("type", req.getString("type")).put("otp", otp));
            ReplacementServer.log("SMS to " + t.optString("mob") + ": your OTP for the plan change is " + otp);
            return "success";
        });
        s.fun("app17VerifyOTP", req -> {
            CoreFunctions.task(s, req);
            JSONArray otps = s.list("app17Otps");
            for (int i = otps.length() - 1; i >= 0; i--) {
                JSONObject o = otps.getJSONObject(i);
                if (!o.getString("taskId").equals(req.getString("taskId")) || !o.getString("type").equals(req.getString("type"))) continue;
                if (!o.getString("otp").equals(req.optString("otp"))) return "invalid";
                o.put("verified", true);
                return "success";
            }
            return "fail";
        });
    }

    /**
     * The line's diagnostics (EDT) for the task's SI: its stored figures ("edt" of the line), each
     * run logged in "app17EdtRuns"; a retest (an action point's mode and iteration) answers with the figures at the next step;
     * "rushed" for a fourth run of the task within five minutes, "fail" for a line without figures.
     */
    static Object edt(ReplacementServer s, JSONObject req) throws Exception {
        CoreFunctions.task(s, req);
        JSONObject line = line(s, req.getString("si"));
        if (line == null || !line.has("edt")) return "fail";
        JSONArray runs = s.list("app17EdtRuns");
        long now = System.currentTimeMillis();
        int recent = 0;
        for (int i = 0; i < runs.length(); i++)
            if (runs.getJSONObject(i).getString("taskId").equals(req.getString("taskId")) && now - runs.getJSONObject(i).getLong("at") < 300000) recent++;
        if (recent >= 3) return "rushed";
        runs.put(new JSONObject().put("taskId", req.getString("taskId")).put("si", req.getString("si")).put("at", now)
                .put("mode", req.optString("mode", "complete")).put("iteration", req.optInt("iteration", 0)).put("retestKey", req.optString("retestKey")));
        JSONObject out = new JSONObject(line.getJSONObject("edt").toString());
        if (req.has("retestKey")) out.put("retestKey", req.getString("retestKey"));
        // a retest after an action point: the line is checked again at the next step
        if (req.has("iteration")) out.put("iteration", req.getInt("iteration") + 1);
        return out;
    }

    static JSONObject line(ReplacementServer s, String dsl) throws Exception {
        JSONArray lines = s.list("app17Lines");
        for (int i = 0; i < lines.length(); i++)
            if (lines.getJSONObject(i).getString("dsl").equals(dsl)) return lines.getJSONObject(i);
        return null;
    }

    /** The S2S offers for the line: the plans it can carry, its DTH boxes and the other offers; "esbFail" when the account is not the line's. */
    static Object plans(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject line = line(s, req.getString("dsl"));
        if (line == null) return "fail";
        if (!line.getString("acn").equals(req.optString("acn"))) return "esbFail";
        JSONArray out = new JSONArray(), all = s.list("app17Plans");
        for (int i = 0; i < all.length(); i++)
            if (Integer.parseInt(all.getJSONObject(i).getString("bandwidth")) <= line.getInt("maxBandwidth")) out.put(all.getJSONObject(i));
        return new JSONObject().put("plans", out).put("stb", line.getJSONArray("stb")).put("thanks", line.getJSONArray("thanks"));
    }

    /**
     * The free visit windows of the next three days for the task's RSU: windows already taken by
     * another task of the same RSU (its stored "slot") are left out; "sla" when the SLA ends before
     * the first window, "unavailable" when none is left.
     */
    static Object slots(ReplacementServer s, JSONObject req) throws Exception {
        CoreFunctions.task(s, req);
        JSONArray tasks = s.list("tasks"), out = new JSONArray();
        Calendar c = Calendar.getInstance();
        Date sla = req.has("sla") ? DF.parse(req.getString("sla")) : null;
        for (int d = 1; d <= 3; d++) {
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_MONTH, d);
            for (int[] w : WINDOWS) {
                String slot = DAY.format(c.getTime()) + String.format(Locale.ENGLISH, " %02d:00 - %02d:00", w[0], w[1]);
                boolean taken = false;
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject t = tasks.getJSONObject(i);
                    JSONObject mdf = t.optJSONObject("td") == null ? null : t.getJSONObject("td").optJSONObject("MDF");
                    taken |= slot.equals(t.optString("slot")) && mdf != null && mdf.optString("Name").equals(req.optString("rsu"));
                }
                if (!taken) out.put(slot);
            }
        }
        if (sla != null) {
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_MONTH, 1);
            if (sla.before(c.getTime())) return "sla";
        }
        return out.length() == 0 ? "unavailable" : out;
    }
}
