/*
 * Uploads one file from the "konnect" folder of external storage as a multipart/form-data POST to
 * G.url, on a background thread. Every field of the JSON object is also sent as a text part.
 * Callers pass the data and a NetworkCallback through execute(JSONObject, NetworkCallback), which
 * starts the task on the thread pool. On the main thread, a null reply marks a connection failure,
 * "logout" or "noLogin" triggers G.logoutCB, and any other reply goes to the callback.
 */
package in.gida.konnect;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class FormUpload extends AsyncTask<Void, Void, String> {
    JSONObject data;
    NetworkCallback nc;

    @Override
    protected String doInBackground(Void... arg) {
        try {
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // The current time is built into the boundary, making it unlikely to appear inside the
            // file bytes.
            String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

            // These session fields are added to data before anything is written, so they are sent
            // later as text parts as well.
            data.put("deviceId", G.deviceId);

            if (G.gcmId != null)
                data.put("gcmId", G.gcmId);

            if (G.user != null) {
                data.put("id", G.user.id);
            }

            data.put("version", G.version);
            data.put("versionAvail", G.versionAvailable);

            URL url;
            url = new URL(G.url);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setDoInput(true); // Allow Inputs
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);

            // The part name and the filename both come from "photoId" when present, otherwise from
            // "fileId". A missing "ext", "mime" or "path" makes getString throw, and
            // doInBackground then returns null.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + data.getString(data.has("photoId") ? "photoId" : "fileId") + "\"; ext=\"" + data.getString("ext") + "\"; filename=\"" + data.getString(!data.has("photoId") ? "fileId" : "photoId") + "\"" + lineEnd);

            dos.writeBytes("Content-Type: " + data.getString("mime") + lineEnd);
            dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
            dos.writeBytes(lineEnd);

            // upload the file
            File stimg = new File(Environment.getExternalStorageDirectory() + "/konnect", data.getString("path"));

            FileInputStream fileInputStream = new FileInputStream(stimg);
            int bytesAvailable = fileInputStream.available();

            // The first read takes up to 10 MB. Later reads take up to 1 MB, each sized by what
            // available() reports.
            int maxBufferSize = 10 * 1024 * 1024;

            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // When available() reports 0, the requested length is 0, read returns 0 and the loop
            // ends.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, 1024 * 1024);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            dos.writeBytes(lineEnd);

            Iterator<String> keys = data.keys();

            // Every key becomes a plain-text part, including path, mime, ext and the device and
            // version fields added above.
            while (keys.hasNext()) {
                String k = (String) keys.next();
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + k + "\"" + lineEnd);
                dos.writeBytes("Content-Type: text/plain" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.writeBytes(data.getString(k));
                dos.writeBytes(lineEnd);
            }

            // closing boundary of the multipart form
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // getInputStream sends the request and throws for an HTTP error status, which makes
            // doInBackground return null.
            InputStream is = connection.getInputStream();

            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            try {
                // Lines are joined without separators, so a multi-line reply arrives as one line.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
            } catch (Exception e) {

            }

            String rs = response.toString();

            fileInputStream.close();
            is.close();

            dos.flush();
            dos.close();

            return rs;
        } catch (Exception e) {
            // Any failure yields null, which onPostExecute treats as a connection failure.
            return null;
        }
    }

    /**
     * Runs on the main thread with doInBackground's result.
     */
    @Override
    protected void onPostExecute(String result) {
        try {
            if (result == null)
                G.connectionFail = true;

            // A reply with no colon is treated as a bare JSON string and its quotes are stripped,
            // so "\"logout\"" becomes logout. Object replies are passed on unchanged.
            if (result != null && result.indexOf(":") < 0)
                result = result.replaceAll("\"", "");

            if (result != null && (result.equals("logout") || result.equals("noLogin"))) {
                // A sign-out reply calls the logout callback in place of the NetworkCallback.
                G.logoutCB.call();
                return;
            }

            if (nc != null)
                nc.onComplete(result);
        }catch (Exception e) {

        }

        super.onPostExecute(result);
    }

    /**
     * Stores the inputs, then runs on THREAD_POOL_EXECUTOR so several uploads can proceed in
     * parallel. An AsyncTask instance can only be executed once, so each upload needs a new
     * FormUpload.
     */
    public void execute(JSONObject data, NetworkCallback nc){
        this.nc = nc;
        this.data = data;

        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
