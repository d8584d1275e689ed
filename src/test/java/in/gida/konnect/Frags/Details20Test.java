package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Issue 14: the app20 BTS delivery screen (Details20). */
@RunWith(RobolectricTestRunner.class)
public class Details20Test {

    static String button(Main m) {
        return ((Button) m.findViewById(R.id.btnsave1)).getText().toString();
    }

    @Test
    public void acceptTakeTheAppointmentNowThenOnsite() throws Exception {
        Main m = D14.start();
        Details d = D14.open(m, 20001);
        assertEquals("Accept", button(m));
        D14.save(m, 20001, "Accept");
        Robo.until(() -> "Save".equals(button(m)));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.click(m, R.id.btnresched1);
        Robo.dialogText(m, R.string.selecttime);
        Robo.tapDialog(m, R.id.negativeBtn);
        D14.save(m, 20001, "appointment");
        JSONObject t = D14.stored(20001);
        assertEquals("app20SaveApt", t.getString("lastSave"));
        assertEquals(d.data.getString("apt"), t.getString("apt"));

        Robo.until(() -> m.details() == null);

        Details d2 = D14.open(m, 20001);
        assertEquals("On Site", button(m));
        D14.save(m, 20001, "Onsite");
        assertTrue(d2.data.has("onsiteDeplyDt"));
    }
}
