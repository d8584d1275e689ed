package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The SIM delivery lead (Details3). */
@RunWith(RobolectricTestRunner.class)
public class SimDeliveryScreenTest {

    static Details open() throws Exception {
        return Apps1to7Screens.open("9876500201", "SIM Delivery", 1, "SIM delivery: Priya Menon");
    }

    @Test
    public void aHandedOverDeliveryNeedsTheSwapAnswersAndIsSaved() throws Exception {
        Details d = open();
        Main m = Apps1to7Screens.main(d);
        Apps1to7Screens.pick(d, "delType", 1);
        Apps1to7Screens.pick(d, "sw", 1);
        assertEquals(View.VISIBLE, Robo.row(d, "swr").getVisibility());
        Robo.type(d, "pm", "Priya");
        Apps1to7Screens.pick(d, "rc", 0);
        Robo.type(d, "sn", "12345");
        // the no-swap reason is required after "No"
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).contains("No swap reason"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps1to7Screens.pick(d, "swr", 2);
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9747, 77.6050);
        JSONObject t = Apps1to7Screens.saved(9301, "saveAppTask");
        assertEquals("Handed over to customer", t.getString("delType"));
        assertEquals("Error while swapping SIM", t.getString("swr"));
        assertEquals("12345", t.getString("sn"));
        assertEquals(12.9747, t.getDouble("lat"), 1e-9);
    }

    @Test
    public void rescheduledToNowItIsSavedAsAnAppointment() throws Exception {
        Details d = open();
        Main m = Apps1to7Screens.main(d);
        Robo.click(m, R.id.btnresched1);
        Robo.tapDialog(m, R.id.negativeBtn);
        assertTrue(d.data.has("aptChanged"));
        assertEquals(View.GONE, Robo.row(d, "sn").getVisibility());
        String apt = d.data.getString("apt");
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9747, 77.6050);
        JSONObject t = Apps1to7Screens.saved(9301, "saveSDApt");
        assertEquals(apt, t.getString("apt"));
        assertFalse(t.has("delType"));
    }

    @Test
    public void cancelWithAReason() throws Exception {
        Details d = open();
        Main m = Apps1to7Screens.main(d);
        Robo.click(m, R.id.btncancel1);
        Robo.tapDialogRow(m, 1);
        Apps1to7Screens.fix(d, 12.9747, 77.6050);
        assertEquals("Customer is not interested now", Apps1to7Screens.saved(9301, "cancelSDLead").getString("reason"));
    }

    @Test
    public void revertWithARemark() throws Exception {
        Details d = open();
        Main m = Apps1to7Screens.main(d);
        Robo.click(m, R.id.btnrevert);
        Robo.typeDialog(m, "Wrong pincode");
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("Wrong pincode", Apps1to7Screens.saved(9301, "revertSDTask").getString("revertRemarks"));
    }
}
