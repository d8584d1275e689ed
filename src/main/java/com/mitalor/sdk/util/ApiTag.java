/*
 * Numeric codes, 1001 to 1004, labelling each API call kind; getValue returns a tag's code.
 */
package com.mitalor.sdk.util;

public enum ApiTag {
    CONSUME_API(1001),
    SEND_OTP(1002),
    VERIFY_OTP(1003),
    VALIDATE_TOKEN(1004);

    private final int value;

    ApiTag(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
