/*
 * Keeps the SDK's settings in one SharedPreferences file and schedules the background and
 * configuration services through AlarmManager. Most values use PrefKey names as keys, while a few
 * use string resources or a literal key. The singleton constructor sets up a DartLogger with the
 * stored app id and passes it to UploadManager. uploadResults then registers this object as the
 * upload callback, and the two callbacks forward the outcome to the listener it stored, so
 * uploadResults must run before any callback arrives. enableBackground and stopService build the
 * same BackgroundService PendingIntent with request code 0, so a cancel matches the alarm that was
 * set.
 */
package com.zalmevex.agilelab.dartsdk.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.BackgroundService;
import com.zalmevex.agilelab.dartsdk.ConfigurationService;
import com.zalmevex.agilelab.dartsdk.R;
import com.zalmevex.agilelab.dartsdk.activetest.EmailResultListener;
import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.upload.UploadCallback;
import com.zalmevex.agilelab.dartsdk.upload.UploadManager;
import com.google.android.gms.location.LocationRequest;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SdkPreferences implements UploadCallback {


    /**
     * Built once by getInstance; the Context passed on later calls is ignored.
     */
    private static SdkPreferences instance;
    private final Context context;
    private final AlarmManager alarmManager;
    private final UploadManager emailSender;
    private final DartLogger uploader;
    /**
     * Static so that getMsisdn can read it without an instance; getInstance must therefore have
     * run at least once before that call.
     */
    private static SharedPreferences prefs;
    private String appVersion;
    private String testerId;
    private EmailResultListener emailListener;

    private SdkPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = this.context.getSharedPreferences("com.zalmevex.agilelab.dartsdk", 0);
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        uploader = DartLogger.getInstance();
        // If the package lookup fails, appVersion stays null and construction carries on.
        try {
            appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        emailSender = UploadManager.getInstance();
        // Captured here and refreshed by setTesterId, so uploadResults sends the current id.
        testerId = getTesterId();
        // The logger gets the stored app id, the context and a 1,000,000-byte file-size limit
        // before UploadManager receives it.
        uploader.setApiKey(getAppId());
        uploader.init(this.context);
        uploader.setMaxFileSize(1000000L);
        emailSender.setLogger(uploader);
    }

    /**
     * The first run is at the current time, and later runs repeat at getConfigServiceInterval,
     * which defaults to 12 hours (43,200,000 ms). Request code 9 keeps this PendingIntent separate
     * from the BackgroundService one, which uses code 0. Setting an alarm with a matching
     * PendingIntent replaces the earlier alarm, so repeated calls do not stack.
     */
    private void scheduleConfigService() {
        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(context.getApplicationContext(), ConfigurationService.class);
        PendingIntent pintent = PendingIntent.getService(context, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), getConfigServiceInterval(), pintent);

    }

    /**
     * The first call creates the instance, and its Context is kept in the static field after that.
     */
    public static SdkPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    public static String getMsisdn() {
        // Gives an empty string when no number has been stored.
        return prefs.getString(PrefKey.MSISDN.toString(), "");
    }

    public float getMaxSpeed() {
        return prefs.getFloat(context.getString(R.string.maxSpeed), 0);
    }

    public int getSpeedCount() {
        return prefs.getInt(context.getString(R.string.speedcount), 0);
    }

    /**
     * The user-disabled flag is cleared even when nothing gets scheduled. The alarm is set only if
     * the bg-service flag is true, and that flag defaults to false. RTC alarms do not wake a
     * sleeping device, and inexact repeating lets the system shift the firing times.
     */
    public void enableBackground() {
        setUserDisabled(false);
        if (isBgServiceEnabled()) {
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(context, BackgroundService.class);
            PendingIntent pintent = PendingIntent.getService(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), getIntervalTime(), pintent);
        }
    }

    /**
     * The config-service alarm is scheduled even when enableBackground schedules nothing.
     */
    public void startAllServices() {
        enableBackground();
        scheduleConfigService();
    }

    /**
     * Package-private so that ClientSettings can write its progress value into this same
     * preferences file.
     */
    SharedPreferences getPrefs() {
        return prefs;
    }

    public void setMaxSpeed(double maxSpeed) {
        // Stored as a float, so the double loses precision beyond float range.
        prefs.edit().putFloat(context.getString(R.string.maxSpeed), (float) maxSpeed).apply();
    }

    @Override
    public void onUploadFailed(int failedCause) {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "onUploadFailed" + failedCause);
        // The failure cause is only logged; the listener is told nothing beyond failure.
        emailListener.onFailure();
    }

    @Override
    public void onUploadComplete(int code, String res) {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "emailResut" + res);
        emailListener.onSuccess();
    }

    public void setFileSize(long fileSize) {
        prefs.edit().putLong(PrefKey.FILE_SIZE.toString(), fileSize).apply();
    }

    /**
     * The cached testerId fills all three report fields. With no tester id stored, each field is
     * "YOUR_APP_ID".
     */
    void uploadResults(EmailResultListener emailResultListener) {
        emailListener = emailResultListener;
        emailSender.setUploadCallback(this);
        emailSender.setReportId(testerId);
        emailSender.setReportType(testerId);
        emailSender.setReportSource(testerId);
        emailSender.startUpload(1, "", 1);
        emailSender.uploadRecords();
    }

    protected void setTesterId(String userId) {
        prefs.edit().putString(PrefKey.TESTER_ID.toString(), userId).apply();
        // The cached copy is updated along with the stored one, so the next uploadResults sends
        // this id.
        testerId = userId;
    }

    public void setRadioTest(boolean isRadioTest) {
        prefs.edit().putBoolean(PrefKey.RADIO_TEST.toString(), isRadioTest).apply();
    }


    AlarmManager getAlarmManager() {
        return alarmManager;
    }

    public void setLocPriority(int locPriority) {
        prefs.edit().putInt(PrefKey.LOC_PRIORITY.toString(), locPriority).apply();
    }

    public void setConfigUpdatedTime(long configUpdatedTime) {
        prefs.edit().putLong(PrefKey.CONFIG_UPDATED_TIME.toString(), configUpdatedTime).apply();
    }

    protected void setMsisdn(String mssid) {
        prefs.edit().putString(PrefKey.MSISDN.toString(), mssid).apply();
    }

    public void setLocationTest(boolean isLocationTest) {
        prefs.edit().putBoolean(PrefKey.LOCATION_TEST.toString(), isLocationTest).apply();
    }


    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Gives false when there is no active network at all.
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    public void setDistance(int distance) {
        prefs.edit().putInt(PrefKey.DISTANCE.toString(), distance).apply();
    }

    public void setIntervalTime(long intervalTime) {
        prefs.edit().putLong(PrefKey.INTERVAL_TIME.toString(), intervalTime).apply();
    }

    public void setRatType(String name) {
        prefs.edit().putString(context.getString(R.string.ratType), name).apply();
    }

    public void setWifiTest(boolean isWifiTest) {
        prefs.edit().putBoolean(PrefKey.WIFI_TEST.toString(), isWifiTest).apply();
    }

    public boolean isRadioTest() {
        return prefs.getBoolean(PrefKey.RADIO_TEST.toString(), true);
    }

    public void addSpeedCount(int count) {
        // Read-modify-write: adding 3 to a stored 5 stores 8, and a missing count starts from 0.
        prefs.edit().putInt(context.getString(R.string.speedcount), getSpeedCount() + count).apply();
    }

    public void setBgTest(long time) {
        prefs.edit().putLong(PrefKey.BG_TEST.toString(), time).apply();
    }

    public void setBatteryTest(boolean isBatteryTest) {
        prefs.edit().putBoolean(PrefKey.BATTERY_TEST.toString(), isBatteryTest).apply();
    }

    public boolean isVoiceCall() {
        return prefs.getBoolean(PrefKey.VOICE_CALL.toString(), true);
    }

    public void setLocInterval(long locInterval) {
        prefs.edit().putLong(PrefKey.LOC_INTERVAL.toString(), locInterval).apply();
    }

    /**
     * The cancel matches the alarm from enableBackground because the intent and request code 0 are
     * the same. stopBgService then clears the bg flag and stops a running service. Passing false
     * leaves the user-disabled flag unchanged instead of clearing it.
     */
    public void stopService(boolean isDisabled) {
        Intent serIntent = new Intent(context, BackgroundService.class);
        PendingIntent pintent = PendingIntent.getService(context, 0,
                serIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pintent);
        stopBgService();
        if (isDisabled) {
            setUserDisabled(true);
        }
    }

    public boolean isLocationTest() {
        return prefs.getBoolean(PrefKey.LOCATION_TEST.toString(), true);
    }

    public void setTracklogsTime(long tracklogsTime) {
        prefs.edit().putLong(PrefKey.TRACKLOGS_TIME.toString(), tracklogsTime).apply();
    }

    void setActiveTest(boolean isActiveTest) {
        prefs.edit().putBoolean(PrefKey.ACTIVE_TEST.toString(), isActiveTest).apply();
    }

    public boolean isWifiTest() {
        return prefs.getBoolean(PrefKey.WIFI_TEST.toString(), false);
    }

    public Long getConfigUpdatedTime() {
        return prefs.getLong(PrefKey.CONFIG_UPDATED_TIME.toString(), 0);
    }

    public void setBgServiceEnabled(boolean bgServiceEnabled) {
        prefs.edit().putBoolean(context.getString(R.string.bgService), bgServiceEnabled).apply();
    }

    public void setDataUploadTime(long updateTime) {
        prefs.edit().putLong(PrefKey.DATA_UPLOAD_TIME.toString(), updateTime).apply();
    }

    public void setUserDisabled(boolean isUserDisabled) {
        // Uses a literal key rather than a PrefKey. isUserEnabled reads the same key and inverts
        // it.
        prefs.edit().putBoolean("userDisabled", isUserDisabled).apply();
    }

    public long getFileSize() {
        // Defaults to 1000 when no size has been stored.
        return prefs.getLong(PrefKey.FILE_SIZE.toString(), 1000);
    }

    public void setConfigServiceInterval(long configServiceInterval) {
        prefs.edit().putLong(PrefKey.CONFIG_SERVICEINTERVAL.toString(), configServiceInterval).apply();
    }

    public long getBgTest() {
        return prefs.getLong(PrefKey.BG_TEST.toString(), 0);
    }

    public void setRatTime(long ratTime) {
        prefs.edit().putLong(context.getString(R.string.ratTime), ratTime).apply();
    }

    public int getLocPriority() {
        return prefs.getInt(PrefKey.LOC_PRIORITY.toString(), LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    public long getTracklogsTime() {
        return prefs.getLong(PrefKey.TRACKLOGS_TIME.toString(), 60000);
    }

    public long getIntervalTime() {
        // Defaults to 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. enableBackground uses
        // this value as the alarm period.
        return prefs.getLong(PrefKey.INTERVAL_TIME.toString(), 30 * 60 * 1000);
    }

    public long getDataUploadTime() {
        return prefs.getLong(PrefKey.DATA_UPLOAD_TIME.toString(), 0);
    }

    public float getDistance() {
        // Stored as an int and widened to float on return; defaults to 40.
        return prefs.getInt(PrefKey.DISTANCE.toString(), 40);
    }

    public boolean isBatteryTest() {
        return prefs.getBoolean(PrefKey.BATTERY_TEST.toString(), true);
    }

    public long getConfigServiceInterval() {
        return prefs.getLong(PrefKey.CONFIG_SERVICEINTERVAL.toString(), TimeUnit.HOURS.toMillis(12));
    }

    public String getUploadUrl() {
        return "https://ingest.example/Ingress/records/open/mobile/create/";
    }

    public String getTesterId() {
        // When no tester id is stored, this gives the same default string as getAppId.
        return prefs.getString(PrefKey.TESTER_ID.toString(), "YOUR_APP_ID");
    }

    public String getAppId() {
        return prefs.getString(PrefKey.APP_ID.toString(), "YOUR_APP_ID");
    }

    void stopBgService() {
        // The flag is cleared first, so a later enableBackground schedules nothing until
        // setBgServiceEnabled(true) is called again.
        setBgServiceEnabled(false);
        Intent serIntent = new Intent(context, BackgroundService.class);
        context.stopService(serIntent);
    }

    public boolean isActiveTest() {
        // Defaults to true when never set.
        return prefs.getBoolean(PrefKey.ACTIVE_TEST.toString(), true);
    }

    public boolean isBgServiceEnabled() {
        return prefs.getBoolean(context.getString(R.string.bgService), false);
    }

    public boolean isUserEnabled() {
        return !prefs.getBoolean("userDisabled", false);
    }

    public long getRatTime() {
        return prefs.getLong(context.getString(R.string.ratTime), 0);
    }

    public String getRatType() {
        return prefs.getString(context.getString(R.string.ratType), "");
    }

    /**
     * Keys come from toString, which here is the constant name, so renaming a constant makes
     * values saved under the old name unreadable.
     */
    public enum PrefKey {
        RADIO_TEST, ENABLE, DISTANCE, INTERVAL_TIME, TRACKLOGS_TIME, LOCATION_TEST, WIFI_TEST,
        VOICE_CALL, BATTERY_TEST, EMAIL_ADDRESS, FILE_SIZE, CONFIG_SERVICEINTERVAL, CONFIG_UPDATED_TIME, ACTIVE_TEST, LOC_INTERVAL, LOC_PRIORITY, TESTER_ID, MSISDN, BG_TEST, DATA_UPLOAD_TIME, APP_ID
    }
}
