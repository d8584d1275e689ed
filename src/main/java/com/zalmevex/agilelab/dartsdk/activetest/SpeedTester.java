/*
 * Measures download throughput by streaming one large image from a server base URL in an AsyncTask
 * for at most 15 seconds. The background loop adds each chunk to totals shared with the outer
 * class and recomputes megabits and elapsed time, while progress callbacks on the main thread
 * report the running average to the SpeedTestListener. When the task ends, the result is logged
 * through DartLogger. On success it is also stored in SpeedDatabase and reported as complete, and
 * the next stage is started through the ActiveSpeedTest's signal monitor. Background errors reach
 * the listener's onError by way of a Handler; start resets all state and must precede each run,
 * and cancel flags running tasks to stop.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.logging.SpeedDatabase;
import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class SpeedTester {
    private final ArrayList<Double> speedSamples = new ArrayList<Double>();
    private final ArrayList<Long> timeSamples = new ArrayList<Long>();
    private final ArrayList<Double> byteSamples = new ArrayList<Double>();
    /**
     * Per-task sample lists are indexed by task index and seeded by start with one entry each, so
     * a task can set its slot; the size of sampleIndexes is the divisor in averageBytes and
     * averageTime.
     */
    private final ArrayList<Integer> sampleIndexes = new ArrayList<Integer>();
    private final ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private final Handler handler = new Handler();
    private final double bitsScale = 0.00762939453125D;
    /**
     * Re-posts itself every second while a listener is set, reporting instantSpeed, and keeps
     * running until cancelUpdate removes it.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                if (Config.debugEnabled) {
                    Log.d("Dartsdk", "downloadspeed " + instantSpeed());
                }

                listener.onDownloadUpdate(instantSpeed());
                scheduleUpdate();
            }
        }
    };
    private final SdkPreferences networkChecker;
    /**
     * Created with no explicit Looper, so it binds to the thread that constructs SpeedTester,
     * which must have one; onError then runs on that thread even though the error came from the
     * download thread.
     */
    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.getData() != null) {
                String errorMsg = msg.getData().getString("msg");
                if (listener != null) {
                    listener.onError(TestType.DOWNLOAD.toString(), errorMsg);
                }
            }

        }
    };
    private Context context;
    private long timeDelta;
    private long lastTime;
    private long totalBytes;
    private long lastBytes;
    private String downloadUrl;
    private String baseUrl;
    private boolean succeeded;
    private int testIndex;
    private int sampleCount;
    private DownloadTask downloadTask;
    private ArrayList<String> messages = new ArrayList<String>();
    private SpeedTestListener listener;
    private double lastSpeed = 0.0D;
    private final ActiveSpeedTest serverProvider;
    private final SpeedDatabase speedCallback;
    private final DartLogger resultReporter;
    private double megabits = 0.0D;
    private long elapsedSeconds = 0L;
    private double elapsedSecondsExact = 0.0D;
    private long startTime = 0L;
    private long timestamp = 0L;

    public SpeedTester(Context context, ActiveSpeedTest serverProvider) {
        this.context = context;
        this.serverProvider = serverProvider;
        this.resultReporter = com.zalmevex.agilelab.dartsdk.logging.DartLogger.getInstance();
        this.speedCallback = com.zalmevex.agilelab.dartsdk.logging.SpeedDatabase.getInstance(context);
        this.networkChecker = com.zalmevex.agilelab.dartsdk.settings.SdkPreferences.getInstance(context);
    }

    /**
     * Carries the message across threads in a Bundle under "msg" and stops the periodic update.
     */
    private void reportError(String msg) {
        Message message = this.errorHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.setData(bundle);
        this.errorHandler.sendMessage(message);
        this.cancelUpdate();
    }

    /**
     * megabits divided by exact elapsed seconds. For example, 2,621,440 bytes is 2,621,440 * 8 /
     * 1,048,576 = 20 megabits, and over 2.0 s that gives 10.0. Returns 0 before any time has
     * elapsed.
     */
    private double averageSpeed() {
        return this.elapsedSecondsExact > 0.0D ? com.zalmevex.agilelab.dartsdk.radio2.NumberUtils.roundTwoDecimals(this.megabits / this.elapsedSecondsExact) : 0.0D;
    }

    /**
     * Bytes since the previous call divided by milliseconds since the previous call, scaled by the
     * constant: 131,072 bytes in 1000 ms gives 0.00762939453125 * 131072 / 1000 = 1.0. Each call
     * moves lastTime and lastBytes forward, so it consumes the interval it reports.
     */
    private double instantSpeed() {
        long now = System.currentTimeMillis();
        this.timeDelta = now - this.lastTime;
        this.lastTime = now;
        long delta = this.totalBytes - this.lastBytes;

        this.lastBytes = this.totalBytes;
        return this.timeDelta > 0L ? com.zalmevex.agilelab.dartsdk.radio2.NumberUtils.roundTwoDecimals(0.00762939453125D * (double)delta / (double)this.timeDelta) : 0.0D;
    }

    private void scheduleUpdate() {
        this.handler.postDelayed(this.updateTask, 1000L);
    }

    private void cancelUpdate() {
        this.handler.removeCallbacks(this.updateTask);
    }

    /**
     * Only sets flags; each task notices at its next chunk, then ends, and its finish reports
     * onActiveStop.
     */
    public void cancel() {
        DownloadTask t;
        for(Iterator iterator = this.tasks.iterator(); iterator.hasNext(); t.stop()) {
            t = (DownloadTask)iterator.next();
        }

    }

    public void start(SpeedTestListener _listener, String url, int samples) {
        this.listener = _listener;
        this.testIndex = 0;
        this.succeeded = true;
        this.speedSamples.clear();
        this.tasks.clear();
        this.messages.clear();
        this.byteSamples.clear();
        this.sampleIndexes.clear();
        this.timeSamples.clear();
        this.elapsedSeconds = 0L;
        this.elapsedSecondsExact = 0.0D;
        this.startTime = 0L;
        // samples is only recorded for the log event; exactly one task is started regardless.
        this.sampleCount = samples;
        this.lastBytes = 0L;
        this.totalBytes = 0L;
        this.baseUrl = url;
        // The file name is appended directly, so url must end with a path separator.
        this.downloadUrl = this.baseUrl + "random4000x4000.jpg";
        int index = 0;
        this.downloadTask = new DownloadTask(index);
        this.tasks.add(this.downloadTask);
        this.speedSamples.add(Double.valueOf(0.0D));
        this.timeSamples.add(Long.valueOf(0L));
        this.sampleIndexes.add(index);
        this.byteSamples.add(Double.valueOf(0.0D));
        // The task is started only through the thread-pool executor, which needs API level 11;
        // below that, start returns without running it.
        if (Build.VERSION.SDK_INT >= 11) {
            this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public int averageBytes() {
        int total = 0;

        double bytes;
        // Each addition is cast back to int, dropping fractions; with one task the average equals
        // that task's byte total.
        for(Iterator iterator = this.byteSamples.iterator(); iterator.hasNext(); total = (int)((double)total + bytes)) {
            bytes = (Double)iterator.next();
        }

        return this.sampleIndexes.size() > 0 ? total / this.sampleIndexes.size() : total;
    }

    /**
     * Same scheme as averageBytes, over each task's elapsed milliseconds.
     */
    public int averageTime() {
        int total = 0;

        long time;
        for(Iterator iterator = this.timeSamples.iterator(); iterator.hasNext(); total = (int)((long)total + time)) {
            time = (Long)iterator.next();
        }

        return this.sampleIndexes.size() > 0 ? total / this.sampleIndexes.size() : total;
    }

    class DownloadTask extends AsyncTask {
        Integer index = 0;

        boolean cancelled = false;
        String errorMessage = "";
        double totalBytes = 0.0D;
        long elapsed = 0L;
        long lastTick;
        long startTime;

        DownloadTask(int idx) {
            this.index = idx;
        }

        protected String downloadInBackground(Object... params) {
            try {
                URL url = new URL(SpeedTester.this.downloadUrl);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                InputStream in = new BufferedInputStream(connection.getInputStream(), 8192);
                byte[] buffer = new byte[1024];

                this.startTime = System.currentTimeMillis();
                if (SpeedTester.this.startTime == 0L) {
                    SpeedTester.this.startTime = this.startTime;
                }

                int bytesRead;
                // Stops at end of stream or once 15000 ms have passed since this task began;
                // lastTick starts at 0, so the first read is never cut off by the time check.
                while((bytesRead = in.read(buffer)) != -1 && this.lastTick - this.startTime < 15000L) {
                    // Checked after a read, so a cancel takes effect one chunk later; succeeded is
                    // cleared so finish does not report success.
                    if (this.cancelled) {
                        SpeedTester.this.succeeded = false;
                        this.publishProgress(new String[0]);
                        in.close();
                        return null;
                    }

                    SpeedTester.this.totalBytes += (long)bytesRead;
                    this.lastTick = System.currentTimeMillis();
                    this.totalBytes = SpeedTester.this.totalBytes;
                    SpeedTester.this.byteSamples.set(this.index, this.totalBytes);
                    this.elapsed = this.lastTick - this.startTime;
                    SpeedTester.this.timeSamples.set(this.index, this.elapsed);
                    if (this.elapsed > 0L) {
                        SpeedTester.this.megabits = 0.0D;

                        double duration;
                        // Rebuilds megabits from every task's byte slot each time; the loop
                        // variable holds a byte count, which is multiplied by 8 and divided by
                        // 1,048,576.
                        for(Iterator it = SpeedTester.this.byteSamples.iterator(); it.hasNext(); SpeedTester.this.megabits += duration * 8.0D / 1048576.0D) {
                            duration = (Double)it.next();
                        }

                        // Time is measured from the earliest task start stored in
                        // SpeedTester.startTime, not from this task's own start.
                        long seconds = (long)((double)(this.lastTick - SpeedTester.this.startTime) * 0.001D);
                        SpeedTester.this.elapsedSeconds = seconds;
                        SpeedTester.this.elapsedSecondsExact = (double)(this.lastTick - SpeedTester.this.startTime) * 0.001D;
                    }

                    this.publishProgress(new String[0]);
                }

                in.close();
                return null;
            } catch (Exception ex) {
                // The error reaches onError via the handler, succeeded is cleared, and
                // errorMessage goes into the log event that finish writes.
                SpeedTester.this.reportError(ex.toString());
                SpeedTester.this.succeeded = false;
                this.errorMessage = ex.toString();
                return null;
            }
        }

        void stop() {
            SpeedTester.this.succeeded = false;
            this.cancelled = true;
        }

        /**
         * Runs on the main thread and always writes the log event first. After that, exactly one
         * branch applies: a cancelled run gives onActiveStop(true), a successful run stores and
         * reports the average and starts the next stage, and a failed uncancelled run adds nothing
         * beyond the earlier onError.
         */
        protected void finish(String result) {
            super.onPostExecute(result);
            if (Config.debugEnabled) {
                Log.d("Dartsdk", " download test onPostExecute " + SpeedTester.this.averageSpeed());
            }

            SpeedTester.this.resultReporter.logRadioEvent(com.velnelor.express.network.dart.codec.types.TestType.DOWNLOAD, true, SpeedTester.this.averageBytes(), SpeedTester.this.averageTime(), SpeedTester.this.sampleCount, (float)SpeedTester.this.averageSpeed(), this.errorMessage, true);
            if (this.cancelled) {
                if (SpeedTester.this.listener != null) {
                    SpeedTester.this.listener.onActiveStop(true);
                }
            } else if (SpeedTester.this.succeeded) {
                if (SpeedTester.this.speedCallback != null) {
                    SpeedTester.this.speedCallback.addSpeed(SpeedTester.this.averageSpeed());
                }

                if (SpeedTester.this.listener != null) {
                    SpeedTester.this.listener.onDownloadComplete(SpeedTester.this.averageSpeed());
                }

                if (Config.debugEnabled) {
                    Log.d("Dartsdk", "upload " + SpeedTester.this.baseUrl);
                }

                // The next stage (logged as upload) gets the same baseUrl and listener; without
                // connectivity the listener gets an error instead.
                if (SpeedTester.this.networkChecker.isNetworkConnected(SpeedTester.this.context)) {
                    SpeedTester.this.serverProvider.getSignalMonitor().start(SpeedTester.this.baseUrl, SpeedTester.this.serverProvider, SpeedTester.this.listener);
                } else {
                    SpeedTester.this.reportError("Internet not available");
                }
            }

        }

        /**
         * Reports the running average, not instantSpeed, after every chunk read.
         */
        protected void publish(String... values) {
            super.onProgressUpdate(values);
            if (SpeedTester.this.listener != null) {
                SpeedTester.this.listener.onDownloadUpdate(SpeedTester.this.averageSpeed());
            }

        }

        @Override
        protected void onPreExecute() {
            // Clears the cancel flag just before the background work begins.
            this.cancelled = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.downloadInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.publish((String[])values);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.finish((String)result);
        }
    }
}
