package in.gida.konnect.Frags;

import static in.gida.konnect.Robo.row;
import static in.gida.konnect.Robo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** The task screen host, from the login to a seeded app1 task (Details1). */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    static ReplacementServer server;

    /** Opens task id as a person does: its app on the home page, then its row in the app's list. */
    static Details open(Main m, long id) throws Exception {
        JSONObject t = task(id);
        Robo.tapRow(Robo.list(m), G.getAppName(t.getString("a")));
        Robo.until(() -> m.pager2.isShown());
        Robo.tapRow(Robo.list(m), t.getString("t"));
        Robo.until(() -> m.details() != null && m.details().screen != null);
        return m.details();
    }

    static JSONObject task(long id) {
        for (JSONObject t : G.tasks) if (t.optLong("id") == id) return t;
        return null;
    }

    /** The replacement server, then the launch and the login of the seeded details user (every app). */
    static Main start() throws Exception {
        server = Robo.server();
        // each test has its own external storage; FileProvider keeps the first one's roots
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robo.home("9876543271", "field123");
    }

    @Test
    public void aTaskOpensWithItsRowsItsMarkerAndTheRouteToIt() throws Exception {
        Main m = start();
        Location here = new Location("gps");
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        G.currentLocation = here;
        Details d = open(m, 7001);
        assertTrue(d.screen instanceof Details1);
        assertEquals("Name: Neha Kulkarni", text(d, "cn"));
        assertEquals("Address: 42 Indiranagar 100 Feet Road, Bengaluru - 560038", text(d, "ad"));
        assertEquals(View.GONE, row(d, "avr").getVisibility());

        Robo.until(() -> d.map != null && d.route != null);
        Marker marker = d.map.getMarkers().get(0);
        assertEquals(12.9784, marker.getPosition().getLatitude(), 1e-9);
        assertEquals("Neha Kulkarni", marker.getTitle());
        JSONObject leg = d.route.getJSONArray("legs").getJSONObject(0);
        assertEquals(2, leg.getJSONArray("steps").length());
        assertTrue(leg.getJSONObject("distance").getInt("value") > 5000);
        assertTrue(text(d, "distance").matches("Distance: \\d+\\.\\d km, \\d+ mins"));

        // back leaves the screen
        m.onBackPressed();
        Robo.until(() -> m.details() == null);
    }

    @Test
    public void aPickerSetsTheValueAndRunsItsCallbackAndSaveRefusesMissingOrBadValues() throws Exception {
        Main m = start();
        Details d = open(m, 7001);
        row(d, "avs").performClick();
        Robo.dialog(m);
        LinearLayout list = (LinearLayout) m.dialog.getDialog().findViewById(R.id.listCon);
        assertEquals("Positive", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        Robo.until(() -> row(d, "avr").getVisibility() == View.VISIBLE);
        assertEquals("Positive", d.data.getString("avs"));
        assertEquals(0, d.cind);
        assertEquals("AV Status: Positive", text(d, "avs"));
        assertEquals(View.VISIBLE, row(d, "avs").getChildAt(row(d, "avs").getChildCount() - 1).getVisibility());

        // the reason is required
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).endsWith("Please select Reason."));
        Robo.tapDialog(m, R.id.positiveBtn);

        // the list the callback made: Positive's reasons
        row(d, "avr").performClick();
        Robo.dialog(m);
        list = (LinearLayout) m.dialog.getDialog().findViewById(R.id.listCon);
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).performClick();
        Robo.until(() -> d.data.optJSONObject("avr") != null);

        // a new landmark shorter than its spec (str5-200) is refused
        Robo.type(d, "nlm", "abc");
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).endsWith("New Landmark: use 5 to 200 characters"));
        assertFalse(d.result.has("nlm"));
        assertEquals(11, d.result.getJSONObject("avr").getInt("id"));
    }

    @Test
    public void theDateAndTimePickersFillTheCalendarAndCallSelDateCB() throws Exception {
        Main m = start();
        Details d = open(m, 7001);
        AtomicInteger calls = new AtomicInteger();
        G.selDateCB = () -> calls.incrementAndGet();

        d.showDatePicker();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2027, Calendar.MARCH, 9);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(15, 45);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.get());
        assertEquals(9, d.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(15, d.calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, d.calendar.get(Calendar.MINUTE));

        // date only, once
        d.tempDisableTimePicker = true;
        d.showDatePicker();
        dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2027, Calendar.APRIL, 1);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, calls.get());
        assertFalse(d.tempDisableTimePicker);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void aPhotoTakenReachesThePhotosAndIsUploadedWithTheTask() throws Exception {
        Main m = start();
        Details d = open(m, 7001);
        Robo.click(m, R.id.phototitle1);
        ShadowActivity sa = shadowOf(m);
        ShadowActivity.IntentForResult cam = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("in.gida.konnect.photos", out.getAuthority());
        File f = new File(Environment.getExternalStorageDirectory() + "/konnect", out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        long size = f.length();
        sa.receiveResult(cam.intent, Activity.RESULT_OK, null);
        assertEquals(1, d.photos.size());
        assertEquals(f.getName(), d.photos.get(0));

        assertTrue(d.savePhotos());
        Robo.until(() -> server.list("uploads").length() == 1);
        JSONObject up = server.list("uploads").getJSONObject(0);
        assertEquals("7001", up.getString("taskId"));
        assertEquals(size, up.getLong("bytes"));

        // a file from the gallery likewise
        Uri picked = Uri.parse("content://media.example/doc/log.txt");
        shadowOf(m.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream("drive log".getBytes()));
        d.openGallery("file");
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, d.files.size());
        assertTrue(d.files.get(0).endsWith(".txt"));
        assertTrue(d.saveFiles());
        Robo.until(() -> server.list("uploads").length() == 2);
        assertEquals("files", server.list("uploads").getJSONObject(1).getString("kind"));
        assertEquals(9, server.list("uploads").getJSONObject(1).getInt("bytes"));
    }

    @Test
    public void theValidationSpecsAcceptAndRefuseByTheirRules() {
        assertTrue(Details.valid("str5-200", "Near the lake"));
        assertFalse(Details.valid("str5-200", "abc"));
        assertTrue(Details.valid("numo-5-100", "-3"));
        assertFalse(Details.valid("numo-5-100", "-6"));
        assertFalse(Details.valid("num0-10", "-1"));
        assertFalse(Details.valid("num0-10", "2.5"));
        assertTrue(Details.valid("num-180-180", "-179"));
        assertTrue(Details.valid("numd3-0-100", "12.125"));
        assertFalse(Details.valid("numd3-0-100", "12.1255"));
        assertTrue(Details.valid("phone10d", "0801234567"));
        assertFalse(Details.valid("phone10d", "080123456"));
        assertTrue(Details.valid("phone", "9812345678"));
        assertFalse(Details.valid("phone", "1812345678"));
        assertTrue(Details.valid("email", "neha@mail.example"));
        assertFalse(Details.valid("email", "neha@mail"));
        assertTrue(Details.valid("iwan3-20", "NE-12 A"));
        assertFalse(Details.valid("iwan3-20", "NE#12"));
    }

    @Test
    public void otherAppsAnswerIntoTheScreenEcafScanAndTheFeasibilityScreenStarts() throws Exception {
        Main m = start();
        ComponentName ecafApp = new ComponentName("com.zalmevex.agilelab.eactivation", "com.zalmevex.agilelab.eactivation.Start");
        shadowOf(m.getPackageManager()).addActivityIfNotPresent(ecafApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(m.getPackageManager()).addIntentFilterForActivity(ecafApp, launcher);
        Details d = open(m, 7021);
        assertTrue(d.screen instanceof Details2);

        d.launchECAF(new JSONObject().put("orderId", "7021").put("appId", "app2").put("journey", "PP"));
        ShadowActivity.IntentForResult ecaf = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("com.zalmevex.agilelab.eactivation", ecaf.intent.getComponent().getPackageName());
        assertNotNull(ecaf.intent.getStringExtra("ecafReq"));
        shadowOf(m).receiveResult(ecaf.intent, Activity.RESULT_OK, new Intent().putExtra("ecafResp", "CAF-55"));
        ShadowLooper.idleMainLooper();
        assertEquals("CAF-55", G.ecaf);
        assertEquals("CAF-55", d.data.getString("ecaf"));

        // a scanned code goes into the row tagged with its key
        RelativeLayout sn = d.ctt((LinearLayout) d.gi(R.id.inpcon), "sn", "Serial", "Tap to scan", true, null, null, R.drawable.dybill, 1);
        sn.setTag("sn_Serial");
        sn.setOnClickListener(d.barCodeClickListener);
        sn.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(m).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SN-0042"));
        assertEquals("Serial: SN-0042", text(d, "sn"));
        assertTrue(d.getValue("sn", true, false));
        assertEquals("SN-0042", d.result.getString("sn"));

        d.launchSPO(new JSONObject().put("oid", "7021"));
        Intent spo = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals("com.zalmevex.feasibilityapp.MainActivity", spo.getComponent().getClassName());
        assertEquals("7021", spo.getStringExtra("oid"));
    }

    @Test
    public void anIndividualPhotoRowTakesThePhotoForItsKey() throws Exception {
        Main m = start();
        // a driver's task that has reached its site (the lists show it under its trip, not as new)
        m.showDetails(task(7081));
        Robo.until(() -> m.details() != null && m.details().screen != null);
        Details d = m.details();
        d.gi(R.id.sdcphhold).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(m).getNextStartedActivityForResult();
        File f = new File(Environment.getExternalStorageDirectory() + "/konnect", ((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(m).receiveResult(cam.intent, Activity.RESULT_OK, null);
        assertEquals(f.getName(), d.photoHash.get("sdcph"));
        assertEquals(0, d.photos.size());

        d.saveIndividualPhotos("sdcph", 1);
        Robo.until(() -> server.list("uploads").length() == 1);
        assertEquals("7081", server.list("uploads").getJSONObject(0).getString("taskId"));
    }

    @Test
    public void callAndSmsStartTheirIntentsWithTheTasksNumberAndTheCallLogIsCounted() throws Exception {
        Main m = start();
        Details d = open(m, 7001);
        row(d, "mob").getChildAt(2).performClick();
        Intent dial = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9812345671", dial.getDataString());

        d.sendSMS("mob2", "On my way");
        Intent sms = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9812345672", sms.getDataString());
        assertEquals("On my way", sms.getStringExtra("sms_body"));

        PostpaidLeadScreenTest.CallLogProvider.calls.clear();
        PostpaidLeadScreenTest.CallLogProvider.calls.add(new Object[]{"+919812345671", 3000L, 0, 2});
        PostpaidLeadScreenTest.CallLogProvider.calls.add(new Object[]{"09812345671", 2000L, 95, 2});
        PostpaidLeadScreenTest.CallLogProvider.calls.add(new Object[]{"9800000000", 1000L, 40, 1});
        Robolectric.setupContentProvider(PostpaidLeadScreenTest.CallLogProvider.class, "call_log");
        JSONObject log = d.checkCallLog(d.data.getString("mob"));
        assertEquals(2, log.getInt("cnt"));
        assertEquals(1, log.getInt("nodur"));
        assertEquals(95, log.getInt("dur"));
        JSONArray calls = log.getJSONArray("log");
        assertEquals(3000L, calls.getJSONObject(0).getLong("dt"));
    }

    @Test
    public void everySeededTaskOpensItsScreenWithRows() throws Exception {
        Main m = start();
        StringBuilder failed = new StringBuilder();
        for (JSONObject t : new java.util.ArrayList<>(G.tasks)) {
            if (t.optLong("id") < 7000 || t.optLong("id") > 8000) continue;
            m.showDetails(t);
            ShadowLooper.idleMainLooper();
            Details d = m.details();
            String want = Details.screenName(t);
            if (d == null || d.screen == null || !d.screen.getClass().getSimpleName().equals(want) || d.idMap.isEmpty())
                failed.append(want).append(' ');
            System.out.println("OPENED " + want + " rows " + (d == null ? -1 : d.idMap.size()));
            m.hideDetails();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("", failed.toString());

        // a channel manager's app10 task (a B2C agency) opens the channel screen
        G.user.app10Role = "r143";
        m.showDetails(new JSONObject(task(7101).toString()).put("type", 3));
        ShadowLooper.idleMainLooper();
        assertTrue(m.details().screen instanceof Details10_channel);

        // the number picker's list goes back to the COCP screen that opened it
        m.hideDetails();
        ShadowLooper.idleMainLooper();
        m.showDetails(task(7011));
        Robo.until(() -> m.details() != null && m.details().screen != null);
        JSONArray nums = new JSONArray().put(new JSONObject().put("num", "9812341111").put("name", "Asha").put("blockid", -1L));
        m.hideApp1NumPicker(nums, 0);
        assertEquals(nums, ((Details1_cocp) m.details().screen).numPickerArr);
    }
}
