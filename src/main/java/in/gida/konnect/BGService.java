package in.gida.konnect;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service: push registration, the sync-queue sender, the location refresh and the
 * reminder scheduling.
 */
public class BGService extends Service {

    /** The broadcast action to the UI; extra "action" is LOGOUT or RESET_PAGER. */
    public static final String BG_MESSAGE = "in.gida.konnect.BG_MESSAGE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The stored push token, or null. */
    public String getRegistrationId() {
        return null;
    }

    public void registerInBackground() {
    }
}
