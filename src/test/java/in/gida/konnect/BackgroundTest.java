package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.AppServer;
import server.ReplacementServer;

/** Jobs: boot and the job start BGService; its alarm runs the reminders; it sends queued saves. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    Application app;
    NotificationManager nm;

    ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        Robo.fresh();
        server = Robo.server();
        app = RuntimeEnvironment.getApplication();
        G.loadSettings(app);
        G.sp = app.getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE);
        G.dbh = DatabaseHelper.getInstance(app);
        G.dbh.deleteAllData(true);
        G.deviceId = "dev-bg";
        G.user = new User(AppServer.user(server, "104"));
        AppServer.sessions.put("104", "dev-bg");
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the service Android was last asked to start, as Android would. */
    <T extends android.app.Service> ServiceController<T> startNext(Class<T> type) {
        Intent i = shadowOf(app).getNextStartedService();
        assertNotNull(i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildService(type, i).create().startCommand(0, 1);
    }

    String in(int minutes) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    List<String> notes() {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            out.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        return out;
    }

    /** One alarm tick: the alarm BGService set fires AMReceiver, which starts AMService. */
    void tick() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull("an alarm is set", alarm);
        shadowOf(am).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(AMService.class.getName(), i.getComponent().getClassName());
        Robolectric.buildIntentService(AMService.class, i).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootAndJobStartTheServiceWhichSendsQueuedSaves() throws Exception {
        JSONObject task = new JSONObject("{id:7101,uid:'104',a:'app2',t:'Kiran Das',st:'Lead',vdt:'10 Dec 2026 12:00:00 PM'}");
        server.list("tasks").put(task);
        G.dbh.insertSyncData(new JSONObject("{taskId:7101,app:'app2',fun:'saveAppTask',remarks:'Met at the gate'}"));
        G.sp.edit().putString("user", G.user.toJSON().toString()).putString("gcmId", "token-1").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-bg");
        G.user = null; // the process at boot holds nothing
        G.sp = null;
        G.deviceId = G.gcmId = null;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        startNext(BGService.class);
        Robo.until(() -> !G.dbh.getSyncData("SELECT id,key,value FROM dataUploads").has("key"));
        assertEquals("Met at the gate", task.optString("remarks"));
        assertEquals("104", G.user.id);
        assertEquals("token-1", G.gcmId);

        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = js.getPendingJob(BGService.JOB_ID);
        assertEquals(BGJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        Robolectric.buildService(BGJobService.class).create().get().onStartJob(null);
        startNext(BGService.class);
    }

    @Test
    public void alarmPostsDueTaskRemindersAndRefreshesTheLocation() throws Exception {
        G.user.app8Role = "r81"; // reminders at any hour (others stop at 21:00)
        G.dbh.insertCustomers(new JSONArray("[{id:61,s:'Acme',cn:'Acme Ltd'}]"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildService(BGService.class).create().startCommand(0, 1);

        // one task an alarm: the app picks a random notification id from 101, so several at once may replace each other
        Object[][] cases = {
                {new JSONObject().put("id", 1).put("a", "app1").put("t", "Meena").put("st", "Lake Rd").put("vdt", in(62)), "1 hour left for address verification for Meena (Lake Rd)"},
                {new JSONObject().put("id", 2).put("a", "app1").put("t", "Later").put("st", "x").put("vdt", in(30)), null},
                {new JSONObject().put("id", 3).put("a", "app2").put("t", "Kiran").put("st", "Lead").put("vdt", in(90)).put("apt", in(60)), "leave now for your appointment with Kiran"},
                {new JSONObject().put("id", 4).put("a", "app4").put("type", 5).put("aid", "61").put("vdt", in(500)).put("apt", in(15)), "Priority task reminder: Your task with Acme Ltd is due in 2 hours."},
                {new JSONObject().put("id", 5).put("a", "app12").put("type", 2).put("cn17", "Sunil").put("vdt", in(400)).put("fd17", in(20)), "Less than 30 minutes left for your appointment with Sunil"},
                {new JSONObject().put("id", 6).put("a", "app21").put("cn", "Beta Ltd").put("vdt", in(45)), "Less than an hour left for your appointment with Beta Ltd"}};
        for (Object[] c : cases) {
            G.dbh.insertTasks(new JSONArray().put(c[0]));
            tick();
            List<String> n = notes();
            if (c[1] == null) assertEquals(n.toString(), 0, n.size());
            else assertTrue(n.toString(), n.size() == 1 && n.get(0).contains((String) c[1]));
            nm.cancelAll();
        }
        assertEquals(12.97, G.currentLocation.getLatitude(), 0);

        tick(); // the location request set the next alarm; a reminder shows once
        assertEquals(0, notes().size());

        // an appointment three hours off gets no notice yet, and its notice once it is an hour off
        G.dbh.insertTasks(new JSONArray().put(new JSONObject().put("id", 7).put("a", "app3").put("t", "Asha").put("st", "Lead").put("vdt", in(300)).put("apt", in(180))));
        tick();
        assertEquals(0, notes().size());
        for (JSONObject t : new ArrayList<>(G.tasks))
            if (t.getInt("id") == 7) G.dbh.insertTasks(new JSONArray().put(t.put("apt", in(60))));
        tick();
        assertTrue(notes().toString(), notes().size() == 1 && notes().get(0).contains("leave now for your appointment with Asha"));
    }

    @Test
    public void shiftReminderUntilSecondAttendance() throws Exception {
        G.tasks = new ArrayList<>();
        G.user.app8Role = "r81";
        G.sp.edit().putString("firstAttendance", "15-12-2026").commit();
        Robolectric.buildService(BGService.class).create().startCommand(0, 1);
        tick();
        assertTrue(notes().get(0).startsWith("Your end attendance for first shift"));
        nm.cancelAll();
        G.sp.edit().putString("secondAttendance", "15-12-2026").commit();
        Robolectric.buildService(BGService.class).create().startCommand(0, 1);
        tick();
        assertEquals(0, notes().size());
    }
}
