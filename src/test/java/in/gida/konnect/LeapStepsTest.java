package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;

import com.zalmevex.agilelab.dartsdk.Dart;
import com.zalmevex.agilelab.dartsdk.settings.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LeapStepsTest {

    /** Stands for the open Details screen: it hears the end of each step. */
    public static class Screen extends Fragment {
        final List<JSONObject> steps = new ArrayList<>();

        public void nextLeapStep(JSONObject results) {
            steps.add(results);
        }
    }

    /** Main's Leap steps: a Passive Outdoor step samples the radio and ends by itself, an Active one adds the speeds and the call. */
    @Test
    public void passiveAndActiveStepsReachTheScreen() throws Exception {
        Dart.setUp();
        new File(Config.externalStorageDir).mkdirs();
        Main main = Robo.launch().get();
        Screen screen = new Screen();
        main.getSupportFragmentManager().beginTransaction().add(screen, "details").commitNow();

        assertTrue(main.initLeapSDK());
        main.setLeap("Passive", "4G", "Outdoor");
        assertTrue(main.startLeapTest());
        assertFalse(main.startLeapTest());
        ShadowLooper.idleMainLooper(Main.LEAP_PASSIVE_SECONDS, TimeUnit.SECONDS);
        assertEquals(1, screen.steps.size());
        JSONObject sample = main.leapResults.getJSONArray("radio").getJSONObject(0);
        assertEquals("105-1", sample.getString("cellId"));
        assertEquals(-95, sample.getInt("v1"));
        assertEquals(12, sample.getInt("v2"));
        assertTrue(main.leapResults.getJSONArray("radio").length() >= Main.LEAP_PASSIVE_SECONDS - 1);
        // the cell-site list of the phone's network came down
        Dart.until(10, new File(Config.externalStorageDir, "Leap/40410/sites.csv")::exists);

        main.setLeap("Active", "4G", "Indoor");
        assertTrue(main.startLeapTest());
        Dart.until(40, () -> main.leapResults.has("uploadSpeed"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS); // the call's 17 s; the phone stayed idle
        assertEquals(2, screen.steps.size());
        assertEquals("Yes", main.leapResults.getString("callDropped"));
        assertTrue(main.leapResults.getString("uploadSpeed").endsWith(" Mbps"));
        assertFalse(main.isLeapTesting);
    }
}
