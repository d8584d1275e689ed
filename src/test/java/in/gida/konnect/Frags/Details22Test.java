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

/** Issue 14: the app22 retailer visit (Details22). */
@RunWith(RobolectricTestRunner.class)
public class Details22Test {

    static String button(Main m) {
        return ((Button) m.findViewById(R.id.btnsave1)).getText().toString();
    }

    @Test
    public void acceptOnsiteThenCompleteWithTheRetailerMetAndTheCustomersOtp() throws Exception {
        Main m = D14.start();
        D14.open(m, 22001);
        assertEquals("Accept", button(m));
        D14.save(m, 22001, "Accept");
        Robo.until(() -> m.details() == null);

        Details d = D14.open(m, 22001);
        assertEquals("On Site", button(m));
        D14.save(m, 22001, "Onsite");
        Robo.until(() -> "Save".equals(button(m)));

        // the retailer met, the OTP sent to the number given and typed back, one photo
        D14.type(d, "cmet", "Ravi Sharma");
        D14.type(d, "cnoo", "9811122055");
        D14.row(d, "otph").performClick();
        assertTrue(Robo.dialogText(m, R.string.sent).endsWith("9811122055"));
        Robo.tapDialog(m, R.id.positiveBtn);
        JSONObject sms = D14.server.list("otps22").getJSONObject(0);
        assertEquals("9811122055", sms.getString("mobile"));
        D14.type(d, "otp", sms.getString("otp"));
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.photostit).contains("atleast 1"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.phototitle1);
        D14.photo(m);

        D14.save(m, 22001, "Complete");
        JSONObject t = D14.stored(22001);
        assertEquals("Ravi Sharma", t.getString("cmet"));
        assertTrue(t.getBoolean("otpVerified"));
        assertEquals(12.9352, t.getDouble("lat"), 1e-6);
    }

    @Test
    public void theApproverViewsTheAgentsPhotoAndCompletesWithADecision() throws Exception {
        Main m = D14.start("9876514002");
        Details d = D14.open(m, 22002);
        assertEquals("Retailer Met Name: Anil Kumar", D14.text(d, "cmet"));
        D14.row(d, "photo$0").performClick();
        Intent view = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(D14.server.base() + "/files/22002_front.jpg", view.getDataString());

        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).contains("Grant Approval"));
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.choose(m, d, "decision", "Approve");
        D14.choose(m, d, "confirm", "Self");
        D14.save(m, 22002, "Complete");
        assertEquals("Approve", D14.stored(22002).getString("decision"));
    }
}
