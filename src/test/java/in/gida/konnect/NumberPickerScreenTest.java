package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gida.konnect.Frags.Details1_cocp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The number picker of the app1 company-premises screen: pick, search, submit; and the view-only list. */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerScreenTest {

    /** The numbers a section shows (its rows for other sections are hidden). */
    static List<String> shown(View screen, int list) {
        ShadowLooper.idleMainLooper();
        RecyclerView rv = screen.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) out.add(((TextView) row.findViewById(R.id.num)).getText().toString());
        }
        return out;
    }

    static View row(View screen, int list, String num) {
        RecyclerView rv = screen.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && ((TextView) row.findViewById(R.id.num)).getText().toString().equals(num)) return row;
        }
        return null;
    }

    static JSONObject cocpTask() {
        for (JSONObject t : G.tasks) if (t.optInt("cocp") == 1) return t;
        return null;
    }

    @Test
    public void selectSearchSubmitAndViewOnly() throws Exception {
        Robo.server();
        // the details part's field user, and the company-premises visit that opens the picker
        Main main = Robo.home("9876543271", "field123");
        main.showDetails(cocpTask());
        Robo.until(() -> main.details() != null && main.details().screen instanceof Details1_cocp);
        Details1_cocp cocp = (Details1_cocp) main.details().screen;
        JSONArray nums = new JSONArray("[{num:9811111111,name:'Asha',blockid:-1},{num:9822222222,name:'Bala',blockid:-1},"
                + "{num:9833333333,name:'Chitra',blockid:2},{num:9844444444,name:'Dev',blockid:1}]");
        main.showApp1NumPicker(nums, 1, 0);
        View v = ScreensUi.screen(main, "numpicker");
        assertEquals(List.of("9844444444"), shown(v, R.id.srv));
        assertEquals(List.of("9811111111", "9822222222"), shown(v, R.id.urv));
        assertEquals(List.of("9833333333"), shown(v, R.id.orv));

        ((EditText) v.findViewById(R.id.searchnum)).setText("bal");
        assertEquals(List.of("9822222222"), shown(v, R.id.urv));
        row(v, R.id.urv, "9822222222").performClick();
        // a number of another block moves here too
        row(v, R.id.orv, "9833333333").performClick();
        assertEquals(List.of("9822222222", "9833333333", "9844444444"), shown(v, R.id.srv));
        v.findViewById(R.id.submitBtn).performClick();
        assertNull(ScreensUi.screen(main, "numpicker"));
        assertEquals(1L, cocp.numPickerArr.getJSONObject(1).getLong("blockid"));
        assertEquals(1L, cocp.numPickerArr.getJSONObject(2).getLong("blockid"));
        assertEquals(-1L, cocp.numPickerArr.getJSONObject(0).getLong("blockid"));

        main.showApp1NumPicker(new JSONArray("[{num:9811111111,name:'Asha'},{num:9822222222,name:'Bala'}]"), -1, 1);
        v = ScreensUi.screen(main, "numpicker");
        assertEquals("Verified Numbers", ((TextView) v.findViewById(R.id.utv)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.srv).getVisibility());
        assertEquals(List.of("9811111111", "9822222222"), shown(v, R.id.urv));
        ((EditText) v.findViewById(R.id.searchnum)).setText("asha");
        assertEquals(List.of("9811111111"), shown(v, R.id.urv));
        v.findViewById(R.id.submitBtn).performClick();
        assertNull(ScreensUi.screen(main, "numpicker"));
    }
}
