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

/** Issue 9, app1: the address verification (Details1). */
@RunWith(RobolectricTestRunner.class)
public class AddressVerificationScreenTest {

    /** Status, reason (row i of the status's reasons) and the meeting, e-bill and building answers for a home. */
    static void fill(Details d, int status, int reason) {
        D9.pick(d, "avs", status);
        D9.pick(d, "avr", reason);
        D9.type(d, "avrm", "Met the applicant");
        D9.pick(d, "bat", 0);
        D9.type(d, "pm", "Anil Kumar");
        D9.pick(d, "rc", 0);
        D9.pick(d, "htype", 0);
        D9.pick(d, "eb", 1);
        D9.type(d, "nf", "4");
        D9.type(d, "cf", "2");
        D9.pick(d, "ef", 0);
        D9.pick(d, "al", 0);
        D9.pick(d, "bc", 1);
    }

    @Test
    public void aChangedEmailNeedsItsOtpAPhotoIsRequiredAndAFarSaveIsConfirmed() throws Exception {
        Details d = D9.open("9876500201", "Address Verification", 0, "Verify address: Anil Kumar");
        Main m = D9.main(d);
        fill(d, 0, 0);
        D9.type(d, "nem", "anil@mail.example");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.otprequired);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals(View.VISIBLE, d.gi(R.id.otpcon).getVisibility());

        Robo.click(m, R.id.otpbtn);
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        JSONObject sent = D9.server.list("otpsSent").getJSONObject(0);
        assertEquals("anil@mail.example", sent.getString("email"));
        D9.type(d, "otp", sent.getString("otp").equals("1234") ? "4321" : "1234");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.error);
        Robo.tapDialog(m, R.id.positiveBtn);
        D9.type(d, "otp", sent.getString("otp"));

        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.photostit);
        Robo.tapDialog(m, R.id.positiveBtn);
        D9.photo(d, R.id.phototitle1);
        Robo.click(m, R.id.btnsave1);
        D9.fix(d, 12.9900, 77.5929);
        assertTrue(Robo.dialogText(m, R.string.confirm).contains("more than 500 meters"));
        Robo.tapDialog(m, R.id.positiveBtn);
        JSONObject t = D9.saved(9101, "saveAppTask");
        assertEquals("Positive", t.getString("avs"));
        assertEquals(11, t.getJSONObject("avr").getInt("id"));
        assertEquals("anil@mail.example", t.getString("nem"));
        assertTrue(t.getDouble("saveDist") > 1500);
        Robo.until(() -> D9.server.list("uploads").length() == 1);
    }

    @Test
    public void neighbourConfirmationIsRefusedForAHighRiskTaskWhichCanBeReverted() throws Exception {
        Details d = D9.open("9876500201", "Address Verification", 0, "Verify address: Leela Nair");
        Main m = D9.main(d);
        fill(d, 0, 2);
        D9.photo(d, R.id.phototitle1);
        Robo.click(m, R.id.btnsave1);
        D9.fix(d, 12.9352, 77.6245);
        assertTrue(Robo.dialogText(m, R.string.notallowed).contains("Neighbour confirmation not allowed"));
        Robo.tapDialog(m, R.id.negativeBtn);

        Robo.click(m, R.id.btnrevert1);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertFalse(D9.saved(9102, "revertAVTask").has("avs"));
    }

    @Test
    public void callsTheCustomerShowsTheMapAndReportsAWrongAddress() throws Exception {
        Details d = D9.open("9876500201", "Address Verification", 0, "Verify address: Anil Kumar");
        Main m = D9.main(d);
        RelativeLayout mob = (RelativeLayout) d.gi(d.idMap.get("mob")).getParent();
        mob.getChildAt(2).performClick();
        Intent call = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9845000101", call.getDataString());

        ((View) d.gi(d.idMap.get("ad")).getParent()).performClick();
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("map") != null);
        m.onBackPressed();
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("map") == null);

        Robo.click(m, R.id.btnwrongaddress1);
        Robo.tapDialog(m, R.id.positiveBtn);
        D9.fix(d, 12.9770, 77.5930);
        JSONObject t = D9.saved(9101, "cantFindAVAddress");
        assertEquals(12.977, t.getDouble("lat"), 1e-9);
        assertNotNull(t.getString("dt"));
    }
}
