/*
 * Starts BGService for any broadcast this receiver gets, whatever the intent's action.
 */
package in.gida.konnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BGService.class));
    }
}
