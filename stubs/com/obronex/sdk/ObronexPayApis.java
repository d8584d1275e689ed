package com.obronex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the outside payment SDK (its card reader, payment service and receipts can't be had
 * here). A payment is answered unpaid: the result comes back to the calling activity's
 * onActivityResult(requestId, RESULT_CANCELED, status "FAILED"), as the SDK's own screen would
 * return it. Only a test's own call to {@link #approveNext()} makes the next payment paid
 * (RESULT_OK, status "SUCCESS", a transaction id). Receipts are kept in {@link #receipts}.
 */
public class ObronexPayApis {

    /** A payment the stand-in took, paid or not. */
    public static final class Payment {
        public final String txnId, mode, serviceId, customerMobile;
        public final double amount;
        public final boolean paid;
        public final Hashtable<String, Object> customData;

        Payment(String mode, String serviceId, double amount, String customerMobile, Hashtable<String, Object> customData, boolean paid) {
            this.txnId = UUID.randomUUID().toString();
            this.mode = mode;
            this.serviceId = serviceId;
            this.amount = amount;
            this.customerMobile = customerMobile;
            this.customData = customData;
            this.paid = paid;
        }
    }

    public static final List<Payment> payments = new ArrayList<>();
    /** Receipts sent: txnId, email, mobile, status. */
    public static final List<String[]> receipts = new ArrayList<>();

    private static boolean approveNext;

    public static ObronexPayApis create(ObronexApiConfig config) {
        return new ObronexPayApis();
    }

    /** For tests only: the next payment is paid. */
    public static void approveNext() {
        approveNext = true;
    }

    public void startCardPayment(Activity activity, int requestId, String serviceId, double amount, double cashback, String name,
                                 double tip, String mobile, String email, Object a, Object b, Object c,
                                 Hashtable<String, Object> customData, Object d) {
        take(activity, requestId, "CARD", serviceId, amount, mobile, customData);
    }

    public void startCashPayment(Activity activity, int requestId, String serviceId, double amount, String name, String mobile,
                                 Object a, String email, Object b, Object c, Object d, Hashtable<String, Object> customData, Object e) {
        take(activity, requestId, "CASH", serviceId, amount, mobile, customData);
    }

    public void startChequePayment(Activity activity, int requestId, String serviceId, double amount, String name, String mobile,
                                   String email, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h,
                                   Object i, Hashtable<String, Object> customData, String[] extra) {
        take(activity, requestId, "CHEQUE", serviceId, amount, mobile, customData);
    }

    /** Sends the receipt of a payment this stand-in took; an unknown transaction is refused. */
    public void updateTransaction(Activity activity, int requestId, String txnId, String email, String mobile, String status) {
        boolean known = false;
        for (Payment p : payments) known |= p.txnId.equals(txnId);
        if (known) receipts.add(new String[]{txnId, email, mobile, status});
        Intent data = new Intent().putExtra("status", known ? "SUCCESS" : "FAILED").putExtra("txnId", txnId);
        deliver(activity, requestId, known ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private void take(Activity activity, int requestId, String mode, String serviceId, double amount, String mobile,
                      Hashtable<String, Object> customData) {
        boolean paid = approveNext;
        approveNext = false;
        Payment p = new Payment(mode, serviceId, amount, mobile, customData, paid);
        payments.add(p);
        Intent data = new Intent().putExtra("status", paid ? "SUCCESS" : "FAILED").putExtra("mode", mode)
                .putExtra("amount", amount).putExtra("txnId", p.txnId);
        if (paid && mode.equals("CARD")) data.putExtra("authCode", p.txnId.substring(0, 6).toUpperCase());
        deliver(activity, requestId, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Returns the result to the caller as the SDK's payment screen would, on the main thread. */
    private static void deliver(Activity activity, int requestId, int resultCode, Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestId, resultCode, data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
