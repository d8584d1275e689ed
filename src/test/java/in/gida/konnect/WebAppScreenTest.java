package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import server.ReplacementServer;

/** The web app as the app lists open it: the URL, the page's calls into the app, and its file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebAppScreenTest {

    static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static WebView open(Main main) {
        main.showWebApp();
        return ScreensUi.screen(main, "web").findViewById(R.id.wv);
    }

    @Test
    public void loadsBridgeCallsAndFileChooser() throws Exception {
        ReplacementServer server = Robo.server();
        Main main = Robo.home("9876514001", "field123"); // its task pull brings the user's app21 companies
        G.app = "app21";
        G.webViewURL = null;
        WebView wv = open(main);
        assertEquals(G.url2 + "/#app21", shadowOf(wv).getLastLoadedUrl());
        Object js = shadowOf(wv).getJavascriptInterface("Android");
        assertEquals(G.deviceId, call(js, "getDeviceId"));
        assertEquals("1401", call(js, "getUserId"));
        call(js, "showWaitMessage");
        assertEquals(main.getString(R.string.saving), ScreensUi.dialogTitle(main));
        main.dismissDialog();

        // the S2S page ends: closes and logs its answer
        call(js, "hideWebView", "lead 77 created");
        assertNull(ScreensUi.screen(main, "web"));
        Robo.until(() -> server.list("s2sWebViewLogs").length() == 1);
        assertEquals("lead 77 created", server.list("s2sWebViewLogs").getJSONObject(0).getString("response"));

        // a page given by URL, opened from app21's pages: LEO pricing done
        Robo.tapRow(Robo.list(main), G.getAppName("app21"));
        Robo.until(() -> main.pager2.isShown());
        G.webViewURL = G.url2 + "/leo-pricing?lead=5";
        wv = open(main);
        assertEquals(G.url2 + "/leo-pricing?lead=5", shadowOf(wv).getLastLoadedUrl());
        // the page calls in on the bridge's own thread, as a WebView does
        Object bridge = shadowOf(wv).getJavascriptInterface("Android");
        Exception[] thrown = new Exception[1];
        Thread pageThread = new Thread(() -> {
            try {
                call(bridge, "updatePricing", 0, "");
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        pageThread.start();
        pageThread.join();
        assertNull(thrown[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(4, main.pager2.getCurrentItem());
        assertNull(ScreensUi.screen(main, "web"));
        assertNull(G.webViewURL);

        // a feasibility result with a bad pincode is refused
        wv = open(main);
        js = shadowOf(wv).getJavascriptInterface("Android");
        JSONObject fs = new JSONObject("{id:'21001',siteId:'S1',maxBandwidth:'100',bandwidth:'50',humanInterventionRequired:'true',requestId:'R1',"
                + "address:{addressString:'12 Janpath',latitude:'28.61',longitude:'77.20',pinCode:'1100',city:'New Delhi'}}");
        call(js, "updateLocation", fs.toString());
        assertTrue(ScreensUi.dialogMsg(main).startsWith("Invalid pincode"));
        ScreensUi.tap(main, R.id.positiveBtn);
        fs.getJSONObject("address").put("pinCode", "110001");
        call(js, "updateLocation", fs.toString());
        assertEquals(main.getString(R.string.confirm), ScreensUi.dialogTitle(main));
        ScreensUi.tap(main, R.id.positiveBtn);
        G.dbh.getTasks();
        assertEquals("R1", G.data21Companies.get("21001").getJSONArray("locations").getJSONObject(0).getString("requestId"));
        assertNull(ScreensUi.screen(main, "web"));

        // the page's file input: the chooser's answer comes back through Main
        wv = open(main);
        Uri[][] chosen = new Uri[1][];
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(999, req.requestCode);
        Uri photo = Uri.parse("content://media/external/images/12");
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);
        assertNull(G.uploadMessage);
    }

    /** The eCAF app (started by the app21 pages with code 666) answers with the CAF id, or fails. */
    @Test
    public void ecafAnswerGoesToG() throws Exception {
        Robo.server();
        Main main = Robo.launch().get();
        Intent ecaf = new Intent(Intent.ACTION_MAIN).setPackage("com.zalmevex.agilelab.eactivation");
        main.startActivityForResult(ecaf, 666);
        shadowOf(main).receiveResult(ecaf, Activity.RESULT_OK, new Intent().putExtra("ecafResp", "CAF-778"));
        assertEquals("CAF-778", G.ecaf);
        main.startActivityForResult(ecaf, 666);
        shadowOf(main).receiveResult(ecaf, Activity.RESULT_CANCELED, null);
        assertEquals("Failed", G.ecaf);
    }
}
