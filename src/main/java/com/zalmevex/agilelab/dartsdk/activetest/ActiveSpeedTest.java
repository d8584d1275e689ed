/*
 * Runs an active network test in three stages: a race of latency requests to three speed test
 * servers picks a server, a ping series measures latency to it, and a download test then runs
 * against it. startTest launches the race on a three-thread pool. The first worker to get HTTP 200
 * posts its server to a main-looper Handler, which stops the pool and starts a PingTask. PingTask
 * reports a running average to the listener and, on success, hands off to the download phase. The
 * shared cancelled flag, set by stopTest, is checked at each stage, and errors reach the listener
 * through errorHandler.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.DataNetworks;
import com.zalmevex.agilelab.dartsdk.R;
import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.radio.RadioTracker;
import com.zalmevex.agilelab.dartsdk.radio2.CellInfoProvider;
import com.zalmevex.agilelab.dartsdk.radio2.NetworkSettings;
import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.zalmevex.agilelab.dartsdk.settings.SdkPreferences;
import com.velnelor.express.network.dart.codec.types.LocationProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ActiveSpeedTest implements LocationCallback
{
    /**
     * Single shared instance, created on the first getInstance call; the static collaborators
     * below are reassigned on every call.
     */
    private static ActiveSpeedTest instance;
    private static DartLogger dartLogger;
    private static CellInfoProvider cellInfoProvider;
    private static NetworkSettings networkSettings;
    private static RadioTracker radioTracker;
    private final Context context;
    private ConnectivityManager connectivityManager;
    private boolean roaming = false;
    private AsyncTask pingTask;
    private final LocationTracker connectionMonitor;
    private SpeedTestListener listener;
    private UploadTest signalMonitor;
    private SpeedTester downloadTest;
    private int averagePing = 0;
    private int pingCount = 0;
    private long totalPingTime = 0;
    /**
     * Candidate servers, each overridable by a system property with a built-in default otherwise;
     * every entry must end with a slash because latency.txt is appended directly.
     */
    private final String[] serverUrls = new String[]{System.getProperty("konnect.dartNode1", "http://node1.speedtest.example/speedtest/"), System.getProperty("konnect.dartNode2", "http://node2.speedtest.example/speedtest/"), System.getProperty("konnect.dartNode3", "http://node3.speedtest.example/speedtest/")};
    private long bestPing = 0;
    private String serverUrl = "";
    /**
     * pingUrl is the server that won the race and stays empty until the first HTTP 200, which is
     * how only one worker posts it; serverUrl is the server the ping series and download test use.
     */
    private String pingUrl = "";
    private int serverCount;
    /**
     * Set by stopTest and cleared by launchPings and the PingTask constructor; checked by the
     * workers, the message handler and PingTask.
     */
    private boolean cancelled = false;
    private Handler messageHandler;
    private final SdkPreferences settings;
    /**
     * Counts exceptions during the race; the third, one per server, reports a ping error.
     */
    private int pingFailCount = 0;
    private int networkType;
    private long responseTime;
    private ExecutorService executor;
    private ActiveSpeedTest(Context context, int numPings) {
        this.context = context;
        pingSampleCount = numPings;
        settings = SdkPreferences.getInstance(this.context);
        RadioInformation.radioInstance(this.context);
        connectionMonitor = LocationTracker.getInstance(this.context);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns the singleton, creating it with six pings on the first call; later calls leave the
     * instance unchanged but refresh the logger and radio collaborators from the given context.
     */
    public static ActiveSpeedTest getInstance(Context context) {
        if (instance == null) {
            instance = new ActiveSpeedTest(context, 6);
        }
        dartLogger = DartLogger.getInstance();
        cellInfoProvider = CellInfoProvider.getInstance(context);
        networkSettings = NetworkSettings.getInstance(context);
        radioTracker = RadioTracker.getInstance(context, dartLogger, cellInfoProvider, networkSettings);
        return instance;
    }

    private final int pingSampleCount;

    // Pings one server; the first one to answer becomes the test server.
    private void pingServer(String startAddr) {
        try {
            int responseCode = 0;
            // Times a GET for latency.txt from just before opening the connection until the
            // response code arrives, e.g. a start of 1,000,000,000 ns and a response at
            // 1,040,000,000 ns give 40,000,000 ns.
            URL url = new URL(startAddr + "latency.txt");
            long StartTime = System.nanoTime();
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {
                responseTime = System.nanoTime();
                if (Config.debugEnabled)
                    Log.d("Dartsdk", "response" + startAddr);
            }
            // disconnect the connection
            urlConnection.disconnect();
            // bestPing holds the shortest round trip in nanoseconds; zero means none has been
            // recorded yet.
            // the three workers race: one at a time picks
            synchronized (this) {
            // A later, faster response lowers bestPing but leaves pingUrl unchanged, so the chosen
            // server does not depend on bestPing.
            if (responseCode == 200 && (bestPing==0||bestPing>responseTime-StartTime)){
                bestPing=responseTime - StartTime;
                if (pingUrl.length()==0){
                pingUrl=startAddr;
                if (Config.debugEnabled)
                    Log.d("Dartsdk"," checkpingurl final"+pingUrl);
                // Message code 1 carries the server URL to messageHandler, which runs on the main
                // thread.
                postServerUrl(1,pingUrl);
                }
                if (Config.debugEnabled)
                    Log.d("Dartsdk","sendMessage"+pingUrl);
            }
            }
        } catch (Exception ioException) {
            // Only exceptions count as failures; a non-200 reply neither counts here nor posts a
            // server. The count is read inside the lock so exactly one worker sees three and
            // reports the error.
            int failures;
            synchronized (this) { failures = ++pingFailCount; }
            if (Config.debugEnabled) {
                Log.d("Dartsdk", "checkPing exception" + ioException.getMessage() + "checkPingCount" + pingFailCount);
            }
            if (failures==3){
                sendError("Ping Test Failed Try aggain Later");
            }
        }
    }

    /**
     * Relies on messageHandler, which each PingWorker constructor assigns before its worker runs.
     */
    public void postServerUrl(int i, String url) {
        messageHandler.obtainMessage(i, url).sendToTarget();
    }

    @Override
    public void onLocationUpdate(Location location) {
        reportLocation(location);
    }

    /**
     * Forwards a location fix from the tracker registered in startTest to the logger; accuracy,
     * altitude and speed are truncated to int.
     */
    private void reportLocation(Location location) {
        dartLogger.logSpeedTest(location.getLatitude(), location.getLongitude(), (int) location.getAccuracy(),
                (int) location.getAltitude(), (int) location.getSpeed(), location.getBearing(),
                LocationProvider.fromString(location.getProvider()));
    }

    /**
     * Built with the no-argument Handler constructor during construction, so it delivers on the
     * Looper of the thread that first called getInstance. Worker threads and PingTask can
     * therefore report errors through it. Every error is reported to the listener as a PING error.
     */
    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);
            if (Config.debugEnabled)
                Log.d("Dartsdk", "handleMessage" + inputMessage);

            if (inputMessage.getData() != null) {
                String msg = inputMessage.getData().getString("msg");
                if (listener != null ) {
                    listener.onError(TestType.PING.toString(), msg);
                }
            }
        }
    };

    /**
     * Wraps msg in a Bundle under the key msg, the key errorHandler reads back.
     */
    private void sendError(String msg) {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "handlerMsg" + msg);
        Message errorMsg = errorHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        errorMsg.setData(bundle);
        errorHandler.sendMessage(errorMsg);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startServerSearch(){
        if (Config.debugEnabled)
            Log.d("Dartsdk", "Finding server ");
        launchPings();
    }

    /**
     * Resets all race state first, so a repeated test starts with no winner, no failures and no
     * best time. The pool is shut down right after submission: workers already submitted still
     * run, but no new ones are accepted.
     */
    private void launchPings(){
        pingFailCount=0;
        bestPing = 0 ;
        serverCount=serverUrls.length;
        pingUrl = "";
        serverUrl = "";
        cancelled=false;
        executor = Executors.newFixedThreadPool(3);
        for (int y=0 ; y< serverCount ; y++){
             PingWorker task = new PingWorker("" +serverUrls[y]);
            executor.execute(task);
        }
        executor.shutdown();
    }
    public class PingWorker implements Runnable{
        private String url="";
        public PingWorker(String url){
            this.url=url;
            if (Config.debugEnabled)
                Log.d("Dartsdk","workerthread"+ this.url);
            // Each worker's constructor replaces messageHandler; all copies behave alike, and the
            // last one assigned receives the winning URL.
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    String startAddr = (String) msg.obj;
                    // Asks the losing workers to stop; any later response from them cannot post
                    // again because pingUrl is already set.
                    executor.shutdownNow();
                    if (cancelled) {
                        if (listener != null) {
                            listener.onActiveStop(true);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onPingStart(true);
                    }
                    // An empty address reports failure instead of starting the ping series.
                    if (startAddr.length() > 0) {
                        if (settings.isNetworkConnected(context)) {
                            pingTask = new PingTask(startAddr).execute();
                        } else {
                            sendError("Internet not available");
                        }
                    } else {
                        sendError("Ping Test Failed");
                    }

                }
            };
        }
        @Override
        public void run() {
            if (Config.debugEnabled)
                Log.d("Dartsdk","run method"+url);
            // A worker that starts after stopTest reports the stop instead of pinging.
            if (cancelled) {
                executor.shutdownNow();
                if (listener!=null){
                    listener.onActiveStop(true);
                }
            } else {
                pingServer(url);
            }
        }
    }

    /**
     * Measures latency to the chosen server with six sequential GETs of latency.txt on the
     * AsyncTask background thread, and reports to the outer listener on the main thread.
     */
    class PingTask extends AsyncTask<String, Long , String> {

        /**
         * Stays 0 and is only passed as a logging argument; the computed average lives in the
         * outer field of the same name.
         */
        int averagePing = 0;
        private boolean success ;
        private String errorMessage="";
        ActiveSpeedTest self=ActiveSpeedTest.this;
        public PingTask(String ip){
            // Sets the server used by this ping series and by the later download test.
            self.serverUrl = ip;
            self.cancelled=false;
        }

        protected String doInBackground(String... params) {
            self.totalPingTime = 0;
            averagePing=0;
            success=true;
            self.pingCount=0;
            if (Config.debugEnabled)
                Log.d("Dartsdk", "doInBackground "+self.serverUrl);
            // Six attempts; iterations 0 and 1 are discarded, so at most four samples count.
            for (int i = 0; i < 6; i++) {
                try {
                    long start = System.nanoTime();
                    URL url = new URL(self.serverUrl + "latency.txt");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.connect();
                    // Cancellation is checked only after connect, so a connect already in progress
                    // finishes first; a cancelled run is marked unsuccessful.
                    if (!self.cancelled) {
                        int responseCode = urlConnection.getResponseCode();
                        // The first two pings are warm-up and not counted.
                        if (responseCode == 200) {
                            if (i > 1) {
                                self.pingCount++;
                                long end = System.nanoTime();
                                // Converts nanoseconds to whole milliseconds, e.g. 45,600,000 ns
                                // gives 45 ms. Samples of 40 and 50 give a total of 90 over 2
                                // counted pings, so 45 is published.
                                long time = (end - start) / 1000000;
                                if (Config.debugEnabled)
                                    Log.d("Dartsdk", "pingTest "+ time);
                                self.totalPingTime = self.totalPingTime + time;
                                publishProgress(self.totalPingTime / self.pingCount);
                            }
                        }
                    } else {
                        success=false;
                        break;
                    }
                } catch (Exception e) {
                    if (Config.debugEnabled) {
                        Log.d("Dartsdk", "pingTest exception"+e.getMessage());
                }
                    // The first exception reports an error, marks the run failed and ends the
                    // series without retrying.
                    sendError(e.getMessage());
                    success=false;
                    errorMessage=e.toString();
                    break;
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // Arguments are evaluated left to right: the PingTask field (0) is passed first, then
            // computeAveragePing updates the outer averagePing that onPingFinished reads below.
            dartLogger.logRadioEvent(com.velnelor.express.network.dart.codec.types.TestType.PING,success,
                    averagePing,computeAveragePing(),pingCount,0f,errorMessage,true);
            if (self.cancelled){
                if (listener!=null){
                    listener.onActiveStop(true);
                }
            } else {
                if (Config.debugEnabled)
                    Log.d("Dartsdk", "pingTest pingSuccess "+success);

                // Only a successful, uncancelled series moves on to the download test.
                if (success){
                    if (listener != null) {
                        listener.onPingFinished(self.averagePing);
                    }
                    beginDownloadPhase();
                }
            }
        }

        /**
         * The published value is not used; computeAveragePing recomputes the same running average
         * from the shared totals.
         */
        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
            if (listener!=null){
                listener.onPingUpdate(computeAveragePing());
            }
        }

        @Override
        protected void onPreExecute() {
            refreshNetworkState();
        }
    }

    /**
     * Re-checks connectivity and needs a positive network type from DataNetworks before starting
     * the download; otherwise the listener gets an error instead.
     */
    private void beginDownloadPhase() {
        pingTask = null;
        String msg="";
        refreshNetworkState();
        if (settings.isNetworkConnected(context)) {
            networkType = DataNetworks.getNetworkType(context);
            if (networkType > 0) {
                if (listener != null) {
                    listener.onDownloadStart(true);
                }
                runDownloadTest();
            } else {
                msg = context.getString(R.string.unknownnetwork);
                sendError(msg);
            }
        } else {
            msg = "Internet not available";
            sendError(msg);
        }
    }

    private void runDownloadTest() {
        if (downloadTest == null) {
            // Created once and reused across tests.
            downloadTest = new SpeedTester(context, instance);
        }
        downloadTest.start(listener,serverUrl,networkType);

    }
    /**
     * Integer division truncates, e.g. 91 ms over 2 pings gives 45. With no counted pings it
     * returns the last stored value, which is 0 at first.
     */
    private int computeAveragePing() {
        if (pingCount > 0) {
            averagePing = (int) (totalPingTime / pingCount);
        }
        if (Config.debugEnabled)
            Log.d("Dartsdk", "avgping" + averagePing);
        return averagePing;
    }
    /**
     * Logs the operator codes, SIM id, roaming flag, preferred APN and network mode; roaming is
     * false when there is no active network.
     */
    private void refreshNetworkState() {
        cellInfoProvider.refresh();
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        roaming = info != null ? info.isRoaming() : false;
        cellInfoProvider.refresh();
        // Log network state.
        dartLogger.logNetworkState(cellInfoProvider.getMcc(), cellInfoProvider.getMnc(),
                radioTracker.getSimId(), roaming);
        // Log service state.
        dartLogger.logServiceState(networkSettings.getPreferredApn(), networkSettings.getPreferredNetworkMode());
    }
    /**
     * Created lazily and kept, so stopTest can stop it once it exists.
     */
    UploadTest getSignalMonitor() {
        if (signalMonitor == null) {
            signalMonitor = new UploadTest(context);
        }
        return signalMonitor;
    }
    /**
     * Stops any running test first, which sets cancelled; launchPings then clears it before the
     * new race starts. The location callback is registered only after the race is launched.
     */
    public void startTest(SpeedTestListener speedListener) {
        this.listener = speedListener;
        String msg;
        if (Config.debugEnabled)
            Log.d("Dartsdk", "startTest");
        if (settings.isNetworkConnected(context)) {
            if (Config.debugEnabled)
                Log.d("Dartsdk", "startTest network Available");
            stopTest();
            if (listener != null) {
                listener.findNearestServer(true);
            }
            startServerSearch();
            connectionMonitor.setCallback(this);
        } else {
            if (Config.debugEnabled)
                Log.d("Dartsdk", " Test failed Config.NETWORK_ERROR");
            msg = "Internet not available";
            sendError(msg);
        }
    }
    /**
     * Sets the flag every stage polls and stops the download and upload tests if they exist; a
     * ping request already in progress is not interrupted, so the stop takes effect at the next
     * check.
     */
    public void stopTest() {
        cancelled=true;
        if (downloadTest != null) {
            downloadTest.cancel();
        }
        if (signalMonitor != null) {
            signalMonitor.stop();
        }
    }
}
