package server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the app's server functions of the app9 and app27 coverage screens (Details9,
 * Details27): cancelling a task with its reason (cancelApp9Task, cancelApp27Task: the task is
 * dropped from the user's list) and the queued appointment changes (saveApp9Apt, saveApp27Apt: the
 * new appointment and the visit deadline it gives, 8 hours after it for a survey, else 24). The
 * screens' other saves go to CoreFunctions' saveAppTask.
 */
final class Apps9and27Functions {

    private Apps9and27Functions() {
    }

    static void register(ReplacementServer s) {
        s.fun("cancelApp9Task", req -> cancel(s, req, "app9"));
        s.fun("cancelApp27Task", req -> cancel(s, req, "app27"));
        s.fun("saveApp9Apt", req -> appointment(s, req, "Survey"));
        s.fun("saveApp27Apt", req -> appointment(s, req, "survey"));
    }

    /** The task is the user's, of that app and of the type the screen names, and a reason is given. */
    static Object cancel(ReplacementServer s, JSONObject req, String app) throws Exception {
        JSONObject t = CoreFunctions.task(s, req);
        String reason = req.optString("reason").trim();
        if (!t.getString("a").equals(app) || !t.optString("type").equals(req.optString("type"))
                || reason.isEmpty() || reason.equals("Others -")) return "fail";
        t.put("deleted", true).put("cancelReason", reason).put("cancelledBy", req.getString("id")).put("lastSave", req.getString("fun"));
        s.list("saves").put(CoreFunctions.copy(req).put("kind", req.getString("fun")).put("uid", req.getString("id")).put("taskId", req.getString("taskId")));
        return "cancelled";
    }

    static Object appointment(ReplacementServer s, JSONObject req, String survey) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
        Date apt = df.parse(req.getString("apt"));
        JSONObject t = CoreFunctions.task(s, req);
        CoreFunctions.store(s, req);
        long hours = t.optString("type").equals(survey) ? 8 : 24;
        t.put("apt", df.format(apt)).put("vdt", df.format(new Date(apt.getTime() + hours * 3600 * 1000)));
        return "saved";
    }
}
