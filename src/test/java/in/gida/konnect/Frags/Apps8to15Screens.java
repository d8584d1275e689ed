package in.gida.konnect.Frags;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** Test helper of the task screens of apps 8, 10, 12, 14 and 15: from the launch, log in, open the app (and its page) and tap the task's row. */
abstract class Apps8to15Screens {

    ReplacementServer s;
    Main m;
    Details d;

    /** Logs in, taps the app on the home list, goes to the page and taps the row titled title. */
    Object open(String mobile, String app, int page, String title) throws Exception {
        login(mobile);
        Robo.tapRow(Robo.list(m), app);
        Robo.until(() -> m.pager2.isShown());
        if (page > 0) m.pager2.setCurrentItem(page);
        return tap(title);
    }

    /** Waits for the row titled title on the shown page and taps it; gives the screen it opens. */
    Object tap(String title) {
        try {
            Robo.until(() -> Robo.titles(Robo.list(m)).contains(title));
        } catch (AssertionError e) {
            throw new AssertionError("no " + title + " in " + Robo.titles(Robo.list(m)));
        }
        Robo.tapRow(Robo.list(m), title);
        return screen();
    }

    void login(String mobile) throws Exception {
        if (s == null) s = Robo.server(); // once per test: a second user sees the first one's saves
        if (m != null) m.sp.edit().clear().commit();
        G.app10Data = null; // static: the channel pages' data of an earlier test
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        m = Robo.home(mobile, "field123");
        // the task list is rebuilt on a thread: wait for all of the user's tasks
        int mine = 0;
        for (int i = 0; i < s.list("tasks").length(); i++)
            if (G.user.id.equals(s.list("tasks").getJSONObject(i).optString("uid"))) mine++;
        final int n = mine;
        Robo.until(() -> G.tasks.size() >= n);
    }

    Object screen() {
        Robo.until(() -> m.details() != null && m.details().screen != null);
        d = m.details();
        return d.screen;
    }

    JSONObject task(long id) {
        return Robo.task(s, id);
    }

    JSONObject last(String list) {
        JSONArray a = s.list(list);
        return a.length() == 0 ? null : a.optJSONObject(a.length() - 1);
    }

    String text(int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    void type(String key, String value) {
        Robo.type(d, key, value);
    }

    /** Taps the row of key (a picker) and picks the item. */
    void choose(String key, String item) {
        View v = d.gi(d.idMap.get(key));
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        Robo.tapDialogItem(m, item);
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

    /** Taps the photo strip's title (view id) and answers the camera with a small picture. */
    void photo(int title) throws Exception {
        Robo.click(m, title);
        ShadowActivity sa = shadowOf(m);
        ShadowActivity.IntentForResult cam = sa.getNextStartedActivityForResult();
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File f = new File(Environment.getExternalStorageDirectory() + "/konnect", out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        sa.receiveResult(cam.intent, Activity.RESULT_OK, null);
    }

    /** The map screen's map (Main.showMap), once it shows. */
    com.mapbox.mapboxsdk.maps.MapboxMap map() {
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("map") != null && m.getSupportFragmentManager().findFragmentByTag("map").getView() != null);
        com.mapbox.mapboxsdk.maps.MapView v = m.getSupportFragmentManager().findFragmentByTag("map").getView().findViewById(R.id.map);
        com.mapbox.mapboxsdk.maps.MapboxMap[] out = new com.mapbox.mapboxsdk.maps.MapboxMap[1];
        v.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            public void onMapReady(com.mapbox.mapboxsdk.maps.MapboxMap x) {
                out[0] = x;
            }

            public void onMapError(int code, String message) {
            }
        });
        Robo.until(() -> out[0] != null);
        return out[0];
    }
}
