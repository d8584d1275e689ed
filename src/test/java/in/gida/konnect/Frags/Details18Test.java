package in.gida.konnect.Frags;

import static in.gida.konnect.Frags.Apps16to19Screens.fix;
import static in.gida.konnect.Frags.Apps16to19Screens.main;
import static in.gida.konnect.Frags.Apps16to19Screens.open;
import static in.gida.konnect.Frags.Apps16to19Screens.pick;
import static in.gida.konnect.Frags.Apps16to19Screens.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Details18: re-verification (RV) tasks. */
@RunWith(RobolectricTestRunner.class)
public class Details18Test {

    @Test
    public void scheduleNowAsksTheManualReasonAndSavesTheAppointment() throws Exception {
        Details d = open("Re-verification", 0, "RV: Sunita Menon");
        Main m = main(d);
        Robo.click(m, R.id.btnresched1);
        Robo.tapDialog(m, R.id.negativeBtn); // now
        Robo.tapDialogRow(m, 0); // Call not connected
        assertEquals(m.getString(R.string.reschedule), ((android.widget.Button) d.gi(R.id.btnresched1)).getText().toString());
        Robo.click(m, R.id.btnsave1);
        fix(d);
        JSONObject s = saved("saveRVApt", 18001);
        assertEquals("Call not connected", s.getString("manAptReason"));
        assertEquals(s.getString("apt"), Apps16to19Screens.task(18001).getString("apt"));
    }

    @Test
    public void notOkNeedsAReasonAndIsSavedWithIt() throws Exception {
        Details d = open("Re-verification", 1, "RV: Arjun Pillai");
        Main m = main(d);
        pick(d, "rvstatus", 1); // Not OK
        Robo.tapDialogRow(m, 4); // Other's: typed remarks
        Robo.typeDialog(m, "Customer abroad till January");
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Robo.text(d, "rvreason").endsWith("Other's - Customer abroad till January"));
        Robo.type(d, "cntr", "2");
        Robo.click(m, R.id.btnsave1);
        fix(d);
        JSONObject s = saved("saveAppTask", 18002);
        assertEquals("Not OK", s.getString("rvstatus"));
        assertEquals("Customer abroad till January", s.getString("rvreason"));
        assertEquals("2", s.getString("cntr"));
    }

    @Test
    public void cancelIsQueuedWithItsReason() throws Exception {
        Details d = open("Re-verification", 0, "RV: Sunita Menon");
        Main m = main(d);
        Robo.click(m, R.id.btncancel1);
        Robo.tapDialogRow(m, 1); // Customer not interested now
        fix(d);
        assertEquals("Customer not interested now", saved("cancelRVTask", 18001).getString("reason"));
    }

    @Test
    public void revertIsQueuedWithItsRemarks() throws Exception {
        Details d = open("Re-verification", 1, "RV: Arjun Pillai");
        Main m = main(d);
        Robo.click(m, R.id.btnrevert);
        Robo.typeDialog(m, "Assigned to the wrong circle");
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("Assigned to the wrong circle", saved("revertRVTask", 18002).getString("revertRemarks"));
    }
}
