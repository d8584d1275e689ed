package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import in.gida.konnect.Frags.GetPin;
import in.gida.konnect.Frags.Login;
import server.AppServer;
import server.ReplacementServer;

/** Login by password, OTP and Mobile Connect, the PIN, logout and Login's rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static boolean shows(Main m, Class<?> screen) {
        return screen.isInstance(m.getSupportFragmentManager().findFragmentById(R.id.fragcon));
    }

    @Test
    public void passwordLoginStoresTheUserAfterRefusingABadNumberAndAWrongPassword() throws Exception {
        Robo.server();
        Main m = Robo.launch().get();
        assertTrue(shows(m, Login.class));
        Robo.type(m, R.id.loginnumber, "12345");
        Robo.click(m, R.id.loginBtn);
        Robo.dialogText(m, R.string.invalidnumbertitle);
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.type(m, R.id.loginnumber, "9876543210");
        Robo.type(m, R.id.loginpw, "nope");
        Robo.click(m, R.id.loginBtn);
        assertTrue(Robo.dialogText(m, R.string.error).contains(m.getString(R.string.loginerrormsg)));
        assertNull(G.user);
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.login(m, "9876543210", "field 123");
        assertEquals("101", G.user.id);
        assertTrue(m.sp.getString("user", "").contains("Asha Field"));
        Robo.until(() -> shows(m, GetPin.class));
    }

    @Test
    public void otpLoginKeepsTheNumberAndTheServersRefusalShowsItsDialog() throws Exception {
        Robo.server();
        Main m = Robo.launch().get();
        Robo.click(m, R.id.nopwbtn);
        Robo.typeDialog(m, "9876543212");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.noappstit);
        Robo.tapDialog(m, R.id.positiveBtn);

        Robo.click(m, R.id.nopwbtn);
        Robo.typeDialog(m, "9876543210");
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.dialogText(m, R.string.otp_gen_tit);
        assertEquals("9876543210", ((TextView) m.findViewById(R.id.loginnumber)).getText().toString());
        Robo.tapDialog(m, R.id.positiveBtn);
        Robo.type(m, R.id.loginpw, AppServer.otps.get("9876543210"));
        Robo.click(m, R.id.loginBtn);
        Robo.until(() -> G.user != null && shows(m, GetPin.class));
    }

    /** Opens Mobile Connect for the number; the page's redirect goes to Login's WebView client. */
    static void mobileConnect(Main m, String number) throws Exception {
        Robo.click(m, R.id.mobileconnect);
        Robo.typeDialog(m, number);
        Robo.tapDialog(m, R.id.positiveBtn);
        RelativeLayout con = m.findViewById(R.id.loginViewCon);
        Robo.until(() -> con.getChildAt(con.getChildCount() - 1) instanceof WebView);
        WebView wv = (WebView) con.getChildAt(con.getChildCount() - 1);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(wv).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        String to = c.getHeaderField("Location");
        c.disconnect();
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, to);
    }

    @Test
    public void mobileConnectLogsInWithTheCodeAndShowsMcerrorOnError() throws Exception {
        Robo.server();
        Main m = Robo.launch().get();
        mobileConnect(m, "9000000000");
        assertTrue(Robo.dialogText(m, R.string.error).contains(m.getString(R.string.mcerror)));
        Robo.tapDialog(m, R.id.positiveBtn);
        mobileConnect(m, "9876543210");
        Robo.until(() -> G.user != null && shows(m, GetPin.class));
        assertEquals("101", G.user.id);
    }

    @Test
    public void pinRulesRefuseBadPinsAndAGoodOneIsStored() throws Exception {
        ReplacementServer s = Robo.server();
        Main m = Robo.launch().get();
        Robo.login(m, "9876543210", "field123");
        Robo.until(() -> shows(m, GetPin.class));
        String[][] bad = {{"123", "123", "invalidpwmsg"}, {"1111", "1111", "invalidpwformat"}, {"1234", "1234", "invalidpwformat"},
                {"4321", "4321", "invalidpwformat"}, {"1357", "1358", "pinmismatch"}};
        for (String[] b : bad) {
            Robo.type(m, R.id.pw1, b[0]);
            Robo.type(m, R.id.pw2, b[1]);
            Robo.click(m, R.id.savePinBtn);
            int msg = m.getResources().getIdentifier(b[2], "string", m.getPackageName());
            assertTrue(b[0], Robo.dialogText(m, b[2].equals("pinmismatch") ? R.string.error : R.string.invalidpw).contains(m.getString(msg)));
            Robo.tapDialog(m, R.id.positiveBtn);
        }
        Robo.type(m, R.id.pw1, "1357");
        Robo.type(m, R.id.pw2, "1357");
        Robo.click(m, R.id.savePinBtn);
        Robo.until(() -> m.sp.contains("hasPin") && !shows(m, GetPin.class));
        assertEquals("1357", AppServer.user(s, "101").getString("pin"));
    }

    @Test
    public void logoutFromGetPinAndAServerLogoutReplyReturnToLogin() throws Exception {
        Robo.server();
        Main m = Robo.launch().get();
        Robo.login(m, "9876543210", "field123");
        Robo.until(() -> shows(m, GetPin.class));
        Robo.click(m, R.id.logoutPinBtn);
        Robo.until(() -> shows(m, Login.class));
        assertNull(G.user);
        assertFalse(m.sp.contains("user"));

        Robo.login(m, "9876543210", "field123");
        Robo.until(() -> shows(m, GetPin.class));
        AppServer.sessions.clear();
        Robo.type(m, R.id.pw1, "1357");
        Robo.type(m, R.id.pw2, "1357");
        Robo.click(m, R.id.savePinBtn);
        Robo.until(() -> shows(m, Login.class) && G.user == null);
    }

    @Test
    public void aNewerVersionCallsUpdateAppAndAnOldLoginWipesLocalData() throws Exception {
        ReplacementServer s = Robo.server();
        AppServer.user(s, "101").getJSONObject("newVersion").put("app4", 25);
        Main m = Robo.launch().get();
        String old = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 11L * 24 * 3600 * 1000));
        m.sp.edit().putString("user", "{\"id\":\"101\",\"loginDate\":\"" + old + "\"}").putString("syncdt", "x").commit();
        G.dbh.insertCustomers(new JSONArray("[{\"id\":7,\"n\":\"Old customer\",\"s\":\"old customer\"}]"));
        Robo.login(m, "9876543210", "field123");
        assertTrue(Robo.dialogText(m, R.string.updatetit).contains("2.5"));
        assertEquals(25, m.sp.getInt("versionAvailable", 0));
        assertFalse(m.sp.contains("syncdt"));
        G.dbh.getTasks();
        assertTrue(G.dataCustomers.isEmpty());
    }

    @Test
    public void valPhTakesTenDigitMobileNumbersStartingWithSixToNine() {
        assertTrue(G.valPh("9876543210") && G.valPh("6000000000"));
        for (String bad : new String[]{"5876543210", "987654321", "98765432100", "98765 4321", "98765x3210", null}) {
            assertFalse(bad, G.valPh(bad));
        }
    }
}
