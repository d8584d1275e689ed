package in.gida.konnect.Frags;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.Robo;

/** App21's companies, pulled with the tasks at login, on the Business Sales pages its menu rows open. */
@RunWith(RobolectricTestRunner.class)
public class App21PagesTest {

    /** r411: Accounts is page 3, its My Accounts row opens page 8 (type 1 only: the user's type-2 company is not listed). */
    @Test
    public void myAccountsListsTheUsersPulledCompaniesAndARowOpensDetails21() throws Exception {
        Main m = Apps20to25Screens.start();
        Robo.tapRow(Robo.list(m), "Business Sales");
        Robo.until(() -> m.pager2.isShown());
        m.pager2.setCurrentItem(3, false);
        Robo.tapRow(Robo.list(m), "My Accounts");
        Robo.until(() -> m.pager2.getCurrentItem() == 8
                && Robo.titles(Robo.list(m)).equals(Arrays.asList("Lakeview Hospital", "Pinecrest Resorts", "Vertex Software Pvt Ltd")));
        Robo.tapRow(Robo.list(m), "Vertex Software Pvt Ltd");
        Robo.until(() -> m.details() != null && m.details().screen instanceof Details21);
        assertEquals("21001", m.details().data.getString("id"));
    }

    /** r410 (no Potential Customers page, first shift marked, no tasks): Accounts is page 2, My Accounts page 7. */
    @Test
    public void anR410UsersAccountsAreOnePageEarlier() throws Exception {
        Robo.server();
        Main m = Robo.launch().get();
        m.sp.edit().putString("hasPin", "Yes").putString("attendance", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date())).commit();
        Robo.login(m, "9876514004", "field123");
        Robo.until(() -> G.data21Companies.size() == 2);
        Robo.tapRow(Robo.list(m), "Business Sales");
        Robo.until(() -> m.pager2.isShown());
        m.pager2.setCurrentItem(2, false);
        Robo.tapRow(Robo.list(m), "My Accounts");
        Robo.until(() -> m.pager2.getCurrentItem() == 7 && Robo.titles(Robo.list(m)).equals(Collections.singletonList("Greenfield School")));
        assertEquals("My Accounts", m.pager2.getAdapter().getPageTitle(7));
    }
}
