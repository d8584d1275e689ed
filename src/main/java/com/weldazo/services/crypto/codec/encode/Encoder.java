package com.weldazo.services.crypto.codec.encode;

import com.weldazo.services.crypto.Beans.CryptoBean;
import com.weldazo.services.crypto.Components.ICrypto;
import com.weldazo.services.crypto.Components.IJTRep;
import com.weldazo.services.crypto.Exceptions.InvalidJumpTableException;
import com.weldazo.services.crypto.Exceptions.InvalidVectorTokenException;
import com.weldazo.services.crypto.Utils.StringExtensions;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

/**
 * The type Encoder.
 */
public class Encoder implements IEncodeBuilder {

    /**
     * The Random generator.
     */
    private SecureRandom randomGenerator = null;


    /**
     * Instantiates a new Encoder.
     */
    public Encoder() {
        randomGenerator = new SecureRandom();
    }

    /**
     * Generate random char char.
     *
     * @return the char
     */
    private char generateRandomChar() {
        // nextInt(9) + 1 gives 1 to 9, so filler is always a nonzero digit character, which encode
        // never remaps.
        return Character.forDigit(randomGenerator.nextInt(9) + 1, 10);
    }

    @Override
    public ICrypto enflateMessage(String message) throws InvalidVectorTokenException {

        // An empty token is rejected before any padding is built.
        if (message.isEmpty()) {
            throw new InvalidVectorTokenException("The Vector Token cannot be Empty");
        }

        final String tsString = String.valueOf(new Date().getTime());

        final int tsLength = tsString.length();
        final int vtLength = message.length();
        final int difference = vtLength - tsLength;
        final boolean isLarger = !(tsLength > vtLength);
        // Always the absolute length difference. With a 13-digit timestamp, a 20-character token
        // gives 7 with isLarger true, and a 10-character token gives 3 with isLarger false.
        final int bitDifference = (isLarger) ? 1 * (difference) : -1 * (difference);
        final int maxLength = Math.max(tsLength, vtLength);
        // The output is twice the longer input. A 13-digit timestamp and a 20-character token give
        // 40 chars.
        final char[] padBytes = new char[maxLength * 2];


        // Timestamp chars go to even indexes and token chars to odd ones. The shorter side is
        // filled with random digits.
        for (int i = 0; i < maxLength; i++) {

            int charLocationOdd = (i < tsLength) ? i : (tsLength - 1);
            int charLocationEven = (i < vtLength) ? i : (vtLength - 1);

            char tsString1 = (i < tsLength) ? tsString.charAt(charLocationOdd) : generateRandomChar();
            char vtString2 = (i < vtLength) ? message.charAt(charLocationEven) : generateRandomChar();

            padBytes[(i * 2) + 1] = vtString2;
            padBytes[(i * 2)] = tsString1;

        }

        return new CryptoBean(new String(padBytes), isLarger, bitDifference);
    }

    @Override
    public HashMap<String, String> fetchJumpTable(IJTRep jtRep) throws InvalidJumpTableException {
        HashMap<String, String> jumpTableMap = jtRep.getJumpTable();

        if (jumpTableMap == null) {
            // A null table raises NullPointerException, not InvalidJumpTableException.
            throw new NullPointerException("The jump table generated cannot be null.");
        }
        // Exactly 26 entries plus every key from a to z means the keys are exactly the lowercase
        // letters.
        if (jumpTableMap.size() != 26) {
            throw new InvalidJumpTableException("The jump table is not complete.");
        }

        // check for all inclusion.
        for (int i = 'a'; i <= 'z'; i++) {
            if (!jumpTableMap.containsKey(Character.toString((char) i))) {
                throw new InvalidJumpTableException("Invalid entries in jump table.");
            }
        }

        return jumpTableMap;
    }

    /**
     * this is the method which will run the jump table on the padded message. <p/>
     * For every odd index location holding a non-digit character, the character is remapped through the jump table.
     *
     * @param crypto the crypto
     * @param jt     the jt
     * @return the i crypto
     */
    private ICrypto encode(ICrypto crypto, HashMap<String, String> jt) {
        final String message = crypto.getPaddedMessage();
        final int length = crypto.getPadLength();
        final char[] encBytes = message.toCharArray();
        for (int i = 0; i < length; i++) {
            // Non-digit token chars must be lowercase a to z keys, and only the first char of the
            // mapped value is used.
            if (i % 2 != 0 && !StringExtensions.isInteger(message.substring(i, i + 1))) {
                encBytes[i] = jt.get(String.valueOf(message.charAt(i))).charAt(0);
            }
        }
        // this encoded string is the encrypted padded message for Vector Token and timestamp.
        crypto.setEncodedString(new String(encBytes));
        return crypto;
    }

    /**
     * this does the final encoding and returns back the final encoded string.
     *
     * @param crypto the crypto
     * @return the string
     */
    private String doFinal(ICrypto crypto) {
        return crypto.getEncodedString();
    }

    @Override
    public String encodeToken(String token, IJTRep jtRep) throws InvalidVectorTokenException, InvalidJumpTableException {
        // The token is checked before the table, so an empty token fails first.
        final ICrypto crypto = enflateMessage(token);
        final HashMap<String, String> jt = fetchJumpTable(jtRep);
        for (char c : token.toCharArray()) {
            final String ch = String.valueOf(c);
            if (!StringExtensions.isInteger(ch) && !jt.containsKey(ch)) {
                throw new InvalidVectorTokenException("The Vector Token contains an unsupported character");
            }
        }
        final ICrypto encodedCrypto = encode(crypto, jt);
        return doFinal(encodedCrypto);
    }


}
