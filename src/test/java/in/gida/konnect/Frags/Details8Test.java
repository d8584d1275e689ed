package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mapbox.mapboxsdk.annotations.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app8 site-logistics screen (Details8) for the driver, the site receiver and the ToCo. */
@RunWith(RobolectricTestRunner.class)
public class Details8Test extends Apps8to15Screens {

    @Test
    public void theDriverStartsTheTripAndTheReceiverTracksHim() throws Exception {
        open("9876541281", "Site Logistics", 1, "DC-88120 to BLR-0451");
        assertEquals("Start Trip", text(R.id.btnsave1));
        Robo.click(m, R.id.btnsave1);
        fix(12.9352, 77.6245);
        Robo.until(() -> "drStarted".equals(task(12801).optString("action")));
        assertEquals(12.9352, task(12801).getDouble("lat"), 1e-6);

        open("9876541282", "Site Logistics", 0, "DC-88120 receipt at BLR-0451");
        Robo.click(m, R.id.btntrack1);
        Robo.until(() -> d.data.has("drLat"));
        Robo.until(() -> d.map.getMarkers().size() == 2);
        Marker driver = d.map.getMarkers().get(1);
        assertEquals("Driver Location", driver.getTitle());
        assertEquals(77.6245, driver.getPosition().getLongitude(), 1e-6);
    }

    @Test
    public void theDriverCompletesWithTheThreePhotosOrReportsHeCannotDeliver() throws Exception {
        open("9876541281", "Site Logistics", 1, "DC-88121 to BLR-0452");
        assertEquals("Can't deliver", text(R.id.btnreject1));
        Robo.click(m, R.id.btnsave1);
        assertEquals(m.getString(R.string.app8photoerr), Robo.dialogText(m, R.string.error).split("\n")[1]);
        Robo.tapDialog(m, R.id.positiveBtn);
        photo(R.id.sdcphhold);
        photo(R.id.idphhold);
        photo(R.id.matphhold);
        Robo.click(m, R.id.btnsave1);
        fix(12.9353, 77.6246);
        Robo.until(() -> "drComplete".equals(task(12802).optString("action")));
        Robo.until(() -> s.list("uploads").length() == 3);

        tap("DC-88125 to BLR-0456");
        Robo.click(m, R.id.btnreject1);
        Robo.tapDialogItem(m, "Site access issue");
        fix(12.9353, 77.6246);
        Robo.until(() -> "noReceiver".equals(task(12809).optString("action")));
        assertEquals("Site access issue", task(12809).getString("reason"));
    }

    @Test
    public void theReturnOrderNeedsEachItemsConsumptionToFinishDismantling() throws Exception {
        open("9876541282", "Site Logistics", 1, "RMO-5521 pickup at BLR-0460");
        choose("con0", "Yes");
        choose("con1", "No");
        type("aqty1", "2");
        choose("ees", "Shortage");
        choose("ddone", "Yes");
        Robo.click(m, R.id.btnsave1);
        fix(12.9716, 77.5946);
        Robo.until(() -> "dismDone".equals(task(12808).optString("action")));
        JSONObject t = task(12808);
        assertEquals("Yes", t.getString("RRU-900con"));
        assertEquals("No", t.getString("ANT-65con"));
        assertEquals("2", t.getString("ANT-65aqty"));
        assertEquals("Shortage", t.getString("ees"));
    }

    @Test
    public void theReceiverAcceptsADismantlingWithItsStartAndEndOnTheScheduledDay() throws Exception {
        open("9876541282", "Site Logistics", 0, "RMO-5524 pickup at BLR-0466");
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(new java.text.SimpleDateFormat("dd MMM yyyy hh:mm:ss a", java.util.Locale.ENGLISH).parse("20 Dec 2030 10:00:00 AM"));
        ((android.view.View) d.gi(d.idMap.get("disst")).getParent()).performClick();
        Robo.pickDate(c);
        c.set(java.util.Calendar.HOUR_OF_DAY, 15);
        ((android.view.View) d.gi(d.idMap.get("diset")).getParent()).performClick();
        Robo.pickDate(c);
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> "sprAccept".equals(task(12818).optString("action")));
        assertEquals("20 Dec 2030 03:00:00 PM", task(12818).getString("dismantlingEndTime"));
    }

    @Test
    public void theSiteReceiverRejectsAcceptsCompletesAndRedelegates() throws Exception {
        open("9876541282", "Site Logistics", 0, "DC-88123 receipt at BLR-0454");
        Robo.click(m, R.id.btnreject1);
        Robo.typeDialog(m, "bad");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.error);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.btnreject1);
        Robo.typeDialog(m, "Site is not ready for material");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> "sprReject".equals(task(12806).optString("action")));
        assertEquals("Site is not ready for material", task(12806).getString("reason"));

        tap("DC-88120 receipt at BLR-0451");
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> "sprAccept".equals(task(12803).optString("action")));

        m.pager2.setCurrentItem(1);
        tap("DC-88122 receipt at BLR-0453");
        Robo.until(() -> d.opts.containsKey("spr")); // the receivers of the warehouse, fetched as the screen opens
        choose("spr", "Mohan Lal");
        Robo.click(m, R.id.btnredel);
        Robo.until(() -> "1284".equals(task(12804).optString("uid")));
        assertEquals("reallocateSPR", task(12804).getString("action"));

        // complete: anything but Delivered needs remarks and a photo
        tap("DC-88124 receipt at BLR-0455");
        choose("dl", "Damaged");
        type("rm", "Two antennas dented");
        Robo.click(m, R.id.btnsave1);
        assertEquals(m.getString(R.string.app8sprphoto), Robo.dialogText(m, R.string.photostit).split("\n")[1]);
        Robo.tapDialog(m, R.id.positiveBtn);
        choose("dl", "Delivered");
        Robo.click(m, R.id.btnsave1);
        fix(12.9716, 77.5946);
        Robo.until(() -> "sprComplete".equals(task(12807).optString("action")));
        assertEquals("Delivered", task(12807).getString("dl"));
    }

    @Test
    public void theTocoPicksItsReceiverAndATimeToAcceptOrRejectsWithAReason() throws Exception {
        open("9876541283", "Site Logistics", 0, "ToCo site TC-7781");
        Robo.click(m, R.id.btnsave1);
        assertEquals(m.getString(R.string.app8missingtpdt), Robo.dialogText(m, R.string.missinginput).split("\n")[1]);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> d.opts.containsKey("tcr"));
        choose("tcr", "Manoj (TowerCo)");
        Robo.click(m, R.id.tpdthold);
        Robo.answerDialog(m, R.string.selecttime, R.id.positiveBtn);
        Robo.pickDate(1, 11, 0);
        Robo.until(() -> d.data.has("tpdt"));
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> "tocoAccept".equals(task(12805).optString("action")));
        JSONObject t = task(12805);
        assertEquals(d.data.getString("tpdt"), t.getString("tpdt"));
        assertEquals("9812301001", t.getJSONObject("tcro").getString("mobile"));

        tap("ToCo site TC-7790");
        Robo.click(m, R.id.btnreject1);
        Robo.typeDialog(m, "Tower load not approved");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> "tocoReject".equals(task(12816).optString("action")));
        assertEquals("Tower load not approved", task(12816).getString("reason"));
    }

    @Test
    public void theDriverReachesBreaksDownAndReturnsToTheWarehouse() throws Exception {
        open("9876541281", "Site Logistics", 1, "DC-88126 to BLR-0461");
        assertEquals("Reached", text(R.id.btnsave1));
        Robo.click(m, R.id.btnsave1);
        fix(12.9354, 77.6247);
        Robo.until(() -> "drReached".equals(task(12810).optString("action")));

        tap("DC-88127 to BLR-0462");
        assertEquals("Breakdown", text(R.id.btnreject1));
        Robo.click(m, R.id.btnreject1);
        Robo.answerDialog(m, R.string.confirm, R.id.positiveBtn);
        fix(12.9355, 77.6248);
        Robo.until(() -> "drBreakdown".equals(task(12811).optString("action")));

        tap("DC-88128 back to WH-BLR-01");
        Robo.click(m, R.id.btnsave1);
        fix(12.9716, 77.5946);
        Robo.until(() -> "drWhStart".equals(task(12812).optString("action")));

        tap("DC-88131 back to WH-BLR-01");
        Robo.click(m, R.id.btnsave1);
        fix(12.9716, 77.5946);
        Robo.until(() -> "drWhEnd".equals(task(12817).optString("action")));
    }

    @Test
    public void theReceiverReportsInstallationGoesOnsiteAndCompletesTheReturn() throws Exception {
        open("9876541282", "Site Logistics", 3, "DC-88129 install at BLR-0463");
        choose("ins", "Installation has not started");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.invalidinput);
        Robo.tapDialog(m, R.id.positiveBtn);
        choose("insr", "Owner issue");
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> "sprInstalled".equals(task(12813).optString("action")));
        assertEquals("Owner issue", task(12813).getString("insr"));

        m.pager2.setCurrentItem(1);
        tap("RMO-5522 pickup at BLR-0464");
        assertEquals("Onsite", text(R.id.btnsave1));
        Robo.click(m, R.id.btnsave1);
        fix(12.9716, 77.5946);
        Robo.until(() -> "sprOnsite".equals(task(12814).optString("action")));

        tap("RMO-5523 pickup at BLR-0465");
        type("numBoxes", "3");
        choose("cond0", "Resuable");
        choose("pack0", "Yes");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.photostit);
        Robo.tapDialog(m, R.id.positiveBtn);
        photo(R.id.phototitle1);
        Robo.click(m, R.id.btnsave1);
        fix(12.9716, 77.5946);
        Robo.until(() -> "aspComplete".equals(task(12815).optString("action")));
        assertEquals("Resuable", task(12815).getString("RRU-900cond"));
        assertEquals("3", task(12815).getString("numBoxes"));
    }
}
