/*
 * Fetches a named zip archive over HTTP on a background thread, saves it under the Leap folder of
 * Config.externalStorageDir, unpacks it there and then deletes the archive. download builds the
 * target folder path and returns early if that folder already exists or a fetch is already
 * running. Otherwise the worker thread writes the zip, calls unzip, and removes the partial folder
 * when unpacking fails. The downloading flag and downloadDir are shared between the caller's
 * thread and the worker, and reset clears them on a network or file error.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.content.Context;

import com.zalmevex.agilelab.dartsdk.settings.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LeapDownloader {

    /**
     * Leap/<name> folder for the most recent download call; its existence is what marks a name as
     * already fetched.
     */
    private File downloadDir;
    /**
     * Set by the worker thread when it begins and cleared when it ends or fails; download returns
     * early while it is true.
     */
    private boolean downloading;

    public LeapDownloader(Context context) {

    }

    private void reset() {
        downloading = false;
        if(downloadDir.exists()){
            downloadDir.delete();
        }
    }

    /**
     * Depth-first delete: children are removed before their parent, because File.delete leaves a
     * non-empty directory in place. listFiles returns null for a plain file, which ends the
     * recursion.
     */
    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        f.delete();
    }

    // Unpacks the archive named zipName that lies in targetLocation into targetLocation
    private boolean unzip(String _targetLocation, String zipName) {
        try  {
            String targetLocation = _targetLocation;
            // The trailing slash lets entry names be appended directly, e.g. "Leap" plus "x/a.bin"
            // becomes "Leap/x/a.bin".
            if (!targetLocation.endsWith("/")) {
                targetLocation += "/";
            }

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(targetLocation + zipName)));
            // Canonical form with a trailing separator, so the prefix test below cannot match a
            // sibling folder whose name merely starts with the same text.
            String targetPath = new File(targetLocation).getCanonicalPath() + File.separator;

            ZipEntry ze;
            byte[] buffer = new byte[1024];

            while((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // skip entries that would be written outside the target folder
                if (!new File(targetLocation + fileName).getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                if(ze.isDirectory()){
                    new File(targetLocation + fileName).mkdirs();
                }
                else {
                    // Creates missing parent folders of a file entry, since an archive may list a
                    // file without a separate directory entry before it.
                    if(fileName.contains("/")) {
                        File newFolder = new File(targetLocation + fileName.substring(0, fileName.lastIndexOf("/")));
                        if (!newFolder.exists()) {
                            newFolder.mkdirs();
                        }
                    }

                    FileOutputStream fos = new FileOutputStream(targetLocation + fileName);

                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }

                    fos.close();
                    zis.closeEntry();
                }

            }

            zis.close();
        } catch (IOException e) {
            // Any read or write failure ends unpacking and reports false; files already written
            // stay until the caller removes them.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // Downloads and unpacks the archive on a background thread
    public void download(final String name) {
        // For example, name "maps" gives <externalStorageDir>/Leap/maps; this check only prevents
        // repeat fetches if the archive unpacks into a folder of that same name.
        downloadDir = new File(Config.externalStorageDir + "/Leap", name);

        if(downloadDir.exists()){
            return;
        }
        if(downloading){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    downloading = true;
                    // Host and port come from the konnect.dartDownloads system property, falling
                    // back to a built-in default; name "maps" requests /leap/maps.zip.
                    URL myFileUrl = new URL("http://"+System.getProperty("konnect.dartDownloads", "downloads.example:8081")+"/leap/"+name+".zip");

                    HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();

                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    conn.connect();

                    File dir = new File(Config.externalStorageDir,"Leap");
                    if(!dir.exists()){
                        dir.mkdir();
                    }
                    File file = null;
                    file = new File(dir, name+".zip");

                    if(!file.exists())
                        file.createNewFile();

                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = conn.getInputStream();

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.close();

                    // Unpacks into the Leap folder itself; on failure only Leap/<name> is removed,
                    // which is the folder the early-exit check looks for.
                    if (!unzip(dir.getAbsolutePath(), name+".zip")) {
                        deleteRecursive(new File(dir, name));
                    }

                    downloading = false;
                    // The zip is deleted once unpacking has been tried, whether it succeeded or
                    // not.
                    file.delete();

                } catch (MalformedURLException e) {
                    reset();

                    e.printStackTrace();

                } catch (IOException e) {
                    reset();
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
