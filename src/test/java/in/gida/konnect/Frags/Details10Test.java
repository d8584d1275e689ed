package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app10 DTH visit screen (Details10), from the launch: login, DTH Visits, the order or SR. */
@RunWith(RobolectricTestRunner.class)
public class Details10Test extends Apps8to15Screens {

    @Test
    public void acceptAndRejectWithAReasonOfFiveCharacters() throws Exception {
        open("9876541201", "DTH Visits", 0, "ORD-556121: Harish Kumar");
        assertEquals("Accept", text(R.id.btnsave1));
        Robo.click(m, R.id.btnsave1);
        fix(12.9757, 77.6067);
        Robo.until(() -> "Accepted".equals(task(12103).optString("status")));
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);

        m.pager2.setCurrentItem(0);
        tap("ORD-556120: Meena Reddy");
        Robo.click(m, R.id.btnreject1);
        Robo.typeDialog(m, "busy");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.btnreject1);
        Robo.typeDialog(m, "Customer shifted out of town");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> "Rejected".equals(task(12101).optString("status")));
        assertEquals("Customer shifted out of town", task(12101).getString("reason"));
        assertEquals(2, s.list("saves").length()); // the accept and this reject; not the short reason
    }

    @Test
    public void serviceCompleteNeedsTheHappyCodeAndADelayReasonPastTheSla() throws Exception {
        open("9876541201", "DTH Visits", 1, "SR-773401: Farhan Ali");
        choose("status", "Complete");
        choose("oc", "Resolved");
        choose("rc", "LNB replaced");
        type("rm", "LNB replaced and signal checked");
        choose("xx", "LNBF Dual");
        ((EditText) ((LinearLayout) ((LinearLayout) m.findViewById(R.id.sparescon)).getChildAt(0)).getChildAt(1)).setText("1");

        Robo.click(m, R.id.hcvbtn);
        Robo.dialogText(m, R.string.done);
        Robo.tapDialog(m, R.id.positiveBtn);
        String hc = task(12102).getString("hc");
        assertTrue(last("sms").getString("text").endsWith(hc));
        type("hcv", "0000".equals(hc) ? "1111" : "0000");
        Robo.click(m, R.id.btnsave1);
        assertEquals(m.getString(R.string.hcmismatch), Robo.dialogText(m, R.string.error).split("\n")[1]);
        Robo.tapDialog(m, R.id.positiveBtn);

        type("hcv", hc);
        Robo.click(m, R.id.btnsave1);
        Robo.tapDialogItem(m, "Partner issue");
        Robo.tapDialog(m, R.id.positiveBtn);
        fix(12.9720, 77.6071);
        Robo.until(() -> "Complete".equals(task(12102).optString("status")));
        JSONObject t = task(12102);
        assertEquals("Partner issue", t.getString("osr"));
        assertEquals("LNB replaced", t.getString("rc"));
        assertEquals("LNBF Dual", t.getJSONArray("spares").getJSONObject(0).getString("name"));
        assertEquals(1, t.getJSONArray("spares").getJSONObject(0).getInt("qty"));
        assertTrue(t.has("callDur"));
    }

    @Test
    public void installCompleteTakesTheBoxIds() throws Exception {
        open("9876541201", "DTH Visits", 1, "ORD-556122: Gita Rao");
        choose("status", "Complete");
        choose("oc", "Resolved");
        type("stbid", "12345678901");
        type("vcid", "1098765432");
        type("rm", "Installed and activated");
        choose("stbtype", "AND CAM");
        type("andid", "AND12345678");
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).contains("VC ID"));
        Robo.tapDialog(m, R.id.positiveBtn);
        type("vcid", "10987654321");
        Robo.click(m, R.id.btnsave1);
        fix(12.9757, 77.6067);
        Robo.until(() -> "Complete".equals(task(12107).optString("status")));
        assertEquals("AND12345678", task(12107).getString("andid"));
        assertEquals("AND CAM", task(12107).getString("stbtype"));
    }
}
