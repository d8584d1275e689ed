// Stand-in for the app's server functions that push messages make the app call and no other part
// serves (app12GetOldData, app12GetBeats; getNewTasks is CoreFunctions', getMessages ScreenFunctions').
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
        // the stored copy of one of the user's tasks
        s.fun("app12GetOldData", req -> {
            JSONObject t = new JSONObject(CoreFunctions.task(s, req).toString());
            t.remove("uid");
            return new JSONObject().put("data", new JSONArray().put(t));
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
}
