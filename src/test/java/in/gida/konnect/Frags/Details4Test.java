package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import in.gida.konnect.Robo;
import server.ReplacementServer;

/** The app4 task screen (Details4), each job from the launch: login, app4, a page, a row. */
@RunWith(RobolectricTestRunner.class)
public class Details4Test {

    ReplacementServer server;
    Main m;

    /** Logs in, opens app4, the page and its row, and waits for the screen. */
    Details open(String page, String row) throws Exception {
        server = Robo.server();
        m = Robo.home("9876500410", "field123");
        Robo.tapRow(Robo.list(m), G.getAppName("app4"));
        tap(page);
        if (row != null) tap(row);
        Robo.until(() -> m.details() != null && m.details().screen instanceof Details4);
        return m.details();
    }

    /** Waits for the shown list to hold a row with this title and taps it. */
    void tap(String title) {
        Robo.until(() -> Robo.list(m).getAdapter() != null && Robo.titles(Robo.list(m)).contains(title));
        Robo.tapRow(Robo.list(m), title);
    }

    /** The list of the App4 history screen, once it shows. */
    ListView app4list() {
        ShadowLooper.idleMainLooper();
        Fragment f = m.getSupportFragmentManager().findFragmentByTag("app4list");
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.app4list);
    }

    static TextView view(Details d, String key) {
        return (TextView) d.gi(d.idMap.get(key));
    }

    /** Taps the row of key and picks item i of its list. */
    void pick(Details d, String key, int i) {
        ((View) view(d, key).getParent()).performClick();
        Robo.tapDialogRow(m, i);
    }

    /** The stored record of the server's list whose key has this value. */
    static JSONObject find(ReplacementServer s, String list, String key, String value) {
        for (int i = 0; i < s.list(list).length(); i++)
            if (s.list(list).optJSONObject(i).optString(key).equals(value)) return s.list(list).optJSONObject(i);
        return new JSONObject();
    }

    @Test
    public void job1_aChurnTaskIsMarkedReadAndTheAccountRowsOpenTheApp4List() throws Exception {
        Details d = open("Retention", "Greenfield Logistics");
        assertEquals("SR No: SR-55012", view(d, "srNo").getText().toString());
        Robo.until(() -> find(server, "tasks", "id", "4201").has("rddt"));
        assertTrue(G.dbh.getTask(4201L).has("rddt"));

        // back to the lists, My Accounts, the customer: its account rows
        m.onBackPressed();
        m.pager2.setCurrentItem(1);
        tap("Greenfield Logistics");
        Robo.until(() -> m.details() != null && m.details().data.optInt("id") == 4101);
        Details c = m.details();
        ((View) view(c, "lsinum").getParent()).performClick();
        Robo.until(() -> app4list() != null && app4list().getAdapter() != null);
        assertEquals(Arrays.asList("LSI-77001", "LSI-77002"), Robo.titles(app4list()));
        m.onBackPressed();
        ((View) view(c, "monum").getParent()).performClick();
        Robo.until(() -> app4list() != null && app4list().getAdapter() != null);
        assertEquals(3, app4list().getAdapter().getCount());
    }

    @Test
    public void job2_invoicesByLobAreViewedAsPdfOrEmailedAndTheSrsListed() throws Exception {
        open("My Accounts", "Greenfield Logistics");
        Robo.click(m, R.id.btninvoice1);
        Robo.tapDialogRow(m, 1); // Data
        Robo.until(() -> app4list() != null && app4list().getAdapter() != null);
        assertEquals(Arrays.asList("Invoice No: INV-8801, Date: 15 Sep 2026", "Invoice No: INV-8700, Date: 15 Aug 2026"), Robo.titles(app4list()));

        app4list().performItemClick(null, 0, 0);
        Robo.tapDialog(m, R.id.positiveBtn); // View
        Robo.until(() -> shadowOf(m).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(m).getNextStartedActivity().getType());
        app4list().performItemClick(null, 0, 0);
        Robo.tapDialog(m, R.id.negativeBtn); // E-mail to the customer
        Robo.dialogText(m, R.string.sent);
        assertEquals("accounts@greenfield.example", find(server, "sentEmails", "invoiceNo", "INV-8801").getString("to"));
        Robo.tapDialog(m, R.id.positiveBtn);

        m.onBackPressed();
        Robo.click(m, R.id.btnsr1);
        Robo.tapDialogRow(m, 3); // Network SRs
        Robo.until(() -> app4list() != null && app4list().getAdapter() != null);
        assertEquals(Arrays.asList("SR No.: NSR-9001, 05 Dec 2026"), Robo.titles(app4list()));
    }

    /** Fills the visit report and the minutes of a DVR visit of an MO-only customer. */
    void fillMom(Details d) {
        pick(d, "vtt", 1); // On Call Interaction
        ((EditText) view(d, "pm0")).setText("ravi menon");
        ((EditText) view(d, "mob0")).setText("9812345670");
        pick(d, "dept0", 0);
        pick(d, "purp0", 0);
        for (String k : new String[]{"ni0mo", "bdi0mo", "bdl0mo", "bds0mo", "ptp0mo", "ct0mo", "nr0", "sup0"}) pick(d, k, 1); // No
        pick(d, "sat0mo", 0);
        ((EditText) view(d, "rm0")).setText("Renewal of 25 numbers discussed");
    }

    @Test
    public void job3_aDvrVisitIsRefusedWithoutItsFieldsThenSavedAfterTheMinutesReview() throws Exception {
        Details d = open("My Accounts", "Harbor Foods");
        Robo.click(m, R.id.btnvisit1); // MO only: a DVR at once
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).endsWith("Please select Visit Type."));
        Robo.tapDialog(m, R.id.positiveBtn);
        pick(d, "vtt", 1);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).endsWith("Please enter Person met."));
        Robo.tapDialog(m, R.id.positiveBtn);

        fillMom(d);
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.reviewmom).contains("Participants: Ravi menon"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        JSONObject visit = find(server, "customers", "id", "4102").getJSONObject("lastVisit");
        assertEquals("On Call Interaction", visit.getString("vtt"));
        assertEquals("No", visit.getString("ni0mo"));
        assertTrue(visit.getString("mom").contains("New Requirements: NO"));
    }

    @Test
    public void job3_aNewRequirementTakesSeveralLobsOnItsMultiSelectRowAndTheSaveCarriesThem() throws Exception {
        Details d = open("My Accounts", "Harbor Foods");
        Robo.click(m, R.id.btnvisit1);
        fillMom(d);
        pick(d, "nr0", 0); // Yes: the LOBs row (style 3) shows
        pick(d, "nrlob0", 0);
        pick(d, "nrlob0", 1);
        pick(d, "nrlob0", 2);
        pick(d, "nrlob0", 1); // Data off again
        assertEquals("LOBs: MO, FL", view(d, "nrlob0").getText().toString());
        Robo.click(m, R.id.btnsave1);
        assertTrue(Robo.dialogText(m, R.string.reviewmom).contains("New product required for Mobility, Fixed line"));
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        JSONObject visit = find(server, "customers", "id", "4102").getJSONObject("lastVisit");
        assertEquals("[\"MO\",\"FL\"]", visit.getJSONArray("nrlob0").toString());
    }

    @Test
    public void job3_aVisitSavedOfflineBecomesADraftThatIsResumedAndSaved() throws Exception {
        Details d = open("My Accounts", "Harbor Foods");
        Robo.click(m, R.id.btnvisit1);
        fillMom(d);
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.reviewmom);
        String url = G.url;
        G.url = "http://127.0.0.1:9/api"; // no connection
        Robo.tapDialog(m, R.id.positiveBtn);
        assertTrue(Robo.dialogText(m, R.string.saved).endsWith(m.getString(R.string.savedmsg2)));
        G.url = url;
        Robo.tapDialog(m, R.id.positiveBtn);
        assertEquals("ravi menon", G.dataCustomers.get("4102").getJSONObject("draft").getString("pm0").toLowerCase());

        tap("Harbor Foods");
        Robo.until(() -> m.details() != null && m.details().screen instanceof Details4);
        Details r = m.details();
        Robo.click(m, R.id.btnvisit1);
        Robo.dialogText(m, R.string.app4draft);
        Robo.tapDialog(m, R.id.positiveBtn); // resume
        Robo.until(() -> "Person met: Ravi menon".equals(view(r, "pm0").getText().toString()));
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.reviewmom);
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.saved);
        JSONObject visit = find(server, "customers", "id", "4102").getJSONObject("lastVisit");
        assertEquals("On Call Interaction", visit.getString("vtt"));
        assertEquals("Renewal of 25 numbers discussed", visit.getString("rm0"));
        assertEquals("Ravi menon", visit.getString("pm0"));
    }

    @Test
    public void job3_aDataCustomerOffersDvrBvOrBothAndTheBusinessVisitTakesItsParticipants() throws Exception {
        Details d = open("My Accounts", "Greenfield Logistics");
        Robo.click(m, R.id.btnvisit1);
        Robo.dialogText(m, R.string.app4selecttype);
        assertEquals(Arrays.asList("Record DVR", "Capture Buisness Visit", "Both"), dialogRows());
        Robo.tapDialogRow(m, 2); // Both
        assertEquals(View.VISIBLE, d.gi(R.id.con0br).getVisibility());
        assertEquals(View.VISIBLE, ((View) view(d, "slob0").getParent()).getVisibility());
        pick(d, "pct", 0);
        pick(d, "pct", 1);
        assertEquals("Participant Customer Team: CIO, CTO", view(d, "pct").getText().toString());
        assertTrue(d.idMap.containsKey("pctem"));
        pick(d, "pct", 0); // CIO off again
        assertEquals("[\"CTO\"]", d.data.getJSONArray("pct").toString());
    }

    @Test
    public void job4_contactsAreRefusedUntilEveryLobHasOneThenTheDataContactIsCopiedAndSaved() throws Exception {
        Details d = open("My Accounts", "Greenfield Logistics");
        ((EditText) view(d, "cpdata")).setText("Sanjay Rao K");
        assertEquals(View.VISIBLE, d.gi(R.id.contactbtns).getVisibility());
        Robo.click(m, R.id.btnsave2);
        assertTrue(Robo.dialogText(m, R.string.invalidinput).endsWith("Please enter Contact Person."));
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.click(m, R.id.btncopy2);
        assertEquals("Contact Person: Sanjay Rao K", view(d, "cpfl").getText().toString());
        Robo.click(m, R.id.btnsave2);
        Robo.dialogText(m, R.string.saved);
        JSONObject c = find(server, "customers", "id", "4101");
        assertEquals("Sanjay Rao K", c.getString("cpmo"));
        assertEquals("9845098450", c.getString("cmfl"));
        assertEquals("accounts@greenfield.example", c.getString("cemmo"));
    }

    static EditText input(LinearLayout con, int i) {
        return (EditText) ((RelativeLayout) con.getChildAt(i)).getChildAt(0);
    }

    /** Taps Save on the PAN/GST panel and gives the dialog's text. */
    String savePanel(int title) {
        Robo.click(m, R.id.btnsave1);
        String t = Robo.dialogText(m, title);
        Robo.tapDialog(m, R.id.positiveBtn);
        return t;
    }

    @Test
    public void job5_thePanGstPanelRefusesBadPanOrGstAndSavesTheAccounts() throws Exception {
        Details d = open("My Accounts", "Greenfield Logistics");
        Robo.click(m, R.id.showgsthold);
        LinearLayout gst = (LinearLayout) d.gi(R.id.gstcon);
        Robo.until(() -> gst.getChildCount() == 3);
        LinearLayout data = (LinearLayout) gst.getChildAt(0); // 4101-D1, no PAN yet
        assertEquals("PAN: AAACG1234K", input((LinearLayout) gst.getChildAt(2), 1).getText().toString());

        input(data, 1).setText("AAACG1234");
        assertTrue(savePanel(R.string.invalidinput).endsWith(m.getString(R.string.invalidpan)));
        input(data, 1).setText("AAACG1234K");
        input(data, 2).setText("AAACG1234X");
        assertTrue(savePanel(R.string.error).endsWith(m.getString(R.string.panmismatch)));
        input(data, 2).setText("AAACG1234K");
        assertTrue(savePanel(R.string.missinginput).endsWith(m.getString(R.string.missinggst)));

        ((RelativeLayout) data.getChildAt(4)).getChildAt(0).performClick(); // State
        Robo.tapDialogRow(m, 16); // Karnataka (29)
        LinearLayout nos = (LinearLayout) data.getChildAt(5);
        input(nos, 0).setText("27AAACG1234K1Z5");
        assertTrue(savePanel(R.string.invalidinput).endsWith("This GST number is invalid: 27AAACG1234K1Z5"));
        input(nos, 0).setText("29AAACG1234K1Z5");
        ((LinearLayout) data.getChildAt(6)).getChildAt(1).performClick(); // Add GST
        input(nos, 1).setText("29AAACG1234K2Z4");
        Robo.click(m, R.id.btnsave1);
        Robo.dialogText(m, R.string.saved);
        JSONObject acc = find(server, "app4Accounts", "aid", "4101-D1");
        assertEquals("AAACG1234K", acc.getString("pan"));
        assertEquals("[\"29AAACG1234K1Z5\",\"29AAACG1234K2Z4\"]", acc.getJSONArray("gst").getJSONObject(0).getJSONArray("gstNos").toString());
        Robo.until(() -> gst.getVisibility() == View.GONE); // back to the customer
    }

    /** The texts of the shown list dialog's rows. */
    java.util.List<String> dialogRows() {
        LinearLayout l = (LinearLayout) Robo.dialog(m).findViewById(R.id.listCon);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) out.add(((TextView) l.getChildAt(i)).getText().toString());
        return out;
    }

    /** Opens the CRM SR create task and picks the customer's account. */
    Details createSR() throws Exception {
        m.pager2.setCurrentItem(2);
        tap("Orchid Clinics"); // the CRM SR task
        Robo.until(() -> m.details() != null && m.details().data.has("create"));
        Details d = m.details();
        pick(d, "name", 0); // Orchid Clinics-4103
        assertEquals("LSI-88010", view(d, "lsino").getText().toString());
        return d;
    }

    @Test
    public void job6_theAgeingBinsAndTheMasterListsLoad() throws Exception {
        Details d = open("My Accounts", "Greenfield Logistics");
        LinearLayout ageing = (LinearLayout) d.gi(R.id.ageingcon);
        Robo.until(() -> ageing.getVisibility() == View.VISIBLE && ageing.getChildCount() == 2);
        LinearLayout total = (LinearLayout) ((LinearLayout) ageing.getChildAt(1)).getChildAt(6);
        assertEquals(Arrays.asList("Total", "12000", "30000", "6200"), Arrays.asList(((TextView) total.getChildAt(0)).getText().toString(),
                ((TextView) total.getChildAt(1)).getText().toString(), ((TextView) total.getChildAt(2)).getText().toString(), ((TextView) total.getChildAt(3)).getText().toString()));

        m.onBackPressed();
        Details c = createSR();
        ((View) view(c, "stype2").getParent()).performClick();
        assertTrue(Robo.dialogText(m, R.string.missinginput).endsWith("Please select Type first"));
        Robo.tapDialog(m, R.id.positiveBtn);
        ((View) view(c, "stype").getParent()).performClick();
        assertEquals(Arrays.asList("Complaint", "Request"), dialogRows());
        Robo.tapDialogRow(m, 1);
        assertEquals("Type: Request", view(c, "stype").getText().toString());
        ((View) view(c, "stype2").getParent()).performClick();
        assertTrue(Robo.dialogText(m, R.string.missinginput).endsWith("Please select Sub Type first"));
        Robo.tapDialog(m, R.id.positiveBtn);
        ((View) view(c, "stype1").getParent()).performClick();
        assertEquals(Arrays.asList("Shifting", "Upgrade"), dialogRows());
    }

    @Test
    public void job7_theSummaryIsShared() throws Exception {
        open("Collections", "Greenfield Logistics");
        Robo.click(m, R.id.btnshare1);
        Intent send = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Customer: Greenfield Logistics, Collection due: Rs.48200 for more than 60 days", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void job8_theScoreCardIsShownAndMailedACrmSrIsCreatedWithAFileAndSrsAreViewedByLsi() throws Exception {
        Details d = open("Score Card", null);
        LinearLayout vt = (LinearLayout) d.gi(R.id.vtcon);
        Robo.until(() -> vt.getChildCount() > 8);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < vt.getChildCount(); i++) rows.add(((TextView) ((RelativeLayout) ((LinearLayout) vt.getChildAt(i)).getChildAt(0)).getChildAt(0)).getText().toString());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("My Score: 86", "My Rank Pan India: 3", "My Rank In Karnataka: 2", "My Rank In Bengaluru: 1")));
        ((LinearLayout) vt.getChildAt(vt.getChildCount() - 1)).getChildAt(0).performClick(); // Email Score Card
        Robo.dialogText(m, R.string.saved);
        assertEquals("3", find(server, "sentEmails", "to", "meera.iyer@konnect.example").getJSONObject("scoreCard").getString("nr"));
        Robo.tapDialog(m, R.id.positiveBtn);

        m.onBackPressed();
        Details c = createSR();
        String[] path = {"stype", "stype1", "stype2"};
        for (int i = 0; i < path.length; i++) {
            Object before = m.dialog;
            ((View) view(c, path[i]).getParent()).performClick();
            Robo.until(() -> m.dialog != before); // the master list from the server
            Robo.tapDialogRow(m, i < 2 ? 1 : 0); // Request, Upgrade, Bandwidth upgrade
        }
        Robo.click(m, R.id.phototitle1); // Attachments
        ShadowActivity sa = shadowOf(m);
        ShadowActivity.IntentForResult pickFile = sa.getNextStartedActivityForResult();
        Uri file = Uri.parse("content://docs/po-upgrade.pdf");
        shadowOf(m.getContentResolver()).registerInputStream(file, new java.io.ByteArrayInputStream("%PDF-1.4 upgrade PO".getBytes()));
        sa.receiveResult(pickFile.intent, Activity.RESULT_OK, new Intent().setData(file));
        Robo.click(m, R.id.btnsave1); // Submit
        Robo.dialogText(m, R.string.saved);
        JSONObject sr = find(server, "crmSRs", "lsi", "LSI-88010");
        assertEquals("CRM-60500", sr.getString("srNo")); // the seeded one comes first
        assertEquals("Bandwidth upgrade", server.list("crmSRs").getJSONObject(2).getJSONObject("problem").getString("subSubType"));
        Robo.until(() -> find(server, "uploads", "kind", "files").has("file"));
        Robo.tapDialog(m, R.id.positiveBtn);

        tap("Greenfield Logistics"); // the view-SRs task
        Robo.until(() -> m.details() != null && m.details().data.has("view"));
        Details v = m.details();
        Robo.dialog(m);
        Robo.tapDialogRow(m, 0); // Multiple
        Robo.dialogText(m, R.string.search); // the LSI input
        Robo.typeDialog(m, "LSI-88010");
        Robo.tapDialog(m, R.id.positiveBtn);
        LinearLayout srs = (LinearLayout) v.gi(R.id.vtcon);
        Robo.until(() -> srs.getChildCount() == 3); // one card per SR of the LSI, in cards of getScon
        LinearLayout card = (LinearLayout) ((LinearLayout) ((LinearLayout) srs.getChildAt(2)).getChildAt(0));
        assertEquals("Task ID: CRM-70003", ((TextView) ((RelativeLayout) card.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
