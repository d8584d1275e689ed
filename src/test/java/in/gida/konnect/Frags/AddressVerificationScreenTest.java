package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The address verification (Details1). */
@RunWith(RobolectricTestRunner.class)
public class AddressVerificationScreenTest {

    /** Status, reason (row i of the status's reasons) and the meeting, e-bill and building answers for a home. */
    static void fill(Details d, int status, int reason) {
        Apps1to7Screens.pick(d, "avs", status);
        Apps1to7Screens.pick(d, "avr", reason);
        Robo.type(d, "avrm", "Met the applicant");
        Apps1to7Screens.pick(d, "bat", 0);
        Robo.type(d, "pm", "Anil Kumar");
        Apps1to7Screens.pick(d, "rc", 0);
        Apps1to7Screens.pick(d, "htype", 0);
        Apps1to7Screens.pick(d, "eb", 1);
        Robo.type(d, "nf", "4");
        Robo.type(d, "cf", "2");
        Apps1to7Screens.pick(d, "ef", 0);
        Apps1to7Screens.pick(d, "al", 0);
        Apps1to7Screens.pick(d, "bc", 1);
    }

    @Test
    public void aChangedEmailNeedsItsOtpAPhotoIsRequiredAndAFarSaveIsConfirmed() throws Exception {
        Details d = Apps1to7Screens.open("9876500201", "Address Verification", 0, "Verify address: Anil Kumar");
        Main m = Apps1to7Screens.main(d);
        fill(d, 0, 0);
        Robo.type(d, "nem", "anil@mail.example");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.otprequired);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals(View.VISIBLE, d.gi(R.id.otpcon).getVisibility());

        Robo.click(m, R.id.otpbtn);
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        JSONObject sent = Apps1to7Screens.server.list("otpsSent").getJSONObject(0);
        assertEquals("anil@mail.example", sent.getString("email"));
        Robo.type(d, "otp", sent.getString("otp").equals("1234") ? "4321" : "1234");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.error);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.type(d, "otp", sent.getString("otp"));
        // the OTP was sent for the address first typed: another address asks for its own
        Robo.type(d, "nem", "anil.k@mail.example");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.otprequired);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.type(d, "nem", "anil@mail.example");

        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.photostit);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps1to7Screens.photo(d, R.id.phototitle1);
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9900, 77.5929);
        assertTrue(Robo.dialogText(m, R.string.confirm).contains("more than 500 meters"));
        Robo.tapDialog(m, R.id.positiveBtn);
        JSONObject t = Apps1to7Screens.saved(9101, "saveAppTask");
        assertEquals("Positive", t.getString("avs"));
        assertEquals(11, t.getJSONObject("avr").getInt("id"));
        assertEquals("anil@mail.example", t.getString("nem"));
        assertTrue(t.getDouble("saveDist") > 1500);
        Robo.until(() -> Apps1to7Screens.server.list("uploads").length() == 1);
    }

    @Test
    public void neighbourConfirmationIsRefusedForAHighRiskTaskWhichCanBeReverted() throws Exception {
        Details d = Apps1to7Screens.open("9876500201", "Address Verification", 0, "Verify address: Leela Nair");
        Main m = Apps1to7Screens.main(d);
        fill(d, 0, 2);
        Apps1to7Screens.photo(d, R.id.phototitle1);
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9352, 77.6245);
        assertTrue(Robo.dialogText(m, R.string.notallowed).contains("Neighbour confirmation not allowed"));
        Robo.tapDialog(m, R.id.negativeBtn);

        Robo.click(m, R.id.btnrevert1);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertFalse(Apps1to7Screens.saved(9102, "revertAVTask").has("avs"));
    }

    @Test
    public void callsTheCustomerShowsTheMapAndReportsAWrongAddress() throws Exception {
        Details d = Apps1to7Screens.open("9876500201", "Address Verification", 0, "Verify address: Anil Kumar");
        Main m = Apps1to7Screens.main(d);
        RelativeLayout mob = Robo.row(d, "mob");
        mob.getChildAt(2).performClick();
        Intent call = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9845000101", call.getDataString());

        Robo.row(d, "ad").performClick();
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("map") != null);
        m.onBackPressed();
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("map") == null);

        Robo.click(m, R.id.btnwrongaddress1);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps1to7Screens.fix(d, 12.9770, 77.5930);
        JSONObject t = Apps1to7Screens.saved(9101, "cantFindAVAddress");
        assertEquals(12.977, t.getDouble("lat"), 1e-9);
        assertNotNull(t.getString("dt"));
    }
}
