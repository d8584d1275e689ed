package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zalmevex.agilelab.dartsdk.Dart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app27 coverage screen (Details27). */
@RunWith(RobolectricTestRunner.class)
public class Details27Test {

    /** Post-installation: the indoor steps, the last one Active (speeds and the call), end in the summary, which is saved with the task. */
    @Test
    public void postInstallActiveStepEndsInTheSummaryAndIsSaved() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.SURVEYOR);
        Details d = Apps9and27Screens.open(m, 152701);
        int go = R.id.btncontinuepost;
        Robo.click(m, go);
        Apps9and27Screens.fix(m);
        Robo.until(() -> ((Details27) d.screen).isSurveyStarted);
        assertEquals("Start 2G Passive Indoor", Apps9and27Screens.label(m, go));
        Apps9and27Screens.network(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        for (String next : new String[]{"2G Active Indoor", "3G Passive Indoor", "3G Active Indoor", "4G Passive Indoor", "4G Active Indoor"})
            Apps9and27Screens.skip(m, go, "Start " + next);

        Apps9and27Screens.network(TelephonyManager.NETWORK_TYPE_LTE);
        Robo.click(m, go);
        assertEquals(View.VISIBLE, m.findViewById(R.id.btnstoppostcon).getVisibility());
        Dart.until(40, () -> m.leapResults.has("uploadSpeed"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS); // the test call's time; the phone stayed idle
        Robo.until(() -> m.findViewById(R.id.postsurveycon).getVisibility() == View.VISIBLE);
        String sum = Apps9and27Screens.text(d, R.id.postsurvey);
        assertTrue(sum, sum.matches("(?s).*4G Active Indoor:\n4G Cell ID: 105-1\n4G RSRP: -95.00\n4G SINR: 12.00\n"
                + "4G Download Speed: [0-9.]+ Mbps\n4G Upload Speed: [0-9.]+ Mbps\n4G Call Dropped: Yes.*"));
        assertEquals(View.GONE, m.findViewById(R.id.btnstoppostcon).getVisibility());

        Robo.click(m, R.id.btnsave1);
        Apps9and27Screens.fix(m);
        Robo.until(() -> Apps9and27Screens.stored(152701).has("postInstall"));
        JSONObject results = new JSONObject(Apps9and27Screens.stored(152701).get("postInstall").toString());
        assertEquals("105-1", results.getJSONObject("4G_Active_Indoor").getString("cellId"));
        assertEquals("Yes", results.getJSONObject("4G_Active_Indoor").getString("callDropped"));
    }

    /** Femto installation: inputs and dates, a missing timeline refused, a labelled photo; saved, the photo uploaded, the task closed. */
    @Test
    public void femtoInstallIsSavedWithItsLabelledPhoto() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.INSTALLER);
        Details d = Apps9and27Screens.open(m, 152702);
        Apps9and27Screens.choose(m, d, "dsl", 1);
        Robo.type(d, "cpn", "Kavya Rao");
        Robo.type(d, "cpm", "9845012345");
        Apps9and27Screens.choose(m, d, "fdd", 0);
        Robo.row(d, "vidt").performClick();
        Robo.tapDialog(m, R.id.negativeBtn);
        assertTrue(d.data.has("vidt"));
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.missinginput).endsWith("Please input Installation Timeline value. This is a mandatory field."));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.row(d, "ftln").performClick();
        Robo.tapDialog(m, R.id.negativeBtn);

        View photoRow = Robo.row(d, "rsrpph");
        assertEquals("rsrpph_RSRP Floor Plan- Pre", photoRow.getTag());
        photoRow.performClick();
        ShadowActivity.IntentForResult cam = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/konnect", out.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(m).receiveResult(cam.intent, Activity.RESULT_OK, null);
        assertTrue(d.photoHash.containsKey("rsrpph"));

        Robo.click(m, R.id.btnsave1);
        Apps9and27Screens.fix(m);
        Robo.until(() -> "Femto Installed".equals(Apps9and27Screens.stored(152702).optString("fdd")));
        JSONObject t = Apps9and27Screens.stored(152702);
        assertEquals("No", t.getString("dsl"));
        assertEquals("9845012345", t.getString("cpm"));
        assertTrue(t.has("ftln") && t.has("vidt"));
        Robo.until(() -> Apps9and27Screens.server.list("uploads").length() == 1);
        assertEquals("152702", Apps9and27Screens.server.list("uploads").getJSONObject(0).getString("taskId"));
    }

    /** A survey saved before its appointment is taken (as seeded) is refused with the save error in words. */
    @Test
    public void surveySavedWithoutAppointmentShowsTheSaveError() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.SURVEYOR);
        Apps9and27Screens.open(m, 152703);
        Robo.click(m, R.id.btnsave1);
        assertEquals("Error\nThe task could not be saved. Please check the entered details and try again.", Robo.dialogText(m, R.string.error));
    }

    /** The appointment taken now is saved (the deadline 8 hours on); then the task is cancelled with a listed reason. */
    @Test
    public void appointmentIsSavedThenTheTaskCancelled() throws Exception {
        Main m = Apps9and27Screens.home(Apps9and27Screens.SURVEYOR);
        Apps9and27Screens.open(m, 152703);
        Robo.click(m, R.id.apthold);
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> Apps9and27Screens.stored(152703).has("apt"));
        JSONObject t = Apps9and27Screens.stored(152703);
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd MMM yyyy hh:mm:ss a", java.util.Locale.ENGLISH);
        assertEquals(8 * 3600 * 1000L, df.parse(t.getString("vdt")).getTime() - df.parse(t.getString("apt")).getTime());

        Robo.until(() -> m.details() == null);
        Apps9and27Screens.open(m, 152703);
        Robo.click(m, R.id.btncancel1);
        Robo.tapDialogRow(m, 0);
        Robo.until(() -> Apps9and27Screens.stored(152703).optBoolean("deleted"));
        assertEquals("Customer not reachable", Apps9and27Screens.stored(152703).getString("cancelReason"));
        assertEquals("saveApp27Apt", Apps9and27Screens.server.list("saves").getJSONObject(0).getString("kind"));
    }
}
