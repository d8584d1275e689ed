package in.gida.konnect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.Frags.Details;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** Test helper: the replacement server, the app's launch as Android does it, and waiting for the app's threads. */
public final class Robo {

    private Robo() {
    }

    /** The replacement server with its seed state anew, and the app's settings pointed at it. */
    public static ReplacementServer server() throws Exception {
        ReplacementServer s = ReplacementServer.start();
        s.reset();
        System.setProperty("konnect.url", s.base() + "/api");
        System.setProperty("konnect.url2", s.base());
        // hosts the SDKs name (com.torlanor.retrofit.HostInterceptor)
        System.setProperty("konnect.host.203.0.113.10", s.base());
        System.setProperty("konnect.host.api.ipify.org", s.base() + "/ipify");
        System.setProperty("konnect.directions", s.base() + "/maps/api/directions/json");
        return s;
    }

    /** The server's stored task with this id, or null. */
    public static JSONObject task(ReplacementServer s, long id) {
        org.json.JSONArray a = s.list("tasks");
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optLong("id") == id) return a.optJSONObject(i);
        return null;
    }

    /** Launches the manifest's launcher activity, after dropping the static state an earlier test left. */
    public static ActivityController<Main> launch() {
        fresh();
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        ActivityController<Main> ac = Robolectric.buildActivity(Main.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return ac;
    }

    /** Runs the main looper, its clock moving with the real one, until the condition holds (requests run on real threads), at most 30 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting at " + new Throwable().getStackTrace()[1]);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); // the app's clock goes on with the real one
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Static state survives between tests in one JVM: G's and the database helper's. */
    static void fresh() {
        // an earlier test's requests still running, and what their answers start, end now, not in this test
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while ((pool.getActiveCount() > 0 || !android.os.Looper.getMainLooper().getQueue().isIdle()) && System.currentTimeMillis() < end);
        G.user = null;
        G.app = null;
        G.tasks = new ArrayList<>();
        G.taskCounts = new HashMap<>();
        G.dataCustomers = new HashMap<>();
        G.data21Companies = new HashMap<>();
        G.currentLocation = null;
        G.isLoggedIn = false;
        G.pendingSaves = 0;
        G.syncing = false;
        G.onDialogPositiveCB = G.onDialogNegativeCB = G.onDialogPositive2CB = G.onDialogListCB = null;
        G.onLocationFound = G.onNoLocationFound = null;
        try {
            Field f = DatabaseHelper.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            if (f.get(null) != null) ((DatabaseHelper) f.get(null)).close();
            f.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Types into the text field with this id. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view with this id. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialog on screen (Main.dialog), once it shows. */
    public static Dialog dialog(Main m) {
        until(() -> m.dialog != null && m.dialog.getDialog() != null && m.dialog.getDialog().isShowing());
        return m.dialog.getDialog();
    }

    /** Waits for a dialog with this title (a string resource) and gives its title and message. */
    public static String dialogText(Main m, int title) {
        String t = m.getString(title);
        until(() -> m.dialog != null && m.dialog.getDialog() != null && m.dialog.getDialog().isShowing()
                && t.equals(((TextView) m.dialog.getDialog().findViewById(R.id.info_title)).getText().toString()));
        Dialog d = m.dialog.getDialog();
        return ((TextView) d.findViewById(R.id.info_title)).getText() + "\n" + ((TextView) d.findViewById(R.id.info_msg)).getText();
    }

    /** Types into the shown dialog's input field. */
    public static void typeDialog(Main m, String text) {
        ((TextView) dialog(m).findViewById(R.id.info_input)).setText(text);
    }

    /** Taps a button of the shown dialog: R.id.positiveBtn, negativeBtn or positive2Btn. */
    public static void tapDialog(Main m, int button) {
        dialog(m).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the dialog titled title and answers it with button; gives its text. */
    public static String answerDialog(Main m, int title, int button) {
        String t = dialogText(m, title);
        tapDialog(m, button);
        return t;
    }

    /** The text of the row of key on the task screen. */
    public static String text(Details d, String key) {
        return ((TextView) d.gi(d.idMap.get(key))).getText().toString();
    }

    /** Types value into the input field of key on the task screen. */
    public static void type(Details d, String key, String value) {
        ((android.widget.EditText) d.gi(d.idMap.get(key))).setText(value);
    }

    /** The row (the field's parent) of key on the task screen. */
    public static android.widget.RelativeLayout row(Details d, String key) {
        return (android.widget.RelativeLayout) d.gi(d.idMap.get(key)).getParent();
    }

    /** Sets the shown date picker to c's day. */
    private static void pickDay(java.util.Calendar c) {
        until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Sets the shown date picker (one without a time picker) to the day days from today. */
    public static void pickDay(int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        pickDay(c);
    }

    /** Sets the shown date picker to c's day and the time picker that follows it to c's hour and minute. */
    public static void pickDate(java.util.Calendar c) {
        pickDay(c);
        until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE));
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> true);
    }

    /** Picks the day days from today at hour:minute in the date and then the time picker. */
    public static void pickDate(int days, int hour, int minute) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        pickDate(c);
    }

    /** Logs in on the Login screen with number and password and waits until the user is stored. */
    public static void login(Main m, String number, String pw) {
        type(m, R.id.loginnumber, number);
        type(m, R.id.loginpw, pw);
        click(m, R.id.loginBtn);
        until(() -> G.user != null && m.sp.contains("user"));
    }

    /** Logs in as a user whose PIN is set and waits for the home pages with the pulled tasks. */
    public static Main home(String number, String pw) {
        Main m = launch().get();
        m.sp.edit().putString("hasPin", "Yes").commit();
        login(m, number, pw);
        until(() -> m.homePager.isShown() && G.taskCounts.size() > 0);
        return m;
    }

    /** The list (R.id.homeList) of the page shown now: a Home page, an AppList page or another screen. */
    public static ListView list(Main m) {
        until(() -> shownList(m) != null);
        return shownList(m);
    }

    private static ListView shownList(Main m) {
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && f.getUserVisibleHint() && v.isShown() && v.findViewById(R.id.homeList) != null) return v.findViewById(R.id.homeList);
        }
        return null;
    }

    /** The row views of a list as its adapter draws them. */
    public static List<View> rows(ListView l) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(l.getAdapter().getView(i, null, l));
        return out;
    }

    /** The R.id.title texts of the rows. */
    public static List<String> titles(ListView l) {
        List<String> out = new ArrayList<>();
        for (View r : rows(l)) out.add(((TextView) r.findViewById(R.id.title)).getText().toString());
        return out;
    }

    /** Taps the row whose title is this text. */
    public static void tapRow(ListView l, String title) {
        int i = titles(l).indexOf(title);
        if (i < 0) throw new AssertionError("no row " + title + " in " + titles(l));
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the list dialog on screen, or null while none shows. */
    private static android.view.ViewGroup dialogRows(Main m) {
        return m.dialog == null || m.dialog.getDialog() == null || !m.dialog.getDialog().isShowing()
                ? null : (android.view.ViewGroup) m.dialog.getDialog().findViewById(R.id.listCon);
    }

    /** Taps row i of the shown list dialog, once a list dialog with that row shows. */
    public static void tapDialogRow(Main m, int i) {
        until(() -> dialogRows(m) != null && dialogRows(m).getChildCount() > i);
        dialogRows(m).getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row of the shown list dialog whose text is item, or null. */
    public static View dialogRow(Main m, String item) {
        android.view.ViewGroup rows = dialogRows(m);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(item)) return rows.getChildAt(i);
        return null;
    }

    /** Taps the row whose text is item of the shown list dialog, once a list dialog with that row shows. */
    public static void tapDialogItem(Main m, String item) {
        until(() -> dialogRow(m, item) != null);
        dialogRow(m, item).performClick();
        ShadowLooper.idleMainLooper();
    }
}
