package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The enterprise fault repairs of app24 (Details24) and app25 (Details25). */
@RunWith(RobolectricTestRunner.class)
public class Details2425Test {

    static String button(Main m) {
        return ((Button) m.findViewById(R.id.btnsave1)).getText().toString();
    }

    /** Picks the FFC in the autocomplete dialog the FFC row opened. */
    static void ffc(Main m, Details d, String ffc) {
        Robo.row(d, "ffc").performClick();
        AutoCompleteTextView ac = (AutoCompleteTextView) Robo.dialog(m).findViewById(R.id.info_ac);
        ac.setText(ffc);
        for (int i = 0; i < ac.getAdapter().getCount(); i++)
            if (ac.getAdapter().getItem(i).equals(ffc)) ac.getOnItemClickListener().onItemClick(null, ac, i, 0);
        Robo.until(() -> d.idMap.containsKey("rc"));
    }

    @Test
    public void app24AcceptOnsiteAtTheRsuThenResolvedWithFfcAndRc() throws Exception {
        Main m = Apps20to25Screens.start("9876514003");
        Apps20to25Screens.open(m, 24001);
        assertEquals("Accept", button(m));
        Apps20to25Screens.save(m, 24001, "Accept");
        Robo.until(() -> m.details() == null);

        Details d = Apps20to25Screens.open(m, 24001);
        assertEquals(m.getString(R.string.onsite), button(m));
        Robo.click(m, R.id.btnsave1);
        Robo.tapDialogItem(m, "RSU");
        Apps20to25Screens.fix(m);
        Robo.until(() -> "Onsite".equals(Apps20to25Screens.stored(24001).optString("action")) && d.idMap.containsKey("inp6"));
        Robo.tapDialog(m, R.id.positiveBtn);

        Apps20to25Screens.choose(m, d, "outcome", "Resolved");
        ffc(m, d, "Fibre");
        Apps20to25Screens.choose(m, d, "rc", "Patch cord replaced");
        for (int i = 1; i <= 6; i++) Apps20to25Screens.choose(m, d, "inp" + i, "Yes");
        Apps20to25Screens.save(m, 24001, "Complete");
        JSONObject t = Apps20to25Screens.stored(24001);
        assertEquals("Fibre", t.getString("ffc"));
        assertEquals("Patch cord replaced", t.getString("rc"));
        assertEquals("RSU", t.getString("currSite"));
    }

    @Test
    public void app24ForwardsFromTheRsuWithAReasonFromTheBinsMasterList() throws Exception {
        Main m = Apps20to25Screens.start("9876514003");
        Details d = Apps20to25Screens.open(m, 24003);
        Apps20to25Screens.choose(m, d, "outcome", "Forward");
        Apps20to25Screens.choose(m, d, "bin", "OSP");
        Robo.until(() -> d.idMap.containsKey("fr"));
        Apps20to25Screens.choose(m, d, "fr", "Fibre cut");
        for (int i = 1; i <= 6; i++) Apps20to25Screens.choose(m, d, "inp" + i, "No");
        Apps20to25Screens.save(m, 24003, "Forward");
        assertEquals("Fibre cut", Apps20to25Screens.stored(24003).getString("fr"));
        assertEquals("OSP", Apps20to25Screens.stored(24003).getString("bin"));
    }

    @Test
    public void app24VisitToTheCustomerIsBookedAndTheScreenStartsAnew() throws Exception {
        Main m = Apps20to25Screens.start("9876514003");
        Details d = Apps20to25Screens.open(m, 24003);
        Apps20to25Screens.choose(m, d, "outcome", "Customer");
        Robo.pickDate(1, 11, 0);
        for (int i = 1; i <= 6; i++) Apps20to25Screens.choose(m, d, "inp" + i, "Yes");
        Apps20to25Screens.save(m, 24003, "Visit");
        Robo.until(() -> !d.data.has("outcome"));
        assertEquals(Apps20to25Screens.stored(24003).getString("apt"), d.data.getString("apt"));
    }

    @Test
    public void app24RescheduleAtTheCustomerNeedsAReasonAndTheExpectedResolutionTime() throws Exception {
        Main m = Apps20to25Screens.start("9876514003");
        Details d = Apps20to25Screens.open(m, 24002);
        Robo.click(m, R.id.btnresched1);
        Robo.pickDate(1, 11, 0);
        Robo.tapDialogItem(m, "Customer not available");
        Robo.row(d, "ert").performClick();
        Robo.pickDate(2, 15, 0);
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.reschedappt);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps20to25Screens.fix(m);
        Robo.until(() -> "Appointment".equals(Apps20to25Screens.stored(24002).optString("action")));
        JSONObject t = Apps20to25Screens.stored(24002);
        assertEquals("Customer not available", t.getString("reschedreason"));
        assertEquals(d.data.getString("ert"), t.getString("ert"));
        assertEquals(d.data.getString("apt"), t.getString("apt"));
    }

    @Test
    public void app25HappyCodeRetriggeredAndPwcWithTheCustomersOtp() throws Exception {
        Main m = Apps20to25Screens.start("9876514003");
        Details d = Apps20to25Screens.open(m, 25002);
        Robo.row(d, "hcrt").performClick();
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Apps20to25Screens.stored(25002).getString("hc").matches("\\d{4}"));

        Apps20to25Screens.choose(m, d, "pwc", "Yes");
        Apps20to25Screens.choose(m, d, "pwcreason", "Site locked");
        Apps20to25Screens.choose(m, d, "pwcdateknown", "Yes");
        Robo.row(d, "pwcapt").performClick();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(d.data.has("pwcapt"));

        Robo.row(d, "genotp").performClick();
        assertTrue(Robo.dialogText(m, R.string.sent).contains("XXXXXX5002"));
        Robo.tapDialog(m, R.id.positiveBtn);
        String otp = Apps20to25Screens.stored(25002).getString("pwcOtp");
        Robo.type(d, "otp", otp.equals("1111") ? "2222" : "1111");
        Robo.click(m, R.id.btnsave1);
        Apps20to25Screens.fix(m);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.app1otp)));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.type(d, "otp", otp);
        Apps20to25Screens.save(m, 25002, "PWC");
        Robo.until(() -> !d.data.has("pwcapt")); // the answer's handler has made the date the appointment
        JSONObject t = Apps20to25Screens.stored(25002);
        assertEquals("Site locked", t.getString("pwcreason"));
        assertEquals(d.data.getString("apt"), t.getString("pwcapt"));
    }

    @Test
    public void app25AcceptOnsiteAtTheRsuThenResolvedWithFfcAndRc() throws Exception {
        Main m = Apps20to25Screens.start("9876514003");
        Apps20to25Screens.open(m, 25001);
        assertEquals("Accept", button(m));
        Apps20to25Screens.save(m, 25001, "Accept");
        Robo.until(() -> m.details() == null);

        Details d = Apps20to25Screens.open(m, 25001);
        Robo.click(m, R.id.btnsave1);
        Robo.tapDialogItem(m, "RSU");
        Apps20to25Screens.fix(m);
        Robo.until(() -> "Onsite".equals(Apps20to25Screens.stored(25001).optString("action")) && d.idMap.containsKey("inp6"));
        Robo.tapDialog(m, R.id.positiveBtn);

        Apps20to25Screens.choose(m, d, "outcome", "Resolved");
        ffc(m, d, "Cable");
        Apps20to25Screens.choose(m, d, "rc", "Cable replaced");
        for (int i = 1; i <= 6; i++) Apps20to25Screens.choose(m, d, "inp" + i, "Yes");
        Apps20to25Screens.save(m, 25001, "Complete");
        JSONObject t = Apps20to25Screens.stored(25001);
        assertEquals("Cable", t.getString("ffc"));
        assertEquals("Cable replaced", t.getString("rc"));
    }
}
