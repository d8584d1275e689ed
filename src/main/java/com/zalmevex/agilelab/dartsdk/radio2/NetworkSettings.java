/*
 * Reads the preferred APN and the preferred network mode from Android settings providers and maps
 * them to codec enum types. getPreferredApn queries the telephony preferred-APN content URI and
 * takes the "name" column of the first row. getPreferredNetworkMode reads a Settings.Secure
 * integer. getInstance keeps the first Context it receives.
 */
package com.zalmevex.agilelab.dartsdk.radio2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.velnelor.express.network.dart.codec.types.ApnType;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkMode;

public class NetworkSettings {
    private final Context context;
    private static NetworkSettings instance;
    public NetworkSettings(Context context) {
        this.context = context;
    }

    public static NetworkSettings getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkSettings(context);
        }
        return instance;
    }

    public ApnType getPreferredApn() {
        String apn = null;
        // a SecurityException means the permission has not been granted
        try {
            Uri pref_apn = Uri.parse("content://telephony/carriers/preferapn");
            // The cursor is closed in finally even when reading the column throws; such a read
            // error is swallowed and leaves apn null.
            Cursor c = context.getContentResolver().query(pref_apn, null, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst())
                        apn = c.getString(c.getColumnIndex("name"));
                } catch (Exception e) {
                } finally {
                    c.close();
                }
            }
        } catch (SecurityException secEx) {
            // When access is denied, fromString receives the text of UNKNOWN instead of null.
            apn = ApnType.UNKNOWN.toString();
        }
        // apn is still null here when the query returned no cursor or no rows.
        ApnType networkAPN = ApnType.fromString(apn);
        if(networkAPN == ApnType.OTHER_APN) {
            // For a name that fromString does not recognise, the raw name is stored on the
            // OTHER_APN value.
            networkAPN.setApnName(apn);
        }

        return networkAPN;
    }

    public PreferredNetworkMode getPreferredNetworkMode() {
        byte preferredNetworkMode = 0;

        try {
            // The setting's int is cast to byte, so only its low 8 bits are kept; a missing
            // setting or any other error leaves the code at 0.
            preferredNetworkMode = (byte) Settings.Secure.getInt(context.getContentResolver(), "preferred_network_mode");
        } catch (Exception e) {

        }

        return PreferredNetworkMode.fromCode(preferredNetworkMode);
    }
}
