package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** The app6 task screen (Details6), each job from the launch: login, Broadband, the task. */
@RunWith(RobolectricTestRunner.class)
public class Details6Test {

    ReplacementServer s;
    Main m;
    Details d;

    /** Logs in (anew: another user may have been logged in), opens Broadband (page 0, or the page given) and taps the task's row. */
    Details6 open(String mobile, String title, int page) throws Exception {
        s = Robo.server();
        // FileProvider keeps the paths of an earlier test's storage; the camera needs this test's
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        if (m != null) { // another user: the stored login and the local tasks and queue go
            m.sp.edit().clear().commit();
            Robo.launch();
            m.deleteDatabase("konnect.db6");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        m = Robo.home(mobile, "field123");
        Robo.tapRow(Robo.list(m), "Broadband");
        Robo.until(() -> m.pager2.isShown());
        if (page > 0) m.pager2.setCurrentItem(page);
        Robo.until(() -> Robo.titles(Robo.list(m)).contains(title));
        Robo.tapRow(Robo.list(m), title);
        Robo.until(() -> m.details() != null && m.details().screen != null);
        d = m.details();
        return (Details6) d.screen;
    }

    JSONObject task(long id) {
        return Robo.task(s, id);
    }

    String text(String key) {
        return Robo.text(d, key);
    }

    void type(String key, String value) {
        Robo.type(d, key, value);
    }

    /** Taps the row of key (a picker) and picks the item. */
    void choose(String key, String item) {
        Robo.row(d, key).performClick();
        Robo.tapDialogItem(m, item);
    }

    void save() {
        Robo.click(m, R.id.btnsave1);
    }

    String button(int id) {
        return ((Button) m.findViewById(id)).getText().toString();
    }

    /** The GPS answers with a fix near the customer. */
    void fix() {
        LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(12.9780);
        l.setLongitude(77.6400);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        Robo.dialogText(m, R.string.waitgpstit);
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    String otp(long task, String purpose) throws Exception {
        JSONArray a = s.list("app6Otps");
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).getString("taskId").equals("" + task) && a.getJSONObject(i).getString("purpose").equals(purpose))
                return a.getJSONObject(i).getString("otp");
        return null;
    }

    @Test
    public void job2RejectWithAReasonCancelWithCommentsAndRescheduleWithOtpAndDate() throws Exception {
        open("9876500611", "Jumpering: Arjun Menon", 0);
        assertEquals("Accept", button(R.id.btnsave1));
        Robo.click(m, R.id.btnreject1);
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        Robo.tapDialogItem(m, "Required tools not available");
        Robo.until(() -> task(6002).optBoolean("deleted"));
        assertEquals("Required tools not available", task(6002).getString("rejectReason"));

        // cancel: a reason of the user's jumpering list, comments, the location; queued as app6Cancel
        open("9876500611", "Jumpering: Farah Khan", 0);
        Robo.click(m, R.id.btncancel1);
        Robo.tapDialogItem(m, "Port faulty JT");
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        Robo.dialogText(m, R.string.comments);
        Robo.typeDialog(m, "dead");
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).length() > 0);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.btncancel1);
        Robo.tapDialogItem(m, "Port faulty JT");
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        Robo.dialogText(m, R.string.comments);
        Robo.typeDialog(m, "Port 14 is dead at the exchange");
        Robo.tapDialog(m, R.id.positiveBtn);
        fix();
        Robo.until(() -> task(6003).optBoolean("deleted"));
        JSONObject saved = task(6003);
        assertEquals("app6Cancel", saved.getString("lastSave"));
        assertEquals("Port faulty JT", saved.getJSONObject("reason").getString("n"));
        assertEquals("Port 14 is dead at the exchange", saved.getString("srperpc"));

        // reschedule (outcome of an onsite wiring task): the customer's OTP and a date within a week
        open("9876500611", "Vector upgrade: Sameer Rao", 0);
        choose("outcome", "Reschedule");
        type("cmn", "Sameer Rao");
        type("cmno", "9845006004");
        choose("cmr", "Self");
        Robo.row(d, "aptTime").performClick();
        Robo.pickDate(2, 11, 0);
        Robo.row(d, "otps").performClick();
        Robo.tapDialogItem(m, "No");
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        type("otph", "1000".equals(otp(6004, "reschedule")) ? "1001" : "1000");
        save();
        Robo.answerDialog(m, R.string.a12otptit2, R.id.positiveBtn);
        type("otph", otp(6004, "reschedule"));
        save();
        Robo.dialogText(m, R.string.saved);
        assertEquals(d.data.getString("aptTime"), task(6004).getString("apt"));
    }

    @Test
    public void job3CopperHealthCheckVectorUpgradeAndComments() throws Exception {
        open("9876500611", "Jumpering: Arjun Menon", 0);
        Robo.row(d, "cuHealth").performClick();
        Robo.until(() -> text("cuHealth").equals("Copper Health Check: OK"));
        assertEquals("OK", d.data.getString("cuHealth"));

        open("9876500611", "Vector upgrade: Sameer Rao", 0);
        assertEquals(View.VISIBLE, m.findViewById(R.id.vucon).getVisibility());
        tapOnScreen(m.findViewById(R.id.vu));
        Robo.answerDialog(m, R.string.saved, R.id.positiveBtn);
        assertEquals(1, task(6004).getInt("vu"));
        assertEquals(View.GONE, m.findViewById(R.id.vucon).getVisibility());
        // a second upgrade is refused
        Robo.click(m, R.id.vucon);
        Robo.answerDialog(m, R.string.error, R.id.positiveBtn);

        ((View) ((ViewGroup) ((ViewGroup) m.findViewById(R.id.comcon)).getChildAt(0)).getChildAt(0)).performClick();
        Robo.dialogText(m, R.string.comments);
        Robo.typeDialog(m, "Customer asks for a call before the visit");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        assertEquals("Customer asks for a call before the visit", task(6004).getJSONArray("comments").getJSONObject(0).getString("c"));
    }

    /** The phone's call log: three unanswered calls to 6001's customer. */
    public static class Unanswered extends android.content.ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(android.net.Uri uri, String[] p, String sel, String[] args, String sort) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"number", "date", "duration", "type"});
            for (int i = 0; i < 3; i++) c.addRow(new Object[]{"+919845006001", 1000L * i, 0, 2});
            return c;
        }

        public String getType(android.net.Uri uri) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void job9CallAndSmsButtonsCopyAndTheNotReachableSms() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(Unanswered.class, "call_log");
        open("9876500611", "Broadband install: Neha Joshi", 0);
        Robo.click(m, R.id.call1btn);
        assertEquals("tel:9845006011", shadowOf(m).getNextStartedActivity().getDataString());
        Robo.click(m, R.id.sms2btn);
        assertEquals("smsto:9845006012", shadowOf(m).getNextStartedActivity().getDataString());

        Robo.row(d, "tep").getChildAt(2).performClick();
        android.content.ClipboardManager cm = (android.content.ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10.1.1.20", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // three calls without an answer: the not-reachable row sends the SMS, once in ten minutes
        assertEquals(View.VISIBLE, m.findViewById(R.id.call_not_connecting).getVisibility());
        assertEquals("Not Reachable: Tap to send SMS", text("callncnnt"));
        Robo.click(m, R.id.call_not_connecting);
        Robo.answerDialog(m, R.string.app6_success, R.id.positiveBtn);
        assertEquals(1, task(6001).getInt("nrSmsCount"));
        Robo.click(m, R.id.call_not_connecting);
        Robo.answerDialog(m, R.string.app6_rushed, R.id.positiveBtn);
        assertEquals(1, task(6001).getInt("nrSmsCount"));
    }

    void tap(String key) {
        Robo.row(d, key).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Faulty ISP/NE/technology: the kind of fault picked after the confirmation. */
    void fault(String kind) {
        choose("fisp", "Yes");
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        Robo.tapDialogItem(m, kind);
    }

    @Test
    public void job7PlanChangeGetsPlansAndSchemesChecksTheNewPlanWithTheCustomersOtpAndSaves() throws Exception {
        open("9876500611", "Jumpering: Farah Khan", 0);
        fault("Plan Changed");
        choose("tech", "VECTOR");
        choose("speed", "40 Mbps");
        tap("gpCon");
        Robo.tapDialogItem(m, "Unlimited 40");
        Robo.tapDialogItem(m, "Six months");
        assertEquals("Selected Scheme(Tap To View Details): Six months", text("selSchemeCon"));
        type("nen", "KRM-DP-0501");
        tap("notifyCustomerCon");
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        save();
        Robo.answerDialog(m, R.string.invalidinput, R.id.positiveBtn);
        type("otph", otp(6003, "plan"));
        save();
        Robo.dialogText(m, R.string.saved);
        JSONObject t = task(6003);
        assertEquals("Plan Changed", t.getString("fispt"));
        assertEquals("Unlimited 40", t.getJSONObject("selPlan").getString("title"));
        assertEquals("KRM-DP-0501", t.getString("nen"));
        assertEquals("saveAppTask", t.getString("lastSave"));
    }

    /** Picks name in the shown autocomplete dialog. */
    void complete(String name) {
        Robo.until(() -> m.dialog != null && m.dialog.getDialog() != null && m.dialog.getDialog().isShowing()
                && m.dialog.getDialog().findViewById(R.id.info_ac).getVisibility() == View.VISIBLE);
        android.widget.AutoCompleteTextView ac = (android.widget.AutoCompleteTextView) m.dialog.getDialog().findViewById(R.id.info_ac);
        for (int i = 0; i < ac.getAdapter().getCount(); i++)
            if (ac.getAdapter().getItem(i).equals(name)) ac.getOnItemClickListener().onItemClick(null, new View(m), i, i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void job8NeSelectionInAnotherRsuRefusesAChokedNeAndMarkNeLeavesForTheMap() throws Exception {
        open("9876500611", "Jumpering: Farah Khan", 0);
        fault("NE Changed");
        tap("neni");
        Robo.answerDialog(m, R.string.wait, R.id.positiveBtn);      // proceed with the task's RSU (KRM)
        complete("KRM-DP-0502");
        assertTrue(Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn).endsWith("NE- KRM-DP-0502. Type- DP"));
        Robo.answerDialog(m, R.string.a6nechokederr, R.id.positiveBtn);
        tap("neni");
        Robo.answerDialog(m, R.string.wait, R.id.negativeBtn);      // change the RSU
        Robo.dialogText(m, R.string.a6changeRSU);
        Robo.typeDialog(m, "JPN");
        Robo.tapDialog(m, R.id.positiveBtn);
        complete("JPN-PL-0101");
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        Robo.until(() -> text("neni").equals("New NE Name: JPN-PL-0101"));
        save();
        Robo.dialogText(m, R.string.saved);
        assertEquals("JPN-PL-0101", task(6003).getString("nen"));

        open("9876500611", "Jumpering: Arjun Menon", 0);
        Robo.click(m, R.id.btnmarkne);
        Robo.tapDialogItem(m, "DP-0413");
        Robo.until(() -> m.details() == null);
    }

    /** Back on the list after the screen closed, opens the task again. */
    void reopen(String title) {
        Robo.until(() -> m.details() == null);
        Robo.until(() -> Robo.titles(Robo.list(m)).contains(title));
        Robo.tapRow(Robo.list(m), title);
        Robo.until(() -> m.details() != null && m.details().screen != null);
        d = m.details();
    }

    /** Taps v and answers the camera app with a photo. */
    void shoot(View v) throws Exception {
        v.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult cam = shadowOf(m).getNextStartedActivityForResult();
        android.net.Uri out = cam.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory() + "/konnect", out.getLastPathSegment());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        shadowOf(m).receiveResult(cam.intent, android.app.Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void job6ModemDeliveryRescheduleSaveAndRejectMaterialUsedAndB2bDelivery() throws Exception {
        open("9876500612", "Modem delivery: Kavya Iyer", 0);
        String before = task(6008).getString("vdt");
        Robo.click(m, R.id.btnresched1);
        Robo.pickDay(1);
        Robo.dialogText(m, R.string.reason);
        Robo.typeDialog(m, "Customer travelling");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> task(6008).has("rescheduleReason"));
        assertTrue(!before.equals(task(6008).getString("vdt")));
        Robo.until(() -> m.dialog == null); // the list's refresh ends (its wait dialog holds off taps) and would close a screen opened before

        reopen("Modem delivery: Kavya Iyer");
        type("mdn", "HWTC0000WRONG");
        choose("mrt", "Yes");
        type("omdn", "ZTEG5008OLD1");
        save();
        Robo.answerDialog(m, R.string.photostit, R.id.positiveBtn);
        shoot(m.findViewById(R.id.phototitle1));
        save();
        fix();
        Robo.answerDialog(m, R.string.error, R.id.positiveBtn);
        type("mdn", "HWTC6008A1B2");
        save();
        fix();
        Robo.dialogText(m, R.string.saved);
        assertTrue(task(6008).getBoolean("delivered"));

        reopen("Modem delivery: Rahul Dev");
        Robo.click(m, R.id.btncancel1);
        Robo.tapDialogItem(m, "Customer not interested");
        Robo.tapDialogItem(m, "Send to wiring engineer");
        fix();
        Robo.until(() -> task(6009).optBoolean("deleted"));
        assertEquals("Customer not interested", task(6009).getString("deliveryCancelReason"));

        // material used on a DP rehab: the material and a photo
        open("9876500611", "DP rehab: DP-0412", 1);
        tap("materialUsed");
        Robo.until(() -> Robo.dialogRow(m, "DP box") != null);
        assertEquals(5, ((ViewGroup) m.dialog.getDialog().findViewById(R.id.listCon)).getChildCount()); // each material once
        Robo.tapDialogItem(m, "DP box");
        save();
        Robo.answerDialog(m, R.string.photostit, R.id.positiveBtn);
        shoot(m.findViewById(R.id.phototitle1));
        save();
        fix();
        Robo.dialogText(m, R.string.saved);
        assertEquals("DP box", task(6006).getString("materialUsed"));
        Robo.until(() -> s.list("uploads").length() == 1);

        // B2B delivery: one button goes accept, onsite, then the outcome's save
        open("9876500611", "B2B delivery: Orbit Labs", 2);
        assertEquals("Accept", button(R.id.btnsave1));
        save();
        fix();
        Robo.until(() -> button(R.id.btnsave1).equals(m.getString(R.string.onsite)));
        assertTrue(task(6007).has("configurationAccept"));
        save();
        fix();
        Robo.until(() -> d.idMap.containsKey("outcome"));
        choose("outcome", "Complete");
        save();
        fix();
        Robo.dialogText(m, R.string.saved);
        assertEquals("Complete", task(6007).getString("action"));
        assertTrue(task(6007).getBoolean("deleted"));
    }

    /** A finger's tap at the middle of v, once it is scrolled into sight: the touch goes to the view the screen shows there. */
    void tapOnScreen(View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View screen = m.getWindow().getDecorView();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Signs on the signature pad the row opens and saves it. */
    void sign(String key) {
        tap(key);
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("signature") != null
                && m.getSupportFragmentManager().findFragmentByTag("signature").getView() != null);
        View pad = m.getSupportFragmentManager().findFragmentByTag("signature").getView();
        long t = android.os.SystemClock.uptimeMillis();
        View sv = pad.findViewById(R.id.sv);
        sv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        sv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 5, android.view.MotionEvent.ACTION_MOVE, 120, 60, 0));
        sv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 9, android.view.MotionEvent.ACTION_UP, 170, 100, 0));
        pad.findViewById(R.id.sigsave).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an OTP row of the SAFO block, accepts the declaration and enters the OTP the server sent. */
    void safoOtp(String key, String type) throws Exception {
        tap(key);
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        Robo.until(() -> m.dialog != null && m.dialog.getDialog() != null && m.dialog.getDialog().isShowing()
                && m.dialog.getDialog().findViewById(R.id.info_input).isShown());
        Robo.typeDialog(m, otp(6001, type));
        Robo.tapDialog(m, R.id.positiveBtn);
    }

    @Test
    public void job1AcceptOnsiteThenTheCompletionFormWithHappyCodeIrFormSafoOtpsAndZerotouchCheck() throws Exception {
        open("9876500611", "Broadband install: Neha Joshi", 0); // a task without an order type (ot)
        assertEquals("Accept", button(R.id.btnsave1));
        save();
        Robo.answerDialog(m, R.string.saved, R.id.positiveBtn);
        assertTrue(task(6001).has("configurationAccept"));
        Robo.until(() -> button(R.id.btnsave1).equals(m.getString(R.string.onsite)));
        save();
        fix();
        Robo.answerDialog(m, R.string.saved, R.id.positiveBtn);
        assertEquals(12.978, task(6001).getDouble("onsiteLat"), 1e-9);

        choose("outcome", "Complete");
        type("cmn", "Neha Joshi");
        type("cmno", "9845006001");
        choose("cmr", "Self");
        choose("cpec", "Yes");
        choose("dpr", "No");
        tap("otps");
        Robo.tapDialogItem(m, "Airtel Thanks app owner is not available");
        Robo.tapDialogItem(m, "No");
        Robo.answerDialog(m, R.string.sent, R.id.positiveBtn);
        type("otph", otp(6001, "happycode"));
        tap("ext");
        Robo.tapDialogItem(m, "Broadband");
        Robo.tapDialogItem(m, "Metro Broadband");
        // a second material row, removed with its cross: its material is offered again
        Robo.click(m, R.id.btnaddmaterials);
        tap("mati2");
        Robo.tapDialogItem(m, "Drop wire (m)");
        ViewGroup second = Robo.row(d, "mati2");
        second.getChildAt(second.getChildCount() - 2).performClick();
        tap("mati1");
        Robo.tapDialogItem(m, "Drop wire (m)");
        type("qtyi1", "25");
        sign("csign");
        sign("esign");
        for (String k : new String[]{"mphoto", "rsfphoto", "cpephoto"}) shoot(Robo.row(d, k));

        // the IR form: queued with the signatures, then viewed from the web host
        ViewGroup pdf = (ViewGroup) m.findViewById(R.id.pdfcon);
        pdf.getChildAt(0).performClick();
        Robo.answerDialog(m, R.string.saved, R.id.positiveBtn);
        Robo.until(() -> task(6001).has("irPdf"));
        pdf.getChildAt(1).performClick();
        Robo.until(() -> d.data.has("pdfGenerated"));
        assertEquals(s.base() + "/files/ir-6001.pdf", shadowOf(m).getNextStartedActivity().getDataString());
        choose("poiver", "Yes");
        choose("addver", "Yes");

        // SAFO: the customer's OTP, then the user's, each checked by the server
        save();
        Robo.answerDialog(m, R.string.a6otpt, R.id.positiveBtn);
        safoOtp("custotp", "customer");
        save();
        Robo.answerDialog(m, R.string.app6_success, R.id.positiveBtn);
        save();
        Robo.answerDialog(m, R.string.a6otpt, R.id.positiveBtn);
        safoOtp("userotp", "user");
        save();
        // then the save goes on: the Zerotouch check, the location, the task
        fix();
        Robo.dialogText(m, R.string.saved);
        JSONObject t = task(6001);
        assertEquals("saveAppTask", t.getString("lastSave"));
        assertEquals("Yes", t.getString("ztComplete"));
        assertEquals("Metro Broadband", t.getString("extp"));
        assertEquals("Drop wire (m)", t.getString("mati0"));
        assertEquals("25", t.getString("qtyi0"));
        assertTrue(t.getBoolean("userOTPVerified"));
    }

    @Test
    public void job4ZerotouchGetsTheTaskThroughTheBridgeFileAndItsAnswerCompletesTheOutcome() throws Exception {
        open("9876500611", "Zerotouch: Meera Pillai", 0);
        android.content.ComponentName app = new android.content.ComponentName("in.gida.zerotouch", "in.gida.zerotouch.Start");
        shadowOf(m.getPackageManager()).addActivityIfNotPresent(app);
        android.content.IntentFilter launcher = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        shadowOf(m.getPackageManager()).addIntentFilterForActivity(app, launcher);
        assertEquals("Zerotouch: Tap to open app", ((TextView) m.findViewById(R.id.zt)).getText().toString());

        Robo.click(m, R.id.zthold);
        android.content.Intent started = shadowOf(m).getNextStartedActivity();
        assertEquals("in.gida.zerotouch", started.getComponent().getPackageName());
        java.io.File bridge = new java.io.File(android.os.Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
        JSONObject sent = new JSONObject(new String(java.nio.file.Files.readAllBytes(bridge.toPath()), "UTF-8"));
        assertEquals(sent.toString(), started.getStringExtra("kdata"));
        assertEquals("08041006010", sent.getString("accountId"));
        assertEquals("WO-6010", sent.getString("workId"));

        // the Zerotouch app's answer: the broadcast completes the outcome
        m.sendBroadcast(new android.content.Intent("in.gida.zerotouchkonnect").putExtra("kdata", "{\"id\":\"6010\",\"complete\":1}"));
        Robo.until(() -> ((TextView) m.findViewById(R.id.zt)).getText().toString().equals("Zerotouch: Complete"));
        assertEquals("Outcome: Complete", text("outcome"));
        assertEquals("Complete", d.data.getString("outcome"));
        assertTrue(d.idMap.containsKey("cmn"));

        // or its bridge file, read when the task opens again
        java.nio.file.Files.write(bridge.toPath(), sent.put("complete", 1).toString().getBytes("UTF-8"));
        m.onBackPressed();
        reopen("Zerotouch: Meera Pillai");
        Robo.until(() -> ((TextView) m.findViewById(R.id.zt)).getText().toString().equals("Zerotouch: Complete"));
        assertTrue(!bridge.exists());
    }

    @Test
    public void job5TheModemsWifiIsJoinedAndTheSerialReadFromItsPageThroughTheBridge() throws Exception {
        Details6 d6 = open("9876500611", "Fibre install: Priya Nair", 0);
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) m.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        choose("outcome", "Complete");
        choose("ontm", "Huawei HG 8145 V5");
        tap("gzt");
        // not on the modem's network: a scan finds it, its configuration is written and enabled
        shadowOf(wm).setScanResults(java.util.Collections.singletonList(
                org.robolectric.shadows.ShadowScanResult.newInstance("Airtel_Zerotouch", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)));
        m.sendBroadcast(new android.content.Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Robo.until(() -> shadowOf(wm).getLastEnabledNetwork() != null);
        android.net.wifi.WifiConfiguration net = wm.getConfiguredNetworks().get(0);
        assertEquals("\"Airtel_Zerotouch\"", net.SSID);
        assertEquals("\"WIFI_PASSWORD_PLACEHOLDER\"", net.preSharedKey);
        assertEquals(net.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

        // connected: the modem's page is asked for, and its text handed to the bridge
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Airtel_Zerotouch");
        shadowOf(wm).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) m.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        tap("gzt");
        assertEquals("http://192.168.1.1/huaweidefault.html", shadowOf(d6.wv1).getLastLoadedUrl());
        d6.new JSInterface1().processHTML("<html><body><h1>HG8145V5</h1><table><tr><td>ONT OUI-SN</td><td>48575443-a1b2c3d4</td><td>-</td></tr>"
                + "<tr><td>ONT Registration Status</td><td>Registered</td><td>-</td></tr><tr><td>TX Optical Power</td><td>2.1 dBm</td><td>0.5 to 5</td></tr>"
                + "<tr><td>RX Optical Power</td><td>-18.2 dBm</td><td>-27 to -8</td></tr><tr><td>Uptime</td><td>3 days</td><td>-</td></tr></table></body></html>");
        Robo.until(() -> d.idMap.containsKey("onts"));
        assertEquals("ONT Serial Number: A1B2C3D4", text("onts"));
        assertTrue(!wm.isWifiEnabled());

        // a Dragonpath modem's page pads its serial cell in its own way
        choose("ontm", "Dragonpath BDT121");
        wm.setWifiEnabled(true);
        tap("gzt");
        Robo.until(() -> "http://192.168.1.1/phoneappinfo.htm".equals(shadowOf(d6.wv1).getLastLoadedUrl()));
        d6.new JSInterface1().processHTML("<html><body><h1>BDT121</h1><table><tr><td>ONT OUI-SN</td><td><script>show()</script>44505448-e5f6a7b8 </td></tr></table></body></html>");
        Robo.until(() -> d.idMap.containsKey("onts"));
        assertEquals("ONT Serial Number: E5F6A7B8", text("onts"));

        // the ONT configuration is saved with that serial
        type("cmn", "Priya Nair");
        type("cmno", "9845006005");
        choose("cmr", "Self");
        save();
        Robo.dialogText(m, R.string.saved);
        assertEquals("E5F6A7B8", task(6005).getString("onts"));
        assertEquals(1, task(6005).getInt("configCompleted"));
    }
}
