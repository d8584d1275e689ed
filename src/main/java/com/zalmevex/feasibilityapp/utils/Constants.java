package com.zalmevex.feasibilityapp.utils;

import android.content.Context;
import android.widget.Toast;

import com.mitalor.sdk.dao.BaseResponse;

/**
 * Settings and checks of the feasibility screens.
 */
public class Constants {

    /** The map layer: "hybrid", "satellite", anything else is the normal map. */
    public static String map_type = "normal";

    /** True when the gateway answered status "200"; otherwise its message is shown. */
    public static boolean isResponseValid(Context context, BaseResponse.Status status) {
        if (status != null && "200".equals(status.getStatus())) return true;
        if (context != null && status != null && status.getMessage() != null)
            Toast.makeText(context, status.getMessage(), Toast.LENGTH_LONG).show();
        return false;
    }
}
