package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obronex.sdk.ObronexPayApis;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The dues visit (Details7) and its payment through the payment helper. */
@RunWith(RobolectricTestRunner.class)
public class DuesVisitScreenTest {

    @Test
    public void aPaidDispositionIsSavedOnlyAfterThePaymentIsPaid() throws Exception {
        Details d = Apps1to7Screens.open("9876500201", "Collections", 0, "Dues visit: Ravi Teja");
        Main m = Apps1to7Screens.main(d);
        Apps1to7Screens.pick(d, R.id.intr, 0);
        Apps1to7Screens.pick(d, R.id.disp, 0);
        assertEquals(View.VISIBLE, d.gi(R.id.collectcon).getVisibility());
        Robo.type(d, "rm", "Paid at the door");

        // saving a PAID visit needs the payment first: nothing is queued
        Robo.click(m, R.id.btnsave1);
        assertEquals(0, Apps1to7Screens.server.list("saves").length());

        // the stand-in answers unpaid by default
        int before = ObronexPayApis.payments.size();
        d.gi(R.id.ezhold).performClick();
        Robo.tapDialogRow(m, 0);
        assertTrue(Robo.dialogText(m, R.string.paymentfailed).length() > 0);
        assertEquals("CASH", ObronexPayApis.payments.get(before).mode);
        assertFalse(ObronexPayApis.payments.get(before).paid);
        assertFalse(d.data.has("txnId"));
        Robo.tapDialog(m, R.id.positiveBtn);

        // paid by card: the payment's answer runs the save
        ObronexPayApis.approveNext();
        d.gi(R.id.ezhold).performClick();
        Robo.tapDialogRow(m, 2);
        ObronexPayApis.Payment p = ObronexPayApis.payments.get(before + 1);
        assertEquals("CARD", p.mode);
        assertEquals(1250, p.amount, 0);
        Apps1to7Screens.fix(d, 12.9756, 77.6050);
        JSONObject t = Apps1to7Screens.saved(9701, "saveAppTask");
        assertEquals(p.txnId, t.getString("txnId"));
        assertEquals("1250.0", t.getString("paidAmt"));
        assertEquals("PAID", t.getJSONObject("dispCode").getString("code"));
        assertEquals("Paid at the door", t.getString("rm"));
    }

    @Test
    public void addressNotFoundShowsTheAvAddressAndAFollowUpDispositionNeedsItsDate() throws Exception {
        Details d = Apps1to7Screens.open("9876500201", "Collections", 0, "Dues visit: Ravi Teja");
        Main m = Apps1to7Screens.main(d);
        Apps1to7Screens.pick(d, R.id.intr, 1);
        Apps1to7Screens.pick(d, R.id.adrt, 0);
        Apps1to7Screens.pick(d, R.id.disp, 2);
        Robo.dialogText(m, R.string.a7avaddress);
        assertEquals("AV Address: 4 MG Road", ((TextView) d.gi(R.id.ad)).getText().toString());
        Robo.tapDialog(m, R.id.positiveBtn);

        Apps1to7Screens.pick(d, R.id.disp, 1);
        Robo.type(d, "rm", "Will pay on Friday");
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.missinginput).endsWith("Please enter the follow-up date before saving"));
        Robo.tapDialog(m, R.id.positiveBtn);

        // more than 31 days ahead is refused; tomorrow is taken
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 40);
        date(d, c);
        Robo.dialogText(m, R.string.invaliddate);
        Robo.tapDialog(m, R.id.positiveBtn);
        c.add(Calendar.DAY_OF_MONTH, -39);
        date(d, c);
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9756, 77.6050);
        JSONObject t = Apps1to7Screens.saved(9701, "saveAppTask");
        assertEquals("PTP", t.getJSONObject("dispCode").getString("code"));
        assertEquals(d.data.getString("fd"), t.getString("fd"));
        assertEquals("Visit", t.getString("intr"));
        assertFalse(t.has("txnId"));
    }

    /** Taps the follow-up row and picks the day of c at 11:00. */
    static void date(Details d, Calendar c) {
        d.gi(R.id.fdhold).performClick();
        c.set(Calendar.HOUR_OF_DAY, 11);
        c.set(Calendar.MINUTE, 0);
        Robo.pickDate(c);
    }
}
