package in.gida.konnect.Frags;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** The task screens of apps 16 to 19 as a person reaches them: login, the app on the home list, its page, the task. */
final class Apps16to19Screens {

    static ReplacementServer server;

    private Apps16to19Screens() {
    }

    /** Logs in as the seeded lineman (apps 16 to 18; 9876501319: app19), opens the app and the task on that page, and waits for its screen. */
    static Details open(String app, int page, String task) throws Exception {
        return open("9876501313", app, page, task);
    }

    static Details open(String number, String app, int page, String task) throws Exception {
        return open(number, app, page, task, m -> {
        });
    }

    /** The same, with a step on the launched app (e.g. the device's sensors) before the task is opened. */
    static Details open(String number, String app, int page, String task, java.util.function.Consumer<Main> before) throws Exception {
        server = Robo.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main m = Robo.launch().get();
        m.sp.edit().putString("hasPin", "Yes").commit();
        // a second task in one test: the user may still be signed in, as on a phone
        if (G.user == null || !number.equals(G.user.mobile)) Robo.login(m, number, "field123");
        Robo.until(() -> m.homePager.isShown() && G.taskCounts.size() > 0);
        // FileProvider keeps the roots it read in a static cache; each test has its own storage
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The app's list is built on a thread from G.tasks, which the login's second task pull may be
        // rebuilding at that moment; a person would go back and open the app again.
        for (int attempt = 0; ; attempt++) {
            Robo.tapRow(Robo.list(m), app);
            if (page > 0) m.pager2.setCurrentItem(page, false);
            if (within(3000, () -> Robo.titles(Robo.list(m)).contains(task))) break;
            if (attempt == 2) throw new AssertionError("no " + task + " in " + Robo.titles(Robo.list(m)));
            m.home();
            Robo.until(() -> m.homePager.isShown());
        }
        before.accept(m);
        Robo.tapRow(Robo.list(m), task);
        Robo.until(() -> m.details() != null && m.details().screen != null);
        return m.details();
    }

    /** Takes a photo with the camera app the screen starts (a small JPEG written where it asked). */
    static void photo(Details d) throws Exception {
        org.robolectric.shadows.ShadowActivity sa = shadowOf(d.getActivity());
        org.robolectric.shadows.ShadowActivity.IntentForResult cam = sa.getNextStartedActivityForResult();
        android.net.Uri out = cam.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory() + "/konnect", out.getLastPathSegment());
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        sa.receiveResult(cam.intent, android.app.Activity.RESULT_OK, null);
    }

    /** Picks a document with the file picker the screen starts. */
    static void pickFile(Details d, String name, String content) {
        org.robolectric.shadows.ShadowActivity sa = shadowOf(d.getActivity());
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        android.net.Uri uri = android.net.Uri.parse("content://com.android.externalstorage.documents/document/" + name);
        shadowOf(d.getActivity().getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(content.getBytes()));
        sa.receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
    }

    static boolean within(long ms, java.util.function.BooleanSupplier c) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.getAsBoolean()) return true;
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return c.getAsBoolean();
    }

    /** Taps row i of the list dialog once it shows (some lists open a moment after the dialog before them). */
    static void tapListRow(Main m, int i) {
        Robo.until(() -> m.dialog != null && m.dialog.getDialog() != null && m.dialog.getDialog().isShowing()
                && ((android.view.ViewGroup) m.dialog.getDialog().findViewById(in.gida.konnect.R.id.listCon)).getChildCount() > i);
        Robo.tapDialogRow(m, i);
    }

    static Main main(Details d) {
        return (Main) d.getActivity();
    }

    /** The GPS fix the device reports while the screen waits for one. */
    static void fix(Details d) {
        LocationManager lm = (LocationManager) d.getActivity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(12.9716);
        l.setLongitude(77.5946);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        Robo.until(() -> true);
    }

    static void gps(Details d) {
        LocationManager lm = (LocationManager) d.getActivity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Taps the row of key and picks the item at index in its list. */
    static void pick(Details d, String key, int index) {
        Robo.row(d, key).performClick();
        Robo.tapDialogRow(main(d), index);
    }

    /** The stored task on the server. */
    static JSONObject task(long id) {
        return Robo.task(server, id);
    }

    /** Waits until the server holds a save of this kind for the task, and gives it. */
    static JSONObject saved(String kind, long id) {
        JSONObject[] out = new JSONObject[1];
        Robo.until(() -> {
            G.syncWithServer();
            for (int i = 0; i < server.list("saves").length(); i++) {
                JSONObject s = server.list("saves").optJSONObject(i);
                if (s.optString("kind").equals(kind) && s.optString("taskId").equals(String.valueOf(id))) out[0] = s;
            }
            return out[0] != null;
        });
        return out[0];
    }
}
