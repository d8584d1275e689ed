package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReplacementServer;

/** The App4 history list as the account screen opens it: invoices (view the PDF, email it), SR and LSI cards. */
@RunWith(RobolectricTestRunner.class)
public class App4ListScreenTest {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void invoicesViewAndEmailThenSrAndLsiCards() throws Exception {
        ReplacementServer server = Robo.server();
        Main main = Robo.launch().get();
        Robo.login(main, "9876543210", "field123");
        G.app = "app4";
        main.showDetails(new JSONObject("{a:'app4',id:'A4-1001',cn:'Sunrise Textiles'}"));
        JSONArray invoices = new JSONArray(); // this customer's (other parts seed invoices too)
        for (int i = 0; i < server.list("invoices").length(); i++)
            if (server.list("invoices").getJSONObject(i).getString("aid").equals("A4-1001")) invoices.put(server.list("invoices").getJSONObject(i));
        main.showApp4List(invoices.toString(), "accounts@sunrise.example", "Invoices");
        ListView list = ScreensUi.screen(main, "app4list").findViewById(R.id.app4list);
        assertEquals("Invoice No: INV-7990, Date: 01 Dec 2026", text(list.getAdapter().getView(1, null, list), R.id.title));

        list.performItemClick(null, 1, 1);
        ScreensUi.tap(main, R.id.negativeBtn);
        ScreensUi.awaitDialog(main, R.string.sent);
        assertEquals("INV-7990", server.list("sentEmails").getJSONObject(0).getString("invoiceNo"));
        ScreensUi.tap(main, R.id.positiveBtn);

        list.performItemClick(null, 1, 1);
        ScreensUi.tap(main, R.id.positiveBtn);
        Robo.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        String pdf = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pdfs/kinv.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("(Invoice INV-7990 dated 01 Dec 2026) Tj"));
        main.onBackPressed();
        assertNull(ScreensUi.screen(main, "app4list"));

        main.showApp4List("[{nsr:1,srNo:'SR-11',srDt:'02 Dec 2026',srStatus:'Open',inputs:[{userBin:'NOC',userName:'Ravi',"
                + "modifiedDt:'03 Dec 2026',remarks:'Link checked'}]},{lsi:'LSI-9',crmAccountId:'CRM-5',product:'ILL',productDetail:'20 Mbps',arc:'120000'}]", "", "SRs");
        View v = ScreensUi.screen(main, "app4list");
        list = v.findViewById(R.id.app4list);
        list.performItemClick(null, 0, 0);
        assertTrue(main.isApp4ListDetails);
        assertEquals("SR No: SR-11", text(v, R.id.srNo));
        assertEquals(View.GONE, v.findViewById(R.id.srTypehold).getVisibility());
        assertTrue(((LinearLayout) v.findViewById(R.id.inpcon)).getChildCount() > 0);
        main.onBackPressed();
        assertFalse(main.isApp4ListDetails);
        assertEquals(View.VISIBLE, list.getVisibility());

        list.performItemClick(null, 1, 1);
        View lsi = ScreensUi.screen(main, "lsi");
        assertEquals("LSI No: LSI-9", text(lsi, R.id.lsino));
        assertEquals("ARC (Rs): 120000", text(lsi, R.id.lsiarc));
        main.onBackPressed();
        assertNull(ScreensUi.screen(main, "lsi"));
    }
}
