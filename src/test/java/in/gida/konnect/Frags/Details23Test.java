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

/** The app23 enterprise installation (Details23). */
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
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 23001);
        assertEquals("Accept", button(m));
        Apps20to25Screens.save(m, 23001, "Accept");
        Robo.until(() -> m.getString(R.string.onsite).equals(button(m)));
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps20to25Screens.save(m, 23001, "Onsite");
        Robo.until(() -> d.idMap.containsKey("outcome"));

        Apps20to25Screens.choose(m, d, "outcome", "Forward");
        Apps20to25Screens.choose(m, d, "bin", "FTTH");
        Robo.tapDialogItem(m, "ONT faulty");
        Apps20to25Screens.save(m, 23001, "Forward");
        JSONObject t = Apps20to25Screens.stored(23001);
        assertEquals("ONT faulty", t.getString("fr"));
        assertEquals("Installation", t.getString("status"));
    }

    @Test
    public void testingCompletesOnlyWithTheSupervisorsOtp() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 23002);
        Apps20to25Screens.choose(m, d, "outcome", "Complete");
        Robo.type(d, "sub", "Telco");
        Robo.type(d, "sen", "SN12345");
        Apps20to25Screens.choose(m, d, "cpem", "Proscend 4-R");
        Apps20to25Screens.choose(m, d, "cpemo", "HG630V2");
        Apps20to25Screens.choose(m, d, "bert", "Yes");
        Apps20to25Screens.choose(m, d, "moc", "Yes");
        Apps20to25Screens.choose(m, d, "moa", "No");
        Apps20to25Screens.choose(m, d, "stl", "Yes");
        assertTrue(Robo.dialogText(m, R.string.sent).contains("R. Iyer (XXXXXX3101)"));
        Robo.tapDialog(m, R.id.positiveBtn);
        String otp = Apps20to25Screens.stored(23002).getString("sotp");
        Robo.click(m, R.id.phototitle1);
        Apps20to25Screens.fix(m);
        Apps20to25Screens.photo(m);

        Robo.type(d, "otp", otp.equals("1111") ? "2222" : "1111");
        Robo.click(m, R.id.btnsave1);
        Apps20to25Screens.fix(m);
        Robo.dialogText(m, R.string.error);
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.type(d, "otp", otp);
        Apps20to25Screens.save(m, 23002, "Complete");
        assertEquals("No", Apps20to25Screens.stored(23002).getString("moa"));
    }

    @Test
    public void aVisitIsRescheduledWithAReasonAndANewTaskIsRejected() throws Exception {
        Main m = Apps20to25Screens.start();
        Apps20to25Screens.open(m, 23002);
        Robo.click(m, R.id.btnresched1);
        Robo.tapDialogItem(m, "Modem not available");
        Robo.dialogText(m, R.string.selecttime);
        Robo.tapDialog(m, R.id.negativeBtn);
        Apps20to25Screens.save(m, 23002, "Appointment");
        assertEquals("Modem not available", Apps20to25Screens.stored(23002).getString("rreason"));
        Robo.until(() -> m.details() == null);

        Apps20to25Screens.open(m, 23001);
        Robo.click(m, R.id.btnreject1);
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.tapDialogItem(m, "Emergency Leave");
        Apps20to25Screens.fix(m);
        Robo.until(() -> "Reject".equals(Apps20to25Screens.stored(23001).optString("action")));
        assertEquals("Emergency Leave", Apps20to25Screens.stored(23001).getString("revertReason"));
    }

    @Test
    public void aDisconnectionAppointmentTakesTheCustomersOtpOrGoesToTheLeadWithout() throws Exception {
        Main m = Apps20to25Screens.start();
        // a disconnection's appointment is on no app page: it opens from the home page of all tasks
        Details d = Apps20to25Screens.openFromHome(m, 23003);
        Robo.row(d, "apt").performClick();
        Robo.pickDate(inDays(2));
        Robo.until(() -> d.data.has("apt"));

        Robo.row(d, "sotp").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        String otp = Apps20to25Screens.stored(23003).getString("cotp");
        Robo.type(d, "otp", otp.equals("1111") ? "2222" : "1111");
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.missinginput).endsWith("The OTP you have entered is incorrect"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.type(d, "otp", otp);
        Apps20to25Screens.save(m, 23003, "Appointment");
        assertEquals(d.data.getString("apt"), Apps20to25Screens.stored(23003).getString("apt"));
    }

    @Test
    public void aDisconnectionsDowntimeIsPickedWithinTheWeekAndSaved() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.openFromHome(m, 23004);
        Robo.row(d, "aptTime").performClick();
        Robo.pickDate(inDays(9));
        Robo.dialogText(m, R.string.invaliddate);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(!d.data.has("aptTime"));
        Robo.row(d, "aptTime").performClick();
        Robo.pickDate(inDays(3));
        Robo.until(() -> d.data.has("aptTime"));
        assertTrue(Robo.text(d, "aptTime").startsWith("Appointment Time: "));
        Apps20to25Screens.save(m, 23004, "Complete");
        assertEquals(d.data.getString("aptTime"), Apps20to25Screens.stored(23004).getString("aptTime"));
    }
}
