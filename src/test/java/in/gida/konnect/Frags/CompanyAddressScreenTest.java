package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The address verification of a company with many numbers (Details1_cocp). */
@RunWith(RobolectricTestRunner.class)
public class CompanyAddressScreenTest {

    static Details open() throws Exception {
        return Apps1to7Screens.open("9876500201", "Address Verification", 2, "Verify company: Indigo Softworks");
    }

    static View picker(Main m) {
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("numpicker") != null
                && m.getSupportFragmentManager().findFragmentByTag("numpicker").getView() != null);
        return m.getSupportFragmentManager().findFragmentByTag("numpicker").getView();
    }

    @Test
    public void numbersGoToAnAvBlockAndTheBlocksAreSaved() throws Exception {
        Details d = open();
        Main m = Apps1to7Screens.main(d);
        LinearLayout blocks = (LinearLayout) d.gi(R.id.cocpav);
        int before = blocks.getChildCount();
        Robo.click(m, R.id.addavblockholdpos);
        Robo.click(m, R.id.addavblockholdneg);
        assertEquals(before + 2, blocks.getChildCount());
        blocks.getChildAt(before + 1).findViewById(R.id.remblock).performClick();
        assertEquals(before + 1, blocks.getChildCount());
        View block = blocks.getChildAt(before);
        assertEquals("Positive AV Block", ((TextView) block.findViewById(R.id.bn)).getText().toString());

        // the two numbers found by name go to this block, the third stays in the remaining numbers' block
        block.findViewById(R.id.addnum).performClick();
        View p = picker(m);
        ((TextView) p.findViewById(R.id.searchnum)).setText("Rao");
        p.findViewById(R.id.selectAllBtn).performClick();
        p.findViewById(R.id.submitBtn).performClick();
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("numpicker") == null);
        assertEquals("Numbers: (2)", ((TextView) block.findViewById(R.id.addnum)).getText().toString());
        block.findViewById(R.id.numavr).performClick();
        Robo.tapDialogRow(m, 0);
        ((TextView) block.findViewById(R.id.numavrm)).setText("Met the admin");
        Robo.click(m, R.id.rnumstvhold);
        p = picker(m);
        p.findViewById(R.id.selectAllBtn).performClick();
        p.findViewById(R.id.submitBtn).performClick();
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("numpicker") == null);
        assertEquals("Numbers: (1)", ((TextView) d.gi(R.id.rnums)).getText().toString());
        Apps1to7Screens.pick(d, R.id.rnumavs, 2);
        Apps1to7Screens.pick(d, R.id.rnumavr, 0);

        Apps1to7Screens.pick(d, "comt", 0);
        Robo.type(d, "pm", "Sunita Rao");
        Robo.type(d, "pmds", "Admin head");
        Robo.type(d, "pmno", "9845000311");
        Robo.type(d, "dept", "Administration");
        Robo.type(d, "pmem", "sunita@indigo.example");
        Apps1to7Screens.pick(d, "eb", 1);
        Robo.type(d, "nf", "6");
        Robo.type(d, "cf", "3");
        Apps1to7Screens.pick(d, "ef", 0);
        Apps1to7Screens.pick(d, "al", 1);
        Apps1to7Screens.pick(d, "bc", 5);
        Apps1to7Screens.photo(d, R.id.cphototitle1);
        Robo.click(m, R.id.cbtnsave1);
        Apps1to7Screens.fix(d, 12.9681, 77.6080);
        JSONObject t = Apps1to7Screens.saved(9111, "saveAppTask");
        JSONArray avd = t.getJSONArray("avd");
        assertEquals(2, avd.length());
        assertEquals("Positive", avd.getJSONObject(0).getString("avs"));
        assertEquals(11, avd.getJSONObject(0).getJSONObject("avr").getInt("id"));
        assertEquals("Met the admin", avd.getJSONObject(0).getString("avrm"));
        assertEquals("[\"9845100001\",\"9845100002\"]", avd.getJSONObject(0).getJSONArray("bno").toString());
        assertEquals("Negative", avd.getJSONObject(1).getString("avs"));
        assertEquals(2, avd.getJSONObject(1).getJSONObject("avr").getInt("id"));
        assertEquals("[\"9845100003\"]", avd.getJSONObject(1).getJSONArray("bno").toString());
        assertEquals("MNC", t.getString("comt"));
    }

    @Test
    public void verifiedNumbersStatusMailAndOtpThenRevert() throws Exception {
        Details d = open();
        Main m = Apps1to7Screens.main(d);
        Robo.click(m, R.id.ovp);
        RecyclerView verified = (RecyclerView) picker(m).findViewById(R.id.urv);
        assertEquals(1, verified.getAdapter().getItemCount());
        picker(m).findViewById(R.id.submitBtn).performClick();
        Robo.until(() -> m.getSupportFragmentManager().findFragmentByTag("numpicker") == null);

        Robo.click(m, R.id.ove);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Robo.dialogText(m, R.string.tsk_cmplete).endsWith(m.getString(R.string.tsk_complete_success)));
        Robo.tapDialog(m, R.id.negativeBtn);
        JSONObject mail = Apps1to7Screens.server.list("sentEmails").getJSONObject(0);
        assertEquals("admin@indigo.example", mail.getString("to"));
        assertTrue(mail.getString("body").contains("positive 1"));

        Robo.type(d, "nem", "it@indigo.example");
        Robo.click(m, R.id.otpbtn);
        Robo.dialogText(m, R.string.sent);
        assertEquals("it@indigo.example", Apps1to7Screens.server.list("otpsSent").getJSONObject(0).getString("email"));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.click(m, R.id.cbtnrevert1);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps1to7Screens.saved(9111, "revertAVTask");
    }

    @Test
    public void aWrongAddressIsReportedWithTheFix() throws Exception {
        Main m = Apps1to7Screens.main(open());
        // the list row shows the status of the company's last visit
        m.onBackPressed();
        View row = Robo.rows(Robo.list(m)).get(Robo.titles(Robo.list(m)).indexOf("Verify company: Indigo Softworks"));
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().endsWith("Hold"));
        Robo.tapRow(Robo.list(m), "Verify company: Indigo Softworks");
        Robo.until(() -> m.details() != null && m.details().screen != null);
        Robo.click(m, R.id.cbtnwrongaddress1);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps1to7Screens.fix(m.details(), 12.9690, 77.6090);
        assertEquals(77.609, Apps1to7Screens.saved(9111, "cantFindAVAddress").getDouble("lng"), 1e-9);
    }
}
