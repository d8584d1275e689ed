package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app9 coverage screen (Details9). */
@RunWith(RobolectricTestRunner.class)
public class Details9Test {

    /** Survey: the start fix, the twelve steps (those of another network skipped, a second start refused), the indoor stop, the summary. */
    @Test
    public void surveyStepsRunThroughMainsLeapTestsToTheSummary() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.SURVEYOR);
        Details d = Apps9and27Screens.open(m, 15091);
        Details9 s = (Details9) d.screen;
        int go = R.id.btncontinuesurvey;
        Robo.click(m, go);
        Apps9and27Screens.fix(m);
        Robo.until(() -> s.isSurveyStarted);
        assertEquals("Start 2G Passive Outdoor", Apps9and27Screens.label(m, go));
        assertEquals("Location: 12.9701,77.7498", Apps9and27Screens.text(d, R.id.slatlng));

        Robo.click(m, go);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith("change network type to 2G and tap on continue"));
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.until(() -> Apps9and27Screens.label(m, go).equals("Start 2G Active Outdoor"));
        Apps9and27Screens.skip(m, go, "Start 3G Passive Outdoor");
        Apps9and27Screens.skip(m, go, "Start 3G Active Outdoor");
        Apps9and27Screens.skip(m, go, "Start 4G Passive Outdoor");

        // on 4G the step runs, and ends by itself outdoors; a second start meanwhile is refused
        Robo.click(m, go);
        assertTrue(m.isLeapTesting);
        Robo.click(m, go);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.leaperror)));
        Robo.tapDialog(m, R.id.positiveBtn);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // Main's outdoor passive step
        Robo.until(() -> Apps9and27Screens.label(m, go).equals("Start 4G Active Outdoor"));

        Apps9and27Screens.network(TelephonyManager.NETWORK_TYPE_UMTS);
        Apps9and27Screens.skip(m, go, "Start 2G Passive Indoor");
        Apps9and27Screens.network(TelephonyManager.NETWORK_TYPE_LTE);
        Apps9and27Screens.skip(m, go, "Start 2G Active Indoor");
        Apps9and27Screens.skip(m, go, "Start 3G Passive Indoor");
        Apps9and27Screens.skip(m, go, "Start 3G Active Indoor");
        Apps9and27Screens.skip(m, go, "Start 4G Passive Indoor");

        // indoors the stop button ends the step
        Robo.click(m, go);
        assertEquals(View.VISIBLE, m.findViewById(R.id.btnstopsurveycon).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.btncontinuesurveycon).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Robo.click(m, R.id.btnstopsurvey);
        Robo.until(() -> Apps9and27Screens.label(m, go).equals("Start 4G Active Indoor"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.btncontinuesurveycon).getVisibility());

        Apps9and27Screens.network(TelephonyManager.NETWORK_TYPE_UMTS);
        Robo.click(m, go);
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.until(() -> m.findViewById(R.id.surveycon).getVisibility() == View.VISIBLE);
        String sum = Apps9and27Screens.text(d, R.id.survey);
        assertTrue(sum, sum.contains("4G Passive Outdoor:\n4G Cell ID: 105-1\n4G RSRP: -95.00\n4G SINR: 12.00"));
        assertTrue(sum, sum.contains("4G Passive Indoor:\n4G Cell ID: 105-1\n4G RSRP: -95.00"));
        assertTrue(sum, sum.contains("3G Active Outdoor:\n3G Cell ID: - \n3G RSCP: - \n3G EC/IO: - \n3G Download Speed: - "));
        JSONObject survey = s.data.getJSONObject("survey");
        assertTrue(survey.getJSONObject("4G_Passive_Outdoor").getJSONArray("radio").length() >= 25);
        assertEquals("356938035643809", survey.getString("imei"));
        assertEquals(View.GONE, m.findViewById(R.id.btncontinuesurveycon).getVisibility());
    }

    /** Post-installation: the steps (here all on another network, so skipped) end in their summary; the install form is saved with it. */
    @Test
    public void postInstallSummaryIsSavedWithTheInstallForm() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.INSTALLER);
        Details d = Apps9and27Screens.open(m, 15093);
        assertEquals(View.VISIBLE, m.findViewById(R.id.insCon).getVisibility());
        int go = R.id.btncontinuepost;
        Robo.click(m, go);
        Apps9and27Screens.fix(m);
        Robo.until(() -> Apps9and27Screens.label(m, go).equals("Start 2G Passive Indoor") && ((Details9) d.screen).isSurveyStarted);
        Apps9and27Screens.network(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        for (String next : new String[]{"2G Active Indoor", "3G Passive Indoor", "3G Active Indoor", "4G Passive Indoor", "4G Active Indoor"})
            Apps9and27Screens.skip(m, go, "Start " + next);
        Robo.click(m, go);
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.until(() -> m.findViewById(R.id.postsurveycon).getVisibility() == View.VISIBLE);
        assertTrue(Apps9and27Screens.text(d, R.id.postsurvey).startsWith("Post Installation Survey: \n\n2G Passive Indoor:\n2G Cell ID: - "));

        Apps9and27Screens.choose(m, d, "dsl2", 0);
        Apps9and27Screens.choose(m, d, "il", 1);
        Robo.type(d, "rarea", "Floors 3 to 5");
        Robo.type(d, "rm2", "Repeater fixed on the 4th floor landing");
        Robo.type(d, "locid", "LOC-7781");
        Robo.type(d, "serial", "RPT99812");
        Robo.type(d, "power", "27");
        Robo.type(d, "make", "Comba");
        Robo.type(d, "band", "B3");
        Robo.click(m, R.id.btnsave1);
        Apps9and27Screens.fix(m);
        Robo.until(() -> Apps9and27Screens.stored(15093).has("postInstall"));
        JSONObject t = Apps9and27Screens.stored(15093);
        assertEquals("RPT99812", t.getString("serial"));
        assertEquals("Floor", t.getString("il"));
        assertEquals("12.9701,77.7498", new JSONObject(t.get("postInstall").toString()).getString("postlatlng"));
        assertTrue(t.getString("postInstallSum").contains("4G Active Indoor:"));
        assertTrue(Robo.dialogText(m, R.string.saved).length() > 0);
    }

    /** The appointment: a time beyond 7 days is refused, "Now" is taken and saved (the deadline follows); then the task is cancelled with a typed reason. */
    @Test
    public void appointmentIsSavedThenTheTaskCancelledWithItsReason() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.SURVEYOR);
        Details d = Apps9and27Screens.open(m, 15092);
        Robo.click(m, R.id.apthold);
        Robo.tapDialog(m, R.id.positiveBtn);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, 9);
        Robo.pickDate(c);
        assertTrue(Robo.dialogText(m, R.string.invaliddate).endsWith(m.getString(R.string.invaliddate7msg)));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.apthold);
        Robo.tapDialog(m, R.id.negativeBtn);
        assertTrue(Apps9and27Screens.text(d, R.id.apt).startsWith("Appointment: "));
        assertEquals(View.GONE, m.findViewById(R.id.sConInp).getVisibility());
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> Apps9and27Screens.stored(15092).has("apt"));
        JSONObject t = Apps9and27Screens.stored(15092);
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd MMM yyyy hh:mm:ss a", java.util.Locale.ENGLISH);
        assertEquals(8 * 3600 * 1000L, df.parse(t.getString("vdt")).getTime() - df.parse(t.getString("apt")).getTime());
        assertEquals("saveApp9Apt", t.getString("lastSave"));

        // the task now shows among the appointments; cancel it, with a reason of one's own
        Robo.until(() -> m.details() == null);
        Details d2 = Apps9and27Screens.open(m, 15092);
        Robo.click(m, R.id.btncancel1);
        android.widget.LinearLayout reasons = (android.widget.LinearLayout) Robo.dialog(m).findViewById(R.id.listCon);
        assertEquals(9, reasons.getChildCount());
        Robo.tapDialogRow(m, 8);
        Robo.typeDialog(m, "Customer moved office");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> Apps9and27Screens.stored(15092).optBoolean("deleted"));
        assertEquals("Others - Customer moved office", Apps9and27Screens.stored(15092).getString("cancelReason"));
        Robo.until(() -> m.details() == null);
    }

    /** The survey form: a missing answer is refused; with a document from the gallery the task is saved, the document uploaded. */
    @Test
    public void surveyFormIsSavedWithAGalleryDocument() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.SURVEYOR);
        Details d = Apps9and27Screens.open(m, 15091);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).endsWith("Please enter Customer VOC."));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.type(d, "voc", "Calls drop inside the office");
        Robo.type(d, "rm", "Coverage weak beyond the lobby");
        Apps9and27Screens.choose(m, d, "dsl", 0);
        Apps9and27Screens.choose(m, d, "bclass", 1);
        Apps9and27Screens.choose(m, d, "btype", 0);
        Apps9and27Screens.choose(m, d, "bheight", 1);
        Robo.type(d, "barea", "1200 sq m");
        Robo.type(d, "areacovered", "800 sq m");
        Robo.type(d, "floorscovered", "3");
        Apps9and27Screens.choose(m, d, "exsol", 1);
        Apps9and27Screens.choose(m, d, "sdf", 0);

        android.net.Uri doc = android.net.Uri.parse("content://media.example/images/floorplan.jpg");
        shadowOf(m.getContentResolver()).registerInputStream(doc, new java.io.ByteArrayInputStream(new byte[2048]));
        Robo.click(m, R.id.phototitle1);
        ShadowActivity.IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(1, d.photos.size());

        Robo.click(m, R.id.btnsave1);
        Apps9and27Screens.fix(m);
        Robo.until(() -> "Corporate".equals(Apps9and27Screens.stored(15091).optString("bclass")));
        JSONObject t = Apps9and27Screens.stored(15091);
        assertEquals("No", t.getString("exsol"));
        assertEquals("356938035643809", t.getString("imei"));
        Robo.until(() -> Apps9and27Screens.server.list("uploads").length() == 1);
        assertEquals("15091", Apps9and27Screens.server.list("uploads").getJSONObject(0).getString("taskId"));
        assertEquals(2048, Apps9and27Screens.server.list("uploads").getJSONObject(0).getInt("bytes"));
    }

    /** A step the measurement SDK fails (no speed-test node answers) shows the error and offers the step again. */
    @Test
    public void aFailedStepShowsTheErrorAndCanBeTakenAgain() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.INSTALLER);
        for (int i = 1; i <= 3; i++) System.setProperty("konnect.dartNode" + i, "http://127.0.0.1:1/speedtest/");
        Apps9and27Screens.open(m, 15093);
        int go = R.id.btncontinuepost;
        Robo.click(m, go);
        Apps9and27Screens.fix(m);
        Robo.until(() -> ((Details9) m.details().screen).isSurveyStarted);
        Apps9and27Screens.network(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        Apps9and27Screens.skip(m, go, "Start 2G Active Indoor");
        Apps9and27Screens.network(TelephonyManager.NETWORK_TYPE_EDGE);
        Robo.click(m, go);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.leaperror)));
        assertTrue(m.leapResults.has("radio")); // the step had started
        assertFalse(m.isLeapTesting);
        assertEquals(View.GONE, m.findViewById(R.id.btnstoppostcon).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.btncontinuepostcon).getVisibility());
        assertEquals("Start 2G Active Indoor", Apps9and27Screens.label(m, go));
    }
}
