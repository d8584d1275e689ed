/*
 * Runs one reminder pass each time AMReceiver fires. It sends the in.gida.konnect.getlocation
 * broadcast, then walks the cached task list in G.tasks and posts a notification when a task's
 * time falls inside the window chosen by its type code in field "a". A reminder is marked with
 * alertShown and written back through G.dbh.insertTasks, so later passes skip that task. With no
 * tasks it may post an attendance hint instead. Every path ends in exit(), which releases the wake
 * lock AMReceiver took and stops the service.
 */
package in.gida.konnect;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AMService extends IntentService {
    /**
     * Kept so exit() can hand this same intent back to completeWakefulIntent.
     */
    Intent intent;
    public AMService() {
        super("AMService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.intent = intent;

        try {
                // Sent on every pass, before the task checks, even when there are no tasks.
                Intent localIntent = new Intent("in.gida.konnect.getlocation");
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendBroadcast(localIntent);
            // With a null or empty task list only the attendance prompt applies, and the pass ends
            // early.
            if(G.tasks==null || G.tasks.size() < 1) {
                String s1 = G.sp.getString("firstAttendance", null);
                String s2 = G.sp.getString("secondAttendance", null);
                // Prompts only when the first attendance entry is stored in shared preferences and
                // the second is not.
                if(s1!=null && s2==null) {
                    showNotification("Your end attendance for first shift has been marked, you can now mark start of second shift attendance.");
                }
                // The return after exit() keeps the exit() at the end of the method from also
                // running.
                exit();
                return;
            }

            // Task times are parsed as day, short English month, year and 12-hour time with AM/PM
            // in the device time zone; format2 prints only the time of day.
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
            SimpleDateFormat format2 = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);

            for (int i = 0; i < G.tasks.size(); i++) {
                JSONObject task = G.tasks.get(i);
                // getString throws if "a" is missing, and the outer catch then ends the whole
                // pass, so later tasks are not checked.
                String type = task.getString("a");

                // A task that already carries alertShown is never notified again.
                if(task.has("alertShown")) {
                    continue;
                }

                if(type.equals("app1")) {

                    // Seconds until vdt; a parse failure or a missing key here escapes to the
                    // outer catch and stops checking the remaining tasks.
                    long ds =
                            (format.parse(task.getString("vdt")).getTime()-new Date().getTime())/1000;

                    // whole minutes left
                    double mins =  ds/60;

                    // Integer division makes mins whole minutes before it is widened to double, so
                    // the window is 60 to 64 minutes; e.g. 3700 s gives 61 and notifies, while
                    // 3599 s gives 59 and does not.
                    if(mins>59 && mins<65) {
                        showNotification("1 hour left for address verification for " + task.getString("t") + " (" + task.getString("st") + ")");
                        // Marking the task and saving it as a one-element array records the
                        // reminder, so later passes skip this task.
                        task.put("alertShown", "yes");
                        JSONArray array = new JSONArray();
                        array.put(task);
                        G.dbh.insertTasks(array);
                    }
                } else if(type.equals("app2") || type.equals("app3")) {
                    if(task.has("apt")) {
                        // Has its own try/catch, so a bad apt skips only this task instead of
                        // ending the pass.
                        try {
                            // The long division by 1000 happens before the value becomes a double,
                            // so ds holds whole seconds.
                            double ds =
                                    (format.parse(task.getString("apt")).getTime()-new Date().getTime())/1000;
                            Date d = format.parse(task.getString("apt"));
                            // The window runs from 20 minutes after apt back to 2 hours before it;
                            // e.g. 5400 s ahead notifies, while exactly 7200 s does not.
                            if(ds>-1200 && ds<7200) {
                                showNotification("You need to leave now for your appointment with "+ task.getString("t") + " ("+task.getString("st")+") at " + format2.format(d));
                                task.put("alertShown", "yes");
                                JSONArray array = new JSONArray();
                                array.put(task);
                                G.dbh.insertTasks(array);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if(type.equals("app4")) {
                    // Only type-5 tasks with a cn name get these reminders; apt is used when
                    // present, otherwise vdt.
                    if(task.has("type") && task.getInt("type")==5 && task.has("cn")) {
                        if(task.has("apt") || task.has("vdt")) {
                            try {
                                double ds =
                                        (format.parse(task.has("apt") ? task.getString("apt") : task.getString("vdt")).getTime() - new Date().getTime()) / 1000;

                                // 3450 to 3750 s is 57.5 to 62.5 minutes ahead. alertShown is not
                                // set here, so the task stays eligible for the later window, and
                                // if passes run more often than the 300-second width this window
                                // can notify more than once.
                                if(ds<=3750 && ds>=3450) {
                                    showNotification("Priority task reminder: Your task with "+ task.getString("cn") + " is due in 2 hours.");
                                    JSONArray array = new JSONArray();
                                    array.put(task);
                                    G.dbh.insertTasks(array);
                                }

                                // 750 to 1050 s is 12.5 to 17.5 minutes ahead; this window sets
                                // alertShown, which ends reminders for the task.
                                if(ds<=1050 && ds>=750) {
                                    showNotification("Priority task reminder: Your task with "+ task.getString("cn") + " is due in 2 hours.");
                                    task.put("alertShown", "yes");
                                    JSONArray array = new JSONArray();
                                    array.put(task);
                                    G.dbh.insertTasks(array);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                } else if(type.equals("app9")) {
                    if(task.has("apt")) {
                        // Whole minutes until apt. Any value under 31 counts, including times
                        // already past, so an overdue appointment still gets one reminder. A parse
                        // error here reaches the outer catch.
                        double ds =
                                (format.parse(task.getString("apt")).getTime()-new Date().getTime())/60000;
                        if(ds<31) {
                            showNotification("Less than 30 minutes left for appointment with "+ task.getString("cn") + ". Time: " + task.getString("apt"));
                            task.put("alertShown", "yes");
                            JSONArray array = new JSONArray();
                            array.put(task);
                            G.dbh.insertTasks(array);
                        }
                    }
                } else if(type.equals("app10")) {
                    if(task.has("as")) {
                        // Same 30-minute rule as above, but the time is read from "as".
                        double ds =
                                (format.parse(task.getString("as")).getTime()-new Date().getTime())/60000;
                        if(ds<31) {
                            showNotification("Less than 30 minutes left for your appointment with "+ task.getString("cn") + " at " + task.getString("as"));
                            task.put("alertShown", "yes");
                            JSONArray array = new JSONArray();
                            array.put(task);
                            G.dbh.insertTasks(array);
                        }
                    }
                } else if(type.equals("app12")) {
                    // fd17 with name cn17 takes precedence. Otherwise fd2 is used before fd3, and
                    // cn2 before cn3 for the name, each chosen independently of the other.
                    if(task.has("fd17")) {
                        double ds =
                                (format.parse(task.getString("fd17")).getTime()-new Date().getTime())/60000;
                        if(ds<31) {
                            showNotification("Less than 30 minutes left for your appointment with "+ task.getString("cn17") + " at " + task.getString("fd17"));
                            task.put("alertShown", "yes");
                            JSONArray array = new JSONArray();
                            array.put(task);
                            G.dbh.insertTasks(array);
                        }
                    } else if(task.has("fd2") || task.has("fd3")) {
                        double ds =
                                (format.parse(task.getString(task.has("fd2") ? "fd2" : "fd3")).getTime()-new Date().getTime())/60000;
                        if(ds<31) {
                            showNotification("Less than 30 minutes left for your appointment with "+ task.getString(task.has("cn2") ? "cn2" : "cn3") + " at " + task.getString(task.has("fd2") ? "fd2" : "fd3"));
                            task.put("alertShown", "yes");
                            JSONArray array = new JSONArray();
                            array.put(task);
                            G.dbh.insertTasks(array);
                        }
                    }
                } else if(type.equals("app21")) {
                    if(task.has("vdt")) {
                        // Wider rule than the others: any time up to 60 whole minutes ahead, or
                        // already past, notifies.
                        double ds =
                                (format.parse(task.getString("vdt")).getTime()-new Date().getTime())/60000;
                        if(ds<61) {
                            showNotification("Less than an hour left for your appointment with "+ task.getString("cn") + " at " + task.getString("vdt"));
                            task.put("alertShown", "yes");
                            JSONArray array = new JSONArray();
                            array.put(task);
                            G.dbh.insertTasks(array);
                        }
                    }
                }

            }

        } catch (Exception e) {

        }
        // Reached after the loop or after any exception from the outer try, so the wake lock is
        // released on those paths too.
        exit();
    }

    /**
     * Builds and posts one notification with text s on channel alert; tapping it opens Main.
     */
    private void showNotification(final String s) {
        // From Android O a channel must exist before posting; creating the alert channel again on
        // each call does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("alert", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "alert")
                .setSmallIcon(R.mipmap.ic_launcher_konnect)
                .setContentTitle(getResources().getString(R.string.alert))
                .setContentText(s);

        // The big-text style lets long reminder texts expand beyond one line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(getResources().getString(R.string.alert));
        bigTextStyle.bigText(s);
        mBuilder.setStyle(bigTextStyle);

        // Priority, vibration and sound apply on releases before Android O; from O on, the
        // channel's settings govern them.
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        mBuilder.setAutoCancel(true);
        // The pattern alternates wait and vibrate durations in ms: wait 1 s, vibrate 1 s, wait 1
        // s, vibrate 1 s, wait 1 s.
        mBuilder.setVibrate(new long[]{1000,1000,1000,1000,1000});

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if(defaultSoundUri!=null) {
            mBuilder.setSound(defaultSoundUri);
        }

        Intent resultIntent = new Intent(getBaseContext(), Main.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for every reminder.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        // The id is round(random*100) - 12122, one of 101 values from -12122 to -12022; e.g. 0.5
        // gives -12072. Ids usually differ, so earlier reminders stay, but a repeated id replaces
        // the earlier notification.
        mgr.notify((int)(Math.round(Math.random()*100)-12122), mBuilder.build());
    }

    /**
     * completeWakefulIntent releases the wake lock that AMReceiver's startWakefulService took for
     * this intent; stopSelf then ends the service.
     */
    private void exit() {
        AMReceiver.completeWakefulIntent(intent);
        stopSelf();
    }
}
