/*
 * Alarm-driven trigger for AMService. setAlarm arms a one-shot wake-up alarm that broadcasts back
 * to this receiver, and onReceive then starts AMService under a wake lock, skipping users without
 * an app8Role once 21:00 has passed. AMService releases that wake lock through
 * completeWakefulIntent when it ends.
 */
package in.gida.konnect;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Calendar;
import java.util.Date;

public class AMReceiver extends WakefulBroadcastReceiver {

    /**
     * Created together on the first setAlarm call and then reused, so cancelAlarm does nothing on
     * an instance that never set an alarm.
     */
    private AlarmManager alarm;
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar cal = Calendar.getInstance();
        // Today at 21:00:00 in the device time zone; the milliseconds keep their current value
        // because this set() call leaves that field alone.
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),21,0,0);
        Date today = new Date();

        // Starts the service when no user is loaded, when the user has an app8Role, or before
        // 21:00 otherwise; e.g. a user with no app8Role gets no check at 21:30.
        if(G.user==null || G.user.app8Role!=null || (G.user.app8Role==null && today.getTime()<cal.getTime().getTime())) {
            Intent service = new Intent(context, AMService.class);
            // startWakefulService holds a wake lock until AMService calls completeWakefulIntent
            // with this intent.
            startWakefulService(context, service);
        }
        setResultCode(Activity.RESULT_OK);
    }

    public void setAlarm(Context context, long millis) {
        if(alarm==null) {
            alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AMReceiver.class);
            // Request code 0 with no flags matches the same PendingIntent each time, so a new
            // alarm replaces the earlier one and cancel removes it.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        // From API 23, setAndAllowWhileIdle lets the alarm fire during Doze; both branches
        // schedule one delivery millis after now on the elapsed-time clock, waking the device.
        if (Build.VERSION.SDK_INT >= 23) {
            alarm.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + millis, pendingIntent);
        } else {
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + millis, pendingIntent);
        }
    }

    public void cancelAlarm() {
        if (alarm != null) {
            alarm.cancel(pendingIntent);
        }
    }

}
