package in.gida.konnect.Frags;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevex.agilelab.dartsdk.Dart;
import com.zalmevex.agilelab.dartsdk.settings.Config;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** Test helper of the app9 and app27 screens: the seeded users 1501 (surveys) and 1502 (installs), their tasks, rows and steps. */
final class Apps9and27Screens {

    static final String SURVEYOR = "9876515001", INSTALLER = "9876515002";
    static ReplacementServer server;

    private Apps9and27Screens() {
    }

    /** The server anew (and the measurement SDK's hosts pointed at it), the phone on LTE, GPS on, then the login's home pages. */
    static Main home(String mobile) throws Exception {
        server = Dart.setUp();
        new File(Config.externalStorageDir).mkdirs();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        network(TelephonyManager.NETWORK_TYPE_LTE);
        return Robo.home(mobile, "field123");
    }

    /** The mobile network the phone is on (its class is what each Leap step asks for). */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, type, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the task as a person does: its app on the home page, then its row (on its page). */
    static Details open(Main m, long id) throws Exception {
        JSONObject t = null;
        for (JSONObject o : G.tasks) if (o.optLong("id") == id) t = o;
        if (!m.pager2.isShown()) Robo.tapRow(Robo.list(m), G.getAppName(t.getString("a")));
        Robo.until(() -> m.pager2.isShown());
        if (t.has("apt") && t.getString("a").equals("app9")) m.pager2.setCurrentItem(1); // app9's Appointments page
        Robo.tapRow(Robo.list(m), t.getString("t"));
        Robo.until(() -> m.details() != null && m.details().screen != null);
        return m.details();
    }

    /** The server's copy of a task. */
    static JSONObject stored(long id) {
        return Robo.task(server, id);
    }

    /** The GPS fix the screen waits for (its wait dialog shows). */
    static void fix(Main m) {
        Robo.dialogText(m, R.string.waitgpstit);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(12.9701);
        l.setLongitude(77.7498);
        l.setAccuracy(9);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Robo.until(() -> true);
    }

    static String label(Main m, int button) {
        return ((Button) m.findViewById(button)).getText().toString();
    }

    /** Skips the shown step (the phone is on another network): the dialog names the network, Skip moves on. */
    static void skip(Main m, int button, String next) {
        Robo.click(m, button);
        Robo.dialog(m);
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.until(() -> label(m, button).equals(next));
    }

    static String text(Details d, int id) {
        return ((TextView) d.gi(id)).getText().toString();
    }

    /** Picks the choice in the list row of key. */
    static void choose(Main m, Details d, String key, int index) {
        Robo.row(d, key).performClick();
        Robo.tapDialogRow(m, index);
    }
}
