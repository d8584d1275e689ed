package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.Frags.AppList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app4 FAQ button of the per-app pages: the FAQ list from the server, and a tap opening its page. */
@RunWith(RobolectricTestRunner.class)
public class FaqScreenTest {

    @Test
    public void faqListFromServerAndTapOpensUrl() throws Exception {
        Robo.server();
        Main main = Robo.launch().get();
        Robo.login(main, "9876543210", "field123");
        G.app = "app4";
        main.showPager2();
        ScreensUi.screen(main, "none");
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppList && f.getView() != null) page = f.getView();
        }
        page.findViewById(R.id.faqbtn).performClick();
        Robo.until(() -> ScreensUi.screen(main, "faq") != null);
        ListView list = ScreensUi.screen(main, "faq").findViewById(R.id.faqlist);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Where are my customer's invoices?", ((TextView) row.findViewById(R.id.title)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(G.url2 + "/faq/invoices", open.getDataString());
    }
}
