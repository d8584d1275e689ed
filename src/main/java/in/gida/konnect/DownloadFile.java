/*
 * Downloads a URL on an AsyncTask worker thread into a file called name under a pdfs folder in
 * external storage. It reports the file name, or "fail", through the callback.
 */
package in.gida.konnect;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends AsyncTask<Void, Void, Void> {

    /**
     * Set by execute(String, String, StringCallback) before the task starts; doInBackground reads
     * all three.
     */
    StringCallback callback;
    String url;
    String name;

    @Override
    protected Void doInBackground(Void... arg0) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, "pdfs");
        myDir.mkdir();
        File file = new File (myDir, name);
        // Rejects names that resolve outside pdfs; e.g. ../a.pdf resolves to the parent folder and
        // reports "fail" without downloading.
        if (!isInside(myDir, file)) {
            callback.onComplete("fail");
            return null;
        }
        // Any existing file is deleted so the download starts from an empty file.
        if (file.exists ()) file.delete ();
        try {
            file.createNewFile();
            URL url2 = new URL(url);
            HttpURLConnection c = (HttpURLConnection) url2.openConnection();
            c.connect();
            InputStream inputStream = c.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            c.getContentLength();
            byte[] buffer = new byte[1024 * 1024];
            int bufferLength = 0;

            // Copies in reads of up to 1 MB until read returns -1 at the end of the stream.
            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();
            callback.onComplete(name);
        } catch (Exception e) {
            // Any URL or I/O error reports "fail"; the callback runs on the worker thread, not the
            // UI thread.
            callback.onComplete("fail");
        }
        return null;
    }

    private static boolean isInside(File dir, File file) {
        try {
            // The trailing separator stops a sibling folder such as pdfs2 from passing the prefix
            // check.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores the arguments, then calls AsyncTask.execute(). An AsyncTask instance runs only once,
     * so each download needs a new DownloadFile.
     */
    public void execute(String url, String name, StringCallback callback) {
        this.callback = callback;
        this.url = url;
        this.name = name;
        execute();
    }
}
