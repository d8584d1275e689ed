/*
 * Static facade that hands out the RetrofitManager singleton and wraps Util's AES helpers, turning
 * any exception into a printed stack trace and a null return.
 */
package com.torlanor.delegates;

import com.torlanor.retrofit.RetrofitManager;
import com.torlanor.util.Util;

public class SdkWrapper {

    private static RetrofitManager retrofit;

    public static RetrofitManager getApiManager(){
        retrofit= RetrofitManager.getInstance();
        return retrofit;
    }

    public static String encryptAES(String message,String key) {
        String str = null;
        try {
            // On any exception str stays null, so callers must null-check the result.
            str = Util.encryptAES(message,key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String decryptAES(String encryptedMessage,String key) {
        String str = null;
        try {
            str = Util.decryptAES(encryptedMessage,key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
