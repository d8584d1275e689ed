package in.gida.konnect.Frags;

import static in.gida.konnect.Frags.D13.fix;
import static in.gida.konnect.Frags.D13.main;
import static in.gida.konnect.Frags.D13.open;
import static in.gida.konnect.Frags.D13.pick;
import static in.gida.konnect.Frags.D13.row;
import static in.gida.konnect.Frags.D13.server;
import static in.gida.konnect.Frags.D13.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Issue 13, Details17: fixed-line fault repair SRs. */
@RunWith(RobolectricTestRunner.class)
public class Details17Test {

    static final String APP = "Fixed Line";

    static String label(Details d) {
        return ((Button) d.gi(R.id.btnsave1)).getText().toString();
    }

    static void until(long id, String action) {
        Robo.until(() -> {
            G.syncWithServer();
            return action.equals(task(id).optString("action"));
        });
    }

    @Test
    public void acceptOnsiteThenACommentsSave() throws Exception {
        Details d = open(APP, 1, "SR: SR17001");
        Main m = main(d);
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(17001, "Accept");
        Robo.until(() -> label(d).equals("Onsite"));
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(17001, "Onsite");
        Robo.until(() -> label(d).equals("Save") && d.gi(R.id.outcome).isShown());

        pick(d, "outcome", 4); // Comments
        D13.type(d, "cm", "Customer wants a call before the visit");
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(17001, "Comments");
        assertEquals("Customer wants a call before the visit", task(17001).getString("comments"));
    }

    @Test
    public void rescheduleToAFreeSlotWithItsReason() throws Exception {
        Details d = open(APP, 1, "SR: SR17003");
        Main m = main(d);
        Robo.click(m, R.id.btnresched1);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> m.dialog != null && m.dialog.getDialog() != null && m.dialog.getDialog().findViewById(R.id.listCon) != null
                && ((android.view.ViewGroup) m.dialog.getDialog().findViewById(R.id.listCon)).getChildCount() == 12);
        Robo.tapDialogRow(m, 5); // the second day's 12:00 - 14:00
        Robo.tapDialog(m, R.id.positiveBtn); // confirm
        Robo.tapDialogRow(m, 0); // Customer asked for another slot
        fix(d);
        Robo.dialogText(m, R.string.saved);
        JSONObject t = task(17003);
        assertEquals("Reschedule", t.getString("action"));
        assertTrue(t.getString("slot").endsWith(" 12:00 - 14:00"));
        assertEquals("Rescheduled at the customer's request", t.getString("script"));
    }

    @Test
    public void s2sPlanChangeChecksTheRouterAndTheCustomersOtp() throws Exception {
        Details d = open(APP, 1, "SR: SR17002");
        Main m = main(d);
        pick(d, "plc", 0); // Yes: the offers for this line
        Robo.until(() -> d.idMap.containsKey("s2splan"));
        assertTrue(D13.text(d, "stb").startsWith("DTH Xstream"));

        pick(d, "s2splan", 1); // Fiber Plus 100: more than the router carries
        Robo.dialogText(m, R.string.error);
        Robo.tapDialog(m, R.id.positiveBtn);
        pick(d, "s2splan", 0); // Fiber Basic 40
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("Fiber Basic 40", d.data.getJSONObject("s2splan").getString("name"));
        assertEquals("HG8145V supports 40 Mbps", d.data.getString("s2sCPE"));
        pick(d, "s2ssi0", 0);
        assertEquals(new JSONArray("[\"3000017002\"]").toString(), d.data.getJSONArray("s2ssi").toString());

        row(d, "sotp").performClick();
        Robo.until(() -> row(d, "eotp").getVisibility() == View.VISIBLE);
        Robo.tapDialog(m, R.id.positiveBtn);
        String otp = server.list("app17Otps").getJSONObject(0).getString("otp");
        D13.type(d, "eotp", otp.equals("0000") ? "1111" : "0000");
        row(d, "verify").performClick();
        assertTrue(Robo.dialogText(m, R.string.error).endsWith("Invalid OTP. Please enter the correct one."));
        Robo.tapDialog(m, R.id.positiveBtn);
        D13.type(d, "eotp", otp);
        row(d, "verify").performClick();
        Robo.dialogText(m, R.string.confirm);
        assertTrue(d.data.getBoolean("otpVerified"));

        // No drops the offer rows and what was picked in them
        pick(d, "plc", 1);
        assertEquals(0, ((android.view.ViewGroup) d.gi(R.id.plancon)).getChildCount());
        assertTrue(!d.data.has("s2splan") && !d.data.has("s2ssi"));
    }

    /** Every text shown under v. */
    static String texts(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void edtFromTheServerShowsTheLineAndWhatToDo() throws Exception {
        Details d = open(APP, 1, "SR: SR17010");
        Main m = main(d);
        row(d, "edts").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        Robo.until(() -> texts(d.gi(R.id.edtcon)).contains("Copper Pair Short"));
        assertEquals("Copper Pair Short", d.data.getJSONObject("edtres").getString("copper_conclusion"));
        assertEquals("08040017010", server.list("app17EdtRuns").getJSONObject(0).getString("si"));

        // the action point done, the line is tested again in its mode at the next step
        pick(d, "asd", 0); // Remove RJ11 at main rossett & Run the test
        Robo.tapDialog(m, R.id.positiveBtn); // resolved? retest
        Robo.until(() -> server.list("app17EdtRuns").length() == 2);
        JSONObject retest = server.list("app17EdtRuns").getJSONObject(1);
        assertEquals("copper", retest.getString("mode"));
        Robo.until(() -> d.data.optJSONObject("edtres").optInt("iteration") == 2);
    }

    @Test
    public void edtThroughTheDiagnosticsSdk() throws Exception {
        Details d = open("9876501313", APP, 1, "SR: SR5002", m -> {
            try { // a fresh process for the SDK's singleton
                java.lang.reflect.Field f = com.quavelin.QUAVELIN.class.getDeclaredField("mSdk");
                f.setAccessible(true);
                f.set(null, null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Main m = main(d);
        Robo.until(() -> ((Details17) d.screen).quavelin != null);
        row(d, "edts").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> texts(d.gi(R.id.edtcon)).contains("Copper Pair Short"));
        String shown = texts(d.gi(R.id.edtcon));
        assertTrue(shown, shown.contains("SNR: 4.0") && shown.contains("Data Rate: 8120"));
    }

    /** Types into the FFC field and taps the one suggestion left. */
    static void ffc(Details d, String typed) throws Exception {
        Main m = main(d);
        row(d, "ffc").performClick();
        android.widget.AutoCompleteTextView ac = (android.widget.AutoCompleteTextView) Robo.dialog(m).findViewById(R.id.info_ac);
        ac.setText(typed);
        Robo.until(() -> ac.getAdapter().getCount() == 1);
        ac.getOnItemClickListener().onItemClick(null, new View(m), 0, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The answers a resolved SR needs, FFC and RC included. */
    static void resolved(Details d) throws Exception {
        fix(d); // the fix the screen asked for on opening: it tells whether the SR is resolved on the spot
        pick(d, "outcome", 0); // Resolved
        pick(d, "cc", 1);
        pick(d, "cpec", 0);
        pick(d, "dpr", 1);
        assertEquals("Yes", d.data.getString("loc"));
        pick(d, "nc", 1);
        pick(d, "tc", 1);
        ffc(d, "Drop wire r");
        Robo.until(() -> d.idMap.containsKey("rc"));
        pick(d, "rc", 1); // Drop wire cut
    }

    @Test
    public void resolveWithFfcRcAndTheResentHappyCode() throws Exception {
        Details d = open(APP, 1, "SR: SR17012");
        Main m = main(d);
        resolved(d);
        assertEquals("Drop wire replaced", d.data.getString("ffc"));

        row(d, "hcrt").performClick();
        Robo.tapDialogRow(m, 0); // why the code is sent again
        Robo.tapDialogRow(m, 1); // no fresh CRM details
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        String hc = task(17012).getString("happyCode");
        D13.type(d, "hc", hc);
        Robo.click(m, R.id.btnsave1);
        fix(d);
        Robo.dialogText(m, R.string.saved);
        JSONObject t = task(17012);
        assertEquals("Complete", t.getString("action"));
        assertEquals(hc, t.getString("hc"));
        assertEquals("Drop wire cut", t.getString("rc"));
    }

    @Test
    public void aLineWithoutEdtIsSavedWithTheReason() throws Exception {
        Details d = open(APP, 1, "SR: SR17010");
        Main m = main(d);
        row(d, "edts").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        resolved(d);
        D13.type(d, "hc", "482913");
        Robo.click(m, R.id.btnsave1); // the EDT found a fault: no save without a reason
        Robo.tapDialogRow(m, 2); // Customer Denied for Visit
        fix(d);
        Robo.dialogText(m, R.string.saved);
        JSONObject t = task(17010);
        assertEquals("Complete", t.getString("action"));
        assertEquals("Customer Denied for Visit", t.getString("noEDTReason"));
    }

    @Test
    public void rejectAsksTheReason() throws Exception {
        Details d = open(APP, 1, "SR: SR17005");
        Main m = main(d);
        Robo.click(m, R.id.btnrevert);
        Robo.tapDialog(m, R.id.positiveBtn);
        D13.tapListRow(m, 1); // Required tools not available
        fix(d);
        until(17005, "Reject");
        assertEquals("Required tools not available", task(17005).getString("rejectReason"));
    }
}
