package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app21 company screen (Details21) and its CBFT task. */
@RunWith(RobolectricTestRunner.class)
public class Details21Test {

    /** Opens one of the user's companies, which the task pull at login put on the device. */
    static Details open(Main m, String id) throws Exception {
        m.showDetails(G.data21Companies.get(id));
        Robo.until(() -> m.details() != null && m.details().screen instanceof Details21);
        return m.details();
    }

    static void create(Main m) {
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.confirm);
        Robo.tapDialog(m, R.id.positiveBtn);
    }

    @Test
    public void createsTheCbftTaskAndSwitchesToTheCompanyWithIt() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = open(m, "21001");
        assertEquals("Company Name: Vertex Software Pvt Ltd", Robo.text(d, "s"));
        create(m);
        String msg = Robo.dialogText(m, R.string.app21_success);
        JSONObject c = Apps20to25Screens.server.list("app21Companies").getJSONObject(0);
        assertTrue(msg.endsWith("CBFT Id - " + c.getString("cbftId")));
        assertEquals("21001", Apps20to25Screens.server.list("cbftTasks").getJSONObject(0).getString("companyId"));

        Robo.until(() -> m.details() != d && m.details() != null && m.details().screen != null);
        Details d2 = m.details();
        assertEquals("CBFT Id: " + c.getString("cbftId"), Robo.text(d2, "cbftId"));
        assertEquals(View.GONE, m.findViewById(R.id.btnsave1).getVisibility());
    }

    @Test
    public void theCreatedCbftIdStaysWithTheCompanyWhenItIsReopenedAndAfterALaunch() throws Exception {
        Main m = Apps20to25Screens.start();
        Details d = open(m, "21001");
        create(m);
        Robo.until(() -> m.details() != d && m.details() != null && m.details().screen != null);
        String cbft = "CBFT Id: " + Apps20to25Screens.server.list("app21Companies").getJSONObject(0).getString("cbftId");
        for (int i = 0; i < 2; i++) {
            Main shown = i == 0 ? m : Robo.launch().get(); // the company reopened; then the app launched again
            Robo.until(() -> G.data21Companies.containsKey("21001"));
            shown.showDetails(G.data21Companies.get("21001"));
            Robo.until(() -> shown.details() != null && shown.details().screen instanceof Details21);
            assertEquals(cbft, Robo.text(shown.details(), "cbftId"));
            assertEquals(View.GONE, shown.findViewById(R.id.btnsave1).getVisibility());
        }
    }

    @Test
    public void aClosedCompanyIsDroppedAndABusinessErrorShowsItsMessage() throws Exception {
        Main m = Apps20to25Screens.start();
        open(m, "21002");
        create(m);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith(m.getString(R.string.a21conflict)));
        assertFalse(G.data21Companies.containsKey("21002"));

        Robo.tapDialog(m, R.id.positiveBtn);
        m.showDetails(G.data21Companies.get("21003"));
        Robo.until(() -> m.details() != null && m.details().data.optString("id").equals("21003") && m.details().screen != null);
        create(m);
        assertTrue(Robo.dialogText(m, R.string.error).endsWith("The contact mobile number of the company is missing"));
        assertFalse(Apps20to25Screens.server.list("app21Companies").getJSONObject(2).has("cbftId"));
    }
}
