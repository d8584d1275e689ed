package in.gida.konnect.Frags;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Save flow and BTS section for task details. Branches depend on bin ("Install", "Deply", "Infra",
 * "Testing") and on keys present in data.
 */
public class Details20 {
    public JSONObject data;
    /**
     * Gates saveApp20 against re-entry.
     */
    boolean isWaitingLocation = false;
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * False when BTS rows are filled from G.bts, true when they are typed in by hand.
     */
    boolean manualBTS = false;
    boolean aptTaken, onsite, accepted;
    private JSONArray app20Opts;
    Details d0;
    Handler handler;
    JSONObject r;
    String bin;


    /**
     * Runs only while isWaitingLocation is true and clears it at once, so a second tap cannot send
     * twice. The server-check callbacks set it back to true before they call this method again. If
     * a mandatory photo is missing the method returns with the flag false, so the user must start
     * the save again.
     */
    private void saveApp20() {
        if (!isWaitingLocation)
            return;
        isWaitingLocation = false;

        try {
            int s = 0;
            savePhotos();
            // count the photos already present in the request
            if (r.toString().contains("photo") && r.toString().contains("photoName")) {
                // Counts photo keys from photo1 upward in the serialized request and stops at the
                // first gap. If photo1 and photo2 are present, s ends at 2 and the next option
                // photo is saved as number 3.
                while (r.toString().contains("photo" + (s + 1))) {
                    s++;
                }
            }

            if (app20Opts != null && app20Opts.length() != 0) {
                // Option names are matched after removing spaces and slashes and lowercasing.
                // "Site / Pole" becomes "sitepole", and that key is looked for in r's text.
                for (int i = 0; i < app20Opts.length(); i++)
                    if (!r.toString().contains(app20Opts.getString(i).replace(" ", "").replace("/", "").toLowerCase()))
                        d0.saveIndividualPhotos(app20Opts.getString(i).replace(" ", "").replace("/", "").toLowerCase(), ++s);
                if (!data.has("ass")) {
                    // Mandatory photos are enforced only for tasks without "ass", and only when
                    // the action is neither "saveProgress" nor "incomplete" (any case). A photo
                    // counts as present if its key is in r or already in data.
                    if (r.has("action") && !r.getString("action").equals("saveProgress") && !r.getString("action").equalsIgnoreCase("incomplete")) {
                        for (int i = 0; i < app20Opts.length(); i++)
                            if (!r.toString().contains(app20Opts.getString(i).replace(" ", "").replace("/", "").toLowerCase()) && !data.has(app20Opts.getString(i).replace(" ", "").replace("/", "").toLowerCase())) {
                                ((Main) getActivity()).showDialog(R.string.photostit, "Please take photo of " + app20Opts.getString(i) + ". This is a mandatory field.", R.string.close, null);
                                // Aborts before anything is stamped, queued or sent.
                                return;
                            }
                    }
                }
            }

            // Every save path sends app, taskId and dt. dt uses df, for example "05 Mar 2024
            // 02:07:09 PM" with English month and AM/PM.
            r.put("app", G.app);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));

            // An appointment already in data counts as taken, which changes the buttons after
            // "Accept".
            if (data.has("apt")) aptTaken = true;

            if (!data.has("ass") && bin.equals("Install") && r.getString("action").equals("installComplete") && !data.has("cird")) {
                r.put("fun", "a20CheckCoordInstall");
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else if (result.equals("coordPending")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a20insterr, R.string.close, null);
                        } else {
                            try {
                                data.put("cird", result);
                                // Re-enters saveApp20 with "cird" now in data, so the install
                                // check is skipped and the flow goes on to the later branches. The
                                // request already carries "fun" = "a20CheckCoordInstall", and only
                                // the "saveProgress" branch overwrites it.
                                isWaitingLocation = true;
                                saveApp20();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else if (!data.has("ass") && bin.equals("Deply") && data.has("outcome") && data.getString("outcome").equals("Visit Not Required") && data.has("sbts")
                    && r.getString("action").equals("saveBTSTask") && !data.has("btsall")) {
                r.put("fun", "a20CheckBTSNoVisit");
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else if (result.equals("notAllowed")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a20nobts, R.string.close, null);
                        } else {
                            try {
                                data.put("btsall", 1);
                                // Re-enters with "btsall" set, so the BTS no-visit check runs only
                                // once per task.
                                isWaitingLocation = true;
                                saveApp20();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else if (r.getString("action").equals("saveProgress")) {
                // This branch sends directly instead of queueing. The wait dialog is shown right
                // after execute and is replaced by the callback's result dialog.
                r.put("fun", "saveAppTask");
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String result) {
                        if (result == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (result.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                        } else {
                            // Photos are queued for sync only after the server accepts the
                            // progress save.
                            syncPhotoWithServer();
                            ((Main) getActivity()).showDialog(R.string.app21_success, "Successfully sent all data to server", R.string.close, null);
                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.wait, R.string.savewaitmsg, null, null);
            } else {
                // A changed appointment cancels the on-site state, so on-site has to be marked
                // again.
                if (data.has("aptChanged")) {
                    onsite = false;
                    data.remove("onsiteDt");
                }
                // Every action except the two direct network branches goes through the sync queue
                // rather than straight to the server. An appointment change is queued under its
                // own operation name.
                G.saveSyncData(data.has("aptChanged") ? "app20SaveApt" : "saveAppTask", r);
                // These actions end the task locally, and the task is disabled. Any other action
                // rewrites the stored task instead. A missing "action" key throws here or earlier
                // and ends in the generic save error below.
                if (data.has("delete") || r.getString("action").equals("Complete") || r.getString("action").equals("installComplete") || r.getString("action").equals("Incomplete")
                        || r.has("ccon") || (r.has("hcon") && r.has("htsk") && r.getString("htsk").equals("No")) || r.getString("action").equals("saveBTSTask") || r.getString("action").equals("") || r.getString("action").equals("opsComplete")) {
                    if (data.has("delete")) {
                        data.put("status", "deleted");
                        data.remove("delete");
                    }
                    G.dbh.disableTask(Long.parseLong(data.getString("id")));
                } else {
                    // An accepted task without an appointment is disabled and then inserted again.
                    // Any other case drops "aptChanged" before the insert, so the flag does not
                    // persist locally.
                    if (accepted && !aptTaken) {
                        G.dbh.disableTask(data.getLong("id"));
                    } else {
                        data.remove("aptChanged");
                    }
                    JSONArray t = new JSONArray();
                    t.put(data);
                    G.dbh.insertTasks(t);
                }

                if (r.getString("action").equals("Accept")) {
                    accepted = true;
                    // View changes are posted to handler because saveApp20 can also run from
                    // inside a network callback.
                    handler.post(new Runnable() {
                        public void run() {
                            if (aptTaken) {
                                sv(R.id.btnrevert, true, null);
                                ((Button) gi(R.id.btnsave1)).setText("On Site");
                                ((Button) gi(R.id.btnrevert)).setText("Reject");
                                sv(R.id.btncon2, true, null);
                                sv(R.id.aptholdcon, true, null);
                                if (data.has("ass"))
                                    sv(R.id.btnresched1, false, null);
                            } else {
                                sv(R.id.btncon2, true, null);
                                sv(R.id.aptholdcon, true, null);
                                ((Button) gi(R.id.btnsave1)).setText("Save");
                                sv(R.id.btnrevert, true, null);
                                ((Button) gi(R.id.btnrevert)).setText("Reject");
                            }
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    });
                } else if (r.getString("action").equals("Onsite")) {
                    onsite = true;
                    handler.post(new Runnable() {
                        public void run() {
                            if (data.has("ass")) {
                                sv(R.id.btnrevert, true, null);

                                showCameraItems();
                                sv(R.id.btncon2, true, null);
                                sv(R.id.aptholdcon, true, null);
                                ((Button) gi(R.id.btnrevert)).setText("Reject");
                                showOTP();
                                ((Button) gi(R.id.btnsave1)).setText("Save");
                                if (!data.has("jrs") && !data.has("jeopardy"))
                                    showInpFields();
                            } else {
                                // Non-"ass" tasks label the button "Revert" instead of "Reject".
                                // Each bin shows its own set of controls.
                                if (bin.equals("Deply")) {

                                    showCameraItems();
                                    ste(R.id.rm, null, "rm", "Remarks", "Tap to enter", true, "str3-1000");

                                    sv(R.id.btnrevert, true, null);
                                    if (!data.has("jrs") && !data.has("jeopardy")) {
                                        sv(R.id.spofeshold, true, null);
                                    }
                                    sv(R.id.btncon2, true, null);
                                    sv(R.id.aptholdcon, true, null);
                                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                                    showOTP();
                                    if (!data.has("jrs") && !data.has("jeopardy"))
                                        showInpFields();
                                    ((Button) gi(R.id.btnsave1)).setText("Save");
                                } else if (bin.equals("Install")) {
                                    sv(R.id.btnrevert, true, null);
                                    showCameraItems();
                                    sv(R.id.btncon2, true, null);
                                    sv(R.id.aptholdcon, true, null);
                                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                                    showOTP();
                                    if (!data.has("jrs") && !data.has("jeopardy"))
                                        showInpFields();
                                    ((Button) gi(R.id.btnsave1)).setText("Save");
                                } else if (bin.equals("Infra")) {
                                    sv(R.id.btnrevert, true, null);
                                    // Infra shows camera and confirm controls only after
                                    // "startMarked" is in data.
                                    if (data.has("startMarked")) {
                                        showCameraItems();
                                        sv(R.id.btncon2, true, null);
                                        sv(R.id.aptholdcon, true, null);
                                    }
                                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                                    ((Button) gi(R.id.btnsave1)).setText("Save");
                                    showInfraShifts();

                                } else if (bin.equals("Testing")) {
                                    sv(R.id.btnrevert, true, null);
                                    ((Button) gi(R.id.btnrevert)).setText("Revert");
                                    ((Button) gi(R.id.btnsave1)).setText("Save");
                                    if (!data.has("jrs") && !data.has("jeopardy"))
                                        showInpFields();
                                    showOTP();
                                }
                            }
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    });
                } else {
                    // Site not accessible with a held task ("htsk" Yes) keeps the task and only
                    // marks "hconMarked". The "htsk" No case was already disabled above.
                    if (r.has("action") && r.getString("action").equals("siteNotAccessible") && r.has("hcon") && r.has("htsk") && r.getString("htsk").equals("Yes")) {
                        data.put("hconMarked", 1);
                        ((Main) getActivity()).showDialog(R.string.saved, R.string.scheduleApt, R.string.close, null);
                    } else {
                        if (r.has("action") && r.getString("action").equals("siteNotAccessible")) {
                            G.dbh.disableTask(Long.parseLong(data.getString("id")));
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            ((Main) getActivity()).resetPager();
                        } else {
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                            G.getAppTasks.call();
                            ((Main) getActivity()).resetPager();
                        }
                    }

                }
            }
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }


    /**
     * Queues the request and triggers a sync only when it carries photo data. Sync failures are
     * logged and the caller is not told.
     */
    private void syncPhotoWithServer() {
        if (r.toString().contains("photo") && r.toString().contains("photoName")) {
            G.dbh.insertSyncData(r);
            G.dbh.getSyncDataCount();
            try {
                G.syncWithServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds up to three read-only BTS rows from the first three entries of G.bts. A missing entry
     * leaves its container shown but empty. G.bts must be set before each call: it is cleared at
     * the end, and a null list throws into the catch.
     */
    private void showBTSFields() {
        try {
            manualBTS = false;
            sv(R.id.btscon1, true, null);
            sv(R.id.btscon2, true, null);
            sv(R.id.btscon3, true, null);

            LinearLayout lin2 = (LinearLayout) gi(R.id.btscon1);
            LinearLayout lin3 = (LinearLayout) gi(R.id.btscon2);
            LinearLayout lin4 = (LinearLayout) gi(R.id.btscon3);
            // Clears earlier rows so repeated calls do not stack duplicates.
            if (lin2.getChildCount() > 0)
                lin2.removeAllViews();
            if (lin3.getChildCount() > 0)
                lin3.removeAllViews();
            if (lin4.getChildCount() > 0)
                lin4.removeAllViews();
            for (int i = 0; i < 3; i++) {
                JSONObject admData = G.bts.optJSONObject(i);
                if (admData != null) {
                    LinearLayout lin = lin2;
                    if (i != 0)
                        if (i == 1)
                            lin = lin3;
                        else
                            lin = lin4;

                    // The header id is random, so it does not collide with the field keys such as
                    // "btsId1".
                    String btsId = G.randomStr(10);
                    RelativeLayout btscon = ctt(lin, btsId, "BTS " + (i + 1), " ", true,
                            null, null, R.drawable.dghome, null);
                    btscon.setOnClickListener(hideUnhideListener);
                    LinearLayout llayout = getCon(i == 0 ? R.id.btscon1 : i == 1 ? R.id.btscon2 : R.id.btscon3);
                    // Details start hidden. The header's click listener is hideUnhideListener.
                    llayout.setVisibility(View.GONE);
                    // Copies values into data with 1-based suffixes (btsId1 to btsId3) so they are
                    // saved with the task.
                    data.put("btsId" + (i + 1), admData.optString("btsId"));
                    data.put("btslat" + (i + 1), admData.optString("btslat"));
                    data.put("btslng" + (i + 1), admData.optString("btslng"));
                    data.put("btsang" + (i + 1), admData.optString("btsang"));
                    data.put("btsad" + (i + 1), admData.optString("btsad"));
                    data.put("btstype" + (i + 1), admData.optString("btstype"));
                    data.put("btsahd" + (i + 1), admData.optString("btsahd"));

                    ctt(llayout, "btsId" + (i + 1), "BTS ID", admData.optString("btsId"), true,
                            null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btstype" + (i + 1), "BTS Type", admData.optString("btstype"),
                            true, null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btll" + (i + 1), "Lat/Lng", admData.optString("btslat") + "/"
                            + admData.optString("btslng"), true, null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btsahd" + (i + 1), "Aerial Hop Distance (m)", admData.optString("btsahd"),
                            true, null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btsang" + (i + 1), "BTS Angel", admData.optString("btsang"), true,
                            null, null, R.drawable.dbbookmark, 1);
                    ctt(llayout, "btsad" + (i + 1), "Base Station Address",
                            admData.optString("btsAddress"), true, null, null, R.drawable.dbbookmark, 1);
                }

            }
            G.bts = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three-container layout as showBTSFields, but with editable fields for manual entry. No
     * values are copied into data here.
     */
    private void showBTSFields2() {
        try {
            manualBTS = true;
            sv(R.id.btscon1, true, null);
            sv(R.id.btscon2, true, null);
            sv(R.id.btscon3, true, null);
            LinearLayout lin2 = (LinearLayout) gi(R.id.btscon1);
            LinearLayout lin3 = (LinearLayout) gi(R.id.btscon2);
            LinearLayout lin4 = (LinearLayout) gi(R.id.btscon3);
            if (lin2.getChildCount() > 0)
                lin2.removeAllViews();
            if (lin3.getChildCount() > 0)
                lin3.removeAllViews();
            if (lin4.getChildCount() > 0)
                lin4.removeAllViews();
            for (int i = 0; i < 3; i++) {
                LinearLayout lin = lin2;
                if (i != 0)
                    if (i == 1)
                        lin = lin3;
                    else
                        lin = lin4;

                String btsId = G.randomStr(10);
                RelativeLayout btscon = ctt(lin, btsId, "BTS " + (i + 1), " ", true,
                        null, null, R.drawable.dghome, null);
                btscon.setOnClickListener(hideUnhideListener);
                LinearLayout llayout = getCon(i == 0 ? R.id.btscon1 : i == 1 ? R.id.btscon2 : R.id.btscon3);
                llayout.setVisibility(View.GONE);

                // Field keys use the same 1-based suffixes as the prefilled rows. The spec strings
                // are passed to cte as given.
                cte(llayout, "btsId" + (i + 1), "BTS ID", "", true, "str3-100", R.drawable.dbbookmark);

                // Type is chosen from this fixed list.
                ctt(llayout, "btstype" + (i + 1), "BTS Type", "Tap to select", true,
                        new JSONArray("[\"FIB & P2P\",\"IP\",\"P2MP\",\"MW & P2MP\",\"Fiberised\",\"FIB & P2MP\",\"MW/P2MP\"]"), null, R.drawable.dbbookmark, 1);

                cte(llayout, "btslat" + (i + 1), "BTS Latitude", "", true, "num0-180", R.drawable.dbbookmark);

                cte(llayout, "btslng" + (i + 1), "BTS Longitude", "", true, "num0-180", R.drawable.dbbookmark);

                cte(llayout, "btsahd" + (i + 1), "Aerial Hop Distance (m)", "", true, "num0-20000", R.drawable.dbbookmark);

                cte(llayout, "btsang" + (i + 1), "BTS Angel", "", true, "num0-360", R.drawable.dbbookmark);

                cte(llayout, "btsad" + (i + 1), "Base Station Address", "", true, "str10-200", R.drawable.dbbookmark);
            }
            // Drops any fetched BTS list so that manual entry replaces it.
            G.bts = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
