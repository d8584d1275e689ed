/*
 * The four request kinds; POSTFORMURLENCODED is kept as its own value, apart from plain POST.
 */
package com.torlanor.util;

public enum Type {
    POST,
    GET,
    PUT,
    POSTFORMURLENCODED
}
