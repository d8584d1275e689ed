package com.velnelor.express.network.dart.codec.types;

/**
 * Radio technology of a RADIO record. The codes follow the platform's TelephonyManager
 * NETWORK_TYPE_* numbers, so a raw network type maps straight onto its code.
 */
public enum NetworkTypeCodec {
    UNKNOWN(0), GPRS(1), EDGE(2), UMTS(3), CDMA(4), EVDO_0(5), EVDO_A(6), RTT_1X(7), HSDPA(8), HSUPA(9),
    HSPA(10), IDEN(11), EVDO_B(12), LTE(13), EHRPD(14), HSPAP(15), GSM(16), TD_SCDMA(17), IWLAN(18), NR(20);

    private final byte code;

    NetworkTypeCodec(int code) {
        this.code = (byte) (code & 0xFF);
    }

    public byte getCode() {
        return code;
    }

    /** The value for a TelephonyManager network type; UNKNOWN for one not listed. */
    public static NetworkTypeCodec fromNetworkType(int networkType) {
        for (NetworkTypeCodec t : values()) {
            if (t.code == networkType) return t;
        }
        return UNKNOWN;
    }
}
