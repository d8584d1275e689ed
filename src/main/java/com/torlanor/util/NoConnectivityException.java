/*
 * IOException subtype for lost network connectivity, so it can travel through I/O error paths;
 * getMessage always returns the same fixed text.
 */
package com.torlanor.util;

import java.io.IOException;

/**
 * Exception signalling that there is no network connectivity.
 */

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "No connectivity exception";
    }
}
