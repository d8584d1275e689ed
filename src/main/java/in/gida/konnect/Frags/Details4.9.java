package in.gida.konnect.Frags;
import android.text.Html;
import android.widget.TextView;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the meeting summary from the answers in r and loads master lists for selection fields.
 */
public class Details4 {

    public JSONObject data;
    Details d0;
    JSONObject r;

    /**
     * Returns the summary as HTML, with numbered sections separated by blank lines.
     */
    private String getMOM() {
        String summary = "";
        try {

            //Participants
            String pm = r.has("pm0") ? r.getString("pm0") : r.has("pm1") ? r.getString("pm1") : r.getString("pm2");
            // An empty participant name makes substring throw, and a missing pm0, pm1 and pm2
            // makes getString throw; either way the catch returns an empty summary and "mom" is
            // not written.
            pm = pm.substring(0, 1).toUpperCase() + pm.substring(1);
            // The capitalised name is written back under the same key it was read from, so r keeps
            // the corrected value.
            r.put(r.has("pm0") ? "pm0" : r.has("pm1") ? "pm1" : "pm2", pm);
            // The "nonrm" value is skipped when, in lower case, it starts with nobody, none or
            // not, or is exactly "no". Without pctem the text " ," is appended, and without patem
            // a single space.
            summary = summary + "Participants: " + pm + ", " + (r.has("nonrm") && !r.getString("nonrm").toLowerCase().matches("(nobody|none|not).*") && !r.getString("nonrm").toLowerCase().equals("no") ? r.getString("nonrm") + ", " : "") + G.user.name + (data.has("pctem") ? data.get("pctem"):" ,") + (data.has("patem") ? data.get("patem"):" ");

            String[] chars = {"data", "mo", "fl"};
            String[] charVals = {"Data", "Mobility", "Fixed line"};
            String t = "";
            boolean nni = false, bdi = false, bdl = false, bds = false;
            int idx = 1;

            //Subsection to collect Network related Issue data
            for (int i = 0; i < chars.length; i++) {
                if (!r.has("ni0" + chars[i])) continue;
                if (r.getString("ni0" + chars[i]).equals("Yes")) {
                    JSONArray nrs = r.getJSONArray("nr0" + chars[i]);
                    String s = "";
                    for (int ii = 0; ii < nrs.length(); ii++) {
                        s += (s.length() > 0 ? ", " : "") + nrs.getString(ii);
                    }
                    if (!nni) {
                        t = "Network related issue reported in " + charVals[i] + " (" + s + ")";
                        nni = true;
                    } else {
                        t += ", and in " + charVals[i] + " (" + s + ")";
                    }
                } else {
                    t += "Network related issue reported in " + charVals[i] + ": NO. ";
                }
            }
            if (t.length() > 0) {
                // Each non-empty section gets the next number, and clearing t afterwards stops its
                // text from leaking into the next section.
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to collect Bill delivery Issue data
            for (int i = 0; i < chars.length; i++) {
                if (!r.has("bdi0" + chars[i])) continue;
                if (r.getString("bdi0" + chars[i]).equals("Yes")) {
                    JSONArray bdims = r.getJSONArray("bdim0" + chars[i]);
                    String s = "";
                    for (int ii = 0; ii < bdims.length(); ii++) {
                        // The first month gets the prefix, pluralised for more than one:
                        // ["Jan","Feb"] gives "for the months of Jan, Feb".
                        s += (s.length() > 0 ? ", " : "for the month" + (bdims.length() > 1 ? "s" : "") + " of ") + bdims.getString(ii);
                    }
                    if (!bdi) {
                        t = "Bill delivery issue reported in " + charVals[i] + " (" + s + ")";
                        bdi = true;
                    } else {
                        t += ", and in " + charVals[i] + " (" + s + ")";
                    }
                } else {
                    t += "Bill delivery issue reported in " + charVals[i] + ": NO. ";
                }
            }

            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to collect Bills delivered details
            for (int i = 0; i < chars.length; i++) {
                // Unlike the other sections, a "No" answer here adds no text.
                if (r.has("bdl0" + chars[i]) && r.getString("bdl0" + chars[i]).equals("Yes")) {
                    JSONArray bdlms = r.getJSONArray("bdlm0" + chars[i]);
                    String s = "";
                    for (int ii = 0; ii < bdlms.length(); ii++) {
                        s += (s.length() > 0 ? ", " : "for the month" + (bdlms.length() > 1 ? "s" : "") + " of ") + bdlms.getString(ii);
                    }
                    if (!bdl) {
                        t = "Bills Delivered in " + charVals[i] + " (" + s + ")";
                        bdl = true;
                    } else {
                        t += ", and in " + charVals[i] + " (" + s + ")";
                    }
                }
            }

            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to collect Bill discrepancy details
            for (int i = 0; i < chars.length; i++) {
                if (r.has("bds0" + chars[i])) {
                    if (r.getString("bds0" + chars[i]).equals("Yes")) {
                        JSONArray bdsms = r.getJSONArray("bdsm0" + chars[i]);
                        String s = "";
                        for (int ii = 0; ii < bdsms.length(); ii++) {
                            s += (s.length() > 0 ? ", " : "for the month" + (bdsms.length() > 1 ? "s" : "") + " of ") + bdsms.getString(ii);
                        }
                        // With a "Yes" answer, both the month list and the reason list must exist,
                        // or the whole summary stops at the catch.
                        JSONArray bdsrs = r.getJSONArray("bdsr0" + chars[i]);
                        s += " for issue related to ";
                        for (int ii = 0; ii < bdsrs.length(); ii++) {
                            s += (ii > 0 ? ", " : "") + bdsrs.getString(ii);
                        }
                        if (!bds) {
                            t = "Billing discrepancy in bill for " + charVals[i] + " (" + s + ")";
                            bds = true;
                        } else {
                            t += ", and in " + charVals[i] + " (" + s + ")";
                        }
                    } else {
                        t += "Billing discrepancy in bill for " + charVals[i] + ": NO. ";
                    }
                }
            }

            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to check if payment done
            for (int i = 0; i < chars.length; i++) {
                if (!r.has("ptp0" + chars[i])) continue;
                if (r.getString("ptp0" + chars[i]).equals("Yes")) {
                    // When the answer is "Yes", both the amount and the date keys must exist.
                    // Several payments are separated by line breaks.
                    t += (t.length() > 0 ? "<br>" : "") +
                            "Payment of Rs " + r.getString("ptpa0" + chars[i]) + " for " + charVals[i]
                            + " by " + r.getString("ptpdt0" + chars[i]) + ".";
                }
            }
            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to check if Business Issue reported
            if (data.has("is0br") && getValue(d0.idMap.get("is0br"), false, true)) {
                t += "Buisness Visit: <br>" +
                        " Issue: " + r.get("is0br") +
                        ", Sub Issue: " + (data.has("subis0br") ? data.get("subis0br") : "") +
                        ", Action Plan: " + (getValue(d0.idMap.get("ap0br"), false, true) ? r.get("ap0br") : "") +
                        ", Action Owner: " + (getValue(d0.idMap.get("ao0br"), false, true) ? r.get("ao0br") : "") +
                        ", Remarks: " + (getValue(d0.idMap.get("rm0br"), false, true) ? r.get("rm0br") : "") +
                        ", Issue Status: " + (getValue(d0.idMap.get("ist0br"), false, true) ? r.get("ist0br") : "") +
                        ", Feedback: " + (getValue(d0.idMap.get("fdb"), false, true) ? r.get("fdb") : "") +
                        ", Feedback Rating: " + (getValue(d0.idMap.get("fdbr"), false, true) ? r.get("fdbr") : "") +
                        ", Target Date: " + (data.has("brdt") ? data.get("brdt") : "");
            }
            if (t.length() > 0) {
                summary += "<br><br>" + idx++ + ". " + t;
                t = "";
            }

            //Subsection to collect New Requirements
            if (r.getString("nr0").equals("Yes")){
                summary += "<br><br>" + idx++ + ". " + "New Requirements: New product required for ";
                JSONArray lobs = r.getJSONArray("nrlob0");
                for (int i = 0; i < lobs.length(); i++) {
                    // "MO" maps to Mobility and "FL" to Fixed line; any other value is shown as
                    // Data.
                    summary += (i > 0 ? ", " : "") + (lobs.getString(i).equals("MO") ? "Mobility" : (lobs.getString(i).equals("FL") ? "Fixed line" : "Data"));
                }
            }
            else {
                summary += "<br><br>" + idx++ + ". " + "New Requirements: NO ";
            }
            // Every outcome of the New Requirements step increments idx.
            if (idx == 1) return "";
            // "mom" is stored only when every step completes; a partial summary is returned but
            // never written to r.
            r.put("mom", summary);
        } catch (Exception e) {
            // on failure, the summary built so far is returned
        }
        return summary;
    }

    private void getMaster(final String ctype, final String key, final JSONObject args, final String title) {
        JSONObject urlParams = new JSONObject();
        try {
            if (args != null && args.has("type"))
                urlParams.put("type", args.getString("type"));
            if (args != null && args.has("subType"))
                urlParams.put("subType", args.getString("subType"));

            // Any ctype other than app4Type needs a type. app4SubSubType also needs a subType. The
            // user is told which one is missing and no request is sent.
            if (!ctype.equals("app4Type") && !urlParams.has("type")) {
                ((Main) getActivity()).showDialog(R.string.missinginput, "Please select Type first", Integer.valueOf(R.string.close), null);
                return;
            } else if (ctype.equals("app4SubSubType") && !urlParams.has("subType")) {
                ((Main) getActivity()).showDialog(R.string.missinginput, "Please select Sub Type first", Integer.valueOf(R.string.close), null);
                return;
            }
            urlParams.put("fun", "app4GetMaster");
            urlParams.put("ctype", ctype);
            new NetworkHandler().execute(urlParams, new NetworkCallback() {
                @Override
                public void onComplete(String response) {
                    ((Main) getActivity()).dismissDialog();
                    // A null response is treated as a connectivity problem. The literal "fail" is
                    // treated as a server error.
                    if (response == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (response.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                    } else {
                        try {
                            // The response must be a JSON array of objects; objects without "name"
                            // are left out of the list.
                            JSONArray resA = new JSONArray(response);
                            JSONArray listData = new JSONArray();
                            for (int i = 0; i < resA.length(); i++) {
                                JSONObject o = resA.getJSONObject(i);
                                if (o.has("name"))
                                    listData.put(o.getString("name"));
                            }
                            // The callback is set before the list dialog opens. It reads the
                            // selection from G.onDialogListCBData, shows it after the bold title
                            // in the field for key, and records it in data under key.
                            G.onDialogListCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    TextView tv = (TextView) gi(d0.idMap.get(key));
                                    tv.setText(Html.fromHtml("<b>" + title + ": </b>" + G.onDialogListCBData));
                                    data.put(key, G.onDialogListCBData);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showListDialog(R.string.selectreason, R.string.save, R.string.cancel, listData.toString(), null);
                        } catch (Exception e) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // This is reached only when building the request parameters throws. No dialog is
            // shown.
            e.printStackTrace();
        }
    }
}
