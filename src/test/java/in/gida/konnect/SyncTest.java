package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.ReplacementServer;

/** The sync queue and the attendance rows with location and selfie. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** The retry count of the one queued record, or -1 when the queue is empty. */
    static int retries() {
        JSONObject r = G.dbh.getSyncData("SELECT id,key,value FROM dataUploads");
        try {
            return r.has("value") ? new JSONObject(r.getString("value")).optInt("retryCnt") : -1;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aQueuedSaveReachesTheServerAndARefusedOneIsDroppedAfterThreeRetries() throws Exception {
        ReplacementServer s = Robo.server();
        Main m = Robo.home("9876543210", "field123");
        JSONObject task = Robo.task(s, 2001);
        G.saveSyncData("saveAppTask", new JSONObject().put("taskId", 2001).put("app", "app2").put("action", "Visited").put("remarks", "Customer met"));
        Robo.until(() -> "Customer met".equals(task.optString("remarks")) && G.pendingSaves == 0);
        assertEquals("saveAppTask", task.getString("lastSave"));
        assertFalse(m.findViewById(R.id.pendingsaves).isShown());

        G.saveSyncData("saveAppTask", new JSONObject().put("taskId", 999).put("app", "app2").put("action", "Visited"));
        Robo.until(() -> retries() == 1);
        assertTrue(m.findViewById(R.id.pendingsaves).isShown());
        for (int i = 2; i <= 3; i++) {
            int n = i;
            G.syncWithServer();
            Robo.until(() -> retries() == n);
        }
        G.syncWithServer();
        assertTrue(Robo.dialogText(m, R.string.error).contains(m.getString(R.string.taskerror)));
        assertEquals(-1, retries());
        Robo.until(() -> G.pendingSaves == 0 && !m.findViewById(R.id.pendingsaves).isShown());
    }

    @Test
    public void aRetryKeepsTheOtherQueuedSaveOfTheSameTask() throws Exception {
        Robo.server();
        Robo.home("9876543210", "field123");
        G.saveSyncData("saveAppTask", new JSONObject().put("taskId", 999).put("app", "app2").put("action", "Visited"));
        G.saveSyncData("saveAppTask", new JSONObject().put("taskId", 999).put("app", "app2").put("action", "Revisited"));
        Robo.until(() -> retries() == 1);
        assertTrue(G.dbh.getSyncData("SELECT id,key,value FROM dataUploads WHERE value LIKE '%Revisited%'").has("value"));
    }

    @Test
    public void attendanceNeedsGpsThenSendsTheLocationAndTheSelfie() throws Exception {
        ReplacementServer s = Robo.server();
        Main m = Robo.home("9876543210", "field123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // FileProvider keeps the roots of an earlier test's storage; the camera needs this test's
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robo.tapRow(Robo.list(m), "Field Sales");
        String attendance = Robo.titles(Robo.list(m)).stream().filter(t -> t.endsWith("Shift Attendance")).findFirst().get();
        Robo.tapRow(Robo.list(m), attendance);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.noloctit);
        assertEquals("GPS", G.onNoLocationFoundReason);
        m.showGPSSettings(true);
        Robo.dialogText(m, R.string.gpsofftit);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robo.tapRow(Robo.list(m), attendance);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.waitgpstit);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9352);
        fix.setLongitude(77.6245);
        fix.setAccuracy(8);
        shadowOf(lm).simulateLocation(fix);
        Robo.until(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme()); // a file URI is refused from API 24
        File photo = new File(Environment.getExternalStorageDirectory() + "/konnect", output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
        Robo.dialogText(m, R.string.done);
        Robo.until(() -> s.list("saves").length() == 1 && s.list("uploads").length() == 1);
        JSONObject saved = s.list("saves").getJSONObject(0);
        assertEquals("saveAttendance", saved.getString("kind"));
        assertEquals(12.9352, saved.getDouble("lat"), 1e-6);
        assertTrue(saved.getString("action").endsWith("AttendanceStart"));
        assertEquals(5, s.list("uploads").getJSONObject(0).getInt("bytes"));
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
        assertTrue(today.equals(m.sp.getString("firstAttendance", null)) || today.equals(m.sp.getString("secondAttendance", null)));
        Robo.until(() -> !photo.exists());
    }
}
