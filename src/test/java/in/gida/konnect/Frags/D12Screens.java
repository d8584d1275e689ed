package in.gida.konnect.Frags;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** Issue 12's tests: from the launch, log in, open the app (and its page) and tap the task's row. */
abstract class D12Screens {

    ReplacementServer s;
    Main m;
    Details d;

    /** Logs in, taps the app on the home list, goes to the page and taps the row titled title. */
    Object open(String mobile, String app, int page, String title) throws Exception {
        login(mobile);
        Robo.tapRow(Robo.list(m), app);
        Robo.until(() -> m.pager2.isShown());
        if (page > 0) m.pager2.setCurrentItem(page);
        Robo.until(() -> Robo.titles(Robo.list(m)).contains(title));
        Robo.tapRow(Robo.list(m), title);
        return screen();
    }

    void login(String mobile) throws Exception {
        s = Robo.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        m = Robo.home(mobile, "field123");
    }

    Object screen() {
        Robo.until(() -> m.details() != null && m.details().screen != null);
        d = m.details();
        return d.screen;
    }

    JSONObject task(long id) {
        JSONArray a = s.list("tasks");
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optLong("id") == id) return a.optJSONObject(i);
        return null;
    }

    JSONObject last(String list) {
        JSONArray a = s.list(list);
        return a.length() == 0 ? null : a.optJSONObject(a.length() - 1);
    }

    String text(int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    void type(String key, String value) {
        ((TextView) d.gi(d.idMap.get(key))).setText(value);
    }

    /** Taps the row of key (a picker) and picks the item. */
    void choose(String key, String item) {
        View v = d.gi(d.idMap.get(key));
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        pick(item);
    }

    /** Waits for a list dialog holding item and taps it. */
    void pick(String item) {
        Robo.until(() -> row(item) != null);
        row(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    View row(String item) {
        if (m.dialog == null || m.dialog.getDialog() == null || !m.dialog.getDialog().isShowing()) return null;
        ViewGroup list = (ViewGroup) m.dialog.getDialog().findViewById(R.id.listCon);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().equals(item)) return list.getChildAt(i);
        return null;
    }

    /** Waits for the dialog titled title and answers it with button; gives its text. */
    String answer(int title, int button) {
        String t = Robo.dialogText(m, title);
        Robo.tapDialog(m, button);
        return t;
    }

    /** The GPS answers with a fix (once the screen waits for one). */
    void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        Robo.until(() -> G.onLocationFound != null);
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }
}
