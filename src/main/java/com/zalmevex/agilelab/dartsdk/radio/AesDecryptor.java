/*
 * Wraps an input stream so that bytes read from it are decrypted with AES under the given key.
 */
package com.zalmevex.agilelab.dartsdk.radio;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class AesDecryptor {
    private final static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Decryption happens as the returned stream is read. A key whose length is not 16, 24 or 32
     * bytes makes init throw InvalidKeyException before any data is read.
     */
    public static CipherInputStream
    decryptStream(byte[] key, InputStream source)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        // create cipher
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);

        return new CipherInputStream(source, cipher);

    }
}
