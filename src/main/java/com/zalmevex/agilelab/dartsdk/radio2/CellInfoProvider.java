package com.zalmevex.agilelab.dartsdk.radio2;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The serving network's identity (MCC and MNC) as the telephony service reports it. One shared
 * instance; refresh() reads it again.
 */
public class CellInfoProvider {
    private static CellInfoProvider instance;
    private final TelephonyManager telephony;
    private String mcc = "";
    private String mnc = "";

    private CellInfoProvider(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        refresh();
    }

    public static synchronized CellInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new CellInfoProvider(context.getApplicationContext());
        }
        return instance;
    }

    /** Splits the network operator ("40410") into MCC ("404") and MNC ("10"). */
    public void refresh() {
        String op = telephony == null ? null : telephony.getNetworkOperator();
        if (op != null && op.length() >= 5) {
            mcc = op.substring(0, 3);
            mnc = op.substring(3);
        } else {
            mcc = "";
            mnc = "";
        }
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }
}
