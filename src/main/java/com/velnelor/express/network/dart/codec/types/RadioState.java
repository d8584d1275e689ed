/*
 * Radio states with 16-bit codes from 0 to 10, ending with MAX_RAT, each with a short display
 * name.
 */
package com.velnelor.express.network.dart.codec.types;

public enum RadioState {

    UNKNOWN(0x0),

    RAT2G(0x1),
    RAT3G(0x2),
    RAT4G(0x3),
    FLIGHT_MODE(0x4),
    NO_COVERAGE(0x5),
    OFF(0x6),
    HOMEZONE(0x7),
    NO_SIM(0x8),
    POWERSAVE(0x9),

    MAX_RAT(0xA);

    private final short code;
    private static final RadioState VALUES[] = values();

    private RadioState(int code) {
        this.code = (short) (0xFFFF & code);
    }

    public short getCode() {
        return code;
    }

    @Override
    public String toString() {
        // The three RAT constants print as "2G", "3G" and "4G", and the others print their own
        // names. MAX_RAT has no case, so it falls to the default and prints "UNKNOWN", the same as
        // UNKNOWN.
        switch (this) {
            case RAT2G:
                return "2G";
            case RAT3G:
                return "3G";
            case RAT4G:
                return "4G";
            case UNKNOWN:
                return "UNKNOWN";
            case OFF:
                return "OFF";
            case FLIGHT_MODE:
                return "FLIGHT_MODE";
            case NO_COVERAGE:
                return "NO_COVERAGE";
            case HOMEZONE:
                return "HOMEZONE";
            case NO_SIM:
                return "NO_SIM";
            case POWERSAVE:
                return "POWERSAVE";
            default:
                return "UNKNOWN";
        }
    }

}
