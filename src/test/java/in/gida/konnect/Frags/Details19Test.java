package in.gida.konnect.Frags;

import static in.gida.konnect.Frags.Apps16to19Screens.fix;
import static in.gida.konnect.Frags.Apps16to19Screens.main;
import static in.gida.konnect.Frags.Apps16to19Screens.open;
import static in.gida.konnect.Frags.Apps16to19Screens.pick;
import static in.gida.konnect.Frags.Apps16to19Screens.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Details19: enterprise PRI orders. */
@RunWith(RobolectricTestRunner.class)
public class Details19Test {

    static String label(Details d, int id) {
        return ((Button) d.gi(id)).getText().toString();
    }

    @Test
    public void acceptThenOnsiteThenCompleteWithTheInputFields() throws Exception {
        Details d = open("9876501319", "Enterprise Orders", 1, "Order: ORD-19002");
        Main m = main(d);
        assertEquals("Accept", label(d, R.id.btnsave1));
        Robo.click(m, R.id.btnsave1);
        fix(d);
        assertEquals("Accept", saved("saveAppTask", 19002).getString("action"));
        Robo.until(() -> label(d, R.id.btnsave1).equals("On Site"));

        Robo.click(m, R.id.btnsave1);
        fix(d);
        Robo.until(() -> d.gi(R.id.inpcon).getVisibility() == View.VISIBLE);
        assertEquals("Onsite", Apps16to19Screens.task(19002).getString("action"));

        // the completion questions: a changed tag needs its reason
        pick(d, "tc", 0);
        pick(d, "pc", 1);
        pick(d, "lc", 1);
        pick(d, "vc", 0);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).endsWith("Please select Tag Change Reason."));
        Robo.tapDialog(m, R.id.positiveBtn);
        pick(d, "tcr", 1);
        Robo.type(d, "PillarInPort", "6");
        Robo.type(d, "rm", "Pilot number tested");
        Robo.click(m, R.id.btnsave1);
        fix(d);
        Robo.dialogText(m, R.string.saved);
        JSONObject t = Apps16to19Screens.task(19002);
        assertEquals("Complete", t.getString("action"));
        assertEquals("Tag faulty", t.getString("tcr"));
        assertEquals("Yes", t.getString("vc"));
        assertEquals("Pillar", t.getJSONArray("mdf").getJSONObject(1).getString("f1"));
        assertEquals("6", t.getJSONArray("mdf").getJSONObject(1).getString("f2"));
        assertEquals("Pilot number tested", t.getString("rm"));
    }

    @Test
    public void aRescheduleAsksItsReasonAndSavesTheAppointment() throws Exception {
        Details d = open("9876501319", "Enterprise Orders", 1, "Order: ORD-19002");
        Main m = main(d);
        Robo.click(m, R.id.btnresched1);
        Robo.tapDialog(m, R.id.negativeBtn); // now
        Robo.tapDialogRow(m, 1); // Material awaited
        fix(d);
        Robo.dialogText(m, R.string.saved);
        JSONObject t = Apps16to19Screens.task(19002);
        assertEquals("Appointment", t.getString("action"));
        assertEquals("Material awaited", t.getString("rescheduleReason"));
        assertEquals(d.data.getString("ast"), t.getString("ast"));
    }

    @Test
    public void rejectOnSite() throws Exception {
        Details d = open("9876501319", "Enterprise Orders", 1, "Order: ORD-19003");
        Main m = main(d);
        assertEquals("Cancel", label(d, R.id.btnrevert));
        Robo.click(m, R.id.btnreject1);
        Robo.tapDialogRow(m, 1); // Duplicate order
        fix(d);
        JSONObject s = saved("saveAppTask", 19003);
        assertEquals("Reject", s.getString("action"));
        assertEquals(12.9716, s.getDouble("lat"), 1e-6); // saved once the fix came
        assertEquals("Duplicate order", s.getString("revertReason"));
    }

    @Test
    public void cancelOnceAcceptedRevertBefore() throws Exception {
        Details d = open("9876501319", "Enterprise Orders", 1, "Order: ORD-19004");
        Main m = main(d);
        assertEquals("On Site", label(d, R.id.btnsave1));
        Robo.click(m, R.id.btnrevert);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps16to19Screens.tapListRow(m, 0); // Customer not ready
        fix(d);
        JSONObject s = saved("saveAppTask", 19004);
        assertEquals("Cancel", s.getString("action"));
        assertEquals("Customer not ready", s.getString("cancelReason"));
    }

    @Test
    public void revertBeforeAcceptance() throws Exception {
        Details d = open("9876501319", "Enterprise Orders", 0, "Order: ORD-19001");
        Main m = main(d);
        assertEquals("Revert", label(d, R.id.btnrevert));
        assertFalse(d.gi(R.id.btnreject1).isShown());
        Robo.click(m, R.id.btnrevert);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps16to19Screens.tapListRow(m, 0); // Wrong area
        fix(d);
        assertEquals("Wrong area", saved("saveAppTask", 19001).getString("revertReason"));
    }
}
