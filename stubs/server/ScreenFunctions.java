package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Stand-in for the app server's functions behind the map, messages, web app, App4 invoice list and
 * MyPlan screens (feasibility at a point, invoice PDFs and their email, the circle's MyPlan master, boosters and plan
 * creation, the S2S web view log, messages), and for url2's /scripts/download.php that serves
 * message attachments. State: seed-screens.json; attachments: stubs/data/screens-files.
 */
final class ScreenFunctions {

    private ScreenFunctions() {
    }

    static void register(ReplacementServer s) {
        s.fun("app12CheckFeasibility", req -> feasibility(s, req));
        s.fun("getGRMInvoiceLocation", req -> invoicePdf(s, req));
        s.fun("app4EmailInvoice", req -> {
            JSONObject inv = find(s.list("invoices"), "invoiceNo", req.optString("invoiceNo"));
            if (inv == null || inv.optString("email").isEmpty()) return "fail";
            s.list("sentEmails").put(new JSONObject().put("to", inv.getString("email"))
                    .put("invoiceNo", inv.getString("invoiceNo")).put("by", req.getString("id")));
            ReplacementServer.log("email to " + inv.getString("email") + ": invoice " + inv.getString("invoiceNo"));
            return "sent";
        });
        s.fun("getMyPlan2", req -> {
            JSONObject master = find(s.list("myPlanMasters"), "circleId", req.optString("cid"));
            if (master == null) return "fail";
            JSONObject mp = new JSONObject(master.toString());
            JSONArray plans = mp.getJSONArray("plans");
            // each plan carries the task it is offered for
            for (int i = 0; i < plans.length(); i++) plans.getJSONObject(i).put("id", req.getString("taskId"));
            return mp;
        });
        s.fun("getMyPlanBoosters", req -> {
            JSONObject b = plan(s.list("myPlanBoosters"), req.optString("circleId"), req.optString("pid"));
            // a plan of the circle's master with no boosters stored has none
            JSONObject master = find(s.list("myPlanMasters"), "circleId", req.optString("circleId"));
            if (b == null && master != null && find(master.getJSONArray("plans"), "pid", req.optString("pid")) != null)
                b = new JSONObject().put("schemeBooster", new JSONArray()).put("vasBooster", new JSONArray());
            if (b == null) return "{\"error\":\"no boosters for this plan in the circle\"}";
            return new JSONObject().put("schemeBooster", b.getJSONArray("schemeBooster"))
                    .put("vasBooster", b.getJSONArray("vasBooster"));
        });
        s.fun("createCustomerPlan", req -> createPlan(s, req));
        s.fun("app17LogS2SWebView", req -> {
            s.list("s2sWebViewLogs").put(new JSONObject().put("by", req.getString("id"))
                    .put("response", req.optString("response")).put("dt", req.optString("dt")));
            return "ok";
        });
        s.fun("getMessages", req -> {
            JSONArray out = new JSONArray();
            JSONArray all = s.list("messages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (!m.getString("to").equals(req.getString("id"))) continue;
                if (req.has("msgId") && m.getLong("id") != req.getLong("msgId")) continue;
                JSONObject c = new JSONObject(m.toString());
                c.remove("to");
                out.put(c);
            }
            String dt = App4Functions.now();
            return new JSONObject().put("msgs", out).put("dt", dt);
        });
        s.path("/scripts/download.php", ex -> download(s, ex));
    }

    /**
     * Feasibility at a point: the nearest stored network element decides it (feasible within
     * 500 m). Points outside India are refused.
     */
    static Object feasibility(ReplacementServer s, JSONObject req) throws Exception {
        double lat = req.getDouble("lat"), lng = req.getDouble("lng");
        if (lat < 6 || lat > 37 || lng < 68 || lng > 98) return "fail";
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        JSONArray nes = s.list("networkElements");
        for (int i = 0; i < nes.length(); i++) {
            JSONObject t = nes.getJSONObject(i);
            double d = metres(lat, lng, t.getDouble("lat"), t.getDouble("lng"));
            if (d < bestD) {
                bestD = d;
                best = t;
            }
        }
        JSONObject r = new JSONObject();
        boolean ok = best != null && bestD <= 500;
        r.put("feasible", ok);
        if (best != null) r.put("neid", best.getString("neid")).put("neType", best.optString("neType")).put("distance", Math.round(bestD));
        r.put("msg", ok ? "Feasible: " + best.optString("neType") + " " + best.getString("neid") + " is " + Math.round(bestD) + " m away."
                : "Not feasible: no network element within 500 m.");
        return r;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Writes the invoice's PDF from its stored record and answers its path under url2. */
    static Object invoicePdf(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject inv = find(s.list("invoices"), "invoiceNo", req.optString("invoiceNo"));
        if (inv == null) return "fail";
        StringBuilder text = new StringBuilder();
        text.append("Invoice ").append(inv.getString("invoiceNo")).append(" dated ").append(inv.getString("invoiceDt")).append('\n');
        text.append("Customer: ").append(inv.optString("customer")).append(" (").append(inv.optString("aid")).append(")\n");
        JSONArray lines = inv.optJSONArray("lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            text.append(lines.getJSONObject(i).getString("item")).append(": Rs ").append(lines.getJSONObject(i).getString("amount")).append('\n');
        }
        text.append("Total: Rs ").append(inv.getString("totalAmount")).append("  Due: Rs ").append(inv.getString("due"));
        String name = "invoice-" + inv.getString("invoiceNo").replaceAll("[^A-Za-z0-9-]", "") + ".pdf";
        Files.write(Multipart.store().resolve(name), pdf(text.toString().split("\n")));
        return "/files/" + name;
    }

    /** A one-page PDF with the given lines in Helvetica, with a correct cross-reference table. */
    static byte[] pdf(String[] lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : lines) {
            content.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Checks the plan's components against the stored MyPlan master of the circle (the plan, its
     * freebie count, the items it offers, allocation limits) and stores the customer's plan under
     * a new id.
     */
    static Object createPlan(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject master = find(s.list("myPlanMasters"), "circleId", req.optString("circleId"));
        JSONObject plan = master == null ? null : find(master.getJSONArray("plans"), "pid", req.optString("pid"));
        if (plan == null) return "invalid";
        JSONObject boosters = plan(s.list("myPlanBoosters"), req.optString("circleId"), req.optString("pid"));
        JSONArray comp = req.getJSONArray("component");
        int freebies = 0;
        for (int i = 0; i < comp.length(); i++) {
            JSONObject c = comp.getJSONObject(i);
            String code = c.getString("itemcode");
            JSONObject item = has(plan.getJSONArray("sf"), code) ? master.getJSONObject("schemeFreebies").getJSONObject(code)
                    : has(plan.getJSONArray("vf"), code) ? master.getJSONObject("vasFreebies").getJSONObject(code) : null;
            int n = Integer.parseInt(c.getString("noOfAllocation"));
            if (item != null) {
                if (n > Integer.parseInt(item.getString("mxa"))) {
                    return new JSONObject().put("error", c.optString("config1") + " is allowed at most " + item.getString("mxa") + " times").toString();
                }
                freebies += n;
            } else if (boosters == null || (find(boosters.getJSONArray("schemeBooster"), "sc", code) == null
                    && find(boosters.getJSONArray("vasBooster"), "vcde", code) == null)) {
                return new JSONObject().put("error", c.optString("config1") + " is not offered with this plan").toString();
            }
        }
        if (freebies != plan.getInt("fc")) {
            return new JSONObject().put("error", "The plan needs " + plan.getInt("fc") + " free packs, " + freebies + " were chosen").toString();
        }
        String id = "MYP" + (1001 + s.list("customerPlans").length());
        s.list("customerPlans").put(new JSONObject().put("myPlanId", id).put("taskId", req.optString("taskId"))
                .put("pid", plan.getString("pid")).put("name", req.optString("name")).put("component", comp).put("by", req.getString("id")));
        return id;
    }

    /** url2/scripts/download.php?fn=/var/www/PATH&n=NAME&t=MIME: a stored message attachment. */
    static void download(ReplacementServer s, HttpExchange ex) throws Exception {
        Map<String, String> q = AppServer.query(ex.getRequestURI().getRawQuery());
        String fn = q.getOrDefault("fn", "");
        Path root = s.dataDir.resolve("screens-files").toAbsolutePath().normalize();
        Path p = fn.startsWith("/var/www/") ? root.resolve(fn.substring("/var/www/".length()).replaceAll("^/+", "")).normalize() : null;
        if (p == null || !p.startsWith(root) || !Files.isRegularFile(p)) {
            ReplacementServer.reply(ex, 404, "text/plain", "not found");
            return;
        }
        String name = q.getOrDefault("n", p.getFileName().toString()).replaceAll("[\"\\r\\n]", "");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        ReplacementServer.reply(ex, 200, q.getOrDefault("t", "application/octet-stream"), Files.readAllBytes(p));
    }

    /** The first object whose key equals value. */
    static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (value.equals(a.getJSONObject(i).optString(key, null))) return a.getJSONObject(i);
        }
        return null;
    }

    /** The entry of a circle's plan. */
    static JSONObject plan(JSONArray a, String circleId, String pid) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.getString("circleId").equals(circleId) && o.getString("pid").equals(pid)) return o;
        }
        return null;
    }

    static boolean has(JSONArray a, String v) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(v)) return true;
        return false;
    }
}
