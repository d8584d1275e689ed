/*
 * Preferred network modes with one-byte codes. Code 8 is skipped, so LTE_GSM_WCDMA_AUTO has code
 * 9.
 */
package com.velnelor.express.network.dart.codec.types;

public enum PreferredNetworkMode {

    GSM_WCDMA_PREFERRED(0x0),
    GSM_ONLY(0x1),
    WCDMA_ONLY(0x2),
    GSM_WCDMA_AUTO(0x3),
    CDMA_EVDO_AUTO(0x4),
    CDMA_WITHOUT_EVDO(0x5),
    EVDO_ONLY(0x6),
    GLOBAL(0x7),
    LTE_GSM_WCDMA_AUTO(0x9);

    private final byte code;
    private static final PreferredNetworkMode VALUES[] = values();

    private PreferredNetworkMode(int code) {
        this.code = (byte) (code & 0xFF);
    }

    public byte getCode() {
        return code;
    }

    /**
     * Looks modes up by declaration position, not by code. Bytes 0 to 7 give the matching modes, 8
     * gives LTE_GSM_WCDMA_AUTO, and out-of-range bytes such as 9 or -1 are caught and also return
     * LTE_GSM_WCDMA_AUTO.
     */
    public static PreferredNetworkMode fromCode(final byte code) {
        try {
            return PreferredNetworkMode.VALUES[code];
        } catch (ArrayIndexOutOfBoundsException e) {
            return LTE_GSM_WCDMA_AUTO;
        }
    }

}
