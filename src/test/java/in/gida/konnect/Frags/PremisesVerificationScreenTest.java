package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app1 premises verification of a COCP company (Details1_pv). */
@RunWith(RobolectricTestRunner.class)
public class PremisesVerificationScreenTest {

    static final String ECAF_APP = "com.zalmevex.agilelab.eactivation";

    @Test
    public void aPendingBillingAccountGoesToTheEcafAppAndHoldsTheSaveWhileTheTaskCanBeReverted() throws Exception {
        Details d = Apps1to7Screens.open("9876500201", "Address Verification", 4, "Premises check: Orbit Foods");
        Main m = Apps1to7Screens.main(d);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ECAF_APP;
        ri.activityInfo.name = ECAF_APP + ".Start";
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ECAF_APP), ri);

        Robo.row(d, "ecaf").performClick();
        assertEquals("BA7002", ((TextView) ((android.view.ViewGroup) Robo.dialog(m).findViewById(R.id.listCon)).getChildAt(0)).getText().toString());
        Robo.tapDialogRow(m, 0);
        ShadowActivity.IntentForResult ecaf = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(ECAF_APP, ecaf.intent.getComponent().getPackageName());
        assertNotNull(ecaf.intent.getStringExtra("ecafReq"));

        // the server still holds BA7002 as pending
        Robo.click(m, R.id.cbtnsave1);
        Apps1to7Screens.fix(d, 12.9716, 77.5970);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.bapending)));
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("", Apps1to7Screens.task(9121).optString("lastSave"));

        Robo.click(m, R.id.cbtnrevert1);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps1to7Screens.saved(9121, "revertAVTask");
    }

    @Test
    public void aRefusedSaveShowsTheErrorAndALaterOneIsStored() throws Exception {
        Details d = Apps1to7Screens.open("9876500201", "Address Verification", 4, "Premises check: Pine Labs");
        Main m = Apps1to7Screens.main(d);
        Apps1to7Screens.task(9122).put("uid", "203");
        Robo.click(m, R.id.cbtnsave1);
        Apps1to7Screens.fix(d, 12.9725, 77.6030);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.internalerror)));
        Robo.tapDialog(m, R.id.positiveBtn);

        Apps1to7Screens.task(9122).put("uid", "201");
        Robo.click(m, R.id.cbtnsave1);
        Apps1to7Screens.fix(d, 12.9725, 77.6030);
        JSONObject t = Apps1to7Screens.saved(9122, "saveAppTask");
        assertEquals(1, t.getInt("pv"));
        assertEquals("Dev Prakash", t.getString("name"));
        assertTrue(t.getDouble("saveDist") < 50);
    }
}
