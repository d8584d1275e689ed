/*
 * Per-attempt events sent by HttpUploader: progress messages, success with an optional body, and
 * failed attempts.
 */
package com.zalmevex.agilelab.dartsdk.upload;

interface UploadListener {
    void onStatus(int progress, boolean status, String message);
    void onUploadSuccess(int id, String response);
    void onAttemptFailed(int id, String message);
}
