package in.gida.konnect;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** Test helper: the replacement server, the app's launch as Android does it, and waiting for the app's threads. */
public final class Robo {

    private Robo() {
    }

    /** The replacement server with its seed state anew, and the app's settings pointed at it. */
    public static ReplacementServer server() throws Exception {
        ReplacementServer s = ReplacementServer.start();
        s.reset();
        System.setProperty("konnect.url", s.base() + "/api");
        System.setProperty("konnect.url2", s.base());
        // hosts the SDKs name (com.torlanor.retrofit.HostInterceptor)
        System.setProperty("konnect.host.203.0.113.10", s.base());
        System.setProperty("konnect.host.api.ipify.org", s.base() + "/ipify");
        return s;
    }

    /** Launches the manifest's launcher activity. */
    public static ActivityController<Main> launch() {
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        ActivityController<Main> ac = Robolectric.buildActivity(Main.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return ac;
    }

    /** Runs the main looper until the condition holds (requests run on real threads), at most 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
