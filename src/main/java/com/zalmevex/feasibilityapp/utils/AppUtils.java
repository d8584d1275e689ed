package com.zalmevex.feasibilityapp.utils;

/**
 * Small helpers of the feasibility screens.
 */
public class AppUtils {

    private static AppUtils instance;

    public static synchronized AppUtils getInstance() {
        if (instance == null) instance = new AppUtils();
        return instance;
    }

    /** True for null or "". */
    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
