package com.zalmevex.agilelab.dartsdk.logging;

import android.content.Context;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.settings.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wraps one file in the app's private files directory and keeps a single output stream open
 * between writes.
 */
class FileStore {

    private final Context context;
    private final String fileName;
    private FileOutputStream output;

    public FileStore(Context context, String fileName) {

        this.context = context;
        this.fileName = fileName;
    }


    private String getFilePath() {
        String filePath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        return filePath;
    }


    public long getFileSize() {
        File file = context.getFileStreamPath(fileName);
        return file.length();
    }


    /**
     * Each byte read becomes one char. Any failure is logged and the text read so far is returned,
     * so a missing file gives an empty string.
     */
    public String readFileAt(String filePath, boolean ignoreServer) {
        if (Config.debugEnabled) Log.d("Dartsdk", "filePath " + filePath);

        StringBuilder fileContent = new StringBuilder();
        try {
            FileInputStream input = new FileInputStream(filePath);

            int tmp;
            while ((tmp = input.read()) != -1) {
                fileContent.append((char) tmp);
            }
            input.close();
        } catch (Exception e) {
            Log.i("FILESTORE", "Exception reading file", e);
        }
        return fileContent.toString();
    }


    /**
     * append false opens with MODE_PRIVATE, which replaces existing content. If opening fails,
     * output keeps its previous value.
     */
    public void openOutput(boolean append) {
        int mode = append ? Context.MODE_APPEND : Context.MODE_PRIVATE;
        try {
            output = context.openFileOutput(fileName, mode);
        } catch (FileNotFoundException e) {
        }
    }


    /**
     * null text returns false and writes nothing. If the first write fails, including when output
     * was never opened, the stream is reopened in append mode and the write is retried once.
     */
    public boolean writeText(String text) {
        if (text == null) return false;
        boolean appendSuccess = false;
        // Try to append
        try {
            output.write(text.getBytes());
            appendSuccess = true;
        } catch (Exception ignored) {
            appendSuccess = false;
        }
        if (!appendSuccess) {
            // Try again in append mode
            try {
                openOutput(true);
                output.write(text.getBytes());
                appendSuccess = true;
            } catch (Exception err) {
                appendSuccess = false;
                Log.i("FILESTORE", "IOException: ", err);
            }
        }
        return appendSuccess;
    }


    public boolean closeOutput() {
        boolean success = true;
        try {
            if (output != null) output.close();
        } catch (IOException e) {
            success = false;
            Log.i("FILESTORE", "IOException: ", e);
        }
        return success;
    }

    public String readFile() {
        return readFileAt(getFilePath(), false);
    }


    /**
     * Closes before deleting and reopens afterwards so later writes go to a fresh file.
     */
    public void deleteFile() {
        closeOutput();
        context.deleteFile(fileName);
        openOutput(true);
    }


    /**
     * Removes every file in the app's files directory, not only this store's file.
     */
    public void deleteAll() {
        closeOutput();
        for (String s : context.fileList()) {
            context.deleteFile(s);
        }
        openOutput(true);
    }

}
