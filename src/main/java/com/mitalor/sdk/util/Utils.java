/*
 * Static helpers for Base64 encoding and decoding, string checks, RSA encryption with a public key
 * read from app assets, and reading a whole stream into a byte array. RSAEncrypt uses getBytes to
 * load the key file before it builds the cipher.
 */
package com.mitalor.sdk.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import com.mitalor.sdk.base.SpoBaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Utils {
    /**
     * Base64 of the platform-default bytes of s, with Base64.DEFAULT line wrapping; decrypt turns
     * it back into the same text only when both sides use the same default charset.
     */
    public static String encrypt(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    public static String decrypt(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT));
    }

    /**
     * True only if something remains after trim; null, "" and "   " all give false.
     */
    public static boolean isAValidString(String value) {
        return value != null && value.trim().length() >= 1;
    }

    public static boolean isAValidDouble(Double value) {
        if (value == null)
            return true;

        return false;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static String RSAEncrypt(String s) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException, IOException,
            InvalidKeySpecException, ClassNotFoundException {

        // The X.509 (SubjectPublicKeyInfo) encoded key is read from the asset public_java.key on
        // every call, which needs SpoBaseApplication.getContext() to return a context.
        byte[] keyBytes = getBytes(SpoBaseApplication.getContext().getAssets().open("public_java.key"));
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        Cipher cipher;
        // PKCS#1 v1.5 padding limits input to key size minus 11 bytes, e.g. 245 bytes for a
        // 2048-bit key; longer UTF-8 input makes doFinal throw IllegalBlockSizeException.
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = factory.generatePublic(spec);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = cipher.doFinal(s.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }


    public static byte[] getBytes(InputStream is) throws IOException {
        int len;
        int size = 1024;
        byte[] buf;

        // A ByteArrayInputStream reports its full remaining length through available(), so one
        // read fills a buffer of exactly that size.
        if (is instanceof ByteArrayInputStream) {
            size = is.available();
            buf = new byte[size];
            len = is.read(buf, 0, size);
        } else {
            // Other streams are drained in reads of at most 1024 bytes until read returns -1; e.g.
            // 2500 bytes can arrive as 1024, 1024 and 452.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buf = new byte[size];
            while ((len = is.read(buf, 0, size)) != -1)
                bos.write(buf, 0, len);
            buf = bos.toByteArray();
        }
        return buf;
    }

}
