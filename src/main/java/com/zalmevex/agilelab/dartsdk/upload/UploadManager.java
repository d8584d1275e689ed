/*
 * Drives an upload through HttpUploader and turns its per-attempt events into a final
 * UploadCallback result. setLogger must come before startUpload, which reads the API key from the
 * logger as the upload path and registers this manager as the listener. setReportId, setReportType
 * and setReportSource supply the identifiers, and each uploadRecords call sends one request. On
 * success the logger's log is cleared and the callback is notified; failures are counted, and the
 * callback hears of them from the third one on.
 */
package com.zalmevex.agilelab.dartsdk.upload;

import android.os.Handler;

import com.zalmevex.agilelab.dartsdk.logging.DartLogger;

public class UploadManager implements UploadListener {
    private HttpUploader httpUploader = null;
    private int attemptCount;
    private int retryDelay;
    private static UploadManager instance;
    private UploadCallback uploadCallback;
    private Handler handler = new Handler();
    private DartLogger logger;
    private String reportId, reportType, reportSource;
    private int id;
    private String data;
    private String sessionId;
    private boolean finished;

    public static UploadManager getInstance() {
        if(instance == null) {
            instance = new UploadManager();
        }

        return instance;
    }

    @Override
    public void onAttemptFailed(int id, String message) {
        // The pre-increment counts this failure: the first and second failures set and log a delay
        // of 2^1 = 2 and 2^2 = 4 seconds, and the third sets 0.
        if (++attemptCount >= 3) {
            retryDelay = 0;
        } else {
            retryDelay = (int) Math.pow(2, attemptCount);
            logger.logNote("HTTP upload failed. Attempt: " + attemptCount + ". Try again: " + retryDelay +
                    "s.");
        }
        // Fires whenever the count is three or more, so every later failure is reported again
        // until startUpload resets the count.
        if(attemptCount >= 3 && uploadCallback != null) {
            uploadCallback.onUploadFailed(id);
        }
    }

    public void startUpload(int reportId, String data, int id) {
        finished = false;
        // The uploader is a shared instance, so it is reconfigured for each new upload, and the
        // attempt count restarts at 0.
        httpUploader = HttpUploader.getInstance();
        httpUploader.setUploadPath(logger.getApiKey());
        httpUploader.setSessionId(sessionId);
        httpUploader.setResultCallback(logger);
        httpUploader.setUploadListener(this);
        attemptCount = 0;
        retryDelay = reportId;
        this.data = data;
        this.id = id;
    }

    @Override
    public void onStatus(int progress, boolean status, String message) {
        logger.logNote(message);
    }

    public void setLogger(DartLogger callback) {
        this.logger = callback;
    }

    public void setUploadCallback(UploadCallback callback) {
        this.uploadCallback = callback;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void uploadRecords() {
        // The ingest base URL comes from a system property, with a built-in default when the
        // property is unset.
        httpUploader.upload(reportId, reportType, reportSource, System.getProperty("konnect.dartIngress", "https://ingress.example/Ingress/records/open/mobile/create/"), id);
    }

    @Override
    public void onUploadSuccess(int id, String json) {
        retryDelay = attemptCount = 0;
        retryDelay = -1;

        logger.logNote("All records uploaded successfully. Deleting logs on phone.");
        // The logger's log is cleared before the callback is notified.
        logger.clearLog();
        if(uploadCallback != null) {
            uploadCallback.onUploadComplete(id, json);
        }
        finished = true;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setReportSource(String reportSource) {
        this.reportSource = reportSource;
    }
}
