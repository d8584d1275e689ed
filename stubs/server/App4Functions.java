package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the app server's functions behind the app4 (key-account) task screen, Details4: the
 * customer's accounts, LSIs and numbers, invoices and SRs, contacts, PAN/GST, ageing of the dues,
 * the RM score card, CRM service requests and their master lists, and the visit save of a customer
 * (which has no task of its own). State: seed-app4.json (customers, app4Accounts, invoices, app4SRs,
 * app4Scores, app4Master, crmSRs).
 */
final class App4Functions {

    static final String DF = "dd MMM yyyy hh:mm:ss a";

    private App4Functions() {
    }

    static void register(ReplacementServer s) {
        s.fun("app4MarkAsRead", req -> {
            CoreFunctions.task(s, req).put("rddt", now());
            return "ok";
        });
        s.fun("app4GetCustomerInfo", req -> customerInfo(s, req));
        s.fun("app4GetInvoices", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject inv : each(s.list("invoices"))) {
                if (!inv.optString("aid").equals(req.optString("aid")) || !inv.optString("lob").equals(req.optString("lob"))) continue;
                out.put(new JSONObject().put("invoiceNo", inv.getString("invoiceNo")).put("invoiceDt", inv.getString("invoiceDt"))
                        .put("totalAmount", inv.getString("totalAmount")).put("due", inv.getString("due"))
                        .put("crmAccountId", inv.optString("crmAccountId")).put("parentId", inv.optString("parentId")));
            }
            return out;
        });
        s.fun("app4GetSRs", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject sr : each(s.list("app4SRs"))) {
                if (!sr.optString("aid").equals(req.optString("aid")) || !sr.optString("lob").equals(req.optString("lob"))) continue;
                JSONObject c = new JSONObject(sr.toString());
                c.remove("aid");
                c.remove("lob");
                out.put(c);
            }
            return out;
        });
        s.fun("saveApp4Contact", req -> {
            JSONObject c = customer(s, req, req.optString("aid"));
            for (String k : new String[]{"cpdata", "cmdata", "cemdata", "cpmo", "cmmo", "cemmo", "cpfl", "cmfl", "cemfl"}) {
                if (req.has(k)) c.put(k, req.getString(k));
            }
            return "saved";
        });
        s.fun("app4GetAccountsList", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : accounts(s, req, req.optString("custId"))) {
                JSONObject o = new JSONObject().put("aid", a.getString("aid")).put("lob", a.getString("lob"));
                if (a.has("pan")) o.put("pan", a.getString("pan"));
                if (a.has("gst")) o.put("gst", a.getJSONArray("gst"));
                out.put(o);
            }
            return out;
        });
        s.fun("app4SavePANGST", req -> savePanGst(s, req));
        s.fun("app4getOutstandingBucketsAndroid", req -> buckets(s, req));
        s.fun("app4GetRank", req -> rank(s, req.getString("id")));
        s.fun("app4EmailRank", req -> {
            JSONObject u = AppServer.user(s, req.getString("id"));
            if (u == null || u.optString("email").isEmpty()) return "fail";
            JSONObject card = rank(s, u.getString("id"));
            s.list("sentEmails").put(new JSONObject().put("to", u.getString("email")).put("scoreCard", card).put("by", u.getString("id")));
            ReplacementServer.log("email to " + u.getString("email") + ": score card " + card);
            return "sent";
        });
        s.fun("app4GetMaster", req -> {
            Set<String> names = new LinkedHashSet<>();
            String ctype = req.getString("ctype");
            for (JSONObject m : each(s.list("app4Master"))) {
                if (ctype.equals("app4Type")) names.add(m.getString("type"));
                else if (!m.getString("type").equals(req.optString("type"))) continue;
                else if (ctype.equals("app4SubType")) names.add(m.getString("subType"));
                else if (ctype.equals("app4SubSubType") && m.getString("subType").equals(req.optString("subType"))) names.add(m.getString("subSubType"));
            }
            JSONArray out = new JSONArray();
            for (String n : names) out.put(new JSONObject().put("name", n));
            return out;
        });
        s.fun("app4CreateSR", req -> createSR(s, req));
        s.fun("app4ViewCRMSR", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject sr : each(s.list("crmSRs"))) {
                if (!sr.getString("lsi").equalsIgnoreCase(req.optString("lsi"))) continue;
                if (!req.has("multi") && !sr.getString("srNo").equalsIgnoreCase(req.optString("srNo"))) continue;
                out.put(new JSONObject().put("problem", sr.getJSONObject("problem")));
            }
            return out;
        });
        // A visit on a customer (no task: a negative taskId and the customer id in "aid") is stored
        // onto the customer; every other save goes on to the queued-save function of the core.
        ReplacementServer.Fun core = s.funs.get("saveAppTask");
        s.fun("saveAppTask", req -> {
            if (!"app4".equals(req.optString("app")) || req.optDouble("taskId", 0) >= 0) return core.call(req);
            JSONObject c = customer(s, req, req.optString("aid"));
            c.put("lastVisit", CoreFunctions.copy(req)).put("lvd", req.optString("dt", now()));
            c.remove("draft");
            s.list("saves").put(CoreFunctions.copy(req).put("kind", "saveAppTask").put("uid", req.getString("id")));
            return "saved";
        });
    }

    static String now() {
        return new SimpleDateFormat(DF, Locale.ENGLISH).format(new Date());
    }

    static Iterable<JSONObject> each(JSONArray a) {
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** The requesting user's app4 customer with this id. */
    static JSONObject customer(ReplacementServer s, JSONObject req, String custId) throws Exception {
        for (JSONObject c : each(s.list("customers"))) {
            if (c.optString("id").equals(custId) && c.optString("uid").equals(req.getString("id"))) return c;
        }
        throw new IllegalArgumentException("no customer " + custId + " of user " + req.optString("id"));
    }

    static java.util.List<JSONObject> accounts(ReplacementServer s, JSONObject req, String custId) throws Exception {
        customer(s, req, custId);
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject a : each(s.list("app4Accounts"))) if (a.getString("custId").equals(custId)) out.add(a);
        return out;
    }

    /** The rows behind one account-summary row: accounts of a LOB, the LSIs, the MSISDNs or the DELs. */
    static Object customerInfo(ReplacementServer s, JSONObject req) throws Exception {
        String type = req.getString("type");
        JSONArray out = new JSONArray();
        for (JSONObject a : accounts(s, req, req.getString("custId"))) {
            String lob = a.getString("lob");
            if (type.equals("daac") && lob.equals("Data") || type.equals("moac") && lob.equals("MO") || type.equals("flac") && lob.equals("FL")) {
                out.put(new JSONObject().put("Account ID", a.getString("aid")).put("LOB", lob).put("Name", a.optString("name")));
            } else if (type.equals("lsinum") && a.has("lsis")) {
                for (JSONObject l : each(a.getJSONArray("lsis"))) out.put(new JSONObject(l.toString()).put("crmAccountId", a.getString("aid")));
            } else if (type.equals("monum") && lob.equals("MO") || type.equals("delnum") && lob.equals("FL")) {
                JSONArray n = a.optJSONArray("numbers");
                for (int i = 0; n != null && i < n.length(); i++) {
                    out.put(new JSONObject().put(lob.equals("MO") ? "MSISDN" : "DEL", n.getString(i)).put("Account ID", a.getString("aid")));
                }
            } else if (!type.matches("daac|moac|flac|lsinum|monum|delnum")) {
                return "fail";
            }
        }
        return out;
    }

    /** Stores the PAN and the GST numbers by state of the customer's accounts, checking their form. */
    static Object savePanGst(ReplacementServer s, JSONObject req) throws Exception {
        java.util.List<JSONObject> mine = accounts(s, req, req.getString("custId"));
        JSONArray in = req.getJSONArray("accounts");
        for (JSONObject a : each(in)) {
            if (!a.getString("pan").matches("[A-Z]{5}[0-9]{4}[A-Z]")) return "fail";
            for (JSONObject g : each(a.getJSONArray("gst"))) {
                JSONArray nos = g.getJSONArray("gstNos");
                for (int i = 0; i < nos.length(); i++) {
                    if (!nos.getString(i).matches("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z].{3}")) return "fail";
                }
            }
        }
        for (JSONObject a : each(in)) {
            JSONObject stored = null;
            for (JSONObject m : mine) if (m.getString("aid").equals(a.getString("aid"))) stored = m;
            if (stored == null) return "fail";
            stored.put("pan", a.getString("pan")).put("gst", a.getJSONArray("gst"));
        }
        return "saved";
    }

    /** Outstanding amounts by LOB and by days past the due date, from the customer's invoices. */
    static Object buckets(ReplacementServer s, JSONObject req) throws Exception {
        String custId = req.getString("taskId");
        customer(s, req, custId);
        JSONObject out = new JSONObject();
        String[] lobs = {"MO", "Data", "FL"};
        long[][] sums = new long[3][6];
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        long today = System.currentTimeMillis();
        for (JSONObject inv : each(s.list("invoices"))) {
            if (!inv.optString("aid").equals(custId)) continue;
            int l = java.util.Arrays.asList(lobs).indexOf(inv.optString("lob"));
            long due = Math.round(Double.parseDouble(inv.getString("due")));
            if (l < 0 || due <= 0) continue;
            long days = (today - df.parse(inv.getString("dueDt")).getTime()) / (24L * 3600 * 1000);
            int b = days < 0 ? 0 : days <= 30 ? 1 : days <= 60 ? 2 : days <= 90 ? 3 : 4;
            sums[l][b] += due;
            sums[l][5] += due;
        }
        for (int l = 0; l < 3; l++) {
            JSONObject o = new JSONObject();
            for (int b = 0; b < 5; b++) o.put("b" + (b + 1), String.valueOf(sums[l][b]));
            out.put(lobs[l].toLowerCase(), o.put("total", String.valueOf(sums[l][5])));
        }
        return out;
    }

    /** The user's score card: scores from app4Scores, ranks among all RMs and within each circle and city. */
    static JSONObject rank(ReplacementServer s, String uid) throws Exception {
        JSONObject me = null;
        for (JSONObject sc : each(s.list("app4Scores"))) if (sc.getString("uid").equals(uid)) me = sc;
        if (me == null) throw new IllegalArgumentException("no score of user " + uid);
        int nr = 1, circle = 1, city = 1;
        for (JSONObject sc : each(s.list("app4Scores"))) {
            if (sc.getDouble("score") <= me.getDouble("score")) continue;
            nr++;
            if (sc.getString("circle").equals(me.getString("circle"))) circle++;
            if (sc.getString("city").equals(me.getString("city"))) city++;
        }
        return new JSONObject().put("n", me.getString("name")).put("l", me.getString("lob")).put("s", me.getString("segment"))
                .put("score", me.getString("score")).put("lscore", me.getString("lscore")).put("nr", String.valueOf(nr))
                .put("cr", new JSONObject().put(me.getString("circle"), String.valueOf(circle)).put(me.getString("city"), String.valueOf(city)));
    }

    /** A new CRM SR for an LSI of the user's customers, its type path checked against the master list. */
    static Object createSR(ReplacementServer s, JSONObject req) throws Exception {
        boolean known = false;
        for (JSONObject m : each(s.list("app4Master"))) {
            known |= m.getString("type").equals(req.getString("stype")) && m.getString("subType").equals(req.getString("stype1"))
                    && m.getString("subSubType").equals(req.getString("stype2"));
        }
        if (!known || req.getString("lsino").length() < 5) return "fail";
        JSONArray all = s.list("crmSRs");
        String srNo = "CRM-" + (70001 + all.length());
        String dt = now();
        JSONObject problem = new JSONObject().put("taskId", srNo).put("status", "Open").put("type", req.getString("stype"))
                .put("subType", req.getString("stype1")).put("subSubType", req.getString("stype2")).put("caseType", "Service Request")
                .put("sla", "48 hours").put("description", req.getString("name") + ": " + req.getString("stype2"))
                .put("comments", "Contact " + req.getString("cpmo") + " (" + req.getString("cmmo") + ", " + req.getString("cemmo") + ")")
                .put("timeRaised", dt).put("timeChanged", dt).put("createdDate", dt).put("activityStatus", "Assigned");
        all.put(new JSONObject().put("srNo", srNo).put("lsi", req.getString("lsino")).put("by", req.getString("id")).put("problem", problem));
        return new JSONObject().put("srNo", srNo);
    }
}
