/*
 * Final outcome of an upload, keyed by the caller's id, with the server's response text on
 * completion.
 */
package com.zalmevex.agilelab.dartsdk.upload;

public interface UploadCallback {
    void onUploadFailed(int id);
    void onUploadComplete(int id, String response);
}
