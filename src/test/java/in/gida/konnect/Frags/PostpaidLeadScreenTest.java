package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The postpaid lead (Details2) for the field executive and the telecaller. */
@RunWith(RobolectricTestRunner.class)
public class PostpaidLeadScreenTest {

    static final String FSE = "9876500201";

    static Details reopen(Main m, String task) throws Exception {
        Robo.until(() -> m.details() == null);
        G.getAppTasks.call();
        // the pulled copy (its journey flags) is in the rebuilt lists
        Robo.until(() -> G.tasks.stream().anyMatch(t -> t.optString("t").equals(task) && t.has("onsite")));
        Robo.until(() -> Robo.titles(Robo.list(m)).contains(task));
        Robo.tapRow(Robo.list(m), task);
        Robo.until(() -> m.details() != null && m.details().screen != null);
        return m.details();
    }

    @Test
    public void theJourneyStartsArrivesAndIsCompletedThroughEcaf() throws Exception {
        Details d = Apps1to7Screens.open(FSE, "Postpaid Leads", 1, "Postpaid lead: Nisha Verma");
        Main m = Apps1to7Screens.main(d);
        assertEquals("Start", ((Button) d.gi(R.id.btnsave1)).getText().toString());
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9719, 77.6070);
        assertEquals("journey start", Apps1to7Screens.saved(9201, "saveAppTask").getString("action"));
        assertEquals("On Site", ((Button) d.gi(R.id.btnsave1)).getText().toString());
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9719, 77.6070);
        Robo.until(() -> Apps1to7Screens.server.list("saves").length() == 2);
        assertEquals(1, Apps1to7Screens.task(9201).getInt("onsite"));

        d = reopen(m, "Postpaid lead: Nisha Verma");
        assertEquals("Save", ((Button) d.gi(R.id.btnsave1)).getText().toString());
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = PremisesVerificationScreenTest.ECAF_APP;
        ri.activityInfo.name = "Start";
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(PremisesVerificationScreenTest.ECAF_APP), ri);
        d.gi(R.id.ecaf).performClick();
        Intent ecaf = shadowOf(m).getNextStartedActivityForResult().intent;
        shadowOf(m).receiveResult(ecaf, Activity.RESULT_OK, new Intent().putExtra("ecafResp", "CAF9201"));
        Apps1to7Screens.fix(d, 12.9719, 77.6070);
        Robo.until(() -> Apps1to7Screens.server.list("saves").length() == 3);
        JSONObject t = Apps1to7Screens.task(9201);
        assertEquals("CAF9201", t.getString("ecaf"));
        assertEquals("saveAppTask", t.getString("lastSave"));
    }

    @Test
    public void onSiteANumberFromNmsAndTheSaveChecksTheCustomersOtp() throws Exception {
        Details d = Apps1to7Screens.open(FSE, "Postpaid Leads", 1, "Postpaid lead: Uma Das");
        Main m = Apps1to7Screens.main(d);
        d.gi(R.id.nc).performClick();
        Robo.typeDialog(m, "4455");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.tapDialogRow(m, 0);
        Robo.until(() -> d.data.has("acd"));
        assertEquals("Number selected: 9900445566", ((TextView) d.gi(R.id.nc)).getText().toString());

        Robo.row(d, "otph").performClick();
        Robo.dialogText(m, R.string.sent);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("9845000651", Apps1to7Screens.server.list("otpsSent").getJSONObject(0).getString("mobile"));

        ((TextView) d.gi(R.id.sn)).setText("89910000000000000123");
        ((TextView) d.gi(R.id.ac)).setText("0");
        ((TextView) d.gi(R.id.rm)).setText("Documents collected");
        String otp = Apps1to7Screens.server.list("otpsSent").getJSONObject(0).getString("otp");
        TextView otpInput = (TextView) d.getView().findViewWithTag("otph_Enter OTP_");
        otpInput.setText(otp.equals("1000") ? "1001" : "1000");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.a12otptit2);
        Robo.tapDialog(m, R.id.positiveBtn);
        otpInput.setText(otp);
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9650, 77.6010);
        JSONObject t = Apps1to7Screens.saved(9203, "saveAppTask");
        assertEquals("9900445566", new JSONObject(t.getString("nc")).getString("number"));
        assertEquals("89910000000000000123", t.getString("sn"));
        assertTrue(t.getBoolean("otpVerified"));
    }

    @Test
    public void theTelecallerBooksAnAppointmentForAnFse() throws Exception {
        Details d = Apps1to7Screens.open("9876500202", "Postpaid Leads", 0, "Postpaid lead: Omar Khan");
        Main m = Apps1to7Screens.main(d);
        Apps1to7Screens.pick(d, "outcome", 0);
        // an appointment needs its time and FSE
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith("Please select appointment time"));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.row(d, "aptTime").performClick();
        Robo.pickDate(2, 11, 7);
        Robo.until(() -> d.data.has("aptTime"));
        assertTrue(d.data.getString("aptTime").endsWith("11:05:00 AM"));

        Robo.row(d, "fse").performClick();
        LinearLayout fses = (LinearLayout) Robo.dialog(m).findViewById(R.id.listCon);
        int farhan = 0;
        while (!((TextView) fses.getChildAt(farhan)).getText().toString().equals("Farhan Field")) farhan++;
        Robo.tapDialogRow(m, farhan);
        assertTrue(Robo.dialogText(m, R.string.confirm).contains("Farhan Field, 9876500203"));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> Apps1to7Screens.server.list("saves").length() == 1);
        JSONObject t = Apps1to7Screens.task(9202);
        assertEquals("203", t.getString("uid"));
        assertEquals(d.data.getString("aptTime"), t.getString("apt"));
    }

    @Test
    public void aRescheduleTakesAFreeSlotOfTheTestServerAndRemarksAndDocumentsAreAtHand() throws Exception {
        System.setProperty("konnect.testServer", "true");
        Details d;
        try {
            d = Apps1to7Screens.open(FSE, "Postpaid Leads", 1, "Postpaid lead: Uma Das");
        } finally {
            System.clearProperty("konnect.testServer");
        }
        Main m = Apps1to7Screens.main(d);
        // a customer document opens from url2
        d.gi(R.id.cdhold).performClick();
        Robo.tapDialogRow(m, 1);
        Robo.until(() -> shadowOf(m).peekNextStartedActivity() != null);
        assertEquals(Apps1to7Screens.server.base() + "/docs/9203-poa.pdf", shadowOf(m).getNextStartedActivity().getDataString());

        // an in-flight remark from the server's list
        d.gi(R.id.rm2hold).performClick();
        Robo.tapDialogRow(m, 1);
        Apps1to7Screens.fix(d, 12.9650, 77.6010);
        assertEquals("Documents pending", Apps1to7Screens.saved(9203, "app2UpdateComments").getString("comments"));

        // another lead of the pincode holds 11:00 AM on that day
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        Apps1to7Screens.task(9201).put("apt", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(c.getTime()) + " 11:00:00 AM");
        Robo.click(m, R.id.btnresched1);
        Robo.tapDialog(m, R.id.positiveBtn);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.dialogText(m, R.string.selectslot);
        LinearLayout slots = (LinearLayout) Robo.dialog(m).findViewById(R.id.listCon);
        assertEquals(3, slots.getChildCount());
        assertEquals("02:00 PM", ((TextView) slots.getChildAt(1)).getText().toString());
        Robo.tapDialogRow(m, 1);
        ((TextView) d.gi(R.id.rsrm)).setText("Customer away till evening");
        Robo.click(m, R.id.btnsave1);
        Apps1to7Screens.fix(d, 12.9650, 77.6010);
        JSONObject t = Apps1to7Screens.saved(9203, "savePPApt");
        assertTrue(t.getString("apt").endsWith("02:00:00 PM"));
        assertEquals("Customer away till evening", t.getString("rsrm"));
    }

    /** The device's call log: calls to the customer added by the test (number, date, duration, type). */
    public static class CallLogProvider extends ContentProvider {
        static final List<Object[]> calls = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"number", "date", "duration", "type"});
            for (Object[] call : calls) c.addRow(call);
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void anUnansweredCallSendsTheSmsAndMyPlanAndTheCafPdfOpen() throws Exception {
        CallLogProvider.calls.clear();
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        Details d = Apps1to7Screens.open(FSE, "Postpaid Leads", 1, "Postpaid lead: Uma Das");
        Main m = Apps1to7Screens.main(d);
        d.gi(R.id.mob).performClick();
        assertEquals("tel:9845000651", shadowOf(m).getNextStartedActivity().getDataString());
        CallLogProvider.calls.add(new Object[]{"9845000651", System.currentTimeMillis(), 0, 2});
        d.onPause();
        d.onResume();
        Robo.until(() -> Apps1to7Screens.server.list("smsSent").length() == 1);
        assertEquals("9845000651", Apps1to7Screens.server.list("smsSent").getJSONObject(0).getString("mobile"));
        assertEquals("1", ((TextView) d.gi(R.id.mobcnt)).getText().toString());

        Robo.click(m, R.id.mphold);
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("myplan") != null);
        m.onBackPressed();
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("myplan") == null);

        ((TextView) d.gi(R.id.sn)).setText("89910000000000000456");
        ((TextView) d.gi(R.id.cafn)).setText("CAF77881");
        Robo.click(m, R.id.btndcaf1);
        Robo.until(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(m).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        File f = new File(pdf.getData().getPath());
        assertEquals("9845000651.pdf", f.getName());
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("SIM no: 89910000000000000456") && text.contains("Uma Das"));
    }

    @Test
    public void aLeadIsCancelledWithTheServersReasonAndAnotherReverted() throws Exception {
        Details d = Apps1to7Screens.open(FSE, "Postpaid Leads", 1, "Postpaid lead: Nisha Verma");
        Main m = Apps1to7Screens.main(d);
        Robo.click(m, R.id.btncancel1);
        Robo.dialogText(m, R.string.cancelreason);
        Robo.tapDialogRow(m, 1);
        Apps1to7Screens.fix(d, 12.9719, 77.6070);
        assertEquals("Wants prepaid", Apps1to7Screens.saved(9201, "cancelPPLead").getString("reason"));

        Robo.until(() -> m.details() == null && !Robo.titles(Robo.list(m)).contains("Postpaid lead: Nisha Verma"));
        Robo.tapRow(Robo.list(m), "Postpaid lead: Uma Das");
        Robo.until(() -> m.details() != null && m.details().screen != null);
        Robo.click(m, R.id.btnrevert);
        Robo.tapDialogRow(m, 2);
        Robo.typeDialog(m, "Wants to think it over");
        Robo.tapDialog(m, R.id.positiveBtn);
        JSONObject t = Apps1to7Screens.saved(9203, "revertPPTask");
        assertEquals("Not Interested", t.getString("reason"));
        assertEquals("Wants to think it over", t.getString("revertRemarks"));
    }
}
