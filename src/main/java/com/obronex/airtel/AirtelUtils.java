/*
 * Starts card, cash or cheque payments and sends receipts through ObronexPayApis, using one static
 * config that setObronexConfig must set before startPayment can proceed. startPayment builds a
 * custom-data table describing a single order with one item, then hands it to the payment call
 * matching the chosen mode. The table holds the account fields as name/value attribute pairs, plus
 * an externalServiceUnavailable flag set to false.
 */
package com.obronex.airtel;

import android.app.Activity;
import android.widget.Toast;

import com.obronex.sdk.ObronexApiConfig;
import com.obronex.sdk.ObronexPayApis;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirtelUtils {
    public enum Mode {CARD, CASH, CHEQUE}

    /**
     * Shared by every call in this class; each call creates a fresh ObronexPayApis from whatever
     * value is stored at that moment.
     */
    private static ObronexApiConfig API_CONFIG;

    public static void setObronexConfig(ObronexApiConfig obronexConfig) {
        API_CONFIG = obronexConfig;
    }

    /**
     * Passes the receipt details and requestId unchanged to updateTransaction for the given
     * transaction id.
     */
    public static void sendReceipt(Activity activity, int requestId, String obronexTxnId, String emailId, String mobileNo, String status) {
        ObronexPayApis.create(API_CONFIG).updateTransaction(activity, requestId, obronexTxnId, emailId, mobileNo, status);
    }

    public static void startPayment(Activity activity, int requestId, String externalServiceId, Mode mode, String airtelRegion, String paymentType,
                                    double totalAmt, String customerName, String airtelNo, String accountId, String invoiceNo, String custEmail, String custMobileNo) {
        // Without a config set through setObronexConfig, only a toast is shown and no payment
        // starts.
        if (API_CONFIG == null) Toast.makeText(activity, "Obronex Api Config is null. Please try again", Toast.LENGTH_SHORT).show();
        else {
            Hashtable<String, Object> customData = createAdditionalData(totalAmt, airtelNo, accountId, invoiceNo, airtelRegion, paymentType);
            // A null mode matches none of the branches, so no payment starts and no toast is
            // shown.
            if (mode == Mode.CARD) {
                ObronexPayApis.create(API_CONFIG).startCardPayment(activity, requestId, externalServiceId, totalAmt, 0.0, customerName, 0.0, custMobileNo, custEmail,
                        null, null, null, customData, null);
            } else if (mode == Mode.CASH) {
                ObronexPayApis.create(API_CONFIG).startCashPayment(activity, requestId, externalServiceId, totalAmt, customerName, custMobileNo,
                        null, custEmail, null, null, null, customData, null);
            } else if (mode == Mode.CHEQUE) {
                ObronexPayApis.create(API_CONFIG).startChequePayment(activity, requestId, externalServiceId, totalAmt, customerName, custMobileNo,
                        custEmail, null, null, null, null, null, null, null, null, null, customData, (String[])null);
            }
        }
    }


    /**
     * Builds {orders: [{amount, items: [{attributes, quantity: 1, sku: paymentType, amount}]}]},
     * where totalAmt appears three times, e.g. 250.0 as order amount, item amount and the
     * amountCollected attribute. airtelRegion is stored under the attribute name lob.
     */
    private static Hashtable<String, Object> createAdditionalData(double totalAmt, String airtelNo, String accountId, String invoiceNumber, String airtelRegion, String paymentType) {
        Hashtable<String, Object> customData = new Hashtable<>();
        try {
            JSONObject orderItem = new JSONObject();
            JSONArray itemAttributes = new JSONArray();
            itemAttributes.put(createAttribute("airtelNo", airtelNo));
            itemAttributes.put(createAttribute("accountId", accountId));
            itemAttributes.put(createAttribute("invoiceNo", invoiceNumber));
            itemAttributes.put(createAttribute("amountCollected", totalAmt));
            itemAttributes.put(createAttribute("lob", airtelRegion));
            orderItem.put("attributes", itemAttributes);
            orderItem.put("quantity", 1);
            orderItem.put("sku", paymentType);
            orderItem.put("amount", totalAmt);
            JSONObject order = new JSONObject();
            order.put("amount", totalAmt);
            order.put("items", new JSONArray().put(orderItem));
            // These keys are added only after all the JSON is built, so if any put above throws,
            // the catch returns an empty table.
            customData.put("externalServiceUnavailable", false);
            customData.put("orders", new JSONArray().put(order));
        } catch (Exception ignore) {
        }
        return customData;
    }

    /**
     * Wraps one pair as {name: key, value: value}; if a put fails, the object is returned partly
     * filled instead of throwing.
     */
    private static JSONObject createAttribute(String key, Object value){
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", key);
            obj.put("value", value);
        } catch (JSONException ignore) {
        }
        return obj;
    }

}
