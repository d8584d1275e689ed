package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import in.gida.konnect.Frags.Login;
import server.ReplacementServer;

/** Home, the per-app pager and its lists, the task pull and the menu rows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsTheAppsWithCountsAndATapOpensThePagerUnderTheApp21Rules() throws Exception {
        Robo.server();
        Main m = Robo.home("9876543210", "field123");
        ListView apps = Robo.list(m);
        assertEquals(Arrays.asList("Address Verification", "Postpaid Leads", "Key Accounts", "Field Sales", "Business Sales"), Robo.titles(apps));
        assertEquals("2", text(Robo.rows(apps).get(1), R.id.taskCount));
        Robo.tapRow(apps, "Postpaid Leads");
        Robo.until(() -> m.pager2.isShown());
        assertEquals("Postpaid Leads", text(m.getWindow().getDecorView(), R.id.toptitle));
        assertEquals("Appointments", m.pager2.getAdapter().getPageTitle(1));

        m.onBackPressed();
        Robo.until(() -> m.homePager.isShown());
        Robo.tapRow(Robo.list(m), "Business Sales");
        Robo.dialog(m);
        Robo.tapDialogRow(m, 1);
        Robo.until(() -> m.pager2.isShown() && m.pager2.getAdapter().getCount() == 14);

        m.onBackPressed();
        G.user.app21Role = "r410";
        Robo.tapRow(Robo.list(m), "Business Sales");
        assertTrue(Robo.dialogText(m, R.string.error).contains(m.getString(R.string.a20aterr)));
        assertFalse(m.pager2.isShown());
    }

    @Test
    public void taskListShowsUrgencyAndDistanceAndSearchNarrowsTheAccounts() throws Exception {
        Robo.server();
        Main m = Robo.home("9876543210", "field123");
        Location here = new Location("gps");
        here.setLatitude(12.9720);
        here.setLongitude(77.5950);
        G.currentLocation = here;
        Robo.tapRow(Robo.list(m), "Postpaid Leads");
        View row = Robo.rows(Robo.list(m)).get(0);
        assertEquals("Postpaid lead: Meera Rao", text(row, R.id.title));
        assertEquals("Delayed", text(row, R.id.time));
        assertTrue(text(row, R.id.subtitle).endsWith("(<500 mts)"));
        assertEquals(R.drawable.alert, shadowOf(((ImageView) row.findViewById(R.id.appicon)).getDrawable()).getCreatedFromResId());
        m.pager2.setCurrentItem(1);
        Robo.until(() -> Robo.titles(Robo.list(m)).equals(Collections.singletonList("Postpaid lead: Kiran Das")));
        assertTrue(text(Robo.rows(Robo.list(m)).get(0), R.id.time).matches("~\\d+ hrs"));

        m.onBackPressed();
        Robo.tapRow(Robo.list(m), "Key Accounts");
        m.pager2.setCurrentItem(1);
        Robo.until(() -> Robo.titles(Robo.list(m)).equals(Arrays.asList("Blue Lotus Hotels", "Sunrise Traders")));
        View page = (View) Robo.list(m).getParent().getParent();
        ((EditText) page.findViewById(R.id.search)).setText("lotus");
        Robo.until(() -> Robo.titles(Robo.list(m)).equals(Collections.singletonList("Blue Lotus Hotels")));
    }

    @Test
    public void theNodataTapPullsNewTasksAndDeletedOnesLeave() throws Exception {
        ReplacementServer s = Robo.server();
        Main m = Robo.home("9876543210", "field123");
        Robo.tapRow(Robo.list(m), "Address Verification");
        assertEquals(Collections.singletonList("Verify address: Rohit Sharma"), Robo.titles(Robo.list(m)));
        Robo.task(s, 1001).put("deleted", true);
        s.list("tasks").put(new JSONObject("{\"id\":1002,\"a\":\"app1\",\"uid\":\"101\",\"t\":\"Verify address: Anil Kumar\","
                + "\"vdt\":\"14 Dec 2026 09:00:00 AM\",\"apt\":\"20 Dec 2030 10:00:00 AM\"}"));
        m.pager2.setCurrentItem(1);
        View page = (View) Robo.list(m).getParent().getParent();
        Robo.until(() -> page.findViewById(R.id.nodata).isShown());
        page.findViewById(R.id.nodata).performClick();
        Robo.until(() -> Robo.titles(Robo.list(m)).equals(Collections.singletonList("Verify address: Anil Kumar")));
        m.pager2.setCurrentItem(0);
        Robo.until(() -> Robo.titles(Robo.list(m)).isEmpty());
        assertEquals(Integer.valueOf(1), G.taskCounts.get("app1"));
    }

    @Test
    public void aTaskFetchInTheBackgroundLeavesTheOpenTaskScreenOpen() throws Exception {
        ReplacementServer s = Robo.server();
        Main m = Robo.home("9876543210", "field123");
        Robo.tapRow(Robo.list(m), "Address Verification");
        Robo.tapRow(Robo.list(m), "Verify address: Rohit Sharma");
        Robo.until(() -> m.details() != null);
        s.list("tasks").put(new JSONObject("{\"id\":1002,\"a\":\"app1\",\"uid\":\"101\",\"t\":\"Verify address: Anil Kumar\","
                + "\"vdt\":\"14 Dec 2026 09:00:00 AM\",\"apt\":\"20 Dec 2030 10:00:00 AM\"}"));
        G.getAppTasks.call();
        Robo.until(() -> G.tasks.stream().anyMatch(t -> t.optLong("id") == 1002));
        Robo.until(() -> true);
        assertTrue(m.details() != null);
    }

    @Test
    public void menuRowsSendTheSmsLinkAndLaunchTheOtherApps() throws Exception {
        ReplacementServer s = Robo.server();
        Main m = Robo.home("9876543210", "field123");
        Robo.tapRow(Robo.list(m), "Field Sales");
        Robo.tapRow(Robo.list(m), "SMS Telco Apps Link");
        Robo.typeDialog(m, "9812345678");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.smssent);
        assertEquals("9812345678", s.list("smsLinks").getJSONObject(0).getString("mobile"));
        Robo.tapDialog(m, R.id.positiveBtn);

        m.onBackPressed();
        Robo.tapRow(Robo.list(m), "Business Sales");
        Robo.tapDialogRow(m, 1);
        Robo.tapRow(Robo.list(m), "Potential Customers");
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals("com.zalmevex.feasibilityapp.MainActivity", i.getComponent().getClassName());
        Robo.tapRow(Robo.list(m), "AB Learning Academy");
        assertTrue(shadowOf(m).getNextStartedActivity().getData().toString().endsWith("id=" + Main.LEARNPRO_PACKAGE));
    }

    @Test
    public void aBgMessageLogoutReturnsToLogin() throws Exception {
        Robo.server();
        Main m = Robo.home("9876543210", "field123");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BGService.BG_MESSAGE).putExtra("action", "LOGOUT"));
        Robo.until(() -> LoginTest.shows(m, Login.class));
        assertFalse(m.homePager.isShown());
    }
}
