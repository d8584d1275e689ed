/*
 * Posts a JSON payload to an ingest URL on a background thread and reports the outcome to an
 * UploadListener. Callers configure the shared instance with setUploadPath, setSessionId,
 * setResultCallback and setUploadListener before calling upload. The DartLogger builds the payload
 * from the report identifiers, the session id and the id, and the target URL is the base URL
 * followed by the upload path. The HTTP status decides which listener method runs. The worker
 * thread reads the shared fields when it runs, so a setter call made in between changes that
 * request.
 */
package com.zalmevex.agilelab.dartsdk.upload;

import android.util.Log;

import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.settings.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUploader {
    private static HttpUploader instance;
    private String uploadPath;
    private DartLogger resultCallback;
    private UploadListener uploadListener;
    private String sessionId;

    public static HttpUploader getInstance() {
        if (instance == null) {
            instance = new HttpUploader();
        }
        return instance;
    }

    public void setResultCallback(DartLogger callback) {
        resultCallback = callback;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    /**
     * Returns at once, because the lock covers only starting the thread and not the request. A
     * null or empty payload ends the thread without calling any listener method.
     */
    public synchronized void upload(final String reportId, final String reportType, final String reportSource, final String baseUrl, final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String payload = resultCallback.buildPayload(reportId, reportType, reportSource, sessionId, id);
                    if(payload != null && payload.length() > 0) {
                        String uploadurl = baseUrl + uploadPath;
                        if (Config.debugEnabled) {
                            Log.d("Dartsdk", "uploadurl" + uploadurl + " payload" + payload);
                        }
                        // Both timeouts are 60 seconds; a timeout, like any other exception, lands
                        // in the catch below.
                        HttpURLConnection httpcon = (HttpURLConnection) new URL(uploadurl).openConnection();
                        httpcon.setReadTimeout(60000);
                        httpcon.setConnectTimeout(60000);
                        httpcon.setRequestMethod("POST");
                        httpcon.setDoInput(true);
                        httpcon.setDoOutput(true);
                        httpcon.setRequestProperty("Accept", "application/json");
                        httpcon.setRequestProperty("Content-Type", "application/json");
                        // The body is written before connect: getOutputStream already opens the
                        // connection, and connect has no further effect on an open connection.
                        OutputStream os = httpcon.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(payload.toCharArray());
                        writer.flush();
                        writer.close();
                        os.close();

                        httpcon.connect();
                        handleResponse(httpcon.getResponseCode(), httpcon);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (Config.debugEnabled) {
                        Log.d("Dartsdk", "error" + ex.getMessage());
                    }
                    ex.printStackTrace();
                    // Every exception, not only a timeout, is reported with the same message, both
                    // as status 0 and as a failed attempt for this id.
                    uploadListener.onStatus(0, true, "upload timeout error");
                    uploadListener.onAttemptFailed(id, "upload timeout error");
                }
            }

            // A 201 reports progress 100 and success with no body, a 200 reports success with the
            // response body, and every other code counts as a failed attempt.
            private void handleResponse(int result, HttpURLConnection httpcon) {
                if (Config.debugEnabled) {
                    Log.d("Dartsdk", "initial httpStatus" + result);
                }
                // status code 201 (created) is a success
                if (result == HttpURLConnection.HTTP_CREATED) {
                    uploadListener.onStatus(100, true, "Done");
                    uploadListener.onUploadSuccess(id, null);
                // status code 200 (ok) is a success too, the response body is passed on
                } else if(result == HttpURLConnection.HTTP_OK) {
                    if (Config.debugEnabled) { Log.d("Dartsdk", "httpStatus" + result); }
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                        String minimumLuhn;
                        StringBuilder json = new StringBuilder();
                        // Lines are joined without separators, so a multi-line body arrives as one
                        // line.
                        while ((minimumLuhn = reader.readLine()) != null) {
                            json.append(minimumLuhn);
                        }
                        uploadListener.onUploadSuccess(id, json.toString());
                    } catch (Exception exception) {
                        // A read failure on a 200 response is only printed, and no listener method
                        // runs for it.
                        exception.printStackTrace();
                    }
                // All other status codes are failures
                } else {
                    if (Config.debugEnabled) { Log.d("Dartsdk", "httpStatus" + result); }
                    uploadListener.onAttemptFailed(id, "upload failed");
                }
            }
        }).start();
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
