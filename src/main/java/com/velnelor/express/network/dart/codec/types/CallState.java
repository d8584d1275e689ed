/*
 * Call states with one-byte codes 0 to 7, which the constructor masks to their low eight bits.
 */
package com.velnelor.express.network.dart.codec.types;

public enum CallState {
    UNKNOWN(0x0), START(0x1), END_SUCCESSFUL(0x2), END_CALL_DROP(0x3), OFFHOOK(0x4), DIALING(0x5), ALERTING(0x6), ACTIVE(0x7);

    private final byte code;
    private static final CallState VALUES[] = values();

    private CallState(int code) {
        this.code = (byte) (code & 0xFF);
    }

    public byte getCode() {
        return code;
    }
}
