package in.gida.konnect.Frags;

import static in.gida.konnect.Frags.Apps16to19Screens.fix;
import static in.gida.konnect.Frags.Apps16to19Screens.main;
import static in.gida.konnect.Frags.Apps16to19Screens.open;
import static in.gida.konnect.Frags.Apps16to19Screens.pick;
import static in.gida.konnect.Robo.row;
import static in.gida.konnect.Frags.Apps16to19Screens.server;
import static in.gida.konnect.Frags.Apps16to19Screens.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;


import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** Details16: RF/MW site work by stage. */
@RunWith(RobolectricTestRunner.class)
public class Details16Test {

    static final String APP = "Site Rollout";

    static String label(Details d) {
        return ((Button) d.gi(R.id.btnsave1)).getText().toString();
    }

    static void until(long id, String action) {
        Robo.until(() -> {
            in.gida.konnect.G.syncWithServer();
            return action.equals(task(id).optString("action"));
        });
    }

    static boolean uploaded(String kind, long id) {
        for (int i = 0; i < server.list("uploads").length(); i++) {
            JSONObject u = server.list("uploads").optJSONObject(i);
            if (u.optString("kind").equals(kind) && u.optString("taskId").equals(String.valueOf(id))) return true;
        }
        return false;
    }

    @Test
    public void acceptOnsiteAndCompleteWithAPhoto() throws Exception {
        Details d = open(APP, 0, "Site ID: KA-BLR-16001 (SR: SR16001)");
        Main m = main(d);
        assertEquals("Accept", label(d));
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(16001, "Accept");
        Robo.until(() -> label(d).equals("On Site"));
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(16001, "Onsite");
        Robo.until(() -> label(d).equals("Save") && d.gi(R.id.cluster).isShown());

        pick(d, "coInp1", 0);
        pick(d, "coInp2", 1);
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.photostit); // a photo is needed
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.phototitle1);
        Apps16to19Screens.photo(d);
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(16001, "Complete");
        assertEquals("No", task(16001).getString("coInp2"));
        Robo.until(() -> {
            in.gida.konnect.G.syncWithServer();
            return uploaded("photos", 16001);
        });
    }

    @Test
    public void tiltAndAzimuthFromTheSensorsThenAdditionalMaterial() throws Exception {
        Sensor[] s = new Sensor[2];
        Details d = open("9876501313", APP, 0, "Site ID: KA-BLR-16002 (SR: SR16002)", m -> {
            SensorManager sm = (SensorManager) m.getSystemService(Context.SENSOR_SERVICE);
            s[0] = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            s[1] = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
            shadowOf(sm).addSensor(s[0]);
            shadowOf(sm).addSensor(s[1]);
        });
        Main m = main(d);
        row(d, "antennaAzimuth$0$0").performClick();
        assertEquals(View.VISIBLE, d.gi(R.id.sensorCon).getVisibility());
        // lying flat, the top edge to the east: gravity on z, the field's north component on -x
        SensorManager sm = (SensorManager) m.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 11; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s[0])
                    .setValues(new float[]{0f, 0f, 9.81f}).setTimestamp(i * 2L).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s[1])
                    .setValues(new float[]{-22f, 0f, -40f}).setTimestamp(i * 2L + 1).build());
        }
        ShadowLooper.idleMainLooper();
        assertEquals("Azimuth: 90", ((android.widget.TextView) d.gi(R.id.azimuth)).getText().toString());
        Robo.click(m, R.id.sensorsavebtn);
        assertEquals(90, d.data.getInt("antennaAzimuth$0$0"));
        assertEquals(90, d.data.getInt("antennaMechanicalTilt$0$0"));
        assertEquals("Azimuth: 90", Robo.text(d, "antennaAzimuth$0$0"));
        assertEquals(View.GONE, d.gi(R.id.sensorCon).getVisibility());

        // an added material row goes out instead of the completion checks
        Robo.click(m, R.id.btnaddmaterials);
        Robo.type(d, "mati1", "Feeder clamps");
        Robo.type(d, "qtyi1", "12");
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(16002, "additionalMaterial");
        assertEquals("Feeder clamps", task(16002).getString("mati1"));
        assertEquals("12", task(16002).getString("qtyi1"));
    }

    @Test
    public void scftCompletesWithItsDriveTestLog() throws Exception {
        Details d = open(APP, 0, "Site ID: KA-BLR-16003 (SR: SR16003)");
        Main m = main(d);
        pick(d, "driveTestPassed", 0);
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.a16scftlog);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.phototitle1);
        Apps16to19Screens.pickFile(d, "drive-test-16003.log", "RSRP -85 dBm, SINR 18 dB");
        assertEquals(1, d.files.size());
        Robo.type(d, "rm", "Drive test clean");
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(16003, "Complete");
        assertEquals("Yes", task(16003).getString("driveTestPassed"));
        Robo.until(() -> {
            in.gida.konnect.G.syncWithServer();
            return uploaded("files", 16003);
        });
    }

    @Test
    public void rejectGoesThroughThePriReasonTree() throws Exception {
        Details d = open(APP, 0, "Site ID: KA-BLR-16004 (SR: SR16004)");
        Main m = main(d);
        Robo.click(m, R.id.btnrevert);
        Robo.tapDialogRow(m, 0); // Site Issue
        Robo.tapDialogRow(m, 0); // Access denied
        Robo.tapDialogRow(m, 1); // Society objection
        fix(d);
        Robo.dialogText(m, R.string.saved);
        JSONObject t = task(16004);
        assertEquals("Reject", t.getString("action"));
        assertEquals("Site Issue", t.getString("reason"));
        assertEquals("Access denied", t.getString("subreason"));
        assertEquals("Society objection", t.getString("subSubReason"));
    }

    @Test
    public void tocoNeedsItsAccessDatesPickedAsDatesOnly() throws Exception {
        Details d = open(APP, 0, "Site ID: KA-BLR-16005 (SR: SR16005)");
        Main m = main(d);
        pick(d, "pp1", 0); // Resolved
        Robo.type(d, "remarks", "Earthing strip fixed");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.missinginput); // the access dates
        Robo.tapDialog(m, R.id.positiveBtn);

        row(d, "fromDate").performClick();
        Robo.pickDay(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog); // no time step
        row(d, "toDate").performClick();
        Robo.pickDay(3);
        Robo.click(m, R.id.phototitle1);
        Apps16to19Screens.photo(d);
        Robo.click(m, R.id.btnsave1);
        fix(d);
        until(16005, "Complete");
        JSONObject t = task(16005);
        assertEquals(d.data.getString("fromDate"), t.getString("fromDate"));
        assertEquals("Resolved", t.getString("pp1"));
        assertTrue(t.getString("toDate").matches("\\d\\d \\w{3} \\d{4}"));
    }

    @Test
    public void revertAsksTypedRemarks() throws Exception {
        Details d = open(APP, 0, "Site ID: KA-BLR-16006 (SR: SR16006)");
        Main m = main(d);
        Robo.click(m, R.id.btnrevert);
        Robo.typeDialog(m, "Wrong site");
        Robo.tapDialog(m, R.id.positiveBtn);
        fix(d);
        Robo.dialogText(m, R.string.saved);
        assertEquals("Reject", task(16006).getString("action"));
        assertEquals("Wrong site", task(16006).getString("reason"));
    }
}
