/*
 * Converts location provider names to enum constants with int codes and back. UNKNOWN has code 4,
 * not 0.
 */
package com.velnelor.express.network.dart.codec.types;

public enum LocationProvider {

    GPS(0x0),
    NETWORK(0x1),
    SIMULATION(0x2),
    SERVING_CELL(0x3),
    UNKNOWN(0x4),
    FUSED(0x5);

    private final int code;
    private static final LocationProvider VALUES[] = values();

    private LocationProvider(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Matching ignores case, so "Serving Cell" gives SERVING_CELL. Null, "serving_cell" or any
     * other unlisted name yields UNKNOWN.
     */
    public static LocationProvider fromString(final String provider) {
        if ("gps".equalsIgnoreCase(provider)) {
            return GPS;
        } else if ("network".equalsIgnoreCase(provider)) {
            return NETWORK;
        } else if ("simulation".equalsIgnoreCase(provider)) {
            return SIMULATION;
        } else if ("serving cell".equalsIgnoreCase(provider)) {
            return SERVING_CELL;
        } else if ("fused".equalsIgnoreCase(provider)) {
            return FUSED;
        } else {
            return UNKNOWN;
        }
    }

    @Override
    public String toString() {
        // Returns the strings fromString accepts, so each constant round-trips. GPS alone is
        // uppercase, which still matches because fromString ignores case.
        switch (this) {
            case GPS:
                return "GPS";
            case NETWORK:
                return "network";
            case SERVING_CELL:
                return "serving cell";
            case UNKNOWN:
                return "unknown";
            case FUSED:
                return "fused";
            case SIMULATION:
                return "simulation";
            default:
                return "unknown";
        }
    }
}
