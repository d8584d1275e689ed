package com.zalmevex.agilelab.dartsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.zalmevex.agilelab.dartsdk.activetest.RadioInformation;
import com.zalmevex.agilelab.dartsdk.settings.ClientSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RadioListeningTest {

    /** Job 2: each second a RadioModel snapshot of the telephony state; a handover to 3G shows in the next one and is logged. */
    @Test
    public void snapshotsFollowTheServingCell() throws Exception {
        Dart.setUp();
        TelephonyManager tm = Dart.app().getSystemService(TelephonyManager.class);
        CellInfo neighbour = CellInfoWcdmaBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setCid(7001).setLac(55).build()).build();
        shadowOf(tm).setAllCellInfo(Arrays.asList(Dart.lte(26881, 310, -95), neighbour));
        List<String> snapshots = new ArrayList<>();
        RadioInformation radio = ClientSettings.getClientSettings(Dart.app()).radioInfoObj();
        radio.startRadioListening(m -> snapshots.add(m.getRatType() + " " + m.getCellId() + " " + m.getLteRsrp() + " "
                + m.getSignalStrengthGuide() + " " + m.getMCC() + m.getMNC() + " " + m.getNeighCellList().size() + " " + m.getBatteryLevel()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("4G 105-1 -95 medium 40410 1 80"), snapshots);

        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(tm).setAllCellInfo(List.of(CellInfoWcdmaBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setCid(0x230011).setLac(55).setPsc(12).build()).build()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("3G 35-17", snapshots.get(1).substring(0, 8));
        radio.stopListening();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, snapshots.size());
        // RADIO records: 4G (code 3) on the first report, 3G (code 2) on the handover
        List<byte[]> radioRecords = new ArrayList<>();
        for (byte[] r : Dart.log()) if (r[0] == 0x03) radioRecords.add(r);
        assertEquals(3, radioRecords.get(0)[9]);
        assertEquals(2, radioRecords.get(radioRecords.size() - 1)[9]);
        assertTrue(radioRecords.size() >= 2);
    }
}
