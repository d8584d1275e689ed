package in.gida.konnect.Frags;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowActivity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** Test helper of the task screens of apps 20 to 25: the seeded user 1401, its tasks, rows and dialogs. */
final class Apps20to25Screens {

    static ReplacementServer server;

    private Apps20to25Screens() {
    }

    /** The server anew, location allowed and on, a last fix known; logged in as mobile at the home pages. */
    static Main start(String mobile) throws Exception {
        server = Robo.server();
        // each test has its own external storage; FileProvider keeps the first one's roots
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Main m = Robo.home(mobile, "field123");
        // today's attendance is marked (app20 opens no task before it)
        G.sp.edit().putString("attendance", new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.ENGLISH).format(new java.util.Date())).commit();
        G.currentLocation = location(); // the last fix the device had
        return m;
    }

    static Main start() throws Exception {
        return start("9876514001");
    }

    /** Opens task id as a person does: its app on the home page, then its row on the app's pages. */
    static Details open(Main m, long id) throws Exception {
        return open(m, id, "id");
    }

    /** The same, for the row of task id that carries key (a BTS row has "sbts"). */
    static Details open(Main m, long id, String key) throws Exception {
        JSONObject t = task(id);
        if (!m.pager2.isShown()) {
            Robo.tapRow(Robo.list(m), G.getAppName(t.getString("a")));
            Robo.until(() -> m.pager2.isShown());
        }
        for (int p = 0; p < m.pager2.getAdapter().getCount(); p++) {
            m.pager2.setCurrentItem(p, false);
            Robo.until(() -> true);
            ListView l = Robo.list(m);
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                Object o = l.getAdapter().getItem(i);
                if (o instanceof JSONObject && ((JSONObject) o).optLong("id") == id && ((JSONObject) o).has(key)) {
                    l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
                    Robo.until(() -> m.details() != null && m.details().screen != null && m.details().data.optLong("id") == id);
                    return m.details();
                }
            }
        }
        throw new AssertionError("no row of task " + id);
    }

    /** Opens task id from the home page of all tasks (a task on no app page). */
    static Details openFromHome(Main m, long id) {
        m.homePager.setCurrentItem(1, false);
        Robo.until(() -> true);
        ListView l = Robo.list(m);
        int row = 0;
        while (((JSONObject) l.getAdapter().getItem(row)).optLong("id") != id) row++;
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
        Robo.until(() -> m.details() != null && m.details().screen != null);
        return m.details();
    }

    static JSONObject task(long id) {
        for (JSONObject t : G.tasks) if (t.optLong("id") == id) return t;
        return null;
    }

    /** The server's copy of a task. */
    static JSONObject stored(long id) {
        return Robo.task(server, id);
    }

    /** The GPS fix the screen waits for after a save. */
    static Location location() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(12.9352);
        l.setLongitude(77.6245);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static void fix(Main m) {
        Location l = location();
        Robo.until(() -> m.dialog != null && m.dialog.getDialog() != null && m.dialog.getDialog().isShowing());
        shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Robo.until(() -> true);
    }

    /** Taps save, gives the fix, and waits until the server's task shows that action. */
    static void save(Main m, long id, String action) throws Exception {
        Robo.click(m, R.id.btnsave1);
        fix(m);
        Robo.until(() -> action.equals(stored(id).optString("action")));
    }

    /** Takes a photo with the camera the tapped view opened. */
    static void photo(Main m) throws Exception {
        ShadowActivity.IntentForResult cam = shadowOf(m).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(cam.intent.getAction())) cam = shadowOf(m).getNextStartedActivityForResult();
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/konnect", out.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(m).receiveResult(cam.intent, Activity.RESULT_OK, null);
    }

    static void choose(Main m, Details d, String key, String item) {
        Robo.row(d, key).performClick();
        Robo.tapDialogItem(m, item);
    }
}
