package in.gida.konnect.Frags;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** Test helper of the app 1, 2, 3, 5 and 7 task screens: the launch to a task, pickers, the fix, a photo, the server's task. */
final class Apps1to7Screens {

    static ReplacementServer server;

    private Apps1to7Screens() {
    }

    /** From the launch: logs in (number), opens the app, its list page and the task titled so, and gives its screen. */
    static Details open(String number, String app, int page, String task) throws Exception {
        server = Robo.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main m = Robo.home(number, "field123");
        shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robo.tapRow(Robo.list(m), app);
        if (task != null) {
            m.pager2.setCurrentItem(page, false);
            Robo.until(() -> Robo.titles(Robo.list(m)).contains(task));
            Robo.tapRow(Robo.list(m), task);
        }
        Robo.until(() -> m.details() != null && m.details().screen != null);
        return m.details();
    }

    static Main main(Details d) {
        return (Main) d.getActivity();
    }

    /** Taps the picker (the view, or its row when the row takes the tap) and picks row i of its list. */
    static void pick(Details d, int viewId, int i) {
        View v = d.gi(viewId);
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        Robo.tapDialogRow(main(d), i);
    }

    static void pick(Details d, String key, int i) {
        pick(d, d.idMap.get(key), i);
    }

    /** Answers the location request in flight with a fix at lat, lng (8 m accuracy). */
    static void fix(Details d, double lat, double lng) {
        fix(d, lat, lng, 8);
    }

    static void fix(Details d, double lat, double lng, float accuracy) {
        Robo.until(() -> main(d).dialog != null && main(d).dialog.getDialog() != null);
        LocationManager lm = (LocationManager) main(d).getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        shadowOf(lm).simulateLocation(l);
        Robo.until(() -> true);
    }

    /** Takes one photo with the camera the screen opens. */
    static void photo(Details d, int titleId) throws Exception {
        // FileProvider keeps the roots of the test that first used it (storage differs per test): drop them
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        d.gi(titleId).performClick();
        ShadowActivity sa = shadowOf(main(d));
        ShadowActivity.IntentForResult cam = sa.getNextStartedActivityForResult();
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File f = new File(Environment.getExternalStorageDirectory() + "/konnect", out.getLastPathSegment());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        sa.receiveResult(cam.intent, Activity.RESULT_OK, null);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The server's stored task. */
    static JSONObject task(long id) throws Exception {
        return Robo.task(server, id);
    }

    /** Waits until the server's task shows a save of this kind, and gives it. */
    static JSONObject saved(long id, String kind) throws Exception {
        Robo.until(() -> {
            try {
                return kind.equals(task(id).optString("lastSave"));
            } catch (Exception e) {
                return false;
            }
        });
        return task(id);
    }
}
