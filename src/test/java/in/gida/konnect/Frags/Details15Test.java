package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app15 site survey (Details15), from the launch: login, Site Survey. */
@RunWith(RobolectricTestRunner.class)
public class Details15Test extends Apps8to15Screens {

    LinearLayout boxes(String key) {
        return (LinearLayout) d.gi(d.idMap.get(key + "_numCon"));
    }

    /** Opens the section (its header row), then enters a count as a person does: focus the field, leave it, the count is in. */
    void count(int section, String key, String value) {
        LinearLayout sec = (LinearLayout) m.findViewById(section);
        if (sec.getChildAt(1).getVisibility() != android.view.View.VISIBLE) sec.getChildAt(0).performClick();
        android.widget.EditText et = (android.widget.EditText) d.gi(d.idMap.get(key));
        assertTrue(et.requestFocus());
        et.clearFocus();
        et.setText(value);
    }

    @Test
    public void theSubSectionsFollowTheCountsAndTheSurveyIsSavedAsANewRecord() throws Exception {
        login("9876541251");
        Robo.tapRow(Robo.list(m), "Site Survey");
        screen();
        type("siteName", "BLR Koramangala Rooftop");
        choose("technology", "4G");
        type("address", "80 Feet Road, Koramangala, Bengaluru");
        type("pincode", "560034");
        type("siteLat", "13");
        type("siteLng", "78");
        count(R.id.ald, "gsmNo", "2");
        assertEquals(2, boxes("gsmNo").getChildCount());
        count(R.id.dl, "smpsNo", "1");
        count(R.id.dl, "smpsNoChannelNo0", "2");
        assertEquals(2, boxes("smpsNoChannelNo0").getChildCount());
        count(R.id.dl, "smpsNoChannelNo0", "0");
        type("smpsNoSmpsMake0", "Delta");
        type("smpsNoSmpsPower0", "3000");

        // every field of a sub-section is required
        Robo.click(m, R.id.btnsave1);
        String msg = Robo.dialogText(m, R.string.invalidinput);
        assertTrue(msg, msg.contains("Azimuth"));
        Robo.tapDialog(m, R.id.positiveBtn);
        count(R.id.ald, "gsmNo", "1");
        assertEquals(1, boxes("gsmNo").getChildCount());
        type("gsmNoAzimuth0", "120");
        type("gsmNoLength0", "2");
        type("gsmNoWidth0", "1");
        type("gsmNoHeight0", "3");
        photo(R.id.phototitle1);

        Robo.click(m, R.id.btnsave1);
        fix(12.9301, 77.6201);
        Robo.until(() -> last("saves") != null && "app15".equals(last("saves").optString("app")));
        JSONObject saved = last("saves");
        assertTrue(saved.getLong("taskId") < 0);
        assertEquals("BLR Koramangala Rooftop", saved.getString("siteName"));
        assertEquals("120", saved.getString("gsmNoAzimuth0"));
        assertEquals("Delta", saved.getString("smpsNoSmpsMake0"));
        assertEquals(12.9301, saved.getDouble("lat"), 1e-6);
        JSONObject record = task(saved.getLong("taskId"));
        assertEquals("[\"4G\"]", record.get("technology").toString()); // a multi-select row
        Robo.until(() -> s.list("uploads").length() == 1);
        assertEquals(saved.getString("taskId"), s.list("uploads").getJSONObject(0).getString("taskId"));
    }
}
