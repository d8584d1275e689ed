/*
 * Encodes bytes to Base64 text with '=' padding, using a static alphabet and a decode table built
 * once in the static initialiser. encodeToString wraps encodeChars, which writes four characters
 * for each full group of three bytes and then writes a one- or two-byte tail at the end of the
 * output array. When dropPadding is true, encodeChars also inserts a CR/LF pair after every 76
 * characters.
 */
package com.velnelor.express.network.dart.codec.text;

import java.util.Arrays;

/**
 * Base64 encoder class.
 */
public class Base64Encoder {
    /**
     * BASE64 characters are 6 bits in length.
     * They are formed by taking a block of three octets to form a 24-bit string,
     * which is converted into four BASE64 characters.
     */
    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Decode table for converting base 64 characters to integers
     */
    private static final int[] decodeTable = new int[0x100];


    static {
        // Every byte value not in the alphabet maps to -1, and each alphabet character maps to its
        // 6-bit index.
        Arrays.fill(decodeTable, -1);

        int length = alphabet.length;

        for (int i = 0; i < length; i++) {
            decodeTable[alphabet[i]] = i;
        }

        /* Additionally '=' is a valid value, but represents a pad value, it would map to 0. */
        decodeTable['='] = 0;
    }

    public static String encodeToString(byte[] binaryData, boolean dropPadding) {
        return new String(encodeChars(binaryData, dropPadding));
    }

    private static char[] encodeChars(byte[] binaryData, boolean dropPadding) {

        // Null or empty input yields an empty result.
        int dataLength = (binaryData != null) ? binaryData.length : 0;

        if (dataLength == 0) {
            return new char[0];
        }

        /* Determine number of complete codeword blocks */
        int fullCodeWordBlocks = (dataLength / 3) * 3;

        /* Work out the length of the incomplete codeword block */
        int incompleteCodeWordBlockDataLength = dataLength - fullCodeWordBlocks;

        // Output length is four chars per started group of three bytes. For 26 bytes this gives
        // (25/3 + 1) * 4 = 36 chars: 24 bytes in full groups plus a 2-byte tail.
        int encodedDataLength = ((dataLength - 1) / 3 + 1) << 2;

        /* Need to allow for the carriage returns */
        int carriageReturnLength = (dropPadding) ? (((encodedDataLength - 1) / 76) << 1) : 0;

        // Extra room for the CR/LF pairs: two chars for each full 76 characters before the last,
        // so 100 output chars add 2.
        char[] encodedData = new char[encodedDataLength + carriageReturnLength];

        int temp;
        int carriageReturnCount = 0;
        int dataPosition = 0;
        int encodedDataPosition = 0;

        /* Encode all complete codeword blocks  */

        while (dataPosition < fullCodeWordBlocks) {

            // Masking with 0xff keeps negative bytes from sign-extending before the three bytes
            // are packed into 24 bits.
            temp = (binaryData[dataPosition++] & 0xff) << 16;

            temp |= (binaryData[dataPosition++] & 0xff) << 8;

            temp |= (binaryData[dataPosition++] & 0xff);

            // Each 6-bit slice, from high to low, picks one alphabet character.
            encodedData[encodedDataPosition++] = alphabet[(temp >>> 18) & 0x3f];
            encodedData[encodedDataPosition++] = alphabet[(temp >>> 12) & 0x3f];
            encodedData[encodedDataPosition++] = alphabet[(temp >>> 6) & 0x3f];
            encodedData[encodedDataPosition++] = alphabet[temp & 0x3f];

            if (dropPadding) {
                /* Insert a CR/LF after every 19 blocks (76 characters) unless at the end. */
                carriageReturnCount++;

                // The position check keeps a CR/LF pair from being placed at the very end of the
                // output.
                if (carriageReturnCount == 19 && encodedDataPosition < (encodedData.length - 2)) {

                    encodedData[encodedDataPosition++] = '\r';
                    encodedData[encodedDataPosition++] = '\n';

                    carriageReturnCount = 0;
                }
            }
        }

        /* Encode remaining partial codeword block if it exists */
        if (incompleteCodeWordBlockDataLength > 0) {

            // The tail is shifted into 18 bits and split into three 6-bit indices. For example,
            // one byte 0x4D gives indices 19 and 16, followed by two '='.
            temp = (binaryData[fullCodeWordBlocks] & 0xff) << 10;
            temp |= (incompleteCodeWordBlockDataLength == 2) ? (binaryData[dataLength - 1] & 0xff) << 2 : 0;

            // The tail is written relative to the end of the array, which stays correct even when
            // CR/LF pairs come before it.
            encodedData[encodedData.length - 4] = alphabet[temp >> 12];
            encodedData[encodedData.length - 3] = alphabet[(temp >>> 6) & 0x3f];
            encodedData[encodedData.length - 2] = (incompleteCodeWordBlockDataLength == 2) ? alphabet[temp & 0x3f] : '=';

            encodedData[encodedData.length - 1] = '=';
        }

        return encodedData;

    }

}
