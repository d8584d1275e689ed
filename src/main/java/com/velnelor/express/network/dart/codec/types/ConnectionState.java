/*
 * Connection states, each with a 16-bit code from 0 to 3 and a readable label; only the code has a
 * getter.
 */
package com.velnelor.express.network.dart.codec.types;

public enum ConnectionState {

    UNKNOWN(0x0, "Unknown"),

    CONNECTED(0x1, "Connected"),
    DISCONNECTED(0x2, "Disconnected"),
    DISABLED(0x3, "Disabled");

    private final short code;

    private final String label;

    private static final ConnectionState VALUES[] = values();

    private ConnectionState(int code, String label) {
        this.code = (short) (0xFFFF & code);
        this.label = label;
    }

    public short getCode() {
        return code;
    }

}
