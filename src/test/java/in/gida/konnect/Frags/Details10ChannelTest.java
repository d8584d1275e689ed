package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app10 channel screens (Details10_channel) of a manager: KPIs, agencies, visits, audits. */
@RunWith(RobolectricTestRunner.class)
public class Details10ChannelTest extends Apps8to15Screens {

    /** From the menu page: the menu row opens its page (or, for My KPIs, the screen). */
    void menu(String row) {
        m.pager2.setCurrentItem(0);
        Robo.until(() -> Robo.titles(Robo.list(m)).contains(row));
        Robo.tapRow(Robo.list(m), row);
    }

    String kpi(String name, int col) {
        LinearLayout c1 = (LinearLayout) m.findViewById(R.id.c1);
        for (int i = 0; i < c1.getChildCount(); i++) {
            View r = c1.getChildAt(i);
            if (r instanceof LinearLayout && ((TextView) ((LinearLayout) r).getChildAt(0)).getText().toString().equals(name))
                return ((TextView) ((LinearLayout) r).getChildAt(col)).getText().toString();
        }
        return null;
    }

    @Test
    public void kpisEmailedKpisAndTheDrillDownToATsmsAgency() throws Exception {
        login("9876541202");
        Robo.tapRow(Robo.list(m), "DTH Visits");
        Robo.until(() -> in.gida.konnect.G.app10Data != null); // the pages are rebuilt with it
        menu("My KPIs");
        screen();
        Robo.until(() -> kpi("SR SLA", 1) != null);
        assertEquals("92", kpi("SR SLA", 1));
        assertEquals(" - ", kpi("Upgrade", 1));
        Robo.click(m, R.id.btnback1);

        menu("B2C Agencies");
        tap("Star Dish Services");
        assertEquals("95", kpiIn(R.id.c3, "SR SLA"));
        Robo.click(m, R.id.btnreject1);
        assertTrue(Robo.dialogText(m, R.string.sent).contains("(star.dish@example.in)"));
        assertEquals("star.dish@example.in", last("sentEmails").getString("to"));
        Robo.tapDialog(m, R.id.positiveBtn);
        // the agency's other contact and its visit
        type("ocn", "Suresh Rao");
        type("omob", "9812345888");
        type("oem", "suresh@example.in");
        Robo.click(m, R.id.btnoc);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        JSONObject agency = s.list("app10Agencies").getJSONObject(0);
        assertEquals("9812345888", agency.getString("omob"));
        Robo.click(m, R.id.btnsave1);
        for (int f = 1; f <= 22; f++) if (f < 11 || f > 14) type("t3f" + f, "4");
        for (String k : new String[]{"t3f11", "t3f12", "t3f13", "t3f14"}) choose(k, "Yes");
        Robo.click(m, R.id.btnsave1);
        Robo.answerDialog(m, R.string.reviewmom, R.id.positiveBtn);
        fix(12.9784, 77.6408);
        Robo.until(() -> agency.optInt("vc") == 4);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);

        menu("My TSMs");
        tap("Vikram Joshi");
        LinearLayout b2c = (LinearLayout) m.findViewById(R.id.b2c);
        b2c.getChildAt(0).performClick();
        ListView agencies = (ListView) ((LinearLayout) b2c.getChildAt(1)).getChildAt(0);
        assertEquals(2, agencies.getAdapter().getCount()); // the TSM's and the manager's own
        int i = ((JSONObject) agencies.getAdapter().getItem(0)).getString("cn").equals("Skyline DTH Agency") ? 0 : 1;
        agencies.performItemClick(agencies.getAdapter().getView(i, null, agencies), i, i);
        ShadowLooper.idleMainLooper();
        assertEquals("Skyline DTH Agency", d.data.getString("xcn"));
        assertEquals(View.GONE, m.findViewById(R.id.c1).getVisibility());
        Robo.click(m, R.id.btnback1);
        assertEquals(View.VISIBLE, m.findViewById(R.id.c1).getVisibility());
    }

    String kpiIn(int con, String name) {
        LinearLayout c = (LinearLayout) ((LinearLayout) m.findViewById(con)).getChildAt(1);
        for (int i = 0; i < c.getChildCount(); i++) {
            View r = c.getChildAt(i);
            if (r instanceof LinearLayout && ((TextView) ((LinearLayout) r).getChildAt(0)).getText().toString().equals(name))
                return ((TextView) ((LinearLayout) r).getChildAt(1)).getText().toString();
        }
        return null;
    }

    @Test
    public void anMduVisitIsSavedAfterTheMomReviewAndItsOtherContact() throws Exception {
        login("9876541202");
        Robo.tapRow(Robo.list(m), "DTH Visits");
        Robo.until(() -> in.gida.konnect.G.app10Data != null); // the pages are rebuilt with it
        menu("MDU Agencies");
        tap("Green Towers MDU");
        type("ocn", "Rakesh Menon");
        type("omob", "9812345999");
        type("oem", "rakesh@example.in");
        Robo.click(m, R.id.btnoc);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("9812345999", task(12104).getString("omob"));

        Robo.click(m, R.id.btnsave1);
        assertEquals("Save", text(R.id.btnsave1));
        type("t4f11", "Rakesh Menon");
        type("t4f12", "Society secretary");
        type("t4f13", "9812345999");
        choose("t4f14", "Good");
        choose("t4f15", "Green");
        choose("t4f16", "Yellow");
        for (String k : new String[]{"t4f1", "t4f2", "t4f3", "t4f4", "t4f5", "t4f6", "t4f7", "t4f8"}) type(k, "4");
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.answerDialog(m, R.string.reviewmom, R.id.positiveBtn).contains("Person met: Rakesh Menon"));
        fix(12.9699, 77.7501);
        Robo.until(() -> "saveAppTask".equals(task(12104).optString("lastSave")));
        JSONObject t = task(12104);
        assertEquals("Good", t.getString("t4f14"));
        assertTrue(t.getString("mom").contains("Signal quality: 100 & 121 LCN: Yellow"));
        assertTrue(t.getBoolean("isChannel"));
    }

    @Test
    public void aRetailerVisitNeedsAPhotoAndAnAuditIsRejectedWithAReason() throws Exception {
        login("9876541202");
        Robo.tapRow(Robo.list(m), "DTH Visits");
        Robo.until(() -> in.gida.konnect.G.app10Data != null); // the pages are rebuilt with it
        menu("Retailers");
        tap("Sri Sai Electronics");
        Robo.click(m, R.id.btnsave1);
        for (String k : new String[]{"t5f1", "t5f2", "t5f3", "t5f6", "t5f9"}) choose(k, "Yes");
        choose("t5f4", "Sufficient");
        choose("t5f8", "Weekly");
        choose("t5f11", "Airtel");
        type("t5f5", "12");
        type("t5f10", "4");
        type("t5f12", "40");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.photostit);
        Robo.tapDialog(m, R.id.positiveBtn);
        photo(R.id.phototitle1);
        Robo.click(m, R.id.btnsave1);
        fix(12.9251, 77.5939);
        Robo.until(() -> "saveAppTask".equals(task(12105).optString("lastSave")));
        assertEquals("4", task(12105).getString("t5f10"));
        Robo.until(() -> s.list("uploads").length() == 1);

        menu("Customer Audits");
        tap("Lakshmi Narayan");
        Robo.click(m, R.id.btnreject1);
        Robo.tapDialogItem(m, "Incorrect address");
        fix(13.0036, 77.5711);
        Robo.until(() -> "Reject".equals(task(12106).optString("action")));
        assertEquals("Incorrect address", task(12106).getString("reason"));
    }
}
