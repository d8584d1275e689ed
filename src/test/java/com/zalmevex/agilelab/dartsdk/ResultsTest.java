package com.zalmevex.agilelab.dartsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmevex.agilelab.dartsdk.activetest.EmailResultListener;
import com.zalmevex.agilelab.dartsdk.activetest.LeapDownloader;
import com.zalmevex.agilelab.dartsdk.activetest.SpeedResult;
import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.logging.SpeedDatabase;
import com.zalmevex.agilelab.dartsdk.radio.NetworkDb;
import com.zalmevex.agilelab.dartsdk.settings.ClientSettings;
import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.velnelor.express.network.dart.codec.types.RadioState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /** Job 4: the stored speeds and time per network give the averages and shares; the tester's results upload; a Leap site list downloads and serves the cell lookup. */
    @Test
    public void speedResultsUploadAndLeapSites() throws Exception {
        ReplacementServer s = Dart.setUp();
        ClientSettings cs = ClientSettings.getClientSettings(Dart.app());
        SpeedDatabase db = SpeedDatabase.getInstance(Dart.app());
        db.addSpeed(8.0);
        db.addSpeed(4.0);
        db.addNetworkTime("4G", 60);
        db.addNetworkTime("4G", 30);
        db.addNetworkTime("2G", 30);
        List<SpeedResult> results = new ArrayList<>();
        cs.calculateSpeed(results::add);
        Dart.until(5, () -> !results.isEmpty());
        SpeedResult r = results.get(0);
        assertEquals(6.0, r.getAvgSpeed(), 0.01);
        assertEquals(8.0, r.getMaxSpeed(), 0.01);
        assertEquals(75.0, r.getNetwork4G(), 0.01);
        assertEquals(25.0, r.getNetwork2G(), 0.01);

        cs.setUserMailId("tester@konnect.example", "9876543210");
        DartLogger.getInstance().logStart();
        boolean[] done = new boolean[2];
        cs.uploadActiveResults(new EmailResultListener() {
            public void onSuccess() { done[0] = true; }
            public void onFailure() { done[1] = true; }
        });
        Dart.until(10, () -> done[0] || done[1]);
        assertTrue(done[0]);
        JSONObject upload = s.list("dartRecords").getJSONObject(0);
        assertEquals("emailresults", upload.getString("action"));
        assertEquals("9876543210", upload.getString("msisdn"));
        assertEquals(1, Dart.count(Dart.records(upload.getString("raw")), 0x11, -1));

        new File(Config.externalStorageDir).mkdirs();
        new LeapDownloader(Dart.app()).download("40410");
        File list = new File(Config.externalStorageDir, "Leap/40410/sites.csv");
        Dart.until(10, list::exists);
        NetworkDb sites = new NetworkDb(Dart.app());
        Dart.until(5, () -> {
            sites.loadCellRecord("40410", RadioState.RAT4G, 26881, 310);
            return sites.getCellIdentity().equals("Connaught Place");
        });
        assertEquals(28.6139, sites.getLatitude(), 1e-6);
        assertEquals("DL-0105", sites.getCellName());
    }
}
