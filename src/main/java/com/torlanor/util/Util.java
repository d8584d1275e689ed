/*
 * Unrelated static helpers that share no state: float rounding, email checking, long toasts,
 * level-based logging, and AES string encryption with Base64 text output.
 */
package com.torlanor.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Util {

    /**
     * value is round up to n decimal place
     * @param value value to round, nnnn.nnnn
     * @param places no of decimal places to retain
     * @return float up to places decimal place
     */
    public static float round(float value, int places) {
        // Negative places are rejected. For example, round(3.14159f, 2) scales to 314.159, rounds
        // to 314 and divides back to 3.14.
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round on a float returns an int, so scaled values outside the int range clamp to
        // its limits.
        long tmp = Math.round(value);
        return (float) tmp / factor;
    }

    public static boolean isValidEmail(String target) {
       // Null or empty input returns false before the pattern is tried.
       return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void DEBUG_LOG(int level, String tag, String message) {
        // Levels 0 to 4 map to info, debug, error, verbose and warn; any other level logs nothing.
        switch(level){
            case 0:
                Log.i(tag,message);
                break;
            case 1:
                Log.d(tag,message);
                break;
            case 2:
                Log.e(tag,message);
                break;
            case 3:
                Log.v(tag,message);
                break;
            case 4:
                Log.w(tag,message);
                break;
        }
    }

    public static String encryptAES(String message, String key) throws Exception {
        // The key's UTF-8 bytes are the AES key itself, so they must be 16, 24 or 32 bytes long or
        // init throws.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // The message is encoded with the platform default charset, while the key is encoded as
        // UTF-8.
        byte[] encryptedBytes = cipher.doFinal(message.getBytes());
        // NO_WRAP keeps the whole result on one line.
        String base64String = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        return base64String;
    }

    public static String decryptAES(String base64Value, String key) throws Exception {
        String value =null;
        // Any failure, such as a wrong key or bad Base64, is caught, and the method then returns
        // null.
        try {
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] strEncoded = cipher.doFinal(Base64.decode(base64Value, Base64.DEFAULT));
            value =new String(strEncoded);
        }catch (Exception e){

        }
        return value;
    }

}
