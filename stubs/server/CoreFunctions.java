package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stand-in for the app's server functions of the home screens and the sync queue: the task pull
 * (getNewTasks), the queued saves (saveAppTask and the other saveSyncData kinds, stored onto the
 * task they name), photo uploads, click-stream events and the task lists' menu functions.
 */
final class CoreFunctions {

    /** The kinds G.saveSyncData queues; each is stored onto its task. saveAttendance needs no task. */
    static final String[] KINDS = {"saveAppTask", "saveAttendance", "a14CancelLead", "a14RevertTask", "a14SaveApt",
            "app20CloseJeopardy", "app20MoveToJeopardy", "app20SaveApt", "app2UpdateComments", "app6Cancel",
            "app6GeneratePDF", "cancelPPLead", "cancelRVTask", "cancelSDLead", "cantFindAVAddress", "revertAVTask",
            "revertPPTask", "revertRVTask", "revertSDTask", "saveApp27Apt", "saveApp9Apt", "savePPApt", "saveSDApt"};

    /** Keys every request carries (NetworkHandler, FormUpload, the queue); not task data. */
    static final Set<String> PROTOCOL = new HashSet<>(Arrays.asList("fun", "id", "deviceId", "gcmId", "version",
            "versionAvail", "taskId", "retryCnt", "path", "mime", "ext"));

    private CoreFunctions() {
    }

    static void register(ReplacementServer s) {
        s.fun("getNewTasks", req -> getNewTasks(s, req));
        for (String kind : KINDS) s.fun(kind, req -> store(s, req));
        s.fun("uploadPhoto", req -> upload(s, req, "photos"));
        s.fun("uploadFile", req -> upload(s, req, "files"));
        s.fun("updateClickStream", req -> {
            s.list("clickstream").put(copy(req));
            return "ok";
        });
        s.fun("app12SendMyAirtelLink", req -> {
            String mobile = req.optString("mobile");
            if (!mobile.matches("[6-9][0-9]{9}")) return "fail";
            ReplacementServer.log("SMS to " + mobile + ": get the Telco app at " + s.base() + "/app");
            s.list("smsLinks").put(new JSONObject().put("mobile", mobile).put("by", req.getString("id")));
            return "sent";
        });
        s.fun("app4GetFAQs", req -> {
            JSONArray out = new JSONArray();
            JSONArray faqs = s.list("faqs");
            for (int i = 0; i < faqs.length(); i++) {
                JSONObject f = faqs.getJSONObject(i);
                if (f.optString("app").equals("app4")) out.put(new JSONObject().put("tit", f.getString("tit")).put("url", s.base() + f.getString("path")));
            }
            return out;
        });
        s.fun("a21LoginIntoCBSMT", req -> {
            JSONObject u = AppServer.user(s, req.getString("id"));
            if (!u.getString("mobile").equals(req.optString("mobile"))) return "fail";
            String token = Long.toHexString(AppServer.RANDOM.nextLong());
            s.list("cbsmtTokens").put(new JSONObject().put("mobile", u.getString("mobile")).put("token", token));
            return token;
        });
    }

    static JSONObject copy(JSONObject req) throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> k = req.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!PROTOCOL.contains(key)) out.put(key, req.get(key));
        }
        return out;
    }

    /** Whether the task is one of the user's: one of their apps and assigned to them or to nobody. */
    static boolean mine(JSONObject task, JSONObject user) throws Exception {
        JSONArray apps = user.getJSONArray("apps");
        boolean app = false;
        for (int i = 0; i < apps.length(); i++) app |= apps.getString(i).equals(task.optString("a"));
        return app && (!task.has("uid") || task.getString("uid").equals(user.getString("id")));
    }

    static JSONObject task(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject user = AppServer.user(s, req.getString("id"));
        JSONArray tasks = s.list("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.getJSONObject(i);
            if (t.optString("id").equals(req.optString("taskId")) && mine(t, user)) return t;
        }
        throw new IllegalArgumentException("no task " + req.optString("taskId") + " of user " + req.optString("id"));
    }

    /** The user's open tasks (or those listed in "tasks"), deleted ones as "delete", app4 customers and app21 companies ("cust21"). */
    static Object getNewTasks(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject user = AppServer.user(s, req.getString("id"));
        Set<String> only = req.has("tasks") ? new HashSet<>(Arrays.asList(req.getString("tasks").split(","))) : null;
        JSONArray data = new JSONArray(), delete = new JSONArray(), cust = new JSONArray(), cust21 = new JSONArray();
        JSONArray tasks = s.list("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.getJSONObject(i);
            if (!mine(t, user) || (only != null && !only.contains(t.getString("id")))) continue;
            if (t.optBoolean("deleted")) {
                delete.put(t.getLong("id"));
            } else {
                JSONObject c = new JSONObject(t.toString());
                c.remove("uid");
                data.put(c);
            }
        }
        JSONArray customers = s.list("customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            if (user.has("app4Role") && c.optString("uid").equals(user.getString("id"))) cust.put(c);
        }
        JSONArray companies = s.list("app21Companies");
        for (int i = 0; i < companies.length(); i++) {
            JSONObject c = companies.getJSONObject(i);
            if (user.has("app21Role") && c.optString("pwu").equals(user.getString("id"))) cust21.put(c);
        }
        return new JSONObject().put("data", data).put("delete", delete).put("cust", cust).put("cust21", cust21);
    }

    /** A queued save: kept in "saves", and its fields merged into the task it names. */
    static Object store(ReplacementServer s, JSONObject req) throws Exception {
        JSONObject rec = copy(req).put("kind", req.getString("fun")).put("uid", req.getString("id")).put("taskId", req.optString("taskId"));
        if (!req.getString("fun").equals("saveAttendance")) {
            JSONObject t = task(s, req);
            for (Iterator<String> k = copy(req).keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.equals("a") && !key.equals("app")) t.put(key, req.get(key));
            }
            t.put("lastSave", req.getString("fun"));
        }
        s.list("saves").put(rec);
        return "saved";
    }

    /** A photo or file from FormUpload: the file is stored by AppServer; the record goes to "uploads". */
    static Object upload(ReplacementServer s, JSONObject req, String kind) throws Exception {
        if (!req.has("storedFile")) return "fail";
        s.list("uploads").put(new JSONObject().put("kind", kind).put("taskId", req.optString("taskId"))
                .put("file", req.getString("storedFile")).put("bytes", req.getInt("storedBytes")).put("uid", req.getString("id")));
        return "saved";
    }
}
