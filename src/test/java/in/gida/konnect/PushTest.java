package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.AppServer;
import server.ReplacementServer;

/** Job: push messages for the logged-in user, delivered to FBMessagingService as the platform does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;
    FBMessagingService svc;
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        Robo.fresh();
        ReplacementServer server = Robo.server();
        app = RuntimeEnvironment.getApplication();
        G.loadSettings(app);
        G.sp = app.getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE);
        G.dbh = DatabaseHelper.getInstance(app);
        G.dbh.deleteAllData(true);
        G.deviceId = "dev-bg";
        G.user = new User(AppServer.user(server, "104"));
        AppServer.sessions.put("104", "dev-bg");
        // the user's tasks, app21 companies and message on the server (appended, so the other parts' seeds keep their order)
        server.list("tasks").put(new JSONObject("{id:7001,uid:'104',a:'app1',t:'Meena Rao',st:'12 Lake Road',vdt:'10 Dec 2026 11:00:00 AM'}"))
                .put(new JSONObject("{id:7002,uid:'104',a:'app2',t:'Kiran Das',st:'Lead',vdt:'10 Dec 2026 12:00:00 PM'}"))
                .put(new JSONObject("{id:7003,uid:'104',a:'app1',t:'Cancelled',st:'3 Hill St',vdt:'10 Dec 2026 01:00:00 PM',deleted:true}"))
                .put(new JSONObject("{id:7004,uid:'104',a:'app12',type:2,t:'Old lead',cn17:'Sunil',vdt:'01 Dec 2026 10:00:00 AM'}"));
        server.list("app21Companies").put(new JSONObject("{id:104,pwu:'104',sc:'Acme',status:'Pending Locations'}")).put(new JSONObject("{id:55,pwu:'104',sc:'Beta'}"));
        server.list("messages").put(new JSONObject("{id:801,to:'104',msg:'Area Manager$$$$note$$$$$$$$-$$$$Meeting at 10',dt:'14 Dec 2026 09:00:00 AM'}"));
        svc = Robolectric.buildService(FBMessagingService.class).create().get();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void push(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        svc.onMessageReceived(new RemoteMessage(b));
    }

    List<String> uiMessages() {
        List<String> out = new java.util.ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BGService.BG_MESSAGE.equals(i.getAction())) out.add(i.getStringExtra("action"));
        }
        return out;
    }

    String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void newDataFetchesTasksAndNotifies() throws Exception {
        G.dbh.insertTasks(new JSONArray().put(new JSONObject("{id:7003,a:'app1',t:'stale',vdt:'10 Dec 2026 01:00:00 PM'}")));
        push("action", "newData", "id", "104", "tasks", "7001,7002,7003");
        Robo.until(() -> shadowOf(nm).getNotification(-12121) != null);
        assertNotNull(G.dbh.getTask(7001L));
        assertNotNull(G.dbh.getTask(7002L));
        assertNull("a task deleted on the server goes", G.dbh.getTask(7003L));
        assertTrue(uiMessages().contains("RESET_PAGER"));
        assertEquals(app.getString(R.string.newtasksmsg), text(shadowOf(nm).getNotification(-12121)));
        assertEquals("alert", shadowOf(nm).getNotification(-12121).getChannelId());
    }

    @Test
    public void messagesOldDataAndBeatsComeFromTheServer() throws Exception {
        G.sp.edit().putString("lastMsgSyncDate", "13 Dec 2026 09:00:00 AM").commit();
        push("action", "getNewMessage", "id", "104", "msgId", "801");
        push("action", "app12GetOldData", "id", "104", "taskId", "7004");
        push("action", "app12GetBeatPlan", "id", "104");
        Robo.until(() -> shadowOf(nm).getNotification(-12129) != null && G.dbh.getTask(7004L) != null
                && G.sp.getString("a12beats", null) != null);
        assertEquals(1, G.dbh.getMessages().length());
        assertTrue(text(shadowOf(nm).getNotification(-12129)).startsWith("You have 1 new message."));
        assertFalse(G.sp.getString("lastMsgSyncDate", "").startsWith("13 Dec"));
        assertEquals("NE-12", new JSONObject(G.sp.getString("a12beats", null)).getJSONArray("beats").getJSONObject(0).getString("neid"));
        assertNotNull(G.sp.getString("a12beatsdt", null));

        push("action", "deleteMessages", "id", "104", "msgs", "801");
        assertEquals(0, G.dbh.getMessages().length());
    }

    @Test
    public void localActionsChangeStoredData() throws Exception {
        Robo.home("9876543214", "field123"); // its task pull stores the user's companies
        G.dbh.insertTasks(new JSONArray("[{id:1,a:'app1',vdt:'10 Dec 2026 11:00:00 AM'},{id:2,a:'app1',vdt:'10 Dec 2026 11:00:00 AM'},{id:3,a:'app2',vdt:'10 Dec 2026 11:00:00 AM'}]"));
        G.dbh.getTasks();
        push("action", "deleteData", "id", "104", "tasks", "1,2");
        push("action", "delete", "id", "104", "tasks", "3");
        assertNull(G.dbh.getTask(1L));
        assertNull(G.dbh.getTask(2L));
        assertNull(G.dbh.getTask(3L));
        push("action", "deleteLocation", "id", "104", "locations", "55");
        assertFalse(G.data21Companies.containsKey("55"));
        push("action", "updateLocation", "id", "104", "locations", "[{\"lat\":12.9,\"lng\":77.6}]");
        G.dbh.getTasks();
        assertEquals(12.9, G.data21Companies.get("104").getJSONArray("locations").getJSONObject(0).getDouble("lat"), 0);
        assertEquals(4, uiMessages().size());

        final boolean[] called = {false};
        G.getAppTasks = () -> called[0] = true;
        push("action", "getAppTasks", "id", "104");
        assertTrue(called[0]);
        push("action", "showNotification", "id", "104", "msg", "Visit the hub today");
        assertEquals("Visit the hub today", text(shadowOf(nm).getAllNotifications().get(0)));
    }

    @Test
    public void logoutWipeAndResetSyncDate() throws Exception {
        G.dbh.insertTasks(new JSONArray("[{id:9,a:'app1',vdt:'10 Dec 2026 11:00:00 AM'}]"));
        G.dbh.insertSyncData(new JSONObject("{taskId:9,app:'app1',fun:'saveAppTask'}"));
        G.sp.edit().putString("syncdt", "x").putString("hasPin", "Yes").putString("etoken", "t").commit();

        push("action", "logout", "id", "999");
        assertNotNull("a push for another user is ignored", G.user);

        push("action", "resetSyncDate", "id", "104");
        assertNull(G.sp.getString("syncdt", null));
        assertNull(G.dbh.getTask(9L));
        G.dbh.getSyncDataCount();
        assertEquals("queued saves survive the reset", 1, G.pendingSaves);

        push("action", "logout", "id", "104");
        assertNull(G.user);
        assertNull(G.sp.getString("etoken", null));
        assertEquals("Yes", G.sp.getString("hasPin", null));
        assertEquals("LOGOUT", uiMessages().get(uiMessages().size() - 1));

        G.user = new User(AppServer.user(ReplacementServer.start(), "104"));
        push("action", "wipeData", "id", "104");
        assertNull(G.user);
        G.dbh.getSyncDataCount();
        assertEquals(0, G.pendingSaves);
    }

    @Test
    public void logoutAndResetPagerReachMain() throws Exception {
        Main m = Robo.home("9876543214", "field123");
        assertTrue(G.tasks.toString().contains("Meena Rao"));
        push("action", "deleteData", "id", "104", "tasks", "7001");
        Robo.until(() -> !G.tasks.toString().contains("Meena Rao")); // Main re-read the tasks
        assertTrue(m.homePager.isShown());
        push("action", "logout", "id", "104");
        Robo.until(() -> m.findViewById(R.id.loginBtn) != null && m.findViewById(R.id.loginBtn).isShown());
        assertFalse(m.homePager.isShown());
    }
}
