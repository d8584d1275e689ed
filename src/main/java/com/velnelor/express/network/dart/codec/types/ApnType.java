/*
 * Maps access point names to enum constants, each with a 16-bit code and a display name.
 * fromString normalises text into a constant name, and toString gives a display string that
 * fromString maps back to the same constant; for example, "Vodafone AU" becomes VODAFONE_AU.
 */
package com.velnelor.express.network.dart.codec.types;

public enum ApnType {
    UNKNOWN(0x0),
    OTHER_APN(0x1),
    VELNELOR_YES_INTERNET(0x2),
    VELNELOR_INTERNET(0x3),
    VIRGIN_INTERNET(0x4),
    YESINTERNET(0x5),
    TELSTRA_INTERNET(0x6),
    VODAFONE_AU(0x7),
    YESBUSINESS(0x8),
    VELNELOR_BUSINESS_MOBILE_BROADBAND(0x9),
    INTERNET(0xA),
    VELNELOR_YESINTERNET(0xB);

    private final short code;
    /**
     * Mutable and shared: enum constants are singletons, so a name set on OTHER_APN is seen by
     * every holder of OTHER_APN.
     */
    private String apnName;
    private static final ApnType VALUES[] = values();

    private ApnType(int code) {
        this.code = (short) (0xFFFF & code);
    }

    public short getCode() {
        return code;
    }

    public String getApnName() {
        return apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    /**
     * Uppercases the input and replaces spaces with underscores before valueOf, so "Telstra
     * Internet" gives TELSTRA_INTERNET. Any exception, including the one thrown for a null
     * argument, falls back to OTHER_APN with its name overwritten by the input, so the latest
     * unmatched name replaces the previous one.
     */
    public static ApnType fromString(final String otherApn) {
        try {
            return ApnType.valueOf(otherApn.toUpperCase().replace(" ", "_"));
        } catch (Exception e) {
            ApnType type = OTHER_APN;
            type.setApnName(otherApn);
            return type;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case UNKNOWN:
                return "UNKNOWN";
            case OTHER_APN:
                // null until a name has been set on OTHER_APN.
                return getApnName();
            case VELNELOR_YES_INTERNET:
                return "Velnelor Yes Internet";
            case VELNELOR_INTERNET:
                return "Velnelor Internet";
            case VIRGIN_INTERNET:
                return "Virgin Internet";
            case YESINTERNET:
                return "YESINTERNET";
            case TELSTRA_INTERNET:
                return "Telstra Internet";
            case VODAFONE_AU:
                return "Vodafone AU";
            case YESBUSINESS:
                return "YESBUSINESS";
            case VELNELOR_BUSINESS_MOBILE_BROADBAND:
                return "Velnelor Business Mobile Broadband";
            case INTERNET:
                return "Internet";
            case VELNELOR_YESINTERNET:
                return "Velnelor Yesinternet";
            default:
                return "UNKNOWN";
        }
    }
}
