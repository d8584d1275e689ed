package in.gida.konnect.Frags;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details17 {

    Handler handler;
    public JSONObject data;
    boolean accepted;
    boolean onsite;
    String bink;
    JSONObject r;
    /**
     * Set elsewhere when a location is awaited. saveApp17 acts only while it is true.
     */
    boolean isWaitingLocation = false;
    /**
     * Locale.ENGLISH keeps month names and the AM/PM marker in English whatever the device locale
     * is. It uses a 12-hour clock, so the marker is needed to tell morning from afternoon.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);



    private void savingWithoutEDT() {

        try {
            String cancelReason2;
            // Tasks marked "ftth" get only the first three reasons. networkCallEdt adds or removes
            // that key, so the list can change between calls.
            if (!data.has("ftth"))
                cancelReason2 = "[\"Customer Inactive\",\"Technology Mismatch\",\"Customer Denied for Visit\",\"NE Not Working\",\"Internal Wiring Faulty\"]";
            else
                cancelReason2 = "[\"Customer Inactive\",\"Technology Mismatch\",\"Customer Denied for Visit\"]";

            final JSONArray ajson = new JSONArray(cancelReason2);
            // Two or more recorded EDT attempts add a further choice. For example, edtCount 2 on a
            // task without "ftth" gives six reasons, and with "ftth" gives four.
            if(data.has("edtCount") &&
                    data.getInt("edtCount")>=2)
            {
                ajson.put("EDT not working");
            }

            ((Main) getActivity()).showListDialog(R.string.select, null, null, ajson.toString(), R.string.noedtmsg);

            // Set after the list dialog is shown. It reads the picked item from
            // G.onDialogListCBData when the dialog calls back.
            G.onDialogListCB = new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    String noEdtReason = G.onDialogListCBData;
                    JSONObject request = new JSONObject();

                    // The chosen reason is stored on data and any earlier "iw" flag is dropped
                    // before branching. As a result, only the "Internal Wiring Faulty" branch
                    // leaves "iw" set.
                    data.put("noEDTReason", noEdtReason);
                    if (data.has("iw"))
                        data.remove("iw");

                    if (noEdtReason.equals("Customer Inactive") || noEdtReason.equals("Technology Mismatch")) {

                        if (data.has("iw"))
                            data.remove("iw");

                        request.put("fun", "app17GetCRM");
                        if (noEdtReason.equals("Customer Inactive"))
                            request.put("checkInactive", "1");
                        // Without "id" no request is sent and no dialog is shown, so picking these
                        // reasons then does nothing visible.
                        if (data.has("id")) {
                            request.put("taskId", data.getString("id"));
                            if (data.has("dsl"))
                                request.put("dslId", data.getString("dsl"));
                            if (data.has("acn"))
                                request.put("an", data.getString("acn"));
                            request.put("appId", "app17");
                            ((Main) getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);
                            networkCallEdt(request);
                        }
                    } else if (noEdtReason.equals("NE Not Working")) {
                        // Unlike the "Customer Denied" and "EDT not working" branches, this sets
                        // the flag on data, not on r, and sends nothing.
                        data.put("noEDT", "1");
                        ((Main) getActivity()).showDialog(R.string.proceed, R.string.a17retryEDT, R.string.close, null);
                    } else if (noEdtReason.equals("Internal Wiring Faulty")) {
                        data.put("iw", 1);
                        data.put("noEDT", "1");
                        ((Main) getActivity()).showDialog(R.string.proceed, R.string.a17redoEDT, R.string.close, null);
                    } else if (noEdtReason.equals("Customer Denied for Visit")) {

                        // When a non-empty "hc" is present, r is completed at once and location is
                        // requested. Otherwise r is filled only after the user confirms, so
                        // cancelling leaves r untouched.
                        if (data.has("hc") && !data.getString("hc").equals("")) {
                            r.put("action", "Complete");
                            r.put("noEDT", "1");
                            r.put("noEDTReason", noEdtReason);
                            getLocation();
                        } else {
                            ((Main) getActivity()).showDialog(R.string.confirm,
                                    R.string.a17tlverify, R.string.confirm, R.string.cancel);
                            // Replaces any earlier positive-button callback. Only the confirm
                            // button of this dialog leads on to checkHappyCode.
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {

                                    r.put("action", "Complete");
                                    r.put("noEDT", "1");
                                    r.put("noEDTReason", noEdtReason);
                                    checkHappyCode();
                                    return null;
                                }
                            };
                        }
                    }else if (noEdtReason.equalsIgnoreCase("EDT not working")) {

                        ((Main) getActivity()).showDialog(R.string.confirm,
                                R.string.a17tlverify, R.string.confirm, R.string.cancel);
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {

                                r.put("action", "Complete");
                                r.put("noEDT", "1");
                                r.put("noEDTReason", noEdtReason);
                                checkHappyCode();
                                return null;
                            }
                        };
                    }
                    return null;
                }
            };
        } catch (Exception e) {
            // Errors are only printed, so the list dialog may not appear.
            e.printStackTrace();
        }



    }

    private void networkCallEdt(JSONObject request)
    {
        new NetworkHandler().execute(request, new NetworkCallback() {
            @Override
            public void onComplete(String results) {

                ((Main) getActivity()).dismissDialog();

                try {
                    // null means no response and "fail" means a server error. Any result not
                    // listed here only dismisses the wait dialog.
                    if (results == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (results.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                    } else if (results.equals("active")) {
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17custActive, R.string.close, null);
                    } else if (results.equals("inactive")) {
                        // An inactive customer counts as both EDT and DHP done for this task.
                        data.put("edtOk", true);
                        data.put("dhpDone", true);
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17custInactive, R.string.close, null);
                    } else if (results.equals("ftth")) {
                        // Setting or clearing "ftth" here decides which reason list
                        // savingWithoutEDT offers next time.
                        data.put("ftth", true);
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17ftthTech, R.string.close, null);
                    } else if (results.equals("noFTTH")) {
                        if (data.has("ftth"))
                            data.remove("ftth");
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17copperTech, R.string.close, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Appends a new vertical container to the view gi(id) returns. It returns null instead of
     * throwing if that view is missing or is not a LinearLayout.
     */
    final LinearLayout getCon(int id) {
        try {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) gi(id)).addView(con);
            return con;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs only while isWaitingLocation is true, and the flag is cleared before any work, so a
     * second call sends nothing until the flag is set again. r must already hold "action"; if it
     * does not, getString throws and the catch below shows the save error dialog.
     */
    private void saveApp17() {

        if (!isWaitingLocation)
            return;


        isWaitingLocation = false;

        try {

            savePhotos();

            r.put("app", G.app);
            r.put("bink", bink);
            r.put("taskId", data.getString("id"));
            r.put("dt", df.format(new Date()));
            r.put("fun", "saveAppTask");


            // For Complete, "invalid" and "tlPending" are the only refusals besides null and
            // "fail". Every other reply is treated as success and disables the task.
            if (r.getString("action").equals("Complete")) {

                // The progress dialog is shown after the request is started. The callback
                // dismisses whatever dialog is open before it reports the result.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(final String results) {



                        ((Main) getActivity()).dismissDialog();

                        if (results == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (results.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (results.equals("invalid")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                        } else if (results.equals("tlPending")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.tlinput, R.string.close, null);
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        // The task id is parsed as a long. A non-numeric id is
                                        // swallowed by the empty catch, so the task stays enabled.
                                        G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                        ((Main) getActivity()).resetPager();
                                        handler.postDelayed(new Runnable() {                                            @Override
                                            public void run() {
                                                // This is a substring test on the whole serialized
                                                // text of r, so a key or value anywhere that
                                                // contains "photoName" passes both checks. Only then
                                                // is r queued and a sync started, 300 ms after the
                                                // task is disabled and the pager reset.
                                                if (r.toString().contains("photo")
                                                        && r.toString().contains("photoName")) {
                                                    G.dbh.insertSyncData(r);
                                                    G.dbh.getSyncDataCount();
                                                    try {
                                                        G.syncWithServer();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }, 300);
                                    } catch (Exception ignore) {
                                    }

                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);

                        }
                    }
                });
                ((Main) getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);

            } else if (r.getString("action").equals("Reschedule")) {

                // Reschedule has no "tlPending" case, and nothing from it is queued for sync.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String results) {


                        ((Main) getActivity()).dismissDialog();

                        if (results == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (results.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (results.equals("invalid")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.hcmismatch, R.string.close, null);
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        G.dbh.disableTask(Long.parseLong(data.getString("id")));
                                        ((Main) getActivity()).resetPager();
                                    } catch (Exception ignore) {
                                    }

                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        }
                    }
                });

                ((Main) getActivity()).showDialog(R.string.wait, R.string.a12smswait, null, null);
            } else if (r.getString("action").equals("Accept")) {

                // For Accept, "noatt" and "rushed" are refusals. On success the task is kept, not
                // disabled, and is stored again with accepted set.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String results) {
                        ((Main) getActivity()).dismissDialog();

                        if (results == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (results.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (results.equals("noatt")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
                        } else if (results.equals("rushed")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17rushed, R.string.close, null);
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            accepted = true;
                                            ((Button) gi(R.id.btnsave1)).setText("Onsite");


                                            JSONArray array = new JSONArray();
                                            array.put(data);
                                            G.dbh.insertTasks(array);

                                            if(!data.has("isPro"))
                                                gi(R.id.btncon2).setVisibility(View.VISIBLE);

                                        }
                                    });

                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);

                        }
                    }
                });
            } else if (r.getString("action").equals("Onsite")) {


                // For Onsite, "overlap" and "rushed" are refusals. On success the button becomes
                // "Save", the input fields are shown, and the task is stored with its onsite time.
                new NetworkHandler().execute(r, new NetworkCallback() {
                    @Override
                    public void onComplete(String results) {
                        ((Main) getActivity()).dismissDialog();

                        if (results == null) {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                        } else if (results.equals("fail")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                        } else if (results.equals("overlap")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17overlap, R.string.close, null);
                        } else if (results.equals("rushed")) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17rushed, R.string.close, null);
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                accepted = true;
                                                onsite = true;

                                                // The key includes bink. For example, bink "JT"
                                                // stores "binOnsiteJTDt".
                                                data.put("binOnsite" + bink + "Dt", df.format(new Date()));

                                                ((Button) gi(R.id.btnsave1)).setText("Save");
                                                showInputFields();


                                                JSONArray array = new JSONArray();
                                                array.put(data);
                                                G.dbh.insertTasks(array);


                                            } catch (Exception ignore) {
                                            }

                                        }
                                    });

                                }
                            });

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);

                        }
                    }
                });
            } else {

                // Any other action is not sent here. It is saved for later sync after a 2000 ms
                // delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            G.saveSyncData("saveAppTask", r);
                            // These four actions end the task locally. Any other action stores
                            // data again without "cm" and "outcome".
                            if (r.getString("action").equals("Forward") ||
                                    r.getString("action").equals("Incomplete") ||
                                    r.getString("action").equals("Reject") || r.getString("action").equals("Mark Delayed")) {
                                G.dbh.disableTask(Long.parseLong(data.getString("id")));
                            } else {
                                JSONArray array = new JSONArray();
                                data.remove("cm");
                                data.remove("outcome");
                                array.put(data);
                                G.dbh.insertTasks(array);
                            }
                            if (r.getString("action").equals("Accept")) {
                                accepted = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!bink.equals("JT") && !data.has("isPro"))
                                            gi(R.id.btncon2).setVisibility(View.VISIBLE);
                                        ((Button) gi(R.id.btnsave1)).setText("On Site");
                                    }
                                });
                            } else {
                                data.remove("cm");
                                data.remove("outcome");
                                ((Main) getActivity()).resetPager();
                            }

                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        } catch (Exception ignore) {
                        }

                    }
                }, 2000);
            }
        } catch (Exception e) {
            // Any exception before a request is dispatched, including a missing "action" or "id",
            // ends with the save error dialog.
            e.printStackTrace();
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    /**
     * The template is inflated without a parent, so its root layout params are replaced here with
     * full width, wrap height and 8 dp margins on every side.
     */
    final LinearLayout getScon(LinearLayout con) {

        LinearLayout con2 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()),
                G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()));

        con2.setLayoutParams(lparams);
        con.addView(con2);
        return con2;
    }

    /**
     * Adds a 25 dp call icon, vertically centred and right-aligned with a 10 dp right margin. In
     * addRule, -1 is RelativeLayout.TRUE.
     */
    private void addCallBtn(RelativeLayout con, String number) {

        ImageView img2 = new ImageView(getActivity());
        img2.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
        params.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        img2.setLayoutParams(params);
        // Inserted at child index 2, so con must already hold at least two children or addView
        // throws.
        con.addView(img2, 2);

        // The number travels in the view tag and is read back on click. A null number would fail
        // inside onClick.
        img2.setTag(number);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });

    }

    /**
     * Same placement and index rule as addCallBtn, with the alert icon. A click also goes to
     * callNumber with the tagged value.
     */
    private void addInfoBtn(RelativeLayout con, String number) {

        ImageView img2 = new ImageView(getActivity());
        img2.setImageResource(R.drawable.alert);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
        params.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        img2.setLayoutParams(params);
        con.addView(img2, 2);

        img2.setTag(number);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });

    }
}
