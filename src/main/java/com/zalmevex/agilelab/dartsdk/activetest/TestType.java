/*
 * Stage names whose toString() text is sent as onError's test name.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

public enum TestType {
    PING,
    DOWNLOAD,
    UPLOAD,
    LOCATION_DISABLED
}
