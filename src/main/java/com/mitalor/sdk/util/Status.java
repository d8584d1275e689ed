/*
 * Two-valued result flag, OK or NOT_OK.
 */
package com.mitalor.sdk.util;

public enum Status {
    OK,
    NOT_OK
}
