/*
 * Test kinds with one-byte codes 0 to 7, which the constructor masks to their low eight bits.
 */
package com.velnelor.express.network.dart.codec.types;

public enum TestType {
    UNKNOWN(0x0), DOWNLOAD(0x1), UPLOAD(0x2), PING(0x3), DOWNLOAD_SPEED_TEST(0x4), UPLOAD_SPEED_TEST(0x5), PING_SPEED_TEST(0x6), DOWNLOAD_VELNELOR_NOW(0x7);

    private final byte code;
    private static final TestType VALUES[] = values();

    private TestType(int code) {
        this.code = (byte) (code & 0xFF);
    }

    public byte getCode() {
        return code;
    }
}
