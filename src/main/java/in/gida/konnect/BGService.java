package in.gida.konnect;

import android.Manifest;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

/**
 * The background service: push registration, the sync-queue sender, the location refresh and the
 * reminder scheduling.
 */
public class BGService extends Service {

    /** The broadcast action to the UI; extra "action" is LOGOUT or RESET_PAGER. */
    public static final String BG_MESSAGE = "in.gida.konnect.BG_MESSAGE";
    /** Sent by AMService on each alarm: refresh G.currentLocation. */
    public static final String GET_LOCATION = "in.gida.konnect.getlocation";
    /** The reminder alarm's period: AMService's reminder windows are five minutes wide. */
    static final long ALARM_MILLIS = 5 * 60 * 1000;
    /** The periodic job that restarts this service (JobScheduler's shortest period). */
    static final int JOB_ID = 1001;
    static final long JOB_MILLIS = 15 * 60 * 1000;

    private final AMReceiver alarm = new AMReceiver();

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLocation();
            // each alarm is one-shot: the tick that asked for the location sets the next one
            alarm.setAlarm(BGService.this, ALARM_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // started at boot or by the job the process may hold no state yet
        if (G.url == null) G.loadSettings(this);
        if (G.sp == null) G.sp = getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE);
        if (G.dbh == null) G.dbh = DatabaseHelper.getInstance(this);
        if (G.user == null && G.sp.getString("user", null) != null) {
            try {
                G.user = User.fromJSON(new JSONObject(G.sp.getString("user", null)));
            } catch (Exception e) {
            }
        }
        if (G.deviceId == null) G.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (G.deviceId == null) G.deviceId = G.sp.getString("deviceId", null);
        if (G.gcmId == null) G.gcmId = getRegistrationId();
        if (G.gcmId == null) registerInBackground();
        IntentFilter filter = new IntentFilter(GET_LOCATION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        alarm.setAlarm(this, ALARM_MILLIS);
        scheduleJob();
        if (G.user != null) {
            G.dbh.getSyncDataCount();
            G.syncWithServer();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The stored push token, or null (read through G.sp, so Main may call it on its own instance). */
    public String getRegistrationId() {
        return G.sp == null ? null : G.sp.getString("gcmId", null);
    }

    /**
     * Asks Firebase for the push token; when it arrives it is stored and set as G.gcmId, which
     * every later request sends to the server.
     */
    public void registerInBackground() {
        final SharedPreferences sp = G.sp;
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
                G.gcmId = result.getToken();
                sp.edit().putString("gcmId", G.gcmId).apply();
            });
        } catch (Exception e) {
            // no Firebase app or no Play services: the next login tries again
        }
    }

    /** G.currentLocation from the newest last-known fix of any provider. */
    void refreshLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String p : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
            }
        }
        if (best != null) G.currentLocation = best;
    }

    private void scheduleJob() {
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (Build.VERSION.SDK_INT >= 24 && js.getPendingJob(JOB_ID) != null) return;
        js.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, BGJobService.class))
                .setPeriodic(JOB_MILLIS)
                .setPersisted(true)
                .build());
    }
}
