package com.zalmevex.agilelab.dartsdk.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.BackgroundService;
import com.zalmevex.agilelab.dartsdk.DataNetworks;
import com.zalmevex.agilelab.dartsdk.R;
import com.zalmevex.agilelab.dartsdk.activetest.ActiveSpeedTest;
import com.zalmevex.agilelab.dartsdk.activetest.EmailResultListener;
import com.zalmevex.agilelab.dartsdk.activetest.FusedLocationListener;
import com.zalmevex.agilelab.dartsdk.activetest.RadioInformation;
import com.zalmevex.agilelab.dartsdk.activetest.RadioListener;
import com.zalmevex.agilelab.dartsdk.activetest.SpeedResultListener;
import com.zalmevex.agilelab.dartsdk.activetest.SpeedTestListener;
import com.zalmevex.agilelab.dartsdk.logging.SpeedDatabase;
import com.google.android.gms.location.LocationRequest;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Entry point that wraps SdkPreferences, ActiveSpeedTest, RadioInformation and SpeedDatabase. One
 * shared instance exists per process.
 */
public class ClientSettings {


    private static ClientSettings clientSettings;
    private final SdkPreferences defaultSettings;
    private final SharedPreferences sharedPrefs;
    /**
     * A Handler with no Looper argument binds to the creating thread's Looper. The first
     * getClientSettings call must come from a thread that has one, or construction throws.
     */
    private final Handler dbHandler = new Handler();
    private final SpeedDatabase dbHelper;
    private final RadioInformation radioInfo;
    private final ActiveSpeedTest pingTest;
    private SpeedTestListener eventListener;
    private final Context context;

    private ClientSettings(Context context) {
        this.context = context;
        defaultSettings = SdkPreferences.getInstance(this.context);
        pingTest = ActiveSpeedTest.getInstance(this.context);
        radioInfo = RadioInformation.radioInstance(this.context);
        sharedPrefs = defaultSettings.getPrefs();
        dbHelper = SpeedDatabase.getInstance(this.context);
    }

    /**
     * Lazy and unsynchronized. The context from the first call is kept for the process lifetime,
     * and later contexts are ignored.
     */
    public static ClientSettings getClientSettings(Context context) {
        if (clientSettings == null) {
            clientSettings = new ClientSettings(context);
        }
        return clientSettings;
    }

    private void setLocationRequest(int locInterval, int locPriority) {
        defaultSettings.setLocInterval(locInterval);
        defaultSettings.setLocPriority(locPriority);
    }

    private void setSettingProgress(int progress) {
        sharedPrefs.edit().putInt(context.getString(R.string.progress), progress).apply();
    }

    private void startRadioListening(RadioListener radiolistener) {
        radioInfo.startRadioListening(radiolistener);
    }

    private void startSdkService() {
        // A stored progress above 5 turns both flags on before the check below, so the alarm gets
        // scheduled. At 5 or less, only an earlier enabled flag schedules it.
        if (getSettingProgress() > 5) {
            setActiveTest(true);
            defaultSettings.setBgServiceEnabled(true);
        }
        AlarmManager alarmManager = defaultSettings.getAlarmManager();
        defaultSettings.setUserDisabled(false);
        if (defaultSettings.isBgServiceEnabled()) {
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(context, BackgroundService.class);
            // Request code 0 with this intent matches the PendingIntent that
            // SdkPreferences.stopService cancels. FLAG_UPDATE_CURRENT replaces that alarm rather
            // than adding a second one.
            PendingIntent pintent = PendingIntent.getService(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The first run is due now, then it repeats at the stored interval. Being inexact, the
            // system may shift it to batch alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), defaultSettings.getIntervalTime(), pintent);
        }
    }

    /**
     * True records the user disable and cancels the alarm. False only clears the disabled flag and
     * schedules nothing.
     */
    private void stopPassiveTest(boolean setdata) {
        defaultSettings.setUserDisabled(setdata);
        if (setdata) {
            defaultSettings.stopService(setdata);
        }
    }

    /**
     * @param speedListener to get the Speed calculation details
     */
    public void calculateSpeed(final SpeedResultListener speedListener) {
        // Runs on the thread whose Looper dbHandler was bound to at construction.
        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                dbHelper.requestSpeedResult(speedListener);
            }
        });

    }

    /**
     * @return to get the setting seekbar progress value
     */
    public int getSettingProgress() {
        // The default of 6 falls in the lowest enabled band, so an unset value counts as enabled
        // in startSdkService.
        return sharedPrefs.getInt(context.getString(R.string.progress), 6);
    }

    public String getVoiceNumber() {
        return Config.voiceNumber;
    }

    public boolean isWifiConnected() {
        return DataNetworks.isConnected(context);
    }

    public RadioInformation radioInfoObj() {
        return radioInfo;
    }

    /**
     * This method sets the Active Speed test value either true or false
     *
     * @param test boolean value of the speed test
     */
    public void setActiveTest(boolean test) {
        defaultSettings.setActiveTest(test);
    }

    /**
     * Used to Set the debug value of the Application. <br>
     * if it is true then debug messages are written to the log
     *
     * @param isDebug - true to enable debug logging
     */
    public void setDebug(boolean isDebug) {
        // Static, so the flag applies process-wide and is not persisted.
        Config.debugEnabled = isDebug;
    }

    /**
     * @param listener is called when there is change in Latitude and Longitude
     */
    public void setFusedListener(FusedLocationListener listener) {
        radioInfo.setLocationListener(listener);
    }

    public void setPassivesdkInterval(long interval) {
        defaultSettings.setIntervalTime(interval);
    }


    /**
     * Bands are 0–5 off, 6–30, 31–55, 56–80 and 81–100. Values outside 0–100 change no schedule
     * but are still stored below.
     */
    public void setProgressInterval(int progress) {
        // Stored before the band's work, so getSettingProgress inside startSdkService sees this
        // value, not the previous one.
        setSettingProgress(progress);
        if (progress >= 0 && progress <= 5) {
            setActiveTest(false);
            defaultSettings.setBgServiceEnabled(false);
            defaultSettings.stopBgService();
            stopPassiveTest(true);
        } else if (progress > 5 && progress <= 30) {
            // The interval is written before startSdkService, because scheduling reads it back
            // through getIntervalTime.
            defaultSettings.setIntervalTime(TimeUnit.HOURS.toMillis(12));
            defaultSettings.setBgTest(0);
            // The int cast fits: 12 h is 43,200,000 ms, below the int maximum of 2,147,483,647.
            // Intervals beyond about 24.8 days would overflow.
            setLocationRequest((int) TimeUnit.HOURS.toMillis(12), LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            startSdkService();
        } else if (progress > 30 && progress <= 55) {
            defaultSettings.setIntervalTime(TimeUnit.HOURS.toMillis(12));
            defaultSettings.setBgTest(0);
            setLocationRequest((int) TimeUnit.HOURS.toMillis(1), LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            startSdkService();
        } else if (progress > 55 && progress <= 80) {
            defaultSettings.setIntervalTime(TimeUnit.HOURS.toMillis(1));
            defaultSettings.setBgTest(TimeUnit.HOURS.toMillis(12));
            setLocationRequest((int) TimeUnit.MINUTES.toMillis(15), LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Distance is set only in the two upper bands. Lower bands keep the last stored value,
            // which defaults to 40.
            defaultSettings.setDistance(2000);
            startSdkService();
        } else if (progress > 80 && progress <= 100) {
            defaultSettings.setIntervalTime(TimeUnit.MINUTES.toMillis(15));
            defaultSettings.setBgTest(TimeUnit.HOURS.toMillis(1));
            setLocationRequest((int) TimeUnit.MINUTES.toMillis(5), LocationRequest.PRIORITY_HIGH_ACCURACY);
            defaultSettings.setDistance(200);
            startSdkService();
        }
    }

    /**
     * Used to call the TesterId and MsisdnId for the User Logging
     *
     * @param testerId - User entered email-id.
     * @param msisdn   - Mobile Number of the User.
     */
    public void setUserMailId(String testerId, String msisdn) {
        defaultSettings.setTesterId(testerId);
        defaultSettings.setMsisdn(msisdn);
    }

    /**
     * Set the Voice call number for Voice call Tests
     *
     * @param voiceNumber - Number dialled in voice call tests.
     */
    public void setVoiceNumber(String voiceNumber) {
        // Static and not persisted. It returns to "121" when the process restarts.
        Config.voiceNumber = voiceNumber;
    }

    public void startBgService() {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "startBgService");
        // Schedules the background alarm only if it is enabled, and always schedules the config
        // service.
        defaultSettings.startAllServices();
    }

    /**
     * Used to start the Speed test on User ON button click.
     *
     * @param listener         - to get the speed test results
     * @param radioListener    - to get the Radio change results
     * @param locationListener - used to get the Location of the User while performing the test
     */
    public void startSpeedTest(SpeedTestListener listener, RadioListener radioListener, FusedLocationListener locationListener) {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "startSpeedTest");
        startRadioListening(radioListener);
        setFusedListener(locationListener);
        pingTest.startTest(listener);
    }

    /**
     * Used to stop the Speed test on User Cancel test initiation or User OFF click.
     */
    public void stopActiveTest() {
        pingTest.stopTest();
    }

    /**
     * To stop the Radio Listeners invocations
     */
    public void stopRadioListening() {
        radioInfo.stopListening();
    }

    /**
     * Used to upload the logged results with the set tester id.
     *
     * @param emailResultListener - which report the status of the upload whether it is success or failure.
     */
    public void uploadActiveResults(EmailResultListener emailResultListener) {
        defaultSettings.uploadResults(emailResultListener);
    }


}
