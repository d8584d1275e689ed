package com.zalmevex.agilelab.dartsdk.radio2;

import java.util.Locale;

public class NumberUtils {

    public static double roundTwoDecimals(double d) {
        return Double.valueOf(String.format(Locale.US, "%.2f", d));
    }

    /**
     * Convert a GSM asu to signal strength in dBm
     */
    public static int gsmSignalToDbm(int asu) {
		// asu 99 means unknown and gives -1. For example, asu 20 gives 20 * 2 - 113 = -73 dBm.
		int dbm = -1;
		if (asu != 99) {
			dbm = asu * 2 - 113;
		}
		return dbm;
	}
}
