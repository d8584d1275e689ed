package in.gida.konnect.Frags;

import static in.gida.konnect.Frags.Apps16to19Screens.fix;
import static in.gida.konnect.Frags.Apps16to19Screens.main;
import static in.gida.konnect.Frags.Apps16to19Screens.open;
import static in.gida.konnect.Frags.Apps16to19Screens.pick;
import static in.gida.konnect.Robo.row;
import static in.gida.konnect.Frags.Apps16to19Screens.server;
import static in.gida.konnect.Frags.Apps16to19Screens.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Details17: fixed-line fault repair SRs. */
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
        Robo.type(d, "cm", "Customer wants a call before the visit");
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
    public void rescheduleForAnotherReasonTypedIn() throws Exception {
        Details d = open(APP, 1, "SR: SR17003");
        Main m = main(d);
        Robo.click(m, R.id.btnresched1);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.tapDialogRow(m, 5);
        Robo.tapDialog(m, R.id.positiveBtn); // confirm
        Robo.tapDialogRow(m, 1); // Other
        Robo.dialogText(m, R.string.reason);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a second to type: the dialog takes its answer 100 ms after it shows
        Robo.typeDialog(m, "Customer travelling this week");
        Robo.tapDialog(m, R.id.positiveBtn);
        fix(d);
        Robo.until(() -> "Customer travelling this week".equals(task(17003).optString("script")));
        assertTrue(task(17003).getBoolean("nosla"));
        assertEquals(12.9716, task(17003).getDouble("lat"), 1e-6); // saved once the fix came
    }

    @Test
    public void s2sPlanChangeChecksTheRouterAndTheCustomersOtpAndIsSaved() throws Exception {
        Details d = open(APP, 1, "SR: SR17002");
        Main m = main(d);
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(17002, "Accept");
        Robo.until(() -> label(d).equals("Onsite"));
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(17002, "Onsite");
        Robo.until(() -> label(d).equals("Save") && d.gi(R.id.outcome).isShown());
        pick(d, "outcome", 4); // Comments
        Robo.type(d, "cm", "Customer takes the faster plan");
        pick(d, "plc", 0); // Yes: the offers for this line
        Robo.until(() -> d.idMap.containsKey("s2splan"));
        assertTrue(Robo.text(d, "stb").startsWith("DTH Xstream"));

        pick(d, "s2splan", 1); // Fiber Plus 100: more than the router carries
        Robo.dialogText(m, R.string.error);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.missinginput).endsWith("Please fill the value of S2S Plan. This is a mandatory field"));
        Robo.tapDialog(m, R.id.positiveBtn);
        pick(d, "s2ssi0", 0);
        assertEquals(new JSONArray("[\"3000017002\"]").toString(), d.data.getJSONArray("s2ssi").toString());

        // No drops the offer rows and what was picked in them; Yes brings the offers back
        pick(d, "plc", 1);
        assertEquals(0, ((android.view.ViewGroup) d.gi(R.id.plancon)).getChildCount());
        assertTrue(!d.data.has("s2splan") && !d.data.has("s2ssi"));
        pick(d, "plc", 0);
        Robo.until(() -> ((android.view.ViewGroup) d.gi(R.id.plancon)).getChildCount() > 0);

        pick(d, "s2splan", 0); // Fiber Basic 40
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("Fiber Basic 40", d.data.getJSONObject("s2splan").getString("name"));
        assertEquals("HG8145V supports 40 Mbps", d.data.getString("s2sCPE"));
        pick(d, "s2ssi0", 0);

        row(d, "sotp").performClick();
        Robo.until(() -> row(d, "eotp").getVisibility() == View.VISIBLE);
        Robo.tapDialog(m, R.id.positiveBtn);
        String otp = server.list("app17Otps").getJSONObject(0).getString("otp");
        Robo.type(d, "eotp", otp.equals("0000") ? "1111" : "0000");
        row(d, "verify").performClick();
        assertTrue(Robo.dialogText(m, R.string.error).endsWith("Invalid OTP. Please enter the correct one."));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.type(d, "eotp", otp);
        row(d, "verify").performClick();
        Robo.dialogText(m, R.string.confirm);
        assertTrue(d.data.getBoolean("otpVerified"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(17002, "Comments");
        assertEquals("Fiber Basic 40", new JSONObject(task(17002).getString("s2splan")).getString("name"));
        assertEquals("[\"3000017002\"]", task(17002).getJSONArray("s2ssi").toString());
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

    static java.util.function.Consumer<Main> freshSdk = m -> {
        try { // a fresh process for the SDK's singleton
            java.lang.reflect.Field f = com.quavelin.QUAVELIN.class.getDeclaredField("mSdk");
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    };

    @Test
    public void dhpReadsTheRoutersDslIdOnceTheLineIsOk() throws Exception {
        Details d = open("9876501313", APP, 1, "SR: SR17018", freshSdk);
        Main m = main(d);
        Robo.until(() -> ((Details17) d.screen).quavelin != null);
        row(d, "dhps").performClick(); // not before the EDT
        Robo.dialogText(m, R.string.error);
        Robo.tapDialog(m, R.id.positiveBtn);
        row(d, "edts").performClick();
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(d.data.getBoolean("edtOk"));

        // the phone is on the router's Wi-Fi
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("FieldDHP");
        shadowOf(wifi).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        row(d, "dhps").performClick();
        Robo.until(() -> Robo.text(d, "dhps").equals("DHP: Done"));
        assertTrue(d.data.getBoolean("dhpDone"));
    }

    /** Opens the SR with a fresh SDK and runs its EDT through the SDK, until the results show the text shown. */
    static Details sdkEdt(String sr, String shown) throws Exception {
        Details d = open("9876501313", APP, 1, sr, freshSdk);
        Robo.until(() -> ((Details17) d.screen).quavelin != null);
        row(d, "edts").performClick();
        Robo.tapDialog(main(d), R.id.positiveBtn);
        Robo.until(() -> texts(d.gi(R.id.edtcon)).contains(shown));
        return d;
    }

    @Test
    public void ftthEdtAndOpticalPowerThroughTheSdk() throws Exception {
        Details d = sdkEdt("SR: SR5001", "Optical");
        Main m = main(d);
        assertTrue(texts(d.gi(R.id.edtcon)).contains("Optical Signal Status: NOT OK"));
        // the SDK's step done, the optical power rules of the line: its figures and the steps for a weak signal
        pick(d, "asd", 0); // Clean the optical connector at the ONT and re-seat the patch cord
        Robo.tapDialog(m, R.id.positiveBtn); // resolved? the optical power check
        Robo.until(() -> texts(d.gi(R.id.edtcon)).contains("Move task to Wiring bin"));
        String shown = texts(d.gi(R.id.edtcon));
        assertTrue(shown, shown.contains("Optical Signal: -29.4") && shown.contains("Clear bend from drop fiber & patch cord and retest"));
    }

    @Test
    public void edtThroughTheDiagnosticsSdk() throws Exception {
        Details d = sdkEdt("SR: SR5002", "Copper Pair Short");
        Main m = main(d);
        String shown = texts(d.gi(R.id.edtcon));
        assertTrue(shown, shown.contains("SNR: 4.0") && shown.contains("Data Rate: 8120"));
        row(d, "asd").performClick(); // the SDK's first copper step for the line
        assertTrue(texts(Robo.dialog(m).findViewById(R.id.listCon)).contains("Check the drop wire joints for a short between the wires"));
    }

    @Test
    public void anSdkStepThatForwardsSendsTheTaskToItsBin() throws Exception {
        Details d = sdkEdt("SR: SR5003", "Issue in MDF");
        Main m = main(d);
        pick(d, "asd", 0); // Forward Task to JT for correction at MDF
        Robo.tapDialog(m, R.id.positiveBtn); // the workflow's forward to JT
        fix(d);
        until(17019, "Forward");
        assertEquals("JT", task(17019).getString("toBin"));
        assertEquals("Recommended by EDT workflow", task(17019).getString("binForwardingReason"));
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
        Robo.type(d, "hc", hc.equals("000000") ? "111111" : "000000");
        Robo.click(m, R.id.btnsave1);
        fix(d);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.hcmismatch)));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.type(d, "hc", hc);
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
        Robo.type(d, "hc", "482913");
        Robo.click(m, R.id.btnsave1); // the EDT found a fault: no save without a reason
        Apps16to19Screens.tapListRow(m, 0); // Customer Inactive: the CRM says otherwise
        assertTrue(Robo.dialogText(m, R.string.confirm).endsWith(m.getString(R.string.a17custActive)));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.btnsave1);
        Apps16to19Screens.tapListRow(m, 2); // Customer Denied for Visit
        fix(d);
        Robo.dialogText(m, R.string.saved);
        JSONObject t = task(17010);
        assertEquals("Complete", t.getString("action"));
        assertEquals("Customer Denied for Visit", t.getString("noEDTReason"));
    }

    @Test
    public void forwardToABinWithItsReason() throws Exception {
        Details d = open(APP, 1, "SR: SR17013");
        Main m = main(d);
        pick(d, "outcome", 1); // Forward
        pick(d, "toBin", 0); // JT
        pick(d, "freason", 1); // Line card issue
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(17013, "Forward");
        assertEquals("JT", task(17013).getString("toBin"));
        assertEquals("Line card issue", task(17013).getString("binForwardingReason"));
    }

    @Test
    public void markDelayedNeedsItsExpectedResolutionTime() throws Exception {
        Main m;
        Details d2 = open(APP, 1, "SR: SR17014");
        pick(d2, "outcome", 2); // Mark Delayed
        pick(d2, "dr", 0); // Customer not available
        Robo.click(m = main(d2), R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.missinginput).contains("ERT")); // the expected resolution time first
        Robo.tapDialog(m, R.id.positiveBtn);
        row(d2, "ert").performClick();
        Robo.pickDate(1, 11, 47);
        assertTrue(d2.data.getString("ert").contains("11:45:00 AM")); // to five minutes
        Robo.click(m, R.id.btnsave1);
        fix(d2);
        until(17014, "Mark Delayed");
        assertEquals("Customer not available", task(17014).getString("delayReason"));
        assertEquals(d2.data.getString("ert"), task(17014).getString("ert"));
    }

    @Test
    public void incompleteWithItsReason() throws Exception {
        Main m;
        Details d3 = open(APP, 1, "SR: SR17016");
        pick(d3, "outcome", 3); // Incomplete
        pick(d3, "incompleteReason", 0);
        Robo.click(m = main(d3), R.id.btnsave1);
        fix(d3);
        until(17016, "Incomplete");
        assertEquals("Customer premises locked", task(17016).getString("incompleteReason"));
    }

    @Test
    public void lineHealthMobileCoverageAndMaterials() throws Exception {
        Details d = open(APP, 1, "SR: SR17010");
        Main m = main(d);
        // pre line health figures kept by the network
        row(d, "dts").performClick();
        Robo.until(() -> texts(d.gi(R.id.lcon)).contains("Sync rate (kbps): 14000"));
        assertTrue(texts(d.gi(R.id.vocon)).contains("Dial tone: Present"));

        // the phone's LTE reading is poor: VoWiFi, and the customer's phone among the supported ones
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) m.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(java.util.Collections.singletonList(org.robolectric.shadows.CellInfoLteBuilder.newBuilder()
                .setCellIdentity(org.robolectric.shadows.CellIdentityLteBuilder.newBuilder().setCi(0x1A2B3C).build())
                .setCellSignalStrength(org.robolectric.shadows.CellSignalStrengthLteBuilder.newBuilder().setRsrp(-112).setRsrq(-14).setRssnr(30).build())
                .build()));
        ((android.view.ViewGroup) ((android.view.ViewGroup) d.gi(R.id.snrcon)).getChildAt(0)).getChildAt(0).performClick();
        Robo.until(() -> d.idMap.containsKey("vmanufacturer"));
        assertEquals("-112", server.list("app17Coverage").getJSONObject(0).getString("rsrp"));
        pick(d, "vmanufacturer", 0); // Samsung
        Robo.until(() -> d.idMap.containsKey("vmodel"));
        pick(d, "vmodel", 1);
        assertEquals("Galaxy A54", d.data.getString("vmodel"));

        // materials offered for the FR bin
        row(d, "mati0").performClick();
        Apps16to19Screens.tapListRow(m, 1); // Rosette
        assertEquals("Rosette", d.data.getString("mati0"));
    }

    static void installApp(Main m, String pkg) {
        android.content.ComponentName cn = new android.content.ComponentName(pkg, pkg + ".Start");
        shadowOf(m.getPackageManager()).addActivityIfNotPresent(cn);
        android.content.IntentFilter f = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        f.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        shadowOf(m.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    @Test
    public void zerotouchRunsOnTheRouterAndIsCheckedAtTheSave() throws Exception {
        Details d = open(APP, 1, "SR: SR17015");
        Main m = main(d);
        installApp(m, "in.gida.zerotouch");
        Robo.click(m, R.id.zthold);
        org.robolectric.shadows.ShadowActivity.IntentForResult zt = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("in.gida.zerotouch", zt.intent.getComponent().getPackageName());
        java.io.File bridge = new java.io.File(android.os.Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
        JSONObject asked = new JSONObject(new String(java.nio.file.Files.readAllBytes(bridge.toPath()), "UTF-8"));
        assertEquals("SR17015", asked.getString("workId"));
        // the Zerotouch app configures the router and writes back
        java.nio.file.Files.write(bridge.toPath(), asked.put("complete", true).toString().getBytes("UTF-8"));
        shadowOf(m).receiveResult(zt.intent, android.app.Activity.RESULT_OK, null);
        Robo.until(() -> ((android.widget.TextView) d.gi(R.id.zt)).getText().toString().equals("Zerotouch: Complete"));
        assertTrue(!bridge.exists());

        fix(d);
        pick(d, "outcome", 0);
        pick(d, "cc", 1);
        pick(d, "cpec", 0);
        pick(d, "dpr", 1);
        pick(d, "nc", 1);
        pick(d, "tc", 1);
        ffc(d, "CPE repl"); // a CPE change: Zerotouch needed
        Robo.until(() -> d.idMap.containsKey("rc"));
        pick(d, "rc", 0);
        Robo.type(d, "hc", "271828");
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> d.data.has("ztComplete")); // the Zerotouch check answered: the save goes on and asks for a fix
        fix(d);
        Robo.dialogText(m, R.string.saved);
        assertEquals("Yes", task(17015).getString("ztComplete"));
        assertEquals("Complete", task(17015).getString("action"));
    }

    @Test
    public void ecafOpensTheActivationAppForTheS2sOrder() throws Exception {
        Details d = open(APP, 1, "SR: SR17002");
        Main m = main(d);
        installApp(m, "com.zalmevex.agilelab.eactivation");
        row(d, "ecaf").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult e = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("kconnect", e.intent.getStringExtra("appName"));
        assertTrue(e.intent.getStringExtra("ecafReq").length() > 0);
        shadowOf(m).receiveResult(e.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("ecafResp", "CAF77002"));
        assertEquals("CAF77002", G.ecaf);
    }

    @Test
    public void rejectAsksTheReason() throws Exception {
        Details d = open(APP, 1, "SR: SR17005");
        Main m = main(d);
        Robo.click(m, R.id.btnrevert);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps16to19Screens.tapListRow(m, 1); // Required tools not available
        fix(d);
        until(17005, "Reject");
        assertEquals("Required tools not available", task(17005).getString("rejectReason"));
    }
}
