package com.zalmevex.agilelab.dartsdk.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.zalmevex.agilelab.dartsdk.activetest.SpeedResult;
import com.zalmevex.agilelab.dartsdk.activetest.SpeedResultListener;
import com.zalmevex.agilelab.dartsdk.radio2.RadioMonitor;
import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * speed result database handler
 */
public class SpeedDatabase extends SQLiteOpenHelper {
    private final Context context;
    private final SpeedResult result;
    private final List<Float> speeds = new ArrayList<>();
    private SpeedResultListener listener;
    private String networkType;
    private long startTime;
    private float speedSum = 0;
    private Handler handler = new Handler();
    /**
     * Single shared instance, created on the first getInstance call; the first context passed is
     * the one kept.
     */
    private static SpeedDatabase instance;
    private static SdkPreferences settings;

    private SpeedDatabase(final Context context) {
        super(context, "speeddb", null, 1);
        this.context = context;
        this.result = new SpeedResult();
    }

    public static SpeedDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new SpeedDatabase(context);
        }
        // settings is refreshed on every call, even when the instance already exists.
        settings = SdkPreferences.getInstance(context);

        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Speed rows and per-network time rows share this table; speed is read back from the first
        // row as a running total.
        String createQuery = "create table speedTable(" +
                "id integer primary key," +
                "date REAL," +
                "speed text," +
                "network_type text," +
                "network_time REAL)";
        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * date is stored as an empty string; speed and network_time take the given numbers.
     */
    private void insertRecord(final SQLiteDatabase db, final double speed, final String networkType, final long networkTime) {
        ContentValues values = new ContentValues();
        values.put("date", "");
        values.put("speed", speed);
        values.put("network_type", networkType);
        values.put("network_time", networkTime);
        db.insert("speedTable", null, values);
    }

    /**
     * Average speed is the stored total divided by the stored test count, e.g. a total of 30 over
     * 3 tests gives 10. The listener is kept for computePercentages.
     */
    private void fetchResults(final SpeedResultListener listener) {
        this.listener = listener;

        speeds.clear();
        startTime = System.currentTimeMillis() / 1000;

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("speedTable", new String[]{"speed"}, null, null, null, null, null);

        float speedTotal;

        if (cursor.getCount() > 0) {
            if (cursor != null) {
                speedTotal = cursor.moveToFirst() ? Float.parseFloat(cursor.getString(0)) : 0;

                //calculate speed results
                result.setAvgSpeed(speedTotal / settings.getSpeedCount());
                result.setMaxSpeed(settings.getMaxSpeed());
            }

            cursor.close();
        } else {
            // With an empty table the listener receives null here; computePercentages still runs
            // afterwards.
            db.close();
            this.listener.speedResult(null);
            return;
        }

        computePercentages();
    }

    /**
     * Each share is that network's seconds over all counted seconds times 100, e.g. 30 s of 2G out
     * of 120 s gives 25.
     */
    private void computePercentages() {
        // calculate network percentages
        SQLiteDatabase db = getReadableDatabase();

        // The IN filter leaves out rows with any other network_type, such as the empty type
        // written by addSpeed.
        Cursor cursor = db.query("speedTable", new String[]{"network_type", "network_time"},
                "network_type IN (?,?,?,?,?)",
                new String[]{"2G", "4G", "3G", "NO_COVERAGE", "FLIGHT_MODE"}, null, null, null, null);

        double twoGtime = 0;
        double threeGtime = 0;
        double fourGtime = 0;
        double noCoverageTime = 0;
        double totalTime = 0;
        double flightModeTime = 0;
        String networkType;
        double networkTime;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    networkType = cursor.getString(0);
                    networkTime = Double.valueOf(cursor.getString(1));
                    totalTime += networkTime;

                    switch (networkType) {
                        case "2G":
                            twoGtime += networkTime;
                            break;
                        case "3G":
                            threeGtime += networkTime;
                            break;
                        case "4G":
                            fourGtime += networkTime;
                            break;
                        case "NO_COVERAGE":
                            noCoverageTime += networkTime;
                            break;
                        case "FLIGHT_MODE":
                            flightModeTime += networkTime;
                            break;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();

            result.set2Gpercent((twoGtime / totalTime) * 100);
            result.set3Gpercent((threeGtime / totalTime) * 100);
            result.set4Gpercent((fourGtime / totalTime) * 100);
            // No Wi-Fi time is accumulated here, so this share is computed from zero.
            result.setWifipercent((0 / totalTime) * 100);
            result.setNoCoverage((noCoverageTime / totalTime) * 100);
            result.setFlightMode((flightModeTime / totalTime) * 100);
            // The listener receives the result only when the cursor is non-null.
            listener.speedResult(result);
        }
    }

    /**
     * Time is saved only when the stored RAT type matches the current radio state string.
     */
    public void checkNetwork() {
        networkType = settings.getRatType();
        if (RadioMonitor.currentState.toString().equals(networkType))
            saveNetworkTime();
    }

    /**
     * add speed to the stored speed total
     *
     * @param speed result
     */
    public void addSpeed(final double speed) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("speedTable", new String[]{"speed"}, null, null, null, null, null);

        float speedTotal;

        // Speed is kept as a running sum in the first row, while the count lives in preferences so
        // the average can be derived.
        if (cursor.getCount() > 0) {
            speedTotal = cursor.moveToFirst() ? Float.parseFloat(cursor.getString(0)) : 0;

            ContentValues values = new ContentValues();
            values.put("speed", speedTotal + speed);
            db.update("speedTable", values, null, null);
        } else {
            insertRecord(db, speed, "", 0);
        }

        settings.addSpeedCount(1);

        // A stored maximum of 0 means none has been recorded yet.
        if (0 == settings.getMaxSpeed() || speed > settings.getMaxSpeed())
            settings.setMaxSpeed(speed);

        cursor.close();
        db.close();
    }

    /**
     * request speed test result
     *
     * @param listener SpeedResult listener
     */
    public void requestSpeedResult(SpeedResultListener listener) {
        // Credits time on the current network before reading, so the percentages include the
        // ongoing period.
        checkNetwork();
        fetchResults(listener);
    }

    /**
     * Adds timeTaken seconds to the row for this network type, or inserts a new row with speed 0
     * when none exists.
     */
    public void addNetworkTime(String networkType, long timeTaken) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("speedTable", new String[]{"date", "network_type", "network_time"},
                "network_type=?",
                new String[]{networkType}, null, null, null);

        long secondsUsed;

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                secondsUsed = cursor.getLong(2);
                secondsUsed += timeTaken;

                ContentValues values = new ContentValues();
                values.put("network_time", secondsUsed);
                db.update("speedTable", values, "network_type=?", new String[]{networkType});
            }

            cursor.close();
            db.close();
        } else
            insertRecord(db, 0, networkType, timeTaken);
    }

    /**
     * Credits the seconds since the last save to the previously stored type, e.g. last save at
     * 1000 s and now 1060 s adds 60 s. The type is read before it is overwritten. The current
     * state then becomes the stored type for the next interval.
     */
    public void saveNetworkTime() {
        networkType = settings.getRatType();

        long time = System.currentTimeMillis();
        long currentTime = TimeUnit.MILLISECONDS.toSeconds(time);
        long diff = currentTime - settings.getRatTime();
        settings.setRatTime(currentTime);

        addNetworkTime(networkType, diff);

        settings.setRatType(RadioMonitor.currentState.toString());
    }
}
