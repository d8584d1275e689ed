/*
 * Sends a JSON payload by POST to the address in G.url on a background thread and passes the reply
 * back on the main thread. execute stores the payload and callback, then starts the task on the
 * shared thread pool. doInBackground adds device and session fields, sends the body and joins the
 * reply into one string. onPostExecute marks failures in G.connectionFail and sends "logout" or
 * "noLogin" replies to G.logoutCB instead of the callback.
 */
package in.gida.konnect;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetworkHandler extends AsyncTask<Void, Void, String> {

    NetworkCallback nc;
    JSONObject data;


    @Override
    protected String doInBackground(Void... params) {
        String response = null;

        try {

            // These puts change the caller's own JSONObject; gcmId and id are added only when
            // non-null.
            data.put("deviceId", G.deviceId);

            if(G.gcmId != null)
                data.put("gcmId", G.gcmId);
            if(G.user != null)
                data.put("id", G.user.id);

            data.put("version", G.version);
            data.put("versionAvail", G.versionAvailable);


            URL url = new URL(G.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data.toString());
            writer.flush();
            writer.close();

            os.close();

            InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
            BufferedReader bf = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line reply is joined with no separator.
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            bf.close();
            isr.close();
            response = builder.toString();

            conn.disconnect();
        } catch (Exception e) {
            // Any failure, including an error status thrown by getInputStream, leaves response
            // null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        try{

            // A null reply means the request failed; the callback below still runs, with null.
            if(s == null)
                G.connectionFail = true;

            // Replies without a colon lose all double quotes: "\"logout\"" becomes logout, while
            // an object reply like {"a":1} is kept as is.
            if(s != null && s.indexOf(":") < 0)
                s = s.replaceAll("\"", "");

            if(s != null && (s.equals("logout") || s.equals("noLogin"))) {
                G.logoutCB.call();
                return;
            }
            else {
                if(nc != null)
                    nc.onComplete(s);
            }

        }catch (Exception e){}
        super.onPostExecute(s);
    }

    /**
     * An AsyncTask runs only once, so each request needs a new NetworkHandler.
     */
    public void execute(JSONObject data, NetworkCallback callback){
        this.nc = callback;
        this.data = data;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
}
