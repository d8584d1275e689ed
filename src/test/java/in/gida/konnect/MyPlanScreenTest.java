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

    @Test
    public void pickPlanFreebiesWithinLimitsBoostersAndSave() throws Exception {
        ReplacementServer server = Robo.server();
        Main main = Robo.launch().get();
        ScreensUi.login(main);
        JSONObject mp = new JSONObject(server.list("myPlanMasters").getJSONObject(0).toString());
        for (int i = 0; i < mp.getJSONArray("plans").length(); i++) mp.getJSONArray("plans").getJSONObject(i).put("id", "T-201");
        int[] saved = {0};
        G.onMyplanId = () -> saved[0]++;
        main.showMyPlan(new JSONObject("{id:'T-201'}"), mp.toString());
        View v = ScreensUi.screen(main, "myplan");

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
        Robo.until(() -> saved[0] == 1);
        assertEquals("MYP1001", G.myPlan.getString("myPlanId"));
        JSONArray comp = server.list("customerPlans").getJSONObject(0).getJSONArray("component");
        assertEquals(3, comp.length());
        assertEquals("SB10", comp.getJSONObject(0).getString("itemcode"));
        assertNull(ScreensUi.screen(main, "myplan"));
    }
}
