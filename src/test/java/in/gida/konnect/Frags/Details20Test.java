package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.zalmevex.feasibilityapp.dao.BeatDetailsModel;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Issue 14: the app20 BTS delivery screen (Details20). */
@RunWith(RobolectricTestRunner.class)
public class Details20Test {

    static String button(Main m) {
        return ((Button) m.findViewById(R.id.btnsave1)).getText().toString();
    }

    @Test
    public void acceptTakeTheAppointmentNowThenOnsite() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20001);
        assertEquals("Accept", button(m));
        D14.save(m, 20001, "Accept");
        Robo.until(() -> "Save".equals(button(m)));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.click(m, R.id.btnresched1);
        Robo.dialogText(m, R.string.selecttime);
        Robo.tapDialog(m, R.id.negativeBtn);
        D14.save(m, 20001, "appointment");
        JSONObject t = D14.stored(20001);
        assertEquals("app20SaveApt", t.getString("lastSave"));
        assertEquals(d.data.getString("apt"), t.getString("apt"));

        Robo.until(() -> m.details() == null);

        Details d2 = D14.open(m, 20001);
        assertEquals("On Site", button(m));
        D14.save(m, 20001, "Onsite");
        assertTrue(d2.data.has("onsiteDeplyDt"));
    }

    @Test
    public void anSlaDelayedTaskIsHeldOrMovedWhenItOpens() throws Exception {
        Main m = D14.start();
        D14.open(m, 20002);
        Robo.dialogText(m, R.string.hold);
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.fix(m);
        Robo.until(() -> "HoldTask".equals(D14.stored(20002).optString("action")));
        Robo.dialogText(m, R.string.saved);
        assertTrue(D14.task(20002) != null);

        Robo.tapDialog(m, R.id.positiveBtn);
        m.showDetails(D14.task(20006));
        Robo.dialogText(m, R.string.hold);
        Robo.tapDialog(m, R.id.negativeBtn);
        D14.fix(m);
        Robo.until(() -> "MoveTask".equals(D14.stored(20006).optString("action")) && D14.task(20006) == null);
    }

    @Test
    public void revertWithAHoldReasonMovesTheTaskToJeopardyWithThePlanner() throws Exception {
        Main m = D14.start();
        D14.open(m, 20010);
        assertEquals("Revert", ((Button) m.findViewById(R.id.btnrevert)).getText().toString());
        Robo.click(m, R.id.btnrevert);
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.pick(m, "Site not ready");
        assertTrue(Robo.dialogText(m, R.string.select).endsWith("Move to planner or hold?"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> "app20MoveToJeopardy".equals(D14.stored(20010).optString("lastSave")));
        assertEquals("Site not ready", D14.stored(20010).getString("jrs"));
        assertEquals(0, D14.stored(20010).getInt("hold"));
        Robo.until(() -> D14.task(20010) == null);
    }

    @Test
    public void anAssuranceTaskIsRejectedWithAReasonAndRemarks() throws Exception {
        Main m = D14.start();
        D14.open(m, 20009);
        assertEquals("Reject", ((Button) m.findViewById(R.id.btnrevert)).getText().toString());
        Robo.click(m, R.id.btnrevert);
        D14.pick(m, "Wrong circle");
        Robo.dialogText(m, R.string.remarks);
        Robo.typeDialog(m, "Customer shifted to Mysuru");
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.fix(m);
        Robo.until(() -> "Reject".equals(D14.stored(20009).optString("action")));
        assertEquals("Wrong circle", D14.stored(20009).getString("rejectreason"));
        assertEquals("Customer shifted to Mysuru", D14.stored(20009).getString("remarks"));
    }

    @Test
    public void anAssuranceVisitEndsIncompleteWithItsReason() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20014);
        D14.choose(m, d, "outcome", "Incomplete");
        D14.choose(m, d, "incr", "Fiber Outage");
        D14.save(m, 20014, "Incomplete");
        assertEquals("Fiber Outage", D14.stored(20014).getString("incr"));
        Robo.until(() -> D14.task(20014) == null);
    }

    @Test
    public void aResolvedAssuranceVisitNamesItsFaultAndCause() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20014);
        D14.choose(m, d, "outcome", "Resolved");
        D14.choose(m, d, "ffc", "Hardware");
        D14.choose(m, d, "rc", "Cable re-crimped");
        D14.choose(m, d, "bvisit", "No");
        Robo.click(m, R.id.btnsotp);
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.choose(m, d, "otp", "Yes");
        Robo.typeDialog(m, D14.stored(20014).getString("otp20"));
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.save(m, 20014, "opsComplete");
        assertEquals("Hardware", D14.stored(20014).getString("ffc"));
        assertEquals("Repair", D14.stored(20014).getJSONObject("rcObj").getString("outcome"));
        assertEquals("Yes", D14.stored(20014).getString("hcv"));
    }

    @Test
    public void theCustomersCodeIsSentSpoGivesBackTheBtsTheyAreRetypedByHandAndTheSiteSurveyCompletes() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20010);
        Robo.click(m, R.id.btnsotp);
        assertTrue(Robo.dialogText(m, R.string.sent).contains("Happy Code has been sent"));
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals(D14.stored(20010).getString("otp20"), d.data.getString("*otp*"));

        Robo.click(m, R.id.spo);
        Robo.dialogText(m, R.string.send_spo_request);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult spo = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("com.zalmevex.feasibilityapp.MainActivity", spo.intent.getComponent().getClassName());
        JSONObject token = D14.server.list("spoTokens").getJSONObject(D14.server.list("spoTokens").length() - 1);
        assertEquals(token.getString("token"), spo.intent.getStringExtra("token"));
        assertEquals("20010", token.getString("orderId"));
        assertEquals(spo.intent.getStringExtra("appId"), token.getString("appId"));

        ArrayList<BeatDetailsModel> sites = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BeatDetailsModel site = new BeatDetailsModel();
            site.setSiteId("BTS-447" + (i + 1));
            site.setLatitude("12.930" + i);
            site.setLongitude("77.621" + i);
            sites.add(site);
        }
        shadowOf(m).receiveResult(spo.intent, 222, new Intent().putParcelableArrayListExtra("Data", sites));
        Robo.until(() -> d.idMap.containsKey("btsId3"));
        assertEquals("BTS ID: BTS-4471", D14.text(d, "btsId1"));
        assertEquals("BTS-4471", d.data.getJSONArray("selectedBTS").getString(0));

        // the second choice of the SPO dialog: the three BTS by hand
        Robo.click(m, R.id.spo);
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positive2Btn);
        for (int i = 1; i <= 3; i++) {
            D14.type(d, "btsId" + i, "MBTS-" + i);
            D14.choose(m, d, "btstype" + i, "IP");
            D14.type(d, "btslat" + i, "13");
            D14.type(d, "btslng" + i, "78");
            D14.type(d, "btsahd" + i, "800");
            D14.type(d, "btsang" + i, "45");
            D14.type(d, "btsad" + i, "Tower " + i + ", Outer Ring Road");
        }

        // the customer site survey: its answers, its photos and the customer's code
        String[][] typed = {{"bht", "24"}, {"cl", "30"}, {"dair", "12"}, {"ev", "2"}, {"depo", "5"}, {"pmt", "Mr. Rao"}, {"pmc", "9811120010"}, {"cpc", "560037"}};
        for (String[] t : typed) D14.type(d, t[0], t[1]);
        String[][] picked = {{"rtta", "Yes"}, {"uips", "Available"}, {"iop", "Available"}, {"sep", "Not available"}, {"lspp", "2"}, {"ipa", "Yes"}, {"ptr", "RTT"}, {"whr", "NO"}, {"iz", "No"}};
        for (String[] p : picked) D14.choose(m, d, p[0], p[1]);
        for (String k : new String[]{"prtt", "pgbt", "cb", "cbts", "rmp", "ups", "tpl", "ei", "0", "60", "120", "180", "240", "300"}) {
            D14.row(d, k).performClick();
            D14.photo(m);
        }
        D14.type(d, "otp", D14.stored(20010).getString("otp20"));
        D14.save(m, 20010, "siteSurveyComplete");
        assertEquals("MBTS-3", D14.stored(20010).getString("btsId3"));
        assertEquals("Not available", D14.stored(20010).getString("sep"));
        assertEquals("Yes", D14.stored(20010).getString("otpVerified"));
    }

    @Test
    public void infraShiftStartsAndEndsTheDay() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20003);
        assertTrue(D14.text(d, "mss").startsWith("Mark Day Start"));
        D14.row(d, "mss").performClick();
        assertTrue(Robo.dialogText(m, R.string.a20shift).endsWith("Mark start of day?"));
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Robo.dialogText(m, R.string.saved).endsWith(m.getString(R.string.startMarked)));
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(D14.stored(20003).getBoolean("startMarked"));
        assertTrue(d.data.has("startMarked"));

        D14.row(d, "mss").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Robo.dialogText(m, R.string.saved).endsWith(m.getString(R.string.endMarked)));
        assertTrue(D14.stored(20003).getJSONArray("shifts").getJSONObject(0).has("end"));
    }

    @Test
    public void installScansTheRouterTakesAPictureAndSavesProgress() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20011);
        D14.row(d, "febcrsnum").performClick();
        ShadowActivity.IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(m).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "RTR-99812"));
        assertEquals("Router Serial Number: RTR-99812", D14.text(d, "febcrsnum"));

        D14.row(d, "rfinstallationpicture").performClick();
        D14.photo(m);
        assertTrue(d.photoHash.containsKey("rfinstallationpicture"));

        D14.row(d, "").performClick();
        Robo.until(() -> "saveProgress".equals(D14.stored(20011).optString("action")));
        assertEquals("RTR-99812", D14.stored(20011).getString("febcrsnum"));
        Robo.dialogText(m, R.string.app21_success);
    }

    @Test
    public void testingCompletesWithItsReportsAndTheCustomersCodeVerified() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20012);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.photostit).contains("Throughput test report"));
        Robo.tapDialog(m, R.id.positiveBtn);
        for (String k : new String[]{"ttrep", "ptrep", "ccperbc"}) {
            D14.row(d, k).performClick();
            D14.photo(m);
        }
        Robo.click(m, R.id.btnsotp);
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.type(d, "otp", D14.stored(20012).getString("otp20"));
        D14.save(m, 20012, "testingComplete");
        assertEquals("Yes", D14.stored(20012).getString("otpVerified"));
    }

    @Test
    public void installCompletesOnlyOnceTheCoordinatorHasClosedTheInstallation() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20011);
        String[][] typed = {{"btsAzimuth", "120"}, {"btsSectorHeight", "30"}, {"btsCableLength", "40"}, {"freq", "58"}, {"chbwt", "20"},
                {"customerName", "Ravi Rao"}, {"customerContact", "9811120099"}, {"signalStrengthUplink", "60"}, {"signalStrengthDownlink", "62"}};
        for (String[] f : typed) D14.type(d, f[0], f[1]);
        String[][] picked = {{"btsSector", "New"}, {"btsMake", "Cambium"}, {"femst", "Customer Testing Completed"}, {"pingSnapShotAttached", "Yes"}};
        for (String[] f : picked) D14.choose(m, d, f[0], f[1]);
        for (String k : new ArrayList<>(d.idMap.keySet()))
            if (D14.row(d, k).getTag() != null && D14.row(d, k).getTag().toString().startsWith(k + "_") && !k.equals("febcrsnum")) {
                D14.row(d, k).performClick();
                D14.photo(m);
            }
        Robo.click(m, R.id.btnsotp);
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.type(d, "otp", D14.stored(20011).getString("otp20"));

        Robo.click(m, R.id.btnsave1);
        D14.fix(m);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.a20insterr)));
        Robo.tapDialog(m, R.id.positiveBtn);

        D14.stored(20011).put("coordInstallRef", "CI-90417"); // the coordinator closes the installation
        D14.save(m, 20011, "installComplete");
        assertEquals("CI-90417", d.data.getString("cird"));
        assertEquals("Yes", D14.stored(20011).getString("otpVerified"));
    }

    @Test
    public void aBtsNeedsNoVisitOnlyOnceItWasVisited() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20013, "sbts");
        D14.choose(m, d, "outcome", "Visit Not Required");
        Robo.click(m, R.id.btnsave1);
        D14.fix(m);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.a20nobts)));
        Robo.tapDialog(m, R.id.positiveBtn);

        D14.stored(20013).getJSONArray("visitedBTS").put("BTS-5520");
        D14.save(m, 20013, "saveBTSTask");
        assertEquals("BTS-5520", D14.stored(20013).getString("btsId"));
    }

    /** Sends the customer's code and types it into the otp row. */
    static void otp(Main m, Details d, long id) throws Exception {
        Robo.click(m, R.id.btnsotp);
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.type(d, "otp", D14.stored(id).getString("otp20"));
    }

    @Test
    public void aCustomerConstraintMarksTheSiteNotAccessible() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20014);
        D14.choose(m, d, "outcome", "Customer Constraint");
        D14.choose(m, d, "ccon", "Customer Access Issue");
        D14.save(m, 20014, "siteNotAccessible");
        assertEquals("Customer Access Issue", D14.stored(20014).getString("ccon"));
    }

    @Test
    public void infraCompletesOnlyWhenMaterialFoundationAndInfraAreDone() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20003);
        D14.row(d, "mss").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        for (String k : new String[]{"materialDispatched", "materialReceived", "foundationComplete"}) D14.choose(m, d, k, "Yes");
        D14.choose(m, d, "infraComplete", "No");
        otp(m, d, 20003);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.a20infraerr)));
        Robo.tapDialog(m, R.id.positiveBtn);
        D14.choose(m, d, "infraComplete", "Yes");
        for (String k : new ArrayList<>(d.idMap.keySet()))
            if (D14.row(d, k).getTag() != null && D14.row(d, k).getTag().toString().startsWith(k + "_")) {
                D14.row(d, k).performClick();
                D14.photo(m);
            }
        D14.save(m, 20003, "infraComplete");
        assertEquals("Yes", D14.stored(20003).getString("foundationComplete"));
    }

    @Test
    public void aJeopardyIsClosedWithTheCorrectedSiteAddress() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20015);
        String[][] typed = {{"ciadd1", "8 Old Airport Road"}, {"ciadd2", "HAL 2nd Stage"}, {"ciadd3", "Bengaluru"}, {"pin", "560008"}};
        for (String[] f : typed) D14.type(d, f[0], f[1]);
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.saved);
        Robo.until(() -> "app20CloseJeopardy".equals(D14.stored(20015).optString("lastSave")));
        assertEquals("HAL 2nd Stage", D14.stored(20015).getString("ciadd2"));
        assertEquals("560008", D14.stored(20015).getString("pin"));
    }
}
