package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app5 network asset capture (Details5). */
@RunWith(RobolectricTestRunner.class)
public class NetworkAssetScreenTest {

    static Details open() throws Exception {
        Details d = Apps1to7Screens.open("9876500201", "Network Assets", 0, null);
        Apps1to7Screens.pick(d, R.id.datatype, 0);
        Apps1to7Screens.pick(d, R.id.netype, 0);
        Apps1to7Screens.pick(d, R.id.updtype, 0);
        return d;
    }

    static String verify(Details d, String neid, int title) {
        ((TextView) d.gi(R.id.neid)).setText(neid);
        Robo.click(Apps1to7Screens.main(d), R.id.btnsave1);
        String text = Robo.dialogText(Apps1to7Screens.main(d), title);
        Robo.tapDialog(Apps1to7Screens.main(d), R.id.positiveBtn);
        return text;
    }

    @Test
    public void theServersNeCheckRefusesAStoredNewOneAForeignRsuAndAnUnknownExistingOne() throws Exception {
        Details d = open();
        assertTrue(verify(d, "BLR12", R.string.invalidinput).endsWith(d.getString(R.string.neexistsmsg)));
        assertTrue(verify(d, "ABC12", R.string.invalidrsu).endsWith(d.getString(R.string.invalidrsumsg)));
        Apps1to7Screens.pick(d, R.id.updtype, 1);
        assertTrue(verify(d, "KRM34", R.string.invalidne).endsWith(d.getString(R.string.invalidnemsg)));
        // the format is checked before the server: a Pillar id has 5 characters
        assertTrue(verify(d, "KRM345", R.string.invalidne).endsWith(d.getString(R.string.invalidneformat)));
    }

    @Test
    public void aMarkedLocationAndAPhotoLetANewElementBeSaved() throws Exception {
        Details d = open();
        Main m = Apps1to7Screens.main(d);
        ((TextView) d.gi(R.id.neid)).setText("KRM34");
        ((TextView) d.gi(R.id.locality)).setText("Koramangala 5th Block");
        Apps1to7Screens.pick(d, R.id.loc, 0);
        Apps1to7Screens.pick(d, R.id.utility, 0);

        // a coarse fix is refused and leads to the location settings
        Robo.click(m, R.id.ml);
        Apps1to7Screens.fix(d, 12.9352, 77.6245, 400);
        Robo.dialogText(m, R.string.accuratelocation);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(m).getNextStartedActivityForResult().intent.getAction());
        Robo.click(m, R.id.ml);
        Apps1to7Screens.fix(d, 12.9352, 77.6245);

        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.confirmsave);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.photostit);
        Robo.tapDialog(m, R.id.positiveBtn);
        Apps1to7Screens.photo(d, R.id.phototitle1);
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.confirmsave);
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.until(() -> Apps1to7Screens.server.list("networkAssets").length() == 2);
        JSONObject a = Apps1to7Screens.server.list("networkAssets").getJSONObject(1);
        assertEquals("KRM34", a.getString("neid"));
        assertEquals("10734", a.getString("cityId"));
        assertEquals(12.9352, a.getDouble("mlat"), 1e-9);
        assertEquals("Koramangala 5th Block", a.getString("locality"));
        assertTrue(a.getLong("taskId") < 0);
    }
}
