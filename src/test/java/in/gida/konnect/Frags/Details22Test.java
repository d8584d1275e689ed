package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app22 retailer visit (Details22). */
@RunWith(RobolectricTestRunner.class)
public class Details22Test {

    static String button(Main m) {
        return ((Button) m.findViewById(R.id.btnsave1)).getText().toString();
    }

    @Test
    public void acceptOnsiteThenCompleteWithTheRetailerMetAndTheCustomersOtp() throws Exception {
        Main m = Apps20to25Screens.start();
        Apps20to25Screens.open(m, 22001);
        assertEquals("Accept", button(m));
        Apps20to25Screens.save(m, 22001, "Accept");
        Robo.until(() -> m.details() == null);

        Details d = Apps20to25Screens.open(m, 22001);
        assertEquals("On Site", button(m));
        Apps20to25Screens.save(m, 22001, "Onsite");
        Robo.until(() -> "Save".equals(button(m)));

        // the retailer met, the OTP sent to the number given and typed back, one photo
        Robo.type(d, "cmet", "Ravi Sharma");
        Robo.type(d, "cnoo", "9811122055");
        Robo.row(d, "otph").performClick();
        assertTrue(Robo.dialogText(m, R.string.sent).endsWith("9811122055"));
        Robo.tapDialog(m, R.id.positiveBtn);
        JSONObject sms = Apps20to25Screens.server.list("otps22").getJSONObject(0);
        assertEquals("9811122055", sms.getString("mobile"));
        Robo.type(d, "otp", sms.getString("otp"));
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.photostit).contains("atleast 1"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.phototitle1);
        Apps20to25Screens.photo(m);

        Apps20to25Screens.save(m, 22001, "Complete");
        JSONObject t = Apps20to25Screens.stored(22001);
        assertEquals("Ravi Sharma", t.getString("cmet"));
        assertTrue(t.getBoolean("otpVerified"));
        assertEquals(12.9352, t.getDouble("lat"), 1e-6);
    }

    @Test
    public void theApproverViewsTheAgentsPhotoAndCompletesWithADecision() throws Exception {
        Main m = Apps20to25Screens.start("9876514002");
        Details d = Apps20to25Screens.open(m, 22002);
        assertEquals("Retailer Met Name: Anil Kumar", Robo.text(d, "cmet"));
        Robo.row(d, "photo$0").performClick();
        Intent view = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Apps20to25Screens.server.base() + "/files/22002_front.jpg", view.getDataString());

        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).contains("Grant Approval"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps20to25Screens.choose(m, d, "decision", "Approve");
        Apps20to25Screens.choose(m, d, "confirm", "Self");
        Apps20to25Screens.save(m, 22002, "Complete");
        assertEquals("Approve", Apps20to25Screens.stored(22002).getString("decision"));
    }
}
