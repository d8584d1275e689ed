/*
 * Callbacks a speed test uses to report each stage's start, progress and result. SpeedTester sends
 * download progress and results as rounded megabits per second, and sends errors with a TestType
 * name.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

/**
 * this listener is for speed test completion
 * <p>
 * onError();
 * <p>
 * onDownloadComplete();
 * <p>
 * onDownloadUpdate('<%progress%>');
 * <p>
 * onUploadFinished();
 * <p>
 * onUploadUpdate('<%progress%>');
 * <p>
 * onDownloadStart();
 * <p>
 * onUploadStart();
 * <p>
 * onActiveStop();
 * <p>
 * onPingUpdate('<%latency%>');
 * <p>
 * findNearestServer('<%status%>');
 */
public interface SpeedTestListener {
    void onError(String testName, String errorMessage);

    void onDownloadComplete(double averageSpeed);

    void onDownloadUpdate(double speed);

    void onUploadFinished(double averageSpeed);

    void onUploadUpdate(double speed);

    void onDownloadStart(boolean speedTestStarted);

    void onUploadStart(boolean uploadStarted);

    /**
     * SpeedTester sends true here when a download was cancelled, and no download-complete call
     * follows.
     */
    void onActiveStop(boolean testCancelled);

    void onPingUpdate(long elapsedMillis);

    void findNearestServer(boolean serverFound);

    void onPingStart(boolean pingStarted);

    void onPingFinished(long averageElapsedMillis);
}
