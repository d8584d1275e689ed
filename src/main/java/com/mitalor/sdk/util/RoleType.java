/*
 * Role values Network and sales; name() returns them with this exact casing.
 */
package com.mitalor.sdk.util;

public enum RoleType {
    Network,
    sales
}
