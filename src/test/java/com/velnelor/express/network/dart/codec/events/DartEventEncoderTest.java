package com.velnelor.express.network.dart.codec.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velnelor.express.network.dart.codec.types.ApnType;
import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.ConnectionState;
import com.velnelor.express.network.dart.codec.types.LocationProvider;
import com.velnelor.express.network.dart.codec.types.NetworkTypeCodec;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkMode;
import com.velnelor.express.network.dart.codec.types.RadioState;
import com.velnelor.express.network.dart.codec.types.TestType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Date;

/** Job 5: each record as its layout says: type, time, then the fields big-endian. */
@RunWith(RobolectricTestRunner.class)
public class DartEventEncoderTest {
    private static final Date T = new Date(1700000000123L);
    private final EventEncoder enc = new DartEventEncoder();

    private static ByteBuffer record(String base64, int type, int length) {
        byte[] b = Base64.getDecoder().decode(base64);
        assertEquals(length, b.length);
        ByteBuffer r = ByteBuffer.wrap(b);
        assertEquals(type, r.get());
        assertEquals(T.getTime(), r.getLong());
        return r;
    }

    @Test
    public void fixedRecords() {
        record(enc.encodeStartRun(T), 0x11, 9);
        record(enc.encodeEndRun(T), 0x12, 9);

        ByteBuffer loc = record(enc.encodeLocation(T, 28.6139, -77.209, 90, 12, 215, 1.5f, LocationProvider.NETWORK), 0x02, 26);
        assertEquals(28613900, loc.getInt());
        assertEquals(-77209000, loc.getInt());
        assertEquals(90, loc.getShort());
        assertEquals(12, loc.getShort());
        assertEquals(215, loc.getShort());
        assertEquals(1500, loc.getShort());
        assertEquals(1, loc.get());

        ByteBuffer bat = record(enc.encodeBattery(T, 80, true, false), 0x18, 12);
        assertEquals(80, bat.get());
        assertEquals(1, bat.get());
        assertEquals(0, bat.get());

        ByteBuffer call = record(enc.encodeCallState(T, CallState.END_CALL_DROP, true), 0x0a, 11);
        assertEquals(3, call.get());
        assertEquals(1, call.get());

        ByteBuffer radio = record(enc.encodeRadio(T, RadioState.RAT4G, 31, 2, 26881, 310, 101, 0, 26881, -95, -1, -1,
                NetworkTypeCodec.LTE, 12, 0, 3, -95, -10), 0x03, 58);
        assertEquals(3, radio.get());
        assertEquals(31, radio.getInt());
        assertEquals(2, radio.getInt());
        assertEquals(26881, radio.getInt());
        assertEquals(310, radio.getShort());
        assertEquals(101, radio.get());
        assertEquals(0, radio.getShort());
        assertEquals(26881, radio.getShort());
        assertEquals(-95, radio.getInt());
        assertEquals(13, radio.get());
        assertEquals(12, radio.getInt());
        assertEquals(0, radio.getInt());
        assertEquals(3, radio.getInt());
        assertEquals(-95, radio.getInt());
        assertEquals(-10, radio.getInt());

        ByteBuffer state = record(enc.encodeRadioState(T, true, new byte[]{2}, "404101234567890", false), 0x20, 36);
        assertEquals(1, state.get());
        assertEquals(1, state.get());
        assertEquals(2, state.get());
        assertEquals(404101234567890L, state.getLong());
        assertEquals(0, state.get());
    }

    @Test
    public void variableRecords() {
        // a successful event carries the sanitised address and no bytes sent; a failed one no address
        ByteBuffer ok = record(enc.encodeHttpEvent(T, TestType.PING, false, 500, 700, 200, 45.5f, "a:b,c"), 0x1D, 35);
        assertEquals(3, ok.get());
        assertEquals(0, ok.getInt());
        assertEquals(700, ok.getInt());
        assertEquals((byte) 200, ok.get());
        assertEquals(45.5f, ok.getFloat(), 0);
        assertEquals(5, ok.getShort());
        StringBuilder ip = new StringBuilder();
        for (int i = 0; i < 5; i++) ip.append(ok.getChar());
        assertEquals("a;b;c", ip.toString());
        ByteBuffer failed = record(enc.encodeHttpEvent(T, TestType.UPLOAD, true, 500, 0, 6, 1f, ""), 0x1D, 23);
        assertEquals(2, failed.get());
        assertEquals(500, failed.getInt());

        ApnType other = ApnType.OTHER_APN;
        other.setApnName("konnect");
        ByteBuffer apn = record(enc.encodeRadioSettings(T, other, PreferredNetworkMode.LTE_GSM_WCDMA_AUTO), 0x1B, 19);
        assertEquals(1, apn.get());
        assertEquals(9, apn.get());
        assertEquals(7, apn.get());
        assertEquals('k', apn.get());
        assertNull(enc.encodeRadioSettings(T, null, PreferredNetworkMode.GSM_ONLY));

        WifiAccessPoint ap = new WifiAccessPoint("home", WifiAccessPoint.parseMac("01:02:03:04:05:06"), -60);
        ByteBuffer wifi = record(enc.encodeWifi(T, ConnectionState.CONNECTED, ap, (short) 4, new WifiAccessPoint[]{ap}, 6), 0x16, 42);
        assertEquals(1, wifi.get());
        assertEquals(4, wifi.get());
        assertEquals(1, wifi.get());
        assertEquals(-60, wifi.getShort());
        assertEquals(1, wifi.get());
        wifi.position(wifi.position() + 5);
        assertEquals(1, wifi.get());
        assertEquals(-60, wifi.getShort());
        wifi.position(wifi.position() + 6);
        assertEquals(6, wifi.getInt());

        ByteBuffer debug = record(enc.encodeDebug(T, "hi"), 0x01, 15);
        assertEquals(2, debug.getShort());
        assertEquals('h', debug.getChar());
        assertEquals('i', debug.getChar());
    }
}
