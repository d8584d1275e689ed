/*
 * Handles incoming Firebase push messages for the signed-in user. It merges the message's data map
 * and its notification title and body into one JSON object, then acts on that object's "action"
 * field. Each action either clears local state, edits the local database through G.dbh, or sends a
 * follow-up request through NetworkHandler; that request's callback stores the reply and may post
 * a notification. Changes are announced to the rest of the app by broadcasting a
 * BGService.BG_MESSAGE intent carrying "LOGOUT" or "RESET_PAGER". The sharedPreferences field is
 * set at the start of each message and is read later by the asynchronous callbacks and by
 * showMessageNotification.
 */
package in.gida.konnect;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBMessagingService extends FirebaseMessagingService {
    Handler handler;
    /**
     * Assigned at the start of onMessageReceived and again in clearSharedPreferences. The network
     * callbacks and showMessageNotification read it later, so it must be set before any of them
     * runs.
     */
    SharedPreferences sharedPreferences;

    @Override
    public void onNewToken(@NonNull String s) {
        // Only logs the event; the new token is neither stored nor sent anywhere by this class.
        Log.d("newToken", "received");
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            // Set first because the branches below and the callbacks they create all read this
            // field.
            sharedPreferences = getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE);

            JSONObject json = new JSONObject();

            // Every data entry is copied in as a string. A data key named "title" or "body" is
            // overwritten by the notification fields, because those are put afterwards.
            if(remoteMessage.getData().size() > 0) {
                for (String k : remoteMessage.getData().keySet()) {
                    json.put(k, remoteMessage.getData().get(k));
                }
            }

            if (remoteMessage.getNotification() != null) {

                if (remoteMessage.getNotification().getTitle() != null) {
                    json.put("title", remoteMessage.getNotification().getTitle());
                }

                if (remoteMessage.getNotification().getBody() != null) {
                    // The notification body must itself be JSON object text. Otherwise the
                    // JSONException reaches the catch at the end and the whole message is dropped.
                    json.put("body", new JSONObject(remoteMessage.getNotification().getBody()));
                }
            }

            // action is the command, the id is user id that receives the notification
            if (!json.has("action") || !json.has("id"))
                return;

            String action = json.getString("action");
            String id = json.getString("id");

            // Messages for another user, or arriving while nobody is signed in, are ignored. For
            // example, an id of "42" while G.user.id is "7" returns here.
            if (G.user == null || !G.user.id.equals(id))
                return;

            // The in-memory user is cleared first and the preferences second. The broadcast comes
            // last, so receivers see a signed-out state.
            if (action.equals("logout")) {
                G.user = null;
                clearSharedPreferences();
                broadcast("LOGOUT");
            } else if (action.equals("getAppTasks")){
                try{
                    // G.getAppTasks is invoked like a Callable, and any exception it throws is
                    // swallowed here.
                    G.getAppTasks.call();
                } catch (Exception e) {
                }
            } else if (action.equals("newData")){
                try{
                    // Re-putting "tasks" as a string throws if the key is absent, and then no
                    // request is sent. The whole merged message (action, id, tasks and any other
                    // data keys) becomes the request body, with fun set to getNewTasks.
                    json.put("tasks", json.getString("tasks"));
                    json.put("fun", "getNewTasks");

                    new NetworkHandler().execute(json, new NetworkCallback() {
                        @Override
                        public void onComplete(String data) {
                            try {
                                // A null reply, "fail" or "noLogin" means there is nothing to
                                // apply and no notification is posted.
                                if (data == null || data.equals("fail") || data.equals("noLogin"))
                                    return;

                                try {
                                    JSONObject json = new JSONObject(data);

                                    if (json.has("deletedCust")) {
                                        // Customer deletions run before inserts. checkTasks sees
                                        // the incoming task array before insertTasks stores it. If
                                        // "cust" or "data" is missing, the rest of the database
                                        // work is skipped, but the notification below is still
                                        // posted.
                                        G.dbh.deleteCustomers(json.getJSONArray("deletedCust"));
                                    }

                                    G.dbh.insertCustomers(json.getJSONArray("cust"));
                                    G.dbh.checkTasks(json.getJSONArray("data"));
                                    G.dbh.insertTasks(json.getJSONArray("data"));

                                    if (json.has("delete")){
                                        G.dbh.deleteTasks(json.getJSONArray("delete"));
                                    }

                                    broadcast("RESET_PAGER");
                                } catch (Exception ee) {

                                }

                                // For a user whose app6Role is "r62", the notification is
                                // suppressed while G.taskCounts reports more than zero app6 tasks.
                                if (G.user.app6Role != null && G.user.app6Role.equals("r62")) {
                                    if (G.taskCounts.containsKey("app6") && G.taskCounts.get("app6") > 0)
                                        return;
                                }

                                // Notification channels exist only from Android 8.0 (API 26).
                                // Creating the "alert" channel again on each call does not
                                // duplicate it, so every notification in this class can post to it
                                // safely.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel channel = new NotificationChannel("alert", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
                                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                                    notificationManager.createNotificationChannel(channel);
                                }

                                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                String ts = getResources().getString(R.string.newtasksmsg);

                                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "alert")
                                        .setSmallIcon(R.mipmap.ic_launcher_konnect)
                                        .setContentTitle(getResources().getString(R.string.newtaskstit))
                                        .setContentText(ts);
                                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                                bigStyle.setBigContentTitle(getResources().getString(R.string.newtaskstit));
                                bigStyle.bigText(ts);
                                builder.setStyle(bigStyle);
                                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                                builder.setAutoCancel(true);
                                builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                                Intent notIntent = new Intent(getBaseContext(), Main.class);
                                notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // All notifications here use request code 0 with
                                // FLAG_UPDATE_CURRENT on an intent for Main, so they share one
                                // PendingIntent that opens Main in a new task.
                                PendingIntent pint = PendingIntent.getActivity(getApplicationContext(), 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                builder.setContentIntent(pint);
                                // The fixed id means a newer new-tasks notification replaces the
                                // previous one instead of stacking.
                                nm.notify(-12121, builder.build());
                            } catch (Exception e) {

                            }
                        }
                    });
                } catch (Exception e) {
                }
            } else if (action.equals("deleteData") || action.equals("delete")){
                // Expects comma-separated numeric ids. For example, "12,15" deletes task 12 and
                // then task 15. Each entry goes through Long.parseLong, so it must be a plain
                // integer with no spaces.
                String taskIds = json.getString("tasks");

                if (taskIds == null || taskIds.length() < 1)
                    return;

                String tids[] = taskIds.split(",");

                for (int i =0; i<tids.length; i++) {
                    Long tid = Long.parseLong(tids[i]);
                    if (tid != null) {
                        G.dbh.deleteTask(tid);
                    }
                }

                broadcast("RESET_PAGER");
            } else if (action.equals("deleteLocation")) {
                // Uses the same comma-separated format. Each id removes the stored app21 accounts
                // and the cached company keyed by the id's decimal text, so 5 removes key "5".
                String locationIds = json.getString("locations");

                if (locationIds == null || locationIds.length() < 1)
                    return;

                String bids[] = locationIds.split(",");

                for (int i =0; i<bids.length; i++) {
                    Long bid = Long.parseLong(bids[i]);
                    if (bid != null) {
                        G.dbh.deleteApp21Accounts(bid);
                        G.data21Companies.remove(""+bid);
                    }
                }
                broadcast("RESET_PAGER");
            } else if (action.equals("updateLocation")) {
                // "locations" holds JSON array text that replaces the cached company's locations.
                // The message's "id" is used as the company key here. The updated company is
                // written back as a one-element array.
                String locationId = json.getString("locations");
                String sCompanyId = json.getString("id");

                JSONObject company = G.data21Companies.get(sCompanyId);
                company.put("locations", new JSONArray(locationId));
                JSONArray data = new JSONArray();
                data.put(company);
                G.dbh.insertApp21Accounts(data);
                broadcast("RESET_PAGER");
            } else if (action.equals("deleteLocation")) {

                String sCompanyId = json.getString("id");
                JSONObject company = G.data21Companies.get(sCompanyId);
                company.remove("locations");
                JSONArray data = new JSONArray();
                data.put(company);
                G.dbh.insertApp21Accounts(data);

                broadcast("RESET_PAGER");
            } else if (action.equals("wipeData")){
                G.user = null;
                clearSharedPreferences();
                G.dbh.deleteAllData(true);
                broadcast("LOGOUT");
            } else if (action.equals("resetSyncDate")){
                // Removing "syncdt" and committing happen before the data is deleted. G.user is
                // then saved back into the same preferences file.
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.remove("syncdt");
                editor.commit();

                // delete data
                G.dbh.deleteAllData(false);
                G.user.save(sharedPreferences);
            } else if (action.equals("app12GetOldData")) {
                try {
                    json.put("fun", "app12GetOldData");
                    // Sends the merged message with fun app12GetOldData. Returned tasks are
                    // inserted only when the "data" array is non-empty.
                    json.put("taskId", json.getString("taskId"));

                    new NetworkHandler().execute(json, new NetworkCallback() {
                        @Override
                        public void onComplete(String data) {
                            if (data == null || data.equals("fail"))
                                return;
                            try {
                                JSONObject json = new JSONObject(data);

                                JSONArray tasks = json.getJSONArray("data");

                                if (tasks.length() > 0)
                                    G.dbh.insertTasks(tasks);

                            } catch (Exception e) {
                            }
                        }
                    });
                }  catch (Exception e){
                }
            } else if (action.equals("deleteMessages")) {
                G.dbh.deleteMessages(json.getString("msgs"));
            } else if (action.equals("getNewMessage")){
                try {
                    json.put("fun", "getMessages");
                    // Sends the merged message with fun getMessages. The callback inserts the
                    // returned messages, posts a count notification, and only then stores "dt" as
                    // lastMsgSyncDate. Because of this order, the first sync with no stored date
                    // posts no notification.
                    json.put("msgId", json.getString("msgId"));

                    new NetworkHandler().execute(json, new NetworkCallback() {
                        @Override
                        public void onComplete(String data) {
                            if (data == null || data.equals("fail"))
                                return;

                            try {
                                JSONObject json = new JSONObject(data);
                                G.dbh.insertMessages(json.getJSONArray("msgs"));

                                showMessageNotification(json.getJSONArray("msgs").length());

                                String dt = json.getString("dt");
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("lastMsgSyncDate", dt);
                                editor.commit();

                            } catch (Exception e){
                            }
                        }
                    });
                }  catch (Exception e){
                }
            } else if (action.equals("app12GetBeatPlan")) {
                try {
                    // A fresh object is used, so the push message's own keys are not sent with
                    // this request; only fun is set here.
                    JSONObject data = new JSONObject();

                    data.put("fun", "app12GetBeats");

                    new NetworkHandler().execute(data, new NetworkCallback() {
                        @Override
                        public void onComplete(String data) {
                            if (data == null || data.equals("fail"))
                                return;

                            try {
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                // The raw reply text is stored unparsed. The timestamp uses
                                // English month abbreviations and 12-hour time with an AM/PM
                                // marker.
                                editor.putString("a12beats", data);
                                editor.putString("a12beatsdt", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()));
                                editor.commit();

                            } catch (Exception e){
                            }
                        }
                    });
                }  catch (Exception e){
                }
            } else if (action.equals("showNotification")) {
                // A showNotification message without "msg" is ignored.
                if (json.has("msg"))
                    showNotification(json.getString("msg"));
            }
        } catch (JSONException e) {
            // Only JSONException is caught at this level, and it is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Posts a message-count notification with the fixed id -12129, so a newer count replaces an
     * older one. It returns without posting when no lastMsgSyncDate is stored or when size is
     * below 1. Any exception is swallowed.
     */
    private void showMessageNotification(int size) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("alert", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            if (sharedPreferences.getString("lastMsgSyncDate", null) == null || size < 1)
                return;

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Adds the plural "s" only when size is above 1, so 1 gives "1 new message" and 3
            // gives "3 new messages".
            String message = "You have " + size + " new message" + (size > 1 ? "s" : "") + ". Open the Konnect app to view them.";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "alert")
                    .setSmallIcon(R.mipmap.ic_launcher_konnect)
                    .setContentTitle(getResources().getString(R.string.newtaskstit))
                    .setContentText(message);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.setBigContentTitle("New messages");
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setAutoCancel(true);
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            Intent notIntent = new Intent(getBaseContext(), Main.class);
            notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pint = PendingIntent.getActivity(getApplicationContext(), 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pint);
            nm.notify(-12129, builder.build());
        } catch (Exception e){

        }
    }

    /**
     * Posts server-supplied text under the alert title, using the default notification sound when
     * the system has one. Exceptions are not caught here; they propagate to the caller.
     */
    private void showNotification(String msg) {
        Log.d("show called", msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("alert", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "alert")
                .setSmallIcon(R.mipmap.ic_launcher_konnect)
                .setContentTitle(getResources().getString(R.string.alert))
                .setContentText(msg);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(getResources().getString(R.string.alert));
        bigStyle.bigText(msg);
        builder.setStyle(bigStyle);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(true);
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (notification != null)
            builder.setSound(notification);

        Intent notIntent = new Intent(getBaseContext(), Main.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pint = PendingIntent.getActivity(getApplicationContext(), 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pint);

        // Math.random() * 100 rounded gives 0 to 100, so the id falls between -12122 and -12022.
        // Successive alerts therefore usually stack, but two can share an id, and the later one
        // then replaces the earlier.
        nm.notify((int) Math.round(Math.random() * 100) - 12122, builder.build());
    }

    /**
     * Removes every preference key except "hasPin" and "attendance", and commits synchronously. It
     * then deletes the Firebase instance ID on a separate thread, because deleteInstanceId blocks
     * and must not run on the main thread.
     */
    public void clearSharedPreferences() {
        try {
            sharedPreferences = getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Keys are removed through the editor, not from this map, so iterating the map while
            // removing is fine.
            Map<String,?> keys = sharedPreferences.getAll();

            for(Map.Entry<String,?> entry : keys.entrySet()) {
                if (!entry.getKey().equals("hasPin") && !entry.getKey().equals("attendance"))
                    editor.remove(entry.getKey());
            }

            editor.commit();

        } catch (Exception e) {
        }

        Thread thread = new Thread(new Runnable() { @Override public void run() {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (Exception e) {

            }
        }});
        thread.start();
    }

    /**
     * Receivers registered for BGService.BG_MESSAGE read the "action" extra to tell "LOGOUT" apart
     * from "RESET_PAGER".
     */
    private void broadcast(String msg) {
        Intent intent = new Intent(BGService.BG_MESSAGE);
        intent.putExtra("action", msg);
        sendBroadcast(intent);
    }
}
