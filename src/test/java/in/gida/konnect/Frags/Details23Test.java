package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Issue 14: the app23 enterprise installation (Details23). */
@RunWith(RobolectricTestRunner.class)
public class Details23Test {

    static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    static String button(Main m) {
        return ((Button) m.findViewById(R.id.btnsave1)).getText().toString();
    }

    @Test
    public void acceptOnsiteThenForwardWithAReasonFromTheBinsMasterList() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 23001);
        assertEquals("Accept", button(m));
        D14.save(m, 23001, "Accept");
        Robo.until(() -> m.getString(R.string.onsite).equals(button(m)));
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.save(m, 23001, "Onsite");
        Robo.until(() -> d.idMap.containsKey("outcome"));

        D14.choose(m, d, "outcome", "Forward");
        D14.choose(m, d, "bin", "FTTH");
        D14.pick(m, "ONT faulty");
        D14.save(m, 23001, "Forward");
        JSONObject t = D14.stored(23001);
        assertEquals("ONT faulty", t.getString("fr"));
        assertEquals("Installation", t.getString("status"));
    }

    @Test
    public void testingCompletesOnlyWithTheSupervisorsOtp() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 23002);
        D14.choose(m, d, "outcome", "Complete");
        D14.type(d, "sub", "Telco");
        D14.type(d, "sen", "SN12345");
        D14.choose(m, d, "cpem", "Proscend 4-R");
        D14.choose(m, d, "cpemo", "HG630V2");
        D14.choose(m, d, "bert", "Yes");
        D14.choose(m, d, "moc", "Yes");
        D14.choose(m, d, "moa", "No");
        D14.choose(m, d, "stl", "Yes");
        assertTrue(Robo.dialogText(m, R.string.sent).contains("R. Iyer (XXXXXX3101)"));
        Robo.tapDialog(m, R.id.positiveBtn);
        String otp = D14.stored(23002).getString("sotp");
        Robo.click(m, R.id.phototitle1);
        D14.fix(m);
        D14.photo(m);

        D14.type(d, "otp", otp.equals("1111") ? "2222" : "1111");
        Robo.click(m, R.id.btnsave1);
        D14.fix(m);
        Robo.dialogText(m, R.string.error);
        Robo.tapDialog(m, R.id.positiveBtn);

        D14.type(d, "otp", otp);
        D14.save(m, 23002, "Complete");
        assertEquals("No", D14.stored(23002).getString("moa"));
    }

    @Test
    public void aVisitIsRescheduledWithAReasonAndANewTaskIsRejected() throws Exception {
        Main m = D14.start();
        D14.open(m, 23002);
        Robo.click(m, R.id.btnresched1);
        D14.pick(m, "Modem not available");
        Robo.dialogText(m, R.string.selecttime);
        Robo.tapDialog(m, R.id.negativeBtn);
        D14.save(m, 23002, "Appointment");
        assertEquals("Modem not available", D14.stored(23002).getString("rreason"));
        Robo.until(() -> m.details() == null);

        D14.open(m, 23001);
        Robo.click(m, R.id.btnreject1);
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.pick(m, "Emergency Leave");
        Robo.until(() -> "Reject".equals(D14.stored(23001).optString("action")));
        assertEquals("Emergency Leave", D14.stored(23001).getString("revertReason"));
    }

    @Test
    public void aDisconnectionAppointmentTakesTheCustomersOtpOrGoesToTheLeadWithout() throws Exception {
        Main m = D14.start();
        // a disconnection's appointment is on no app page: it opens from the home page of all tasks
        Details d = D14.openFromHome(m, 23003);
        D14.row(d, "apt").performClick();
        D15.pickDate(inDays(2));
        Robo.until(() -> d.data.has("apt"));

        D14.row(d, "sotp").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        String otp = D14.stored(23003).getString("cotp");
        D14.type(d, "otp", otp.equals("1111") ? "2222" : "1111");
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.missinginput).endsWith("The OTP you have entered is incorrect"));
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.type(d, "otp", otp);
        D14.save(m, 23003, "Appointment");
        assertEquals(d.data.getString("apt"), D14.stored(23003).getString("apt"));
    }

    @Test
    public void aDisconnectionsDowntimeIsPickedWithinTheWeek() throws Exception {
        Main m = D14.start();
        Details d = D14.openFromHome(m, 23004);
        D14.row(d, "aptTime").performClick();
        D15.pickDate(inDays(9));
        Robo.dialogText(m, R.string.invaliddate);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(!d.data.has("aptTime"));
        D14.row(d, "aptTime").performClick();
        D15.pickDate(inDays(3));
        Robo.until(() -> d.data.has("aptTime"));
        assertTrue(D14.text(d, "aptTime").startsWith("Appointment Time: "));
    }
}
