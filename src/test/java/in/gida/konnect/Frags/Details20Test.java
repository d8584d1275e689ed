package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mitalor.sdk.SPOSDKTest;
import com.zalmevex.feasibilityapp.MainActivity;
import com.zalmevex.feasibilityapp.fragement.HomeFragment;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app20 BTS delivery screen (Details20). */
@RunWith(RobolectricTestRunner.class)
public class Details20Test {

    static String button(Main m) {
        return ((Button) m.findViewById(R.id.btnsave1)).getText().toString();
    }

    @Test
    public void acceptTakeTheAppointmentNowThenOnsite() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20001);
        assertEquals("Lat-Long: 12.9352, 77.6245", Robo.text(d, "ll"));
        assertEquals("Accept", button(m));
        Apps20to25Screens.save(m, 20001, "Accept");
        Robo.until(() -> "Save".equals(button(m)));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.click(m, R.id.btnresched1);
        Robo.dialogText(m, R.string.selecttime);
        Robo.tapDialog(m, R.id.negativeBtn);
        Apps20to25Screens.save(m, 20001, "appointment");
        JSONObject t = Apps20to25Screens.stored(20001);
        assertEquals("app20SaveApt", t.getString("lastSave"));
        assertEquals(d.data.getString("apt"), t.getString("apt"));

        Robo.until(() -> m.details() == null);

        Details d2 = Apps20to25Screens.open(m, 20001);
        assertEquals("On Site", button(m));
        Apps20to25Screens.save(m, 20001, "Onsite");
        assertTrue(d2.data.has("onsiteDeplyDt"));
    }

    @Test
    public void anSlaDelayedTaskIsHeldOrMovedWhenItOpens() throws Exception {
        Main m = Apps20to25Screens.start();
        Apps20to25Screens.open(m, 20002);
        Robo.dialogText(m, R.string.hold);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps20to25Screens.fix(m);
        Robo.until(() -> "HoldTask".equals(Apps20to25Screens.stored(20002).optString("action")));
        Robo.dialogText(m, R.string.saved);
        assertTrue(Apps20to25Screens.task(20002) != null);

        Robo.tapDialog(m, R.id.positiveBtn);
        m.showDetails(Apps20to25Screens.task(20006));
        Robo.dialogText(m, R.string.hold);
        Robo.tapDialog(m, R.id.negativeBtn);
        Apps20to25Screens.fix(m);
        Robo.until(() -> "MoveTask".equals(Apps20to25Screens.stored(20006).optString("action")) && Apps20to25Screens.task(20006) == null);
    }

    @Test
    public void revertWithAHoldReasonMovesTheTaskToJeopardyWithThePlanner() throws Exception {
        Main m = Apps20to25Screens.start();
        Apps20to25Screens.open(m, 20010);
        assertEquals("Revert", ((Button) m.findViewById(R.id.btnrevert)).getText().toString());
        Robo.click(m, R.id.btnrevert);
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.tapDialogItem(m, "Site not ready");
        assertTrue(Robo.dialogText(m, R.string.select).endsWith("Move to planner or hold?"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> "app20MoveToJeopardy".equals(Apps20to25Screens.stored(20010).optString("lastSave")));
        assertEquals("Site not ready", Apps20to25Screens.stored(20010).getString("jrs"));
        assertEquals(0, Apps20to25Screens.stored(20010).getInt("hold"));
        Robo.until(() -> Apps20to25Screens.task(20010) == null);
    }

    @Test
    public void anAssuranceTaskIsRejectedWithAReasonAndRemarks() throws Exception {
        Main m = Apps20to25Screens.start();
        Apps20to25Screens.open(m, 20009);
        assertEquals("Reject", ((Button) m.findViewById(R.id.btnrevert)).getText().toString());
        Robo.click(m, R.id.btnrevert);
        Robo.tapDialogItem(m, "Wrong circle");
        Robo.dialogText(m, R.string.remarks);
        Robo.typeDialog(m, "Customer shifted to Mysuru");
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps20to25Screens.fix(m);
        Robo.until(() -> "Reject".equals(Apps20to25Screens.stored(20009).optString("action")));
        assertEquals("Wrong circle", Apps20to25Screens.stored(20009).getString("rejectreason"));
        assertEquals("Customer shifted to Mysuru", Apps20to25Screens.stored(20009).getString("remarks"));
    }

    @Test
    public void anAssuranceVisitEndsIncompleteWithItsReason() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20014);
        Apps20to25Screens.choose(m, d, "outcome", "Incomplete");
        Apps20to25Screens.choose(m, d, "incr", "Fiber Outage");
        Apps20to25Screens.save(m, 20014, "Incomplete");
        assertEquals("Fiber Outage", Apps20to25Screens.stored(20014).getString("incr"));
        Robo.until(() -> Apps20to25Screens.task(20014) == null);
    }

    @Test
    public void aResolvedAssuranceVisitNamesItsFaultAndCause() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20014);
        Apps20to25Screens.choose(m, d, "outcome", "Resolved");
        Apps20to25Screens.choose(m, d, "ffc", "Hardware");
        Apps20to25Screens.choose(m, d, "rc", "Cable re-crimped");
        Apps20to25Screens.choose(m, d, "bvisit", "No");
        Robo.click(m, R.id.btnsotp);
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps20to25Screens.choose(m, d, "otp", "Yes");
        Robo.typeDialog(m, Apps20to25Screens.stored(20014).getString("otp20"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps20to25Screens.save(m, 20014, "opsComplete");
        assertEquals("Hardware", Apps20to25Screens.stored(20014).getString("ffc"));
        assertEquals("Repair", Apps20to25Screens.stored(20014).getJSONObject("rcObj").getString("outcome"));
        assertEquals("Yes", Apps20to25Screens.stored(20014).getString("hcv"));
    }

    @Test
    public void theCustomersCodeIsSentThreeSitesPickedOnTheFeasibilityMapBecomeTheBtsAndTheSiteSurveyCompletes() throws Exception {
        SPOSDKTest.spoServer(); // the SPO gateway; no SDK kept from an earlier order
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4086");
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20010);
        Robo.click(m, R.id.btnsotp);
        assertTrue(Robo.dialogText(m, R.string.sent).contains("Happy Code has been sent"));
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals(Apps20to25Screens.stored(20010).getString("otp20"), d.data.getString("*otp*"));

        Robo.click(m, R.id.spo);
        Robo.dialogText(m, R.string.send_spo_request);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult spo = shadowOf(m).getNextStartedActivityForResult();

        // the feasibility screen for the order: near Cubbon Park, three fiberised sites chosen
        Location nearCubbonPark = Apps20to25Screens.location();
        nearCubbonPark.setLatitude(12.9756);
        nearCubbonPark.setLongitude(77.6050);
        shadowOf(m.getSystemService(LocationManager.class)).simulateLocation(nearCubbonPark);
        MainActivity f = Robolectric.buildActivity(MainActivity.class, spo.intent).setup().get();
        Robo.until(() -> f.getSupportFragmentManager().findFragmentById(com.zalmevex.feasibilityapp.R.id.container_body) instanceof HomeFragment);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) f.getSupportFragmentManager().findFragmentById(com.zalmevex.feasibilityapp.R.id.container_body)
                .getChildFragmentManager().findFragmentById(com.zalmevex.feasibilityapp.R.id.map)).getMapAsync(g -> map[0] = g);
        Robo.until(() -> map[0] != null);
        f.findViewById(com.zalmevex.feasibilityapp.R.id.fiberised).performClick();
        Robo.until(() -> map[0].getMarkers().size() == 5);
        for (int i = 1; i <= 3; i++) {
            map[0].getMarkers().get(i).showInfoWindow();
            map[0].performInfoWindowClick();
        }
        assertEquals(222, shadowOf(f).getResultCode());
        shadowOf(m).receiveResult(spo.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());

        Robo.until(() -> d.idMap.containsKey("btsId3"));
        assertEquals("BTS ID: KA-BLR-0102", Robo.text(d, "btsId1"));
        assertEquals("BTS Type: Fiberised", Robo.text(d, "btstype2"));
        assertEquals("Lat/Lng: 12.9856/77.601", Robo.text(d, "btll2"));
        assertEquals("Aerial Hop Distance (m): 1193", Robo.text(d, "btsahd2"));
        assertEquals("BTS Angel: 338.7", Robo.text(d, "btsang2"));
        assertEquals("Base Station Address: Cubbon Park, Bengaluru", Robo.text(d, "btsad2"));

        // the customer site survey: its answers, its photos and the customer's code
        answerTheSiteSurvey(m, d);
        Robo.type(d, "otp", Apps20to25Screens.stored(20010).getString("otp20"));
        Apps20to25Screens.save(m, 20010, "siteSurveyComplete");
        JSONObject t = Apps20to25Screens.stored(20010);
        assertEquals("Fiberised 12.9856/77.601 1193 338.7 Cubbon Park, Bengaluru", t.getString("btstype2") + " " + t.getString("btslat2") + "/"
                + t.getString("btslng2") + " " + t.getString("btsahd2") + " " + t.getString("btsang2") + " " + t.getString("btsad2"));
        assertEquals("Not available", t.getString("sep"));
        assertEquals("Yes", t.getString("otpVerified"));
    }

    /** The site survey's answers of task 20010 and its photos. */
    private static void answerTheSiteSurvey(Main m, Details d) throws Exception {
        String[][] typed = {{"bht", "24"}, {"cl", "30"}, {"dair", "12"}, {"ev", "2"}, {"depo", "5"}, {"pmt", "Mr. Rao"}, {"pmc", "9811120010"}, {"cpc", "560037"}};
        for (String[] t : typed) Robo.type(d, t[0], t[1]);
        String[][] picked = {{"rtta", "Yes"}, {"uips", "Available"}, {"iop", "Available"}, {"sep", "Not available"}, {"lspp", "2"}, {"ipa", "Yes"}, {"ptr", "RTT"}, {"whr", "NO"}, {"iz", "No"}};
        for (String[] p : picked) Apps20to25Screens.choose(m, d, p[0], p[1]);
        for (String k : new String[]{"prtt", "pgbt", "cb", "cbts", "rmp", "ups", "tpl", "ei", "0", "60", "120", "180", "240", "300"}) {
            Robo.row(d, k).performClick();
            Apps20to25Screens.photo(m);
        }
    }

    @Test
    public void theThreeBtsTypedByHandAreSavedWithTheSiteSurvey() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20010);
        Robo.click(m, R.id.spo);
        Robo.dialogText(m, R.string.send_spo_request);
        Robo.tapDialog(m, R.id.positive2Btn); // Enter BTS by hand
        for (int i = 1; i <= 3; i++) {
            Robo.type(d, "btsId" + i, "MBTS-" + i);
            Apps20to25Screens.choose(m, d, "btstype" + i, "IP");
            Robo.type(d, "btslat" + i, "13");
            Robo.type(d, "btslng" + i, "78");
            Robo.type(d, "btsahd" + i, "80" + i);
            Robo.type(d, "btsang" + i, "4" + i);
            Robo.type(d, "btsad" + i, "Tower " + i + ", Outer Ring Road");
        }
        answerTheSiteSurvey(m, d);
        otp(m, d, 20010);
        Robo.type(d, "btsang3", "430"); // the typed BTS are checked by their rows' rules
        Robo.click(m, R.id.btnsave1);
        Apps20to25Screens.fix(m);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).contains("BTS Angel"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.type(d, "btsang3", "43");
        Apps20to25Screens.save(m, 20010, "siteSurveyComplete");
        JSONObject t = Apps20to25Screens.stored(20010);
        assertEquals("MBTS-3 IP 13/78 803 43 Tower 3, Outer Ring Road", t.getString("btsId3") + " " + t.getString("btstype3") + " " + t.getString("btslat3") + "/"
                + t.getString("btslng3") + " " + t.getString("btsahd3") + " " + t.getString("btsang3") + " " + t.getString("btsad3"));
        assertEquals("MBTS-1", t.getString("btsId1"));
    }

    @Test
    public void infraShiftStartsAndEndsTheDay() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20003);
        assertTrue(Robo.text(d, "mss").startsWith("Mark Day Start"));
        Robo.row(d, "mss").performClick();
        assertTrue(Robo.dialogText(m, R.string.a20shift).endsWith("Mark start of day?"));
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Robo.dialogText(m, R.string.saved).endsWith(m.getString(R.string.startMarked)));
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Apps20to25Screens.stored(20003).getBoolean("startMarked"));
        assertTrue(d.data.has("startMarked"));

        Robo.row(d, "mss").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Robo.dialogText(m, R.string.saved).endsWith(m.getString(R.string.endMarked)));
        JSONObject shift = Apps20to25Screens.stored(20003).getJSONArray("shifts").getJSONObject(0);
        assertTrue(shift.getString("start").matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
        assertTrue(shift.getString("end").matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void installScansTheRouterTakesAPictureAndSavesProgress() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20011);
        Robo.row(d, "febcrsnum").performClick();
        ShadowActivity.IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(m).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "RTR-99812"));
        assertEquals("Router Serial Number: RTR-99812", Robo.text(d, "febcrsnum"));

        Robo.row(d, "rfinstallationpicture").performClick();
        Apps20to25Screens.photo(m);
        assertTrue(d.photoHash.containsKey("rfinstallationpicture"));

        Robo.type(d, "btsAzimuth", "45");
        Robo.type(d, "freq", "5.8 GHz");
        Robo.row(d, "").performClick();
        Robo.until(() -> "saveProgress".equals(Apps20to25Screens.stored(20011).optString("action")));
        assertEquals("RTR-99812", Apps20to25Screens.stored(20011).getString("febcrsnum"));
        assertEquals("45", Apps20to25Screens.stored(20011).getString("btsAzimuth"));
        assertEquals("5.8 GHz", Apps20to25Screens.stored(20011).getString("freq"));
        Robo.dialogText(m, R.string.app21_success);
    }

    @Test
    public void testingCompletesWithItsReportsAndTheCustomersCodeVerified() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20012);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.photostit).contains("Throughput test report"));
        Robo.tapDialog(m, R.id.positiveBtn);
        for (String k : new String[]{"ttrep", "ptrep", "ccperbc"}) {
            Robo.row(d, k).performClick();
            Apps20to25Screens.photo(m);
        }
        otp(m, d, 20012);
        Apps20to25Screens.save(m, 20012, "testingComplete");
        assertEquals("Yes", Apps20to25Screens.stored(20012).getString("otpVerified"));
    }

    @Test
    public void installCompletesOnlyOnceTheCoordinatorHasClosedTheInstallation() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20011);
        String[][] typed = {{"btsAzimuth", "120"}, {"btsSectorHeight", "30"}, {"btsCableLength", "40"}, {"freq", "58"}, {"chbwt", "20"},
                {"customerName", "Ravi Rao"}, {"customerContact", "9811120099"}, {"signalStrengthUplink", "60"}, {"signalStrengthDownlink", "62"}};
        for (String[] f : typed) Robo.type(d, f[0], f[1]);
        String[][] picked = {{"btsSector", "New"}, {"btsMake", "Cambium"}, {"femst", "Customer Testing Completed"}, {"pingSnapShotAttached", "Yes"}};
        for (String[] f : picked) Apps20to25Screens.choose(m, d, f[0], f[1]);
        for (String k : new ArrayList<>(d.idMap.keySet()))
            if (Robo.row(d, k).getTag() != null && Robo.row(d, k).getTag().toString().startsWith(k + "_") && !k.equals("febcrsnum")) {
                Robo.row(d, k).performClick();
                Apps20to25Screens.photo(m);
            }
        otp(m, d, 20011);

        Robo.click(m, R.id.btnsave1);
        Apps20to25Screens.fix(m);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.a20insterr)));
        Robo.tapDialog(m, R.id.positiveBtn);

        Apps20to25Screens.stored(20011).put("coordInstallRef", "CI-90417"); // the coordinator closes the installation
        Apps20to25Screens.save(m, 20011, "installComplete");
        assertEquals("CI-90417", d.data.getString("cird"));
        assertEquals("Yes", Apps20to25Screens.stored(20011).getString("otpVerified"));
    }

    @Test
    public void anInstallOnSiteShowsTheFinalisedBtsAndTheInstallRows() throws Exception {
        Main m = Apps20to25Screens.start();
        Apps20to25Screens.open(m, 20005);
        Apps20to25Screens.save(m, 20005, "Accept");
        Robo.until(() -> "Save".equals(button(m)));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.btnresched1);
        Robo.tapDialog(m, R.id.negativeBtn);
        Apps20to25Screens.save(m, 20005, "appointment");
        Robo.until(() -> m.details() == null);
        Details d = Apps20to25Screens.open(m, 20005);
        Apps20to25Screens.save(m, 20005, "Onsite");
        Robo.dialogText(m, R.string.saved);
        assertTrue(d.idMap.containsKey("btsAzimuth"));
    }

    @Test
    public void aBtsNeedsNoVisitOnlyOnceItWasVisited() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20013, "sbts");
        Apps20to25Screens.choose(m, d, "outcome", "Visit Not Required");
        Robo.click(m, R.id.btnsave1);
        Apps20to25Screens.fix(m);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.a20nobts)));
        Robo.tapDialog(m, R.id.positiveBtn);

        Apps20to25Screens.stored(20013).getJSONArray("visitedBTS").put("BTS-5520");
        Apps20to25Screens.save(m, 20013, "saveBTSTask");
        assertEquals("BTS-5520", Apps20to25Screens.stored(20013).getString("btsId"));
    }

    /** Sends the customer's code and types it into the otp row. */
    static void otp(Main m, Details d, long id) throws Exception {
        Robo.click(m, R.id.btnsotp);
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.type(d, "otp", Apps20to25Screens.stored(id).getString("otp20"));
    }

    @Test
    public void aCustomerConstraintMarksTheSiteNotAccessible() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20014);
        Apps20to25Screens.choose(m, d, "outcome", "Customer Constraint");
        Apps20to25Screens.choose(m, d, "ccon", "Customer Access Issue");
        Apps20to25Screens.save(m, 20014, "siteNotAccessible");
        assertEquals("Customer Access Issue", Apps20to25Screens.stored(20014).getString("ccon"));
    }

    @Test
    public void infraCompletesOnlyWhenMaterialFoundationAndInfraAreDone() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20003);
        Robo.row(d, "mss").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        for (String k : new String[]{"materialDispatched", "materialReceived", "foundationComplete"}) Apps20to25Screens.choose(m, d, k, "Yes");
        Apps20to25Screens.choose(m, d, "infraComplete", "No");
        otp(m, d, 20003);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.a20infraerr)));
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps20to25Screens.choose(m, d, "infraComplete", "Yes");
        for (String k : new ArrayList<>(d.idMap.keySet()))
            if (Robo.row(d, k).getTag() != null && Robo.row(d, k).getTag().toString().startsWith(k + "_")) {
                Robo.row(d, k).performClick();
                Apps20to25Screens.photo(m);
            }
        Apps20to25Screens.save(m, 20003, "infraComplete");
        assertEquals("Yes", Apps20to25Screens.stored(20003).getString("foundationComplete"));
    }

    @Test
    public void aJeopardyIsClosedWithTheCorrectedSiteAddress() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = Apps20to25Screens.open(m, 20015);
        String[][] typed = {{"ciadd1", "8 Old Airport Road"}, {"ciadd2", "HAL 2nd Stage"}, {"ciadd3", "Bengaluru"}, {"pin", "560008"}};
        for (String[] f : typed) Robo.type(d, f[0], f[1]);
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.saved);
        Robo.until(() -> "app20CloseJeopardy".equals(Apps20to25Screens.stored(20015).optString("lastSave")));
        assertEquals("HAL 2nd Stage", Apps20to25Screens.stored(20015).getString("ciadd2"));
        assertEquals("560008", Apps20to25Screens.stored(20015).getString("pin"));
    }
}
