package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Issue 14: the enterprise fault repairs of app24 (Details24) and app25 (Details25). */
@RunWith(RobolectricTestRunner.class)
public class Details2425Test {

    static String button(Main m) {
        return ((Button) m.findViewById(R.id.btnsave1)).getText().toString();
    }

    /** Picks the FFC in the autocomplete dialog the FFC row opened. */
    static void ffc(Main m, Details d, String ffc) {
        D14.row(d, "ffc").performClick();
        AutoCompleteTextView ac = (AutoCompleteTextView) Robo.dialog(m).findViewById(R.id.info_ac);
        ac.setText(ffc);
        for (int i = 0; i < ac.getAdapter().getCount(); i++)
            if (ac.getAdapter().getItem(i).equals(ffc)) ac.getOnItemClickListener().onItemClick(null, ac, i, 0);
        Robo.until(() -> d.idMap.containsKey("rc"));
    }

    @Test
    public void app24AcceptOnsiteAtTheRsuThenResolvedWithFfcAndRc() throws Exception {
        Main m = D14.start();
        D14.open(m, 24001);
        assertEquals("Accept", button(m));
        D14.save(m, 24001, "Accept");
        Robo.until(() -> m.details() == null);

        Details d = D14.open(m, 24001);
        assertEquals(m.getString(R.string.onsite), button(m));
        Robo.click(m, R.id.btnsave1);
        D14.pick(m, "RSU");
        D14.fix(m);
        Robo.until(() -> "Onsite".equals(D14.stored(24001).optString("action")) && d.idMap.containsKey("inp6"));
        Robo.tapDialog(m, R.id.positiveBtn);

        D14.choose(m, d, "outcome", "Resolved");
        ffc(m, d, "Fibre");
        D14.choose(m, d, "rc", "Patch cord replaced");
        for (int i = 1; i <= 6; i++) D14.choose(m, d, "inp" + i, "Yes");
        D14.save(m, 24001, "Complete");
        JSONObject t = D14.stored(24001);
        assertEquals("Fibre", t.getString("ffc"));
        assertEquals("Patch cord replaced", t.getString("rc"));
        assertEquals("RSU", t.getString("currSite"));
    }
}
