package com.obronex.airtel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.obronex.sdk.ObronexApiConfig;
import com.obronex.sdk.ObronexPayApis;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AirtelUtilsTest {

    public static class Caller extends Activity {
        int request, code;
        Intent result;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            request = requestCode;
            code = resultCode;
            result = data;
        }
    }

    @Test
    public void paymentsAndReceipts() throws Exception {
        Caller a = Robolectric.buildActivity(Caller.class).setup().get();
        AirtelUtils.setObronexConfig(null);
        AirtelUtils.startPayment(a, 7, "svc", AirtelUtils.Mode.CASH, "north", "bill_collection", 450.5, "Ravi", "9876500001", "ACC1", "INV9", "r@x.example", "9876500002");
        assertEquals("Obronex Api Config is null. Please try again", ShadowToast.getTextOfLatestToast());

        AirtelUtils.setObronexConfig(new ObronexApiConfig("konnect"));
        AirtelUtils.startPayment(a, 7, "svc", AirtelUtils.Mode.CASH, "north", "bill_collection", 450.5, "Ravi", "9876500001", "ACC1", "INV9", "r@x.example", "9876500002");
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_CANCELED, a.code);
        assertEquals("FAILED", a.result.getStringExtra("status"));
        ObronexPayApis.Payment unpaid = ObronexPayApis.payments.get(ObronexPayApis.payments.size() - 1);
        JSONObject item = ((JSONArray) unpaid.customData.get("orders")).getJSONObject(0).getJSONArray("items").getJSONObject(0);
        assertEquals("bill_collection", item.getString("sku"));
        assertEquals("north", item.getJSONArray("attributes").getJSONObject(4).getString("value"));

        ObronexPayApis.approveNext();
        AirtelUtils.startPayment(a, 8, "svc", AirtelUtils.Mode.CARD, "north", "bill_collection", 99, "Ravi", "9876500001", "ACC1", "INV9", "r@x.example", "9876500002");
        ShadowLooper.idleMainLooper();
        assertEquals(8, a.request);
        assertEquals(Activity.RESULT_OK, a.code);
        String txn = a.result.getStringExtra("txnId");

        AirtelUtils.sendReceipt(a, 9, txn, "r@x.example", "9876500002", "SUCCESS");
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, a.code);
        assertEquals(txn, ObronexPayApis.receipts.get(ObronexPayApis.receipts.size() - 1)[0]);

        AirtelUtils.sendReceipt(a, 9, "unknown", null, null, "SUCCESS");
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_CANCELED, a.code);
    }
}
