package in.gida.konnect.Frags;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the minutes-of-the-meeting form. Each answer is stored in data under the same key used to
 * register its row in d0.idMap.
 */
public class Details4 {

    public Calendar calendar;
    MapboxMap map;
    /**
     * Defaults to 0. Types 0 and 5 add the person-met fields, type 0 alone adds Follow up, and
     * types 1 and 2 skip Remarks.
     */
    int type = 0;
    public JSONObject data;
    HashMap<String, JSONArray> opts;
    Details d0;
    Handler handler;
    /**
     * This one array object is shared by all three Bills Delivered month pickers.
     */
    JSONArray res = new JSONArray();
    /**
     * All three default to false. With dvrFlag and bvFlag false, the LOB sections, the LOB row and
     * con0br are hidden.
     */
    boolean bvFlag = false, dvrFlag = false, draftFlag = false;
    /**
     * Stored dates use a 12-hour clock with AM/PM and seconds. Locale.ENGLISH keeps month names
     * and AM/PM in English on any device locale.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    /**
     * Builds the meeting header and the per-LOB sections (Data, MO, FL). It then builds the
     * follow-up block and the visit block. type, dvrFlag, bvFlag and draftFlag must be set before
     * this runs, because they decide which rows exist and which start hidden.
     */
    private void initMOM() {
        try {

            /*
             * Minutes of the meeting
             */
            LinearLayout momll = (LinearLayout) gi(R.id.mom1);
            LinearLayout momll0 = (LinearLayout) gi(R.id.con0br);
            {
                // Header row for the section. Its holder toggles the block through
                // hideUnhideListener.
                stt(R.id.mom0, null, "xx", "Minutes of the meeting", " ", true, null, null);
                gi(R.id.mom0hold).setOnClickListener(hideUnhideListener);

                // Type 5 gets the person-met fields but leaves momcon's visibility as it is. Only
                // type 0 makes momcon visible.
                if (type == 0 || type == 5) {

                    if (type != 5)
                        gi(R.id.momcon).setVisibility(View.VISIBLE);

                    if (d0.idMap.get("pm0") == null)
                        cte(momll, "pm0", "Person met", "Tap to edit", true, "str3-300", R.drawable.dyuser);
                    if (d0.idMap.get("mob0") == null)
                        cte(momll, "mob0", "Mobile", "Tap to edit", true, "phone", R.drawable.dyphone);
                    if (d0.idMap.get("dept0") == null)
                        ctt(momll, "dept0", "Department", "Tap to select",
                                true, new JSONArray("[\"Admin\",\"IT\",\"Finance\",\"HR\",\"Others\"]"),
                                null, R.drawable.dycom, 1);
                    if (d0.idMap.get("purp0") == null)
                        ctt(momll, "purp0", "Purpose of visit", "Tap to select",
                                true, new JSONArray("[\"Beat Plan relationship visit\"," +
                                        "\"Escalation visit\",\"Retention related\"," +
                                        "\"Collection related\",\"Service +\",\"Service related\"]"),
                                null, R.drawable.dyquestion, 3);
                }

                ctt(momll, "slob0", "LOBs", "Tap to select",
                        true, opts.get("slobs0"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // The update is posted to the handler so data and the views change
                                // on its looper. call returns null at once, before the update has
                                // run.
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            // The index d0.cind comes from a tap on the list built
                                            // from opts "slobs0", but the value is read from opts
                                            // "slobs". The two arrays must hold the same LOBs in
                                            // the same order. Otherwise the wrong LOB is toggled,
                                            // or getString throws and the catch below drops the
                                            // whole update.
                                            String selected = opts.get("slobs").getString(d0.cind);
                                            if (!data.has("slob"))
                                                data.put("slob", new JSONArray());
                                            JSONArray slobs = data.getJSONArray("slob"), nslobs = new JSONArray();
                                            String infop = "";
                                            boolean rdflag = false;
                                            HashMap<String, Boolean> mp = new HashMap<>();
                                            // toggle the selected LOB in the current selection
                                            for (int cm = 0; cm < slobs.length(); cm++) {
                                                // Every stored entry equal to the tapped LOB is
                                                // dropped, so a duplicate in the stored list
                                                // disappears in one tap. If nothing matched, rdflag
                                                // stays false and the LOB is appended below. For
                                                // example, with slob ["MO","FL"], tapping "MO" gives
                                                // ["FL"] and the label "LOBs: FL". Tapping "Data"
                                                // instead gives ["MO","FL","Data"].
                                                if (slobs.getString(cm).equals(selected)) {
                                                    rdflag = true;
                                                    continue;
                                                }

                                                nslobs.put(slobs.getString(cm));
                                                // infop is rebuilt from nothing on every tap as a ",
                                                // " separated list in kept order, so the label
                                                // always matches the new array. An empty selection
                                                // leaves the label as just "LOBs: ".
                                                infop += (infop.length() > 0 ? ", " : "") + slobs.getString(cm);
                                                mp.put(slobs.getString(cm), true);
                                            }

                                            if (!rdflag) {
                                                nslobs.put(selected);
                                                infop += (infop.length() > 0 ? ", " : "") + selected;
                                                mp.put(selected, true);
                                            }

                                            data.put("slob", nslobs);
                                            ((TextView) gi(d0.idMap.get("slob0")))
                                                    .setText(Html.fromHtml("<b>LOBs: </b>" + infop));
                                            // Each section stays visible only while its LOB is in
                                            // the new selection. The keys must equal "Data", "MO"
                                            // and "FL" exactly, case included, or the section
                                            // stays hidden.
                                            sv(R.id.con0data, mp.containsKey("Data"), null);
                                            sv(R.id.con0mo, mp.containsKey("MO"), null);
                                            sv(R.id.con0fl, mp.containsKey("FL"), null);

                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, 3);

                // This preselects the LOB when the record carries exactly one and it isn't Data.
                // The test runs on the array's JSON text, so a single LOB whose name only contains
                // "Data" also skips the preselection.
                if (data.getJSONArray("lobs").length() == 1 && !data.getJSONArray("lobs").toString().contains("Data")) {
                    data.put("slob", data.getJSONArray("lobs"));
                    ((TextView) gi(d0.idMap.get("slob0")))
                            .setText(Html.fromHtml("<b>LOBs: </b>" + data.getJSONArray("lobs").getString(0)));
                    HashMap<String, Boolean> mp = new HashMap<>();
                    mp.put(data.getJSONArray("lobs").getString(0), true);
                    sv(R.id.con0data, mp.containsKey("Data"), null);
                    sv(R.id.con0mo, mp.containsKey("MO"), null);
                    sv(R.id.con0fl, mp.containsKey("FL"), null);
                }

                LinearLayout con0ll = (LinearLayout) gi(R.id.con0mo);
                LinearLayout con0fl = (LinearLayout) gi(R.id.con0fl);

                ctt(con0ll, "xx", "MO", " ", true, null, null, R.drawable.dgboxes, null);
                ctt(con0fl, "xx", "FL", " ", true, null, null, R.drawable.dgboxes, null);

                // This runs after the preselection above and overrides it. Without dvrFlag, all
                // three sections and the LOB row are hidden whatever was preselected.
                if (!dvrFlag) {
                    gi(R.id.con0data).setVisibility(View.GONE);
                    gi(R.id.con0mo).setVisibility(View.GONE);
                    gi(R.id.con0fl).setVisibility(View.GONE);
                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("slob0")).getParent());
                } else {
                    // The sections offered come from the full option list in opts "slobs", not
                    // from the current selection in data.
                    JSONArray slobs = opts.get("slobs");
                    HashMap<String, Boolean> mp = new HashMap<>();
                    for (int cm = 0; cm < slobs.length(); cm++)
                        mp.put(slobs.getString(cm), true);
                    gi(R.id.con0data).setVisibility(mp.containsKey("Data") && d0.idMap.get("slob0") == null ? View.VISIBLE : View.GONE);
                    gi(R.id.con0mo).setVisibility(mp.containsKey("MO") && d0.idMap.get("slob0") == null ? View.VISIBLE : View.GONE);
                    gi(R.id.con0fl).setVisibility(mp.containsKey("FL") && d0.idMap.get("slob0") == null ? View.VISIBLE : View.GONE);
                    if (d0.idMap.get("slob0") == null)
                        sv(0, true, (RelativeLayout) gi(d0.idMap.get("slob0")).getParent());
                }

                // con0br is shown only with bvFlag, the same flag that decides whether showBV
                // fills it below.
                if (!bvFlag)
                    gi(R.id.con0br).setVisibility(View.GONE);
                else gi(R.id.con0br).setVisibility(View.VISIBLE);

                LinearLayout con0ll0 = (LinearLayout) gi(R.id.con0data);
                RelativeLayout con0 = ctt(con0ll0, "xx", "Data", " ", true, null, null, R.drawable.dgboxes, null);
                con0.setOnClickListener(hideUnhideListener);
                // The Data questions go into the sub-container of con0data, while MO and FL rows
                // go straight into con0ll and con0fl.
                LinearLayout scon0 = getCon(R.id.con0data);

                // Data
                ctt(scon0, "ni0data", "Network Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            // Pattern shared by every Yes/No toggle: index 0 is
                                            // "Yes" and 1 is "No", matching the option order. When
                                            // draftFlag is set and the draft holds this key, the
                                            // draft value wins over the tap and cind is reset to
                                            // match it. Every tap then restores the draft answer,
                                            // and the dependent row follows the draft.
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ni0data")) {
                                                data.put("ni0data", data.getJSONObject("draft").getString("ni0data"));
                                                d0.cind = data.getString("ni0data").equals("Yes") ? 0 : 1;
                                            } else data.put("ni0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("nr0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // This row is created hidden. The Network Issue toggle above is the only place in
                // this method that shows it.
                ctt(scon0, "nr0data", "Issue", "Tap to select",
                        true, new JSONArray("[\"Frequent disconnection\",\"Speed issue\"]"),
                        null, R.drawable.dylines, 2).setVisibility(View.GONE);

                // MO
                ctt(con0ll, "ni0mo", "Network Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ni0mo")) {
                                                data.put("ni0mo", data.getJSONObject("draft").getString("ni0mo"));
                                                d0.cind = data.getString("ni0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("ni0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("nr0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "nr0mo", "Issue", "Tap to select",
                        true, new JSONArray("[\"Indoor\",\"Outdoor\",\"Data connectivity\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // FL
                ctt(con0fl, "ni0fl", "Network Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ni0fl")) {
                                                data.put("ni0fl", data.getJSONObject("draft").getString("ni0fl"));
                                                d0.cind = data.getString("ni0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("ni0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("nr0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "nr0fl", "Issue", "Tap to select",
                        true, new JSONArray("[\"Frequent disconnection\",\"Speed issue\"]"),
                        null, R.drawable.dylines, 2).setVisibility(View.GONE);

                //Data
                ctt(scon0, "bdi0data", "Bill Delivery Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdi0data")) {
                                                data.put("bdi0data", data.getJSONObject("draft").getString("bdi0data"));
                                                d0.cind = data.getString("bdi0data").equals("Yes") ? 0 : 1;
                                            } else data.put("bdi0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdim0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(scon0, "bdim0data", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // This value is not used again in this method. The bounds checks take the current
                // time afresh when they run.
                Date dt = new Date();
                calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so in March this logs 2. getPreviousMonths runs
                // with it before res is handed to the Bills Delivered month pickers.
                int month = calendar.get(Calendar.MONTH);
                Log.v("month", "" + month);
                getPreviousMonths(month);
                ctt(scon0, "bdl0data", "Bills Delivered", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdl0data")) {
                                                data.put("bdl0data", data.getJSONObject("draft").getString("bdl0data"));
                                                d0.cind = data.getString("bdl0data").equals("Yes") ? 0 : 1;
                                            } else data.put("bdl0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdlm0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // Unlike the fixed twelve-month lists, this picker takes res as its options. The
                // same res object is also passed to the MO and FL Bills Delivered pickers.
                ctt(scon0, "bdlm0data", "Month", "Tap to select",
                        true, res, null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // MO
                ctt(con0ll, "bdi0mo", "Bill Delivery Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdi0mo")) {
                                                data.put("bdi0mo", data.getJSONObject("draft").getString("bdi0mo"));
                                                d0.cind = data.getString("bdi0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("bdi0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdim0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "bdim0mo", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(con0ll, "bdl0mo", "Bills Delivered", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdl0mo")) {
                                                data.put("bdl0mo", data.getJSONObject("draft").getString("bdl0mo"));
                                                d0.cind = data.getString("bdl0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("bdl0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdlm0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "bdlm0mo", "Month", "Tap to select",
                        true, res, null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // FL
                ctt(con0fl, "bdi0fl", "Bill Delivery Issue", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdi0fl")) {
                                                data.put("bdi0fl", data.getJSONObject("draft").getString("bdi0fl"));
                                                d0.cind = data.getString("bdi0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("bdi0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdim0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "bdim0fl", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(con0fl, "bdl0fl", "Bills Delivered", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bdl0fl")) {
                                                data.put("bdl0fl", data.getJSONObject("draft").getString("bdl0fl"));
                                                d0.cind = data.getString("bdl0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("bdl0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdlm0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "bdlm0fl", "Month", "Tap to select",
                        true, res, null, R.drawable.dylines, 3).setVisibility(View.GONE);

                //Data
                ctt(scon0, "bds0data", "Bill Discrepancy", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            // Bill Discrepancy drives two dependent rows, Month
                                            // and Issue, which are always shown or hidden
                                            // together.
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bds0data")) {
                                                data.put("bds0data", data.getJSONObject("draft").getString("bds0data"));
                                                d0.cind = data.getString("bds0data").equals("Yes") ? 0 : 1;
                                            } else data.put("bds0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdsm0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("bdsr0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(scon0, "bdsm0data", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(scon0, "bdsr0data", "Issue", "Tap to select",
                        true, new JSONArray("[\"Usage\",\"IR\",\"Rental\",\"Plan related issue\"," +
                                "\"Roaming\",\"Smartbyte\",\"Data\",\"Others\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // MO
                ctt(con0ll, "bds0mo", "Bill Discrepancy", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bds0mo")) {
                                                data.put("bds0mo", data.getJSONObject("draft").getString("bds0mo"));
                                                d0.cind = data.getString("bds0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("bds0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdsm0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("bdsr0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "bdsm0mo", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(con0ll, "bdsr0mo", "Issue", "Tap to select",
                        true, new JSONArray("[\"Usage\",\"IR\",\"Rental\",\"Plan related issue\"," +
                                "\"Roaming\",\"Smartbyte\",\"Data\",\"Others\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // FL
                ctt(con0fl, "bds0fl", "Bill Discrepancy", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("bds0fl")) {
                                                data.put("bds0fl", data.getJSONObject("draft").getString("bds0fl"));
                                                d0.cind = data.getString("bds0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("bds0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("bdsm0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("bdsr0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "bdsm0fl", "Month", "Tap to select",
                        true, new JSONArray("[\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\"," +
                                "\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                ctt(con0fl, "bdsr0fl", "Issue", "Tap to select",
                        true, new JSONArray("[\"Usage\",\"IR\",\"Rental\",\"Plan related issue\"," +
                                "\"Roaming\",\"Smartbyte\",\"Data\",\"Others\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                //Data
                ctt(scon0, "ptp0data", "PTP", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ptp0data")) {
                                                data.put("ptp0data", data.getJSONObject("draft").getString("ptp0data"));
                                                // PTP drives both Amount and Date. A "No" hides the
                                                // two rows but keeps any amount or date already
                                                // written to data.
                                                d0.cind = data.getString("ptp0data").equals("Yes") ? 0 : 1;
                                            } else data.put("ptp0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ptpa0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("ptpdt0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                cte(scon0, "ptpa0data", "Amount", "Tap to select",
                        true, "num1-10000000", R.drawable.dylines).setVisibility(View.GONE);

                // The Date row is given no option list. It opens the date picker through its own
                // click listener and starts hidden until PTP is "Yes".
                RelativeLayout cdtr0 = ctt(scon0, "ptpdt0data", "Date", "Tap to select",
                        true, null, null, R.drawable.dylines, 0);
                cdtr0.setVisibility(View.GONE);
                cdtr0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        // G.selDateCB is a single shared slot, so the date row tapped last decides
                        // where the picked date is written. It is assigned before showDatePicker
                        // runs.
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // A date is accepted only from one minute ahead (60000 ms) to 31
                                // days ahead (2678400000 ms = 31 × 86400000), both measured from
                                // when the callback runs. The strict < and > make both bounds
                                // inclusive. A rejected date shows a dialog and writes nothing to
                                // data.
                                if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    return null;
                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                    return null;
                                }

                                // The stored text uses the field pattern with seconds, such as
                                // "03:30:00 PM". The local df on the next line shadows the field
                                // and drops the seconds, so the label shows "03:30 PM" while data
                                // keeps the longer form.
                                data.put("ptpdt0data", df.format(d0.calendar.getTime()));
                                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) gi(d0.idMap.get("ptpdt0data")))
                                        .setText(Html.fromHtml("<b>Date: </b>" + df.format(d0.calendar.getTime())));
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });

                // MO
                ctt(con0ll, "ptp0mo", "PTP", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ptp0mo")) {
                                                data.put("ptp0mo", data.getJSONObject("draft").getString("ptp0mo"));
                                                d0.cind = data.getString("ptp0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("ptp0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ptpa0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("ptpdt0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                cte(con0ll, "ptpa0mo", "Amount", "Tap to select",
                        true, "num1-10000000", R.drawable.dylines).setVisibility(View.GONE);

                RelativeLayout cdtr1 = ctt(con0ll, "ptpdt0mo", "Date", "Tap to select",
                        true, null, null, R.drawable.dylines, 0);
                cdtr1.setVisibility(View.GONE);
                cdtr1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    return null;
                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                    return null;
                                }

                                data.put("ptpdt0mo", df.format(d0.calendar.getTime()));
                                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) gi(d0.idMap.get("ptpdt0mo")))
                                        .setText(Html.fromHtml("<b>Date: </b>" + df.format(d0.calendar.getTime())));
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });

                // FL
                ctt(con0fl, "ptp0fl", "PTP", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ptp0fl")) {
                                                data.put("ptp0fl", data.getJSONObject("draft").getString("ptp0fl"));
                                                d0.cind = data.getString("ptp0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("ptp0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ptpa0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                            ((RelativeLayout) gi(d0.idMap.get("ptpdt0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                cte(con0fl, "ptpa0fl", "Amount", "Tap to select",
                        true, "num1-10000000", R.drawable.dylines).setVisibility(View.GONE);

                RelativeLayout cdtr2 = ctt(con0fl, "ptpdt0fl", "Date", "Tap to select",
                        true, null, null, R.drawable.dylines, 0);
                cdtr2.setVisibility(View.GONE);
                cdtr2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    return null;
                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                    return null;
                                }

                                data.put("ptpdt0fl", df.format(d0.calendar.getTime()));
                                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) gi(d0.idMap.get("ptpdt0fl")))
                                        .setText(Html.fromHtml("<b>Date: </b>" + df.format(d0.calendar.getTime())));
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });

                // Uptime
                LinearLayout con1 = getCon(R.id.con0data);
                // The new container gets its own id from getViewId. Its header carries
                // hideUnhideListener, and its sub-container starts hidden.
                con1.setId(getViewId());
                ctt(con1, "xx", "Uptime Submission", "", true, null, null,
                        R.drawable.dyquestion, null).setOnClickListener(hideUnhideListener);
                LinearLayout scon = getScon(con1);
                scon.setVisibility(View.GONE);
                ctt(scon, "xx", "Uptime Acceptance", "", true, null, null,
                        R.drawable.dbbolt, null);
                cte(scon, "uscem", "Customer Email", "Tap to edit",
                        true, "str2-200", R.drawable.dyremarks);
                ctt(scon, "uspot", "Period of Uptime", "Tap to select",
                        true, new JSONArray("[\"Quarterly\",\"Monthly\"]"), null, R.drawable.dyquestion, null);
                ctt(scon, "usdoa", "Date of Acceptance", "Tap to select",
                        true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        G.selDateCB = new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // This uses the same one-minute to 31-day window as the PTP dates,
                                // so the Date of Acceptance can't lie in the past.
                                if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                    return null;
                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                    return null;
                                }

                                data.put("usdoa", df.format(d0.calendar.getTime()));
                                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView) gi(d0.idMap.get("usdoa")))
                                        .setText(Html.fromHtml("<b>Date of Acceptance: </b>" + df.format(d0.calendar.getTime())));
                                return null;
                            }
                        };
                        showDatePicker();
                    }
                });
                ctt(scon, "usaa", "Auto Alert to Customer", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, null);

                // Billing Frequency exists only when dvrFlag is set. Without it, no "dbf" row is
                // built.
                if (dvrFlag) {
                    //Billing Frequency
                    LinearLayout con2 = getCon(R.id.con0data);
                    con2.setId(getViewId());
                    ctt(con2, "xx", "Billing Frequency", "", true, null, null,
                            R.drawable.dyquestion, null).setOnClickListener(hideUnhideListener);
                    LinearLayout scon1 = getScon(con2);
                    scon1.setVisibility(View.GONE);
                    ctt(scon1, "dbf", "Quarterly/Monthly", "Tap to select",
                            true, new JSONArray("[\"Quarterly\",\"Monthly\"]"), null, R.drawable.dyquestion, null);
                }

                //Data
                ctt(scon0, "ct0data", "Churn Threat", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ct0data")) {
                                                data.put("ct0data", data.getJSONObject("draft").getString("ct0data"));
                                                d0.cind = data.getString("ct0data").equals("Yes") ? 0 : 1;
                                            } else data.put("ct0data", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ctr0data")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                // The churn reasons for Data differ from the list shared by MO and FL below. Each
                // section keeps its own options under its own key.
                ctt(scon0, "ctr0data", "Issue", "Tap to select",
                        true, new JSONArray("[\"Pricing Issue\",\"Technical Issue\",\"Service Issue\","
                                + "\"Billing issues\",\"Project/ Business going to be closed\"," +
                                "\"Financial Problem\",\"Taking new Airtel link\",\"Planning to move to broadband\",\"Others\"]"),
                        null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // MO
                ctt(con0ll, "ct0mo", "Churn Threat", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ct0mo")) {
                                                data.put("ct0mo", data.getJSONObject("draft").getString("ct0mo"));
                                                d0.cind = data.getString("ct0mo").equals("Yes") ? 0 : 1;
                                            } else data.put("ct0mo", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ctr0mo")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0ll, "ctr0mo", "Issue", "Tap to select",
                        true, new JSONArray("[\"Account Updation\",\"Bill not received\","
                                + "\"Bill related\",\"Network related\",\"New Requirement / Service +\"," +
                                "\"Payment related\",\"Others\"]"), null, R.drawable.dylines, 3).setVisibility(View.GONE);

                // FL
                ctt(con0fl, "ct0fl", "Churn Threat", "Tap to select",
                        true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("ct0fl")) {
                                                data.put("ct0fl", data.getJSONObject("draft").getString("ct0fl"));
                                                d0.cind = data.getString("ct0fl").equals("Yes") ? 0 : 1;
                                            } else data.put("ct0fl", d0.cind == 0 ? "Yes" : "No");
                                            ((RelativeLayout) gi(d0.idMap.get("ctr0fl")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                return null;
                            }
                        }, R.drawable.dyquestion, null);

                ctt(con0fl, "ctr0fl", "Issue", "Tap to select",
                        true, new JSONArray("[\"Account Updation\",\"Bill not received\","
                                + "\"Bill related\",\"Network related\",\"New Requirement / Service +\"," +
                                "\"Payment related\",\"Others\"]"), null, R.drawable.dylines, 3).setVisibility(View.GONE);

                //Data
                ctt(scon0, "sat0data", "Customer Satisfaction", "Tap to select",
                        true, new JSONArray("[\"High\",\"Average\",\"Low\"]"), null, R.drawable.dyquestion, 1);

                // MO
                ctt(con0ll, "sat0mo", "Customer Satisfaction", "Tap to select",
                        true, new JSONArray("[\"High\",\"Average\",\"Low\"]"), null, R.drawable.dyquestion, 1);

                // FL
                ctt(con0fl, "sat0fl", "Customer Satisfaction", "Tap to select",
                        true, new JSONArray("[\"High\",\"Average\",\"Low\"]"), null, R.drawable.dyquestion, 1);

                // showBV fills the con0br container only when bvFlag is set, matching the
                // visibility given to con0br above.
                if (bvFlag) showBV(momll0);
            }

            LinearLayout momll2 = (LinearLayout) gi(R.id.mom2);
            {
                // Each field here is built only when its key isn't in idMap yet, so a key already
                // present is not added a second time.
                if (d0.idMap.get("nr0") == null)
                    ctt(momll2, "nr0", "New Requirement", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("nr0")) {
                                            data.put("nr0", data.getJSONObject("draft").getString("nr0"));
                                            d0.cind = data.getString("nr0").equals("Yes") ? 0 : 1;
                                        } else data.put("nr0", d0.cind == 0 ? "Yes" : "No");
                                        ((RelativeLayout) gi(d0.idMap.get("nrlob0")).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            return null;
                        }
                    }, R.drawable.dybolt, 1);
                // Created hidden. A "Yes" on New Requirement is the only thing in this method that
                // shows it.
                if (d0.idMap.get("nrlob0") == null)
                    ctt(momll2, "nrlob0", "LOBs", "Tap to select", true, new JSONArray("[\"MO\",\"Data\",\"FL\"]"), null, R.drawable.dybolt, 3).setVisibility(View.GONE);
                if (d0.idMap.get("sup0") == null)
                    ctt(momll2, "sup0", "Supervisor visit required", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dyquestion, 1);

                // Follow up exists only for type 0. It uses the same date window and the same
                // shared G.selDateCB slot as the other date rows.
                if (type == 0 && d0.idMap.get("fd0") == null) {
                    ctt(momll2, "fd0", "Follow up", "Tap to select", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            G.selDateCB = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    if (d0.calendar.getTime().getTime() < (new Date().getTime() + 60000)) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                        return null;
                                    } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 2678400000l) {
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                        return null;
                                    }

                                    data.put("fd0", df.format(d0.calendar.getTime()));
                                    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(d0.idMap.get("fd0"))).setText(Html.fromHtml("<b>Follow up: </b>" + df.format(d0.calendar.getTime())));
                                    return null;
                                }
                            };
                            showDatePicker();
                        }
                    });
                }

                // Remarks is built for every type except 1 and 2.
                if (type != 1 && type != 2 && d0.idMap.get("rm0") == null)
                    cte(momll2, "rm0", "Remarks", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
            }

            LinearLayout vt0rm = (LinearLayout) gi(R.id.vtcon);
            if (d0.idMap.get("nonrm") == null)
                cte(vt0rm, "nonrm", "Other participants", "Tap to enter", true, "str2-3000", R.drawable.dyuser);
            // The Cloud Billing row appears only when data already carries cbill. "No" gives a
            // Yes/No picker. Any other value gives a row with no option list and no hint.
            if (data.has("cbill"))
                if (data.getString("cbill").equals("No")) {
                    ctt(vt0rm, "cbill", "Interested in Cloud Billing", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                } else {
                    ctt(vt0rm, "cbill", "Interested in Cloud Billing", "", true, null, null, R.drawable.dytype, 1);
                }

            if (d0.idMap.get("vtt") == null) {
                ctt(vt0rm, "vtt", "Visit Type", "Tap to select",
                        true, new JSONArray("[\"Physical Interaction\",\"On Call Interaction\"]"),
                        new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Unlike the Yes/No toggles, this writes G.onDialogListCBData
                                // straight into data on the calling thread. There is no handler
                                // post and no view change here.
                                data.put("vtt", G.onDialogListCBData);
                                return null;
                            }
                        }, R.drawable.dytype, 1);
            }
        } catch (Exception e) {
            // Any exception stops the rest of the form from being built, including a JSONException
            // from a literal option array. Rows added before it stay in place.
            e.printStackTrace();
        }
    }

}
