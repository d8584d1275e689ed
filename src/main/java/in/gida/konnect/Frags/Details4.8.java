package in.gida.konnect.Frags;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class Details4 {

    public JSONObject data;
    Details d0;
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    Handler handler;
    public Calendar calendar;
    HashMap<String, JSONArray> opts;
    HashMap<String, String> issuePh;

    /**
     * Builds the Business Visit section into cc from data. The toggle callbacks call it again
     * after clearing cc, so every row here must be derivable from data alone.
     */
    private void showBV(final LinearLayout cc) {
        try {
            ctt(cc,
                    "xx",
                    "Business Visit",
                    " ",
                    true,
                    null, null, R.drawable.dgboxes, null);


            ctt(cc,
                    "pct",
                    "Participant Customer Team",
                    "",
                    true, new JSONArray("[\"CIO\",\"CTO\",\"Network Head\",\"Other's\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {

                            // toggles the picked entry in the stored selection
                            JSONArray tmp = new JSONArray();
                            JSONArray pctT = new JSONArray();
                            if (data.has("pct")) {
                                pctT = data.getJSONArray("pct");
                            }
                            String s = G.onDialogListCBData;
                            if (s == null) {
                                return null;
                            }
                            // The first entry equal to the pick is dropped and s is nulled, so the
                            // pick is not re-added. Otherwise the pick is appended at the end.
                            // Example: ["CIO","CTO"] picking "CTO" gives ["CIO"], then picking
                            // "CIO" gives [] and the key is removed.
                            for (int i = 0; i < pctT.length(); i++) {
                                if (pctT.getString(i).equals(s)) {
                                    s = null;
                                } else {
                                    tmp.put(pctT.getString(i));
                                }
                            }
                            if (s != null) {
                                tmp.put(s);
                            }

                            data.put("pct", tmp);
                            // An empty selection removes "pct" instead of storing []. On rebuild
                            // data.has("pct") then fails and the contact rows are left out.
                            if (tmp.length() == 0) {
                                data.remove("pct");
                            }


                            // The whole section is cleared and rebuilt from data, so the joined
                            // label and the contact rows follow the new selection. Without
                            // removeAllViews every row would be added a second time.
                            cc.removeAllViews();
                            showBV(cc);
                            return null;
                        }
                    }, R.drawable.dytype, 4);

            LinearLayout pcts = getScon(cc);
            if (this.data.has("pct")) {
                JSONArray a = this.data.getJSONArray("pct");
                String s = "";
                for (int i = 0; i < a.length(); i++) {
                    s += (s.length() > 0 ? ", " : "") + a.getString(i);
                }
                // Relies on d0.idMap already holding an entry for "pct" from the row built above.
                // The label reads like "Participant Customer Team: CIO, Other's".
                TextView tv3 = (TextView) gi(d0.idMap.get("pct"));
                tv3.setText(Html.fromHtml("<b>Participant Customer Team: </b>" + s));

                // The heading gets a fresh G.randomStr(10) key each build, so it is not tied to
                // any field in data.
                ctt(pcts,
                        G.randomStr(10),
                        "Participant Customer Team Details",
                        " ",
                        true,
                        null, null, R.drawable.dguser, null);
                cte(pcts,
                        "pctp",
                        "Contact Person",
                        "Tap to edit",
                        true,
                        "str3-500", R.drawable.dyuser);
                cte(pcts,
                        "pctm",
                        "Phone",
                        "Tap to edit",
                        true,
                        "str3-1000", R.drawable.dyphone);
                cte(pcts,
                        "pctem",
                        "Email",
                        "Tap to edit",
                        true,
                        "str3-2000", R.drawable.dyemail);
            }
            pcts.setVisibility(View.VISIBLE);


            // Same toggle as "pct", applied to "pat". The two copies must change together.
            ctt(cc,
                    "pat",
                    "Participant Contoso Team",
                    "",
                    true, new JSONArray("[\"CE Head\",\"Vertical Head\",\"SAM TL\",\"SAM\",\"KAM TL\",\"KAM\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {

                            // toggles the picked entry in the stored selection
                            JSONArray tmp = new JSONArray();
                            JSONArray pctT = new JSONArray();
                            if (data.has("pat")) {
                                pctT = data.getJSONArray("pat");
                            }
                            String s = G.onDialogListCBData;
                            if (s == null) {
                                return null;
                            }
                            for (int i = 0; i < pctT.length(); i++) {
                                if (pctT.getString(i).equals(s)) {
                                    s = null;
                                } else {
                                    tmp.put(pctT.getString(i));
                                }
                            }
                            if (s != null) {
                                tmp.put(s);
                            }

                            data.put("pat", tmp);
                            if (tmp.length() == 0) {
                                data.remove("pat");
                            }


                            cc.removeAllViews();
                            showBV(cc);
                            return null;
                        }
                    }, R.drawable.dytype, 6);

            LinearLayout pats = getScon(cc);
            if (this.data.has("pat")) {
                JSONArray a = this.data.getJSONArray("pat");
                String s = "";
                for (int i = 0; i < a.length(); i++) {
                    s += (s.length() > 0 ? ", " : "") + a.getString(i);
                }
                TextView tv3 = (TextView) gi(d0.idMap.get("pat"));
                tv3.setText(Html.fromHtml("<b>Participant Contoso Team: </b>" + s));

                ctt(pats,
                        G.randomStr(10),
                        "Participant Contoso Team Details",
                        " ",
                        true,
                        null, null, R.drawable.dguser, null);
                cte(pats,
                        "patp",
                        "Contact Person",
                        "Tap to edit",
                        true,
                        "str3-500", R.drawable.dyuser);
                cte(pats,
                        "patm",
                        "Phone",
                        "Tap to edit",
                        true,
                        "str3-1000", R.drawable.dyphone);
                cte(pats,
                        "patem",
                        "Email",
                        "Tap to edit",
                        true,
                        "str3-2000", R.drawable.dyemail);
            }
            pats.setVisibility(View.VISIBLE);


            // issueRoot is final because the posted Runnable and the date listener add rows to it
            // later.
            final LinearLayout issueRoot = getScon(cc);

            // The issue callback adds its rows only while idMap has no "lsd0br". Clearing it on
            // every build lets a rebuild after a toggle add those rows again into the new
            // issueRoot.
            if (d0.idMap.get("lsd0br") != null) {
                d0.idMap.remove("lsd0br");
            }
            ctt(issueRoot,
                    "is0br",
                    "Issue",
                    "Tap to select",
                    true, new JSONArray("[\"Service Issue\",\"Administrative Issues\",\"Others\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {

                            // The issue rows are built in a posted Runnable, so call() returns
                            // before any of these views are touched.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Any d0.cind other than 0 or 1 maps to "Others". The sub
                                        // issue list below uses the same mapping into opts, so the
                                        // two must stay in step.
                                        data.put("is0br", d0.cind == 0 ? "Service Issue" :
                                                d0.cind == 1 ? "Administrative Issues" : "Others");
                                        // the issue rows are only added once
                                        if (d0.idMap.get("lsd0br") == null) {
                                            ctt(issueRoot,
                                                    "subis0br",
                                                    "Sub Issue",
                                                    "Tap to select",
                                                    true, null, null, R.drawable.dyquestion, null);
                                            cte(issueRoot,
                                                    "lsd0br",
                                                    "LSI/Issue Description",
                                                    "",
                                                    true,
                                                    "str3-1000", R.drawable.dytype);
                                            cte(issueRoot,
                                                    "ap0br",
                                                    "Action Plan",
                                                    "",
                                                    true,
                                                    "str3-500", R.drawable.dytype);
                                            ctt(issueRoot,
                                                    "ao0br",
                                                    "Action Owner",
                                                    "Tap to select",
                                                    true, new JSONArray("[\"NSG\",\"NOC\",\"GSMC\",\"KAM\",\"PM\",\"Others\"]"), null,
                                                    R.drawable.dylines, 1);
                                            cte(issueRoot,
                                                    "rm0br",
                                                    "Remarks",
                                                    "",
                                                    true,
                                                    "str3-1000", R.drawable.dytype);
                                            ctt(issueRoot,
                                                    "ist0br",
                                                    "Issue Status",
                                                    "Tap to select",
                                                    true, new JSONArray("[\"Closed\",\"Open\"]"), null,
                                                    R.drawable.dylines, 1);
                                            RelativeLayout dateRow = ctt(issueRoot,
                                                    "brdt",
                                                    "Target Date",
                                                    "",
                                                    true,
                                                    null,
                                                    null,
                                                    R.drawable.dylines, 0);
                                            // This row gets no options or callback from ctt, so
                                            // picking is handled here, with hideKeyboard run
                                            // first.
                                            dateRow.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    hideKeyboard();

                                                    // The callback is assigned before showDatePicker()
                                                    // and reads d0.calendar only when invoked. A
                                                    // rejected date shows a dialog and leaves "brdt" and
                                                    // its label unchanged.
                                                    G.selDateCB = new Callable() {
                                                        @Override
                                                        public Object call() throws Exception {
                                                            // the target date must lie between one minute and 31 days ahead
                                                            if (d0.calendar.getTime().getTime() < new Date().getTime() + (1000 * 60 * 1)) {
                                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                return null;
                                                            } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 31 * (1000l * 60 * 60 * 24)) {
                                                                ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate30msg, R.string.close, null);
                                                                return null;
                                                            }
                                                            // The stored value keeps seconds through df ("dd MMM
                                                            // yyyy hh:mm:ss a") while the label drops them. Both
                                                            // formats use Locale.ENGLISH, so month names and
                                                            // AM/PM stay the same on any device locale.
                                                            data.put("brdt", df.format(d0.calendar.getTime()));
                                                            SimpleDateFormat fm = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);

                                                            TextView tv3 = (TextView) (TextView) gi(d0.idMap.get("brdt"));
                                                            tv3.setText(Html.fromHtml("<b>Target Date: </b>" + fm.format(d0.calendar.getTime())));
                                                            return null;
                                                        }
                                                    };

                                                    showDatePicker();


                                                }
                                            });

                                        }
                                        // Both labels are reset to bare captions on every issue
                                        // pick, so text from an earlier sub issue is not shown
                                        // under a new issue.
                                        TextView tv5 = (TextView) gi(d0.idMap.get("subis0br"));
                                        tv5.setText(Html.fromHtml("<b>Sub Issue: </b>"));
                                        TextView tv4 = (TextView) gi(d0.idMap.get("lsd0br"));
                                        tv4.setText(Html.fromHtml("<b>LSI/Issue Description: </b>"));
                                        // The listener is set again on every issue pick. It reads
                                        // d0.cind at click time, so the list offered matches the
                                        // latest issue.
                                        gi(d0.idMap.get("subis0br")).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    G.onDialogListCB = new Callable<JSONObject>() {
                                                        @Override
                                                        public JSONObject call() throws Exception {

                                                            try {
                                                                String s = G.onDialogListCBData;
                                                                // A null pick leaves the sub issue and both labels
                                                                // unchanged.
                                                                if (s == null) return null;
                                                                TextView tv5 = (TextView) gi(d0.idMap.get("subis0br"));
                                                                tv5.setText(Html.fromHtml("<b>Sub Issue: </b>" + s));
                                                                data.put("subis0br", s);

                                                                TextView tv4 = (TextView) gi(d0.idMap.get("lsd0br"));
                                                                // The description caption shows the issuePh entry
                                                                // keyed by the chosen sub issue text.
                                                                tv4.setText(Html.fromHtml("<b>LSI/Issue Description: </b>" + issuePh.get(data.get("subis0br"))));
                                                            } catch (Exception e) {
                                                            }

                                                            return null;
                                                        }
                                                    };
                                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.cancel, null,

                                                            (d0.cind == 0 ? opts.get("Service Issue") :
                                                                    d0.cind == 1 ? opts.get("Administrative Issues") : opts.get("Others")).toString(),
                                                            null);


                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            });

                            return null;
                        }
                    }, R.drawable.dyquestion, null);


            LinearLayout fdbCont = getScon(cc);
            ctt(fdbCont,
                    "fdb",
                    "Feedback",
                    "",
                    true, new JSONArray("[\"Service Assurance\",\"Service delivery\",\"Billing and collection\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            // With Android's org.json, putting a null pick removes "fdb" rather
                            // than storing null.
                            data.put("fdb", G.onDialogListCBData);
                            sv(0, true, (RelativeLayout) (RelativeLayout) gi(d0.idMap.get("fdbr")).getParent());
                            return null;
                        }
                    }, R.drawable.dytype, 1);

            ctt(fdbCont,
                    "fdbr",
                    "Feedback rating",
                    "",
                    true, new JSONArray("[\"1\",\"2\",\"3\",\"4\",\"5\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            data.put("fdbr", G.onDialogListCBData);
                            return null;
                        }
                    }, R.drawable.dytype, 1);
            // Runs on every build with false, including rebuilds after a toggle. Only a feedback
            // pick calls sv with true for this row.
            sv(0, false, (RelativeLayout) (RelativeLayout) gi(d0.idMap.get("fdbr")).getParent());

        } catch (Exception ex) {
        }

    }


}
