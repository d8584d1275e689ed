package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app14 sales-lead screen (Details14), from the launch: login, Sales Leads, the lead. */
@RunWith(RobolectricTestRunner.class)
public class Details14Test extends Apps8to15Screens {

    @Test
    public void safoLinkThenScheduleNowIsSavedAsTheAppointment() throws Exception {
        open("9876541241", "Sales Leads", 0, "Broadband lead: Neeraj Gupta");
        assertEquals("Address: 5 Sector 18, Noida - 201301", text(R.id.ad));
        // the SAFO link goes to the lead's mobile
        android.widget.LinearLayout lcon = (android.widget.LinearLayout) m.findViewById(R.id.lcon);
        lcon.getChildAt(lcon.getChildCount() - 1).performClick();
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        Robo.dialogText(m, R.string.app6_success);
        assertEquals("9812347001", last("sms").getString("mobile"));
        assertTrue(task(12141).has("safoSent"));
        Robo.tapDialog(m, R.id.positiveBtn);

        // schedule: "now" sets the appointment; save queues a14SaveApt with it
        Robo.click(m, R.id.btnresched1);
        Robo.answerDialog(m, R.string.selecttime, R.id.negativeBtn);
        assertEquals(m.getString(R.string.reschedule), text(R.id.btnresched1));
        Robo.click(m, R.id.btnsave1);
        fix(28.5710, 77.3262);
        Robo.until(() -> "a14SaveApt".equals(task(12141).optString("lastSave")));
        assertEquals(d.data.getString("apt"), task(12141).getString("apt"));
        assertEquals(28.5710, task(12141).getDouble("lat"), 1e-6);
    }

    @Test
    public void completingTheVisitNeedsEachProductsStatus() throws Exception {
        open("9876541241", "Sales Leads", 1, "DTH lead: Pooja Bansal");
        type("acmob", "9812347099");
        type("amt", "899");
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.answerDialog(m, R.string.missinginput, R.id.positiveBtn).endsWith("Invalid status for product- 0"));
        choose("status0", "Complete");
        choose("status1", "Pending");
        Robo.click(m, R.id.btnsave1);
        fix(28.6271, 77.3701);
        Robo.until(() -> "saveAppTask".equals(task(12142).optString("lastSave")));
        JSONObject t = task(12142);
        assertEquals("9812347099", t.getString("acmob"));
        assertEquals("Complete", t.getString("status0"));
        assertEquals("Pending", t.getString("status1"));
        assertTrue(t.has("callCnt"));
    }

    @Test
    public void cancelWithReasonAndRevert() throws Exception {
        open("9876541241", "Sales Leads", 1, "DTH lead: Pooja Bansal");
        Robo.click(m, R.id.btncancel1);
        Robo.tapDialogItem(m, "Duplicate lead");
        Robo.dialogText(m, R.string.reason);
        Robo.typeDialog(m, "Same lead as 12130");
        Robo.tapDialog(m, R.id.positiveBtn);
        fix(28.6271, 77.3701);
        Robo.until(() -> "a14CancelLead".equals(task(12142).optString("lastSave")));
        assertEquals("Duplicate lead", task(12142).getString("reason"));
        assertEquals("Same lead as 12130", task(12142).getString("cancelRemarks"));

        m.pager2.setCurrentItem(0);
        tap("Broadband lead: Neeraj Gupta");
        Robo.click(m, R.id.btnrevert);
        Robo.tapDialogItem(m, "Reallocation required");
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> "a14RevertTask".equals(task(12141).optString("lastSave")));
        assertEquals("Reallocation required", task(12141).getString("reason"));
    }
}
