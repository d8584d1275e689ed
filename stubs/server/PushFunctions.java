// Stand-in for the app's server functions that push messages make the app call (getNewTasks,
// app12GetOldData, app12GetBeats; getMessages is ScreenFunctions'); answers from the stored tasks and beats.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Functions the push handler (FBMessagingService) calls. Records belong to a user by "uid". */
final class PushFunctions {


    private PushFunctions() {
    }

    static void register(ReplacementServer s) {
        // the tasks named in the push: those still the user's are sent, the others are to delete
        s.fun("getNewTasks", req -> {
            JSONArray data = new JSONArray(), delete = new JSONArray(), cust = new JSONArray();
            for (String t : req.getString("tasks").split(",")) {
                JSONObject task = find(s, "tasks", "id", t.trim());
                if (task != null && task.optString("uid").equals(req.getString("id"))) {
                    data.put(task);
                    JSONObject c = task.has("aid") ? find(s, "customers", "id", task.getString("aid")) : null;
                    if (c != null) cust.put(c);
                } else {
                    delete.put(Long.parseLong(t.trim()));
                }
            }
            return new JSONObject().put("data", data).put("cust", cust).put("delete", delete);
        });
        s.fun("app12GetOldData", req -> {
            JSONArray data = new JSONArray();
            JSONObject task = find(s, "tasks", "id", req.getString("taskId"));
            if (task != null && task.optString("uid").equals(req.getString("id"))) data.put(task);
            return new JSONObject().put("data", data);
        });
        // the user's beat plan and the dates it covers (today and the next six days)
        s.fun("app12GetBeats", req -> {
            JSONArray beats = new JSONArray(), all = s.list("beats"), dts = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("uid").equals(req.getString("id"))) beats.put(all.getJSONObject(i));
            }
            Calendar c = Calendar.getInstance();
            for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
                dts.put(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(c.getTime()));
            }
            return new JSONObject().put("beats", beats).put("dts", dts);
        });
    }

    static JSONObject find(ReplacementServer s, String list, String key, String value) throws Exception {
        JSONArray a = s.list(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        }
        return null;
    }
}
