package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Issue 15 job 6: the app9 coverage screen (Details9). */
@RunWith(RobolectricTestRunner.class)
public class Details9Test {

    /** Survey: the start fix, the twelve steps (those of another network skipped, a second start refused), the indoor stop, the summary. */
    @Test
    public void surveyStepsRunThroughMainsLeapTestsToTheSummary() throws Exception {
        Main m = D15.home(D15.SURVEYOR);
        Details d = D15.open(m, 15091);
        Details9 s = (Details9) d.screen;
        int go = R.id.btncontinuesurvey;
        Robo.click(m, go);
        D15.fix(m);
        Robo.until(() -> s.isSurveyStarted);
        assertEquals("Start 2G Passive Outdoor", D15.label(m, go));
        assertEquals("Location: 12.9701,77.7498", D15.text(d, R.id.slatlng));

        Robo.click(m, go);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith("change network type to 2G and tap on continue"));
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.until(() -> D15.label(m, go).equals("Start 2G Active Outdoor"));
        D15.skip(m, go, "Start 3G Passive Outdoor");
        D15.skip(m, go, "Start 3G Active Outdoor");
        D15.skip(m, go, "Start 4G Passive Outdoor");

        // on 4G the step runs, and ends by itself outdoors; a second start meanwhile is refused
        Robo.click(m, go);
        assertTrue(m.isLeapTesting);
        Robo.click(m, go);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.leaperror)));
        Robo.tapDialog(m, R.id.positiveBtn);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // Main's outdoor passive step
        Robo.until(() -> D15.label(m, go).equals("Start 4G Active Outdoor"));

        D15.network(TelephonyManager.NETWORK_TYPE_UMTS);
        D15.skip(m, go, "Start 2G Passive Indoor");
        D15.network(TelephonyManager.NETWORK_TYPE_LTE);
        D15.skip(m, go, "Start 2G Active Indoor");
        D15.skip(m, go, "Start 3G Passive Indoor");
        D15.skip(m, go, "Start 3G Active Indoor");
        D15.skip(m, go, "Start 4G Passive Indoor");

        // indoors the stop button ends the step
        Robo.click(m, go);
        assertEquals(View.VISIBLE, m.findViewById(R.id.btnstopsurveycon).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.btncontinuesurveycon).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Robo.click(m, R.id.btnstopsurvey);
        Robo.until(() -> D15.label(m, go).equals("Start 4G Active Indoor"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.btncontinuesurveycon).getVisibility());

        D15.network(TelephonyManager.NETWORK_TYPE_UMTS);
        Robo.click(m, go);
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.until(() -> m.findViewById(R.id.surveycon).getVisibility() == View.VISIBLE);
        String sum = D15.text(d, R.id.survey);
        assertTrue(sum, sum.contains("4G Passive Outdoor:\n4G Cell ID: 105-1\n4G RSRP: -95.00\n4G SINR: 12.00"));
        assertTrue(sum, sum.contains("4G Passive Indoor:\n4G Cell ID: 105-1\n4G RSRP: -95.00"));
        assertTrue(sum, sum.contains("3G Active Outdoor:\n3G Cell ID: - \n3G RSCP: - \n3G EC/IO: - \n3G Download Speed: - "));
        JSONObject survey = s.data.getJSONObject("survey");
        assertTrue(survey.getJSONObject("4G_Passive_Outdoor").getJSONArray("radio").length() >= 25);
        assertEquals("356938035643809", survey.getString("imei"));
        assertEquals(View.GONE, m.findViewById(R.id.btncontinuesurveycon).getVisibility());
    }
}
