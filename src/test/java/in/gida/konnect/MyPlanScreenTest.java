package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** MyPlan as Details2 opens it with the task and the circle's plan master. */
@RunWith(RobolectricTestRunner.class)
public class MyPlanScreenTest {

    static void plus(ListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.p1).performClick();
    }

    /** The MyPlan screen of an on-site postpaid lead of circle DL: its My Plan row fetches the circle's plans. */
    static View open(Main main) {
        for (JSONObject t : G.tasks) if (t.optLong("id") == 8101) main.showDetails(t);
        Robo.until(() -> main.details() != null && main.details().screen != null);
        main.details().gi(R.id.mphold).performClick();
        Robo.until(() -> ScreensUi.screen(main, "myplan") != null);
        return ScreensUi.screen(main, "myplan");
    }

    @Test
    public void pickPlanFreebiesWithinLimitsBoostersAndSave() throws Exception {
        ReplacementServer server = Robo.server();
        Main main = Robo.home("9876543281", "field123");
        View v = open(main);

        ListView plans = v.findViewById(R.id.mpPlanList);
        plans.performItemClick(null, 0, 0);
        ListView freebies = v.findViewById(R.id.mpFreebiesList);
        TextView count = v.findViewById(R.id.mpSelected);
        assertEquals(3, freebies.getAdapter().getCount());
        plus(freebies, 0);
        assertEquals("1/2", count.getText().toString());
        // the 3G pack next to the chosen 2G pack, and the 2G pack beyond its limit of 1, are refused
        plus(freebies, 2);
        assertEquals(main.getString(R.string.invalidselection), ScreensUi.dialogTitle(main));
        ScreensUi.tap(main, R.id.positiveBtn);
        plus(freebies, 0);
        assertEquals(main.getString(R.string.notallowed), ScreensUi.dialogTitle(main));
        ScreensUi.tap(main, R.id.positiveBtn);
        assertEquals("1/2", count.getText().toString());
        plus(freebies, 1);
        assertEquals("2/2", count.getText().toString());
        plus(freebies, 1);
        assertEquals(main.getString(R.string.maxmyplan), ScreensUi.dialogTitle(main));
        ScreensUi.tap(main, R.id.positiveBtn);

        v.findViewById(R.id.saveBtn).performClick();
        ListView boosters = v.findViewById(R.id.mpBoosterList);
        Robo.until(() -> boosters.getAdapter().getCount() == 2 && ScreensUi.dialog(main) == null);
        View row = boosters.getAdapter().getView(0, null, boosters);
        row.performClick();
        assertEquals("Yes", ((TextView) row.findViewById(R.id.v3)).getText().toString());

        v.findViewById(R.id.saveBtn).performClick();
        assertEquals(main.getString(R.string.confirmselection), ScreensUi.dialogTitle(main));
        assertTrue(ScreensUi.dialogMsg(main).contains("Rs.598"));
        ScreensUi.tap(main, R.id.positiveBtn);
        Robo.until(() -> G.myPlan != null && G.myPlan.has("myPlanId"));
        assertEquals("MYP1001", G.myPlan.getString("myPlanId"));
        assertEquals("8101", server.list("customerPlans").getJSONObject(0).getString("taskId"));
        JSONArray comp = server.list("customerPlans").getJSONObject(0).getJSONArray("component");
        assertEquals(3, comp.length());
        assertEquals("SB10", comp.getJSONObject(0).getString("itemcode"));
        assertNull(ScreensUi.screen(main, "myplan"));
        TextView mpRow = (TextView) main.details().gi(R.id.mp);
        Robo.until(() -> mpRow.getText().toString().equals("My Plan: MYP1001"));
    }

    @Test
    public void aPlanWithoutBoostersIsSavedStraightAway() throws Exception {
        ReplacementServer server = Robo.server();
        Main main = Robo.home("9876543281", "field123");
        View v = open(main);
        ((ListView) v.findViewById(R.id.mpPlanList)).performItemClick(null, 1, 1); // myPlan 399
        plus(v.findViewById(R.id.mpFreebiesList), 0);
        v.findViewById(R.id.saveBtn).performClick();
        assertTrue(Robo.dialogText(main, R.string.confirmselection).contains("Rs.399"));
        Robo.tapDialog(main, R.id.positiveBtn);
        Robo.until(() -> server.list("customerPlans").length() == 1);
        assertEquals("MP399", server.list("customerPlans").getJSONObject(0).getString("pid"));
    }
}
