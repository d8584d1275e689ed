/*
 * Record types with 16-bit codes numbered 0x00 to 0x21 in declaration order, plus ROAMING after
 * ACTIVITY_V3. Because codes are not unique, the code 0x01 alone does not identify a single
 * constant.
 */
package com.velnelor.express.network.dart.codec.types;

public enum RecordType {

    UNKNOWN(0x0),

    DEBUG(0x1),
    LOCATION(0x2),
    RADIO(0x3),
    WIFI_V1(0x4),
    RADIO_STATE(0x5),
    HTTP_EVENT(0x6),
    BATTERY(0x7),
    START_OF_LOG(0x8),
    END_OF_SUBRECORD(0x9),
    CALL_STATE(0x0a),
    DATA_TEST(0x0b),
    RAT_CHANGE_TEST(0x0c),
    CALL_DROP_REASON(0x0d),

    PING_TEST(0x0e),
    FEEDBACK(0x0f),
    ACTIVITY(0x10),
    START_RUN(0x11),
    END_RUN(0x12),
    NCELL(0x13),
    RADIO_SETTINGS(0x14),
    WIFI_COMPRESSED(0x15),
    WIFI_V2(0x16),
    MISC_INFO(0x17),
    BATTERY_V2(0x18),
    HTTP_EVENT_V3(0x19),
    GPS_STATUS(0x1A),
    RADIO_SETTINGS_V2(0x1B),
    ACTIVITY_V2(0x1C),
    HTTP_EVENT_V4(0x1D),
    SMS_EVENT(0x1E),
    UNPARSED(0x1F),
    RADIO_STATE_V2(0x20),
    ACTIVITY_V3(0x21),
    // Shares its code with DEBUG.
    ROAMING(0x01);

    private final short code;
    private static final RecordType VALUES[] = values();

    private RecordType(int code) {
        // The mask keeps the low 16 bits; every declared code fits, so none changes.
        this.code = (short) (0xFFFF & code);
    }

    public short getCode() {
        return code;
    }

}
