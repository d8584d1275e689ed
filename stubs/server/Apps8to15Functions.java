// Stand-in for the app server's functions behind the task screens of apps 8, 10, 12, 14 and 15
// (Details8, Details10, Details10_channel, Details12, Details14, Details15) and Main.getApp10Data.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Answers from the stored state (seed-apps8to15.json and what saves changed): app8 receivers and the
 * driver's last fix, app10 happy codes, contacts, KPIs and the managers' data, app12 beats, plans,
 * numbers, leads, customers, orders, work orders and network elements, app14's SAFO link.
 * SMS and e-mails are logged and kept in "sms" / "sentEmails"; OTPs and happy codes are random.
 */
final class Apps8to15Functions {

    static final SimpleDateFormat DF = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private Apps8to15Functions() {
    }

    static void register(ReplacementServer s) {
        // app8: the saves' actions change the task (reallocateSPR hands it to the picked receiver)
        ReplacementServer.Fun store = s.funs.get("saveAppTask");
        s.fun("saveAppTask", req -> {
            // a new record (Details12's new leads, Details15's surveys): the app makes its negative id
            if (req.optString("app").matches("app1[25]") && req.optString("taskId").startsWith("-") && find(s.list("tasks"), "id", req.getString("taskId")) == null)
                s.list("tasks").put(new JSONObject().put("id", req.getLong("taskId")).put("a", req.getString("app")).put("uid", req.getString("id")).put("created", DF.format(new Date())));
            // an app10 channel visit to a B2C agency: the agency's visit count and last visit
            if (req.optBoolean("isChannel") && req.optInt("type") == 3) {
                JSONObject a = find(s.list("app10Agencies"), "id", req.getString("taskId"));
                if (a == null) return "fail";
                a.put("vc", a.optInt("vc") + 1).put("lvdt", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()));
                if (req.has("mom")) a.put("lvs", req.getString("mom"));
                s.list("saves").put(CoreFunctions.copy(req).put("kind", "saveAppTask").put("uid", req.getString("id")).put("taskId", req.getString("taskId")));
                return "saved";
            }
            if ("reallocateSPR".equals(req.optString("action"))) {
                JSONObject spro = req.getJSONObject("spro");
                JSONObject t = CoreFunctions.task(s, req);
                AppServer.user(s, spro.getString("id"));
                Object r = store.call(req);
                t.put("uid", spro.getString("id"));
                return r;
            }
            return store.call(req);
        });
        // the driver's last fix: the latest driver save (dr*) with a location on a task of the same DC
        s.fun("app8TrackDriver", req -> {
            String dc = CoreFunctions.task(s, req).optString("dc");
            JSONArray saves = s.list("saves");
            for (int i = saves.length() - 1; i >= 0; i--) {
                JSONObject r = saves.getJSONObject(i), t = find(s.list("tasks"), "id", r.optString("taskId"));
                if (t != null && t.optString("dc").equals(dc) && r.optString("action").startsWith("dr") && r.has("lat"))
                    return new JSONObject().put("lat", r.getDouble("lat")).put("lng", r.getDouble("lng"));
            }
            return "fail";
        });
        s.fun("app8GetTocoReceiver", req -> receivers(s, req, "toco"));
        s.fun("app8GetSPReceivers", req -> receivers(s, req, "spr"));

        // app10
        s.fun("app10TriggerHappyCode", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (!t.optString("oid").equals(req.optString("srNumber")) || !t.optString("mob").equals(req.optString("contactPhoneNumber")))
                return "invalid";
            if (!t.has("hc")) t.put("hc", String.format("%04d", AppServer.RANDOM.nextInt(10000)));
            sms(s, t.getString("mob"), "Your happy code for SR " + t.getString("oid") + " is " + t.getString("hc"));
            return "sent";
        });
        s.fun("app10SaveOtherContact", req -> {
            JSONObject t = find(s.list("app10Agencies"), "id", req.getString("taskId"));
            if (t == null) t = CoreFunctions.task(s, req);
            if (!req.optString("omob").matches("[6-9][0-9]{9}")) return "fail";
            JSONObject c = new JSONObject().put("ocn", req.getString("ocn")).put("omob", req.getString("omob")).put("oem", req.optString("oem"));
            if (!t.has("otherContacts")) t.put("otherContacts", new JSONArray());
            t.getJSONArray("otherContacts").put(c);
            for (String k : new String[]{"ocn", "omob", "oem"}) t.put(k, c.get(k));
            return "saved";
        });
        s.fun("app10GetKPIs", req -> kpis(s, req.getString("forId")));
        s.fun("app10EmailKPIs", req -> {
            JSONObject a = find(s.list("app10Agencies"), "id", req.getString("agencyId"));
            if (a == null || !a.has("em")) return "fail";
            s.list("sentEmails").put(new JSONObject().put("to", a.getString("em")).put("by", req.getString("id"))
                    .put("subject", "KPIs of " + a.getString("cn")).put("kpis", kpis(s, a.getString("ato"))));
            ReplacementServer.log("e-mail to " + a.getString("em") + ": KPIs of " + a.getString("cn"));
            return a.getString("em");
        });
        // Main.getApp10Data: a manager's TSMs (with their agency counts) and the agencies of them and theirs
        s.fun("app10GetData", req -> {
            String me = req.getString("id");
            JSONArray tsms = new JSONArray(), agencies = new JSONArray(), users = s.list("users"), all = s.list("app10Agencies");
            java.util.Set<String> team = new java.util.HashSet<>();
            team.add(me);
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (!me.equals(u.optString("app10Manager"))) continue;
                team.add(u.getString("id"));
                int b2c = 0, b2b = 0;
                for (int j = 0; j < all.length(); j++) {
                    JSONObject a = all.getJSONObject(j);
                    if (a.getString("ato").equals(u.getString("id"))) {
                        if (a.getInt("type") == 3) b2c++;
                        else b2b++;
                    }
                }
                tsms.put(new JSONObject().put("a", "app10").put("type", 2).put("id", u.getString("id")).put("cn", u.getString("name"))
                        .put("mob", u.getString("mobile")).put("em", u.optString("email")).put("b2c", b2c).put("b2b", b2b));
            }
            for (int j = 0; j < all.length(); j++) {
                JSONObject a = all.getJSONObject(j);
                // an agency opens as a type-3 visit, with its KPIs; one visit a day (cv: can visit)
                if (team.contains(a.getString("ato")))
                    agencies.put(new JSONObject(a.toString()).put("a", "app10").put("app10KPIs", kpis(s, a.getString("id")))
                            .put("cv", !new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()).equals(a.optString("lvdt"))));
            }
            return new JSONObject().put("tsms", tsms).put("agencies", agencies);
        });

        // app12
        // the beat plan (PushFunctions' answer) with what the edit needs: the user's sub-pillars to pick from and the plan's beat ids
        ReplacementServer.Fun beats = s.funs.get("app12GetBeats");
        s.fun("app12GetBeats", req -> {
            JSONObject r = (JSONObject) beats.call(req);
            JSONArray ids = new JSONArray(), b = r.getJSONArray("beats");
            for (int i = 0; i < b.length(); i++) ids.put(b.getJSONObject(i).optString("id"));
            return r.put("tags", AppServer.user(s, req.getString("id")).optJSONArray("app12Tags")).put("ids", ids);
        });
        // the plan's beats (ids) are replaced by the ones sent; each needs a date and a sub-pillar of the user's
        s.fun("app12SaveBeats", req -> {
            JSONArray all = s.list("beats"), keep = new JSONArray(), in = req.getJSONArray("beats"), ids = req.getJSONArray("ids");
            JSONArray tags = AppServer.user(s, req.getString("id")).optJSONArray("app12Tags");
            java.util.Set<String> old = new java.util.HashSet<>();
            for (int i = 0; i < ids.length(); i++) old.add(ids.getString(i));
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                if (!(b.optString("uid").equals(req.getString("id")) && old.contains(b.optString("id")))) keep.put(b);
            }
            for (int i = 0; i < in.length(); i++) {
                JSONObject b = in.getJSONObject(i);
                DF.parse(b.getString("dt"));
                if (tags == null || find(tags, "neid", b.getString("neid")) == null) return "fail";
                keep.put(new JSONObject(b.toString()).put("uid", req.getString("id")).put("id", "B-" + Long.toHexString(AppServer.RANDOM.nextLong())));
            }
            s.db.put("beats", keep);
            return "saved";
        });
        s.fun("app12GetBillPlans", req -> filter(s.list("app12BillPlans"), "cityId", req.getString("cityId")));
        s.fun("app12GetBillPlanOptions", req -> {
            JSONObject c = find(s.list("app12Customers"), "dslid", req.getString("dslid"));
            if (c == null || !c.getString("aid").equals(req.getString("aid"))) return "fail";
            int max = speed(req.getString("maxSpeed"));
            JSONArray out = new JSONArray(), plans = s.list("app12BillPlans");
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.getJSONObject(i);
                if (p.optString("type").equals(req.optString("type")) && speed(p.getString("speed")) <= max && !p.getString("name").equals(c.getString("bp")))
                    out.put(new JSONObject().put("bp", p.getString("name")).put("bpid", p.getString("id")).put("speed", p.getString("speed")).put("pay", p.get("pay")));
            }
            return out;
        });
        // the first free number of the city whose exchange (RSU) matches; it is held for the asker
        s.fun("app12GetNMSOptions", req -> {
            JSONArray nums = s.list("app12Numbers");
            for (int i = 0; i < nums.length(); i++) {
                JSONObject n = nums.getJSONObject(i);
                if (n.getString("city").equals(req.getString("city")) && n.getString("rsu").equals(req.getString("rsu")) && !n.has("heldBy")) {
                    n.put("heldBy", req.getString("id"));
                    return new JSONObject().put("number", n.getString("number")).put("rsu", n.getString("rsu"));
                }
            }
            return "fail";
        });
        s.fun("app12UpdateFollowUp", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            DF.parse(req.getString("fd2"));
            t.put("fd2", req.getString("fd2"));
            return "saved";
        });
        s.fun("app12SendPaymentLink", req -> {
            if (!req.optString("mobile").matches("[6-9][0-9]{9}") || Double.parseDouble(req.getString("payamt")) <= 0) return "fail";
            s.list("paymentLinks").put(CoreFunctions.copy(req).put("by", req.getString("id")).put("paid", false));
            sms(s, req.getString("mobile"), "Pay Rs " + req.getString("payamt") + " for " + req.getString("paybill") + " at " + s.base() + "/pay");
            return "sent";
        });
        s.fun("app12SendOTP", req -> {
            if (!req.optString("mobile").matches("[6-9][0-9]{9}")) return "fail";
            String otp = String.format("%06d", AppServer.RANDOM.nextInt(1000000)); // the OTP field takes 6 characters
            s.list("otps").put(new JSONObject().put("mobile", req.getString("mobile")).put("otp", otp).put("planName", req.optString("planName")).put("by", req.getString("id")));
            sms(s, req.getString("mobile"), "OTP " + otp + " to change your plan to " + req.optString("planName"));
            // the app reads the code from the answer: two characters then the OTP, Base64
            return Base64.getEncoder().encodeToString(("OT" + otp).getBytes(StandardCharsets.UTF_8));
        });
        s.fun("app12RejectLead", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (req.optString("reason").length() < 5) return "fail";
            t.put("sts", "Dropped").put("rejectReason", req.getString("reason"));
            return "saved";
        });
        s.fun("app12GetCustomerDetails", req -> {
            String n = req.getString("number");
            JSONArray cs = s.list("app12Customers");
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                if (c.getString("mob").equals(n) || c.getString("dslid").equals(n)) return c;
            }
            return new JSONObject().put("err", "No customer with number " + n);
        });
        // the user's leads (app12 tasks of types 2, 3, 17) by status: today, this month and all
        s.fun("app12GetDashboard", req -> {
            String today = DAY.format(new Date()), month = today.substring(0, 7);
            String[] rows = {"Leads", "Ordered", "Installed", "Dropped"};
            int[][] n = new int[rows.length][3];
            JSONArray tasks = s.list("tasks");
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject t = tasks.getJSONObject(i);
                if (!t.optString("a").equals("app12") || !t.optString("uid").equals(req.getString("id")) || !String.valueOf(t.optInt("type")).matches("2|3|17")) continue;
                String d = t.has("vdt") ? DAY.format(DF.parse(t.getString("vdt"))) : "";
                String sts = t.optString("sts");
                for (int r = 0; r < rows.length; r++) {
                    if (r > 0 && !sts.equals(rows[r])) continue;
                    if (d.equals(today)) n[r][0]++;
                    if (d.startsWith(month)) n[r][1]++;
                    n[r][2]++;
                }
            }
            JSONArray out = new JSONArray().put(new JSONObject().put("f1", "").put("f2", "Today").put("f3", "MTD").put("f4", "Total"));
            for (int r = 0; r < rows.length; r++)
                out.put(new JSONObject().put("f1", rows[r]).put("f2", "" + n[r][0]).put("f3", "" + n[r][1]).put("f4", "" + n[r][2]));
            return out;
        });
        s.fun("app12GetOrderStatus", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            JSONObject o = find(s.list("app12Orders"), "orderId", req.getString("orderId"));
            if (o == null || !o.getString("cafNumber").equals(req.getString("cafNumber"))) return "fail_No order " + req.getString("orderId");
            if (!o.getString("status").equals("In Progress")) t.put("sts", o.getString("status"));
            JSONObject r = new JSONObject(o.toString());
            r.remove("cafNumber");
            return r;
        });
        s.fun("getWorkOrderStatus", req -> {
            JSONObject w = find(s.list("workOrders"), "Order Id".equals(req.optString("dd13")) ? "orderId" : "caf", req.optString("caf13"));
            if (w == null) return "fail";
            return w.getString("status") + (w.has("dt") ? " (" + w.getString("dt") + ")" : "");
        });
        // the sub-pillars within 1 km with spare tags, nearest first; none: "unavailable"
        s.fun("app12GetNe", req -> {
            double lat = req.getDouble("lat"), lng = req.getDouble("lng");
            JSONArray nes = s.list("networkElements");
            java.util.List<JSONObject> near = new java.util.ArrayList<>();
            for (int i = 0; i < nes.length(); i++) {
                JSONObject t = nes.getJSONObject(i);
                double d = ScreenFunctions.metres(lat, lng, t.getDouble("lat"), t.getDouble("lng"));
                if (d <= 1000 && t.optInt("spareTags", Integer.parseInt(t.optString("spareTags", "0"))) > 0)
                    near.add(new JSONObject(t.toString()).put("distance", Math.round(d)));
            }
            if (near.isEmpty()) return "unavailable";
            near.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
            return new JSONArray(near);
        });

        // the map's feasibility answer with what Details12 reads of it: result, and the NE's speed, city and TM city
        ReplacementServer.Fun feasibility = s.funs.get("app12CheckFeasibility");
        s.fun("app12CheckFeasibility", req -> {
            Object r = feasibility.call(req);
            if (r instanceof JSONObject) {
                JSONObject o = (JSONObject) r, ne = find(s.list("networkElements"), "neid", o.optString("neid"));
                o.put("result", o.getBoolean("feasible"));
                for (String k : new String[]{"maxSpeed", "tmCityId", "city"}) if (ne != null && ne.has(k)) o.put(k, ne.get(k));
            }
            return r;
        });

        // app14
        s.fun("app14SendSAFOSMS", req -> {
            JSONObject t = CoreFunctions.task(s, req);
            if (!t.optString("a").equals(req.optString("appId")) || !t.has("mob")) return "fail";
            sms(s, t.getString("mob"), "Fill in your SAFO form at " + s.base() + "/safo/" + t.getString("id"));
            t.put("safoSent", DF.format(new Date()));
            return "Success";
        });
    }

    static JSONArray receivers(ReplacementServer s, JSONObject req, String kind) throws Exception {
        JSONArray out = new JSONArray(), all = s.list("app8Receivers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("kind").equals(kind) && r.getString("wi").equals(req.getString("wi")))
                out.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name")).put("mobile", r.getString("mobile")));
        }
        return out;
    }

    /** A user's KPIs from their daily records (days back from today): for each KPI today's value (FTD), this month's and last month's to date (sums). */
    static JSONObject kpis(ReplacementServer s, String uid) throws Exception {
        Calendar c = Calendar.getInstance();
        String today = DAY.format(c.getTime()), month = today.substring(0, 7);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.MONTH, -1);
        String last = DAY.format(c.getTime()).substring(0, 7);
        JSONObject out = new JSONObject().put("dt", DF.format(new Date()));
        JSONArray days = s.list("app10KpiDays");
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            if (!d.getString("uid").equals(uid)) continue;
            Calendar at = Calendar.getInstance();
            at.add(Calendar.DATE, -d.getInt("daysAgo"));
            String dt = DAY.format(at.getTime());
            for (Iterator<String> k = d.keys(); k.hasNext(); ) {
                String key = k.next();
                if (key.equals("uid") || key.equals("daysAgo")) continue;
                double v = d.getDouble(key);
                if (dt.equals(today)) add(out, key + "_FTD", v);
                if (dt.startsWith(month)) add(out, key + "_MTD", v);
                if (dt.startsWith(last) && Integer.parseInt(dt.substring(8)) <= dayOfMonth) add(out, key + "_LMTD", v);
            }
        }
        for (Iterator<String> k = out.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!key.equals("dt")) out.put(key, String.valueOf(Math.round(out.getDouble(key))));
        }
        return out;
    }

    static void add(JSONObject o, String key, double v) throws Exception {
        o.put(key, o.optDouble(key, 0) + v);
    }

    static int speed(String s) {
        return Integer.parseInt(s.replaceAll("[^0-9]", ""));
    }

    static void sms(ReplacementServer s, String mobile, String text) throws Exception {
        ReplacementServer.log("SMS to " + mobile + ": " + text);
        s.list("sms").put(new JSONObject().put("mobile", mobile).put("text", text));
    }

    static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        return null;
    }

    static JSONArray filter(JSONArray a, String key, String value) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) out.put(a.getJSONObject(i));
        return out;
    }
}
