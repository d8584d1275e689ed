package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.R;
import in.gida.konnect.Robo;

/** The app12 field-sales screens (Details12), from the launch: login, Field Sales, the menu row or lead. */
@RunWith(RobolectricTestRunner.class)
public class Details12Test extends Apps8to15Screens {

    String dashboard(String row, int col) {
        LinearLayout h = (LinearLayout) m.findViewById(R.id.dbhold);
        for (int i = 0; i < h.getChildCount(); i++) {
            LinearLayout r = (LinearLayout) h.getChildAt(i);
            if (((TextView) r.getChildAt(0)).getText().toString().equals(row)) return ((TextView) r.getChildAt(col)).getText().toString();
        }
        return null;
    }

    @Test
    public void dashboardWorkOrderStatusAndTheOrderStatusOfALead() throws Exception {
        open("9876541221", "Field Sales", 0, "Dashboard");
        Robo.until(() -> dashboard("Ordered", 3) != null);
        assertEquals("1", dashboard("Ordered", 3));
        assertEquals("4", dashboard("Leads", 3));
        Robo.click(m, R.id.btnback1);

        m.pager2.setCurrentItem(6);
        tap("Work Order Status");
        choose("dd13", "CAF");
        type("caf13", "CAF-44120");
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> text(R.id.wos).startsWith("Status: Completed"));
        Robo.click(m, R.id.btnback1);

        // Open Network: the sub-pillars with spare tags near the user, picked on the map
        m.pager2.setCurrentItem(0);
        tap("Open Network");
        Robo.click(m, R.id.btnsave1);
        fix(28.6312, 77.2160);
        MapboxMap map = map();
        Robo.until(() -> map.getMarkers().size() == 1);
        map.clickMarker(map.getMarkers().get(0));
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.until(() -> d.data.has("spid16"));
        assertEquals("SP-DL-0301", d.data.getJSONObject("spid16").getString("neid"));
        Robo.click(m, R.id.btnback1);

        // an ordered lead: its order is installed now
        m.pager2.setCurrentItem(4);
        tap("Lead: Kavita Singh");
        Robo.click(m, R.id.btnsave1);
        Robo.until(() -> "Installed".equals(task(12121).optString("sts")));
    }

    @Test
    public void anExistingCustomersPlanChangeWithFeasibilitySubPillarBillPlanAndOtp() throws Exception {
        open("9876541221", "Field Sales", 3, "Upgrade: Ravi Menon");
        Robo.click(m, R.id.cust3btn);
        Robo.typeDialog(m, "9812340000");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> text(R.id.aid3).endsWith("AC-700123"));
        choose("ls3", "Cold Calling");

        // the sub-pillar from the user's tags on the map
        Robo.click(m, R.id.spid3);
        MapboxMap map = map();
        Robo.until(() -> map.getMarkers().size() == 1);
        map.clickMarker(map.getMarkers().get(0));
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.until(() -> d.data.has("spid3"));

        choose("ns3", "Change Plan");
        // feasibility: a point picked on the map near the sub-pillar; the plans it allows follow
        Robo.click(m, R.id.fs3hold);
        MapboxMap fsMap = map();
        fsMap.click(new LatLng(28.6318, 77.2170));
        m.getSupportFragmentManager().findFragmentByTag("map").getView().findViewById(R.id.app12mapbtn).performClick();
        Robo.answerDialog(m, R.string.fs, R.id.positiveBtn);
        Robo.until(() -> d.opts.containsKey("bp"));
        assertEquals(new JSONArray("[\"Entertainment 100 Mbps\"]").toString(), d.opts.get("bp").toString());
        choose("bps3", "Entertainment 100 Mbps");

        Robo.click(m, R.id.sms3hold); // the MyAirtel app link to the customer
        Robo.dialogText(m, R.string.smssent);
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("9812340000", last("smsLinks").getString("mobile"));

        Robo.click(m, R.id.smsotpbtn);
        Robo.dialogText(m, R.string.smssent);
        Robo.tapDialog(m, R.id.positiveBtn);
        String otp = last("otps").getString("otp");
        type("reotp", otp.equals("000000") ? "111111" : "000000");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.a12otptit2);
        Robo.tapDialog(m, R.id.positiveBtn);
        type("reotp", otp);
        Robo.click(m, R.id.btnsave1);
        fix(28.6316, 77.2168);
        Robo.until(() -> "saveAppTask".equals(task(12122).optString("lastSave")));
        JSONObject t = task(12122);
        assertEquals("Change Plan", t.getString("ns3"));
        assertEquals("BP-100", t.getJSONObject("bps").getString("bpid"));
        assertEquals("SP-DL-0301", t.getJSONObject("spid3").getString("neid"));
        assertEquals("Yes", t.getString("sms3"));
    }

    @Test
    public void aNewMarketActivityIsCreatedAndABackendRejectedLeadIsDropped() throws Exception {
        open("9876541221", "Field Sales", 1, "New Lead");
        choose("ls17", "Market Activity");
        choose("rsu17", "DEL1");
        type("an", "Diwali mela");
        choose("at", "Open market canopy");
        Robo.click(m, R.id.btnsave1);
        fix(28.6316, 77.2168);
        Robo.until(() -> last("saves") != null && last("saves").optBoolean("create"));
        JSONObject saved = last("saves");
        assertEquals(6, saved.getInt("type"));
        assertEquals("DEL1", saved.getJSONObject("rsu17").getString("neidTmCityId"));
        JSONObject record = task(saved.getLong("taskId"));
        assertEquals("Diwali mela", record.getString("an"));

        m.pager2.setCurrentItem(2);
        tap("Lead: Amit Khanna");
        Robo.click(m, R.id.btnreject1);
        Robo.typeDialog(m, "Customer moved to another city");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.until(() -> "Dropped".equals(task(12123).optString("sts")));
        assertEquals("Customer moved to another city", task(12123).getString("rejectReason"));
    }

    @Test
    public void oneHomeSendsTheOtherNumbersTypedPassingOverAnEmptyRow() throws Exception {
        open("9876541221", "Field Sales", 0, "One Home");
        type("cn12", "Rakesh Gupta");
        type("mob12", "9812300012");
        Robo.click(m, R.id.btnreject1); // Add: a row left empty
        Robo.click(m, R.id.btnreject1);
        LinearLayout rows = (LinearLayout) m.findViewById(R.id.ohhold);
        ((android.widget.EditText) ((android.view.ViewGroup) rows.getChildAt(1)).getChildAt(0)).setText("9812300013");
        Robo.click(m, R.id.btnsave1);
        fix(28.6316, 77.2168);
        Robo.until(() -> last("saves") != null && last("saves").optInt("type") == 12);
        assertEquals("[\"9812300013\"]", last("saves").getJSONArray("numbers").toString());
    }

    @Test
    public void aBeatIsAddedThroughTheEditDialogAndThePlanIsSaved() throws Exception {
        JSONObject nextDay = nextDaysBeat();
        open("9876541221", "Field Sales", 2, "Beat Plan");
        LinearLayout list = (LinearLayout) m.findViewById(R.id.listhold);
        Robo.until(() -> list.getChildCount() == 9);
        LinearLayout planned = (LinearLayout) list.getChildAt(7);
        assertEquals("Connaught Place: SP-DL-0301", ((TextView) planned.getChildAt(0)).getText().toString());
        planned.performClick();
        Robo.answerDialog(m, R.string.editbeat, R.id.positive2Btn);

        Robo.click(m, R.id.beatneidhold);
        MapboxMap map = map();
        Robo.until(() -> map.getMarkers().size() == 1);
        map.clickMarker(map.getMarkers().get(0));
        Robo.tapDialog(m, R.id.negativeBtn);
        Robo.click(m, R.id.beatvt);
        Robo.tapDialogItem(m, "Brochure");
        type("beatrm", "Near the metro gate");
        type("beatlocation", "Janpath");
        Robo.click(m, R.id.btnsave1); // the beat into the plan
        Robo.until(() -> list.isShown() && list.getChildCount() == 9);
        Robo.click(m, R.id.btnsave1); // the plan to the server
        Robo.dialogText(m, R.string.saved);
        JSONArray beats = beats();
        assertEquals(beats.toString(), 2, beats.length()); // the edited beat took the old one's place; the next day's stays
        assertEquals("Brochure", beats.getJSONObject(0).getString("visitType"));
        assertEquals("Near the metro gate", beats.getJSONObject(0).getString("remarks"));
        assertEquals("05 Jan 2031 12:00:00 AM", beats.getJSONObject(0).getString("dt"));
        assertEquals(nextDay.getString("dt"), beats.getJSONObject(1).getString("dt"));
    }

    /** The same sub-pillar planned for the day after the seeded beat. */
    JSONObject nextDaysBeat() throws Exception {
        s = Robo.server();
        JSONObject b = new JSONObject("{id:'B-2',uid:'1221',dt:'06 Jan 2031 12:00:00 AM',neid:'SP-DL-0301',spareTags:'4',visitType:'Roadshow'}");
        s.list("beats").put(b);
        return b;
    }

    /** The user's beats on the server. */
    JSONArray beats() throws Exception {
        JSONArray beats = new JSONArray();
        for (int i = 0; i < s.list("beats").length(); i++)
            if (s.list("beats").getJSONObject(i).getString("uid").equals("1221")) beats.put(s.list("beats").getJSONObject(i));
        return beats;
    }

    @Test
    public void deletingADaysBeatKeepsTheSubPillarOnOtherDays() throws Exception {
        JSONObject nextDay = nextDaysBeat();
        open("9876541221", "Field Sales", 2, "Beat Plan");
        LinearLayout list = (LinearLayout) m.findViewById(R.id.listhold);
        Robo.until(() -> list.getChildCount() == 9);
        list.getChildAt(7).performClick();
        Robo.answerDialog(m, R.string.editbeat, R.id.negativeBtn); // delete
        Robo.until(() -> list.getChildCount() == 8);
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.saved);
        JSONArray beats = beats();
        assertEquals(beats.toString(), 1, beats.length());
        assertEquals(nextDay.getString("dt"), beats.getJSONObject(0).getString("dt"));
    }

    @Test
    public void aLeadsPlanFromTheFeasibleCityItsNumberAPaymentLinkAndItsFollowUp() throws Exception {
        open("9876541221", "Field Sales", 2, "Lead: Neha Arora");
        Robo.click(m, R.id.fs2hold);
        MapboxMap fsMap = map();
        fsMap.click(new LatLng(28.6318, 77.2170));
        m.getSupportFragmentManager().findFragmentByTag("map").getView().findViewById(R.id.app12mapbtn).performClick();
        Robo.answerDialog(m, R.string.fs, R.id.positiveBtn);
        Robo.until(() -> d.opts.containsKey("billplans"));
        assertEquals(3, d.opts.get("billplans").length()); // the plans of the NE's city (DEL1)
        choose("bp2", "Entertainment 100 Mbps");
        assertEquals("799", d.data.getString("paybill"));

        Robo.click(m, R.id.nms2hold);
        Robo.until(() -> text(R.id.nms2).equals("Number: 01141230001"));
        assertEquals("1221", s.list("app12Numbers").getJSONObject(0).getString("heldBy"));

        type("payamt", "1799");
        Robo.click(m, R.id.btnpaylink);
        Robo.dialogText(m, R.string.smssent);
        JSONObject link = last("paymentLinks");
        assertEquals("9812346005", link.getString("mobile"));
        assertEquals("1799", link.getString("payamt"));
        assertEquals("1000", link.getString("payact"));
        Robo.tapDialog(m, R.id.positiveBtn);

        // not yet paid and no documents: saved as a follow-up, on the date picked
        Robo.click(m, R.id.spid2);
        MapboxMap map = map();
        Robo.until(() -> map.getMarkers().size() == 1);
        map.clickMarker(map.getMarkers().get(0));
        Robo.tapDialog(m, R.id.negativeBtn);
        choose("ls2", "Cold Calling");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.missinginput);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.click(m, R.id.fd2hold);
        Robo.pickDate(2, 11, 0);
        Robo.click(m, R.id.btnsave1);
        fix(28.6316, 77.2168);
        Robo.until(() -> "saveAppTask".equals(task(12125).optString("lastSave")));
        assertEquals(d.data.getString("fd2"), task(12125).getString("fd2"));
        assertEquals("01141230001", task(12125).getJSONObject("nms").getString("number"));
    }

    @Test
    public void aMarketActivitysUploadedPhotoIsShownAndOpensInTheViewer() throws Exception {
        // the photo an earlier save uploaded, where the server keeps uploads (url2's /files/)
        java.nio.file.Path store = java.nio.file.Paths.get("target", "replacement-files");
        java.nio.file.Files.createDirectories(store);
        try (java.io.OutputStream o = java.nio.file.Files.newOutputStream(store.resolve("ma-12126.jpg"))) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        open("9876541221", "Field Sales", 4, "Activity: Diwali mela");
        LinearLayout photos = (LinearLayout) m.findViewById(R.id.photodisplaylist1);
        assertEquals(1, photos.getChildCount());
        android.widget.ImageView img = (android.widget.ImageView) photos.getChildAt(0);
        Robo.until(() -> img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); // Glide's load from url2
        img.performClick();
        Robo.until(() -> m.findViewById(R.id.imagetitle) != null);
        assertEquals("Market Activity", text(R.id.imagetitle));
    }
}
