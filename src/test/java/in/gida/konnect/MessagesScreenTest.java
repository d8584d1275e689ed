package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Messages as the app lists open them: the stored messages, one opened, its attachment, and none stored. */
@RunWith(RobolectricTestRunner.class)
public class MessagesScreenTest {

    @Test
    public void listOpenAttachmentAndNone() throws Exception {
        Robo.server();
        Main main = Robo.launch().get();
        Robo.login(main, "9876543210", "field123");
        // a "getNewMessage" push fetches and stores the user's messages
        String[] reply = new String[1];
        new NetworkHandler().execute(new JSONObject().put("fun", "getMessages"), r -> reply[0] = r);
        Robo.until(() -> reply[0] != null);
        G.dbh.insertMessages(new JSONObject(reply[0]).getJSONArray("msgs"));

        main.showMessages(null);
        ListView list = ScreensUi.screen(main, "messages").findViewById(R.id.msglist);
        Robo.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New tariff circular", ((TextView) row.findViewById(R.id.title)).getText().toString());

        list.performItemClick(row, 1, 1);
        View v = ScreensUi.screen(main, "messages");
        assertEquals(View.VISIBLE, v.findViewById(R.id.msgcon).getVisibility());
        assertEquals("Circle Office", ((TextView) v.findViewById(R.id.from)).getText().toString());
        LinearLayout files = v.findViewById(R.id.files);
        files.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        try (InputStream in = new URL(open.getDataString()).openStream()) {
            assertEquals("Tariff note", new String(in.readAllBytes(), StandardCharsets.UTF_8).substring(0, 11));
        }
        main.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());

        main.onBackPressed();
        G.dbh.deleteMessages("501,502");
        main.showMessages(null);
        ScreensUi.awaitDialog(main, R.string.nomessages);
        assertNull(ScreensUi.screen(main, "messages"));
    }
}
