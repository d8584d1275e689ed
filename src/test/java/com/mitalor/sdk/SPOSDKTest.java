package com.mitalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mitalor.sdk.dao.LocationCordinate;
import com.mitalor.sdk.dao.MainSalesResult;
import com.mitalor.sdk.dao.ResponseData;
import com.mitalor.sdk.dao.UserData;
import com.mitalor.sdk.listeners.SdkCallBack;
import com.mitalor.sdk.listeners.SdkInitializeCallback;
import com.mitalor.sdk.util.ApiTag;
import com.mitalor.sdk.util.RoleType;
import com.torlanor.delegates.MyApplication;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import in.gida.konnect.Robo;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SPOSDKTest {

    private ReplacementServer server;
    private Activity activity;
    private final List<Object> results = new ArrayList<>();

    /** The order's session as the feasibility app passes it (seed-spo.json holds its token). */
    public static UserData order() {
        UserData u = new UserData();
        u.setToken("SPO-7Q4K-2291");
        u.setOrderId("T-20-5001");
        u.setAppId("KONNECT-FIELD");
        u.setApplication("in.gida.konnect");
        u.setAppVersion("2.3");
        u.setUserIdentifier("9876543210");
        u.setDeviceId("device-1");
        return u;
    }

    /** The replacement server with the SPO gateway's host pointed at it, and a fresh process (no SDK yet). */
    public static ReplacementServer spoServer() throws Exception {
        ReplacementServer s = Robo.server();
        System.setProperty("konnect.host.gateway.example", s.base());
        MyApplication.set(RuntimeEnvironment.getApplication());
        Field f = SPOSDK.class.getDeclaredField("mSdk");
        f.setAccessible(true);
        f.set(null, null);
        return s;
    }

    @Before
    public void setUp() throws Exception {
        server = spoServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private final SdkInitializeCallback initCb = new SdkInitializeCallback() {
        @Override
        public void OnSuccess(SPOSDK sdk) {
            results.add(sdk);
        }

        @Override
        public void onFailure(String message) {
            results.add(message);
        }
    };

    private final SdkCallBack callBack = new SdkCallBack() {
        @Override
        public void onSdkResponse(Object response, int apiTag) {
            results.add(response);
        }

        @Override
        public void onError(String message, int apiTag) {
            results.add("error " + apiTag + " " + message);
        }

        @Override
        public void onApiException(Throwable throwable, String message) {
            results.add(throwable);
        }
    };

    private Object next() {
        Robo.until(() -> !results.isEmpty());
        return results.remove(0);
    }

    private SPOSDK init(UserData u) {
        SPOSDK.initialize(activity, u, initCb);
        return (SPOSDK) next();
    }

    private static LocationCordinate at(double lat, double lon) {
        LocationCordinate c = new LocationCordinate();
        c.setLattitude(lat);
        c.setLongitude(lon);
        return c;
    }

    @Test
    public void initializeChecksParametersAndTheTokenWithTheGateway() {
        UserData noDevice = order();
        noDevice.setDeviceId(" ");
        SPOSDK.initialize(activity, noDevice, initCb);
        assertEquals("Missing or invalid parameters", results.remove(0));

        UserData otherOrder = order();
        otherOrder.setOrderId("T-20-5002");
        SPOSDK.initialize(activity, otherOrder, initCb);
        assertEquals("Token not valid for this order", next());

        UserData expired = order();
        expired.setToken("SPO-EXP1-0001");
        expired.setOrderId("T-20-5002");
        SPOSDK.initialize(activity, expired, initCb);
        assertEquals("Token expired", next());

        // the SDK that the valid call returns carries that call's order, not a refused one's
        init(order()).consumeSpoApi(at(12.9756, 77.6050), RoleType.Network, "", callBack, ApiTag.CONSUME_API);
        assertTrue(next() instanceof ResponseData);
    }

    @Test
    public void consumeSpoApiAnswersPerRoleAndReportsHttpFailures() throws Exception {
        SPOSDK sdk = init(order());

        sdk.consumeSpoApi(at(12.9756, 77.6050), RoleType.Network, "", callBack, ApiTag.CONSUME_API);
        ResponseData network = (ResponseData) next();
        assertEquals("200", network.getStatus().getStatus());
        // the 7 sites within 5 km, nearest first, measured from the point
        assertEquals(7, network.getNetworkUserData().getGetMobilityDataResultResult().size());
        assertEquals("KA-BLR-0101", network.getNetworkUserData().getGetMobilityDataResultResult().get(0).getSite_id());
        assertEquals("495", network.getNetworkUserData().getGetMobilityDataResultResult().get(0).getDistance());

        sdk.consumeSpoApi(at(12.9698, 77.7500), RoleType.sales, "", callBack, ApiTag.CONSUME_API);
        MainSalesResult sales = (MainSalesResult) next();
        assertEquals(2, sales.getResult().getGetMobilityDataResultResult().size());
        assertEquals("KA-BLR-0201", sales.getResult().getGetMobilityDataResultResult().get(0).getSiteid());

        // the order's token withdrawn: the gateway refuses with HTTP 401
        server.db.put("spoTokens", new JSONArray());
        sdk.consumeSpoApi(at(12.9756, 77.6050), RoleType.Network, "", callBack, ApiTag.CONSUME_API);
        String error = (String) next();
        assertTrue(error, error.startsWith("error 1001 ") && error.contains("code=401"));
    }
}
