package com.quavelin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.quavelin.dao.DslidModel;
import com.quavelin.dao.EDTDataModel;
import com.quavelin.dao.FTTHModel;
import com.quavelin.dao.OpticalPowerModel;
import com.quavelin.dao.CopperHealthCheckModel;
import com.quavelin.dao.SrScrSubmitRequestModel;
import com.quavelin.dao.SrSubmitRequestModel;
import com.quavelin.dao.Response.DslidDetailModel;
import com.quavelin.dao.Response.OssBillPlanResponse;
import com.quavelin.dao.Response.ProblemResponse;
import com.quavelin.dao.Response.RTNResponse;
import com.quavelin.dao.Response.RelationResponse;
import com.quavelin.dao.Response.ResolutionResponse;
import com.quavelin.dao.Response.SaveDataResponse;
import com.quavelin.dao.Response.ScrSrHistoryResponse;
import com.quavelin.listeners.SdkCallBack;
import com.quavelin.listeners.SdkInitializeCallback;
import com.quavelin.util.ApiTag;
import com.quavelin.util.Constants;
import com.quavelin.util.SharedpreferenceUtility;
import com.quavelin.util.Utils;
import com.torlanor.delegates.MyApplication;
import com.torlanor.retrofit.RetrofitManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import in.gida.konnect.Robo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The line-diagnostics SDK through its public calls against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class QuavelinTest {

    Activity activity;
    QUAVELIN sdk;
    /** The last answer: the object (or "error:" / "exception:" + message) and its tag. */
    Object got;
    int tag;

    final SdkCallBack cb = new SdkCallBack() {
        public void onSdkResponse(Object response, int apiTag) { got = response; tag = apiTag; }
        public void onError(String message, int apiTag) { got = "error:" + message; tag = apiTag; }
        public void onApiException(Throwable t, String message) { got = "exception:" + message; }
    };

    @Before
    public void setUp() throws Exception {
        Robo.server();
        // a fresh process for the SDK's singletons
        Field f = QUAVELIN.class.getDeclaredField("mSdk");
        f.setAccessible(true);
        f.set(null, null);
        RetrofitManager.retrofitManager = null;
        MyApplication.set(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        QUAVELIN.initialize(activity, "Karnataka", "KK", "Bengaluru", "9800000001", "SR5001", new SdkInitializeCallback() {
            public void OnSuccess(QUAVELIN q) { sdk = q; }
            public void onFailure(String msg) { }
        });
    }

    <T> T await() {
        got = null;
        Robo.until(() -> got != null);
        @SuppressWarnings("unchecked") T t = (T) got;
        return t;
    }

    @Test
    public void initializeChecksItsParameters() {
        assertNotNull(sdk);
        assertEquals("SR5001", SharedpreferenceUtility.getInstance(activity).getString(Constants.KEYLOGINID));
        String[] failed = new String[1];
        QUAVELIN.initialize(activity, "Karnataka", "KK", " ", "9800000001", "SR5001", new SdkInitializeCallback() {
            public void OnSuccess(QUAVELIN q) { failed[0] = "ok"; }
            public void onFailure(String msg) { failed[0] = msg; }
        });
        assertEquals("Missing or invalid parameters", failed[0]);
    }

    /** Each mode against a line whose figures lead the walk over edt.json down one branch. */
    @Test
    public void edtDataWalksTheRules() {
        Object[][] cases = {
                // mode, DSL id, step, caller's tag, tag answered, mode set, step offered
                {"complete", "DSL1002", 0, ApiTag.COMPLETE, ApiTag.COMPLETE, "copper", "Check the drop wire joints for a short between the wires"},
                {"copper", "DSL1002", 1, ApiTag.COPPER_RULES, ApiTag.COPPER_RULES, "copper", "Replace the drop wire from the DP to the premises"},
                {"copper", "DSL1001", 2, ApiTag.COPPER_RULES, ApiTag.COPPER_RULES, "copper", "Change to a spare pair at the DP"},
                {"copper", "DSL1003", 1, ApiTag.COPPER_RULES, ApiTag.COPPER_RULES, "copper", "Replace the wet or damaged drop wire"},
                {"copper", "DSL1004", 0, ApiTag.COPPER_RULES, ApiTag.COPPER_RULES, "copper", "Forward Task to JT for correction at MDF"},
                {"copper", "DSL1005", 1, ApiTag.COPPER_RULES, ApiTag.COPPER_RULES, "copper", "Replace the damaged section of the drop wire"},
                {"complete", "DSL1010", 3, ApiTag.COMPLETE, ApiTag.COMPLETE, "copper", "Check the cable joint at the pillar for moisture"},
                {"complete", "DSL1006", 0, ApiTag.COMPLETE, ApiTag.COMPLETE, "bridgetap", "Remove parallel telephone connections at the premises"},
                {"bridgetap", "DSL1006", 2, ApiTag.BRIDGE_TAP, ApiTag.BRIDGE_TAP, "bridgetap", "Remove the bridge tap at the DP and joint the pair straight through"},
                {"snr_data", "DSL1007", 1, ApiTag.SNR, ApiTag.SNR, "snr_data", "Change to a spare pair with a better noise margin"},
                {"DataRate", "DSL1008", 0, ApiTag.DATE_RATE, ApiTag.DATE_RATE, "snr_data", "Fit a splitter and connect the modem directly at the entry point"},
                {"complete", "DSL1009", 0, ApiTag.COMPLETE, ApiTag.COMPLETE, null, null},
        };
        for (Object[] c : cases) {
            sdk.getEDTData((Integer) c[2], (String) c[0], (String) c[1], cb, "30000", (ApiTag) c[3]);
            EDTDataModel m = await();
            String at = c[0] + " " + c[1];
            assertEquals(at, ((ApiTag) c[4]).getValue(), tag);
            assertEquals(at, c[5], m.getData().getMode());
            assertEquals(at, c[6], m.getData().getDiagnosticsRules() == null ? null : m.getData().getDiagnosticsRules().getStep());
        }
        // copper pair open at step 0: the line length is fetched first and answered under the caller's tag
        sdk.getEDTData(0, "complete", "DSL1001", cb, "30000", ApiTag.COMPLETE);
        EDTDataModel open = await();
        assertEquals(ApiTag.COMPLETE.getValue(), tag);
        assertEquals("Pair open beyond the DP", open.getData().getRemarkCopperRecheck());
        // an unknown line: the server's message, no figures
        sdk.getEDTData(0, "complete", "DSL9999", cb, "30000", ApiTag.COMPLETE);
        EDTDataModel none = await();
        assertEquals(404, (int) none.getStatusCode());
        assertNull(none.getData());
    }

    @Test
    public void ftthAndOpticalPowerRules() {
        sdk.getFTTHdata("FTTH2001", cb, "30000", ApiTag.EDT_FTTH);
        FTTHModel ftth = await();
        assertEquals(1, ftth.getPowerDiagnosticsRules().getStepId());
        assertNotNull(ftth.getFiberTransactionNo());
        sdk.getOpticalPowerDiagnosticRules(1, cb);
        OpticalPowerModel power = await();
        assertEquals(ApiTag.EDT_OPTICAL_POWER.getValue(), tag);
        assertEquals("Replace the optical patch cord between the ONT and the wall socket", power.getData().getPowerDiagnosticsRules().getStep());
        sdk.getFTTHdata("FTTH2002", cb, "30000", ApiTag.EDT_FTTH);
        assertNull(this.<FTTHModel>await().getPowerDiagnosticsRules());
        sdk.getOpticalPowerDiagnosticRules(1, cb);
        assertNull(this.<OpticalPowerModel>await().getData().getPowerDiagnosticsRules());
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void edtJsonAndCopperHealthCheck() {
        sdk.getEDTDataJSON(null, "DSL1003", cb, "30000", null);
        String json = await();
        assertEquals(ApiTag.COMPLETE_JSON.getValue(), tag);
        assertTrue(json.contains("\"copper_conclusion\":\"Low IR\""));
        sdk.getCopperHealthCheckData("RSU-KK-01", "EXCH-KK-1", cb, "30000", ApiTag.COPPER_HEALTH_CHECK);
        CopperHealthCheckModel chc = await();
        assertEquals("12 of 100 pairs with low IR", chc.getBody().getCopperRemarks());
    }

    /** getDslid (public IP, then the line behind it), the line's DHP readings, a DHP save, the DHP Wi-Fi. */
    @Test
    public void dslIdDetailAndWifi() throws Exception {
        sdk.getDslid(cb, "15000", ApiTag.GET_DSLID);
        assertEquals("DSL1001", this.<DslidModel>await().getResult().getDSLID());
        SrSubmitRequestModel save = new SrSubmitRequestModel();
        save.setSrNumber("SR5001");
        save.setUrlkey(Utils.getMd5passSectrete("SR5001"));
        save.setDslid("DSL1001");
        save.setPostAttainable("38000");
        save.setPostSnr("11.2");
        sdk.submitSrData(save, cb, "15000", ApiTag.SUBMIT_DATA);
        assertEquals("CPE-1001", this.<SaveDataResponse>await().getCpeId());
        sdk.getDslIdDetail("DSL1001", cb, "15000", ApiTag.GET_DSLID_DETAIL);
        DslidDetailModel d = await();
        assertEquals("21344", d.getAttainable_dn());
        assertEquals("1180", d.getAttainable_up());
        assertEquals("38.5", d.getAttenuation_dn());
        assertEquals("21.0", d.getAttenuation_up());
        assertEquals("20261214", d.getDate());
        assertEquals("38000", d.getPostDR());
        assertEquals("11.2", d.getPostSNR());

        sdk.getWifiSSid(cb, "15000", ApiTag.GET_SSID);
        await();
        assertEquals("DHP-1001", SharedpreferenceUtility.getInstance(activity).getString(Constants.KEY_SSID));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"DHP-1001\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void dhpListsNeedTheDslId() {
        sdk.getResolutionList(cb, "15000", ApiTag.GET_RESOLUTION);
        assertEquals("DSL ID is mandatory", ShadowToast.getTextOfLatestToast());
        sdk.getBillPlanList(cb, "15000", ApiTag.GET_BILL_PLAN);
        assertTrue(this.<OssBillPlanResponse>await().getResult().contains("Home 100"));
        sdk.getDslid(cb, "15000", ApiTag.GET_DSLID);
        await();
        sdk.getResolutionList(cb, "15000", ApiTag.GET_RESOLUTION);
        assertTrue(this.<ResolutionResponse>await().getResult().contains("Drop wire replaced"));
        sdk.getIssuesList(cb, "15000", ApiTag.GET_ISSUE);
        assertTrue(this.<ProblemResponse>await().getResult().contains("Slow speed"));
        sdk.getRelationList(cb, "15000", ApiTag.GET_RELATION);
        assertTrue(this.<RelationResponse>await().getResult().contains("Tenant"));
        sdk.getRtnNumber("DSL1002", cb, "15000", ApiTag.GET_RTN);
        assertEquals("04412340002", this.<RTNResponse>await().getRtn());
    }

    @Test
    public void serviceCompletionShowsInHistoryAndSearch() {
        SrScrSubmitRequestModel scr = new SrScrSubmitRequestModel();
        scr.setSrNumber("SR5002");
        scr.setUrlkey(Utils.getMd5passSectrete("SR5002"));
        scr.setDslid("DSL1002");
        scr.setUsermobileNo("9800000001");
        scr.setProblem("Frequent disconnection");
        scr.setResolution("Splitter fitted");
        sdk.submitServiceCompletionRequest(scr, cb, "15000", ApiTag.SCR_SUBMIT_DATA);
        assertEquals("true", this.<SaveDataResponse>await().getSuccess());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        sdk.getScrSrHistory("9800000001", today, cb, "15000", ApiTag.GET_SR_HISTORY);
        ScrSrHistoryResponse history = await();
        assertEquals(1, history.getResult().size());
        assertEquals("Splitter fitted", history.getResult().get(0).getResolution());
        sdk.searchScrSR("9800000001", "SR4", cb, "15000", ApiTag.GET_SR_SEARCH);
        assertEquals("SR4001", this.<ScrSrHistoryResponse>await().getResult().get(0).getSrNumber());
    }

    @Test
    public void noNetworkGivesTheInternetMessage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.getBillPlanList(cb, "15000", ApiTag.GET_BILL_PLAN);
        assertEquals("exception:" + activity.getString(com.torlanor.R.string.ERROR_INTERNET), await());
    }
}
